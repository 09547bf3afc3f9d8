/*
 * A process-wide singleton that init installs as the default uncaught-exception handler,
 * remembering whichever handler was installed before it. On a crash, uncaughtException first
 * writes a log with the time, app package and version, device model, SDK level, thread name and
 * stack trace. It then passes the same thread and exception to the remembered handler, so the
 * usual crash behaviour still follows. With the default empty directory the log lands straight in
 * the external storage root.
 */
package com.renvevel.aiproforremote.function;

import android.content.Context;
import android.os.Build;

import com.renvevel.aiproforremote.app.Application;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a log of an uncaught exception into a folder under the external storage root, then
 * hands the exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;

    private String directory = "";
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /** The folder for crash logs, relative to the external storage root (e.g. "/Auspi_Exception"). */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void init(android.app.Application application) {
        context = application;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Guards against a second init: without it defaultHandler would become this handler, and
        // uncaughtException would call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeLog(thread, ex);
        // Null when no handler was set before init, or when init never ran; the log is still
        // written, but the exception goes no further.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /** The log file written, or null when it could not be written. */
    File writeLog(Thread thread, Throwable ex) {
        // The name has second precision, crash-yyyyMMdd-HHmmss.log, so two crashes in the same
        // second write to the same file and the later one replaces the earlier.
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
        File dir = new File(FileUtils.getInstance().getSDPATH() + directory);
        File file = new File(dir, "crash-" + time + ".log");
        StringWriter trace = new StringWriter();
        ex.printStackTrace(new PrintWriter(trace));
        FileWriter writer = null;
        try {
            // The mkdirs result is not checked; if the folder still does not exist, the FileWriter
            // below throws and the catch returns null.
            dir.mkdirs();
            writer = new FileWriter(file);
            writer.write("time=" + time + "\n");
            writer.write("app=" + (context == null ? "" : context.getPackageName()) + " "
                    + UtilAssist.getVersion() + "\n");
            writer.write("device=" + Build.MANUFACTURER + " " + Build.MODEL + " sdk "
                    + Build.VERSION.SDK_INT + "\n");
            writer.write("thread=" + thread.getName() + "\n\n");
            writer.write(trace.toString());
            // The finally block still runs after this return, closing and so flushing the writer;
            // an IOException from close is swallowed.
            return file;
        } catch (IOException e) {
            Application.Loge(TAG, "crash log not written: " + e);
            return null;
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
