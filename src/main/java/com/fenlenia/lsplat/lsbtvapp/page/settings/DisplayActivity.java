/*
 * Lets the user choose how the app picks between light and dark themes, stored as an int in
 * StatusDataManager. 0 follows the system, 1 forces day and 2 forces night, as the mapping to
 * AppCompatDelegate modes shows. onCreate reads the stored value and draws the switch, the day and
 * night options and their shared parent from it. Choices go through setUiMode, which updates the
 * views and asks for confirmation. Only the confirm callback writes the value, applies the night
 * mode and restarts the app.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.talroria.appbaselib.iml.AppCoreIml;

/**
 * 夜间模式设置
 */
public class DisplayActivity extends HsBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DisplayActivity.class);
        context.startActivity(intent);
    }

    private MySwitchView followSystemUiModeSwitchView;
    private View dayUiModeView;
    private View nightUiModeView;

    private WarningDialogFragment warningDialogFragment;
    /**
     * Holds the value the screen shows, starting from the stored setting. setUiMode changes it
     * before the user confirms, so it can differ from what is saved.
     */
    private int currentSettingValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.hs_ui_mode_display);

        followSystemUiModeSwitchView = findViewById(R.id.follow_system_switch);
        dayUiModeView = findViewById(R.id.day_ui_mode);
        nightUiModeView = findViewById(R.id.night_ui_mode);

        currentSettingValue = StatusDataManager.getInstance().getAppUiModeValue();

        // With 0 the parent of the day and night options is hidden; with 1 or 2 the parent shows
        // and exactly one option is drawn activated.
        followSystemUiModeSwitchView.setCheckedStatus(currentSettingValue == 0);
        ((View) dayUiModeView.getParent()).setVisibility(currentSettingValue == 0 ? View.GONE : View.VISIBLE);
        dayUiModeView.setActivated(currentSettingValue == 1);
        nightUiModeView.setActivated(currentSettingValue == 2);

        followSystemUiModeSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Turning the switch on goes through setUiMode(0), which asks for confirmation.
                // Turning it off only reveals the day and night choices with neither active and
                // leaves currentSettingValue unchanged, so nothing is saved until day or night is
                // tapped.
                if (isChecked) {
                    setUiMode(0);
                    ((View) dayUiModeView.getParent()).setVisibility(View.GONE);
                } else {
                    dayUiModeView.setActivated(false);
                    nightUiModeView.setActivated(false);
                    ((View) dayUiModeView.getParent()).setVisibility(View.VISIBLE);
                }
            }
        });
        dayUiModeView.setOnClickListener(view -> {
            setUiMode(1);
        });
        nightUiModeView.setOnClickListener(view -> {
            setUiMode(2);
        });
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    /**
     * Example: stored value 0, user taps night. The guard passes, the value becomes 2, the switch
     * turns off, the options show with night activated, and the dialog appears. Only confirming
     * saves 2 and applies MODE_NIGHT_YES.
     */
    private void setUiMode(int uiMode) {
        // Tapping the option that is already current does nothing, so no dialog appears.
        if (currentSettingValue == uiMode) {
            return;
        }
        currentSettingValue = uiMode;
        followSystemUiModeSwitchView.setCheckedStatus(currentSettingValue == 0);
        ((View) dayUiModeView.getParent()).setVisibility(currentSettingValue == 0 ? View.GONE : View.VISIBLE);
        dayUiModeView.setActivated(currentSettingValue == 1);
        nightUiModeView.setActivated(currentSettingValue == 2);
        // Built once. The listener reads currentSettingValue at confirm time, so the latest choice
        // is the one saved even though the dialog is reused.
        if (warningDialogFragment == null) {
            warningDialogFragment = new WarningDialogFragment("", getString(R.string.hs_restart_app_tips));
            warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                @Override
                public void onWarningDialogSure() {
                    // Closed first: the mode change recreates this screen, which can't rebuild the dialog.
                    warningDialogFragment.dismiss();
                    // The value is saved before the night mode is set and the restart runs, so the
                    // stored setting is already in place when those steps take effect.
                    StatusDataManager.getInstance().setAppUiMode(currentSettingValue);
                    if (currentSettingValue == 0) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    } else if (currentSettingValue == 1) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    } else if (currentSettingValue == 2) {
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    }
                    AppCoreIml.getInstance().reStartApp();
                }
            });
        }
        warningDialogFragment.show(getSupportFragmentManager(), "ui_mode");
    }


}
