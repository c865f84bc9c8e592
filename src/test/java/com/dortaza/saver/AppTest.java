/*
 * Base of the UI tests under Robolectric. Its helpers start activities through ActivityController,
 * follow the intents each screen starts, feed results back, type on the custom keyboard and press
 * dialog buttons, idling the main looper after each step so that posted work finishes. The
 * controller and lastRequest fields carry state from one call to the next, so returnTo needs a
 * prior open.
 */
package com.dortaza.saver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dortaza.saver.controller.activitys.ActivityLogin;
import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does: from the launcher activity, through the custom keyboard, clicks
 * and dialogs. Each test starts on an empty database.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String PASSWORD = "1234";

    protected ActivityController<? extends Activity> controller;
    /**
     * Set by open and answered by returnTo, so returnTo must follow an open call.
     */
    private Intent lastRequest;

    /**
     * Both manager singletons are dropped so none survives from an earlier test, and the static
     * startEditActivity flag of MainActivity is reset because it would otherwise carry over.
     */
    @Before
    public void newSession() {
        RecordManager.destroyInstance();
        RecordCreator.destroyInstance();
        MainActivity.startEditActivity = false;
    }

    /**
     * Runs everything queued on the main looper, so posted work such as dialog clicks and scrolls
     * has finished before the next assertion.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static String string(int id) {
        return app().getString(id);
    }

    /**
     * setup() moves the activity through create, start, post-create, resume and visible; the
     * looper is then idled so work posted during start-up has also run.
     */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        controller = started;
        idle();
        return started.get();
    }

    /**
     * Uses the same launch intent the launcher would, so the test enters the app the way a user
     * does.
     */
    protected ActivityLogin startLogin() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(ActivityLogin.class, launch);
    }

    /** The activity that the given one started last, now started itself. */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test if the screen started a different activity; the started intent itself is
        // reused so its extras reach the new activity.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    /** Clicks a view of the main screen and starts the screen that it opens for a result. */
    protected <T extends Activity> T open(MainActivity main, View button, Class<T> type) {
        button.performClick();
        lastRequest = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), lastRequest.getComponent().getClassName());
        return start(type, lastRequest);
    }

    /** Hands the result of a finished screen back to the main screen. */
    protected void returnTo(MainActivity main, Activity finished) {
        shadowOf(main).receiveResult(lastRequest, shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        idle();
    }

    protected static EditText field(Activity activity, int wrapperId) {
        return ((TextInputLayout) activity.findViewById(wrapperId)).getEditText();
    }

    protected static CharSequence error(Activity activity, int wrapperId) {
        return ((TextInputLayout) activity.findViewById(wrapperId)).getError();
    }

    /** Taps the field and types the digits on the custom keyboard. */
    protected static void type(KeyboardView.OnKeyboardActionListener keys, EditText field, String digits) {
        field.performClick();
        field.requestFocus();
        for (char digit : digits.toCharArray()) {
            // Each character becomes a key code by its offset from KEYCODE_0, so '4' becomes
            // KEYCODE_0 + 4, which is KEYCODE_4.
            keys.onKey(KeyEvent.KEYCODE_0 + digit - '0', null);
        }
    }

    protected static void pressOk(KeyboardView.OnKeyboardActionListener keys) {
        // Sends key code 6 through the same listener, then idles so the work that key posts has
        // run before the test goes on.
        keys.onKey(6, null);
        idle();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** First run: sets the master password on the login screen and returns the main screen. */
    protected MainActivity firstRun(String password) {
        ActivityLogin login = startLogin();
        // Presses the negative button of the dialog the first login screen shows, then types the
        // same password into both fields before confirming.
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        type(login.keyboardActionListener, field(login, R.id.ti_crypto_key_wrapper), password);
        type(login.keyboardActionListener, field(login, R.id.ti_crypto_key_wrapper_сonfirm), password);
        pressOk(login.keyboardActionListener);
        return next(login, MainActivity.class);
    }

    protected MainActivity logIn(String password) {
        ActivityLogin login = startLogin();
        type(login.keyboardActionListener, field(login, R.id.ti_crypto_key_wrapper), password);
        pressOk(login.keyboardActionListener);
        return next(login, MainActivity.class);
    }

    protected static void menu(MainActivity main, int itemId) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    protected static void selectTab(MainActivity main, int position) {
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position);
        idle();
    }

    /** The list of a tab, laid out. */
    protected static RecyclerView list(MainActivity main, Class<? extends Fragment> page) {
        // Finds the tab's fragment by type, then measures and lays out its list at 480 by 2000
        // pixels so that rows are bound and findViewHolderForAdapterPosition can find them.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 2000);
                return list;
            }
        }
        // Reached when no attached fragment has the requested type.
        throw new AssertionError("no page " + page.getSimpleName());
    }

    protected static View row(RecyclerView list, int position, int viewId) {
        // Only positions bound by the layout in list have a view holder; any other position makes
        // this call fail.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    protected static String rowText(RecyclerView list, int position, int viewId) {
        return ((TextView) row(list, position, viewId)).getText().toString();
    }

    protected static String clipboard() {
        // Reads the clipboard as plain text through the older text ClipboardManager interface.
        return ((android.text.ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
    }
}
