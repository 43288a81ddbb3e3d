package com.tencent.mars.xlog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Replacement for Tencent Mars xlog's Xlog (not served by Maven Central), in plain Java: open()
 * starts an appender that adds lines to the file logDir/namePrefix.xlog, as plain UTF-8 text (no
 * compression or encryption, which the app switches off anyway); an Xlog set in Log writes to it.
 */
public class Xlog {
    private static final String[] LEVELS = {"V", "D", "I", "W", "E", "F"};

    private static Writer writer;
    private static int minLevel;

    public static class XLogConfig {
        public int level;
        public int mode;
        public String logdir;
        public String nameprefix;
        public String pubkey;
        public int compressmode;
        public int compresslevel;
        public String cachedir;
        public int cachedays;
    }

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String namePrefix, String pubKey) {
        close();
        minLevel = level;
        File dir = new File(logDir);
        dir.mkdirs();
        try {
            writer = new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(new File(dir, namePrefix + ".xlog"), true), StandardCharsets.UTF_8));
        } catch (IOException e) {
            writer = null;
        }
    }

    static synchronized void flush() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException ignored) {
            }
        }
    }

    static synchronized void close() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    /** Adds one line to the open file, if there is one and the level is not below the opened one. */
    void write(int level, String tag, String msg) {
        synchronized (Xlog.class) {
            if (writer == null || level < minLevel) {
                return;
            }
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            try {
                writer.write("[" + LEVELS[Math.max(0, Math.min(level, LEVELS.length - 1))] + "][" + time + "][" + tag + "] "
                        + msg + "\n");
            } catch (IOException ignored) {
            }
        }
    }
}
