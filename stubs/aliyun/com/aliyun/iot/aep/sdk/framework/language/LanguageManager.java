package com.aliyun.iot.aep.sdk.framework.language;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stand-in for the Aliyun IoT SDK framework's LanguageManager: turns a Locale into the SDK's
 * language tag ("en-US"); the SDK's own pages, which would follow a change, are not here.
 */
public class LanguageManager {
    private LanguageManager() {
    }

    public static String makeLanguageString(Locale locale) {
        if (locale == null) {
            return "";
        }
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static void handleLanguageChanged() {
    }

    public static Context replaceLanguage(Context context) {
        return context;
    }
}
