package com.renvevel.aiproforremote.function;

import android.os.Environment;

import com.renvevel.aiproforremote.app.Application;
import com.renvevel.aiproforremote.app.GlobalConstant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Files on the phone's storage: the app's folders under the external storage root and the
 * videos downloaded from the camera.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";
    /** The log pushed to the camera before a firmware package, kept in the download folder. */
    private static final String UPDATE_LOG_NAME = "android_update.txt";

    private static FileUtils instance;

    public FileUtils() {
    }

    public static synchronized FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /** The external storage root, ending with "/". */
    public String getSDPATH() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }

    public boolean externalIsExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The download, event, update and cache folders. */
    public void createDefaultDir() {
        String root = getSDPATH();
        String[] dirs = {GlobalConstant.FILEDOWN_PATH, GlobalConstant.FILEDOWN_EMER_PATH,
                GlobalConstant.FILEDOWN_PATH_UPDATE, GlobalConstant.FILEDOWN_PATH_UPDATE2,
                GlobalConstant.FILEDOWN_PATH_CACHE};
        for (String dir : dirs) {
            new File(root + dir).mkdirs();
        }
    }

    /** The update log in the download folder, created empty when missing. */
    public void createDefaultFile() {
        File file = new File(getSDPATH() + GlobalConstant.FILEDOWN_PATH + UPDATE_LOG_NAME);
        try {
            if (file.getParentFile().isDirectory() && !file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Application.Loge(TAG, "createDefaultFile: " + e);
        }
    }

    public boolean isFilePathExist(String path) {
        return new File(path).exists();
    }

    /** The size in bytes, 0 when the file is missing. */
    public long getFileSize(String path) {
        return new File(path).length();
    }

    /**
     * Whether an old-397 firmware package is on the phone: the zip download unpacks into one
     * folder per product under the update folder (update/<product>/<package>).
     */
    public boolean searchUpdatePacket() {
        File[] products = new File(getSDPATH() + GlobalConstant.FILEDOWN_PATH_UPDATE).listFiles();
        if (products == null) {
            return false;
        }
        for (File product : products) {
            String[] packages = product.list();
            if (product.isDirectory() && packages != null && packages.length > 0) {
                return true;
            }
        }
        return false;
    }

    /** Deletes a file, or a folder with everything in it. */
    public void RecursionDeleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    RecursionDeleteFile(child);
                }
            }
        }
        file.delete();
    }

    /** Adds the paths of the downloaded videos ending with suffix, newest first. */
    public void getLocalFile(List<String> out, String suffix) {
        listFiles(GlobalConstant.getFileDownPath(), out, suffix);
    }

    /** Adds the paths of the downloaded event videos ending with suffix, newest first. */
    public void getLocalUrgentVideo(List<String> out, String suffix) {
        listFiles(GlobalConstant.getFileDownEmerPath(), out, suffix);
    }

    private void listFiles(String dir, List<String> out, String suffix) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        List<File> found = new ArrayList<File>();
        for (File f : files) {
            if (f.isFile() && f.getName().endsWith(suffix)) {
                found.add(f);
            }
        }
        Collections.sort(found, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File f : found) {
            out.add(f.getPath());
        }
    }
}
