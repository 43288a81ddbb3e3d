package com.fenlenia.lsplat.work.data.model;

/**
 * A bought cloud storage package.
 */
public interface ICloudRecord {

    String description();

    /**
     * 2 yuan, else dollars.
     */
    int currencyType();

    double price();

    /**
     * Milliseconds.
     */
    long packageTime();
}
