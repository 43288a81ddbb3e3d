package com.longse.lsapc.lsacore.sapi.log;

import android.util.Log;

/**
 * The older core library's log: KLog.getInstance().d(format, args).tag(tag).print(). A line is
 * formatted with String.format (unformatted when the format does not match its arguments) and
 * written to logcat when printed, under the same switch as the base library's log
 * (com.talroria.appbaselib.log.KLog.enable()).
 */
public class KLog {

    private static final String TAG = "KLog";

    private static final KLog ourInstance = new KLog();

    private KLog() {
    }

    public static KLog getInstance() {
        return ourInstance;
    }

    public Line d(String format, Object... args) {
        String msg = String.valueOf(format);
        if (format != null && args != null && args.length > 0) {
            try {
                msg = String.format(format, args);
            } catch (Exception e) {
                msg = format;
            }
        }
        return new Line(msg);
    }

    public static class Line {
        private final String msg;
        private String tag = TAG;

        private Line(String msg) {
            this.msg = msg;
        }

        public Line tag(String tag) {
            if (tag != null) {
                this.tag = tag;
            }
            return this;
        }

        public void print() {
            if (com.talroria.appbaselib.log.KLog.enable()) {
                Log.d(tag, msg);
            }
        }
    }
}
