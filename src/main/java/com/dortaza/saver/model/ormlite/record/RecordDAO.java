/*
 * Reads and writes Record rows through ORMLite, keyed by an Integer id, and looks up the
 * not-secure and secure field rows that belong to each record. Most queries filter on the "id",
 * "type" or "favorites" columns; the lookups for favorites, accounts and cards also combine type
 * with the favorite flag. Other DAOs and the favorites count are reached through the RecordCreator
 * and RecordManager singletons. toggleFavorite keeps a REC_FAVORITE_DESCRIPTOR field in step with
 * the flag, and deleteRecord removes a record's field rows before the record itself.
 */
package com.dortaza.saver.model.ormlite.record;

import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.labels.INotSecureType;
import com.dortaza.saver.model.ormlite.labels.IRecordType;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RecordDAO extends BaseDaoImpl<Record, Integer> {

    public RecordDAO(ConnectionSource connectionSource, Class<Record> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<Record> getRecords() throws SQLException {
        return queryForAll();
    }

    /**
     * Writes the value returned by record.toggleFavorite() into the favorites column of the row
     * whose id matches the record. It then stores a favorite descriptor: when favorited, it is the
     * favorites count plus one. For example, if getAllFavorites returns 3 records, the descriptor
     * becomes "4". When unfavorited, it is "-1".
     */
    public void toggleFavorite(Record record) throws SQLException {
        UpdateBuilder<Record, Integer> updateBuilder = updateBuilder();
        updateBuilder.where().eq("id", record.getId());
        updateBuilder.updateColumnValue("favorites", record.toggleFavorite());
        updateBuilder.update();
        // Reloads the record from the database so that the isFavorite check below reads the flag
        // as just stored, not only the in-memory toggle.
        RecordCreator.getInstance().getRecordDao().refresh(record);
        if (record.isFavorite()) {
            String descriptor = String.valueOf(RecordManager.getInstance().getAllFavorites().size() + 1);
            RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, descriptor, INotSecureType.REC_FAVORITE_DESCRIPTOR);
        } else {
            RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, "-1", INotSecureType.REC_FAVORITE_DESCRIPTOR);
        }
    }

    /**
     * queryForFirst returns null when no row has this id, so callers must handle a missing record.
     */
    public Record getRecordById(long id) throws SQLException, NullPointerException {
        QueryBuilder<Record, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("id", id);
        PreparedQuery<Record> preparedQuery = queryBuilder.prepare();
        return queryForFirst(preparedQuery);
    }

    public List<Record> getRecordByType(int type) throws SQLException, NullPointerException {
        QueryBuilder<Record, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("type", type);
        PreparedQuery<Record> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Takes only the first record of the given type, and list.get(0) throws
     * IndexOutOfBoundsException when no record has that type. It returns the value of the last
     * not-secure field of that record, whatever that field's type is, and returns "" when the
     * record has no such fields.
     */
    public String getDataValue(int typeRecord) throws SQLException {
        QueryBuilder<Record, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("type", typeRecord);
        PreparedQuery<Record> preparedQuery = queryBuilder.prepare();
        List<Record> list = query(preparedQuery);
        String checkSum = "";
        for (FieldNotSecure fieldRec : list.get(0).getNotSecureList()) {
            checkSum = fieldRec.getValue();
        }
        return checkSum;
    }

    /**
     * If several fields have type LOGIN_MSGS_SIZE, the last one in the list wins. Returns "" when
     * none match.
     */
    public String getLocaleDataMsgsSize(Record record) throws SQLException {
        String value = "";
        for (FieldNotSecure fieldRec : record.getNotSecureList()) {
            if (fieldRec.getNotSecureType() == INotSecureType.LOGIN_MSGS_SIZE) {
                value = fieldRec.getValue();
            }
        }
        return value;
    }

    /**
     * Queries the not-secure field table for CHECK_SUM rows linked to this record through its
     * "record" foreign column. When several rows match, the last one returned wins; when none
     * match, the result is "".
     */
    public String getCheckSumCard(Record record) throws SQLException, NullPointerException {
        FieldNotSecureDAO notSecures = RecordCreator.getInstance().getFieldNotSecureDao();
        QueryBuilder<FieldNotSecure, Integer> queryBuilder = notSecures.queryBuilder();
        queryBuilder.where().eq("not_secure_type", INotSecureType.CHECK_SUM).
                and().eq("record", record);
        PreparedQuery<FieldNotSecure> preparedQuery = queryBuilder.prepare();
        List<FieldNotSecure> secureList = notSecures.query(preparedQuery);
        String checkSum = "";
        // The loop keeps overwriting checkSum, so only the final element's value survives.
        for (FieldNotSecure fieldRec : secureList) {
            checkSum = fieldRec.getValue();
        }
        return checkSum;
    }

    public List<Record> getAllAccounts() throws SQLException, NullPointerException {
        QueryBuilder<Record, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("type", IRecordType.REC_ACCOUNT);
        PreparedQuery<Record> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<Record> getAllCards() throws SQLException {
        QueryBuilder<Record, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("type", IRecordType.REC_CARD);
        PreparedQuery<Record> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Matches favorites of every record type, unlike getCardFavorites and getAccountFavorites,
     * which also filter on type.
     */
    public List<Record> getAllFavorites() throws SQLException {
        QueryBuilder<Record, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("favorites", true);
        PreparedQuery<Record> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<Record> getCardFavorites() throws SQLException {
        QueryBuilder<Record, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("type", IRecordType.REC_CARD).and().
                eq("favorites", true);
        PreparedQuery<Record> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    public List<Record> getAccountFavorites() throws SQLException {
        QueryBuilder<Record, Integer> queryBuilder = queryBuilder();
        queryBuilder.where().eq("type", IRecordType.REC_ACCOUNT).and().
                eq("favorites", true);
        PreparedQuery<Record> preparedQuery = queryBuilder.prepare();
        return query(preparedQuery);
    }

    /**
     * Deletes every secure and every not-secure field row that references the record, one row at a
     * time, and only then deletes the record. Doing it in this order means no field row is left
     * pointing at a record that no longer exists.
     */
    public void deleteRecord(Record record) throws SQLException {
        FieldNotSecureDAO notSecures = RecordCreator.getInstance().getFieldNotSecureDao();
        FieldSecureDAO secures = RecordCreator.getInstance().getFieldSecureDao();
        QueryBuilder<FieldSecure, Integer> queryBuilderSecure = secures.queryBuilder();
        QueryBuilder<FieldNotSecure, Integer> queryBuilderNotSecure = notSecures.queryBuilder();
        queryBuilderSecure.where().eq("record", record);
        queryBuilderNotSecure.where().eq("record", record);
        PreparedQuery<FieldSecure> preparedQueryS = queryBuilderSecure.prepare();
        PreparedQuery<FieldNotSecure> preparedQueryN = queryBuilderNotSecure.prepare();
        for (FieldSecure fieldSecure : secures.query(preparedQueryS)) {
            secures.delete(fieldSecure);
        }
        for (FieldNotSecure fieldNotSecure : notSecures.query(preparedQueryN)) {
            notSecures.delete(fieldNotSecure);
        }
        // Runs last, after both child loops have finished, so a failure while deleting fields
        // throws SQLException before the record row is touched.
        delete(record);
    }
}
