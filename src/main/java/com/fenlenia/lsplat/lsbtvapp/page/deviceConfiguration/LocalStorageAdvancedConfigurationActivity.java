/*
 * Screen for two storage settings: pre-record time (attribute -2147483545) and video delay
 * (attribute -2147483544), both read through the inherited deviceConfig. showContent copies each
 * attribute's JSON "current" value into a state label. Tapping either row builds an option list
 * from that attribute's "array" and opens one shared ListOptionsDialogFragment. Because the dialog
 * carries the attribute id as its request code, onOption needs no lookup of which row was tapped.
 * Pre-record values "-1" and "0S" appear as localized strings in both the state label and the
 * dialog.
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageAdvancedConfigurationActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    /**
     * Launches the screen with no extras.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LocalStorageAdvancedConfigurationActivity.class));
    }

    private TextView preRecordedTimeTextView, videoDelayTextView;
    private TextView preRecordedTimeStateTextView, videoDelayStateTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_storage_advanced_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.advanced_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // Created before initView so both row listeners and onOption share this dialog.
        optionsDialogFragment = new ListOptionsDialogFragment();

        initView();
        initViewModel();

    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    private void initView() {
        preRecordedTimeTextView = (TextView) findViewById(R.id.pre_recorded_time);
        videoDelayTextView = (TextView) findViewById(R.id.video_delay);
        preRecordedTimeStateTextView = (TextView) findViewById(R.id.pre_recorded_time_state);
        videoDelayStateTextView = (TextView) findViewById(R.id.video_delay_state);
        preRecordedTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                // Queried with an empty sub-key on each click; an empty reply, bad JSON or a
                // missing "array" leaves the dialog closed.
                String timeAttr = deviceConfig.querySubAttr(-2147483545, "");
                if (TextUtils.isEmpty(timeAttr)) {
                    return;
                }
                try {
                    JSONObject preRecordTimeObject = new JSONObject(timeAttr);
                    String currentTime = preRecordTimeObject.optString("current");
                    JSONArray arrayTime = preRecordTimeObject.optJSONArray("array");
                    if (arrayTime != null) {
                        List<String> preTimeList = new ArrayList<>();
                        // Example: array ["-1","0S","5S"] becomes [auto_aperture string,
                        // none_pre_record string, "5S"], so the list keeps the device's order.
                        for (int i = 0; i < arrayTime.length(); i++) {
                            String time = arrayTime.optString(i);
                            if (TextUtils.equals(time, "-1")) {
                                preTimeList.add(getString(R.string.auto_aperture));
                            } else if (TextUtils.equals(time, "0S")) {
                                preTimeList.add(getString(R.string.none_pre_record));
                            } else {
                                preTimeList.add(time);
                            }
                        }
                        // Current "-1" and "0S" are converted to the same labels as their list
                        // entries, so the dialog can find them.
                        if (TextUtils.equals(currentTime, "-1")) {
                            currentTime = getString(R.string.auto_aperture);
                        } else if (TextUtils.equals(currentTime, "0S")) {
                            currentTime = getString(R.string.none_pre_record);
                        }
                        // Lets onOption route the choice to the pre-record attribute without
                        // checking which row opened the dialog.
                        optionsDialogFragment.setRequestCode(-2147483545);
                        optionsDialogFragment.setOptionsList(preTimeList, currentTime);
                        optionsDialogFragment.show(getSupportFragmentManager(), "pre_record_t");
                    }
                } catch (JSONException e) {

                }
            }
        });
        videoDelayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) {
                    return;
                }
                String delayed = deviceConfig.querySubAttr(-2147483544, "");
                if (TextUtils.isEmpty(delayed)) {
                    return;
                }
                try {
                    JSONObject videoDelayObject = new JSONObject(delayed);
                    String currentDelayed = videoDelayObject.optString("current");
                    JSONArray videoDelayArray = videoDelayObject.optJSONArray("array");
                    if (videoDelayArray != null) {
                        List<String> videoDelayList = new ArrayList<>();
                        for (int i = 0; i < videoDelayArray.length(); i++) {
                            // Entries are listed as the device sends them, so the raw current
                            // string can preselect its entry directly.
                            videoDelayList.add(videoDelayArray.optString(i));
                        }
                        optionsDialogFragment.setRequestCode(-2147483544);
                        optionsDialogFragment.setOptionsList(videoDelayList, currentDelayed);
                        optionsDialogFragment.show(getSupportFragmentManager(), "delayed_t");
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Sends the selected value as a decimal string. For example, selection 2 in the pre-record
     * dialog calls setting(-2147483545, "2").
     */
    @Override
    public void onOption(int selected, int requestCode) {
        showLoading();
        isWaitSettingBack = true;
        // the request code is the attribute id to set
        deviceConfig.setting(requestCode, String.valueOf(selected));
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // Each attribute is parsed in its own try block, so a bad pre-record reply still lets the
        // video delay label refresh.
        String preRecordTime = deviceConfig.querySubAttr(-2147483545, "");
        if (!TextUtils.isEmpty(preRecordTime)) {
            try {
                JSONObject preRecordTimeObject = new JSONObject(preRecordTime);
                String currentTime = preRecordTimeObject.optString("current");
                // Same mapping as the dialog: "-1" shows the auto_aperture string, "0S" the
                // none_pre_record string, and anything else its raw text.
                if (TextUtils.equals(currentTime, "-1")) {
                    preRecordedTimeStateTextView.setText(R.string.auto_aperture);
                } else {
                    if (TextUtils.equals(currentTime, "0S")) {
                        currentTime = getString(R.string.none_pre_record);
                    }
                    preRecordedTimeStateTextView.setText(currentTime);
                }
            } catch (JSONException e) {

            }
        }
        String videoDelayed = deviceConfig.querySubAttr(-2147483544, "");
        if (!TextUtils.isEmpty(videoDelayed)) {
            try {
                JSONObject videoDelayedObject = new JSONObject(videoDelayed);
                String currentDelayed = videoDelayedObject.optString("current");
                // Shown unchanged; an absent "current" gives optString's empty string.
                videoDelayStateTextView.setText(currentDelayed);
            } catch (JSONException e) {

            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/storage-property";
    }
}
