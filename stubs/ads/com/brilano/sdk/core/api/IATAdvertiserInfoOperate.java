package com.brilano.sdk.core.api;

import android.view.View;

/**
 * Stand-in for the ad SDK's advertiser-info operation of a native ad: shows who placed the ad.
 */
public interface IATAdvertiserInfoOperate {
    void showAdvertiserInfoDialog(View anchor, boolean dismissOnOutside);
}
