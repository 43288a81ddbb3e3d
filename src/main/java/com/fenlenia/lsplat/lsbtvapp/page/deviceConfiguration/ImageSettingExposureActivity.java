/*
 * Lets the user view and change two exposure settings, the aperture mode and the exposure time, in
 * the same image config. Clicking either row builds that row's options dialog on first use, reads
 * the current value and the allowed list from a JSON sub-attribute, and opens the picker. A pick
 * is written at once with deviceConfig.setting, and then showContent redraws both state labels
 * from deviceConfig. The title's save button shows loading, sets isWaitSettingBack and sends a
 * separate command with an empty value.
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
import com.fenlenia.lsplat.player.HsMediaPlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置
 * 曝光功能
 */
public class ImageSettingExposureActivity extends BaseDeviceConfigActivity {

    private TextView apertureTypeTextView;
    private TextView exposureTimeTextView;
    private TextView apertureTypeStateTextView;
    private TextView exposureTimeStateTextView;
    /**
     * Both dialogs are created lazily on the first click and then kept, so each dialog's listener
     * and list carry over between openings.
     */
    private ListOptionsDialogFragment typeOptionsDialogFragment;
    private ListOptionsDialogFragment timeOptionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, ImageSettingExposureActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_setting_exposure);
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
                // Nothing is sent while deviceConfig is null. Loading and the waiting flag are set
                // before the save command goes out.
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483621, "");
            }
        });
        initView();
        initViewModel();
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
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
                if (typeOptionsDialogFragment == null) {
                    typeOptionsDialogFragment = new ListOptionsDialogFragment();
                    // The listener ignores requestCode and writes the aperture mode code, because
                    // this dialog serves only that row.
                    typeOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int value, int requestCode) {
                            deviceConfig.setting(-2147483610, String.valueOf(value));
                            showContent();
                        }
                    });
                }
                // Two fixed names: device value 0 maps to fixed aperture and any other value maps
                // to auto.
                String[] options = new String[]{getString(R.string.fixed_aperture), getString(R.string.auto_aperture)};
                String value = deviceConfig.querySubAttr(-2147483610, "");
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        int current = jsonObject.optInt("current");
                        JSONArray array = jsonObject.optJSONArray("array");
                        // Unlike the backlight picker, a missing array skips the size check and
                        // the list is still set. Only an array that is present with fewer than two
                        // entries stops the dialog.
                        if (array != null) {
                            List<Integer> list = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                list.add(array.optInt(i));
                            }
                            if (list.size() <= 1) {
                                return;
                            }
                        }
                        // "current" 0 picks fixed and anything else picks auto, as in showContent.
                        typeOptionsDialogFragment.setOptionsList(Arrays.asList(options), options[current == 0 ? 0 : 1]);
                    } catch (JSONException jsonException) {
                    }
                }
                // An empty value or bad JSON falls through to here and shows the dialog with its
                // previous list, if it has one.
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
                        public void onOption(int value, int requestCode) {
                            // The picked value is sent as text under the exposure time code,
                            // whatever requestCode says.
                            deviceConfig.setting(-2147483609, String.valueOf(value));
                            showContent();
                        }
                    });
                }
                // Here the option names come from the device itself. For
                // {"current":"b","array":["a","b"]}, the dialog lists a and b with b preselected.
                String value = deviceConfig.querySubAttr(-2147483609, "");
                // An empty value opens the dialog straight away without refreshing its list.
                if (TextUtils.isEmpty(value)) {
                    timeOptionsDialogFragment.show(getSupportFragmentManager(), "time_set_expo");
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(value);
                    String current = jsonObject.optString("current");
                    JSONArray array = jsonObject.optJSONArray("array");
                    List<String> list = new ArrayList<>();
                    for (int i = 0; array != null && i < array.length(); i++) {
                        list.add(array.optString(i));
                    }
                    // Fewer than two entries, including a missing array, means there is nothing to
                    // choose, so the dialog stays closed.
                    if (list.size() <= 1) {
                        return;
                    }
                    timeOptionsDialogFragment.setOptionsList(list, current);
                } catch (JSONException jsonException) {
                }
                timeOptionsDialogFragment.show(getSupportFragmentManager(), "time_set_expo");
            }
        });
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/image/image-param";
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // optInt gives 0 when current is missing, which shows fixed aperture; any other number
        // shows auto. Bad JSON leaves the label as it was.
        String value = deviceConfig.querySubAttr(-2147483610, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                int current = jsonObject.optInt("current");
                apertureTypeStateTextView.setText(current == 0 ? R.string.fixed_aperture : R.string.auto_aperture);
            } catch (JSONException jsonException) {
            }
        }
        value = deviceConfig.querySubAttr(-2147483609, "");
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                // The device's text is shown as it is. A missing current gives an empty label, and
                // bad JSON leaves the old label in place.
                String current = jsonObject.optString("current");
                exposureTimeStateTextView.setText(current);
            } catch (JSONException jsonException) {
            }
        }
    }
}
