/*
 * Character sets that Encoder joins into alphabets, and the codes that pick them. Each string's
 * order fixes its characters' values in encoded data.
 */
package com.dortaza.saver.model.encoder;

public class Alphabet {

    /**
     * Bit positions in Encoder's alphabet mask; Java uses only the low five bits of an int shift
     * distance, so -1, -2 and -3 act as bits 31, 30 and 29.
     */
    public class Type {

        public static final int L_ITALIAN = -1;
        public static final int L_GERMANY = -2;
        public static final int U_GERMANY = -3;

        public static final int L_CYRILLIC = 3;
        public static final int U_CYRILLIC = 2;
        public static final int L_FRANCE = 8;
        public static final int U_FRANCE = 9;

        public static final int SYMBOL = 4;
        public static final int NUMBER = 5;

        public static final int U_LATIN = 6;
        public static final int L_LATIN = 7;
    }

    public static final String NUMBERS = "0123456789";
    public static final String SYMBOLS = "~.,<>/?!@#\\$%^&*()-_=+;:'\"[]{} ";

    public static final String UPPER_LETTERS_LATIN = "ABCDEFGHIJKLMNOPQRTSUVWXYZ";
    public static final String LOWER_LETTERS_LATIN = "abcdefghijklmnopqrtsuvwxyz";

    public static final String LOWER_LETTERS_CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
    public static final String UPPER_LETTERS_CYRILLIC = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

    public static final String UPPER_LETTERS_FRANCE = "ÉÀÈÙÂÊÎÔÛÇËÏÜŸ";
    /**
     * Derived with String.toLowerCase under the default locale.
     */
    public static final String LOWER_LETTERS_FRANCE = UPPER_LETTERS_FRANCE.toLowerCase();

    public static final String LOWER_LETTERS_ITALIAN = "àèéìíîòóùú";

    public static final String LOWER_LETTERS_GERMANY = "äöüß";
    public static final String UPPER_LETTERS_GERMANY = "ÄÖÜẞ";
}
