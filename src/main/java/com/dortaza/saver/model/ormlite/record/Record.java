/*
 * OrmLite entity at the root of each saved entry. FieldNotSecure and FieldSecure rows point to it
 * through their record column, and both kinds are loaded with it as eager foreign collections. Its
 * own row keeps a type code and three display flags. The toggle and setter methods change only
 * this object; the row changes when a DAO writes the Record back.
 */
package com.dortaza.saver.model.ormlite.record;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Record")
public class Record {

    @DatabaseField(columnName = "id", generatedId = true, dataType = DataType.LONG)
    private long id;

    @DatabaseField(canBeNull = true, columnName = "type", dataType = DataType.INTEGER)
    private int type;

    /**
     * Eager, so each Record read from the database also reads all of its non-secret field rows.
     */
    @ForeignCollectionField(eager = true, columnName = "not_secure_type")
    private ForeignCollection<FieldNotSecure> notSecureList;

    /**
     * Also eager; the secret rows come with the Record, still in their stored byte form.
     */
    @ForeignCollectionField(eager = true, columnName = "secure_type")
    private ForeignCollection<FieldSecure> secureList;

    @DatabaseField(canBeNull = true, columnName = "masked", dataType = DataType.BOOLEAN)
    private boolean masked;

    @DatabaseField(canBeNull = true, columnName = "expanded", dataType = DataType.BOOLEAN)
    private boolean expanded;

    /**
     * The column is named favorites while the field is favorite, so queries must use the column
     * name.
     */
    @DatabaseField(canBeNull = true, columnName = "favorites", dataType = DataType.BOOLEAN)
    private boolean favorite;

    public ForeignCollection<FieldSecure> getSecureList() {
        return secureList;
    }

    public void setSecureList(ForeignCollection<FieldSecure> secureList) {
        this.secureList = secureList;
    }

    public ForeignCollection<FieldNotSecure> getNotSecureList() {
        return notSecureList;
    }

    public void setNotSecureList(ForeignCollection<FieldNotSecure> notSecureList) {
        this.notSecureList = notSecureList;
    }

    public boolean isFavorite() { return favorite; }

    public void setFavorite(boolean favorite) { this.favorite = favorite; }

    /**
     * Flips the flag and returns the new value: false becomes true, and true is returned.
     */
    public boolean toggleFavorite() {
        this.favorite = !this.favorite;
        return isFavorite();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the same value as isMasked.
     */
    public boolean getMasked() {
        return masked;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public boolean isMasked() {
        return masked;
    }

    public void toggleMasked() {
        this.masked = !this.masked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void toggleExpanded() {
        this.expanded = !this.expanded;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
