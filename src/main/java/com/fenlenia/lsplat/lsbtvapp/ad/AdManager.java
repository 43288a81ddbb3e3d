/*
 * Holds one app-wide set of splash, interstitial and native ad objects from the ad SDK. It reports
 * their load and dismiss events to a single AdListener, tagged with SPLASH_AD_TYPE,
 * LIVE_DIALOG_AD_TYPE or MSG_AD_TYPE. Callers get the singleton, call init with a Context, and
 * then call the init...Ad methods with placement ids; from then on the SDK callbacks decide what
 * to fetch next. A splash that shows or fails triggers loadOtherAd, and an interstitial reloads
 * itself after it is shown or closed. Failed interstitial and native loads retry on the main
 * thread with growing delays, and clearAd drops all three objects.
 */
package com.fenlenia.lsplat.lsbtvapp.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;
import com.brilano.sdk.interstitial.api.ATInterstitial;
import com.brilano.sdk.interstitial.api.ATInterstitialListener;
import com.brilano.sdk.nativead.api.ATNative;
import com.brilano.sdk.nativead.api.ATNativeNetworkListener;
import com.brilano.sdk.splashad.api.ATSplashAd;
import com.brilano.sdk.splashad.api.ATSplashAdEZListener;
import com.brilano.sdk.splashad.api.ATSplashAdExtraInfo;

import java.util.concurrent.TimeUnit;

public class AdManager {

    private static final int AD_LOAD_TIME_OUT = 1000;
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AdManager instance;

    /**
     * Type codes passed to AdListener: 1 for the splash ad, 2 for the interstitial and 3 for the
     * native ad.
     */
    public static final int SPLASH_AD_TYPE = 1;
    public static final int LIVE_DIALOG_AD_TYPE = 2;
    public static final int MSG_AD_TYPE = 3;

    private String splashAdPlacementId;
    private String atInterstitialPlacementId;
    private String atNativePlacementId;

    private Context context;
    private ATSplashAd splashAd;
    private ATInterstitial atInterstitial;
    private ATNative atNative;

    private long splashAdTime,atInterstitialTime;
    private AdListener adListener;
    /**
     * Retry counter for native ad loads only; the interstitial listener keeps its own counter with
     * the same name. It is reset to 0 on each successful native load.
     */
    private int retryAttempt;
    /**
     * Bound to the main looper, so delayed retry loads run on the UI thread whatever thread
     * reported the failure.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private AdManager() {
    }

    public static AdManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from creating
        // two instances.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only one listener is kept and a new call replaces the old one. Null is allowed because every
     * callback checks it before use.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ATSplashAd getSplashAd() {
        return splashAd;
    }

    public ATInterstitial getAtInterstitial() {
        return atInterstitial;
    }

    public String getAtInterstitialPlacementId() {
        return atInterstitialPlacementId;
    }

    public ATNative getAtNative() {
        return atNative;
    }

    public String getAtNativePlacementId() {
        return atNativePlacementId;
    }

    public void init(Context context) {
        // Keeps the application context so the singleton holds no Activity. It must run before the
        // init...Ad methods, which hand this field to the SDK constructors.
        this.context = context.getApplicationContext();
    }

    /**
     * 初始化开屏广告.
     *
     * @param splashAdPlacementId unit id 开屏广告编号
     */
    public void initSplashAd(String splashAdPlacementId) {
        // A null or empty id leaves the current splash object and id untouched.
        if(TextUtils.isEmpty(splashAdPlacementId)){
            return;
        }
        this.splashAdPlacementId = splashAdPlacementId;
        // Unlike the interstitial and native initializers, there is no existing-object check here,
        // so a second call replaces the splash object and its listener.
        splashAd = new ATSplashAd(context, splashAdPlacementId, new ATSplashAdEZListener() {
            @Override
            public void onAdLoaded() {
                KLog.d("AdManager brilano ad onAdLoaded");
                if (adListener != null) {
                    adListener.onAdLoaded(SPLASH_AD_TYPE);
                }
            }

            @Override
            public void onNoAdError(AdError adError) {
                KLog.d("AdManager brilano ad onNoAdError");
                if (adListener != null) {
                    // A splash with no fill is reported through onAdDismiss, the same callback as
                    // a normal close, so callers see one way out of the splash.
                    adListener.onAdDismiss(SPLASH_AD_TYPE);
                }
                //不显示开屏广告,重新拉取其它广告
                loadOtherAd();
            }

            @Override
            public void onAdShow(ATAdInfo atAdInfo) {
                KLog.d("AdManager brilano ad onAdShow");
                //显示开屏广告,重新拉取其它广告
                loadOtherAd();
            }

            @Override
            public void onAdClick(ATAdInfo atAdInfo) {
                KLog.d("AdManager brilano ad onAdClick");
            }

            @Override
            public void onAdDismiss(ATAdInfo atAdInfo, ATSplashAdExtraInfo atSplashAdExtraInfo) {
                KLog.d("AdManager brilano ad onAdDismiss");
                if (adListener != null) {
                    adListener.onAdDismiss(SPLASH_AD_TYPE);
                }
                // Reloads the same splash object after it closes; the null check covers clearAd
                // having run in between.
                if (splashAd != null) {
                    splashAd.loadAd();
                }
            }
        }, 10*1000);
        splashAdTime = System.currentTimeMillis();
    }

    /**
     * 初始化插屏广告.
     *
     * @param interstitialPlacementId unit id 插屏广告
     */
    public void initInterstitialAd(String interstitialPlacementId){
        if(TextUtils.isEmpty(interstitialPlacementId)){
            return;
        }
        // Repeat calls do nothing until clearAd nulls the field, so only one listener is attached
        // per object.
        if(atInterstitial!=null){
            return;
        }
        atInterstitialPlacementId = interstitialPlacementId;
        atInterstitial = new ATInterstitial(context,interstitialPlacementId);
        atInterstitial.setAdListener(new ATInterstitialListener() {
            // Per-listener counter, separate from the outer retryAttempt that the native ad uses.
            private int retryAttempt = 0;

            @Override
            public void onInterstitialAdLoaded() {
                retryAttempt = 0;
                if (adListener != null) {
                    adListener.onAdLoaded(LIVE_DIALOG_AD_TYPE);
                }
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                // Stops after three failed retries in a row; only a successful load resets the
                // count.
                if (retryAttempt >= 3) return;

                retryAttempt++;
                // The delay is 2^retryAttempt seconds: 2 s, 4 s, then 8 s for attempts 1 to 3. The
                // min caps the exponent at 3.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(3, retryAttempt)));

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The ad may have been cleared while the retry waited; this check then
                        // turns the retry into a no-op.
                        if (atInterstitial != null) {
                            atInterstitial.load();
                        }
                    }
                }, delayMillis);
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                //展示后再拉取下一条广告
                if (atInterstitial != null) {
                    // Starts loading the next interstitial as soon as this one is on screen.
                    atInterstitial.load();
                }
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                // Loads again on close as well, then tells the listener the interstitial is gone.
                if (atInterstitial != null) {
                    atInterstitial.load();
                }
                if (adListener != null) {
                    adListener.onAdDismiss(LIVE_DIALOG_AD_TYPE);
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                // A video playback error also triggers a fresh load.
                if (atInterstitial != null) {
                    atInterstitial.load();
                }
            }
        });
    }

    public void initATNative(String atNativePlacementId){
        if(TextUtils.isEmpty(atNativePlacementId)){
            return;
        }
        if(atNative!=null){
            return;
        }
        this.atNativePlacementId = atNativePlacementId;
        atNative = new ATNative(context, atNativePlacementId, new ATNativeNetworkListener() {

            @Override
            public void onNativeAdLoaded() {
                // Resets the shared outer counter, not the interstitial's.
                retryAttempt = 0;
                if(adListener!=null){
                    adListener.onAdLoaded(MSG_AD_TYPE);
                }
            }

            @Override
            public void onNativeAdLoadFail(AdError adError) {
                // Same three-retry, 2/4/8 second backoff as the interstitial, but counted in the
                // outer retryAttempt field.
                if (retryAttempt >= 3) return;

                retryAttempt++;
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(3, retryAttempt)));

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (atNative != null) {
                            atNative.makeAdRequest();
                        }
                    }
                }, delayMillis);
            }
        });
    }

    /**
     * Requests new interstitial and native ads, but only those that were initialized. The splash
     * callbacks call this after a splash shows or fails.
     */
    public void loadOtherAd(){
        if(atInterstitial!=null){
            atInterstitial.load();
        }
        if(atNative!=null){
            atNative.makeAdRequest();
        }
    }

    /**
     * Drops the references only. Retries already posted find null and do nothing, and the init
     * methods can then create new objects.
     */
    public void clearAd() {
        splashAd = null;
        atInterstitial = null;
        atNative = null;
    }

    /**
     * adType is one of the three type constants above.
     */
    public interface AdListener {
        void onAdLoaded(int adType);

        void onAdDismiss(int adType);
    }
}
