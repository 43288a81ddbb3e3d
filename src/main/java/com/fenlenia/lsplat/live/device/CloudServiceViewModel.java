/*
 * Backs a device cloud-storage screen. It builds JSON requests for order history, purchasable
 * plans, payment and recorded-video lists or playback URLs, and sends them through AppCoreIml.exec
 * with a numeric id. Each BaseLiveData field overrides onResponse, acts only on the ids it knows,
 * and turns the matching response into a value that the UI observes. Every public request method
 * first splits on bit 2 of deviceSource() into an isBtv branch and another branch, each with its
 * own fields and endpoints. Fields such as iotId, fileName, startTime, offsetId and orderId carry
 * state from a request to the handling of its later response, so calls must come in a fitting
 * order.
 */
package com.fenlenia.lsplat.live.device;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.thirdpay.ThirdPayClient;
import com.fenlenia.lsplat.wechatpay.JPay;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.BtvCloudRecord;
import com.fenlenia.lsplat.work.data.model.BtvCloudVideo;
import com.fenlenia.lsplat.work.data.model.ICloudRecord;
import com.fenlenia.lsplat.work.data.model.ICloudVideo;
import com.fenlenia.lsplat.work.data.model.IotCloudRecord;
import com.fenlenia.lsplat.work.data.model.IotCloudVideo;
import com.fenlenia.lsplat.work.data.model.SelfCloudVideoItem;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.settings.LanguageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServiceViewModel extends BaseViewModel {

    /**
     * Values of cloudServiceStatus. DEFAULT and ACTIVE are also reused as the two keys of the plan
     * map emitted by btvCloudServiceLiveData.
     */
    public static final int CLOUD_SERVICE_DEFAULT = 0;
    public static final int CLOUD_SERVICE_ACTIVE = 1;
    // 已失效
    public static final int CLOUD_SERVICE_INACTIVE = 2;

    /**
     * Response ids passed as the third argument of exec for order-history requests;
     * cloudRecordLiveData picks its parser by comparing the incoming id against them.
     */
    private static final int IOT_CLOUD_RECORD = 364;
    private static final int BTV_CLOUD_RECORD = 296;
    /**
     * Every order record received so far in the non-isBtv branch, kept across pages. Its last
     * element supplies the order_id cursor for the next page, and a refresh clears it.
     */
    private final List<ICloudRecord> iotCloudRecordList = new ArrayList<>();

    /**
     * Ids that route the list and URL responses of the LV_IOT_HTTP_REQUEST calls to
     * cloudVideoLiveData and getIotVideoUrlLiveData.
     */
    private static final int IOT_CLOUD_VIDEO_LIST_CMD = 900000;
    private static final int IOT_CLOUD_VIDEO_URL_CMD = 910000;

    // lv的自定义请求
    private static final int IOT_SELF_CLOUD_VIDEO_LIST_CMD = 920000;
    /**
     * Id for the self-hosted playback URL request, which getIotVideoUrlLiveData handles with its
     * own parser.
     */
    private static final int IOT_SELF_CLOUD_VIDEO_URL_CMD = 930000;
    /**
     * Response id attached by requestIotSelfPackageRecord.
     */
    private static final int IOT_SELF_CHECK_PACKAGE_RECORD = 28;

    /**
     * Name of the order in force, filled by the plan response: presentOrder for id 20047, or the
     * commodity_name of present_order for id 20064.
     */
    private final MutableLiveData<String> currentOrderLiveData = new MutableLiveData<>();

    public MutableLiveData<String> getCurrentOrderLiveData() {
        return currentOrderLiveData;
    }

    /**
     * startTime and offsetId keep the last getDeviceCloudVideo arguments so the self-cloud list
     * handler can repeat the query against the open endpoint. orderId keeps the order_id of the
     * last app payment order so checkWeChat can ask about it.
     */
    private long startTime;
    private String offsetId;
    private String orderId;

    /**
     * Written by the request methods and read when responses arrive. iotId tags parsed videos, and
     * both fields feed the URL retry. A later request overwrites them, so a response is handled
     * with whatever values are current at that moment.
     */
    private String iotId;
    private String fileName;

    /**
     * Parses order history. For IOT_CLOUD_RECORD it reads data.list, drops entries the parser
     * returns null for, appends them to iotCloudRecordList and emits only the new page. For
     * BTV_CLOUD_RECORD it reads the data array directly. A non-zero code, a missing key or a parse
     * exception emits an empty list rather than null.
     */
    private final BaseLiveData<List<ICloudRecord>> cloudRecordLiveData = new BaseLiveData<List<ICloudRecord>>() {
        @Override
        public void onResponse(int id, int code, String result) {
            super.onResponse(id, code, result);
            if (id == IOT_CLOUD_RECORD) {
                if (code == 0) {
                    try {
                        JSONObject rsp = new JSONObject(result);
                        if (rsp.has("data")) {
                            JSONObject data = rsp.optJSONObject("data");
                            JSONArray list = data.optJSONArray("list");
                            if (list != null) {
                                List<ICloudRecord> cloudRecords = new ArrayList<>();
                                for (int i = 0; i < list.length(); i++) {
                                    ICloudRecord cr = IotCloudRecord.parse(list.optJSONObject(i));
                                    if (cr != null) {
                                        cloudRecords.add(cr);
                                    }
                                }
                                // The accumulated list grows here so the next
                                // requestDeviceCloudServiceRecord call can take the last record's
                                // order_id as its cursor, while observers receive only this page.
                                iotCloudRecordList.addAll(cloudRecords);
                                setValue(cloudRecords);
                                // The return skips the empty-list fallback below. Every failure
                                // path reaches that fallback, including a swallowed exception.
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                setValue(new ArrayList<>());
            } else if (id == BTV_CLOUD_RECORD) {
                if (code == 0) {
                    try {
                        JSONObject rsp = new JSONObject(result);
                        if (rsp.has("data")) {
                            // Here data is an array, unlike the IOT response, where data is an
                            // object holding list.
                            JSONArray array = rsp.optJSONArray("data");
                            List<ICloudRecord> records = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                records.add(BtvCloudRecord.parse(array.optJSONObject(i)));
                            }
                            setValue(records);
                            return;
                        }
                    } catch (Exception e) {
                    }
                }
                setValue(new ArrayList<>());
            }
        }
    };

    public LiveData<List<ICloudRecord>> getCloudRecordLiveData() {
        return cloudRecordLiveData;
    }

    /**
     * Holds the recorded-video list for the current device. Either OwnCmd list id parses the data
     * array into BtvCloudVideo, IOT_CLOUD_VIDEO_LIST_CMD parses recordFileList into IotCloudVideo,
     * and IOT_SELF_CLOUD_VIDEO_LIST_CMD parses SelfCloudVideoItem. In the first two, a failed
     * request or a parse error emits null rather than an empty list.
     */
    private final BaseLiveData<List<? extends ICloudVideo>> cloudVideoLiveData = new BaseLiveData<List<? extends ICloudVideo>>() {
        @Override
        public void onResponse(int id, int code, String result) {
            super.onResponse(id, code, result);
            // Two request ids share this parser; getDeviceCloudVideo sends only the first of them.
            if (id == OwnCmd.REQUEST_GET_DEVICE_CLOUD_VIDEO_LIST || id == OwnCmd.REQUEST_QUERY_DEVICE_CLOUD_VIDEO_LIST) {
                if (code == 0) {
                    try {
                        List<BtvCloudVideo> data = new ArrayList<>();
                        JSONArray array = new JSONObject(result).optJSONArray("data");
                        // Entries the parser returns null for are dropped. A missing data array
                        // throws inside the try, and that emits null.
                        for (int i = 0; i < array.length(); i++) {
                            BtvCloudVideo bv = BtvCloudVideo.parse(array.optJSONObject(i));
                            if (bv != null) {
                                data.add(bv);
                            }
                        }
                        setValue(data);
                    } catch (Exception e) {
                        setValue(null);
                    }
                } else
                    setValue(null);
            } else if (id == IOT_CLOUD_VIDEO_LIST_CMD) {
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // The record list may sit under data or at the top level, and both shapes
                        // are accepted.
                        JSONObject obj = json.has("data") ? json.optJSONObject("data") : json;
                        JSONArray array = obj.optJSONArray("recordFileList");
                        List<IotCloudVideo> data = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            IotCloudVideo video = IotCloudVideo.parse(array.optJSONObject(i));
                            // Each video gets the iotId stored by the request method, read when
                            // the response is handled rather than when the request was sent.
                            video.iotId = iotId;
                            data.add(video);
                        }
                        setValue(data);
                    } catch (Exception e) {
                        setValue(null);
                    }
                } else
                    setValue(null);

            } else if (id == IOT_SELF_CLOUD_VIDEO_LIST_CMD) {
                if (code == 0) {
                    // Parse errors are swallowed and leave data empty. That sends the handler into
                    // the fallback query below instead of emitting null.
                    List<SelfCloudVideoItem> data = new ArrayList<>();
                    try {
                        JSONArray array = new JSONObject(result).optJSONArray("data");

                        for (int i = 0; i < array.length(); i++) {
                            SelfCloudVideoItem item = SelfCloudVideoItem.parse(array.optJSONObject(i));
                            if (item != null)
                                data.add(item);
                        }
                    } catch (Exception e) {
                    }
                    if (data.size() == 0) {
                        // 自有云录像为空时改用开放接口查询
                        getLvDeviceCloudVideo(startTime, offsetId);
                    } else {
                        // A short page emits the self items and then also queries the open
                        // endpoint with the stored startTime and offsetId. That second response
                        // arrives later as a separate value on this LiveData, so observers see two
                        // lists. For example, 12 items emit 12 and then trigger the query. A full
                        // page of 20, the size requested, makes no second query.
                        setValue(data);
                        if (data.size() < 20) {
                            getLvDeviceCloudVideo(startTime, offsetId);
                        }
                    }

                } else
                    setValue(null);

            }
        }
    };

    public LiveData<List<? extends ICloudVideo>> getCloudVideoLiveData() {
        return cloudVideoLiveData;
    }

    /**
     * Returns the cached user's id, or an empty string when no user info is cached. Only the web
     * payment URL uses it.
     */
    private String getUserId() {
        UserInfo info = AppWorkCore.getInstance().getDataCache().getUserInfo();
        return info != null ? info.getUserId() : "";
    }

    /**
     * Emits true when the order check response has code 0 and false otherwise. The ids 20051 and
     * 20067 match the two branches of checkWeChat.
     */
    private final BaseLiveData<Boolean> checkWeChatLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int id, int code, String result) {
            super.onResponse(id, code, result);
            if (id == 20051 || id == 20067) {
                setValue(code == 0);
            }
        }
    };

    public LiveData<Boolean> getCheckWeChatLiveData() {
        return checkWeChatLiveData;
    }

    /**
     * Carries the outcome of toPay. Ids 20048 and 20065 answer first-free orders and succeed on
     * code 0. Ids 20050 and 20066 return an order, whose data is handed to JPay.toPay. The value
     * is then set later from the payment callback: true on success, false on error or cancel.
     */
    private final BaseLiveData<Boolean> payResultLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int id, int code, String result) {
            super.onResponse(id, code, result);
            // Ids come in pairs: the first is for isBtv devices and the second for the other
            // branch, matching the ids toPay passes to exec.
            if (id == 20048 || id == 20065) {
                setValue(code == 0);
            } else if (id == 20050 || id == 20066) {
                // A failed order request ends the flow with false, and JPay is never started.
                if (code != 0) {
                    setValue(false);
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(result);
                    JSONObject data = jo.optJSONObject("data");
                    // Saved before payment starts, so a later checkWeChat call sends this order's
                    // id.
                    orderId = data.optString("order_id");
                    // The whole data object is passed to JPay as the payment payload.
                    JPay.getIntance(AppCoreIml.getInstance().getCtx()).toPay(data.toString(), new JPay.JPayListener() {

                        @Override
                        public void onPaySuccess() {
                            setValue(true);
                        }

                        @Override
                        public void onPayError(int onPayError, String description) {
                            setValue(false);
                        }

                        @Override
                        public void onPayCancel() {
                            setValue(false);
                        }

                    });
                } catch (JSONException e) {
                }
            }
        }
    };

    public LiveData<Boolean> getPayResultLiveData() {
        return payResultLiveData;
    }

    /**
     * Builds the plan catalogue for both device kinds into a map with two Goods entries, keyed by
     * CLOUD_SERVICE_DEFAULT and CLOUD_SERVICE_ACTIVE. As side effects it sets
     * currentOrderLiveData, cloudServiceStatus and cloudServiceActiveTime. Each Goods holds USD
     * and RMB maps from a plan length to the list of plans of that length.
     */
    private final BaseLiveData<Map<Integer, Goods>> btvCloudServiceLiveData = new BaseLiveData<Map<Integer, Goods>>() {

        @Override
        public void onResponse(int id, int code, String resp) {
            super.onResponse(id, code, resp);
            if (id == 20047) {
                if (code != 0) {
                    setValue(null);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(resp);
                    JSONObject data = json.optJSONObject("data");
                    // isActive is copied onto every parsed item, defaulting to 0 when absent.
                    int isActive = data.optInt("isActive", 0);
                    int endTime = data.optInt("endTime");
                    String presentOrder = data.optString("presentOrder");
                    currentOrderLiveData.setValue(presentOrder);
                    // endTime is in seconds, so it is compared with the current time in
                    // milliseconds divided by 1000. Zero means no service yet (DEFAULT) and leaves
                    // cloudServiceActiveTime untouched. Otherwise, with now at 2000 seconds,
                    // endTime 1000 gives INACTIVE and endTime 3000 gives ACTIVE.
                    if (endTime == 0) {
                        cloudServiceStatus.setValue(CLOUD_SERVICE_DEFAULT);
                    } else {
                        cloudServiceActiveTime.setValue(endTime);
                        if (endTime > System.currentTimeMillis() / 1000) {
                            cloudServiceStatus.setValue(CLOUD_SERVICE_ACTIVE);
                        } else {
                            cloudServiceStatus.setValue(CLOUD_SERVICE_INACTIVE);
                        }
                    }
                    // Key 0 holds goodsType 0, filled with items whose pfcId is "1". Key 1 holds
                    // goodsType 1, filled with items of every other pfcId.
                    Map<Integer, Goods> btvInfoMap = new HashMap<>();
                    Goods btvGoods = new Goods();
                    Goods iotGoods = new Goods();
                    btvGoods.setGoodsType(0);
                    iotGoods.setGoodsType(1);

                    btvInfoMap.put(CLOUD_SERVICE_DEFAULT, btvGoods);
                    btvInfoMap.put(CLOUD_SERVICE_ACTIVE, iotGoods);

                    Map<Integer, List<Goods.GoodsItem>> btvRmb = new HashMap<>();
                    Map<Integer, List<Goods.GoodsItem>> btvUsd = new HashMap<>();
                    btvGoods.setGoodsUSD(btvUsd);
                    btvGoods.setGoodsRMB(btvRmb);

                    Map<Integer, List<Goods.GoodsItem>> iotRmb = new HashMap<>();
                    Map<Integer, List<Goods.GoodsItem>> iotUsd = new HashMap<>();
                    iotGoods.setGoodsUSD(iotUsd);
                    iotGoods.setGoodsRMB(iotRmb);

                    // Each entry of orderTypeList has a list object with USD and CNY arrays, and
                    // all entries feed the same four maps.
                    JSONArray orderTypeList = data.optJSONArray("orderTypeList");
                    for (int i = 0; i < orderTypeList.length(); i++) {
                        JSONObject jsonObject = orderTypeList.optJSONObject(i).optJSONObject("list");
                        JSONArray USD = jsonObject.optJSONArray("USD");
                        JSONArray RMB = jsonObject.optJSONArray("CNY");

                        for (int j = 0; j < USD.length(); j++) {
                            JSONObject item = USD.optJSONObject(j);
                            Goods.BtvGoodItem btvGoodItem = Goods.BtvGoodItem.parse(item);
                            // Money type 1 marks USD items and 2 marks CNY items. toPay sends type
                            // 2 to the app payment path and other types to the web page.
                            btvGoodItem.setMoneyType(1);
                            btvGoodItem.setIsActive(isActive);
                            // lifeTime is a count of seconds turned into whole days by integer
                            // division. For example, "2592000" gives 30 and "86399" gives 0. Items
                            // of equal length share one list.
                            int lifeCycle = Integer.parseInt(btvGoodItem.getLifeTime()) / 86400;
                            if (TextUtils.equals("1", btvGoodItem.getPfcId())) {
                                // Creates the list for a day count on first use, then appends to
                                // it.
                                if (btvUsd.get(lifeCycle) == null) {
                                    btvUsd.put(lifeCycle, new ArrayList<>());
                                }
                                List<Goods.GoodsItem> goodsItems = btvUsd.get(lifeCycle);
                                goodsItems.add(btvGoodItem);
                            } else {
                                if (iotUsd.get(lifeCycle) == null) {
                                    iotUsd.put(lifeCycle, new ArrayList<>());
                                }
                                List<Goods.GoodsItem> goodsItems = iotUsd.get(lifeCycle);
                                goodsItems.add(btvGoodItem);
                            }
                        }
                        // Same grouping as the USD loop, but with money type 2 and into the RMB
                        // maps.
                        for (int j = 0; j < RMB.length(); j++) {
                            JSONObject item = RMB.optJSONObject(j);
                            Goods.BtvGoodItem btvGoodItem = Goods.BtvGoodItem.parse(item);
                            btvGoodItem.setMoneyType(2);
                            btvGoodItem.setIsActive(isActive);

                            int lifeCycle = Integer.parseInt(btvGoodItem.getLifeTime()) / 86400;
                            if (TextUtils.equals("1", btvGoodItem.getPfcId())) {
                                if (btvRmb.get(lifeCycle) == null) {
                                    btvRmb.put(lifeCycle, new ArrayList<>());
                                }
                                List<Goods.GoodsItem> goodsItems = btvRmb.get(lifeCycle);
                                goodsItems.add(btvGoodItem);
                            } else {
                                if (iotRmb.get(lifeCycle) == null) {
                                    iotRmb.put(lifeCycle, new ArrayList<>());
                                }
                                List<Goods.GoodsItem> goodsItems = iotRmb.get(lifeCycle);
                                goodsItems.add(btvGoodItem);
                            }
                        }
                    }
                    // Emitted only after the whole catalogue is built. Status, end time and
                    // current order were already set above, even if a later step throws.
                    setValue(btvInfoMap);

                } catch (JSONException e) {
                    setValue(null);
                }
            } else if (id == 20064) {// IOT云服务

                // Parses the plan catalogue of the other device branch. end_time may be raised by
                // present_order.end_time: 100 and 200 give 200. present_order's commodity_name
                // becomes the current order, and status is then derived as in the 20047 branch.
                if (code == 0) {
                    try {
                        JSONObject json = new JSONObject(resp);
                        JSONObject data = json.optJSONObject("data");
                        int endTime = data.optInt("end_time");
                        // present_order is optional, and errors while reading it are swallowed so
                        // the rest of the catalogue still parses.
                        if (data.has("present_order")) {
                            try {
                                JSONObject current = data.optJSONObject("present_order");
                                if (current != null) {
                                    if (current.has("end_time")) {
                                        endTime = Math.max(endTime, current.optInt("end_time"));
                                    }
                                    currentOrderLiveData.setValue(current.optString("commodity_name"));
                                }
                            } catch (Exception e) {
                            }
                        }

                        // commodity_list holds two arrays. Event plans go under key 1 with
                        // goodsType 1, and stream plans under key 0 with goodsType 0.
                        JSONArray event_list = data.optJSONObject("commodity_list").optJSONArray("event");
                        JSONArray stream_list = data.optJSONObject("commodity_list").optJSONArray("stream");

                        if (endTime == 0) {
                            cloudServiceStatus.setValue(CLOUD_SERVICE_DEFAULT);
                        } else {
                            cloudServiceActiveTime.setValue(endTime);
                            if (endTime > System.currentTimeMillis() / 1000) {
                                cloudServiceStatus.setValue(CLOUD_SERVICE_ACTIVE);
                            } else {
                                cloudServiceStatus.setValue(CLOUD_SERVICE_INACTIVE);
                            }
                        }


                        Map<Integer, Goods> btvInfoMap = new HashMap<>();
                        Goods event = new Goods();
                        Goods stream = new Goods();
                        event.setGoodsType(1);
                        stream.setGoodsType(0);

                        btvInfoMap.put(CLOUD_SERVICE_DEFAULT, stream);
                        btvInfoMap.put(CLOUD_SERVICE_ACTIVE, event);

                        Map<Integer, List<Goods.GoodsItem>> event_rmb = new HashMap<>();
                        Map<Integer, List<Goods.GoodsItem>> event_usd = new HashMap<>();
                        event.setGoodsUSD(event_usd);
                        event.setGoodsRMB(event_rmb);

                        Map<Integer, List<Goods.GoodsItem>> stream_rmb = new HashMap<>();
                        Map<Integer, List<Goods.GoodsItem>> stream_usd = new HashMap<>();
                        stream.setGoodsUSD(stream_usd);
                        stream.setGoodsRMB(stream_rmb);


                        // Each title group passes its title and sub_title to every plan in its
                        // list.
                        for (int i = 0; i < event_list.length(); i++) {
                            JSONObject json_event = event_list.optJSONObject(i);
                            String title = json_event.optString("title");
                            String sub_title = json_event.optString("sub_title");
                            JSONArray eventers = json_event.optJSONArray("list");
                            for (int j = 0; j < eventers.length(); j++) {
                                JSONObject eventer = eventers.optJSONObject(j);

                                // Two items are built from the same plan object, one per currency.
                                // A prices entry whose currency is "2" or "CNY" is parsed into the
                                // RMB item and any other into the USD item. Both items are always
                                // stored, so a plan appears in each currency map.
                                Goods.IotGoodItem event_rmb_goods = new Goods.IotGoodItem();
                                Goods.IotGoodItem event_usd_goods = new Goods.IotGoodItem();
                                event_rmb_goods.parse(eventer);
                                event_usd_goods.parse(eventer);
                                event_rmb_goods.setMainTitle(title);
                                event_rmb_goods.setSubTitle(sub_title);
                                event_usd_goods.setMainTitle(title);
                                event_usd_goods.setSubTitle(sub_title);
                                JSONArray prices = eventer.optJSONArray("prices");
                                for (int k = 0; k < prices.length(); k++) {
                                    JSONObject price = prices.optJSONObject(k);
                                    if (TextUtils.equals("2", price.optString("currency")) || TextUtils.equals("CNY", price.optString("currency"))) {
                                        event_rmb_goods.parse(price);
                                    } else {
                                        event_usd_goods.parse(price);
                                    }
                                }
                                // Items are grouped by life_cycle parsed as an integer. Here the
                                // value is used as it comes, with no division by 86400.
                                if (event_rmb.get(Integer.parseInt(event_rmb_goods.life_cycle)) == null) {
                                    event_rmb.put(Integer.parseInt(event_rmb_goods.life_cycle), new ArrayList<>());
                                }
                                event_rmb.get(Integer.parseInt(event_rmb_goods.life_cycle)).add(event_rmb_goods);
                                if (event_usd.get(Integer.parseInt(event_usd_goods.life_cycle)) == null) {
                                    event_usd.put(Integer.parseInt(event_usd_goods.life_cycle), new ArrayList<>());
                                }
                                event_usd.get(Integer.parseInt(event_usd_goods.life_cycle)).add(event_usd_goods);
                            }
                        }
                        // Stream plans follow the same steps as event plans, into stream_rmb and
                        // stream_usd.
                        for (int i = 0; i < stream_list.length(); i++) {
                            JSONObject json_event = stream_list.optJSONObject(i);
                            String title = json_event.optString("title");
                            String sub_title = json_event.optString("sub_title");
                            JSONArray streams = json_event.optJSONArray("list");
                            for (int j = 0; j < streams.length(); j++) {
                                JSONObject stream_item = streams.optJSONObject(j);

                                Goods.IotGoodItem stream_rmb_goods = new Goods.IotGoodItem();
                                Goods.IotGoodItem stream_usd_goods = new Goods.IotGoodItem();
                                stream_rmb_goods.parse(stream_item);
                                stream_usd_goods.parse(stream_item);
                                stream_rmb_goods.setMainTitle(title);
                                stream_rmb_goods.setSubTitle(sub_title);
                                stream_usd_goods.setMainTitle(title);
                                stream_usd_goods.setSubTitle(sub_title);
                                JSONArray prices = stream_item.optJSONArray("prices");
                                for (int k = 0; k < prices.length(); k++) {
                                    JSONObject price = prices.optJSONObject(k);
                                    if (TextUtils.equals("2", price.optString("currency")) || TextUtils.equals("CNY", price.optString("currency"))) {
                                        stream_rmb_goods.parse(price);
                                    } else {
                                        stream_usd_goods.parse(price);
                                    }
                                }
                                if (stream_rmb.get(Integer.parseInt(stream_rmb_goods.life_cycle)) == null) {
                                    stream_rmb.put(Integer.parseInt(stream_rmb_goods.life_cycle), new ArrayList<>());
                                }
                                stream_rmb.get(Integer.parseInt(stream_rmb_goods.life_cycle)).add(stream_rmb_goods);
                                if (stream_usd.get(Integer.parseInt(stream_usd_goods.life_cycle)) == null) {
                                    stream_usd.put(Integer.parseInt(stream_usd_goods.life_cycle), new ArrayList<>());
                                }
                                stream_usd.get(Integer.parseInt(stream_usd_goods.life_cycle)).add(stream_usd_goods);
                            }
                        }
                        setValue(btvInfoMap);

                    } catch (JSONException e) {
                    }
                } else
                    setValue(null);

            }
        }
    };

    public LiveData<Map<Integer, Goods>> getBtvCloudServiceLiveData() {
        return btvCloudServiceLiveData;
    }

    /**
     * Status derived from the plan response: DEFAULT, ACTIVE or INACTIVE.
     */
    private final MutableLiveData<Integer> cloudServiceStatus = new MutableLiveData<>();

    public LiveData<Integer> getCloudServiceStatus() {
        return cloudServiceStatus;
    }

    /**
     * Service end time in seconds, set only when the response carries a non-zero value.
     */
    private final MutableLiveData<Integer> cloudServiceActiveTime = new MutableLiveData<>();

    public LiveData<Integer> getCloudServiceActiveTime() {
        return cloudServiceActiveTime;
    }

    private final MutableLiveData<Integer> cloudServiceCurrentOrder = new MutableLiveData<>();

    public LiveData<Integer> getCloudServiceCurrentOrder() {
        return cloudServiceCurrentOrder;
    }

    /**
     * Emits a playable URL for one recording. For IOT_CLOUD_VIDEO_URL_CMD, status 0 with a url
     * emits it, status 1 sends the same request again with the stored iotId and fileName, and any
     * other status emits nothing. A failed request or a parse error emits an empty string.
     */
    private final BaseLiveData<String> getIotVideoUrlLiveData = new BaseLiveData<String>() {

        @Override
        public void onResponse(int cmd, int code, String rsp) {
            super.onResponse(cmd, code, rsp);
            if (cmd == IOT_CLOUD_VIDEO_URL_CMD) {
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(rsp);
                        // Accepts the fields either wrapped in data or at the top level.
                        if (jsonObject.has("data")) {
                            jsonObject = jsonObject.optJSONObject("data");
                        }
                        // A response without status emits nothing, so observers keep their last
                        // value.
                        if (jsonObject.has("status")) {
                            int status = jsonObject.optInt("status");
                            if (status == 0 && jsonObject.has("url")) {
                                setValue(jsonObject.optString("url"));
                            }
                            if (status == 1) {
                                // Re-sends at once and keeps doing so for as long as status 1
                                // comes back, each time with the current field values.
                                requestIotVideoUrl(iotId, fileName);
                            }
                        }
                    } catch (Exception e) {
                        setValue("");
                    }
                } else {
                    setValue("");
                }
            } else if (cmd == IOT_SELF_CLOUD_VIDEO_URL_CMD) {
                if (code == 0) {
                    try {
                        JSONObject reason = new JSONObject(rsp);
                        // m3u8_address is read from data with no status check; when the field is
                        // absent, optString gives an empty string.
                        JSONObject data = reason.optJSONObject("data");
                        String m3u8_address = data.optString("m3u8_address");
                        setValue(m3u8_address);
                    } catch (Exception e) {
                        setValue("");
                    }
                } else {
                    setValue("");
                }
            }
        }
    };

    public LiveData<String> getGetIotVideoUrlLiveData() {
        return getIotVideoUrlLiveData;
    }

    /**
     * Requests a page of order history. The isBtv branch sends the device serial and channel to
     * the HsCmd host under BTV_CLOUD_RECORD. The other branch pages by cursor: order_id is 0 on
     * the first page or after isRefresh clears the list, and otherwise the order_id of the last
     * record held. limit is length.
     */
    public void requestDeviceCloudServiceRecord(DeviceItem item, int length, boolean isRefresh) {
        if (isRefresh) {
            iotCloudRecordList.clear();
        }
        try {
            // Bit 2 of deviceSource picks the branch. For example, 3 & 2 = 2 takes isBtv, while 1
            // & 2 = 0 takes the other branch. Every public request method repeats this test.
            boolean isBtv = (item.deviceSource() & 2) > 0;
            JSONObject req = new JSONObject();
            if (isBtv) {
                req.put("url", HsCmd.getInstance().getBvHost() + "origin/order/order-list");
                req.put("device_id", item.getSerialNumber());
                req.put("channel", item.queryDeviceAttr(1));
                AppCoreIml.getInstance().exec(20003, req.toString(), BTV_CLOUD_RECORD);
            } else {
                // An empty aliluyaHttpHosts falls back to the fixed default host. Every endpoint
                // on that host in this class uses the same rule.
                if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                    req.put("url", "https://www.cloud-service.example/bitvision/order/order-list");
                } else {
                    req.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/order/order-list");
                }
                if (iotCloudRecordList.size() == 0) {
                    req.put("order_id", 0);
                } else {
                    // The cast expects every accumulated record to be an IotCloudRecord.
                    IotCloudRecord record = (IotCloudRecord) iotCloudRecordList.get(iotCloudRecordList.size() - 1);
                    if (record != null) {
                        req.put("order_id", record.getOrder_id());
                    } else {
                        req.put("order_id", 0);
                    }
                }
                req.put("limit", length);
                req.put("iot_id", item.getActionId());
                AppCoreIml.getInstance().exec(20003, req.toString(), IOT_CLOUD_RECORD);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Asks for the plan catalogue and service state, answered on btvCloudServiceLiveData. The
     * isBtv branch uses id 20047; the other uses exec id 20003 with response id 20064.
     */
    public void requestDeviceCloudServiceData(DeviceItem item) {
        try {
            boolean isBtv = (item.deviceSource() & 2) > 0;
            JSONObject req = new JSONObject();
            if (isBtv) {
                req.put("device_id", item.getSerialNumber());
                req.put("channel", item.queryDeviceAttr(1));
                AppCoreIml.getInstance().exec(20047, req.toString());
            } else {
                req.put("iot_id", item.getActionId());

                // Device attribute 11 equal to "1" selects commodity_type 4 instead of 1. The same
                // attribute decides the video list endpoint and the fields of a free order.
                if (TextUtils.equals(item.queryDeviceAttr(11), "1")) {
                    req.put("commodity_type", 4);//lv自己的云存服务类型
                } else {
                    req.put("commodity_type", 1);
                }

                if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                    req.put("url", "https://www.cloud-service.example/bitvision/order/get-cloud-storage-order-type");
                } else {
                    req.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/order/get-cloud-storage-order-type");
                }
                AppCoreIml.getInstance().exec(20003, req.toString(), 20064);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Starts buying goodsItem. A first-free item is ordered directly (20048 or 20065, answered on
     * payResultLiveData). Otherwise, money type 2 creates an app payment order (20050 or 20066)
     * whose response launches JPay. Any other money type opens a web payment page in the activity
     * named by the package name plus ".WebActivity", passing the URL and title as extras.
     */
    public void toPay(DeviceItem item, Goods.GoodsItem goodsItem, Activity activity, String title) {
        try {
            boolean isBtv = (item.deviceSource() & 2) > 0;
            JSONObject req = new JSONObject();
            // Free items skip payment entirely; only the server's answer is reported.
            if (goodsItem.isFirstFree()) {
                if (isBtv) {
                    req.put("device_id", item.getSerialNumber());
                    req.put("channel", item.queryDeviceAttr(1));
                    // isBtv devices need a BtvGoodItem here, while the other branch casts to
                    // IotGoodItem.
                    req.put("pfe_id", ((Goods.BtvGoodItem) goodsItem).getPfeId());
                } else {
                    // Attribute 11 "1" marks self-hosted plans, sent as is_self_commodity true
                    // with commodity_type 4; otherwise commodity_type 1 is sent.
                    boolean isAliSelfCloudServer = TextUtils.equals(item.queryDeviceAttr(11), "1");
                    req.put("is_self_commodity", isAliSelfCloudServer);
                    req.put("commodity_type", isAliSelfCloudServer ? 4 : 1);
                    req.put("iot_id", item.getActionId());
                    req.put("immediate", true);
                    req.put("currency", goodsItem.getMoneyType());
                }
                AppCoreIml.getInstance().exec(isBtv ? 20048 : 20065, req.toString());
            } else {
                if (goodsItem.getMoneyType() == 2) {
                    // Sets the app context and initialises the client before the order request is
                    // sent. Payment itself starts only when the order response reaches
                    // payResultLiveData.
                    ThirdPayClient.getInstance().setAppContext(AppCoreIml.getInstance().getCtx());
                    ThirdPayClient.getInstance().initWeChatClient("YOUR_WECHAT_APP_ID");
                    if (isBtv) {
                        req.put("device_id", item.getSerialNumber());
                        req.put("channel", item.queryDeviceAttr(1));
                        req.put("pfe_id", ((Goods.BtvGoodItem) goodsItem).getPfeId());
                        AppCoreIml.getInstance().exec(20050, req.toString());
                    } else {
                        req.put("c_id", ((Goods.IotGoodItem) goodsItem).c_id);
                        req.put("iot_id", item.getActionId());
                        req.put("immediate", true);
                        req.put("pay_config", "bitvision-android");
                        AppCoreIml.getInstance().exec(20066, req.toString());
                    }
                } else {
                    String payUrl;
                    if (isBtv) {
                        // The query string carries user, device, channel, plan id and the code
                        // from getAppLanguage.
                        payUrl = String.format(HsCmd.getInstance().getBvHost() + "home/order/paypal?" +
                                        "user_id=%s&device_id=%s&channel=%s&pfe_id=%s&key=bitvision&is_sand=false&lan=%s",
                                getUserId(), item.getSerialNumber(), item.queryDeviceAttr(1),
                                ((Goods.BtvGoodItem) goodsItem).getPfeId(), getAppLanguage());
                    } else {
                        // Uses AppWorkCore.aliluyaUserId rather than getUserId, and the same host
                        // fallback as the other endpoints.
                        String context = String.format("c_id=%s&app_id=3&iot_id=%s&user_id=%s&lan=%s&is_sand=false",
                                ((Goods.IotGoodItem) goodsItem).c_id, item.getActionId(), AppWorkCore.aliluyaUserId, getAppLanguage());
                        if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                            payUrl = "https://www.cloud-service.example/home/order/paypal?" + context;
                        } else {
                            payUrl = AppWorkCore.aliluyaHttpHosts + "/home/order/paypal?" + context;
                        }
                    }
                    // Nothing in this class sets payResultLiveData on this path; the purchase
                    // continues in the opened page.
                    Intent intent = new Intent(activity.getPackageName() + ".WebActivity");
                    intent.putExtra("load_url", payUrl);
                    intent.putExtra("show_title", title);
                    activity.startActivity(intent);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Asks the server for the state of the order saved in orderId, so it must follow a 20050 or
     * 20066 response; before that, orderId is still null. The answer arrives on
     * checkWeChatLiveData with id 20051 or 20067.
     */
    public void checkWeChat(DeviceItem item) {
        boolean isBtv = (item.deviceSource() & 2) > 0;
        JSONObject req = new JSONObject();
        try {
            req.put("order_id", orderId);
            if (isBtv) {
                req.put("device_id", item.getSerialNumber());
                req.put("channel", item.queryDeviceAttr(1));
            } else {
                req.put("iot_id", item.getActionId());
                req.put("pay_config", "bitvision-android");
            }
            AppCoreIml.getInstance().exec(isBtv ? 20051 : 20067, req.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Requests one page of recordings for the week ending at time, given in milliseconds, and
     * stores time and offset for the fallback query. isBtv sends vl_id and create_time in seconds.
     * Other devices with attribute 11 "1" query the self-hosted endpoint; the rest use the open
     * query. Both of those ask for 20 items.
     */
    public void getDeviceCloudVideo(DeviceItem item, long time, String offset, boolean isLoadMore) {
        this.startTime = time;
        this.offsetId = offset;

        boolean isBtv = (item.deviceSource() & 2) > 0;
        JSONObject req = new JSONObject();
        try {
            if (isBtv) {
                req.put("device_id", item.getSerialNumber());
                req.put("channel", item.queryDeviceAttr(1));
                req.put("vl_id", offset);
                req.put("create_time", time / 1000);
                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_DEVICE_CLOUD_VIDEO_LIST, req.toString());
            } else {
                // Stored here and read by the video list handler and by getLvDeviceCloudVideo.
                iotId = item.getActionId();
                if (TextUtils.equals(item.queryDeviceAttr(11), "1")) {
                    req.put("iot_id", item.getActionId());
                    // The window starts seven days before the end, in seconds. For example, time
                    // 1700000000000 gives end 1700000000 and begin 1699395200.
                    req.put("begin_time", time / 1000 - 604800);
                    req.put("end_time", time / 1000);
                    // Offset "0" means the first page, so paging starts at end_time. Any other
                    // offset is passed on as the page end time.
                    if (TextUtils.equals("0", offset)) {
                        req.put("page_end_time", req.opt("end_time"));
                    } else {
                        req.put("page_end_time", offset);
                    }
                    // The self-cloud handler compares against this page size of 20 to decide
                    // whether to also query the open endpoint.
                    req.put("page_count", 20);
                    if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                        req.put("url", "https://www.cloud-service.example/bitvision/cloud-storage/search-record");
                    } else {
                        req.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/cloud-storage/search-record");
                    }
                    AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, req.toString(), IOT_SELF_CLOUD_VIDEO_LIST_CMD);
                } else {
                    // A relative path sent with an API version through LV_IOT_HTTP_REQUEST,
                    // whereas HTTP_REQUEST calls carry full URLs.
                    req.put("url", "/vision/customer/record/query");
                    req.put("version", "2.1.3");
                    req.put("iotId", item.getActionId());
                    req.put("streamType", 0);
                    req.put("beginTime", time / 1000 - 604800);
                    req.put("endTime", time / 1000);
                    req.put("recordType", 99);
                    try {
                        // A non-numeric offset throws here and is ignored, so pageStart is left
                        // out and the request is still sent.
                        req.put("pageStart", Integer.parseInt(offset));
                    } catch (Exception e) {

                    }
                    req.put("pageSize", 20);
                    req.put("needSnapshot", true);
                    AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, req.toString(), IOT_CLOUD_VIDEO_LIST_CMD);
                }
            }


        } catch (Exception e) {
        }
    }

    /**
     * 通过开放接口查询当前 iotId 设备的云录像
     */
    public void getLvDeviceCloudVideo(long time, String offset) {
        // Repeats the open query of getDeviceCloudVideo for the stored iotId, so an earlier
        // getDeviceCloudVideo must have set it. The result comes back on cloudVideoLiveData under
        // IOT_CLOUD_VIDEO_LIST_CMD.
        JSONObject req = new JSONObject();
        try {
            req.put("url", "/vision/customer/record/query");
            req.put("version", "2.1.3");
            req.put("iotId", iotId);
            req.put("streamType", 0);
            req.put("beginTime", time / 1000 - 604800);
            req.put("endTime", time / 1000);
            req.put("recordType", 99);
            try {
                req.put("pageStart", Integer.parseInt(offset));
            } catch (Exception e) {

            }
            req.put("pageSize", 20);
            req.put("needSnapshot", true);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, req.toString(), IOT_CLOUD_VIDEO_LIST_CMD);
        } catch (Exception e) {
        }
    }

    /**
     * Requests an m3u8 address for one self-hosted recording, and the result arrives on
     * getIotVideoUrlLiveData. Both strings must parse as integers; otherwise the exception is
     * caught and nothing is sent.
     */
    public void requestSelfVideoUrl(String iotId, String real_start_time, String recordType) {
        JSONObject req = new JSONObject();
        try {
            req.put("iot_id", iotId);
            req.put("real_slot_time", Integer.parseInt(real_start_time));
            req.put("record_type", Integer.parseInt(recordType));
            if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                req.put("url", "https://www.cloud-service.example/bitvision/cloud-storage/get-m3u8-by-slot-time");
            } else {
                req.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/cloud-storage/get-m3u8-by-slot-time");
            }
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, req.toString(), IOT_SELF_CLOUD_VIDEO_URL_CMD);
        } catch (Exception e) {
        }
    }

    /**
     * Stores iotId and fileName before sending, so a status 1 response can repeat this exact
     * request.
     */
    public void requestIotVideoUrl(String iotId, String fileName) {
        this.iotId = iotId;
        this.fileName = fileName;
        try {
            JSONObject req = new JSONObject();
            req.put("url", "/vision/customer/vod/cloudfile/get");
            req.put("version", "2.1.0");
            req.put("iotId", iotId);
            req.put("fileName", fileName);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, req.toString(), IOT_CLOUD_VIDEO_URL_CMD);
        } catch (Exception e) {
        }

    }

    /**
     * Sends the package check for one device to the self-cloud endpoint with response id
     * IOT_SELF_CHECK_PACKAGE_RECORD. It also overwrites the shared iotId and fileName.
     */
    public void requestIotSelfPackageRecord(String iotId, String fileName) {
        this.iotId = iotId;
        this.fileName = fileName;
        try {
            JSONObject req = new JSONObject();
            if (TextUtils.isEmpty(AppWorkCore.aliluyaHttpHosts)) {
                req.put("url", "https://www.cloud-service.example/bitvision/device/check-self-cloud-storage");
            } else {
                req.put("url", AppWorkCore.aliluyaHttpHosts + "/bitvision/device/check-self-cloud-storage");
            }
            req.put("iot_id", iotId);
            AppCoreIml.getInstance().exec(20003, req.toString(), IOT_SELF_CHECK_PACKAGE_RECORD);
        } catch (Exception e) {
        }
    }


    /**
     * Maps the app locale to the language code used in payment URLs. Only the language part is
     * compared, so any country matches; pt-BR, for example, still gives "por". Both Chinese
     * constants give "cn".
     */
    private static String getAppLanguage() {
        Locale locale = LanguageManager.getAppLocal();
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage())) {
            return "cn";
        } else if (Locale.TRADITIONAL_CHINESE.getLanguage().equals(locale.getLanguage())) {
            return "cn";
        } else if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            return "en";
        } else if (new Locale("hu", "HU").getLanguage().equals(locale.getLanguage())) {
            return "hu";
        } else if (new Locale("vi", "VN").getLanguage().equals(locale.getLanguage())) {
            return "vi";
        } else if (new Locale("it", "IT").getLanguage().equals(locale.getLanguage())) {
            return "it";
        } else if (new Locale("ru", "RU").getLanguage().equals(locale.getLanguage())) {
            return "ru";
        } else if (new Locale("fr", "FR").getLanguage().equals(locale.getLanguage())) {
            return "fr";
        } else if (new Locale("pt", "PT").getLanguage().equals(locale.getLanguage())) {
            return "por";
        } else if (new Locale("de", "DE").getLanguage().equals(locale.getLanguage())) {
            return "de";
        } else if (new Locale("lt", "LT").getLanguage().equals(locale.getLanguage())) {
            return "lt";
        } else if (new Locale("pl", "PL").getLanguage().equals(locale.getLanguage())) {
            return "pl";
        } else if (new Locale("es", "ES").getLanguage().equals(locale.getLanguage())) {
            return "es";
        } else if (new Locale("ko", "KR").getLanguage().equals(locale.getLanguage())) {
            return "ko";
        } else if (new Locale("iw", "IL").getLanguage().equals(locale.getLanguage())) {
            return "iw";
        } else if (new Locale("ar").getLanguage().equals(locale.getLanguage())) {
            return "ar";
        } else if (new Locale("cs", "CZ").getLanguage().equals(locale.getLanguage())) {
            return "cs";
        } else if (new Locale("nl").getLanguage().equals(locale.getLanguage())) {
            return "nl";
        } else if (new Locale("ja").getLanguage().equals(locale.getLanguage())) {
            return "ja";
        } else {
            return "en";
        }
    }

}
