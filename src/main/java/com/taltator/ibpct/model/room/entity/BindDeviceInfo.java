package com.taltator.ibpct.model.room.entity;

import java.util.List;

/**
 * A DeviceInfo row with the ChannelInfo rows that share its deviceId.
 */
public class BindDeviceInfo {

    public DeviceInfo deviceInfo;

    public List<ChannelInfo> channelInfoList;
}
