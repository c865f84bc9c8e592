/*
 * Card tests driven through the UI. cardsTab sets the master password, optionally inserts a Visa
 * card through RecordCreator, logs in and switches the pager to the cards tab at index 2. The
 * tests add a card by hand and from a card.io scan result, edit a card, check how a row masks and
 * copies values, and check that expanding the floating action menu collapses an open row.
 */
package com.dortaza.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.dortaza.saver.controller.activitys.ActivityEditCard;
import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.controller.fragments.FragmentCardsList;
import com.dortaza.saver.customs.fab.FloatingActionsMenu;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;

import org.junit.Test;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/** Add, scan, edit and use a card. */
public class CardTest extends AppTest {

    /**
     * A sixteen-digit number that passes the Luhn check, ending in its check digit 1; the edit
     * screen shows it in groups of four.
     */
    private static final String PAN = "4111111111111111";

    private MainActivity cardsTab(boolean withVisa) throws Exception {
        firstRun(PASSWORD);
        if (withVisa) {
            // The expiry is passed as four digits, month then two-digit year, so "0727" shows as
            // "07/27" on the edit screen and in the row.
            RecordCreator.getInstance().createCard("Visa", "JOHN DOE", "0727", PAN, "1234", "123", false);
        }
        MainActivity main = logIn(PASSWORD);
        selectTab(main, 2);
        return main;
    }

    private static String text(ActivityEditCard edit, int wrapperId) {
        return field(edit, wrapperId).getText().toString();
    }

    private static Record onlyCard() throws Exception {
        return RecordManager.getInstance().getAllCard().get(0);
    }

    @Test
    public void addCardChecksItsFieldsAndPicksTheExpiryDate() throws Exception {
        MainActivity main = cardsTab(false);
        ActivityEditCard edit = open(main, main.findViewById(R.id.fab_add_card_manually), ActivityEditCard.class);
        View save = edit.findViewById(R.id.bt_edit_save);

        // Save reports one problem at a time: with no name it shows the name error, and a PAN
        // whose last digit breaks the Luhn check then gets the PAN error.
        save.performClick();
        assertEquals(string(R.string.error_enter_holder_or_name), error(edit, R.id.ti_card_name_wrapper));
        field(edit, R.id.ti_card_name_wrapper).setText("Visa");
        EditText pan = field(edit, R.id.ti_pan_wrapper);
        pan.setText("4111111111111112");
        save.performClick();
        assertEquals(string(R.string.error_pan_not_valid), error(edit, R.id.ti_pan_wrapper));

        // The mask regroups the digits as they are set, so the sixteen digits read back with a
        // space after every four.
        pan.setText(PAN);
        assertEquals("4111 1111 1111 1111", pan.getText().toString());
        // The mask formats these four digits, save rejects the date and keeps the screen open, and
        // the latest dialog then holds the month and year pickers.
        field(edit, R.id.ti_exp_date_wrapper).setText("1327");
        save.performClick();
        assertEquals(string(R.string.error_exp_date_not_valid), error(edit, R.id.ti_exp_date_wrapper));
        assertFalse(edit.isFinishing());

        ((NumberPicker) dialog().findViewById(R.id.np_mouth)).setValue(7);
        ((NumberPicker) dialog().findViewById(R.id.np_year)).setValue(2030);
        // Month 7 and year 2030 come back as "07/30", two digits each, and are stored without the
        // slash as "0730".
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals("07/30", text(edit, R.id.ti_exp_date_wrapper));
        field(edit, R.id.ti_card_holder_wrapper).setText("JOHN DOE");
        field(edit, R.id.ti_pin_wrapper).setText("1234");
        field(edit, R.id.ti_cvc_wrapper).setText("123");
        save.performClick();
        returnTo(main, edit);

        assertEquals("Visa", rowText(list(main, FragmentCardsList.class), 0, R.id.tv_item_card_name));
        Record card = onlyCard();
        assertEquals(PAN, RecordManager.getInstance().getCardPan(card));
        assertEquals("JOHN DOE", RecordManager.getInstance().getCardHolder(card));
        assertEquals("1234", RecordManager.getInstance().getCardPin(card));
        assertEquals("123", RecordManager.getInstance().getCardCvc(card));
        assertEquals("0730", RecordManager.getInstance().getCardExpDate(card));
    }

    @Test
    public void scanResultFillsTheFieldsAndSaveCreatesTheCard() throws Exception {
        MainActivity main = cardsTab(false);
        ActivityEditCard edit = open(main, main.findViewById(R.id.fab_add_card_scan), ActivityEditCard.class);
        // The scan button starts card.io for a result right away; the test answers that request
        // itself with a CreditCard instead of running the scanner.
        Intent scan = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scan.getComponent().getClassName());

        // The scan carries no card name, and the saved row shows the holder "JANE ROE" in the name
        // slot; month 9 and year 2028 become "09/28".
        CreditCard scanned = new CreditCard("5500005555555559", 9, 2028, "321", null, "JANE ROE");
        shadowOf(edit).receiveResult(scan, CardIOActivity.RESULT_SCAN_SUPPRESSED,
                new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, scanned));
        assertEquals("5500 0055 5555 5559", text(edit, R.id.ti_pan_wrapper));
        assertEquals("JANE ROE", text(edit, R.id.ti_card_holder_wrapper));
        assertEquals("09/28", text(edit, R.id.ti_exp_date_wrapper));

        edit.findViewById(R.id.bt_edit_save).performClick();
        returnTo(main, edit);
        assertEquals("JANE ROE", rowText(list(main, FragmentCardsList.class), 0, R.id.tv_item_card_name));
        assertEquals("5500005555555559", RecordManager.getInstance().getCardPan(onlyCard()));
    }

    @Test
    public void editCardIsPrefilledAndUpdatesTheRow() throws Exception {
        MainActivity main = cardsTab(true);
        RecyclerView cards = list(main, FragmentCardsList.class);
        ActivityEditCard edit = open(main, row(cards, 0, R.id.iv_item_card_edit), ActivityEditCard.class);

        assertEquals("Visa", text(edit, R.id.ti_card_name_wrapper));
        assertEquals("JOHN DOE", text(edit, R.id.ti_card_holder_wrapper));
        assertEquals("4111 1111 1111 1111", text(edit, R.id.ti_pan_wrapper));
        assertEquals("1234", text(edit, R.id.ti_pin_wrapper));
        assertEquals("123", text(edit, R.id.ti_cvc_wrapper));
        assertEquals("07/27", text(edit, R.id.ti_exp_date_wrapper));

        field(edit, R.id.ti_card_name_wrapper).setText("Gold");
        // Only the name and PIN change; the PAN reads back unchanged and without spaces.
        field(edit, R.id.ti_pin_wrapper).setText("4321");
        edit.findViewById(R.id.bt_edit_save).performClick();
        returnTo(main, edit);

        assertEquals("Gold", rowText(list(main, FragmentCardsList.class), 0, R.id.tv_item_card_name));
        assertEquals("4321", RecordManager.getInstance().getCardPin(onlyCard()));
        assertEquals(PAN, RecordManager.getInstance().getCardPan(onlyCard()));
    }

    @Test
    public void cardsPageSavesItsStateBeforeItsListIsBuilt() {
        // Saving state on a fragment that was never attached must not throw, even though its list
        // has not been built.
        new FragmentCardsList().onSaveInstanceState(new Bundle());
    }

    @Test
    public void cardRowMasksShowsAndCopies() throws Exception {
        MainActivity main = cardsTab(true);
        RecyclerView cards = list(main, FragmentCardsList.class);

        // The expanded row shows the first six and last four digits of the PAN with the middle six
        // as stars, and the three-digit CVC as four stars, until the lock icon is tapped.
        row(cards, 0, R.id.ll_header).performClick();
        assertEquals(View.VISIBLE, row(cards, 0, R.id.card_expanded_part).getVisibility());
        assertEquals("4111 11** **** 1111", rowText(cards, 0, R.id.tv_item_card_pan));
        assertEquals("****", rowText(cards, 0, R.id.tv_item_card_cvc));
        row(cards, 0, R.id.iv_item_card_lock).performClick();
        assertEquals("4111 1111 1111 1111", rowText(cards, 0, R.id.tv_item_card_pan));
        assertEquals("1234", rowText(cards, 0, R.id.tv_item_card_pin));
        assertEquals("07/27", rowText(cards, 0, R.id.tv_item_card_exp_date));

        // The two arrays line up by index: each tap asks for confirmation, then puts the raw value
        // on the clipboard, so the PAN is copied without spaces while the date keeps its slash.
        int[] values = {R.id.tv_item_card_pan, R.id.tv_item_card_cvc, R.id.tv_item_card_holder, R.id.tv_item_card_exp_date};
        String[] copied = {PAN, "123", "JOHN DOE", "07/27"};
        for (int i = 0; i < values.length; i++) {
            row(cards, 0, values[i]).performClick();
            clickDialog(AlertDialog.BUTTON_POSITIVE);
            assertEquals(copied[i], clipboard());
        }
        ((FloatingActionsMenu) main.findViewById(R.id.left_labels_card)).expand();
        // Expanding the menu calls the adapter's hideExpPart, so the row opened earlier must now
        // be collapsed.
        assertEquals(View.GONE, row(list(main, FragmentCardsList.class), 0, R.id.card_expanded_part).getVisibility());
    }
}
