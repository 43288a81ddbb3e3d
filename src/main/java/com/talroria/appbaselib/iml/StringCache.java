package com.talroria.appbaselib.iml;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String key/value store of the base library, kept in one SharedPreferences file. init is called
 * by AppCoreIml.init; before that the application context of AppCoreIml is used if it is set, and
 * without any context queries return their default and additions are dropped.
 */
public class StringCache implements ICache<String, String> {

    private static final String PREFERENCES_NAME = "app_base_string_cache";

    private static final StringCache ourInstance = new StringCache();

    private SharedPreferences preferences;

    public static StringCache getInstance() {
        return ourInstance;
    }

    private StringCache() {
    }

    public void init(Context context) {
        if (context != null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    private SharedPreferences preferences() {
        if (preferences == null) {
            init(AppCoreIml.getInstance().getCtx());
        }
        return preferences;
    }

    @Override
    public String queryCache(String key, String defaultValue) {
        SharedPreferences sp = preferences();
        if (sp == null || key == null) {
            return defaultValue;
        }
        return sp.getString(key, defaultValue);
    }

    @Override
    public void addCache(String key, String value) {
        SharedPreferences sp = preferences();
        if (sp == null || key == null) {
            return;
        }
        sp.edit().putString(key, value).apply();
    }
}
