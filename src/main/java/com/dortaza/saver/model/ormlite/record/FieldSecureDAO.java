/*
 * Update helpers for FieldSecure rows, each one UPDATE statement followed by a refresh of the
 * passed Record through RecordCreator's record DAO so that loaded objects match the database. Two
 * methods address rows by record and secure_type, and two by row id and record. The
 * updateSecureString variants always set crypto_algorithm to DEFAULT_ENCODER_AND_AES. The first of
 * them encodes a plain string with a fresh key from generatePublicKey, while the other methods
 * store bytes, key and IV that the caller has already prepared.
 */
package com.dortaza.saver.model.ormlite.record;

import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.managers.RemotableFieldType;
import com.dortaza.saver.model.ormlite.labels.ICryptoAlgorithm;
import com.dortaza.saver.model.ormlite.labels.ISecureType;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class FieldSecureDAO extends BaseDaoImpl<FieldSecure, Integer> {

    public FieldSecureDAO(ConnectionSource connectionSource,
                       Class<FieldSecure> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Rows of every record are returned.
     */
    public List<FieldSecure> getFields() throws SQLException { return queryForAll();}

    /**
     * Matches all rows of the record with the given secure_type; for example, type SECURE_PIN_CARD
     * rewrites every row of that record coded 103. crypto_algorithm_data is not written, so it
     * keeps its previous bytes.
     */
    @RemotableFieldType
    public void updateSecureString(Record record, String newValue, byte[] newIv, int type) throws SQLException {
        UpdateBuilder<FieldSecure, Integer> secureUpdateBuilder = updateBuilder();

        //get pass generation security key for crypto data
        String aesPass = RecordCreator.getInstance().generatePublicKey();

        secureUpdateBuilder.where().eq("secure_type", type).and().eq("record", record);

        secureUpdateBuilder.updateColumnValue("crypto_algorithm", ICryptoAlgorithm.DEFAULT_ENCODER_AND_AES);
        //generating value for DB
        secureUpdateBuilder.updateColumnValue("crypto_data",
                RecordManager.getInstance().getCryptoData(newValue, newIv, aesPass));
        secureUpdateBuilder.updateColumnValue("aes_iv", newIv);
        //save aes password for DB
        secureUpdateBuilder.updateColumnValue("aes_key", aesPass);
        // A where clause that matches nothing changes zero rows without an exception, and the
        // count is not passed back.
        secureUpdateBuilder.update();

        // The UPDATE bypasses loaded objects, so without this refresh the caller's Record would
        // still show the old field values.
        RecordCreator.getInstance().getRecordDao().refresh(record);
    }

    /**
     * Addresses one row by id but also requires the record, so an id owned by another record
     * matches nothing. All five column values come straight from the caller.
     */
    @RemotableFieldType
    public void updateSecurePass(Record record, long secureId, byte[] newValue, byte[] newValueAlgorithmData,
                                 byte[] aesIv, String aesPass, int algorithmType) throws SQLException {
            UpdateBuilder<FieldSecure, Integer> secureUpdateBuilder = updateBuilder();
            secureUpdateBuilder.where().eq("id", secureId).and().eq("record", record);
            secureUpdateBuilder.updateColumnValue("crypto_algorithm", algorithmType);
            //generating value for DB
            secureUpdateBuilder.updateColumnValue("crypto_data", newValue);
            secureUpdateBuilder.updateColumnValue("crypto_algorithm_data", newValueAlgorithmData);
            secureUpdateBuilder.updateColumnValue("aes_iv", aesIv);
            //save aes password for DB
            secureUpdateBuilder.updateColumnValue("aes_key", aesPass);
            secureUpdateBuilder.update();

        RecordCreator.getInstance().getRecordDao().refresh(record);
    }

    /**
     * Makes the same column writes as the id overload, but targets the record's SECURE_PASSWORD
     * rows instead of a single id.
     */
    @RemotableFieldType
    public void updateSecurePass(Record record, byte[] newValue, byte[] newValueAlgorithmData,
                                 byte[] aesIv, String aesPass, int algorithmType) throws SQLException {
        UpdateBuilder<FieldSecure, Integer> secureUpdateBuilder = updateBuilder();
        secureUpdateBuilder.where().eq("secure_type", ISecureType.SECURE_PASSWORD).and().eq("record", record);
        secureUpdateBuilder.updateColumnValue("crypto_algorithm", algorithmType);
        //generating value for DB
        secureUpdateBuilder.updateColumnValue("crypto_data", newValue);
        secureUpdateBuilder.updateColumnValue("crypto_algorithm_data", newValueAlgorithmData);
        secureUpdateBuilder.updateColumnValue("aes_iv", aesIv);
        //save aes password for DB
        secureUpdateBuilder.updateColumnValue("aes_key", aesPass);
        secureUpdateBuilder.update();

        RecordCreator.getInstance().getRecordDao().refresh(record);
    }

    /**
     * Matches by id and record and stores caller-encoded bytes; crypto_algorithm is forced to
     * DEFAULT_ENCODER_AND_AES and crypto_algorithm_data is left as it was.
     */
    @RemotableFieldType
    public void updateSecureString(Record record, long secureId, byte[] newValue,
                                        byte[] aesIv, String aesPass) throws SQLException {
        UpdateBuilder<FieldSecure, Integer> secureUpdateBuilder = updateBuilder();
        secureUpdateBuilder.where().eq("id", secureId).and().eq("record", record);
        secureUpdateBuilder.updateColumnValue("crypto_algorithm", ICryptoAlgorithm.DEFAULT_ENCODER_AND_AES);
        //generating value for DB
        secureUpdateBuilder.updateColumnValue("crypto_data", newValue);
        secureUpdateBuilder.updateColumnValue("aes_iv", aesIv);
        //save aes password for DB
        secureUpdateBuilder.updateColumnValue("aes_key", aesPass);
        secureUpdateBuilder.update();

        RecordCreator.getInstance().getRecordDao().refresh(record);
    }
}
