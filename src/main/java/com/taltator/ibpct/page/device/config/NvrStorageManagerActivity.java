/*
 * Shows the storage disks of the current device and lets the user select disks and format them.
 * Disk data flows from the view model's config LiveData into deviceConfig.parse, and then to
 * showContent. showContent rebuilds two parallel lists from a JSON attribute, and the RecyclerView
 * adapter draws them. The title's right button switches an edit mode that shows checkboxes and the
 * format menu. The format button collects the selected disk ports, confirms in a dialog and sends
 * a setting with isSettingFormat and isWaitSettingBack raised. The setting-result observer then
 * leaves edit mode, or for XVR devices sends a follow-up setting and waits for progress messages.
 * It also reloads the disk list after a delay when the result asks for it.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.taltator.ibpct.device.nvr.NvrBVNewConfigInfo;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.lsbtvapp.utils.ChooseUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NvrStorageManagerActivity extends HsBaseActivity {

    private RecyclerView recyclerView;
    private IDeviceConfig deviceConfig;
    private DeviceConfigViewModel deviceConfigViewModel;

    /**
     * Raised just before a format request is sent. A setting result is acted on only while this is
     * true, and that first result clears it; a reboot notice also clears it.
     */
    private boolean isWaitSettingBack = false;

    private WarningDialogFragment warningDialogFragment;

    /**
     * Selected disk ports as JSON array text. It is kept in a field because the dialog listener is
     * created once, so it must read the latest selection.
     */
    private String formatDiskPorts;

    /**
     * Parallel to diskTypeList: index i in both lists describes the same disk.
     */
    private final List<Diskinfo> diskInfoList = new ArrayList<>();
    /**
     * devType of each disk; 1 marks an SD card, which the row click refuses to select.
     */
    private final List<Integer> diskTypeList = new ArrayList<>();

    /**
     * Holds the selected row positions while in edit mode.
     */
    private ChooseUtils chooseUtils = new ChooseUtils();

    /**
     * Edit mode: row checkboxes are visible and clicks toggle selection.
     */
    private boolean isChooseStatus = false;

    private View formatMenuView;

    /**
     * Tells the setting-result observer that the pending result belongs to a format, so success
     * ends edit mode or starts the XVR follow-up.
     */
    private boolean isSettingFormat = false;

    /**
     * Taken from NvrBVNewConfigInfo.isXVR; stays false for any other config type.
     */
    private boolean isXVR = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NvrStorageManagerActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_nvr_storage_manager);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleRightContent(getString(R.string.edit));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode hides the menu but keeps the selection until edit mode is
                // entered again.
                if(isChooseStatus){//完成=>编辑
                    getCustomTitleView().setTitleRightContent(getString(R.string.edit));
                    animationDismissView(formatMenuView);
                }else {//编辑=>完成
                    // Entering edit mode drops any earlier selection and caps it at the current
                    // number of disks.
                    chooseUtils.clearChoose();
                    chooseUtils.setMaxLength(diskInfoList.size());
                    getCustomTitleView().setTitleRightContent(getString(R.string.finish));
                    animationShowView(formatMenuView);
                }
                isChooseStatus = !isChooseStatus;
                // Rebinds every row so checkbox visibility follows the new mode.
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        });

        if(getNestedScrollView() != null){
            getNestedScrollView().setFillViewport(true);
        }

        recyclerView = findViewById(R.id.recyclerView);
        // Rows are inflated with a null parent and have no layout params, so these defaults make
        // each row fill the list's width.
        LinearLayoutManager manager = new LinearLayoutManager(this){
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,RecyclerView.LayoutParams.WRAP_CONTENT);
            }
        };
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                // Puts a 12dp gap under every row.
                int padding = SizeUtil.dp2px(NvrStorageManagerActivity.this,12.0F);
                outRect.bottom = padding;
            }
        });

        recyclerView.setAdapter(new Adapter());

        findViewById(R.id.refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig != null){
                    showLoading();
                    // The reply comes back through the config LiveData observer, which parses it
                    // and redraws the list.
                    deviceConfig.refresh("/api/storage/disk-manager");
                }
            }
        });

        formatMenuView = findViewById(R.id.format_view);

        findViewById(R.id.format).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing. Rows 0 and 2 with ports 1 and 3
                // give the text "[1,3]".
                if(chooseUtils.getChoosePosition().size() > 0){
                    JSONArray jsonArray = new JSONArray();
                    for (int index : chooseUtils.getChoosePosition()){
                        jsonArray.put(diskInfoList.get(index).getDiskPort());
                    }
                    formatCard(jsonArray.toString());
                }
            }
        });

        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        if(deviceConfig instanceof NvrBVNewConfigInfo){//针对是否是XVR需要进行特殊处理
            isXVR = ((NvrBVNewConfigInfo) deviceConfig).isXVR();
        }
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // The spinner is dismissed after each message unless an XVR progress report below
                // 100 keeps it.
                boolean dismissLoading = true;
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only "set_param" messages that carry httpSDKParam are checked for format
                    // progress.
                    if(jsonObject.has("httpSDKParam") && TextUtils.equals(jsonObject.optString("type"), "set_param")){
                        if(isXVR){
                            JSONObject target = jsonObject.optJSONObject("httpSDKParam");
                            if(target == null){
                                // Returns from onChanged, so this message is neither parsed nor
                                // the spinner dismissed.
                                return;
                            }
                            String url = target.optString("url");
                            if(TextUtils.equals("/api/storage/disk-manager",url)){
                                try {
                                    // If "data" is missing, the lookup throws and the inner catch
                                    // swallows it; the message is still parsed below.
                                    if(target.optJSONObject("data").has("process")){
                                        int process = target.optJSONObject("data").optInt("process");
                                        // Reaching 100 ends the format. The click flips edit mode,
                                        // which at this point takes the screen out of edit mode.
                                        if(process >= 100){
                                            dismissLoading();
                                            getCustomTitleView().getTitleRightContentTextView().performClick();
                                        }else {
                                            showLoading();
                                            dismissLoading = false;
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                if(dismissLoading){
                    dismissLoading();
                }
                // Every non-empty message is parsed and the list rebuilt, including progress
                // messages.
                if(!TextUtils.isEmpty(s)){
                    if(deviceConfig != null){
                        deviceConfig.parse(s);
                        showContent();
                    }
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if(integer == null){
                    return;
                }
                // Ignores results that do not answer a request sent from this screen.
                if(isWaitSettingBack){
                    isWaitSettingBack = false;
                    int baseState = 1;
                    // Bit 0 means success and bit 2 asks for a disk reload. For example, 5 sets
                    // both bits, while 4 alone counts as failure.
                    if((integer & baseState) > 0){//设置成功
                        if(isSettingFormat){
                            isSettingFormat = false;
                            // For XVR devices, success sends a second setting with an empty value
                            // and returns. Edit mode then ends when a progress message reports
                            // 100.
                            if(isXVR){
                                showLoading();
                                deviceConfig.setting(1073741841,"");
                                return;
                            }else {
                                // Non-XVR devices leave edit mode as soon as the format succeeds.
                                getCustomTitleView().getTitleRightContentTextView().performClick();
                            }
                        }
                        if(deviceConfig != null && (integer & (baseState<<2)) > 0){//刷新磁头
                            showLoading();
                            // formatMenuView only supplies the main-thread queue for the
                            // one-second delayed reload; the spinner stays up meanwhile.
                            formatMenuView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    deviceConfig.refresh("/api/storage/disk-manager");
                                }
                            },1000L);
                        }else {//设备本身配置修改
                            dismissLoading();
                        }
                    }else {//设置失败
                        dismissLoading();
                    }
                }
            }
        });

        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                // After showing the notice the value is reset to false, so a redelivered value
                // does not show it again.
                if(aBoolean == null || !aBoolean){
                    return;
                }
                //设备重启弹窗提醒
                showMessage(R.string.device_restart_tips);
                deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
            }
        });

        showContent();
    }

    /**
     * 格式化磁盘
     */
    private void formatCard(String diskPort) {
        // Stored before showing, because the reused listener reads the field when the user
        // confirms.
        formatDiskPorts = diskPort;
        if(warningDialogFragment == null){
            warningDialogFragment = new WarningDialogFragment("",getString(R.string.weather_format_selected_disk));
            warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                @Override
                public void onWarningDialogSure() {
                    warningDialogFragment.dismiss();
                    showLoading();
                    isSettingFormat = true;
                    // Both flags are raised before the request so the setting-result observer
                    // treats its reply as a format result.
                    isWaitSettingBack = true;
                    deviceConfig.setting(-2147483544,formatDiskPorts);
                }
            });
        }
        warningDialogFragment.show(getSupportFragmentManager(),"format_sd");
    }


    private void showContent(){
        // Reads the disk attribute as JSON array text, where each object gives id, stat, avl,
        // total and devType. If parsing throws, the exception is swallowed and the lists keep
        // whatever was added before it.
        String val = deviceConfig.queryAttr(1073741837,"0");
        if(!TextUtils.isEmpty(val)){
            try {
                JSONArray jsonArray = new JSONArray(val);
                diskInfoList.clear();
                diskTypeList.clear();
                for (int i = 0;i < jsonArray.length();i++){
                    JSONObject room = jsonArray.optJSONObject(i);
                    Diskinfo  diskinfo = new Diskinfo();
                    diskinfo.setDiskPort(room.optInt("id"));
                    diskinfo.setDiskStat(room.optInt("stat"));
                    diskinfo.setDiskAvlCap(room.optDouble("avl"));
                    diskinfo.setDiskTotalCap(room.optDouble("total"));
                    diskInfoList.add(diskinfo);
                    diskTypeList.add(room.optInt("devType"));
                }
                // Called from onCreate and from the LiveData observer, so the list and adapter may
                // not exist yet.
                if(recyclerView != null && recyclerView.getAdapter() != null){
                    recyclerView.getAdapter().notifyDataSetChanged();
                }
            }catch (Exception e){
            }
        }
    }

    class Adapter extends RecyclerView.Adapter<ViewHolder>{

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without a parent; the layout manager override supplies full-width params.
            View view = View.inflate(NvrStorageManagerActivity.this,R.layout.myls_nvr_storage_item_layout,null);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.setData(position);
        }

        @Override
        public int getItemCount() {
            return diskInfoList.size();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView panNumberTextView;
        private TextView exceptionTextView;
        private ProgressBar progressBar;
        private TextView leftoverTextView;
        private TextView totalTextView;
        private ImageView chooseImageView;

        private TextView typeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            panNumberTextView = itemView.findViewById(R.id.pan_number);
            exceptionTextView = itemView.findViewById(R.id.exception);
            leftoverTextView = itemView.findViewById(R.id.leftover);
            totalTextView = itemView.findViewById(R.id.total);
            progressBar = itemView.findViewById(R.id.capacity_progressbar);
            typeTextView = itemView.findViewById(R.id.type);
            chooseImageView = itemView.findViewById(R.id.choose_status);
            // The listener is set once per holder and reads the position from the tag set in
            // setData, so a recycled row uses its current position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isChooseStatus){
                        if(v.getTag() instanceof Integer){
                            int position = (int) v.getTag();
                            if(diskTypeList.get(position) == 1){//SD卡不允许格式化
                                showMessage(R.string.not_support_format_sdcard);
                                return;
                            }
                            // Toggles this row in the selection; only the changed row is redrawn.
                            chooseUtils.action(position);
                            recyclerView.getAdapter().notifyItemChanged(position);
                        }
                    }
                }
            });
        }

        public void setData(int position){
            itemView.setTag(position);
            Diskinfo diskinfo = diskInfoList.get(position);
            if(diskinfo != null){
                chooseImageView.setVisibility(isChooseStatus ? View.VISIBLE : View.GONE);
                chooseImageView.setImageResource(chooseUtils.isChoose(position) ? R.mipmap.checkbox_check : R.mipmap.checkbox_normal);
                panNumberTextView.setText(getString(R.string.storage_number)+": "+diskinfo.getDiskPort());
                // stat 0 shows the unmounted badge and 3 the exception badge; any other value
                // hides the badge.
                if(diskinfo.getDiskStat() == 0){//未挂载
                    exceptionTextView.setText(R.string.storage_unmount);
                    exceptionTextView.setBackgroundResource(R.drawable.nvr_storage_hint2);
                    exceptionTextView.setVisibility(View.VISIBLE);
                }else if(diskinfo.getDiskStat() == 3){//异常
                    exceptionTextView.setText(R.string.card_excpetion);
                    exceptionTextView.setBackgroundResource(R.drawable.nvr_storage_hint);
                    exceptionTextView.setVisibility(View.VISIBLE);
                }else {
                    exceptionTextView.setVisibility(View.GONE);
                }
                double av = diskinfo.getDiskAvlCap();
                double total = diskinfo.getDiskTotalCap();
                StringBuilder strb = new StringBuilder();
                strb.append(getString(R.string.card_active)).append(": ");
                // A total of 0 shows "-/-" and an empty bar instead of dividing by zero.
                if(total == 0){
                    leftoverTextView.setText(strb
                            .append("-/-").toString());
                    // The animated setProgress overload exists only from API 24 (N), so older
                    // systems set the value without animation.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                        progressBar.setProgress(0);
                    }else {
                        progressBar.setProgress(0, true);
                    }
                    totalTextView.setText("");
                    return;
                }
                leftoverTextView.setText(strb.append(Formatter.formatFileSize(NvrStorageManagerActivity.this, g2Bytes(av))).toString());
                strb.setLength(0);
                totalTextView.setText(strb.append('/').append(Formatter.formatFileSize(NvrStorageManagerActivity.this, g2Bytes(total))).toString());
                // Used percentage, truncated. For example avl 200 and total 1000 gives 100 - 20 =
                // 80, which selects the large-usage drawable.
                int progress = 100 - (int) ((av / total) * 100);
                if(progress >= 80){
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(NvrStorageManagerActivity.this,R.drawable.storage_progress_large));
                }else {
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(NvrStorageManagerActivity.this,R.drawable.send_progress_bg));
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
                    progressBar.setProgress(progress);
                }else {
                    progressBar.setProgress(progress, true);
                }
            }
        }

        /**
         * Multiplies by 1,000,000 for Formatter.formatFileSize. For example 1000 becomes
         * 1,000,000,000 bytes.
         */
        private long g2Bytes(double val){
            return (long) (val * 1E06);
        }
    }
}
