package com.fenlenia.lsplat.btv.player.bean;

/**
 * One recording on the device: start and end in milliseconds and its file type.
 */
public class RecordTimeBean {
    private long startTime;
    private long endTime;
    private int fileType;

    public RecordTimeBean(long startTime, long endTime, int fileType) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.fileType = fileType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }
}
