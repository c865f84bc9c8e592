/*
 * Account tests driven through the UI. Each test first sets the master password, inserts a "Mail"
 * account directly through RecordCreator, and logs in again so the main screen lists that account.
 * The tests then work the edit screen, the list row and the dialogs, and check both what the views
 * show and what RecordManager reads back.
 */
package com.dortaza.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dortaza.saver.controller.activitys.ActivityEditAccount;
import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.controller.adapters.ComplexRecyclerViewAdapter;
import com.dortaza.saver.controller.fragments.FragmentAccountList;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.FieldSecure;
import com.dortaza.saver.model.ormlite.record.Record;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** Add, edit, use and delete an account. */
public class AccountTest extends AppTest {

    /**
     * The account is created after firstRun and before logIn, so the main screen that logIn
     * returns loads it from the database as a single row.
     */
    private MainActivity vaultWithMail() throws Exception {
        firstRun(PASSWORD);
        RecordCreator.getInstance().createAccount("Mail", "john", "secret1", "mail.example.com", false);
        return logIn(PASSWORD);
    }

    /**
     * Each field is reached through its TextInputLayout wrapper, the same id that error() reads
     * the message from.
     */
    private static void fill(ActivityEditAccount edit, String name, String login, String password, String webSite) {
        field(edit, R.id.ti_name_wrapper).setText(name);
        field(edit, R.id.ti_login_wrapper).setText(login);
        field(edit, R.id.ti_password_wrapper).setText(password);
        field(edit, R.id.ti_web_site_wrapper).setText(webSite);
    }

    @Test
    public void anAccountThatAlreadyHeadsTheListIsNotAddedAgain() throws Exception {
        MainActivity main = vaultWithMail();
        // Adding the id that already sits at position 0 must leave one row, not a duplicate.
        long id = RecordManager.getInstance().getAllAccount().get(0).getId();
        ((ComplexRecyclerViewAdapter) list(main, FragmentAccountList.class).getAdapter()).add(id, 0);
        // The list is fetched again so it is measured and laid out after the add, before its
        // children are counted.
        RecyclerView accounts = list(main, FragmentAccountList.class);
        assertEquals(1, accounts.getChildCount());
        assertEquals("Mail", rowText(accounts, 0, R.id.tv_item_account_name));
    }

    @Test
    public void addAccountStoresItEncryptedAtTheTopOfTheList() throws Exception {
        MainActivity main = vaultWithMail();
        ActivityEditAccount edit = open(main, main.findViewById(R.id.fab), ActivityEditAccount.class);
        View save = edit.findViewById(R.id.bt_edit_save);

        // An empty form is refused with the name-or-login error; a three-character password then
        // fails the four-symbol minimum, and the screen stays open.
        save.performClick();
        assertEquals(string(R.string.error_enter_name_or_login), error(edit, R.id.ti_name_wrapper));
        fill(edit, "Bank", "jane", "abc", "bank.example.com");
        save.performClick();
        assertEquals(string(R.string.error_enter_min_four_symbols), error(edit, R.id.ti_password_wrapper));
        assertFalse(edit.isFinishing());

        // Eight characters pass, so save finishes the screen; returnTo hands its result to the
        // main screen, which shows the new row first.
        field(edit, R.id.ti_password_wrapper).setText("pin4bank");
        save.performClick();
        assertTrue(edit.isFinishing());
        returnTo(main, edit);

        RecyclerView accounts = list(main, FragmentAccountList.class);
        assertEquals(2, accounts.getAdapter().getItemCount());
        assertEquals("Bank", rowText(accounts, 0, R.id.tv_item_account_name));
        // The new record comes second from getAllAccount while the list shows it first, so list
        // order and query order differ.
        Record bank = RecordManager.getInstance().getAllAccount().get(1);
        assertEquals("pin4bank", RecordManager.getInstance().getAccountPassword(bank));
        // Decoding each encrypted blob as ISO-8859-1 maps every byte to one char, so the
        // password's plain bytes would show up as a substring if they had been stored as is.
        for (FieldSecure field : bank.getSecureList()) {
            assertFalse(new String(field.getCryptoData(), StandardCharsets.ISO_8859_1).contains("pin4bank"));
        }
    }

    @Test
    public void editAccountIsPrefilledAndUpdatesTheRow() throws Exception {
        MainActivity main = vaultWithMail();
        RecyclerView accounts = list(main, FragmentAccountList.class);
        // Opening from the row's edit icon must fill the form with the stored values, including
        // the decrypted password.
        ActivityEditAccount edit = open(main, row(accounts, 0, R.id.iv_item_account_edit), ActivityEditAccount.class);

        assertEquals("Mail", field(edit, R.id.ti_name_wrapper).getText().toString());
        assertEquals("john", field(edit, R.id.ti_login_wrapper).getText().toString());
        assertEquals("secret1", field(edit, R.id.ti_password_wrapper).getText().toString());
        assertEquals("mail.example.com", field(edit, R.id.ti_web_site_wrapper).getText().toString());

        field(edit, R.id.ti_name_wrapper).setText("Post");
        field(edit, R.id.ti_password_wrapper).setText("secret2");
        edit.findViewById(R.id.bt_edit_save).performClick();
        returnTo(main, edit);

        assertEquals("Post", rowText(list(main, FragmentAccountList.class), 0, R.id.tv_item_account_name));
        Record stored = RecordManager.getInstance().getAllAccount().get(0);
        assertEquals("secret2", RecordManager.getInstance().getAccountPassword(stored));
    }

    @Test
    public void accountRowShowsCopiesAndOpens() throws Exception {
        MainActivity main = vaultWithMail();
        RecyclerView accounts = list(main, FragmentAccountList.class);

        row(accounts, 0, R.id.ll_header).performClick();
        assertEquals(View.VISIBLE, row(accounts, 0, R.id.expanded_part).getVisibility());
        assertEquals("****", rowText(accounts, 0, R.id.tv_item_account_password));
        row(accounts, 0, R.id.iv_item_account_lock).performClick();
        assertEquals("secret1", rowText(accounts, 0, R.id.tv_item_account_password));

        row(accounts, 0, R.id.tv_item_account_password).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("secret1", clipboard());
        row(accounts, 0, R.id.tv_item_account_login).performClick();
        assertEquals("john", clipboard());

        row(accounts, 0, R.id.tv_item_account_web_site).performClick();
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://mail.example.com", browser.getDataString());
    }

    @Test
    public void deleteRemovesTheRecordAndItsFields() throws Exception {
        MainActivity main = vaultWithMail();
        Record mail = RecordManager.getInstance().getAllAccount().get(0);
        RecyclerView accounts = list(main, FragmentAccountList.class);

        // The confirmation names the account; after it, the list and the database are both empty,
        // including the secure and non-secure field rows that pointed at the record.
        row(accounts, 0, R.id.iv_item_account_del).performClick();
        assertEquals(string(R.string.alert_delete) + " Mail?", dialogMessage());
        clickDialog(AlertDialog.BUTTON_POSITIVE);

        assertEquals(0, accounts.getAdapter().getItemCount());
        assertTrue(RecordManager.getInstance().getAllAccount().isEmpty());
        assertTrue(RecordCreator.getInstance().getFieldSecureDao().queryForEq("record", mail).isEmpty());
        assertTrue(RecordCreator.getInstance().getFieldNotSecureDao().queryForEq("record", mail).isEmpty());
    }
}
