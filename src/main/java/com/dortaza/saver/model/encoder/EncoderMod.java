/*
 * Turns a string into bytes in three layers and back. The string is cut into alternating runs of
 * digits and non-digits, and each run becomes an alphabet mask byte, a length byte and one big
 * integer whose base-L digits are the characters' alphabet indexes. That result is XORed with a
 * repeated MD5 of one password, with the two header bytes left clear, and then passed to AESCrypt
 * with the other password. The encrypted parts are joined, and the static algorithmData records
 * three bytes per part so decryptString can cut them apart. The static state is overwritten on
 * each encryptString call, so read getAlgorithmData right after it and never run calls at the same
 * time.
 */
package com.dortaza.saver.model.encoder;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * All members are static, and the class keeps its working state in static fields rather than in
 * instances.
 */
public class EncoderMod {

    private static final String ALPHABET_LOWER_LETTERS = "abcdefghijklmnopqrtsuvwxyz";//алфавит из строчных английских букв
    private static final String ALPHABET_UPPER_LETTERS = "ABCDEFGHIJKLMNOPQRTSUVWXYZ";//алфавит из заглавных английских букв
    private static final String ALPHABET_LOWER_LETTERS_CYRILLIC = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";//алфавит из строчных русских букв
    private static final String ALPHABET_UPPER_LETTERS_CYRILLIC = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";//алфавит из заглавных русских букв
    private static final String ALPHABET_SYMBOLS = ".,<>/?!@#$%^&*()-_=+;:'\"[]{} ";//алфавит из символов
    private static final String ALPHABET_NUMBERS = "0123456789";//алфавит из цифр


    /**
     * Bit 0 of the mask is set when a character is not in the alphabet built from the other bits
     * so far, and it appends Encoder.ANY_SYMBOLS last.
     */
    private static final int ALPHABET_TYPE_1SYM = 0;
    private static final int ALPHABET_TYPE_1NUM = 1;
    private static final int ALPHABET_TYPE_1UPL = 2;//для бинарной маски указываем, что в строке есть заглавная русская буква
    private static final int ALPHABET_TYPE_1LOWL = 3;//для бинарной маски указываем, что в строке есть строчная русская буква
    private static final int ALPHABET_TYPE_SYM = 4;//для бинарной маски указываем, что в строке есть символ
    private static final int ALPHABET_TYPE_NUM = 5;//для бинарной маски указываем, что в строке есть число
    private static final int ALPHABET_TYPE_UPL = 6;//для бинарной маски указываем, что в строке есть английский символ в верхнем регистре
    private static final int ALPHABET_TYPE_LOWL = 7;//для бинарной маски указываем, что в строке есть английский символ в нижнем регистре

    private static final int DATA_HEADER_LENGTH = 2;//первые байты данных (маска алфавита и число символов), которые не шифруются
    /**
     * Holds three bytes per part after each encryption: the encrypted part's length, then its two
     * dataEncode numbers, giving 3n bytes for n parts.
     */
    private static byte[] algorithmData;

    /**
     * Cleared at the start of each split and filled with two strings per part, the part's
     * character count and the shift counter; detailsByte parses both back to ints.
     */
    private static List<String> dataEncode = new ArrayList<>();//лист данных для записи
    private static Pattern numberPattern = Pattern.compile("[0-9]");//паттерн для проверки символа на число
    private static Pattern symbolPattern = Pattern.compile("[[:punct:]]");//паттерн для проверки символа на символ
    private static Pattern latinLowerPattern = Pattern.compile("[a-z]");//паттерн для проверки символа на символ в нижнем регистре
    private static Pattern latinUpperPattern = Pattern.compile("[A-Z]");//паттерн для проверки символа на символ в верхнем регистре
    private static Pattern cyrillicLowerPattern = Pattern.compile("[а-я]");//паттерн для проверки символа на строчную русскую букву
    private static Pattern cyrillicUpperPattern = Pattern.compile("[А-Я]");//паттерн для проверки символа на заглавную русскую букву
    private static Pattern latinUpperLowerPattern = Pattern.compile("[A-Za-z]");//паттерн для проверки символа на английскую букву любого регистра


    public static byte[] getAlgorithmData() {
        return algorithmData;
    }

    /**
     * The parameter order matters: masterPassword reaches detailsByte as keyRandom and keys the
     * XOR layer, while aesPassword reaches it as masterPassword and goes to AESCrypt. Returns null
     * if encoding throws IOException.
     */
    public static byte[] encryptString(String sourceString, byte[] IV , String masterPassword, String aesPassword) {
        byte[] result = null;
        try {
            Log.d("PATTERN", numberPattern.toString() + " "+numberPattern.pattern());

            result = detailsByte(sourceString, masterPassword, IV , aesPassword);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Needs the same IV, the two passwords in the same positions as in encryptString, and the
     * table that getAlgorithmData returned for these exact bytes; an IOException gives null.
     */
    public static String decryptString(byte[] cryptoBytes, byte[] IV ,String masterPassword, String aesPassword, byte[] algorithmData) {
        String result = null;
        try {
            result = detailsString(cryptoBytes, masterPassword, IV ,aesPassword, algorithmData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits the string into alternating digit and non-digit runs, in order. Each outer pass takes
     * a digit run, then a non-digit run that stops on the next digit. Trace "ab12c": parts "ab",
     * "12", "c" and dataEncode 2,2,2,1,1,3. The second number is 1 for a digit run, 2 for a
     * non-digit run ended by a digit, and 3 for a non-digit run that ends the string. Empty input
     * gives no parts.
     */
    private static List<String> getPartStringByAlphabet(String sourceString) {

        StringBuilder builderString = new StringBuilder();
        StringBuilder builderNumber = new StringBuilder();
        List<String> symbols = new ArrayList<>();
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < sourceString.length(); i++) {
                symbols.add(String.valueOf(sourceString.charAt(i)));
        }
        dataEncode.clear();
        try {
            for (int i = 0; i < symbols.size(); i++) {
                Log.d("StringToByte", String.valueOf(strings.size())+" tokens"+i);
                // Reset on each pass, so its value depends only on the branches this pass took.
                int lengthShift = 0;
                while (numberPattern.matcher(symbols.get(i)).matches()) {
                    Log.d("StringToByte", "lknlk;");
                    // On the last character the digit is taken without advancing i, so
                    // symbols.get(i) stays in range and the for increment then ends the loop.
                    if (i >= symbols.size() - 1) {
                        builderNumber.append(symbols.get(i));
                        break;
                    }

                    builderNumber.append(symbols.get(i));
                    i++;
                }
                lengthShift++;
                if (builderNumber.toString().length()>0) {
                    dataEncode.add(String.valueOf(builderNumber.length()));
                    dataEncode.add(String.valueOf(lengthShift));
                    Log.d("StringToByte", "dataEncodeNumber" + String.valueOf(builderNumber.toString().length()) + " " + lengthShift );
                    // each run is a part of its own, so the parts keep the order of the string
                    strings.add(builderNumber.toString());
                    builderNumber.setLength(0);
                }

                // every symbol that is not a digit goes into the other part
                while (!numberPattern.matcher(symbols.get(i)).matches()) {
                    if (i < symbols.size() - 1) {
                        builderString.append(symbols.get(i));
                        i++;
                    }else {
                        lengthShift++;
                        builderString.append(symbols.get(i));
                        // past the end, so that the step back below ends the loop
                        i++;
                        break;
                    }
                }
                lengthShift++;
                if (builderString.length()>0) {
                    dataEncode.add(String.valueOf(builderString.length()));
                    dataEncode.add(String.valueOf(lengthShift));
                    strings.add(builderString.toString());
                    builderString.setLength(0);
                    // this part ended on the digit that the next pass takes
                    i--;
                }
            }
        } catch (Exception e) {
            // Any exception returns the parts built so far, keeping whatever dataEncode already
            // holds for them.
            return strings;
        }
        return strings;
    }

    /**
     * keyRandom keys the XOR layer and masterPassword goes to AESCrypt. Each part runs through
     * encode, then XOR, then AESCrypt, and its bytes are appended to bList in part order.
     */
    private static byte[] detailsByte(String sourceString, String keyRandom, byte[] IV , String masterPassword) throws IOException {
        List<byte[]> encryptedParts = new ArrayList<>();
        ArrayList<Byte> bList = new ArrayList<>();
        List<String> parts = getPartStringByAlphabet(sourceString);

        for (int i = 0; i < parts.size(); i++) {

            encryptedParts.add(AESCrypt.encryptString(encrypt(encode(parts.get(i)), keyRandom), IV ,masterPassword));
            bList = write(bList, encryptedParts.get(i));
            showByte("StringToByte", encryptedParts.get(i), "bList"+i);
        }
        Log.d("StringToByte", "bListSize "+ String.valueOf(encryptedParts.size())+" "+dataEncode.size());
        // n parts give n lengths plus 2n dataEncode entries, so 3n bytes, filled as triples by the
        // loop below.
        algorithmData = new byte[(encryptedParts.size() + dataEncode.size())];
        int j = 0;
        int k = 0;
        for (int i = 0; i < encryptedParts.size(); i++) {
            // The length is cast to one byte and read back in detailsString with & 0xFF, so
            // lengths from 0 to 255 come back intact.
            algorithmData[j] = (byte) encryptedParts.get(i).length;
            algorithmData[j+1] = (byte) Integer.parseInt(dataEncode.get(k));
            algorithmData[j+2] = (byte) Integer.parseInt(dataEncode.get(k+1));
            j = j + 3;
            k = k + 2;
        }
        showByte("StringToByte", algorithmData, "decrMod");
        Log.d("StringToByte", "decryptedArraySize "+ String.valueOf(algorithmData.length));

        byte[] bytes = toByteArray(bList);
        showByte("StringToByte",bytes, "bytes");

        Log.d("StringToByte", "resultByteSize "+ String.valueOf(bytes.length));
        return bytes;
    }
    /**
     * Unboxes the list into a new array, keeping order.
     */
    public static byte[] toByteArray(List<Byte> in) {
        final int n = in.size();
        byte ret[] = new byte[n];
        for (int i = 0; i < n; i++) {
            ret[i] = in.get(i);
        }
        return ret;
    }
    /**
     * Appends every byte and returns the same list it was given, so the caller's reassignment
     * keeps a single list.
     */
    private static ArrayList<Byte> write(ArrayList<Byte> bList, byte[] b) {
        try {
            for (int i = 0; i < b.length; i++) {
                bList.add(Byte.valueOf(b[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bList;
    }

    /**
     * Cuts b into consecutive slices whose lengths come from the first byte of each triple, and
     * undoes the layers in reverse order: AESCrypt with keyRandom, then XOR with masterPassword,
     * then decode. The other two bytes of each triple are not read. Example: the table
     * 16,2,2,16,2,1 gives the slices b[0,16) and b[16,32).
     */
    private static String detailsString(byte[] b, String masterPassword, byte[] IV , String keyRandom, byte[] algorithmData) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        Log.d("StringToByte", String.valueOf(algorithmData.length));
        int i = 0;
        // каждый блок описывается тремя байтами, первый из которых - длина зашифрованной части
        for (int j = 0; j < algorithmData.length; j = j + 3) {
            showByte("StringToByte", b, "b");
            showByte("StringToByte", algorithmData, "alg");


            showByte("StringToByte", getSubByte(b, i, (algorithmData[j] & 0xFF) + i ), "subb "+i+" "+i + algorithmData[j]    );
            stringBuilder.append(decode(decrypt(AESCrypt.decryptString(getSubByte(b, i, (algorithmData[j] & 0xFF) + i), IV  , keyRandom ), masterPassword)));
            // Moves the running offset past the slice just decoded, so the next triple starts
            // where this one ended.
            i = i + (algorithmData[j] & 0xFF);
        }
        return stringBuilder.toString();
    }

    private static byte[] getSubByte(byte[] b, int start, int end) {

        return Arrays.copyOfRange(b, start, end);

    }

    /**
     * The layout is the mask byte, the character count, then the BigInteger bytes of the sum of
     * index(c_i)·L^i, where L is the alphabet length. Example "12" (digits only): mask 1<<5 = 32,
     * L = 10, sum 1 + 2·10 = 21, so the bytes are 32, 2, 21. Mask and count are each kept as one
     * byte and read back as 0..255.
     */
    private static byte[] encode(String sourceString) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        BigInteger intResultSum = BigInteger.ZERO;//начальное значение результирующей целой переменной для суммирования
        int stringLength = 0;
        int alphabetType = getAlphabetTypeForString(sourceString);//определяем, из каких алфавитов состоит строка
        String alphabet = getAlphabetByType(alphabetType);
        //записываем маску алфавита
        byteArrayOutputStream.write(alphabetType);//байт маски пишется в поток
        for (int i = 0; i < sourceString.length(); i++) {
            char symbol = sourceString.charAt(i);//взять один символ из строки
            BigInteger biResultSymbolShifted = encodeSymbol(symbol, i, alphabet);
            intResultSum = intResultSum.add(biResultSymbolShifted);

            stringLength++;
        }
        //записываем количество символов
        byteArrayOutputStream.write(stringLength);
        //записываем сумму
        byte[] sumByteArray = intResultSum.toByteArray();
        byteArrayOutputStream.write(sumByteArray);
        byte[] encodedData = byteArrayOutputStream.toByteArray();
        return encodedData;
    }

    /**
     * Reads the mask and count as unsigned bytes and everything after them as the sum. new
     * BigInteger(byte[]) reads two's complement, the same form toByteArray wrote.
     */
    private static String decode(byte[] decryptedData) throws IOException {
        StringBuilder decodedString = new StringBuilder();
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(decryptedData);
        //определяем алфавит
        String alphabet = getAlphabetByType(byteArrayInputStream.read());

        int symbolsCount = byteArrayInputStream.read();
        // available() on a ByteArrayInputStream is the exact number of bytes left, so this takes
        // every byte after the two header bytes.
        byte[] bigIntInBytes = new byte[byteArrayInputStream.available()];
        int readed = byteArrayInputStream.read(bigIntInBytes);
        if (readed != bigIntInBytes.length) {
            throw new IOException("unexpected end of byte array");
        }
        BigInteger integerSum = new BigInteger(bigIntInBytes);
        decodedString.append(decodeSum(integerSum, symbolsCount, alphabet));

        return decodedString.toString();
    }

    /**
     * The concatenation order is fixed and both encode and decode rebuild the alphabet from the
     * same mask, so indexes agree. Reordering would change decoded text for existing data. A mask
     * of 0 gives an empty alphabet.
     */
    private static String getAlphabetByType(int type) {
        String alphabet = "";
        if ((type >> ALPHABET_TYPE_LOWL & 1) == 1)
            alphabet += ALPHABET_LOWER_LETTERS;
        if ((type >> ALPHABET_TYPE_UPL & 1) == 1)
            alphabet += ALPHABET_UPPER_LETTERS;
        if ((type >> ALPHABET_TYPE_SYM & 1) == 1)
            alphabet += ALPHABET_SYMBOLS;
        if ((type >> ALPHABET_TYPE_NUM & 1) == 1)
            alphabet += ALPHABET_NUMBERS;
        if ((type >> ALPHABET_TYPE_1LOWL & 1) == 1)
            alphabet += ALPHABET_LOWER_LETTERS_CYRILLIC;
        if ((type >> ALPHABET_TYPE_1UPL & 1) == 1)
            alphabet += ALPHABET_UPPER_LETTERS_CYRILLIC;
        if ((type >> ALPHABET_TYPE_1SYM & 1) == 1)
            alphabet += Encoder.ANY_SYMBOLS;

        return alphabet;
    }

    /**
     * Reverses encode by taking the lowest base-L digit first, which is the first character.
     * Example: 21 with L = 10 gives 1 → '1', then 2 → '2'.
     */
    private static String decodeSum(BigInteger integer, int symbolsCount, String alphabet) {
        StringBuilder decodedString = new StringBuilder();
        int alphabetLength = alphabet.length();
        BigInteger bigIntegerAlphabetLength = new BigInteger(String.valueOf(alphabetLength));
        for (int i = 0; i < symbolsCount; i++) {
            int symbolShifted = integer.mod(bigIntegerAlphabetLength).intValue();
            integer = integer.divide(bigIntegerAlphabetLength);
            decodedString.append(alphabet.charAt(symbolShifted));
        }

        return decodedString.toString();
    }

    /**
     * Returns index·L^position. Example: 'b' (index 1) at position 1 in the 26-letter lowercase
     * alphabet gives 26.
     */
    private static BigInteger encodeSymbol(char symbol, int stringPosition, String alphabet) {
        BigInteger biResultSymbolShifted = BigInteger.ZERO;
        int symbolAlphCode = alphabet.indexOf(symbol);
        BigInteger biSymbolCode = new BigInteger(String.valueOf(symbolAlphCode));
        BigInteger biAlphabetLength = new BigInteger(String.valueOf(alphabet.length()));
        BigInteger biAlphabetLength_pow_stringPosition = biAlphabetLength.pow(stringPosition);
        biResultSymbolShifted = biAlphabetLength_pow_stringPosition.multiply(biSymbolCode);

        return biResultSymbolShifted;
    }

    /**
     * ORs in one bit per character class found. Example: "ab" gives 1<<7 = 128, and "a1" gives
     * 128|32 = 160.
     */
    private static int getAlphabetTypeForString(String sourceString) {
        Log.d("Encoder", "sourceString length - " + sourceString.length());
        int alphabetType = 0;

        for (int i = 0; i < sourceString.length(); i++) {
            String symbol = String.valueOf(sourceString.charAt(i));
            if (latinLowerPattern.matcher(symbol).matches()) alphabetType = alphabetType | 1 << ALPHABET_TYPE_LOWL;
            if (latinUpperPattern.matcher(symbol).matches()) alphabetType = alphabetType | 1 << ALPHABET_TYPE_UPL;
            if (numberPattern.matcher(symbol).matches()) alphabetType = alphabetType | 1 << ALPHABET_TYPE_NUM;
            if (ALPHABET_SYMBOLS.contains(symbol)) alphabetType = alphabetType | 1 << ALPHABET_TYPE_SYM;
            if (cyrillicLowerPattern.matcher(symbol).matches()) alphabetType = alphabetType | 1 << ALPHABET_TYPE_1LOWL;
            if (cyrillicUpperPattern.matcher(symbol).matches()) alphabetType = alphabetType | 1 << ALPHABET_TYPE_1UPL;
            // Checked after this character's class bits are set, so it fires only for characters
            // outside every alphabet chosen so far.
            if (!getAlphabetByType(alphabetType).contains(symbol)) alphabetType = alphabetType | 1 << ALPHABET_TYPE_1SYM;

        }
        Log.d("Encoder", "alphabet type - " + alphabetType);
        return alphabetType;
    }

    /**
     * XOR with the same key stream is its own inverse, so decryption reuses encrypt.
     */
    private static byte[] decrypt(byte[] encryptedData, String masterPassword) {

        return encrypt(encryptedData, masterPassword);
    }

    /**
     * Copies the first DATA_HEADER_LENGTH bytes unchanged so decode can still read the mask and
     * count, and XORs every later byte i with hash[i mod hash length].
     */
    private static byte[] encrypt(byte[] data, String masterPassword) {


        byte[] hash = getHash(masterPassword);
        byte[] result = new byte[data.length];
//увеличиваем длину ключа до длины данных

        if (hash.length < data.length) {
            // Example: a 16-byte MD5 and 20 data bytes give multi 2 and a 32-byte key, enough for
            // every index below 20. Data no longer than the hash uses it as it is.
            int multi = (data.length/hash.length) + 1;

           byte[] hashTemp = new byte[hash.length*multi];

           for ( int i = 0 ; i < multi; i++)
           {
               System.arraycopy(hash, 0, hashTemp, i*hash.length,hash.length);
           }

           hash = hashTemp;
        }
        for (int i = 0; i < result.length; i++) {
            if (i < DATA_HEADER_LENGTH) {
                result[i] = data[i];
            } else {
                result[i] = (byte) (hash[i] ^ data[i]);
            }
        }
        return result;
    }

    /**
     * The MD5 of the password's bytes in the platform default charset is 16 bytes;
     * NoSuchAlgorithmException leaves it null.
     */
    public static byte[] getHash(String password) {
        MessageDigest digest = null;
        byte[] hash = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(password.getBytes());
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }




    /**
     * Logs each byte on its own line; exceptions are printed, not thrown.
     */
    private static void showByte(String tag, byte[] b, String annotation) {
        try {
            for (int i = 0; i < b.length; i++) {
                Log.d(tag, annotation  + " " + b[i] + " ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
