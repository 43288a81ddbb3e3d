/*
 * Wraps one device record from the IoT device list and adapts it to the app's DeviceItem
 * interface, answering numbered attribute queries through queryDeviceAttr. A record is a plain
 * device, a gateway, or a channel whose deviceName has the form "<serial>_<channel>", and
 * getDeviceType tells them apart. Channels get their group and capabilities from the parent
 * record, which they look up in the shared data cache by serial. Own-platform details such as
 * category, capability and storage end time come from an optional OwnIotDevice attached after
 * parsing with addOwnInfo; while it is absent, most lookups return defaults. parse builds
 * instances and registers them in the data cache, and getDeviceConfig builds a config object by
 * reflection on first use and keeps it.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.DeviceCapability;
import com.fenlenia.lsplat.work.data.model.DeviceChannelCapability;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.lang.reflect.Constructor;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IotDevice extends DeviceItemIml implements Comparable<IotDevice> {

    private static final long serialVersionUID = 3035049343614398925L;
    private String identityId;
    private String iotId;
    private String deviceName;
    private String productKey;
    private String productName;
    private String productImage;
    private String productModel;
    private String categoryKey;
    private String categoryImage;
    private String panelPageRouterUrl;
    private String nickName;
    private String netType;
    private String thingType;
    private int status;
    private int owned;
    private String nodeType;
    private String identityAlias;
    private long gmtModified;
    private boolean isSubDevice;
    /**
     * Attached by addOwnInfo after parsing; while null, the group, capability, storage and config
     * lookups return defaults or null.
     */
    private OwnIotDevice ownIotDevice;
    /**
     * Filled only by setChildList; stays null for records that received no children.
     */
    private List<IotDevice> childDevice;
    /**
     * Built on the first call to getDeviceConfig and reused afterwards.
     */
    private IDeviceConfig deviceConfig;
    /**
     * Last capability string passed to settingAttr for attribute 7, returned when no live
     * capability JSON can be built; it starts as "" so that query yields "" rather than null.
     */
    private String capabilityCache = "";

    public String getIdentityId() {
        return identityId;
    }

    public String getIotId() {
        return iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductModel() {
        return productModel;
    }

    public String getCategoryKey() {
        return categoryKey;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getPanelPageRouterUrl() {
        return panelPageRouterUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNetType() {
        return netType;
    }

    public String getThingType() {
        return thingType;
    }

    public int getStatus() {
        return status;
    }

    public int getOwned() {
        return owned;
    }

    public String getNodeType() {
        return nodeType;
    }

    public String getIdentityAlias() {
        return identityAlias;
    }

    public boolean isSubDevice() {
        return isSubDevice;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    @Override
    public String groupId() {
        if (owned == 0) {
            return "1";
        }
        if (ownIotDevice == null && deviceName.contains("_")) {
            IotDevice iotDevice = AppWorkCore.getInstance().getDataCache().queryIotDevice(getSerialNumber());
            if (iotDevice != null) {
                return iotDevice.groupId();
            }
        }

        if (ownIotDevice == null) {
            return "0";
        }

        return ownIotDevice.getCate_id();
    }

    @Override
    public String getSerialNumber() {
        if (deviceName != null && deviceName.contains("_")) {
            try {
                return deviceName.split("_")[0];
            } catch (Exception e) {
            }
        }
        return deviceName;
    }

    @Override
    public String getActionId() {
        return iotId;
    }

    @Override
    public String deviceName() {
        if (TextUtils.isEmpty(nickName)) {
            return deviceName;
        }
        return nickName;
    }

    @Override
    public int getDeviceType() {
        // channel names have the form "<serial>_<channel>"
        if (deviceName.contains("_")) {
            return 3;
        }

        if ("GATEWAY".equals(nodeType)) {
            return 2;
        }

        return 1;
    }

    public DeviceCapability getDeviceCapability() {
        // Channels carry no own record themselves, so for them this gives null and callers read
        // the parent's capability instead.
        if (ownIotDevice != null) {
            return ownIotDevice.getDeviceCapability();
        }

        return null;
    }

    /**
     * Builds the capability JSON served as attribute 7, or "" when none can be built, which
     * queryDeviceAttr replaces with capabilityCache. Records in group "1" never get a live value.
     */
    private String getCapabilityValue() {
        if (TextUtils.equals("1", groupId())) {
            return "";
        }

        if (getDeviceType() == 3) {
            // Channel numbers in the name start at 1, while capability entries are indexed from 0:
            // "ABC_3" gives 3, so the entry with ch == 2 is picked. An unparsable suffix leaves 0.
            int channelNo = 0;
            try {
                channelNo = Integer.parseInt(queryDeviceAttr(1)) - 1;
            } catch (Exception e) {
            }
            IotDevice iotDevice = AppWorkCore.getInstance().getDataCache().queryIotDevice(getSerialNumber());
            if (iotDevice != null) {
                try {
                    DeviceCapability deviceCapability = iotDevice.getDeviceCapability();
                    if (deviceCapability != null && deviceCapability.getChannelCapabilityList() != null) {
                        JSONObject capabilityJson = new JSONObject();
                        capabilityJson.put("itc", deviceCapability.getItc());
                        // Only the first entry whose ch matches is copied; with no match the JSON
                        // holds only "itc".
                        for (DeviceChannelCapability channelCapability : deviceCapability.getChannelCapabilityList()) {
                            if (channelCapability.getCh() == channelNo) {
                                capabilityJson.put("chitc", channelCapability.getChitc());
                                capabilityJson.put("ma", channelCapability.getMa());
                                capabilityJson.put("imgcfg", channelCapability.getImgcfg());
                                capabilityJson.put("ptz", channelCapability.getPtz());
                                break;
                            }
                        }
                        return capabilityJson.toString();
                    }
                } catch (Exception e) {
                }
            }
        } else if (ownIotDevice != null) {
            // For a non-channel device the first channel entry stands for the whole device; an
            // empty or null list yields JSON with "itc" only.
            if (ownIotDevice.getDeviceCapability() != null) {
                JSONObject capabilityJson = new JSONObject();
                try {
                    capabilityJson.put("itc", ownIotDevice.getDeviceCapability().getItc());
                    if (ownIotDevice.getDeviceCapability().getChannelCapabilityList() != null
                            && ownIotDevice.getDeviceCapability().getChannelCapabilityList().size() > 0) {
                        DeviceChannelCapability channelCapability = ownIotDevice.getDeviceCapability().getChannelCapabilityList().get(0);
                        if (channelCapability != null) {
                            capabilityJson.put("chitc", channelCapability.getChitc());
                            capabilityJson.put("ma", channelCapability.getMa());
                            capabilityJson.put("imgcfg", channelCapability.getImgcfg());
                            capabilityJson.put("ptz", channelCapability.getPtz());
                        }
                    }
                    return capabilityJson.toString();
                } catch (JSONException e) {
                }
            }
        }

        return "";
    }

    @Override
    public String queryDeviceAttr(int what) {
        if (what == 11) {
            if (ownIotDevice != null) {
                return ownIotDevice.getSelfCloudStorage() + "";
            }
        } else if (what == 10) {
            return "1";
        } else if (what == 7) {
            // The live capability wins; the value cached through settingAttr is the fallback.
            String capabilityValue = getCapabilityValue();
            if (TextUtils.isEmpty(capabilityValue)) {
                return capabilityCache;
            }
            return capabilityValue;
        } else if (what == 5) {
            if (ownIotDevice != null) {
                // end_time is compared with System.currentTimeMillis(), so it is read as epoch
                // milliseconds: 0 gives "0", a future time "1", a past time "2".
                if (ownIotDevice.getEnd_time() == 0) {
                    return "0";
                } else if (ownIotDevice.getEnd_time() > System.currentTimeMillis()) {
                    return "1";
                } else {
                    return "2";
                }
            }
        } else if (what == 3) {
            // Only status 1 maps to "1"; every other status gives "0".
            return status == 1 ? "1" : "0";
        } else if (what == 1) {
            // Channel number: the text after the first underscore for a channel ("ABC_3" gives
            // "3"), and "1" for any other type. A channel name with nothing after "_", such as
            // "ABC_", splits into one part and falls through to null.
            int deviceType = getDeviceType();
            if (deviceType == 3) {
                String[] strings = deviceName.split("_");
                if (strings.length >= 2) {
                    return strings[1];
                }
            } else {
                return "1";
            }
        } else if (what == 2) {
            try {
                JSONObject json = new JSONObject();
                // playbackFileType is 255 when own capability data is present and 2 otherwise.
                if (ownIotDevice != null && ownIotDevice.getDeviceCapability() != null) {
                    json.put("playbackFileType", 255);
                } else {
                    json.put("playbackFileType", 2);
                }
                return json.toString();
            } catch (Exception e) {
            }
            return null;
        }

        return null;
    }

    @Override
    public void settingAttr(int what, String value) {
        // Superclass handling runs first; attribute 7 is additionally cached here, with null
        // stored as "" so the cache never makes the query return null.
        super.settingAttr(what, value);
        if (what== 7) {
            capabilityCache = value == null ? "":value;
        }
    }

    @Override
    public IDeviceConfig getDeviceConfig() {
        if (deviceConfig == null) {
            int deviceType = getDeviceType();
            if (deviceType == 2) {
                boolean isOldDevice = TextUtils.isEmpty(queryDeviceAttr(7));
                try {
                    if (isOldDevice) {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.IotOldNVRConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class,boolean.class);
                        constructor.setAccessible(true);
                        deviceConfig = (IDeviceConfig) constructor.newInstance(iotId, false);
                    } else {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.nvr.NVRIotNewConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(boolean.class,String.class, int.class, boolean.class, DeviceCapability.class);
                        constructor.setAccessible(true);
                        deviceConfig = (IDeviceConfig) constructor.newInstance(false, iotId, 0, true, ownIotDevice.getDeviceCapability());
                    }
                } catch (Exception e) {
                }
            } else if (deviceType == 1) {
                boolean isOldDevice = TextUtils.isEmpty(queryDeviceAttr(7));
                try {
                    if (isOldDevice) {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.IotOldConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class, boolean.class, boolean.class);
                        constructor.setAccessible(true);
                        // The last flag is false here, because deviceType is 1 in this branch.
                        deviceConfig = (IDeviceConfig) constructor.newInstance(iotId, true,deviceType == 3);
                    } else {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.IotNewConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class, boolean.class, DeviceCapability.class);
                        constructor.setAccessible(true);
                        deviceConfig = (IDeviceConfig) constructor.newInstance(iotId, true,ownIotDevice.getDeviceCapability());
                    }
                } catch (Exception e) {
                }
            } else if (deviceType == 3) {
                boolean isOldDevice = TextUtils.isEmpty(queryDeviceAttr(7));
                try {
                    if (isOldDevice) {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.IotOldConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class, boolean.class, boolean.class);
                        constructor.setAccessible(true);
                        // The last flag is true here, because this branch handles channels.
                        deviceConfig = (IDeviceConfig) constructor.newInstance(iotId, true,deviceType == 3);
                    } else {
                        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.nvr.NVRIotNewConfigInfo");
                        Constructor<?> constructor = aClass.getDeclaredConstructor(boolean.class, String.class, int.class, boolean.class, DeviceCapability.class);
                        constructor.setAccessible(true);
                        // Same one-based to zero-based conversion as getCapabilityValue: "ABC_3"
                        // passes channel 2, and an unparsable suffix passes 0.
                        int channelNo = 0;
                        try {
                            channelNo = Integer.parseInt(queryDeviceAttr(1)) - 1;
                        } catch (Exception e) {
                        }
                        deviceConfig = (IDeviceConfig) constructor.newInstance(true, iotId, channelNo, true, ownIotDevice.getDeviceCapability());
                    }
                } catch (Exception e) {
                }
            }

        }

        return deviceConfig;
    }

    @Override
    public List<? extends DeviceItem> getChildList() {
        return childDevice;
    }

    public List<IotDevice> getChildDevice() {
        return childDevice;
    }

    public void setChildList(List<IotDevice> childDevice) {
        this.childDevice = childDevice;
    }

    @Override
    public String deviceTagMark() {
        return iotId;
    }

    @Override
    public void setDeviceNameAttr(String deviceName) {
        this.nickName = deviceName;
    }

    @Override
    public void setDeviceGroupAttr(String groupId) {
        if (ownIotDevice != null) {
            ownIotDevice.setCate_id(groupId);
        }
    }

    public void setIdentityId(String identityId) {
        this.identityId = identityId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductModel(String productModel) {
        this.productModel = productModel;
    }

    public void setCategoryKey(String categoryKey) {
        this.categoryKey = categoryKey;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public void setPanelPageRouterUrl(String panelPageRouterUrl) {
        this.panelPageRouterUrl = panelPageRouterUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public void setThingType(String thingType) {
        this.thingType = thingType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setOwned(int owned) {
        this.owned = owned;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public void setIdentityAlias(String identityAlias) {
        this.identityAlias = identityAlias;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public void setSubDevice(boolean subDevice) {
        isSubDevice = subDevice;
    }

    /**
     * Builds a record from one entry of the device-list JSON. The org.json opt getters give "" for
     * missing strings, 0 for numbers and false for booleans, so a missing "owned" puts the device
     * in group "1". Every parsed record is also registered in the shared data cache, and null is
     * returned only for null input.
     */
    public static IotDevice parse(JSONObject json) {
        if (json == null) {
            return null;
        }

        IotDevice iotDevice = new IotDevice();
        iotDevice.setIdentityId(json.optString("identityId"));
        iotDevice.setIotId(json.optString("iotId"));
        iotDevice.setDeviceName(json.optString("deviceName"));
        iotDevice.setProductKey(json.optString("productKey"));
        iotDevice.setProductName(json.optString("productName"));
        iotDevice.setProductImage(json.optString("productImage"));
        iotDevice.setProductModel(json.optString("productModel"));
        iotDevice.setCategoryKey(json.optString("categoryKey"));
        iotDevice.setCategoryImage(json.optString("categoryImage"));
        iotDevice.setPanelPageRouterUrl(json.optString("panelPageRouterUrl"));
        String nickName = json.optString("nickName");
        iotDevice.setNickName(nickName);
        iotDevice.setNetType(json.optString("netType"));
        iotDevice.setThingType(json.optString("thingType"));
        iotDevice.setStatus(json.optInt("status"));
        iotDevice.setOwned(json.optInt("owned"));
        iotDevice.setNodeType(json.optString("nodeType"));
        iotDevice.setIdentityAlias(json.optString("identityAlias"));
        iotDevice.setSubDevice(json.optBoolean("isSubDevice"));
        iotDevice.setGmtModified(json.optLong("gmtModified"));

        AppWorkCore.getInstance().getDataCache().addDeviceToMap(iotDevice);

        return iotDevice;
    }

    /**
     * Attaches the own-platform record; when this device has no nickname, it calls
     * setDeviceNickName on that record.
     */
    void addOwnInfo(OwnIotDevice ownIotDevice) {
        this.ownIotDevice = ownIotDevice;
        if (this.ownIotDevice != null && TextUtils.isEmpty(nickName)) {
            ownIotDevice.setDeviceNickName();
        }
    }

    @Override
    public int compareTo(IotDevice o) {
        if (this.status == o.status) {
            try {
                return Integer.compare(Integer.parseInt(queryDeviceAttr(1)), Integer.parseInt(o.queryDeviceAttr(1)));
            } catch (Exception e) {
            }
        }

        return Integer.compare(this.status, o.status);
    }

    @Override
    public int deviceSource() {
        return 33;
    }

}
