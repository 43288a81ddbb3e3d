/*
 * Holds the signed-in session and the app's device lists in memory, and uses a bit mask to track
 * which lists have finished loading. Loaders hand each list to a setter. The setter replaces that
 * list's contents and ORs the list's flag into deviceLoadStatus. The two IoT setters also merge
 * owner records into matching IoT devices, whichever of the two lists arrives second. Lookups
 * search the BTV and IoT lists by serial number or id, or a map keyed by deviceTagMark. Login
 * state is kept in a field and mirrored into BtvStringCache under a fixed key, and a successful
 * login is written to the database as a LoginRecord.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.cache.BtvStringCache;
import com.fenlenia.lsplat.work.data.model.CloudDeviceBean;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.fenlenia.lsplat.work.db.DBAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreDataCache {

    private boolean isLogin = false;

    private String account;
    /**
     * Raw JSON string of the last login request; saveLoginRecord and lastIsThirdLogin parse it,
     * and clear resets it to an empty string.
     */
    private String loginParams;
    private volatile UserInfo userInfo = null;
    private final List<DeviceGroup> groupList = new ArrayList<>();
    private final List<DeviceItem> localDirectDeviceList = new ArrayList<>();
    private List<DeviceItem> localSNDeviceList = new ArrayList<>();
    private final List<DeviceItem> localFavoriteDeviceList = new ArrayList<>();
    private final List<DeviceItem> btvDeviceList = new ArrayList<>();
    private final List<DeviceItem> iotDeviceList = new ArrayList<>();
    private final List<OwnIotDevice> ownIotDeviceList = new ArrayList<>();
    /**
     * Index of devices by deviceTagMark, filled only through addDeviceToMap; neither the list
     * setters nor clear touch it, so entries stay until deleteDeviceFromMap removes them.
     */
    private final Map<String, DeviceItem> allDeviceMap = new HashMap<>();

    private final List<CloudDeviceBean> cloudDeviceBeenList = new ArrayList<>();
    private int iotTotal = 0;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setLoginParams(String loginParams) {
        this.loginParams = loginParams;
    }

    /**
     * These getters return the live lists, not copies, so callers see later setter calls and any
     * change a caller makes lands directly in the cache.
     */
    public List<DeviceGroup> getGroupList() {
        return groupList;
    }

    public List<DeviceItem> getLocalDirectDeviceList() {
        return localDirectDeviceList;
    }

    public List<DeviceItem> getLocalSNDeviceList() {
        return localSNDeviceList;
    }

    public List<DeviceItem> getLocalFavoriteDeviceList() {
        return localFavoriteDeviceList;
    }

    public List<DeviceItem> getBtvDeviceList() {
        return btvDeviceList;
    }

    public List<DeviceItem> getIotDeviceList() {
        return iotDeviceList;
    }

    public List<OwnIotDevice> getOwnIotDeviceList() {
        return ownIotDeviceList;
    }

    /**
     * Unlike the other setters, a null argument is ignored and the previous contents are kept;
     * otherwise the list is replaced wholesale.
     */
    public void setCloudDeviceBeenList(List<CloudDeviceBean> deviceBeenList) {
        if (deviceBeenList == null) return;
        cloudDeviceBeenList.clear();
        cloudDeviceBeenList.addAll(deviceBeenList);
    }

    public List<CloudDeviceBean> getCloudDeviceBeenList() {
        return cloudDeviceBeenList;
    }

    public void addDeviceToMap(DeviceItem item) {
        // Items without a tag mark are skipped; an item whose mark is already present replaces the
        // earlier entry.
        if (item == null || item.deviceTagMark() == null) return;
        allDeviceMap.put(item.deviceTagMark(), item);
    }

    public void deleteDeviceFromMap(String iotId) {
        allDeviceMap.remove(iotId);
    }

    public DeviceItem queryDeviceByMark(String iotId) {
        return allDeviceMap.get(iotId);
    }

    public synchronized void setOwnIotDevice(List<OwnIotDevice> ownIotDeviceList) {
        // A null list is treated as empty, so the owner list is cleared and the IoT group flag
        // (0x40) is still set, which lets loading complete.
        if (ownIotDeviceList == null) ownIotDeviceList = new ArrayList<>();
        this.ownIotDeviceList.clear();
        this.ownIotDeviceList.addAll(ownIotDeviceList);
        iotDeviceAddOwnInfo();
        addStatus(DEVICE_LOAD_IOT_BIND_GROUP);
    }

    public synchronized void setIotDeviceList(List<IotDevice> iotDeviceList) {
        if (iotDeviceList == null) iotDeviceList = new ArrayList<>();
        this.iotDeviceList.clear();
        this.iotDeviceList.addAll(iotDeviceList);
        iotDeviceAddOwnInfo();
        addStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
    }

    public boolean checkIotDeviceExit(String iotId) {
        return queryDeviceByMark(iotId) != null;
    }

    /**
     * type picks which list to replace, and a null list leaves that list empty. addStatus runs for
     * any type, so a value outside the four list flags is still ORed into the mask.
     */
    public synchronized void setBindDeviceList(List<? extends DeviceItem> deviceList, int type) {
        if (type == DEVICE_LOAD_BTV_BIND_DEVICE) {
            btvDeviceList.clear();
            if (deviceList != null) btvDeviceList.addAll(deviceList);
        } else if (type == DEVICE_LOAD_LOCAL_DIRECT) {
            localDirectDeviceList.clear();
            if (deviceList != null) localDirectDeviceList.addAll(deviceList);
        } else if (type == DEVICE_LOAD_LOCAL_SN_DEV) {
            localSNDeviceList.clear();
            if (deviceList != null) localSNDeviceList.addAll(deviceList);
        } else if (type == DEVICE_LOAD_LOCAL_FAVORITE) {
            localFavoriteDeviceList.clear();
            if (deviceList != null) localFavoriteDeviceList.addAll(deviceList);
        }
        addStatus(type);
    }

    /**
     * Attaches each owner record to the IoT device or child whose deviceTagMark equals its iot_id.
     * For each record it walks the top-level devices, checking each device's children before the
     * device itself. A child match breaks only the child loop, so later devices are still scanned,
     * while a top-level match ends the search for that record. Nothing happens until both lists
     * are non-empty, which is why both setters call this; every match is cast to IotDevice.
     */
    private void iotDeviceAddOwnInfo() {
        if (ownIotDeviceList.size() > 0 && iotDeviceList.size() > 0) {
            for (OwnIotDevice ownIotDevice : ownIotDeviceList) {
                for (DeviceItem deviceItem : iotDeviceList) {
                    if (deviceItem.getChildList() != null) {
                        for (DeviceItem childItem : deviceItem.getChildList()) {
                            if (childItem.deviceTagMark().equals(ownIotDevice.getIot_id())) {
                                ((IotDevice) childItem).addOwnInfo(ownIotDevice);
                                break;

                            }
                        }
                    }
                    if (deviceItem.deviceTagMark().equals(ownIotDevice.getIot_id())) {
                        ((IotDevice) deviceItem).addOwnInfo(ownIotDevice);
                        break;
                    }
                }
            }
        }
    }

    /**
     * True once all of the 0x70 bits are set, whatever local bits (0x02, 0x04, 0x08) are set too.
     */
    public boolean isDeviceLoadEnd() {
        return (deviceLoadStatus & CHECK_ALL_LOADED) == CHECK_ALL_LOADED;
    }

    public void requestUpdateDeviceList() {
        synchronized (lock) {
            // Clears only the three remote bits and keeps the local ones: with status 0x7E, 0x7E &
            // ~0x70 = 0x0E, so isDeviceLoadEnd turns false until the BTV flag and both IoT flags
            // arrive again.
            deviceLoadStatus = deviceLoadStatus & (~CHECK_ALL_LOADED);
            iotTotal = 0;
            hasRequestError = false;
        }
    }

    // Bit flags recording which device lists have finished loading
    static final int DEVICE_LOAD_LOCAL_DIRECT = 0x02;
    static final int DEVICE_LOAD_LOCAL_SN_DEV = 0x04;
    static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x10;
    static final int DEVICE_LOAD_LOCAL_FAVORITE = 0x08;
    static final int DEVICE_LOAD_IOT_BIND_GROUP = 0x40;
    static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x20;

    private static final int CHECK_BTV_LOADED
            = DEVICE_LOAD_LOCAL_DIRECT | DEVICE_LOAD_LOCAL_SN_DEV
            | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_BTV_BIND_DEVICE;

    private static final int CHECK_IOT_LOADED
            = DEVICE_LOAD_LOCAL_DIRECT | DEVICE_LOAD_LOCAL_SN_DEV
            | DEVICE_LOAD_LOCAL_FAVORITE | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_GROUP;

    private static final int CHECK_ALL_LOADED
            = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_GROUP;

    /**
     * Bit mask of DEVICE_LOAD_* flags, written in addStatus and requestUpdateDeviceList under lock
     * and read without it by the check methods.
     */
    private int deviceLoadStatus = 0;

    /**
     * True only once both IoT flags are set, meaning the device list and the owner list have each
     * been delivered since the last reset.
     */
    public boolean checkIotStatus() {
        return (deviceLoadStatus & DEVICE_LOAD_IOT_BIND_DEVICE) > 0 &&
                (deviceLoadStatus & DEVICE_LOAD_IOT_BIND_GROUP) > 0;
    }

    private void addStatus(int status) {
        synchronized (lock) {
            // The zero branch gives the same result as the OR. Example: 0x20 then 0x40 gives 0x60,
            // and a later 0x10 gives 0x70, which satisfies CHECK_ALL_LOADED.
            if (deviceLoadStatus == 0) {
                deviceLoadStatus = status;
            } else {
                deviceLoadStatus = deviceLoadStatus | status;
            }
        }
    }

    /**
     * Returns null while logged out, even if setUserInfo has stored a value.
     */
    public UserInfo getUserInfo() {
        if (!isLogin()) {
            return null;
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isLogin() {
        return isLogin;
    }

    /**
     * Call setUserInfo and setLoginParams first, because saveLoginRecord writes nothing if either
     * is missing. The cached flag set here is what lastIsLogin reads back.
     */
    public void loginOK() {
        isLogin = true;
        saveLoginRecord();
        BtvStringCache.getInstance().addCache(EXIT_LOGIN_STATUS, TRUE);
    }

    private static final String EXIT_LOGIN_STATUS = "exit_login_status";
    private static final String TRUE = "true";
    private static final String FALSE = "false";

    public boolean lastIsLogin() {
        // A missing key falls back to FALSE, so a first run reports not logged in.
        String cache = BtvStringCache.getInstance().queryCache(EXIT_LOGIN_STATUS, FALSE);
        return TRUE.equals(cache);
    }

    public boolean lastIsThirdLogin() {
        if (userInfo == null || TextUtils.isEmpty(loginParams)) return false;
        try {
            JSONObject jsonObject = new JSONObject(loginParams);
            // A token without user_name marks a third-party login; the check needs userInfo to be
            // set, and any JSON parse failure yields false.
            return jsonObject.has("token") && !jsonObject.has("user_name");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a LoginRecord from loginParams. With user_name it is an account login, and the
     * password is kept only when save is 1, otherwise stored empty. Without user_name the record
     * holds the token, and type 1, 2 or 3 selects the login type; any other type leaves it unset.
     * The time is the current epoch milliseconds as a string.
     */
    private void saveLoginRecord() {
        if (userInfo == null || TextUtils.isEmpty(loginParams)) return;
        LoginRecord loginRecord = new LoginRecord();
        try {

            JSONObject jsonObject = new JSONObject(loginParams);

            if (jsonObject.has("user_name")) {
                loginRecord.setLoginType("account_login");
                String account = jsonObject.optString("user_name");
                String pw = jsonObject.optString("password");
                int save = jsonObject.optInt("save", 0);
                loginRecord.setAccount(account);
                if (save == 1)
                    loginRecord.setPassword(pw);
                else
                    loginRecord.setPassword("");
            } else {
                String token = jsonObject.optString("token");
                int type = jsonObject.optInt("type", 0);
                if (type == 1)
                    loginRecord.setLoginType("wechat_login");
                else if (type == 2)
                    loginRecord.setLoginType("google_login");
                else if (type == 3)
                    loginRecord.setLoginType("Line_login");
                loginRecord.setToken(token);
            }
            loginRecord.setTime(String.valueOf(System.currentTimeMillis()));
            loginRecord.setUserId(userInfo.getUserId());
            DBAction.getInstance().insertLoginRecord(loginRecord);
        } catch (JSONException e) {
            // unparsable login params: no record is saved
        }
    }

    /**
     * BTV devices are checked first, so a serial present in both lists resolves to the BtvDevice.
     */
    public DeviceItem queryDeviceItemBySerialNumber(String serialNumber) {
        BtvDevice device = queryDevice(serialNumber);
        if (device != null) {
            return device;
        }
        return queryIotDevice(serialNumber);
    }

    synchronized BtvDevice queryDevice(String serialNumber) {
        if (TextUtils.isEmpty(serialNumber)) {
            return null;
        }
        BtvDevice device;
        try {
            for (DeviceItem deviceItem : btvDeviceList) {
                // Exact serial match; entries that are not BtvDevice instances are passed over.
                if (serialNumber.equals(deviceItem.getSerialNumber())) {
                    if (deviceItem instanceof BtvDevice) {
                        device = (BtvDevice) deviceItem;
                        return device;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized IotDevice queryIotDevice(String serialNumber) {
        if (TextUtils.isEmpty(serialNumber)) {
            return null;
        }
        IotDevice device;
        try {
            for (DeviceItem deviceItem : iotDeviceList) {
                // Matches when the given serial contains the device's serial, so a query of
                // ABC123-01 finds device ABC123. Only top-level IotDevice entries with a non-null
                // child list qualify, and an exception during the scan is logged and yields null.
                if (serialNumber.contains(deviceItem.getSerialNumber())) {
                    if (deviceItem instanceof IotDevice) {
                        if (deviceItem.getChildList() != null) {
                            device = (IotDevice) deviceItem;
                            return device;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches by action id at the top level and then in that device's children, returning the
     * first match cast to IotDevice; unlike queryIotDevice, this method is not synchronized.
     */
    public IotDevice queryIotDeviceByIotId(String iotId) {
        if (TextUtils.isEmpty(iotId)) return null;
        for (DeviceItem deviceItem : iotDeviceList) {
            if (TextUtils.equals(iotId, deviceItem.getActionId())) {
                return (IotDevice) deviceItem;
            }
            if (deviceItem.getChildList() != null) {
                for (DeviceItem childItem : deviceItem.getChildList()) {
                    if (TextUtils.equals(iotId, childItem.getActionId())) {
                        return (IotDevice) childItem;
                    }
                }
            }
        }
        return null;
    }

    private final Object lock = new Object();
    private boolean hasRequestError = false;

    /**
     * Resets the load flags first, then the session fields and the BTV, IoT, owner and favorite
     * lists, and stores FALSE for lastIsLogin. The local direct and SN lists, the cloud list and
     * the device map keep their contents.
     */
    public void clear() {
        requestUpdateDeviceList();
        userInfo = null;
        loginParams = "";
        account = "";
        isLogin = false;
        btvDeviceList.clear();
        iotDeviceList.clear();
        ownIotDeviceList.clear();
        localFavoriteDeviceList.clear();
        BtvStringCache.getInstance().addCache(EXIT_LOGIN_STATUS, FALSE);
    }
}
