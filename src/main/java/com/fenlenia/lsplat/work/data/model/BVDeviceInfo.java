package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's parameters as its cmd_get_param reply gives them (through the device SDK, 100005).
 * The reply's keys are the field names; the stream, motion, disk and code type parts are read
 * into the player's beans.
 */
public class BVDeviceInfo {

    private static final Gson GSON = new Gson();

    private int channel;
    private List<DeviceStream> stream;
    private CodeType enable;
    private List<String> areaAlarm;
    private List<Motdata> motdata;
    private List<Diskinfo> diskinfo;
    private List<Integer> pushTimes;
    private int currentPushTime = -1;
    private Boolean push_image;
    private Boolean motDetOn;
    private int checkStatus;
    private boolean hasDeviceUpdate;
    private String currentVersion;
    private String firmVer;
    private int tfCardStat;
    private double tfCardAvlCap;
    private double tfCardTotalCap;

    /**
     * The encodings a stream can use, the one in use (now_code_type indexes exist_code_type) and
     * whether the encoding plus mode is on.
     */
    public static class CodeType {
        private boolean issupport;
        private boolean isopen;
        private int now_code_type;
        private List<String> exist_code_type;

        public boolean isIssupport() {
            return issupport;
        }

        public boolean isIsopen() {
            return isopen;
        }

        public int getNow_code_type() {
            return now_code_type;
        }

        public List<String> getExist_code_type() {
            return exist_code_type;
        }
    }

    /**
     * Returns null for empty or malformed text.
     */
    public static BVDeviceInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, BVDeviceInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Empty or malformed text leaves deviceInfo unchanged.
     */
    public static void refreshData(BVDeviceInfo deviceInfo, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            refreshData(deviceInfo, new JSONObject(json), true);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Overwrites the fields whose keys json holds and keeps the rest. With empty false, an empty
     * list in json does not replace a list already known.
     */
    public static void refreshData(BVDeviceInfo deviceInfo, JSONObject json, boolean empty) {
        if (deviceInfo == null || json == null) {
            return;
        }
        BVDeviceInfo update;
        try {
            update = GSON.fromJson(json.toString(), BVDeviceInfo.class);
        } catch (Exception e) {
            return;
        }
        for (Field field : BVDeviceInfo.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                continue;
            }
            try {
                Object value = field.get(update);
                if (!empty && value instanceof Collection && ((Collection<?>) value).isEmpty()) {
                    continue;
                }
                field.set(deviceInfo, value);
            } catch (IllegalAccessException ignored) {
            }
        }
    }

    public int getChannel() {
        return channel;
    }

    public List<DeviceStream> getStream() {
        return stream;
    }

    public CodeType getEnable() {
        return enable;
    }

    public List<String> getAreaAlarm() {
        return areaAlarm;
    }

    public List<Motdata> getMotdata() {
        return motdata;
    }

    public List<Diskinfo> getDiskinfo() {
        return diskinfo;
    }

    public List<Integer> getPushTimes() {
        return pushTimes;
    }

    public int getCurrentPushTime() {
        return currentPushTime;
    }

    public boolean isPushImage() {
        return Boolean.TRUE.equals(push_image);
    }

    public boolean isSupportPushImageSwitch() {
        return push_image != null;
    }

    public boolean isSupportPushTime() {
        return pushTimes != null;
    }

    /**
     * The motion switch is supported when the device reports it.
     */
    public boolean isSupportMotDetOn() {
        return motDetOn != null;
    }

    public void setSupportMotDetOn(boolean support) {
        if (!support) {
            motDetOn = null;
        } else if (motDetOn == null) {
            motDetOn = false;
        }
    }

    public boolean isMotDetOn() {
        return Boolean.TRUE.equals(motDetOn);
    }

    public void setMotDetOn(boolean on) {
        motDetOn = on;
    }

    public int getCheckStatus() {
        return checkStatus;
    }

    public boolean isHasDeviceUpdate() {
        return hasDeviceUpdate;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public String getFirmVer() {
        return firmVer;
    }

    public int getTfCardStat() {
        return tfCardStat;
    }

    public double getTfCardAvlCap() {
        return tfCardAvlCap;
    }

    public double getTfCardTotalCap() {
        return tfCardTotalCap;
    }
}
