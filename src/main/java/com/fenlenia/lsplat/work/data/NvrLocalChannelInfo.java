package com.fenlenia.lsplat.work.data;

/**
 * A camera connected to a recorder's channel, as the recorder lists it.
 */
public class NvrLocalChannelInfo {

    private int channel;
    private String channelName;
    private String ip;
    private int port;
    private String protocolType;

    public int getChannel() {
        return channel;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getProtocolType() {
        return protocolType;
    }
}
