package com.renvevel.aiproforremote.function;

import android.content.Context;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.GlobalConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Which of the camera's files are already on the phone. The camera lists its files in record
 * txt files (one name or path a line); the phone's copies are in the download folder, or in the
 * event folder when isEmer.
 */
public class FileDb {

    private static final String TAG = "FileDb";

    private final boolean isEmer;

    public FileDb(Context context, boolean isEmer) {
        this.isEmer = isEmer;
    }

    /** The names listed in the record txt at recordPath that are already downloaded. */
    public List<String> queryLocalDb(String recordPath) {
        List<String> local = new ArrayList<String>();
        String content = UtilAssist.ReadTxtFile(recordPath);
        if (content == null) {
            return local;
        }
        String dir = isEmer ? GlobalConstant.getFileDownEmerPath() : GlobalConstant.getFileDownPath();
        for (String line : content.split("\n")) {
            String name = line.replace("\r", "").trim();
            name = name.substring(name.lastIndexOf("/") + 1);
            if (!name.isEmpty() && new File(dir + name).exists()) {
                local.add(name);
            }
        }
        Application.Logd(TAG, recordPath + ": " + local.size() + " on the phone");
        return local;
    }
}
