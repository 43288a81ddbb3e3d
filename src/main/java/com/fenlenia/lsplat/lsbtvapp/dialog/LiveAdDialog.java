/*
 * Shows a square, centred dialog and, while that dialog is in the foreground, displays an
 * interstitial ad when the shared AdManager reports that one has loaded. The ad listener is
 * registered when the view is created. onResume and onPause toggle a flag, so loads that finish
 * while the dialog is paused are not shown. The close button simply dismisses the dialog.
 */
package com.fenlenia.lsplat.lsbtvapp.dialog;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.ad.AdManager;
import com.brilano.sdk.core.api.ATShowConfig;
import com.brilano.sdk.interstitial.api.ATInterstitial;

public class LiveAdDialog extends BaseDialogFragment {
    private FrameLayout adLayout;
    /**
     * True only between onResume and onPause; it gates whether a loaded ad may be shown.
     */
    private boolean inForeBackground = false;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.live_ad_layout, null, false);
        adLayout = root.findViewById(R.id.ad_layout);
        root.findViewById(R.id.close_dialog).setOnClickListener((v) -> dismiss());
        // Registers this dialog's callbacks on the AdManager singleton each time the view is
        // created.
        AdManager.getInstance().setAdListener(new AdManager.AdListener() {
            @Override
            public void onAdLoaded(int adType) {
                // Only the live-dialog ad type is shown, and only if the interstitial reports
                // itself ready, since load notifications may arrive for other ad types.
                if (inForeBackground) {
                    if (adType == AdManager.LIVE_DIALOG_AD_TYPE) {
                        ATInterstitial atInterstitial = AdManager.getInstance().getAtInterstitial();
                        if (atInterstitial != null && atInterstitial.isAdReady()) {
                            ATShowConfig showConfig = new ATShowConfig.Builder().scenarioId("").build();
                            atInterstitial.show(requireActivity(), showConfig);
                        }
                    }
                }

            }

            @Override
            public void onAdDismiss(int adType) {

            }
        });
        return root;
    }


    @Override
    public void onResume() {
        super.onResume();
        inForeBackground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        inForeBackground = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // Real metrics include the system bar areas, so the size is based on the whole physical
        // screen.
        requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        int min = Math.min(realMetrics.widthPixels, realMetrics.heightPixels);
        int max = Math.max(realMetrics.widthPixels, realMetrics.heightPixels);

        // The side is the shorter screen edge capped at 600 px; for example, a 1080×1920 screen
        // gives 600×600, and a 480×800 screen gives 480×480.
        int width = Math.min(min, 600);
        attributes.width = width;
        attributes.height = width;
        attributes.gravity = Gravity.CENTER;
        getDialog().getWindow().setAttributes(attributes);
    }

    @Override
    public int getTheme() {
        return R.style.OptionsDialog6;
    }
}
