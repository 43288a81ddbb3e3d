package com.brilano.sdk.nativead.api;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the ad SDK's ATNativePrepareExInfo: ATNativePrepareInfo plus the views that open
 * the ad's creative.
 */
public class ATNativePrepareExInfo extends ATNativePrepareInfo {
    public void setCreativeClickViewList(List<View> views) {
    }
}
