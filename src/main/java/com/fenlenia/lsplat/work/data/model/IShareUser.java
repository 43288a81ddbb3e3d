package com.fenlenia.lsplat.work.data.model;

/**
 * A user a device is shared with.
 */
public interface IShareUser {

    String id();

    String name();

    String account();

    String iconUrl();

    /**
     * Milliseconds.
     */
    long shareTime();
}
