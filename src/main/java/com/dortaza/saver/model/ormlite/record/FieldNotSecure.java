/*
 * OrmLite entity for one non-secret field of a Record, stored in table FieldNotSecure. Each row
 * points to its Record through the record column and carries a not_secure_type code. Its content
 * lives either in the plain value column or in crypto_data, with the aes_key, aes_iv and
 * crypto_algorithm columns beside it. FieldNotSecureDAO writes these columns with UPDATE
 * statements chosen by record and not_secure_type.
 */
package com.dortaza.saver.model.ormlite.record;

import com.dortaza.saver.model.ormlite.labels.IFieldType;
import com.dortaza.saver.model.ormlite.labels.INotSecureType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "FieldNotSecure")
public class FieldNotSecure
        implements IFieldType, INotSecureType{

    /**
     * Assigned by the database on insert; the class exposes no getter for it.
     */
    @DatabaseField(columnName = "id", generatedId = true, dataType = DataType.LONG)
    private long id;

    /**
     * foreignAutoRefresh loads the whole Record when this row is read, not just its id.
     */
    @DatabaseField(columnName = "record", foreign = true, foreignAutoRefresh = true)
    private Record record;

    /**
     * Starts as NOT_SECURE_FIELD and has no setter, so only a stored column value can change it on
     * load.
     */
    @DatabaseField(canBeNull = true, columnName = "type", dataType = DataType.INTEGER)
    private int type = NOT_SECURE_FIELD;

    @DatabaseField(canBeNull = true, columnName = "not_secure_type", dataType = DataType.INTEGER)
    private int notSecureType;

    @DatabaseField(canBeNull = true, columnName = "crypto_data", dataType = DataType.BYTE_ARRAY)
    private byte[] cryptoNotSecureData;

    @DatabaseField(canBeNull = true, columnName = "crypto_algorithm", dataType = DataType.INTEGER)
    private int cryptoAlgorithm;

    @DatabaseField(canBeNull = true, columnName = "aes_key", dataType = DataType.STRING)
    private String aesKey;

    /**
     * Stored as raw bytes while aes_key is a string; the first updateNotSecureString overload
     * replaces both along with crypto_data.
     */
    @DatabaseField(canBeNull = true, columnName = "aes_iv", dataType = DataType.BYTE_ARRAY)
    private byte[] aesIV;

    @DatabaseField(canBeNull = true, columnName = "crypto_algorithm_data", dataType = DataType.BYTE_ARRAY)
    private byte[] cryptoAlgorithmData;

    /**
     * Plain text column written by the three-argument updateNotSecureString; the encoding updates
     * leave it as it is.
     */
    @DatabaseField(canBeNull = true, columnName = "value", dataType = DataType.STRING)
    private String value;

    public byte[] getCryptoNotSecureData(){
        return cryptoNotSecureData;
    }

    public void setCryptoNotSecureData(byte[] cryptoNotSecureData){
        this.cryptoNotSecureData = cryptoNotSecureData;
    }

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

    /**
     * Must be set before the row is created so that the record column holds the owner's id.
     */
    public void setRecord(Record record) {
        this.record = record;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getCryptoAlgorithm() {
        return cryptoAlgorithm;
    }

    public void setCryptoAlgorithm(int cryptoAlgorithm) {
        this.cryptoAlgorithm = cryptoAlgorithm;
    }

    public int getNotSecureType() {
        return notSecureType;
    }

    public void setNotSecureType(int notSecureType) {
        this.notSecureType = notSecureType;
    }

    public byte[] getAesIV() {
        return aesIV;
    }

    public void setAesIV(byte[] aesIV) {
        this.aesIV = aesIV;
    }
}
