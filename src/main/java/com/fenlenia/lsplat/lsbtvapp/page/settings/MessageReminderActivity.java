/*
 * Shows and edits the push message settings stored by PushMessageManager: the show-messages
 * switch, the sound and vibration prompts, the reminder frequency, and the quiet period (all day
 * or a custom start and end time). Each handler writes one setting to the manager and then calls
 * showContent, which re-reads every setting and redraws the whole screen. The frequency choice
 * goes through ListOptionsDialogFragment and comes back in onOption, tagged with a request code. A
 * custom period is chosen in CustomPeriodDialogFragment, and the screen refreshes in
 * toCustomPeriodSure. The PushMessageViewModel observer also hides the loading indicator and
 * refreshes whenever the push switch LiveData changes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.settings.PushMessageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.CustomPeriodDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.TimeUtils;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.cache.PushMessageManager;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

public class MessageReminderActivity extends HsBaseActivity implements CustomPeriodDialogFragment.CustomPeriodListener, ListOptionsDialogFragment.OptionsListener {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MessageReminderActivity.class));
    }

    private CustomPeriodDialogFragment customPeriodDialog;
    private TextView startTime;
    private TextView endTime;
    private ImageView noInterruptionsThroughoutTheDay;
    private ImageView customPeriod;
    private View noInterruptionsThroughoutTheDayLayout;
    private View customPeriodLayout;
    private MySwitchView showMessageSwitch;
    private ImageView soundPrompt;
    private View soundPromptLayout;
    private ImageView vibrationPrompt;
    private View vibrationPromptLayout;
    private TextView messageReminderFrequency;
    private View messageReminderFrequencyLayout;
    private ListOptionsDialogFragment optionsDialogFragment;
    /**
     * Request code passed to the options dialog; onOption ignores results that carry any other
     * code.
     */
    private final static int MESSAGE_REMINDER_FREQUENCY = 0x243;

    private PushMessageViewModel pushMessageViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_reminder);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.message_reminder);
        initView();
        // Unlike the other settings screens, this view model is obtained without
        // CustomViewModelFactory.
        pushMessageViewModel = ViewModelProviders.of(this).get(PushMessageViewModel.class);
        pushMessageViewModel.getPushSwitchLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                showContent();
            }
        });
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    private void initView() {
        showMessageSwitch = findViewById(R.id.show_message_switch);
        soundPromptLayout = findViewById(R.id.sound_prompt_layout);
        vibrationPromptLayout = findViewById(R.id.vibration_prompt_layout);
        messageReminderFrequencyLayout = findViewById(R.id.message_reminder_frequency_layout);
        noInterruptionsThroughoutTheDayLayout = findViewById(R.id.no_interruptions_throughout_the_day_layout);
        customPeriodLayout = findViewById(R.id.custom_period_layout);
        soundPrompt = findViewById(R.id.sound_prompt);
        vibrationPrompt = findViewById(R.id.vibration_prompt);
        messageReminderFrequency = findViewById(R.id.message_reminder_frequency);
        noInterruptionsThroughoutTheDay = findViewById(R.id.no_interruptions_throughout_the_day);
        customPeriod = findViewById(R.id.custom_period);
        startTime = findViewById(R.id.start_time);
        endTime = findViewById(R.id.end_time);

        // Writes the new switch state inside the posted runnable, then sleeps 5000 ms before
        // dismissing the loading indicator, so the indicator stays up for at least that long after
        // the write.
        showMessageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showLoading();
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        PushMessageManager.getInstance().setShowPushMessage(isChecked);
                        try {
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dismissLoading();
                    }
                }, 1);
            }
        });

        // Flips the stored flag and redraws the screen; the sound prompt mark follows the stored
        // value, not a local copy.
        soundPromptLayout.setOnClickListener(v -> {
            boolean isVoiceWhenPush = PushMessageManager.getInstance().isVoiceWhenPush();
            PushMessageManager.getInstance().setPlayVoiceWhenPush(!isVoiceWhenPush);
            showContent();
        });

        vibrationPromptLayout.setOnClickListener(v -> {
            boolean isVibrationWhenPush = PushMessageManager.getInstance().isVibrationWhenPush();
            PushMessageManager.getInstance().setVibrationWhenPush(!isVibrationWhenPush);
            showContent();
        });

        // The dialog is created once and reused, and the request code is set again before each
        // show. The option labels must stay in the same order as rateArray in onOption.
        messageReminderFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsDialogFragment == null) {
                    optionsDialogFragment = new ListOptionsDialogFragment();
                    optionsDialogFragment.setListener(MessageReminderActivity.this);
                }
                optionsDialogFragment.setRequestCode(MESSAGE_REMINDER_FREQUENCY);
                List<String> options = new ArrayList<>();
                options.add("10S");
                options.add("20S");
                // The current label, such as "10S", is passed as the preselected option. It
                // matches an option string because showContent writes pushRate() followed by "S".
                optionsDialogFragment.setOptionsList(options, messageReminderFrequency.getText().toString());
                optionsDialogFragment.show(getSupportFragmentManager(), "options");
            }
        });

        // After setAllTimeNothing, showContent draws the all-day mark or the custom period mark
        // according to isCustomTime.
        noInterruptionsThroughoutTheDayLayout.setOnClickListener(v -> {
            PushMessageManager.getInstance().setAllTimeNothing();
            showContent();
        });
        customPeriodLayout.setOnClickListener(v -> customPeriodDialog());
        showContent();
    }

    /**
     * getCustomTime fills the two-slot array with the start time at index 0 and the end time at
     * index 1, and both are formatted with TimeUtils.generateTime. Exactly one of the two quiet
     * period marks is visible; INVISIBLE keeps the hidden one's space so the rows do not shift.
     */
    private void showContent() {
        long[] times = new long[2];
        PushMessageManager.getInstance().getCustomTime(times);
        startTime.setText(TimeUtils.generateTime(times[0]));
        endTime.setText(TimeUtils.generateTime(times[1]));
        if (PushMessageManager.getInstance().isCustomTime()) {
            customPeriod.setVisibility(View.VISIBLE);
            noInterruptionsThroughoutTheDay.setVisibility(View.INVISIBLE);
        } else {
            customPeriod.setVisibility(View.INVISIBLE);
            noInterruptionsThroughoutTheDay.setVisibility(View.VISIBLE);
        }
        showMessageSwitch.setCheckedStatus(PushMessageManager.getInstance().isShowPushMessage());

        if (PushMessageManager.getInstance().isVoiceWhenPush()) {
            soundPrompt.setVisibility(View.VISIBLE);
        } else {
            soundPrompt.setVisibility(View.INVISIBLE);
        }

        if (PushMessageManager.getInstance().isVibrationWhenPush()) {
            vibrationPrompt.setVisibility(View.VISIBLE);
        } else {
            vibrationPrompt.setVisibility(View.INVISIBLE);
        }

        // For example, a stored rate of 20 is shown as "20S".
        messageReminderFrequency.setText(PushMessageManager.getInstance().pushRate() + "S");
    }

    /**
     * Created lazily and reused; no listener is set on it here.
     */
    private void customPeriodDialog() {
        if (customPeriodDialog == null) {
            customPeriodDialog = new CustomPeriodDialogFragment();
        }
        customPeriodDialog.show(getSupportFragmentManager(), "pushRateDialog");
    }

    @Override
    public void toCustomPeriodSure() {
        showContent();
    }

    @Override
    public void onOption(int position, int requestCode) {
        if (requestCode == MESSAGE_REMINDER_FREQUENCY) {
            // The index maps the dialog's choice to seconds in list order: position 0 gives 10 and
            // position 1 gives 20, which showContent then shows as "20S".
            final int[] rateArray = {10, 20};
            PushMessageManager.getInstance().setPushRate(rateArray[position]);
            showContent();
        }
    }
}
