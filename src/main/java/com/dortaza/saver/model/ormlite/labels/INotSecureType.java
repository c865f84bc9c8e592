/*
 * Codes stored in FieldNotSecure's not_secure_type column. FieldNotSecureDAO picks rows to update
 * by matching one of these together with the record, so two rows of one record that share a code
 * are updated together.
 */
package com.dortaza.saver.model.ormlite.labels;

public interface INotSecureType {
    //not sec fields
    public static final int NAME                    = 201;
    public static final int LOGIN                   = 202;
    public static final int CHECK_SUM               = 203;
    public static final int CARD_HOLDER             = 204;
    public static final int BIN_CARD                = 205;
    public static final int LAST_NUMBER_PAN_CARD    = 206;
    public static final int EXP_DATE_CARD           = 207;
    public static final int LOCALE                  = 208;
    public static final int LOGIN_MSGS_SIZE         = 209;
    public static final int WEB_SITE                = 210;
    public static final int REC_FAVORITE_DESCRIPTOR = 211;
}
