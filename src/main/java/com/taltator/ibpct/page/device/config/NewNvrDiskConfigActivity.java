/*
 * Shows the local storage screen for an NVR or its channel. It reads storage, loop-recording and
 * auto-delete values from the inherited device config and renders capacity text, a usage bar and
 * the current delete rule. User actions go the other way: the loop switch and the auto-delete
 * picker each show loading, mark that a setting reply is awaited and send the new value through
 * deviceConfig.setting. showContent is an override, so the base class decides when it runs, and
 * all of its reads are skipped while deviceConfig is null. The storage manager and record plan
 * rows just open their own screens.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNvrDiskConfigActivity extends BaseDeviceConfigActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewNvrDiskConfigActivity.class));
    }

    /**
     * Adds the data_k extra. onCreate tests only whether the extra exists, not its value, so any
     * value hides the more_fun row.
     */
    public static void startWifiNvr(Context context) {
        Intent intent = new Intent(context, NewNvrDiskConfigActivity.class);
        intent.putExtra("data_k", 1);
        context.startActivity(intent);
    }

    private TextView capacityTextView;
    private ProgressBar capacityProgressbar;
    private View storageManagerView;
    private View recordPlanView;
    private View loopRecordView;
    private MySwitchView loopRecordSwitch;
    private View autoDeleteView;
    private TextView autoDeleteValueTextView;
    private ListOptionsDialogFragment optionsDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myls_activity_new_nvr_disk_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();

        // A plain start(...) intent has no extras, so more_fun stays visible on that entry point.
        if (getIntent().hasExtra("data_k")) {
            findViewById(R.id.more_fun).setVisibility(View.GONE);
        }
    }

    private void initView() {
        capacityTextView = findViewById(R.id.capacity);
        capacityProgressbar = findViewById(R.id.capacity_progressbar);
        storageManagerView = findViewById(R.id.storage_manager);
        recordPlanView = findViewById(R.id.video_plan_layout);
        loopRecordView = findViewById(R.id.loop_recording_layout);
        loopRecordSwitch = findViewById(R.id.loop_recording_switch);
        autoDeleteView = findViewById(R.id.auto_delete);
        autoDeleteValueTextView = findViewById(R.id.delete_value);
        storageManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NvrStorageManagerActivity.start(NewNvrDiskConfigActivity.this);
            }
        });
        recordPlanView.setOnClickListener(v -> NvrLocalStorageVideoPlanActivity.start(this));
        autoDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //自动删除
                // The click does nothing until a device config has been supplied. The loop switch
                // has the same guard.
                if (deviceConfig == null) {
                    return;
                }
                // The picker opens only when isCanSetting accepts the sub-menu flag for
                // -2147483546. The loop switch writes to that same id, so both controls are
                // allowed or refused together.
                if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483546))) {
                    // The dialog and its listener are built once and reused on later clicks. Only
                    // the option list and the selection are refreshed on each click.
                    if (optionsDialogFragment == null) {
                        optionsDialogFragment = new ListOptionsDialogFragment();
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int position, int optionType) {
                                showLoading();
                                isWaitSettingBack = true;
                                // Sends the tapped row index, not the option's value. For an array
                                // [0,7,30], picking the 30 row sends "2". The index lines up with
                                // the array because the list below is built in array order.
                                deviceConfig.setting(1073741837, String.valueOf(position));
                            }
                        });
                    }
                    // The options are re-read from the deleteRule attribute on every click, so the
                    // dialog matches the latest parsed config. An empty attribute means no dialog
                    // is shown.
                    String deleteRuleJson = deviceConfig.queryAttr(1073741837, "deleteRule");
                    if (!TextUtils.isEmpty(deleteRuleJson)) {//自动删除的规则
                        try {
                            JSONObject jsonObject = new JSONObject(deleteRuleJson);
                            int current = jsonObject.optInt("current");
                            JSONArray jsonArray = jsonObject.optJSONArray("array");
                            List<String> optionList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int option = jsonArray.optInt(i);
                                // A zero entry is shown as the no-restrictions label and any other
                                // entry as its number. For example, [0,7] gives the
                                // no_restrictions text and "7".
                                if (option == 0) {
                                    optionList.add(getString(R.string.no_restrictions));
                                } else {
                                    optionList.add(option + "");
                                }
                            }
                            // current is passed as its number in text form to mark the selected
                            // entry.
                            optionsDialogFragment.setOptionsList(optionList, current + "");
                            optionsDialogFragment.show(getSupportFragmentManager(), "ch_sdk");
                        } catch (JSONException ignored) {
                        }
                    }
                }
            }
        });

        loopRecordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) {
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                // Any change sends "1" for on or "0" for off. This is the same 1/0 encoding that
                // showContent reads back from the loop attribute.
                deviceConfig.setting(-2147483546, isChecked ? "1" : "0");
            }
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            // 录像计划
            recordPlanView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483547)));
            // The loop row, the loop switch and the auto-delete row all follow the same sub-menu
            // flag, so they are enabled or disabled together unless the XVR branch below overrides
            // the loop controls.
            loopRecordView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483546)));
            loopRecordSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483546)));
            if (deviceConfig instanceof ChannelNewConfigInfo && ((ChannelNewConfigInfo) deviceConfig).isXVR()) {
                loopRecordView.setEnabled(false);
                loopRecordSwitch.setEnabled(false);
                // INVISIBLE rather than GONE keeps the switch's space in the row, so the layout
                // does not shift for XVR channels.
                loopRecordSwitch.setVisibility(View.INVISIBLE);//xvr隐藏
            }
            autoDeleteView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483546)));
            // Storage info is read from attribute "1" of the same config group as loop and
            // deleteRule. When it is empty, the storage manager row is disabled instead.
            String storageInfoJson = deviceConfig.queryAttr(1073741837, "1");
            if (!TextUtils.isEmpty(storageInfoJson)) {
                try {
                    storageManagerView.setEnabled(true);
                    JSONObject storageInfo = new JSONObject(storageInfoJson);
                    double tfCardAvlCap = storageInfo.optDouble("tfCardAvlCap"); //剩余容量
                    double tfCardTotalCap = storageInfo.optDouble("tfCardTotalCap"); //总共容量
                    StringBuilder builder = new StringBuilder();
                    builder.append(getString(R.string.card_active));
                    // A total of zero shows "-/-" and an empty bar. This also keeps the percentage
                    // below from dividing by zero.
                    if (tfCardTotalCap == 0) {
                        builder.append("-/-");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            capacityProgressbar.setProgress(0, true);
                        } else {
                            capacityProgressbar.setProgress(0);
                        }
                    } else {
                        builder.append(Formatter.formatFileSize(this, g2Bytes(tfCardAvlCap)));
                        builder.append('/');
                        builder.append(Formatter.formatFileSize(this, g2Bytes(tfCardTotalCap)));
                        // Progress is the used share. For example, 30 free of 120 gives 100 - 25 =
                        // 75. The int cast truncates, so 33.3 percent free gives 100 - 33 = 67.
                        int progress = 100 - (int) ((tfCardAvlCap / tfCardTotalCap) * 100);
                        // At 80 percent used or more, the bar switches to the
                        // storage_progress_large drawable. For example, 10 free of 100 gives 90.
                        if (progress >= 80) {
                            capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.storage_progress_large));
                        } else {
                            capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.send_progress_bg));
                        }
                        // The animated setProgress overload exists only from API 24 (N), so older
                        // devices set the value without animation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            capacityProgressbar.setProgress(progress, true);
                        } else {
                            capacityProgressbar.setProgress(progress);
                        }
                    }
                    capacityTextView.setText(builder.toString());
                } catch (Exception ignored) {
                }
            } else {
                storageManagerView.setEnabled(false);
            }

            //循环录像
            String loop = deviceConfig.queryAttr(1073741837, "loop");
            // Only the exact string "1" turns the switch on. A missing or empty loop value shows
            // it off.
            loopRecordSwitch.setCheckedStatus(TextUtils.equals(loop, "1"));//1表示开启 0表示关闭
            //自动删除的规则
            String deleteRuleJson = deviceConfig.queryAttr(1073741837, "deleteRule");
            if (!TextUtils.isEmpty(deleteRuleJson)) {//自动删除的规则
                try {
                    JSONObject jsonObject = new JSONObject(deleteRuleJson);
                    int current = jsonObject.optInt("current");
                    // A current rule of 0 shows the no-restrictions label, matching how 0 is
                    // labelled in the picker.
                    if (current == 0) {
                        autoDeleteValueTextView.setText(R.string.no_restrictions);
                    } else {
                        autoDeleteValueTextView.setText(String.valueOf(current));
                    }

                } catch (JSONException ignored) {
                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // Endpoint path for this screen's configuration, handed to the base class through the
        // override.
        return "/api/storage/disk-manager";
    }

    /**
     * Multiplies by 1024 * 1024 and truncates to long, so 2.5 becomes 2,621,440 bytes. Formatter
     * then turns that into readable units.
     */
    private long g2Bytes(double g) {
        return (long) (g * 1024 * 1024);
    }
}
