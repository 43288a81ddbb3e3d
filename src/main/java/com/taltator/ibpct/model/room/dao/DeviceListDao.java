/*
 * Declares the device, channel and capability storage operations that AppDatabase.deviceDao
 * returns. Rows are looked up by user id or username, by device id, and for channels by device id
 * plus an int channel number. Reads come in three forms: values or lists returned directly,
 * LiveData for observers, and PagingSource for paged lists. queryDeviceCapability2 and
 * queryChannelCapability2 return directly the same type that their namesakes wrap in LiveData.
 */
package com.taltator.ibpct.model.room.dao;

import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;

import com.taltator.ibpct.model.room.entity.BindDeviceCapability;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.util.List;

public interface DeviceListDao {

    /**
     * 插入设备
     */
    void insertAll(List<DeviceInfo> list);

    /**
     * clearAll and both clearAllChannel overloads return an int, unlike the void deleteAll
     * capability methods below.
     */
    int clearAll();

    int clearAllChannel(String username);

    int clearAllChannel();

    List<DeviceInfo> queryDeviceList(String userId);

    List<BindDeviceInfo> queryBindDevice(String userId);

    /**
     * Shares its name with the list query above but takes both a device id and a user id and
     * returns one DeviceInfo, not BindDeviceInfo.
     */
    DeviceInfo queryBindDevice(String device_id, String user_id);

    LiveData<DeviceInfo> liveDataDeviceInfo(String device_id, String user_id);

    LiveData<BindDeviceInfo> liveDataBindDevice(String device_id, String user_id);

    DeviceInfo queryBindDevice2(String userId);

    BindDeviceInfo queryBindDeviceItem(String deviceId, String channel);

    LiveData<List<BindDeviceCapability>> queryBindDeviceCapability();

    void insert(DeviceInfo device);

    void deleteAllDeviceCapability();

    void insertDeviceCapability(DeviceCapability data);

    LiveData<DeviceCapability> queryDeviceCapability(String deviceId);

    DeviceCapability queryDeviceCapability2(String deviceId);

    void deleteAllChannelCapability();

    /**
     * channel is an int here, matching ChannelInfo.channel and the other channel lookups.
     */
    ChannelInfo queryDeviceChannelInfo(String deviceId, int channel);

    void insertChannelCapability(ChannelCapability data);

    /**
     * Overload of the single insert above that takes a whole list in one call.
     */
    void insertChannelCapability(List<ChannelCapability> data);

    LiveData<ChannelCapability> queryChannelCapability(String deviceId, int channel);

    ChannelCapability queryChannelCapability2(String deviceId, int channel);

    void insertAllChannel(List<ChannelInfo> data);

    void updateChannelAlarmPic(String deviceId, int channel, String channelAlarmPic);

    void updateDeviceAlarmPic(String deviceId, String deviceAlarmPic);

    /**
     * From here on the list, LiveData and paging reads take a username, while the direct queries
     * above take a userId.
     */
    LiveData<List<DeviceInfo>> liveDataDeviceList(String username);

    PagingSource<Integer, DeviceInfo> pagingSourceDeviceInfo(String username);

    PagingSource<Integer, DeviceInfo> pagingSourceDeviceInfo(String username, long isFavorite);

    PagingSource<Integer, ChannelInfo> pagingSourceChannelInfo(String username);

    PagingSource<Integer, BindDeviceInfo> pagingSource(String username, long isFavorite);

    PagingSource<Integer, BindDeviceInfo> pagingSource(String username);

    LiveData<List<BindDeviceInfo>> liveDataBindDevice(String username);

    LiveData<List<BindDeviceInfo>> liveDataBindDevice2(String username);

    void changeBindDevicePassword(String deviceId, String password);

    void insertChannel(ChannelInfo info);
}
