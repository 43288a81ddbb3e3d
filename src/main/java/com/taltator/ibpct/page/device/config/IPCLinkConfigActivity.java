package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.ViewModelProvider;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

/**
 * The camera's linkage page opened by an alarm's option instead of its URL: the part is the one
 * that the option reads (querySubAttr(option, "url")).
 */
public class IPCLinkConfigActivity extends IPCLinkConfigAllActivity {

    private static final String OPTIONS_KEY = "options_k_con";

    public static void start(Context context, int options) {
        Intent intent = new Intent(context, IPCLinkConfigActivity.class);
        intent.putExtra(OPTIONS_KEY, options);
        context.startActivity(intent);
    }

    @Override
    protected String readConfigUrl(Intent intent) {
        IDeviceConfig config = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceConfigViewModel.class).getDeviceConfig();
        if (config == null || !intent.hasExtra(OPTIONS_KEY)) {
            return null;
        }
        return config.querySubAttr(intent.getIntExtra(OPTIONS_KEY, 0), "url");
    }
}
