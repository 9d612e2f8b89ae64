/*
 * Wraps the private "authorization" preferences file. init must run before any other method,
 * because every accessor uses the preferences field it sets. Writes use apply, so they are queued
 * to disk without blocking and without reporting failure.
 */
package ru.galrinia.smsactivate.system.authorization;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored sign-in: "apiKey", "userSession", "userID", "userName", "userCashBack" (written by
 * the sign-in, read by SplashActivity), the phone number and the free-box purchase flag.
 */
public class SystemAuthorization {
    public SharedPreferences preferences;

    public void init(Context context) {
        preferences = context.getSharedPreferences("authorization", Context.MODE_PRIVATE);
    }

    /** Signs out: wipes everything stored here. */
    public void clear() {
        // clear wipes every key in this file, including the phone and the free-box flag.
        preferences.edit().clear().apply();
    }

    public String getPhone() {
        // A missing value reads as a default: an empty string for the phone, and false for the
        // free-box flag.
        return preferences.getString("phone", "");
    }

    public void setPhone(String phone) {
        preferences.edit().putString("phone", phone).apply();
    }

    public void setAccountId(String accountId) {
        preferences.edit().putString("userID", accountId).apply();
    }

    public Boolean getFreeBoxPurchased() {
        return preferences.getBoolean("freeBoxPurchased", false);
    }

    public void setFreeBoxPurchased(boolean purchased) {
        preferences.edit().putBoolean("freeBoxPurchased", purchased).apply();
    }
}
