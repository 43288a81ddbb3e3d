package com.fenlenia.lsplat.lsbtvapp.view.timebar;

/**
 * One recording on the time bar: its start and end in epoch milliseconds and its file type,
 * which picks the colour it is drawn in.
 */
public class TimerShaftRegionItem {

    private final long startTime;
    private final long endTime;
    private final int fileType;

    public TimerShaftRegionItem(long startTime, long endTime, int fileType) {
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
