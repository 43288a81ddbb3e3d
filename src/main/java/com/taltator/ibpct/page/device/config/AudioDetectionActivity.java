/*
 * Shows and edits a device's sound detection settings: an enable switch, the active detection
 * type, that type's threshold, a summary of the detection schedule and a link to linkage settings.
 * showContent reads the detection JSON under id -2147483471 and the schedule under -2147483470.
 * Writes go through deviceConfig.setting with -2147483471 as small partial JSON objects, each
 * after showLoading and setting isWaitSettingBack. setSteepItemValue stores the enabled type's
 * threshold range in min and max, and the seek bar listener then uses min to turn progress into a
 * threshold value. Schedule editing and linkage settings are handed off to other activities.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.AlarmInputDetectionPeriodActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.taltator.ibpct.device.SteepItem;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioDetectionActivity extends BaseDeviceConfigActivity {
    /**
     * 音频检测总开关
     */
    private MySwitchView audioDetectionEnableSwitchView;

    /**
     * 检测类型
     */
    private View detectionTypeLayoutView;

    /**
     * 检测类型
     */
    private TextView detectionTypeTextView;

    /**
     * 差值拖动条
     */
    private SeekBar differenceSeekBar;

    /**
     * 差值
     */
    private TextView differenceTextView;

    /**
     * 差值的标题
     */
    private TextView differenceTitleTextView;

    /**
     * 最大值
     */
    private int max;

    /**
     * 最小值
     */
    private int min;

    /**
     * 检测时段
     */
    private View detectionPeriodLayoutView;

    /**
     * 检测时段
     */
    private TextView detectionPeriodTextView;

    /**
     * 联动
     */
    private View linkageView;

    /**
     * 选项列表弹框
     */
    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, AudioDetectionActivity.class);
        context.startActivity(intent);
    }

    /**
     * The same path is also passed to IPCLinkConfigAllActivity when the linkage row is opened.
     */
    @Override
    public String deviceConfigUrl() {
        return "/api/event/audio-detection";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_audio_detection);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.sound_detection);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The type row's click handler replaces this instance with a new one on every click.
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView() {
        audioDetectionEnableSwitchView = findViewById(R.id.audio_detection_switch);
        detectionTypeLayoutView = findViewById(R.id.detection_type_layout);
        detectionTypeTextView = findViewById(R.id.detection_period_type);
        differenceTitleTextView = findViewById(R.id.difference_title);
        differenceSeekBar = findViewById(R.id.difference_range_seekbar);
        differenceTextView = findViewById(R.id.difference_range);
        detectionPeriodLayoutView = findViewById(R.id.detection_period_layout);
        detectionPeriodTextView = findViewById(R.id.detection_period);
        linkageView = findViewById(R.id.linkage_configuration);
        detectionPeriodLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the period editor for the schedule id -2147483470, the same id that
                // showContent reads back.
                AlarmInputDetectionPeriodActivity.start(requireContext(), -2147483470);
            }
        });
        linkageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ChannelNewConfigInfo config goes to ChannelLinkConfigActivity. Any other
                // config, including null, goes to IPCLinkConfigAllActivity with this screen's
                // path.
                if (!(deviceConfig instanceof ChannelNewConfigInfo)) {
                    IPCLinkConfigAllActivity.start(requireContext(), deviceConfigUrl());
                } else {
                    ChannelLinkConfigActivity.start(requireActivity(), "/api/event/audio-detection");
                }
            }
        });

        // Sends {"enable": isChecked} under the detection id. Any exception is only printed.
        audioDetectionEnableSwitchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            try {
                JSONObject enableJson = new JSONObject();
                enableJson.put("enable", isChecked);
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(-2147483471, enableJson.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        detectionTypeLayoutView.setOnClickListener(view -> {
            // Queries with an empty sub key. If the result fails to parse, the dialog is not
            // shown.
            String allData = deviceConfig.querySubAttr(-2147483471, "");
            try {
                List<String> optionsList = new ArrayList<>();
                List<String> typeList = new ArrayList<>();
                JSONObject allDataJson = new JSONObject(allData);
                String selectedContent = "";
                // Options are added only for keys that are present, in the order sudden, steepUp,
                // steepDown, maxVolume. typeList keeps the JSON key at the same position as its
                // label. If several types are enabled, the last one checked becomes
                // selectedContent; if none is, selectedContent stays empty.
                if (allDataJson.has("sudden")) {
                    optionsList.add(getString(R.string.mutation));
                    typeList.add("sudden");
                    SteepItem steepItem = SteepItem.parse(allDataJson.optJSONObject("sudden"));
                    if (steepItem != null && steepItem.enable) {
                        selectedContent = getString(R.string.mutation);
                    }
                }
                if (allDataJson.has("steepUp")) {
                    optionsList.add(getString(R.string.steep_rise));
                    typeList.add("steepUp");
                    SteepItem steepItem = SteepItem.parse(allDataJson.optJSONObject("steepUp"));
                    if (steepItem != null && steepItem.enable) {
                        selectedContent = getString(R.string.steep_rise);
                    }
                }
                if (allDataJson.has("steepDown")) {
                    optionsList.add(getString(R.string.steep_fall));
                    typeList.add("steepDown");
                    SteepItem steepItem = SteepItem.parse(allDataJson.optJSONObject("steepDown"));
                    if (steepItem != null && steepItem.enable) {
                        selectedContent = getString(R.string.steep_fall);
                    }
                }
                if (allDataJson.has("maxVolume")) {
                    optionsList.add(getString(R.string.threshold_value));
                    typeList.add("maxVolume");
                    SteepItem steepItem = SteepItem.parse(allDataJson.optJSONObject("maxVolume"));
                    if (steepItem != null && steepItem.enable) {
                        selectedContent = getString(R.string.threshold_value);
                    }
                }

                // A new dialog with its own listener is built so that the callback captures this
                // click's typeList.
                optionsDialogFragment = new ListOptionsDialogFragment();
                optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                    @Override
                    public void onOption(int position, int requestCode) {
                        try {
                            JSONObject typeJson = new JSONObject();
                            // This selects the chosen entry's type by sending {type: 1}.
                            typeJson.put(typeList.get(position), 1);
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483471, typeJson.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // No request code is set; this listener does not read it.
                optionsDialogFragment.setOptionsList(optionsList, selectedContent);
                optionsDialogFragment.show(getSupportFragmentManager(), "type_d");
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        differenceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is an offset from min. For example, min 10 with progress 5 shows 15.
                differenceTextView.setText(String.valueOf(progress + min));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is written only when the drag ends, under the key "thresold".
                int progress = seekBar.getProgress();
                progress = progress + min;
                differenceTextView.setText(String.valueOf(progress));
                try {
                    JSONObject thresoldJson = new JSONObject();
                    thresoldJson.put("thresold", progress);
                    showLoading();
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483471, thresoldJson.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void showContent() {
        // Without a config, nothing is shown.
        if (deviceConfig == null) {
            return;
        }
        // 检测开关
        String allData = deviceConfig.querySubAttr(-2147483471, "");
        try {
            JSONObject allDataJson = new JSONObject(allData);
            boolean enable = allDataJson.optBoolean("enable");
            audioDetectionEnableSwitchView.setCheckedStatus(enable);
            // Each type that is present goes through setSteepItemValue, which acts only on an
            // enabled item. When several are enabled, the last one handled here (maxVolume is
            // checked last) sets the shown type and range.
            if (allDataJson.has("steepUp")) {
                SteepItem steepItem = SteepItem.parse(allDataJson.optJSONObject("steepUp"));
                setSteepItemValue(steepItem, R.string.steep_rise);
            }
            if (allDataJson.has("steepDown")) {
                SteepItem steepItem = SteepItem.parse(allDataJson.optJSONObject("steepDown"));
                setSteepItemValue(steepItem, R.string.steep_fall);
            }
            if (allDataJson.has("sudden")) {
                SteepItem steepItem = SteepItem.parse(allDataJson.optJSONObject("sudden"));
                setSteepItemValue(steepItem, R.string.mutation);
            }
            if (allDataJson.has("maxVolume")) {
                SteepItem steepItem = SteepItem.parse(allDataJson.optJSONObject("maxVolume"));
                setSteepItemValue(steepItem, R.string.threshold_value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The schedule is a JSON array of per-day arrays of time-range entries.
        String schedule = deviceConfig.querySubAttr(-2147483470, "");
        boolean fullDay = true;
        if (!TextUtils.isEmpty(schedule)) {
            try {
                // Two spellings of a full day are accepted, ["00:00","23:59"] and
                // ["00:00","24:00"], compared as JSON text.
                JSONArray everyDayJSONArray = new JSONArray();
                String start = String.format(Locale.US, "%02d:%02d", 0, 0);
                String end = String.format(Locale.US, "%02d:%02d", 23, 59);
                String end2 = String.format(Locale.US, "%02d:%02d", 24, 0);
                everyDayJSONArray.put(start);
                everyDayJSONArray.put(end);
                JSONArray everyDayJSONArray2 = new JSONArray();
                everyDayJSONArray2.put(start);
                everyDayJSONArray2.put(end2);
                JSONArray json = new JSONArray(schedule);
                int fullDayCount = 0;
                // A day counts once if any of its entries matches, and seven or more matching days
                // mean all-day. For example, six full days plus one 08:00-18:00 day give 6, which
                // shows the custom label. An empty schedule or a parse error leaves fullDay true.
                for (int i = 0; i < json.length(); i++) {
                    JSONArray jsonArray = json.optJSONArray(i);
                    for (int j = 0; j < jsonArray.length(); j++) {
                        if (TextUtils.equals(everyDayJSONArray.toString(), jsonArray.optString(j))
                                || TextUtils.equals(everyDayJSONArray2.toString(), jsonArray.optString(j))) {
                            fullDayCount++;
                            break;
                        }
                    }
                }
                fullDay = fullDayCount >= 7;
            } catch (Exception e) {

            }
        }
        detectionPeriodTextView.setText(fullDay ? R.string.all_day_detection : R.string.custom_time_period);
    }

    /**
     * Null or disabled items are ignored, so only an enabled type updates min, max and the views.
     */
    private void setSteepItemValue(SteepItem steepItem, int selectedRes) {
        if (steepItem != null && steepItem.enable) {
            min = steepItem.thresoldMin;
            max = steepItem.thresoldMax;
            detectionTypeTextView.setText(selectedRes);
            differenceTitleTextView.setText(getString(R.string.difference_value) + " (" + steepItem.thresoldMin + "-" + steepItem.thresoldMax + ")");
            // setMin exists only from API 26; on earlier versions a SeekBar already starts at 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                differenceSeekBar.setMin(0);
            }
            // Progress spans 0 to max minus min. For example, range 10-90 with thresold 5 gives a
            // seek bar max of 80, clamps progress to 0 and shows 10.
            differenceSeekBar.setMax(steepItem.thresoldMax - steepItem.thresoldMin);
            int seekBarValue = Math.max(steepItem.thresold - min, 0);
            differenceSeekBar.setProgress(seekBarValue);
            differenceTextView.setText(String.valueOf(seekBarValue + min));
        }
    }
}
