/*
 * Receives a JSON text payload through an intent extra and shows it in one of two fragments, a
 * live view and a playback view, that share one container. An intent must carry type "text/json"
 * and a non-empty payload extra, otherwise the activity finishes. The same check runs for new
 * intents delivered to an existing instance. The ViewModel's action values switch between the two
 * fragments, and each fragment receives the latest payload in its arguments. A spacer view is
 * sized to the system status bar height and hidden in landscape.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.ExternalPlayerViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.talroria.appbaselib.log.KLog;

public class ExternalPlayActivity extends HsBaseActivity {
    private ExternalPlayerViewModel externalPlayerViewModel;
    private View statusViewInMain;

    private static final String VIEW_FRAGMENT_KEY = "view_vv_k";
    private static final String VIEW_PLAY_BACK_FRAGMENT_KEY = "view_pck_k";
    private static final String LOCAL_DEVICE_KEY = "local_dev_k";
    public static final String EXTERNAL_DATA_KEY = "external_dk";

    /**
     * The last accepted payload. startPage hands it to whichever fragment is shown, including
     * fragments chosen later by the ViewModel.
     */
    private String externalData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setStatusBarTextColor(false);
        hideSystemUI();
        setContentView(R.layout.activity_external_play);
        setStatusView();
        // Runs later through the view's message queue after onCreate returns, so the system UI is
        // hidden during setup and shown again afterwards.
        statusViewInMain.post(new Runnable() {
            @Override
            public void run() {
                showSystemUI();
            }
        });
        getCustomTitleView().setVisibility(View.GONE);
        externalPlayerViewModel = ViewModelProviders.of(this).get(ExternalPlayerViewModel.class);
        // Action 12 shows the playback fragment, action 13 shows the view fragment, and any other
        // value is ignored.
        externalPlayerViewModel.getAction().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                if (integer == 12) {
                    startPage(VIEW_PLAY_BACK_FRAGMENT_KEY);
                } else if (integer == 13) {
                    startPage(VIEW_FRAGMENT_KEY);
                }
            }
        });
        // Both fragments must be defined before playExternalData runs, because startPage shows
        // them by tag.
        getFragmentLayout().defineFragment(VIEW_FRAGMENT_KEY, ViewFragment.class);
        getFragmentLayout().defineFragment(VIEW_PLAY_BACK_FRAGMENT_KEY, ViewPlaybackFragment.class);
        playExternalData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playExternalData(intent);
    }

    /**
     * The activity finishes in three cases: a null intent, any type other than "text/json", or a
     * missing or empty payload extra.
     */
    private void playExternalData(Intent intent) {
        if (null == intent) {
            finish();
            return;
        }
        intent.getAction();
        String type = intent.getType();
        if (!TextUtils.equals(type, "text/json")) {
            finish();
            return;
        }
        // Cleared only once a non-empty payload has been stored and the view fragment shown.
        boolean needFinish = true;
        if (intent.hasExtra(EXTERNAL_DATA_KEY)) {
            externalData = intent.getStringExtra(EXTERNAL_DATA_KEY);
            KLog.d("debug external play mime = %s , data = %s", type, externalData);
            if (!TextUtils.isEmpty(externalData)) {
                needFinish = false;
                startPage(VIEW_FRAGMENT_KEY);
            }
        }
        if (needFinish) {
            finish();
        }
    }

    /**
     * Each call builds a new argument bundle from the current externalData, so a ViewModel-driven
     * switch carries the latest payload.
     */
    private void startPage(String pageName) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTERNAL_DATA_KEY, externalData);
        getFragmentLayout().showFragment(pageName, bundle);
    }

    /**
     * Both fragment tags resolve to the same container, so showing one puts it in the place the
     * other used.
     */
    @Override
    public int defineFragmentLayoutID(String fragmentTag) {
        return R.id.fg_content_view;
    }

    private void setStatusView() {
        statusViewInMain = findViewById(R.id.status_view_hint);
        int height = getStatusBarHeight();
        statusViewInMain.setBackgroundResource(R.color.homeTitleStart);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
        params.height = height;
        statusViewInMain.setLayoutParams(params);
    }

    /**
     * Looks up the platform status bar dimension by name. If it is not found, this returns 0 and
     * the spacer gets zero height.
     */
    private int getStatusBarHeight() {
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the spacer, landscape hides it, and any other orientation value leaves it
        // as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (null != statusViewInMain) {
                statusViewInMain.setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (null != statusViewInMain) {
                statusViewInMain.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The type set here is the one playExternalData requires. Without it, the activity would
     * finish at once.
     */
    public static void start(Context context, String data) {
        Intent intent = new Intent(context, ExternalPlayActivity.class);
        intent.putExtra(EXTERNAL_DATA_KEY, data);
        intent.setType("text/json");
        context.startActivity(intent);
    }
}
