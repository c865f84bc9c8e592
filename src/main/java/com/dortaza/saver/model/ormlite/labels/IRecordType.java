/*
 * Record kind codes in the 400 range, apart from every other label set here, so no two sets share
 * a value.
 */
package com.dortaza.saver.model.ormlite.labels;

public interface IRecordType {
    public static final int REC_ACCOUNT            = 401;
    public static final int REC_CARD               = 402;
    public static final int REC_CHECK_SUM          = 403;
    public static final int REC_LOCALE             = 405;
    public static final int REC_MSGS_SIZE          = 406;
}
