/*
 * Receives broadcast requests from the host app and routes them to the IoT layer. `INIT_ACTION`
 * passes the JSON extra to `Iot.init` as the app key. `REQUEST_ACTION` commands from 30001 to
 * 40000 are either answered at once with a default result, or run on a pooled thread through
 * `IotRequestIml` after a language refresh. Commands outside that range get no reply at all.
 */
package com.fenlenia.lsplat.iot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IotReceiver extends BroadcastReceiver {
    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";
    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";
    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";

    /**
     * Default reply, with code 0 and empty data, for requests that cannot be run.
     */
    private static final String DEFAULT_RESULT = "{\"code\":0,\"data\":\"\"}";

    /**
     * One request handler per receiver instance, shared by all of that instance's pooled tasks.
     */
    private final IotRequestIml iotRequestIml = new IotRequestIml();

    private ExecutorService executorService;

    public IotReceiver() {
        executorService = Executors.newCachedThreadPool();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The same extra holds the Base64 app key for init and the request JSON for commands.
        String params = intent.getStringExtra(REQUEST_JSON_KEY);
        // The init payload is the app key, so it is not written to the log
        LogUtils.d("IotReceiver onReceive action = " + action + " , params = " + (INIT_ACTION.equals(action) ? "***" : params));
        try {
            if (INIT_ACTION.equals(action)) {
                Iot.getInstance().init(context.getApplicationContext(), params);
                return;
            }
            if (REQUEST_ACTION.equals(action)) {
                // A missing command defaults to 0, falls outside the accepted range, and is
                // ignored without a reply.
                int cmd = intent.getIntExtra(REQUEST_CMD_KEY, 0);
                int sureCmd = intent.getIntExtra(REQUEST_RESPONSE_CMD_KEY, 0);
                if (cmd >= IotCmd.LV_IOT_HTTP_REQUEST && cmd <= 40000) {
                    if (!Iot.getInstance().isSupport()) {
                        // The SDK is not ready, so the caller gets return code 0 and the default
                        // body instead of waiting for a reply.
                        Iot.getInstance().postResponse(0, cmd, sureCmd, DEFAULT_RESULT);
                        return;
                    }
                    // Only the login request may run before the user is logged in
                    if (!LoginBusiness.isLogin() && cmd != IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE) {
                        Iot.getInstance().postResponse(0, cmd, sureCmd, DEFAULT_RESULT);
                        return;
                    }
                    exec(cmd, params, sureCmd);
                }
            }
        } catch (Exception e) {
            // Exceptions, including those thrown by `Iot.init`, are only logged; no response is
            // posted.
            LogUtils.d("IotReceiver onReceive error = " + e);
        }
    }

    private void exec(final int cmd, final String params, final int responseCmd) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Re-applies the SDK language before each request, so results follow a locale
                // change made since init.
                Iot.getInstance().updateLanguage();
                iotRequestIml.exec(cmd, params, responseCmd);
            }
        });
    }
}
