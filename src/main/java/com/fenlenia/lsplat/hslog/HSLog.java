package com.fenlenia.lsplat.hslog;

import android.util.Log;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Log facade of the player and SDK modules (also reached by reflection from the own and iot
 * modules). While enabled, each message goes to logcat, to the day's app log file
 * (okhttp_network_log_yyyy-MM-dd.txt in FileManager's cache folder, the file the user experience
 * screen shares; the own module's HTTP log comes through here) and to the adapter, if one is set;
 * the FileUploader's adapter writes them to its xlog file.
 */
public class HSLog {

    private static final String DEFAULT_TAG = "HSLog";

    private static volatile boolean logEnable = false;

    private static volatile LogAdapter logAdapter;

    private static final ExecutorService fileWriter = Executors.newSingleThreadExecutor();

    public interface LogAdapter {
        void print(int level, String tag, String msg);
    }

    private HSLog() {
    }

    public static void setLogAdapter(LogAdapter adapter) {
        logAdapter = adapter;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static boolean enable() {
        return logEnable;
    }

    public static void d(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    /**
     * A format that does not match its arguments is logged unformatted.
     */
    public static void d(String format, Object... args) {
        if (!logEnable) {
            return;
        }
        String msg = format;
        try {
            msg = String.format(format, args);
        } catch (Exception ignore) {
        }
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int level, String tag, String msg) {
        if (!logEnable) {
            return;
        }
        String text = String.valueOf(msg);
        Log.println(level, tag, text);
        writeFile(level, tag, text);
        LogAdapter adapter = logAdapter;
        if (adapter != null) {
            adapter.print(level, tag, text);
        }
    }

    private static void writeFile(final int level, final String tag, final String text) {
        if (AppWorkCore.getInstance().getApplicationContext() == null) {
            return;
        }
        final Date now = new Date();
        fileWriter.execute(new Runnable() {
            @Override
            public void run() {
                String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
                String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
                File file = new File(FileManager.getCacheFileDir(), "okhttp_network_log_" + day + ".txt");
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.write(time + " " + level + " " + tag + ": " + text + "\n");
                } catch (IOException ignored) {
                }
            }
        });
    }
}
