/*
 * Field DAO whose update methods each issue one UPDATE that matches rows by owning Record and
 * not_secure_type rather than by id, so every such row of that record changes. Two overloads write
 * crypto_data from RecordManager encodings, and one writes the plain value column. Each ends by
 * refreshing the passed Record through RecordCreator's record DAO, since the UPDATE goes straight
 * to the database and leaves loaded objects stale.
 */
package com.dortaza.saver.model.ormlite.record;

import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.managers.RemotableFieldType;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FieldNotSecureDAO extends BaseDaoImpl<FieldNotSecure, Integer> {

    public FieldNotSecureDAO(ConnectionSource connectionSource,
                       Class<FieldNotSecure> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns the rows of all records, not just one.
     */
    public List<FieldNotSecure> getFields() throws SQLException { return queryForAll();}

    /**
     * Makes a new key on each call via generatePublicKey, encodes newValue with it and the
     * caller's IV, and stores the key and IV next to the data, replacing the old ones.
     */
    @RemotableFieldType
    public void updateNotSecureString(Record record, String newValue, byte[] newIv, int type) throws SQLException {
        UpdateBuilder<FieldNotSecure, Integer> notSecureUpdateBuilder = updateBuilder();
        notSecureUpdateBuilder.where().eq("not_secure_type", type).and().eq("record", record);

        //get pass generation security key for crypto data
        String aesPass = RecordCreator.getInstance().generatePublicKey();
        //generating value for DB
        notSecureUpdateBuilder.updateColumnValue("crypto_data",
                RecordManager.getInstance().getCryptoDataForNotSecure(newValue, newIv, aesPass));
        notSecureUpdateBuilder.updateColumnValue("aes_iv", newIv);
        //save aes password for DB
        notSecureUpdateBuilder.updateColumnValue("aes_key", aesPass);
        notSecureUpdateBuilder.update();

        RecordCreator.getInstance().getRecordDao().refresh(record);
    }

    /**
     * Reuses the aes_key and aes_iv held on the passed field and changes only crypto_data, so that
     * object must carry the row's current key and IV.
     */
    @RemotableFieldType
    public void updateNotSecureString(Record record, FieldNotSecure fieldNotSecure, String newPass) throws SQLException {
        UpdateBuilder<FieldNotSecure, Integer> secureUpdateBuilder = updateBuilder();
        secureUpdateBuilder.where().eq("record", record)
                .and().eq("not_secure_type", fieldNotSecure.getNotSecureType());
        secureUpdateBuilder.updateColumnValue("crypto_data",
                RecordManager.getInstance().getCryptoData(
                        newPass, fieldNotSecure.getAesIV(), fieldNotSecure.getAesKey()));
        secureUpdateBuilder.update();
        RecordCreator.getInstance().getRecordDao().refresh(record);
    }

    /**
     * Writes the plain value column only; the crypto columns stay untouched.
     */
    @RemotableFieldType
    public void updateNotSecureString(Record record, String newValue, int type) throws SQLException {
        UpdateBuilder<FieldNotSecure, Integer> secureUpdateBuilder = updateBuilder();
        secureUpdateBuilder.where().eq("record", record).and().eq("not_secure_type", type);

        secureUpdateBuilder.updateColumnValue("value", newValue);
        secureUpdateBuilder.update();
        RecordCreator.getInstance().getRecordDao().refresh(record);
    }
}
