/*
 * A singleton that forwards boolean reads and writes to SharedPreferencesDealRemote, so both
 * classes see the same value for a key.
 */
package com.renvevel.aiproforremote.function;

/**
 * Boolean settings by key ("isRenvevelDVR", "isUseSDCard"), kept in the settings file of
 * SharedPreferencesDealRemote.
 */
public class SharedPreferencesDeal {

    private static SharedPreferencesDeal instance;

    public static synchronized SharedPreferencesDeal getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesDeal();
        }
        return instance;
    }

    /**
     * defValue comes back when the key was never set.
     */
    public boolean getKeyValue(String key, boolean defValue) {
        return SharedPreferencesDealRemote.getInstance().getKeyValue(key, defValue);
    }

    public void setKeyValue(String key, boolean value) {
        SharedPreferencesDealRemote.getInstance().setKeyValue(key, value);
    }
}
