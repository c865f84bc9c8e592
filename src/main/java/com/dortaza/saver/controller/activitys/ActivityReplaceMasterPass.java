/*
 * Replaces the master password. The user enters the old password, a new one and its confirmation
 * in the login layout, and a background task re-saves all records under the new password. onCreate
 * wires the three digit fields, and it builds the custom keyboard only when RecordManager holds a
 * current master password; otherwise it finishes. OK on the custom keyboard or Done from the
 * editor calls startUpdate, which checks the old password, the new length and the match in that
 * order before starting Boot. Boot shows a progress wheel, runs updateAllRecord off the main
 * thread, then opens MainActivity or reports failure, and back is refused while it is loading.
 */
package com.dortaza.saver.controller.activitys;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.customs.CustomKeyboard;
import com.dortaza.saver.customs.CustomKeyboardView;
import com.dortaza.saver.customs.EditTextFormatted;
import com.dortaza.saver.model.checksum.CheckDigitException;
import com.dortaza.saver.model.managers.RecordManager;

import java.sql.SQLException;

public class ActivityReplaceMasterPass extends BaseActivity implements TextView.OnEditorActionListener, View.OnFocusChangeListener {

    private TextInputLayout cryptoKeyConfirmWrapper;
    private TextInputLayout cryptoKeyNewWrapper;
    private TextInputLayout cryptoKeyOldWrapper;
    private EditTextFormatted editTextNewKey;
    private EditTextFormatted editTextConfirmKey;
    private EditTextFormatted editTextOldKey;
    private Button ok;
    /**
     * Same four-digit minimum as the login screen, applied to the new password only.
     */
    public static final int MIN_PASSWORD_LENGTH = 4;
    private ScrollView scrollView;
    /**
     * One task instance per activity; onBackPressed reads its loading flag.
     */
    Boot boot = new Boot();
    private Activity currentActivity;
    /**
     * Static flag set by Boot only after a successful update, readable from other classes.
     */
    public static boolean replaceMasterPass = false;

    // Кастомная клавиатура
    private CustomKeyboardView keyboardView;
    private CustomKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enter animation pair; the finish override applies the exit pair.
        overridePendingTransition(R.anim.in_x, R.anim.out_x);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        currentActivity = this;

        scrollView = (ScrollView) findViewById(R.id.sv_login);

        cryptoKeyNewWrapper = (TextInputLayout) findViewById(R.id.ti_crypto_key_wrapper);
        editTextNewKey = (EditTextFormatted) cryptoKeyNewWrapper.getEditText();
        // The shared layout's first field is relabelled as the new password here.
        cryptoKeyNewWrapper.setHint(getResourcesString(R.string.hint_new_master_pass));
        editTextNewKey.setType(EditTextFormatted.TYPE_DIGITS);
        editTextNewKey.setMask(Constants.MaskForFormatted.MASK_MASTER_PASSWORD);

        editTextNewKey.setOnFocusChangeListener(this);
        editTextNewKey.setOnEditorActionListener(this);

        cryptoKeyConfirmWrapper = (TextInputLayout) findViewById(R.id.ti_crypto_key_wrapper_сonfirm);
        editTextConfirmKey = (EditTextFormatted) cryptoKeyConfirmWrapper.getEditText();
        editTextConfirmKey.setType(EditTextFormatted.TYPE_DIGITS);
        editTextConfirmKey.setOnFocusChangeListener(this);
        editTextConfirmKey.setMask(Constants.MaskForFormatted.MASK_MASTER_PASSWORD);
        editTextConfirmKey.setOnEditorActionListener(this);

        cryptoKeyOldWrapper = (TextInputLayout) findViewById(R.id.ti_old_crypto_key_wrapper);
        editTextOldKey = (EditTextFormatted) cryptoKeyOldWrapper.getEditText();
        editTextOldKey.setType(EditTextFormatted.TYPE_DIGITS);
        editTextOldKey.setMask(Constants.MaskForFormatted.MASK_MASTER_PASSWORD);
        editTextOldKey.setOnFocusChangeListener(this);
        editTextOldKey.setOnEditorActionListener(this);

        // Both extra fields are shown unconditionally, whereas the login screen shows the
        // confirmation only on a first run.
        cryptoKeyConfirmWrapper.setVisibility(View.VISIBLE);
        cryptoKeyOldWrapper.setVisibility(View.VISIBLE);

        scrollToBottom(scrollView);
        try {
            // A null master password or any exception finishes the screen before the keyboard is
            // built, leaving keyboardView unset.
            if (RecordManager.getInstance().getMasterPassword() != null)
                initKeyboard();
            else
                this.finish();
        } catch (Exception e) {
            this.finish();
        }
    }

    //---------------------------------------------------------------
    private void initKeyboard() {
        // Привязываем и управляем клавиатурой
        keyboardView = (CustomKeyboardView)
                findViewById(R.id.keyboard_view);
        keyboardView.setPreviewEnabled(false); // NOTE Do not show the preview balloons
        keyboardView.setActivity(this);
        keyboard = new CustomKeyboard(this, R.xml.keyboard);
        keyboardView.setKeyboard(keyboard);

        keyboardView.registerEditText(editTextNewKey);
        keyboardView.registerEditText(editTextOldKey);
        // All three fields are registered, including the old-password field, so one custom
        // keyboard serves them all.
        keyboardView.registerEditText(editTextConfirmKey);

        // Вешаем слушатели
        keyboardView.setOnKeyboardActionListener(keyboardActionListener);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Обработка нажатий на клавиатуру
    public KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            vib.vibrate(Constants.VibrateTime.VIB_TIME_KEYBOARD);
            View focusCurrent = getWindow().getCurrentFocus();
            EditText edittext = (EditText) focusCurrent;

            // Передаём нажатие как событие клавиши
            long eventTime = System.currentTimeMillis();
            // Same forwarding as on the login screen: each press reaches the focused field as a
            // key-down event before the special codes are checked.
            KeyEvent event = new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            dispatchKeyEvent(event);

            // Если нажали Ok
            if (primaryCode == 6) {
                // OK here starts the password change instead of a login check.
                startUpdate();
            }

            // Движение стрелками.
            // Влево
            if (primaryCode == 1
                    && edittext.getSelectionStart() != 0)
                edittext.setSelection(edittext.getSelectionStart() - 1);
            // Вправо
            if (primaryCode == 2
                    && edittext.getSelectionStart() < edittext.length())
                edittext.setSelection(edittext.getSelectionStart() + 1);
            // Переход к следующему полю
            if (primaryCode == 261)
                edittext.requestFocus(View.FOCUS_DOWN);
        }

        @Override
        public void onPress(int arg0) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeUp() {
        }
    };


    //-------------------------------------------------------------------------------------
    private void startUpdate() {
        // Each check runs only if the previous one passed, so a wrong old password leaves the
        // other fields' error state as it was after the last attempt.
        if (isOldPassValid()) { //  Старый пароль валиден
            if (isPasswordLengthValid()) { //  Если длина пароля удовлетворяет
                // Boot receives only the unmasked new password, as params[0].
                if (isPasswordsEquals()) //  Пароли равны
                    boot.execute(editTextNewKey.getTextWithoutMask());
                else {
                    cryptoKeyConfirmWrapper.requestFocus();
                    scrollView.scrollTo(0, scrollView.getBottom());
                }
            } else
                cryptoKeyNewWrapper.requestFocus();
        } else
            cryptoKeyOldWrapper.requestFocus();
    }

    private boolean isOldPassValid() {
        cryptoKeyOldWrapper.setErrorEnabled(false);
        // Plain string comparison of the unmasked digits with the master password held in
        // RecordManager.
        if (editTextOldKey.getTextWithoutMask().equals(RecordManager.getInstance().getMasterPassword()))
            return true;
        else {
            cryptoKeyOldWrapper.setError(getResourcesString(R.string.error_password_not_valid));
            return false;
        }
    }

    private boolean isPasswordLengthValid() {
        cryptoKeyNewWrapper.setErrorEnabled(false);
        // e.g. an unmasked entry of 123 is rejected here, while 1234 passes.
        if (editTextNewKey.getTextWithoutMask().length() >= MIN_PASSWORD_LENGTH)
            return true;
        else {
            cryptoKeyNewWrapper.setError(getResourcesString(R.string.error_password_to_short));
            return false;
        }
    }

    private boolean isPasswordsEquals() {
        cryptoKeyConfirmWrapper.setErrorEnabled(false);
        // Both sides are unmasked first, so mask characters never affect equality.
        if (editTextNewKey.getTextWithoutMask().equals(editTextConfirmKey.getTextWithoutMask()))
            return true;
        else {
            cryptoKeyConfirmWrapper.setError(getResourcesString(R.string.error_password_not_equals));
            return false;
        }
    }


    private void validator() {
        if (isOldPassValid()) //  Старый пароль валиден
            if (isPasswordLengthValid()) //  Если длина пароля удовлетворяет
                if (isPasswordsEquals()) { //  Пароли равны

                }
    }

    @Override
    public void onBackPressed() {
        // While Boot is loading, back only shows a short toast and the activity stays.
        if (!boot.loading)
            super.onBackPressed();
        else
            Toast.makeText(this, "Wait", Toast.LENGTH_SHORT).show();
    }

    private void hideKeyboard() {
        // Without a focused view there is no window token, and nothing is hidden.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Fields written in onPreExecute on the main thread are read in doInBackground, which
     * AsyncTask runs after onPreExecute.
     */
    class Boot extends AsyncTask<String, Integer, Void> {

        private final int START_PROGRESS = 1;
        private final int GONE_PROGRESS = 2;
        String currentLocale;
        boolean loading = false;
        /**
         * Replaced in onPreExecute by the RU and EN login-message counts, which updateAllRecord
         * receives with the new password.
         */
        String msgsRu = "1";
        String msgsEn = "1";
        boolean failed = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before any UI work, so back is refused from the moment the task starts.
            loading = true;
            //Показать прогресс
            findViewById(R.id.progress_wheel).setVisibility(View.VISIBLE);
            findViewById(R.id.fl_progress_wheel_container).setVisibility(View.VISIBLE);
            hideKeyboard();
            keyboardView.hideCustomKeyboard();
            currentLocale = getCurrentLocale();
            // The per-locale array lengths are read on the main thread before the background step;
            // the locale captured above is restored afterwards.
            msgsRu = String.valueOf(getLoginMsgs(Constants.SupportLocale.RU).length);
            msgsEn = String.valueOf(getLoginMsgs(Constants.SupportLocale.EN).length);
            setCurrentLocale(currentLocale);
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // Only SQLException and CheckDigitException are caught and mark failure; other
                // exception types are not caught here.
                RecordManager.getInstance().updateAllRecord(params[0], msgsRu, msgsEn);
            } catch (SQLException e) {
                e.printStackTrace();
                failed = true;
            } catch (CheckDigitException e) {
                e.printStackTrace();
                failed = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On failure the toast is shown and the activity finishes without changing
            // replaceMasterPass.
            if (failed) {
                // Back to the main screen, which stays under the old master password
                Toast.makeText(currentActivity, getResourcesString(R.string.error_master_pass_not_replaced), Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            // Set before MainActivity is started, so it is already true when that screen opens.
            replaceMasterPass = true;
            String[] msgs = getLoginMsgs();
            // Unlike login, the bound passed to getLoginMsg is the current locale's array length,
            // not a stored count.
            String msg = msgs[RecordManager.getInstance().getLoginMsg(msgs.length)];

            findViewById(R.id.progress_wheel).setVisibility(View.GONE);
            findViewById(R.id.fl_progress_wheel_container).setVisibility(View.GONE);
            // true marks the arrival from a password change; the login screen passes false.
            MainActivity.showActivity(currentActivity, msg,true);
            finish();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Masking with IME_MASK_ACTION keeps only the action bits, so Done is recognised even when
        // option flags are set in actionId.
        int result = actionId & EditorInfo.IME_MASK_ACTION;
        switch (result) {
            case EditorInfo.IME_ACTION_DONE:
                startUpdate();
                break;
            default:
                break;
        }
        // Returning false leaves the event to the default editor handling.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Runs for every finish call, including those in onCreate and Boot, replacing the default
        // exit transition.
        overridePendingTransition(R.anim.slide_in_x, R.anim.slide_out_x);
    }
}
