package com.aliyun.iot.aep.sdk.page;

import android.content.Context;
import android.util.AttributeSet;

import com.alibaba.sdk.android.openaccount.ui.widget.SiderBar;

/**
 * Stand-in for the Aliyun IoT SDK's CountrySiderBar: the letter index beside a country list, the
 * same view as SiderBar.
 */
public class CountrySiderBar extends SiderBar {
    public CountrySiderBar(Context context) {
        super(context);
    }

    public CountrySiderBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
