package com.dortaza.saver.model.checksum;

/**
 * <p> Interface for classes that perform calculation and validation on check-digit codes.<p/>
 */
public interface CheckDigit {

    public boolean isValid(String sortcode);
    public String calculate(String sortcode) throws CheckDigitException ;

}
