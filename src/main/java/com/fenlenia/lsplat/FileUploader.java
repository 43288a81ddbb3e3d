/*
 * Collects log lines from four hooks (the HSLog adapter, the ALog cloud hook, the linksdk ALog
 * dispatcher and an API-client request tracker) into numbered xlog files under a cache directory,
 * and uploads a file by issuing an HTTP request command. init must run first: it fixes the context
 * and directory and restores the persisted on/off switch, restarting capture if it was on. openLog
 * and start wipe the directory, open the first file and install the hooks; every hook funnels into
 * writeLog, which moves main-thread calls to a posted task before writeLogIml counts bytes. When
 * the count reaches 5 MiB the current file is flushed, the next numbered file opened and the
 * finished one uploaded. cancelAndExit stops capture, persists the off state and uploads the
 * current file; the static counters, file name and cancel flag are shared by all these paths.
 */
package com.fenlenia.lsplat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.tools.log.ILogDispatcher;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientImpl;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestWrapper;
import com.aliyun.iot.aep.sdk.apiclient.tracker.Tracker;
import com.aliyun.iot.aep.sdk.log.ALog;
import com.aliyun.iot.aep.sdk.log.IALogCloud;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.UuidUtils;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.Xlog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class FileUploader {
    /**
     * Created in the static block only after both native libraries load, so Xlog calls made
     * through the instance find them loaded.
     */
    private static final FileUploader fileUploader;

    static {
        System.loadLibrary("c++_shared");
        System.loadLibrary("marsxlog");
        fileUploader = new FileUploader();
    }

    private static final String PREFIX = "Android_";
    private static final String SUFFIX = ".xlog";
    /**
     * 5 * 1024 * 1024 = 5,242,880, compared against the UTF-8 byte count of lines handed to xlog,
     * not the size of the file on disk.
     */
    private static final long LIMIT = 1024 * 1024 * 5;
    /**
     * Request code passed with each upload command so its result can be told apart from other HTTP
     * requests.
     */
    private static final int LOG_UPLOAD_CMD = 504311;
    /**
     * Empty until init resolves the cache directory; volatile because start and upload read it on
     * other threads.
     */
    private static volatile String rootDir = "";
    /**
     * Numeric suffix of the next file name; start resets it to 1 and createNewFile takes it with
     * getAndIncrement, so files run _1, _2, _3 within a session.
     */
    private static final AtomicInteger fileNumber = new AtomicInteger(1);
    /**
     * Bytes written since the current file was opened; reset whenever createNewFile opens a new
     * file.
     */
    private static final AtomicLong fileWriteSize = new AtomicLong(0L);
    /**
     * Name prefix of the file xlog is writing to now; replaced only inside synchronized paths
     * (start and the rollover block) and used by upload to find the file.
     */
    private static String currentFileName;
    /**
     * Read without a lock at the top of writeLogIml so lines arriving after cancelAndExit are
     * dropped at once.
     */
    private static volatile boolean canceled = false;
    private Context context;

    /**
     * Private preferences file that persists the on/off switch across restarts.
     */
    private static final String PREFS_FILE = "log_sta_hs2006.xml";

    /**
     * Keeps the tracker from being registered twice with the API client.
     */
    private boolean hasSetTrack = false;
    private static final String PREFS_LOG_STATUS = "log_status";
    /**
     * In-memory switch, loaded from preferences in init and flipped by openLog and cancelAndExit.
     */
    private boolean logStatus = false;

    private FileUploader() {
    }

    /**
     * Must run before any other instance method, because context and rootDir are only set here.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        File logDir;
        try {
            File external = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable, so the internal
            // files directory is used instead.
            logDir = new File(external != null ? external : context.getFilesDir(), "hsLogCache");
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to internal storage when the external lookup throws or returns null.
            logDir = new File(context.getFilesDir(), "hsLogCache");
        }
        rootDir = logDir.getAbsolutePath();
        readLogStatus();
        // When capture was left on, the SDK log switches are re-enabled and start runs on a new
        // thread; start wipes the directory, so files left from the previous session are deleted
        // without being uploaded.
        if (isLogStatus()) {
            changeLogStatus(true);
            new Thread(this::start).start();
        }
    }

    private void readLogStatus() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        logStatus = sharedPreferences.getBoolean(PREFS_LOG_STATUS, false);
    }

    /**
     * A second call while capture is on does nothing; otherwise the flag and SDK log switches
     * change on the caller's thread, and the preference write and start run on a new thread.
     */
    public void openLog() {
        if (logStatus) {
            return;
        }
        logStatus = true;
        changeLogStatus(true);
        new Thread(() -> {
            context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putBoolean(PREFS_LOG_STATUS, true).apply();
            this.start();
        }).start();
    }

    /**
     * Synchronized on the instance, the same lock as the rollover block and cancelAndExit, so a
     * rollover cannot interleave with a restart.
     */
    private synchronized void start() {
        File logDir = new File(rootDir);
        if (logDir.exists()) {
            // The directory is emptied before the first file opens because upload picks files by
            // name substring within it.
            deleteDir(logDir);
        }
        logDir.mkdirs();
        fileNumber.set(1);
        // Cleared before the file opens and the hooks install; otherwise every line would be
        // dropped by writeLogIml.
        canceled = false;
        createNewFile();
        // Hooks are installed last, so no line reaches writeLogIml before a file is open.
        setLogAdapter();
    }

    /**
     * Each hook below prefixes a medium date-time in the US locale and two spaces, then joins its
     * arguments with colons before handing the line to writeLog.
     */
    private void setLogAdapter() {
        HSLog.setLogAdapter(new HSLog.LogAdapter() {
            @Override
            public void print(int level, String tag, String msg) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + level + ":" + tag + ":" + msg);
            }
        });
        ALog.setALogCloud(new IALogCloud() {
            @Override
            public void d(String tag, String msg) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg);
            }

            @Override
            public void i(String tag, String msg) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg);
            }

            @Override
            public void w(String tag, String msg) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg);
            }

            @Override
            public void e(String tag, String msg) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg);
            }

            @Override
            public void e(String tag, String msg, String detailStr) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg + ":" + detailStr);
            }

            @Override
            public void e(String tag, String msg, Exception detailException) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                // Only tag and message are written; the exception itself is not included in the
                // line.
                writeLog(date + "  " + tag + ":" + msg);
            }

            @Override
            public void d(String tag, String msg, boolean cloudSend) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg + ":" + cloudSend);
            }

            @Override
            public void i(String tag, String msg, boolean cloudSend) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg + ":" + cloudSend);
            }

            @Override
            public void w(String tag, String msg, boolean cloudSend) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg + ":" + cloudSend);
            }

            @Override
            public void e(String tag, String msg, boolean cloudSend) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg + ":" + cloudSend);
            }

            @Override
            public void e(String tag, String msg, String detailStr, boolean cloudSend) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + msg + ":" + detailStr + ":" + cloudSend);
            }

            @Override
            public void e(String tag, String msg, Exception detailException, boolean cloudSend) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                // As above, the exception is left out and only the cloudSend flag follows the
                // message.
                writeLog(date + "  " + tag + ":" + msg + ":" + cloudSend);
            }

            @Override
            public void configCloudLog(String tag, String level, String log, String cloudSend) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                writeLog(date + "  " + tag + ":" + level + ":" + log + ":" + cloudSend);
            }

            @Override
            public void setLevel(byte level) {

            }
        });
        ILogDispatcher alcsALog = new ILogDispatcher() {
            @Override
            public void log(int prio, String tag, String log) {
                final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
                // The priority is written as its raw integer.
                writeLog(date + "  " + prio + ":" + tag + ":" + log);
            }
        };
        com.aliyun.alink.linksdk.tools.ALog.setLogDispatcher(alcsALog);
        // Runs on every start, but setTracker returns early once registration has succeeded.
        setTracker();
    }

    /**
     * Public so it can be called again later if the API client instance was null or registration
     * threw on the first attempt.
     */
    public void setTracker() {
        if (hasSetTrack) {
            return;
        }
        if (IoTAPIClientImpl.getInstance() != null) {
            try {
                IoTAPIClientImpl.getInstance().registerTracker(tracker);
                hasSetTrack = true;
            } catch (Exception e) {
                // A failed registration leaves the flag false, so the next call tries again.
                hasSetTrack = false;
            }
        }
    }

    /**
     * Writes one line per request stage; the raw variants reach the request through the wrapper's
     * request field.
     */
    private Tracker tracker = new Tracker() {

        @Override
        public void onSend(IoTRequest request) {
            final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
            final String api = request.getHost();
            final String path = request.getPath();
            // String.valueOf turns null params into the text "null" rather than throwing.
            final String param = String.valueOf(request.getParams());
            writeLog(date + "  " + api + ":" + path + ":" + param);
        }

        @Override
        public void onFailure(IoTRequest ioTRequest, Exception e) {
            final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(date);
            stringBuilder.append("  ");
            stringBuilder.append(ioTRequest.getHost());
            stringBuilder.append(':');
            stringBuilder.append(ioTRequest.getPath());
            stringBuilder.append(':');
            stringBuilder.append(ioTRequest.getParams());
            // The message is appended directly after the params, and a null exception adds
            // nothing.
            if (e != null) {
                stringBuilder.append(e.getMessage());
            }
            writeLog(stringBuilder.toString());
        }

        @Override
        public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
            final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(date);
            stringBuilder.append("  ");
            stringBuilder.append(ioTRequest.getHost());
            stringBuilder.append(':');
            stringBuilder.append(ioTRequest.getPath());
            stringBuilder.append(':');
            stringBuilder.append(ioTRequest.getParams());
            stringBuilder.append(':');
            // Response data is preferred; the response message is written only when the data is
            // null.
            if (ioTResponse.getData() != null) {
                stringBuilder.append(ioTResponse.getData().toString());
            } else {
                stringBuilder.append(ioTResponse.getMessage());
            }
            writeLog(stringBuilder.toString());
        }

        @Override
        public void onRealSend(IoTRequestWrapper ioTRequest) {
            final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
            final String api = ioTRequest.request.getHost();
            final String path = ioTRequest.request.getPath();
            final String param = String.valueOf(ioTRequest.request.getParams());
            writeLog(date + "  " + api + ":" + path + ":" + param);
        }

        @Override
        public void onRawFailure(IoTRequestWrapper ioTRequest, Exception e) {
            final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(date);
            stringBuilder.append("  ");
            stringBuilder.append(ioTRequest.request.getHost());
            stringBuilder.append(':');
            stringBuilder.append(ioTRequest.request.getPath());
            stringBuilder.append(':');
            stringBuilder.append(ioTRequest.request.getParams());
            if (e != null) {
                stringBuilder.append(':');
                stringBuilder.append(e.getMessage());
            }
            writeLog(stringBuilder.toString());
        }

        @Override
        public void onRawResponse(IoTRequestWrapper ioTRequest, IoTResponse ioTResponse) {
            final String date = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US).format(new Date(System.currentTimeMillis()));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(date);
            stringBuilder.append("  ");
            stringBuilder.append(ioTRequest.request.getHost());
            stringBuilder.append(':');
            stringBuilder.append(ioTRequest.request.getPath());
            stringBuilder.append(':');
            stringBuilder.append(ioTRequest.request.getParams());
            stringBuilder.append(':');
            if (ioTResponse.getData() != null) {
                stringBuilder.append(ioTResponse.getData().toString());
            } else {
                stringBuilder.append(ioTResponse.getMessage());
            }
            writeLog(stringBuilder.toString());
        }
    };

    public void writeLog(final String data) {
        // keep file writes off the main thread
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // The second argument 1 is passed to post as given; the task calls writeLogIml with
            // the same line.
            AppCoreIml.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    writeLogIml(data);
                }
            }, 1);
        } else {
            writeLogIml(data);
        }
    }

    /**
     * Any open appender is closed first so the previous file is complete before the next one
     * opens.
     */
    private void initXlog() {
        Log.appenderClose();
        // xlog's cache directory sits under internal storage, separate from the upload directory
        // in rootDir.
        String cachePath = context.getFilesDir() + "/xlog";
        final Xlog.XLogConfig config = new Xlog.XLogConfig();
        config.mode = 0;
        config.logdir = rootDir;
        // xlog uses currentFileName as the file name prefix, which is the string upload later
        // searches for.
        config.nameprefix = currentFileName;
        config.pubkey = "";
        config.compressmode = 0;
        config.compresslevel = 0;
        config.cachedir = cachePath;
        config.cachedays = 0;
        config.level = 0;
        Xlog.open(false, config.level, config.mode, config.cachedir, config.logdir, config.nameprefix, config.pubkey);
        Xlog xlog = new Xlog();
        // Console output is switched off so lines go only to the file.
        Log.setConsoleLogOpen(false);
        Log.setLogImp(xlog);
    }

    /**
     * May be called from any thread; the byte counter is atomic and rollover is serialized by the
     * lock below.
     */
    public void writeLogIml(final String data) {
        if (canceled) {
            return;
        }
        // Written before the size check, so the line that crosses the limit ends up in the old
        // file.
        Log.d("xlog", data);
        // roll over to a new file and upload the finished one once the size limit is reached
        if (fileWriteSize.addAndGet(data.getBytes(StandardCharsets.UTF_8).length) >= LIMIT) {
            synchronized (this) {
                // Several threads can cross the limit at once; the first to take the lock resets
                // the counter to 0, and the rest return here. Example: at 5,242,000 bytes a
                // 1,000-byte line makes 5,243,000 ≥ 5,242,880 and triggers one rollover.
                if (canceled || fileWriteSize.get() < LIMIT) {
                    return;
                }
                try {
                    fileWriteSize.set(0);
                    Log.appenderFlush();
                    // Captured before createNewFile overwrites currentFileName with the next
                    // file's name.
                    String willUploadFileName = currentFileName;
                    createNewFile();
                    // Upload comes after the new file is open, so writes can continue while the
                    // finished file is handed off.
                    upload(willUploadFileName);
                } catch (Exception e) {
                    // A failure here is only printed; the counter is already 0, so the next
                    // rollover waits for another 5 MiB.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Does nothing when capture is already off; holds the same lock as start and rollover.
     */
    public synchronized void cancelAndExit() {
        if (!logStatus) {
            return;
        }
        // Set first so concurrent writeLogIml calls stop before the appender closes.
        canceled = true;
        logStatus = false;
        // The appender is closed before upload so the file on disk is complete when it is renamed.
        Log.appenderClose();
        changeLogStatus(false);
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putBoolean(PREFS_LOG_STATUS, false).apply();
        if (hasSetTrack) {
            IoTAPIClientImpl.getInstance().unregisterTracker(tracker);
            hasSetTrack = false;
        }
        // fileNumber is not reset here; the next start resets it and wipes the directory.
        upload(currentFileName);
    }

    /**
     * Writes out and closes the current log file, as when the log switch is turned off.
     */
    public synchronized void closeFile() {
        // Flushes before closing so buffered lines reach the file; the cancel flag and preferences
        // are left unchanged.
        Log.appenderFlush();
        Log.appenderClose();
    }

    private void changeLogStatus(boolean logStatus) {
        HSLog.setLogEnable(logStatus);
        IoTSmart.setDebug(logStatus);
        // Set to 4 whichever value is passed in.
        AlcsCoAP.setLogLevelEx(4);
    }

    /**
     * Builds names as PREFIX, then the formatted time, then "_" and the file number, e.g.
     * Android_<time>_1 then Android_<time>_2.
     */
    private void createNewFile() {
        fileWriteSize.set(0);
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US);
        long fileTime = System.currentTimeMillis();
        // When HsCmd.APP_START_TIME is positive every file in the session shares that time, so
        // only the number tells them apart.
        fileTime = HsCmd.APP_START_TIME > 0 ? HsCmd.APP_START_TIME : fileTime;
        String date = format.format(new Date(fileTime));
        currentFileName = PREFIX + date + "_" + fileNumber.getAndIncrement();
        initXlog();
    }

    /**
     * Takes the first file in rootDir whose name contains the given prefix, renames it to prefix +
     * ".txt" and issues an upload request for it.
     */
    private void upload(String expectedFilePrefix) {
        File logDir = new File(rootDir);
        File willUpload = null;
        try {
            // listFiles returns null if the directory is missing; the resulting exception is
            // caught and willUpload stays null.
            for (File child : logDir.listFiles()) {
                if (child.getName().contains(expectedFilePrefix)) {
                    willUpload = child;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (willUpload == null) {
            return;
        }
        File replaceFile = new File(rootDir, expectedFilePrefix + ".txt");
        // If the rename fails, the original file name and path are reported instead.
        boolean res = willUpload.renameTo(replaceFile);
        try {
            willUpload = res ? replaceFile : willUpload;

            JSONObject object = new JSONObject();
            object.put("url", HsCmd.getInstance().getBvHost() + "origin/log/upload-app-log");
            object.put("upload", true);
            UUID uuid = UuidUtils.getDeviceUuid(context);
            if (uuid != null) {
                object.put("uu_id", uuid.toString());
            } else {
                // The literal "none" stands in when no device UUID is available.
                object.put("uu_id", "none");
            }
            String userId = "";
            String userName = "";
            String userInfo = StatusDataManager.getInstance().getUserInfoData();
            try {
                if (!TextUtils.isEmpty(userInfo)) {
                    JSONObject infoObject = new JSONObject(userInfo);
                    // optString gives an empty string for a missing key, so absent fields upload
                    // as "".
                    userId = infoObject.optString("user_id");
                    userName = infoObject.optString("user_name");
                }
                object.put("user_id", userId);
                object.put("user_name", userName);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure still sends whatever values were read before it, or empty
                // strings.
                object.put("user_id", userId);
                object.put("user_name", userName);
            }
            object.put("ip", HsCmd.getInstance().publicIP);
            object.put("description", willUpload.getName());
            object.put("path", willUpload.getAbsolutePath());
            object.put("uploadKey", "log_files");
            // The JSON is handed to AppCoreIml with the HTTP request command and LOG_UPLOAD_CMD;
            // this method does not wait for or check the result.
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, object.toString(), LOG_UPLOAD_CMD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes children depth first so each directory is empty when its own delete is attempted;
     * failed deletes are ignored.
     */
    private static void deleteDir(File dir) {
        try {
            File[] children = dir.listFiles();
            // listFiles returns null for a non-directory or an I/O error, in which case only dir
            // itself is deleted.
            if (children != null) {
                for (File item : children) {
                    if (item.isDirectory()) {
                        deleteDir(item);
                    } else {
                        item.delete();
                    }
                }
            }
            dir.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The single instance built in the static block; the constructor is private.
     */
    public static FileUploader getInstance() {
        return fileUploader;
    }

    /**
     * Reflects the in-memory flag, which matches the persisted value only after init has read it.
     */
    public boolean isLogStatus() {
        return logStatus;
    }
}
