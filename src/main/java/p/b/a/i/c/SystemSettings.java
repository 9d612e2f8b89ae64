/*
 * Thin accessor over the default SharedPreferences. init must run before any getter or setter,
 * because preferences stays null until then.
 */
package p.b.a.i.c;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's settings, kept in the default shared preferences (where WelcomeWindowsActivity
 * stores "welcomeWindows").
 */
public class SystemSettings {
    public SharedPreferences preferences;

    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** 0 - system theme, 1 - day theme, 2 - night theme. */
    public Integer getTheme() {
        return preferences.getInt("theme", 0);
    }

    public void setTheme(Integer theme) {
        // apply writes to disk in the background, but getTheme in this process sees the new value
        // at once.
        preferences.edit().putInt("theme", theme).apply();
    }

    public Boolean getAutoTransitionNumber() {
        // Both switches default to false when they were never set.
        return preferences.getBoolean("autoTransitionNumber", false);
    }

    public Boolean getAutoTwoSms() {
        return preferences.getBoolean("autoTwoSms", false);
    }
}
