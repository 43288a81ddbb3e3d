package com.brilano.sdk.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.brilano.sdk.core.api.AdError;

/**
 * Stand-in for the ad SDK's ATSplashAd (the ad at start). The ad service is not here: each load
 * answers "no fill" through the listener on the main thread.
 */
public class ATSplashAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ATSplashAdEZListener listener;

    public ATSplashAd(Context context, String placementId, ATSplashAdEZListener listener, int fetchTimeoutMs) {
        this.listener = listener;
    }

    public void loadAd() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAdError(AdError.noFill());
                }
            }
        });
    }

    /** Shows a loaded ad in the container; no ad ever loads here, so there is nothing to show. */
    public void show(Activity activity, ViewGroup container) {
    }
}
