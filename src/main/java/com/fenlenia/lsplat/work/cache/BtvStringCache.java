package com.fenlenia.lsplat.work.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The work module's key/value store in SharedPreferences (settings, login state, push state).
 * Reads before init give the default and writes before init are dropped.
 */
public class BtvStringCache {

    private static final String PREFERENCES_NAME = "btv_module";

    private static final BtvStringCache ourInstance = new BtvStringCache();

    public static BtvStringCache getInstance() {
        return ourInstance;
    }

    private SharedPreferences preferences;

    private BtvStringCache() {
    }

    public void init(Context context) {
        if (context != null) {
            preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }

    public void addCache(String key, String value) {
        if (preferences != null) {
            preferences.edit().putString(key, value).apply();
        }
    }

    public String queryCache(String key, String defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }
}
