/*
 * Base screen for editing one device's configuration. It takes the device id, channel and config
 * object from a shared ViewModel, shows what the config already holds, and decides when to reload
 * it from the device. Three LiveData observers drive the flow: config text is parsed into the
 * IDeviceConfig and redrawn through showContent, setting results go to settingCallback and may
 * trigger a reload, and reboot results show a tip. When a player view is present, the bound device
 * record selects which cached device or channel is played. Subclasses supply the endpoint path and
 * the drawing, and hook in through empty callbacks.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseDeviceConfigActivity extends HsBaseActivity {
    protected DeviceConfigViewModel deviceConfigViewModel;
    protected IDeviceConfig deviceConfig;
    protected HsMediaPlayerView hsMediaPlayerView;
    /**
     * A subclass sets this just before sending a setting. The setting observer ignores results
     * while it is false, so only replies this screen asked for are handled.
     */
    protected boolean isWaitSettingBack = false;
    /**
     * True only between an entry that found cached config and the first config emission, which
     * then decides whether to fetch fresh data.
     */
    protected boolean isWaitShouldLoad = false;
    private String deviceMark = "";
    private String deviceId = "";
    private int channel;
    private boolean isNvr = false;
    /**
     * Marks that onPause ran, so onResume redraws only when returning to the screen, not on the
     * first resume.
     */
    private boolean isOnPauseBack = false;

    public HsMediaPlayerView getHsMediaPlayerView() {
        return hsMediaPlayerView;
    }

    public boolean isNvrDevice() {
        return isNvr;
    }

    /**
     * hsMediaPlayerView must be assigned before this runs if playback is wanted, because the
     * bound-device observer is registered only when the view is non-null. With no config in the
     * ViewModel, the activity finishes before any observer is attached.
     */
    protected void initViewModel() {
        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceId = deviceConfigViewModel.getDeviceId();
        channel = deviceConfigViewModel.getChannel();
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        if (deviceConfig == null) {
            finish();
            return;
        }
        // Draws from whatever the config already holds, before any network result arrives.
        showContent();
        if (!TextUtils.isEmpty(deviceConfigViewModel.getConfigInfoLiveData().getValue())) {
            isWaitShouldLoad = true;//首次进入 有本地缓存 首次可以决定是否刷新
        } else {
            isWaitShouldLoad = false;
        }
        if (hsMediaPlayerView != null) {
            AppDatabaseIml.getInstance().getAppDatabase().deviceDao().liveDataBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId).observe(this, new Observer<BindDeviceInfo>() {
                @Override
                public void onChanged(BindDeviceInfo bindDeviceInfo) {
                    if (bindDeviceInfo != null) {
                        if (bindDeviceInfo.deviceInfo != null) {
                            // Any device that is not an IPC is treated as an NVR, which
                            // isNvrDevice() reports to subclasses.
                            if (bindDeviceInfo.deviceInfo.isIPC()) {
                                isNvr = false;
                            } else {
                                isNvr = true;
                            }
                            currentDevice(bindDeviceInfo);
                            List<DeviceItem> deviceItemList = AppWorkCore.getInstance().getDataCache().getBtvDeviceList();
                            DeviceItem selectItem = null;
                            if (deviceItemList != null) {
                                // Match the cached device by serial number, then its child whose
                                // attribute 1 equals the channel (a camera itself). The last
                                // matching child wins, and the search stops at the first serial
                                // match. selectItem stays null if nothing matches.
                                for (DeviceItem di : deviceItemList) {
                                    if (TextUtils.equals(deviceId, di.getSerialNumber())) {
                                        if (di.getChildList() != null) {
                                            for (DeviceItem ci : di.getChildList()) {
                                                //属性1为通道号
                                                if (TextUtils.equals("" + channel, ci.queryDeviceAttr(1))) {
                                                    selectItem = ci;
                                                }
                                            }
                                        } else {
                                            // A camera has no channels: it is played itself.
                                            selectItem = di;
                                        }
                                        break;
                                    }
                                }
                            }
                            // Called even when no cached item matched, so subclasses may receive
                            // null here.
                            currentDevice(selectItem);
                            List device = new ArrayList<>();
                            device.add(new DeviceIml(selectItem, 1));
                            // The one-entry list becomes a play-list item, which is then set on
                            // the view; only after that can subclasses add their own resource in
                            // toSetPlayResource.
                            PlayListItem set = hsMediaPlayerView.setResource(device, 1);
                            hsMediaPlayerView.setResource(set, 1, false);
                            toSetPlayResource();
                        }
                    }
                }
            });
        }
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Every config emission ends the loading state, including an empty one.
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    if (deviceConfig != null) {
                        deviceConfig.parse(s);
                        showContent();
                    }
                }
                if (isWaitShouldLoad) {//在没有刷新完成 前不要刷新其它的
                    isWaitShouldLoad = false;
                    if (isFirstShouldRefresh()) {//不要频繁的访问网络。只有进入的时候需要刷新
                        // When cache was shown first, the network is asked only now. An empty
                        // endpoint, or a refresh call that returns false, leaves no loading
                        // indicator and no refresh hook.
                        if (!TextUtils.isEmpty(deviceConfigUrl())) {
                            if (deviceConfig.refresh(deviceConfigUrl())) {
                                showLoading();
                                refresh();
                            }
                        }
                    }
                }
            }
        });
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer code) {
                if (code != null) {
                    if (isWaitSettingBack) {//属于自己的回调才处理,如果是其他的不处理
                        dismissLoading();
                        isWaitSettingBack = false;
                        // Bit 0x01 marks success and bit 0x04 asks for a reload. For example, code
                        // 5 succeeds and reloads, code 1 only succeeds, and code 4 counts as
                        // failure because bit 0x01 is clear.
                        if ((code & 0x01) > 0) {//设置成功
                            settingCallback(true);
                            if (deviceConfig != null && (code & 0x04) > 0) {
                                showLoading();
                                //先按配置地址刷新，不成功再用默认刷新
                                if (!deviceConfig.refresh(deviceConfigUrl())) {
                                    deviceConfig.refresh();
                                }
                                // Subclass hook that waits for the reloaded data before updating
                                // the UI.
                                refresh();
                            } else {
                                dismissLoading();
                            }
                        } else {
                            settingCallback(false);
                            dismissLoading();
                        }
                    }
                }
            }
        });
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {//重启设备
                dismissLoading();
                // Any reboot result clears the pending-setting flag, so a later setting result is
                // not taken as this screen's.
                isWaitSettingBack = false;
                if (success != null) {
                    if (success) {
                        //重启 设备退出 并置为false
                        showMessage(R.string.device_restart_tips);
                        // Resetting to false means a value delivered again, such as after the
                        // observer re-attaches, passes through without showing the tip a second
                        // time.
                        deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                    }
                }
            }
        });
        //如果满足需要刷新才刷新
        if ((isFirstShouldRefresh() && TextUtils.isEmpty(deviceConfigViewModel.getConfigInfoLiveData().getValue())) || mustShouldRefresh()) {
            showLoading();
            //先按配置地址刷新，不成功再用默认刷新
            if (!deviceConfig.refresh(deviceConfigUrl())) {
                deviceConfig.refresh();
            }
            refresh();
        }
    }

    /**
     * 按deviceMark在设备及其通道中查找并设置播放资源
     * @param deviceItemList
     */
    private void initDate(List<DeviceItem> deviceItemList) {
        // A top-level item whose tag mark equals deviceMark is taken before its children are
        // checked. The first match anywhere ends both loops, and no match leaves the player
        // untouched.
        if (deviceItemList != null) {
            DeviceItem selectItem = null;
            boolean find = false;
            for (DeviceItem di : deviceItemList) {
                if (TextUtils.equals(deviceMark, di.deviceTagMark())) {
                    find = true;
                    selectItem = di;
                    break;//通道就不用往下层继续找了
                }
                if (di.getChildList() != null) {
                    for (DeviceItem ci : di.getChildList()) {
                        if (TextUtils.equals(deviceMark, ci.deviceTagMark())) {
                            find = true;
                            selectItem = ci;//获取到通道的item
                            break;//跳出第二层
                        }
                    }
                    if (find) {//如果是true说明找到了，跳出第一层
                        break;
                    }
                }
            }
            if (selectItem != null) {
                currentDevice(selectItem);
                List device = new ArrayList<>();
                device.add(new DeviceIml(selectItem, 1));
                PlayListItem set = hsMediaPlayerView.setResource(device, 1);
                hsMediaPlayerView.setResource(set, 1, false);
                toSetPlayResource();
            }
        }
    }

    /**
     * Hook receiving the item chosen for playback; the bound-device observer may pass null.
     */
    public void currentDevice(DeviceItem deviceItem) {

    }

    /**
     * Hook receiving the bound device record before the playable item is resolved.
     */
    public void currentDevice(BindDeviceInfo deviceInfo) {

    }

    public void refresh() {//刷新数据 因为refresh DeviceCache的数据需要时间，等数据刷新完 再UI处理
    }

    public void settingCallback(boolean success) {//设置数据后的回调

    }

    /**
     * Hook called right after the player view's resource is set.
     */
    public void toSetPlayResource() {

    }

    /**
     * Reads a sub-attribute JSON such as {"current":2} and shows stringArray[2]. A missing current
     * shows the first entry, while an out-of-range index or bad JSON leaves the text unchanged.
     */
    public void showArrayValue(String[] stringArray, int key, TextView textView) {
        String data = deviceConfig.querySubAttr(key, "");
        if (!TextUtils.isEmpty(data)) {
            int index = 0;
            try {
                JSONObject jsonObject = new JSONObject(data);
                index = jsonObject.optInt("current");
                if (index >= 0 && index < stringArray.length) {
                    textView.setText(stringArray[index]);
                }
            } catch (JSONException e) {
            }
        }
    }

    public void showArrayValue(int[] stringArray, int key, TextView textView) {
        // Uses an empty device argument.
        showArrayValue(stringArray,key,textView,"");
    }
    /**
     * Positive keys are read with queryAttr, zero or negative keys with querySubAttr. The int
     * entries go to TextView.setText(int), which takes them as string resource ids.
     */
    public void showArrayValue(int[] stringArray, int key, TextView textView,String device) {
        String data;
        if (key > 0)
            data = deviceConfig.queryAttr(key, device);
        else
            data = deviceConfig.querySubAttr(key, device);
        if (!TextUtils.isEmpty(data)) {
            int index = 0;
            try {
                JSONObject jsonObject = new JSONObject(data);
                index = jsonObject.optInt("current");
                if (index >= 0 && index < stringArray.length) {
                    textView.setText(stringArray[index]);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Shows the raw current value as text; a missing key shows an empty string.
     */
    public void showArrayValue(int key, TextView textView) {
        String data = deviceConfig.querySubAttr(key, "");
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String current = jsonObject.optString("current");
                textView.setText(current);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Fills dataInt with min, max and current, each 0 if absent; for example
     * {"min":0,"max":100,"current":40} gives [0,100,40]. Returns false for empty text, a null or
     * shorter-than-3 array, or unparsable JSON, and in those cases the array is left unchanged.
     */
    public boolean getValue(String jsonString, int[] dataInt) {
        if (dataInt != null && dataInt.length >= 3 && !TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                dataInt[0] = jsonObject.optInt("min");
                dataInt[1] = jsonObject.optInt("max");
                dataInt[2] = jsonObject.optInt("current");
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Same fill from an already parsed object; only a null object or a short array returns false.
     */
    public boolean getValue(JSONObject valueObject, int[] dataInt) {
        if (dataInt != null && dataInt.length >= 3 && valueObject != null) {
            try {
                dataInt[0] = valueObject.optInt("min");
                dataInt[1] = valueObject.optInt("max");
                dataInt[2] = valueObject.optInt("current");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Writes current into dataInt[0] of the caller's array and returns a new array holding the
     * entries of "array". Arrays.copyOf(dataInt, 0) gives a zero-length array of the same runtime
     * type, so toArray allocates that type. A missing "array", a mismatched element type or an
     * empty dataInt throws inside the try and yields null.
     */
    public <T> T[] getValue(String jsonString, T[] dataInt) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                dataInt[0] = (T) jsonObject.opt("current");
                JSONArray array = jsonObject.optJSONArray("array");
                List<Object> data = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    data.add(array.opt(i));
                }
                return data.toArray(Arrays.copyOf(dataInt, 0));
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public abstract String deviceConfigUrl();

    public abstract void showContent();

    /**
     * Menu flag bits: 0x02 show, 0x04 set, 0x08 refresh, and isOldDevice tests 0x10. For example,
     * menu 6 can be shown and set but not refreshed.
     */
    public boolean isCanSetting(int menu) {
        return ((menu & 0x04) != 0);
    }

    public boolean isCanShow(int menu) {
        return ((menu & 0x02) != 0);
    }

    public boolean isShouldRefresh(int menu) {
        return ((menu & 0x08) != 0);
    }

    /**
     * Overriding this to true reloads on entry even when cached config exists.
     */
    public boolean mustShouldRefresh() {
        return false;
    }

    /**
     * Overriding this to false skips the reload on entry when there is no cache.
     */
    public boolean isFirstShouldRefresh() {
        return true;
    }

    public boolean isOldDevice(int menu) {
        return ((menu & 0x10) != 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isOnPauseBack) {
            isOnPauseBack = false;
            showContent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPauseBack = true;
    }
}
