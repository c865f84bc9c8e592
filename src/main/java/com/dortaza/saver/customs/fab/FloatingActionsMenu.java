package com.dortaza.saver.customs.fab;

import android.content.Context;
import android.util.AttributeSet;

import com.dortaza.saver.controller.adapters.ComplexRecyclerViewAdapter;

/**
 * A menu of floating action buttons joined to a list: opening the menu closes the list's open
 * row, and the list collapses the menu when a row opens.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    private ComplexRecyclerViewAdapter adapter;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ComplexRecyclerViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void expand() {
        super.expand();
        if (adapter != null) {
            adapter.hideExpPart();
        }
    }
}
