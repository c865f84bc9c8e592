/*
 * Puts the commons-validator Luhn routine behind the app's CheckDigit interface and turns the
 * library's checked exception into the app's CheckDigitException, keeping its message and cause.
 */
package com.dortaza.saver.model.checksum.luhn;

import com.dortaza.saver.model.checksum.CheckDigit;
import com.dortaza.saver.model.checksum.CheckDigitException;

/**
 * Luhn (mod 10) check digit, as used by card numbers; commons-validator does the calculation.
 */
public class LuhnCheckDigit implements CheckDigit {

    public static final CheckDigit LUHN_CHECK_DIGIT = new LuhnCheckDigit();

    private static final org.apache.commons.validator.routines.checkdigit.CheckDigit ROUTINE =
            org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit.LUHN_CHECK_DIGIT;

    @Override
    public boolean isValid(String sortcode) {
        return ROUTINE.isValid(sortcode);
    }

    /**
     * Returns only the check digit. For example, the fifteen digits "411111111111111" give "1",
     * which completes 4111111111111111.
     */
    @Override
    public String calculate(String sortcode) throws CheckDigitException {
        try {
            return ROUTINE.calculate(sortcode);
        } catch (org.apache.commons.validator.routines.checkdigit.CheckDigitException e) {
            throw new CheckDigitException(e.getMessage(), e);
        }
    }
}
