package com.dortaza.saver;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.dortaza.saver.controller.activitys.ActivityLogin;

import org.junit.Test;

/** Starts the app: the launcher activity on an empty database opens in first-run mode. */
public class StartTest extends AppTest {

    @Test
    public void launcherStartsInFirstRunMode() {
        ActivityLogin login = startLogin();

        assertEquals(View.VISIBLE, login.findViewById(R.id.ti_crypto_key_wrapper_сonfirm).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.first_login_manual).getVisibility());
        assertEquals(string(R.string.alert_first_launch_msg), dialogMessage());
    }
}
