/*
 * A singleton over one private SharedPreferences file named by PREF_NAME, fetched from the
 * Application on each call rather than held. Getters return the default when a key is absent.
 * Setters use apply, which changes the in-memory value at once and writes to disk in the
 * background.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvevel.aiproforremote.app.Application;

/**
 * The app's settings file: boolean and String values by key (e.g. "isRenvevelDVR",
 * "isUseSDCard", "upload_auto", "newest_ver"). SharedPreferencesDeal uses the same file.
 */
public class SharedPreferencesDealRemote {

    static final String PREF_NAME = "aipro_settings";

    private static SharedPreferencesDealRemote instance;

    public static synchronized SharedPreferencesDealRemote getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesDealRemote();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        return Application.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getKeyValue(String key, boolean defValue) {
        // getBoolean throws ClassCastException if the key holds a String stored by the String
        // overload, and getString does the same the other way round.
        return getPreferences().getBoolean(key, defValue);
    }

    public String getKeyValue(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void setKeyValue(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void setKeyValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
