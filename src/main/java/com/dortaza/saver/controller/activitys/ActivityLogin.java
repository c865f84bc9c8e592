/*
 * Collects a numeric master password, plus a confirmation on the first run, and checks it against
 * a stored Verhoeff check digit before the data is loaded and decrypted and the main screen opens.
 * onCreate decides first-run mode by reading the stored login checksum. In that mode it reveals
 * the confirmation field and offers a help prompt, then wires a custom on-screen keyboard to both
 * fields. The keyboard listener forwards each key as a KeyEvent and calls validate on OK. On the
 * first run validate first stores per-locale message counts and the checksum; it then goes through
 * validatePass to login.
 */
package com.dortaza.saver.controller.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.customs.CustomKeyboard;
import com.dortaza.saver.customs.CustomKeyboardView;
import com.dortaza.saver.customs.EditTextFormatted;
import com.dortaza.saver.model.checksum.CheckDigit;
import com.dortaza.saver.model.checksum.verhoeff.Verhoeff;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.labels.ICheckSumAlgorithm;

import java.sql.SQLException;

/**
 * Uses members it does not declare, such as vib, getCurrentLocale, setCurrentLocale, getLoginMsgs,
 * getResourcesString, scrollToBottom and showHelp, so they come from BaseActivity or above.
 */
public class ActivityLogin extends BaseActivity implements TextView.OnEditorActionListener {

    /**
     * The one length bound for the first-run check and for every later login check, both through
     * isPasswordLengthValid.
     */
    public static final int MIN_PASSWORD_LENGTH = 4;

    private TextInputLayout cryptoKeyWrapper;
    private TextInputLayout cryptoKeyWrapperConfirm;
    private EditTextFormatted editTextKey;
    private EditTextFormatted editTextConfirmKey;
    private Button ok;
    private SharedPreferences sPref;
    /**
     * A key is accepted when the key followed by the stored checksum string passes this check
     * digit's isValid.
     */
    private CheckDigit checkDigit = Verhoeff.VERHOEFF_CHECK_DIGIT;
    private String currentLocale;
    private String[] msgs;
    /**
     * Count of login messages read back from the database in login, then passed to getLoginMsg to
     * pick an index into msgs.
     */
    private int sizeMsgs = 0;
    private String msg;
    /**
     * Set only at the end of login; onPause tests it before collapsing the first-run views and
     * hiding both keyboards.
     */
    private boolean loginIn;//Если true, уже аторизовался
    private ScrollView scrollView;
    private Activity currentActivity;
    /**
     * Static, so it holds the result from the most recent onCreate of any instance; it must be set
     * before the first-run branch below reads it.
     */
    public static boolean firstRunning = false;

    // Кастомная клавиатура
    private CustomKeyboardView keyboardView;
    private CustomKeyboard keyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Captured once: login uses it to choose the per-locale message count, and
        // createCheckSumInDb hands it back to setCurrentLocale after reading the EN and RU arrays.
        currentLocale = getCurrentLocale();
        firstRunning = isFirsRunning();
        currentActivity = this;

        scrollView = (ScrollView) findViewById(R.id.sv_login);
        cryptoKeyWrapper = (TextInputLayout) findViewById(R.id.ti_crypto_key_wrapper);
        editTextKey = (EditTextFormatted) cryptoKeyWrapper.getEditText();
        // Both fields accept digits only and show the master-password mask; getTextWithoutMask
        // later yields the bare digits that are checked and stored.
        editTextKey.setType(EditTextFormatted.TYPE_DIGITS);
        editTextKey.setMask(Constants.MaskForFormatted.MASK_MASTER_PASSWORD);

        cryptoKeyWrapperConfirm = (TextInputLayout) findViewById(R.id.ti_crypto_key_wrapper_сonfirm);
        editTextConfirmKey = (EditTextFormatted) cryptoKeyWrapperConfirm.getEditText();
        editTextConfirmKey.setType(EditTextFormatted.TYPE_DIGITS);
        editTextConfirmKey.setMask(Constants.MaskForFormatted.MASK_MASTER_PASSWORD);

        // With no usable stored checksum the password must be typed twice; msgs from strings_entry
        // is replaced in login before any message is picked from it.
        if (firstRunning) {
            cryptoKeyWrapperConfirm.setVisibility(View.VISIBLE);
            findViewById(R.id.first_login_manual).setVisibility(View.VISIBLE);
            msgs = getResources().getStringArray(R.array.strings_entry);
            firstRunMsg();
        }

        scrollToBottom(scrollView);

        // The custom keyboard is built and then hidden at once, and it stays hidden until
        // showCustomKeyboard runs.
        initKeyboard();
        hideCustomKeyboard();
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

        keyboardView.registerEditText(editTextKey);
        keyboardView.registerEditText(editTextConfirmKey);

        // Вешаем слушатели
        keyboardView.setOnKeyboardActionListener(keyboardActionListener);
        // Keeping the system soft input always hidden leaves the custom keyboard as the input for
        // these fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.
                SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Обработка нажатий на клавиатуру
    public KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            vib.vibrate(Constants.VibrateTime.VIB_TIME_KEYBOARD);
            // Precondition: focus is on a password field, since the cast and the arrow and
            // next-field branches below use edittext directly.
            View focusCurrent = getWindow().getCurrentFocus();
            EditText edittext = (EditText) focusCurrent;

            // Передаём нажатие как событие клавиши
            long eventTime = System.currentTimeMillis();
            KeyEvent event = new KeyEvent(eventTime, eventTime,
                    KeyEvent.ACTION_DOWN, primaryCode, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            // Dispatched before the special-code checks, so OK, arrows and next-field also reach
            // the focused view as ordinary key-down events.
            dispatchKeyEvent(event);

            //Если нажали Ok!
            if (primaryCode == 6) {
                // The key event is already dispatched when validate reads the fields.
                validate();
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
    private void validate() {
        // Errors from the previous attempt are cleared first, so only the check that fails on this
        // attempt shows a message.
        cryptoKeyWrapper.setErrorEnabled(false);
        cryptoKeyWrapperConfirm.setErrorEnabled(false);

        /** Если поле проверки ввода пароля видно, то надо проверит на верность и сраванение паролей.
         **/
        try {
            // Mismatch is tested before length: two differing entries get the mismatch error even
            // when both are short, and the too-short error appears only once they agree.
            String key = editTextKey.getTextWithoutMask();
            // Проверка на расхождение паролей
            if (firstRunning && cryptoKeyWrapperConfirm.getVisibility() == View.VISIBLE)//Первый запуск
                if (!key.equals(editTextConfirmKey.getTextWithoutMask())) {
                    cryptoKeyWrapperConfirm.requestFocus();
                    cryptoKeyWrapperConfirm.setError(getResourcesString(R.string.error_password_not_equals));
                    scrollView.scrollTo(0, scrollView.getBottom());
                    return;
                } else if (!isPasswordLengthValid(key)) {
                    cryptoKeyWrapper.requestFocus();
                    cryptoKeyWrapper.setError(getResourcesString(R.string.error_password_to_short));
                    scrollView.scrollTo(0, scrollView.getBottom());
                    return;
                } else {
                    // При первом запуске расчитываем сумму от главного ключа
                    createCheckSumInDb(key);
                    // Если предыдущие методы прошли успешно, применяем нажатие готово
                    validatePass(key);
                }
            else
                validatePass(key);

            // Очищаем поля ввода

            editTextKey.setText("");
            // Both fields are cleared on every path that does not return early, including a
            // rejected key in validatePass.
            editTextConfirmKey.setText("");

        } catch (Exception e) {
            // Any exception here, including SQLException from validatePass or
            // NumberFormatException from login, is only printed, and the fields are left
            // uncleared.
            e.printStackTrace();
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs only after a successful login; the first-run views are collapsed so a later return
        // to this instance shows the plain login form.
        if (loginIn) {
            if (cryptoKeyWrapperConfirm.getVisibility() == View.VISIBLE) {
                cryptoKeyWrapperConfirm.setVisibility(View.GONE);
                findViewById(R.id.first_login_manual).setVisibility(View.GONE);
            }
            hideKeyboard();
            hideCustomKeyboard();
        }
    }

    private void validatePass(String key) throws SQLException {
        // The stored checksum string is appended to the typed key; e.g. key 1234 with stored check
        // string d is valid only if 1234d passes the Verhoeff check.
        String result = RecordManager.getInstance().getLoginCheckSum();

        if (!isPasswordValid(key, result)) {
            vib.vibrate(Constants.VibrateTime.VIB_TIME_ERROR);
            cryptoKeyWrapper.requestFocus();

            cryptoKeyWrapper.setError(getResourcesString(R.string.error_password_not_valid));
            scrollView.scrollTo(0, scrollView.getBottom());
        } else {
            cryptoKeyWrapper.setErrorEnabled(false);
            // The field error is cleared before leaving for the main screen.
            login(key);
        }
    }

    // Проверка введенного пароля и проверка контрольной суммы.
    private boolean isPasswordValid(String key, String res) {
        // Length is tested first, so short keys never reach checkDigit.
        return isPasswordLengthValid(key) && checkDigit.isValid(key + res);
    }

    // Минимальной длина ключа
    private boolean isPasswordLengthValid(String key) {
        return key.length() >= MIN_PASSWORD_LENGTH;
    }


    private void login(String password) {
        String temp = null;
        try {
            // Decryption with the typed password runs before the message lookup; a SQLException
            // skips the lookup and leaves msgs and sizeMsgs as they were.
            RecordManager.getInstance().loadAndDecryptData(password);
            msgs = getLoginMsgs();
            temp = RecordManager.getInstance().getLocaleMsgsSize(currentLocale);
            // An empty count for the current locale falls back to the EN count; a count parseInt
            // cannot read throws NumberFormatException, which validate catches.
            if (temp.equals(""))
                temp = RecordManager.getInstance().getLocaleMsgsSize(Constants.SupportLocale.EN);
            sizeMsgs = Integer.parseInt(temp);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // getLoginMsg(sizeMsgs) returns an index into msgs, so the stored count must not exceed
        // the current locale's array length.
        msg = msgs[RecordManager.getInstance().getLoginMsg(sizeMsgs)];
        MainActivity.showActivity(currentActivity, msg, false);
        // Set after MainActivity is started but before this activity's onPause runs, so onPause
        // already sees it.
        loginIn = true;
    }

    private void createCheckSumInDb(String key) {
        try {
            // Stores the EN and RU message-array lengths as strings; login reads them back through
            // getLocaleMsgsSize.
            RecordCreator.getInstance().createLoginMsgData(String.valueOf(getLoginMsgs(Constants.SupportLocale.EN).length), Constants.SupportLocale.EN);
            RecordCreator.getInstance().createLoginMsgData(String.valueOf(getLoginMsgs(Constants.SupportLocale.RU).length), Constants.SupportLocale.RU);
            // Restores the locale captured in onCreate after the two per-locale reads.
            setCurrentLocale(currentLocale);
            // Written last, so if an earlier step throws no checksum is created; the failure is
            // only printed and validate still calls validatePass.
            RecordCreator.getInstance().createCheckSum(key, ICheckSumAlgorithm.VERHOEFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideKeyboard() {
        // The window token comes from the focused view; with nothing focused the system keyboard
        // is left as it is.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void firstRunMsg() {
        // The positive button opens help through showHelp; the negative button has no listener and
        // only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(getResourcesString(R.string.alert_first_launch_msg));

        builder.setPositiveButton(getResourcesString(R.string.alert_read),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        showHelp();
                    }
                });
        builder.setNegativeButton(getResourcesString(R.string.alert_no), null);

        // Alert
        builder.show();
    }

    public boolean isFirsRunning() {
        // Stays true only if the checksum lookup throws, including when a null result makes
        // length() throw; any string result, even empty, satisfies length() >= 0 and turns it
        // false.
        boolean result = true;
        try {
            if (RecordManager.getInstance().getLoginCheckSum().length() >= 0) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (event.getKeyCode()) {
            case EditorInfo.IME_ACTION_DONE:
                validate();
                break;
            default:
                break;
        }
        // Returning false leaves the editor event unconsumed.
        return false;
    }

    public void hideCustomKeyboard() {
        // Hidden and disabled together; isCustomKeyboardVisible tests only the visibility.
        keyboardView.setVisibility(View.GONE);
        keyboardView.setEnabled(false);

    }

    // Показать кастомную клавиатуру
    public void showCustomKeyboard(View v) {
        keyboardView.setVisibility(View.VISIBLE);
        keyboardView.setEnabled(true);
        // Hides the system keyboard for v's window; with a null v only the custom keyboard is
        // shown.
        if (v != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // Клавиатура видна?
    public boolean isCustomKeyboardVisible() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    // Если кастомная клавиатура видна, сначала скрываем её
    @Override
    public void onBackPressed() {
        // Back first closes a visible custom keyboard; only a press with it hidden finishes the
        // activity.
        if (isCustomKeyboardVisible())
            hideCustomKeyboard();
        else
            this.finish();
    }
}
