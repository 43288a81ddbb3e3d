/*
 * Holds the privacy mask areas of one NVR channel and converts them between JSON and objects.
 * parse reads channel and each area entry, passing the LCD width and height through to
 * NvrPrivacyMaskArea.parse; toJson writes the same two keys back.
 */
package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 隐私屏蔽配置.
 *
 */
public class NvrDevicePrivacyMaskInfo extends BaseDeviceLocalInfo {
    /**
     * 通道
     */
    private int channel;
    /**
     * 隐私屏蔽区域信息
     */
    private List<NvrPrivacyMaskArea> area;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public List<NvrPrivacyMaskArea> getArea() {
        return area;
    }

    public void setArea(List<NvrPrivacyMaskArea> area) {
        this.area = area;
    }

    /**
     * Returns null for null input; otherwise area is never null, and it is an empty list when the
     * area key is missing or is not an array.
     */
    public static NvrDevicePrivacyMaskInfo parse(final JSONObject jsonObject, int modifyLCDWidth, int modifyLCDHeight) {
        if (jsonObject == null) {
            return null;
        }
        NvrDevicePrivacyMaskInfo info = new NvrDevicePrivacyMaskInfo();
        info.channel = jsonObject.optInt("channel");
        info.area = new ArrayList<>();
        JSONArray areaList = jsonObject.optJSONArray("area");
        if (areaList != null) {
            for (int i = 0; i < areaList.length(); i++) {
                // For a non-object entry, optJSONObject gives null, which is passed on as it is;
                // each result is added in input order.
                NvrPrivacyMaskArea area = NvrPrivacyMaskArea.parse(areaList.optJSONObject(i), modifyLCDWidth, modifyLCDHeight);
                info.area.add(area);
            }
        }
        return info;
    }

    /**
     * Always writes area, as an empty array when the list is null; if an exception occurs it is
     * printed and the object built so far is returned.
     */
    @Override
    public Object toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            JSONArray areaList = new JSONArray();
            if (area != null) {
                for (NvrPrivacyMaskArea item: area) {
                    areaList.put(item.toJson());
                }
            }
            json.put("area", areaList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "NvrDevicePrivacyMaskInfo{" +
                "channel=" + channel +
                ", area=" + area +
                '}';
    }
}
