package com.dortaza.saver;

import static org.junit.Assert.assertEquals;

import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;

import org.junit.Test;

/** The rules the vault rests on, through RecordCreator and RecordManager on the app's database. */
public class ModelTest extends AppTest {

    @Test
    public void upperCaseLetterOfAPasswordSurvivesStorageAndReEncryption() throws Exception {
        RecordManager manager = RecordManager.getInstance();
        manager.loadAndDecryptData(PASSWORD);
        long id = RecordCreator.getInstance().createAccount("Mail", "john@example.com", "seCret1", "mail.example.com", false).getId();

        Record account = manager.getRecordById(id);
        assertEquals("seCret1", manager.getAccountPassword(account));
        assertEquals("Mail", manager.getAccountName(account));
        assertEquals("john@example.com", manager.getAccountLogin(account));
        assertEquals("mail.example.com", manager.getAccountWebSite(account));

        manager.updateAllRecord("1239", "12", "12");
        assertEquals("seCret1", manager.getAccountPassword(manager.getRecordById(id)));
    }
}
