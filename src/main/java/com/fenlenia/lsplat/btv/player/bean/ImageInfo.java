/*
 * Carries the facts about one captured file between the code that takes it and the code that saves
 * or lists it. It has plain fields with getters and setters, plus getImgPath, which joins path and
 * fileName. getMp4Path returns that same string, so a recording's path ends in ".mp4" only if its
 * fileName already does.
 */
package com.fenlenia.lsplat.btv.player.bean;

import java.io.File;

/**
 * A snapshot (tag 1) or recording (tag 2) taken from a player: the file, the device and channel it shows,
 * the play mode it was taken in and when.
 */
public class ImageInfo {
    private String currUser;
    private int tag;
    private int playMode;
    private String dId;
    private String dName;
    private String fileName;
    private String path;
    private String channel;
    private int playerId;
    /**
     * The bean only carries this flag and never reads it itself; whoever stores the capture
     * decides what it means.
     */
    private boolean shouldInsertDB;
    private long time;

    /**
     * The file's full path; a recording's too (see getMp4Path).
     */
    public String getImgPath() {
        // new File(path, fileName) adds a separator only when needed, so path "snap" and name
        // "a.jpg" give "snap/a.jpg". A null path yields just the file name, and a null fileName
        // throws a NullPointerException.
        return new File(path, fileName).getPath();
    }

    public String getMp4Path() {
        return getImgPath();
    }

    public String getCurrUser() {
        return currUser;
    }

    public void setCurrUser(String currUser) {
        this.currUser = currUser;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public String getdId() {
        return dId;
    }

    public void setdId(String dId) {
        this.dId = dId;
    }

    public String getdName() {
        return dName;
    }

    public void setdName(String dName) {
        this.dName = dName;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public int getPlayerId() {
        return playerId;
    }

    public void setPlayerId(int playerId) {
        this.playerId = playerId;
    }

    public boolean isShouldInsertDB() {
        return shouldInsertDB;
    }

    public void setShouldInsertDB(boolean shouldInsertDB) {
        this.shouldInsertDB = shouldInsertDB;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
