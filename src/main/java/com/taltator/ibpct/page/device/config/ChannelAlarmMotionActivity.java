/*
 * Channel motion-detection alarm screen that adds a linkage configuration row, which opens
 * ChannelLinkConfigActivity for the motion event endpoint, and supplies its own layout through
 * layoutId().
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.GeneralAlarmMotionDetectionActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltator.ibpct.R;

public class ChannelAlarmMotionActivity extends GeneralAlarmMotionDetectionActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context,ChannelAlarmMotionActivity.class));
    }
    private View linkageConfigurationView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The row is looked up after super.onCreate. findViewById returns null if the view set by
        // then lacks that id, and the listener call would then fail.
        super.onCreate(savedInstanceState);
        linkageConfigurationView = findViewById(R.id.linkage_configuration);
        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelLinkConfigActivity.start(ChannelAlarmMotionActivity.this,"/api/event/motion");
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_channel_alarm_motion;
    }
}
