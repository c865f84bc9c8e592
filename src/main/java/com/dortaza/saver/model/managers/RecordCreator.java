/*
 * Builds and saves vault records. Each create method first stores a Record row of a given type
 * through the record DAO. It then attaches typed fields to that record: plain values, or values
 * encrypted with AES through RecordManager using a random key string and IV. Not-secure fields are
 * added to an empty foreign collection named not_secure_type and secure fields to one named
 * secure_type. Card numbers are split into a first-six part, a middle part and a last-four part,
 * each stored separately. A password containing an upper-case letter is encrypted with its first
 * such letter lowered, and that letter's index is kept beside the ciphertext.
 */
package com.dortaza.saver.model.managers;

import com.dortaza.saver.model.checksum.CheckDigit;
import com.dortaza.saver.model.checksum.CheckDigitException;
import com.dortaza.saver.model.checksum.verhoeff.Verhoeff;
import com.dortaza.saver.model.encoder.AESCrypt;
import com.dortaza.saver.model.ormlite.HelperFactory;
import com.dortaza.saver.model.ormlite.labels.ICheckSumAlgorithm;
import com.dortaza.saver.model.ormlite.labels.ICryptoAlgorithm;
import com.dortaza.saver.model.ormlite.labels.IFieldType;
import com.dortaza.saver.model.ormlite.labels.INotSecureType;
import com.dortaza.saver.model.ormlite.labels.IRecordType;
import com.dortaza.saver.model.ormlite.labels.ISecureType;
import com.dortaza.saver.model.ormlite.record.FieldNotSecure;
import com.dortaza.saver.model.ormlite.record.FieldNotSecureDAO;
import com.dortaza.saver.model.ormlite.record.FieldSecure;
import com.dortaza.saver.model.ormlite.record.FieldSecureDAO;
import com.dortaza.saver.model.ormlite.record.Record;
import com.dortaza.saver.model.ormlite.record.RecordDAO;
import com.j256.ormlite.dao.ForeignCollection;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.SQLException;

/**
 * The label interfaces supply the record, field and algorithm constants used unqualified below,
 * such as REC_ACCOUNT, ONLY_AES and VERHOEFF.
 */
public class RecordCreator implements IFieldType, ISecureType, INotSecureType, ICheckSumAlgorithm, IRecordType, ICryptoAlgorithm {
    /**
     * Shared instance; it is null until the first getInstance call and again after
     * destroyInstance.
     */
    private static RecordCreator instance;

    /**
     * Builds the instance lazily on the first call and returns the same object afterwards; the
     * lock is taken only while instance is null.
     */
    public static RecordCreator getInstance() {
        if (instance == null) {
            synchronized (RecordCreator.class) {
                instance = new RecordCreator();
            }
        }
        return instance;
    }

    /**
     * Each call returns a new empty collection bound to Record's not_secure_type field; the
     * new*NotSecure methods add one field to it and then discard it, and no DAO create is called
     * for fields.
     */
    public ForeignCollection<FieldNotSecure> getForeignNotSecure() throws SQLException {

        return getRecordDao().getEmptyForeignCollection("not_secure_type");
    }

    public ForeignCollection<FieldSecure> getForeignSecure() throws SQLException {

        return getRecordDao().getEmptyForeignCollection("secure_type");
    }

    /**
     * The DAOs are fetched from the helper on every call rather than cached, so this class keeps
     * no database handle of its own.
     */
    public RecordDAO getRecordDao() throws SQLException {
        return HelperFactory.getHelper().getRecordDao();
    }

    public FieldSecureDAO getFieldSecureDao() throws SQLException {
        return HelperFactory.getHelper().getSecureDao();
    }

    public FieldNotSecureDAO getFieldNotSecureDao() throws SQLException {
        return HelperFactory.getHelper().getNotSecureDao();
    }

    /**
     * Persists the record before returning it, so it already exists in the database before any
     * field points to it through setRecord; new records start expanded and masked.
     */
    @RemotableFieldType
    private Record newRecord(@recordType int type, boolean favorite) throws SQLException {
        Record record = new Record();
        record.setExpanded(true);
        record.setFavorite(favorite);
        record.setMasked(true);
        record.setType(type);
        getRecordDao().create(record);
        return record;
    }

    /**
     * Encrypts the given plain text through RecordManager with the supplied IV and key, and keeps
     * that same IV and key on the field next to the ciphertext.
     */
    @RemotableFieldType
    private FieldSecure newFieldSecure(@secureType int type, @cryptoAlgorithm int algorithmType, String secure, byte[] iv, String aesKey, Record record) throws SQLException {
        FieldSecure field = new FieldSecure();
        field.setSecureType(type);
        field.setCryptoAlgorithm(algorithmType);
        field.setAesIV(iv);
        field.setAesKey(aesKey);
        field.setCryptoData(RecordManager.getInstance().getCryptoData(secure, iv, aesKey));
        field.setRecord(record);
        getForeignSecure().add(field);

        return field;
    }

    /**
     * Password variant. ENCODER_MOD_ONE_UPPER_AND_AES stores the index of the first upper-case
     * letter as algorithm data and encrypts the password with that letter lowered.
     * DEFAULT_ENCODER_AND_AES and any other code encrypt the password as given. For "abCd" the
     * stored index is "2" and "abcd" is encrypted.
     */
    @RemotableFieldType
    private FieldSecure newFieldSecurePass(@secureType int type, @cryptoAlgorithm int algorithmType, String secure, byte[] iv, String aesKey, Record record) throws SQLException, UnsupportedEncodingException {
        FieldSecure field = new FieldSecure();
        field.setSecureType(type);
        field.setCryptoAlgorithm(algorithmType);
        field.setAesIV(iv);
        field.setAesKey(aesKey);
        switch (algorithmType) {
            case DEFAULT_ENCODER_AND_AES:
                field.setCryptoData(RecordManager.getInstance().getCryptoData(secure, iv, aesKey));
                break;
            case ENCODER_MOD_ONE_UPPER_AND_AES:
                // the position of the first upper-case letter is stored apart, the letter itself is lowered
                field.setCryptoAlgorithmData(AESCrypt.stringToByte(getUpperPosition(secure)));
                // getUpperPosition is called again here and yields the same index, which parseInt
                // turns back into an int for setUpperToLowerPosition.
                field.setCryptoData(RecordManager.getInstance().getCryptoData(setUpperToLowerPosition(secure, Integer.parseInt(getUpperPosition(secure))), iv, aesKey));
                break;
            default:
                field.setCryptoData(RecordManager.getInstance().getCryptoData(secure, iv, aesKey));
        }
        field.setRecord(record);
        getForeignSecure().add(field);

        return field;
    }

    /**
     * Stores already-encrypted bytes as given; nothing is encrypted here, so the caller must pass
     * data that matches the IV and key.
     */
    @RemotableFieldType
    private FieldSecure newFieldSecure(@secureType int type, @cryptoAlgorithm int algorithmType, byte[] cryptoData, byte[] cryptoAlgorithmData, byte[] iv, String aesKey, Record record) throws SQLException {
        FieldSecure field = new FieldSecure();
        field.setSecureType(type);
        field.setCryptoAlgorithm(algorithmType);
        field.setCryptoData(cryptoData);
        field.setAesIV(iv);
        field.setCryptoAlgorithmData(cryptoAlgorithmData);
        field.setAesKey(aesKey);
        field.setRecord(record);
        getForeignSecure().add(field);

        return field;
    }

    /**
     * cryptoData must already be encrypted with iv and aesKey; createAccount and createCard do
     * this through getCryptoDataForNotSecure before calling.
     */
    @RemotableFieldType
    private FieldNotSecure newFieldNotSecure(@notSecureType int type, @cryptoAlgorithm int algorithmType, byte[] cryptoData, byte[] iv, String aesKey, Record record) throws SQLException {
        FieldNotSecure field = new FieldNotSecure();
        field.setNotSecureType(type);
        field.setCryptoAlgorithm(algorithmType);
        field.setCryptoNotSecureData(cryptoData);
        field.setAesIV(iv);
        field.setAesKey(aesKey);
        field.setRecord(record);
        getForeignNotSecure().add(field);
        return field;
    }

    /**
     * Stores the value as plain text with no crypto algorithm, IV or key set; it is used for the
     * checksum, locale, message count and favorite descriptor fields.
     */
    @RemotableFieldType
    public FieldNotSecure newFieldNotSecure(@notSecureType int type, String value, Record record) throws SQLException {
        FieldNotSecure field = new FieldNotSecure();
        field.setNotSecureType(type);
        field.setValue(value);
        field.setRecord(record);
        getForeignNotSecure().add(field);
        return field;
    }

    /**
     * Computes the Verhoeff check digit of the password and saves it as a plain CHECK_SUM field in
     * its own REC_CHECK_SUM record. Every algorithm code, VERHOEFF or not, takes the same
     * calculation, and the password itself is not stored here.
     */
    @RemotableFieldType
    public void createCheckSum(final String password, @cryptoAlgorithm int cryptoAlgorithm) throws
            SQLException, CheckDigitException {
        final CheckDigit checkDigit = Verhoeff.VERHOEFF_CHECK_DIGIT;
        String checkSum;

        switch (cryptoAlgorithm) {
            case VERHOEFF:
                checkSum = checkDigit.calculate(password);
                break;
            default:
                checkSum = checkDigit.calculate(password);
                break;
        }

        Record record = newRecord(REC_CHECK_SUM, false);
        newFieldNotSecure(CHECK_SUM, checkSum, record);
    }

    /**
     * Creates one REC_LOCALE record holding the locale and the login message count as two plain
     * fields, both strings as passed.
     */
    public void createLoginMsgData(String msgsSize, String locale) throws
            SQLException {

        Record recordLocale = newRecord(REC_LOCALE, false);
        newFieldNotSecure(LOCALE, locale, recordLocale);
        newFieldNotSecure(LOGIN_MSGS_SIZE, msgsSize, recordLocale);
    }

    /**
     * Creates an account record in this order: the favorite descriptor; then login, name and web
     * site, encrypted with one shared IV and key; then the password, with a new IV and key and an
     * algorithm chosen by getAlgorithmModForPassword.
     */
    public Record createAccount(String name, String login, String password, String webSite, boolean favorite) throws SQLException, UnsupportedEncodingException {
        Record record = newRecord(REC_ACCOUNT, favorite);

        if (favorite) {
            // A favorite gets the position after the current favorite count, e.g. with 2 favorites
            // the descriptor is "3"; non-favorites get "-1".
            String descriptor = String.valueOf(RecordManager.getInstance().getAllFavorites().size() + 1);
            newFieldNotSecure(REC_FAVORITE_DESCRIPTOR, descriptor, record);
        } else {
            newFieldNotSecure(REC_FAVORITE_DESCRIPTOR, "-1", record);
        }

//               login block
        byte[] iv = AESCrypt.generateIvBytes();
        String aesPass = generatePublicKey();
        newFieldNotSecure(LOGIN, ONLY_AES, RecordManager.getInstance().getCryptoDataForNotSecure(login, iv, aesPass), iv, aesPass, record);

//                 name block
        newFieldNotSecure(NAME, ONLY_AES, RecordManager.getInstance().getCryptoDataForNotSecure(name, iv, aesPass), iv, aesPass, record);

//                webSite block
        newFieldNotSecure(WEB_SITE, ONLY_AES, RecordManager.getInstance().getCryptoDataForNotSecure(webSite, iv, aesPass), iv, aesPass, record);

//               password block
        iv = AESCrypt.generateIvBytes();
        // A fresh IV and key, so the password shares neither with the other fields of the record.
        aesPass = generatePublicKey();
        newFieldSecurePass(SECURE_PASSWORD, getAlgorithmModForPassword(password), password, iv, aesPass, record);
        return record;
    }

    /**
     * Creates a card record. Name and card holder share one IV and key, while the PAN middle, BIN,
     * last four digits, PIN, expiry date and CVC each get their own. PIN, CVC and the PAN middle
     * go to secure fields; the rest go to not-secure encrypted fields.
     */
    public Record createCard(String name, String cardHolder, String expDate, String pan, String pin, String cvc, boolean
            favorite) throws
            SQLException, CheckDigitException {

        Record record = newRecord(REC_CARD, favorite);

//        <--- favorites block -->
        if (favorite) {
            String descriptor = String.valueOf(RecordManager.getInstance().getAllFavorites().size() + 1);
            newFieldNotSecure(REC_FAVORITE_DESCRIPTOR, descriptor, record);
        } else {
            newFieldNotSecure(REC_FAVORITE_DESCRIPTOR, "-1", record);
        }

//        <--- name block -->
        byte[] iv = AESCrypt.generateIvBytes();
        String aesPass = generatePublicKey();
        newFieldNotSecure(NAME, ONLY_AES, RecordManager.getInstance().getCryptoDataForNotSecure(name, iv, aesPass), iv, aesPass, record);

//        <--- cardHolder block -->
        newFieldNotSecure(CARD_HOLDER, ONLY_AES, RecordManager.getInstance().getCryptoDataForNotSecure(cardHolder, iv, aesPass), iv, aesPass, record);

//        <--- pan info secured block -->
        iv = AESCrypt.generateIvBytes();
        aesPass = generatePublicKey();
        // getPan with lastDel true supplies the middle of the PAN with its last kept digit
        // dropped.
        newFieldSecure(SECURE_PAN_CARD, DEFAULT_ENCODER_AND_AES, getPan(pan, true), iv, aesPass, record);

//        <--- bin block -->
        iv = AESCrypt.generateIvBytes();
        aesPass = generatePublicKey();
        newFieldNotSecure(BIN_CARD, ONLY_AES, RecordManager.getInstance().getCryptoDataForNotSecure(getBin(pan), iv, aesPass), iv, aesPass, record);

//        <--- pan last 4 numbers -->
        iv = AESCrypt.generateIvBytes();
        aesPass = generatePublicKey();
        newFieldNotSecure(LAST_NUMBER_PAN_CARD, ONLY_AES, RecordManager.getInstance().getCryptoDataForNotSecure(getLastPanNumber(pan), iv, aesPass), iv, aesPass, record);

//        <--- pin secure saving block -->
        iv = AESCrypt.generateIvBytes();
        aesPass = generatePublicKey();
        newFieldSecure(SECURE_PIN_CARD, DEFAULT_ENCODER_AND_AES, pin, iv, aesPass, record);

//       <--- expiration date block -->
        iv = AESCrypt.generateIvBytes();
        aesPass = generatePublicKey();
        newFieldNotSecure(EXP_DATE_CARD, ONLY_AES, RecordManager.getInstance().getCryptoDataForNotSecure(expDate, iv, aesPass), iv, aesPass, record);

//        <--- cvc info secure saving block-->
        iv = AESCrypt.generateIvBytes();
        aesPass = generatePublicKey();
        newFieldSecure(SECURE_CVC_CARD, DEFAULT_ENCODER_AND_AES, cvc, iv, aesPass, record);

        return record;
    }

    /**
     * Reads 32 random bytes as a non-negative integer (signum 1) and returns it in decimal, so the
     * key string has at most 78 digits; each field block gets its own call.
     */
    public String generatePublicKey() {
        SecureRandom randomSecureRandom = null;
        try {
            randomSecureRandom = SecureRandom.getInstance("SHA1PRNG");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] pass = new byte[32];
        randomSecureRandom.nextBytes(pass);
        BigInteger bi = new BigInteger(1, pass);
        return String.valueOf(bi.abs());
    }

    /**
     * Keeps characters from index 6 through length minus 5 inclusive, then drops the last kept one
     * when lastDel is true. For a 16-digit PAN that is indices 6 to 11, or 6 to 10 with lastDel. A
     * string of 3 or fewer characters, or one too short to reach index 6, gives an empty string.
     */
    public String getPan(String pan, boolean lastDel) {
        StringBuilder value = new StringBuilder();
        if (pan.length() > 3) {
            for (int j = 0; j < pan.length(); j++) {
                if (j > 5 && j <= pan.length() - 5) {
                    value.append(pan.charAt(j));
                }
            }

            if (lastDel && value.length() > 0) {
                value.deleteCharAt(value.length() - 1);
            }
        }
        return value.toString();
    }

    /**
     * Returns the last four characters, e.g. "4111111111111111" gives "1111"; input of 3 or fewer
     * characters yields an empty string.
     */
    public String getLastPanNumber(String pan) {
        StringBuilder value = new StringBuilder();
        if (pan.length() > 3) {
            for (int j = 0; j < pan.length(); j++) {
                if (j >= pan.length() - 4) {
                    value.append(pan.charAt(j));
                }
            }
        }
        return value.toString();
    }

    /**
     * Returns the first six characters, or the whole string when it has 4 to 6; 3 or fewer
     * characters give an empty string.
     */
    public String getBin(String pan) {
        StringBuilder value = new StringBuilder();
        if (pan.length() > 3) {
            for (int j = 0; j < pan.length(); j++) {
                if (j < 6) {
                    value.append(pan.charAt(j));
                }
            }
        }
        return value.toString();
    }

    /**
     * An upper-case letter anywhere selects the mode that lowers one letter; otherwise the default
     * encoder is chosen.
     */
    public int getAlgorithmModForPassword(String password) {
        for(int i = 0; i < password.length(); i++) {
            if (Character.isUpperCase(password.charAt(i))) {
                return ENCODER_MOD_ONE_UPPER_AND_AES;
            }
        }
        return DEFAULT_ENCODER_AND_AES;
    }

    /**
     * Returns the index of the first upper-case letter as a decimal string, or "1" when there is
     * none. In createAccount it is reached only when an upper-case letter exists.
     */
    public String getUpperPosition(String password) {
        for(int i  = 0; i < password.length(); i++) {
            if (Character.isUpperCase(password.charAt(i))) {
                return String.valueOf(i);
            }
        }
        return "1";
    }

    /**
     * Copies the string, lowering only the character at position; a position outside the string
     * gives an unchanged copy.
     */
    public String setUpperToLowerPosition(String password, int position) {
        StringBuilder newString = new StringBuilder();
        for(int i = 0; i < password.length(); i++) {
            if(i == position) {
                newString.append(Character.toLowerCase(password.charAt(i)));
            } else {
                newString.append(password.charAt(i));
            }
        }
        return newString.toString();
    }

    /**
     * Clears the shared instance so the next getInstance call builds a new one.
     */
    public static void destroyInstance() {
        instance = null;
    }

    /**
     * These source-only markers show which constant family a parameter expects; the compiler drops
     * them, so they have no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface secureType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface notSecureType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface recordType {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface cryptoAlgorithm {}

    @Retention(RetentionPolicy.SOURCE)
    public @interface checkSumAlgorithm {}
}
