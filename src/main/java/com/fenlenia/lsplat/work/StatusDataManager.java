/*
 * Keeps playback and app preferences in memory and persists them as strings through
 * `BtvStringCache`. Booleans are stored as "1"/"0" and numbers as decimal text. `init` loads the
 * screen sizes, HD, hardware, backup-link and sync flags and the UI mode on a background thread,
 * then applies the night mode to `AppCompatDelegate`; until it finishes, getters return field
 * defaults. Most setters update the field at once and write to the cache on a new thread.
 * Play-video mode, agreement, user info and gesture lock read and write the cache directly on
 * every call.
 */
package com.fenlenia.lsplat.work;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenlenia.lsplat.work.cache.BtvStringCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class StatusDataManager {
    /**
     * Created eagerly at class load, so `getInstance` needs no locking.
     */
    private static final StatusDataManager ourInstance = new StatusDataManager();
    /**
     * 预览模式
     */
    public static final int PRE_VIEW_MODE = 1;
    /**
     * 回放模式
     */
    public static final int PLAY_BACK_MODE = 1 << 1;
    /**
     * VR视频模式
     */
    public static final int VR_MODE = 1 << 2;
    /**
     * DIRECT模式
     */
    public static final int DIRECT_MODE = 1 << 3;

    /**
     * VR演示模式
     */
    public static final int DEMO_VR_MODE = 1 << 4;

    /**
     * 演示模式
     */
    public static final int DEMO_COMMON_MODE = 1 << 5;

    /**
     * SN码播放模式
     */
    public static final int SN_MODE = 1 << 6;

    /**
     * Bit 7 (value 128). Each mode constant occupies its own bit, so modes can be combined, e.g.
     * `PRE_VIEW_MODE | SN_MODE` = 65.
     */
    public static final int SING_SCREEN_MODE = 1 << 7;

    public static final int LOCALE_MODE = 1 << 8;
    /**
     * 服务器模式
     */
    public static final int CLOUD_VIDEO = 1 << 9;


    /**
     * Cache keys for the two screen-size values; `getPlayScreenSize` and `savePlayScreenSize` act
     * only on these two keys.
     */
    public static final String LIVE_SCREEN_SIZE_KEY = "lv_csk_lv";
    public static final String PLAY_BACK_SCREEN_SIZE_KEY = "pk_csk_pk";

    /**
     * Used when a key is unknown, the stored value is absent, or the stored text fails to parse.
     */
    private static final int DEFAULT_SCREEN_SIZE = 4;

    private int livePlayScreenSize = DEFAULT_SCREEN_SIZE;
    private int playbackScreenSize = DEFAULT_SCREEN_SIZE;

    private static final String SING_SCREEN_HD_MODE_KEY = "sing_screen_hd_k";

    private static final String HARDWARE_ENABLE_KEY = "hardware_ea_k";


    private boolean singScreenHd = false;

    /**
     * Starts as true, but `init` replaces it with `isHardwareInit`, which reads "0" when nothing
     * is stored, so it becomes false after `init` on a fresh install.
     */
    private boolean hardwareEnable = true;

    private static final String USER_INFO_KEY = "sinfo_k_s";

    private static final String PLAY_VIDEO_MODE_KEY = "play_video_mode";

    public static final String APP_UI_MODE_KEY = "app_uimode_pk";

    public static final int UI_MODE_FOLLOW_SYSTEM = 0;
    public static final int UI_MODE_DAY = 1;
    public static final int UI_MODE_NIGHT = 2;

    private int appUiModeValue = UI_MODE_FOLLOW_SYSTEM;

    private static final String PLAYBACK_SYNC_CTRL_KEY = "playback_sync_ctrl_kk";
    private boolean isPlaybackSyncCtrlStatus = false;

    public boolean isPlaybackSyncCtrlStatus() {
        return isPlaybackSyncCtrlStatus;
    }

    /**
     * Unlike the other setters, this writes to the cache synchronously on the caller's thread.
     */
    public void setPlaybackSyncCtrlStatus(boolean playbackSyncCtrlStatus) {
        isPlaybackSyncCtrlStatus = playbackSyncCtrlStatus;
        BtvStringCache.getInstance().addCache(PLAYBACK_SYNC_CTRL_KEY, isPlaybackSyncCtrlStatus ? "1" :"0");
    }

    private boolean isPlaybackSyncCtrl() {
        String str = BtvStringCache.getInstance().queryCache(PLAYBACK_SYNC_CTRL_KEY, "0");
        return TextUtils.equals(str ,"1");
    }

    /**
     * These three values are held only in memory and never persisted, so they reset to 0 on each
     * process start.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long playTime = 0;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    /**
     * Returns an empty string when nothing has been saved.
     */
    public String getUserInfoData() {
        return BtvStringCache.getInstance().queryCache(StatusDataManager.USER_INFO_KEY, "");
    }

    public void saveUserInfoData(String userInfoData) {
        BtvStringCache.getInstance().addCache(StatusDataManager.USER_INFO_KEY, userInfoData);
    }

    public static StatusDataManager getInstance() {
        return ourInstance;
    }

    private StatusDataManager() {
    }

    public void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                livePlayScreenSize = queryPlaySize(LIVE_SCREEN_SIZE_KEY);
                playbackScreenSize = queryPlaySize(PLAY_BACK_SCREEN_SIZE_KEY);
                singScreenHd = isSingScreenHDInit();
                hardwareEnable = isHardwareInit();
                // The field holds 1 or 0 rather than a boolean, mirroring the stored "1"/"0".
                supportRUBackupLink = isSupportRUBackupLink() ? 1 : 0;
                isPlaybackSyncCtrlStatus = isPlaybackSyncCtrl();
                try {
                    // A stored value that is not an integer falls back to follow-system (0).
                    appUiModeValue = Integer.parseInt( BtvStringCache.getInstance().queryCache(APP_UI_MODE_KEY, "0"));
                }catch (Exception e) {
                    e.printStackTrace();
                    appUiModeValue = 0;
                }
                // Any value other than 0, 1 or 2 leaves the default night mode unchanged.
                if(appUiModeValue == UI_MODE_FOLLOW_SYSTEM) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }else if(appUiModeValue == UI_MODE_DAY) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }else if(appUiModeValue == UI_MODE_NIGHT) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
            }
        }).start();
    }

    public int getAppUiModeValue() {
        return appUiModeValue;
    }

    /**
     * Only stores the value as decimal text and does not call `AppCompatDelegate`; `init` applies
     * the stored mode the next time it runs.
     */
    public void setAppUiMode(int uiMode) {
        appUiModeValue = uiMode;
        BtvStringCache.getInstance().addCache(APP_UI_MODE_KEY, appUiModeValue + "");
    }

    /**
     * Example: stored "9" gives 9. Stored "abc" fails parsing and returns 4. An absent key yields
     * the default text "4", which also gives 4.
     */
    private int queryPlaySize(String key) {
        String vlv = BtvStringCache.getInstance().queryCache(key, DEFAULT_SCREEN_SIZE + "");
        try {
            return Integer.parseInt(vlv);

        }catch (Exception e) {

        }
        return DEFAULT_SCREEN_SIZE;
    }

    /**
     * Unknown keys return before any field or cache write. The write thread locks this instance
     * and re-reads the current value through `getPlayScreenSize`, so it persists whatever size is
     * current when it runs rather than the size passed to this call.
     */
    public synchronized void savePlayScreenSize(final String key, final int size) {
        if(TextUtils.equals(key, LIVE_SCREEN_SIZE_KEY)) {
            livePlayScreenSize = size;

        }else if(TextUtils.equals(key, PLAY_BACK_SCREEN_SIZE_KEY)) {
            playbackScreenSize = size;
        }else {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (StatusDataManager.this) {
                    BtvStringCache.getInstance().addCache(key, getPlayScreenSize(key) + "");
                }
            }
        }).start();
    }

    public int getPlayScreenSize(String key) {

        if(TextUtils.equals(key, LIVE_SCREEN_SIZE_KEY)) {
            return livePlayScreenSize;

        }else if(TextUtils.equals(key, PLAY_BACK_SCREEN_SIZE_KEY)) {
            return playbackScreenSize;
        }else {
            return DEFAULT_SCREEN_SIZE;
        }

    }


    /**
     * Reads the cache directly each call, whereas `isSingScreenHD` returns the in-memory copy that
     * `init` and the setter maintain.
     */
    public boolean isSingScreenHDInit() {
        String ec = BtvStringCache.getInstance().queryCache(SING_SCREEN_HD_MODE_KEY, "0");
        return TextUtils.equals(ec, "1");
    }
    public boolean isSingScreenHD() {
        return singScreenHd;
    }

    public void setSingScreenHdStatus(boolean singScreenHdStatus) {
        this.singScreenHd = singScreenHdStatus;
        // The lambda reads `this.singScreenHd` when the thread runs, so it persists the latest
        // value at that moment.
        new Thread(()-> {
            BtvStringCache.getInstance().addCache(SING_SCREEN_HD_MODE_KEY, this.singScreenHd ? "1" : "0");
        }).start();

    }


    public boolean isHardwareInit() {
        String ec = BtvStringCache.getInstance().queryCache(HARDWARE_ENABLE_KEY, "0");
        return TextUtils.equals(ec, "1");
    }

    public boolean isHardwareEnable() {
        return hardwareEnable;
    }

    public void setHardwareEnable(boolean hardwareEnable) {
        this.hardwareEnable = hardwareEnable;
        new Thread(()-> {
            BtvStringCache.getInstance().addCache(HARDWARE_ENABLE_KEY, this.hardwareEnable ? "1" : "0");
        }).start();

    }



    public static final String SUPPORT_RU_BACKUP_LINK_KEY = "support_ru_backup_link";

    private int supportRUBackupLink = 0;
    /**
     * Reads the cache directly. `isSupportRUBackupLinkEnable` instead returns the in-memory int, 1
     * or 0, despite its "is" prefix.
     */
    public boolean isSupportRUBackupLink() {
        String ec = BtvStringCache.getInstance().queryCache(SUPPORT_RU_BACKUP_LINK_KEY, "0");
        return TextUtils.equals(ec, "1");
    }

    public int isSupportRUBackupLinkEnable() {
        return supportRUBackupLink;
    }

    public void setSupportRUBackupLinkEnable(boolean supportRUBackupLink) {
        this.supportRUBackupLink = supportRUBackupLink ? 1 : 0;
        new Thread(()-> {
            BtvStringCache.getInstance().addCache(SUPPORT_RU_BACKUP_LINK_KEY, this.supportRUBackupLink == 1? "1" : "0");
        }).start();

    }


    /**
     * Fill is the default: an absent key reads as "1" and returns true, and only
     * `setPlayVideoModeScale` makes it false.
     */
    public boolean isPlayVideoModeFill() {
        String fillMode = BtvStringCache.getInstance().queryCache(PLAY_VIDEO_MODE_KEY, "1");

        return TextUtils.equals(fillMode, "1");
    }

    public void setPlayVideoModeFill() {
        BtvStringCache.getInstance().addCache(PLAY_VIDEO_MODE_KEY, "1");
    }
    public void setPlayVideoModeScale() {
        BtvStringCache.getInstance().addCache(PLAY_VIDEO_MODE_KEY, "0");
    }

    public static final String AGREE_START_APP_KEY = "kasa";
    public static final String AGREE_START_APP_OTHER_KEY = "key_other_agree_start_app";
    public static final String SURE_AGREE_START = "ass";

    /**
     * Agreement holds only when the stored text equals `SURE_AGREE_START` exactly. An absent key
     * yields "", which returns false.
     */
    public boolean isAgreeUserAgreement() {
        String agreement = BtvStringCache.getInstance().queryCache(AGREE_START_APP_KEY, "");
        return SURE_AGREE_START.equals(agreement);
    }

    public void agreeUserAgreement() {
        BtvStringCache.getInstance().addCache(AGREE_START_APP_KEY, SURE_AGREE_START);
    }


    private static final String GESTURE_LOCK_KEY = "gesture_lock_kk";
    private static final String OLD_GESTURE_LOCK_KEY = "pwd_gesture_lock";
    /**
     * The lock counts as open only when the stored pattern parses to at least one entry. Empty
     * text, "[]" or malformed JSON all give an empty list and false.
     */
    public boolean isGestureLockStatusOpen() {
        List<Integer> gestureLockValue = StatusDataManager.getInstance().getGestureLockValue();
        return gestureLockValue != null && gestureLockValue.size() > 0;
    }

    public List<Integer> getGestureLockValue() {
        String gestureLockValue = BtvStringCache.getInstance().queryCache(GESTURE_LOCK_KEY, "");
        if(!TextUtils.isEmpty(gestureLockValue)) {
            try {
                JSONArray jsonArray = new JSONArray(gestureLockValue);
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries that are not numbers become 0 rather than failing the whole parse.
                    int value = jsonArray.optInt(i, 0);
                    list.add(value);
                }
                return list;
            }catch (JSONException e) {

            }
        }

        return new ArrayList<>();
    }

    /**
     * Compares the JSON text of both lists, so order matters and null equals empty. For example,
     * [1,2] matches [1,2], but [2,1] does not.
     */
    public boolean comparePatternLockPassword(List<Integer> list1, List<Integer> list2) {
        String list1Value = getListValue(list1);
        String list2Value = getListValue(list2);
        return TextUtils.equals(list1Value, list2Value);
    }


    private String getListValue(List<Integer> lockList) {
        // Null and empty both map to "", matching what `setGestureLockValue` stores to clear the
        // lock.
        if (lockList == null || lockList.size() == 0) return "";
        JSONArray jsonArray = new JSONArray();
        for (Integer value : lockList) {
            jsonArray.put(value.intValue());
        }
        return jsonArray.toString();
    }

    /**
     * A null or empty list clears the stored pattern to "", which `getGestureLockValue` reads back
     * as an empty list, meaning no lock.
     */
    public void setGestureLockValue(List<Integer> lockValue) {
        if (lockValue == null || lockValue.size() == 0) {
            BtvStringCache.getInstance().addCache(GESTURE_LOCK_KEY, "");
        } else {
            BtvStringCache.getInstance().addCache(GESTURE_LOCK_KEY, getListValue(lockValue));
        }
    }
}
