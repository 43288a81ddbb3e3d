/*
 * Adds a channel picker to the inherited record-plan screen and hides that screen's encoding-type
 * row. The channel is shown 1-based but stored 0-based in deviceConfig under a fixed key. On first
 * open the device's stored value is read, or written as "0" if absent. The number of choices comes
 * from the bound-device record in the Room database, observed asynchronously. Picking a channel
 * writes the new index and calls deviceConfig.refresh with a spinner, and showContent re-sets the
 * label from currentChannelPosition.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

public class NvrLocalStorageVideoPlanActivity extends RecordPlanActivity {

    private View channelView;

    private TextView channelValueView;
    /**
     * Displayed channel number, 1-based, so a stored "0" shows as 1.
     */
    private int currentChannelPosition = 1;

    private ListOptionsDialogFragment optionsDialogFragment;

    /**
     * Until the bound-device record arrives this stays 4; after that it is the size of that
     * record's channel list.
     */
    private int channelSize = 4;

    public static void start(Context context) {
        context.startActivity(new Intent(context,NvrLocalStorageVideoPlanActivity.class));
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_nvr_local_storage_video_plan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏视频编码选项
        ((View) findViewById(R.id.encoding_type).getParent()).setVisibility(View.GONE);

        // Only starts observing, so if the row is tapped before the record loads the dialog still
        // offers the default four options.
        getChannelSize();
        channelView = findViewById(R.id.channel_position);
        channelValueView = findViewById(R.id.channel_value);
        channelValueView.setText(""+currentChannelPosition);
        if(deviceConfig != null){
            final int configCh = -2147483547;
            String channelStr = deviceConfig.querySubAttr(configCh, "");
            KLog.d("debug channelStr = "+channelStr);
            // No stored channel: writes currentChannelPosition-1, i.e. "0", so the device holds
            // channel 1.
            if(TextUtils.isEmpty(channelStr)){//未设置默认配置1
                deviceConfig.setting(configCh, (currentChannelPosition-1)+"");
            }else {//使用设备上的配置
                try {
                    // A stored "2" displays as 3; if the text is not a number the default of 1 is
                    // kept.
                    currentChannelPosition = Integer.parseInt(channelStr)+1;
                }catch (Exception e){
                    e.printStackTrace();
                }
                channelValueView.setText(String.valueOf(currentChannelPosition));
            }
        }

        channelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(deviceConfig == null){
                    return;
                }

                // The dialog and its listener are created once and reused for every tap.
                if(optionsDialogFragment == null){
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int position, int requestCode) {
                            // Dialog positions are 0-based, so choosing the option labelled "3"
                            // arrives as 2, writes "2" and displays 3.
                            currentChannelPosition = position+1;
                            final int configCh = -2147483547;
                            deviceConfig.setting(configCh,position+"");
                            showLoading();
                            // The label is not changed here; showContent rewrites it from
                            // currentChannelPosition.
                            deviceConfig.refresh(deviceConfigUrl());
                        }
                    });
                }
                List<String> optionList = new ArrayList<>();
                for (int i =1;i<= channelSize;i++){
                    optionList.add(i+"");
                }
                // Options are the strings "1" to channelSize; the current channel is passed as
                // text to mark the selection.
                optionsDialogFragment.setOptionsList(optionList,currentChannelPosition+"");
                optionsDialogFragment.show(getSupportFragmentManager(),"set_ch");
            }
        });

    }

    private void getChannelSize() {
        AppDatabaseIml.getInstance().getAppDatabase().deviceDao().
                liveDataBindDevice(Repository.getInstance().getCurrentLoginUserId(),
                        deviceConfigViewModel.getDeviceId()).observe(this, new Observer<BindDeviceInfo>() {
            @Override
            public void onChanged(BindDeviceInfo bindDeviceInfo) {
                // A missing record or channel list leaves the previous count unchanged.
                if(bindDeviceInfo == null || bindDeviceInfo.channelInfoList == null){
                    return;
                }
                channelSize = bindDeviceInfo.channelInfoList.size();
            }
        });
    }

    @Override
    public void showContent() {
        // channelValueView is assigned only after super.onCreate returns, so an earlier call must
        // skip the label.
        if(channelValueView != null){
            channelValueView.setText(""+currentChannelPosition);
        }
        super.showContent();
    }

    @Override
    public boolean isNvr() {
        return true;
    }
}
