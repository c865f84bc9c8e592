package com.dortaza.saver.customs;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The numeric keyboard of the master password screens, read from an xml keyboard layout.
 */
public class CustomKeyboard extends Keyboard {

    public CustomKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }
}
