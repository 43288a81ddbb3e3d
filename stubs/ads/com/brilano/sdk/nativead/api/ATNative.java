package com.brilano.sdk.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brilano.sdk.core.api.AdError;

/**
 * Stand-in for the ad SDK's ATNative, the loader of native ads. The ad service is not here: each
 * request answers "no fill" through the listener on the main thread, and there is never an ad to
 * hand out.
 */
public class ATNative {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ATNativeNetworkListener listener;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void setAdListener(ATNativeNetworkListener listener) {
        this.listener = listener;
    }

    /** Takes the listener for the ad sources' states; none is ever reported here. */
    public void setAdSourceStatusListener(Object listener) {
    }

    /** Takes the listener for loads of several ads at once; none is ever reported here. */
    public void setAdMultipleLoadedListener(Object listener) {
    }

    public void makeAdRequest() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeAdLoadFail(AdError.noFill());
                }
            }
        });
    }

    public NativeAd getNativeAd() {
        return null;
    }
}
