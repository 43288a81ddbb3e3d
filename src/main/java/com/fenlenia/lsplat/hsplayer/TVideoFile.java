package com.fenlenia.lsplat.hsplayer;

import org.json.JSONObject;

import java.util.Calendar;

/**
 * One recording found by a playback search.
 */
public class TVideoFile {
    public Calendar startTime;
    public Calendar endTime;
    private int fileType;

    /**
     * A record of an IoT device's time list, {"BeginTime": s, "EndTime": s, "Type": n}; null for no record.
     */
    public static TVideoFile parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        TVideoFile file = new TVideoFile();
        file.startTime = Calendar.getInstance();
        file.startTime.setTimeInMillis(json.optLong("BeginTime") * 1000L);
        file.endTime = Calendar.getInstance();
        file.endTime.setTimeInMillis(json.optLong("EndTime") * 1000L);
        file.fileType = json.optInt("Type");
        return file;
    }

    public long getStartTime() {
        return startTime.getTimeInMillis();
    }

    public long getEndTime() {
        return endTime.getTimeInMillis();
    }

    /**
     * The start as the device counts it, in seconds.
     */
    public long getStartDeviceTime() {
        return getStartTime() / 1000L;
    }

    public long getEndDeviceTime() {
        return getEndTime() / 1000L;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
