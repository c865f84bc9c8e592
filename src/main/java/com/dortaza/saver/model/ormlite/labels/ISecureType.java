/*
 * Codes for FieldSecure's secure_type column; updateSecurePass without an id targets the
 * SECURE_PASSWORD rows.
 */
package com.dortaza.saver.model.ormlite.labels;

public interface ISecureType {
    //sec fields
    public static final int SECURE_PASSWORD         = 101;
    public static final int SECURE_PAN_CARD         = 102;
    public static final int SECURE_PIN_CARD         = 103;
    public static final int SECURE_CVC_CARD         = 104;
}
