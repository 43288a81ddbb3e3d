package com.fenlenia.lsplat.baselogin;

import android.content.Context;

import com.talroria.appbaselib.iml.AppCoreIml;

/**
 * The app ids that third-party sign-in needs. The Google client id is the string resource
 * default_web_client_id, the name Google's services configuration gives it.
 */
public class CommonAppIdDataManager {
    private static final String GOOGLE_CLIENT_ID_RES = "default_web_client_id";
    private static final CommonAppIdDataManager INSTANCE = new CommonAppIdDataManager();

    private CommonAppIdDataManager() {
    }

    public static CommonAppIdDataManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null when there is no such resource, or no application context yet.
     */
    public String getGoogleClientId() {
        Context context = AppCoreIml.getInstance().getCtx();
        if (context == null) {
            return null;
        }
        int id = context.getResources().getIdentifier(GOOGLE_CLIENT_ID_RES, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
