package com.aliyun.iot.aep.sdk.framework.config;

import com.aliyun.iot.aep.sdk.IoTSmart;

/**
 * Stand-in for the Aliyun IoT SDK framework's GlobalConfig: holds the callback for a country chosen
 * on the SDK's country page. That page (CountryListActivity here) offers no choice, so it is never
 * called.
 */
public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    private IoTSmart.ICountrySelectCallBack countrySelectCallBack;

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public void setCountrySelectCallBack(IoTSmart.ICountrySelectCallBack callBack) {
        this.countrySelectCallBack = callBack;
    }
}
