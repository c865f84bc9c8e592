/*
 * The test replaces the master password from the main menu. It first tries a wrong old password, a
 * too-short new one and a mismatched confirmation; each is refused with an error on its own field
 * and starts nothing. Once the inputs are valid, the vault is re-encrypted and a new main screen
 * opens. Its dialog names the replacement and the same entry phrase. Stored account and card
 * secrets still decrypt afterwards. From then on the login screen rejects the old password and
 * accepts NEW_PASSWORD.
 */
package com.dortaza.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.dortaza.saver.controller.activitys.ActivityLogin;
import com.dortaza.saver.controller.activitys.ActivityReplaceMasterPass;
import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Replace the master password. */
public class ReplaceMasterPassTest extends AppTest {

    /**
     * Four digits, long enough to pass the length check that refuses "123".
     */
    private static final String NEW_PASSWORD = "1239";

    /**
     * Empties the field before typing, so only the new digits remain in it.
     */
    private static void retype(ActivityReplaceMasterPass replace, EditText field, String digits) {
        field.setText("");
        type(replace.keyboardActionListener, field, digits);
    }

    @Test
    public void replaceReEncryptsTheVaultAndChangesTheLogin() throws Exception {
        firstRun(PASSWORD);
        RecordCreator.getInstance().createAccount("Mail", "john", "secret1", "", false);
        RecordCreator.getInstance().createCard("Visa", "JOHN DOE", "0727", "4111111111111111", "1234", "123", false);
        MainActivity main = logIn(PASSWORD);
        menu(main, R.id.action_replace_master_pass);
        // Opening the replace screen from the menu sets MainActivity.startEditActivity.
        assertTrue(MainActivity.startEditActivity);
        ActivityReplaceMasterPass replace = next(main, ActivityReplaceMasterPass.class);
        EditText old = field(replace, R.id.ti_old_crypto_key_wrapper);
        EditText fresh = field(replace, R.id.ti_crypto_key_wrapper);
        EditText confirm = field(replace, R.id.ti_crypto_key_wrapper_сonfirm);

        retype(replace, old, "1230");
        retype(replace, fresh, NEW_PASSWORD);
        retype(replace, confirm, NEW_PASSWORD);
        pressOk(replace.keyboardActionListener);
        // A wrong old password is reported on the old-password field even though the new pair
        // matches.
        assertEquals(string(R.string.error_password_not_valid), error(replace, R.id.ti_old_crypto_key_wrapper));
        retype(replace, old, PASSWORD);
        retype(replace, fresh, "123");
        pressOk(replace.keyboardActionListener);
        // Once the old password is right, the short new password is the next error, shown on the
        // new-password field.
        assertEquals(string(R.string.error_password_to_short), error(replace, R.id.ti_crypto_key_wrapper));
        retype(replace, fresh, NEW_PASSWORD);
        retype(replace, confirm, "1238");
        pressOk(replace.keyboardActionListener);
        // With a valid old password and a long-enough new one, the mismatch error appears on the
        // confirmation field.
        assertEquals(string(R.string.error_password_not_equals), error(replace, R.id.ti_crypto_key_wrapper_сonfirm));
        assertEquals(null, shadowOf(replace).getNextStartedActivity());

        // From here on, Robolectric runs each AsyncTask inline on the calling thread. Any
        // background work started by pressOk therefore finishes before the next line reads the
        // result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        retype(replace, confirm, NEW_PASSWORD);
        pressOk(replace.keyboardActionListener);
        MainActivity replaced = next(replace, MainActivity.class);
        String phrase = ((TextView) replaced.findViewById(R.id.tv_entry_msg)).getText().toString();
        // The dialog text is the replacement message, a space, then the same entry phrase shown on
        // screen.
        assertEquals(string(R.string.alert_login_msg_replace) + " " + phrase, dialogMessage());

        Record account = RecordManager.getInstance().getAllAccount().get(0);
        Record card = RecordManager.getInstance().getAllCard().get(0);
        // The account password and the card PAN and CVC all decrypt under the new master password.
        assertEquals("secret1", RecordManager.getInstance().getAccountPassword(account));
        assertEquals("4111111111111111", RecordManager.getInstance().getCardPan(card));
        assertEquals("123", RecordManager.getInstance().getCardCvc(card));

        ActivityLogin login = startLogin();
        type(login.keyboardActionListener, field(login, R.id.ti_crypto_key_wrapper), PASSWORD);
        pressOk(login.keyboardActionListener);
        // After replacement the old password is refused at login.
        assertEquals(string(R.string.error_password_not_valid), error(login, R.id.ti_crypto_key_wrapper));
        // NEW_PASSWORD logs in and keeps the entry phrase that was shown before the replacement.
        assertEquals(phrase, ((TextView) logIn(NEW_PASSWORD).findViewById(R.id.tv_entry_msg)).getText().toString());
    }
}
