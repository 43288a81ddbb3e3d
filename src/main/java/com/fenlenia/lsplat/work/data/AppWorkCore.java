package com.fenlenia.lsplat.work.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.cache.BtvStringCache;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's work core. exec runs the commands that a local IWork owns (login and logout, device
 * configuration) and sends every other command on through AppCoreIml. Every reply that
 * ResponseReceiver forwards passes the IModuleResponse handlers first (they fill the data cache);
 * the rest goes straight on to the screens. Screens listen for TO_UI_ACTION.
 */
public class AppWorkCore {

    private static final String TAG = "AppWorkCore";

    /**
     * The local broadcast that BaseLiveData and Repository receive, with AppCoreIml's
     * RESPONSE_CMD_KEY, RESPONSE_CODE_KEY and RESPONSE_DATA_KEY extras.
     */
    public static final String TO_UI_ACTION = "to_ui_resp_action";

    public static String aliluyaHttpHosts = "";
    public static String aliluyaUserId = "";
    public static String accountUserId = "";
    public static String fcmUuid = "";
    public static String fcmToken = "";

    private static final AppWorkCore ourInstance = new AppWorkCore();

    public static AppWorkCore getInstance() {
        return ourInstance;
    }

    private Context applicationContext;
    private final CoreDataCache dataCache = new CoreDataCache();
    private final List<IWork> workList = new ArrayList<>();
    private final List<IModuleResponse> moduleResponseList = new ArrayList<>();

    private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0);
            int code = intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1);
            String data = intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY);
            int realCmd = intent.getIntExtra(AppCoreIml.RESPONSE_REAL_CMD_KEY, 0);
            handleResponse(cmd, code, data, realCmd);
        }
    };

    private AppWorkCore() {
    }

    /**
     * Binds the core to the application (from Application.onCreate). The handlers are made once;
     * a call with another application moves the reply receiver over to it.
     */
    public synchronized void init(Context context) {
        if (context == null || context.getApplicationContext() == applicationContext) {
            return;
        }
        if (applicationContext != null) {
            LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(responseReceiver);
        }
        applicationContext = context.getApplicationContext();
        BtvStringCache.getInstance().init(applicationContext);
        // the stored settings (hardware decoding, single-screen HD, backup line, UI mode...)
        StatusDataManager.getInstance().init();

        if (workList.isEmpty()) {
            workList.add(new UserWork());
            workList.add(new BVDeviceConfigWork());
            moduleResponseList.add(new IotModuleResponse());
            moduleResponseList.add(new BtvModuleResponse());
        }

        LocalBroadcastManager.getInstance(applicationContext).registerReceiver(responseReceiver,
                new IntentFilter(AppCoreIml.RESPONSE_DATA_ACTION));
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public CoreDataCache getDataCache() {
        return dataCache;
    }

    public void exec(int cmd, String param) {
        for (IWork work : workList) {
            if (work.isMyCmd(cmd)) {
                work.exec(cmd, param);
                return;
            }
        }
        AppCoreIml.getInstance().exec(cmd, param);
    }

    void handleResponse(int cmd, int code, String data, int realCmd) {
        // A login's reply reaches here once LoginIntercept has stored the user and the IoT login
        // has answered: the session is then logged in, which also saves the login record.
        if ((cmd == 20001 || cmd == OwnCmd.LOGIN_BY_THIRD) && code == 0) {
            dataCache.loginOK();
        }
        for (IModuleResponse moduleResponse : moduleResponseList) {
            if (moduleResponse.isMyCmd(cmd)) {
                try {
                    moduleResponse.handle(cmd, code, data, realCmd);
                } catch (Exception e) {
                    KLog.e(TAG + " handle response cmd = " + cmd + " , e = " + e);
                    postResponse(cmd, -1, e.getMessage());
                }
                return;
            }
        }
        postResponse(cmd, code, data);
    }

    /**
     * Hands a reply to the screens. Safe to call from any thread; nothing is sent before init.
     */
    public void postResponse(int cmd, int code, String data) {
        if (applicationContext == null) {
            return;
        }
        Intent intent = new Intent(TO_UI_ACTION);
        intent.putExtra(AppCoreIml.RESPONSE_CMD_KEY, cmd);
        intent.putExtra(AppCoreIml.RESPONSE_CODE_KEY, code);
        intent.putExtra(AppCoreIml.RESPONSE_DATA_KEY, data);
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
    }
}
