/*
 * Shows a device's video adjustment screen with three list-valued settings, each keyed by an
 * integer code, plus a save action. Tapping a row calls showOptions, which reads the device's
 * current index and allowed values as JSON and opens one shared list dialog. onOption writes a
 * chosen position back, and showContent redraws the labels and enabled states.
 * getSettingsArrayValue supplies the display strings, whose positions match the device's indexes.
 * All reads and writes go through the inherited deviceConfig and are skipped while it is null.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSettingVideoAdjustmentActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener{


    public static void start(Context context) {
        context.startActivity(new Intent(context, ImageSettingVideoAdjustmentActivity.class));
    }


    /**
     * Each setting has a clickable row view and a separate view that shows its current value as
     * text.
     */
    private TextView mirrorTextView, corridorModeTextView, videoFormatTextView, mirrorStateTextView, corridorModeStateTextView, videoFormatStateTextView;

    /**
     * One instance is reused for all three settings; the request code set before each show tells
     * which setting it belongs to.
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_video_adjustment);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_adjustment);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null)
                    return;

                // Shows loading and raises the inherited isWaitSettingBack flag before the save
                // command is sent with an empty value.
                showLoading();
                isWaitSettingBack = true;
                // save the video configuration
                deviceConfig.setting(-2147483618, "");
            }
        });
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView() {
        hsMediaPlayerView = findViewById(R.id.playView);
        mirrorTextView = findViewById(R.id.mirror);
        corridorModeTextView = findViewById(R.id.corridor_mode);
        videoFormatTextView = findViewById(R.id.video_format);
        mirrorStateTextView = findViewById(R.id.mirror_state);
        corridorModeStateTextView = findViewById(R.id.corridor_mode_state);
        videoFormatStateTextView = findViewById(R.id.video_format_state);
        mirrorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483595);
            }
        });
        corridorModeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483594);
            }
        });
        videoFormatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions(-2147483593);
            }
        });
    }

    /**
     * Opens the choice dialog for one setting. A reply such as {"current":1,"array":[0,1,2]} gives
     * a list of size 3, so the dialog gets the full string array with values[1] pre-selected. With
     * one entry or none it returns without showing anything. If the reply is empty, is not valid
     * JSON, or current lies past the string array, the list step is skipped but the dialog still
     * opens with the request code.
     */
    private void showOptions(int code) {
        String[] values = getSettingsArrayValue(code);

        if (deviceConfig == null)
            return;
        String value = deviceConfig.querySubAttr(code, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int current = jsonObject.optInt("current");
                JSONArray jsonArray = jsonObject.optJSONArray("array");
                List<Integer> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i ++) {
                    list.add(jsonArray.optInt(i));
                }
                if (list.size() <= 1)
                    return;
                // The device array only decides whether the dialog opens; the options shown are
                // always the whole string array for this code.
                optionsDialogFragment.setOptionsList(Arrays.asList(values), values[current]);
            } catch (JSONException | ArrayIndexOutOfBoundsException jsonException) {
            }
        }
        optionsDialogFragment.setRequestCode(code);
        optionsDialogFragment.show(getSupportFragmentManager(), "isvaa");
    }

    /**
     * Stores the chosen position as the new value of the setting named by the code, then redraws
     * so the state labels follow.
     */
    @Override
    public void onOption(int position, int code) {
        deviceConfig.setting(code, String.valueOf(position));
        showContent();
    }

    @Override
    public void showContent() {
        if (deviceConfig == null)
            return;
        mirrorTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483595)));
        corridorModeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483594)));
        showArrayValue(getSettingsArrayValue(-2147483595), -2147483595, mirrorStateTextView);
        showArrayValue(getSettingsArrayValue(-2147483594), -2147483594, corridorModeStateTextView);
        // If the label is still empty after showArrayValue, the corridor row is disabled even when
        // the sub-menu check enabled it.
        if (TextUtils.isEmpty(corridorModeStateTextView.getText())) {
            corridorModeTextView.setEnabled(false);
        }
        showArrayValue(getSettingsArrayValue(-2147483593), -2147483593, videoFormatStateTextView);
        videoFormatTextView.setEnabled(true);
        // Runs last, so when it is true it disables corridor mode and video format whatever the
        // checks above decided; the mirror row is not touched.
        if (isShouldRefresh(deviceConfig.isSubMenuEnable(-2147483618))) {
            corridorModeTextView.setEnabled(false);
            videoFormatTextView.setEnabled(false);
        }
    }

    /**
     * Array position equals the device's index; for example, index 3 on the mirror code is the
     * horizontal-and-vertical mirror string. Any other code gives null.
     */
    private String[] getSettingsArrayValue(int attr) {
        if (attr == -2147483595) {
            return new String[] {getString(R.string.close), getString(R.string.horizontal_mirror), getString(R.string.vertical_mirror), getString(R.string.h_and_v_mirror)};
        } else if (attr == -2147483594) {
            return new String[] {getString(R.string.close), getString(R.string.rotate_90), getString(R.string.rotate_270)};
        } else if (attr == -2147483593) {
            return new String[] {"60HZ", "50HZ"};
        }
        return null;
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }
}
