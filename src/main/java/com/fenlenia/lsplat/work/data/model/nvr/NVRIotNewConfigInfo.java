/*
 * Configuration model for a channel addressed by iotId that adds a version string on top of
 * ChannelNewConfigInfo. refresh sends GET_DEVICE_INFO_CMD with the iotId, parse pulls the version
 * out of a reply, and queryAttr serves that version for attribute code 1073741841 before falling
 * back to the base class. The version stays empty until a reply carrying it is parsed.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.DeviceCapability;

import org.json.JSONException;
import org.json.JSONObject;

public class NVRIotNewConfigInfo extends ChannelNewConfigInfo {

    private String iotId;
    private String version = "";

    public NVRIotNewConfigInfo(boolean isOnline,String iotId,int alarm,
                               boolean isAdmin, DeviceCapability capability) {
        // The base fields other than online state, alarm, admin flag and capability are passed as
        // empty strings or 0.
        super(isOnline,"",alarm,"","","",0,isAdmin,capability);
        this.iotId=iotId;
    }

    @Override
    public int isEnable(int attrType) {
        // device version attribute
        if (attrType == 1073741841) {
            return 6;
        }
        return super.isEnable(attrType);
    }

    @Override
    public void refresh() {
        super.refresh();
        JSONObject params = new JSONObject();
        try {
            params.put("iotId", iotId);
            params.put("properties", 1);//目前写死1

        } catch (JSONException e) {

        }
        AppWorkCore.getInstance().exec(HsCmd.GET_DEVICE_INFO_CMD,params.toString());
    }

    @Override
    public void parse(String json) {
        super.parse(json);
        // json==null is tested first so contains is never called on null. The text check runs on
        // the raw string, so the reply must mention DeviceVersion somewhere before either version
        // key is read.
        if(json==null|| !json.contains("DeviceVersion") || TextUtils.isEmpty(json)){
            return;
        }
        String aps_info= "";
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);
        // Only replies that have a data entry and lack httpSDKParam are read.
        if(!jsonObject.containsKey("httpSDKParam") && jsonObject.containsKey("data")){
            try {

                com.alibaba.fastjson.JSONObject jsonData = jsonObject.getJSONObject("data");
                if(jsonData.containsKey("IpcVersion")){
                    com.alibaba.fastjson.JSONObject jsonParam =jsonData.getJSONObject("IpcVersion");
                    if(jsonParam.containsKey("value")){
                        aps_info = jsonParam.getString("value");
                        version=aps_info;
                    }
                }
                // DeviceVersion is read after IpcVersion, so when both are present version keeps
                // the DeviceVersion value: IpcVersion "A" with DeviceVersion "B" leaves version as
                // "B".
                if(jsonData.containsKey("DeviceVersion")){
                    com.alibaba.fastjson.JSONObject jsonParam =jsonData.getJSONObject("DeviceVersion");
                    if(jsonParam.containsKey("value")){
                        aps_info = jsonParam.getString("value");
                        version=aps_info;
                    }
                }
            }catch (Exception e){
                // Errors are only printed, and version keeps whatever had been assigned before the
                // failure.
                e.printStackTrace();
            }
        }
    }

    @Override
    public String queryAttr(int attrType, String index) {
        String value="";
        try {
            value=queryAttrIml(attrType,index);
        }catch (Exception e){
            e.printStackTrace();
        }
        // An empty result, including the empty version before any parse, defers to the base class.
        // An empty version therefore cannot be returned from this override.
        if(TextUtils.isEmpty(value)){
            value=super.queryAttr(attrType,index);
        }
        return value;
    }

    private String queryAttrIml(int attrType, String index) {
        String result ="";
        if (attrType == 1073741841){
            // The version is served only for an empty index; a non-empty index falls through to
            // the base class.
            if(TextUtils.isEmpty(index)){
                result=version;
            }
        }
        return result;
    }

    @Override
    protected JSONObject addDeviceInfo(JSONObject jsonObject, boolean includeParam) {
        try {
            jsonObject.put("iotId", iotId);
        } catch (Exception e){

        }
        return jsonObject;
    }
}
