/*
 * Holds a channel's on-screen display settings: the logo switch, date/time and camera-name
 * positions, mirror mode and rotation angle. Each of these int settings is paired with an int
 * array. parse creates an instance and passes the whole JSON object to parseJsonValue without
 * pulling out any nested data. The setters store values as given, and toString prints every field.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import java.util.Arrays;

import org.json.JSONObject;

/**
 *  定义 wifi nvr 设备类 对应其数据
 *
 */
public class WifiOsd extends BaseDeviceLocalInfo {
    /**
     * parse does not assign this itself; callers set it through setChannel.
     */
    private int channel;

    private boolean logoEnable; // Logo 使能

    /**
     * Each int below is paired with an array of the same name plus "List". The two halves are set
     * independently, and nothing here checks that the int appears in its array.
     */
    private int timePostion; // 日期/时间 显示位置
    private int[] timePostionList; // 日期/时间 显示位置

    private int cameraNamePostion; // 摄像机名字 显示位置
    private int[] cameraNamePostionList; // 摄像机名字 显示位置

    private int mirrorMode; // 镜像模式
    private int[] mirrorModeList; // 镜像模式

    private int rotateAngle; // 旋转角度
    private int[] rotateAngleList; // 旋转角度


    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public boolean isLogoEnable() {
        return logoEnable;
    }

    public void setLogoEnable(boolean logoEnable) {
        this.logoEnable = logoEnable;
    }

    public int getTimePostion() {
        return timePostion;
    }

    public void setTimePostion(int timePostion) {
        this.timePostion = timePostion;
    }

    public int[] getTimePostionList() {
        return timePostionList;
    }

    public void setTimePostionList(int[] timePostionList) {
        this.timePostionList = timePostionList;
    }

    public int getCameraNamePostion() {
        return cameraNamePostion;
    }

    public void setCameraNamePostion(int cameraNamePostion) {
        this.cameraNamePostion = cameraNamePostion;
    }

    public int[] getCameraNamePostionList() {
        return cameraNamePostionList;
    }

    public void setCameraNamePostionList(int[] cameraNamePostionList) {
        this.cameraNamePostionList = cameraNamePostionList;
    }

    public int getMirrorMode() {
        return mirrorMode;
    }

    public void setMirrorMode(int mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    public int[] getMirrorModeList() {
        return mirrorModeList;
    }

    public void setMirrorModeList(int[] mirrorModeList) {
        this.mirrorModeList = mirrorModeList;
    }

    public int getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public int[] getRotateAngleList() {
        return rotateAngleList;
    }

    public void setRotateAngleList(int[] rotateAngleList) {
        this.rotateAngleList = rotateAngleList;
    }

    /**
     * json 解析
     * @param json json信息
     */
    public static WifiOsd parse(JSONObject json) {
        // Null returns null. Unlike WifiDetectionInfo.parse, nothing is removed from the JSON
        // before parseJsonValue runs, so the caller's object is left unchanged here.
        if (json == null){
            return null;
        }
        WifiOsd value = new WifiOsd();
        parseJsonValue(value,json,null);
        return value;
    }

    @Override
    public String toString() {
        // Arrays go through Arrays.toString, so their contents print instead of an identity hash,
        // and a null array prints as null.
        return "WifiOsd{" +
                "channel=" + channel +
                ", logoEnable=" + logoEnable +
                ", timePostion=" + timePostion +
                ", timePostionList=" + Arrays.toString(timePostionList) +
                ", cameraNamePostion=" + cameraNamePostion +
                ", cameraNamePostionList=" + Arrays.toString(cameraNamePostionList) +
                ", mirrorMode=" + mirrorMode +
                ", mirrorModeList=" + Arrays.toString(mirrorModeList) +
                ", rotateAngle=" + rotateAngle +
                ", rotateAngleList=" + Arrays.toString(rotateAngleList) +
                '}';
    }
}
