/*
 * Shows and edits two device storage attributes, pre-record time and video delay. Each is queried
 * by its own attribute id as JSON holding a "current" value and an "array" of choices. Clicking a
 * row builds picker options from "array" and preselects "current". The dialog's request code is
 * the attribute id itself, so onOption can pass it straight to setting together with the chosen
 * position. showContent fills both state labels from "current". For pre-record time, "-1" and "0S"
 * are replaced by localized labels in both the picker and the label.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalStorageAdvancedConfigurationActivity extends BaseDeviceConfigActivity implements ListOptionsDialogFragment.OptionsListener {

    private TextView preRecordedTimeTextView;

    private TextView videoDelayTextView;

    private TextView preRecordedTimeStateTextView;

    private TextView videoDelayStateTextView;

    private ListOptionsDialogFragment optionsDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, LocalStorageAdvancedConfigurationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_local_storage_advanced_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.advanced_configuration);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        // The one dialog is reused for both rows; the request code set before each show decides
        // which attribute onOption writes.
        optionsDialogFragment = new ListOptionsDialogFragment();
        initView();
        initViewModel();
    }

    private void initView() {
        preRecordedTimeTextView = findViewById(R.id.pre_recorded_time);
        videoDelayTextView = findViewById(R.id.video_delay);

        preRecordedTimeStateTextView = findViewById(R.id.pre_recorded_time_state);
        videoDelayStateTextView = findViewById(R.id.video_delay_state);

        preRecordedTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    String content = deviceConfig.querySubAttr(-2147483537, "");
                    // An empty query result means no data yet, so no dialog is opened.
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String current = jsonObject.optString("current");
                        JSONArray jsonArray = jsonObject.optJSONArray("array");
                        // Without an "array" there is nothing to pick and no dialog is shown;
                        // parse errors are ignored silently.
                        if (jsonArray != null) {
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String item = jsonArray.optString(i);
                                // Items map as follows: "-1" becomes the auto_aperture string,
                                // "0S" becomes the none_pre_record string, and anything else such
                                // as "5S" is shown as sent.
                                if (TextUtils.equals(item, "-1")) {
                                    list.add(getString(R.string.auto_aperture));
                                } else {
                                    if (TextUtils.equals(item, "0S")) {
                                        list.add(getString(R.string.none_pre_record));
                                    } else {
                                        list.add(item);
                                    }
                                }
                            }
                            // "-1" and "0S" are mapped the same way as the list, so the dialog can still
                            // preselect by label.
                            String currentString = current;
                            if (TextUtils.equals(current, "-1")) {
                                currentString = getString(R.string.auto_aperture);
                            } else if (TextUtils.equals(current, "0S")) {
                                currentString = getString(R.string.none_pre_record);
                            }
                            // Unlike view ids, the attribute id is used as request code so
                            // onOption needs no per-row branch.
                            optionsDialogFragment.setRequestCode(-2147483537);
                            optionsDialogFragment.setOptionsList(list, currentString);
                            optionsDialogFragment.show(getSupportFragmentManager(), "pre_record_t");
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        });

        videoDelayTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    String content = deviceConfig.querySubAttr(-2147483536, "");
                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(content);
                        String current = jsonObject.optString("current");
                        JSONArray jsonArray = jsonObject.optJSONArray("array");
                        if (jsonArray != null) {
                            List<String> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Video delay entries are shown unchanged, and "current" is passed
                                // as the selected label as it arrives.
                                list.add(jsonArray.optString(i));
                            }
                            optionsDialogFragment.setRequestCode(-2147483536);
                            optionsDialogFragment.setOptionsList(list, current);
                            optionsDialogFragment.show(getSupportFragmentManager(), "delayed_t");
                        }

                    } catch (JSONException e) {
                    }
                }
            }
        });


    }

    @Override
    public void onOption(int position, int requestCode) {
        // The position is sent as a decimal string; for example, picking the third entry sends "2"
        // to the attribute named by requestCode.
        showLoading();
        isWaitSettingBack = true;
        deviceConfig.setting(requestCode, String.valueOf(position));
    }

    @Override
    public void showContent() {
        if (deviceConfig == null) return;
        // Each attribute is parsed on its own, so bad JSON in one leaves the other label still
        // updated.
        String content = deviceConfig.querySubAttr(-2147483537, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String current = jsonObject.optString("current");
                // The same "-1" and "0S" mapping as the picker keeps the label in step with the
                // dialog's entries.
                if (TextUtils.equals(current, "-1")) {
                    preRecordedTimeStateTextView.setText(R.string.auto_aperture);
                } else {
                    if (TextUtils.equals(current, "0S")) {
                        current = getString(R.string.none_pre_record);
                    }
                    preRecordedTimeStateTextView.setText(current);
                }
            } catch (JSONException e) {
            }
        }
        content = deviceConfig.querySubAttr(-2147483536, "");
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject jsonObject = new JSONObject(content);
                String current = jsonObject.optString("current");
                videoDelayStateTextView.setText(current);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/storage/storage-property";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

}
