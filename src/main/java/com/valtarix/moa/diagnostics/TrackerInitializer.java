/*
 * Records uncaught exceptions. init saves the current default handler and installs this singleton
 * in its place. On a crash, the stack trace is rendered into a string and reported to
 * StatisticsManager together with the exception's class name. When crash logging is enabled and
 * external storage is mounted, the trace is also appended to a time-stamped file. Control then
 * passes to the saved handler so normal crash handling still runs; a second init call would record
 * this object as the handler to delegate to.
 */
package com.valtarix.moa.diagnostics;

import android.content.Context;
import android.os.Environment;

import com.valtarix.moa.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackerInitializer implements Thread.UncaughtExceptionHandler {
    private static TrackerInitializer instance = new TrackerInitializer();
    private Context context;
    /**
     * Captured in init and called after reporting, so the previous handler still sees every crash.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static TrackerInitializer getInstance() {
        return instance;
    }

    private TrackerInitializer() {
    }

    public void init(Context context) {
        this.context = context;
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleThrowable(ex);
        // a plain JVM host has no default handler (Android always has one)
        if (this.defaultHandler != null) {
            this.defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    private boolean handleThrowable(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        reportThrowable(throwable);
        return true;
    }

    private void reportThrowable(Throwable throwable) {
        ByteArrayOutputStream buffer = null;
        PrintStream printStream = null;
        String error;
        try {
            // Printing into an in-memory buffer turns the trace into a String decoded with the
            // platform default charset.
            buffer = new ByteArrayOutputStream();
            printStream = new PrintStream(buffer);
            throwable.printStackTrace(printStream);
            byte[] data = buffer.toByteArray();
            error = new String(data);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, error is null and is still passed to reportException and saveToFile.
            error = null;
        } finally {
            try {
                if (printStream != null) {
                    printStream.close();
                }
                if (buffer != null) {
                    buffer.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reports before writing the file, so the report is made whether or not file logging is
        // enabled.
        StatisticsManager.getInstance().reportException(error, throwable.getClass().getName());
        saveToFile(error);
    }

    private void saveToFile(String logContent) {
        if (AppConfig.crashLogEnabled && Environment.getExternalStorageState().equals("mounted")) {
            String path = Environment.getExternalStorageDirectory().toString();
            // Locale.US keeps the timestamp digits ASCII on any device locale; with one-second
            // resolution, two crashes in the same second append to the same file, because the
            // writer opens in append mode.
            String fileName = "com.valtarix.moa/crash/moa_crash_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".txt";
            // Adds a "/" unless the path already ends with one, so "/storage/emulated/0" becomes
            // "/storage/emulated/0/com.valtarix.moa/crash/moa_crash_yyyy_MM_dd_HH_mm_ss.txt".
            if (path == null || !path.endsWith("/")) {
                fileName = path + "/" + fileName;
            } else {
                fileName = path + fileName;
            }
            File dir = new File(fileName).getParentFile();
            // The mkdirs result is not checked; if it fails, opening the writer below throws an
            // IOException, which is only printed.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileWriter writer = null;
            try {
                writer = new FileWriter(fileName, true);
                writer.write(logContent);
                writer.write("\r\n");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
}
