/*
 * Lets the user pick an aperture type and an exposure time for a device, each from a list dialog.
 * Each row reads a JSON sub-attribute from the shared deviceConfig to fill its dialog, writes the
 * chosen index back through setting with a fixed key, and calls showContent. showContent redraws
 * the two state labels from those same sub-attributes. The title bar's save button sends a
 * separate setting call after showing a loading state and raising isWaitSettingBack.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSettingExposureActivity extends BaseDeviceConfigActivity {


    private TextView exposureTimeStateTextView;
    private TextView exposureTimeTextView;
    private TextView apertureTypeStateTextView;
    private TextView apertureTypeTextView;
    /**
     * Both dialogs are created on the first tap and reused; their listeners write under fixed
     * keys, so no request code is set on them.
     */
    private ListOptionsDialogFragment typeOptionsDialogFragment;
    private ListOptionsDialogFragment timeOptionsDialogFragment;

    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    /**
     * Launches this screen from any context without extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ImageSettingExposureActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myls_activity_image_setting_exposure);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.exposure);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                showLoading();
                // The flag is raised before the save request is sent.
                isWaitSettingBack = true;
                // submit the edited exposure settings to the device
                deviceConfig.setting(-2147483621, "");
            }
        });
        initView();
        initViewModel();
    }

    private void initView() {
        hsMediaPlayerView = findViewById(R.id.playView);
        apertureTypeTextView = findViewById(R.id.aperture_type);
        exposureTimeTextView = findViewById(R.id.exposure_time);
        apertureTypeStateTextView = findViewById(R.id.aperture_type_state);
        exposureTimeStateTextView = findViewById(R.id.exposure_time_state);
        apertureTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                // Creating the dialog only on the first tap means its listener is attached once.
                if (typeOptionsDialogFragment == null) {
                    typeOptionsDialogFragment = new ListOptionsDialogFragment();
                    typeOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int requestCode) {
                            deviceConfig.setting(-2147483610, String.valueOf(position));
                            showContent();
                        }
                    });
                }
                // Index 0 is fixed and 1 is auto, matching both the position the listener writes
                // and the mapping in showContent.
                final String[] optionsText = new String[]{
                        getString(R.string.fixed_aperture),
                        getString(R.string.auto_aperture),
                };
                // Expects a JSON object with an integer "current" and an "array" of available
                // values.
                String subAttr = deviceConfig.querySubAttr(-2147483610, "");
                if (!TextUtils.isEmpty(subAttr)) {
                    int current;
                    try {
                        JSONObject obj = new JSONObject(subAttr);
                        current = obj.optInt("current");
                        JSONArray array = obj.optJSONArray("array");
                        List<Integer> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.optInt(i));
                        }
                        // nothing to choose from
                        if(list.size() <= 1) {
                            return;
                        }
                        // Any nonzero current preselects auto; for example, current 3 marks the
                        // auto label.
                        typeOptionsDialogFragment.setOptionsList(Arrays.asList(optionsText), optionsText[current == 0 ? 0 : 1]);
                    } catch (JSONException e) {
                    }
                }
                // If subAttr is empty or fails to parse, the dialog opens with its previous list,
                // or with none on the first tap.
                typeOptionsDialogFragment.show(getSupportFragmentManager(), "type_set_expo");
            }
        });
        exposureTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                if (timeOptionsDialogFragment == null) {
                    timeOptionsDialogFragment = new ListOptionsDialogFragment();
                    timeOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int requestCode) {
                            // Writes the list position, not the label; with array
                            // ["1/25","1/50","1/100"], picking the third entry writes "2".
                            deviceConfig.setting(-2147483609, String.valueOf(position));
                            showContent();
                        }
                    });
                }
                String subAttr = deviceConfig.querySubAttr(-2147483609, "");
                if (!TextUtils.isEmpty(subAttr)) {
                    String current;
                    try {
                        JSONObject obj = new JSONObject(subAttr);
                        current = obj.optString("current");
                        JSONArray array = obj.optJSONArray("array");
                        // The options here are the device's own strings, not local labels as in
                        // the aperture list.
                        List<String> list = new ArrayList<>();
                        for (int i = 0; array != null && i < array.length(); i++) {
                            list.add(array.optString(i));
                        }
                        // nothing to choose from
                        if(list.size() <= 1) {
                            return;
                        }
                        // The device's current string is passed as the preselected entry.
                        timeOptionsDialogFragment.setOptionsList(list, current);
                    } catch (JSONException e) {
                    }
                }
                timeOptionsDialogFragment.show(getSupportFragmentManager(), "time_set_expo");
            }
        });
    }

    @Override
    public void showContent() {
        // Skipped while deviceConfig is null; a parse failure leaves that label as it was.
        if (deviceConfig != null) {
            String subAttr = deviceConfig.querySubAttr(-2147483610, "");
            if (!TextUtils.isEmpty(subAttr)) {
                int current;
                try {
                    JSONObject obj = new JSONObject(subAttr);
                    current = obj.optInt("current");
                    // Zero shows fixed, and any other value shows auto.
                    apertureTypeStateTextView.setText(current == 0 ? R.string.fixed_aperture : R.string.auto_aperture);
                } catch (JSONException e) {
                }
            }
            subAttr = deviceConfig.querySubAttr(-2147483609, "");
            if (!TextUtils.isEmpty(subAttr)) {
                String current;
                try {
                    JSONObject obj = new JSONObject(subAttr);
                    current = obj.optString("current");
                    // Shows the raw current string; a missing key gives an empty string through
                    // optString.
                    exposureTimeStateTextView.setText(current);
                } catch (JSONException e) {
                }
            }

        }
    }
}
