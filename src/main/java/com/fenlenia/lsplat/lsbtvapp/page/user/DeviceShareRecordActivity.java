/*
 * Hosts two fragment tabs, one for received shares and one for the share record, in a single frame
 * under a custom header, and switches between them from two title texts. The optional intent extra
 * picks the first tab: only a value equal to SHARE_RECORD_FG opens the record tab, and any other
 * value or no extra opens the receiver tab. Both fragment tags are registered before either is
 * shown. leftMenu and rightMenu mirror each other, restyling both titles and showing the matching
 * fragment.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class DeviceShareRecordActivity extends HsBaseActivity {
    public static final String SHARE_RECEIVER_FG = "receiver_ga";
    public static final String SHARE_RECORD_FG = "record_ga";


    /**
     * Intent extra key read in onCreate; its value is compared only against SHARE_RECORD_FG.
     */
    public static final String FIRST_SHOW_TYPE_KEY = "show_k";

    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceShareRecordActivity.class);
        context.startActivity(intent);
    }

    /**
     * For example, start(context, SHARE_RECORD_FG) opens on the record tab, while start(context,
     * SHARE_RECEIVER_FG) or any other string opens on the receiver tab.
     */
    public static void start(Context context, String firstShowType) {
        Intent intent = new Intent(context, DeviceShareRecordActivity.class);
        intent.putExtra(FIRST_SHOW_TYPE_KEY, firstShowType);
        context.startActivity(intent);
    }

    private AppCompatTextView leftMenuAppCompatTextView, rightMenuAppCompatTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These setters run before super.onCreate, so the values already exist when the base
        // onCreate runs.
        setSupportSpringScroll(false);
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_share_record);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setVisibility(View.GONE);
        findViewById(R.id.left_back_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        leftMenuAppCompatTextView = findViewById(R.id.left_title_content);
        rightMenuAppCompatTextView = findViewById(R.id.right_title_content);

        // Both tags must be defined before leftMenu or rightMenu calls showFragment with them,
        // which happens just below.
        getFragmentLayout().defineFragment(SHARE_RECEIVER_FG, ShareReceiverFragment.class);
        getFragmentLayout().defineFragment(SHARE_RECORD_FG, ShareRecordFragment.class);
        Intent intent = getIntent();
        if (null != intent && intent.hasExtra(FIRST_SHOW_TYPE_KEY)) {
            String showType = intent.getStringExtra(FIRST_SHOW_TYPE_KEY);
            if (TextUtils.equals(showType, SHARE_RECORD_FG)) {
                rightMenu();
            } else {
                leftMenu();
            }
        } else {
            leftMenu();
        }
        // Click listeners are attached after the first tab is chosen, so the initial selection is
        // applied directly rather than through a click.
        leftMenuAppCompatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftMenu();
            }
        });

        rightMenuAppCompatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightMenu();
            }
        });
    }

    /**
     * 左侧收到的分享
     */
    private void leftMenu() {
        // The selected title gets level 2 and red text, and the other gets level 1 and the normal
        // menu color; rightMenu applies the same pair reversed.
        setImageLevel(leftMenuAppCompatTextView, 2, 3);
        setImageLevel(rightMenuAppCompatTextView, 1, 3);
        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(DeviceShareRecordActivity.this, R.color.red));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(DeviceShareRecordActivity.this, R.color.play_menu_text_color));
        getFragmentLayout().showFragment(SHARE_RECEIVER_FG);
    }

    /**
     * 右侧分享记录
     */
    private void rightMenu() {
        setImageLevel(leftMenuAppCompatTextView, 1, 3);
        setImageLevel(rightMenuAppCompatTextView, 2, 3);
        leftMenuAppCompatTextView.setTextColor(ContextCompat.getColor(DeviceShareRecordActivity.this, R.color.play_menu_text_color));
        rightMenuAppCompatTextView.setTextColor(ContextCompat.getColor(DeviceShareRecordActivity.this, R.color.red));
        getFragmentLayout().showFragment(SHARE_RECORD_FG);
    }

    /**
     * Every tag maps to share_record_frame, so both fragments share one container.
     */
    @Override
    public int defineFragmentLayoutID(String fragTag) {
        return R.id.share_record_frame;
    }
}
