package com.taltator.ibpct.model.room.dao;

import com.taltator.ibpct.model.room.entity.DeviceConfig;

import java.util.List;

/**
 * Device replies cached by device, channel and request url.
 */
public interface DeviceConfigDao {

    /**
     * Replaces the row of the same device, channel and url.
     */
    void insert(DeviceConfig config);

    /**
     * Every cached reply of one channel, oldest first, so that a caller parsing them in turn ends
     * with the newest values.
     */
    List<DeviceConfig> query2(String deviceId, int channel);

    /**
     * The cached reply of one url, or null.
     */
    DeviceConfig query2(String deviceId, int channel, String url);
}
