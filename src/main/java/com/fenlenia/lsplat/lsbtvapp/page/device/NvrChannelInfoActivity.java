/*
 * Shows an NVR channel's details: refresh asks the device config to reload three channel
 * endpoints, and updateData renders the channel's online state from the result.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.text.TextUtils;

import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * @description : Nvr Channel
 */
public class NvrChannelInfoActivity extends DeviceInfoActivity {

    @Override
    public void refresh() {
        super.refresh();
        // 查询在线情况
        showLoading();
        // Without a device config nothing is requested.
        if (getDeviceConfig() == null) {
            return;
        }
        getDeviceConfig().refresh("/api/channel/online-status");
        getDeviceConfig().refresh("/api/channel/channel-name");
        getDeviceConfig().refresh("/api/channel/channel-edit");
    }

    @Override
    public void updateData() {
        super.updateData();
        // 获取通道在线信息
        if (getDeviceConfig() == null) {
            return;
        }
        String online = getDeviceConfig().querySubAttr(-2147483537, "online");
        // Only the exact value "1" counts as online; anything else, including null, shows offline,
        // with image level 2 or 1 respectively.
        if (TextUtils.equals(online, "1")) {
            getDeviceStatusTextView().setText(R.string.on_line);
            setImageLevel(getDeviceStatusTextView(), 2, 0);
        } else {
            getDeviceStatusTextView().setText(R.string.off_line);
            setImageLevel(getDeviceStatusTextView(), 1, 0);
        }
    }

}
