/*
 * Each instance wraps one SharedPreferences file of string values. init binds the application
 * context and opens the file that defaultName names; addCache, queryCache and delCache then act on
 * whichever file is current. A subclass overrides defaultName to get its own file with the same
 * behaviour.
 */
package com.fenlenia.lsplat.iot;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This module's key/value store in SharedPreferences. setSharedPreferencesName switches the file
 * that later calls use. Reads before init give the default and writes before init are dropped.
 */
class StringCache {

    private static final String PREFERENCES_NAME = "iot_module";

    private static final StringCache ourInstance = new StringCache();

    static StringCache getInstance() {
        return ourInstance;
    }

    private Context context;
    private SharedPreferences preferences;

    /**
     * Package-visible so that a subclass can hold a singleton of its own, as FCMStringCache does.
     */
    StringCache() {
    }

    String defaultName() {
        return PREFERENCES_NAME;
    }

    void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
            preferences = this.context.getSharedPreferences(defaultName(), Context.MODE_PRIVATE);
        }
    }

    StringCache setSharedPreferencesName(String name, int mode) {
        if (context != null) {
            preferences = context.getSharedPreferences(name, mode);
        }
        return this;
    }

    void addCache(String key, String value) {
        if (preferences != null) {
            // apply writes to disk in the background, but later reads in this process already see
            // the new value.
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
