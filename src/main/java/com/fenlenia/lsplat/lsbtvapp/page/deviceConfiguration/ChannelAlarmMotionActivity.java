/*
 * A channel motion detection alarm screen that reuses its parent's motion screen with its own
 * layout and adds a linkage configuration entry, which opens the channel link screen for the
 * "/api/event/motion" endpoint.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;

public class ChannelAlarmMotionActivity extends GeneralAlarmMotionDetectionActivity {

    private View linkageConfigurationView;

    public static void start(Context context) {
        // Starts the screen with a plain intent that carries no extras.
        Intent intent = new Intent(context, ChannelAlarmMotionActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must contain R.id.linkage_configuration, otherwise findViewById returns
        // null before the listener is set.
        linkageConfigurationView = findViewById(R.id.linkage_configuration);
        linkageConfigurationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelLinkConfigActivity.start(ChannelAlarmMotionActivity.this, "/api/event/motion");
            }
        });
    }

    @Override
    public int layoutId() {
        return R.layout.activity_channel_alarm_motion;
    }
}
