package com.fenlenia.lsplat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.MutableLiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.AppCoreIml;

/**
 * The reply side of AppCoreIml.exec. While it has an active observer it listens for the local
 * broadcast AppWorkCore.TO_UI_ACTION, which AppWorkCore sends for each reply once its own handlers
 * have updated the data cache (ResponseReceiver -> AppWorkCore -> here, the channel Repository also
 * listens on), and hands each one to onResponse with the reply command: the realCmd given to exec,
 * which is the request command when none was given. Subclasses pick the replies they answer by
 * that command. A live data that only holds local values turns the receiver off with
 * needTurnOnBroadcastReceiverIml. One made with keepReplies true (the device lists of the view model
 * that CustomViewModelFactory hands every page) listens from its creation on, also while no page
 * observes it, so a page that starts observing it is handed the latest reply (LiveData hands values
 * only to pages that show); it lives as long as the app.
 */
public class BaseLiveData<T> extends MutableLiveData<T> {

    private BroadcastReceiver responseReceiver;
    private final boolean keepReplies;

    public BaseLiveData() {
        this(false);
    }

    public BaseLiveData(boolean keepReplies) {
        this.keepReplies = keepReplies;
        if (keepReplies) {
            onActive();
        }
    }

    /**
     * @param cmd  the reply command (realCmd of exec)
     * @param code 0 on success
     * @param data the reply body
     */
    public void onResponse(int cmd, int code, String data) {
    }

    public boolean needTurnOnBroadcastReceiverIml() {
        return true;
    }

    @Override
    protected void onActive() {
        super.onActive();
        if (!needTurnOnBroadcastReceiverIml() || responseReceiver != null) {
            return;
        }
        Context context = AppCoreIml.getInstance().getCtx();
        if (context == null) {
            return;
        }
        responseReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int cmd = intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0);
                int code = intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1);
                String data = intent.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY);
                onResponse(cmd, code, data);
            }
        };
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(responseReceiver, new IntentFilter(AppWorkCore.TO_UI_ACTION));
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        if (keepReplies) {
            return;
        }
        Context context = AppCoreIml.getInstance().getCtx();
        if (responseReceiver != null && context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(responseReceiver);
        }
        responseReceiver = null;
    }
}
