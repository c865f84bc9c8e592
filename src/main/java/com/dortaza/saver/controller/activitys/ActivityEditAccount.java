/*
 * Screen for adding a new account or editing a saved one, shown with screenshots blocked. It
 * builds the form only when RecordManager holds a master password, otherwise it closes at once.
 * The ACTION_KEY extra picks the mode: edit loads the record by RECORD_ID and fills the fields,
 * add starts empty. Saving checks that a name or login is given and that the password is long
 * enough, then creates or updates the record and returns its id. If the screen is paused without
 * finishing, a timer closes it after a delay unless it resumes first.
 */
package com.dortaza.saver.controller.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.controller.CountDownTimerForFinish;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class ActivityEditAccount extends BaseActivity implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    /**
     * Passwords shorter than this are rejected: "abc" fails, "abcd" passes.
     */
    public static final int MIN_PASSWORD_LENGTH = 4;
    private TextInputLayout loginWrapper;
    private TextInputLayout passwordWrapper;
    private TextInputLayout nameWrapper;
    private TextInputLayout webSiteWrapper;
    private EditText name;
    private EditText login;
    private EditText password;
    private EditText webSite;
    private ScrollView scrollView;
    private Button saveButton;
    private Button cancelButton;
    /**
     * Taken from the ACTION_FAVORITE extra, false when absent; only used when creating a new
     * account.
     */
    private boolean favorite;
    /**
     * Created in onPause and cancelled in onResume.
     */
    private CountDownTimerForFinish timerForFinish;
    /**
     * Loaded in edit mode; save() updates by its id and then replaces it with the record it gets
     * back.
     */
    private Record record;
    /**
     * True only when ACTION_KEY is ACTION_KEY_ADD; save() uses it to choose between creating and
     * updating.
     */
    private boolean add = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_y_buttom, R.anim.slide_out_y_buttom);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);
        // FLAG_SECURE keeps the window out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        // Any exception thrown during setup, including from initRecord, closes the screen instead
        // of showing a half-built form.
        try {
            if (RecordManager.getInstance().getMasterPassword() != null) {
                initRecord();
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    private void initRecord() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        loginWrapper = (TextInputLayout) findViewById(R.id.ti_login_wrapper);
        passwordWrapper = (TextInputLayout) findViewById(R.id.ti_password_wrapper);
        nameWrapper = (TextInputLayout) findViewById(R.id.ti_name_wrapper);
        webSiteWrapper = (TextInputLayout) findViewById(R.id.ti_web_site_wrapper);
        favorite = getIntent().getBooleanExtra(Constants.ExtrasKey.ACTION_FAVORITE, false);
        // This lookup replaces the scrollView found above, so all scrolling acts on
        // sv_account_edit.
        scrollView = (ScrollView) findViewById(R.id.sv_account_edit);
        saveButton = (Button) findViewById(R.id.bt_edit_save);
        cancelButton = (Button) findViewById(R.id.bt_edit_cancel);
        saveButton.setOnClickListener(saveOnClickListener);
        cancelButton.setOnClickListener(cancelOnClickListener);
        name = nameWrapper.getEditText();
        password = passwordWrapper.getEditText();
        // Password and web site both take editor actions, so pressing Done in either one saves;
        // the focus listeners revalidate when focus moves.
        password.setOnEditorActionListener(this);
        password.setOnFocusChangeListener(this);
        login = loginWrapper.getEditText();
        login.setOnFocusChangeListener(this);
        webSite = webSiteWrapper.getEditText();
        webSite.setOnFocusChangeListener(this);
        webSite.setOnEditorActionListener(this);
        // Needs the extras and ACTION_KEY to be present: if either is null, the
        // NullPointerException reaches the catch in onCreate and the screen closes.
        if (getIntent().getExtras().getString(Constants.ExtrasKey.ACTION_KEY).equals(Constants.ExtrasKey.ACTION_KEY_EDIT)) {

            try {
                // A SQLException while loading closes the screen; on UnsupportedEncodingException,
                // fields already filled stay, the web site is set again and the screen stays in
                // edit mode.
                record = RecordManager.getInstance().getRecordById(getIntent().getExtras().getLong(Constants.ExtrasKey.RECORD_ID));
                name.setText(RecordManager.getInstance().getAccountName(record));
                login.setText(RecordManager.getInstance().getAccountLogin(record));
                password.setText(RecordManager.getInstance().getAccountPassword(record));
                webSite.setText(RecordManager.getInstance().getAccountWebSite(record));
                add = false;

            } catch (SQLException e) {
                e.printStackTrace();
                finish();
            } catch (UnsupportedEncodingException e) {
                webSite.setText(RecordManager.getInstance().getAccountWebSite(record));
                add = false;
                e.printStackTrace();
            }

        } else if (getIntent().getExtras().getString(Constants.ExtrasKey.ACTION_KEY).equals(Constants.ExtrasKey.ACTION_KEY_ADD)) {
            add = true;

        }
    }

    /**
     * Name and login are checked first, then the password, so at most one problem is pointed out
     * per attempt; a SQLException leaves the screen open with the input intact.
     */
    private void save() throws UnsupportedEncodingException {
        String accName = name.getText().toString();
        String accLogin = login.getText().toString();
        String accPass = password.getText().toString();
        String accWebSite = webSite.getText().toString();
        if (isLoginAndNameValid(accLogin, accName)) {
            if (isPasswordLengthValid(accPass)) {
                try {
                    if (add) {
                        record = RecordCreator.getInstance().createAccount(accName, accLogin, accPass, accWebSite, favorite);
                    } else {
                        record = RecordManager.getInstance().accountUpdate(record.getId(), accName, accLogin, accPass, accWebSite);
                    }
                    Intent intent = new Intent();
                    intent.putExtra(Constants.ExtrasKey.RECORD_ID, record.getId());
                    // The result code is the list position from the caller's extras (0 if
                    // missing), and the intent carries the saved record's id.
                    setResult(getIntent().getExtras().getInt(Constants.ExtrasKey.ACCOUNT_POSITION_IN_LIST), intent);
                    finish();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else {
                // Password too short: focus moves to the password field and the form scrolls to
                // the bottom where it sits.
                passwordWrapper.requestFocus();
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        } else {
            // Name and login both empty: focus moves to the name field and the form scrolls to the
            // top.
            nameWrapper.requestFocus();
            scrollView.scrollTo(0, scrollView.getTop());
        }
    }

    /**
     * Runs both checks only for their side effect of showing or clearing error messages; the
     * results are not used.
     */
    private void validator() {
        String accName = name.getText().toString();
        String accLogin = login.getText().toString();
        String accPass = password.getText().toString();
        if (isLoginAndNameValid(accLogin, accName)) {
            if (isPasswordLengthValid(accPass)) {
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        validator();
        switch (v.getId()) {
            case R.id.et_account_web_site:
                scrollView.scrollTo(0, scrollView.getBottom());
                break;
        }
    }


    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Masking keeps just the action bits of actionId; returning false lets the system apply
        // its default handling as well.
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            case EditorInfo.IME_ACTION_DONE:
                try {
                    save();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
        }
        return false;
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Clears the old error first so a corrected password no longer shows it; the save button is
     * left enabled either way.
     */
    public boolean isPasswordLengthValid(String password) {
        boolean valid = true;
        // Disable errors.
        passwordWrapper.setErrorEnabled(false);

        if (password.length() < MIN_PASSWORD_LENGTH) {
            valid = false;
            saveButton.setEnabled(true);
            passwordWrapper.setError(getResourcesString(R.string.error_enter_min_four_symbols));
        }

        return valid;
    }

    /**
     * Valid when either field has text: login "" with name "Mail" passes, both empty puts the
     * error on the name field.
     */
    public boolean isLoginAndNameValid(String login, String name) {
        boolean valid = false;
        // Disable errors.
        nameWrapper.setErrorEnabled(false);
        if ((login.length() > 0) || (name.length() > 0)) {
            valid = true;
        } else {
            saveButton.setEnabled(true);
            nameWrapper.setError(getResourcesString(R.string.error_enter_name_or_login));
        }
        return valid;
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Coming back before the timer runs out cancels it, so the screen stays open.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (timerForFinish != null) {
            timerForFinish.cancel();
        }
    }

    /**
     * Only a pause that is not closing the screen (for example leaving the app) starts the
     * countdown; a pause after save or cancel starts none.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (!isFinishing()) {
            timerForFinish = new CountDownTimerForFinish(Constants.ActivityTimer.EDIT_ACTIVITY_PAUSE, this);
        }
    }

    /**
     * Plays the exit animation on every close, whether from save, cancel, back or the timer.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_y_buttom, R.anim.out_y_buttom);
    }

    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                save();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    };
    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
