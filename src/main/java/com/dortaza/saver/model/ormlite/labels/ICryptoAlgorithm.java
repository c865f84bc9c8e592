/*
 * Codes for the crypto_algorithm column; both updateSecureString methods in FieldSecureDAO always
 * write DEFAULT_ENCODER_AND_AES.
 */
package com.dortaza.saver.model.ormlite.labels;

public interface ICryptoAlgorithm {
    //Crypto Algorithm
    public static final int DEFAULT_ENCODER_AND_AES       = 300;
    public static final int ONLY_AES                      = 301;
    public static final int ENCODER_MOD_ONE_UPPER_AND_AES = 302;
}
