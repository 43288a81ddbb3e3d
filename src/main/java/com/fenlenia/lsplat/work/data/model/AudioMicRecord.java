/*
 * Mutable holder for one recorded alarm tone, with a plain getter and setter per field and no
 * checks; text fields stay null and the two long fields stay 0 until their setters run.
 */
package com.fenlenia.lsplat.work.data.model;

/**
 * An alarm tone recorded for a device: file path, name, length and recording time (ms).
 */
public class AudioMicRecord {

    private String deviceMask;
    private String path;
    private String name;
    /**
     * Length of the recording; the class comment gives milliseconds only for time, and nothing
     * here converts either value.
     */
    private long duration;
    private long time;

    public String getDeviceMask() {
        return deviceMask;
    }

    public void setDeviceMask(String deviceMask) {
        this.deviceMask = deviceMask;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
