/*
 * A plain holder filled through setters. FrameQueue keys its per-channel queues by getQueueId,
 * compares timeStamp with PlaybackTimeFlag.timeFlag to drop frames of an old position, and treats
 * the gap between the first and last timestamps as milliseconds queued. setBytes and
 * setCustomHeadBuf store the given arrays themselves.
 */
package com.mellaza.player.wrapper;

/**
 * One frame as the SDK delivered it.
 */
public class FramePacket {
    private String deviceId;
    private int channel;
    private int frameType;
    private int encodeType;
    private long timeStamp;
    private int framerate;
    private byte[] bytes;
    private byte[] customHeadBuf;

    /**
     * The queue a frame goes to: "deviceId:channel", the same key as a player's ftag.
     */
    public String getQueueId() {
        // Example: device "A1" with channel 2 gives "A1:2". A null deviceId gives "null:2".
        return deviceId + ":" + channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    public int getEncodeType() {
        return encodeType;
    }

    public void setEncodeType(int encodeType) {
        this.encodeType = encodeType;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getFramerate() {
        return framerate;
    }

    public void setFramerate(int framerate) {
        this.framerate = framerate;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getCustomHeadBuf() {
        return customHeadBuf;
    }

    public void setCustomHeadBuf(byte[] customHeadBuf) {
        this.customHeadBuf = customHeadBuf;
    }
}
