/*
 * Backs the device-list pages: it holds LiveData for device groups, for devices from the local
 * database (direct and SN entries), for the account's devices from the own cloud and the IoT
 * cloud, and for the outcome of rename, regroup, unbind and password actions. Each action method
 * records the target in a pending field, then sends a command through AppCoreIml.exec. The reply
 * comes back through the onResponse of the matching BaseLiveData, which picks it out by command id
 * or reply tag. On success it edits the cached lists in place, clears the pending field and
 * publishes the result. The pending fields hold one target per action kind, so a reply is applied
 * to whichever item was set last.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.player.R;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests are fire-and-forget: nothing here waits for a reply, so pages learn the outcome only by
 * observing the LiveData getters below.
 */
public class DeviceListViewModel extends BaseViewModel {

    // The group and device lists take replies from creation on (keepReplies): pages count the value
    // handed to them when they start observing as the lists of the last load.
    private BaseLiveData<List<DeviceGroup>> groupBaseLiveData = new BaseLiveData<List<DeviceGroup>>(true) {
        // The first argument is compared to command ids, so every reply reaching this LiveData
        // passes through here and all but the group-list reply are ignored.
        @Override
        public void onResponse(int success, int code, String msg) {
            super.onResponse(success, code, msg);
            if (success == OwnCmd.REQUEST_GROUP_LIST) {
                if (code != 0) {
                    // A null value, rather than an empty list, tells observers the load failed; an
                    // empty list means the load worked and there are no groups.
                    setValue(null);
                } else {
                    try {
                        JSONObject obj = new JSONObject(msg);
                        // optJSONArray gives null when "data" is absent, so array.length() then
                        // throws; the catch below turns that into the same null failure value.
                        JSONArray array = obj.optJSONArray("data");

                        List<DeviceGroup> groupList = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Entries that DeviceGroup.parse rejects (null) are dropped, so the
                            // list may be shorter than the JSON array.
                            DeviceGroup group = DeviceGroup.parse(array.optJSONObject(i));
                            if (group != null) {
                                groupList.add(group);
                            }
                        }
                        // Ordered by DeviceGroup's own natural ordering before publishing, so
                        // observers need not sort again.
                        Collections.sort(groupList);
                        setValue(groupList);
                    } catch (Exception e) {
                        setValue(null);
                    }
                }
            }
        }
    };

    /**
     * The two local lists override needTurnOnBroadcastReceiverIml to return false and have no
     * onResponse. In this class they change only through postValue in getAllDevice and
     * getAllDeviceOnlyLocal.
     */
    private BaseLiveData<List<DeviceItem>> localDirectDeviceList = new BaseLiveData<List<DeviceItem>>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };

    private BaseLiveData<List<DeviceItem>> localSNDeviceList = new BaseLiveData<List<DeviceItem>>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };


    /**
     * The reply body is not parsed. On success the list is read from the shared data cache, so the
     * cache must already hold the new list when this reply arrives.
     */
    private BaseLiveData<List<DeviceItem>> btvDeviceList = new BaseLiveData<List<DeviceItem>>(true) {
        @Override
        public void onResponse(int success, int code, String msg) {
            super.onResponse(success, code, msg);

            if (success == OwnCmd.REQUEST_ALL_DEVICE_LIST) {
                if (code != 0) {
                    setValue(null);
                } else {
                    setValue(AppWorkCore.getInstance().getDataCache().getBtvDeviceList());
                }
            }
        }
    };

    /**
     * dataList is one list reused for every publish: it is cleared and refilled from the cache,
     * then set again. Observers therefore keep receiving the same list object.
     */
    private BaseLiveData<List<DeviceItem>> iotDeviceList = new BaseLiveData<List<DeviceItem>>(true) {
        private final List<DeviceItem> dataList = new ArrayList<>();

        @Override
        public void onResponse(int success, int code, String msg) {
            super.onResponse(success, code, msg);
            // Only a failed reply to one of the two list commands publishes null. Any other reply
            // id, whatever its code, or a list reply with code 0, refreshes from the cache.
            // Example: LV_IOT_GET_DEVICE_LIST with code 5 gives null; an unrelated reply with code
            // 5 refreshes.
            if ((success != IotCmd.LV_IOT_GET_DEVICE_LIST
                    && success != OwnCmd.ALILUYA_REQUEST_DEVICE_LIST)
                    || code == 0) {
                // When checkIotStatus is false nothing is published, so observers keep the
                // previous value.
                if (AppWorkCore.getInstance().getDataCache().checkIotStatus()) {
                    dataList.clear();
                    dataList.addAll(AppWorkCore.getInstance().getDataCache().getIotDeviceList());
                    setValue(dataList);
                }
                return;
            }

            setValue(null);
        }
    };

    /**
     * Handles rename replies from both request paths of changedDeviceName and patches the name
     * inside the already-published list. The list LiveData itself is not re-set; only this Boolean
     * fires.
     */
    private final BaseLiveData<Boolean> changeDeviceNameLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int success, int code, String msg) {
            super.onResponse(success, code, msg);
            if (success == OwnCmd.REQUEST_SET_DEVICE_NAME
                    || success == OwnCmd.REQUEST_CHANGE_CHANNEL_NAME) {
                boolean result = code == 0;
                if (result && btvDeviceList.getValue() != null) {
                    // The label lets a match among a device's children stop the outer scan too. A
                    // match at the top level ends with the plain break.
                    btvLoop:
                    for (DeviceItem deviceData : btvDeviceList.getValue()) {
                        if (deviceData != null && TextUtils.equals(deviceData.deviceTagMark(), changeNameDeviceItem.deviceTagMark())) {
                            deviceData.setDeviceNameAttr(changeNameValue);
                            break;
                        } else {
                            // Children are searched only for a channel rename, since
                            // REQUEST_SET_DEVICE_NAME targets a whole device.
                            if (success == OwnCmd.REQUEST_CHANGE_CHANNEL_NAME && deviceData.getChildList() != null) {
                                for (DeviceItem data : deviceData.getChildList()
                                ) {
                                    if (data != null && TextUtils.equals(data.deviceTagMark(), changeNameDeviceItem.deviceTagMark())) {
                                        data.setDeviceNameAttr(changeNameValue);
                                        break btvLoop;
                                    }
                                }
                            }
                        }
                    }
                }
                // The pending rename is cleared on success and on failure alike, so a later reply
                // with the same id finds it null.
                changeNameDeviceItem = null;
                changeNameValue = null;
                setValue(result);
            } else if (success == IOT_CHANGED_DEVICE_NICK_NAME) {
                boolean result = code == 0;
                if (result && iotDeviceList.getValue() != null) {
                    iotLoop:
                    for (DeviceItem data : iotDeviceList.getValue()
                    ) {
                        if (data != null && TextUtils.equals(data.deviceTagMark(), changeNameDeviceItem.deviceTagMark())) {
                            data.setDeviceNameAttr(changeNameValue);
                            break;
                        }else if (data != null && data.getChildList() != null) {
                            for (DeviceItem item : data.getChildList()
                            ) {
                                if (item != null && TextUtils.equals(item.deviceTagMark(), changeNameDeviceItem.deviceTagMark())) {
                                    item.setDeviceNameAttr(changeNameValue);
                                    break iotLoop;
                                }
                            }
                        }
                    }
                }
                changeNameDeviceItem = null;
                changeNameValue = null;
                setValue(result);
            }
        }
    };

    /**
     * Handles regroup replies. Only top-level items are searched: first the own-cloud list, then
     * the IoT list when nothing matched there. The group id is written into the item in place.
     */
    private final BaseLiveData<Boolean> changeDeviceGroupLiveData = new BaseLiveData<Boolean>() {

        @Override
        public void onResponse(int success, int code, String msg) {
            super.onResponse(success, code, msg);
            if (success == OwnCmd.REQUEST_CHANGE_DEVICE_GROUP
                    || success == OwnCmd.ALILUYA_REQUEST_CHANGE_DEVICE_GROUP) {
                boolean result = code == 0;
                if (result) {
                    boolean findResult = false;
                    if (btvDeviceList.getValue() != null) {
                        for (DeviceItem data : btvDeviceList.getValue()
                        ) {
                            if (data != null && TextUtils.equals(data.deviceTagMark(), changeGroupDeviceItem.deviceTagMark())) {
                                data.setDeviceGroupAttr(changeGroupValue);
                                findResult = true;
                                break;
                            }
                        }
                    }
                    if (iotDeviceList.getValue() != null && !findResult) {
                        for (DeviceItem data : iotDeviceList.getValue()
                        ) {
                            if (data != null && TextUtils.equals(data.deviceTagMark(), changeGroupDeviceItem.deviceTagMark())) {
                                data.setDeviceGroupAttr(changeGroupValue);
                                break;
                            }
                        }
                    }
                }
                changeGroupDeviceItem = null;
                changeGroupValue = null;
                setValue(result);
            }
        }
    };

    /**
     * Reply tags passed as the third argument of exec so the replies can be told apart. The first
     * two are matched in unbindLiveData and changeDeviceNameLiveData.
     */
    private static final int IOT_UNBIND_DEVICE = 102;
    private static final int IOT_CHANGED_DEVICE_NICK_NAME = 241;
    private static final int OWN_IOT_NICK_NAME = 395;

    /**
     * On a successful own-cloud unbind the device is dropped from the cache, the database playlist
     * and the list. On an IoT unbind it is only removed from the list. Either way observers get
     * just the Boolean; the list LiveData is not re-set.
     */
    private final BaseLiveData<Boolean> unbindLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int success, int code, String msg) {
            super.onResponse(success, code, msg);

            if (success == OwnCmd.REQUEST_UNBIND) {
                boolean result = code == 0;
                if (result && btvDeviceList.getValue() != null && unbindDeviceItem != null) {
                    List<DeviceItem> deviceList = btvDeviceList.getValue();
                    Iterator<DeviceItem> itr = deviceList.iterator();
                    while (itr.hasNext()) {
                        DeviceItem item = itr.next();
                        if (item != null && TextUtils.equals(item.deviceTagMark(), unbindDeviceItem.deviceTagMark())) {
                            // Cleanup runs before itr.remove while the item is still in hand. It
                            // covers its children's cache entries too.
                            deleteDeviceCache(item);
                            itr.remove();
                            break;
                        }
                    }
                }
                unbindDeviceItem = null;
                setValue(result);
            } else if (success == IOT_UNBIND_DEVICE) {
                boolean result = code == 0;
                if (result && iotDeviceList.getValue() != null && unbindDeviceItem != null) {
                    List<DeviceItem> deviceList = iotDeviceList.getValue();
                    Iterator<DeviceItem> itr = deviceList.iterator();
                    while (itr.hasNext()) {
                        DeviceItem item = itr.next();
                        if (item != null && TextUtils.equals(item.deviceTagMark(), unbindDeviceItem.deviceTagMark())) {
                            itr.remove();
                            break;
                        }
                    }
                }
                unbindDeviceItem = null;
                setValue(result);
            }
        }
    };

    /**
     * Publishes true only for a reply code of 0; other reply ids leave the value unchanged.
     */
    private final BaseLiveData<Boolean> changedPasswordLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int success, int code, String msg) {
            super.onResponse(success, code, msg);
            if (success == OwnCmd.REQUEST_CHANGE_DEVICE_ACCOUNT_PASSWORD) {
                setValue(code == 0);
            }
        }
    };

    /**
     * Pending targets written by the action methods just before sending and read back in the reply
     * handlers. They stay null until an action is started.
     */
    private DeviceItem changeNameDeviceItem;
    private String changeNameValue;
    private DeviceItem changeGroupDeviceItem;
    private String changeGroupValue;

    private DeviceItem unbindDeviceItem;


    public LiveData<List<DeviceGroup>> getGroupLiveData() {
        return groupBaseLiveData;
    }

    public LiveData<List<DeviceItem>> getBtvDeviceListLiveData() {
        return btvDeviceList;
    }


    public LiveData<List<DeviceItem>> getIotDeviceListLiveData() {
        return iotDeviceList;
    }

    public LiveData<List<DeviceItem>> getLocalDirectDeviceList() {
        return localDirectDeviceList;
    }

    public LiveData<List<DeviceItem>> getLocalSNDeviceList() {
        return localSNDeviceList;
    }

    public LiveData<Boolean> getChangeDeviceNameLiveData() {
        return changeDeviceNameLiveData;
    }

    public LiveData<Boolean> getChangedPasswordLiveData() {
        return changedPasswordLiveData;
    }

    public BaseLiveData<Boolean> getChangeDeviceGroupLiveData() {
        return changeDeviceGroupLiveData;
    }

    public BaseLiveData<Boolean> getUnbindLiveData() {
        return unbindLiveData;
    }

    /**
     * The low bit of deviceSource picks the path. Example: 34 & 1 = 0 uses the own-cloud commands,
     * while an odd source uses the IoT cloud.
     */
    public void changedDeviceName(DeviceItem deviceItem, String name) {
        int prividerId = deviceItem.deviceSource();
        changeNameDeviceItem = deviceItem;
        changeNameValue = name;
        if ((prividerId & 1) == 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("device_id", deviceItem.getSerialNumber());
                int deviceType = deviceItem.getDeviceType();
                // Odd device types other than 1 are renamed as a channel, keyed by attribute 1.
                // Example: type 3 gives channel rename; types 1 and 2 give a device-name rename.
                if ((deviceType & 0x01) > 0 && deviceType != 1) {
                    obj.put("channel", deviceItem.queryDeviceAttr(1));
                    obj.put("channel_name", name);
                    AppCoreIml.getInstance().exec(OwnCmd.REQUEST_CHANGE_CHANNEL_NAME, obj.toString());

                } else {
                    obj.put("device_name", name);
                    AppCoreIml.getInstance().exec(OwnCmd.REQUEST_SET_DEVICE_NAME, obj.toString());
                }
            } catch (JSONException e) {

            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("url", "/uc/setDeviceNickName");
                obj.put("version", "1.0.2");
                obj.put("iotId", deviceItem.getActionId());
                obj.put("nickName", name);
                // Two requests go out for the IoT path. The second reuses obj, so only "url" is
                // replaced and it still carries version, iotId and nickName beside the added
                // iot_id and nickname.
                AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, obj.toString(), IOT_CHANGED_DEVICE_NICK_NAME);

                // TextUtils.isEmpty also covers null, so a missing host falls back to the fixed
                // default address.
                if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                    obj.put("url", "https://www.cloud-api.example/bitvision/device/set-device-nickname");
                } else {
                    obj.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/device/set-device-nickname");
                }
                obj.put("iot_id", deviceItem.getActionId());
                obj.put("nickname", name);
                AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, obj.toString(), OWN_IOT_NICK_NAME);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both branches send the same body and differ only in the command id. The reply for either is
     * handled by changeDeviceGroupLiveData.
     */
    public void changedDeviceGroup(DeviceItem item, String newGroupId) {
        changeGroupDeviceItem = item;
        changeGroupValue = newGroupId;
        if ((item.deviceSource() & 1) == 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("device_id", item.getSerialNumber());
                obj.put("cate_id", newGroupId);

                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_CHANGE_DEVICE_GROUP, obj.toString());
            } catch (JSONException e) {

            }
        } else {
            JSONObject obj = new JSONObject();
            try {
                obj.put("device_id", item.getSerialNumber());
                obj.put("cate_id", newGroupId);
                AppCoreIml.getInstance().exec(OwnCmd.ALILUYA_REQUEST_CHANGE_DEVICE_GROUP, obj.toString());
            } catch (JSONException e) {

            }
        }
    }


    /**
     * Cache entries for the children and the device are removed at once. The playlist rows are
     * removed later in a task handed to AppCoreIml.post.
     */
    public void deleteDeviceCache(DeviceItem item) {
        if (item != null) {
            if (item.getChildList() != null) {
                for (DeviceItem child : item.getChildList()
                ) {
                    if (child != null)
                        AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(child.deviceTagMark());
                }
            }
            AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(item.deviceTagMark());
        }
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (item.getChildList() != null) {
                    for (DeviceItem child : item.getChildList()
                    ) {
                        if (child != null)
                            DBAction.getInstance().deleteItemPlayList(child.deviceTagMark());
                    }
                }
                DBAction.getInstance().deleteItemPlayList(item.deviceTagMark());
            }
        }, 1);
    }

    /**
     * Own-cloud devices send one unbind command. IoT devices send an IoT-cloud unbind tagged
     * IOT_UNBIND_DEVICE and a second HTTP request with its own body and tag.
     */
    public void unbind(DeviceItem item) {
        unbindDeviceItem = item;
        if ((item.deviceSource() & 1) == 0) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("device_id", item.getSerialNumber());

                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_UNBIND, obj.toString());
            } catch (JSONException e) {

            }
        } else {
            {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("url", "/uc/unbindAccountAndDev");
                    obj.put("version", "1.0.2");
                    obj.put("iotId", item.getActionId());
                    AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, obj.toString(), IOT_UNBIND_DEVICE);
                } catch (JSONException e) {
                }
            }
            try {
                JSONObject obj = new JSONObject();
                if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                    obj.put("url", "https://www.cloud-api.example/bitvision/device/break-device");
                } else {
                    obj.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/device/break-device");
                }
                obj.put("device_id", item.getSerialNumber());
                AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, obj.toString(), 404203);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The reply is parsed by groupBaseLiveData, which publishes the sorted groups or null.
     */
    public void getGroup() {
        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GROUP_LIST, "");
    }

    /**
     * Offline load: everything comes from the database and the two cloud lists are published
     * empty, so pages show only local devices.
     */
    public void getAllDeviceOnlyLocal() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {

                List<DeviceItem> dataList = DBAction.getInstance().queryDirectDevice();

                localDirectDeviceList.postValue(dataList);

                List<DeviceItem> snList = DBAction.getInstance().querySNDevice();
                localSNDeviceList.postValue(snList);

                // When any local device exists, the group list is replaced by one group with id
                // "-1" and the localized direct-devices name. That id is what
                // queryGroupDeviceStatus treats as the local group.
                if ((dataList != null && dataList.size() > 0) || (snList != null && snList.size() > 0)) {
                    List<DeviceGroup> dataGroup = new ArrayList<>();
                    DeviceGroup group = new DeviceGroup();
                    group.setGroupId("-1");
                    group.setGroupName(AppCoreIml.getInstance().getCtx().getString(R.string.direct_devices));
                    dataGroup.add(group);
                    groupBaseLiveData.postValue(dataGroup);
                } else {
                    groupBaseLiveData.postValue(new ArrayList<>());
                }

                btvDeviceList.postValue(new ArrayList<>());
                iotDeviceList.postValue(new ArrayList<>());
            }
        }, 1);
    }

    /**
     * The cache update is requested before the posted task sends the list requests. Database
     * errors are swallowed so the network requests below still go out.
     */
    public void getAllDevice() {
        AppWorkCore.getInstance().getDataCache().requestUpdateDeviceList();
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<DeviceItem> dataList = DBAction.getInstance().queryDirectDevice();
                    localDirectDeviceList.postValue(dataList);
                    List<DeviceItem> snList = DBAction.getInstance().querySNDevice();
                    localSNDeviceList.postValue(snList);
                } catch (Exception e) {

                }

                JSONObject obj = new JSONObject();
                try {
                    obj.put("url", HsCmd.getInstance().getBvHost() + "origin/device/get-all-devices");
                    obj.put("need_decrypt", 0);
                } catch (JSONException e) {
                }
                // The reply to this request, tagged REQUEST_ALL_DEVICE_LIST, is handled by
                // btvDeviceList.
                AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, obj.toString(), OwnCmd.REQUEST_ALL_DEVICE_LIST);

                try {
                    JSONObject cloudListParams = new JSONObject();
                    cloudListParams.put("all_bound", true);
                    cloudListParams.put("all_bound2", true);

                    AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_ALL_CLOUD_DEVICE_LIST, cloudListParams.toString());
                } catch (Exception e) {

                }

                // Both of these replies are handled by iotDeviceList, which publishes null only if
                // one of them fails.
                AppCoreIml.getInstance().exec(OwnCmd.ALILUYA_REQUEST_DEVICE_LIST, "");
                AppCoreIml.getInstance().exec(IotCmd.LV_IOT_GET_DEVICE_LIST, "");
            }
        }, 1);

    }

    /**
     *
     * @param groupId group to count, "-1" for the local devices
     * @param status online number: status[0]; all number: status[1]
     */
    public void queryGroupDeviceStatus(String groupId, int[] status) {
        // status must have room for two entries. For the local group every device counts as
        // online. Example: 2 direct and 3 SN entries give status {5, 5}.
        if (TextUtils.equals("-1", groupId)) {
            int length = 0;
            if (localDirectDeviceList.getValue() != null) {
                length = localDirectDeviceList.getValue().size();
            }
            if (localSNDeviceList.getValue() != null) {
                length += localSNDeviceList.getValue().size();
            }
            status[0] = length;
            status[1] = length;
            return;
        }
        // Other groups are counted from the cache lists, not the LiveData values. Attribute 3
        // equal to "1" counts as online. Example: three devices in the group with statuses "1",
        // "0", "1" give {2, 3}.
        List<DeviceItem> btvList = AppWorkCore.getInstance().getDataCache().getBtvDeviceList();
        List<DeviceItem> iotList = AppWorkCore.getInstance().getDataCache().getIotDeviceList();
        List<DeviceItem> total_list = new ArrayList<>();
        total_list.addAll(btvList);
        total_list.addAll(iotList);

        int online_ = 0;
        int allNum = 0;
        for (DeviceItem item : total_list
        ) {
            if (groupId.equals(item.groupId())) {
                allNum++;
                String status_ = item.queryDeviceAttr(3);
                if ("1".equals(status_)) {
                    online_++;
                }
            }
        }
        status[0] = online_;
        status[1] = allNum;
    }

    /**
     * Unlike the count above, this also takes in the local lists, and only items whose groupId
     * equals the given id are kept.
     */
    public List<DeviceItem> queryGroupDevice(String groupId) {
        List<DeviceItem> group_list = new ArrayList<>();
        List<DeviceItem> btvList = AppWorkCore.getInstance().getDataCache().getBtvDeviceList();
        List<DeviceItem> iotList = AppWorkCore.getInstance().getDataCache().getIotDeviceList();
        List<DeviceItem> total_list = new ArrayList<>();
        total_list.addAll(btvList);
        total_list.addAll(iotList);
        if (localDirectDeviceList.getValue() != null) {
            total_list.addAll(localDirectDeviceList.getValue());
        }
        if (localSNDeviceList.getValue() != null) {
            total_list.addAll(localSNDeviceList.getValue());
        }

        for (DeviceItem item : total_list
        ) {
            if (groupId.equals(item.groupId())) {
                group_list.add(item);
            }
        }

        // Sorts by attribute 3 read as an integer, highest first, so "1" comes before "0". If
        // either value fails to parse, the pair compares equal.
        Collections.sort(group_list, new Comparator<DeviceItem>() {
            @Override
            public int compare(DeviceItem o1, DeviceItem o2) {
                try {
                    String status1_ = o1.queryDeviceAttr(3);
                    String status2_ = o2.queryDeviceAttr(3);
                    return Integer.compare(Integer.parseInt(status1_), Integer.parseInt(status2_)) * -1;//It will reverse order

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

        });

        return group_list;
    }

    /**
     * A null device reports failure at once without a request. Only deviceSource 34 sends the
     * change. Any other source reports success straight away, since no request is made for it.
     */
    public void changedDevicePassword(DeviceItem deviceItem, String user, String password) {
        if (deviceItem == null) {
            changedPasswordLiveData.setValue(false);
            return;
        }
        if (deviceItem.deviceSource() == 34) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("device_id", deviceItem.getSerialNumber());
                obj.put("local_user", user);
                obj.put("local_pwd", password);
                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_CHANGE_DEVICE_ACCOUNT_PASSWORD, obj.toString());
            } catch (JSONException e) {

            }
        } else {
            changedPasswordLiveData.setValue(true);
        }
    }
}
