/*
 * Keeps the app's chosen language and country in static fields backed by AppCoreIml's string
 * cache, and applies them to Resources and to new Contexts. initAppLanguage has to run first: it
 * sets the switch flag, loads the saved choice, and captures the application Resources that later
 * calls use. Three cache keys hold language, country and a follow-system flag. Saving an explicit
 * language sets the flag to "not", while resetting to auto sets it to "auto" and blanks the saved
 * language and country.
 */
package com.talroria.appbaselib.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.Locale;

public class LanguageManager {

    /**
     * Stays false until initAppLanguage runs, and while it is false replaceLanguage and
     * updateApplicationLanguage leave their input unchanged.
     */
    private static boolean isNeedSwitchLanguage = false;

    /**
     * An empty value means no explicit choice, and init fills it from the system locale when
     * nothing is saved.
     */
    private static String currentLanguage = "";

    private static String currentCountry = "";

    /**
     * Application Resources captured by initAppLanguage, null before then, in which case
     * changeLanguage quietly does nothing.
     */
    private static Resources resources = null;

    /**
     * The stored flag value is either "auto" or "not", and a missing key is read as "auto".
     */
    private static final String AUTO_LANGUAGE_WITH_SYSTEM_KEY = "alwsk";
    private static final String AUTO_LANGUAGE_WITH_SYSTEM_VALUE = "auto";
    private static final String SETTING_LANGUAGE_KEY = "lo_lang";
    private static final String SETTING_COUNTRY_KEY = "lo_country";

    private static final String TAG = "LanguageManager";

    public static void initAppLanguage() {
        isNeedSwitchLanguage = true;

        currentLanguage = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
        currentCountry = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_COUNTRY_KEY, "");

        log("init currentLanguage = " + currentLanguage + " , currentCountry = " + currentCountry);
        resources = AppCoreIml.getInstance().getCtx().getResources();

        // With nothing saved, the fields only mirror the system locale and the resources are left
        // alone.
        if (TextUtils.isEmpty(currentLanguage)) {
            Locale locale = getSystemLocale();
            if (locale != null) {
                log("init System locale language = " + locale.getLanguage() + " , country = " + locale.getCountry());
                currentLanguage = locale.getLanguage();
                currentCountry = locale.getCountry();
            } else {
                log("init System local is null");
            }
        } else {
            log("init update save language");
            Locale locale = new Locale(currentLanguage, currentCountry);
            changeLanguage(resources, locale);
        }
    }

    public static void resetAutoSystemLanguage() {
        autoSystemLanguage(true);
    }

    public static void setLanguage(String pLanguage, String pCountry) {
        log("setLanguage language = " + pLanguage);
        if (TextUtils.isEmpty(pLanguage)) {
            return;
        }
        // The resources are updated only when language or country actually changed, but the choice
        // is saved on every call, which also clears the auto flag.
        if (!TextUtils.equals(pLanguage,currentLanguage) || !TextUtils.equals(currentCountry,pCountry)) {
            // A null country is stored and used as an empty string, e.g. ("en", null) gives Locale
            // "en" with no country.
            if (pCountry == null) {
                pCountry = "";
            }
            currentLanguage = pLanguage;
            currentCountry = pCountry;
            Locale locale = new Locale(pLanguage,pCountry);
            changeLanguage(resources, locale);
        }
        saveLanguage(pLanguage,pCountry);
    }

    public static String getDefaultLanguage() {
        return getSystemLocale().getLanguage();
    }


    public static Locale getAppLocal() {
        // When not auto, the locale is rebuilt from the cache, e.g. "zh" and "TW" give zh_TW.
        if (isAutoSystemLanguage()) {
            return getSystemLocale();
        } else {
            String language = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
            String country = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_COUNTRY_KEY, "");
            return new Locale(language,country);
        }
    }

    public static Locale getSystemLocale() {
        Locale locale;
        // Reads the system Resources rather than the app's, whose configuration changeLanguage may
        // have altered; from API 24 it takes the first entry of the locale list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        log("当前本地语言为：" + language);
        return locale;
    }

    public static boolean needSwitchLanguage() {
        return isNeedSwitchLanguage;
    }

    public static Context replaceLanguage(Context pContext) {
        if (!isNeedSwitchLanguage) {
            return pContext;
        }
        // Below API 24 the context is returned untouched, since LocaleList and setLocales need API
        // 24.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return pContext;
        }
        Configuration configuration = pContext.getResources().getConfiguration();
        // Falls back to the app resources' current locale when no language has been chosen.
        Locale target = resources.getConfiguration().locale;
        try {
            if (!TextUtils.isEmpty(currentLanguage)) {
                if (currentCountry == null) {
                    currentCountry = "";
                }
                target = new Locale(currentLanguage, currentCountry);
            }
        }catch (Exception e) {
        }
        configuration.setLocales(new LocaleList(target));
        log("replaceLanguage currentLanguage = " + currentLanguage);
        return pContext.createConfigurationContext(configuration);
    }


    public static void updateApplicationLanguage(Resources resources) {
        setLanguage(resources);
    }

    private static void setLanguage(Resources pResources) {
        // Skips the update before init, for null resources, or when no language is set.
        if (!isNeedSwitchLanguage) {
            return;
        }
        if (pResources == null) {
            return;
        }

        if (TextUtils.isEmpty(currentLanguage)) {
            return;
        }
        try {
            if (currentCountry == null) {
                currentCountry = "";
            }
            Locale locale = new Locale(currentLanguage, currentCountry);
            changeLanguage(pResources, locale);
        }catch (Exception e){
            KLog.e("LanguageManager use sharedPreference language failed, will use default language");
        }
    }

    private static void changeLanguage(Resources pResources, Locale pLocale) {

        if (pResources == null) {
            return;
        }

        if (pLocale == null) {
            return;
        }
        Configuration configuration = pResources.getConfiguration();
        if (configuration == null) {
            KLog.e("LanguageManager configuration is null");
            return;
        }
        // The configuration is pushed only when the locale differs, and both the locale field and
        // setLocale are set so each reads the new value.
        if (!configuration.locale.equals(pLocale)) {
            configuration.locale = pLocale;
            configuration.setLocale(pLocale);
            pResources.updateConfiguration(configuration, pResources.getDisplayMetrics());
        }
    }

    private static void saveLanguage(String language, String pCountry) {
        // Null inputs are stored as empty strings, so later reads get "" and never null.
        if (language == null) {
            language = "";
        }
        if (pCountry == null){
            pCountry = "";
        }
        log("saveLanguage language = " + language + " , country = " + pCountry);
        AppCoreIml.getInstance().getStringCache().addCache(SETTING_LANGUAGE_KEY, language);
        AppCoreIml.getInstance().getStringCache().addCache(SETTING_COUNTRY_KEY, pCountry);
        autoSystemLanguage(false);
    }

    /**
     * Passing true also blanks the saved language and country, so getAppLocal falls back to the
     * system locale.
     */
    private static void autoSystemLanguage(boolean isAuto) {
        String authValue = "not";
        if (isAuto) {
            authValue = AUTO_LANGUAGE_WITH_SYSTEM_VALUE;
        }
        AppCoreIml.getInstance().getStringCache().addCache(AUTO_LANGUAGE_WITH_SYSTEM_KEY, authValue);
        if (isAuto) {
            AppCoreIml.getInstance().getStringCache().addCache(SETTING_LANGUAGE_KEY, "");
            AppCoreIml.getInstance().getStringCache().addCache(SETTING_COUNTRY_KEY, "");
        }
    }

    public static boolean isAutoSystemLanguage() {
        String values = AppCoreIml.getInstance().getStringCache().queryCache(AUTO_LANGUAGE_WITH_SYSTEM_KEY, AUTO_LANGUAGE_WITH_SYSTEM_VALUE);
        String language = AppCoreIml.getInstance().getStringCache().queryCache(SETTING_LANGUAGE_KEY, "");
        // Auto when the flag says so or no language is saved, e.g. the flag "not" with an empty
        // language still counts as auto.
        return TextUtils.equals(values, AUTO_LANGUAGE_WITH_SYSTEM_VALUE) || TextUtils.isEmpty(language);
    }


    private static void log(String pLog){
        KLog.d(TAG + " " + pLog);
    }



}
