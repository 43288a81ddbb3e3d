package com.aliyun.iot.push;

/**
 * Stand-in for the Aliyun IoT PushManager: ties the push channel to the logged-in IoT account. No
 * IoT account is ever bound here, so unbinding has nothing to undo.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void unbindUser() {
    }
}
