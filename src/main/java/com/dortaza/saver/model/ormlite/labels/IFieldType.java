/*
 * Codes for a field row's type column, used as the defaults of FieldSecure and FieldNotSecure.
 */
package com.dortaza.saver.model.ormlite.labels;

public interface IFieldType {
    public static final int SECURE_FIELD            = 10;
    public static final int NOT_SECURE_FIELD        = 20;
}
