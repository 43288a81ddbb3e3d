/*
 * A plain data holder for one disk: each field has a getter and setter that store and return the
 * value as given, with no check on the state code or the capacities.
 */
package com.fenlenia.lsplat.btv.player.bean;

/**
 * One disk of an NVR: its port, state (0 unmounted, 3 error) and capacities.
 */
public class Diskinfo {
    private int diskPort;
    private int diskStat;
    /**
     * Nothing ties the two capacities together, so a caller may set an available value above the
     * total.
     */
    private double diskAvlCap;
    private double diskTotalCap;

    public int getDiskPort() {
        return diskPort;
    }

    public void setDiskPort(int diskPort) {
        this.diskPort = diskPort;
    }

    public int getDiskStat() {
        return diskStat;
    }

    public void setDiskStat(int diskStat) {
        this.diskStat = diskStat;
    }

    public double getDiskAvlCap() {
        return diskAvlCap;
    }

    public void setDiskAvlCap(double diskAvlCap) {
        this.diskAvlCap = diskAvlCap;
    }

    public double getDiskTotalCap() {
        return diskTotalCap;
    }

    public void setDiskTotalCap(double diskTotalCap) {
        this.diskTotalCap = diskTotalCap;
    }
}
