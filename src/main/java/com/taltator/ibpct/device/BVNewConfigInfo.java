package com.taltator.ibpct.device;

import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.PtzCruise;
import com.fenlenia.lsplat.work.data.model.PtzPreset;

import org.json.JSONObject;

import java.util.List;

/**
 * The configuration of a camera of the new presentation, named by its serial (the IPC hub's form).
 * It speaks the same protocol as a channel's configuration, which it hands every call to, but is no
 * ChannelNewConfigInfo: the screens open the camera's own pages (IPC linkage) for it, and the
 * channel pages only for a channel.
 */
public class BVNewConfigInfo implements IDeviceConfig {

    private final ChannelNewConfigInfo config;
    private final String serialNumber;
    private final String userName;
    private final String password;

    public BVNewConfigInfo(String deviceId, int channel, String user, String pwd, String ip, int port, boolean isAdmin) {
        config = new ChannelNewConfigInfo(true, deviceId, channel, ip, user, pwd, port, isAdmin, null);
        config.useTaltatorCodes();
        serialNumber = deviceId;
        userName = user;
        password = pwd;
    }

    /**
     * The device list's cloud-service flag, which the cloud storage item answers.
     */
    public void setSupportCloudService(boolean isSupportCloudService) {
        config.setSupportCloudService(isSupportCloudService);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public void refresh() {
        config.refresh();
    }

    @Override
    public boolean refresh(String part) {
        return config.refresh(part);
    }

    @Override
    public boolean refresh(String url, String json) {
        return config.refresh(url, json);
    }

    @Override
    public void parse(String json) {
        config.parse(json);
    }

    @Override
    public int isEnable(int configOption) {
        return config.isEnable(configOption);
    }

    @Override
    public int isSubMenuEnable(int configOption) {
        return config.isSubMenuEnable(configOption);
    }

    @Override
    public void setting(int configOption, String params) {
        config.setting(configOption, params);
    }

    @Override
    public void settingAttrDef(String url, JSONObject param) {
        config.settingAttrDef(url, param);
    }

    @Override
    public String queryAttr(int configOption, String params) {
        return config.queryAttr(configOption, params);
    }

    @Override
    public String querySubAttr(int configOption, String params) {
        return config.querySubAttr(configOption, params);
    }

    @Override
    public void useAppCodes(boolean app) {
        config.useAppCodes(app);
    }

    @Override
    public void clearCache() {
        config.clearCache();
    }

    @Override
    public List<PtzPreset> getPtzPreset() {
        return config.getPtzPreset();
    }

    @Override
    public List<PtzCruise> getPtzCruise() {
        return config.getPtzCruise();
    }
}
