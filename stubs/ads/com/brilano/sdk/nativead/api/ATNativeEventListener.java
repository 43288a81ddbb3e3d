package com.brilano.sdk.nativead.api;

import com.brilano.sdk.core.api.ATAdInfo;

/**
 * Stand-in for the ad SDK's listener for what happens to a shown native ad.
 */
public interface ATNativeEventListener {
    void onAdImpressed(ATNativeAdView view, ATAdInfo info);

    void onAdClicked(ATNativeAdView view, ATAdInfo info);

    void onAdVideoStart(ATNativeAdView view);

    void onAdVideoEnd(ATNativeAdView view);

    void onAdVideoProgress(ATNativeAdView view, int progress);
}
