/*
 * Keeps a stored on/off switch for debug logging and applies it to the player SDK, the app's own
 * logger and the IoT SDK. init loads the switch from SharedPreferences, applies it, then starts a
 * background sweep of old log files. setStatus stores a new value and applies it again. init must
 * run first, because setStatus uses the context saved there. While logging is on, the player SDK
 * writes to a cache-directory file named after the current date, and getSDKLogFile rebuilds that
 * name.
 */
package com.fenlenia.lsplat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.work.Android16kbUtils;
import com.fenlenia.lsplat.work.file.FileManager;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LogUploadManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null, but context stays
     * null until init runs.
     */
    private static LogUploadManager logUploadManager = new LogUploadManager();

    private Context context;

    private static final String PREFS_FILE = "device_id_hs2006.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private LogUploadManager() {

    }

    public static LogUploadManager getInstance() {
        return logUploadManager;
    }

    /**
     * Holds "1" for on and "0" for off, or null if nothing was ever stored; isOpen treats null and
     * "0" alike as off.
     */
    private String deviceId;

    public void init(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // On first launch no value is stored, so logging starts off.
        deviceId = sharedPreferences.getString(PREFS_DEVICE_ID, null);
        // Applying the switch before the sweep means the player SDK gets its log file path before
        // old files are looked at.
        setSDKLogStatus();
        deleteOldFile();
    }

    public boolean isOpen() {
        return TextUtils.equals(deviceId, "1");
    }

    public void setStatus(boolean open) {
        deviceId = open ? "1" : "0";
        // The field is set before apply() writes to disk in the background, so isOpen reports the
        // new state at once.
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putString(PREFS_DEVICE_ID, deviceId).apply();
        setSDKLogStatus();
    }

    private void setSDKLogStatus() {
        if (isOpen()) {
            LSPrivateProtocolIml.hsPlayerLogEnable(1);
            // The name is built from today's date each time, so turning logging on again on a
            // later day opens a new file.
            LSPrivateProtocolIml.hsPlayerSetSDKLogFile(new File(FileManager.getCacheFileDir(), sdkLogFileName()).getAbsolutePath());
            changeLogStatus(true);
        } else {
            // When turning off, the uploader's file and the SDK log file are closed before SDK
            // logging is disabled.
            FileUploader.getInstance().closeFile();
            LSPrivateProtocolIml.hsPlayerCloseSDKLogFile();
            LSPrivateProtocolIml.hsPlayerLogEnable(0);
            changeLogStatus(false);
        }
    }

    private void changeLogStatus(boolean open) {
        HSLog.setLogEnable(open);
        // On devices where this check is true, only HSLog is toggled and the IoTSmart and AlcsCoAP
        // settings are left alone.
        if (Android16kbUtils.is16KBSupported()) {
            return;
        }
        IoTSmart.setDebug(open);
        AlcsCoAP.setLogLevelEx(4);
    }

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private String sdkLogFileName() {
        // Produces names like app_sdk_log_yyyy-MM-dd.txt, with the pattern filled in from the
        // device clock.
        return "app_sdk_log_" + dateFormat.format(new Date()) + ".txt";
    }

    /**
     * The name is computed on each call, so it matches the file given to the SDK only while the
     * date has not changed since then.
     */
    public File getSDKLogFile() {
        return new File(FileManager.getCacheFileDir(), sdkLogFileName());
    }

    /**
     * 删除超过24小时的旧日志文件
     */
    private void deleteOldFile() {
        // Runs on its own thread so that listing and deleting files does not hold up init.
        new Thread(() -> {
            try {
                File cacheFile = new File(FileManager.getCacheFileDir());
                File[] files = cacheFile.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if (name == null) return false;
                        // Sweeps both the SDK logs and files with the okhttp_network_log_ prefix
                        // from the same directory.
                        return name.startsWith("app_sdk_log_") || name.startsWith("okhttp_network_log_");
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        if (file != null) {
                            long time = System.currentTimeMillis();
                            long fileLm = file.lastModified();
                            long deleteTime = TimeUnit.HOURS.toMillis(24L);
                            // Math.abs also removes files dated more than 24 hours in the future.
                            // For example, a file modified 25 h ago gives 90,000,000 ms, which
                            // exceeds 86,400,000 ms, so it is deleted.
                            if (Math.abs(time - fileLm) > deleteTime) {
                                try {
                                    // The boolean result is not checked, so a file that cannot be
                                    // deleted is skipped without notice.
                                    file.delete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
