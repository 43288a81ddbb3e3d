/*
 * Holds the identity of the device being configured (id, channel, mark and config object) and
 * turns command responses into observable results. Requests go out through AppCoreIml.exec with a
 * JSON payload. Each BaseLiveData field filters onResponse by command id and publishes its own
 * result. The firmware upgrade is a chain. toIotUpgrade stores currentUpgradeIotId and sends the
 * confirm request. A successful confirm starts progress polling, and each progress response either
 * schedules another poll about 500 ms later or ends with a final value. onCleared clears the
 * upgrade id and calls the factory's deleteDeviceConfigViewModel, but only when none of the three
 * config/reboot LiveData still have observers.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceConfigViewModel extends BaseViewModel {

    /**
     * The four flags are distinct bits so they can be OR-ed and tested with &. SET_SUCCESS |
     * SHOULD_REFRESH is 5 and SET_SUCCESS | DONT_SHOULD_REFRESH is 9.
     */
    public static final int SET_SUCCESS = 1;
    public static final int SET_ERROR = 2;
    public static final int SHOULD_REFRESH = 4;
    public static final int DONT_SHOULD_REFRESH = 8;

    /**
     * Request code passed to exec in uploadAudioFile and matched in uploadAudioLiveData's
     * onResponse.
     */
    private static final int OWN_UPLOAD_AUDIO_FILE = 498;

    private String deviceMark = "";

    private String deviceId = "";

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The new-presentation screens name a device by its serial and channel.
     */
    public void setDeviceId(String deviceId, int channel) {
        this.deviceId = deviceId;
        this.channel = channel;
    }

    private int channel;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Only these three LiveData are checked; observers on the upgrade, firmware, OTA or upload
        // LiveData do not keep this instance registered.
        if (!configInfoLiveData.hasObservers()
                && !configSettingLiveData.hasObservers()
                && !deviceRebootLiveData.hasObservers()) {
            // A poll that is already queued reads this field when it runs, so clearing it here
            // makes queryIotUpgradeProcess return early and ends the polling chain.
            currentUpgradeIotId = "";
            CustomViewModelFactory.getInstanceViewModel().deleteDeviceConfigViewModel();
        }
    }

    /**
     * Result of DEVICE_SETTING_CMD as flag combinations. Reboot outcomes go to
     * deviceRebootLiveData, and accepted set_param replies are also forwarded to
     * configInfoLiveData.
     */
    private final BaseLiveData<Integer> configSettingLiveData = new BaseLiveData<Integer>() {

        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == HsCmd.DEVICE_SETTING_CMD) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A restart reply only reports the reboot and emits no flag on this LiveData.
                    if (jsonObject.has("restart") && jsonObject.optBoolean("restart")) {
                        deviceRebootLiveData.setValue(jsonObject.optBoolean("restart"));
                        return;
                    }
                    // Any non-zero nested data.code emits SET_ERROR. Otherwise the branch does not
                    // return and ends at the final setValue, even after a reboot result has been
                    // published.
                    if (jsonObject.has("httpSDKParam")) {
                        JSONObject httpJson = jsonObject.optJSONObject("httpSDKParam");
                        // A httpSDKParam value that is not a JSON object ends handling without
                        // emitting any flag.
                        if (httpJson == null) {
                            return;
                        }
                        if (httpJson.has("data")) {
                            try {
                                JSONObject dataJson = httpJson.optJSONObject("data");
                                if (dataJson != null) {
                                    if (dataJson.has("code")) {
                                        if (dataJson.optInt("code") != 0) {
                                            setValue(SET_ERROR);
                                            return;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // The reboot result uses the code on httpSDKParam itself, not the nested
                        // data.code checked above.
                        if (TextUtils.equals(httpJson.optString("url"), "/api/system/reboot")) {
                            deviceRebootLiveData.setValue(httpJson.optInt("code") == 0);
                        }
                    } else if (jsonObject.has("responseCode")
                            && jsonObject.has("type")
                            && jsonObject.has("device_id")) {
                        if (type == 0) {
                            if (TextUtils.equals(jsonObject.optString("type"), "set_param")) {
                                // The key is searched in the raw response text, so it matches
                                // wherever it appears, including inside values.
                                if (data.contains("push_time_subscript")) {
                                    setValue(SET_SUCCESS | SHOULD_REFRESH);
                                    return;
                                }
                            }
                            // Pushing the reply into configInfoLiveData lets its observers update
                            // without a refetch, which is why the flag says no refresh (value 9).
                            configInfoLiveData.setValue(data);
                            setValue(SET_SUCCESS | DONT_SHOULD_REFRESH);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on every path that did not return, including JSON parse failures: type 0
                // gives 5 (success plus refresh), and anything else gives 2.
                setValue(type == 0 ? SET_SUCCESS | SHOULD_REFRESH : SET_ERROR);
            }
        }
    };

    /**
     * Raw device info string for GET_DEVICE_INFO_CMD. A failed response publishes an empty string
     * rather than null.
     */
    private final BaseLiveData<String> configInfoLiveData = new BaseLiveData<String>() {

        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == HsCmd.GET_DEVICE_INFO_CMD) {
                KLog.d("debug configInfoLiveData code = %d , data = %s",type,data);
                if (type == 0) {
                    setValue(data);
                } else {
                    setValue("");
                }
            }
        }
    };

    /**
     * Expects a body shaped like {"data":{"host":...,"url":...}} and publishes host + url. For
     * example, host "h" and url "/a" give "h/a". A missing data object throws inside the try, and
     * every failure ends with "".
     */
    private final BaseLiveData<String> uploadAudioLiveData = new BaseLiveData<String>() {

        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == OWN_UPLOAD_AUDIO_FILE) {
                if (type == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONObject dataJSON = jsonObject.optJSONObject("data");
                        String host = dataJSON.optString("host");
                        String url = dataJSON.optString("url");
                        if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(url)) {
                            setValue(host + url);
                            return;
                        }
                    } catch (Exception ignored) {

                    }
                }
                setValue("");
            }
        }
    };

    private static final int IOT_REQUEST_DEVICE_OTA_STATUS_INFO = 504;

    /**
     * Unlike the other string results, a failed response here publishes null rather than "".
     */
    public final BaseLiveData<String> iotDeviceOtaInfo = new BaseLiveData<String>() {
        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == IOT_REQUEST_DEVICE_OTA_STATUS_INFO) {
                KLog.d("debug upgrade response = " + data);
                if (type == 0) {
                    setValue(data);
                } else {
                    setValue(null);
                }
            }
        }
    };

    private static final int IOT_REQUEST_DEVICE_FIRMWARE = 342;

    public final BaseLiveData<String> iotFirmware = new BaseLiveData<String>() {
        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == IOT_REQUEST_DEVICE_FIRMWARE) {
                if (type == 0) {
                    setValue(data);
                } else {
                    setValue("");
                }
            }
        }
    };

    private static final int IOT_REQUEST_TO_SURE_UPGRADE = 439;

    /**
     * A successful confirm starts progress polling for the stored id. A failure clears that id and
     * publishes false.
     */
    public final BaseLiveData<Boolean> upgradeCompleteLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == IOT_REQUEST_TO_SURE_UPGRADE) {
                if (type == 0) {
                    queryIotUpgradeProcess(currentUpgradeIotId);
                } else {
                    currentUpgradeIotId = "";
                    setValue(false);
                }
            }
        }
    };

    private static final int IOT_REQUEST_IOT_UPGRADE_PROCESS = 741;

    /**
     * Shared by toIotUpgrade, the confirm handler, the posted polling tasks and onCleared; an
     * empty value stops polling.
     */
    private String currentUpgradeIotId = "";
    /**
     * Counts consecutive failed progress responses. It is reset by any successful response and by
     * toIotUpgrade.
     */
    private int queryUpgradeProcessSize = 0;
    public final BaseLiveData<Integer> upgradeProcessLiveData = new BaseLiveData<Integer>() {
        @Override
        public void onResponse(int commandId, int type, String data) {
            super.onResponse(commandId, type, data);
            if (commandId == IOT_REQUEST_IOT_UPGRADE_PROCESS) {
                if (type == 0) {
                    queryUpgradeProcessSize = 0;
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.has("data")) {
                            // Reads status and step from a nested data object when present,
                            // otherwise from the top level. A non-object data value gives null and
                            // lands in the catch as -1/false.
                            jsonObject = jsonObject.optJSONObject("data");
                        }
                        String status = jsonObject.optString("status");
                        int step = jsonObject.optInt("step");
                        KLog.d("update progress==> " + step);
                        // A failed status or any negative step ends the upgrade with progress -1
                        // and completion false.
                        if (TextUtils.equals(status, "FAILED") || step < 0) {
                            upgradeProcessLiveData.setValue(-1);
                            upgradeCompleteLiveData.setValue(false);
                            return;
                        }
                        // In-progress statuses publish the step and schedule another poll, so
                        // polling continues until a final status arrives.
                        if (TextUtils.equals(status, "UPGRADING") || TextUtils.equals(status, "TO_BE_UPGRADED")) {
                            KLog.d("update progress==> set = " + step);
                            upgradeProcessLiveData.setValue(step);
                            // The posted task sleeps 500 ms before polling, spacing requests by at
                            // least half a second plus response time.
                            AppCoreIml.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(500L);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    queryIotUpgradeProcess(currentUpgradeIotId);
                                }
                            }, 1);
                            return;
                        }
                        if (TextUtils.equals(status, "SUCCEEDED")) {
                            upgradeProcessLiveData.setValue(100);
                            upgradeCompleteLiveData.setValue(true);
                            return;
                        }
                        // Any other status publishes the step but neither polls again nor
                        // publishes completion.
                        upgradeProcessLiveData.setValue(step);
                    } catch (Exception e) {
                        upgradeProcessLiveData.setValue(-1);
                        upgradeCompleteLiveData.setValue(false);
                        return;
                    }
                } else {
                    // The counter reaches 1 on the first failure, so failures 1 through 100 each
                    // schedule a retry and the 101st ends with false and -1.
                    queryUpgradeProcessSize++;
                    if (queryUpgradeProcessSize > 100) {
                        upgradeCompleteLiveData.setValue(false);
                        upgradeProcessLiveData.setValue(-1);
                        return;
                    }
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500L);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            queryIotUpgradeProcess(currentUpgradeIotId);
                        }
                    }, 1);
                }
            }
        }
    };

    private IDeviceConfig deviceConfig;

    /**
     * Fed only from configSettingLiveData's restart and reboot-url branches.
     */
    private final MutableLiveData<Boolean> deviceRebootLiveData = new MutableLiveData<>();

    public LiveData<Boolean> getUpgradeCompleteLiveData() {
        return upgradeCompleteLiveData;
    }

    public LiveData<Integer> getUpgradeProcessLiveData() {
        return upgradeProcessLiveData;
    }

    public LiveData<String> getIotFirmware() {
        return iotFirmware;
    }

    public LiveData<String> getIotDeviceOtaInfo() {
        return iotDeviceOtaInfo;
    }

    public LiveData<String> getUploadAudioLiveData() {
        return uploadAudioLiveData;
    }

    public LiveData<String> getConfigInfoLiveData() {
        return configInfoLiveData;
    }

    public BaseLiveData<Integer> getConfigSettingLiveData() {
        return configSettingLiveData;
    }

    /**
     * Returned as mutable, so callers can set or reset the reboot state themselves.
     */
    public MutableLiveData<Boolean> getDeviceRebootLiveData() {
        return deviceRebootLiveData;
    }

    public IDeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(IDeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    public String getDeviceMark() {
        return deviceMark;
    }

    public void setDeviceMark(String deviceMark) {
        this.deviceMark = deviceMark;
    }

    /**
     * Uploads an audio file; the resulting address arrives in uploadAudioLiveData.
     *
     * @param filePath -
     */
    public void uploadAudioFile(String filePath) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Payload for the upload HTTP command: fixed endpoint, upload mode, local file path
            // and the form field name the file is sent under.
            jsonObject.put("url", "https://statics.files.example/common/image/upload-file");
            jsonObject.put("upload", true);
            jsonObject.put("path", filePath);
            jsonObject.put("uploadKey", "Filedata");

            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, jsonObject.toString(), OWN_UPLOAD_AUDIO_FILE);
        } catch (Exception ignored) {

        }
    }

    /**
     * The raw reply is published by iotDeviceOtaInfo, or null on failure.
     */
    public void queryIotOtaStatus(String iotId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iotId", iotId);
            jsonObject.put("url", "/thing/ota/info/progress/getByUser");
            jsonObject.put("version", "1.0.2");

            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, jsonObject.toString(), IOT_REQUEST_DEVICE_OTA_STATUS_INFO);
        } catch (Exception ignored) {

        }
    }


    /**
     * The reply goes to iotFirmware, or "" on failure.
     */
    public void queryIotUpgradeFirmware(String iotId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iotId", iotId);
            jsonObject.put("url", "/living/ota/firmware/file/get");
            jsonObject.put("version", "1.0.0");

            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, jsonObject.toString(), IOT_REQUEST_DEVICE_FIRMWARE);
        } catch (Exception ignored) {

        }
    }

    public void toIotUpgrade(String iotId) {
        try {
            // The id and counter are set before sending because the confirm handler and later
            // polls read them from these fields.
            currentUpgradeIotId = iotId;
            queryUpgradeProcessSize = 0;

            JSONObject jsonObject = new JSONObject();
            JSONArray devices = new JSONArray();
            JSONObject jsonDevice = new JSONObject();
            jsonDevice.put("iotId", iotId);
            // The confirm body carries a one-element devices array holding only this iotId.
            devices.put(jsonDevice);

            jsonObject.put("devices", devices);
            jsonObject.put("url", "/living/ota/confirm");
            jsonObject.put("version", "1.0.0");

            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, jsonObject.toString(), IOT_REQUEST_TO_SURE_UPGRADE);

        } catch (Exception ignored) {
            // Clearing the id keeps later poll calls from running after a failed request build.
            currentUpgradeIotId = "";
        }
    }

    public void queryIotUpgradeProcess(String iotId) {

        // An empty id ends the polling chain, for example after a failed confirm or after
        // onCleared.
        if (TextUtils.isEmpty(iotId)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("iotId", iotId);
            jsonObject.put("url", "/living/ota/progress/get");
            jsonObject.put("version", "1.0.0");

            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, jsonObject.toString(), IOT_REQUEST_IOT_UPGRADE_PROCESS);
        } catch (Exception ignored) {

        }
    }
}
