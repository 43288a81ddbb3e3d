package com.fenlenia.lsplat.work.data.model;

import java.io.Serializable;

/**
 * An alarm event message. source() is 1 for the own cloud and 2 for the IoT cloud.
 */
public interface IEventMessage extends Serializable {

    int source();

    String serialNumber();

    String id();

    /**
     * The event's picture; type 0 is the one shown in lists.
     */
    String url(int type);

    int type();

    String name();

    /**
     * Milliseconds.
     */
    long time();

    String subType();
}
