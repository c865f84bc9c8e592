/*
 * OrmLite entity for one secret field of a Record, stored in table FieldSecure. A row links to its
 * Record and carries a secure_type code. It holds its content only as bytes in crypto_data, with
 * crypto_algorithm_data, the algorithm code, aes_key and aes_iv beside it; unlike FieldNotSecure,
 * it has no plain value column. FieldSecureDAO updates these columns by record and by either
 * secure_type or id.
 */
package com.dortaza.saver.model.ormlite.record;

import com.dortaza.saver.model.ormlite.labels.IFieldType;
import com.dortaza.saver.model.ormlite.labels.ISecureType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FieldSecure")
public class FieldSecure
        implements ISecureType, IFieldType {

    /**
     * FieldSecureDAO's id-based updates match this value together with the record.
     */
    @DatabaseField(columnName = "id", generatedId = true, dataType = DataType.LONG)
    private long id;

    @DatabaseField(columnName = "record", foreign = true, foreignAutoRefresh = true)
    private Record record;

    /**
     * Defaults to SECURE_FIELD; getType and getFieldType both read this one field, and setType can
     * overwrite it.
     */
    @DatabaseField(canBeNull = true, columnName = "type", dataType = DataType.INTEGER)
    private int type = SECURE_FIELD;

    /**
     * updateSecurePass without an id matches the rows whose value here is SECURE_PASSWORD.
     */
    @DatabaseField(canBeNull = true, columnName = "secure_type", dataType = DataType.INTEGER)
    private int secureType;

    @DatabaseField(canBeNull = true, columnName = "crypto_data", dataType = DataType.BYTE_ARRAY)
    private byte[] cryptoData;

    /**
     * Only the updateSecurePass overloads write this; updateSecureString leaves any earlier bytes
     * in place.
     */
    @DatabaseField(canBeNull = true, columnName = "crypto_algorithm_data", dataType = DataType.BYTE_ARRAY)
    private byte[] cryptoAlgorithmData;

    @DatabaseField(canBeNull = true, columnName = "crypto_algorithm", dataType = DataType.INTEGER)
    private int cryptoAlgorithm;

    /**
     * Kept as text while aes_iv is bytes; every FieldSecureDAO update rewrites both together.
     */
    @DatabaseField(canBeNull = true, columnName = "aes_key", dataType = DataType.STRING)
    private String aesKey;

    @DatabaseField(canBeNull = true, columnName = "aes_iv", dataType = DataType.BYTE_ARRAY)
    private byte[] aesIV;


    public byte[] getCryptoAlgorithmData() {
        return cryptoAlgorithmData;
    }

    public void setCryptoAlgorithmData(byte[] cryptoAlgorithmData) {
        this.cryptoAlgorithmData = cryptoAlgorithmData;
    }

    public int getFieldType(){
        return this.type;
    }

    public String getAesKey() {
        return aesKey;
    }

    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    public int getCryptoAlgorithm() {
        return cryptoAlgorithm;
    }

    public void setCryptoAlgorithm(int cryptoAlgorithm) {
        this.cryptoAlgorithm = cryptoAlgorithm;
    }

    public int getSecureType() {
        return secureType;
    }

    public void setSecureType(int secureType) {
        this.secureType = secureType;
    }

    /**
     * Set before insert so that the record column stores the owner's id.
     */
    public void setRecord(Record record) {
        this.record = record;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getCryptoData() {
        return cryptoData;
    }

    public void setCryptoData(byte[] cryptoData) {
        this.cryptoData = cryptoData;
    }

    public byte[] getAesIV() {
        return aesIV;
    }

    public void setAesIV(byte[] aesIV) {
        this.aesIV = aesIV;
    }
}
