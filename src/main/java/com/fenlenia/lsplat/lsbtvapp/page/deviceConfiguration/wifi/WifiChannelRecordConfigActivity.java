/*
 * Sets up a screen with a custom status bar, root background and title bar color, then looks up
 * two layouts and two text views from its layout. onCreate sets the status colors before
 * super.onCreate, inflates the layout, recolors the root and title views, and calls initView last.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * 设备配置-录像设置
 */
public class WifiChannelRecordConfigActivity extends HsBaseActivity implements View.OnClickListener{

    private RelativeLayout smartRecordRel, recordTimeRel;
    private AppCompatTextView smartRecordTxt,recordTimeTxt;

    public static void start(Context context) {
        context.startActivity(new Intent(context, WifiChannelRecordConfigActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status colors are set before super.onCreate; the root view and title bar get the
        // matching background only after setContentView.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_channel_record_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_channel_record_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
    }

    /**
     * findViewById needs the layout that setContentView inflated, which is why initView runs last
     * in onCreate.
     */
    private void initView(){
        smartRecordTxt = findViewById(R.id.smartRecordTxt);
        recordTimeTxt = findViewById(R.id.recordTimeTxt);
        recordTimeRel = findViewById(R.id.recordTimeRel);
        smartRecordRel = findViewById(R.id.smartRecordRel);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recordTimeRel){

        } else if (id == R.id.smartRecordRel){

        }
    }
}
