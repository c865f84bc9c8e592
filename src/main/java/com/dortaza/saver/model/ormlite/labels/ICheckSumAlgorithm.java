/*
 * Integer codes for checksum algorithms, 30 and 31, outside the ranges of the other label sets.
 */
package com.dortaza.saver.model.ormlite.labels;

public interface ICheckSumAlgorithm {
    //sec fields CheckSum
    public static final int VERHOEFF                = 30;
    public static final int LUHN                    = 31;
}
