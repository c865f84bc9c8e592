/*
 * Swaps the system keyboard for this view on chosen EditTexts: registerEditText hooks focus and
 * tap so either one shows this view and hides the soft input, and hideCustomKeyboard hides it
 * again. setActivity must be called before a registered field is focused or tapped, because
 * showCustomKeyboard reads the input method service from that activity.
 */
package com.dortaza.saver.customs;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the custom keyboard, instead of the system one, when a registered field gets focus or is
 * tapped.
 */
public class CustomKeyboardView extends KeyboardView {

    private Activity activity;

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void registerEditText(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        // The listener already on the field is kept, and the wrapper calls it after showing the
        // keyboard, on both gaining and losing focus, so registering does not replace it.
        final OnFocusChangeListener previous = editText.getOnFocusChangeListener();
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showCustomKeyboard(v);
                }
                if (previous != null) {
                    previous.onFocusChange(v, hasFocus);
                }
            }
        });
        // Tapping a field that already has focus fires no focus change, so the click listener is
        // what shows the keyboard again, for example after hideCustomKeyboard.
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomKeyboard(v);
            }
        });
    }

    public void showCustomKeyboard(View v) {
        setVisibility(View.VISIBLE);
        setEnabled(true);
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void hideCustomKeyboard() {
        setVisibility(View.GONE);
        setEnabled(false);
    }
}
