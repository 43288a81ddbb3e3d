package com.aliyun.iot.aep.sdk.page;

import android.app.Activity;
import android.os.Bundle;

import com.aliyun.iot.aep.sdk.IoTSmart;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Aliyun IoT SDK's CountryListActivity: the SDK's country page, which a subclass
 * may restyle by overriding setContentView. The country list comes from the IoT cloud, which is not
 * here; a list handed to it is kept, but it offers no choice of its own.
 */
public class CountryListActivity extends Activity {
    private final List<IoTSmart.Country> countries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(android.R.layout.list_content);
    }

    private void setCountryList(List<IoTSmart.Country> list) {
        countries.clear();
        countries.addAll(list);
    }
}
