package com.brilano.sdk.nativead.api;

import android.view.View;

/**
 * Stand-in for the ad SDK's NativeAd: a loaded native ad, rendered into an ATNativeAdView. The ad
 * service is not here, so ATNative never hands one out.
 */
public abstract class NativeAd {
    public abstract void setNativeEventListener(ATNativeEventListener listener);

    public abstract boolean isNativeExpress();

    public abstract ATNativeMaterial getAdMaterial();

    public abstract void renderAdContainer(ATNativeAdView view, View selfRenderView);

    public abstract void prepare(ATNativeAdView view, ATNativePrepareInfo prepareInfo);

    public abstract void destory();
}
