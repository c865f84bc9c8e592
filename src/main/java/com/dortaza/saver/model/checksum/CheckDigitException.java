package com.dortaza.saver.model.checksum;

/**
 * Thrown when a check digit cannot be calculated for a code.
 */
public class CheckDigitException extends Exception {

    public CheckDigitException(String message, Throwable cause) {
        super(message, cause);
    }
}
