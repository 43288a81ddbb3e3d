/*
 * Plays locally described devices in the inherited live player, without a server device list. The
 * fragment arguments give either one serialized LocalDevice or a JSON array under "external_dk",
 * which parseExternalData turns into LocalDevicePlus entries and which also enables a playback
 * button. onCreateView expands every device into DeviceItemView entries, one per channel, and
 * calls hsPlayerDeleteSession for each device id. It then hands the entries to the player view.
 * The ids are kept in deviceIdSet so onDestroy can repeat that call, unless the playback button
 * has turned it off.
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
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragment;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.LocalDevice;
import com.fenlenia.lsplat.work.data.model.LocalDevicePlus;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewFragment extends HomeLiveFragment {

    /**
     * Argument key for a single serialized LocalDevice; when present it takes precedence over the
     * "external_dk" key.
     */
    private final static String LOCAL_DEVICE_KEY = "local_dev_k";

    private CustomTitleView customTitleView;

    /**
     * Set only from the single-device argument; when non-null, localDeviceList is not used for
     * playback.
     */
    private LocalDevice localDevice;
    private final List<LocalDevice> localDeviceList = new ArrayList<>();
    /**
     * Every device id handed to the player, without duplicates, for the cleanup in onDestroy.
     */
    private final Set<String> deviceIdSet = new HashSet<>();

    /**
     * True only when the arguments came as external JSON; it decides whether the playback button
     * is shown.
     */
    private boolean shouldOpenPlayback = false;

    /**
     * Cleared by the playback button so onDestroy skips the session cleanup for that exit.
     */
    private boolean shouldDeleteSession = true;

    private ExternalPlayerViewModel externalPlayerViewModel;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(bundle.containsKey(LOCAL_DEVICE_KEY)){
                shouldOpenPlayback = false;
                localDevice = (LocalDevice)bundle.getSerializable(LOCAL_DEVICE_KEY);
            } else if(bundle.containsKey("external_dk")){
                shouldOpenPlayback = true;
                String extra = bundle.getString("external_dk");

                // A null result (empty or malformed text) keeps the list as it was; a parsed but
                // empty list clears it and nothing is played.
                List<LocalDevice> list = parseExternalData(extra);
                if(list != null) {
                    localDeviceList.clear();
                    localDeviceList.addAll(list);
                }
            }
        }
        // The arguments are read first because the player setup below depends on them; the
        // inflated view must hold title_view and playback.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        customTitleView = view.findViewById(R.id.title_view);
        customTitleView.getLeftBackView().setImageResource(R.mipmap.white_arrow);
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Shows loading and sends action 5 to the player, then finishes the activity 500
                // ms later, so the action runs before the activity closes.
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

        View playbackView = view.findViewById(R.id.playback);
        playbackView.setVisibility(shouldOpenPlayback ? View.VISIBLE : View.GONE);
        if(shouldOpenPlayback){
            // externalPlayerViewModel is assigned in onViewCreated, which runs after this method
            // returns and before any click can arrive.
            playbackView.setOnClickListener(v -> {
                showLoading();
                getHsMediaPlayerView().action(5, 0);
                shouldDeleteSession = false;
                // On this path the session cleanup is turned off, and after 100 ms the view model
                // receives action 12 instead of the activity finishing.
                v.postDelayed(() -> {
                        dismissLoading();
                        externalPlayerViewModel.action(12);
                }, 100);
            });
        }

        getToDetailsView().setVisibility(View.INVISIBLE);
        if(localDevice != null){
            List<DeviceItem> list = new ArrayList<>();
            // A device with more than one channel yields one entry per 0-based index, so 4
            // channels give indexes 0 to 3; a count of 0 or 1 yields index 0 only.
            if(localDevice.getDevChannelNum() > 1){
                for(int i = 0; i < localDevice.getDevChannelNum(); i++){
                    list.add(new DeviceItemView(localDevice, i));
                }
            } else {
                list.add(new DeviceItemView(localDevice, 0));
            }
            // The old session for this id is deleted before the player receives the new entries.
            LSPrivateProtocolIml.hsPlayerDeleteSession(localDevice.getDeviceId());
            deviceIdSet.add(localDevice.getDeviceId());
            // setResourceIml builds a play item from the entries; nothing is played when it
            // returns null.
            PlayListItem listItem = getHsMediaPlayerView().setResourceIml(list, getCurrentScreenSize());
            if(listItem != null) {
                getHsMediaPlayerView().setResource(listItem, getCurrentScreenSize(), false);
            }
        } else if(localDeviceList.size() > 0){
            List<DeviceItem> list = new ArrayList<>();
            for(LocalDevice device : localDeviceList){
                // Parsed devices carry an explicit channel list; any other device falls back to
                // its channel count as above.
                if(device instanceof LocalDevicePlus){
                    LocalDevicePlus devicePlus = (LocalDevicePlus) device;
                    if(devicePlus.getChannelList() != null && devicePlus.getChannelList().size() > 0){
                        for (Integer channel : devicePlus.getChannelList()) {
                            // Listed channels are 1-based; values below 1 are raised to 1, then
                            // shifted to a 0-based index. Example: [0, 3] gives indexes 0 and 2.
                            if(channel - 1 < 0){
                                channel = 1;
                            }
                            list.add(new DeviceItemView(device, channel - 1));
                        }
                    } else {
                        // An empty or absent channel list plays index 0 only.
                        list.add(new DeviceItemView(device, 0));
                    }
                } else {
                    if(device.getDevChannelNum() > 1){
                        for(int i = 0; i < device.getDevChannelNum(); i++){
                            list.add(new DeviceItemView(device, i));
                        }
                    } else {
                        list.add(new DeviceItemView(device, 0));
                    }
                }
                deviceIdSet.add(device.getDeviceId());
                LSPrivateProtocolIml.hsPlayerDeleteSession(device.getDeviceId());
            }
            PlayListItem listItem = getHsMediaPlayerView().setResourceIml(list, getCurrentScreenSize());
            if(listItem != null) {
                getHsMediaPlayerView().setResource(listItem, getCurrentScreenSize(), false);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the fragment shares the activity's instance; it is looked up
        // only once per fragment instance.
        if(externalPlayerViewModel == null){
            externalPlayerViewModel = ViewModelProviders.of(requireActivity()).get(ExternalPlayerViewModel.class);
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The title bar shows in portrait and hides in landscape; any other orientation value
        // leaves it as is. The null checks cover a change that arrives before onCreateView has
        // bound the view.
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            if(customTitleView != null) {
                customTitleView.setVisibility(View.VISIBLE);
            }
        } else if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if(customTitleView != null) {
                customTitleView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Adapts one LocalDevice and one 0-based channel to the player's DeviceItem, so a
     * multi-channel device appears as several items that share one id.
     */
    class DeviceItemView implements DeviceItem {

        DeviceItemView(LocalDevice localDeviceItem, int channel){
            this.localDeviceItem = localDeviceItem;
            this.channel = channel;
        }

        private LocalDevice localDeviceItem;
        private int channel;

        @Override
        public String getSerialNumber() {
            // Serial number and action id are both the device id, so all channels of a device
            // share them; only deviceTagMark tells the entries apart.
            return localDeviceItem.getDeviceId();
        }

        @Override
        public String getActionId() {
            return localDeviceItem.getDeviceId();
        }

        @Override
        public String deviceName() {
            // A named LocalDevicePlus shows its name, followed by ",CH" and the 1-based channel
            // unless it is an IPC; every other case uses the id. Example: index 2 of a named NVR
            // "Gate" reads "Gate,CH3".
            if(localDeviceItem instanceof LocalDevicePlus){
                LocalDevicePlus devicePlus = (LocalDevicePlus)localDeviceItem;
                if(!TextUtils.isEmpty(devicePlus.getName())) {
                   if(getDeviceType() == 1) {
                       return devicePlus.getName();
                   } else {
                       return devicePlus.getName() + ",CH" + (channel + 1);
                   }
                }
            }
            return localDeviceItem.getDeviceId() + ",CH" + (channel + 1);
        }


        @Override
        public int deviceSource() {
            return 0;
        }

        @Override
        public List<? extends DeviceItem> getChildList() {
            // No children; each entry is a leaf for searches that walk child lists.
            return null;
        }

        @Override
        public int getDeviceType() {
            // Maps the type string "IPC" to 1 and every other value, null included, to 3;
            // deviceName relies on 1 to drop the channel suffix.
            if(TextUtils.equals(localDeviceItem.getDEVICE_TYPE(), "IPC")){
                return 1;
            } else {
                return 3;
            }
        }

        @Override
        public String queryDeviceAttr(int attrType) {
            // Only attrType 2 is answered, with login and address data for the 1-based channel.
            // Other types and JSON failures return an empty string.
            switch (attrType) {
                case 2:{
                    JSONObject json = new JSONObject();
                    try {
                        json.put("channel", channel + 1);
                        json.put("account", localDeviceItem.getDeviceAccount());
                        json.put("password", localDeviceItem.getDevicePwd());
                        json.put("ip", localDeviceItem.getDeviceIp());
                        json.put("port", localDeviceItem.getDevicePort());
                        json.put("playbackFileType", 4);
                        json.put("playbackStream", 2);
                        return json.toString();
                    } catch (JSONException e) {
                        return "";
                    }
                }
                default:
                    return "";
            }
        }

        @Override
        public void settingAttr(int attrType, String param) {

        }

        @Override
        public void setDeviceGroupAttr(String groupId) {

        }

        @Override
        public void setDeviceNameAttr(String deviceName) {

        }

        @Override
        public IDeviceConfig getDeviceConfig() {
            return null;
        }

        @Override
        public String groupId() {
            return null;
        }

        @Override
        public String deviceTagMark() {
            // Device id and 0-based channel joined by a colon, so index 1 of device "A" gives
            // "A:1"; entries of one device differ only here.
            return localDeviceItem.getDeviceId() + ":" + channel;
        }
    }

    @Override
    public boolean isLocalMode() {
        return true;
    }
    /**
     * Returns null for empty input or text that is not a JSON array, otherwise a list that may be
     * empty. Entries that are not objects, or that lack a non-empty display_name, serial_number,
     * device_username or device_password, are skipped; the four fields are checked in that order.
     */
    private List<LocalDevice> parseExternalData(String data){
        if(!TextUtils.isEmpty(data)) {
            try {
                List<LocalDevice> list = new ArrayList<>();
                JSONArray array = new JSONArray(data);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    LocalDevicePlus devicePlus = new LocalDevicePlus();
                    String name = "";
                    if (object.has("display_name")) {
                        name = object.optString("display_name");
                        devicePlus.setName(name);
                    }

                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }

                    String serialNumber = "";
                    if (object.has("serial_number")) {
                        serialNumber = object.optString("serial_number");
                        devicePlus.setDeviceId(serialNumber);
                    }

                    if (TextUtils.isEmpty(serialNumber)) {
                        continue;
                    }

                    String account = "";
                    if (object.has("device_username")) {
                        account = object.optString("device_username");
                        devicePlus.setDeviceAccount(account);
                    }

                    if (TextUtils.isEmpty(account)) {
                        continue;
                    }

                    String password = "";
                    if (object.has("device_password")) {
                        password = object.optString("device_password");
                        devicePlus.setDevicePwd(password);
                    }

                    if (TextUtils.isEmpty(password)) {
                        continue;
                    }

                    // Channels are read as ints (0 for non-numbers) and deduplicated in first-seen
                    // order, and the list size becomes the channel count. An empty list marks the
                    // device as IPC and a non-empty one as NVR. Example: [1, 1, 3] gives [1, 3],
                    // count 2, type NVR.
                    if (object.has("device_channel")) {
                        List<Integer> channelList = new ArrayList<>();
                        JSONArray channelJsonArray = object.optJSONArray("device_channel");
                        if (channelJsonArray != null) {
                            for (int j = 0; j < channelJsonArray.length(); j++) {
                                int channel = channelJsonArray.optInt(j);
                                if (!channelList.contains(channel)) {
                                    channelList.add(channel);
                                }
                            }
                        }

                        devicePlus.setChannelList(channelList);
                        int channelNum = channelList.size();
                        devicePlus.setDevChannelNum(channelNum);
                        if (channelNum == 0) {
                            devicePlus.setDEVICE_TYPE("IPC");
                        } else {
                            devicePlus.setDEVICE_TYPE("NVR");
                        }
                    } else {
                        // Without a channel key the device is an IPC with a count of 0, so it
                        // plays index 0 only.
                        devicePlus.setDEVICE_TYPE("IPC");
                        devicePlus.setDevChannelNum(0);
                    }

                    // Address and port are optional and stay unset when absent.
                    if (object.has("device_ip")) {
                        devicePlus.setDeviceIp(object.optString("device_ip"));
                    }

                    if (object.has("device_port")) {
                        devicePlus.setDevicePort(object.optInt("device_port"));
                    }

                    list.add(devicePlus);
                }
                return list;
            } catch (JSONException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the session of every collected non-empty id, unless the playback button turned
        // this cleanup off.
        if(shouldDeleteSession) {
            for (String deviceId : deviceIdSet) {
                if(!TextUtils.isEmpty(deviceId)) {
                    LSPrivateProtocolIml.hsPlayerDeleteSession(deviceId);
                }
            }
        }
    }
}
