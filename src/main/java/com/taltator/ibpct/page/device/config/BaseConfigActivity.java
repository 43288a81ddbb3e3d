/*
 * A base for settings screens: onCreate sets the status colors before the superclass's onCreate
 * and inflates layoutId. It then paints the root and title backgrounds, and calls initActivityView
 * before initViewModel, so the views exist before the view model is wired.
 */
package com.taltator.ibpct.page.device.config;

import android.os.Bundle;

import com.taltator.ibpct.R;

public abstract class BaseConfigActivity extends BaseDeviceConfigActivity {

    public abstract int layoutId();

    public abstract void initActivityView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initActivityView();
        initViewModel();
    }

}
