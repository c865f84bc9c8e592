/*
 * Tests cover the main screen after a first run or a login with PASSWORD. Records are created
 * directly through RecordCreator, and logIn then opens a new MainActivity that lists them. The
 * tests check which tab opens first, and each tab shows only its own add button. Starring an
 * account moves it between the accounts and favorites lists. The about and help dialogs are
 * checked from the menu and from the first-launch dialog. The last two tests move the main
 * looper's clock past the auto-lock delay to show when the screen finishes and when it does not.
 */
package com.dortaza.saver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.controller.fragments.FragmentAccountList;
import com.dortaza.saver.controller.fragments.FragmentCardsList;
import com.dortaza.saver.controller.fragments.FragmentFavoriteList;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;

import org.junit.Test;

import java.time.Duration;

/** Tabs, favorites, about, help and the auto-lock. */
public class MainScreenTest extends AppTest {

    /**
     * Returns the index of the selected tab: 0 favorites, 1 accounts, 2 cards.
     */
    private static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * Each argument is the expected View visibility of one add control. Exactly one of the three
     * controls is expected to be VISIBLE on each tab.
     */
    private static void assertButtons(MainActivity main, int account, int favorite, int card) {
        assertEquals(account, main.findViewById(R.id.fab).getVisibility());
        assertEquals(favorite, main.findViewById(R.id.left_labels_favorite).getVisibility());
        assertEquals(card, main.findViewById(R.id.left_labels_card).getVisibility());
    }

    @Test
    public void tabsListTheirRecordsAndShowTheirOwnAddButton() throws Exception {
        MainActivity empty = firstRun(PASSWORD);
        // With no records, the first screen opens on the accounts tab, so only its add button
        // shows.
        assertEquals(1, page(empty));
        assertButtons(empty, View.VISIBLE, View.GONE, View.GONE);

        RecordCreator.getInstance().createAccount("Mail", "john", "secret1", "", false);
        RecordCreator.getInstance().createAccount("Bank", "jane", "secret2", "", true);
        RecordCreator.getInstance().createCard("Visa", "JOHN DOE", "0727", "4111111111111111", "1234", "123", true);
        // A fresh login is needed so the new MainActivity loads the records created above.
        MainActivity main = logIn(PASSWORD);
        // With favorites present, the screen opens on the favorites tab instead.
        assertEquals(0, page(main));
        assertButtons(main, View.GONE, View.VISIBLE, View.GONE);
        RecyclerView favorites = list(main, FragmentFavoriteList.class);
        // In the favorites list the favorite card comes before the favorite account; "Mail" is
        // absent because it was created with false.
        assertEquals("Visa", rowText(favorites, 0, R.id.tv_item_card_name));
        assertEquals("Bank", rowText(favorites, 1, R.id.tv_item_account_name));
        RecyclerView accounts = list(main, FragmentAccountList.class);
        // The accounts list holds both accounts, with "Bank" ahead of "Mail".
        assertEquals("Bank", rowText(accounts, 0, R.id.tv_item_account_name));
        assertEquals("Mail", rowText(accounts, 1, R.id.tv_item_account_name));

        selectTab(main, 2);
        assertButtons(main, View.GONE, View.GONE, View.VISIBLE);
        assertEquals("Visa", rowText(list(main, FragmentCardsList.class), 0, R.id.tv_item_card_name));
    }

    @Test
    public void starMovesAnAccountInAndOutOfFavorites() throws Exception {
        firstRun(PASSWORD);
        RecordCreator.getInstance().createAccount("Mail", "john", "secret1", "", false);
        MainActivity main = logIn(PASSWORD);

        // Starring the only account makes it a favorite in storage right away.
        row(list(main, FragmentAccountList.class), 0, R.id.iv_item_account_favorite).performClick();
        assertEquals(1, RecordManager.getInstance().getAllFavorites().size());
        selectTab(main, 0);
        RecyclerView favorites = list(main, FragmentFavoriteList.class);
        assertEquals("Mail", rowText(favorites, 0, R.id.tv_item_account_name));

        // Unstarring from the favorites tab empties that list at once and shows the
        // empty-favorites message in its place.
        row(favorites, 0, R.id.iv_item_account_favorite).performClick();
        assertEquals(0, favorites.getAdapter().getItemCount());
        assertTrue(RecordManager.getInstance().getAllFavorites().isEmpty());
        TextView empty = main.findViewById(R.id.tv_empty_favorite_msg);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(string(R.string.activity_empty_favorite), empty.getText().toString());
    }

    @Test
    public void aboutShowsNameVersionAndFeedbackAddress() {
        MainActivity main = firstRun(PASSWORD);
        menu(main, R.id.action_about);

        AlertDialog about = dialog();
        assertEquals(string(R.string.app_name), ((TextView) about.findViewById(R.id.name_app)).getText().toString());
        // The version and email views must contain these strings, not equal them, so extra text
        // around them is allowed.
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().contains(BuildConfig.VERSION_NAME));
        assertTrue(((TextView) about.findViewById(R.id.email)).getText().toString().contains(string(R.string.email)));
        assertEquals(string(R.string.copyright), ((TextView) about.findViewById(R.id.copyright)).getText().toString());
    }

    @Test
    public void helpFromTheFirstLaunchDialogAndFromTheMenu() {
        startLogin();
        // The positive button of the first-launch dialog opens the same help text as the help menu
        // item.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(string(R.string.help), dialogMessage());

        MainActivity main = firstRun(PASSWORD);
        menu(main, R.id.action_help);
        assertEquals(string(R.string.help), dialogMessage());
    }

    @Test
    public void mainScreenLocksNinetySecondsAfterTheAppIsLeft() {
        MainActivity main = firstRun(PASSWORD);
        // Pausing and stopping the activity stands in for the user leaving the app, which starts
        // the lock countdown.
        controller.pause().stop();

        // The clock is moved 89 s, then 2 s more: the screen is still open at 89 s and finishing
        // at 91 s, so the lock falls between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertFalse(main.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenStaysOpenBehindItsOwnEditScreen() {
        MainActivity main = firstRun(PASSWORD);
        // The add button opens the edit screen. Leaving the app from there and waiting 91 s,
        // longer than the lock delay above, does not finish the main screen.
        main.findViewById(R.id.fab).performClick();
        controller.pause().stop();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertFalse(main.isFinishing());
    }
}
