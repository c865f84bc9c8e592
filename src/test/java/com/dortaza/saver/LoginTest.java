/*
 * Tests drive the login screen through its keyboard listener rather than the system keyboard, then
 * check what the app did. The first test covers the first run. It rejects a mismatched
 * confirmation and a too-short password, then accepts PASSWORD and opens MainActivity with an
 * entry phrase taken from the strings_entry array. It then checks the stored login checksum and
 * the per-locale message counts. The second test first sets PASSWORD. A wrong password then
 * vibrates the device and starts nothing, while the right one shows the same entry phrase as the
 * first run.
 */
package com.dortaza.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dortaza.saver.controller.activitys.ActivityLogin;
import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.model.checksum.verhoeff.Verhoeff;
import com.dortaza.saver.model.managers.RecordManager;

import org.junit.Test;

import java.util.Arrays;

/** Set the master password on the first run, then log in with it. */
public class LoginTest extends AppTest {

    @Test
    public void firstRunSetsTheMasterPassword() throws Exception {
        ActivityLogin login = startLogin();
        // The negative button closes the first-launch dialog without opening help, leaving the
        // password fields free to fill.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        EditText key = field(login, R.id.ti_crypto_key_wrapper);
        EditText confirm = field(login, R.id.ti_crypto_key_wrapper_сonfirm);

        type(login.keyboardActionListener, key, "1234");
        // Typing into a field leaves the in-app keyboard view shown.
        assertEquals(View.VISIBLE, login.findViewById(R.id.keyboard_view).getVisibility());
        type(login.keyboardActionListener, confirm, "1235");
        pressOk(login.keyboardActionListener);
        // The mismatch is reported on the confirmation field, not on the first field.
        assertEquals(string(R.string.error_password_not_equals), error(login, R.id.ti_crypto_key_wrapper_сonfirm));

        key.setText("");
        confirm.setText("");
        type(login.keyboardActionListener, key, "123");
        type(login.keyboardActionListener, confirm, "123");
        pressOk(login.keyboardActionListener);
        // Three matching digits pass the equality check but fail the length check, which is
        // reported on the first field; no activity is started.
        assertEquals(string(R.string.error_password_to_short), error(login, R.id.ti_crypto_key_wrapper));
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        key.setText("");
        confirm.setText("");
        type(login.keyboardActionListener, key, PASSWORD);
        type(login.keyboardActionListener, confirm, PASSWORD);
        pressOk(login.keyboardActionListener);
        MainActivity main = next(login, MainActivity.class);

        String phrase = ((TextView) main.findViewById(R.id.tv_entry_msg)).getText().toString();
        assertTrue(Arrays.asList(app().getResources().getStringArray(R.array.strings_entry)).contains(phrase));
        // The same phrase also appears inside the dialog shown over the main screen.
        assertTrue(dialogMessage().contains(phrase));
        String checkSum = RecordManager.getInstance().getLoginCheckSum();
        // The checksum is valid only when appended to PASSWORD, so it ties the stored record to
        // this master password without storing the password itself.
        assertTrue(Verhoeff.VERHOEFF_CHECK_DIGIT.isValid(PASSWORD + checkSum));
        // The sizes come back as strings: "12" for English and "11" for Russian.
        assertEquals("12", RecordManager.getInstance().getLocaleMsgsSize("en"));
        assertEquals("11", RecordManager.getInstance().getLocaleMsgsSize("ru"));
    }

    @Test
    public void logInShowsTheSameEntryPhraseAndRefusesAWrongPassword() {
        MainActivity first = firstRun(PASSWORD);
        String phrase = ((TextView) first.findViewById(R.id.tv_entry_msg)).getText().toString();

        ActivityLogin login = startLogin();
        EditText key = field(login, R.id.ti_crypto_key_wrapper);
        type(login.keyboardActionListener, key, "1235");
        pressOk(login.keyboardActionListener);
        assertEquals(string(R.string.error_password_not_valid), error(login, R.id.ti_crypto_key_wrapper));
        // A refused password also triggers a 60 ms vibration.
        assertEquals(60, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        key.setText("");
        type(login.keyboardActionListener, key, PASSWORD);
        pressOk(login.keyboardActionListener);
        MainActivity main = next(login, MainActivity.class);
        assertEquals(phrase, ((TextView) main.findViewById(R.id.tv_entry_msg)).getText().toString());
        // After a successful login the main screen stays open rather than finishing.
        assertFalse(main.isFinishing());
    }
}
