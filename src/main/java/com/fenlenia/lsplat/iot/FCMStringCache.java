package com.fenlenia.lsplat.iot;

/**
 * The push settings' store, kept in its own "fcm_module" file.
 */
class FCMStringCache extends StringCache {

    private static final FCMStringCache ourInstance = new FCMStringCache();

    static FCMStringCache getInstance() {
        return ourInstance;
    }

    private FCMStringCache() {
    }

    @Override
    String defaultName() {
        return "fcm_module";
    }
}
