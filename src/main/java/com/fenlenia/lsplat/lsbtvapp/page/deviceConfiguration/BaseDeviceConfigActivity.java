/*
 * Shared base for device settings pages. initViewModel takes the selected device's configuration
 * from a view model, shows it through the subclass's showContent and observes LiveData for
 * configuration updates, setting replies and reboot notices, each ending in loading-indicator
 * handling and optional refreshes. If the subclass set hsMediaPlayerView before initViewModel, the
 * page also finds the device in the device lists and starts playing it. Helpers read "current",
 * "min", "max" and "array" values from attribute JSON into labels and arrays. Lifecycle overrides
 * switch the configuration's app numbering on while the page is shown and off when it finishes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HSDevice;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDeviceConfigActivity extends HsBaseActivity {

    protected DeviceConfigViewModel deviceConfigViewModel;
    /**
     * Must be assigned by the subclass before initViewModel for the playback setup to run.
     */
    protected HsMediaPlayerView hsMediaPlayerView;
    protected IDeviceConfig deviceConfig;
    /**
     * True when a configuration was already loaded at setup time, so its first delivery triggers
     * one fresh reload.
     */
    protected boolean isWaitShouldLoad = false;
    //正在等待接口返回状态
    protected boolean isWaitSettingBack = false;
    /**
     * Only created when a player view is present.
     */
    private DeviceListViewModel deviceListViewModel;
    /**
     * Tag of the device this page configures, matched against deviceTagMark() in the device lists.
     */
    private String deviceMark = "";

    /**
     * Set on pause so the next onResume redraws from the configuration, which may have changed
     * meanwhile.
     */
    private boolean isOnPauseBack = false;

    protected void initViewModel() {
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceMark = deviceConfigViewModel.getDeviceMark();
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        // Without a configuration the page closes at once and none of the observers below are
        // registered.
        if (deviceConfig == null) {
            finish();
            return;
        }
        useAppCodes(true);
        showContent();
        // Read before the observer below is attached, so it reflects whether a value existed
        // beforehand and will be redelivered on attach.
        isWaitShouldLoad = !TextUtils.isEmpty(deviceConfigViewModel.getConfigInfoLiveData().getValue());
        if (hsMediaPlayerView != null) {
            deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
            deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
                // Each observer keeps its own flag, so each list triggers initDate only on its
                // first emission.
                private boolean isFirstRequest = true;

                @Override
                public void onChanged(List<DeviceItem> deviceItems) {
                    if (isFirstRequest) {
                        isFirstRequest = false;
                        initDate(deviceItems);
                    }
                }
            });
            //iot设备
            deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
                private boolean isFirstRequest = true;

                @Override
                public void onChanged(List<DeviceItem> deviceItems) {
                    if (isFirstRequest) {
                        isFirstRequest = false;
                        initDate(deviceItems);
                    }
                }
            });
        }
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                // An empty payload still dismisses loading but leaves the configuration and views
                // untouched.
                if (!TextUtils.isEmpty(s) && deviceConfig != null) {
                    deviceConfig.parse(s);
                    showContent();
                }
                if (isWaitShouldLoad) {
                    isWaitShouldLoad = false;
                    // The reload happens once, only after a cached value, and only when refresh
                    // with this page's url returns true.
                    if (isFirstShouldRefresh()) {
                        //需要重新获取配置
                        if (!TextUtils.isEmpty(deviceConfigUrl()) && deviceConfig.refresh(deviceConfigUrl())) {
                            showLoading();
                            refresh();
                        }
                    }
                }
            }
        });
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Replies that arrive while no setting from this page is pending are ignored.
                if (integer == null || !isWaitSettingBack) {
                    return;
                }
                dismissLoading();
                isWaitSettingBack = false;
                // Bit 1 marks success and bit 4 asks for a reload: 5 means success plus reload, 1
                // success alone, 0 failure.
                if ((integer & 1) > 0) {
                    settingCallback(true);
                    if (deviceConfig != null && (integer & 4) > 0) {
                        showLoading();
                        // If the page-specific reload is refused, the whole device configuration
                        // is reloaded instead.
                        if (!deviceConfig.refresh(deviceConfigUrl()))
                            //刷新所有设备配置
                            deviceConfig.refresh();
                        refresh();
                    } else {
                        dismissLoading();
                    }
                } else {
                    settingCallback(false);
                    dismissLoading();
                }
            }
        });
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                // After showing the tip the value is set back to false, so the message does not
                // show again when the value is redelivered to a new observer.
                if (aBoolean != null && aBoolean) {
                    showMessage(R.string.device_restart_tips);
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
        // Reads as (isFirstShouldRefresh() and nothing cached) or mustShouldRefresh(): an empty
        // cache loads at once, while a cached value is reloaded through the info observer above.
        if (isFirstShouldRefresh() && TextUtils.isEmpty(deviceConfigViewModel.getConfigInfoLiveData().getValue()) || mustShouldRefresh()) {
            showLoading();
            if (!deviceConfig.refresh(deviceConfigUrl())) {
                //刷新所有设备配置
                deviceConfig.refresh();
            }
            refresh();
        }
    }

    /**
     * 初始化播放
     *
     * @param deviceItemList
     */
    private void initDate(List<DeviceItem> deviceItemList) {
        if (deviceItemList == null) {
            return;
        }
        DeviceItem deviceItem = null;
        boolean isFind = false;
        // Top-level items are checked first, then one level of children; the first match wins and
        // deeper levels are not searched.
        for (DeviceItem item : deviceItemList) {
            if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                deviceItem = item;
                break;
            } else if (item.getChildList() != null) {
                for (DeviceItem itemChild : item.getChildList()) {
                    if (TextUtils.equals(deviceMark, itemChild.deviceTagMark())) {
                        deviceItem = itemChild;
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    break;
                }
            }
        }
        // Nothing is played when no item carries the page's device tag.
        if (deviceItem != null) {//播放
            currentDevice(deviceItem);
            List<HSDevice> playItemList = new ArrayList<>();
            playItemList.add(new DeviceIml(deviceItem, 1));
            int window = 1;
            // The player builds a play list item for window 1 from the one device, then is given
            // it to load.
            PlayListItem playListItem = hsMediaPlayerView.setResource(playItemList, window);
            hsMediaPlayerView.setResource(playListItem, window, false);
            toSetPlayResource();
        }
    }

    public void currentDevice(DeviceItem deviceItem) {
    }

    public void toSetPlayResource() {
    }

    /**
     * Subclasses override this hook and the ones below to change loading or react to events; the
     * defaults do nothing or return fixed values.
     */
    public boolean isFirstShouldRefresh() {
        return true;
    }

    /**
     * These helpers test one bit each of a capability value: 6 gives true for isCanShow and
     * isCanSetting and false for the other two.
     */
    public boolean isCanShow(int value) {
        return ((value & 2) != 0);
    }

    public boolean isCanSetting(int value) {
        return ((value & 4) != 0);
    }

    public boolean isShouldRefresh(int value) {
        return ((value & 8) != 0);
    }

    public boolean isOldDevice(int value) {
        return ((value & 0x10) != 0);
    }

    public boolean mustShouldRefresh() {
        return false;
    }

    public void settingCallback(boolean isSuccess) {
    }

    public void refresh() {
    }

    public abstract void showContent();

    public abstract String deviceConfigUrl();

    /**
     * Sets the label to array[current] only when current is within the array's bounds; otherwise
     * the text stays as it was.
     */
    public void showArrayValue(String[] array, int attr, TextView textView) {
        String content = deviceConfig.querySubAttr(attr, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                int videoMaxItem = jsonObject.optInt("current");
                if (videoMaxItem >= 0 && videoMaxItem < array.length) {
                    textView.setText(array[videoMaxItem]);
                }
            } catch (JSONException e) {
            }
        }
    }

    public void showArrayValue(int[] array, int attr, TextView textView) {
        showArrayValue(array, attr, textView, "");
    }

    public void showArrayValue(int[] array, int attr, TextView textView, String defaultValue) {
        String content;
        // Positive codes are read with queryAttr, zero or negative ones with querySubAttr.
        if (attr > 0) {
            content = deviceConfig.queryAttr(attr, defaultValue);
        } else {
            content = deviceConfig.querySubAttr(attr, defaultValue);
        }
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                int videoMaxItem = jsonObject.optInt("current");
                if (videoMaxItem >= 0 && videoMaxItem < array.length) {
                    // The int array holds string resource ids, since setText(int) loads a
                    // resource.
                    textView.setText(array[videoMaxItem]);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Shows "current" as text, as it stands.
     */
    public void showArrayValue(int attr, TextView textView) {
        String content = deviceConfig.querySubAttr(attr, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                textView.setText(jsonObject.optString("current"));
            } catch (JSONException e) {
            }
        }
    }

    //获取json数据
    public boolean getValue(String content, int[] values) {
        // The array needs room for three results; on success it holds min, max and current, with a
        // missing key read as 0.
        if (values == null || values.length < 3) {
            return false;
        }
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                values[0] = jsonObject.optInt("min");
                values[1] = jsonObject.optInt("max");
                values[2] = jsonObject.optInt("current");
                return true;
            } catch (JSONException e) {
                return false;
            }

        }
        return false;
    }

    /**
     * Puts "current" in values[0] and returns the items of "array" in a new array of the same
     * element type as values; null on empty content or any failure.
     */
    public <T> T[] getValue(String content, T[] values) {
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                values[0] = (T) jsonObject.opt("current");
                JSONArray array = jsonObject.optJSONArray("array");
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.opt(i));
                }
                // A zero-length copy of values supplies the element type, so a wrong item type
                // lands in the catch and yields null.
                return list.toArray(Arrays.copyOf(values, 0));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        useAppCodes(true);
        // Only a resume after a pause redraws; the first resume relies on the showContent call in
        // initViewModel.
        if (isOnPauseBack) {
            isOnPauseBack = false;
            showContent();
        }
    }

    /**
     * The result of a page it opened comes before onResume, after that page's finish has handed
     * the codes back: the page reads them in the app's numbering again from the result on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        useAppCodes(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPauseBack = true;
    }

    /**
     * Whether the page reads the configuration with the app's own numbering of its items, which
     * it hands back as made when it closes (a new-presentation hub may have opened it); a page
     * whose item its caller names reads it in the caller's numbering.
     */
    protected boolean appCodes() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Turned off after the finish request, so the caller reads the shared configuration in its
        // own numbering again.
        useAppCodes(false);
    }

    /** Turns the app's numbering of the shared config on or off, for a page that reads it so. */
    private void useAppCodes(boolean app) {
        // Does nothing before the configuration is set or when the subclass opts out through
        // appCodes.
        if (deviceConfig != null && appCodes()) {
            deviceConfig.useAppCodes(app);
        }
    }
}
