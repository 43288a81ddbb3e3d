package com.taltator.ibpct.model.room.entity;

import java.util.List;

/**
 * A DeviceCapability row with the ChannelCapability rows that share its deviceId.
 */
public class BindDeviceCapability {

    public DeviceCapability deviceCapability;

    public List<ChannelCapability> channelCapabilityList;
}
