package com.fenlenia.lsplat.work;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.StringCache;

/**
 * Which app this build is. 2 is this app: with it PayActivity sends the PayPal order key that the
 * current cloud purchase sends as well (CloudServiceViewModel's PayPal page).
 */
public class WorkContext {
    public static final int CONTEXT_APP = 2;

    /**
     * After the IoT login of the older country page: keeps the signed-in account's id in the core's
     * string cache (the older core's cache is the base library's).
     */
    public static void saveUserId() {
        StringCache.getInstance().addCache("user_id", AppWorkCore.accountUserId);
    }
}
