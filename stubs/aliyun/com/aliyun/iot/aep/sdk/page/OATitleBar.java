package com.aliyun.iot.aep.sdk.page;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Aliyun IoT SDK's OATitleBar: the title bar of the SDK's pages, a plain
 * container for the views the layout puts in it (such as its back button).
 */
public class OATitleBar extends FrameLayout {
    public OATitleBar(Context context) {
        super(context);
    }

    public OATitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
