/*
 * Holds app-wide state in one eagerly created instance: the application context, login user id and
 * cookie, UI flags, a keyed in-memory cache and two thread pools. Device requests are packed into
 * WorkManager jobs run by DeviceSDKWork. Responses return as local broadcasts on
 * "to_ui_resp_action", which the inner receiver handles. For a successful device-list response it
 * rebuilds the device, channel and capability tables and records the user id. init must run first,
 * since it sets the context that sendData2Device passes to WorkManager and registers the receiver.
 */
package com.taltator.ibpct.model;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.OwnResultJsonDeserializer;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.talroria.appbaselib.log.KLog;
import com.taltator.ibpct.worker.DeviceSDKWork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Repository {

    private static final Repository ourInstance = new Repository();
    private Context context;
    /**
     * Static and set by init from the debuggable flag; false until init runs.
     */
    private static boolean isDebugMode;
    private MyLiveDataResponseBroadcastReceiver responseBroadcastReceiver;
    /**
     * Volatile because the device-list thread writes the user id while other threads read it.
     */
    private volatile String currentLoginUserId = "";
    private volatile String currentCookie = "";
    private long eventId = 0;

    private volatile boolean shouldRefreshDeviceList = true;
    private volatile boolean shouldHideGestureScreenLock = false;

    /**
     * Plain map keyed by caller-chosen strings; a put replaces any earlier value stored under the
     * same key.
     */
    private final Map<String, Object> cacheMaps = new HashMap<>();

    /**
     * Shared pool handed out to callers; it creates threads as needed and reuses idle ones.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * A single thread, so device-list responses are parsed and stored one at a time.
     */
    private final ExecutorService deviceListExecutor = Executors.newSingleThreadExecutor();

    public static Repository getInstance() {
        return ourInstance;
    }

    private Repository() {
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    public boolean isShouldHideGestureScreenLock() {
        return shouldHideGestureScreenLock;
    }

    public void setShouldHideGestureScreenLock(boolean shouldHideGestureScreenLock) {
        this.shouldHideGestureScreenLock = shouldHideGestureScreenLock;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void init(Context context) {
        // A null context leaves everything unset, including the receiver registration.
        if (context == null) {
            return;
        }

        this.context = context.getApplicationContext();
        AppDatabaseIml.getInstance().getAppDatabase();
        context.getPackageName();
        // Debuggable builds turn on logging for both log libraries; other builds turn it off.
        int flags = context.getApplicationInfo().flags;
        isDebugMode = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        HSLog.setLogEnable(isDebugMode);
        KLog.setLogEnable(isDebugMode);
        ((Application)context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                KLog.d("debug registerActivityLifecycle " +activity.getClass().getName() + " onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                KLog.d("debug registerActivityLifecycle " +activity.getClass().getName() + " onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                KLog.d("debug registerActivityLifecycle " +activity.getClass().getName() + " onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                KLog.d("debug registerActivityLifecycle " +activity.getClass().getName() + " onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                KLog.d("debug registerActivityLifecycle " +activity.getClass().getName() + " onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                KLog.d("debug registerActivityLifecycle " +activity.getClass().getName() + " onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                KLog.d("debug registerActivityLifecycle " +activity.getClass().getName() + " onActivityDestroyed");
            }
        });

        bindReceiver();
    }

    public void bindReceiver() {
        // The receiver object is reused across calls. Registration uses the application context
        // from AppWorkCore rather than the stored one.
        if(responseBroadcastReceiver == null) {
            responseBroadcastReceiver = new MyLiveDataResponseBroadcastReceiver();
        }
        LocalBroadcastManager.getInstance(AppWorkCore.getInstance().getApplicationContext()).registerReceiver(responseBroadcastReceiver,new IntentFilter("to_ui_resp_action"));
    }

    public void unbindReceiver() {
        if(responseBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(AppWorkCore.getInstance().getApplicationContext()).unregisterReceiver(responseBroadcastReceiver);
            // Cleared so the next bindReceiver creates a new receiver.
            responseBroadcastReceiver = null;
        }
    }

    public void sendData2Device(String deviceId, String data) {
        // The overloads without the flag pass false for delete_session_key.
        sendData2Device(deviceId,data,false);
    }

    public void sendData2Device(String deviceId, String data, boolean shouldDeleteSession) {
        // The device id, request text and session flag go in as input data under device_id_key,
        // req_key and delete_session_key. The request is enqueued at once using the context stored
        // by init.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(DeviceSDKWork.class)
                .setInputData(new Data.Builder()
                        .putString("device_id_key", deviceId)
                        .putString("req_key", data)
                        .putBoolean("delete_session_key", shouldDeleteSession)
                        .build())
                .build();

        WorkManager.getInstance(context).enqueue(oneTimeWorkRequest);
    }

    public OneTimeWorkRequest sendData2DeviceWorkRequest(String deviceId, String data) {
        return sendData2DeviceWorkRequest(deviceId,data,false);
    }

    public OneTimeWorkRequest sendData2DeviceWorkRequest(String deviceId, String data, boolean shouldDeleteSession) {
        // Builds the same request but does not enqueue it, so the caller can chain it or read its
        // id before submitting.
        return new OneTimeWorkRequest.Builder(DeviceSDKWork.class)
                .setInputData(new Data.Builder()
                        .putString("device_id_key", deviceId)
                        .putString("req_key", data)
                        .putBoolean("delete_session_key", shouldDeleteSession)
                        .build())
                .build();
    }

    public void toStartCloudDeviceActivity(Context context,String deviceMark){
        // Launches by an implicit action built from the package name plus
        // ".page.CloudDeviceActivity", so it resolves only if a manifest intent filter declares
        // that action. The device mark travels as the "device_mark" extra.
        Intent intent = new Intent(context.getPackageName()+".page.CloudDeviceActivity");
        intent.putExtra("device_mark", deviceMark);
        context.startActivity(intent);
    }

    public Context getContext() {
        return context;
    }

    public static boolean isDebugMode() {
        return isDebugMode;
    }

    public void putCacheData(String key,Object data){
        cacheMaps.put(key,data);
    }

    /**
     * Returns null both for an unknown key and for a key stored with null.
     */
    public Object getCacheData(String key){
        return cacheMaps.get(key);
    }

    class MyLiveDataResponseBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0, so a response without a code extra counts as success.
            int cmd = intent.getIntExtra("local_cmd_key_dm",0);
            int code = intent.getIntExtra("local_code_key_dm",0);
            String data = intent.getStringExtra("local_data_key_dm");
            // 20006: device list response
            if(cmd == OwnCmd.REQUEST_ALL_DEVICE_LIST) {
                KLog.d("debug device list data cmd = " + cmd + " , code = " + code + " , data = "+data);
                if(code == 0) {
                    // Parsing and database writes run on a single background thread, off the
                    // main thread. Responses are handled one at a time in arrival order.
                    deviceListExecutor.execute(()->{
                        // Built per response with lenient parsing, nulls kept, and
                        // OwnResultJsonDeserializer for MyResult and its subclasses.
                        Gson gson = new GsonBuilder().serializeNulls().setLenient().registerTypeHierarchyAdapter(MyResult.class, new OwnResultJsonDeserializer()).create();
                        MyResult<List<DeviceInfo>> myResult;
                        try {
                            myResult = gson.fromJson(data, new TypeToken<MyResult<List<DeviceInfo>>>() {
                            }.getType());
                        } catch (RuntimeException e) {
                            // A malformed payload is logged and dropped, leaving the stored tables
                            // unchanged.
                            KLog.d("debug device list parse failed " + e.getMessage());
                            return;
                        }

                        // A null result, which null data produces, or a non-zero result code
                        // leaves the tables unchanged.
                        if (myResult != null && myResult.getCode() == 0) {
                            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
                            // An empty or missing list means no devices: the user id is cleared
                            // and all four tables are emptied, outside a transaction.
                            if (myResult.getData() == null || myResult.getData().isEmpty()) {
                                currentLoginUserId = "";
                                appDatabase.deviceDao().clearAll();
                                appDatabase.deviceDao().clearAllChannel();
                                appDatabase.deviceDao().deleteAllDeviceCapability();
                                appDatabase.deviceDao().deleteAllChannelCapability();
                                return;
                            }

                            // The clearing and all inserts run in one Room transaction, so they
                            // commit together, and an exception rolls back to the previous
                            // contents.
                            appDatabase.runInTransaction(new Runnable() {
                                @Override
                                public void run() {
                                    appDatabase.deviceDao().clearAll();
                                    appDatabase.deviceDao().clearAllChannel();
                                    appDatabase.deviceDao().deleteAllDeviceCapability();
                                    appDatabase.deviceDao().deleteAllChannelCapability();
                                    for (DeviceInfo deviceInfo : myResult.getData()) {
                                        // Overwritten for each device, so the last device's user
                                        // id wins. For example, devices A then B leave B's user
                                        // id.
                                        currentLoginUserId = deviceInfo.getUserId();
                                        if (deviceInfo.getChannelInfoList() != null) {
                                            // The channel count comes from the list size, so three
                                            // channels give 3. A device with a null list keeps its
                                            // parsed count.
                                            deviceInfo.setChannelNum(deviceInfo.getChannelInfoList().size());
                                            for (ChannelInfo channelInfo : deviceInfo.getChannelInfoList()) {
                                                if (channelInfo != null) {
                                                    channelInfo.setUserId(deviceInfo.getUserId());
                                                }
                                            }
                                        }
                                        appDatabase.deviceDao().insert(deviceInfo);
                                        appDatabase.deviceDao().insertAllChannel(deviceInfo.getChannelInfoList());
                                        if(deviceInfo.getDeviceCapability() != null) {
                                            // Capability rows get the device id so they can be
                                            // matched back to their device; channel capabilities
                                            // below get the same id.
                                            deviceInfo.getDeviceCapability().setDeviceId(deviceInfo.getDeviceId());
                                            appDatabase.deviceDao().insertDeviceCapability(deviceInfo.getDeviceCapability());

                                            if(deviceInfo.getDeviceCapability().getChannelCapabilityList() != null) {
                                                for (ChannelCapability channelCapability : deviceInfo.getDeviceCapability().getChannelCapabilityList()) {
                                                    channelCapability.setDeviceId(deviceInfo.getDeviceId());
                                                    appDatabase.deviceDao().insertChannelCapability(channelCapability);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    public void setCurrentLoginUserId(String currentLoginUserId) {
        // Logs the new id before storing it.
        KLog.d("setCurrentLoginUserId debug insertAll Favorite userId = "+currentLoginUserId);
        this.currentLoginUserId = currentLoginUserId;
    }

    public String getCurrentCookie() {
        return currentCookie;
    }

    public void setCurrentCookie(String currentCookie) {
        this.currentCookie = currentCookie;
    }

    public String getCurrentLoginUserId() {
        return currentLoginUserId;
    }

    /**
     * Starts true, so the first check asks for a refresh.
     */
    public boolean isShouldRefreshDeviceList() {
        return shouldRefreshDeviceList;
    }

    public void setShouldRefreshDeviceList(boolean shouldRefreshDeviceList) {
        this.shouldRefreshDeviceList = shouldRefreshDeviceList;
    }
}
