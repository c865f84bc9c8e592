package com.dortaza.saver.model.validator;

/**
 * Accepts a card number of 12 to 19 digits that passes the Luhn check.
 */
public class CreditCardValidator {

    private final org.apache.commons.validator.routines.CreditCardValidator validator =
            org.apache.commons.validator.routines.CreditCardValidator.genericCreditCardValidator();

    public boolean isValid(String pan) {
        return validator.isValid(pan);
    }
}
