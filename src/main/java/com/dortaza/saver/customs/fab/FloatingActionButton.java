package com.dortaza.saver.customs.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A floating action button of the main screen.
 */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
