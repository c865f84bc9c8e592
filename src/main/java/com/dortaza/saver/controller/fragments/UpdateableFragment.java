package com.dortaza.saver.controller.fragments;

/**
 *
 * This interface describes a fragment that can be updated and collapsed.
 *
 */

public interface UpdateableFragment {
    /**
     * Reloads the shown records. BaseFragment makes both methods no-ops by default.
     */
    public void update();
    public void collapse();

}
