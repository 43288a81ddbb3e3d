/*
 * Runs recorded-video playback on top of the player view from BasePlayFragment. Controls send
 * commands through getHsMediaPlayerView().action(code, value), and player callbacks
 * (onPlayerStateChange, playbackSearchRecordFiles, playbackProcess, playbackRate) write back into
 * a portrait and a landscape timer shaft bar, the time labels and the speed views, which are
 * always updated as a pair. currentDateCalendar is the shared selected moment: the day arrows,
 * both date pickers and progress callbacks all write it, and showDate renders it. Days that have
 * recordings in a month are fetched by a WorkManager job and handed to the pickers as a
 * 31-character 0/1 string. An observed ad list drives a single banner, and orientation changes
 * swap the menu sets and then replay the cached record files and play time.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.HorizontalPlaybackDateTimePickerDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.PlaybackDateTimePickerDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.PlaybackRecordTypeChooseDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.SelectSpeedMultiplierFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.ChooseDeviceToPlayActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomDispatchMotionEventLinearLayout;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.lsbtvapp.view.VerticalSeekBar;
import com.fenlenia.lsplat.lsbtvapp.view.timebar.TimerShaftBar;
import com.fenlenia.lsplat.lsbtvapp.view.timebar.TimerShaftRegionItem;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.worker.DeviceSDKWork;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomePlaybackFragment extends BasePlayFragment {

    /**
     * Holds a string resource id, not a numeric type code. It is shown directly as the label text,
     * mapped to a dialog position and player value by recordRes2TypeValue, and chooses the
     * fileType table in getRecordMonthDay. It is overwritten both by the user's choice and by
     * currentPlaybackFileType.
     */
    private int currentRecordType = R.string.all_type_event;

    //portrait
    private CustomDispatchMotionEventLinearLayout rootView;
    private CustomTitleView customTitleView;
    //opt
    private View syncCtrlLayout;
    private AppCompatTextView mainMenuRateTextView;
    private AppCompatTextView mainMenuPlayCtrlTextView;
    /**
     * The portrait and landscape bars mirror each other: every reset, zoom, item list and play
     * time below is applied to both, so a change made to only one would leave them out of step
     * after rotation.
     */
    private TimerShaftBar timerShaftBar;

    //landscape
    private View landscapeLayoutView;
    private View landscapeScreenSwitchLayoutView;
    private TimerShaftBar timerShaftBarLandscape;

    //timer shaft zoom
    private VerticalSeekBar timeBarSeekBar;
    private View timeBarZoomAfterView;
    private View timeBarZoomView;
    private View timeBarZoomLayoutView;

    private VerticalSeekBar timeBarLandscapeSeekBar;
    private View timeBarZoomAfterLandscapeView;
    private View timeBarZoomLandscapeView;
    private View timeBarZoomLayoutLandscapeView;

    private TextView currentTimeTextView;
    private TextView currentPlayTimeTextView;
    private TextView currentRecordTypeTextView;

    //landscape
    private View landscapeCloseItemView;
    private View landscapeCloseAllView;
    private View landscapeMainMenuLayoutView;
    private View landscapeSwitchSpeedView;
    private ImageView landscapePauseView;
    private ImageView landscapeRateImageView;
    private TextView landscapeSwitchSpeed16TextView;
    private TextView landscapeSwitchSpeed8TextView;
    private TextView landscapeSwitchSpeed4TextView;
    private TextView landscapeSwitchSpeed2TextView;
    private TextView landscapeSwitchSpeed1TextView;
    private TextView landscapeSwitchSpeed12TextView;
    private TextView landscapeSwitchSpeed14TextView;
    private TextView landscapeSwitchSpeed18TextView;

    private TextView landscapePlayTimeTextView;
    private View screenshotLandView;
    private ImageView recordLandView;
    private ImageView voiceImageLandView;
    private TextView streamTextLandView;
    private View landscapeSwitchScreenView;
    private View cloudView;

    /**
     * The three dialogs are created lazily on first use and then reused, so their listeners are
     * attached only once.
     */
    private PlaybackDateTimePickerDialogFragment playbackDatePickerDialogFragment;
    private PlaybackRecordTypeChooseDialogFragment playbackRecordTypeChooseDialogFragment;
    private HorizontalPlaybackDateTimePickerDialogFragment horizontalPlaybackDateTimePickerDialogFragment;

    //if portrait is false, need land data ui
    private boolean isPortrait = true;
    /**
     * True between ACTION_DOWN and ACTION_UP in landscape. landscapeHideWork returns early while
     * it is set, so the menu cannot hide under the user's finger.
     */
    private boolean isLandscapeAction = false;

    /**
     * The selected day and time. It is created in initView with the app locale and mutated in
     * place by the day arrows, the pickers, getTime and playbackProcess, so any click listener
     * that reads it depends on initView having run.
     */
    private Calendar currentDateCalendar;

    /**
     * Idle time after the last landscape touch before the landscape menu is hidden.
     */
    private static final long LANDSCAPE_SHOW_TIMEOUT = 5000;

    private SelectSpeedMultiplierFragment selectSpeedMultiplierFragment;
    /**
     * Full date-time pattern used for both time labels. The labels compare its output against
     * "00:00:00", which can only match the time part because the date part uses dashes.
     */
    private SimpleDateFormat zeroTimeFormat;

    //data
    private int currentRate = 1;

    /**
     * Gates the upload-log observer: progress values only toggle the loading indicator while this
     * is true, and any value other than 1 resets it to false.
     */
    private boolean isUploadLog = false;

    /**
     * Copy of the last ad list delivered by APPAdViewModel, replaced as a whole on each update.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    private FrameLayout bannerAdFrameLayout;
    private APPAdViewModel appAdViewModel;
    /**
     * Placement id of the banner currently loaded, or empty. The ad observer loads a new banner
     * only while this is empty.
     */
    private String ad1PlacementId = "";

    //portrait
    private View portraitMenuView;
    /**
     * The title view, portraitMenuView and portraitMainView are shown together in portrait and
     * hidden together in landscape by onConfigurationChanged.
     */
    private View portraitMainView;

    @SuppressLint("SimpleDateFormat")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_home_playback, null);
        // Uses the app-selected locale from LanguageManager rather than the system default,
        // matching the calendar and the short date format in showDate.
        zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", getDefaultLocal());
        // If the lookup throws, the stack trace is printed and bannerAdFrameLayout stays null;
        // showAD checks for that before building a banner.
        try {
            bannerAdFrameLayout = contentView.findViewById(R.id.ad_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPlayView(contentView);
        getHsMediaPlayerView().setSupportAutoConnect(false);
        initView(contentView);


        return contentView;
    }

    /**
     * Entry point from the ad observer. It builds a banner only when the container view was found
     * in the layout.
     */
    private void showAD(String placementId) {


        if (bannerAdFrameLayout != null) {


            showBannerAd(placementId);

        }
    }

    /**
     * Each call creates and adds a new banner view sized to the full screen width and 50 dp tall;
     * at a density of 3.0 that is 150 px. The listener ties the container's visibility to the
     * banner: it becomes visible when the banner shows, and it is hidden on close (after the
     * banner is removed from its parent) or when an auto refresh fails.
     */
    private void showBannerAd(String placementId) {

        ATBannerView bannerView = new ATBannerView(requireActivity());
        bannerView.setPlacementId(placementId);
        int screenWidth =
                getResources().getDisplayMetrics().widthPixels;
        int screenHeight =dip2px(50);

        FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(screenWidth, screenHeight);
        bannerView.setLayoutParams(params);
        bannerAdFrameLayout.addView(bannerView);
        bannerView.setBannerAdListener(new ATBannerListener(){
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerFailed(AdError adError) {
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                bannerAdFrameLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {

                if (bannerView!=null&&bannerView.getParent()!=null){
                    ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                    bannerAdFrameLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                bannerAdFrameLayout.setVisibility(View.GONE);

            }
        });
        bannerView.loadAd();
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating; 50 dp
     * at a density of 2.75 gives 137.5 + 0.5, which truncates to 138.
     */
    public int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @SuppressLint("FragmentLiveDataObserve")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is scoped to the activity, so every fragment of that activity sees the
        // same ad LiveData.
        appAdViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);

        // Observed with the view lifecycle owner, so updates stop when the view is destroyed and
        // resume with the latest list when a new view is created.
        appAdViewModel.getAppAdLiveData()
                .observe(getViewLifecycleOwner(), new Observer<List<AppAdPosition>>() {
                    @Override
                    public void onChanged(List<AppAdPosition> appAdPositions) {

                        appAdPositionList.clear();
                        if (appAdPositions!=null){
                            appAdPositionList.addAll(appAdPositions);
                        }

                        // Records whether any position in this update matched. A later update with
                        // no match tears the banner down even if one is already showing.
                        boolean isHasShowAD=false;
                        for (AppAdPosition adPosition:appAdPositionList){

                            // Only positions with this as_id show a banner. ad1PlacementId is set
                            // at the first match and cleared only when no position matches, so later
                            // updates don't load a second banner.
                            if (TextUtils.equals("100165",adPosition.getAs_id())){
                                isHasShowAD=true;
                                //暂时只取第一条广告
                                if (TextUtils.isEmpty(ad1PlacementId)){
                                    bannerAdFrameLayout.setVisibility(View.VISIBLE);
                                    ad1PlacementId = adPosition.getPlat_id();
                                    showAD(adPosition.getPlat_id());

                                }

                            }
                        }
                        // With no matching position, the placement id is cleared so that a future
                        // match loads a fresh banner, and removeAllViews drops any banner already
                        // added.
                        if (!isHasShowAD) {
                            ad1PlacementId = "";
                            bannerAdFrameLayout.removeAllViews();
                            bannerAdFrameLayout.setVisibility(View.GONE);
                        }

                    }
                });

        // Reacts only while isUploadLog is true: a value of 1 shows the loading indicator, and any
        // other value ends the upload state and hides it.
        getLoginViewModel().getUploadLogListenerLiveData().observe(getViewLifecycleOwner(), integer -> {
            if (isUploadLog) {
                if (integer == 1) {
                    showLoading();
                } else {
                    isUploadLog = false;
                    dismissLoading();
                }
            }

        });
    }

    /**
     * Looks up every portrait and landscape view and then wires their listeners. The click
     * handlers read fields such as currentDateCalendar and the dialogs lazily, so they rely on the
     * lookups above having succeeded.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView(View view) {

        rootView = view.findViewById(R.id.play_back_root_view);
        customTitleView = view.findViewById(R.id.title_view);
        portraitMenuView = view.findViewById(R.id.portrait_menu);
        portraitMainView = view.findViewById(R.id.main_menu);

        landscapeLayoutView = view.findViewById(R.id.landscape_menu);
        landscapeScreenSwitchLayoutView = view.findViewById(R.id.land_screen_switch_menu);
        landscapeMainMenuLayoutView = view.findViewById(R.id.land_main_menu);
        landscapeSwitchScreenView = view.findViewById(R.id.landscape_screen_size);

        //opt
        syncCtrlLayout = view.findViewById(R.id.sync_ctrl_layout);
        mainMenuRateTextView = view.findViewById(R.id.rate);
        mainMenuPlayCtrlTextView = view.findViewById(R.id.play_action);
        timerShaftBar = view.findViewById(R.id.portrait_time_bar);
        timerShaftBarLandscape = view.findViewById(R.id.landscape_time_bar);

        //opt
        landscapePauseView = view.findViewById(R.id.landscape_pause);
        landscapePlayTimeTextView = view.findViewById(R.id.landscape_play_time);
        screenshotLandView = view.findViewById(R.id.landscape_screenshot);
        recordLandView = view.findViewById(R.id.landscape_recording);
        voiceImageLandView = view.findViewById(R.id.landscape_voice);
        streamTextLandView = view.findViewById(R.id.landscape_stream_switch);
        landscapeRateImageView = view.findViewById(R.id.landscape_rate);
        landscapeCloseItemView = view.findViewById(R.id.landscape_close);
        landscapeCloseAllView = view.findViewById(R.id.landscape_close_all);

        timeBarSeekBar = view.findViewById(R.id.time_bar_zoom_seek);
        timeBarZoomAfterView = view.findViewById(R.id.time_bar_zoom_after);
        timeBarZoomView = view.findViewById(R.id.time_bar_zoom);
        timeBarZoomLayoutView = view.findViewById(R.id.anim_layout);


        timeBarLandscapeSeekBar = view.findViewById(R.id.landscape_time_bar_zoom_seek);
        timeBarZoomAfterLandscapeView = view.findViewById(R.id.landscape_time_bar_big);
        timeBarZoomLandscapeView = view.findViewById(R.id.landscape_layout_zoom_seek);
        timeBarZoomLayoutLandscapeView = view.findViewById(R.id.landscape_seek_layout);

        // landscape playback speed views
        landscapeSwitchSpeedView = view.findViewById(R.id.landscape_speed_layout);
        landscapeSwitchSpeed16TextView = view.findViewById(R.id.landscape_speed_16);
        landscapeSwitchSpeed8TextView = view.findViewById(R.id.landscape_speed_8);
        landscapeSwitchSpeed4TextView = view.findViewById(R.id.landscape_speed_4);
        landscapeSwitchSpeed2TextView = view.findViewById(R.id.landscape_speed_2);
        landscapeSwitchSpeed1TextView = view.findViewById(R.id.landscape_speed_1);
        landscapeSwitchSpeed12TextView = view.findViewById(R.id.landscape_speed_1_2);
        landscapeSwitchSpeed14TextView = view.findViewById(R.id.landscape_speed_1_4);
        landscapeSwitchSpeed18TextView = view.findViewById(R.id.landscape_speed_1_8);

        currentPlayTimeTextView = view.findViewById(R.id.current_play_time);
        currentRecordTypeTextView = view.findViewById(R.id.record_type);
        currentTimeTextView = view.findViewById(R.id.playback_time);

        // The sync-control state lives in the StatusDataManager singleton rather than in this
        // fragment. After each toggle the button's activated state is re-read from the singleton,
        // so the button always shows what was stored.
        syncCtrlLayout.setActivated(StatusDataManager.getInstance().isPlaybackSyncCtrlStatus());
        syncCtrlLayout.setOnClickListener(v -> {
            boolean currentSyncStatus = StatusDataManager.getInstance().isPlaybackSyncCtrlStatus();
            currentSyncStatus = !currentSyncStatus;
            showMessage(currentSyncStatus ? R.string.open_sync_ctrl_tips : R.string.close_sync_ctrl_tips);
            StatusDataManager.getInstance().setPlaybackSyncCtrlStatus(currentSyncStatus);
            syncCtrlLayout.setActivated(StatusDataManager.getInstance().isPlaybackSyncCtrlStatus());
        });

        // cloudView is checked for null here before its listener is attached; its click sends
        // action 7 to the home view model.
        cloudView = view.findViewById(R.id.cloud);
        if (cloudView != null) {
            cloudView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHomeActionViewModel().action(7);
                }
            });
        }

        // textViews and arrayRate are parallel arrays, and each view stores its index as its tag.
        // For example, tag 0 is landscapeSwitchSpeed12TextView, which sends 130. This order
        // differs from the one used in playbackRate and animationShowView, so the view-to-rate
        // pairing must be kept the same in all three places.
        TextView[] textViews = new TextView[]{
                landscapeSwitchSpeed12TextView, landscapeSwitchSpeed1TextView,
                landscapeSwitchSpeed16TextView, landscapeSwitchSpeed8TextView,
                landscapeSwitchSpeed4TextView, landscapeSwitchSpeed2TextView,
                landscapeSwitchSpeed14TextView, landscapeSwitchSpeed18TextView};
        final int arrayRate[] = new int[]{
                130, 1,
                16, 8,
                4, 2,
                132, 136};
        for (int i = 0; i < textViews.length; i++) {
            TextView textView = textViews[i];
            textView.setTag(i);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The speed panel is dismissed before the tag is checked, so any tap closes it
                    // even when no rate is sent.
                    animationDismissView(landscapeSwitchSpeedView);
                    if (v.getTag() instanceof Integer) {
                        int index = (int) v.getTag();
                        // The local currentRate shadows the field, which is why the comparison
                        // below qualifies the field with HomePlaybackFragment.this. The field
                        // itself changes only when the player reports back through playbackRate.
                        int currentRate = arrayRate[index];
                        if (currentRate != HomePlaybackFragment.this.currentRate) {
                            KLog.d("debug playback speed rate = " + currentRate);
                            getHsMediaPlayerView().action(17, currentRate);
                        }
                    }
                }
            });
        }


        view.findViewById(R.id.landscape_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // A single listener is shared by the landscape pause button and the portrait play button,
        // so both send the same action 18 with value 1.
        View.OnClickListener pauseClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHsMediaPlayerView().action(18, 1);
            }
        };

        landscapePauseView.setOnClickListener(pauseClickListener);
        mainMenuPlayCtrlTextView.setOnClickListener(pauseClickListener);

        // The speed dialog and its listener are created once. On each open, setRate is called
        // before show so the dialog reflects the last rate the player reported. The listener sends
        // a rate only when it differs from currentRate and always dismisses the dialog.
        mainMenuRateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (selectSpeedMultiplierFragment == null) {
                        selectSpeedMultiplierFragment = new SelectSpeedMultiplierFragment();
                        selectSpeedMultiplierFragment.setListener(new SelectSpeedMultiplierFragment.SelectSpeedMultiplierListener() {
                            @Override
                            public void toSelectSpeedMultiplier(int rate) {
                                if (rate != HomePlaybackFragment.this.currentRate) {
                                    KLog.d("debug playback speed rate = " + rate);
                                    getHsMediaPlayerView().action(17, rate);
                                }
                                selectSpeedMultiplierFragment.dismiss();
                            }
                        });
                    }
                    getCurrentDevice();
                    selectSpeedMultiplierFragment.setRate(currentRate);
                    selectSpeedMultiplierFragment.show(getChildFragmentManager(), "select_rate");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // This listener is replaced further down, where the same button is given an identical one.
        landscapeRateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(landscapeMainMenuLayoutView);
                animationShowView(landscapeSwitchSpeedView);
            }
        });


        view.findViewById(R.id.live).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(12);
            }
        });
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(0);
            }
        });
        // Before leaving for device selection, running actions are closed, loading of the previous
        // device's local play data is turned off, and the player receives action 12 with value 1.
        // The chooser opens 1000 ms later, with the loading indicator covering that gap, and is
        // passed Integer.MAX_VALUE, whereas toChooseDeviceForPlay passes 1.
        customTitleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAllActionWhenPlaying();
                // 切换设备不需要自动上次设备的数据
                setShouldLoadLocalPlayData(false);
                getHsMediaPlayerView().action(12, 1);
                showLoading();

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        ChooseDeviceToPlayActivity.startPlayback(requireContext(), Integer.MAX_VALUE);
                    }
                },1000);
            }
        });

        customTitleView.getRightPlayRemind().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHomeActionViewModel().action(6);
            }
        });

        // setText(int) resolves currentRecordType as a string resource, so the field must always
        // hold a valid string id.
        currentRecordTypeTextView.setText(currentRecordType);

        currentRecordTypeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackRecordTypeChooseDialogFragment == null) {
                    playbackRecordTypeChooseDialogFragment = new PlaybackRecordTypeChooseDialogFragment();
                    playbackRecordTypeChooseDialogFragment.setListener(chooseTypeListener);
                }
                // The dialog's selected row comes from recordRes2TypeValue, so its positions
                // follow the same 0..12 numbering that typeValue2RecordRes indexes into.
                playbackRecordTypeChooseDialogFragment.setCurrentChoosePosition(recordRes2TypeValue(currentRecordType));
                playbackRecordTypeChooseDialogFragment.show(getChildFragmentManager(), "choose_record_type");
            }
        });

        currentDateCalendar = Calendar.getInstance(getDefaultLocal());
        showDate();

        currentPlayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an asynchronous fetch of record days before the dialog opens. Its result
                // reaches the dialog later through setDataInMonth in getRecordDaysNvr, so on open
                // the dialog gets whatever monthDateStr already holds, which may be empty or
                // belong to an earlier query.
                getRecordMonthDay(currentDateCalendar.getTimeInMillis());
                if (playbackDatePickerDialogFragment == null) {
                    playbackDatePickerDialogFragment = new PlaybackDateTimePickerDialogFragment();
                    playbackDatePickerDialogFragment.setListener(new PlaybackDateTimePickerDialogFragment.DateTimePickerListener() {
                        @Override
                        public void onValue(long time) {
                            // Times at or after the current moment are rejected with a message;
                            // only past times update the calendar and are sent with action 14.
                            if (time >= System.currentTimeMillis()) {
                                showMessage(R.string.player_error_425);
                                return;
                            }
                            currentDateCalendar.setTimeInMillis(time);
                            showDate();
                            getHsMediaPlayerView().action(14, time);
                        }
                    });
                    playbackDatePickerDialogFragment.setMonthChangedListener(new PlaybackDateTimePickerDialogFragment.DateTimeMonthChangedListener() {
                        @Override
                        public void onMonthChanged(int year, int month) {
                            // The picker's month is 1-based and Calendar.MONTH is 0-based, so
                            // month 3 from the picker becomes Calendar.MONTH 2. The first day of
                            // that month is used only as a moment inside it, because
                            // getRecordDaysNvr moves to day 1 in UTC on its own.
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            getRecordMonthDay(calendar.getTimeInMillis());
                        }
                    });
                }
                if (!TextUtils.isEmpty(monthDateStr)) {
                    playbackDatePickerDialogFragment.setDataInMonth(monthDateStr);
                }
                playbackDatePickerDialogFragment.setDate(currentDateCalendar.getTimeInMillis());
                playbackDatePickerDialogFragment.show(getChildFragmentManager(), "date_time_picker");
            }
        });

        final View timerRight = view.findViewById(R.id.time_right);
        // Steps back one day. Calendar is lenient by default, so a day-of-month of 0 rolls over to
        // the last day of the previous month. showDate runs before getTime moves the same calendar
        // to 00:00:01, so the labels keep the old time of day until the next progress update.
        view.findViewById(R.id.time_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int dataValue = currentDateCalendar.get(Calendar.DAY_OF_MONTH);
                dataValue -= 1;
                currentDateCalendar.set(Calendar.DAY_OF_MONTH, dataValue);
                showDate();
                timerShaftBar.resetCalendar(currentDateCalendar);
                timerShaftBarLandscape.resetCalendar(currentDateCalendar);

                getHsMediaPlayerView().action(14, getTime(currentDateCalendar, 0, 0, 1));
            }
        });

        // Forward stepping is allowed only while the selected day is not today, so the arrow never
        // moves to a future day. Otherwise it follows the same sequence as the back arrow.
        timerRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isToday()) {
                    int dataValue = currentDateCalendar.get(Calendar.DAY_OF_MONTH);
                    dataValue += 1;
                    currentDateCalendar.set(Calendar.DAY_OF_MONTH, dataValue);
                    showDate();

                    timerShaftBar.resetCalendar(currentDateCalendar);
                    timerShaftBarLandscape.resetCalendar(currentDateCalendar);

                    getHsMediaPlayerView().action(14, getTime(currentDateCalendar, 0, 0, 1));
                }
            }
        });

        landscapeRateImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationDismissView(landscapeMainMenuLayoutView);
                animationShowView(landscapeSwitchSpeedView);
            }
        });

        // Landscape counterpart of the portrait picker with the same past-only check and month
        // handling. Here setDate is called before setDataInMonth, which is the reverse of the
        // portrait order.
        landscapePlayTimeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRecordMonthDay(currentDateCalendar.getTimeInMillis());
                if (horizontalPlaybackDateTimePickerDialogFragment == null) {
                    horizontalPlaybackDateTimePickerDialogFragment = new HorizontalPlaybackDateTimePickerDialogFragment();
                    horizontalPlaybackDateTimePickerDialogFragment.setListener(new PlaybackDateTimePickerDialogFragment.DateTimePickerListener() {
                        @Override
                        public void onValue(long time) {
                            if (time >= System.currentTimeMillis()) {
                                showMessage(R.string.player_error_425);
                                return;
                            }
                            currentDateCalendar.setTimeInMillis(time);
                            showDate();
                            getHsMediaPlayerView().action(14, time);

                        }
                    });
                    horizontalPlaybackDateTimePickerDialogFragment.setMonthChangedListener(new PlaybackDateTimePickerDialogFragment.DateTimeMonthChangedListener() {
                        @Override
                        public void onMonthChanged(int year, int month) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, month - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            getRecordMonthDay(calendar.getTimeInMillis());
                        }
                    });
                }
                horizontalPlaybackDateTimePickerDialogFragment.setDate(currentDateCalendar.getTimeInMillis());
                if (!TextUtils.isEmpty(monthDateStr)) {
                    horizontalPlaybackDateTimePickerDialogFragment.setDataInMonth(monthDateStr);
                }
                horizontalPlaybackDateTimePickerDialogFragment.show(getChildFragmentManager(), "landscape_date_time_picker");
            }
        });

        //timer shaft
        timeBarSeekBar.setMax(5);
        timeBarLandscapeSeekBar.setMax(5);
        // One listener serves both sliders and applies the zoom to both bars, so zooming in one
        // orientation carries over to the other.
        SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                KLog.d("debug seekBar progress = %d , fromUser = %s", i, b);
                // setProgress(1) re-enters this listener with 1, which sets the zoom, so the net
                // zoom is never below 1.
                if (i < 1) {
                    seekBar.setProgress(1);
                    return;
                }
                timerShaftBar.setZoom(i);
                timerShaftBarLandscape.setZoom(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        };
        timeBarSeekBar.setOnSeekBarChangeListener(progressListener);
        timeBarLandscapeSeekBar.setOnSeekBarChangeListener(progressListener);


        timeBarZoomAfterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeBarZoomAnim();
            }
        });

        timeBarZoomAfterLandscapeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimeBarZoomAnimLandscape();
            }
        });


        // Shared by both bars. A drag on the bar sends action 13 with the chosen moment unless bit
        // 0x100 of the play state is set. While that bit is set, the labels show
        // currentScreenPlayTime instead of the bar's time. When bit 4 is set, a label that reads
        // exactly midnight is not written.
        TimerShaftBar.TimerShaftBarListener timerShaftBarListener = new TimerShaftBar.TimerShaftBarListener() {
            @Override
            public void onTimerShaftBarPosChanged(Calendar calendar) {
                if ((getCurrentPlayState() & 0x100) > 0) {
                    return;
                }

                getHsMediaPlayerView().action(13, calendar.getTimeInMillis());
            }

            @Override
            public void onCurrentTimeChanged(long time) {
                String currentTimeString;
                if ((getCurrentPlayState() & 0x100) > 0) {
                    currentTimeString = zeroTimeFormat.format(new Date(currentScreenPlayTime));
                } else {
                    currentTimeString = zeroTimeFormat.format(new Date(time));

                }
                if ((getCurrentPlayState() & 4) > 0) {
                    if (!currentTimeString.contains("00:00:00")) {
                        landscapePlayTimeTextView.setText(currentTimeString);
                        currentPlayTimeTextView.setText(currentTimeString);
                    }
                } else {
                    landscapePlayTimeTextView.setText(currentTimeString);
                    currentPlayTimeTextView.setText(currentTimeString);
                }
            }

            @Override
            public void onTimerShaftBarDown() {
            }

        };
        timerShaftBar.setTimerShaftLayoutListener(timerShaftBarListener);
        timerShaftBarLandscape.setTimerShaftLayoutListener(timerShaftBarListener);
    }

    /**
     * Compares the event's raw screen coordinates against the view's visible rectangle in global
     * coordinates, so it works whichever parent dispatched the event. A null view or event counts
     * as no hit.
     */
    private boolean isTouchItemLocal(View v, MotionEvent event) {
        if (v == null || event == null) {
            return false;
        }

        Rect rect = new Rect();
        v.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Idle time before the portrait zoom panel collapses; the landscape panel uses it too.
     */
    private static final long TIMEOUT = 5 * 1000;
    private boolean isCanDismissTimeBarZoomView = true;
    private boolean isTimeBarZoomViewShowing = false;
    /**
     * Collapses the portrait zoom panel, but only when a dismiss is allowed, the panel is marked
     * as showing and the collapse animator is not already running. It clears both flags and
     * detaches the root touch listener before starting the collapse, so later touches no longer
     * restart the timer.
     */
    private final Runnable dismissTimeBarZoomView = new Runnable() {
        @Override
        public void run() {
            if (isCanDismissTimeBarZoomView && isTimeBarZoomViewShowing) {
                if (!valueAnimatorDismiss.isRunning()) {
                    KLog.d("debug playback seek bar anim dismissTimeBarZoomView runnable");
                    isCanDismissTimeBarZoomView = false;
                    isTimeBarZoomViewShowing = false;
                    rootView.removeListener(dispatchMotionEventListener);
                    valueAnimatorDismiss.start();
                }
            }
        }
    };

    /**
     * Attached to the root layout only while the portrait zoom panel is open. Lifting a finger
     * restarts the 5 s timer. A press inside the panel cancels the timer and blocks dismissal,
     * while a press outside collapses the panel at once.
     */
    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener dispatchMotionEventListener = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_UP");
                isCanDismissTimeBarZoomView = true;
                timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
                timeBarZoomView.postDelayed(dismissTimeBarZoomView, TIMEOUT);
            } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                boolean isTouchItem = isTouchItemLocal(timeBarZoomView, ev);
                if (isTouchItem) {
                    KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_DOWN isTouchItem true");
                    isCanDismissTimeBarZoomView = false;
                    timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
                } else {
                    KLog.d("debug playback seek bar anim dispatchMotionEventListener ACTION_DOWN isTouchItem false");
                    isCanDismissTimeBarZoomView = true;
                    dismissTimeBarZoomView.run();
                }
            }
        }
    };


    /**
     * Landscape counterparts of the portrait zoom flags and runnable. They are driven by
     * showTimeBarZoomAnimLandscape and customDispatchMotionEventListener.
     */
    private boolean isCanDismissTimeBarZoomViewLandscape = true;
    private boolean isTimeBarZoomViewShowingLandscape = false;
    private final Runnable dismissTimeBarZoomViewLandscape = new Runnable() {
        @Override
        public void run() {
            if (isCanDismissTimeBarZoomViewLandscape && isTimeBarZoomViewShowingLandscape) {
                if (!valueAnimatorDismissLandscape.isRunning()) {
                    isCanDismissTimeBarZoomViewLandscape = false;
                    isTimeBarZoomViewShowingLandscape = false;
                    rootView.removeListener(dispatchMotionEventListenerLandscape);
                    valueAnimatorDismissLandscape.start();
                }
            }
        }
    };

    /**
     * Landscape counterpart of dispatchMotionEventListener. A press outside the panel cancels any
     * pending landscape dismiss before running it at once.
     */
    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener dispatchMotionEventListenerLandscape = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                isCanDismissTimeBarZoomViewLandscape = true;
                timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
                timeBarZoomLandscapeView.postDelayed(dismissTimeBarZoomViewLandscape, TIMEOUT);
            } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                boolean isTouchItem = isTouchItem(timeBarZoomLandscapeView, ev);
                if (isTouchItem) {
                    isCanDismissTimeBarZoomViewLandscape = false;
                    timeBarZoomLandscapeView.removeCallbacks(dismissTimeBarZoomViewLandscape);
                } else {
                    isCanDismissTimeBarZoomViewLandscape = true;
                    timeBarZoomLandscapeView.removeCallbacks(dismissTimeBarZoomViewLandscape);
                    dismissTimeBarZoomViewLandscape.run();
                }
            }
        }
    };


    /**
     * Created lazily on the first expand and reused afterwards, so start, end and the update
     * listener are fixed at the values from that first call even if the layout height changes
     * later.
     */
    private ValueAnimator valueAnimator;
    private ValueAnimator valueAnimatorDismiss;

    private ValueAnimator valueAnimatorLandscape;
    private ValueAnimator valueAnimatorDismissLandscape;

    @SuppressLint("Recycle")
    private void showTimeBarZoomAnim() {

        // The panel height animates between 40 dp (the collapsed size) and the full height of its
        // container over 1000 ms. The same update listener serves both directions.
        final int start = dip2px(requireContext(), 40);
        final int end = timeBarZoomLayoutView.getHeight();
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

            // Value from the previous frame, 0 before the first frame. The first frame only
            // applies a height, because direction is found by comparing with the previous value.
            private int value = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int last = value;

                KLog.d("debug playback seek bar anim animatorUpdateListener last = %d , value = %d", last, value);

                value = (int) animation.getAnimatedValue();

                // While growing past 40 dp, the panel is shown in place of the expand button, and
                // the slider is set to the bar's current zoom (animated on API 24 and above) so
                // the two agree when the panel opens.
                if (last != 0) {
                    if (value > last) {
                        if (value >= start) {
                            if (timeBarZoomView.getVisibility() != View.VISIBLE) {
                                timeBarZoomView.setVisibility(View.VISIBLE);
                                timeBarZoomAfterView.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    timeBarSeekBar.setProgress(timerShaftBar.getZoomValue(), true);
                                } else {
                                    timeBarSeekBar.setProgress(timerShaftBar.getZoomValue());
                                }
                            }
                        }
                    } else {
                        // While shrinking to 40 dp or less, the expand button replaces the panel.
                        // The button is re-enabled only when the animation ends or hits exactly 40
                        // dp, so it cannot be tapped again mid-collapse.
                        if (value <= start) {
                            if (timeBarZoomView.getVisibility() != View.GONE) {
                                timeBarZoomView.setVisibility(View.GONE);
                                timeBarZoomAfterView.setVisibility(View.VISIBLE);
                            }

                            // is finish
                            if (animation.getCurrentPlayTime() == animation.getDuration() || (value == start)) {
                                timeBarZoomAfterView.setEnabled(true);
                            }
                        }
                    }
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) timeBarZoomView.getLayoutParams();
                layoutParams.height = value;
                timeBarZoomView.setLayoutParams(layoutParams);
            }
        };

        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofInt(start, end);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(animatorUpdateListener);
        }

        if (valueAnimatorDismiss == null) {
            valueAnimatorDismiss = ValueAnimator.ofInt(end, start);
            valueAnimatorDismiss.setDuration(1000);
            valueAnimatorDismiss.addUpdateListener(animatorUpdateListener);
        }


        // Nothing starts while either animator is running, so taps during an expand or collapse
        // are ignored. The expand button is also disabled until the collapse finishes.
        boolean isStart = !valueAnimator.isRunning() && !valueAnimatorDismiss.isRunning();

        if (isStart) {
            KLog.d("debug playback seek bar anim showTimeBarZoomAnim valueAnimator start");
            timeBarZoomAfterView.setEnabled(false);
            isTimeBarZoomViewShowing = true;
            valueAnimator.start();
            rootView.addListener(dispatchMotionEventListener);
            isCanDismissTimeBarZoomView = true;
            timeBarZoomView.removeCallbacks(dismissTimeBarZoomView);
            timeBarZoomView.postDelayed(dismissTimeBarZoomView, TIMEOUT);
        }
    }

    /**
     * Same expand and collapse scheme as showTimeBarZoomAnim, using the landscape panel, button,
     * slider and bar. Its dismissal goes through dismissTimeBarZoomViewLandscape.
     */
    private void showTimeBarZoomAnimLandscape() {

        final int start = dip2px(requireContext(), 40);
        final int end = timeBarZoomLayoutLandscapeView.getHeight();
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

            private int value = 0;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int last = value;

                value = (int) animation.getAnimatedValue();

                if (last != 0) {
                    if (value > last) {
                        if (value >= start) {
                            if (timeBarZoomLandscapeView.getVisibility() != View.VISIBLE) {
                                timeBarZoomLandscapeView.setVisibility(View.VISIBLE);
                                timeBarZoomAfterLandscapeView.setVisibility(View.GONE);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    timeBarLandscapeSeekBar.setProgress(timerShaftBarLandscape.getZoomValue(), true);
                                } else {
                                    timeBarLandscapeSeekBar.setProgress(timerShaftBarLandscape.getZoomValue());
                                }
                            }
                        }
                    } else {
                        if (value <= start) {
                            if (timeBarZoomLandscapeView.getVisibility() != View.GONE) {
                                timeBarZoomLandscapeView.setVisibility(View.GONE);
                                timeBarZoomAfterLandscapeView.setVisibility(View.VISIBLE);
                            }

                            // is finish
                            if (animation.getCurrentPlayTime() == animation.getDuration() || (value == start)) {
                                timeBarZoomAfterLandscapeView.setEnabled(true);
                            }
                        }
                    }
                }

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) timeBarZoomLandscapeView.getLayoutParams();
                layoutParams.height = value;
                timeBarZoomLandscapeView.setLayoutParams(layoutParams);

            }
        };

        if (valueAnimatorLandscape == null) {
            valueAnimatorLandscape = ValueAnimator.ofInt(start, end);
            valueAnimatorLandscape.setDuration(1000);
            valueAnimatorLandscape.addUpdateListener(animatorUpdateListener);
        }

        if (valueAnimatorDismissLandscape == null) {
            valueAnimatorDismissLandscape = ValueAnimator.ofInt(end, start);
            valueAnimatorDismissLandscape.setDuration(1000);
            valueAnimatorDismissLandscape.addUpdateListener(animatorUpdateListener);
        }


        boolean isStart = !valueAnimatorLandscape.isRunning() && !valueAnimatorDismissLandscape.isRunning();

        if (isStart) {
            KLog.d("debug timeBarZoomView onTouch start");
            timeBarZoomAfterLandscapeView.setEnabled(false);
            isTimeBarZoomViewShowingLandscape = true;
            valueAnimatorLandscape.start();
            rootView.addListener(dispatchMotionEventListenerLandscape);
            isCanDismissTimeBarZoomViewLandscape = true;
            timeBarZoomLandscapeView.postDelayed(dismissTimeBarZoomViewLandscape, TIMEOUT);
        }
    }

    /**
     * Float overload of the dp-to-pixel conversion with the same round-half-up rule, using the
     * given context's density.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Writes the short localized date to the date label and the full date-time of
     * currentDateCalendar to both time labels. When bit 4 of the play state is set, an exact
     * midnight time is not written, which keeps a day change from overwriting a real play time
     * with 00:00:00.
     */
    private void showDate() {

        String showTime = DateFormat.getDateInstance(DateFormat.SHORT, getDefaultLocal()).format(currentDateCalendar.getTime());
        currentTimeTextView.setText(showTime);
        String currentTimeString = zeroTimeFormat.format(currentDateCalendar.getTime());
        if ((getCurrentPlayState() & 4) > 0) {
            if (!currentTimeString.contains("00:00:00")) {
                landscapePlayTimeTextView.setText(currentTimeString);
                currentPlayTimeTextView.setText(currentTimeString);
            }
        } else {
            landscapePlayTimeTextView.setText(currentTimeString);
            currentPlayTimeTextView.setText(currentTimeString);
        }
    }

    /**
     * Last fetched record-day string of 31 characters for one month, shared by both pickers. It is
     * empty until a query succeeds.
     */
    private String monthDateStr = "";

    /**
     * Chooses the query parameters for the month that contains time. A query is made only when
     * there is a current device with bit 2 set in its source and a group id other than "-1".
     * Device type 3 uses one fileType table and stream 0 or 1. Other devices use a second table
     * and stream -1. Unmatched record types fall back to 19 in both tables.
     */
    private void getRecordMonthDay(long time) {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem != null && (deviceItem.deviceSource() & 2) > 0
                && !TextUtils.equals(deviceItem.groupId(), "-1")) {
            long fileType;
            int stream;
            if (deviceItem.getDeviceType() == 3) {
                if (currentRecordType == com.taltator.ibpct.R.string.all_type_event) {
                    fileType = 19;
                } else if (currentRecordType == com.taltator.ibpct.R.string.alert_push) {
                    fileType = 2;
                } else if (currentRecordType == com.taltator.ibpct.R.string.timing_type_event) {
                    fileType = 5;
                } else if (currentRecordType == com.taltator.ibpct.R.string.out_of_bounds_detection) {
                    fileType = 49;
                } else if (currentRecordType == com.taltator.ibpct.R.string.area_type_event) {
                    fileType = 48;
                } else if (currentRecordType == com.taltator.ibpct.R.string.config_enter_area) {
                    fileType = 70;
                } else if (currentRecordType == com.taltator.ibpct.R.string.config_leave_area) {
                    fileType = 71;
                } else if (currentRecordType == com.taltator.ibpct.R.string.loitering_detection) {
                    fileType = 58;
                } else if (currentRecordType == com.taltator.ibpct.R.string.people_gather_type_event) {
                    fileType = 59;
                } else if (currentRecordType == com.taltator.ibpct.R.string.people_motion_type ||
                        currentRecordType == com.taltator.ibpct.R.string.pet_motion_type ||
                        currentRecordType == com.taltator.ibpct.R.string.car_shape_type_event) {
                    fileType = -1;
                } else if (currentRecordType == com.taltator.ibpct.R.string.external_alarm_type_event) {
                    fileType = 46;
                } else {
                    fileType = 19;
                }

                // these record types can't be queried by day
                if (fileType < 0) {
                    return;
                }

                // Only streams 0 and 1 are passed through; any other current stream type, such as
                // 2, is queried as 1.
                stream = (currentStreamType == 0 || currentStreamType == 1) ? currentStreamType : 1;

            } else {
                if (currentRecordType == com.taltator.ibpct.R.string.all_type_event) {
                    fileType = 4294967295L;
                } else if (currentRecordType == com.taltator.ibpct.R.string.alert_push) {
                    fileType = 2;
                } else if (currentRecordType == com.taltator.ibpct.R.string.timing_type_event) {
                    fileType = 1;
                } else if (currentRecordType == com.taltator.ibpct.R.string.out_of_bounds_detection) {
                    fileType = 128;
                } else if (currentRecordType == com.taltator.ibpct.R.string.area_type_event) {
                    fileType = 64;
                } else if (currentRecordType == com.taltator.ibpct.R.string.config_enter_area) {
                    fileType = 131072;
                } else if (currentRecordType == com.taltator.ibpct.R.string.config_leave_area) {
                    fileType = 262144;
                } else if (currentRecordType == com.taltator.ibpct.R.string.loitering_detection) {
                    fileType = 4096;
                } else if (currentRecordType == com.taltator.ibpct.R.string.people_gather_type_event) {
                    fileType = 8192;
                } else if (currentRecordType == com.taltator.ibpct.R.string.people_motion_type ||
                        currentRecordType == com.taltator.ibpct.R.string.pet_motion_type) {
                    fileType = 32;
                } else if (currentRecordType == com.taltator.ibpct.R.string.car_shape_type_event) {
                    fileType = 65536;
                } else if (currentRecordType == com.taltator.ibpct.R.string.external_alarm_type_event) {
                    fileType = 4;
                } else {
                    fileType = 19;
                }

                stream = -1;
            }

            getRecordDaysNvr(time, stream, fileType);
        }
    }

    /**
     * Builds a query-days request for the month that contains time and runs it through
     * DeviceSDKWork. Channel attribute 1 is sent as one less than its stored value. The result,
     * when it succeeds, becomes monthDateStr and is pushed into any existing picker.
     */
    private void getRecordDaysNvr(long time, int stream, long fileType) {
        DeviceItem deviceItem = getCurrentDevice();
        int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1));
        if (deviceItem != null) {
            JSONObject property = new JSONObject();
            try {
                JSONObject sdkParam = new JSONObject();
                sdkParam.put("url", "/api/record/query-days");
                sdkParam.put("action", "get");


                JSONObject data = new JSONObject();
                data.put("channel", channel-1);
                data.put("streamNo", stream);
                data.put("fileType", fileType);

                // setTimeZone keeps the instant and recomputes the fields in UTC, so the day-1 and
                // 00:00:00 settings below mark the start of the month in UTC. Milliseconds are not
                // reset, but dividing by 1000 drops them.
                TimeZone tz = TimeZone.getTimeZone("GMT+00:00");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
                calendar.setTimeZone(tz);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                // 时
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                // 分
                calendar.set(Calendar.MINUTE, 0);
                // 秒
                calendar.set(Calendar.SECOND, 0);
                data.put("startTime", calendar.getTimeInMillis() / 1000 + "");
                // Adding one to MONTH relies on leniency, so the month after December becomes
                // January of the next year. Subtracting 1000 ms gives endTime as the last second
                // of the queried month.
                calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH)+1);
                data.put("endTime", (calendar.getTimeInMillis() - 1000) / 1000 + "");

                sdkParam.put("data", data);
                property.put("httpSDKParam", sdkParam);
                property.put("cmd", "cmd_get_param");
                property.put("device_id", deviceItem.getActionId());
                property.put("channel_id", channel-1);
                property.put("channel", channel-1);
                // Device attribute 2 is parsed as JSON holding account and password. optString
                // yields an empty string for a missing key. If anything in this block throws, the
                // trace is printed and the request is still enqueued with the fields set so far.
                String account = deviceItem.queryDeviceAttr(2);
                JSONObject user = new JSONObject(account);
                String userNameValue = user.optString("account");
                String pwdValue = user.optString("password");
                property.put("dev_username", userNameValue);
                property.put("dev_passwd", pwdValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The work input carries the device id and the serialized request. DeviceSDKWork is
            // expected to return its reply under ret_key, which the observer below reads.
            androidx.work.OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(DeviceSDKWork.class)
                    .setInputData(new Data.Builder()
                            .putString("device_id_key", deviceItem.getActionId())
                            .putString("req_key", property.toString())
                            .build()).build();

            WorkManager.getInstance(Repository.getInstance().getContext()).enqueue(oneTimeWorkRequest);
            // Watched with the view lifecycle owner, so a reply that arrives after the view is
            // gone is not delivered. Any finished state hides loading, but only SUCCEEDED is
            // parsed.
            WorkManager.getInstance(Repository.getInstance().getContext()).getWorkInfoByIdLiveData(oneTimeWorkRequest.getId())
                    .observe(getViewLifecycleOwner(), new Observer<WorkInfo>() {
                        @Override
                        public void onChanged(WorkInfo workInfo) {
                            if (workInfo.getState().isFinished()) {
                                dismissLoading();
                                if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                    String json = workInfo.getOutputData().getString("ret_key");
                                    try {
                                        JSONObject jsonObject = new JSONObject(json);
                                        JSONObject data =
                                                jsonObject.optJSONObject("httpSDKParam")
                                                        .optJSONObject("data");
                                        // The reply's httpSDKParam.data.days array is read as
                                        // integers. Any missing level or an unparsable reply is
                                        // caught and printed, and monthDateStr keeps its previous
                                        // value.
                                        JSONArray days = data.optJSONArray("days");
                                        List<Integer> dayList = new ArrayList<>();
                                        for (int j = 0; j < days.length(); j++) {
                                            dayList.add(days.optInt(j));
                                        }
                                        String monthDateStr = createMonthDay(dayList);
                                        HomePlaybackFragment.this.monthDateStr = monthDateStr;
                                        if (playbackDatePickerDialogFragment != null) {
                                            playbackDatePickerDialogFragment.setDataInMonth(monthDateStr);
                                        }
                                        if (horizontalPlaybackDateTimePickerDialogFragment != null) {
                                            horizontalPlaybackDateTimePickerDialogFragment.setDataInMonth(monthDateStr);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * like:000110
     *
     * @param daysOfMonth
     * @return 拼接1-31号是否存在录像的字符串
     */
    private String createMonthDay(List<Integer> daysOfMonth) {
        if (daysOfMonth == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(31);
        for (int i = 1; i <= 31; i++) {
            if (daysOfMonth.contains(i)) {
                sb.append(1);
            } else {
                sb.append(0);
            }
        }
        return sb.toString();
    }

    /**
     * True when currentDateCalendar falls on the current day. Both calendars use the default time
     * zone.
     */
    private boolean isToday() {
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(System.currentTimeMillis());
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(currentDateCalendar.getTimeInMillis());
        return isToday(calendar1, calendar2);
    }

    /**
     * Same-day test that compares year, month and day-of-month fields only, ignoring the time of
     * day.
     */
    private boolean isToday(Calendar calendar1, Calendar calendar2) {

        int y1 = calendar1.get(Calendar.YEAR);
        int m1 = calendar1.get(Calendar.MONTH);
        int d1 = calendar1.get(Calendar.DAY_OF_MONTH);

        int y2 = calendar2.get(Calendar.YEAR);
        int m2 = calendar2.get(Calendar.MONTH);
        int d2 = calendar2.get(Calendar.DAY_OF_MONTH);

        return (y1 == y2 && m1 == m2 && d1 == d2);

    }

    /**
     * Active only in landscape. A press while the menu is hidden closes the speed and
     * screen-switch panels and shows the layout with its main menu. A press on empty space while
     * it is visible hides everything and collapses the landscape zoom panel. Each lift schedules
     * landscapeHideWork again after 5 s.
     */
    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener customDispatchMotionEventListener = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent ev) {
            if (!isPortrait) {
                int action = ev.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    isLandscapeAction = true;
                    int visibility = landscapeLayoutView.getVisibility();
                    landscapeLayoutView.removeCallbacks(landscapeHideWork);
                    if (visibility != View.VISIBLE) {
                        // when all gone, first animationShow layout, otherwise hid last layout
                        animationDismissView(landscapeSwitchSpeedView);
                        animationDismissView(landscapeScreenSwitchLayoutView);
                        // second
                        animationShowView(landscapeLayoutView);
                        animationShowView(landscapeMainMenuLayoutView);
                    } else {
                        // when all to show, first if hide all view, reset all layout gone,
                        if (isCanHideLandscapeLayout(ev)) {
                            animationDismissView(landscapeLayoutView);
                            animationDismissView(landscapeScreenSwitchLayoutView);
                            animationDismissView(landscapeSwitchSpeedView);

                            isCanDismissTimeBarZoomViewLandscape = true;
                            timeBarZoomLandscapeView.removeCallbacks(dismissTimeBarZoomViewLandscape);
                            dismissTimeBarZoomViewLandscape.run();
                        }
                    }
                } else if (action == MotionEvent.ACTION_UP) {
                    isLandscapeAction = false;
                    landscapeLayoutView.removeCallbacks(landscapeHideWork);
                    landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);

                }
            }
        }
    };

    // hides the landscape menu after the timeout unless a touch is in progress
    private final Runnable landscapeHideWork = new Runnable() {
        @Override
        public void run() {
            if (isLandscapeAction) {
                return;
            }
            animationDismissView(landscapeLayoutView);
            // if switch screen showing also hide dismiss
            animationDismissView(landscapeScreenSwitchLayoutView);
        }
    };

    /**
     * The dialog is dismissed before the type is applied. chooseRecordType then ignores a choice
     * equal to the current type.
     */
    private final PlaybackRecordTypeChooseDialogFragment.ChooseTypeListener chooseTypeListener = new PlaybackRecordTypeChooseDialogFragment.ChooseTypeListener() {
        @Override
        public void onChooseType(int type) {
            playbackRecordTypeChooseDialogFragment.dismiss();
            chooseRecordType(type);
        }
    };

    /**
     * Updates the label and sends action 15 with the numeric value only when the choice differs
     * from currentRecordType, so reselecting the same type sends nothing.
     */
    private void chooseRecordType(int type) {
        if (currentRecordType == type) {
            return;
        }
        currentRecordType = type;
        currentRecordTypeTextView.setText(type);
        int typeValue = recordRes2TypeValue(type);
        getHsMediaPlayerView().action(15, typeValue);
    }


    /**
     * Maps each record-type string to 0..12, and any other id to 0. For every id handled here, the
     * types array in typeValue2RecordRes holds that id at the returned index; for example
     * area_type_event gives 4, and types[4] is area_type_event.
     */
    private int recordRes2TypeValue(int res) {
        if (res == R.string.all_type_event) {
            return 0;
        }
        if (res == R.string.alert_push) {
            return 1;
        }
        if (res == R.string.timing_type_event) {
            return 2;
        }
        if (res == R.string.area_type_event) {
            return 4;
        }
        if (res == R.string.outofbounds_type_event) {
            return 3;
        }
        if (res == R.string.wandering_type_event) {
            return 7;
        }
        if (res == R.string.people_gather_type_event) {
            return 8;
        }
        if (res == R.string.car_shape_type_event) {
            return 11;
        }
        if (res == R.string.external_alarm_type_event) {
            return 12;
        }
        if (res == R.string.people_motion_type) {
            return 9;
        }
        if (res == R.string.pet_motion_type) {
            return 10;
        }
        if (res == R.string.config_enter_area) {
            return 5;
        }
        if (res == R.string.config_leave_area) {
            return 6;
        }
        return 0;
    }


    /**
     * Turns a player-reported type into a label resource. getRecType gives the index, and anything
     * outside 0..12 falls back to all_type_event. For example, 64 gives 4, which is
     * area_type_event; 100 is passed through unchanged and so falls back to types[0].
     */
    private int typeValue2RecordRes(int recordType) {
        int value = getRecType(recordType);
        int[] types = new int[]{
                R.string.all_type_event, R.string.alert_push, R.string.timing_type_event,
                R.string.outofbounds_type_event, R.string.area_type_event,
                R.string.config_enter_area, R.string.config_leave_area, R.string.wandering_type_event,
                R.string.people_gather_type_event, R.string.people_motion_type, R.string.pet_motion_type,
                R.string.car_shape_type_event, R.string.external_alarm_type_event
        };
        if (value >= 0 && value < 13) {
            return types[value];
        }
        return types[0];
    }


    /**
     * Replaces the landscape main menu with the screen-switch panel. landscapeHideWork and the
     * next outside press hide the panel again.
     */
    @Override
    public void landscapeShowSwitchScreen() {
        animationDismissView(landscapeMainMenuLayoutView);
        animationShowView(landscapeScreenSwitchLayoutView);
    }

    /**
     * Unlike chooseRecordType, this only updates the field and label from the player's report and
     * sends no action back.
     */
    @Override
    public void currentPlaybackFileType(int type) {
        super.currentPlaybackFileType(type);
        int record = typeValue2RecordRes(type);
        currentRecordType = record;
        currentRecordTypeTextView.setText(record);
    }

    /**
     * Only the false case touches cloudView and disables it. When isLoadAction is true its enabled
     * state is left to onPlayerStateChange and refreshCurrentDeviceInfo.
     */
    @Override
    public void defaultSetting(boolean isLoadAction) {
        super.defaultSetting(isLoadAction);
        if (!isLoadAction) {
            cloudView.setEnabled(isLoadAction);
        }
    }

    /**
     * Last record list and play time, kept so onConfigurationChanged can replay them into the bars
     * after rotation.
     */
    private List<TVideoFile> currentPlayRecordFiles;
    private long currentScreenPlayTime;

    /**
     * A state of 0, or one with bit 1 or bit 8 set, disables play, rate and cloud controls and
     * clears both bars back to today. Otherwise the controls are enabled when bit 4 is set and bit
     * 2 is clear. Cloud is enabled then only for devices that are neither local nor shared. Bit
     * 0x100 selects image level 2 for the play buttons, and level 1 is used without it.
     */
    @Override
    public void onPlayerStateChange(int state) {
        if (state == 0 ||
                (state & 1) > 0 ||
                (state & 8) > 0) {
            // play
            setImageLevel(mainMenuPlayCtrlTextView, 1);
            mainMenuPlayCtrlTextView.setEnabled(false);
            landscapePauseView.setImageLevel(1);
            landscapePauseView.setEnabled(false);

            // rate
            setImageLevel(mainMenuRateTextView, 1);
            mainMenuRateTextView.setEnabled(false);

            cloudView.setEnabled(false);

            landscapeRateImageView.setImageLevel(1);
            landscapeRateImageView.setEnabled(false);

            // time bar
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            timerShaftBar.setRefereshPlayTimeWithPlayer();
            timerShaftBar.setTimeShaftItems(new ArrayList<>());
            timerShaftBar.resetCalendar(c);
            timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
            timerShaftBarLandscape.setTimeShaftItems(new ArrayList<>());
            timerShaftBarLandscape.resetCalendar(c);

        } else {
            // is playing
            if ((state & 2) <= 0 && (state & 4) > 0) {
                mainMenuPlayCtrlTextView.setEnabled(true);
                landscapePauseView.setEnabled(true);
                mainMenuRateTextView.setEnabled(true);
                landscapeRateImageView.setEnabled(true);

                DeviceItem deviceItem = getCurrentDevice();
                if (deviceItem != null) {
                    boolean isCloudEnabled = !isLocalDevice(deviceItem.deviceSource()) && !isShareDevice();
                    cloudView.setEnabled(isCloudEnabled);
                }
            }

            if ((state & 0x100) > 0) {
                setImageLevel(mainMenuPlayCtrlTextView, 2);
                landscapePauseView.setImageLevel(2);
            }

            if ((state & 0x100) == 0) {
                setImageLevel(mainMenuPlayCtrlTextView, 1);
                landscapePauseView.setImageLevel(1);
            }
        }
    }

    /**
     * A null list returns early and leaves the bars' previous items in place. Each file becomes a
     * region of start and end milliseconds plus file type, and the same list object is handed to
     * both bars.
     */
    @Override
    public void playbackSearchRecordFiles(List<TVideoFile> list) {
        super.playbackSearchRecordFiles(list);
        if (list == null) {
            return;
        }
        HSLog.d("testbug debug iot play search record playback ret size = " + list.size());
        currentPlayRecordFiles = list;
        ArrayList<TimerShaftRegionItem> tempList = new ArrayList<>();
        if (list != null) {
            for (TVideoFile item : list) {
                TimerShaftRegionItem timerShaftRegionItem = new TimerShaftRegionItem(item.startTime.getTimeInMillis(), item.endTime.getTimeInMillis(), item.getFileType());
                tempList.add(timerShaftRegionItem);
            }
        }

        timerShaftBar.setRefereshPlayTimeWithPlayer();
        timerShaftBar.setTimeShaftItems(tempList);
        timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
        timerShaftBarLandscape.setTimeShaftItems(tempList);
    }

    /**
     * A time of 0 is replaced with the current moment; onConfigurationChanged relies on this when
     * no progress has arrived yet. The time is stored as currentScreenPlayTime, pushed to both
     * bars and labels, and finally copied into currentDateCalendar so the date label follows
     * playback.
     */
    @Override
    public void playbackProcess(long time) {
        super.playbackProcess(time);
        long realTime;
        if (time == 0) {
            realTime = System.currentTimeMillis();
        } else {
            realTime = time;
        }
        currentScreenPlayTime = realTime;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(realTime);
        // The bars are reset to the played day here only when it is a different day and more than
        // one hour (3,600,000 ms) away. 23:30 against 00:10 of the next day is 40 minutes apart, so
        // no reset is made here; setPlayCalendar below still moves the bars to the day that plays.
        if (!isToday(calendar, currentDateCalendar) && Math.abs(realTime - currentDateCalendar.getTimeInMillis()) > 60 * 60 * 1000) {
            timerShaftBar.resetCalendar(calendar);
            timerShaftBarLandscape.resetCalendar(calendar);
        }
        timerShaftBar.setRefereshPlayTimeWithPlayer();
        timerShaftBar.setPlayCalendar(calendar);
        timerShaftBarLandscape.setRefereshPlayTimeWithPlayer();
        timerShaftBarLandscape.setPlayCalendar(calendar);
        String currentTimeString = zeroTimeFormat.format(new Date(realTime));
        if ((getCurrentPlayState() & 4) > 0) {
            if (!currentTimeString.contains("00:00:00")) {
                landscapePlayTimeTextView.setText(currentTimeString);
                currentPlayTimeTextView.setText(currentTimeString);
            }
        } else {
            landscapePlayTimeTextView.setText(currentTimeString);
            currentPlayTimeTextView.setText(currentTimeString);
        }

        currentDateCalendar.setTimeInMillis(realTime);
        showDate();

    }

    /**
     * Maps the rate to a 1-based index that is used both to pick the highlighted speed view and as
     * the image level of both rate buttons. For example, 132 gives index 3, which highlights
     * landscapeSwitchSpeed14TextView. Any unlisted rate is treated like 1.
     */
    @Override
    public void playbackRate(int rate) {
        super.playbackRate(rate);
        KLog.d("debug playback speed current rate = " + rate);
        currentRate = rate;

        // index (1-based) of the speed view and rate image level
        int currentIndex;
        if (rate == 1) {
            currentIndex = 1;
        } else if (rate == 2) {
            currentIndex = 5;
        } else if (rate == 4) {
            currentIndex = 6;
        } else if (rate == 8) {
            currentIndex = 7;
        } else if (rate == 16) {
            currentIndex = 8;
        } else if (rate == 130) {
            currentIndex = 4;
        } else if (rate == 132) {
            currentIndex = 3;
        } else if (rate == 136) {
            currentIndex = 2;
        } else {
            currentIndex = 1;
        }

        // This order matches the indexes above, from index 1 at position 0 up to index 8, and
        // differs from the click order in initView.
        TextView[] textViews = new TextView[]{
                landscapeSwitchSpeed1TextView, landscapeSwitchSpeed18TextView, landscapeSwitchSpeed14TextView,
                landscapeSwitchSpeed12TextView, landscapeSwitchSpeed2TextView, landscapeSwitchSpeed4TextView,
                landscapeSwitchSpeed8TextView, landscapeSwitchSpeed16TextView};
        for (int i = 0; i < textViews.length; i++) {
            if (i == currentIndex - 1) {
                textViews[i].setActivated(true);
            } else {
                textViews[i].setActivated(false);
            }
        }

        setImageLevel(mainMenuRateTextView, currentIndex);
        landscapeRateImageView.setImageLevel(currentIndex);

        // When bit 4 of the play state is set, the voice buttons are enabled only at index 1.
        // Without that bit they are always disabled.
        if ((getCurrentPlayState() & 4) > 0) {
            // voice
            getVoiceImageView().setEnabled(currentIndex == 1);
            getVoiceImageLandView().setEnabled(currentIndex == 1);
        } else {
            getVoiceImageView().setEnabled(false);
            getVoiceImageLandView().setEnabled(false);

        }
    }

    @Override
    public boolean isPlaybackPage() {
        return true;
    }

    /**
     * Before the speed panel is shown, device attribute 12 decides which speed views can be
     * pressed. Every other view passes straight to the base animation.
     */
    @Override
    public void animationShowView(View view) {
        if (view == landscapeSwitchSpeedView) {
            DeviceItem deviceItem = getCurrentDevice();
            if (deviceItem != null) {
                String value = deviceItem.queryDeviceAttr(12);
                // only x1 and x2 are available for this product type
                boolean isSuper = TextUtils.equals(value, "2");

                TextView[] textViews = new TextView[]{
                        landscapeSwitchSpeed1TextView, landscapeSwitchSpeed18TextView,
                        landscapeSwitchSpeed14TextView, landscapeSwitchSpeed12TextView,
                        landscapeSwitchSpeed2TextView, landscapeSwitchSpeed4TextView,
                        landscapeSwitchSpeed8TextView, landscapeSwitchSpeed16TextView};

                if (isSuper) {
                    for (TextView textView : textViews) {
                        if (textView == landscapeSwitchSpeed1TextView || textView == landscapeSwitchSpeed2TextView) {
                            textView.setEnabled(true);
                        } else {
                            textView.setEnabled(false);
                        }
                    }
                } else {
                    for (TextView textView : textViews) {
                        textView.setEnabled(true);
                    }
                }

            }
        }
        super.animationShowView(view);
    }

    /**
     * Portrait closes the landscape picker, swaps the menu sets and detaches the landscape touch
     * listener. Landscape swaps the other way and starts the 5 s hide timer. For screen size 6 the
     * player window is switched, with the arguments reversed between the two orientations. After
     * 500 ms the cached record files and play time are replayed so the bars redraw.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            if (horizontalPlaybackDateTimePickerDialogFragment != null) {
                horizontalPlaybackDateTimePickerDialogFragment.dismiss();
            }
            animationDismissView(landscapeLayoutView);
            // portrait
            animationShowView(customTitleView);
            animationShowView(portraitMenuView);
            animationShowView(portraitMainView);


            if (getCurrentScreenSize() == 6) {
                getHsMediaPlayerView().switchWindow(3, 2);
            }
            rootView.removeListener(customDispatchMotionEventListener);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            animationDismissView(customTitleView);
            animationDismissView(portraitMenuView);
            animationDismissView(portraitMainView);
            animationDismissView(landscapeScreenSwitchLayoutView);
            animationShowView(landscapeLayoutView);
            handleLandscapeMenuShowAndHide();

            if (getCurrentScreenSize() == 6) {
                getHsMediaPlayerView().switchWindow(2, 3);
            }
        }
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackSearchRecordFiles(currentPlayRecordFiles);
                playbackProcess(currentScreenPlayTime);
            }
        }, 500);
    }


    /**
     * When the device mark is not empty, the stream toggles are disabled and labelled bd_text for
     * type 1 or IoT devices, and enabled for the rest. Cloud follows the same local and share rule
     * as in onPlayerStateChange.
     */
    @Override
    public void refreshCurrentDeviceInfo() {
        super.refreshCurrentDeviceInfo();
        String mark = getDeviceMark();
        if (!TextUtils.isEmpty(mark)) {
            int type = getDeviceType();
            if (type == 1 || isIotDevice()) {
                if (getStreamTextView() != null) {
                    getStreamTextView().setEnabled(false);
                    getStreamTextView().setText(R.string.bd_text);
                }
                if (getStreamTextLandView() != null) {
                    getStreamTextLandView().setEnabled(false);
                    getStreamTextLandView().setText(R.string.bd_text);
                }
            } else {
                if (getStreamTextView() != null) {
                    getStreamTextView().setEnabled(true);
                }
                if (getStreamTextLandView() != null) {
                    getStreamTextLandView().setEnabled(true);
                }
            }
        }
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem != null) {
            boolean isCloudEnabled = !isLocalDevice(deviceItem.deviceSource()) && !isShareDevice();
            cloudView.setEnabled(isCloudEnabled);
        }

    }

    /**
     * Opens the device chooser with 1, whereas the title-bar device button passes
     * Integer.MAX_VALUE.
     */
    @Override
    public void toChooseDeviceForPlay() {
        super.toChooseDeviceForPlay();
        ChooseDeviceToPlayActivity.startPlayback(requireContext(), 1);
    }

    /**
     * Translates the player's type values into the 0..12 index used by typeValue2RecordRes. Both
     * 1024 and 16 map to 9. Unlisted values are returned unchanged, so small values such as 3 fall
     * straight into the index range.
     */
    private int getRecType(int recordType) {
        int value;
        if (recordType == 4) {
            value = 0;
        } else if (recordType == 1) {
            value = 1;
        } else if (recordType == 2) {
            value = 2;
        } else if (recordType == 64) {
            value = 4;
        } else if (recordType == 256) {
            value = 3;
        } else if (recordType == 512) {
            value = 7;
        } else if (recordType == 128) {
            value = 8;
        } else if (recordType == 2048) {
            value = 11;
        } else if (recordType == 8) {
            value = 12;
        } else if (recordType == 1024 ||
                recordType == 16) {
            value = 9;
        } else if (recordType == 4096) {
            value = 10;
        } else if (recordType == 8192) {
            value = 5;
        } else if (recordType == 16384) {
            value = 6;
        } else {
            value = recordType;
        }
        return value;

    }

    /**
     * A device counts as shared when its group id is "1". getRecordMonthDay separately skips
     * devices whose group id is "-1".
     */
    private boolean isShareDevice() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem != null) {
            return TextUtils.equals("1", deviceItem.groupId());
        }
        return false;
    }

    /**
     * Called on each switch to landscape. It clears any stale touch state and pending hide,
     * schedules a new hide and attaches the landscape touch listener, which portrait later
     * removes.
     */
    private void handleLandscapeMenuShowAndHide() {
        // reset state
        isLandscapeAction = false;
        // remove before, and if action post hide work to time, we hide
        landscapeLayoutView.removeCallbacks(landscapeHideWork);
        landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);
        rootView.addListener(customDispatchMotionEventListener);
    }

    /**
     * A press counts as outside the menu only when it hits none of these landscape controls or
     * panels; otherwise the menu stays open.
     */
    private boolean isCanHideLandscapeLayout(MotionEvent ev) {
        for (View view : new View[]{
                screenshotLandView, recordLandView, voiceImageLandView, streamTextLandView, landscapePauseView,
                landscapePlayTimeTextView, landscapeRateImageView,
                landscapeScreenSwitchLayoutView,
                timeBarZoomLandscapeView, timerShaftBarLandscape, timeBarZoomAfterLandscapeView,
                landscapeSwitchScreenView, landscapeCloseItemView, landscapeCloseAllView, landscapeSwitchSpeedView
        }) {
            if (isTouchItem(view, ev)) {
                return false;
            }
        }
        return true;
    }


    /**
     * A device counts as local when any of source bits 4, 8 or 0x10 is set.
     */
    private boolean isLocalDevice(int source) {
        return ((source & 4) > 0 ||
                (source & 8) > 0 ||
                (source & 0x10) > 0);
    }


    /**
     * Single place for the app-selected locale, used by the time format, the short date format and
     * currentDateCalendar.
     */
    private Locale getDefaultLocal() {
        return LanguageManager.getAppLocal();
    }

    /**
     * Mutates and returns the given calendar's time of day. Milliseconds are left as they were, so
     * the result keeps the calendar's previous millisecond value.
     */
    private long getTime(Calendar calendar, int hour, int min, int sec) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        return calendar.getTimeInMillis();
    }
}
