/*
 * Local storage screen that reads disk state from the device configuration and edits loop
 * recording and the auto-delete rule. showContent enables rows from sub-menu flags. It then fills
 * the capacity bar, loop switch and delete value from attributes of 0x4000000D under the keys "1",
 * "loop" and "deleteRule". Clicks either open the storage-manager and record-plan screens or send
 * a setting after showing loading and raising isWaitSettingBack. Starting through startWifiNvr
 * adds a "data_k" extra that hides the more_fun section.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 硬盘管理 NVR
 */
public class NewNvrDiskConfigActivity extends BaseDeviceConfigActivity {
    private View storageManagerView,//存储管理
            recordPlanView,//录像计划
            loopRecordView,//循环录像
            autoDeleteView;//自动删除
    private TextView capacityTextView;//容量
    /**
     * Created on the first auto-delete click and reused afterwards, keeping its listener.
     */
    private ListOptionsDialogFragment optionsDialogFragment;
    private ProgressBar capacityProgressbar;
    private TextView autoDeleteValueTextView;//自动删除的数值
    /**
     * Its checked state is set from the "loop" attribute in showContent; user changes are sent
     * from its listener.
     */
    private MySwitchView loopRecordSwitch;//循环录像开关

    public static void start(Context context) {
        Intent intent = new Intent(context, NewNvrDiskConfigActivity.class);
        context.startActivity(intent);
    }

    public static void startWifiNvr(Context context) {
        Intent intent = new Intent(context, NewNvrDiskConfigActivity.class);
        intent.putExtra("data_k", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nvr_disk_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
        Intent intent = getIntent();
        // Only the presence of the extra is tested, not its value, which startWifiNvr sets to 1.
        if (intent.hasExtra("data_k")) {
            findViewById(R.id.more_fun).setVisibility(View.GONE);
        }
    }

    private void initView() {
        capacityTextView = findViewById(R.id.capacity);
        capacityProgressbar = findViewById(R.id.capacity_progressbar);
        storageManagerView = findViewById(R.id.storage_manager);//存储管理
        recordPlanView = findViewById(R.id.video_plan_layout);//录像计划
        loopRecordView = findViewById(R.id.loop_recording_layout);//循环录像
        loopRecordSwitch = findViewById(R.id.loop_recording_switch);//循环录像开关
        autoDeleteView = findViewById(R.id.auto_delete);//自动删除
        autoDeleteValueTextView = findViewById(R.id.delete_value);//自动删除的值
        storageManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NvrStorageManagerActivity.start(NewNvrDiskConfigActivity.this);
            }
        });
        recordPlanView.setOnClickListener(view ->
                NvrLocalStorageVideoPlanActivity.start(NewNvrDiskConfigActivity.this));
        autoDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceConfig != null) {
                    // When isCanSetting rejects the loop-recording sub-menu flag, no dialog opens;
                    // the same flag gates this row in showContent.
                    if (!isCanSetting(deviceConfig.isSubMenuEnable(0x8000005E))) {
                        return;
                    }
                    if (optionsDialogFragment == null) {
                        optionsDialogFragment = new ListOptionsDialogFragment();
                        optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                            @Override
                            public void onOption(int index, int optionValue) {
                                //设置自动删除
                                showLoading();
                                isWaitSettingBack = true;
                                // Sends the list position of the chosen option, not its displayed
                                // value; positions follow the order of "array".
                                deviceConfig.setting(0x4000000D, String.valueOf(index));
                            }
                        });
                    }
                    // deleteRule is JSON holding "current" and "array"; an empty reply opens
                    // nothing.
                    String autoValue = deviceConfig.queryAttr(0x4000000D, "deleteRule");
                    if (!TextUtils.isEmpty(autoValue)) {
                        try {
                            JSONObject jsonObject = new JSONObject(autoValue);
                            int currentValue = jsonObject.optInt("current");
                            JSONArray jsonArray = jsonObject.optJSONArray("array");
                            List<String> strings = new ArrayList<>();
                            for (int index = 0; index < jsonArray.length(); index++) {
                                int itemData = jsonArray.optInt(index);
                                // An array entry of 0 is listed as the no-restrictions label, and
                                // other entries as their number.
                                if (itemData == 0) {
                                    strings.add(getString(R.string.no_restrictions));
                                } else {
                                    strings.add("" + itemData);
                                }
                            }
                            optionsDialogFragment.setOptionsList(strings, "" + currentValue);
                            optionsDialogFragment.show(getSupportFragmentManager(), "ch_sdk");
                        } catch (JSONException e) {
                        }
                    }

                }
            }
        });
        loopRecordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    // Sends "1" for on and "0" for off, matching the "1" test when showContent
                    // reads "loop" back.
                    deviceConfig.setting(0x8000005E, isChecked ? "1" : "0");
                }
            }
        });
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            // Enabled states come from device sub-menu flags; the loop switch, its row and
            // auto-delete all share one flag.
            recordPlanView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x8000005D)));
            loopRecordView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x8000005E)));
            loopRecordSwitch.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x8000005E)));
            autoDeleteView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(0x8000005E)));
            // Key "1" holds the storage JSON; an empty reply disables the storage manager row and
            // leaves the capacity text unchanged.
            String capGroup2 = deviceConfig.queryAttr(0x4000000D, "1");
            if (!TextUtils.isEmpty(capGroup2)) {
                try {
                    storageManagerView.setEnabled(true);
                    JSONObject jsonObject = new JSONObject(capGroup2);
                    double avl = jsonObject.optDouble("tfCardAvlCap");
                    double total = jsonObject.optDouble("tfCardTotalCap");
                    StringBuilder showMessage = new StringBuilder();
                    showMessage.append(getString(R.string.card_active));
                    // A zero total shows "-/-" with an empty bar and skips the division.
                    if (total == 0) {
                        showMessage.append("-/-");
                        // Animated setProgress exists only from API 24, so older versions set the
                        // value directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            capacityProgressbar.setProgress(0, true);
                        } else {
                            capacityProgressbar.setProgress(0);
                        }
                    } else {
                        showMessage.append(android.text.format.Formatter.formatFileSize(this, g2Bytes(avl)));
                        showMessage.append('/');
                        showMessage.append(android.text.format.Formatter.formatFileSize(this, g2Bytes(total)));
                        // Progress is the used share: avl 30 of total 120 gives 100 - 25 = 75,
                        // which is below 80 and keeps the normal drawable; avl 10 of 100 gives 90
                        // and the large-usage drawable.
                        int progress = 100 - (int) (avl / total * 100);
                        if (progress >= 80) {
                            capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.storage_progress_large));
                        } else {
                            capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.send_progress_bg));
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            capacityProgressbar.setProgress(progress, true);
                        } else {
                            capacityProgressbar.setProgress(progress);
                        }
                    }
                    capacityTextView.setText(showMessage.toString());
                } catch (Exception e) {
                }
            } else {
                storageManagerView.setEnabled(false);
            }
            String enableValue = deviceConfig.queryAttr(0x4000000D, "loop");
            loopRecordSwitch.setCheckedStatus(TextUtils.equals(enableValue, "1"));
            // Only "current" is read here; 0 shows the no-restrictions label, and other values
            // show as their number.
            String autoValue = deviceConfig.queryAttr(0x4000000D, "deleteRule");
            if (!TextUtils.isEmpty(autoValue)) {
                try {
                    JSONObject jsonObject = new JSONObject(autoValue);
                    int currentValue = jsonObject.optInt("current");
                    if (currentValue == 0) {
                        autoDeleteValueTextView.setText(R.string.no_restrictions);
                    } else {
                        autoDeleteValueTextView.setText("" + currentValue);
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        // Fixed path for this screen, unlike the linkage screen, which takes its path from the
        // intent.
        return "/api/storage/disk-manager";
    }

    /**
     * Multiplies by 1,000,000 and truncates, so 2.5 becomes 2,500,000 bytes for formatFileSize.
     */
    private long g2Bytes(double tfCardTotalCap) {
        return (long) (tfCardTotalCap * 1000 * 1000);
    }
}
