/*
 * A menu screen with seven text rows, each opening a separate image setting screen. It reads and
 * writes no setting values itself. showContent enables each row from one key, and the keys run
 * consecutively from -2147483622 for image adjustment to -2147483616 for backlight, each passed
 * through isSubMenuEnable and isCanShow. Rows are left as they are while deviceConfig is null.
 * deviceConfigUrl returns the image parameter path.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.ImageSettingDayAndNightModeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.ImageSettingImageAdjustmentActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.ImageSettingImageEnhancementActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.ImageSettingVideoAdjustmentActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.ImageSettingWhiteBalanceActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;

public class DeviceImageSettingActivity extends BaseDeviceConfigActivity {

    /**
     * Each text view is the whole clickable row. showContent sets its enabled state and initView
     * attaches its click handler.
     */
    private TextView imageAdjustmentTextView;
    private TextView exposureTextView;
    private TextView dayAndNightModeTextView;
    private TextView whiteBalanceTextView;
    private TextView videoAdjustmentTextView;
    private TextView imageEnhancementTextView;
    private TextView backlightTextView;

    /**
     * Starts the screen with no extras. The screens it opens receive only this activity as their
     * context.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, DeviceImageSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status colours and title background use the same resources as the other device
        // config screens.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_device_image_setting);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.image_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // initView runs before initViewModel, so the row fields are assigned before showContent
        // can use them.
        initView();
        initViewModel();
    }

    private void initView()
    {
        imageAdjustmentTextView = (TextView) findViewById(R.id.image_adjustment);
        exposureTextView = (TextView) findViewById(R.id.exposure);
        dayAndNightModeTextView = (TextView) findViewById(R.id.day_and_night_mode);
        whiteBalanceTextView = (TextView) findViewById(R.id.white_balance);
        videoAdjustmentTextView = (TextView) findViewById(R.id.video_adjustment);
        imageEnhancementTextView = (TextView) findViewById(R.id.image_enhancement);
        backlightTextView = (TextView) findViewById(R.id.backlight);

        // The handlers do not check deviceConfig. A row that showContent has disabled gets no
        // click callbacks, because Android does not call onClick for a disabled view.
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

    /**
     * One line per row, in the same order as initView. Adding a row means adding a field, a lookup
     * and click handler in initView, and a line here with that row's key.
     */
    @Override
    public void showContent() {
        if (deviceConfig == null)
        {
            return;
        }
        imageAdjustmentTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483622)));
        exposureTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483621)));
        dayAndNightModeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483620)));
        whiteBalanceTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483619)));
        videoAdjustmentTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483618)));
        imageEnhancementTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483617)));
        backlightTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483616)));
    }

    /**
     * Returns the path for this screen's image parameters.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }
}
