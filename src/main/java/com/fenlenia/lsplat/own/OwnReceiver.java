/*
 * Handles two broadcast actions: the init action passes the JSON extra and the application context
 * to the Own singleton, and the request action hands two command numbers and the JSON extra to a
 * RequestIml on a pooled background thread. Other actions are only logged.
 */
package com.fenlenia.lsplat.own;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OwnReceiver extends BroadcastReceiver {

    private final RequestIml requestIml = new RequestIml();

    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";
    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";
    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";
    /**
     * A cached pool starts a thread when none is idle, so several requests can run at once.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Null when the extra is absent. The log then reports a length of 0.
        String params = intent.getStringExtra(REQUEST_JSON_KEY);
        LogUtils.d("OwnReceiver onReceive action = " + action + " , params length = " + (params == null ? 0 : params.length()));
        if (INIT_ACTION.equals(action)) {
            // Uses the application context because the receiver's own context is only meant for
            // use during onReceive.
            Own.getInstance().init(context.getApplicationContext(), params);
        } else if (REQUEST_ACTION.equals(action)) {
            // A missing extra gives 0 for either command.
            int cmd = intent.getIntExtra(REQUEST_CMD_KEY, 0);
            int requestCmd = intent.getIntExtra(REQUEST_RESPONSE_CMD_KEY, 0);
            exec(cmd, params, requestCmd);
        }
    }

    private void exec(final int cmd, final String params, final int requestCmd) {
        // Running the work on the pool lets onReceive return at once instead of blocking the main
        // thread on the request.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                requestIml.exec(cmd, params, requestCmd);
            }
        });
    }



}
