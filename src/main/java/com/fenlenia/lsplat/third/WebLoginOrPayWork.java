package com.fenlenia.lsplat.third;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.mode.event.PayResultEvent;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order requests that follow a payment in PayActivity. Each sends one command through the
 * app's request path (AppCoreIml.exec, the reply tagged with the caller's command) and waits for
 * the reply on the calling thread, which must not be the main thread (the reply comes through it).
 * The map's keys name the parameters, the JSON holds their values. The event carries the caller's
 * command and the reply's code (0: paid) and message; no reply within REPLY_TIMEOUT_SECONDS, or
 * unreadable values, give 30006.
 */
public class WebLoginOrPayWork {
    private static final int RESULT_ERROR = 30006;
    private static final long REPLY_TIMEOUT_SECONDS = 30;

    /**
     * The WeChat pay result of an order (order_id, device_id, channel): the check that the cloud
     * purchase sends as 20051.
     */
    public PayResultEvent checkWechatPayOrder(int cmd, Map<String, String> params, String json) {
        return request(20051, cmd, params, json);
    }

    /**
     * Nothing in the app handles a PayPal order, so it goes out as the caller's command.
     */
    public PayResultEvent requestPaypalOrder(int cmd, Map<String, String> params, String json) {
        return request(cmd, cmd, params, json);
    }

    private PayResultEvent request(int requestCmd, final int cmd, Map<String, String> params, String json) {
        PayResultEvent event = new PayResultEvent();
        event.setCmd(cmd);
        event.setResultCode(RESULT_ERROR);
        JSONObject req = new JSONObject();
        try {
            JSONObject values = new JSONObject(json);
            for (Map.Entry<String, String> param : params.entrySet()) {
                req.put(param.getKey(), values.has(param.getKey()) ? values.get(param.getKey()) : param.getValue());
            }
        } catch (JSONException e) {
            event.setErrMsg(e.getMessage());
            return event;
        }
        final CountDownLatch replied = new CountDownLatch(1);
        final int[] code = {RESULT_ERROR};
        final String[] data = {null};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0) == cmd && replied.getCount() > 0) {
                    code[0] = intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, RESULT_ERROR);
                    data[0] = intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY);
                    replied.countDown();
                }
            }
        };
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(AppCoreIml.getInstance().getCtx());
        manager.registerReceiver(receiver, new IntentFilter(AppWorkCore.TO_UI_ACTION));
        try {
            AppCoreIml.getInstance().exec(requestCmd, req.toString(), cmd);
            if (!replied.await(REPLY_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                event.setErrMsg("no reply");
                return event;
            }
        } catch (InterruptedException e) {
            event.setErrMsg("interrupted");
            return event;
        } finally {
            manager.unregisterReceiver(receiver);
        }
        event.setResultCode(code[0]);
        try {
            event.setErrMsg(new JSONObject(data[0]).optString("msg"));
        } catch (JSONException | NullPointerException e) {
            event.setErrMsg(data[0]);
        }
        return event;
    }
}
