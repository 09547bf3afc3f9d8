package com.renvevel.aiproforremote.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.renvevel.aiproforremote.app.Application;

import java.lang.reflect.Method;

/**
 * The phone's Wi-Fi hotspot (the camera may join it instead of the phone joining the camera).
 */
public class WifiApAdmin {

    private static final String TAG = "WifiApAdmin";

    private final WifiManager mWifiManager;

    public WifiApAdmin(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Turns the hotspot on with the given configuration (null: the one saved on the phone) or
     * off. Uses WifiManager's hidden setWifiApEnabled; returns false where the system refuses it.
     */
    public boolean stratWifiAp(boolean enable, WifiConfiguration config) {
        try {
            if (enable) {
                // The hotspot and Wi-Fi client mode cannot run together.
                mWifiManager.setWifiEnabled(false);
            }
            Method method = mWifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            return (Boolean) method.invoke(mWifiManager, config, enable);
        } catch (Exception e) {
            Application.Logd(TAG, "stratWifiAp(" + enable + ") not possible: " + e);
            return false;
        }
    }
}
