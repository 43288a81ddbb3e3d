/*
 * Shows a cloud storage introduction screen from its layout with the shared title bar hidden; the
 * views are looked up, and only the back image gets behaviour, closing the activity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class CloudStorageIntroductionPageActivity extends HsBaseActivity {

    /**
     * Launches with no extras, since the screen takes no device input.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CloudStorageIntroductionPageActivity.class);
        context.startActivity(intent);
    }

    private ImageView deviceImageView;
    private TextView deviceNameTextView;
    private TextView cloudServicesStateTextView;
    private TextView activateNowSmallTextView;
    private TextView activateNowBigTextView;
    private ImageView commandBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_introduction_page);
        // The layout provides its own back control in place of the base title bar.
        getCustomTitleView().setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        deviceImageView = findViewById(R.id.device_imageview);
        deviceNameTextView = findViewById(R.id.device_name);
        cloudServicesStateTextView = findViewById(R.id.cloud_services_state);
        activateNowSmallTextView = findViewById(R.id.activate_now_small);
        activateNowBigTextView = findViewById(R.id.activate_now_big);
        commandBack = findViewById(R.id.command_back);
        // Tapping back finishes the activity and returns to the previous screen in the task.
        commandBack.setOnClickListener(v -> {
            finish();
        });
    }

}
