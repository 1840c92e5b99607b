package com.nortedor.npca.utilities;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Keeps the session (signed-in state, mobile number) and the device token across restarts.
 */
public class AppController extends Application {
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("session", MODE_PRIVATE);
        // No push service here: the device token is made once and kept, standing in for one.
        if (getAuthToken() == null) {
            preferences.edit().putString("authToken", UUID.randomUUID().toString()).apply();
        }
    }

    public boolean isSignedIn() {
        return preferences.getBoolean("signedIn", false);
    }

    public void setSignedIn(boolean signedIn) {
        preferences.edit().putBoolean("signedIn", signedIn).apply();
    }

    public String getMobileNo() {
        return preferences.getString("mobileNo", "");
    }

    public void setMobileNo(String mobileNo) {
        preferences.edit().putString("mobileNo", mobileNo).apply();
    }

    public String getAuthToken() {
        return preferences.getString("authToken", null);
    }

    public void clearSession() {
        preferences.edit().remove("signedIn").remove("mobileNo").apply();
        AppConstants.currentUser = null;
    }
}
