package com.brilano.sdk.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brilano.sdk.core.api.ATShowConfig;
import com.brilano.sdk.core.api.AdError;

/**
 * Stand-in for the ad SDK's ATInterstitial (a full-screen ad). The ad service is not here: each
 * load answers "no fill" through the listener on the main thread, so no ad is ever ready and
 * show() has nothing to show.
 */
public class ATInterstitial {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ATInterstitialListener listener;

    public ATInterstitial(Context context, String placementId) {
    }

    /** Marks that the user reached a place where this ad could be shown (for the ad's statistics). */
    public static void entryAdScenario(String placementId, String scenarioId) {
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialAdLoadFail(AdError.noFill());
                }
            }
        });
    }

    public boolean isAdReady() {
        return false;
    }

    public void show(Activity activity, ATShowConfig config) {
    }
}
