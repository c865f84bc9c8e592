/*
 * Tests call RecordCreator and RecordManager directly on the app's database, without any screen,
 * after loading the vault under a master password. They check that account fields read back
 * unchanged. This holds across re-encryption under a new password, for accented, symbol-laden and
 * 300-character passwords, and for a 24-digit master password. They also check that the stored
 * checksum record and the mod encoder round-trip their values.
 */
package com.dortaza.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dortaza.saver.model.encoder.AESCrypt;
import com.dortaza.saver.model.encoder.EncoderMod;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;

import org.junit.Test;

import java.math.BigInteger;

/** The rules the vault rests on, through RecordCreator and RecordManager on the app's database. */
public class ModelTest extends AppTest {

    @Test
    public void upperCaseLetterOfAPasswordSurvivesStorageAndReEncryption() throws Exception {
        RecordManager manager = RecordManager.getInstance();
        manager.loadAndDecryptData(PASSWORD);
        long id = RecordCreator.getInstance().createAccount("Mail", "john@example.com", "seCret1", "mail.example.com", false).getId();
        // One account is stored as four non-secure fields and one secure field.
        assertEquals(4, RecordCreator.getInstance().getFieldNotSecureDao().countOf());
        assertEquals(1, RecordCreator.getInstance().getFieldSecureDao().countOf());

        Record account = manager.getRecordById(id);
        assertEquals("seCret1", manager.getAccountPassword(account));
        assertEquals("Mail", manager.getAccountName(account));
        assertEquals("john@example.com", manager.getAccountLogin(account));
        assertEquals("mail.example.com", manager.getAccountWebSite(account));

        // Re-encrypts every record under "1239"; the password must still read back with the
        // upper-case C.
        manager.updateAllRecord("1239", "12", "12");
        assertEquals("seCret1", manager.getAccountPassword(manager.getRecordById(id)));
    }

    @Test
    public void passwordsOfAnyLettersAndLengthSurviveStorage() throws Exception {
        RecordManager manager = RecordManager.getInstance();
        manager.loadAndDecryptData(PASSWORD);
        // The cases cover accented letters, ß, the separator-like characters | and `, and a
        // 300-character value.
        for (String password : new String[]{"crème brûlée", "Straße", "a|b`c", "x".repeat(300)}) {
            long id = RecordCreator.getInstance().createAccount("", "john", password, "", false).getId();
            assertEquals(password, manager.getAccountPassword(manager.getRecordById(id)));
        }
    }

    @Test
    public void keysAndMasterPasswordKeepTheirLength() throws Exception {
        // The generated public key is a decimal string whose value needs more than 64 bits.
        assertTrue(new BigInteger(RecordCreator.getInstance().generatePublicKey()).bitLength() > 64);
        RecordManager.getInstance().loadAndDecryptData("123456789012345678901234");
        // A 24-character master password comes back whole, with no truncation.
        assertEquals("123456789012345678901234", RecordManager.getInstance().getMasterPassword());
    }

    @Test
    public void checkSumIsReadByItsRecord() throws Exception {
        RecordCreator.getInstance().createCheckSum(PASSWORD, 30);
        Record checkSum = RecordManager.getInstance().getRecordAllByType(403).get(0);
        // The checksum read from its own record matches the one RecordManager reports for login.
        assertEquals(RecordManager.getInstance().getLoginCheckSum(),
                RecordCreator.getInstance().getRecordDao().getCheckSumCard(checkSum));
    }

    @Test
    public void modEncoderKeepsEveryPartInOrder() throws Exception {
        RecordManager manager = RecordManager.getInstance();
        manager.loadAndDecryptData(PASSWORD);
        byte[] iv = AESCrypt.generateIvBytes();
        for (String value : new String[]{"ab12-Cd 3x", "7 days, 42 nights"}) {
            byte[] data = manager.getCryptoDataMod(value, iv, "key");
            // Decrypting with the same iv, master password and key string returns each mixed
            // letter, digit and space value intact.
            assertEquals(value, EncoderMod.decryptString(data, iv, PASSWORD, "key", EncoderMod.getAlgorithmData()));
        }
    }
}
