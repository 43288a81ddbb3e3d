package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.ad.AdManager;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GestureScreenLockActivity;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppAdPosition;

import java.util.List;

/**
 * The launcher. The splash picture is the window background (SplashTheme). On the first run the
 * user agreement is asked for (agree is stored, disagree leaves the app); then the stored account
 * logs in again, the splash ad slot is tried, and the app goes on to the gesture unlock when it is
 * on, else to MainActivity.
 */
public class SplashActivity extends HsBaseActivity {

    /**
     * The splash slot of the ad list: the slot ids go in steps of 12 (100129 the live page's
     * interstitial, 100141 the messages' native ad, ...), the first of them is the splash.
     */
    private static final String SPLASH_AD_ID = "100117";
    /**
     * Without a stored splash slot the splash stays this long.
     */
    private static final int SPLASH_TIME = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable toNext = new Runnable() {
        @Override
        public void run() {
            toNext();
        }
    };
    private boolean leaving = false;

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (StatusDataManager.getInstance().isAgreeUserAgreement()) {
            start();
            return;
        }
        new AlertDialog.Builder(this, R.style.SplashDialog)
                .setMessage(R.string.welcom_agreement_content)
                .setCancelable(false)
                .setPositiveButton(R.string.agree_rule, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StatusDataManager.getInstance().agreeUserAgreement();
                        start();
                    }
                })
                .setNegativeButton(R.string.disagree, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void start() {
        LoginViewModel loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        // the live data hears replies only while observed: held here, a reply that comes during the splash waits for MainActivity
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
            }
        });
        loginViewModel.requestAutoLogin();

        APPAdViewModel appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> adList) {
                if (adList == null) {
                    return;
                }
                for (AppAdPosition adPosition : adList) {
                    if (TextUtils.equals(SPLASH_AD_ID, adPosition.getAs_id()) && !TextUtils.isEmpty(adPosition.getPlat_id())) {
                        showSplashAd(adPosition.getPlat_id());
                        return;
                    }
                }
            }
        });
        appAdViewModel.getLocalADPosition();
        handler.postDelayed(toNext, SPLASH_TIME);
    }

    /**
     * The ad goes into the content view; the app goes on when it is closed or none is filled.
     */
    private void showSplashAd(String placementId) {
        handler.removeCallbacks(toNext);
        AdManager.getInstance().setAdListener(new AdManager.AdListener() {
            @Override
            public void onAdLoaded(int adType) {
                if (adType == AdManager.SPLASH_AD_TYPE && !leaving) {
                    AdManager.getInstance().getSplashAd().show(SplashActivity.this, (ViewGroup) findViewById(android.R.id.content));
                }
            }

            @Override
            public void onAdDismiss(int adType) {
                if (adType == AdManager.SPLASH_AD_TYPE) {
                    toNext();
                }
            }
        });
        AdManager.getInstance().initSplashAd(placementId);
        AdManager.getInstance().getSplashAd().loadAd();
    }

    private void toNext() {
        if (leaving) {
            return;
        }
        leaving = true;
        handler.removeCallbacks(toNext);
        AdManager.getInstance().setAdListener(null);
        if (StatusDataManager.getInstance().isGestureLockStatusOpen()) {
            GestureScreenLockActivity.startForUnlock(this);
        } else {
            MainActivity.start(this);
        }
        finish();
    }
}
