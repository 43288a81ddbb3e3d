/*
 * Shows the disks of one recording device as a list with state, free and total capacity, and lets
 * the user pick disks and format them. Disk rows come from a JSON array that showContent reads
 * from the device config held by DeviceConfigViewModel. The refresh button and successful settings
 * ask that config to refresh, and the config-info observer then parses the reply and rebuilds the
 * list. Choose mode is toggled by the title's right text and keeps the picked row positions in
 * chooseUtils. The format button turns those positions into a JSON array of disk ports, and the
 * reply to the format setting is handled only while isWaitSettingBack is set.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地存储设置
 */
public class NvrStorageManagerActivity extends HsBaseActivity {

    /**
     * Obtained in onCreate; supplies the device config and the device mark, and exposes the
     * config-info, setting-result and reboot LiveData observed below.
     */
    private DeviceConfigViewModel deviceConfigViewModel;
    /**
     * Null-checked before refreshes, but showContent and the format confirm use it directly.
     */
    private IDeviceConfig deviceConfig;
    /**
     * Set just before a setting is sent so that only the reply to this screen's own request is
     * acted on; cleared by the setting and reboot observers.
     */
    private boolean isWaitSettingBack = false;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter; indices here are the positions stored in chooseUtils and in
     * each row's tag.
     */
    private final List<Diskinfo> diskInfoList = new ArrayList<>();
    private ChooseUtils chooseUtils = new ChooseUtils();
    /**
     * True while the rows show checkboxes and taps select disks; flipped only by the title-right
     * click handler.
     */
    private boolean isChooseStatus = false;
    private WarningDialogFragment warningDialogFragment;
    /**
     * Kept in a field because the dialog listener is created once and must send the disks of the
     * latest formatCard call.
     */
    private String formatDisks;
    /**
     * Marks that the pending setting is a format, so a successful reply also leaves choose mode.
     */
    private boolean isSettingFormat = false;
    private View formatMenuView;
    private String deviceMark = ""; //摄像机标识
    /**
     * Filled by initDate when a listed device matches deviceMark; a non-empty attribute 7 on it
     * makes refreshes use the disk-manager path.
     */
    private DeviceItem deviceItem;

    /**
     * Passes no extras; the device shown comes from the ViewModel's device mark.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, NvrStorageManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_storage_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.edit));
        // Entering choose mode resets the selection and sizes it to the current disk count;
        // leaving only hides the format menu and keeps the picks.
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChooseStatus) {
                    getCustomTitleView().setTitleRightContent(getString(R.string.edit));
                    animationDismissView(formatMenuView);
                } else {
                    chooseUtils.clearChoose();
                    chooseUtils.setMaxLength(diskInfoList.size());
                    getCustomTitleView().setTitleRightContent(getString(R.string.finish));
                    animationShowView(formatMenuView);
                }
                isChooseStatus = !isChooseStatus;
                // Rebinds all rows so the checkboxes appear or vanish together.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });
        if (getNestedScrollView() != null) {
            getNestedScrollView().setFillViewport(true);
        }

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this){
            // rows fill the list width
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Adds a 12 dp gap under every row.
                outRect.bottom = SizeUtil.dp2px(12, NvrStorageManagerActivity.this);
            }
        });
        recyclerView.setAdapter(new Adapter());
        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showLoading here is dismissed by the config-info observer once the refreshed
                // config arrives.
                if (deviceConfig != null) {
                    showLoading();
                    if(deviceItem != null && !TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))){
                        deviceConfig.refresh("/api/storage/disk-manager");
                    }else{
                        deviceConfig.refresh();
                    }
                }
            }
        });

        formatMenuView = findViewById(R.id.format_view);
        findViewById(R.id.format).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions are mapped to disk ports, e.g. picked rows 0 and 2 with ports 1 and 3
                // send "[1,3]"; with nothing picked the tap does nothing.
                if(chooseUtils.getChoosePosition().size() > 0){
                    JSONArray jsonArray = new JSONArray();
                    for(int position : chooseUtils.getChoosePosition()){
                        jsonArray.put(diskInfoList.get(position).getDiskPort());
                    }
                    formatCard(jsonArray.toString());
                }
            }
        });

        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        deviceMark = deviceConfigViewModel.getDeviceMark();
        DeviceListViewModel deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        // Each observer has its own isFirstRequest flag, so each of the two device lists is
        // searched only on its first delivery; later updates are ignored.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItemList);
                }
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            private boolean isFirstRequest = true;
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                if (isFirstRequest) {
                    isFirstRequest = false;
                    initDate(deviceItemList);
                }
            }
        });

        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String configStr) {
                // Reached after any refresh reply, so the spinner is closed even when the reply is
                // empty and nothing is parsed.
                dismissLoading();
                if (!TextUtils.isEmpty(configStr) && deviceConfig != null) {
                    deviceConfig.parse(configStr);
                    showContent();
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer settingCode) {
                dismissLoading();
                if (settingCode != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    // bit 1: setting succeeded, bit 4: config needs refreshing
                    if ((settingCode & 1) > 0) {
                        if (isSettingFormat) {
                            isSettingFormat = false;
                            // Simulates a tap on the title text, which toggles choose mode, resets
                            // the Edit label and hides the format menu.
                            getCustomTitleView().getTitleRightContentTextView().performClick();
                        }
                        if (deviceConfig != null && (settingCode & 4) > 0) {
                            showLoading();
                            if(deviceItem != null && !TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))){
                                showLoading();
                                // Devices with attribute 7 are re-read through the disk-manager
                                // path after a 1000 ms delay; postDelayed on formatMenuView only
                                // borrows that view's handler.
                                formatMenuView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deviceConfig.refresh("/api/storage/disk-manager");
                                    }
                                }, 1000);
                            }else{
                                deviceConfig.refresh();
                            }
                        } else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }
        });
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReboot) {
                dismissLoading();
                isWaitSettingBack = false;
                if (isReboot != null && isReboot) {
                    showMessage(R.string.device_restart_tips);
                    // Writing false back stops the restart tip from being shown again when the
                    // LiveData redelivers its last value to a new observer.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
        // Renders whatever disk data the config already holds, before any refresh reply comes in.
        showContent();
    }

    /**
     * Row count and content come straight from diskInfoList, so every change to that list must be
     * followed by a notify call.
     */
    class Adapter extends RecyclerView.Adapter<ViewHolder>{
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflating with no parent leaves the row without layout params, so RecyclerView uses
            // the layout manager's defaults set above.
            View view = View.inflate(NvrStorageManagerActivity.this, R.layout.nvr_storage_item_layout, null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.setData(i);
        }

        @Override
        public int getItemCount() {
            return diskInfoList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView panNumberTextView;
        private TextView exceptionTextView;
        private TextView leftoverTextView;
        private TextView totalTextView;
        private ProgressBar progressBar;
        private TextView typeTextView;
        private ImageView chooseImageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            panNumberTextView = itemView.findViewById(R.id.pan_number);
            exceptionTextView = itemView.findViewById(R.id.exception);
            leftoverTextView = itemView.findViewById(R.id.leftover);
            totalTextView = itemView.findViewById(R.id.total);
            progressBar = itemView.findViewById(R.id.capacity_progressbar);
            typeTextView = itemView.findViewById(R.id.type);
            chooseImageView = itemView.findViewById(R.id.choose_status);
            // The listener is built once per holder and reads the bound position from the view tag
            // written in setData, so it follows rebinding; outside choose mode taps are ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isChooseStatus) {
                        if (v.getTag() instanceof Integer) {
                            int position = (int) v.getTag();
                            // chooseUtils.action flips the pick for this position, and only that
                            // row is rebound to update its checkbox.
                            chooseUtils.action(position);
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            });
        }

        /**
         * Stat 0 shows the unmount label and stat 3 the card-exception label, each with its own
         * background; every other stat hides the label.
         */
        public void setData(int position){
            itemView.setTag(position);
            Diskinfo diskinfo = diskInfoList.get(position);
            if (diskinfo != null) {
                chooseImageView.setVisibility(isChooseStatus ? View.VISIBLE : View.GONE);
                chooseImageView.setImageResource(chooseUtils.isChoose(position) ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
                panNumberTextView.setText(getString(R.string.storage_number) + ": " + diskinfo.getDiskPort());
                if(diskinfo.getDiskStat() == 0){
                    exceptionTextView.setText(R.string.storage_unmount);
                    exceptionTextView.setBackgroundResource(R.drawable.nvr_storage_hint2);
                    exceptionTextView.setVisibility(View.VISIBLE);
                }else if(diskinfo.getDiskStat() == 3){
                    exceptionTextView.setText(R.string.card_excpetion);
                    exceptionTextView.setBackgroundResource(R.drawable.nvr_storage_hint);
                    exceptionTextView.setVisibility(View.VISIBLE);
                }else{
                    exceptionTextView.setVisibility(View.GONE);
                }
                double avlCap = diskinfo.getDiskAvlCap();
                double totalCap = diskinfo.getDiskTotalCap();
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(getString(R.string.card_active));
                stringBuilder.append(": ");
                // A zero total shows "-/-" with an empty progress bar and also keeps the
                // percentage below from dividing by zero.
                if (totalCap == 0) {
                    stringBuilder.append("-/-");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        progressBar.setProgress(0);
                    } else {
                        // The animated setProgress overload exists only from API 24 (N), hence the
                        // version check.
                        progressBar.setProgress(0, true);
                    }
                    leftoverTextView.setText(stringBuilder.toString());
                    totalTextView.setText("");
                } else {
                    // Both capacities pass through g2Bytes, so a value of 1.5 becomes 1,500,000
                    // bytes before Formatter turns it into readable text.
                    stringBuilder.append(Formatter.formatFileSize(NvrStorageManagerActivity.this, g2Bytes(avlCap)));
                    leftoverTextView.setText(stringBuilder.toString());
                    stringBuilder.setLength(0);
                    stringBuilder.append('/').append(Formatter.formatFileSize(NvrStorageManagerActivity.this, g2Bytes(totalCap)));
                    totalTextView.setText(stringBuilder.toString());
                    // Used share is 100 minus the free share, truncated: avl 30 of total 120 gives
                    // 100 - 25 = 75 and the normal drawable; avl 10 of 100 gives 90, which reaches
                    // the 80 threshold and picks the large-usage drawable.
                    int percent = 100 - (int) (avlCap / totalCap * 100);
                    if (percent >= 80) {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(NvrStorageManagerActivity.this, R.drawable.storage_progress_large));
                    } else {
                        progressBar.setProgressDrawable(ContextCompat.getDrawable(NvrStorageManagerActivity.this, R.drawable.send_progress_bg));
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        progressBar.setProgress(percent);
                    } else {
                        progressBar.setProgress(percent, true);
                    }
                }
            }
        }

        /**
         * Multiplies by 1,000,000 and truncates toward zero on the cast to long.
         */
        private long g2Bytes(double value) {
            return (long) (value * 1000000);
        }
    }

    /**
     * Looks for the device whose tag mark equals deviceMark, checking each top-level item before
     * its children and stopping at the first match.
     */
    private void initDate(List<DeviceItem> deviceItemList) {
        if (deviceItemList != null) {
            DeviceItem nvrItem = null;
            for (DeviceItem deviceItem : deviceItemList) {
                if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                    nvrItem = deviceItem;
                    break;
                }
                if (deviceItem.getChildList() != null) {
                    // also search the child devices
                    boolean isFind = false;
                    for (DeviceItem subItem : deviceItem.getChildList()) {
                        if (TextUtils.equals(deviceMark, subItem.deviceTagMark())) {
                            isFind = true;
                            nvrItem = subItem;
                            break;
                        }
                    }
                    if (isFind) {
                        break;
                    }
                }
            }
            // Only a match overwrites deviceItem, so a later list without the device does not
            // clear one found in the other list.
            if (nvrItem != null) {
                this.deviceItem = nvrItem;
            }
        }
    }

    private void formatCard(final String disks) {
        formatDisks = disks;
        // The dialog and its listener are built once and reused for every later format request.
        if (warningDialogFragment == null) {
            warningDialogFragment = new WarningDialogFragment("", getString(R.string.card_format_tips));
            warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                @Override
                public void onWarningDialogSure() {
                    warningDialogFragment.dismiss();
                    showLoading();
                    // Both flags are set before the setting is sent so the setting observer knows
                    // the reply is for this format.
                    isSettingFormat = true;
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483552, formatDisks);
                }
            });
        }
        // Every tap on the format button shows the dialog again; the setting is only sent from its
        // confirm callback.
        warningDialogFragment.show(getSupportFragmentManager(), "format_sd");
    }

    /**
     * Reads attribute 1073741837 as a JSON array of objects with id, stat, avl and total, and
     * rebuilds diskInfoList from it.
     */
    private void showContent(){
        // With the default "0" the JSONArray constructor throws, the catch swallows it and the old
        // list stays on screen.
        String infoDate = deviceConfig.queryAttr(1073741837, "0");
        if (!TextUtils.isEmpty(infoDate)) {
            try {
                JSONArray diskinfo = new JSONArray(infoDate);
                diskInfoList.clear();
                Diskinfo di;
                JSONObject ud;
                for(int i = 0; i < diskinfo.length(); i++){
                    ud = diskinfo.optJSONObject(i);
                    di = new Diskinfo();
                    di.setDiskPort(ud.optInt("id"));
                    di.setDiskStat(ud.optInt("stat"));
                    di.setDiskAvlCap(ud.optDouble("avl"));
                    di.setDiskTotalCap(ud.optDouble("total"));
                    diskInfoList.add(di);
                }
                // Old picks are dropped because positions may point at different disks once the
                // list is rebuilt.
                chooseUtils.clearChoose();
                chooseUtils.setMaxLength(diskInfoList.size());

                // Guards the call made in onCreate, where the adapter exists, and any later call
                // before the view is ready.
                if (recyclerView != null && recyclerView.getAdapter() != null) {
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            } catch (Exception e) {
            }
        }
    }
}
