/*
 * Shares one device with other users, and lists or removes those users. Each call chooses between
 * OwnCmd commands and IoT gateway requests by bit 0 of the device's deviceSource. The public
 * methods send requests through AppCoreIml, and four BaseLiveData fields receive the responses by
 * mid and post a user list, a share token or QR key, or boolean results. Two flows are chained.
 * The IoT user list is followed by an identity lookup that fills in profile fields on the same
 * cached user objects. Sharing to an IoT user first resolves the address to an identity id and
 * then sends a share request prepared and kept in a field. onCleared removes the instance from
 * CustomViewModelFactory once three of the LiveData have no observers.
 */
package com.fenlenia.lsplat.live.device;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.BVShareUser;
import com.fenlenia.lsplat.work.data.model.IShareUser;
import com.fenlenia.lsplat.work.data.model.IotShareUser;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceShareViewModel extends BaseViewModel {
    /*Core command*/
    private static final int IOT_GET_SHARE_USR_INFO = 660;
    /**
     * Ids given as exec's third argument; replies to the two-argument exec calls are matched on
     * the OwnCmd constant itself, as the switch cases show.
     */
    private static final int IOT_DELETE_SHARE_USER = 361;
    private static final int IOT_SHARE_TO_USER = 812;
    private static final int IOT_SHARE_QUERY_USER = 813;
    private static final int IOT_GET_SHARE_USR = 242;
    private static final int IOT_GET_SHARE_CODE = 128;
    private static final int BTV_SHARE_DEIVCE_TO_USER = 861;


    /**
     * Cleared by getShareUserList before an IoT request, filled by the IOT_GET_SHARE_USR reply and
     * then updated in place by the identity lookup; observers always receive a new list built from
     * it.
     */
    private final List<IShareUser> iotUserList = new ArrayList<>();
    /**
     * Prepared by shareToUser and completed with targetIdentityId when the lookup reply arrives; a
     * second shareToUser before that reply replaces it.
     */
    private JSONObject jsonObjectParamsToShareIotUser = null;
    private final BaseLiveData<List<IShareUser>> shareUser = new BaseLiveData<List<IShareUser>>(){
        @Override
        public void onResponse(int mid, int code, String content) {
            super.onResponse(mid, code, content);
            switch (mid) {
                // Reads data.guessList. A missing object throws, is caught and logged, and null is
                // posted, so failure gives null while zero users gives an empty list.
                case OwnCmd.REQUEST_GET_ALL_SHARE_USER_LIST:
                    if (code == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("guessList");
                            List<IShareUser> result = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                if (jsonItem != null) {
                                    BVShareUser bEelVicoUser = BVShareUser.parse(jsonItem);
                                    // Null parse results are left out of the list.
                                    if (bEelVicoUser != null) {
                                        result.add(bEelVicoUser);
                                    }
                                }
                            }
                            setValue(result);
                            return;
                        } catch (Exception e) {
                            KLog.e("DeviceShareViewModel REQUEST_GET_ALL_SHARE_USER_LIST e = " + e);
                        }
                    }
                    setValue(null);
                    break;
                case IOT_GET_SHARE_USR:
                    if (code == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // An empty or missing data array posts an empty list and skips the
                            // identity lookup.
                            if (jsonArray != null && jsonArray.length() > 0){
                                JSONArray jsonArrayParam = new JSONArray();
                                for (int i = 0; i < jsonArray.length(); i++){
                                    IotShareUser iotShareUser = IotShareUser.parse(jsonArray.optJSONObject(i));
                                    iotUserList.add(iotShareUser);
                                    jsonArrayParam.put(iotShareUser.getIdentityId());
                                }
                                List<IShareUser> result = new ArrayList<>();
                                result.addAll(iotUserList);
                                // The list is posted at once with only the fields from the first
                                // reply, and posted again when the lookup below fills in profiles.
                                setValue(result);
                                try {
                                    JSONObject body = new JSONObject();
                                    body.put("url", "/iotx/account/queryIdentityList");
                                    body.put("version", "1.0.6");
                                    body.put("identityIds", jsonArrayParam);
                                    // The reply arrives under IOT_GET_SHARE_USR_INFO in this same
                                    // LiveData.
                                    AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, body.toString(), IOT_GET_SHARE_USR_INFO);
                                } catch (Exception e) {

                                }
                                return;
                            } else {
                                setValue(new ArrayList<>());
                                return;
                            }
                        } catch (Exception e) {

                        }
                    }
                    setValue(null);
                    break;
                case IOT_GET_SHARE_USR_INFO:
                    // Here the content is parsed as a top-level JSON array rather than an object
                    // with data; the reply is ignored while the cache is empty.
                    if (code == 0 && iotUserList.size() > 0) {
                        try {
                            JSONArray jsonArray = new JSONArray(content);
                            for (int i = 0; i < jsonArray.length(); i++){
                                String identityId = jsonArray.optJSONObject(i).optString("identityId");
                                for (IShareUser item : iotUserList) {
                                    // Every cached user whose id() equals the returned identityId
                                    // gets email, nick name, login name and avatar URL. The cast
                                    // matches what this class puts in the list, which is only
                                    // IotShareUser.
                                    if (TextUtils.equals(identityId, item.id())) {
                                        ((IotShareUser)item).setEmail(jsonArray.optJSONObject(i).optString("email"));
                                        ((IotShareUser)item).setNickName(jsonArray.optJSONObject(i).optString("nickName"));
                                        ((IotShareUser)item).setLoginName(jsonArray.optJSONObject(i).optString("loginName"));
                                        ((IotShareUser)item).setIconUrl(jsonArray.optJSONObject(i).optString("avatarUrl"));
                                    }
                                }
                            }
                            List<IShareUser> result = new ArrayList<>();
                            result.addAll(iotUserList);
                            setValue(result);
                        } catch (Exception e) {

                        }
                    }
                    // A failed lookup posts nothing, so observers keep the earlier list without
                    // profile fields.
                    break;
            }

        }
    };
    private final BaseLiveData<String> getShareTokenLiveData = new BaseLiveData<String>(){
        @Override
        public void onResponse(int mid, int code, String content) {
            super.onResponse(mid, code, content);
            // Defaults to an empty string, so any failure posts "" rather than null.
            String result = "";
            switch (mid) {
                case OwnCmd.REQUEST_GET_DEVICE_SHARE_TOKEN:
                    boolean success = (code == 0);
                    if (success) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            result = jsonObject.optString("data");
                        } catch(Exception ignored) {}
                    }
                    setValue(result);
                    break;
                case IOT_GET_SHARE_CODE:
                    if (code == 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(content);
                            // The IoT reply carries the QR key at the top level, not under data.
                            result = jsonObject.optString("qrKey");
                        } catch (Exception ignored){}
                    }
                    setValue(result);
                    break;
            }
        }
    };
    private final BaseLiveData<Boolean> deleteShareLiveData = new BaseLiveData<Boolean>(){
        @Override
        public void onResponse(int mid, int code, String content) {
            super.onResponse(mid, code, content);
            switch (mid) {
                case OwnCmd.REQUEST_UNBIND_SHARE_DEVICE_BY_OWN:
                case IOT_DELETE_SHARE_USER:
                    // On the IoT path deleteShare sends one request per user, so this posts one
                    // result per user.
                    setValue(code == 0);
                    break;
            }
        }
    };
    private final BaseLiveData<Boolean> shareDeviceToUserLiveData = new BaseLiveData<Boolean>(){
        @Override
        public void onResponse(int mid, int code, String content) {
            super.onResponse(mid, code, content);
            switch (mid) {
                case IOT_SHARE_TO_USER:
                case BTV_SHARE_DEIVCE_TO_USER:
                    // The final share result for both paths; the IoT path reaches this only after
                    // the identity lookup below.
                    setValue(code == 0);
                    break;
                case IOT_SHARE_QUERY_USER:
                    if (code == 0) {
                        boolean hasData = false;
                        // Without prepared parameters from shareToUser, nothing is sent and false
                        // is posted.
                        if (jsonObjectParamsToShareIotUser != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                if (jsonObject.has("data")) {
                                    // Accepts ali_identity_id either inside data or at the top
                                    // level of the reply.
                                    jsonObject = jsonObject.optJSONObject("data");
                                }
                                if (jsonObject.has("ali_identity_id")) {
                                    String ali_identity_id = jsonObject.optString("ali_identity_id");
                                    jsonObjectParamsToShareIotUser.put("targetIdentityId", ali_identity_id);
                                    hasData = true;
                                }
                            } catch (Exception e) {

                            }
                            if (hasData) {
                                try {
                                    AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, jsonObjectParamsToShareIotUser.toString(), IOT_SHARE_TO_USER);
                                } catch (Exception e) {

                                }
                            }
                        }
                        // Posts false when the reply had no identity id or could not be parsed;
                        // when it succeeds, the result comes later under IOT_SHARE_TO_USER.
                        if (!hasData) {
                            setValue(false);
                        }
                    } else {
                        setValue(false);
                    }
                    break;
            }
        }
    };

    public LiveData<Boolean> getShareDeviceToUserLiveData() {
        return shareDeviceToUserLiveData;
    }

    public LiveData<Boolean> getDeleteShareLiveData() {
        return deleteShareLiveData;
    }

    public LiveData<List<IShareUser>> getShareUser() { return shareUser; }

    public LiveData<String> getShareTokenLiveData() {
        return getShareTokenLiveData;
    }

    /**
     * deviceItem must not be null, since deviceSource() is called without a check. The BV path
     * sends the serial number, and the IoT path asks for the first 100 bindings of the device's
     * actionId with owned set to 0.
     */
    public void getShareUserList(DeviceItem deviceItem) {
        // bit 0 of deviceSource marks an iot device
        if ((deviceItem.deviceSource() & 1) == 0) {
            JSONObject iot = new JSONObject();
            try {
                iot.put("device_id", deviceItem.getSerialNumber());
                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_ALL_SHARE_USER_LIST, iot.toString());
            } catch (JSONException e) {

            }
        } else {
            //如果是iot设备
            try {
                JSONObject body = new JSONObject();
                body.put("url", "/uc/listBindingByDev");
                body.put("version", "1.0.6");
                body.put("pageNo", 1);
                body.put("pageSize", 100);
                body.put("owned", 0);
                body.put("iotId", deviceItem.getActionId());
                // Cleared just before the request so the reply handler appends to an empty list.
                iotUserList.clear();
                AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, body.toString(), IOT_GET_SHARE_USR);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * A null item posts "" at once instead of sending a request.
     */
    public void getShareToken(DeviceItem deviceItem) {
        if (deviceItem == null) {
            getShareTokenLiveData.setValue("");
            return;
        }
        if ((deviceItem.deviceSource() & 1) == 0) {
            JSONObject iot = new JSONObject();
            try {
                iot.put("device_id", deviceItem.getSerialNumber());
                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_DEVICE_SHARE_TOKEN, iot.toString());
            } catch (JSONException e) {

            }
        } else {
            try {
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(deviceItem.getActionId());
                // When bit 0 of getDeviceType is clear, child action ids follow the parent; for
                // example, parent A with children B and C gives [A, B, C].
                if ((deviceItem.getDeviceType() & 1) == 0) {
                    if (deviceItem.getChildList() != null){
                        for (DeviceItem childItem : deviceItem.getChildList()){
                            jsonArray.put(childItem.getActionId());
                        }
                    }
                }
                JSONObject body = new JSONObject();
                body.put("url", "/uc/generateShareQrCode");
                body.put("version", "1.0.2");
                body.put("iotIdList", jsonArray);
                AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, body.toString(), IOT_GET_SHARE_CODE);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * A null device posts false. The BV path sends one request covering all users, and the IoT
     * path sends one unbind request per user for the device's actionId.
     */
    public void deleteShare(List<IShareUser> userList, DeviceItem deviceItem){
        if (deviceItem == null) {
            deleteShareLiveData.setValue(false);
            return;
        }
        if ((deviceItem.deviceSource() & 1) == 0) {
            JSONObject iot = new JSONObject();
            try {
                iot.put("device_id", deviceItem.getSerialNumber());
                StringBuilder user = new StringBuilder();
                int count = 0;
                for (IShareUser userItem : userList) {
                    // Joins the ids with '#': users u1 and u2 give "u1#u2", and an empty list
                    // gives "".
                    if (count > 0) {
                        user.append('#');
                    }
                    user.append(userItem.id());
                    count ++;
                }
                iot.put("user_ids", user.toString());
                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_UNBIND_SHARE_DEVICE_BY_OWN, iot.toString());
            } catch (JSONException e) {

            }
        } else {
            try {
                // An exception partway through the loop stops the requests for the remaining
                // users.
                for (IShareUser userItem : userList){
                    JSONObject body = new JSONObject();
                    body.put("url", "/uc/unbindByManager");
                    body.put("version", "1.0.6");
                    body.put("targetIdentityId", userItem.id());
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(deviceItem.getActionId());
                    body.put("iotIdList", jsonArray);
                    AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, body.toString(), IOT_DELETE_SHARE_USER);
                }
            } catch (Exception ignored) {

            }
        }
    }

    public void shareToUser(String address, DeviceItem deviceItem){
        if (deviceItem == null) {
            shareDeviceToUserLiveData.setValue(false);
            return;
        }
        // The IoT path stores the share request and only sends a lookup now; the BV path sends the
        // share message directly with the serial number and the address.
        boolean isIot = ((deviceItem.deviceSource() & 1) != 0);
        try {
            if (isIot){
                //如果是iot设备
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(deviceItem.getActionId());
                if ((deviceItem.getDeviceType() & 1) == 0) {
                    if (deviceItem.getChildList() != null){
                        for (DeviceItem childItem : deviceItem.getChildList()){
                            jsonArray.put(childItem.getActionId());
                        }
                    }
                }
                // Built with the same id list as getShareToken; targetIdentityId is added only
                // once the lookup reply arrives.
                jsonObjectParamsToShareIotUser = new JSONObject();
                jsonObjectParamsToShareIotUser.put("url", "/uc/shareDevicesAndScenes");
                jsonObjectParamsToShareIotUser.put("version", "1.0.8");
                jsonObjectParamsToShareIotUser.put("iotIdList", jsonArray);
                JSONObject body = new JSONObject();
                // The address is looked up as user_name through the BV host; the reply is handled
                // under IOT_SHARE_QUERY_USER.
                body.put("url", HsCmd.getInstance().getBvHost() + "origin/user/get-ali-identity-id");
                body.put("user_name", address);
                body.put("bv_one_pr_a_t_k", true);
                AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, body.toString(), IOT_SHARE_QUERY_USER);
            } else {
                JSONObject body = new JSONObject();
                body.put("url", HsCmd.getInstance().getBvHost() + "origin/device/send-share-device-message");
                body.put("device_id", deviceItem.getSerialNumber());
                body.put("user_name", address);
                AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, body.toString(), BTV_SHARE_DEIVCE_TO_USER);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // The instance is removed from the factory only when shareUser, the token LiveData and the
        // delete LiveData all have no observers; the share-to-user LiveData is not checked.
        if (!shareUser.hasObservers() && !getShareTokenLiveData.hasObservers() && !deleteShareLiveData.hasObservers()){
            KLog.d("debug share view model onCleared");
            CustomViewModelFactory.getInstanceViewModel().deleteDeviceShareViewModel();
        }
    }
}
