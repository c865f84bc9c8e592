package com.dortaza.saver.controller.fragments;

import android.support.v4.app.Fragment;

/**
 *
 * This class implements an Base fragments of application.
 * Class extends FragmentV4 and implements UpdateableFragment.
 *
 */

public class BaseFragment extends Fragment implements UpdateableFragment{

    public BaseFragment() {
    }

    /**
     * Needs an attached activity: getActivity() returns null before attach and after detach.
     */
    public String getResourcesString(int id){
        return getActivity().getResources().getString(id);
    }

    public void update(){}

    public void collapse(){}

}
