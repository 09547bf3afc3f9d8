package com.renvevel.aiproforremote.app;

import android.util.Log;

/**
 * Application base: the app-wide log wrappers. A null tag (e.g. the canonical name of an
 * anonymous class) is logged under the class name of this application.
 */
public class BaseApplication extends android.app.Application {

    private static final String DEFAULT_TAG = "BaseApplication";

    public static void Logd(String tag, String msg) {
        Log.d(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
    }

    public static void Loge(String tag, String msg) {
        Log.e(tag == null ? DEFAULT_TAG : tag, String.valueOf(msg));
    }
}
