/*
 * Counts down from the given time as soon as it is constructed and, when the count ends, finishes
 * the Activity it was given. Ticks come every 10 ms but do nothing, so the only effect is at the
 * end. Calling cancel() before then stops it.
 */
package com.dortaza.saver.controller;

import android.app.Activity;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;

import java.util.List;

public class CountDownTimerForFinish extends CountDownTimer {
    private Activity finishActivity;
    private List<Fragment> fragments;
    private int position;

    /**
     * Starts at once; the caller keeps the instance only to cancel it later.
     */
    public CountDownTimerForFinish(long millisInFuture, Activity finishActivity) {
        super(millisInFuture, 10);
        this.finishActivity = finishActivity;
        start();
    }

    public CountDownTimerForFinish(long millisInFuture, List<Fragment> fragments, int position) {
        super(millisInFuture, 10);
        this.fragments = fragments;
        this.position = position;
        start();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        if (finishActivity != null) {
            finishActivity.finish();
        }
    }
}
