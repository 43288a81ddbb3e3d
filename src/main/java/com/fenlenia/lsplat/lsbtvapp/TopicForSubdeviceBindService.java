/*
 * Started-only service that subscribes to the topo add status topic on the mobile channel and
 * listens for downstream commands. When that topic delivers a status of 0, a new thread pages
 * through the new gateway's sub-devices through the subdevice query API, ten per page, and sends a
 * time-window bind request for each sub-device not yet bound. onDestroy unsubscribes the topic and
 * removes the listener. Two further helpers post home device move and nickname requests.
 */
package com.fenlenia.lsplat.lsbtvapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.hs.ipcview.manager.SharePreferenceManager;
import com.aliyun.iot.ilop.herospeed.http.IOTHttpUtil;
import com.aliyun.iot.ilop.herospeed.http.NetCall;
import com.aliyun.iot.ilop.herospeed.page.bean.SubDeviceTopicBean;
import com.aliyun.iot.ilop.herospeed.page.bean.SubdeviceBean;
import com.longse.lsapc.lsacore.sapi.log.KLog;
import com.talroria.appbaselib.iml.StringCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicForSubdeviceBindService extends Service {


    public static final String TAG = "SubdeviceBindService";

    /**
     * Used both as the pageSize of each query and as the test for another page: a reply with
     * exactly 10 items triggers the next query.
     */
    public static final int PAGESIZE = 10;

    public TopicForSubdeviceBindService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so callers must use startService and stopService.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "start service........");
        // Runs on every start command, so each start subscribes again. The downstream listener is
        // registered only once.
        // BtvIotApplication's isRun flag keeps its own starts to one.
        registerTopicForBind();
        downStreamTopicLinstener();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Teardown runs in the same order as setup: unsubscribe first, then remove the downstream
        // listener.
        unRegisterTopicForBind();
        downStreamTopicLinstenerUnregister();
        super.onDestroy();
    }

    private void registerTopicForBind() {
        // Success and failure are only logged; a failed subscribe is not retried.
        MobileChannel.getInstance().subscrbie("thing/topo/add/status", new IMobileSubscrbieListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "onSuccess, topic = " + s);
            }

            @Override
            public void onFailed(String s, AError aError) {
                Log.d(TAG, "onFailed, topic = " + s + " err = " + aError);
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        });
    }

    /**
     * Non-null exactly while a listener is registered; the register method checks it to register
     * once, and the unregister method clears it.
     */
    private IMobileDownstreamListener downstreamListener;

    private void downStreamTopicLinstener() {
        Log.d(TAG, "registerDownstreamListener start");
        if (downstreamListener != null) {
            return;
        }
        downstreamListener = new IMobileDownstreamListener() {
            @Override
            public boolean shouldHandle(String s) {
                Log.d(TAG, "shouldHandle, topic = " + s);
                // Accepts every topic; onCommand does the filtering by an exact topic string
                // match.
                return true;
            }

            @Override
            public void onCommand(String s, String s1) {
                Log.d(TAG, "shouldHandle, topic ok = " + s);
                if (s.equals("/thing/topo/add/status")) {
                    Log.d(TAG, "接收到Topic = " + s + ", data=" + s1);
                    // The payload is parsed with fastjson; status 0 starts the sub-device sync,
                    // and any other status is ignored.
                    SubDeviceTopicBean subDeviceTopicBean = JSON.parseObject(s1, SubDeviceTopicBean.class);
                    if (subDeviceTopicBean.getStatus() == 0) {
                        // The paging runs on a new thread, so the downstream callback returns
                        // without waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // startIndex 1 plus pageNum 0 makes page 1 the first page queried.
                                getSubdeviceLisen(subDeviceTopicBean.getNewGwIotId(), subDeviceTopicBean.getNewGwDeviceName(), subDeviceTopicBean.getNewGwProductKey(), 1, 0);
                            }
                        }).start();
                    }
                }
            }
        };
        MobileChannel.getInstance().registerDownstreamListener(true, downstreamListener);
    }

    private void unRegisterTopicForBind() {
        MobileChannel.getInstance().unSubscrbie("thing/topo/add/status", new IMobileSubscrbieListener() {
            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "onSuccess, topic = " + s);
            }

            @Override
            public void onFailed(String s, AError aError) {
                Log.d(TAG, "onFailed, topic = " + s);
            }

            @Override
            public boolean needUISafety() {
                return false;
            }
        });
    }

    private void downStreamTopicLinstenerUnregister() {
        if (downstreamListener == null) {
            return;
        }
        MobileChannel.getInstance().unRegisterDownstreamListener(downstreamListener);
        // Cleared so that a later start command can register a fresh listener.
        downstreamListener = null;
    }

    /**
     * 分页查询子设备
     */
    public void getSubdeviceLisen(String iotId, String deviceName, String productKey, int startIndex, int pageNum) {
        // The page requested is startIndex + pageNum: the first call passes (1, 0) for page 1, and
        // each follow-up passes (curPage, 1), so page 2 leads to page 3.
        getSubdeviceList(iotId, deviceName, productKey, startIndex + pageNum);
    }

    private void getSubdeviceList(String iotId, String deviceName, String pk, int curPage) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("iotId", iotId);
        paramsMap.put("productKey", pk);
        paramsMap.put("deviceName", deviceName);
        // 1-based page number, computed by getSubdeviceLisen.
        paramsMap.put("pageNo", curPage);
        paramsMap.put("pageSize", PAGESIZE);
        paramsMap.put("lang", IoTSmart.getLanguage());
        KLog.getInstance().d("debug bindByTime start query sub device").print();
        IOTHttpUtil.getInstance().postMapAsyn("/living/device/subdevice/query", "1.0.0", paramsMap, new NetCall() {
            @Override
            public String success(String data) {
                KLog.getInstance().d("debug bindByTime start query sub device = %s", data).print();
                // The reply data is parsed as a JSON array of SubdeviceBean; a null or empty list
                // binds nothing and ends the paging.
                List<SubdeviceBean> subdeviceBeans = JSONArray.parseArray(data, SubdeviceBean.class);
                if (subdeviceBeans != null && subdeviceBeans.size() > 0) {
                    for (int i = 0; i < subdeviceBeans.size(); i++) {
                        // Bound 0 marks a sub-device not yet bound; each one gets its own bind
                        // request, while bound ones are skipped.
                        if (subdeviceBeans.get(i).getBound() == 0) {
                            bindSubDevice(subdeviceBeans.get(i).getDeviceName(), subdeviceBeans.get(i).getProductKey(), subdeviceBeans.get(i).getIotId());
                        }
                    }
                }
                // A full page means there may be more, so query the next page
                if (subdeviceBeans != null && subdeviceBeans.size() == PAGESIZE) {
                    // Example: 10 results on page 1 lead to a query for page 2, while 7 or 0
                    // results end the chain; a total of exactly 20 costs a third query that
                    // returns an empty list.
                    getSubdeviceLisen(iotId, deviceName, pk, curPage, 1);
                }
                return null;
            }

            @Override
            public void failed(String data) {
                // A failed page is only logged, so later pages are not fetched.
                KLog.getInstance().d("debug bindByTime start query sub device = %s", data).print();
            }
        });
    }


    private void bindSubDevice(String deviceName, String productKey, String iotId) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("productKey", productKey);
        paramsMap.put("deviceName", deviceName);
        // homeId is read from StringCache here, while requestMoveDevice reads it from
        // SharePreferenceManager.
        paramsMap.put("homeId", StringCache.getInstance().queryCache("homeId", ""));
        KLog.getInstance().d("debug bindByTime start bind sub deviceName = %s", deviceName).print();
        // The bind result is only logged, and nothing is retried on failure.
        IOTHttpUtil.getInstance().postMapAsynForFirstData("/awss/time/window/user/bind", "1.0.8", paramsMap, new NetCall() {
            @Override
            public String success(String data) {
                KLog.getInstance().d("debug bindByTime start bind sub deviceName ret = %s", data).print();
                return null;
            }

            @Override
            public void failed(String data) {
                KLog.getInstance().d("debug bindByTime start bind sub deviceName ret = %s", data).print();
            }
        });
    }

    /**
     * Sends each listed device to the stored home, using the stored group id as roomId; the
     * success data is logged and returned from the NetCall.
     */
    private void requestMoveDevice(List<Map> moveSubdeviceList) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("homeId", SharePreferenceManager.getInstance().getHomeId());
        paramsMap.put("roomId", SharePreferenceManager.getInstance().getGroupId());
        paramsMap.put("deviceList", moveSubdeviceList);

        IOTHttpUtil.getInstance().postMapAsyn("/living/home/device/move", "1.0.0", paramsMap, new NetCall() {
            @Override
            public String success(String data) {
                Log.d("BindAndUseActivity =", " ##data##  " + data);
                return data;
            }

            @Override
            public void failed(String data) {

            }
        });
    }

    /**
     * Sets the nickname of the device with this iotId through the user-center API; the failure
     * callback does nothing.
     */
    private void requestSetDeviceNickName(String nickName, String iotId) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("nickName", nickName);
        paramsMap.put("iotId", iotId);
        IOTHttpUtil.getInstance().postMapAsyn("/uc/setDeviceNickName", "1.0.2", paramsMap, new NetCall() {
            @Override
            public String success(String data) {
                return data;
            }

            @Override
            public void failed(String data) {

            }
        });
    }
}
