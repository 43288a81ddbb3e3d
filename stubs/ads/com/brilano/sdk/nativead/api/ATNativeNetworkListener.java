package com.brilano.sdk.nativead.api;

import com.brilano.sdk.core.api.AdError;

/**
 * Stand-in for the ad SDK's native ad load listener.
 */
public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError error);
}
