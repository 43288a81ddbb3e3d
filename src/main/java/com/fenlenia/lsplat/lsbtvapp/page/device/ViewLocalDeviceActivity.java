/*
 * Shows one local device passed in through an intent by hosting a fragment in the activity's
 * fragment layout, and deletes that device's player session when the activity is destroyed.
 * start() puts the device into the intent, and both onCreate and onNewIntent send the intent to
 * playExternalData, which finishes the activity when no device can be read. A placeholder view is
 * sized to the system status bar and is shown in portrait and hidden in landscape.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.LocalDevice;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

public class ViewLocalDeviceActivity extends HsBaseActivity {
    /**
     * Extra key for the serialized LocalDevice; the same string is the argument key that
     * ViewPlaybackFragment reads.
     */
    private final static String LOCAL_DEVICE_KEY = "local_dev_k";

    private final static String VIEW_FRAGMENT_KEY = "view_vv_k";
    /**
     * Device from the latest intent; a later onNewIntent replaces it, which changes whose session
     * onDestroy deletes.
     */
    private LocalDevice localDevice;

    /**
     * The device is passed as a Serializable extra, which is how parseIntentData reads it back.
     */
    public static void start(Context context, LocalDevice localDevice) {
        Intent intent = new Intent(context, ViewLocalDeviceActivity.class);
        intent.putExtra(LOCAL_DEVICE_KEY, localDevice);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setStatusBarTextColor(false);
        setContentView(R.layout.activity_view_local_device);
        setStatusView();
        getCustomTitleView().setVisibility(View.GONE);
        // Runs after the layout is set because the fragment is shown in fg_content_view, the
        // container returned by defineFragmentLayoutID.
        playExternalData(getIntent());
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        playExternalData(intent);
    }

    /**
     * A null or missing device finishes the activity instead of showing the fragment without data;
     * otherwise the fragment gets a new bundle holding the device on each call.
     */
    private void playExternalData(Intent intent){
        localDevice = parseIntentData(intent);
        if (localDevice == null) {
            finish();
            return;
        }

        getFragmentLayout().defineFragment(VIEW_FRAGMENT_KEY, ViewFragment.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(LOCAL_DEVICE_KEY, localDevice);
        getFragmentLayout().showFragment(VIEW_FRAGMENT_KEY, bundle);
    }

    /**
     * Returns null for a null intent or a missing extra; an extra of another type makes the cast
     * throw.
     */
    public LocalDevice parseIntentData(Intent intent) {
        if (intent != null && intent.hasExtra(LOCAL_DEVICE_KEY)) {
            return (LocalDevice) intent.getSerializableExtra(LOCAL_DEVICE_KEY);
        }
        return null;
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    @Override
    public int defineFragmentLayoutID(String key) {
        // Every fragment key maps to this one container.
        return R.id.fg_content_view;
    }

    private View statusViewInMain;

    /**
     * Gives the placeholder the height of the system status bar; its layout params must be
     * MarginLayoutParams or the cast fails.
     */
    private void setStatusView() {
        statusViewInMain = findViewById(R.id.status_view_hint);
        int statusBarHeight = getStatusBarHeight();
        statusViewInMain.setBackgroundResource(R.color.homeTitleStart);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) statusViewInMain.getLayoutParams();
        params.height = statusBarHeight;
        statusViewInMain.setLayoutParams(params);
    }

    private int getStatusBarHeight() {
        // Looks up the platform dimension by name; when it is not found the height is 0 and the
        // placeholder collapses.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientations other than portrait and landscape leave the visibility as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (statusViewInMain != null) {
                statusViewInMain.setVisibility(View.VISIBLE);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (statusViewInMain != null) {
                statusViewInMain.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only if a device was read, so an activity that finished for lack of data deletes no
        // session.
        if (localDevice != null) {
            LSPrivateProtocolIml.hsPlayerDeleteSession(localDevice.getDeviceId());
        }
    }


}
