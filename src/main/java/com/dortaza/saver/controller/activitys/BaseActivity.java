/*
 * Shared base of the app's screens: onCreate fetches the vibrator service for subclasses, and the
 * helpers read strings, switch the resource language, scroll a ScrollView to its end and show the
 * help dialog. getLoginMsgs(String) changes the configuration as a side effect, so every later
 * lookup uses that language until setCurrentLocale is called again.
 */
package com.dortaza.saver.controller.activitys;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ScrollView;

import com.dortaza.saver.R;

import java.util.Locale;

/**
 * Base of every screen: vibrator for the keyboards, resource strings, the language of the
 * resources, the entry phrases and the help dialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so it stays null until this class's onCreate has run.
     */
    protected Vibrator vib;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    public String getResourcesString(int id) {
        return getResources().getString(id);
    }

    public String getCurrentLocale() {
        return getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * Updates this activity's Resources configuration in place, so the change applies to every
     * later getResources() lookup, not just the next one.
     */
    public void setCurrentLocale(String locale) {
        Configuration configuration = getResources().getConfiguration();
        configuration.setLocale(new Locale(locale));
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    public String[] getLoginMsgs() {
        return getResources().getStringArray(R.array.strings_entry);
    }

    /**
     * Switches the resources to the given language; the caller restores its own afterwards.
     */
    public String[] getLoginMsgs(String locale) {
        setCurrentLocale(locale);
        return getLoginMsgs();
    }

    public void scrollToBottom(final ScrollView scrollView) {
        // Posted to the view's queue so the scroll runs after pending layout; ScrollView clamps a
        // scroll past its content to the last position.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, scrollView.getBottom());
            }
        });
    }

    public void showHelp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(getResourcesString(R.string.help));
        builder.setPositiveButton(getResourcesString(R.string.button_ok), null);
        builder.show();
    }
}
