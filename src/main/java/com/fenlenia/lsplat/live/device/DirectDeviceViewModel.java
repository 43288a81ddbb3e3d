/*
 * Manages saving and deleting of two kinds of device entries: direct devices addressed by ip and
 * port, and devices addressed by serial number. A direct save runs inside a task posted to
 * AppCoreIml. There, a host name in the ip field may be replaced by an address found through a
 * blocking HTTP lookup, old player sessions are dropped, and the JSON is stored. A serial-number
 * save first tests the credentials through PlatformManager, then issues
 * OwnCmd.REQUEST_GET_DEVICE_INFO_BY_SN; saveSNDeviceLiveData filters on that command and reads the
 * sn, name and credentials that saveSNDevice stored. Deletes clear the in-memory cache at once and
 * the database in a posted task, and each flow reports through its own LiveData.
 */
package com.fenlenia.lsplat.live.device;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import java.net.URI;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectDeviceViewModel extends BaseViewModel {
    /**
     * Posted true once a direct device has been stored; nothing in this class posts false to it.
     */
    private MutableLiveData<Boolean> saveDirectDeviceResultLiveData = new MutableLiveData<>();
    private MutableLiveData<Boolean> deleteDirectDeviceResultLiveData = new MutableLiveData<>();

    /**
     * Completes the serial-number save by handling the reply to the device-info request sent from
     * testDevicePassword; replies with any other protocolTag are ignored here.
     */
    private BaseLiveData<Boolean> saveSNDeviceLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int protocolTag, int responseCode, String requestBean) {
            super.onResponse(protocolTag, responseCode, requestBean);
            if (protocolTag == OwnCmd.REQUEST_GET_DEVICE_INFO_BY_SN) {
                // Any non-zero responseCode ends the save as failed. Unlike postValue, setValue
                // must be called on the main thread.
                if (responseCode != 0) {
                    setValue(false);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(requestBean);
                    JSONObject jsonData=jsonObject.optJSONObject("data");
                    // Only a reply for the serial number most recently passed to saveSNDevice is
                    // stored; a reply for any other device posts no value, so observers get no
                    // result for that save.
                    if(TextUtils.equals(sn, jsonData.optString("device_id"))){
                        // The user's name and local credentials are merged into the server's
                        // device JSON, so the stored row carries both.
                        jsonData.put("device_name", name);
                        jsonData.put("local_user", account);
                        jsonData.put("local_pwd", password);
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                // Inserting before postValue(true) in the same task means success
                                // is reported only after the insert call has returned; the player
                                // session keyed by the serial number is dropped afterwards.
                                DBAction.getInstance().insertSNDevice(jsonData.toString());
                                postValue(true);
                                LSPrivateProtocolIml.hsPlayerDeleteSession(sn);
                            }
                        }, 1);
                    }
                } catch (JSONException e) {
                    // Reply text that is not valid JSON reports failure.
                    setValue(false);
                }
            }
        }
    };
    private MutableLiveData<Boolean> deleteSNDeviceResultLiveData = new MutableLiveData<>();
    /**
     * Pending serial-number save, set by saveSNDevice and read later by the asynchronous
     * callbacks. A second call before the first reply arrives overwrites these fields, and the
     * reply is then matched against the newer sn.
     */
    private String sn;
    private String name;
    private String account;
    private String password;

    public LiveData<Boolean> getSaveDirectDeviceResultLiveData() {
        return saveDirectDeviceResultLiveData;
    }

    public LiveData<Boolean> getDeleteDirectDeviceResultLiveData() {
        return deleteDirectDeviceResultLiveData;
    }

    public LiveData<Boolean> getSaveSNDeviceLiveData() {
        return saveSNDeviceLiveData;
    }

    public LiveData<Boolean> getDeleteSNDeviceResultLiveData() {
        return deleteSNDeviceResultLiveData;
    }

    /**
     * Stores a direct device from its JSON description. When deviceItem is null it inserts a new
     * row; otherwise it updates the existing item through settingAttr(1, ...). All the work,
     * including the network lookup in replaceIp, runs inside a task posted to AppCoreIml, not in
     * the call itself.
     */
    public void save(DeviceItem deviceItem, String data) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String saveData = data;
                try {
                    JSONObject jsonObject = new JSONObject(saveData);
                    String ip = jsonObject.optString("ip");
                    // A host name is resolved through replaceIp. When the result differs, it is
                    // stored under targetIP while the original ip key stays, and the resolved
                    // address is also used for the session keys below.
                    String newIp = replaceIp(ip);
                    if (!TextUtils.equals(ip, newIp)) {
                        jsonObject.put("targetIP", newIp);
                        saveData = jsonObject.toString();
                        ip = newIp;
                    }
                    String port = jsonObject.optString("port");
                    int channelNumber = jsonObject.optInt("channelNumber", 1);
                    // Player sessions are keyed as ip:port, plus ip:port_i for each sub-channel.
                    LSPrivateProtocolIml.hsPlayerDeleteSession(ip + ":" + port);
                    //判断设备是否含有子通道
                    if (channelNumber > 1) {
                        // For channelNumber 4 this drops ip:port_0 through ip:port_4, five keys in
                        // addition to the main one.
                        for (int i = 0; i <= channelNumber; i++) {
                            LSPrivateProtocolIml.hsPlayerDeleteSession(ip + ":" + port + "_" + i);
                        }
                    }
                } catch (Exception e) {
                }
                // Any parse or lookup error above is swallowed, so the data is still saved as
                // given and success is still posted.
                if (deviceItem == null) {
                    DBAction.getInstance().insertDirectDevice(saveData);
                }else{
                    deviceItem.settingAttr(1, saveData);
                }
                saveDirectDeviceResultLiveData.postValue(true);
            }
        }, 1);
    }
    private String replaceIp(String ip) {
        try {
            boolean isMatch = Patterns.IP_ADDRESS.matcher(ip).matches();
            if (isMatch) {
                return ip;
            } else {
                if (ip.contains("http")) {
                    ip = new URI(ip).getHost();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // execute() below blocks the calling thread, for up to the ten-minute callTimeout,
            // with 20 seconds allowed to connect.
            OkHttpClient.Builder rgetBuilder = new OkHttpClient.Builder();
            rgetBuilder.connectTimeout(20, TimeUnit.SECONDS);
            rgetBuilder.readTimeout(10 * 60, TimeUnit.SECONDS);
            rgetBuilder.writeTimeout(10 * 60, TimeUnit.SECONDS);
            rgetBuilder.callTimeout(10 * 60, TimeUnit.SECONDS);
            // URL-encoding the JSON array keeps its quotes and brackets valid inside the query
            // string.
            String domains = "[\"" + ip + "\"]";
            Request.Builder builder = new Request.Builder()
                    .url("https://www.vendor-api.example/home/usual/test-domain?domain=" + URLEncoder.encode(domains, "UTF-8"));
            Request get = builder.build();
            OkHttpClient rGetClient = rgetBuilder.build();
            String rGetResult = "";
            Call call = rGetClient.newCall(get);
            Response response = call.execute();
            if (response != null && response.body() != null) {
                rGetResult = response.body().string();
                KLog.d("debug replace ip response = " + rGetResult);
                Matcher matcher = Patterns.IP_ADDRESS.matcher(rGetResult);
                String targetIP = ip;
                // Each find() moves on to the next match, so targetIP ends as the last address in
                // the body, or stays as the host when nothing matches.
                while (matcher.find()) {
                    targetIP = matcher.group();
                }
                KLog.d("debug replace ip response targetIP = " + targetIP);
                return targetIP;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * Removes a direct device keyed as ip:port. Cache entries for the device and each child are
     * removed at once on the caller's thread. Playlist rows and the device row are removed later
     * in the posted task, and the database delete runs even when the cache holds no such device.
     */
    public void delete(String ip, String port) {
        DeviceItem deviceItem = AppWorkCore.getInstance().getDataCache().queryDeviceByMark(ip+":"+port);
        if(deviceItem!=null){
            if(deviceItem.getChildList()!=null){
                for (DeviceItem itemDevice:deviceItem.getChildList()){
                    if(itemDevice!=null){
                        AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(itemDevice.deviceTagMark());
                    }
                }
            }
            AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(deviceItem.deviceTagMark());
        }
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if(deviceItem!=null){
                    if(deviceItem.getChildList()!=null){
                        for (DeviceItem itemDevice:deviceItem.getChildList()){
                            if(itemDevice!=null){
                                DBAction.getInstance().deleteItemPlayList(itemDevice.deviceTagMark());
                            }
                        }
                    }
                    DBAction.getInstance().deleteItemPlayList(deviceItem.deviceTagMark());
                }
                DBAction.getInstance().deleteDirectDevice(ip, port);
                deleteDirectDeviceResultLiveData.postValue(true);
            }
        }, 1);
    }

    /**
     * Starts the serial-number save. The arguments are stored first because saveSNDeviceLiveData
     * reads them when the device-info reply arrives after testDevicePassword's callbacks, so these
     * assignments must come before the test.
     */
    public void saveSNDevice(String sn, String name, String account, String password) {
        this.sn = sn;
        this.name = name;
        this.account = account;
        this.password = password;
        testDevicePassword(sn, account, password, name);
    }

    /**
     * Mirrors delete for serial-number devices. Cache entries for the device and its children are
     * removed at once; the posted task then deletes the device row by serial number and the
     * playlist rows by tag mark before posting true.
     */
    public void deleteSnDevice(DeviceItem deviceItem) {
        if(deviceItem!=null){
            if(deviceItem.getChildList()!=null){
                for (DeviceItem itemDevice:deviceItem.getChildList()){
                    if(itemDevice!=null){
                        AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(itemDevice.deviceTagMark());
                    }
                }
            }
            AppWorkCore.getInstance().getDataCache().deleteDeviceFromMap(deviceItem.deviceTagMark());
        }

        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DBAction.getInstance().deleteSNDevice(deviceItem.getSerialNumber());
                if(deviceItem.getChildList()!=null){
                    for (DeviceItem itemDevice:deviceItem.getChildList()){
                        if(itemDevice!=null){
                            DBAction.getInstance().deleteItemPlayList(itemDevice.deviceTagMark());
                        }
                    }
                }
                DBAction.getInstance().deleteItemPlayList(deviceItem.deviceTagMark());
                deleteSNDeviceResultLiveData.postValue(true);
            }
        }, 1);
    }

    /**
     * Checks the credentials by sending a cmd_set_param request for channel 0 through
     * PlatformManager. Response or error codes 402, 701 and 702 end the save with false and a
     * password-error toast. Every other outcome, including a null responseBean, moves on to the
     * device-info request whose reply saveSNDeviceLiveData handles.
     */
    private void testDevicePassword(String sn, String account, String password, String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("device_id", sn);
            jsonObject.put("channel_id", 0);
            jsonObject.put("channel", 0);
            jsonObject.put("dev_username", account);
            jsonObject.put("dev_passwd", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PlatformManager.getInstance().testDeviceStatus(sn, jsonObject.toString(), false, new PlatformManager.DeviceSettingListener() {
            @Override
            public void success(JniResponseBean responseBean) {
                if(responseBean!=null && (responseBean.getResponseCode()==402 || responseBean.getResponseCode()==701
                        || responseBean.getResponseCode()==702)){
                    saveSNDeviceLiveData.postValue(false);
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Context context=AppCoreIml.getInstance().getCtx();
                            // getIdentifier returns 0 when no bind_password_error string exists;
                            // makeText then throws, and the empty catch drops the toast.
                            int id=context.getResources().getIdentifier("bind_password_error","string",context.getPackageName());
                            try{
                                Toast.makeText(context,id,Toast.LENGTH_SHORT).show();
                            }catch (Exception e){

                            }

                        }
                    },3);
                }else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // This reads the sn field, the same value the reply is checked against in
                        // saveSNDeviceLiveData.
                        jsonObject.put("device_id", DirectDeviceViewModel.this.sn);
                        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_DEVICE_INFO_BY_SN, jsonObject.toString());
                    } catch (JSONException e) {
                    }
                }
            }

            @Override
            public void error(int errorCode) {
                // The error path uses the same code split as success, so any error code other than
                // these three still proceeds to the device-info request.
                if(errorCode==402 || errorCode==701|| errorCode==702) {
                    saveSNDeviceLiveData.postValue(false);
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Context context=AppCoreIml.getInstance().getCtx();
                            int id=context.getResources().getIdentifier("bind_password_error","string",context.getPackageName());
                            try{
                                Toast.makeText(context,id,Toast.LENGTH_SHORT).show();
                            }catch (Exception e){

                            }

                        }
                    },3);
                }else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("device_id", DirectDeviceViewModel.this.sn);
                        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_DEVICE_INFO_BY_SN, jsonObject.toString());
                    } catch (JSONException e) {
                    }
                }
            }
        });
    }

    /**
     * Returns false only for a 13-character serial starting with "6" or "12", such as
     * "6000000000001"; null, empty, other prefixes and other lengths all return true.
     */
    private boolean isBVDevice(String sn) {
        if(TextUtils.isEmpty(sn)){
            return true;
        }
        if(!sn.startsWith("6") && !sn.startsWith("12")){
            return true;
        }
        if(sn.length()!=13){
            return true;
        }
        return false;
    }
}
