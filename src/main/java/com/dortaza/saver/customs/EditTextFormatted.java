/*
 * A field that rebuilds its text from a digit mask: after every change the watcher strips all
 * non-digits and lays the digits back over the mask, so separators are inserted by the field and
 * cannot be typed or deleted on their own. getTextWithoutMask gives back the bare digits, and
 * setMask reformats whatever text is already there.
 */
package com.dortaza.saver.customs;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;

/**
 * EditText with an optional mask: d stands for one digit, any other character is a separator
 * put in between the digits. Without a mask it is a plain field.
 */
public class EditTextFormatted extends AppCompatEditText {

    public static final int TYPE_DIGITS = 1;

    private String mask;

    public EditTextFormatted(Context context) {
        super(context);
    }

    public EditTextFormatted(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextFormatted(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TYPE_DIGITS takes digits only; a hidden field stays hidden.
     */
    public void setType(int type) {
        if (type == TYPE_DIGITS) {
            setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
    }

    public void setMask(String mask) {
        // The watcher is added only when no mask was set before, so a second setMask call does not
        // add a second watcher; setText(getText()) then runs the watcher over the current text.
        if (this.mask == null) {
            addTextChangedListener(maskWatcher);
        }
        this.mask = mask;
        setText(getText());
    }

    public String getTextWithoutMask() {
        String text = getText().toString();
        return mask == null ? text : digitsOf(text);
    }

    private String digitsOf(CharSequence text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        return digits.toString();
    }

    /**
     * Walks the mask, taking the next digit at each d and copying any other character, and stops
     * as soon as the digits run out, so no separator trails: mask "dd/dd" with digits "072" gives
     * "0", "07", "07/", "07/2". Digits beyond the number of d characters are dropped.
     */
    private String format(String digits) {
        StringBuilder formatted = new StringBuilder();
        int index = 0;
        for (int i = 0; i < mask.length() && index < digits.length(); i++) {
            formatted.append(mask.charAt(i) == 'd' ? digits.charAt(index++) : mask.charAt(i));
        }
        return formatted.toString();
    }

    private final TextWatcher maskWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String formatted = format(digitsOf(s));
            // The text is written only when it differs; that replace fires this watcher again, and
            // on the second pass the text already matches, which ends the cycle.
            if (!formatted.contentEquals(s)) {
                // The digits-only filters would drop the separators again.
                InputFilter[] filters = s.getFilters();
                s.setFilters(new InputFilter[0]);
                s.replace(0, s.length(), formatted);
                // The field's own filters go back in place right after the replace.
                s.setFilters(filters);
            }
        }
    };
}
