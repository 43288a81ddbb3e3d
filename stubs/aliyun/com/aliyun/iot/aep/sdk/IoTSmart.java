package com.aliyun.iot.aep.sdk;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.List;

/**
 * Stand-in for the Aliyun IoT SDK's IoTSmart entry point: the IoT cloud is a server that commands
 * other machines and can't be had here. It keeps the language the app sets and accepts the
 * country; the country list can't be fetched, so its callback reports a failure.
 */
public class IoTSmart {
    private static volatile String language = "en-US";

    private IoTSmart() {
    }

    /**
     * Does nothing with the application or config, unlike the real SDK, which starts its services
     * here.
     */
    public static void init(AApplication application, InitConfig config) {
    }

    public static void setProductScope(String scope) {
    }

    public static void setDebug(boolean debug) {
    }

    public static void setLanguage(String lang) {
        language = lang;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setCountry(String domainAbbreviation, ICountrySetCallBack callBack) {
        Country c = new Country();
        c.domainAbbreviation = domainAbbreviation;
        setCountry(c, callBack);
    }

    /**
     * Always reports success on the main thread and ignores the country given.
     */
    public static void setCountry(Country c, final ICountrySetCallBack callBack) {
        if (callBack != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callBack.onCountrySet(true);
                }
            });
        }
    }

    /**
     * Always reports failure with code -1 on the main thread, unlike the real SDK, which fetches
     * the country list from the IoT cloud.
     */
    public static void getCountryList(final ICountryListGetCallBack callBack) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFail("getCountryList", -1, "the IoT cloud is not available");
            }
        });
    }

    public static class InitConfig {
        public InitConfig setRegionType(int regionType) {
            return this;
        }

        public InitConfig setDebug(boolean debug) {
            return this;
        }

        public InitConfig setPushConfig(PushConfig pushConfig) {
            return this;
        }
    }

    public static class PushConfig {
        public String fcmSendId;
        public String fcmApplicationId;
    }

    public static class Country {
        public String areaName;
        public String domainAbbreviation;
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean success);
    }

    public interface ICountrySelectCallBack {
        void onCountrySelect(Country country);
    }

    public interface ICountryListGetCallBack {
        void onSucess(List<Country> list);

        void onFail(String api, int code, String message);
    }
}
