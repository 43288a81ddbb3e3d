/*
 * Gathers device-share data from two request paths, the BTV calls that go through
 * OwnCmd.HTTP_REQUEST with a host from HsCmd and the IOT calls that go through
 * IotCmd.LV_IOT_HTTP_REQUEST, and publishes merged lists to observers. Each request method passes
 * a private id as the third argument to AppCoreIml exec, and the BaseLiveData onResponse overrides
 * switch on that same id as mid. The receiver and record LiveData each keep the last parsed list
 * per path in fields. Whichever response comes in later posts its own entries together with the
 * other path's cached ones. A third LiveData reports the result of accepting a share as a boolean.
 */
package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.model.BtvShareReceiver;
import com.fenlenia.lsplat.work.data.model.BtvShareRecordApp;
import com.fenlenia.lsplat.work.data.model.IShareReceiver;
import com.fenlenia.lsplat.work.data.model.IShareRecordApp;
import com.fenlenia.lsplat.work.data.model.IotShareReceiver;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceShareDataViewModel extends BaseViewModel {
    /**
     * Message ids given to exec and matched as mid in the handlers below; they only need to differ
     * from one another so that each handler picks out its own responses.
     */
    private static final int BTV_AGREE_SHARE = 960;
    private static final int IOT_AGREE_SHARE = 211;
    private static final int IOT_SHARE_RECORD_LIST = 741;
    private static final int BTV_REQUEST_SHARE_TO_USER = 446;
    private static final int BTV_REQUEST_SHARE_RECEIVER = 414;
    private static final int IOT_REQUEST_SHARE_RECEIVER = 226;
    private static final int BTV_REQUEST_SHARE_TO = 914;
    /**
     * Holds, keyed by actionId, the IOT receivers accepted from the most recent IOT receiver
     * response; the next response copies it as the baseline for its merge before clearing it.
     */
    private final Map<String, IotShareReceiver> iotShareReceiverList = new HashMap<>();
    /**
     * Per-path caches that the receiver and record handlers rebuild on every response and then
     * append to the other path's result.
     */
    private List<IShareReceiver> btvShareReceivers = new ArrayList<>();
    private List<IShareReceiver> iotShareReceivers = new ArrayList<>();
    private List<IShareRecordApp> btvShareRecords = new ArrayList<>();
    private List<IShareRecordApp> iotShareRecords = new ArrayList<>();

    /**
     * Posts BTV entries before IOT entries when the BTV response is handled, and IOT before BTV
     * when the IOT response is handled, so the order shows which path answered last.
     */
    private LiveData<List<IShareReceiver>> shareReceiverLiveData = new BaseLiveData<List<IShareReceiver>>(){
        @Override
        public void onResponse(int mid, int code, String content) {
            super.onResponse(mid, code, content);
            // Any non-zero code, unparsable content or missing "data" falls through to an empty
            // list for that backend, so observers always get a value and never null.
            if (mid == BTV_REQUEST_SHARE_RECEIVER) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            List<IShareReceiver> result = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                IShareReceiver item = BtvShareReceiver.parse(jsonArray.optJSONObject(i));
                                result.add(item);
                            }
                            // The copy is taken before the IOT entries are appended, so this cache
                            // keeps only BTV receivers.
                            btvShareReceivers = new ArrayList<>(result);
                            result.addAll(iotShareReceivers);
                            setValue(result);
                            return;
                        }
                    } catch (Exception e) {

                    }
                }
                // Clearing the cache on failure keeps a later IOT response from merging in BTV
                // receivers that are no longer current.
                btvShareReceivers = new ArrayList<>();
                setValue(new ArrayList<>(iotShareReceivers));
            } else if (mid == IOT_REQUEST_SHARE_RECEIVER) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            // Example: the first of the two IOT requests leaves {a:t=100}; the
                            // second returns a with t=200 and b, so the snapshot turns into
                            // {a:t=200, b} while the live map holds only this response's entries.
                            Map<String, IotShareReceiver> iotShareReceiverListBak = new HashMap<>();
                            iotShareReceiverListBak.putAll(iotShareReceiverList);
                            iotShareReceiverList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonOBJ = jsonArray.optJSONObject(i);
                                // An entry is skipped only when isReceiver is present and is not
                                // 1; entries that lack the key are kept.
                                if (jsonOBJ.has("isReceiver") && jsonOBJ.optInt("isReceiver") != 1) {
                                    continue;
                                }
                                if (jsonOBJ.has("deviceName")) {
                                    IotShareReceiver shareReceiver = IotShareReceiver.parse(jsonOBJ);
                                    // Drops null parse results and device names that contain an
                                    // underscore; a null deviceName is allowed through.
                                    if (shareReceiver != null && (shareReceiver.deviceName() == null || !shareReceiver.deviceName().contains("_"))) {
                                        // Within one array a later duplicate actionId replaces the
                                        // earlier one in this map.
                                        iotShareReceiverList.put(shareReceiver.actionId(), shareReceiver);
                                        if (iotShareReceiverListBak.containsKey(shareReceiver.actionId()) && iotShareReceiverListBak.get(shareReceiver.actionId()) != null) {
                                            // The newer shareTime wins; on a tie the snapshot
                                            // keeps the earlier entry.
                                            if (iotShareReceiverListBak.get(shareReceiver.actionId()).shareTime() < shareReceiver.shareTime()) {
                                                iotShareReceiverListBak.put(shareReceiver.actionId(), shareReceiver);
                                            }
                                        } else {
                                            iotShareReceiverListBak.put(shareReceiver.actionId(), shareReceiver);
                                        }
                                    }
                                }

                            }
                            List<IShareReceiver> result = new ArrayList<>();
                            // HashMap values come out in no set order, so the IOT part of the list
                            // has no guaranteed ordering.
                            result.addAll(iotShareReceiverListBak.values());
                            // Caches the IOT receivers before the BTV entries are appended.
                            iotShareReceivers = new ArrayList<>(result);
                            result.addAll(btvShareReceivers);
                            KLog.d("debug iotShareReceiverListBak map = %s", iotShareReceiverListBak);
                            setValue(result);
                            return;
                        }
                    } catch (Exception e) {

                    }
                }
                // Resets only the IOT cache and posts the BTV receivers alone.
                iotShareReceivers = new ArrayList<>();
                setValue(new ArrayList<>(btvShareReceivers));
            }
        }
    };
    /**
     * Delivers the share records of both paths.
     */
    private LiveData<List<IShareRecordApp>> shareRecordAppLiveData = new BaseLiveData<List<IShareRecordApp>>(){
        @Override
        public void onResponse(int mid, int code, String content) {
            super.onResponse(mid, code, content);
            // Same fallback and merge as the receiver list: failure or missing "data" posts the
            // other backend's list alone.
            if (mid == BTV_REQUEST_SHARE_TO) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            List<IShareRecordApp> result = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                IShareRecordApp item = BtvShareRecordApp.parse(jsonArray.optJSONObject(i));
                                result.add(item);
                            }
                            btvShareRecords = new ArrayList<>(result);
                            result.addAll(iotShareRecords);
                            setValue(result);
                            return;
                        }
                    } catch (Exception e) {

                    }
                }
                btvShareRecords = new ArrayList<>();
                setValue(new ArrayList<>(iotShareRecords));
            } else if (mid == IOT_SHARE_RECORD_LIST) {
                // The cache is reset before parsing, so a non-zero code or a missing data array
                // leaves it empty and the BTV records are posted alone.
                iotShareRecords = new ArrayList<>();
                try {
                    JSONArray jsonArray = code == 0 ? new JSONObject(content).optJSONArray("data") : null;
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        // The parsed IotShareReceiver is stored as an IShareRecordApp, so that
                        // type serves both the receiver list and the record list.
                        iotShareRecords.add(IotShareReceiver.parse(jsonArray.optJSONObject(i)));
                    }
                } catch (Exception e) {
                    // Discards any records parsed before the exception instead of posting a
                    // partial list.
                    iotShareRecords = new ArrayList<>();
                }
                // Unlike the receiver list, records always come BTV first and IOT second,
                // whichever response arrives.
                List<IShareRecordApp> result = new ArrayList<>(btvShareRecords);
                result.addAll(iotShareRecords);
                setValue(result);
            } else if (mid == BTV_REQUEST_SHARE_TO_USER) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        if (jsonObject.has("data")) {
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    };
    /**
     * Posts true only when the accept request returned code 0, on either path.
     */
    private LiveData<Boolean> agreeLiveData = new BaseLiveData<Boolean>(){
        @Override
        public void onResponse(int mid, int code, String content) {
            super.onResponse(mid, code, content);
            switch (mid) {
                case BTV_AGREE_SHARE:
                case IOT_AGREE_SHARE:
                    setValue(code == 0);
                    break;
            }
        }
    };

    public LiveData<List<IShareReceiver>> getShareReceiverLiveData() {
        return shareReceiverLiveData;
    }

    public LiveData<List<IShareRecordApp>> getShareRecordAppLiveData() {
        return shareRecordAppLiveData;
    }

    public LiveData<Boolean> getAgreeLiveData() {
        return agreeLiveData;
    }


    /**
     * Sends one BTV request and two IOT requests; both IOT responses use the same id, so the IOT
     * merge runs twice and the second run folds into the first.
     */
    public void requestShareReceiverData() {
        try {
            JSONObject body = new JSONObject();
            body.put("url", HsCmd.getInstance().getBvHost() + "origin/device/get-device-shared-by-other");
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, body.toString(), BTV_REQUEST_SHARE_RECEIVER);
        } catch (Exception ignored) {

        }
        // body.toString() is captured before groupBy is put, so only the second IOT request
        // carries groupBy BATCH; if the put came first, both requests would be identical.
        try {
            JSONObject body = new JSONObject();
            body.put("url", "/uc/getShareNoticeList");
            body.put("version", "1.0.9");
            body.put("pageNo", 1);
            // Only the first page of up to 200 notices is requested.
            body.put("pageSize", 200);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, body.toString(), IOT_REQUEST_SHARE_RECEIVER);
            body.put("groupBy", "BATCH");
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, body.toString(), IOT_REQUEST_SHARE_RECEIVER);
        } catch (Exception ignored) {

        }
    }

    /**
     * Chooses the request by runtime type: BTV sends actionId as the token, and IOT sends it as
     * batchId with agree set to 1. Any other implementation sends nothing, and agreeLiveData gets
     * no value.
     */
    public void agreeShareItem(IShareReceiver item) {
        if (item instanceof BtvShareReceiver) {
            try {
                JSONObject body = new JSONObject();
                body.put("url", HsCmd.getInstance().getBvHost() + "origin/device/bind-shared-device-with-token");
                body.put("token", item.actionId());
                body.put("device_name", item.deviceName());
                AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, body.toString(), BTV_AGREE_SHARE);
            } catch (Exception e) {

            }
        } else if (item instanceof IotShareReceiver) {
            try {
                JSONObject body = new JSONObject();
                body.put("url", "/uc/confirmShare");
                body.put("version", "1.0.7");
                body.put("batchId", item.actionId());
                body.put("agree", 1);
                AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, body.toString(), IOT_AGREE_SHARE);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Sends the BTV and IOT record requests; the IOT side asks only for the first page of 50.
     */
    public void requestShareRecordData() {
        try {
            JSONObject body = new JSONObject();
            body.put("url", HsCmd.getInstance().getBvHost() + "origin/device/get-device-shared-by-myself");
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, body.toString(), BTV_REQUEST_SHARE_TO);
        } catch (Exception ignored) {

        }
        try {
            JSONObject body = new JSONObject();
            body.put("url", "/living/user/device/shared/query");
            body.put("version", "1.0.2");
            body.put("pageNo", 1);
            body.put("pageSize", 50);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, body.toString(), IOT_SHARE_RECORD_LIST);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends shareToken as dr_id; the reply is matched under BTV_REQUEST_SHARE_TO_USER in
     * shareRecordAppLiveData. A failure while building the request is swallowed, so nothing is
     * sent.
     */
    public void requestShareRecordInfoData(String shareToken) {

        try {
            JSONObject body = new JSONObject();
            body.put("url", HsCmd.getInstance().getBvHost() + "origin/device/get-share-detail");
            body.put("dr_id", shareToken);
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, body.toString(), BTV_REQUEST_SHARE_TO_USER);
        } catch (Exception ignored) {

        }
    }

}
