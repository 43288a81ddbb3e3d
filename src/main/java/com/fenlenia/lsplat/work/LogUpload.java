/*
 * Captures this process's own logcat output into timestamped files and hands out file paths for
 * upload. Files go under the app's external files directory, falling back to internal storage.
 * `init` must supply the `Context` before `start` or either upload method, since every path lookup
 * dereferences it. `start` launches a logcat child process that writes to a new file. `toUpload`
 * stops that child and returns the current file's path, while `toUploadPrevious` stops it and
 * lists every other file carrying the same prefix.
 */
package com.fenlenia.lsplat.work;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LogUpload {

    private static final LogUpload logUpload = new LogUpload();
    private static final String FILE_HEAD = "android_hsdb_";
    private String fileName = "";
    private volatile boolean isShouldWrite = false;
    private BufferedWriter bufferedWriter;
    private Process process;
    private Context context;
    private static final Object lock = new Object();
    private static volatile boolean hasSetTrack = false;
    private static boolean isSetLogListener = false;

    private LogUpload() {

    }

    public static  LogUpload getInstance() {
        return logUpload;
    }

    public void init(Context context) {
        this.context = context;
        if(!isSetLogListener) {
            isSetLogListener = true;
        }
    }

    public synchronized void start() {
        // Example: a timestamp of 1000 gives `android_hsdb_1000.txt`.
        fileName = FILE_HEAD + System.currentTimeMillis() + ".txt";
        isShouldWrite = true;
        String path = rootPath();
        File file = new File(path, fileName);
        try {
            // `--pid` limits capture to this app's process, and the child keeps writing until it
            // is destroyed. If `exec` throws, `process` keeps its previous value.
            process = Runtime.getRuntime().exec(new String[] { "logcat", "-f", file.getAbsolutePath(), "--pid=" + android.os.Process.myPid()});
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private String rootPath() {
        String path = "";
        try {
            // `getExternalFilesDir` can return null when external storage is unavailable. The
            // resulting exception is caught, and the internal files directory is used instead.
            path = context.getExternalFilesDir(null).getAbsolutePath();
        }catch (Exception e) {
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }

    public synchronized List<String> toUploadPrevious() {
        synchronized (lock) {
            isShouldWrite = false;
            Process logcat = process;
            if(logcat != null) {
                try {
                    logcat.destroy();
                }catch (Exception e) {

                }
            }
        }
        String path = rootPath();
        List<String> result = new ArrayList<>();
        File file = new File(path);
        File[] files = file.listFiles();
        if(files != null) {
            for (File child : files) {
                if(child.isFile()) {
                    String name = child.getName();
                    // Skips the current session's file, so after `start` only earlier sessions'
                    // logs are returned. If `start` never ran, `fileName` is empty and every
                    // prefixed file matches.
                    if(name.startsWith(FILE_HEAD) &&  !TextUtils.equals(name, fileName)) {
                        result.add(child.getAbsolutePath());
                    }
                }
            }
        }

        return result;
    }

    public synchronized String toUpload() {
        synchronized (lock) {
            isShouldWrite = false;
            Process logcat = process;
            if(logcat != null) {
                try {
                    logcat.destroy();
                }catch (Exception e) {

                }
            }
        }
        String path = rootPath();
        File file = new File(path, fileName);
        // The path is returned even if no file was written, for example when `exec` failed.
        return file.getAbsolutePath();
    }
}
