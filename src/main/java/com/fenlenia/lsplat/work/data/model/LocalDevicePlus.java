package com.fenlenia.lsplat.work.data.model;

import java.util.List;

/**
 * A local device handed in by another app: its name and the channels to show.
 */
public class LocalDevicePlus extends LocalDevice {

    private static final long serialVersionUID = -3147925880437036412L;

    private String name;
    private List<Integer> channelList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Integer> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<Integer> channelList) {
        this.channelList = channelList;
    }
}
