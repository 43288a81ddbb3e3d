/*
 * Runs the live-view page of the home screen: it sits on the player set up by BasePlayFragment and
 * adds portrait and landscape menus for pan/tilt control, presets, cruises, two-way talk, image
 * settings, device settings, sharing and ads. Button and joystick touches become PTZ commands.
 * Devices without a capability string get player actions; others get JSON posted through the
 * current device config. Replies arrive through the device-config LiveData observers set up in
 * onViewCreated, which parse them, refill the preset and cruise lists and re-enable buttons. The
 * fields deviceConfig, isWaitSettingBack and updatePtzUrl are shared by the senders and those
 * observers, so each setting post must set them before its reply is read. onCreateView must bind
 * the views before setTalk, defaultSetting and cruiseView use them, and onViewCreated then starts
 * observing.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.apptools.SizeUtil;
import com.common.appview.swipemenu.SwipeMenuLayout;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.ad.AdManager;
import com.fenlenia.lsplat.lsbtvapp.dialog.ChooseTalkDeviceDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.CruiseManagerDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ImageConfigDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.TalkDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.device.ChooseDeviceToPlayActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.ShareMenuActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NVRChannelDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NVRDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiChannelActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiNvrConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.lsbtvapp.view.CustomDispatchMotionEventLinearLayout;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.lsbtvapp.view.HandleView;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayView;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.PtzCruise;
import com.fenlenia.lsplat.work.data.model.PtzPreset;
import com.talroria.appbaselib.log.KLog;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.ATShowConfig;
import com.brilano.sdk.core.api.AdError;
import com.brilano.sdk.interstitial.api.ATInterstitial;
import com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity;
import com.taltator.ibpct.page.device.config.NewChannelConfigActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Live page fragment: most behaviour is driven by click and touch listeners created in initView,
 * by player state callbacks in onPlayerStateChange and by LiveData observers registered in
 * onViewCreated, all of which share the fields below.
 */
public class HomeLiveFragment extends BasePlayFragment {

    private AppCompatTextView ptzView;
    private View playbackView;
    private View cloudView, shareDeviceView, startVRView;
    private ImageView talkImageView;
    private View talkAnimView;
    private RecyclerView ptzRecyclerView;
    private HandleView ptzHandleView;
    private ProgressBar menuProgressBar;
    /**
     * Kept in step with the screen orientation by onConfigurationChanged. It decides whether talk
     * status appears as a dialog (portrait) or as inline views (landscape), whether the talk-type
     * dialog is centred, and whether the landscape touch listeners act at all.
     */
    private boolean isPortrait = true;
    private View portraitMainMenuView;
    private View portraitLayoutView, landscapeMainMenuLayoutView, callAlarmView, callAlarmLandscapeView,
            deviceSettingsView, videoSettingsView;
    private CustomTitleView customTitleView;
    private ImageView ptzLandscapeView, talkLandscapeImageView;
    private View talkAnimLandscapeView, ptzCtrlLandscapeView, ptzCtrlView;
    /**
     * Set by the long-press gesture on either talk button. The ACTION_UP branch of the talk touch
     * listener checks it, so only a release after a long press cancels the mic animation,
     * dismisses loading and calls start on the orientation helper.
     */
    private boolean isLongPressTalk = false;
    private ChooseTalkDeviceDialogFragment chooseTalkDeviceDialogFragment;
    /**
     * Reset to false at the start of every hasPermissionCanToDo call and set to true only when the
     * talk-type choice dialog is about to be shown.
     */
    private boolean isNvrChooseTalkType = false;

    private View screenshotLandView;
    private ImageView recordLandView;
    private ImageView voiceImageLandView;
    private TextView streamTextLandView;
    private View landscapeLayoutView;
    private View landscapeScreenSwitchLayoutView;
    private CustomDispatchMotionEventLinearLayout rootView;
    /**
     * True from a landscape ACTION_DOWN until its ACTION_UP. landscapeHideWork returns early while
     * it is true, so the landscape menu is not auto-hidden while a finger is still down.
     */
    private boolean isLandscapeAction = false;
    /**
     * Marks that the pending RECORD_AUDIO request came from a talk button. hasPermissionCanToDo
     * clears it before acting, so a single grant starts talk once and later grants for other
     * permissions do nothing here.
     */
    private boolean isRequestRecordAudioPermission = false;
    /**
     * Set when the video-settings button is tapped. If the image flag is not yet enabled, the
     * config-info observer shows the image dialog when an image-param reply arrives, then clears
     * this flag. A rotation also clears it, so a reply after rotation does not pop the dialog.
     */
    private boolean isShouldShowImageDialog = false;
    private ImageConfigDialogFragment imageConfigDialogFragment;
    /**
     * Zero-based page of presets to request next. Opening the preset tab resets it to 0. Scrolling
     * to the end, handlePtzDataResponse (when currentSetPosition lies past the loaded items) and
     * the cruise dialog's getMorePresetList each advance it by one.
     */
    private int currentPtzPresetPage = 0;
    /**
     * Index of the cruise last requested. handlePtzDataResponse raises it by one per cruise reply
     * and requests the next index until it reaches 8 for IPC or 3 for NVR (device type 3).
     */
    private int currentPtzCruiseSize = 0;
    /**
     * True only while the cruise tab is the active list. Cruise replies are copied into
     * ptzCruiseList only while it is set, and the preset tab clears it.
     */
    private boolean isRequestPtzCruise = false;
    private View bottomMainMenuLayoutView, bottomPtzMenuLayoutView;
    private View bottomPtzMenuPTZView, bottomPtzMenuPTZPresetView, bottomPtzMenuPTZCruiseView;
    private View bottomPtzLargeView, bottomPtzSmallView, bottomPtzLargeLandscapeView, bottomPtzSmallLandscapeView;
    private View bottomPtzLargeRightView, bottomPtzSmallRightView, bottomPtzLargeRightLandscapeView, bottomPtzSmallRightLandscapeView;
    private View bottomPtzBackLayoutView, landscapeBackView;
    /**
     * Chooses CruiseAdapter (true) or PresetAdapter (false) in showPtzCruiseAndPreset and also
     * stops the scroll listener from paging, because cruises are fetched by index chaining rather
     * than by scrolling.
     */
    private boolean isShowPtzCruise = false;
    private View stopCruiseView;
    /**
     * Adapter position of the preset last renamed, set or deleted, or -1. After each preset reply,
     * handlePtzDataResponse keeps requesting pages until this many items are loaded, then scrolls
     * the list to it and resets it to -1.
     */
    private int currentSetPosition = -1;
    private View nvrTalkView, nvrTalkBgView, nvrTalkCloseView;
    /**
     * Guards showNvrTalkStatusDialog so the portrait talk dialog is shown once per talk session.
     * The dialog's onCloseTalk callback clears it.
     */
    private boolean isTalkDialogShowing = false;
    private TalkDialogFragment talkDialogFragment;
    /**
     * True from the first cruise request until handlePtzDataResponse sees the last cruise index.
     * Clicks on the cruise tab are ignored while it is set, so two request chains cannot run
     * together.
     */
    private boolean isRequestPtzCruiseing = false;
    private EditValueDialogFragment presetNameEditValueDialogFragment;
    private WarningDialogFragment deletePresetWarningDialogFragment;
    private CruiseManagerDialogFragment cruiseManagerDialogFragment;
    /**
     * True between onResume and onPause. A late interstitial load only shows the ad while it is
     * true.
     */
    private boolean inForeBackground = false;
    private HandleView ptzLandscapeHandleView;
    /**
     * adShowOver turns true when the interstitial is shown and nothing in this class sets it back,
     * so the ad is shown at most once per fragment instance. adShowClose is set true when that ad
     * is dismissed.
     */
    private boolean adShowOver = false, adShowClose = false;
    private boolean startFromAd = false;
    private FrameLayout bannerAdFrameLayout;
    private APPAdViewModel appAdViewModel;
    /**
     * Copy of the latest ad position list from the activity-scoped ad view model, refilled on each
     * emission.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    /**
     * Stay unset until the matching ad position first appears, so each ad is started only on the
     * first emission that contains its position.
     */
    private String ad1PlacementId = "";
    private String ad2PlacementId = "";
    /**
     * URL of the last setAttr or setAttrNotLoading post. The setting observer reads and clears it
     * to decide whether to reload presets, cruises or image parameters. move2Preset blanks it
     * right after posting, so a move does not reload the preset list.
     */
    private String updatePtzUrl = "";

    /**
     * Inflation comes first, then the steps run in an order that matters. initPlayView and
     * initView bind the views. setTalk attaches to talkImageView, which initView assigns, so
     * swapping them would dereference null. defaultSetting(false) starts with device controls
     * disabled, and cruiseView binds the preset/cruise list last.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home_live, null, false);
        try {
            // bannerAdFrameLayout may be null when the layout lacks this id. showAD2 checks for
            // null before adding a banner.
            bannerAdFrameLayout = view.findViewById(R.id.live_banner_ad_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initPlayView(view);
        initView(view);
        setTalk();
        defaultSetting(false);
        cruiseView(view);
        return view;
    }

    /**
     * Registers an AdManager listener first, so a load that finishes later can still show the ad
     * while the fragment is resumed. It then tries to show at once if the interstitial is ready,
     * and otherwise starts a load. Both show paths set adShowOver before showing, which limits the
     * ad to one showing. The ad-position observer calls it only when position 100129 first
     * appears.
     */
    private void showAD1() {
        AdManager.getInstance().setAdListener(new AdManager.AdListener() {
            @Override
            public void onAdLoaded(int adType) {
                // Only a LIVE_DIALOG_AD_TYPE load shows the ad, while the fragment is resumed and
                // nothing has been shown yet.
                if (adType == AdManager.LIVE_DIALOG_AD_TYPE && inForeBackground && !adShowOver) {
                    ATInterstitial atInterstitial = AdManager.getInstance().getAtInterstitial();
                    if (atInterstitial == null) return;
                    if (atInterstitial.isAdReady()) {
                        adShowOver = true;

                        adShowClose = false;

                        ATInterstitial.entryAdScenario(AdManager.getInstance().getAtInterstitialPlacementId(), "");

                        ATShowConfig showConfig = new ATShowConfig.Builder()
                                .scenarioId("")
                                .build();
                        atInterstitial.show(requireActivity(), showConfig);
                    }
                }
            }

            @Override
            public void onAdDismiss(int adType) {
                // Only the live-dialog ad type updates adShowClose. Dismissals of other ad types
                // leave it unchanged.
                if (adType == AdManager.LIVE_DIALOG_AD_TYPE)//插屏广告已关闭
                {
                    adShowClose = true;
                }
            }
        });
        // Immediate path, taken right after the listener is set. With no interstitial object there
        // is nothing to show or load.
        ATInterstitial atInterstitial = AdManager.getInstance().getAtInterstitial();
        if (atInterstitial == null) return;
        if (!adShowOver) {
            ATInterstitial.entryAdScenario(AdManager.getInstance().getAtInterstitialPlacementId(), "");
            if (atInterstitial.isAdReady()) {
                adShowOver = true;

                adShowClose = false;

                ATShowConfig showConfig = new ATShowConfig.Builder()
                        .scenarioId("")
                        .build();
                atInterstitial.show(requireActivity(), showConfig);
            } else {
                // Not ready yet: a load is started, and onAdLoaded above shows the ad once it
                // finishes if the fragment is still resumed.
                adShowOver = false;
                adShowClose = false;
                atInterstitial.load();
            }
        }
    }

    /**
     * Banner ads are only added when the container exists, so a layout without it silently skips
     * the banner.
     */
    private void showAD2(String banner_id) {
        if (bannerAdFrameLayout != null) {
            showBannerAd(banner_id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lets a pending interstitial load show its ad. onPause clears it again.
        inForeBackground = true;

    }

    /**
     * Each call creates a new banner view, full screen width by 50 dp, adds it to the container
     * and starts loading. The container is made visible when the banner shows. It is hidden, with
     * the view removed, when the user closes the banner, and hidden but left attached when an
     * auto-refresh fails.
     */
    private void showBannerAd(String banner_id) {
        ATBannerView mBannerView = new ATBannerView(requireActivity());
        mBannerView.setPlacementId(banner_id);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, dip2px(50));
        mBannerView.setLayoutParams(lp);
        bannerAdFrameLayout.addView(mBannerView);
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerFailed(AdError adError) {

            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {

            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // Removing the banner from its parent and hiding the container only happens when
                // the view is still attached, so a repeated close callback does nothing.
                if (mBannerView != null) {
                    if (mBannerView.getParent() != null) {
                        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                        bannerAdFrameLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                bannerAdFrameLayout.setVisibility(View.GONE);
            }

        });
        mBannerView.loadAd();
    }

    // 根据手机的分辨率从 dp 的单位 转成 为 px(像素)
    public int dip2px(int dpValue) {
        // Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75, 50 dp
        // gives 137.5 + 0.5 = 138.0, so 138 px. At density 1.5 it gives 75.5, so 75 px.
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Does nothing until initView has bound ptzView. Local mode forces enable to false whatever
     * the caller passed. PTZ, talk and device settings follow enable. Alarm, video settings and
     * share are only ever switched off here; turning them on is left to checkImageSettingEnable
     * and the config-info observer. Both image levels are reset to 1.
     */
    @Override
    public void defaultSetting(boolean enable) {
        super.defaultSetting(enable);
        if (ptzView != null) {
            if (isLocalMode()) {
                enable = false;
            }
            setImageLevel(ptzView, 1);
            ptzView.setEnabled(enable);
            ptzLandscapeView.setImageLevel(1);
            ptzLandscapeView.setEnabled(enable);
            talkImageView.setImageLevel(1);
            talkImageView.setEnabled(enable);
            talkLandscapeImageView.setImageLevel(1);
            talkLandscapeImageView.setEnabled(enable);
            deviceSettingsView.setEnabled(enable);
            if (!enable) {
                callAlarmView.setEnabled(enable);
                callAlarmLandscapeView.setEnabled(enable);
                videoSettingsView.setEnabled(enable);
                shareDeviceView.setEnabled(enable);
            }
            if (!enable) {
                talkAnimView.setVisibility(View.GONE);
                talkAnimLandscapeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only when the request came from a talk button and RECORD_AUDIO is now granted. For
     * device type 3 it reads the capability JSON (attr 7) to decide whether to offer a choice
     * between channel talk (action 6) and NVR talk (action 11). Any other case starts action 6
     * directly with loading shown.
     */
    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        isNvrChooseTalkType = false;
        if (isRequestRecordAudioPermission) {
            isRequestRecordAudioPermission = false;
            if (EasyPermissions.hasPermissions(requireContext(), Manifest.permission.RECORD_AUDIO)) {
                DeviceItem deviceItem = getCurrentDevice();
                boolean isCanSelect = false;
                if (null != deviceItem) {
                    int deviceType = deviceItem.getDeviceType();
                    // The isCanSelect rule differs by device kind. IoT devices need "itc" equal to
                    // 1, so a missing attr, missing key or bad JSON gives false. Others default to
                    // true when the attr is empty, the key is absent or the JSON fails to parse.
                    // For both, "itc":0 gives false.
                    if (deviceType == 3) {
                        if (isIotDevice()){
                            String deviceCapability = deviceItem.queryDeviceAttr(7);
                            if (TextUtils.isEmpty(deviceCapability)){
                                isCanSelect = false;
                            }else {
                                try {
                                    JSONObject jsonObject = new JSONObject(deviceCapability);
                                    if (!jsonObject.has("itc")){
                                        isCanSelect = false;
                                    }else {
                                        if (1 == jsonObject.optInt("itc")){
                                            isCanSelect = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    isCanSelect = false;
                                }
                            }
                        }else {
                            String deviceCapability = deviceItem.queryDeviceAttr(7);
                            if (TextUtils.isEmpty(deviceCapability)){
                                isCanSelect = true;
                            }else {
                                try {
                                    JSONObject jsonObject = new JSONObject(deviceCapability);
                                    if (!jsonObject.has("itc")){
                                        isCanSelect = true;
                                    }else {
                                        if (1 == jsonObject.optInt("itc")){
                                            isCanSelect = true;
                                        }
                                    }
                                } catch (Exception e) {
                                    isCanSelect = true;
                                }
                            }
                        }
                    }
                }
                // A WiFi NVR (attr 12 equal to "2") never gets the choice dialog, even when
                // isCanSelect is true.
                boolean isWiFiNVR = null != deviceItem && TextUtils.equals(deviceItem.queryDeviceAttr(12), "2");
                if (isCanSelect && !isWiFiNVR) {
                    isNvrChooseTalkType = true;
                    // The dialog and its listener are created once and reused. The listener shows
                    // loading and starts NVR talk (action 11, 1) or channel talk (action 6, 1)
                    // depending on the choice.
                    if (null == chooseTalkDeviceDialogFragment) {
                        chooseTalkDeviceDialogFragment = new ChooseTalkDeviceDialogFragment();
                        chooseTalkDeviceDialogFragment.setListener(new ChooseTalkDeviceDialogFragment.ChooseTalkDeviceListener() {
                            @Override
                            public void onChooseType(boolean isNvrType) {
                                showLoading();
                                if (isNvrType) {
                                    getHsMediaPlayerView().action(11, 1);
                                } else {
                                    getHsMediaPlayerView().action(6, 1);
                                }
                            }
                        });
                    }
                    // Centred placement is requested in landscape only, and is reapplied on every
                    // show because the orientation may have changed since the dialog was created.
                    chooseTalkDeviceDialogFragment.setCenter(!isPortrait);
                    chooseTalkDeviceDialogFragment.show(getChildFragmentManager(), "choose_talk");
                } else {
                    showLoading();
                    getHsMediaPlayerView().action(6, 1);
                }
            }
        }
    }

    //对讲按钮：单击或长按发起对讲
    private void setTalk() {
        // One detector and one touch listener are shared by the portrait and landscape talk
        // buttons. A single tap (with a current device) or a long press both flag the audio
        // request and ask for RECORD_AUDIO, and both call stop2 on the orientation helper first.
        // Only the long-press path also starts the mic animation and later, on release, calls
        // start again.
        GestureDetectorCompat gestureDetectorCompat = new GestureDetectorCompat(requireContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                super.onLongPress(e);
                ScreenOrientationUtil.getInstance().stop2();
                isLongPressTalk = true;
                isRequestRecordAudioPermission = true;
                requestPermissionsIml(Manifest.permission.RECORD_AUDIO, getString(R.string.voice_permi));
                if (isPortrait) {
                    talkImageView.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.talk_mic_set));
                } else {
                    talkLandscapeImageView.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.talk_mic_set));
                }
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (getCurrentDevice() != null) {
                    ScreenOrientationUtil.getInstance().stop2();
                    isRequestRecordAudioPermission = true;
                    requestPermissionsIml(Manifest.permission.RECORD_AUDIO, getString(R.string.voice_permi));
                    return true;
                }
                return super.onSingleTapConfirmed(e);
            }
        });

        gestureDetectorCompat.setIsLongpressEnabled(true);
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_UP is checked before handing the event to the detector, so the long-press
                // cleanup runs on the release even though the detector does not report long-press
                // ends.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isLongPressTalk) {
                        KLog.d("debug GestureDetectorCompat onLongPress UP");
                        isLongPressTalk = false;
                        dismissLoading();
                        if (null != view.getAnimation()) {
                            view.getAnimation().cancel();
                            view.clearAnimation();
                        }
                        ScreenOrientationUtil.getInstance().start(requireActivity());
                    }
                }
                // Every event still goes to the detector, whose return value decides whether the
                // button keeps receiving the rest of the gesture.
                return gestureDetectorCompat.onTouchEvent(event);
            }
        };
        talkImageView.setOnTouchListener(onTouchListener);
        talkLandscapeImageView.setOnTouchListener(onTouchListener);
    }

    /**
     * Binds every portrait and landscape control and attaches listeners. Some views exist only in
     * some layouts, so each group is guarded by a null check on one representative view; the group
     * members are then used without further checks. landscapeBackView is bound last and used
     * without a check.
     */
    public void initView(View view) {
        rootView = view.findViewById(R.id.live_root_view);
        customTitleView = view.findViewById(R.id.title_view);
        startVRView = view.findViewById(R.id.vr_start);
        if (startVRView != null) {
            // The VR button starts disabled. checkImageSettingEnable enables it only when the
            // current device's attr 9 equals "1".
            startVRView.setEnabled(false);
            startVRView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem deviceItem = getCurrentDevice();
                    if (deviceItem != null) {
                        ((MainActivity) requireActivity()).setStartVRParams(deviceItem.deviceTagMark());
                    }
                    getHomeActionViewModel().action(11);
                }
            });
        }
        customTitleView.setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(0);
            }
        });
        //切换播放设备页面
        customTitleView.getRightPlayDevice().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //切换播放设备
                closeAllActionWhenPlaying();

                // Before the chooser opens, running actions are closed, local play data is
                // switched off and player action 12 is sent, then loading is shown for one second.
                // The delayed start is wrapped in try/catch because requireContext throws once the
                // fragment is detached.
                setShouldLoadLocalPlayData(false);
                getHsMediaPlayerView().action(12, 1);
                showLoading();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        try {
                            ChooseDeviceToPlayActivity.startLive(requireContext(), Integer.MAX_VALUE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
            }
        });
        customTitleView.getRightPlayRemind().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHomeActionViewModel().action(6);
            }
        });
        portraitMainMenuView = view.findViewById(R.id.main_menu);
        playbackView = view.findViewById(R.id.playback);

        ptzView = view.findViewById(R.id.ptz_action);
        cloudView = view.findViewById(R.id.cloud);
        talkImageView = view.findViewById(R.id.talk);
        talkAnimView = view.findViewById(R.id.talk_anim);
        callAlarmView = view.findViewById(R.id.alarm);
        deviceSettingsView = view.findViewById(R.id.settings);
        videoSettingsView = view.findViewById(R.id.video_settings);
        shareDeviceView = view.findViewById(R.id.share);
        callAlarmLandscapeView = view.findViewById(R.id.landscape_call_alarm);
        ptzLandscapeView = view.findViewById(R.id.landscape_ptz);
        ptzCtrlLandscapeView = view.findViewById(R.id.landscape_ptz_ctrl_layout);
        talkLandscapeImageView = view.findViewById(R.id.landscape_talk);
        talkAnimLandscapeView = view.findViewById(R.id.land_talk_anim);
        ptzCtrlView = view.findViewById(R.id.ptz_ctrl_layout);
        screenshotLandView = view.findViewById(R.id.landscape_screenshot);
        recordLandView = view.findViewById(R.id.landscape_recording);
        voiceImageLandView = view.findViewById(R.id.landscape_voice);
        streamTextLandView = view.findViewById(R.id.landscape_stream_switch);
        portraitLayoutView = view.findViewById(R.id.portrait_menu);
        landscapeLayoutView = view.findViewById(R.id.landscape_menu);
        landscapeScreenSwitchLayoutView = view.findViewById(R.id.land_screen_switch_menu);
        landscapeMainMenuLayoutView = view.findViewById(R.id.land_main_menu);
        nvrTalkView = view.findViewById(R.id.talk_anim_nvr);
        nvrTalkBgView = view.findViewById(R.id.nvr_talk_bg);
        nvrTalkCloseView = view.findViewById(R.id.close_nvr_talk);

        bottomMainMenuLayoutView = view.findViewById(R.id.default_menu);
        bottomPtzBackLayoutView = view.findViewById(R.id.ptz_back);
        bottomPtzMenuLayoutView = view.findViewById(R.id.ptz_menu);
        bottomPtzMenuPTZView = view.findViewById(R.id.ptz_menu_ptz);
        bottomPtzMenuPTZPresetView = view.findViewById(R.id.ptz_preset);
        bottomPtzMenuPTZCruiseView = view.findViewById(R.id.ptz_cruise);
        ptzHandleView = view.findViewById(R.id.ptz_ctrl_handle_def);
        ptzLandscapeHandleView = view.findViewById(R.id.land_ptz_ctrl_handle);
        bottomPtzLargeView = view.findViewById(R.id.ptz_large_def);
        bottomPtzSmallView = view.findViewById(R.id.ptz_small_def);
        bottomPtzLargeLandscapeView = view.findViewById(R.id.ptz_large);
        bottomPtzSmallLandscapeView = view.findViewById(R.id.ptz_small);
        bottomPtzLargeRightView = view.findViewById(R.id.ptz_menu3_def);
        bottomPtzSmallRightView = view.findViewById(R.id.ptz_menu4_def);
        bottomPtzLargeRightLandscapeView = view.findViewById(R.id.ptz_menu3);
        bottomPtzSmallRightLandscapeView = view.findViewById(R.id.ptz_menu4);
        // Closing inline talk stops both channel talk (6, 0) and NVR talk (11, 0), since either
        // may be the one running, then hides the three inline talk views.
        if (null != nvrTalkCloseView) {
            nvrTalkCloseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissLoading();
                    getHsMediaPlayerView().action(6, 0);
                    getHsMediaPlayerView().action(11, 0);
                    animationDismissView(nvrTalkView);
                    animationDismissView(nvrTalkBgView);
                    animationDismissView(nvrTalkCloseView);
                }
            });
        }
        if (null != bottomPtzMenuPTZPresetView) {
            // Preset and cruise tabs start disabled. checkImageSettingEnable, the config-info
            // observer and handlePtzDataResponse enable them from the device config flags.
            bottomPtzMenuPTZPresetView.setEnabled(false);
            bottomPtzMenuPTZCruiseView.setEnabled(false);
            // The PTZ tab activates itself, deactivates the other two tabs and returns to the
            // joystick view, which also clears the config cache.
            bottomPtzMenuPTZView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPtzMenuPTZView.setActivated(true);
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(false);
                    hidePtzCruiseAndPreset();
                }
            });
            bottomPtzMenuPTZPresetView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomPtzMenuPTZView.setActivated(false);
                    bottomPtzMenuPTZPresetView.setActivated(true);
                    bottomPtzMenuPTZCruiseView.setActivated(false);

                    // Paging and cruise flags are reset before showPtzCruiseAndPreset so it picks
                    // PresetAdapter, and the request restarts at page 0, which also clears the
                    // cached presets.
                    currentPtzPresetPage = 0;
                    isRequestPtzCruise = false;
                    isRequestPtzCruiseing = false;
                    isShowPtzCruise = false;

                    showPtzCruiseAndPreset();
                    showLoading();
                    requestPtzPreset(currentPtzPresetPage);
                }
            });
            bottomPtzMenuPTZCruiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while a cruise request chain is still running, so repeated taps
                    // cannot start a second chain or reset currentPtzCruiseSize mid-chain.
                    if (isRequestPtzCruiseing) {
                        return;
                    }
                    bottomPtzMenuPTZView.setActivated(false);
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(true);

                    // Starting from index 0 clears the cached cruises in requestPtzCruise.
                    // handlePtzDataResponse then chains requests through the remaining indexes.
                    currentPtzCruiseSize = 0;
                    isRequestPtzCruise = true;
                    isShowPtzCruise = true;

                    showPtzCruiseAndPreset();
                    showLoading();
                    requestPtzCruise(currentPtzCruiseSize);
                }
            });

        }


        //定义大ptz触摸事件
        View.OnTouchListener bigPtzTouchListener = new View.OnTouchListener() {
            // Press-and-hold buttons: ACTION_DOWN sends the start action (0) and ACTION_UP the
            // stop action (1) for orientation code 0. The other three listeners below do the same
            // for codes 1, 7 and 8. Returning false leaves the event unconsumed, so the button's
            // own pressed state still works.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //按下开始，抬起停止
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzCtrlIml(0, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ptzCtrlIml(0, 1);
                }
                return false;
            }
        };
        //定义小ptz事件监听
        View.OnTouchListener smallPtzTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //按下开始，抬起停止
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzCtrlIml(1, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ptzCtrlIml(1, 1);
                }
                return false;
            }
        };
        //大右ptz
        View.OnTouchListener bigPtzRightTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //按下开始，抬起停止
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzCtrlIml(7, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ptzCtrlIml(7, 1);
                }
                return false;
            }
        };
        //小右ptz
        View.OnTouchListener smallPtzRightTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //按下开始，抬起停止
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ptzCtrlIml(8, 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    ptzCtrlIml(8, 1);
                }
                return false;
            }
        };
        // Each listener is shared by the portrait and landscape copy of its button, so both send
        // identical commands.
        if (null != bottomPtzLargeView) {
            //定义ptz touch listener事件监听
            bottomPtzLargeView.setOnTouchListener(bigPtzTouchListener);
            bottomPtzLargeLandscapeView.setOnTouchListener(bigPtzTouchListener);
            bottomPtzSmallView.setOnTouchListener(smallPtzTouchListener);
            bottomPtzSmallLandscapeView.setOnTouchListener(smallPtzTouchListener);
            bottomPtzLargeRightView.setOnTouchListener(bigPtzRightTouchListener);
            bottomPtzLargeRightLandscapeView.setOnTouchListener(bigPtzRightTouchListener);
            bottomPtzSmallRightView.setOnTouchListener(smallPtzRightTouchListener);
            bottomPtzSmallRightLandscapeView.setOnTouchListener(smallPtzRightTouchListener);
        }
        //接警呼叫监听
        View.OnClickListener onClickListener = new View.OnClickListener() {
            // Sends the alarm-call setting only when the device config reports that sub-menu as
            // settable. isWaitSettingBack routes the reply to the setting observer, and the
            // delayed dismiss clears loading after 3 s if no reply arrives.
            @Override
            public void onClick(View v) {
                DeviceItem deviceItem = getCurrentDevice();
                if (null != deviceItem) {
                    IDeviceConfig deviceConfig = deviceItem.getDeviceConfig();
                    if (null != deviceConfig) {
                        if (isCanSetting(deviceConfig.isSubMenuEnable(-2147483538))) {
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(-2147483538, "");
                            v.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                }
                            }, 3000L);
                        }
                    }
                }
            }
        };
        if (null != callAlarmView) {
            callAlarmView.setOnClickListener(onClickListener);
            callAlarmLandscapeView.setOnClickListener(onClickListener);
        }
        if (null != videoSettingsView) {
            // Loading is shown, the full config is refreshed when flag 1073741825 is not yet
            // enabled, and image-param is always refreshed. If flag 1073741830 is already enabled
            // the dialog opens at once with the cached values. Otherwise isShouldShowImageDialog
            // lets the config-info observer open it when image-param arrives.
            videoSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceItem deviceItem = getCurrentDevice();
                    if (null != deviceItem) {
                        deviceConfig = deviceItem.getDeviceConfig();
                        if (null != deviceConfig) {
                            showLoading();
                            if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                                //加载菜单信息
                                deviceConfig.refresh();
                            }
                            deviceConfig.refresh("/api/image/image-param");
                            if (null == imageConfigDialogFragment) {
                                imageConfigDialogFragment = new ImageConfigDialogFragment();
                                imageConfigDialogFragment.setListener(new ImageConfigDialogFragment.ImageConfigListener() {
                                    @Override
                                    public void onValue(int key, int value) {
                                        // Maps dialog keys 0 to 3 to the keys that setImageValue
                                        // reads as brightness, contrast, saturation and sharpness.
                                        // For example key 2 with value 60 sends
                                        // setting(-2147483612, "60"). A second setting under
                                        // -2147483622 follows with isWaitSettingBack set, and
                                        // reset-to-default sends "get_default" to that same key.
                                        int[] cmd = new int[]{-2147483614, -2147483613, -2147483612, -2147483611};
                                        deviceConfig.setting(cmd[key], String.valueOf(value));
                                        showLoading();
                                        isWaitSettingBack = true;
                                        deviceConfig.setting(-2147483622, "");
                                    }

                                    @Override
                                    public void resetToDefault() {
                                        showLoading();
                                        isWaitSettingBack = true;
                                        deviceConfig.setting(-2147483622, "get_default");
                                    }
                                });
                            }
                            isShouldShowImageDialog = true;
                            if (isCanShow(deviceConfig.isEnable(1073741830))) {
                                setImageValue();
                                imageConfigDialogFragment.show(getChildFragmentManager(), "set_image");
                            }
                        }
                    }
                }
            });
        }

        if (null != deviceSettingsView) {
            // Routes by device type. An odd type goes to the channel/IPC branch: exactly 1 is an
            // IPC, and other odd types such as 3 are channels. Even types such as 2 go to the NVR
            // branch. In each branch a non-empty attr 7 selects the newer pages, attr 12 "2"
            // selects WiFi pages, and deviceSource bit 2 selects the pages that also take the
            // serial number.
            deviceSettingsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(getDeviceMark())) {
                        int deviceType = getDeviceType();
                        DeviceItem deviceItem = getCurrentDevice();
                        if (null != deviceItem) {
                            if ((deviceType & 1) != 0) {
                                if (deviceType == 1) {
                                    if ((deviceItem.deviceSource() & 2) > 0
                                            && !TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                                        String serialNumber = deviceItem.getSerialNumber();
                                        IPCDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark(), serialNumber);
                                    } else {
                                        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark());
                                    }
                                } else if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                                    //新版本
                                    if (TextUtils.equals(deviceItem.queryDeviceAttr(12), "2")) {
                                        WifiChannelActivity.start(requireContext(), deviceItem.deviceTagMark());
                                    } else if ((deviceItem.deviceSource() & 2) > 0) {
                                        String serialNumber = deviceItem.getSerialNumber();
                                        // The channel key passed on is attr 1 parsed as an
                                        // integer, for example "4" gives 4.
                                        int key = Integer.valueOf(deviceItem.queryDeviceAttr(1));//通道号
                                        NewChannelConfigActivity.start(requireContext(), deviceItem.deviceTagMark(), serialNumber, key);
                                    } else {
                                        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewChannelConfigActivity.start(requireContext(), deviceItem.deviceTagMark());
                                    }
                                } else {
                                    //旧版本
                                    NVRChannelDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark());
                                }
                            } else {
                                if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                                    if (TextUtils.equals(deviceItem.queryDeviceAttr(12), "2")) {
                                        WifiNvrConfigActivity.start(requireContext(), deviceItem.deviceTagMark());
                                    } else {
                                        NewNvrConfigActivity.start(requireContext(), deviceItem.deviceTagMark());
                                    }
                                } else {
                                    NVRDeviceConfigurationActivity.start(requireContext(), deviceItem.deviceTagMark());
                                }
                            }
                        }
                    }
                }
            });
        }
        if (null != shareDeviceView) {
            // For a channel device (odd type other than 1, for example 3), the device with the
            // same serial number is looked up in the data cache and that device is shared instead.
            // If no such device is found, or for any other type, the current device mark is
            // shared.
            shareDeviceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转分享页面
                    if (!TextUtils.isEmpty(getDeviceMark())) {
                        DeviceItem curDeviceItem = getCurrentDevice();
                        boolean isDeal = false;
                        if (null != curDeviceItem) {
                            int deviceType = curDeviceItem.getDeviceType();
                            if ((deviceType != 1) && ((deviceType & 1) > 0)) {
                                DeviceItem deviceItem = AppWorkCore.getInstance().getDataCache().queryDeviceItemBySerialNumber(curDeviceItem.getSerialNumber());
                                if (null != deviceItem) {
                                    isDeal = true;
                                    ShareMenuActivity.start(requireContext(), deviceItem.deviceTagMark());
                                }
                            }
                        }
                        if (!isDeal) {
                            ShareMenuActivity.start(requireContext(), getDeviceMark());
                        }
                    }
                }
            });
        }

        if (null != cloudView) {
            cloudView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHomeActionViewModel().action(7);
                }
            });
        }
        //跳转回放页面
        if (null != playbackView) {
            playbackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHomeActionViewModel().action(13);
                }
            });
        }
        //设置进度条最大值和当前值
        ProgressBar progressBar = view.findViewById(R.id.menu_progress);
        // The menu progress bar is fixed at its midpoint, 50 of 100.
        menuProgressBar = progressBar;
        if (null != menuProgressBar) {
            menuProgressBar.setMax(100);
            menuProgressBar.setProgress(50);
        }
        // Shared by both joysticks, so lastOrientation is common state for them. A direction
        // change first stops the previous direction, then starts the new one. Handle directions 1,
        // 3, 4 and 2 map to PTZ codes 2, 3, 4 and 5. Moving from 1 to 3 sends (2, 1) then (3, 0).
        // Lifting the finger stops the current direction and resets to 0.
        HandleView.OnHandleOrientationListener handleOrientationListener = new HandleView.OnHandleOrientationListener() {

            private int lastOrientation = 0;

            @Override
            public void onOrientation(int orientation) {
                if (lastOrientation != orientation) {
                    stopPTZ(lastOrientation);
                    lastOrientation = orientation;
                    if (orientation == 1) {
                        ptzCtrlIml(2, 0);
                    } else if (orientation == 3) {
                        ptzCtrlIml(3, 0);
                    } else if (orientation == 4) {
                        ptzCtrlIml(4, 0);
                    } else if (orientation == 2) {
                        ptzCtrlIml(5, 0);
                    }
                }
            }

            // The centre tap sends code 6 with action 0 only. ptzCtrlIpc and ptzCtrlNvr have no
            // case for 6, so for devices with a capability string the tap sends nothing, and only
            // the player action path receives it.
            @Override
            public void centerClick() {
                ptzCtrlIml(6, 0);
            }

            @Override
            public void onTouchUp() {
                stopPTZ(lastOrientation);
                lastOrientation = 0;
            }

            private void stopPTZ(int lastOrientation) {
                if (lastOrientation == 1) {
                    ptzCtrlIml(2, 1);
                } else if (lastOrientation == 3) {
                    ptzCtrlIml(3, 1);
                } else if (lastOrientation == 4) {
                    ptzCtrlIml(4, 1);
                } else if (lastOrientation == 2) {
                    ptzCtrlIml(5, 1);
                }
            }
        };
        //四方向控制操作杆
        if (null != ptzHandleView) {
            ptzHandleView.setOnHandleOrientationListener(handleOrientationListener);
            ptzLandscapeHandleView.setOnHandleOrientationListener(handleOrientationListener);
        }
        //退出ptz菜单
        if (null != bottomPtzBackLayoutView) {
            // Leaving the PTZ menu lets touches through while loading shows again, swaps the
            // bottom menus back, hides the preset/cruise list (which clears the config cache) and
            // re-enables the screen-menu and screen-count controls. onPlayerStateChange triggers
            // this same handler with performClick when playback stops.
            bottomPtzBackLayoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HsBaseActivity) requireActivity()).setCanTouchWhenLoadingShowing(true);
                    animationDismissView(bottomPtzMenuLayoutView);
                    animationDismissView(bottomPtzBackLayoutView);
                    animationShowView(bottomMainMenuLayoutView);
                    animationShowView(stopCruiseView);

                    hidePtzCruiseAndPreset();

                    showMenuActionView.setEnabled(true);
                    playScreenTextView.setEnabled(true);
                    getHsMediaPlayerView().isSetOneScreen(false);
                }
            });

        }
        //进入ptz菜单
        if (null != ptzView) {
            // Entering the PTZ menu blocks touches while loading is shown, activates the PTZ tab,
            // forces a single-screen layout for the player, and, for devices with a capability
            // string, refreshes the full config when flag 1073741825 is not yet enabled so the
            // preset and cruise tabs can be enabled from the reply.
            ptzView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((HsBaseActivity) requireActivity()).setCanTouchWhenLoadingShowing(false);
                    animationDismissView(bottomMainMenuLayoutView);
                    animationShowView(bottomPtzMenuLayoutView);
                    animationShowView(bottomPtzBackLayoutView);
                    bottomPtzMenuPTZView.setActivated(true);
                    bottomPtzMenuPTZPresetView.setActivated(false);
                    bottomPtzMenuPTZCruiseView.setActivated(false);

                    hidePtzCruiseAndPreset();
                    setOneScreen(1);
                    getHsMediaPlayerView().isSetOneScreen(true);
                    DeviceItem deviceItem = getCurrentDevice();
                    if (null != deviceItem) {
                        String deviceCapability = deviceItem.queryDeviceAttr(7);
                        if (!TextUtils.isEmpty(deviceCapability)) {
                            deviceConfig = deviceItem.getDeviceConfig();
                            if (null != deviceConfig) {
                                if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                                    //加载菜单信息
                                    showLoading();
                                    deviceConfig.refresh();
                                }
                            }
                        }
                    }
                }
            });
        }

        if (null != ptzLandscapeView) {
            // In landscape the PTZ button toggles the PTZ control overlay instead of swapping
            // menus.
            ptzLandscapeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ptzCtrlLandscapeView.getVisibility() == View.VISIBLE) {
                        animationDismissView(ptzCtrlLandscapeView);
                    } else {
                        animationShowView(ptzCtrlLandscapeView);
                    }
                }
            });
        }

        landscapeBackView = view.findViewById(R.id.landscape_back);
        // Only requests portrait. The menu and dialog changes for the new orientation happen in
        // onConfigurationChanged.
        landscapeBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Devices with an empty capability attr (7) get player action 3 with a code built by
     * HsMediaPlayerView.ptzActionCode. The others get a JSON post: device type 3 through
     * ptzCtrlNvr, every other type through ptzCtrlIpc. No device means nothing is sent.
     */
    private void ptzCtrlIml(int orientation, int action) {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            if (TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))) {
                getHsMediaPlayerView().action(3, HsMediaPlayerView.ptzActionCode(orientation, action));
            } else {
                if (deviceItem.getDeviceType() == 3) {
                    //NVR
                    ptzCtrlNvr(orientation, action);
                } else {
                    //IPC
                    ptzCtrlIpc(orientation, action);
                }
            }
        }
    }

    /**
     * Translates (orientation, action) into an optType posted to "/api/image/ptz-ctrl" without
     * loading. Start codes differ per orientation. Stops use 26 for codes 0 and 1, 0 for the four
     * joystick directions (2 to 5), and 27 for codes 7 and 8. For example (3, 0) posts
     * {"optType":11}. Codes outside the switch, such as 6, leave -1 and nothing is posted.
     */
    private void ptzCtrlIpc(int orientation, int action) {
        int optType = -1;
        switch (orientation) {
            case 0:
                if (action == 0) {
                    optType = 20;
                } else if (action == 1) {
                    optType = 26;
                }
                break;
            case 1:
                if (action == 0) {
                    optType = 21;
                } else if (action == 1) {
                    optType = 26;
                }
                break;
            case 2:
                if (action == 0) {
                    optType = 10;
                } else if (action == 1) {
                    optType = 0;
                }
                break;
            case 3:
                if (action == 0) {
                    optType = 11;
                } else if (action == 1) {
                    optType = 0;
                }
                break;
            case 4:
                if (action == 0) {
                    optType = 12;
                } else if (action == 1) {
                    optType = 0;
                }
                break;
            case 5:
                if (action == 0) {
                    optType = 13;
                } else if (action == 1) {
                    optType = 0;
                }
                break;
            case 7:
                if (action == 0) {
                    optType = 23;
                } else if (action == 1) {
                    optType = 27;
                }
                break;
            case 8:
                if (action == 0) {
                    optType = 22;
                } else if (action == 1) {
                    optType = 27;
                }
                break;
        }

        if (optType != -1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("optType", optType);
                setAttrNotLoading("/api/image/ptz-ctrl", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same mapping for NVR channels, where each start and stop pair uses consecutive controlCmd
     * values (20/21, 22/23, 1/2, 3/4, 5/6, 7/8, 26/27, 24/25). The body carries channel as attr 1
     * minus 1, fixed speed 4 and an empty preset. For example (2, 0) on attr 1 "4" posts channel 3
     * with controlCmd 1 to "/api/channel/ptz-control".
     */
    private void ptzCtrlNvr(int orientation, int action) {
        int controlCmd = -1;
        switch (orientation) {
            case 0:
                if (action == 0) {
                    controlCmd = 20;
                } else if (action == 1) {
                    controlCmd = 21;
                }
                break;
            case 1:
                if (action == 0) {
                    controlCmd = 22;
                } else if (action == 1) {
                    controlCmd = 23;
                }
                break;
            case 2:
                if (action == 0) {
                    controlCmd = 1;
                } else if (action == 1) {
                    controlCmd = 2;
                }
                break;
            case 3:
                if (action == 0) {
                    controlCmd = 3;
                } else if (action == 1) {
                    controlCmd = 4;
                }
                break;
            case 4:
                if (action == 0) {
                    controlCmd = 5;
                } else if (action == 1) {
                    controlCmd = 6;
                }
                break;
            case 5:
                if (action == 0) {
                    controlCmd = 7;
                } else if (action == 1) {
                    controlCmd = 8;
                }
                break;
            case 7:
                if (action == 0) {
                    controlCmd = 26;
                } else if (action == 1) {
                    controlCmd = 27;
                }
                break;
            case 8:
                if (action == 0) {
                    controlCmd = 24;
                } else if (action == 1) {
                    controlCmd = 25;
                }
                break;
        }

        if (controlCmd != -1) {
            try {
                DeviceItem deviceItem = getCurrentDevice();
                int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1));
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel", channel - 1);
                jsonObject.put("speed", 4);
                jsonObject.put("controlCmd", controlCmd);
                jsonObject.put("preset", "");
                setAttrNotLoading("/api/channel/ptz-control", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the landscape main menu with the screen-switch menu and cancels the pending
     * auto-hide, so the switch menu stays until the next touch restarts the timer.
     */
    @Override
    public void landscapeShowSwitchScreen() {
        animationDismissView(landscapeMainMenuLayoutView);
        landscapeLayoutView.removeCallbacks(landscapeHideWork);

        animationShowView(landscapeScreenSwitchLayoutView);
    }

    /**
     * Share and device settings are enabled only for devices that are neither local nor shared.
     * The capability JSON sets talk and PTZ. A "chitc" key not equal to 1 disables talk, and an
     * absent key allows it. The "ptz" value decides the PTZ controls: 0 disables the PTZ entry, 1
     * enables everything, 2 only the zoom buttons, 3 only the joystick. {"ptz":2,"chitc":0}
     * therefore leaves the PTZ entry on, joystick off and talk off. checkImageSettingEnable then
     * reapplies this with the config flags.
     */
    @Override
    public void refreshCurrentDeviceInfo() {
        super.refreshCurrentDeviceInfo();
        if (null != shareDeviceView) {
            DeviceItem deviceItem = getCurrentDevice();
            if (null != deviceItem) {
                shareDeviceView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
                deviceSettingsView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
                String deviceCapability = deviceItem.queryDeviceAttr(7);
                boolean isIPCTalk = true;
                int ptzType = 1;
                if (TextUtils.isEmpty(deviceCapability)) {
                    ptzType = 1;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(deviceCapability);
                        if (!jsonObject.has("chitc")) {
                            isIPCTalk = true;
                        } else {
                            if (jsonObject.optInt("chitc") != 1) {
                                isIPCTalk = false;
                            }
                        }
                        if (!jsonObject.has("ptz")) {
                            ptzType = 1;
                        } else {
                            ptzType = jsonObject.optInt("ptz");
                        }
                    } catch (Exception e) {
                        ptzType = 1;
                    }
                }

                setImageLevel(ptzView, 1);
                ptzLandscapeView.setImageLevel(1);
                ptzView.setEnabled(ptzType != 0);
                ptzLandscapeView.setEnabled(ptzType != 0);

                bottomPtzLargeView.setEnabled(ptzType == 1 || ptzType == 2);
                bottomPtzLargeLandscapeView.setEnabled(ptzType == 1 || ptzType == 2);
                bottomPtzSmallView.setEnabled(ptzType == 1 || ptzType == 2);
                bottomPtzSmallLandscapeView.setEnabled(ptzType == 1 || ptzType == 2);

                ptzHandleView.setEnabled(ptzType == 1 || ptzType == 3);
                ptzLandscapeHandleView.setEnabled(ptzType == 1 || ptzType == 3);

                talkImageView.setImageLevel(1);
                talkLandscapeImageView.setImageLevel(1);
                talkImageView.setEnabled(isIPCTalk);
                talkLandscapeImageView.setEnabled(isIPCTalk);
                checkImageSettingEnable();
            }
        }
    }

    /**
     * A device counts as shared when its groupId is exactly "1".
     */
    private boolean isShareDevice() {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            return TextUtils.equals("1", deviceItem.groupId());
        }
        return false;
    }

    /**
     * The VR button follows attr 9, share and settings follow the local/shared test, and the
     * preset and cruise tabs follow config flags 1073741842 and 1073741843. The capability JSON is
     * parsed as in refreshCurrentDeviceInfo, plus "ma" equal to 1 enabling alarm calls and
     * "imgcfg" equal to 1 enabling video settings. Unlike the config-info observer, these two do
     * not also check the config's own settable flags. With no current device, only share is
     * disabled.
     */
    public void checkImageSettingEnable() {
        if (null != shareDeviceView) {
            DeviceItem deviceItem = getCurrentDevice();
            if (null != deviceItem) {
                if (null != startVRView) {
                    if (TextUtils.equals("1", deviceItem.queryDeviceAttr(9))) {
                        startVRView.setEnabled(true);
                    } else {
                        startVRView.setEnabled(false);
                    }
                }
                shareDeviceView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
                deviceSettingsView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
                deviceConfig = deviceItem.getDeviceConfig();
                if (null != deviceConfig) {
                    KLog.d("debug preset enable = %s", isCanShow(deviceConfig.isEnable(1073741842)));
                    bottomPtzMenuPTZPresetView.setEnabled(isCanShow(deviceConfig.isEnable(1073741842)));
                    bottomPtzMenuPTZCruiseView.setEnabled(isCanShow(deviceConfig.isEnable(1073741843)));


                    String deviceCapability = deviceItem.queryDeviceAttr(7);
                    KLog.d("debug checkImageSettingEnable deviceCapability = %s", deviceCapability);
                    boolean isIPCAlarm = false, isVideoSettings = false;
                    boolean isIPCTalk = true;
                    int ptzType = 1;
                    if (TextUtils.isEmpty(deviceCapability)) {
                        isIPCTalk = true;
                        ptzType = 1;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(deviceCapability);
                            if (!jsonObject.has("ma")) {
                                isIPCAlarm = false;
                            } else {
                                if (jsonObject.optInt("ma") == 1) {
                                    isIPCAlarm = true;
                                }
                            }

                            if (!jsonObject.has("imgcfg")) {
                                isVideoSettings = false;
                            } else {
                                if (jsonObject.optInt("imgcfg") == 1) {
                                    isVideoSettings = true;
                                }
                            }

                            if (!jsonObject.has("chitc")) {
                                isIPCTalk = true;
                            } else {
                                if (jsonObject.optInt("chitc") != 1) {
                                    isIPCTalk = false;
                                }
                            }

                            if (!jsonObject.has("ptz")) {
                                ptzType = 1;
                            } else {
                                ptzType = jsonObject.optInt("ptz");
                            }
                        } catch (Exception e) {
                            isIPCTalk = true;
                            ptzType = 1;
                        }
                    }
                    setImageLevel(ptzView, 1);
                    ptzLandscapeView.setImageLevel(1);
                    ptzView.setEnabled(ptzType != 0);
                    ptzLandscapeView.setEnabled(ptzType != 0);

                    bottomPtzLargeView.setEnabled(ptzType == 1 || ptzType == 2);
                    bottomPtzLargeLandscapeView.setEnabled(ptzType == 1 || ptzType == 2);
                    bottomPtzSmallView.setEnabled(ptzType == 1 || ptzType == 2);
                    bottomPtzSmallLandscapeView.setEnabled(ptzType == 1 || ptzType == 2);

                    ptzHandleView.setEnabled(ptzType == 1 || ptzType == 3);
                    ptzLandscapeHandleView.setEnabled(ptzType == 1 || ptzType == 3);

                    talkImageView.setImageLevel(1);
                    talkLandscapeImageView.setImageLevel(1);
                    talkImageView.setEnabled(isIPCTalk);
                    talkLandscapeImageView.setEnabled(isIPCTalk);

                    boolean isAlarmEnable = isIPCAlarm;
                    callAlarmView.setEnabled(isAlarmEnable);
                    callAlarmLandscapeView.setEnabled(isAlarmEnable);

                    boolean isCanSettingsVideo = isVideoSettings;
                    videoSettingsView.setEnabled(isCanSettingsVideo);
                }
            } else {
                shareDeviceView.setEnabled(false);
            }
        }
    }

    /**
     * Clearing inForeBackground stops a late interstitial load from showing while paused. Any talk
     * still running is stopped: bit 0x20 stops channel talk (6, 0) and bit 0x80 stops NVR talk
     * (11, 0). A state of 0xA0 sends both stops.
     */
    @Override
    public void onPause() {
        super.onPause();
        inForeBackground = false;

        int currentState = getCurrentPlayState();
        if ((currentState & 0x20) > 0) {
            getHsMediaPlayerView().action(6, 0);
        }
        if ((currentState & 0x80) > 0) {
            getHsMediaPlayerView().action(11, 0);
        }
    }

    @Override
    public void onPlayerStateChange(int status) {
        // Status 0, bit 1 or bit 8 counts as not playing. Talk is closed, the PTZ menu is left and
        // device controls are disabled. Device settings stay enabled for devices that may be
        // configured.
        if (((status == 0) || ((status & 1) > 0) || ((status & 8) > 0)) && null != ptzView) {
            // Dismissal errors are swallowed so a dialog that is not attached cannot abort the
            // rest of the reset.
            try {
                if (null != talkDialogFragment) {
                    talkDialogFragment.dismiss();
                }
            } catch (Exception e) {
            }
            // Reuses the PTZ back button's handler so leaving the PTZ menu on stop restores
            // exactly the same views and flags as a manual back.
            if (null != bottomPtzBackLayoutView) {
                bottomPtzBackLayoutView.performClick();
            }
            setImageLevel(ptzView, 1);
            ptzView.setEnabled(false);

            ptzLandscapeView.setImageLevel(1);
            ptzLandscapeView.setEnabled(false);

            talkLandscapeImageView.setImageLevel(1);
            talkLandscapeImageView.setEnabled(false);

            talkImageView.setImageLevel(1);
            talkImageView.setEnabled(false);

            callAlarmView.setEnabled(false);
            callAlarmLandscapeView.setEnabled(false);

            // Device settings need only a current device that is neither local nor shared, so they
            // stay usable while the stream is down.
            deviceSettingsView.setEnabled(null != getCurrentDevice() && !isLocalDevice(getCurrentDevice().deviceSource()) && !isShareDevice());
            videoSettingsView.setEnabled(false);

            KLog.d("debug video setting onPlayerStateChange status = %s", false);
            shareDeviceView.setEnabled(false);

        } else {
            // Re-checks button states only when the new status has bit 4 set and bit 2 clear and
            // getCurrentPlayState() still reports bit 4 clear. A status of 4 with a current state
            // of 0 runs the check, while a status of 6 skips it.
            if ((status & 2) <= 0 && (status & 4) > 0 && (getCurrentPlayState() & 4) == 0) {
                checkImageSettingEnable();
            }
            // Bit 0x20, logged as PLAY_STATE_TALK_ON, means channel talk has started. Loading is
            // dismissed and the talk status UI for the current orientation is shown.
            if ((status & 0x20) > 0) {
                dismissLoading();
                KLog.d("debug live HsMediaPlayerView PLAY_STATE_TALK_ON > 0");
                //对讲时长、关闭按钮
                DeviceItem deviceItem = getCurrentDevice();
                if (null != deviceItem) {
                    KLog.d("debug live HsMediaPlayerView PLAY_STATE_TALK_ON deviceType = " + deviceItem.getDeviceType());
                }
                showNvrTalkStatusDialog();
            }
            // When 0x20 is clear, the status dialog and inline talk views close only if NVR talk
            // (0x80) is also clear, so one talk kind ending does not hide the UI of the other. The
            // mic animation views are hidden whenever 0x20 is clear.
            if ((status & 0x20) == 0) {
                KLog.d("debug live HsMediaPlayerView PLAY_STATE_TALK_ON = 0");
                if ((status & 0x80) == 0) {
                    try {
                        if (null != talkDialogFragment) {
                            talkDialogFragment.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    animationDismissView(nvrTalkView);
                    animationDismissView(nvrTalkBgView);
                    animationDismissView(nvrTalkCloseView);
                }
                if (null != talkAnimView) {
                    dismissLoading();
                    animationDismissView(talkAnimView);
                    animationDismissView(talkAnimLandscapeView);
                }
            }
            // Bit 0x80, logged as PLAY_STATE_NVR_TALK, gets the same status UI as channel talk.
            if ((status & 0x80) > 0) {
                KLog.d("debug live HsMediaPlayerView PLAY_STATE_NVR_TALK > 0");
                dismissLoading();
                showNvrTalkStatusDialog();
            }
            if ((status & 0x80) == 0) {
                KLog.d("debug live HsMediaPlayerView PLAY_STATE_NVR_TALK = 0");
                if ((status & 0x20) == 0) {
                    try {
                        if (null != talkDialogFragment) {
                            talkDialogFragment.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    animationDismissView(nvrTalkView);
                    animationDismissView(nvrTalkBgView);
                    animationDismissView(nvrTalkCloseView);
                }
            }
        }

    }

    /**
     * In portrait the talk dialog is created once and shown only while isTalkDialogShowing is
     * false. Its close callback stops both talk kinds, but only while still in portrait. In
     * landscape any visible dialog is dismissed and the three inline views are shown instead, and
     * those views carry their own close button.
     */
    private void showNvrTalkStatusDialog() {
        if (isPortrait) {
            if (null == talkDialogFragment) {
                talkDialogFragment = new TalkDialogFragment();
                talkDialogFragment.setListener(new TalkDialogFragment.TalkStatusListener() {
                    @Override
                    public void onCloseTalk() {
                        isTalkDialogShowing = false;
                        dismissLoading();
                        if (isPortrait) {
                            getHsMediaPlayerView().action(6, 0);
                            getHsMediaPlayerView().action(11, 0);
                        }
                    }
                });
            }
            if (!isTalkDialogShowing) {
                isTalkDialogShowing = true;
                talkDialogFragment.show(getChildFragmentManager(), "talk_status");
            }
        } else {
            if (null != talkDialogFragment) {
                if (talkDialogFragment.isVisible()) {
                    talkDialogFragment.dismiss();
                }
            }
            animationShowView(nvrTalkView);
            animationShowView(nvrTalkBgView);
            animationShowView(nvrTalkCloseView);
        }
    }

    /**
     * Dialogs laid out for the old orientation are dismissed first. Portrait hides the landscape
     * layer, stops the auto-hide timer and removes the landscape touch listener. Landscape
     * dismisses the preset name, cruise and delete dialogs and starts the auto-hide cycle. An open
     * talk session moves between the dialog and the inline views in both directions.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != rootView) {
            if (null != chooseTalkDeviceDialogFragment) {
                chooseTalkDeviceDialogFragment.dismiss();
            }
            if (null != imageConfigDialogFragment) {
                isShouldShowImageDialog = false;
                if (imageConfigDialogFragment.isAdded()) {
                    imageConfigDialogFragment.dismiss();
                }
            }
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                isPortrait = true;
                // Visibility is read before the inline talk views are hidden, so a talk session
                // that was shown inline in landscape reappears as the portrait dialog.
                int visibility = View.GONE;
                if (null != nvrTalkView) {
                    visibility = nvrTalkView.getVisibility();
                }
                animationDismissView(nvrTalkView);
                animationDismissView(nvrTalkBgView);
                animationDismissView(nvrTalkCloseView);
                animationDismissView(landscapeLayoutView);
                animationShowView(customTitleView);
                animationShowView(portraitMainMenuView);
                animationShowView(portraitLayoutView);
                if (visibility == View.VISIBLE) {
                    showNvrTalkStatusDialog();
                }
                // When getCurrentScreenSize() is 6, the player window is switched with (3, 2) here
                // and with (2, 3) in the landscape branch below.
                if (getCurrentScreenSize() == 6) {
                    getHsMediaPlayerView().switchWindow(3, 2);
                }
                isLandscapeAction = false;
                // Without removing the callback and listener, the pending hide and the landscape
                // touch handling would keep acting on views hidden in portrait.
                landscapeLayoutView.removeCallbacks(landscapeHideWork);
                rootView.removeListener(customDispatchMotionEventListener);
                PlayView.notifyConfigChanged(requireActivity());
            } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isPortrait = false;
                // These dialogs are dismissed on rotation to landscape, with no matching step when
                // rotating back to portrait.
                if (null != presetNameEditValueDialogFragment) {
                    presetNameEditValueDialogFragment.dismiss();
                }
                if (null != cruiseManagerDialogFragment) {
                    cruiseManagerDialogFragment.dismiss();
                }
                if (null != deletePresetWarningDialogFragment) {
                    deletePresetWarningDialogFragment.dismiss();
                }
                animationDismissView(customTitleView);
                animationDismissView(portraitMainMenuView);
                animationDismissView(portraitLayoutView);
                animationShowView(landscapeMainMenuLayoutView);
                animationDismissView(landscapeScreenSwitchLayoutView);
                animationDismissView(ptzCtrlLandscapeView);
                // The dialog is swapped for the inline views only when it is both visible and
                // marked showing, so a dialog closed by the user is not replaced.
                if (null != talkDialogFragment) {
                    if (talkDialogFragment.isVisible() && isTalkDialogShowing) {
                        talkDialogFragment.dismiss();
                        animationShowView(nvrTalkView);
                        animationShowView(nvrTalkBgView);
                        animationShowView(nvrTalkCloseView);
                    }
                }
                animationShowView(landscapeLayoutView);
                handleLandscapeMenuShowAndHide();
                if (getCurrentScreenSize() == 6) {
                    getHsMediaPlayerView().switchWindow(2, 3);
                }
            }
        }
    }

    /**
     * Starts the landscape auto-hide cycle: it clears any pending hide, schedules
     * landscapeHideWork after LANDSCAPE_SHOW_TIMEOUT, and installs the touch listener that shows
     * and re-times the menu plus the interceptor used during inline NVR talk.
     */
    private void handleLandscapeMenuShowAndHide() {
        isLandscapeAction = false;
        landscapeLayoutView.removeCallbacks(landscapeHideWork);
        landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);
        rootView.addListener(customDispatchMotionEventListener);
        rootView.setCustomInterceptTouchEventListener(customInterceptTouchEventListener);
    }

    //触摸点不在横屏菜单按钮上时才可隐藏横屏菜单
    public boolean isCanHideLandscapeLayout(MotionEvent event) {
        boolean isCanHide = true;
        // Hit-tests the touch against eight landscape controls and stops at the first match. A tap
        // on any of them returns false, so the menu stays open and the control still receives its
        // click.
        View[] touchGroup = new View[]{screenshotLandView, recordLandView, voiceImageLandView, streamTextLandView,
                ptzLandscapeView, talkLandscapeImageView, landscapeScreenSwitchLayoutView, ptzCtrlLandscapeView};
        for (View view : touchGroup) {
            if (isTouchItem(view, event)) {
                isCanHide = false;
                break;
            }
        }
        return isCanHide;
    }

    /**
     * Only active in landscape while the inline NVR talk view is visible. Every touch is
     * intercepted except those on the talk close button and the landscape back button, so controls
     * under the talk overlay receive nothing. Otherwise nothing is intercepted.
     */
    private final CustomDispatchMotionEventLinearLayout.CustomInterceptTouchEventListener customInterceptTouchEventListener = new CustomDispatchMotionEventLinearLayout.CustomInterceptTouchEventListener() {

        @Override
        public boolean interceptTouchEvent(MotionEvent event) {
            //非竖屏、nvr对讲时，拦截不需要做的事件分发
            if (!isPortrait) {
                if (null != nvrTalkView) {
                    if (nvrTalkView.getVisibility() == View.VISIBLE) {
                        if (isTouchItem(nvrTalkCloseView, event)) {
                            return false;
                        } else if (isTouchItem(landscapeBackView, event)) {
                            return false;
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    };
    /**
     * Observes each touch without consuming it. Touches on the screen-split button or the talk
     * views are ignored. ACTION_DOWN shows a hidden menu, or hides a visible one unless a control
     * was hit, and ACTION_UP schedules the hide again. For example, a tap on empty space with the
     * menu hidden shows it, and it hides 5 s after release unless another touch comes first.
     */
    private final CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener customDispatchMotionEventListener = new CustomDispatchMotionEventLinearLayout.CustomDispatchMotionEventListener() {
        @Override
        public void dispatchTouchEvent(MotionEvent event) {
            KLog.d("debug live root view onTouch");
            View playScreenTextView = getPlayScreenLandTextView();
            //非竖屏时，处理横屏菜单的显示和隐藏
            if (!isPortrait) {
                //点击在分屏按钮或对讲控件上时不处理
                if (isTouchItem(playScreenTextView, event)
                        || isTouchItem(nvrTalkCloseView, event)
                        || isTouchItem(nvrTalkView, event)
                ) {
                    return;
                }
                int action = event.getAction();
                if (MotionEvent.ACTION_DOWN == action) {
                    isLandscapeAction = true;
                    int landscapeLayoutVisibility = landscapeLayoutView.getVisibility();
                    KLog.d("debug live root view landscapeLayoutVisibility = " + landscapeLayoutVisibility);
                    landscapeLayoutView.removeCallbacks(landscapeHideWork);

                    if (landscapeLayoutVisibility != View.VISIBLE) {
                        //不可见，可见
                        animationDismissView(landscapeScreenSwitchLayoutView);
                        animationShowView(landscapeLayoutView);
                        animationShowView(landscapeMainMenuLayoutView);
                    } else {
                        //可见，点击之后，要判断不在功能性按钮上，不然点不了这个功能按钮
                        if (isCanHideLandscapeLayout(event)) {
                            //可见，不可见
                            animationDismissView(landscapeLayoutView);
                            animationDismissView(landscapeScreenSwitchLayoutView);
                            animationDismissView(ptzCtrlLandscapeView);
                        }
                    }
                } else if (MotionEvent.ACTION_UP == action) {
                    isLandscapeAction = false;
                    landscapeLayoutView.removeCallbacks(landscapeHideWork);
                    landscapeLayoutView.postDelayed(landscapeHideWork, LANDSCAPE_SHOW_TIMEOUT);
                }
            }
        }
    };

    /**
     * Delay before the landscape menu hides itself, 5 × 1000 = 5000 ms.
     */
    private static final long LANDSCAPE_SHOW_TIMEOUT = 5 * 1000L;

    /**
     * Hides the landscape menu, screen-switch menu and PTZ overlay together, unless a finger is
     * still down (isLandscapeAction).
     */
    private final Runnable landscapeHideWork = new Runnable() {
        @Override
        public void run() {
            //横屏控制菜单自动隐藏
            KLog.d("debug live root view landscapeHideWork isLandscapeAction = " + isLandscapeAction);
            if (isLandscapeAction) {
                return;
            }
            animationDismissView(landscapeLayoutView);
            animationDismissView(landscapeScreenSwitchLayoutView);
            animationDismissView(ptzCtrlLandscapeView);
        }
    };

    /**
     * Parses the four image attributes (brightness, contrast, saturation, sharpness) into one
     * reused array and passes each one to the dialog at index 0 to 3. Arrays.copyOf hands over a
     * separate copy, so filling the array for the next attribute cannot change values already
     * given. An attribute that fails to parse is skipped and the dialog keeps its old value.
     */
    private void setImageValue() {
        if (null != deviceConfig) {
            String imageBrightness = deviceConfig.querySubAttr(-2147483614, "");
            int[] values = new int[3];
            if (getValue(imageBrightness, values)) {
                imageConfigDialogFragment.setCurrentValue(0, Arrays.copyOf(values, 3));
            }
            String imageContrast = deviceConfig.querySubAttr(-2147483613, "");
            if (getValue(imageContrast, values)) {
                imageConfigDialogFragment.setCurrentValue(1, Arrays.copyOf(values, 3));
            }
            String imageSaturation = deviceConfig.querySubAttr(-2147483612, "");
            if (getValue(imageSaturation, values)) {
                imageConfigDialogFragment.setCurrentValue(2, Arrays.copyOf(values, 3));
            }
            String imageSharpness = deviceConfig.querySubAttr(-2147483611, "");
            if (getValue(imageSharpness, values)) {
                imageConfigDialogFragment.setCurrentValue(3, Arrays.copyOf(values, 3));
            }
        }
    }

    /**
     * Fills value with min, max and current from the JSON, so {"min":0,"max":100,"current":50}
     * gives [0, 100, 50] and true. It returns false for a null or shorter-than-3 array, an empty
     * string or invalid JSON. A missing key becomes 0 through optInt yet still counts as success.
     */
    private boolean getValue(String queryAttr, int[] value) {
        boolean isGetValue = false;
        if (null != value) {
            if (value.length >= 3) {
                if (!TextUtils.isEmpty(queryAttr)) {
                    try {
                        JSONObject jsonObject = new JSONObject(queryAttr);
                        value[0] = jsonObject.optInt("min");
                        value[1] = jsonObject.optInt("max");
                        value[2] = jsonObject.optInt("current");
                        isGetValue = true;
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return isGetValue;
    }

    /**
     * The ad view model is taken from the activity, so other screens of the same activity share
     * its data. All three observers are tied to the view lifecycle and stop when the view is
     * destroyed.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        appAdViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);

        appAdViewModel.getAppAdLiveData().observe(getViewLifecycleOwner(), new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                // The list is replaced on every emission. Position 100129 starts the interstitial
                // and 100153 starts the banner, each only the first time its placement id is seen.
                // If 100153 is missing, the banner container is emptied and hidden. Because
                // ad2PlacementId stays set, a banner position that comes back after removal does
                // not add a new banner.
                appAdPositionList.clear();
                if (null != appAdPositions) {
                    appAdPositionList.addAll(appAdPositions);
                }

                boolean isFindBannerAD = false;
                for (AppAdPosition appAdPosition : appAdPositionList) {

                    if (TextUtils.equals("100129", appAdPosition.getAs_id())) {
                        if (TextUtils.isEmpty(ad1PlacementId)) {
                            ad1PlacementId = appAdPosition.getPlat_id();
                            showAD1();
                        }
                    }

                    if (TextUtils.equals("100153", appAdPosition.getAs_id())) {
                        isFindBannerAD = true;
                        if (TextUtils.isEmpty(ad2PlacementId)) {
                            bannerAdFrameLayout.setVisibility(View.VISIBLE);
                            ad2PlacementId = appAdPosition.getPlat_id();
                            showAD2(appAdPosition.getPlat_id());
                        }
                    }
                }
                if (!isFindBannerAD) {
                    bannerAdFrameLayout.removeAllViews();
                    bannerAdFrameLayout.setVisibility(View.GONE);
                }
            }
        });
        // Every reply dismisses loading, is parsed into the shared deviceConfig and goes through
        // handlePtzDataResponse. Replies that contain any of the three image-param paths also
        // update tab and button states and the dialog values, and show the image dialog once if a
        // tap is waiting for it. An empty reply, or one arriving while deviceConfig is null, only
        // dismisses loading.
        getDeviceConfigViewModel().getConfigInfoLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String responseData) {
                KLog.d("debug ptz config getConfigInfoLiveData response = %s", responseData);
                dismissLoading();
                if (!TextUtils.isEmpty(responseData)) {
                    if (null != deviceConfig) {
                        deviceConfig.parse(responseData);
                        handlePtzDataResponse(responseData);
                        if (responseData.contains("/api/image/image-param") || responseData.contains("/api/channel/image-param-v2") || responseData.contains("/api/channel/image-param")) {
                            DeviceItem deviceItem = getCurrentDevice();
                            if (null != deviceItem) {
                                KLog.d("debug preset enable = %s", isCanShow(deviceConfig.isEnable(1073741842)));
                                bottomPtzMenuPTZPresetView.setEnabled(isCanShow(deviceConfig.isEnable(1073741842)));
                                bottomPtzMenuPTZCruiseView.setEnabled(isCanShow(deviceConfig.isEnable(1073741843)));
                                shareDeviceView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());
                                deviceSettingsView.setEnabled(!isLocalDevice(deviceItem.deviceSource()) && !isShareDevice());

                                String deviceCapability = deviceItem.queryDeviceAttr(7);
                                boolean isIPCAlarm = false, isVideoSettings = false;
                                if (!TextUtils.isEmpty(deviceCapability)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(deviceCapability);
                                        if (!jsonObject.has("ma")) {
                                            isIPCAlarm = false;
                                        } else {
                                            if (jsonObject.optInt("ma") == 1) {
                                                isIPCAlarm = true;
                                            }
                                        }

                                        if (!jsonObject.has("imgcfg")) {
                                            isVideoSettings = false;
                                        } else {
                                            if (jsonObject.optInt("imgcfg") == 1) {
                                                isVideoSettings = true;
                                            }
                                        }

                                    } catch (Exception e) {
                                    }
                                }
                                // Alarm calls need both the "ma" capability and the config's
                                // settable flag for that sub-menu. Video settings likewise need
                                // "imgcfg" and flag 1073741830. A capability string that is
                                // missing or invalid leaves both off.
                                boolean isAlarmEnable = isIPCAlarm && isCanSetting(deviceConfig.isSubMenuEnable(-2147483538));
                                callAlarmView.setEnabled(isAlarmEnable);
                                callAlarmLandscapeView.setEnabled(isAlarmEnable);

                                boolean isCanSettingsVideo = isVideoSettings && isCanSetting(deviceConfig.isEnable(1073741830));
                                videoSettingsView.setEnabled(isCanSettingsVideo);

                            }

                            if (null != imageConfigDialogFragment) {
                                setImageValue();
                            }
                            if (isShouldShowImageDialog) {
                                if (null != imageConfigDialogFragment) {
                                    isShouldShowImageDialog = false;
                                    imageConfigDialogFragment.show(getChildFragmentManager(), "show_image");
                                }
                            }
                        }
                    }
                }
            }
        });

        // Acts only when a setting was sent with isWaitSettingBack set. It takes and clears
        // updatePtzUrl, and needs bits 1 and 4 in the result, for example 5, before doing
        // follow-up work. A result of 1 only dismisses loading.
        getDeviceConfigViewModel().getConfigSettingLiveData().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                KLog.d("debug ptz config getConfigSettingLiveData response = %d , updatePtzUrl = %s", integer, updatePtzUrl);
                dismissLoading();
                if (null != integer) {
                    if (isWaitSettingBack) {
                        isWaitSettingBack = false;
                        String ptzUrl = updatePtzUrl;
                        updatePtzUrl = "";
                        if ((integer & 1) > 0) {
                            if (null != deviceConfig && (integer & 4) > 0) {
                                //加载菜单控制信息
                                // A preset or cruise setting made from the preset or cruise tab
                                // reloads that list from the start. NVR preset commands also post
                                // to "/api/image/ptz-ctrl", so they take the preset branch as
                                // well.
                                if (!TextUtils.isEmpty(ptzUrl) && (!bottomPtzMenuPTZView.isActivated())) {
                                    //get ptz preset or cruise
                                    if (TextUtils.equals(ptzUrl, "/api/image/ptz-ctrl") || TextUtils.equals(ptzUrl, "/api/channel/ptz-control")) {
                                        //ptz preset
                                        showLoading();
                                        // Reloading starts from page 0 with the cached presets
                                        // cleared, so a renamed, set or deleted preset is shown as
                                        // the device now reports it.
                                        deviceConfig.getPtzPreset().clear();
                                        currentPtzPresetPage = 0;
                                        requestPtzPreset(currentPtzPresetPage);
                                        return;
                                    } else if (TextUtils.equals(ptzUrl, "/api/image/ptz-cruise") || TextUtils.equals(ptzUrl, "/api/channel/ptz-cruise")) {
                                        //ptz cruise
                                        showLoading();
                                        deviceConfig.getPtzCruise().clear();
                                        currentPtzCruiseSize = 0;
                                        requestPtzCruise(currentPtzCruiseSize);
                                        return;
                                    }
                                }
                                // Any other URL, including the empty one left by move2Preset or
                                // alarm and image settings, refreshes image-param, falling back to
                                // a full refresh when that call returns false. PTZ control posts
                                // made while the PTZ tab is active refresh nothing.
                                if (!TextUtils.equals(ptzUrl, "/api/image/ptz-ctrl") && !TextUtils.equals(ptzUrl, "/api/channel/ptz-control")) {
                                    showLoading();
                                    if (!deviceConfig.refresh("/api/image/image-param")) {
                                        deviceConfig.refresh();
                                    }
                                }
                            } else {
                                dismissLoading();
                            }
                        } else {
                            dismissLoading();
                        }
                    }

                }

            }
        });
    }

    /**
     * Opens the device chooser for live playback with argument 1, while the title-bar button opens
     * it with Integer.MAX_VALUE.
     */
    @Override
    public void toChooseDeviceForPlay() {
        super.toChooseDeviceForPlay();
        ChooseDeviceToPlayActivity.startLive(requireContext(), 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the shared preset/cruise list with 10 dp between rows and the paging scroll listener.
     * The stop button stops currentChooseCruisePosition, which enableCruise turns into 0 when no
     * cruise was started (-1). The stop button starts hidden.
     */
    private void cruiseView(View view) {
        stopCruiseView = view.findViewById(R.id.xun_hang_stop);
        ptzRecyclerView = view.findViewById(R.id.ptz_recyclerview);
        //初始化recyclerview
        ptzRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = SizeUtil.dip2px(10F, requireContext());
            }
        });
        ptzRecyclerView.addOnScrollListener(onScrollListener);


        stopCruiseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableCruise(false, currentChooseCruisePosition);
            }
        });
        stopCruiseView.setVisibility(View.GONE);
    }

    /**
     * Gate for scroll paging. It is cleared when a page request starts, and set again by
     * handlePtzDataResponse on any reply, or by the 3 s runnable when the item count has not
     * changed.
     */
    private boolean isLoadMoreRunning = true;
    /**
     * Items per preset page. It is also the step for the page offset in requestPtzPreset.
     */
    private static final int MAX_REQUEST_SIZE = 20;
    /**
     * Requests the next preset page when a downward scroll reaches the end. With 20 items, first
     * visible position 14 and 6 visible rows, 6 + 14 = 20 reaches 20, so page 1 is requested.
     * Cruise lists are skipped because they are fetched by index chaining instead.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {

        private int visibleItemCount;
        private int totalItemCount;
        private int pastVisiblesItems;
        private int lastTotalCount;
        //3秒后总数未变化时允许再次加载
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // If no new items arrived within 3 s, paging is unlocked so the user can retry by
                // scrolling. When the count grew, the gate stays closed until a reply arrives.
                if (lastTotalCount == totalItemCount) {
                    isLoadMoreRunning = true;
                }
            }
        };

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            KLog.d("debug live frag onScrolled dy = %d", dy);
            if (isShowPtzCruise) {
                return;
            }
            visibleItemCount = recyclerView.getLayoutManager().getChildCount();
            totalItemCount = recyclerView.getLayoutManager().getItemCount();
            pastVisiblesItems = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            if (isLoadMoreRunning) {
                if (dy > 0) { // Check if dy > 0 to ensure scrolling down only
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        lastTotalCount = totalItemCount;

                        isLoadMoreRunning = false;

                        //加载下一页预置点
                        currentPtzPresetPage++;
                        requestPtzPreset(currentPtzPresetPage);


                        if (recyclerView != null) {
                            recyclerView.removeCallbacks(runnable);
                            recyclerView.postDelayed(runnable, 1000 * 3);
                        }


                    }


                }
            }
        }


    };

    /**
     * Returns to the joystick view: the joystick area is shown, the list and stop button are
     * hidden, and the cached config data is cleared.
     */
    private void hidePtzCruiseAndPreset() {
        ptzCtrlView.setVisibility(View.VISIBLE);
        stopCruiseView.setVisibility(View.GONE);
        ptzRecyclerView.setVisibility(View.GONE);
        if (null != deviceConfig) {
            deviceConfig.clearCache();
        }
    }

    private void showPtzCruiseAndPreset() {
        // Items are inflated with a null parent, so they have no layout params and RecyclerView
        // asks the layout manager for defaults. This override makes every row full width and 58 dp
        // tall.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, SizeUtil.dip2px(58F, requireContext()));
            }
        };
        ptzRecyclerView.setLayoutManager(linearLayoutManager);

        // A new adapter is created on every call. The cruise list gets the stop button, and the
        // preset list hides it.
        if (isShowPtzCruise) {
            ptzRecyclerView.setAdapter(new CruiseAdapter());
            animationShowView(stopCruiseView);
        } else {
            ptzRecyclerView.setAdapter(new PresetAdapter());
            animationDismissView(stopCruiseView);
        }
        ptzRecyclerView.setVisibility(View.VISIBLE);
        ptzCtrlView.setVisibility(View.GONE);
    }

    /**
     * Snapshots of deviceConfig's preset pages and cruises, refilled in handlePtzDataResponse.
     * Both adapters and the cruise dialog read from them.
     */
    private final List<PtzPreset> ptzPresetList = new ArrayList<>();
    private final List<PtzCruise> ptzCruiseList = new ArrayList<>();
    /**
     * Cruise position last started from this screen, or -1 after stopping. The start button
     * ignores a tap on the same position.
     */
    private int currentChooseCruisePosition = -1;

    private class CruiseAdapter extends RecyclerView.Adapter<CruiseViewHolder> {


        @NonNull
        @Override
        public CruiseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.cruise_item_layout, null);
            return new CruiseViewHolder(view);
        }

        /**
         * Both the row and its start button carry the position as a tag for their click listeners.
         * Labels are one-based, so position 0 shows the cruise label followed by 1.
         */
        @Override
        public void onBindViewHolder(@NonNull CruiseViewHolder holder, int position) {
            holder.itemView.setTag(position);
            holder.toStartView.setTag(position);
            holder.cruiseNameTextView.setText(getString(R.string.ptz_cruise_id) + " " + (position + 1));
        }

        @Override
        public int getItemCount() {
            return ptzCruiseList.size();
        }
    }

    /**
     * Maps each child of the cruise to the loaded preset items with the same presetIdx. Every
     * match is added, so duplicate indexes add several items. A child with no loaded match gets a
     * placeholder with an empty name, writable and enabled. With children [2, 5] and loaded
     * presets [1, 2, 3], the result is [preset 2, placeholder 5].
     */
    private List<PtzPreset.PresetItem> getCruisePresetItem(PtzCruise ptzCruise) {
        if (null == ptzCruise) {
            return new ArrayList<>();
        }
        if (null != ptzCruise.getCruisePresetList()) {
            if (!ptzCruise.getCruisePresetList().isEmpty()) {
                List<PtzPreset.PresetItem> cruisePresetItemList = new ArrayList<>();
                for (PtzCruise.PtzCruiseChild ptzCruiseChild : ptzCruise.getCruisePresetList()) {
                    boolean isFind = false;
                    for (PtzPreset ptzPreset : ptzPresetList) {
                        if (null != ptzPreset) {
                            if (null != ptzPreset.getPresetItemList()) {
                                for (PtzPreset.PresetItem presetItem : ptzPreset.getPresetItemList()) {
                                    if (null != presetItem) {
                                        if (null != ptzCruiseChild) {
                                            if (presetItem.getPresetIdx() == ptzCruiseChild.getPresetIdx()) {
                                                cruisePresetItemList.add(presetItem);
                                                isFind = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!isFind) {
                        PtzPreset.PresetItem presetItem = new PtzPreset.PresetItem();
                        presetItem.setPresetIdx(ptzCruiseChild.getPresetIdx());
                        presetItem.setPresetName("");
                        presetItem.setReadOnly(0);
                        presetItem.setEnablePreset(1);
                        cruisePresetItemList.add(presetItem);
                    }
                }
                return cruisePresetItemList;
            }
        }
        return new ArrayList<>();
    }

    /**
     * Flattens the loaded preset pages into one list in page order, skipping null pages and null
     * item lists.
     */
    private List<PtzPreset.PresetItem> getAllPresetItem() {
        if (ptzPresetList.isEmpty()) {
            return new ArrayList<>();
        }
        List<PtzPreset.PresetItem> allPresetItemList = new ArrayList<>();
        for (PtzPreset ptzPreset : ptzPresetList) {
            if (null != ptzPreset) {
                if (null != ptzPreset.getPresetItemList()) {
                    for (PtzPreset.PresetItem presetItem : ptzPreset.getPresetItemList()) {
                        allPresetItemList.add(presetItem);
                    }
                }
            }
        }
        return allPresetItemList;
    }

    /**
     * Row clicks open the cruise dialog for the tagged position. The dialog and its listener are
     * created once and reused, so the callbacks read the current position from the dialog instead
     * of from the click that created it.
     */
    private class CruiseViewHolder extends RecyclerView.ViewHolder {

        private View toStartView;
        private TextView cruiseNameTextView;

        public CruiseViewHolder(@NonNull View itemView) {
            super(itemView);
            toStartView = itemView.findViewById(R.id.to_start_ptz);
            cruiseNameTextView = itemView.findViewById(R.id.cruise_text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        PtzCruise ptzCruise = ptzCruiseList.get(position);
                        if (cruiseManagerDialogFragment == null) {
                            cruiseManagerDialogFragment = new CruiseManagerDialogFragment();
                            cruiseManagerDialogFragment.setEditMode(false);
                            cruiseManagerDialogFragment.setListener(new CruiseManagerDialogFragment.CruiseManagerListener() {
                                // Requests page 0 when nothing is loaded, otherwise the next page.
                                // The reply reaches the open dialog through handlePtzDataResponse
                                // while it is in edit mode.
                                @Override
                                public void getMorePresetList() {
                                    if (ptzPresetList.isEmpty()) {
                                        currentPtzPresetPage = 0;
                                    } else {
                                        currentPtzPresetPage++;
                                    }
                                    requestPtzPreset(currentPtzPresetPage);
                                }

                                // Rebuilds the cruise's children from the chosen presets. NVR
                                // children use presetIdx minus 1, dwell 15, speed 3 and enabled.
                                // IPC children keep the index, with dwell 5 and speed 10. The
                                // result is written into the cached cruise and posted with
                                // setCruise.
                                @Override
                                public void savePresetList(PtzCruise ptzCruise, List<PtzPreset.PresetItem> cruisePresetItem) {
                                    PtzCruise currentPtzCruise = ptzCruiseList.get(cruiseManagerDialogFragment.getCurrentPosition());
                                    List<PtzCruise.PtzCruiseChild> cruisePresetLists = new ArrayList<>();
                                    int presetValue = 0;
                                    int presetDweelTimeValue = 5;
                                    int speed = 10;
                                    boolean isNvr = false;
                                    DeviceItem deviceItem = getCurrentDevice();
                                    if (null != deviceItem) {
                                        int deviceType = deviceItem.getDeviceType();
                                        isNvr = (deviceType == 3);
                                        if (isNvr) {
                                            presetValue = 1;
                                            presetDweelTimeValue = 15;
                                            speed = 3;
                                        }
                                    }
                                    if (null != cruisePresetItem) {
                                        for (PtzPreset.PresetItem presetItem : cruisePresetItem) {
                                            PtzCruise.PtzCruiseChild ptzCruiseChild = new PtzCruise.PtzCruiseChild();
                                            ptzCruiseChild.setPresetIdx(presetItem.getPresetIdx() - presetValue);
                                            ptzCruiseChild.setPresetDweelTime(presetDweelTimeValue);
                                            ptzCruiseChild.setSpeed(speed);
                                            if (isNvr) {
                                                ptzCruiseChild.setEnablePreset(true);
                                            }
                                            cruisePresetLists.add(ptzCruiseChild);
                                        }
                                    }
                                    // NVR cruises are padded to 32 children with zeroed, disabled
                                    // entries. Three chosen presets with indexes 1, 4 and 7 become
                                    // children 0, 3 and 6 plus 29 blanks. setCruise adds 1 back to
                                    // each NVR index when posting.
                                    if (isNvr) {
                                        //NVR补齐至32个预置点
                                        int childSize = cruisePresetLists.size();
                                        if (childSize < 32) {
                                            for (int i = 0; i < (32 - childSize); i++) {
                                                PtzCruise.PtzCruiseChild ptzCruiseChild = new PtzCruise.PtzCruiseChild();
                                                ptzCruiseChild.setPresetIdx(0);
                                                ptzCruiseChild.setPresetDweelTime(0);
                                                ptzCruiseChild.setSpeed(0);
                                                ptzCruiseChild.setEnablePreset(false);
                                                cruisePresetLists.add(ptzCruiseChild);
                                            }

                                        }
                                    }
                                    currentPtzCruise.setCruisePresetList(cruisePresetLists);
                                    setCruise(cruiseManagerDialogFragment.getCurrentPosition());
                                }

                                // Edit mode offers every loaded preset, requesting a page first if
                                // none are loaded, and marks the cruise's current presets as
                                // chosen. View mode lists only the cruise's own presets.
                                @Override
                                public void switchEditStatus(boolean editMode) {
                                    if (editMode) {
                                        List<PtzPreset.PresetItem> allPresetItemList = getAllPresetItem();
                                        if (null == allPresetItemList || allPresetItemList.isEmpty()) {
                                            getMorePresetList();
                                        }
                                        cruiseManagerDialogFragment.setPtzPresetList(allPresetItemList);
                                        cruiseManagerDialogFragment.setChoosePresetList(getCruisePresetItem(cruiseManagerDialogFragment.getCurrentPtzCruise()));
                                    } else {
                                        cruiseManagerDialogFragment.setPtzPresetList(getCruisePresetItem(cruiseManagerDialogFragment.getCurrentPtzCruise()));
                                    }
                                    cruiseManagerDialogFragment.notifyDataChangedForPreset();
                                }
                            });
                        }

                        // Position, preset list, cruise, edit mode, NVR flag and maximum are reset
                        // on every open, because the single dialog instance is shared by all rows.
                        cruiseManagerDialogFragment.setCurrentPosition(position);
                        cruiseManagerDialogFragment.setPtzPresetList(getCruisePresetItem(ptzCruise));
                        cruiseManagerDialogFragment.setCurrentPtzCruise(ptzCruise);
                        cruiseManagerDialogFragment.setEditMode(false);

                        boolean isNvr = false;
                        DeviceItem deviceItem = getCurrentDevice();
                        if (null != deviceItem) {
                            int deviceType = deviceItem.getDeviceType();
                            isNvr = (deviceType == 3);
                        }
                        cruiseManagerDialogFragment.setNvr(isNvr);
                        if (null != ptzCruise) {
                            cruiseManagerDialogFragment.setMaxChoosePresetSize(ptzCruise.getCruisePresetMax());
                        }

                        cruiseManagerDialogFragment.show(getChildFragmentManager(), "cruise_dia");
                    }
                }
            });
            // Starting a cruise that is already the chosen one is ignored. Any other position is
            // started, and enableCruise records it as chosen.
            toStartView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        if (position != currentChooseCruisePosition) {
                            enableCruise(true, position);
                        }
                    }
                }
            });
        }
    }

    /**
     * Positions run across all loaded preset pages and are resolved with queryPtzPreset, so the
     * adapter never copies the items.
     */
    private class PresetAdapter extends RecyclerView.Adapter<PresetViewHolder> {

        @NonNull
        @Override
        public PresetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = View.inflate(requireContext(), R.layout.preset_item_layout, null);
            return new PresetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull PresetViewHolder holder, int position) {
            PtzPreset.PresetItem presetItem = queryPtzPreset(position);
            if (null == presetItem) {
                return;
            }
            holder.presetConfigureTextView.setTag(position);
            holder.presetRenameView.setTag(position);
            holder.presetDeleteView.setTag(position);
            holder.mainMenuView.setTag(position);
            // enablePreset 1 means the preset is set. Only set, writable presets allow the swipe
            // menu. The status image uses level 2 for set and 1 for unset, and unset rows show the
            // configure button.
            int enablePreset = presetItem.getEnablePreset();
            boolean isPresetSet = (enablePreset == 1);
            holder.swipeMenuLayout.setSwipeEnable(isPresetSet && (presetItem.getReadOnly() == 0));
            holder.presetStatusImageView.setImageLevel(isPresetSet ? 2 : 1);
            holder.presetConfigureTextView.setVisibility(isPresetSet ? View.GONE : View.VISIBLE);
            // Unnamed presets get a generated label. NVR shows presetIdx + 1, so index 0 reads 1,
            // while IPC shows presetIdx as is. The NVR branch returns early so the IPC label does
            // not overwrite it.
            if (TextUtils.isEmpty(presetItem.getPresetName())) {
                DeviceItem deviceItem = getCurrentDevice();
                if (null != deviceItem) {
                    if (deviceItem.getDeviceType() == 3) {
                        //nvr
                        holder.presetNameTextView.setText(getString(R.string.ptz_Preset_id) + " " + (presetItem.getPresetIdx() + 1));
                        return;
                    }
                }
                //ipc
                holder.presetNameTextView.setText(getString(R.string.ptz_Preset_id) + " " + (presetItem.getPresetIdx()));
            } else {
                holder.presetNameTextView.setText(presetItem.getPresetName());
            }
        }

        /**
         * Counts the items of all loaded pages, so it grows as later pages arrive.
         */
        @Override
        public int getItemCount() {
            int size = 0;
            for (PtzPreset ptzPreset : ptzPresetList) {
                if (null != ptzPreset) {
                    if (null != ptzPreset.getPresetItemList()) {
                        size += ptzPreset.getPresetItemList().size();
                    }
                }
            }
            KLog.d("debug PtzPreset size = %d", size);
            return size;
        }
    }

    /**
     * Walks the pages in order, counting items until the flattened position is reached. With page
     * sizes [20, 5], position 22 returns the third item of the second page. It returns null when
     * the position is beyond the loaded items.
     */
    private PtzPreset.PresetItem queryPtzPreset(int currentPosition) {
        int position = 0;
        for (PtzPreset ptzPreset : ptzPresetList) {
            if (ptzPreset != null) {
                if (ptzPreset.getPresetItemList() != null) {
                    for (PtzPreset.PresetItem presetItem : ptzPreset.getPresetItemList()) {
                        if (currentPosition == position) {
                            return presetItem;
                        }
                        position++;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Holds one preset row. Configure and rename share one click handler, while delete and the row
     * body have their own.
     */
    private class PresetViewHolder extends RecyclerView.ViewHolder {

        private SwipeMenuLayout swipeMenuLayout;
        private ImageView presetStatusImageView;
        private TextView presetNameTextView, presetConfigureTextView;
        private View presetRenameView, presetDeleteView, mainMenuView;

        public PresetViewHolder(@NonNull View itemView) {
            super(itemView);
            swipeMenuLayout = itemView.findViewById(R.id.swipe_menu);
            presetStatusImageView = itemView.findViewById(R.id.preset_status);
            presetNameTextView = itemView.findViewById(R.id.preset_name);
            presetConfigureTextView = itemView.findViewById(R.id.preset_setting);
            presetRenameView = itemView.findViewById(R.id.rename_item);
            presetDeleteView = itemView.findViewById(R.id.delete_item);
            mainMenuView = itemView.findViewById(R.id.main_menu_preset);

            // The rename action is hidden for NVR channels. The check uses the device current when
            // the holder is created.
            DeviceItem deviceItem = getCurrentDevice();
            if (null != deviceItem) {
                if (deviceItem.getDeviceType() == 3) {
                    //nvr
                    presetRenameView.setVisibility(View.GONE);
                }
            }

            // For an NVR channel the tapped preset is set straight away through setPresetName. For
            // an IPC the shared name dialog opens, with the row position stored as its tmpValue
            // and the current name or a generated label as the hint.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        PtzPreset.PresetItem presetItem = queryPtzPreset(position);
                        //设置预置点名称
                        if (null != presetItem) {
                            DeviceItem deviceItem = getCurrentDevice();
                            if (null != deviceItem) {
                                if (deviceItem.getDeviceType() == 3) {
                                    //nvr
                                    setPresetName(position);
                                    return;
                                }
                            }
                            if (null == presetNameEditValueDialogFragment) {
                                presetNameEditValueDialogFragment = new EditValueDialogFragment();
                                presetNameEditValueDialogFragment.setTitle(getString(R.string.ptz_set_preset));
                                presetNameEditValueDialogFragment.setInputFilter(false);
                                presetNameEditValueDialogFragment.setMaxInputLength(20);
                                presetNameEditValueDialogFragment.setLengthByByte(true);
                                presetNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                                    @Override
                                    public boolean onEditValue(String value) {
                                        //保存当前预置位的名称并更新
                                        if (TextUtils.isEmpty(value)) {
                                            showMessage(R.string.content_null);
                                            return false;
                                        }
                                        // The limit counts UTF-8 bytes, not characters: 20 ASCII
                                        // letters pass, but 7 characters of 3 bytes each make 21
                                        // bytes and are rejected.
                                        int presetNameLength = 20;
                                        int byteLength = value.getBytes(StandardCharsets.UTF_8).length;
                                        if (byteLength > presetNameLength) {
                                            showMessage(R.string.rtspInputError);
                                            return false;
                                        }
                                        //保存当前预置位的名称
                                        int currentPosition = presetNameEditValueDialogFragment.getTmpValue();
                                        // The cached item is renamed and marked set before the
                                        // post, so the list shows the new name until the reload
                                        // that follows the reply.
                                        PtzPreset.PresetItem presetItem = queryPtzPreset(currentPosition);
                                        presetItem.setPresetName(value);
                                        presetItem.setEnablePreset(1);
                                        setPresetName(presetNameEditValueDialogFragment.getTmpValue());
                                        return true;
                                    }
                                });
                            }
                            presetNameEditValueDialogFragment.setTmpValue(position);
                            presetNameEditValueDialogFragment.setDefaultEditName(presetItem.getPresetName());
                            if (TextUtils.isEmpty(presetItem.getPresetName())) {
                                presetNameEditValueDialogFragment.setEditTextHint(getString(R.string.ptz_Preset_id) + " " + presetItem.getPresetIdx());
                            } else {
                                presetNameEditValueDialogFragment.setEditTextHint(presetItem.getPresetName());
                            }
                            presetNameEditValueDialogFragment.show(getChildFragmentManager(), "edit_preset_name");
                        }
                    }
                }
            };
            presetConfigureTextView.setOnClickListener(onClickListener);
            presetRenameView.setOnClickListener(onClickListener);

            // The position is kept in the warning dialog's cache data, because the dialog and its
            // listener are created once and reused for every row. On confirm, currentSetPosition
            // is set so the reload after deletion scrolls back to that row.
            presetDeleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        Integer position = (Integer) v.getTag();
                        //删除预置点
                        if (null == deletePresetWarningDialogFragment) {
                            deletePresetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.delete_tips));
                            deletePresetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    Object cacheData = deletePresetWarningDialogFragment.getCacheData();
                                    if (cacheData instanceof Integer) {
                                        int position = (int) cacheData;
                                        currentSetPosition = position;
                                        deletePreset(position);
                                    }
                                }
                            });
                        }
                        deletePresetWarningDialogFragment.setCacheData(position);
                        deletePresetWarningDialogFragment.show(getChildFragmentManager(), "del_preset");
                    }
                }
            });

            // Tapping the row body moves the camera only to presets that are set (enablePreset 1).
            mainMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getTag() instanceof Integer) {
                        int position = (int) v.getTag();
                        PtzPreset.PresetItem presetItem = queryPtzPreset(position);
                        if (null != presetItem) {
                            if (presetItem.getEnablePreset() == 1) {
                                //跳转预置点
                                move2Preset(position);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * NVR uses controlCmd 17 with the preset index and enablePreset 1, while IPC uses optType 44
     * with index, enabled state and name. Both are posted to "/api/image/ptz-ctrl" through
     * setAttr. When the preset tab is active, the setting observer then reloads the preset list
     * from page 0.
     */
    private void setPresetName(int position) {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            PtzPreset.PresetItem presetItem = queryPtzPreset(position);
            if (null != presetItem) {
                currentSetPosition = position;
                if (deviceItem.getDeviceType() == 3) {
                    //nvr
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("channel", Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1);
                        jsonObject.put("speed", 4);
                        jsonObject.put("controlCmd", 17);

                        JSONObject presetJson = new JSONObject();
                        presetJson.put("presetIdx", presetItem.getPresetIdx());
                        presetJson.put("enablePreset", 1);

                        jsonObject.put("preset", presetJson);
                    } catch (JSONException e) {
                    }
                    setAttr("/api/image/ptz-ctrl", jsonObject);
                } else {
                    //ipc
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("optType", 44);

                        JSONObject presetJson = new JSONObject();
                        presetJson.put("presetIdx", presetItem.getPresetIdx());
                        presetJson.put("enablePreset", presetItem.getEnablePreset());
                        presetJson.put("presetName", presetItem.getPresetName());

                        jsonObject.put("preset", presetJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setAttr("/api/image/ptz-ctrl", jsonObject);
                }
            }
        }
    }

    /**
     * NVR uses controlCmd 18 and IPC optType 40. updatePtzUrl is cleared right after setAttr, so
     * the setting observer skips the preset reload and refreshes image-param instead.
     */
    private void move2Preset(int position) {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            PtzPreset.PresetItem presetItem = queryPtzPreset(position);
            if (null != presetItem) {
                if (deviceItem.getDeviceType() == 3) {
                    //nvr
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("channel", Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1);
                        jsonObject.put("speed", 4);
                        jsonObject.put("controlCmd", 18);

                        JSONObject presetJson = new JSONObject();
                        presetJson.put("presetIdx", presetItem.getPresetIdx());
                        presetJson.put("enablePreset", 0);

                        jsonObject.put("preset", presetJson);
                    } catch (JSONException e) {
                    }
                    setAttr("/api/image/ptz-ctrl", jsonObject);
                    updatePtzUrl = "";
                } else {
                    //ipc
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("optType", 40);

                        JSONObject presetJson = new JSONObject();
                        presetJson.put("presetIdx", presetItem.getPresetIdx());
                        presetJson.put("enablePreset", presetItem.getEnablePreset());
                        presetJson.put("presetName", presetItem.getPresetName());

                        jsonObject.put("preset", presetJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setAttr("/api/image/ptz-ctrl", jsonObject);
                    updatePtzUrl = "";
                }
            }
        }
    }

    /**
     * NVR uses controlCmd 19 and IPC optType 45, both posted to "/api/image/ptz-ctrl". The caller
     * has already set currentSetPosition so the reload scrolls back to the row.
     */
    private void deletePreset(int position) {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            PtzPreset.PresetItem presetItem = queryPtzPreset(position);
            if (null != presetItem) {
                if (deviceItem.getDeviceType() == 3) {
                    //nvr
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("channel", Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1);
                        jsonObject.put("speed", 4);
                        jsonObject.put("controlCmd", 19);

                        JSONObject presetJson = new JSONObject();
                        presetJson.put("presetIdx", presetItem.getPresetIdx());
                        presetJson.put("enablePreset", 0);

                        jsonObject.put("preset", presetJson);
                    } catch (JSONException e) {
                    }
                    setAttr("/api/image/ptz-ctrl", jsonObject);
                } else {
                    //ipc
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("optType", 45);

                        JSONObject presetJson = new JSONObject();
                        presetJson.put("presetIdx", presetItem.getPresetIdx());
                        presetJson.put("enablePreset", presetItem.getEnablePreset());
                        presetJson.put("presetName", presetItem.getPresetName());

                        jsonObject.put("preset", presetJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    setAttr("/api/image/ptz-ctrl", jsonObject);
                }
            }
        }
    }

    /**
     * Posts the cached cruise to "/api/image/ptz-cruise". NVR sends cruiseIdx as the position with
     * enableCruise 0, and preset indexes plus 1 with enablePreset. IPC sends cruiseIdx as the
     * position plus 1 with enableCruise 1. cruisePresetNum is the child count, 32 for padded NVR
     * cruises.
     */
    private void setCruise(int position) {
        if (ptzCruiseList.size() < 0) {
            return;
        }
        if (position < ptzCruiseList.size()) {
            PtzCruise ptzCruise = ptzCruiseList.get(position);
            if (null != ptzCruise) {
                JSONObject jsonObject = new JSONObject();
                try {

                    DeviceItem deviceItem = getCurrentDevice();
                    if (null != deviceItem) {
                        // Channel is attr 1 minus 1, clamped at 0, so "1" and "0" both give
                        // channel 0.
                        int channel = Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1;
                        jsonObject.put("channel", channel < 0 ? 0 : channel);
                    }
                    if (deviceItem.getDeviceType() == 3) {
                        //nvr
                        jsonObject.put("cruiseIdx", position);
                        jsonObject.put("enableCruise", 0);
                    } else {
                        //ipc
                        jsonObject.put("cruiseIdx", (position + 1));
                        jsonObject.put("enableCruise", 1);
                    }

                    JSONArray cruisePresetList = new JSONArray();
                    int size = 0;
                    if (null != ptzCruise.getCruisePresetList()) {
                        for (PtzCruise.PtzCruiseChild ptzCruiseChild : ptzCruise.getCruisePresetList()) {
                            JSONObject cruisePresetJson = new JSONObject();
                            if (deviceItem.getDeviceType() == 3) {
                                //nvr
                                cruisePresetJson.put("presetIdx", ptzCruiseChild.getPresetIdx() + 1);
                            } else {
                                //ipc
                                cruisePresetJson.put("presetIdx", ptzCruiseChild.getPresetIdx());
                            }
                            cruisePresetJson.put("speed", ptzCruiseChild.getSpeed());
                            cruisePresetJson.put("presetDweelTime", ptzCruiseChild.getPresetDweelTime());

                            if (deviceItem.getDeviceType() == 3) {
                                //nvr
                                cruisePresetJson.put("enablePreset", ptzCruiseChild.getEnablePreset());
                            }

                            cruisePresetList.put(cruisePresetJson);
                        }
                        size = ptzCruise.getCruisePresetList().size();
                    }
                    jsonObject.put("cruisePresetNum", size);

                    jsonObject.put("cruisePresetList", cruisePresetList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setAttr("/api/image/ptz-cruise", jsonObject);
            }
        }
    }

    /**
     * NVR uses controlCmd 39 to start and 40 to stop, with the cruise position carried as
     * preset.presetIdx. IPC uses optType 41 to start and 46 to stop, with cruiseIdx as the
     * position plus 1. The chosen position is recorded before posting, and set to -1 when
     * stopping.
     */
    private void enableCruise(boolean setTo, int position) {
        // A stop with no cruise started passes -1, which becomes 0 here and targets the first
        // cruise.
        if (position < 0) {
            position = 0;
        }
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            if (deviceItem.getDeviceType() == 3) {
                //nvr
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("channel", Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1);
                    jsonObject.put("speed", 4);
                    jsonObject.put("controlCmd", (setTo ? 39 : 40));

                    JSONObject presetJson = new JSONObject();
                    presetJson.put("presetIdx", position);
                    presetJson.put("enablePreset", 0);

                    jsonObject.put("preset", presetJson);
                } catch (JSONException e) {
                }
                if (!setTo) {
                    currentChooseCruisePosition = -1;
                } else {
                    currentChooseCruisePosition = position;
                }
                setAttr("/api/image/ptz-ctrl", jsonObject);
            } else {
                //ipc
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("optType", (setTo ? 41 : 46));

                    JSONObject cruiseJson = new JSONObject();
                    cruiseJson.put("cruiseIdx", position + 1);
                    jsonObject.put("cruise", cruiseJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!setTo) {
                    currentChooseCruisePosition = -1;
                } else {
                    currentChooseCruisePosition = position;
                }
                setAttr("/api/image/ptz-ctrl", jsonObject);
            }
        }
    }

    /**
     * Page 0 clears the cached presets first, so a fresh load does not append to old pages. NVR
     * sends its channel and a zero-based offset of page × 20, while IPC sends a one-based offset
     * of page × 20 + 1: page 2 gives 40 for NVR and 41 for IPC. The reply comes back through the
     * config-info observer.
     */
    private void requestPtzPreset(int pageIndex) {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            deviceConfig = deviceItem.getDeviceConfig();
            if (null != deviceConfig) {
                if (pageIndex == 0) {
                    if (null != deviceConfig.getPtzPreset()) {
                        deviceConfig.getPtzPreset().clear();
                    }
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    int itemIndex = 0;
                    if (deviceItem.getDeviceType() == 3) {
                        jsonObject.put("channel", Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1);
                        itemIndex = pageIndex * MAX_REQUEST_SIZE;
                    } else {
                        itemIndex = pageIndex * MAX_REQUEST_SIZE + 1;
                    }
                    jsonObject.put("pageIndex", itemIndex);
                    jsonObject.put("pageItems", MAX_REQUEST_SIZE);
                } catch (Exception e) {
                }
                showLoading();
                deviceConfig.refresh("/api/image/ptz-ctrl", jsonObject.toString());
            }
        }
    }

    /**
     * Index 0 clears the cached cruises first. isRequestPtzCruiseing stays set until
     * handlePtzDataResponse ends the chain. NVR also sends its channel.
     */
    private void requestPtzCruise(int cruiseIndex) {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            deviceConfig = deviceItem.getDeviceConfig();
            if (null != deviceConfig) {
                if (cruiseIndex == 0) {
                    if (null != deviceConfig.getPtzCruise()) {
                        deviceConfig.getPtzCruise().clear();
                    }
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (deviceItem.getDeviceType() == 3) {
                        jsonObject.put("channel", Integer.valueOf(deviceItem.queryDeviceAttr(1)) - 1);
                    }
                    jsonObject.put("cruiseIdx", cruiseIndex);
                } catch (JSONException e) {
                }
                showLoading();
                isRequestPtzCruiseing = true;
                deviceConfig.refresh("/api/image/ptz-cruise", jsonObject.toString());
            }
        }
    }

    /**
     * Any non-empty reply unlocks paging and refreshes the preset and cruise tab states. Preset
     * replies refill ptzPresetList, keep paging while currentSetPosition lies beyond the loaded
     * items, and refresh an open cruise dialog in edit mode. Cruise replies chain the next index
     * while the cruise tab is active. Other replies return before any list updates.
     */
    private void handlePtzDataResponse(String responseData) {
        if (!TextUtils.isEmpty(responseData)) {
            isLoadMoreRunning = true;
            bottomPtzMenuPTZPresetView.setEnabled(isCanShow(deviceConfig.isEnable(1073741842)));
            bottomPtzMenuPTZCruiseView.setEnabled(isCanShow(deviceConfig.isEnable(1073741843)));
            if (responseData.contains("/api/image/ptz-ctrl") || responseData.contains("/api/channel/ptz-control")) {
                //preset
                ptzPresetList.clear();
                ptzPresetList.addAll(deviceConfig.getPtzPreset());
                KLog.d("debug ptz config handlePtzDataResponse currentSetPosition = %d , ptzPresetList size = %d", currentSetPosition, getAllPresetSize());
                if (currentSetPosition >= getAllPresetSize()) {
                    currentPtzPresetPage++;
                    requestPtzPreset(currentPtzPresetPage);
                }
                //更新预置
                if (null != cruiseManagerDialogFragment) {
                    if (null != cruiseManagerDialogFragment.getDialog()) {
                        if (cruiseManagerDialogFragment.getDialog().isShowing()) {
                            if (cruiseManagerDialogFragment.isEditMode()) {
                                //编辑模式
                                cruiseManagerDialogFragment.setPtzPresetList(getAllPresetItem());
                                cruiseManagerDialogFragment.notifyDataChangedForPreset();
                            }
                        }
                    }
                }
            } else if (responseData.contains("/api/image/ptz-cruise") || responseData.contains("/api/channel/ptz-cruise")) {
                //cruise
                if (isRequestPtzCruise) {
                    // On the cruise tab, each reply requests the next index until the count
                    // reaches 8 for IPC or 3 for NVR. Starting from 0, that is 9 requests (0 to 8)
                    // for IPC and 4 (0 to 3) for NVR, after which the chain flag is cleared.
                    DeviceItem deviceItem = getCurrentDevice();
                    int ptzCruiseDefaultSize = 8;
                    if (null != deviceItem) {
                        if (deviceItem.getDeviceType() == 3) {
                            //nvr
                            ptzCruiseDefaultSize = 3;
                        }
                    }
                    if (currentPtzCruiseSize < ptzCruiseDefaultSize) {
                        currentPtzCruiseSize++;
                        requestPtzCruise(currentPtzCruiseSize);
                    } else {
                        isRequestPtzCruiseing = false;
                    }
                    ptzCruiseList.clear();
                    ptzCruiseList.addAll(deviceConfig.getPtzCruise());
                }
            } else {
                return;
            }
            // A reply can arrive before any list has been shown. Creating the adapter here also
            // makes the list visible, so notifyDataSetChanged below has an adapter to use.
            if (ptzRecyclerView.getAdapter() == null) {
                showPtzCruiseAndPreset();
            }
            ptzRecyclerView.getAdapter().notifyDataSetChanged();
            // Scrolls back to the edited row only once it is loaded, then forgets it. Until then,
            // the paging above keeps loading more pages.
            if (currentSetPosition >= 0 && (currentSetPosition < getAllPresetSize())) {
                ptzRecyclerView.scrollToPosition(currentSetPosition);
                currentSetPosition = -1;
            }
        }
    }

    /**
     * Total of the items on all loaded preset pages, used to compare with currentSetPosition.
     */
    private int getAllPresetSize() {
        int size = 0;
        for (PtzPreset ptzPreset : ptzPresetList) {
            if (null != ptzPreset) {
                if (null != ptzPreset.getPresetItemList()) {
                    size += ptzPreset.getPresetItemList().size();
                }
            }
        }
        return size;
    }

    /**
     * Wraps the body as {"httpSDKParam":{"url":url,"action":"set","data":body}}, shows loading,
     * sets isWaitSettingBack and records the URL, so the setting observer both dismisses loading
     * and picks the follow-up reload from that URL. Nothing is sent without a current device and
     * config.
     */
    public void setAttr(String url, JSONObject jsonObject) {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            deviceConfig = deviceItem.getDeviceConfig();
            if (null != deviceConfig) {
                JSONObject setHttpSDKParam = new JSONObject();
                try {
                    JSONObject httpSDKParam = new JSONObject();
                    httpSDKParam.put("url", url);
                    httpSDKParam.put("action", "set");
                    httpSDKParam.put("data", jsonObject);
                    setHttpSDKParam.put("httpSDKParam", httpSDKParam);
                } catch (JSONException e) {
                }
                showLoading();
                isWaitSettingBack = true;
                updatePtzUrl = url;
                deviceConfig.settingAttrDef(url, setHttpSDKParam);
            }
        }
    }

    /**
     * Same post as setAttr without showing loading. It is used for the continuous PTZ moves, which
     * still set isWaitSettingBack and updatePtzUrl for the setting observer.
     */
    public void setAttrNotLoading(String url, JSONObject jsonObject) {
        DeviceItem deviceItem = getCurrentDevice();
        if (null != deviceItem) {
            deviceConfig = deviceItem.getDeviceConfig();
            if (null != deviceConfig) {
                JSONObject setHttpSDKParam = new JSONObject();
                try {
                    JSONObject httpSDKParam = new JSONObject();
                    httpSDKParam.put("url", url);
                    httpSDKParam.put("action", "set");
                    httpSDKParam.put("data", jsonObject);
                    setHttpSDKParam.put("httpSDKParam", httpSDKParam);
                } catch (JSONException e) {
                }
                isWaitSettingBack = true;
                updatePtzUrl = url;
                deviceConfig.settingAttrDef(url, setHttpSDKParam);
            }
        }
    }

    /**
     * Any of the source bits 4, 8 or 0x10 marks a local device: 0x0A has bit 8 and is local, while
     * 0x02 is not.
     */
    private boolean isLocalDevice(int deviceSource) {
        return ((deviceSource & 4) > 0) ||
                ((deviceSource & 8) > 0) ||
                ((deviceSource & 0x10) > 0);
    }
}
