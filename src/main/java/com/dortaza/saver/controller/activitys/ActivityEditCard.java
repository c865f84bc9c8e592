/*
 * Lets the user add, edit or scan a payment card record and validates its fields before saving.
 * onCreate sets up the formatted fields, and when RecordManager reports a master password,
 * initRecord picks a mode from the intent: edit loads and shows the record, add starts empty, and
 * scan launches card.io, whose result fills the fields in onActivityResult. The save button and
 * the keyboard Done action check the card number first, then save() checks name, holder, number
 * and expiry, creates or updates the record, and returns its id through sendResult. Focus changes
 * rerun the validators and scroll the form, and on the expiry field they open a month/year picker
 * dialog that writes MMYY back. Pausing without finishing starts a finish timer, and resuming
 * cancels it.
 */
package com.dortaza.saver.controller.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.controller.CountDownTimerForFinish;
import com.dortaza.saver.customs.EditTextFormatted;
import com.dortaza.saver.model.checksum.CheckDigitException;
import com.dortaza.saver.model.managers.RecordCreator;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;
import com.dortaza.saver.model.validator.CreditCardValidator;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.lang.reflect.Field;
import java.sql.SQLException;

/**
 * Acts as the editor-action and focus listener for its own fields, so onEditorAction and
 * onFocusChange branch on the action id or the view id.
 */
public class ActivityEditCard extends BaseActivity implements TextView.OnEditorActionListener, View.OnFocusChangeListener {
    /**
     * Created in onPause when the activity is not finishing and cancelled in onResume; it stays
     * null until the first pause.
     */
    private CountDownTimerForFinish timerForFinish;

    /**
     * True in add and scan modes, where save() creates a record instead of updating the loaded
     * one.
     */
    private boolean add = false;

    // initializing edit text fields
    private TextInputLayout nameWrapper, holderWrapper,
            panWrapper, pinWrapper, cvcWrapper, expDateWrapper;
    /**
     * pan, pin, cvc and expDate use digit masks, so getTextWithoutMask returns the raw digits that
     * are validated and stored.
     */
    private EditTextFormatted name, holder, pan, pin, cvc, expDate;
    /**
     * Loaded in edit mode and replaced by the record that save() creates or updates; sendResult
     * returns its id.
     */
    private Record record;

    // init field scroll view for focus and scroll after fill
    private ScrollView scrollView;

    // init field cancel and save button
    private Button saveButton, cancelButton;
    // error message
    private String errorMsg;

    /**
     * Set to true once a card.io result has filled the fields.
     */
    private boolean scan;
    /**
     * Read from the ACTION_FAVORITE extra, false by default, and passed to createCard for new
     * records only.
     */
    private boolean favorite;

    //scancard
    private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_y_buttom, R.anim.slide_out_y_buttom);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_card);

        favorite = getIntent().getBooleanExtra(Constants.ExtrasKey.ACTION_FAVORITE, false);
        // initializing scroll view for focus and scroll after fill
        scrollView = (ScrollView) findViewById(R.id.sv_card_edit);

        // initializing edit text wrappers for error handling and apply validation
        nameWrapper = (TextInputLayout) findViewById(R.id.ti_card_name_wrapper);
        holderWrapper = (TextInputLayout) findViewById(R.id.ti_card_holder_wrapper);
        panWrapper = (TextInputLayout) findViewById(R.id.ti_pan_wrapper);
        pinWrapper = (TextInputLayout) findViewById(R.id.ti_pin_wrapper);
        cvcWrapper = (TextInputLayout) findViewById(R.id.ti_cvc_wrapper);
        expDateWrapper = (TextInputLayout) findViewById(R.id.ti_exp_date_wrapper);

        // initializing card fields
        name = (EditTextFormatted) nameWrapper.getEditText();
        // The name field gets no focus listener, so only holder, number, PIN, CVC and expiry
        // trigger onFocusChange.
        name.setOnEditorActionListener(this);
        holder = (EditTextFormatted) holderWrapper.getEditText();
        holder.setOnEditorActionListener(this);
        holder.setOnFocusChangeListener(this);
        pan = (EditTextFormatted) panWrapper.getEditText();
        pan.setOnEditorActionListener(this);
        pan.setOnFocusChangeListener(this);
        // Each digit field gets its mask from Constants, and setDataInEditText sets the masks
        // again before filling in stored values.
        pan.setType(EditTextFormatted.TYPE_DIGITS);
        pan.setMask(Constants.MaskForFormatted.MASK_PAN);
        pin = (EditTextFormatted) pinWrapper.getEditText();
        pin.setOnEditorActionListener(this);
        pin.setOnFocusChangeListener(this);
        pin.setType(EditTextFormatted.TYPE_DIGITS);
        pin.setMask(Constants.MaskForFormatted.MASK_PIN);
        cvc = (EditTextFormatted) cvcWrapper.getEditText();
        cvc.setOnEditorActionListener(this);
        cvc.setOnFocusChangeListener(this);
        cvc.setType(EditTextFormatted.TYPE_DIGITS);
        cvc.setMask(Constants.MaskForFormatted.MASK_CVC);
        expDate = (EditTextFormatted) expDateWrapper.getEditText();
        expDate.setOnEditorActionListener(this);
        expDate.setOnFocusChangeListener(this);
        expDate.setType(EditTextFormatted.TYPE_DIGITS);
        expDate.setMask(Constants.MaskForFormatted.MASK_EXP_DATE);
        // checking that the master password exists
        try {
            // Without a master password the activity closes before a mode is chosen. Any exception
            // thrown by initRecord also ends in finish().
            if (RecordManager.getInstance().getMasterPassword() != null) {
                initRecord();
            } else {
                finish();
            }
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * initialization record
     */
    private void initRecord() {
        // get buttons
        saveButton = (Button) findViewById(R.id.bt_edit_save);
        cancelButton = (Button) findViewById(R.id.bt_edit_cancel);
        // add buttons listeners
        saveButton.setOnClickListener(saveOnClickListener);
        cancelButton.setOnClickListener(cancelOnClickListener);

        // A missing extras bundle or ACTION_KEY throws here and is caught in onCreate, which
        // finishes. An unknown value leaves add false and record null, so save() takes the create
        // branch.
        switch (getIntent().getExtras().getString(Constants.ExtrasKey.ACTION_KEY)) {
            case Constants.ExtrasKey.ACTION_KEY_EDIT:
                try {
                    // The RECORD_ID extra is read as 0 when absent; an SQLException while loading
                    // closes the activity.
                    record = RecordManager.getInstance().getRecordById(getIntent().getExtras().getLong(Constants.ExtrasKey.RECORD_ID));
                    setDataInEditText(record);
                    add = false;
                } catch (SQLException e) {
                    e.printStackTrace();
                    finish();
                }
                break;
            case Constants.ExtrasKey.ACTION_KEY_ADD:
                add = true;
                break;
            case Constants.ExtrasKey.ACTION_KEY_SCAN_CARD:
                // The scan runs as a separate activity and its result arrives later in
                // onActivityResult. Because add is already true, save() then creates a new record.
                startScan();
                add = true;
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancels the timer started in onPause, so whatever it does on expiry happens only if the
        // activity stays paused long enough.
        if (timerForFinish != null) {
            timerForFinish.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skipped while finishing, so closing the editor starts no timer. The timer gets this
        // activity and the EDIT_ACTIVITY_PAUSE duration.
        if (!isFinishing()) {
            timerForFinish = new CountDownTimerForFinish(Constants.ActivityTimer.EDIT_ACTIVITY_PAUSE, this);
        }
    }

    /**
     * save data
     */
    private void save() {
        // set error disable
        panWrapper.setErrorEnabled(false);
        // Clears earlier errors so that only errors from this pass stay visible. The
        // name/holder/number check that follows uses the masked number text, and only whether it
        // is empty matters.
        nameWrapper.setErrorEnabled(false);

        // check name, pan fields
        if (isHolderAndNameValid(holder.getText().toString(), name.getText().toString(), pan.getText().toString())) {
            // check expdate field
            if (isExpDateLengthValid(expDate.getTextWithoutMask())) {
                //add or edit record
                try {
                    // In add mode the button is disabled to stop a second create while this one
                    // runs. The catch blocks re-enable it on failure, and the validators re-enable
                    // it when they report an error.
                    if (add) {
                        saveButton.setEnabled(false);
                        createRecord();
                    } else if (record != null) {
                        // edit record in DB
                        record = RecordManager.getInstance().cardUpdate(record.getId(), name.getText().toString(), holder.getText().toString(),
                                pan.getTextWithoutMask(), pin.getTextWithoutMask(), cvc.getTextWithoutMask(), expDate.getTextWithoutMask());
                    } else {
                        // create new record in DB
                        createRecord();
                    }
                    // Reached only when the create or update returned without throwing. After an
                    // SQLException or CheckDigitException the activity stays open with the button
                    // enabled.
                    sendResult(record);

                } catch (SQLException e) {
                    e.printStackTrace();
                    saveButton.setEnabled(true);
                } catch (CheckDigitException e) {
                    e.printStackTrace();
                    saveButton.setEnabled(true);
                }
            } else {
                // The expiry was not empty and failed the length or month check.
                // isExpDateLengthValid has already set the error, and focus moves to the expiry
                // wrapper.
                expDateWrapper.requestFocus();
            }
        } else {
            // Name, holder and number were all empty, so the form scrolls back to the top and the
            // name wrapper, which now shows the error, gets focus.
            scrollView.scrollTo(0, scrollView.getTop());
            nameWrapper.requestFocus();
        }
    }

    /**
     * Validates the fields and scrolls to the focused one; opens the expiry date picker
     * when the expiry date field gets focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Runs both when a field gains focus and when it loses focus, for any of the five
        // listening fields, so errors update as the user moves between fields.
        validator();
        // switch text field focus
        // scroll and focus
        switch (v.getId()) {
            case R.id.et_edit_card_pan:
                // Entering or leaving the number field scrolls down to the bottom of the CVC
                // field.
                scrollView.scrollTo(0, cvc.getBottom());
                break;
            case R.id.et_edit_card_exp_date:
                // If the number is not empty and fails the validator, focus goes back to the
                // number field instead of opening the picker. An empty number still opens the
                // picker.
                if (isPanLengthValid(pan.getTextWithoutMask())) {
                    if (!isPanValid(pan.getTextWithoutMask())) {
                        panWrapper.requestFocus();
                    } else {
                        // The dialog builds and shows itself in its constructor; no reference is
                        // kept.
                        new ExpDateAddDialog(ActivityEditCard.this);
                    }
                } else {
                    new ExpDateAddDialog(ActivityEditCard.this);
                }
                scrollView.scrollTo(0, scrollView.getBottom());
                break;
            case R.id.et_edit_card_cvc:
                // CVC and PIN follow the same rule: a non-empty number that fails validation pulls
                // focus back, and otherwise the form scrolls to its bottom.
                if (isPanLengthValid(pan.getTextWithoutMask())) {
                    if (!isPanValid(pan.getTextWithoutMask())) {
                        panWrapper.requestFocus();
                    } else {
                        scrollView.scrollTo(0, scrollView.getBottom());
                    }
                } else {
                    scrollView.scrollTo(0, scrollView.getBottom());
                }
                break;
            case R.id.et_edit_card_pin:
                if (isPanLengthValid(pan.getTextWithoutMask())) {
                    if (!isPanValid(pan.getTextWithoutMask())) {
                        panWrapper.requestFocus();
                    } else {
                        scrollView.scrollTo(0, scrollView.getBottom());
                    }
                } else {
                    scrollView.scrollTo(0, scrollView.getBottom());
                }
                break;
        }
        // Reinstalls the listener that the picker dialog removes on OK, Cancel or dismissal. The
        // dialog's clicks come after this line runs, so the expiry field stays without a listener
        // until another field's focus change reaches here.
        expDate.setOnFocusChangeListener(this);
    }


    /**
     * Handles the keyboard actions of the text fields
     *
     * @param v
     * @param actionId
     * @param event
     * @return
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Masking with IME_MASK_ACTION keeps only the action bits of actionId and drops IME flag
        // bits, so flagged actions still match the cases below.
        switch (actionId & EditorInfo.IME_MASK_ACTION) {
            // Next needs no handling here; returning false leaves the focus move to the system.
            case EditorInfo.IME_ACTION_NEXT:
                break;
            case EditorInfo.IME_ACTION_DONE:
                // Applies the same gate as the save button: a non-empty number must pass the
                // validator before save(), and an empty number goes straight to save().
                if (pan.getTextWithoutMask().length() > 0) {
                    if (isPanLengthValid(pan.getTextWithoutMask())) {
                        if (isPanValid(pan.getTextWithoutMask())) {
                            save();
                        } else {
                            panWrapper.requestFocus();
                        }
                    } else {
                        panWrapper.requestFocus();
                    }
                } else {
                    save();
                }

                break;
        }
        // Returning false lets the default editor-action handling run as well.
        return false;
    }

    /**
     * @param pan   String
     * @return method checks the card number
     */
    public boolean isPanValid(String pan) {
        // Clears the number error and then checks the number with a new CreditCardValidator. On
        // failure it re-enables save and sets the error text, so the wrapper shows an error only
        // while the last check failed.
        boolean valid = true;
        panWrapper.setErrorEnabled(false);

        CreditCardValidator cardValidator = new CreditCardValidator();
        valid = cardValidator.isValid(pan); // pan isvalid
        if (!valid) {
            saveButton.setEnabled(true);
            panWrapper.setError(getResourcesString(R.string.error_pan_not_valid));
        }
        return valid;
    }

    /**
     * @param pan
     * @return method checks the card number length
     */
    public boolean isPanLengthValid(String pan) {
        boolean valid = true;
        panWrapper.setErrorEnabled(false);
        // Checks only for emptiness; any non-empty string passes, even a single digit.
        valid = pan.length() > 0; // length > 0
        return valid;
    }

    /**
     * @param exp
     * @return method checks the card expiration date
     */
    public boolean isExpDateLengthValid(String exp) {
        boolean valid = true;
        expDateWrapper.setErrorEnabled(false);
        // An empty expiry counts as valid, so a card can be saved without one. For example "0324"
        // passes, "1324" fails on month 13, and "032" fails on length.
        if (exp.length() > 0) {
            valid = exp.length() == 4;
            if (valid) {
                // Only the first two digits are checked, as a month from 1 to 12; the year digits
                // are not checked.
                int month = Integer.parseInt(exp.substring(0, 2));
                valid = month > 0 && month < 13;
            }
            if (!valid) {
                saveButton.setEnabled(true);
                expDateWrapper.setError(getResourcesString(R.string.error_exp_date_not_valid));
            }
        }
        return valid;
    }

    /**
     * @param holder
     * @param name
     * @param pan
     * @return method checks that at least one of holder, name or card number is filled in
     */
    public boolean isHolderAndNameValid(String holder, String name, String pan) {
        // Fails only when all three are empty; a card with just a number and no name or holder
        // passes.
        boolean valid = false;
        if (!(holder.length() > 0) && !(name.length() > 0) && !(pan.length() > 0)) {
            saveButton.setEnabled(true);
            nameWrapper.setError(getResourcesString(R.string.error_enter_holder_or_name));
        } else {
            valid = true;
            nameWrapper.setErrorEnabled(false);
        }
        return valid;

    }

    /**
     * validator method
     */
    private void validator() {
        // The && chain stops at the first failing check, so the later checks do not run and their
        // wrappers' error state stays as it was.
        boolean valid = isHolderAndNameValid(holder.getText().toString(), name.getText().toString(), pan.getTextWithoutMask())
                && isPanLengthValid(pan.getText().toString())
                && isPanValid(pan.getTextWithoutMask())
                && isExpDateLengthValid(expDate.getTextWithoutMask());
        if (valid) {
        }
    }

    /**
     * creates a new card record
     * @throws SQLException
     * @throws CheckDigitException
     */
    private void createRecord() throws SQLException, CheckDigitException {
        // The arguments are name, holder, expiry, number, PIN, CVC and the favorite flag, in that
        // order. Here the expiry comes before the number, while cardUpdate takes it last.
        record = RecordCreator.getInstance().createCard(name.getText().toString(), holder.getText().toString(), expDate.getTextWithoutMask(),
                pan.getTextWithoutMask(), pin.getTextWithoutMask(), cvc.getTextWithoutMask(), favorite);
    }


    /**
     * @param record sends the record id to the parent activity and finishes
     */
    private void sendResult(Record record) {
        Intent intent = new Intent();
        // The caller reads the saved record's id from the RECORD_ID extra.
        intent.putExtra(Constants.ExtrasKey.RECORD_ID, record.getId());
        // The result code is the caller's ACCOUNT_POSITION_IN_LIST extra, not RESULT_OK. A missing
        // extra gives 0, the same value as RESULT_CANCELED.
        setResult(getIntent().getExtras().getInt(Constants.ExtrasKey.ACCOUNT_POSITION_IN_LIST), intent);
        finish();
    }

    /**
     * @param record set data in all text fields by selected record
     */
    private void setDataInEditText(Record record) {
        // Each value is read from the record through RecordManager, and each digit field's mask is
        // set again just before its setText.
        name.setText(RecordManager.getInstance().getCardName(record));
        holder.setText(RecordManager.getInstance().getCardHolder(record));
        pin.setMask(Constants.MaskForFormatted.MASK_PIN);
        pin.setText(RecordManager.getInstance().getCardPin(record));
        pan.setMask(Constants.MaskForFormatted.MASK_PAN);
        pan.setText(RecordManager.getInstance().getCardPan(record));
        cvc.setMask(Constants.MaskForFormatted.MASK_CVC);
        cvc.setText(RecordManager.getInstance().getCardCvc(record));
        expDate.setMask(Constants.MaskForFormatted.MASK_EXP_DATE);
        expDate.setText(RecordManager.getInstance().getCardExpDate(record));
    }

    /**
     * Blocks save() when a non-empty number fails the card validator, leaving the error that
     * isPanValid set. An empty number is let through.
     */
    View.OnClickListener saveOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (pan.getTextWithoutMask().length() > 0) {
                if (isPanLengthValid(pan.getTextWithoutMask())) {
                    if (isPanValid(pan.getTextWithoutMask())) {
                        save();
                    } else {
                        panWrapper.requestFocus();
                    }
                } else {
                    panWrapper.requestFocus();
                }
            } else {
                save();
            }
        }
    };
    /**
     * listener buttons cancel clicked
     */
    View.OnClickListener cancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Finishes without calling setResult, so the caller receives the default canceled
            // result.
            finish();
        }
    };

    //scancard
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for any request code; only data that carries card.io's scan result is used, so a
        // cancelled scan leaves the form as it was.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard result = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            String numberCard = result.cardNumber;
            String holderName = result.cardholderName;
            String expDateYearString = "";
            String expDateMouthString = "";
            try {
                // Builds MMYY: month 7 gives "07", and year 2027 gives "27" through substring(2).
                // A year with fewer than three digits throws, and both parts fall back to empty.
                expDateMouthString = result.expiryMonth > 9 ? String.valueOf(result.expiryMonth) : "0" + String.valueOf(result.expiryMonth);
                expDateYearString = String.valueOf(result.expiryYear).substring(2);
            } catch (Exception e) {
                expDateMouthString = "";
                expDateYearString = "";
                e.printStackTrace();
            }

            // Name, PIN and CVC are reset to empty, while holder, number and expiry come from the
            // scan.
            name.setText("");
            holder.setText(holderName);
            pin.setText("");
            pan.setText(numberCard);
            cvc.setText("");
            expDate.setText(expDateMouthString + expDateYearString);
            scan = true;
        }
    }

    //scancard
    private void startScan() {
        Intent scanIntent = new Intent(ActivityEditCard.this, CardIOActivity.class);

        // Expiry is required and scanned, and the confirmation and manual-entry screens are
        // suppressed, so the result returns straight after a scan.
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, Color.parseColor("#FF5722"));
        scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        // The request code is 100, from MY_SCAN_REQUEST_CODE.
        startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
    }

    /**
     * Builds and shows the month/year picker as soon as it is constructed. onFocusChange creates a
     * new instance each time the expiry field's focus change passes the number check.
     */
    public class ExpDateAddDialog {
        private NumberPicker numberPickerMouth, numberPickerYear;
        private Context context;

        public ExpDateAddDialog(Context context) {
            this.context = context;
            create();
        }

        private void create() {
            // The cast requires an Activity context; the only caller passes this activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();

            View dialogView = inflater.inflate(R.layout.exp_date_picker, null);

            numberPickerMouth = (NumberPicker) dialogView.findViewById(R.id.np_mouth);
            numberPickerYear = (NumberPicker) dialogView.findViewById(R.id.np_year);
            // Blocking descendant focus keeps the pickers' inner text from taking focus, so values
            // change by scrolling the wheel.
            numberPickerMouth.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            setDividerColor(numberPickerMouth, Color.parseColor("#FF5722"));
            setDividerColor(numberPickerYear, Color.parseColor("#FF5722"));
            numberPickerYear.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            numberPickerMouth.setMinValue(1);
            numberPickerMouth.setMaxValue(12);
            // The year can only be picked from 2016 to 2099, the last year that two digits hold; a
            // stored year outside this range falls into the catch below or is adjusted by the picker.
            numberPickerYear.setMinValue(2016);
            numberPickerYear.setMaxValue(2099);
            if (expDate.getText().length() > 0) {

            }

            try {
                // Preloads the pickers from the current MMYY text; for example "0324" sets month 3
                // and year 2024. An empty or short expiry throws, and whatever was not set keeps
                // its earlier value.
                numberPickerMouth.setValue(Integer.parseInt(expDate.getTextWithoutMask().substring(0,2)));
                numberPickerYear.setValue(Integer.parseInt(expDate.getTextWithoutMask().substring(2,4))+2000);
            } catch (Exception e) {
            }


            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            // Add the buttons
            builder.setView(dialogView);
            builder.setNegativeButton(getResourcesString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Every way of closing the dialog removes the expiry field's focus listener,
                    // so the focus change that follows does not reopen the picker; onFocusChange
                    // restores it later.
                    expDate.setOnFocusChangeListener(null);
                }
            });
            builder.setPositiveButton(getResourcesString(R.string.button_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String expDatestringMouth = "";
                    String expDatestringYear = "";
                    // Builds MMYY, e.g. month 3 and year 2024 give "03" + "24" = "0324".
                    // Subtracting 2000 yields two digits for the whole 2016–2099 range.
                    expDatestringMouth = numberPickerMouth.getValue() > 9 ? String.valueOf(numberPickerMouth.getValue()) : "0" + String.valueOf(numberPickerMouth.getValue());
                    expDatestringYear = String.valueOf(numberPickerYear.getValue() - 2000);
                    expDate.setOnFocusChangeListener(null);
                    // The text is written after the listener is removed, so filling the field does
                    // not trigger the picker again.
                    expDate.setText(expDatestringMouth + expDatestringYear);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    expDate.setOnFocusChangeListener(null);
                }
            });


            // show() returns at once; the button and cancel callbacks run later on the UI thread.
            builder.show();
        }

        private void setDividerColor(NumberPicker picker, int color) {
            // Uses reflection to find NumberPicker's private mSelectionDivider field by name and
            // replaces the divider drawable with a solid colour. If no field has that name, the
            // picker is left unchanged.
            Field[] pickerFields = NumberPicker.class.getDeclaredFields();
            for (Field pf : pickerFields) {
                if (pf.getName().equals("mSelectionDivider")) {
                    pf.setAccessible(true);
                    try {
                        ColorDrawable colorDrawable = new ColorDrawable(color);
                        pf.set(picker, colorDrawable);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Stops after the first field with a matching name.
                    break;
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the exit animation on every finish() path here: cancel, a successful save, and
        // the startup failures.
        overridePendingTransition(R.anim.in_y_buttom, R.anim.out_y_buttom);
    }
}
