/*
 * Static helpers that write error and debug messages to the Android log under one shared tag.
 */
package com.dortaza.saver.model;

import android.util.Log;

public class Logger {

    private static final String TAG = "masterkey";

    public static void e(Exception e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static void d(String msg){
        Log.d(TAG, msg);
    }

    public static void e(String msg, Exception e){
        Log.e(TAG, msg, e);
    }

}
