/*
 * Puts the commons-validator Verhoeff routine behind the app's CheckDigit interface. Both methods
 * delegate to the library's shared instance, and a library CheckDigitException is rethrown as the
 * app's own with the same message and cause.
 */
package com.dortaza.saver.model.checksum.verhoeff;

import com.dortaza.saver.model.checksum.CheckDigit;
import com.dortaza.saver.model.checksum.CheckDigitException;
import org.apache.commons.validator.routines.checkdigit.VerhoeffCheckDigit;

/**
 * Verhoeff check digit of the master password; commons-validator does the calculation.
 */
public class Verhoeff implements CheckDigit {

    public static final CheckDigit VERHOEFF_CHECK_DIGIT = new Verhoeff();

    @Override
    public boolean isValid(String sortcode) {
        return VerhoeffCheckDigit.VERHOEFF_CHECK_DIGIT.isValid(sortcode);
    }

    /**
     * Returns the check digit alone, not the code with the digit appended.
     */
    @Override
    public String calculate(String sortcode) throws CheckDigitException {
        try {
            return VerhoeffCheckDigit.VERHOEFF_CHECK_DIGIT.calculate(sortcode);
        } catch (org.apache.commons.validator.routines.checkdigit.CheckDigitException e) {
            throw new CheckDigitException(e.getMessage(), e);
        }
    }
}
