package com.fenlenia.lsplat.thirdpay;

import android.content.Context;

import thirdparty.wechat.WeChatClient;

/**
 * Holds the third-party payment client that JPay pays through: WeChat Pay, set up for a WeChat
 * app id before an order is placed.
 */
public class ThirdPayClient {
    private static final ThirdPayClient INSTANCE = new ThirdPayClient();

    private Context appContext;
    private String weChatAppId;
    private WeChatClient weChatClient;

    private ThirdPayClient() {
    }

    public static ThirdPayClient getInstance() {
        return INSTANCE;
    }

    public void setAppContext(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Needs setAppContext first. A second call with the same app id keeps the client it has.
     */
    public synchronized void initWeChatClient(String appId) {
        if (weChatClient != null && appId.equals(weChatAppId)) {
            return;
        }
        weChatAppId = appId;
        weChatClient = WeChatClient.register(appContext);
    }

    /**
     * Null until initWeChatClient has run.
     */
    public synchronized WeChatClient getWeChatClient() {
        return weChatClient;
    }
}
