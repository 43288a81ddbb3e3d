/*
 * Shows a camera's SD card state and local storage options and lets the user change some of them.
 * showContent enables rows from isSubMenuEnable codes and shows the card type from a
 * sub-attribute. From a JSON attribute read with queryAttr, it derives the status text, a
 * used/total capacity string and a usage bar. The coverage switch, the format action and the
 * card-type picker each call showLoading, set isWaitSettingBack and send deviceConfig.setting on
 * their own key. Format and card type go through dialogs that are created on first use and reused
 * afterwards, while two other rows only open further storage screens.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IPCDeviceLocalStorageActivity extends BaseDeviceConfigActivity {
    //卡类型
    private View cardTypeLayout;
    private TextView cardTypeTextView;
    //存储状态
    private View storageStateLayout;
    private TextView storageStateTextView;
    //格式化SD卡
    private TextView cardFormatTextView;
    //存储容量
    private ProgressBar capacityProgressbar;
    private TextView capacityTextView;
    //录像计划
    private View videoPlanLayout;
    //高级配置
    private View advancedConfigurationLayout;
    //视频覆盖策略
    private MySwitchView cruiseCoverageSwitch;

    //弹框
    private WarningDialogFragment warningDialogFragment;
    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Opens the screen with no extras.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,IPCDeviceLocalStorageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_device_local_storage);
        //设置背景
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    @Override
    public void showContent(){
        // Nothing is refreshed until deviceConfig exists.
        if(deviceConfig==null){
            return;
        }

        boolean canShow = isCanShow(deviceConfig.isSubMenuEnable(-2147483555));
        videoPlanLayout.setEnabled(canShow);
        canShow = isCanShow(deviceConfig.isSubMenuEnable(-2147483554));
        ((ViewGroup)cruiseCoverageSwitch.getParent()).getChildAt(0).setEnabled(canShow);
        cruiseCoverageSwitch.setEnabled(canShow);
        canShow = isCanShow(deviceConfig.isSubMenuEnable(-2147483553));
        advancedConfigurationLayout.setEnabled(canShow);
        canShow = isCanShow(deviceConfig.isSubMenuEnable(-2147483556));
        cardTypeLayout.setEnabled(canShow);

        // The card-type attribute is a JSON object whose "current" string is displayed; empty text
        // or malformed JSON leaves the previous text in place.
        String attr = deviceConfig.querySubAttr(-2147483556,"");
        if(!TextUtils.isEmpty(attr)){
            try {
                JSONObject object = new JSONObject(attr);
                String current = object.optString("current");
                cardTypeTextView.setText(current);
            }catch (JSONException e){

            }
        }
        // Card status comes from queryAttr rather than querySubAttr, as one JSON object holding
        // the status, the available and total capacity, and whether formatting is allowed.
        attr = deviceConfig.queryAttr(1073741837,"");
        if(!TextUtils.isEmpty(attr)){
            try {
                JSONObject object = new JSONObject(attr);
                int status = object.optInt("tfCardStat");
                double sd_free = object.optDouble("tfCardAvlCap");
                double sd_all = object.optDouble("tfCardTotalCap");
                //存储状态做个逻辑处理
                if(status==2 && sd_all>0){
                    status = 0;
                }
                try {
                    storageStateTextView.setText(getSDCardStatus(status));
                    // optBoolean yields false when the field is missing, which disables the format
                    // action.
                    boolean isEnable = object.optBoolean("tfCardStatEnable");
                    cardFormatTextView.setEnabled(isEnable);
                }catch (Exception e){

                }
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.card_active));
                // A total of zero shows "-/-" and an empty bar, which also keeps the division
                // below from dividing by zero.
                if(sd_all==0){
                    builder.append("-/-");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capacityProgressbar.setProgress(0,true);
                    }else{
                        capacityProgressbar.setProgress(0);
                    }
                }else{
                    // Both capacities are multiplied by 10^9 and rounded, and formatFileSize then
                    // treats the results as byte counts.
                    builder.append(Formatter.formatFileSize(IPCDeviceLocalStorageActivity.this,Math.round(sd_free*1000*1000*1000))).append( '/');
                    builder.append(Formatter.formatFileSize(IPCDeviceLocalStorageActivity.this,Math.round(sd_all*1000*1000*1000)));
                    // Used share is 100 minus the truncated free percentage: 12.5 free of 64 gives
                    // 19.53, truncated to 19, so percent is 81, which selects the large-usage
                    // drawable because it is at or above 80.
                    int percent = 100 - (int) (sd_free / sd_all * 100);
                    if(percent>=80){
                        capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this,R.drawable.storage_progress_large));
                    }else{
                        capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this,R.drawable.send_progress_bg));
                    }
                    // Animated progress needs API 24; older systems set the progress directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        capacityProgressbar.setProgress(percent,true);
                    }else{
                        capacityProgressbar.setProgress(percent);
                    }
                }
                capacityTextView.setText(builder.toString());
            }catch (Exception e){

            }
        }
        attr = deviceConfig.querySubAttr(-2147483554,"");
        // The switch is checked only when the attribute is exactly "1".
        cruiseCoverageSwitch.setCheckedStatus(TextUtils.equals(attr,"1"));
    }

    /**
     * Maps the adjusted status to text: 0 means in use, 2 means no card, and any other value gives
     * the exception text.
     */
    private int getSDCardStatus(int status){
        if(status==0){
            return R.string.card_using;
        }else if(status==2){
            return R.string.card_none;
        }else{
            return R.string.card_excpetion;
        }
    }

    private void initView() {
        cardTypeLayout = findViewById(R.id.card_type_layout);
        storageStateLayout = findViewById(R.id.storage_state_layout);
        videoPlanLayout = findViewById(R.id.video_plan_layout);
        advancedConfigurationLayout = findViewById(R.id.advanced_configuration_layout);

        cardTypeTextView = findViewById(R.id.card_type);
        storageStateTextView = findViewById(R.id.storage_state);
        capacityTextView = findViewById(R.id.capacity);
        cardFormatTextView = findViewById(R.id.card_format);
        capacityProgressbar = findViewById(R.id.capacity_progressbar);
        cruiseCoverageSwitch = findViewById(R.id.cruise_coverage);


        videoPlanLayout.setOnClickListener(view->{
            LocalStorageVideoPlanActivity.start(IPCDeviceLocalStorageActivity.this);
        });

        advancedConfigurationLayout.setOnClickListener(view->{
            LocalStorageAdvancedConfigurationActivity.start(IPCDeviceLocalStorageActivity.this);
        });

        // Unlike the card-type row, this switch sends its value as "1" or "0" without consulting
        // isCanSetting.
        cruiseCoverageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(deviceConfig!=null){
                    showLoading();
                    isWaitSettingBack=true;
                    deviceConfig.setting(-2147483554, isChecked?"1":"0");
                }
            }
        });

        cardFormatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are built once and reused on every later tap.
                if(warningDialogFragment==null){
                    warningDialogFragment =new WarningDialogFragment("",getString(R.string.card_format_tips));
                    warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            // Confirming closes the dialog first, then sends an empty value to the
                            // format key if deviceConfig still exists.
                            warningDialogFragment.dismiss();
                            if(deviceConfig==null){
                                return;
                            }

                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483552,"");
                        }
                    });
                }
                warningDialogFragment.show(getSupportFragmentManager(),"format_sd");
            }
        });
        cardTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig!=null){
                    // The picker opens only when isCanSetting accepts this key's code.
                    if(isCanSetting(deviceConfig.isSubMenuEnable(-2147483556))){
                        if(optionsDialogFragment==null){
                            optionsDialogFragment = new ListOptionsDialogFragment();
                            optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                                @Override
                                public void onOption(int option,int channelMask) {
                                    showLoading();
                                    isWaitSettingBack = true;
                                    deviceConfig.setting(-2147483556,String.valueOf(option));
                                }
                            });
                        }
                        // Options are rebuilt on each open from the attribute's "array" and
                        // "current". If "array" is missing, getJSONArray throws and the dialog is
                        // not shown, and with an empty attribute nothing happens.
                        String attr = deviceConfig.querySubAttr(-2147483556,"");
                        if(!TextUtils.isEmpty(attr)){
                            try {
                                JSONObject object = new JSONObject(attr);
                                String current = object.optString("current");
                                JSONArray array = object.getJSONArray("array");
                                List<String> list = new ArrayList<>();
                                for (int i=0;i<array.length();i++){
                                    list.add(array.optString(i));
                                }

                                optionsDialogFragment.setOptionsList(list,current );
                                optionsDialogFragment.show(getSupportFragmentManager(),"ch_sdk");
                            }catch (JSONException e){
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public String deviceConfigUrl() {
        // Path of the endpoint this screen's storage settings belong to, returned to the base
        // activity.
        return "/api/storage/regular-record-property";
    }
}
