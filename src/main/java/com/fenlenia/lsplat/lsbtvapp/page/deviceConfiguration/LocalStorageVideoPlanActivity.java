/*
 * Shows and edits a device's recording settings through the deviceConfig object inherited from
 * BaseDeviceConfigActivity, with deviceConfigUrl supplying the
 * /api/storage/regular-record-property path. onCreate inflates the layout, binds the views in
 * initView and then calls initViewModel. Later, showContent copies each setting's enabled flag and
 * current value into the views. The switch and the two list dialogs write changes back with
 * deviceConfig.setting, using the same numeric key that is used to read that setting. The period
 * row opens a separate time-editing activity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地存储录像计划
 */
public class LocalStorageVideoPlanActivity extends BaseDeviceConfigActivity {

    /**
     * The switch and the three clickable rows each map to one setting key: -2147483549,
     * -2147483548, -2147483547 and -2147483546, in that order.
     */
    private MySwitchView enableRecordingStateSwitch;
    private TextView encodingTypeTextView;
    private TextView videoTypeTextView;
    private TextView detectionPeriodTextView;
    /**
     * These state views only display values; showContent fills them and nothing in this class
     * makes them clickable.
     */
    private TextView encodingTypeStateTextView;
    private TextView videoTypeStateTextView;
    private TextView detectionPeriodStateTextView;
    /**
     * Both dialogs are created on their first click and reused afterwards, so each listener is
     * attached only once.
     */
    private ListOptionsDialogFragment streamOptionsDialogFragment;
    private ListOptionsDialogFragment videoOptionsDialogFragment;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RecordPlanActivity.class));
    }

    public int layoutId() {
        return R.layout.activity_local_storage_video_plan;
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because findViewById returns null for views
        // that are not in the content view yet.
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_plan);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }

    private void initView() {
        enableRecordingStateSwitch = findViewById(R.id.enable_recording_state);
        encodingTypeTextView = findViewById(R.id.encoding_type);
        videoTypeTextView = findViewById(R.id.video_type);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        encodingTypeStateTextView = findViewById(R.id.encoding_type_state);
        videoTypeStateTextView = findViewById(R.id.video_type_state);
        detectionPeriodStateTextView = findViewById(R.id.detection_period_state);

        // A checked switch is sent as "1" and an unchecked one as "0". showContent reads the value
        // back using the same "1" rule.
        enableRecordingStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    showLoading();
                    // The flag is raised before the write is issued, so it is already set when the
                    // result of the write arrives.
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483549, isChecked ? "1" : "0");
                }
            }
        });

        detectionPeriodTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key -2147483546 is passed to the period editor. It is the same key
                // showContent uses to enable this row.
                AlarmInputDetectionPeriodCustomTimeActivity.start(LocalStorageVideoPlanActivity.this, -2147483546);
            }
        });

        encodingTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    if (streamOptionsDialogFragment == null) {
                        streamOptionsDialogFragment = new ListOptionsDialogFragment();
                        streamOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int option, int position) {
                                showLoading();
                                isWaitSettingBack = true;
                                // The chosen option index is sent as a decimal string; for
                                // example, option 2 becomes "2".
                                deviceConfig.setting(-2147483548, String.valueOf(option));
                            }
                        });
                    }

                    // The sub-attribute is expected to be JSON of the form
                    // {"array":[...],"current":...}. For example,
                    // {"array":["a","b"],"current":"b"} lists a and b and passes "b" as the
                    // current value.
                    String extra = deviceConfig.querySubAttr(-2147483548, "");
                    // If the text is not valid JSON, or has no "array" key so that options is
                    // null, the exception is swallowed and no dialog appears.
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        JSONArray options = jsonObject.optJSONArray("array");
                        String[] optionsList = new String[options.length()];
                        for (int i = 0; i < options.length(); i++) {
                            optionsList[i] = options.optString(i);
                        }
                        String value = jsonObject.optString("current");
                        streamOptionsDialogFragment.setOptionsList(Arrays.asList(optionsList), value);
                        streamOptionsDialogFragment.show(getSupportFragmentManager(), "stream_ch");
                    } catch (Exception e) {
                    }
                }
            }
        });

        videoTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    if (videoOptionsDialogFragment == null) {
                        videoOptionsDialogFragment = new ListOptionsDialogFragment();
                        videoOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int option, int position) {
                                // Unlike the encoding dialog, the loading state and wait flag are
                                // set only when isShouldRefresh approves for this key. The setting
                                // is still always written and the view is redrawn at once.
                                boolean isShouldRefresh = isShouldRefresh(deviceConfig.isSubMenuEnable(-2147483547));
                                if (isShouldRefresh) {
                                    showLoading();
                                    isWaitSettingBack = true;
                                }
                                deviceConfig.setting(-2147483547, String.valueOf(option));
                                showContent();
                            }
                        });
                    }
                    String extra = deviceConfig.querySubAttr(-2147483547, "");
                    try {
                        JSONObject jsonObject = new JSONObject(extra);
                        JSONArray options = jsonObject.optJSONArray("array");
                        String[] optionsList = new String[options.length()];
                        for (int i = 0; i < options.length(); i++) {
                            optionsList[i] = options.optString(i);
                        }
                        String value = jsonObject.optString("current");
                        videoOptionsDialogFragment.setOptionsList(Arrays.asList(optionsList), value);
                        videoOptionsDialogFragment.show(getSupportFragmentManager(), "choose_video_type");
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    @Override
    public void showContent() {
        // Returns early until deviceConfig exists, so the views keep their layout defaults.
        if (deviceConfig == null) {
            return;
        }

        enableRecordingStateSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483549)));
        ((ViewGroup) enableRecordingStateSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483549)));
        encodingTypeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483548)));
        videoTypeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483547)));

        detectionPeriodTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483546)));

        // An empty default or any value other than "1" leaves the switch unchecked.
        String value = deviceConfig.querySubAttr(-2147483549, "");
        enableRecordingStateSwitch.setCheckedStatus(TextUtils.equals(value, "1"));
        showArrayValue(-2147483548, encodingTypeStateTextView);
        showArrayValue(-2147483547, videoTypeStateTextView);

        // The period text is always cleared, whatever the device reports.
        detectionPeriodStateTextView.setText("");
    }

}
