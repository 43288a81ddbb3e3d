/*
 * Shows a menu of seven rows, each of which starts its own image setting screen when tapped. Taps
 * write nothing to deviceConfig and do not check it. showContent enables each row from its own key
 * through isCanShow, and a disabled Android view does not deliver clicks, so a disabled row cannot
 * be tapped. deviceConfigUrl returns the path for the image parameters.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

public class DeviceImageSettingActivity extends BaseDeviceConfigActivity {
    private TextView imageAdjustmentTextView;
    private TextView exposureTextView;
    private TextView dayAndNightModeTextView;
    private TextView whiteBalanceTextView;
    private TextView videoAdjustmentTextView;
    private TextView imageEnhancementTextView;
    private TextView backlightTextView;

    /**
     * Uses a plain intent with no extras; the screen takes its data from deviceConfig.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DeviceImageSettingActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_image_setting);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.image_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // Views are looked up before initViewModel runs, so the fields are assigned before any
        // later showContent call reads them.
        initView();
        initViewModel();
    }

    private void initView() {
        imageAdjustmentTextView = findViewById(R.id.image_adjustment);
        exposureTextView = findViewById(R.id.exposure);
        dayAndNightModeTextView = findViewById(R.id.day_and_night_mode);
        whiteBalanceTextView = findViewById(R.id.white_balance);
        videoAdjustmentTextView = findViewById(R.id.video_adjustment);
        imageEnhancementTextView = findViewById(R.id.image_enhancement);
        backlightTextView = findViewById(R.id.backlight);
        // Each listener only starts the matching activity with this screen as its context; no data
        // is passed in the intent.
        imageAdjustmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingImageAdjustmentActivity.start(DeviceImageSettingActivity.this);
            }
        });
        exposureTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingExposureActivity.start(DeviceImageSettingActivity.this);
            }
        });
        dayAndNightModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingDayAndNightModeActivity.start(DeviceImageSettingActivity.this);
            }
        });
        whiteBalanceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingWhiteBalanceActivity.start(DeviceImageSettingActivity.this);
            }
        });
        videoAdjustmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingVideoAdjustmentActivity.start(DeviceImageSettingActivity.this);
            }
        });
        imageEnhancementTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingImageEnhancementActivity.start(DeviceImageSettingActivity.this);
            }
        });
        backlightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageSettingBacklightActivity.start(DeviceImageSettingActivity.this);
            }
        });
    }

    @Override
    public void showContent() {
        // Nothing is drawn while deviceConfig is null, so every row keeps the enabled state it has
        // in the layout.
        if (null == deviceConfig) {
            return;
        }
        // The seven keys rise by one from row to row in the order the rows are declared, from
        // image adjustment through backlight.
        imageAdjustmentTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483622)));
        exposureTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483621)));
        dayAndNightModeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483620)));
        whiteBalanceTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483619)));
        videoAdjustmentTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483618)));
        imageEnhancementTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483617)));
        backlightTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483616)));
    }

    @Override
    public String deviceConfigUrl() {
        // Returns the API path for this screen's configuration.
        return "/api/image/image-param";
    }
}
