/*
 * Turns a string into bytes and back through three layers: a base-N number over the alphabets the
 * string uses, an XOR with the repeated MD5 digest of a master password, and AESCrypt with a
 * caller's IV and password. encode picks an alphabet mask with getAlphabetTypeForString, expands
 * it with getAlphabetByType and writes the mask and symbol count ahead of the sum; decode reads
 * that header, rebuilds the same alphabet and unpacks the sum with decodeSum. The Alphabet strings
 * and the join order in getAlphabetByType fix every symbol's value, so changing either changes
 * what stored bytes decode to.
 */
package com.dortaza.saver.model.encoder;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class Encoder {

    private static Encoder instance;
    /**
     * Leading bytes that encrypt copies unchanged: the marker byte and the type's high byte in the
     * full header, or the type and count in the one-byte form.
     */
    private static final int DATA_HEADER_LENGTH = 2;
    // First byte of a value whose alphabet type and symbol count follow as four bytes each. A value
    // written with one byte for each starts with its type, in which bit 0 is never set.
    private static final int FULL_HEADER = 1;
    // Every UTF-16 unit in order: the alphabet of bit 1, for symbols that no other alphabet holds
    static final String ANY_SYMBOLS;

    public static final Map<Integer, String> MAIN_ALPHABET_TYPE;

    static {
        MAIN_ALPHABET_TYPE = new HashMap<>();
        MAIN_ALPHABET_TYPE.put(Alphabet.Type.NUMBER, Alphabet.NUMBERS);
        MAIN_ALPHABET_TYPE.put(Alphabet.Type.SYMBOL, Alphabet.SYMBOLS);
        MAIN_ALPHABET_TYPE.put(Alphabet.Type.U_LATIN, Alphabet.UPPER_LETTERS_LATIN);
        MAIN_ALPHABET_TYPE.put(Alphabet.Type.L_LATIN, Alphabet.LOWER_LETTERS_LATIN);
        MAIN_ALPHABET_TYPE.put(Alphabet.Type.L_CYRILLIC, Alphabet.LOWER_LETTERS_CYRILLIC);
        MAIN_ALPHABET_TYPE.put(Alphabet.Type.U_CYRILLIC, Alphabet.UPPER_LETTERS_CYRILLIC);
        MAIN_ALPHABET_TYPE.put(1, Alphabet.LOWER_LETTERS_FRANCE);
        MAIN_ALPHABET_TYPE.put(8, Alphabet.UPPER_LETTERS_FRANCE);
        MAIN_ALPHABET_TYPE.put(9, Alphabet.LOWER_LETTERS_ITALIAN);
        MAIN_ALPHABET_TYPE.put(10, Alphabet.LOWER_LETTERS_GERMANY);
        MAIN_ALPHABET_TYPE.put(11, Alphabet.UPPER_LETTERS_GERMANY);
        // Character.MAX_VALUE + 1 gives 65536 entries, one per char value, so with bit 1 set
        // indexOf finds any character.
        char[] anySymbols = new char[Character.MAX_VALUE + 1];
        for (int i = 0; i < anySymbols.length; i++) {
            anySymbols[i] = (char) i;
        }
        ANY_SYMBOLS = new String(anySymbols);
    }

    /**
     * Creates the shared instance on first call; Encoder keeps no instance fields, so any instance
     * gives the same results.
     */
    public static Encoder getInstance() {
        if (instance == null) {
            synchronized (Encoder.class) {
                instance = new Encoder();
            }
        }
        return instance;
    }

    /**
     * Encodes, XORs with the master password's digest, then hands the bytes to AESCrypt; returns
     * null if an IOException escapes any step.
     */
    public byte[] encryptString(String sourceString, byte[] IV, String masterPassword, String aesPassword) {
        byte[] encryptedBytes = null;
        try {
            encryptedBytes = AESCrypt.encryptString(encrypt(encode(sourceString), masterPassword), IV, aesPassword);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return encryptedBytes;
    }

    /**
     * Undoes encryptString in reverse order: AESCrypt, then the XOR, then decode; returns null on
     * an IOException.
     */
    public String decryptString(byte[] cryptoBytes, byte[] IV, String masterPassword, String aesPassword) {
        String data = null;
        try {
            data = decode(decrypt(AESCrypt.decryptString(cryptoBytes, IV, aesPassword), masterPassword));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Layout: marker byte 1, the mask as a four-byte int, the count as a four-byte int, then the
     * sum as BigInteger two's-complement bytes. The count is needed because index-0 symbols add
     * nothing: "b" and "ba" give the same sum.
     */
    private byte[] encode(String sourceString) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        BigInteger currentSum = BigInteger.ZERO;
        int currentSymbolsCount = 0;

        int alphabetType = getAlphabetTypeForString(sourceString);
        String alphabet = getAlphabetByType(alphabetType);
        DataOutputStream header = new DataOutputStream(outStream);
        outStream.write(FULL_HEADER);
        header.writeInt(alphabetType);

        // Example "ab1": bits 7 and 5 give type 160 and a 36-symbol alphabet of lower Latin then
        // digits; indexes 0, 1 and 27 sum to 0 + 1*36 + 27*1296 = 35028.
        for (int i = 0; i < sourceString.length(); i++) {

            char symbol = sourceString.charAt(i);
            BigInteger encodedSymbol = encodeSymbol(symbol, i, alphabet);

            currentSum = currentSum.add(encodedSymbol);
            currentSymbolsCount++;
        }

        header.writeInt(currentSymbolsCount);
        outStream.write(currentSum.toByteArray());
        return outStream.toByteArray();
    }

    private String decode(byte[] decryptedData) throws IOException {

        StringBuilder decodedString = new StringBuilder();
        ByteArrayInputStream inpStream = new ByteArrayInputStream(decryptedData);

        // The first byte tells the two header forms apart: 1 means a four-byte type and count
        // follow; otherwise it is the type itself and the next byte is the count.
        int alphabetType = inpStream.read();
        boolean fullHeader = alphabetType == FULL_HEADER;
        DataInputStream header = new DataInputStream(inpStream);
        if (fullHeader) {
            alphabetType = header.readInt();
        }
        String alphabet = getAlphabetByType(alphabetType);
        int symbolsCount = fullHeader ? header.readInt() : inpStream.read();


        byte[] bigIntInBytes = new byte[inpStream.available()];

        int readed = inpStream.read(bigIntInBytes);

        if (readed != bigIntInBytes.length) {
            throw new IOException("unexpected end of byte array");
        }

        // Reads the bytes as two's complement, matching toByteArray in encode, which keeps a zero
        // sign bit for the non-negative sum.
        BigInteger encodedSum = new BigInteger(bigIntInBytes);

        decodedString.append(decodeSum(encodedSum, symbolsCount, alphabet));

        inpStream.close();

        return decodedString.toString();
    }

    /**
     * Joins the strings for each set bit in a fixed order, with bit 1 adding every char value
     * last; bit 0 adds nothing. encode and decode must join in the same order for indexes to
     * match.
     */
    private String getAlphabetByType(int alphabetType) {
        String alphabet = "";

        if (((alphabetType >> Alphabet.Type.L_LATIN) & 1) == 1) {
            alphabet += Alphabet.LOWER_LETTERS_LATIN;
        }
        if (((alphabetType >> Alphabet.Type.U_LATIN) & 1) == 1) {
            alphabet += Alphabet.UPPER_LETTERS_LATIN;
        }
        if (((alphabetType >> Alphabet.Type.SYMBOL) & 1) == 1) {
            alphabet += Alphabet.SYMBOLS;
        }
        if (((alphabetType >> Alphabet.Type.NUMBER) & 1) == 1) {
            alphabet += Alphabet.NUMBERS;
        }
        if (((alphabetType >> Alphabet.Type.L_CYRILLIC) & 1) == 1) {
            alphabet += Alphabet.LOWER_LETTERS_CYRILLIC;
        }
        if (((alphabetType >> Alphabet.Type.U_CYRILLIC) & 1) == 1) {
            alphabet += Alphabet.UPPER_LETTERS_CYRILLIC;
        }
        if (((alphabetType >> Alphabet.Type.U_FRANCE) & 1) == 1) {
            alphabet += Alphabet.UPPER_LETTERS_FRANCE;
        }
        if (((alphabetType >> Alphabet.Type.L_FRANCE) & 1) == 1) {
            alphabet += Alphabet.LOWER_LETTERS_FRANCE;
        }
        if (((alphabetType >> Alphabet.Type.L_GERMANY) & 1) == 1) {
            alphabet += Alphabet.LOWER_LETTERS_GERMANY;
        }
        if (((alphabetType >> Alphabet.Type.U_GERMANY) & 1) == 1) {
            alphabet += Alphabet.UPPER_LETTERS_GERMANY;
        }
        // A shift by L_ITALIAN's -1 shifts by 31, and & 1 still isolates that bit when the mask is
        // negative.
        if (((alphabetType >> Alphabet.Type.L_ITALIAN) & 1) == 1) {
            alphabet += Alphabet.LOWER_LETTERS_ITALIAN;
        }
        if (((alphabetType >> 1) & 1) == 1) {
            alphabet += ANY_SYMBOLS;
        }

        return alphabet;
    }

    /**
     * Sets the bit of each alphabet that holds a character, and bit 1 for a character in none of
     * them, so every character lies in the resulting alphabet and encodeSymbol never gets index
     * -1.
     */
    private int getAlphabetTypeForString(String sourceString) {
        int alphabetType = 0;
        // ~0x03 sets every bit except 0 and 1, joining all named alphabets.
        String knownSymbols = getAlphabetByType(~0x03);
        for (int i = 0; i < sourceString.length(); i++) {
            String symbol = String.valueOf(sourceString.charAt(i));
            if (Alphabet.LOWER_LETTERS_LATIN.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.L_LATIN;
            }
            if (Alphabet.UPPER_LETTERS_LATIN.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.U_LATIN;
            }
            if (Alphabet.NUMBERS.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.NUMBER;
            }
            if (Alphabet.SYMBOLS.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.SYMBOL;
            }
            if (Alphabet.LOWER_LETTERS_CYRILLIC.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.L_CYRILLIC;
            }
            if (Alphabet.UPPER_LETTERS_CYRILLIC.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.U_CYRILLIC;
            }
            if (Alphabet.UPPER_LETTERS_FRANCE.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.U_FRANCE;
            }
            if (Alphabet.LOWER_LETTERS_FRANCE.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.L_FRANCE;
            }
            if (Alphabet.LOWER_LETTERS_GERMANY.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.L_GERMANY;
            }
            if (Alphabet.UPPER_LETTERS_GERMANY.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.U_GERMANY;
            }
            if (Alphabet.LOWER_LETTERS_ITALIAN.contains(symbol)) {
                alphabetType |= 1 << Alphabet.Type.L_ITALIAN;
            }
            if (!knownSymbols.contains(symbol)) {
                alphabetType |= 0x02;
            }
        }

        Log.d("Encoder", "alphabet type - "+alphabetType );

        return alphabetType;
    }

    /**
     * Reverses encodeSymbol's sum digit by digit, lowest first: with 36 symbols, 35028 gives index
     * 0, then 973 gives 1, then 27 gives 27, so "ab1".
     */
    private String decodeSum(BigInteger sum, int symbolsCount, String alphabet) {
        StringBuilder decodedString = new StringBuilder();
        BigInteger alphabetLength = new BigInteger(String.valueOf(alphabet.length()));

        // symbolsCount, not the sum reaching zero, ends the loop, which restores trailing index-0
        // symbols; with zero symbols the empty alphabet is never divided by.
        for (int i = 0; i < symbolsCount; i++) {
            int symbolIndex = sum.mod(alphabetLength).intValue();

            sum = sum.divide(alphabetLength);

            decodedString.append(alphabet.charAt(symbolIndex));
        }

        return decodedString.toString();
    }

    /**
     * The symbol's index times the alphabet length raised to its position, so the first character
     * is the lowest digit.
     */
    private BigInteger encodeSymbol(char symbol, int positionInString, String alphabet) {
        int symbolAlphCode = alphabet.indexOf(symbol);
        return new BigInteger(String.valueOf(alphabet.length())).pow(positionInString).multiply(new BigInteger(String.valueOf(symbolAlphCode)));
    }

    /**
     * XOR with the same key undoes itself, so decrypting reuses encrypt.
     */
    private byte[] decrypt(byte[] encryptedData, String masterPassword) {
        return encrypt(encryptedData, masterPassword);
    }

    /**
     * Repeats the 16-byte MD5 digest until it covers the data, then XORs every byte from index 2
     * with the digest byte at the same index. A 25-byte input gives count 25 / 16 + 1 = 2, a
     * 32-byte key.
     */
    private byte[] encrypt(byte[] encodedData, String masterPassword) {


        byte[] hash = getHash(masterPassword);
        byte[] result = new byte[encodedData.length];

        if (hash.length < encodedData.length) {
            int count = encodedData.length / hash.length + 1;
            byte[] newHash = new byte[hash.length * count];

            for (int i = 0; i < count; i++) {
                System.arraycopy(hash, 0, newHash, hash.length * i, hash.length);
            }
            hash = newHash;
        }

        for (int i = 0; i < result.length; i++) {
            if (i < DATA_HEADER_LENGTH) {
                result[i] = encodedData[i];
            } else {
                result[i] = (byte) (hash[i] ^ encodedData[i]);
            }
        }

        return result;
    }

    /**
     * Digest of the string's bytes in the platform's default charset; returns null when MD5 is
     * unavailable.
     */
    public byte[] getHash(String str) {

        byte[] data = null;
        try {

            MessageDigest md = MessageDigest.getInstance("MD5");

            md.update(str.getBytes());

            data = md.digest();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return data;
    }
}
