package com.fenlenia.lsplat.own;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This module's key/value store in SharedPreferences (the login data and the cookie). Reads before
 * init give the default and writes before init are dropped.
 */
class StringCache {

    private static final String PREFERENCES_NAME = "own_module";

    private static final StringCache ourInstance = new StringCache();

    static StringCache getInstance() {
        return ourInstance;
    }

    private SharedPreferences preferences;

    private StringCache() {
    }

    void init(Context context) {
        if (context != null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    void addCache(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    String queryCache(String key, String defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    void delCache(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        }
    }
}
