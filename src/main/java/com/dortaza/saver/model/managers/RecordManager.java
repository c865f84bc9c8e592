/*
 * Serves as the single access point for stored records. It fetches them through the DAOs that
 * RecordCreator supplies, decrypts single card and account fields, writes edited fields back with
 * fresh IVs, and re-encrypts every secure field when the master password changes. Secure fields
 * are decrypted with the master password, which is held only XOR-masked in two byte arrays;
 * non-secure fields use just their own key and IV. setMasterPassword, reached through
 * loadAndDecryptData or updateAllRecord, has to run before any method that calls
 * getMasterPassword, because both arrays stay null until then. Card numbers are kept as a BIN, a
 * secure middle part and trailing digits, and getCardPan rebuilds the full number with the Luhn
 * check.
 */
package com.dortaza.saver.model.managers;

import com.dortaza.saver.Constants;
import com.dortaza.saver.model.checksum.CheckDigit;
import com.dortaza.saver.model.checksum.CheckDigitException;
import com.dortaza.saver.model.checksum.luhn.LuhnCheckDigit;
import com.dortaza.saver.model.checksum.verhoeff.Verhoeff;
import com.dortaza.saver.model.encoder.AESCrypt;
import com.dortaza.saver.model.encoder.Encoder;
import com.dortaza.saver.model.encoder.EncoderMod;
import com.dortaza.saver.model.ormlite.labels.ICryptoAlgorithm;
import com.dortaza.saver.model.ormlite.labels.IFieldType;
import com.dortaza.saver.model.ormlite.labels.INotSecureType;
import com.dortaza.saver.model.ormlite.labels.IRecordType;
import com.dortaza.saver.model.ormlite.labels.ISecureType;
import com.dortaza.saver.model.ormlite.record.FieldNotSecure;
import com.dortaza.saver.model.ormlite.record.FieldSecure;
import com.dortaza.saver.model.ormlite.record.Record;
import com.dortaza.saver.model.ormlite.record.RecordDAO;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.List;

/**
 * The label interfaces supply the field type, record type and algorithm constants that the code
 * below uses unqualified, such as NAME, SECURE_PASSWORD and REC_CARD.
 */
public class RecordManager implements IFieldType, ISecureType, INotSecureType,
        IRecordType, ICryptoAlgorithm {

    /**
     * Built on first use by getInstance and reset by destroyInstance; a new instance starts with
     * no master password.
     */
    private static RecordManager instance;
    private static final String RECORD_NOT_ACCOUNT = " Record not account";
    private static final String ENCODING_UTF_8 = "UTF-8";

    /**
     * Mask bytes: a hash of this instance's Object.toString text, which includes the identity
     * hash, so each instance gets its own mask. Null until setMasterPassword runs.
     */
    private byte[] masterPasswordFirstPart;
    /**
     * The password's UTF-8 bytes XORed with the mask; its length is the password's byte length,
     * and getMasterPassword rebuilds exactly that many bytes.
     */
    private byte[] masterPasswordSecondPart;

    /**
     * Returns the same object on every call after the first, until destroyInstance sets the field
     * back to null.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                instance = new RecordManager();
            }
        }
        return instance;
    }

    /**
     * These query methods fetch the DAO from RecordCreator on each call and return its result
     * unchanged, passing any SQLException through.
     */
    public String getLoginCheckSum() throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getDataValue(REC_CHECK_SUM);
    }

    public List<Record> getRecords() throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getRecords();
    }

    public List<Record> getAllAccount() throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getAllAccounts();
    }

    public List<Record> getAllCard() throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getAllCards();
    }

    public List<Record> getAccountFavorites() throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getAccountFavorites();
    }

    public List<Record> getCardFavorites() throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getCardFavorites();
    }

    public List<Record> getAllFavorites() throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getAllFavorites();
    }

    public Record getRecordById(long id) throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getRecordById(id);
    }

    public List<Record> getRecordAllByType(int type) throws SQLException {
        return RecordCreator.getInstance().getRecordDao().getRecordByType(type);
    }

    /**
     * Both go through update, which writes the value by field type with the DAO overload that
     * takes no IV, unlike the per-field card and account writers.
     */
    public void updateMasterCheckSum(Record record, String value) throws SQLException {
        update(record, value, CHECK_SUM);
    }

    public void updateMsgsLocale(Record record, String value) throws SQLException {
        update(record, value, LOGIN_MSGS_SIZE);
    }

    /**
     * Re-keys the whole store for newPass. Secure values are decrypted with the current master
     * password inside the loop and re-encrypted with newPass, so setMasterPassword(newPass) must
     * stay after the loop; moving it earlier would decrypt with the new password. If a DAO or
     * check-digit call throws partway, the fields already written use newPass while the in-memory
     * password is still the old one.
     */
    public void updateAllRecord(String newPass, String msgsSizeRu, String msgsSizeEn) throws SQLException, CheckDigitException {
        RecordDAO recordDao = RecordCreator.getInstance().getRecordDao();
        List<Record> recordList = recordDao.getRecords();
        for (Record record : recordList) {
            for (FieldNotSecure fieldNotSecure : record.getNotSecureList()) {
                switch (fieldNotSecure.getNotSecureType()) {
                    case LOCALE:
                        // Only RU and EN values are rewritten; any other locale value is
                        // skipped.
                        switch (fieldNotSecure.getValue()) {
                            case Constants.SupportLocale.RU:
                                updateMsgsLocale(record, msgsSizeRu);
                                break;
                            case Constants.SupportLocale.EN:
                                updateMsgsLocale(record, msgsSizeEn);
                                break;
                        }
                        break;
                    case CHECK_SUM:
                        // Stores the Verhoeff check digit of the new password; a
                        // CheckDigitException from calculate propagates out of updateAllRecord.
                        updateMasterCheckSum(record, Verhoeff.VERHOEFF_CHECK_DIGIT.calculate(newPass));
                        break;
                }
            }

            for (FieldSecure fieldSecure : record.getSecureList()) {
                // SECURE_PASSWORD fields are re-encrypted according to their algorithm.
                // ENCODER_MOD_ONE_UPPER_AND_AES keeps its position data; every other algorithm and
                // secure type goes through updateSecureData.
                if (fieldSecure.getSecureType() == SECURE_PASSWORD) {
                    switch (fieldSecure.getCryptoAlgorithm()) {
                        case DEFAULT_ENCODER_AND_AES:
                            updateSecureData(record, fieldSecure, newPass);
                            break;
                        case ENCODER_MOD_ONE_UPPER_AND_AES:
                            updateSecureDataMod(record, fieldSecure, newPass, ENCODER_MOD_ONE_UPPER_AND_AES);
                            break;
                        default:
                            updateSecureData(record, fieldSecure, newPass);
                            break;
                    }
                } else {
                    updateSecureData(record, fieldSecure, newPass);
                }
            }
        }

        setMasterPassword(newPass);
    }

    /**
     * Decrypts the stored string, which for this algorithm is the form with the uppercase letter
     * lowered, and re-encrypts it with the new password under a new key and IV. The algorithm
     * data, the saved position, is passed on unchanged because the stored text is not altered, so
     * getSecurePass can still restore the letter at that position.
     */
    private void updateSecureDataMod(Record record, FieldSecure fieldSecure, String masterPass, int algorithm) throws SQLException {
        String data = getSecure(fieldSecure);
        String newAesKey = RecordCreator.getInstance().generatePublicKey();
        byte[] newAesIv = AESCrypt.generateIvBytes();
        byte[] newCryptoData = getCryptoData(data, newAesIv, newAesKey, masterPass);
        byte[] newAlgorithmData = fieldSecure.getCryptoAlgorithmData();
        RecordCreator.getInstance().getFieldSecureDao()
                .updateSecurePass(record, fieldSecure.getId(), newCryptoData, newAlgorithmData, newAesIv, newAesKey, algorithm);
    }

    /**
     * The same re-encryption for fields without algorithm data; the DAO receives only the new
     * ciphertext, IV and key.
     */
    private void updateSecureData(Record record, FieldSecure fieldSecure, String masterPass) throws SQLException {
        String data = getSecure(fieldSecure);
        String newAesKey = RecordCreator.getInstance().generatePublicKey();
        byte[] newAesIv = AESCrypt.generateIvBytes();
        byte[] newCryptoData = getCryptoData(data, newAesIv, newAesKey, masterPass);
        RecordCreator.getInstance().getFieldSecureDao()
                .updateSecureString(record, fieldSecure.getId(), newCryptoData, newAesIv, newAesKey);
    }

    /**
     * Loads the record by id and rewrites name, login, web site and password in that order, each
     * with its own freshly generated IV so no two fields share one. Only the password write
     * receives a newly generated AES key here.
     */
    public Record accountUpdate(long recordId, String newAccountName, String newAccountLogin, String newAccountPass, String newAccountWebSite) throws SQLException, UnsupportedEncodingException {
        Record record = getInstance().getRecordById(recordId);
        byte[] iv = AESCrypt.generateIvBytes();
        updateAccountName(record, newAccountName, iv);
        iv = AESCrypt.generateIvBytes();
        updateAccountLogin(record, newAccountLogin, iv);
        iv = AESCrypt.generateIvBytes();
        updateAccountWebSite(record, newAccountWebSite, iv);
        iv = AESCrypt.generateIvBytes();
        String newAesKey = RecordCreator.getInstance().generatePublicKey();
        updateAccountPass(record, newAccountPass, iv, newAesKey);
        return record;
    }

    /**
     * Works like accountUpdate for six card fields with six separately generated IVs. The PAN step
     * also rewrites the BIN and trailing-digit fields with two more new IVs, so one card update
     * generates eight IVs in all.
     */
    public Record cardUpdate(long recordId, String newCardName, String newCardHolder, String newCardPan, String newCardPin,
                             String newCardCvc, String newCardExpDate) throws SQLException, CheckDigitException {
        Record record = getInstance().getRecordById(recordId);
        final byte[] iv = AESCrypt.generateIvBytes();
        updateCardName(record, newCardName, iv);
        final byte[] iv2 = AESCrypt.generateIvBytes();
        updateCardHolder(record, newCardHolder, iv2);
        final byte[] iv3 = AESCrypt.generateIvBytes();
        updateCardPin(record, newCardPin, iv3);
        final byte[] iv4 = AESCrypt.generateIvBytes();
        updateCardPan(record, newCardPan, iv4);
        final byte[] iv5 = AESCrypt.generateIvBytes();
        updateCardCvc(record, newCardCvc, iv5);
        final byte[] iv6 = AESCrypt.generateIvBytes();
        updateCardExpDate(record, newCardExpDate, iv6);
        return record;
    }

    public void deleteRecord(Record record) throws SQLException {
        RecordCreator.getInstance().getRecordDao().deleteRecord(record);
    }

    public int getFavoriteDescriptor(Record record) {
        // Returns -1 when the record has no REC_FAVORITE_DESCRIPTOR field. A non-numeric value
        // throws NumberFormatException.
        int result = -1;
        for (FieldNotSecure fieldNotSecure : record.getNotSecureList()) {
            if (fieldNotSecure.getNotSecureType() == REC_FAVORITE_DESCRIPTOR) {
                result = Integer.parseInt(fieldNotSecure.getValue());
                break;
            }
        }
        return result;
    }

    public void toggleFavorite(Record record) throws SQLException {
        RecordDAO recordDao = RecordCreator.getInstance().getRecordDao();
        recordDao.toggleFavorite(record);
    }

    public String getLocaleMsgsSize(String locale) throws SQLException {
        String result = "";
        RecordDAO recordDao = RecordCreator.getInstance().getRecordDao();
        List<Record> recordList = recordDao.getRecords();
        for (Record record : recordList) {
            // Only records of type REC_LOCALE are searched. The first LOCALE field equal to locale
            // wins, and "" is returned when none matches.
            if (record.getType() != REC_LOCALE) {
                continue;
            }
            for (FieldNotSecure fieldNotSecure : record.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() != LOCALE) {
                    continue;
                }
                if (fieldNotSecure.getValue().equals(locale)) {
                    return RecordCreator.getInstance().getRecordDao().getLocaleDataMsgsSize(record);
                }
            }
        }
        return result;
    }

    public String getCardName(Record card) {
        // Returns null for records that are not type REC_CARD or that lack the field. The other
        // card and account getters below follow the same rule with their own types.
        if (card.getType() == REC_CARD) {
            for (FieldNotSecure fieldNotSecure : card.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() == NAME) {
                    return getNotSecure(fieldNotSecure);
                }
            }
            return null;
        }
        return null;
    }

    public String getCardHolder(Record card) {
        if (card.getType() == REC_CARD) {
            for (FieldNotSecure fieldNotSecure : card.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() == CARD_HOLDER) {
                    return getNotSecure(fieldNotSecure);
                }
            }
            return null;
        }
        return null;
    }

    public String getCardPin(Record card) {
        if (card.getType() == REC_CARD) {
            for (FieldSecure fieldSecure : card.getSecureList()) {
                if (fieldSecure.getSecureType() == SECURE_PIN_CARD) {
                    return getSecure(fieldSecure);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Unlike the other getters, this returns "" rather than null on every miss: wrong record type,
     * no SECURE_PAN_CARD field, or a rebuilt number of 10 characters or fewer. The number is
     * rebuilt as BIN plus the decrypted middle part, then the recovered digit, then the stored
     * trailing digits. The condition and the return each run the recovery, so the secure field is
     * decrypted twice on success.
     */
    public String getCardPan(Record card) {
        if (card.getType() == REC_CARD) {
            for (FieldSecure fieldSecure : card.getSecureList()) {
                if (fieldSecure.getSecureType() == SECURE_PAN_CARD && recoveryPanDigit(getCardBin(card) + getSecure(fieldSecure),
                        getCardLastNumberPan(card)).length() > 10) {
                    return recoveryPanDigit(getCardBin(card) + getSecure(fieldSecure), getCardLastNumberPan(card));
                }
            }
        }
        return "";
    }

    /**
     * Helpers for getCardPan that return the plain BIN and trailing digits, or null when the
     * record is not a card or lacks the field.
     */
    private String getCardBin(Record card) {
        if (card.getType() == REC_CARD) {
            for (FieldNotSecure fieldNotSecure : card.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() == BIN_CARD) {
                    return getNotSecure(fieldNotSecure);
                }
            }
            return null;
        }
        return null;
    }

    private String getCardLastNumberPan(Record card) {
        if (card.getType() == REC_CARD) {
            for (FieldNotSecure fieldNotSecure : card.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() == LAST_NUMBER_PAN_CARD) {
                    return getNotSecure(fieldNotSecure);
                }
            }
            return null;
        }
        return null;
    }

    private boolean panIsValid(String string) {
        boolean result;
        try {
            Integer.parseInt(string);
            result = true;
        } catch (NumberFormatException e) {
            result = false;
        }
        return result;
    }

    // Restores the omitted PAN digit so that the full number passes the Luhn check
    private String recoveryPanDigit(String binData, String lastNumber) {
        // Tries 0, 1, 2 and so on in the gap between binData and lastNumber until isValid accepts
        // the whole string. For example, binData "7992739871" with lastNumber "" fails with 0, 1
        // and 2 and passes with 3, giving "79927398713". Under the standard Luhn rule exactly one
        // digit from 0 to 9 completes an all-digit number at a fixed position.
        CheckDigit checkDigit = LuhnCheckDigit.LUHN_CHECK_DIGIT;
        int value = 0;
        String additionalDigit = "0";
        while (!checkDigit.isValid(binData + additionalDigit + lastNumber)) {
            value++;
            additionalDigit = String.valueOf(value);
        }
        return (binData + additionalDigit + lastNumber);
    }

    public String getCardCvc(Record card) {
        if (card.getType() == REC_CARD) {
            for (FieldSecure fieldSecure : card.getSecureList()) {
                if (fieldSecure.getSecureType() == SECURE_CVC_CARD) {
                    return getSecure(fieldSecure);
                }
            }
            return null;
        }
        return null;
    }

    public String getCardExpDate(Record card) {
        if (card.getType() == REC_CARD) {
            for (FieldNotSecure fieldNotSecure : card.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() == EXP_DATE_CARD) {
                    return getNotSecure(fieldNotSecure);
                }
            }
            return null;
        }
        return null;
    }

    public String getAccountName(Record account) {
        // Account getters accept only records of type REC_ACCOUNT.
        if (account.getType() == REC_ACCOUNT) {
            for (FieldNotSecure fieldNotSecure : account.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() == NAME) {
                    return getNotSecure(fieldNotSecure);
                }
            }
            return null;
        }
        return null;
    }

    public String getAccountLogin(Record account) {
        if (account.getType() == REC_ACCOUNT) {
            for (FieldNotSecure fieldNotSecure : account.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() == LOGIN) {
                    return getNotSecure(fieldNotSecure);
                }
            }
            return null;
        }
        return null;
    }

    public String getAccountWebSite(Record account) {
        if (account.getType() == REC_ACCOUNT) {
            for (FieldNotSecure fieldNotSecure : account.getNotSecureList()) {
                if (fieldNotSecure.getNotSecureType() == WEB_SITE) {
                    return getNotSecure(fieldNotSecure);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Goes through getSecurePass so that passwords stored with ENCODER_MOD_ONE_UPPER_AND_AES get
     * their uppercase letter back; returns null for non-accounts or when no SECURE_PASSWORD field
     * exists.
     */
    public String getAccountPassword(Record account) throws UnsupportedEncodingException {
        if (account.getType() == REC_ACCOUNT) {
            for (FieldSecure fieldSecure : account.getSecureList()) {
                if (fieldSecure.getSecureType() == SECURE_PASSWORD) {
                    return getSecurePass(fieldSecure);
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Decrypts with the current master password plus the field's own IV and key; without a prior
     * setMasterPassword, getMasterPassword throws NullPointerException on the null arrays.
     */
    private String getSecure(FieldSecure fieldSecure) {
        return Encoder.getInstance().decryptString(fieldSecure.getCryptoData(), fieldSecure.getAesIV(), getMasterPassword(), fieldSecure.getAesKey());
    }

    /**
     * The algorithm value picks the restore step. For ENCODER_MOD_ONE_UPPER_AND_AES, the algorithm
     * data holds the position as digit text, and a non-numeric value throws NumberFormatException;
     * for example, stored text "password" with data "0" comes back as "Password". Every other
     * value, including DEFAULT_ENCODER_AND_AES, returns the decrypted text unchanged.
     */
    private String getSecurePass(FieldSecure fieldSecure) throws UnsupportedEncodingException {
        String result;
        switch (fieldSecure.getCryptoAlgorithm()) {
            case DEFAULT_ENCODER_AND_AES:
                result = Encoder.getInstance().decryptString(fieldSecure.getCryptoData(), fieldSecure.getAesIV(), getMasterPassword(), fieldSecure.getAesKey());
                return result;
            case ENCODER_MOD_ONE_UPPER_AND_AES:
                String stringAlgorithmData = AESCrypt.byteToString(fieldSecure.getCryptoAlgorithmData());
                int position = Integer.parseInt(stringAlgorithmData);
                String masPass = Encoder.getInstance().decryptString(fieldSecure.getCryptoData(), fieldSecure.getAesIV(), getMasterPassword(), fieldSecure.getAesKey());
                result = getLowerToUpperPosition(masPass, position);
                break;
            default:
                result = Encoder.getInstance().decryptString(fieldSecure.getCryptoData(), fieldSecure.getAesIV(), getMasterPassword(), fieldSecure.getAesKey());
                break;
        }
        return result;
    }

    private String getSecure(FieldSecure fieldSecure, String pass) {
        return Encoder.getInstance().decryptString(fieldSecure.getCryptoData(), fieldSecure.getAesIV(), pass, fieldSecure.getAesKey());
    }

    /**
     * Non-secure values are decrypted with the field's own key and IV alone, with no master
     * password, so the name, holder, login and similar getters work before one is set.
     */
    private String getNotSecure(FieldNotSecure fieldNotSecure) {
        return AESCrypt.decryptNotSecureString(fieldNotSecure.getCryptoNotSecureData(), fieldNotSecure.getAesIV(), fieldNotSecure.getAesKey());
    }

    private void updateCardName(Record record, String value, byte[] aesIV) throws SQLException {
        RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, value, aesIV, NAME);
    }

    private void updateCardHolder(Record record, String value, byte[] aesIV) throws SQLException {
        RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, value, aesIV, CARD_HOLDER);
    }

    /**
     * Splits one PAN into three writes: the secure part from getPan(value, true), then the BIN and
     * the trailing digits as non-secure fields, each under its own new IV. getCardPan later joins
     * these and recovers the missing check-satisfying digit.
     */
    private void updateCardPan(Record record, String value, byte[] aesIV) throws SQLException, CheckDigitException {
        RecordCreator.getInstance().getFieldSecureDao()
                .updateSecureString(record, RecordCreator.getInstance().getPan(value, true), aesIV, SECURE_PAN_CARD);
        byte[] aesIVBin = AESCrypt.generateIvBytes();
        RecordCreator.getInstance().getFieldNotSecureDao()
                .updateNotSecureString(record, RecordCreator.getInstance().getBin(value), aesIVBin, BIN_CARD);
        byte[] aesIVLastNumber = AESCrypt.generateIvBytes();
        RecordCreator.getInstance().getFieldNotSecureDao()
                .updateNotSecureString(record, RecordCreator.getInstance().getLastPanNumber(value), aesIVLastNumber, LAST_NUMBER_PAN_CARD);
    }

    private void updateCardPin(Record record, String value, byte[] aesIV) throws SQLException {
        RecordCreator.getInstance().getFieldSecureDao().updateSecureString(record, value, aesIV, SECURE_PIN_CARD);
    }

    private void updateCardCvc(Record record, String value, byte[] aesIV) throws SQLException {
        RecordCreator.getInstance().getFieldSecureDao().updateSecureString(record, value, aesIV, SECURE_CVC_CARD);
    }

    private void updateCardExpDate(Record record, String value, byte[] aesIV) throws SQLException {
        RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, value, aesIV, EXP_DATE_CARD);
    }

    private void updateAccountName(Record record, String value, byte[] aesIV) throws SQLException {
        RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, value, aesIV, NAME);
    }

    private void updateAccountLogin(Record record, String value, byte[] aesIV) throws SQLException {
        RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, value, aesIV, LOGIN);
    }

    private void updateAccountWebSite(Record record, String value, byte[] aesIV) throws SQLException {
        RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, value, aesIV, WEB_SITE);
    }

    /**
     * getAlgorithmModForPassword picks the storage scheme; DEFAULT_ENCODER_AND_AES and any unknown
     * value store the password as given, and that DAO call does not receive the aesKey argument.
     */
    private void updateAccountPass(Record record, String value, byte[] aesIV, String aesKey) throws SQLException, UnsupportedEncodingException {
        switch (RecordCreator.getInstance().getAlgorithmModForPassword(value)) {
            case DEFAULT_ENCODER_AND_AES:
                RecordCreator.getInstance().getFieldSecureDao().updateSecureString(record, value, aesIV, SECURE_PASSWORD);
                break;
            case ENCODER_MOD_ONE_UPPER_AND_AES:
                // Store the password lowercased at one position and remember that position separately
                String fieldSecureDataMin = RecordCreator.getInstance().getUpperPosition(value);
                // Converted with AESCrypt.stringToByte, the counterpart of the byteToString call
                // that getSecurePass uses to read the position back.
                byte[] newCryptoAlgorithmData = AESCrypt.stringToByte(fieldSecureDataMin);
                String newString = RecordCreator.getInstance().setUpperToLowerPosition(value, Integer.parseInt(RecordCreator.getInstance().getUpperPosition(value)));
                // Encrypted with the current master password and the key that accountUpdate
                // generated for this write.
                byte[] newCryptoUpdatedData = RecordManager.getInstance().getCryptoData(newString, aesIV, aesKey);
                RecordCreator.getInstance().getFieldSecureDao()
                        .updateSecurePass(record, newCryptoUpdatedData, newCryptoAlgorithmData, aesIV, aesKey, ENCODER_MOD_ONE_UPPER_AND_AES);
                break;
            default:
                RecordCreator.getInstance().getFieldSecureDao().updateSecureString(record, value, aesIV, SECURE_PASSWORD);
        }
    }

    private void update(Record record, String value, int type) throws SQLException {
        RecordCreator.getInstance().getFieldNotSecureDao().updateNotSecureString(record, value, type);
    }

    /**
     * Only stores the password in masked form; no records are read here.
     */
    public void loadAndDecryptData(String password) throws SQLException {
        setMasterPassword(password);
    }

    /**
     * Undoes the mask by XORing each stored byte with the mask byte at the same index modulo the
     * mask length, then decoding as UTF-8. Throws NullPointerException if setMasterPassword has
     * not run. Every Java platform must support UTF-8, so the empty catch is not expected to run;
     * if it did, null would be returned.
     */
    public String getMasterPassword() {
        byte[] resultBytes = new byte[masterPasswordSecondPart.length];
        for (int i = 0; i < resultBytes.length; i++) {
            resultBytes[i] = (byte) (masterPasswordSecondPart[i] ^ masterPasswordFirstPart[i % masterPasswordFirstPart.length]);
        }
        String result = null;
        try {
            result = new String(resultBytes, ENCODING_UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    // The master password is kept in memory XOR-masked with a hash of this instance
    private void setMasterPassword(String password) {
        // The mask is a hash of this instance's toString, and the password is XORed with it byte
        // by byte; the hash repeats over a UTF-8 password that is longer than it.
        masterPasswordFirstPart = Encoder.getInstance().getHash(this.toString());
        byte[] passwordBytes = new byte[0];
        try {
            passwordBytes = password.getBytes(ENCODING_UTF_8);
        } catch (UnsupportedEncodingException e) {
        }
        // Example with a two-byte mask 0x0F 0xF0: password "ab" (0x61 0x62) is stored as 0x6E
        // 0x92, and XORing again in getMasterPassword yields 0x61 0x62.
        masterPasswordSecondPart = new byte[passwordBytes.length];
        for (int i = 0; i < passwordBytes.length; i++) {
            masterPasswordSecondPart[i] = (byte) (passwordBytes[i] ^ masterPasswordFirstPart[i % masterPasswordFirstPart.length]);
        }
    }

    /**
     * Derives a number from the master password. The hash becomes a non-negative BigInteger, and
     * intValue keeps its low 32 bits, which may be negative. Digits are taken from the low end,
     * zeros are skipped until the first non-zero digit, and each digit is appended, so the number
     * builds up reversed. Before each digit, if the number so far has reached msgArraySize, the
     * last digit is dropped and that value returned. For example, 12345 with size 50 builds 5,
     * then 54, then returns 5.
     */
    public int getLoginMsg(int msgArraySize) {
        BigInteger bi = new BigInteger(1, AESCrypt.getHash(getMasterPassword()));
        StringBuilder sb = new StringBuilder();
        int result = 0;
        int value = bi.intValue();
        // For a negative value the length counts the minus sign, so one extra pass runs after
        // value reaches 0; that pass appends a 0 when a digit is already held.
        int length = String.valueOf(value).length();
        for (int i = 0; i < length; i++) {
            if (msgArraySize <= result) {
                result = Integer.valueOf(sb.deleteCharAt(sb.toString().length() - 1).toString());
                break;
            }
            int digit = Math.abs(value % 10);
            value = value / 10;
            if (sb.toString().length() < 1) {
                if (digit > 0) {
                    sb.append(digit);
                    result = Integer.valueOf(sb.toString());
                }
            } else {
                sb.append(digit);
                result = Integer.valueOf(sb.toString());
            }
        }
        return result;
    }

    /**
     * Uppercases only the character at position; a position outside 0 to length-1 leaves the
     * string as it is. For example, ("password", 0) gives "Password".
     */
    public String getLowerToUpperPosition(String lowerString, int position) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < lowerString.length(); i++) {
            if (i == position) {
                result.append(Character.toUpperCase(lowerString.charAt(i)));
            } else {
                result.append(lowerString.charAt(i));
            }
        }
        return result.toString();
    }

    /**
     * Takes the master password explicitly so updateAllRecord can encrypt with the new one before
     * storing it; the three-argument overload uses the current one.
     */
    public byte[] getCryptoData(String mainData, byte[] aesIV, String key, String masterPassword) {
        return Encoder.getInstance().encryptString(mainData, aesIV, masterPassword, key);
    }

    public byte[] getCryptoData(String mainData, byte[] aesIV, String key) {
        return Encoder.getInstance().encryptString(mainData, aesIV, getMasterPassword(), key);
    }

    /**
     * Encrypts with EncoderMod instead of Encoder, under the current master password.
     */
    public byte[] getCryptoDataMod(String mainData, byte[] aesIV, String key) {
        return EncoderMod.encryptString(mainData, aesIV, getMasterPassword(), key);
    }

    public String getCryptoAlgorithmData(FieldSecure fieldSecure) {
        return Encoder.getInstance().decryptString(fieldSecure.getCryptoAlgorithmData(), fieldSecure.getAesIV(), getMasterPassword(), fieldSecure.getAesKey());
    }

    /**
     * Non-secure encryption needs only the IV and key, matching the decryption in getNotSecure.
     */
    public byte[] getCryptoDataForNotSecure(String mainData, byte[] aesIV, String key) {
        return AESCrypt.encryptNotSecureString(mainData, aesIV, key);
    }

    /**
     * The next getInstance call builds a new object, whose master password must be set again
     * through setMasterPassword before any secure read.
     */
    public static void destroyInstance() {
        instance = null;
    }
}
