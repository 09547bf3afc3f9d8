package com.renvevel.aiproforremote.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import com.renvevel.aiproforremote.app.Application;

import java.io.File;

/**
 * Where downloads go: the phone's storage, or a removable SD card when the user chose it.
 */
public class StorageUtils {

    /** Offers "download to SD card" in the settings. */
    public static final boolean DEBUGSTORAGEFUNC = true;
    /** The user chose the SD card (setting "isUseSDCard"). */
    public static boolean isUseSDCard = false;
    /** The root of the SD card found by isHaveSDCard, or "". */
    public static String mSDCardPath = "";

    /**
     * Looks for a mounted removable card among the app's external folders and keeps its root in
     * mSDCardPath.
     */
    public static boolean isHaveSDCard(Context context) {
        if (context == null) {
            context = Application.getInstance();
        }
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        for (int i = 1; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                String path = dir.getPath();
                int index = path.indexOf("/Android/data/");
                mSDCardPath = index > 0 ? path.substring(0, index) : path;
                return true;
            }
        }
        mSDCardPath = "";
        return false;
    }
}
