/*
 * Plays local devices in the player inherited from HomePlaybackFragment, with either one device
 * from the arguments or a list parsed from a JSON string under "external_dk". onCreateView reads
 * the arguments, turns each device into DeviceItemView entries with one entry per channel, passes
 * them to setResourceIml and setResource, and records each device id. Parsed JSON input also shows
 * a live button that sends an action to the activity-scoped ExternalPlayerViewModel, which
 * onViewCreated fetches after the view exists. DeviceItemView adapts a device and channel to the
 * player's DeviceItem interface.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.ExternalPlayerViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomePlaybackFragment;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.LocalDevice;
import com.fenlenia.lsplat.work.data.model.LocalDevicePlus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPlaybackFragment extends HomePlaybackFragment {
    private final static String LOCAL_DEVICE_KEY = "local_dev_k";

    private LocalDevice localDevice;
    /**
     * Devices parsed from the external JSON; it is cleared before refilling so a re-created view
     * does not add duplicates.
     */
    private final List<LocalDevice> localDeviceList = new ArrayList<>();

    /**
     * A set, so a device listed twice is recorded once.
     */
    private final Set<String> deviceIdSet = new HashSet<>();

    /**
     * True only for JSON input; it controls whether the live button is visible.
     */
    private boolean shouldOpenLive = false;
    /**
     * The live button clears this, so onDestroy skips its session branch after that path.
     */
    private boolean shouldDeleteSession = true;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When both keys are present, the single device wins.
            if (bundle.containsKey(LOCAL_DEVICE_KEY)) {
                shouldOpenLive = false;
                localDevice = (LocalDevice) bundle.getSerializable(LOCAL_DEVICE_KEY);
            } else if (bundle.containsKey("external_dk")) {
                shouldOpenLive = true;
                String externalJsonString = bundle.getString("external_dk");
                List<LocalDevice> localDevices = parseExternalData(externalJsonString);
                // Null means the string was empty or not a JSON array, and the list keeps its old
                // contents.
                if (localDevices != null) {
                    localDeviceList.clear();
                    localDeviceList.addAll(localDevices);
                }
            }
        }
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        customTitleView = rootView.findViewById(R.id.title_view);
        customTitleView.getLeftBackView().setImageResource(R.mipmap.white_arrow);
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loading shows while finishing waits 500 ms after the player action;
                // requireActivity throws if the fragment is detached by then.
                showLoading();
                getHsMediaPlayerView().action(5, 0);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        requireActivity().finish();
                    }
                }, 500);
            }
        });
        customTitleView.getRightPlayRemind().setVisibility(View.GONE);
        customTitleView.getRightPlayDevice().setVisibility(View.GONE);

        final View backLive = rootView.findViewById(R.id.live);
        backLive.setVisibility(shouldOpenLive ? View.VISIBLE : View.GONE);
        if (shouldOpenLive) {
            // Same pattern as back, with a 100 ms delay; the session flag is cleared before the
            // view model action is posted.
            backLive.setOnClickListener(v -> {
                showLoading();
                getHsMediaPlayerView().action(5, 0);
                shouldDeleteSession = false;
                v.postDelayed(() -> {
                    dismissLoading();
                    externalPlayerViewModel.action(13);
                }, 100);
            });
        }

        getToDetailsView().setVisibility(View.INVISIBLE);
        // A single device takes precedence over the parsed list.
        if (localDevice != null) {
            List<DeviceItemView> deviceItemViews = new ArrayList<>();
            // More than one channel gives indices 0 to n-1 (4 gives 0,1,2,3); 0 or 1 channel gives
            // one item at index 0.
            if (localDevice.getDevChannelNum() > 1) {
                for (int i = 0; i < localDevice.getDevChannelNum(); i++) {
                    deviceItemViews.add(new DeviceItemView(localDevice, i));
                }
            } else {
                deviceItemViews.add(new DeviceItemView(localDevice, 0));
            }
            deviceIdSet.add(localDevice.getDeviceId());
            // A null play list item means nothing is handed to the player.
            PlayListItem playListItem = getHsMediaPlayerView().setResourceIml(deviceItemViews, getCurrentScreenSize());
            if (playListItem != null) {
                getHsMediaPlayerView().setResource(playListItem, getCurrentScreenSize(), false);
            }
        } else if (localDeviceList.size() > 0) {
            List<DeviceItemView> deviceItemViews = new ArrayList<>();
            for (LocalDevice local : localDeviceList) {
                // Parsed devices use their explicit channel list, and an empty or missing list
                // gives one item at index 0.
                if (local instanceof LocalDevicePlus) {
                    LocalDevicePlus localPlus = (LocalDevicePlus) local;
                    if (localPlus.getChannelList() != null && localPlus.getChannelList().size() > 0) {
                        for (Integer channel : localPlus.getChannelList()) {
                            // Listed channels are 1-based and are turned into 0-based indices
                            // clamped at 0, so [1,3] gives 0 and 2, and 0 or a negative value also
                            // gives 0.
                            int chan = channel - 1;
                            if (chan < 0) {
                                chan = 0;
                            }
                            deviceItemViews.add(new DeviceItemView(localPlus, chan));
                        }
                    } else {
                        deviceItemViews.add(new DeviceItemView(localPlus, 0));
                    }
                } else {
                    if (local.getDevChannelNum() > 1) {
                        for (int i = 0; i < local.getDevChannelNum(); i++) {
                            deviceItemViews.add(new DeviceItemView(local, i));
                        }
                    } else {
                        deviceItemViews.add(new DeviceItemView(local, 0));
                    }
                }
                deviceIdSet.add(local.getDeviceId());
            }
            PlayListItem playListItem = getHsMediaPlayerView().setResourceIml(deviceItemViews, getCurrentScreenSize());
            if (playListItem != null) {
                getHsMediaPlayerView().setResource(playListItem, getCurrentScreenSize(), false);
            }
        }
        // Posted whichever branch ran, including when no device was loaded.
        getHsMediaPlayerView().postDelayed(() -> getHsMediaPlayerView()
                .action(5, 1), 500);
        return rootView;
    }

    private ExternalPlayerViewModel externalPlayerViewModel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to the activity, so it is shared with that activity's other
        // components; it is fetched only once per fragment instance.
        if(externalPlayerViewModel == null)
            externalPlayerViewModel = ViewModelProviders.of(requireActivity()).get(ExternalPlayerViewModel.class);
    }

    private CustomTitleView customTitleView;

    @Override
    public boolean isLocalMode() {
        return true;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The title bar hides in landscape and comes back in portrait, as the activity's status
        // placeholder does.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (customTitleView != null) {
                customTitleView.setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (customTitleView != null) {
                customTitleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wraps one device at one 0-based channel index; names and playback attributes show the
     * channel 1-based.
     */
    class DeviceItemView implements DeviceItem {
        private LocalDevice localDeviceItem;
        private int channel;

        DeviceItemView(LocalDevice localDevice, int chan) {
            this.localDeviceItem = localDevice;
            this.channel = chan;
        }

        @Override
        public String getSerialNumber() {
            // The serial number and action id are both the device id, so all channels of a device
            // share them; deviceTagMark is what tells channels apart.
            return localDeviceItem.getDeviceId();
        }

        @Override
        public String getActionId() {
            return localDeviceItem.getDeviceId();
        }

        @Nullable
        @Override
        public String groupId() {
            return null;
        }

        @Override
        public void setDeviceNameAttr(String nameAttr) {

        }

        @Override
        public void setDeviceGroupAttr(String groupAttr) {

        }

        @Override
        public String deviceName() {
            // A parsed device with a name uses it as is for type 1, otherwise with a channel
            // suffix ("Door" at index 2 gives "Door,CH3"); all other cases use the device id with
            // the suffix.
            if (localDeviceItem instanceof LocalDevicePlus) {
                LocalDevicePlus localDevicePlus = (LocalDevicePlus) localDeviceItem;
                if (!TextUtils.isEmpty(localDevicePlus.getName())) {
                    if (getDeviceType() == 1) {
                        return localDevicePlus.getName();
                    }
                    return localDevicePlus.getName() + ",CH" + (channel + 1);
                }
            }
            return localDeviceItem.getDeviceId() + ",CH" + (channel + 1);
        }

        @Override
        public int getDeviceType() {
            // Only the exact type "IPC" gives 1; any other value, including null, gives 3.
            if (TextUtils.equals(localDeviceItem.getDEVICE_TYPE(), "IPC")) {
                return 1;
            }
            return 3;
        }

        @Override
        public int deviceSource() {
            return 0;
        }

        @Override
        public String queryDeviceAttr(int attrType) {
            // Only attribute type 2 returns data, a JSON object with the 1-based channel, the
            // credentials, the address and fixed playback values; other types or a JSONException
            // give an empty string.
            if (attrType == 2) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", channel + 1);
                    jsonObject.put("account", localDeviceItem.getDeviceAccount());
                    jsonObject.put("password", localDeviceItem.getDevicePwd());
                    jsonObject.put("ip", localDeviceItem.getDeviceIp());
                    jsonObject.put("port", localDeviceItem.getDevicePort());
                    jsonObject.put("playbackFileType", 4);
                    jsonObject.put("playbackStream", 2);
                    return jsonObject.toString();
                } catch (JSONException e) {
                }
            }
            return "";
        }

        @Override
        public void settingAttr(int attrType, String attrData) {

        }

        @Override
        public String deviceTagMark() {
            // The device id and 0-based index, such as "ABC:2", are unique per channel.
            return localDeviceItem.getDeviceId() + ":" + channel;
        }

        @Nullable
        @Override
        public List<? extends DeviceItem> getChildList() {
            return null;
        }

        @Nullable
        @Override
        public IDeviceConfig getDeviceConfig() {
            return null;
        }


    }

    /**
     * Returns null for an empty string or text that is not a JSON array, otherwise a list that may
     * be empty. Elements that are not objects are skipped, and so are entries lacking a non-empty
     * display_name, serial_number, device_username or device_password, checked in that order.
     */
    private List<LocalDevice> parseExternalData(String externalJsonString) {
        if (!TextUtils.isEmpty(externalJsonString)) {
            try {
                List<LocalDevice> localDeviceList = new ArrayList<>();
                JSONArray jsonArray = new JSONArray(externalJsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    if (jsonObject == null) {
                        continue;
                    }
                    LocalDevicePlus localDevicePlus = new LocalDevicePlus();
                    String deviceName = "";
                    if (jsonObject.has("display_name")) {
                        deviceName = jsonObject.optString("display_name");
                        localDevicePlus.setName(deviceName);
                    }
                    if (TextUtils.isEmpty(deviceName)) {
                        continue;
                    }
                    String deviceId = "";
                    if (jsonObject.has("serial_number")) {
                        deviceId = jsonObject.optString("serial_number");
                        localDevicePlus.setDeviceId(deviceId);
                    }
                    if (TextUtils.isEmpty(deviceId)) {
                        continue;
                    }
                    String deviceAcc = "";
                    if (jsonObject.has("device_username")) {
                        deviceAcc = jsonObject.optString("device_username");
                        localDevicePlus.setDeviceAccount(deviceAcc);
                    }
                    if (TextUtils.isEmpty(deviceAcc)) {
                        continue;
                    }
                    String devicePwd = "";
                    if (jsonObject.has("device_password")) {
                        devicePwd = jsonObject.optString("device_password");
                        localDevicePlus.setDevicePwd(devicePwd);
                    }
                    if (TextUtils.isEmpty(devicePwd)) {
                        continue;
                    }
                    // Duplicate channels are dropped and non-numeric items read as 0, so [2,2,5]
                    // gives [2,5], type NVR and a count of 2; a value that is empty or not an
                    // array gives type IPC and a count of 0.
                    if (jsonObject.has("device_channel")) {
                        List<Integer> channelList = new ArrayList<>();
                        JSONArray channelArray = jsonObject.optJSONArray("device_channel");
                        if (channelArray != null) {
                            for (int j = 0; j < channelArray.length(); j++) {
                                int channel = channelArray.optInt(j);
                                if (!channelList.contains(channel)) {
                                    channelList.add(channel);
                                }
                            }
                        }

                        localDevicePlus.setChannelList(channelList);
                        int channelCount = channelList.size();
                        localDevicePlus.setDevChannelNum(channelCount);
                        if (channelCount == 0) {
                            localDevicePlus.setDEVICE_TYPE("IPC");
                        } else {
                            localDevicePlus.setDEVICE_TYPE("NVR");
                        }
                    } else {
                        // No channel key leaves the channel list unset, which onCreateView treats
                        // as one item at index 0.
                        localDevicePlus.setDEVICE_TYPE("IPC");
                        localDevicePlus.setDevChannelNum(0);
                    }
                    // IP and port are optional and are left unset when absent.
                    if (jsonObject.has("device_ip")) {
                        localDevicePlus.setDeviceIp(jsonObject.optString("device_ip"));
                    }
                    if (jsonObject.has("device_port")) {
                        localDevicePlus.setDevicePort(jsonObject.optInt("device_port"));
                    }
                    localDeviceList.add(localDevicePlus);
                }
                return localDeviceList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is false only after the live button was used.
        if (shouldDeleteSession) {
            for (String deviceIdString : deviceIdSet) {
                TextUtils.isEmpty(deviceIdString);
            }
        }
    }
}
