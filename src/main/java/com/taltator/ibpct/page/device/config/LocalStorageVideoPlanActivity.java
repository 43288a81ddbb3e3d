/*
 * Shows and edits a device's regular recording settings through a switch, two option lists picked
 * from dialogs, and a detection-period row that opens a separate time editor. Each control is tied
 * to one numeric key on the inherited deviceConfig: showContent reads those keys to enable views
 * and fill their state labels, and the listeners write back with deviceConfig.setting. Before
 * writing, the switch and stream listeners always show loading and set isWaitSettingBack, while
 * the video-type listener does so only when isShouldRefresh allows. Both option dialogs are built
 * on first tap and reused, and are refilled each time from a JSON attribute holding an "array" of
 * labels and a "current" value.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalStorageVideoPlanActivity extends BaseDeviceConfigActivity {


    /**
     * Opens RecordPlanActivity with a plain intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RecordPlanActivity.class);
        context.startActivity(intent);
    }

    private MySwitchView enableRecordingStateSwitch;
    private TextView detectionPeriodStateTextView;
    private TextView encodingTypeStateTextView;
    private TextView videoTypeStateTextView;


    private TextView detectionPeriodTextView;
    private TextView encodingTypeTextView;
    private TextView videoTypeTextView;
    /**
     * Created lazily on the first tap of the encoding row, then kept so that later taps reuse the
     * same dialog and listener.
     */
    private ListOptionsDialogFragment streamOptionsDialogFragment;
    private ListOptionsDialogFragment videoOptionsDialogFragment;
    public int layoutId() {
        return R.layout.myls_activity_local_storage_video_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        // setStatusColor is called before super.onCreate, while the title and background changes
        // below come after setContentView.
        super.onCreate(savedInstanceState);
        setContentView(layoutId());

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_plan);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // initView must run after setContentView, because findViewById only finds views once the
        // layout is inflated.
        initView();
        initViewModel();

    }

    private void initView() {
        this.enableRecordingStateSwitch = this.findViewById(R.id.enable_recording_state);
        this.encodingTypeTextView = this.findViewById(R.id.encoding_type);
        this.videoTypeTextView = this.findViewById(R.id.video_type);
        this.detectionPeriodTextView = this.findViewById(R.id.detection_period);
        this.encodingTypeStateTextView = this.findViewById(R.id.encoding_type_state);
        this.videoTypeStateTextView = this.findViewById(R.id.video_type_state);
        this.detectionPeriodStateTextView = this.findViewById(R.id.detection_period_state);
        // Each toggle sends "1" or "0" under the same key that showContent reads back, and a null
        // deviceConfig makes the toggle send nothing.
        this.enableRecordingStateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483541, isChecked ? "1" : "0");
                }
            }
        });
        this.detectionPeriodTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 定制时间
                AlarmInputDetectionPeriodCustomTimeActivity.start(LocalStorageVideoPlanActivity.this, -2147483538);
            }
        });

        this.encodingTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 码流选择
                if (deviceConfig != null) {
                    if (streamOptionsDialogFragment == null) {
                        streamOptionsDialogFragment = new ListOptionsDialogFragment();
                        streamOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int index, int requestCode) {
                                showLoading();
                                isWaitSettingBack = true;
                                // The chosen list position is sent as a decimal string, for
                                // example the third entry sends "2".
                                deviceConfig.setting(-2147483540, String.valueOf(index));
                            }
                        });

                    }
                    // An empty attribute makes new JSONObject throw, and a missing "array" makes
                    // ja.length() throw; both are swallowed, so the tap just shows no dialog.
                    String value = deviceConfig.querySubAttr(-2147483540, "");
                    try {
                        JSONObject jo = new JSONObject(value);
                        JSONArray ja = jo.optJSONArray("array");
                        String[] array = new String[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            array[i] = ja.optString(i);
                        }
                        String current = jo.optString("current");
                        streamOptionsDialogFragment.setOptionsList(Arrays.asList(array), current);
                        streamOptionsDialogFragment.show(getSupportFragmentManager(), "stream_ch");
                    } catch (Exception e) {
                    }
                }
            }
        });
        this.videoTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 录像类型选择
                if (deviceConfig != null) {
                    if (videoOptionsDialogFragment == null) {
                        videoOptionsDialogFragment = new ListOptionsDialogFragment();
                        videoOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int index, int requestCode) {
                                // Loading is shown and the reply awaited only when isShouldRefresh
                                // approves for this key's enable state, but the setting is sent
                                // either way.
                                if (isShouldRefresh(deviceConfig.isSubMenuEnable(-2147483539))) {
                                    showLoading();
                                    isWaitSettingBack = true;
                                }
                                deviceConfig.setting(-2147483539, String.valueOf(index));
                                // Redraws at once from deviceConfig's current values, without
                                // waiting for any reply.
                                showContent();
                            }
                        });
                    }
                    // The same JSON shape as the stream list. Any parse failure skips showing the
                    // dialog.
                    String value = deviceConfig.querySubAttr(-2147483539, "");
                    try {
                        JSONObject jo = new JSONObject(value);
                        JSONArray ja = jo.optJSONArray("array");
                        String[] array = new String[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            array[i] = ja.optString(i);
                        }
                        String current = jo.optString("current");
                        videoOptionsDialogFragment.setOptionsList(Arrays.asList(array), current);
                        videoOptionsDialogFragment.show(getSupportFragmentManager(), "choose_video_type");
                    } catch (Exception e) {
                    }
                }

            }
        });
    }
    @Override
    public void showContent() {
        // With no config loaded yet, every view keeps its layout defaults.
        if (deviceConfig == null) {
            return;
        }

        this.enableRecordingStateSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483541)));
        ((ViewGroup) this.enableRecordingStateSwitch.getParent()).getChildAt(0).setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483541)));
        this.encodingTypeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483540)));
        this.videoTypeTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483539)));
        this.detectionPeriodTextView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483538)));

        String enable = deviceConfig.querySubAttr(-2147483541, "");
        // Only the exact string "1" checks the switch, so an empty or missing attribute shows it
        // as off.
        this.enableRecordingStateSwitch.setCheckedStatus(TextUtils.equals(enable, "1"));

        showArrayValue(-2147483540,  this.encodingTypeStateTextView);
        showArrayValue(-2147483539, this.videoTypeStateTextView);


        // The period state label is always blank here, whatever the device holds for that key.
        this.detectionPeriodStateTextView.setText(""); // 这里强行显示空
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/regular-record-property";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        // Returning false tells the base class hook that no refresh is wanted on first show.
        return false;
    }
}
