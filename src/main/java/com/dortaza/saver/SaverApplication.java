package com.dortaza.saver;

import android.app.Application;

import com.dortaza.saver.model.ormlite.HelperFactory;

/**
 * Opens the database helper when the app starts and releases it when the app ends.
 */
public class SaverApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        HelperFactory.setHelper(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        HelperFactory.releaseHelper();
        super.onTerminate();
    }
}
