/*
 * Base Android fragment for the live and playback screens. It ties a multi-window
 * HsMediaPlayerView to matching portrait and landscape control bars, and turns player callbacks
 * into enabled, disabled or relabelled controls. Login results drive loading: a logged-in user
 * either reuses a finished device cache or fetches groups and devices, and each LiveData delivery
 * sets a bit in deviceLoadStatus until the full mask is reached. The stored play list is then read
 * and pushed through PlayListViewModel back into the player. Subclasses override the mode checks
 * and empty hooks, and initPlayView must run on the inflated view before any control works. The
 * chosen window count is saved per page type and restored on the next view.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.PlayListViewModel;
import com.fenlenia.lsplat.live.home.HomeActionViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseFragment;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.TwoEditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.player.PlayScreenCtrl;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract because each page has to supply landscapeShowSwitchScreen. It also gets the mode checks
 * and hooks below, which by default report live, non-local, non-VR and do nothing. Player state
 * changes reach the fragment through the listener installed in setHsMediaPlayerView, which calls
 * this class's own onPlayerStateChange before updating the shared controls.
 */
public abstract class BasePlayFragment extends HsBaseFragment implements IPlayer.OnPlayerStateChangedListener {
    /**
     * View tag key. The menu auto-hide check reads a Long timestamp stored under this key on
     * menuView.
     */
    private static final int ANIM_TAG = R.id.anim_tag;
    /**
     * The five portrait and five landscape options of the window-count menu. windowSize walks them
     * in the order 1, 4, 6, 9, 16 and paints the matching pair red, so both arrays must keep that
     * order.
     */
    private TextView oneScreenTextView, fourScreenTextView, sixScreenTextView, nineScreenTextView, sixteenScreenTextView,
            oneScreenLandTextView, fourScreenLandTextView, sixScreenLandTextView, nineScreenLandTextView,
            sixteenScreenLandTextView;
    /**
     * Player hosting every video window. Most commands go through its action(code, argument) call,
     * and its callbacks feed the state fields near the end of the class.
     */
    private HsMediaPlayerView hsMediaPlayerView;
    private ImageView voiceImageView, voiceImageLandView;
    /**
     * Protected so subclasses can reach the menu toggle. When it is null, setScreenText returns
     * before wiring any menu option.
     */
    protected View showMenuActionView;
    private View menuView;
    protected TextView playScreenTextView;
    private TextView playScreenLandTextView;
    private View screenshotView, screenshotLandView;
    private ImageView recordView, recordLandView;
    private TextView streamSwitchTipsContentTextView;
    private TextView streamTextView, streamTextLandView;
    /**
     * 播放页面页码
     */
    private TextView pageTextView, pageTextLandView;
    /**
     * The setImageLevel override changes the text of these two views: level 1 shows the reconnect
     * wording and any other level shows the close wording.
     */
    private AppCompatTextView closeAllView, closeItemView;
    /**
     * 横屏模式时，播放中关闭所有按钮
     */
    private ImageView closeAllLandscapeImageView;
    /**
     * May be absent from a layout. Every use below checks it for null first, and
     * closeAllLandscapeImageView is handled the same way.
     */
    private ImageView closeItemLandscapeImageView;

    /**
     * 播放页面录像计时进度控件
     */
    private View recordTimeProgressLayout, recordTimeProgressLayoutLandscape;
    private TextView recordTimeProgressContentTextView, recordTimeProgressContentTextViewLandscape;

    /**
     * Portrait pop-up shown after a screenshot or recording is saved. toDetailsView carries the
     * saved File as a tag, so its click handler can choose which screen to open.
     */
    private View mediaResultWindowView;
    private ImageView mediaResultShowImageView;
    private TextView recordOrScreenshotTextView;
    private View dismissMediaResultWindowView;
    private View toDetailsView;

    /**
     * 横屏时接收提示消息
     */
    private TextView tipsContentLandTextView;

    /**
     * Activity-scoped in onViewCreated, so device lists loaded by other fragments of the same
     * activity are shared with this one.
     */
    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;

    /**
     * Created lazily on the first credential error and reused after that, so its listener and
     * hints are set up only once.
     */
    private TwoEditValueDialogFragment devicePasswordErrorDialogFragment;

    /**
     * Fragment-scoped, and built by the playback or live factory depending on isPlaybackPage, so
     * each page type keeps its own play list.
     */
    private PlayListViewModel playListViewModel;

    /**
     * Bit flags for deviceLoadStatus, one per kind of device-list delivery. Remote sources use 16,
     * 32, 64 and 128, and local sources use 2, 4 and 8. Because they are distinct powers of two
     * they can be ORed together without clashing.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 16;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 32;
    private static final int DEVICE_LOAD_IOT_BIND_GROUP = 64;
    private static final int DEVICE_LOAD_DEV_BIND_GROUP = 128;
    private static final int DEVICE_LOAD_LOCAL_DIRECT = 2;
    private static final int DEVICE_LOAD_LOCAL_SN_DEV = 4;
    private static final int DEVICE_LOAD_LOCAL_FAVORITE = 8;

    /**
     * Combined masks: 30 = 16|8|4|2, 110 = 64|32|8|4|2, and 182 = 128|32|16|4|2. Only 182 is
     * compared in this class, in isDeviceLoadEnd, and it needs an exact match, so a status that
     * also holds bit 8 or bit 64 does not count as loaded.
     */
    private static final int CHECK_BTV_LOADED = 30;
    private static final int CHECK_IOT_LOADED = 110;
    private static final int CHECK_ALL_LOADED = 182;

    /**
     * Accumulated by addStatus from the device-list observers. requestUpdateDeviceList clears the
     * remote bits before each fresh load, so only deliveries from that load complete the mask.
     */
    private int deviceLoadStatus = 0;

    private HomeActionViewModel homeActionViewModel;

    protected IDeviceConfig deviceConfig;

    protected boolean isWaitSettingBack = false;

    /**
     * Gate for addData: device-list deliveries are only recorded while this is true.
     * loadDeviceList sets it. It is cleared after the DB play list loads, by the logged-out
     * delayed load, and when the user opens the add-device chooser.
     */
    private boolean isShouldLoadLocalPlayData = false;

    /**
     * While false, dismissLoading calls are swallowed, so the spinner stays up across the several
     * steps of a device load. loadDeviceList clears it. The real play list observer, a null or
     * empty DB play list, or loadDBPlaylist in local or VR mode sets it back to true.
     */
    private boolean isCanDismiss = true;

    private LoginViewModel loginViewModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view comes from HsBaseFragment. This override only reads the page argument
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // The flag is read only when the key is present, so a bundle without it keeps the default
        // false. When true, the first loadDBPlaylist reads the other page type's saved list
        // instead of this one's.
        if (bundle != null && bundle.containsKey("live_replay_param_sw")) {
            isNeedSwitchDataType = bundle.getBoolean("live_replay_param_sw");
        }
        return view;
    }

    /**
     * 两次切换窗口之间至少间隔 2 秒
     */
    private boolean checkSwitchEnable() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastSwitchScreenTime > 2000L) {
            lastSwitchScreenTime = currentTime;
            return true;
        }
        return false;
    }

    /**
     * Finds every control of both orientations and then installs the listeners. The three setup
     * calls at the end read the fields found here, so this lookup must come first.
     */
    final void initPlayView(@NonNull View view) {
        hsMediaPlayerView = view.findViewById(R.id.playView);
        screenshotView = view.findViewById(R.id.screenshot);
        recordView = view.findViewById(R.id.record);
        streamTextView = view.findViewById(R.id.stream_switch);
        streamSwitchTipsContentTextView = view.findViewById(R.id.stream_switch_tips);
        voiceImageView = view.findViewById(R.id.voice);
        pageTextView = view.findViewById(R.id.playPage);
        // findViewById returns null rather than throwing for a missing id. These views are
        // therefore left null when absent, and the later uses of the close views check the
        // landscape ones for null.
        try {
            playScreenTextView = view.findViewById(R.id.screen_size_show);
            closeAllView = view.findViewById(R.id.close_all);
            closeItemView = view.findViewById(R.id.close_item);
        } catch (Exception e) {
            //
        }
        try {
            closeAllLandscapeImageView = view.findViewById(R.id.landscape_close_all);
            closeItemLandscapeImageView = view.findViewById(R.id.landscape_close);
        } catch (Exception e) {
            //
        }
        recordTimeProgressLayout = view.findViewById(R.id.record_time_layout);
        recordTimeProgressContentTextView = view.findViewById(R.id.record_time_content);

        recordTimeProgressLayoutLandscape = view.findViewById(R.id.landscape_record_time_layout);
        recordTimeProgressContentTextViewLandscape = view.findViewById(R.id.landscape_record_time_content);

        mediaResultWindowView = view.findViewById(R.id.media_result_window);
        mediaResultShowImageView = view.findViewById(R.id.media_icon);
        recordOrScreenshotTextView = view.findViewById(R.id.record_or_screenshot);

        toDetailsView = view.findViewById(R.id.to_details);
        dismissMediaResultWindowView = view.findViewById(R.id.delete_media_result_window);

        tipsContentLandTextView = view.findViewById(R.id.land_tips);
        pageTextLandView = view.findViewById(R.id.screen_size_landscape);
        screenshotLandView = view.findViewById(R.id.landscape_screenshot);
        recordLandView = view.findViewById(R.id.landscape_recording);
        voiceImageLandView = view.findViewById(R.id.landscape_voice);
        streamTextLandView = view.findViewById(R.id.landscape_stream_switch);
        // If the landscape screen-size label is missing, setOnClickListener on the null result
        // throws and this catch absorbs it. The label is then left without a listener, while
        // showMenuActionView and menuView have already been assigned.
        try {
            showMenuActionView = view.findViewById(R.id.screen_size_layout);
            menuView = view.findViewById(R.id.screen_switch_menu);
            playScreenLandTextView = view.findViewById(R.id.landscape_screen_size);
            playScreenLandTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    landscapeShowSwitchScreen();
                }
            });
        } catch (Exception e) {
            //
        }
        // The saved window count is stored under a separate key for playback and for live pages. A
        // single-window layout starts in HD only when the single-screen HD setting is on. Every
        // other count starts in the BD stream.
        String key = isPlaybackPage() ? "pk_csk_pk" : "lv_csk_lv";
        int playScreenSize = StatusDataManager.getInstance().getPlayScreenSize(key);
        if (playScreenSize == 1) {
            hsMediaPlayerView.setDefaultStream(!StatusDataManager.getInstance().isSingScreenHD() ? STREAM_BD : STREAM_HD);
        } else {
            hsMediaPlayerView.setDefaultStream(STREAM_BD);
        }

        // The saved layout is re-read and applied 100 ms later on the player view's queue. A saved
        // value other than 1, 4, 6, 9 or 16 matches no branch and leaves the player's current
        // layout as it is.
        hsMediaPlayerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                String key = isPlaybackPage() ? "pk_csk_pk" : "lv_csk_lv";
                int playScreenSize = StatusDataManager.getInstance().getPlayScreenSize(key);
                if (playScreenSize == 1) {
                    hsMediaPlayerView.switchWindow(1, 1);
                } else if (playScreenSize == 4) {
                    hsMediaPlayerView.switchWindow(2, 2);
                } else if (playScreenSize == 6) {
                    // Six windows use a 3-by-2 grid in portrait and 2-by-3 in landscape, so the
                    // argument order flips with orientation. The square counts do not depend on
                    // it.
                    if (isPortrait) {
                        hsMediaPlayerView.switchWindow(3, 2);
                    } else {
                        hsMediaPlayerView.switchWindow(2, 3);
                    }
                } else if (playScreenSize == 9) {
                    hsMediaPlayerView.switchWindow(3, 3);
                } else if (playScreenSize == 16) {
                    hsMediaPlayerView.switchWindow(4, 4);
                }
            }
        }, 100);

        // The tag is the File set by showMediaResult. A name ending in mp4 sends home action 10
        // and anything else sends action 5. For example, a.mp4 gives 10 and b.jpg gives 5. Without
        // a File tag the click does nothing.
        toDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag(R.id.to_details);
                if (o instanceof File) {
                    File d = (File) o;
                    if (d.getName().endsWith("mp4")) {
                        homeActionViewModel.action(10);
                    } else {
                        homeActionViewModel.action(5);
                    }
                }
            }
        });

        // Closing by hand also clears isMediaResultShowing, so the next saved file shows the
        // window again instead of only refreshing it.
        dismissMediaResultWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationDismissView(mediaResultWindowView);
                isMediaResultShowing = false;
            }
        });

        // Only requests landscape. isPortrait follows later, when onConfigurationChanged reports
        // the new orientation.
        view.findViewById(R.id.full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // Order matters: each of these installs listeners on views that must already have been
        // found above.
        setTopMenu();
        setHsMediaPlayerView();
        setScreenText(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // homeActionViewModel, loginViewModel and deviceListViewModel are tied to the activity and
        // shared with its other fragments. playListViewModel and deviceConfigViewModel belong to
        // this fragment alone.
        homeActionViewModel = ViewModelProviders.of(requireActivity()).get(HomeActionViewModel.class);

        loginViewModel = ViewModelProviders.of(requireActivity(),
                CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);

        playListViewModel = ViewModelProviders.of(this,
                isPlaybackPage() ? CustomViewModelFactory.getInstanceViewModel().playback()
                        : CustomViewModelFactory.getInstanceViewModel().live()).get(PlayListViewModel.class);

        deviceListViewModel = ViewModelProviders.of(requireActivity(), CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceListViewModel.class);

        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceConfigViewModel.class);

        // Handles the list the user picked in the add-device chooser. Emissions that do not come
        // from that flow are ignored.
        playListViewModel.getPlayListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(final List<DeviceItem> deviceItemList) {
                /*
                新添加的设备
                 */
                if (playListViewModel.isFromAddChoose()) {
                    // The flag is reset first, so a later re-delivery of the same list does not
                    // add the devices again.
                    playListViewModel.setFromAddChoose(false);
                    // Pairs with action(12, 1), which the add-button listener issues before
                    // opening the chooser.
                    hsMediaPlayerView.action(12, 0);
                    if (deviceItemList != null) {
                        if (deviceItemList != null && !deviceItemList.isEmpty()) {
                            // Only a non-empty selection is sent to the player. A returned
                            // PlayListItem is marked to be saved and pushed into the real play
                            // list at once.
                            PlayListItem playListItem = hsMediaPlayerView.setResourceIml(deviceItemList, currentScreenSize);
                            if (playListItem != null) {
                                playListViewModel.setNeedSave(true);
                                playListViewModel.updateRealPlayListNow(playListItem);
                            }
                        }
                        // Restarts orientation tracking, which the add-button listener stopped
                        // while it forced portrait. This runs for any non-null list, including an
                        // empty one.
                        ScreenOrientationUtil.getInstance().start(requireActivity());
                    }
                }
            }
        });

        // Feeds the player whenever the real play list changes, outside local mode. It also
        // re-enables and dismisses the loading spinner, ending the hold that loadDeviceList set.
        playListViewModel.getRealPlayListLiveData().observe(getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object deviceItemList) {
                if (!isLocalMode()) {
                    isCanDismiss = true;
                    dismissLoading();
                    // A null list clears the player with an empty PlayListItem and no save. A
                    // value of any other type than PlayListItem is ignored after the spinner is
                    // dismissed.
                    if (deviceItemList == null) {
                        hsMediaPlayerView.setResource(new PlayListItem(), currentScreenSize, false);
                        return;
                    }
                    if (deviceItemList instanceof PlayListItem) {
                        hsMediaPlayerView.setResource((PlayListItem)  deviceItemList, currentScreenSize, playListViewModel.isNeedSave());
                        return;
                    }
                    return;
                }
            }
        });
        // Marks a user-leave event for one second only. The process observer below acts on it only
        // if the app pauses inside that window.
        loginViewModel.getUserLeaveEvent().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean enventUser) {
                KLog.d("debug ProcessLifecycleOwner UserLeaveEvent startSize = %s", enventUser);
                if (Boolean.TRUE.equals(enventUser)) {
                    if (hsMediaPlayerView != null) {
                        isUserLeaveEvent = true;
                        if (hsMediaPlayerView != null) {
                            hsMediaPlayerView.postDelayed(() -> isUserLeaveEvent = false, 1000L);
                        }
                    }
                }
            }
        });
        // Watches the whole app process rather than this fragment. startSize only counts ON_START
        // events for the log line.
        final LifecycleEventObserver processObserver = new LifecycleEventObserver() {
            private int startSize = 0;

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                KLog.d("debug ProcessLifecycleOwner event = %s , startSize = %d", event, startSize);
                if (event == Lifecycle.Event.ON_START) {
                    startSize++;
                    return;
                }
                // A process pause shortly after a user-leave event releases the players. It also
                // sets shouldLoadDevice, so onStart re-registers the login observer and reloads on
                // return.
                if (event == Lifecycle.Event.ON_PAUSE) {
                    if (isUserLeaveEvent) {
                        shouldLoadDevice = true;
                        isUserLeaveEvent = false;
                        hsMediaPlayerView.clearPlayer();
                    }
                }
            }
        };
        // The process lifecycle outlives this view. The observer is therefore removed when the
        // view lifecycle is destroyed, so it no longer calls into a dead view.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processObserver);
        getViewLifecycleOwner().getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    ProcessLifecycleOwner.get().getLifecycle().removeObserver(processObserver);
                }
            }
        });


        // Decides how to load on every login result. It does nothing in local or VR mode and
        // always clears the current play list first.
        loginObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean login) {
                if (isLocalMode() || isVrMode()) {
                    return;
                }
                KLog.d("debug live login status = " + login);
                playListViewModel.clearPlayList();
                if (login) {
                    KLog.d("debug live  load data 2222");
                    // If the shared data cache already finished loading devices, the saved play
                    // list is read directly. Otherwise the device lists are fetched, and addData
                    // loads the play list once the full mask is reached.
                    if (AppWorkCore.getInstance().getDataCache().isDeviceLoadEnd()) {
                        loadDBPlaylist();
                        return;
                    } else {
                        loadDeviceList();
                    }
                } else {
                    // Logged out: only local devices are loaded. The player is sent action 5, the
                    // same code closeAllActionWhenPlaying uses, and the saved play list is read
                    // 1500 ms later. Clearing isShouldLoadLocalPlayData there stops addData from
                    // loading it again.
                    showLoading();

                    deviceListViewModel.getAllDeviceOnlyLocal();

                    //尝试加载本地上次退出时数据文件
                    hsMediaPlayerView.action(5, 0);
                    hsMediaPlayerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDBPlaylist();
                            isShouldLoadLocalPlayData = false;
                        }
                    }, 1500);
                }

            }
        };
        // LiveData delivers the current login value to a newly registered observer once the view
        // lifecycle is started, so loading begins without waiting for a fresh login.
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), loginObserver);

        // Each device-list observer ignores the data itself and only reports which source has
        // arrived, as one bit passed to addData.
        deviceListViewModel.getGroupLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroupList) {
                addData(DEVICE_LOAD_DEV_BIND_GROUP);
            }
        });

        deviceListViewModel.getBtvDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                addData(DEVICE_LOAD_BTV_BIND_DEVICE);
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                addData(DEVICE_LOAD_IOT_BIND_DEVICE);
            }
        });

        deviceListViewModel.getLocalDirectDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                addData(DEVICE_LOAD_LOCAL_DIRECT);
            }
        });

        deviceListViewModel.getLocalSNDeviceList().observe(getViewLifecycleOwner(), new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                addData(DEVICE_LOAD_LOCAL_SN_DEV);
            }
        });

        // Fired after the password change requested from the credential dialog completes, closing
        // the spinner that dialog opened.
        deviceListViewModel.getChangedPasswordLiveData().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean changed) {
                dismissLoading();
            }
        });
    }

    /**
     * Set by the process observer after the app is left. onStart reads it once and then clears it.
     */
    private boolean shouldLoadDevice = false;

    /**
     * Kept in a field so onStart can remove this exact instance before registering a new one.
     */
    private Observer<Boolean> loginObserver;

    @Override
    public void onStart() {
        super.onStart();
        // loginViewModel is null until onViewCreated has run, so the first onStart before view
        // setup skips this.
        if (loginViewModel != null) {
            if (shouldLoadDevice) {
                shouldLoadDevice = false;
                // The old observer has already seen the current value. A new observer instance
                // gets the latest login result replayed, which re-runs the same loading logic as
                // in onViewCreated after the app returns.
                loginViewModel.getLoginResult().removeObserver(loginObserver);
                loginObserver = new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean login) {
                        if (isLocalMode() || isVrMode()) {
                            return;
                        }
                        KLog.d("debug live login status = " + login);
                        playListViewModel.clearPlayList();
                        if (login) {
                            KLog.d("debug live  load data 2222");
                            if (AppWorkCore.getInstance().getDataCache().isDeviceLoadEnd()) {
                                loadDBPlaylist();
                                return;
                            } else {
                                loadDeviceList();
                            }
                        } else {
                            showLoading();

                            deviceListViewModel.getAllDeviceOnlyLocal();
                            //尝试加载本地上次退出时数据文件
                            hsMediaPlayerView.action(5, 0);
                            hsMediaPlayerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadDBPlaylist();
                                    isShouldLoadLocalPlayData = false;
                                }
                            }, 1500);
                        }

                    }
                };
                loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), loginObserver);
            }
        }
    }

    @Override
    public void dismissLoading() {
        // Honours the isCanDismiss hold. While a device load is pending, calls from anywhere in
        // the class leave the spinner visible.
        if (!isCanDismiss) {
            return;
        }
        super.dismissLoading();
    }

    /**
     * Records one arrived device source and, once all required sources are in, loads the saved
     * play list. Example: deliveries 2, 4, 16, 32 and 128 give 182 and trigger the load. Any
     * subset, such as 2|16, only records and waits.
     */
    private void addData(int type) {
        if (isLocalMode() || isVrMode()) {
            dismissLoading();
            return;
        }

        // Deliveries that arrive while no load is pending are not recorded at all. LiveData
        // replays and unrelated refreshes therefore cannot complete the mask.
        if (isShouldLoadLocalPlayData) {
            addStatus(type);
            KLog.d("debug live  load data isShouldLoadLocalPlayData = "+isShouldLoadLocalPlayData+" , type = " + type);
            if (isDeviceLoadEnd()) {
                // The mask can be complete while the shared cache still reports an unfinished
                // load. In that case only the spinner is dismissed, and the flag stays set for a
                // later delivery.
                if (AppWorkCore.getInstance().getDataCache().isDeviceLoadEnd()) {
                    loadDBPlaylist();
                    isShouldLoadLocalPlayData = false;
                    return;
                } else {
                    dismissLoading();
                }
            }
        }
    }

    /**
     * Reads the stored play list via AppCoreIml.post and pushes it into the real play list. The
     * realPlayList observer then hands it to the player.
     */
    private void loadDBPlaylist() {
        if (isLocalMode() || isVrMode()) {
            this.isCanDismiss = true;
            dismissLoading();
            return;
        }
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (hsMediaPlayerView != null) {
                    PlayListItem playListItem = null;
                    // One-shot: the flag is cleared before reading, so only the first load after
                    // opening with the switch argument takes the other page type's list. That list
                    // is marked to be saved under this page.
                    if (isNeedSwitchDataType) {
                        isNeedSwitchDataType = false;
                        if (isPlaybackPage()) {
                            playListItem = hsMediaPlayerView.getLiveDBDeviceList();
                        } else {
                            playListItem = hsMediaPlayerView.getPlaybackDBDeviceList();
                        }
                        if (playListItem != null) {
                            playListViewModel.setNeedSave(true);
                            playListViewModel.updateRealPlayList(playListItem);
                        }
                    } else {
                        // The normal path reloads this page's own saved list without marking it
                        // for saving again.
                        playListItem = hsMediaPlayerView.getDBDeviceList();
                        if (playListItem != null) {
                            playListViewModel.setNeedSave(false);
                            playListViewModel.updateRealPlayList(playListItem);
                        }
                    }
                    // With nothing to play, no realPlayList update carries the spinner release, so
                    // the hold is lifted here. With a non-empty list, isCanDismiss may still be
                    // false, and the dismiss below is skipped until the observer resets it.
                    if (playListItem == null || playListItem.getPlayerHashList().isEmpty()) {
                        isCanDismiss = true;
                    }
                }
                dismissLoading();
            }
        }, 1);
    }

    private boolean isNeedSwitchDataType = false;

    /**
     * An exact comparison: every required bit must be set and no others. For example, 182 | 8 =
     * 190 does not count as loaded.
     */
    private boolean isDeviceLoadEnd() {
        return deviceLoadStatus == CHECK_ALL_LOADED;
    }

    /**
     * Called by loadDeviceList before the new group and device requests, so results from an
     * earlier load cannot complete the mask early.
     */
    void requestUpdateDeviceList() {
        // Clears only the three remote bits, including the group bit (128), so the next load waits
        // for them again. The local bits stay set from earlier deliveries.
        deviceLoadStatus &= ~(DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE | DEVICE_LOAD_DEV_BIND_GROUP);
    }

    /**
     * The result is the same as ORing into the current value. Repeated deliveries of one source
     * leave the mask unchanged.
     */
    private void addStatus(int status) {
        if (deviceLoadStatus == 0) {
            deviceLoadStatus = status;
            return;
        }
        deviceLoadStatus |= status;
    }

    /**
     * Looks up a device by its tag mark in the top level of the BTV list, then the IoT list.
     * Children are not searched, unlike queryDeviceItem. It returns null if neither list has a
     * value or no mark matches.
     */
    private DeviceItem queryBindDevice(@NonNull String nodeId) {
        if (deviceListViewModel.getBtvDeviceListLiveData().getValue() != null) {
            for (DeviceItem deviceItem : deviceListViewModel.getBtvDeviceListLiveData().getValue()) {
                if (deviceItem != null) {
                    if (TextUtils.equals(nodeId, deviceItem.deviceTagMark())) {
                        return deviceItem;
                    }
                }
            }
        }
        if (deviceListViewModel.getIotDeviceListLiveData().getValue() != null) {
            for (DeviceItem deviceItem : deviceListViewModel.getIotDeviceListLiveData().getValue()) {
                if (deviceItem != null) {
                    if (TextUtils.equals(nodeId, deviceItem.deviceTagMark())) {
                        return deviceItem;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts a full remote reload. The gate flag, the spinner hold and the cleared remote bits are
     * all set before the two requests go out, so every delivery they trigger is counted against a
     * fresh mask.
     */
    private void loadDeviceList() {
        isShouldLoadLocalPlayData = true;
        showLoading();
        isCanDismiss = false;
        requestUpdateDeviceList();

        deviceListViewModel.getGroup();
        deviceListViewModel.getAllDevice();
    }

    /**
     * The portrait and landscape buttons share one listener each, so both act on the same player
     * command.
     */
    private void setTopMenu() {
        screenshotView.setOnClickListener(screenshotListener);
        screenshotLandView.setOnClickListener(screenshotListener);
        //录像
        recordView.setOnClickListener(recordListener);
        recordLandView.setOnClickListener(recordListener);
        //声音
        voiceImageView.setOnClickListener(voiceListener);
        voiceImageLandView.setOnClickListener(voiceListener);
    }

    /**
     * Always sends action 5 with argument 0, even when nothing is playing. If playback was active,
     * the controls are reset to idle, but the close buttons stay enabled so they can be used
     * again.
     */
    public void closeAllActionWhenPlaying() {
        hsMediaPlayerView.action(5, 0);
        if (isPlaying) {
            isPlaying = false;
            defaultSetting(false);
            closeAllView.setEnabled(true);
            if (closeAllLandscapeImageView != null) {
                closeAllLandscapeImageView.setEnabled(true);
            }
            if (isCurrentScreenPlaying) {
                closeItemView.setEnabled(true);
                if (closeItemLandscapeImageView != null) {
                    closeItemLandscapeImageView.setEnabled(true);
                }
            }
        }
    }

    /**
     * Same as closeAllActionWhenPlaying, except the argument is 1 when nothing is playing and 0
     * when playing. The reset controls show level 1, the reconnect wording.
     */
    private void closeAllAction() {
        hsMediaPlayerView.action(5, !isPlaying ? 1 : 0);
        if (isPlaying) {
            isPlaying = false;
            defaultSetting(false);
            closeAllView.setEnabled(true);
            if (closeAllLandscapeImageView != null) {
                closeAllLandscapeImageView.setEnabled(true);
            }
            if (isCurrentScreenPlaying) {
                closeItemView.setEnabled(true);
                if (closeItemLandscapeImageView != null) {
                    closeItemLandscapeImageView.setEnabled(true);
                }
            }
        }
    }

    /**
     * Installs every player callback and control listener. Most control states in the class are
     * set from the callbacks registered here.
     */
    private void setHsMediaPlayerView() {
        animationShowView(hsMediaPlayerView);
        streamTextView.setOnClickListener(streamListener);
        streamTextLandView.setOnClickListener(streamListener);

        // The 2-second debounce keeps its own last-accepted time per listener instance.
        // dismissLoading still runs on every click, even a rejected one.
        View.OnClickListener clickCloseAction = new View.OnClickListener() {
            private long lastTouchTime = 0L;

            @Override
            public void onClick(View v) {
                dismissLoading();
                long currentTouchTime = System.currentTimeMillis();
                if (currentTouchTime - lastTouchTime > 2000) {
                    closeAllAction();
                    lastTouchTime = currentTouchTime;
                }
            }
        };

        // Sends action 4 with argument 1 when the current window is not playing and 0 when it is.
        // After stopping, the close-item buttons stay enabled with the reconnect wording.
        View.OnClickListener clickCloseItemAction = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLoading();
                hsMediaPlayerView.action(4, !isCurrentScreenPlaying ? 1 : 0);
                if (isCurrentScreenPlaying) {
                    isCurrentScreenPlaying = false;
                    defaultSetting(false);
                    closeItemView.setEnabled(true);
                    if (closeItemLandscapeImageView != null) {
                        closeItemLandscapeImageView.setEnabled(true);
                    }
                }
            }
        };
        // closeAllView and closeItemView may be null in some layouts. Setting a listener on null
        // throws here and the catch skips both assignments.
        try {
            //关闭所有
            closeAllView.setOnClickListener(clickCloseAction);
            //关闭当前
            closeItemView.setOnClickListener(clickCloseItemAction);
        } catch (Exception e) {
            //
        }

        if (closeAllLandscapeImageView != null) {
            closeAllLandscapeImageView.setOnClickListener(clickCloseAction);
        }

        if (closeItemLandscapeImageView != null) {
            closeItemLandscapeImageView.setOnClickListener(clickCloseItemAction);
        }

        // Opens the device chooser for empty windows. Each click restarts the 500 ms window, even
        // a rejected one, so a burst of taps 400 ms apart lets only the first through.
        hsMediaPlayerView.setOnClickAddListener(new View.OnClickListener() {
            private long lastClickTime = 0L;

            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastClickTime < 500L) {
                    lastClickTime = currentTime;
                    return;
                }
                lastClickTime = currentTime;
                if (isLocalMode()) {
                    return;
                }
                KLog.d("debug live  load data end isShouldLoadLocalPlayData to false 222");
                try {
                    // Orientation tracking is stopped and portrait forced while choosing. The
                    // playList observer starts tracking again once a selection comes back.
                    ScreenOrientationUtil.getInstance().stop();
                    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stops addData from loading the saved play list over the chooser. The currently
                // playing devices are handed to the view model before the chooser opens.
                isShouldLoadLocalPlayData = false;
                hsMediaPlayerView.action(12, 1);
                playListViewModel.setNowPlayingList(hsMediaPlayerView.getPlayingDevice());
                showLoading();

                // The spinner shows for one second before the subclass hook opens the chooser.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        toChooseDeviceForPlay();
                    }
                }, 1000);
            }
        });
        // Receives paging and layout reports from the player. The StringBuilder is reused across
        // page calls to build the page label.
        hsMediaPlayerView.setWindowStatusListener(new PlayScreenCtrl.WindowStatusListener() {
            private final StringBuilder stringBuilder = new StringBuilder(0);

            @Override
            public void page(@IntRange(from = 1) int page, int number) {
                if (pageTextView != null) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.setLength(0);
                    }
                    stringBuilder.append(page);
                    stringBuilder.append("/");
                    stringBuilder.append(number);

                    pageTextView.setText(stringBuilder.toString());
                    if (pageTextLandView != null) {
                        pageTextLandView.setText(stringBuilder.toString());
                    }
                }
            }

            @Override
            public void windowSize(int size) {
                currentScreenSize = size;
                if (playScreenTextView != null) {
                    TextView[] textViewArray = new TextView[]{oneScreenTextView, fourScreenTextView, sixScreenTextView, nineScreenTextView, sixteenScreenTextView};
                    int[] screenSizeArray = new int[]{1, 4, 6, 9, 16};
                    TextView[] textViewLandViewArray = new TextView[]{oneScreenLandTextView, fourScreenLandTextView, sixScreenLandTextView, nineScreenLandTextView, sixteenScreenLandTextView};

                    for (int i = 0; i < textViewArray.length; i++) {
                        int screenSize = screenSizeArray[i];
                        TextView textView = textViewArray[i];
                        TextView textViewLand = textViewLandViewArray[i];
                        if (screenSize == size) {
                            playScreenTextView.setText(String.valueOf(screenSize));
                            playScreenLandTextView.setText(String.valueOf(screenSize));
                            textView.setTextColor(getColorIntByRes(R.color.red));
                            textView.setBackgroundResource(R.drawable.play_screen_number_selector);
                            textViewLand.setTextColor(getColorIntByRes(R.color.red));
                            textViewLand.setBackgroundResource(R.drawable.play_screen_number_selector);
                        } else {
                            textView.setTextColor(getColorIntByRes(R.color.white_always));
                            textView.setBackgroundResource(R.drawable.play_screen_number_none);
                            textViewLand.setTextColor(getColorIntByRes(R.color.white_always));
                            textViewLand.setBackgroundResource(R.drawable.play_screen_number_none);
                        }
                    }
                }
            }
        });
        hsMediaPlayerView.setOnInfoListener(new HsMediaPlayerView.OnInfoListener() {
            @Override
            public void deviceInfo(String deviceTagMark, int deviceSource) {
                // Stores which device the focused window shows, so getCurrentDevice and the
                // credential dialog resolve the right device, then calls the subclass hook.
                deviceMark = deviceTagMark;
                deviceType = deviceSource;
                refreshCurrentDeviceInfo();
            }

            @Override
            public void rate(int rate) {
                playbackRate(rate);
            }

            @Override
            public void liveStreamInfo(String streamList) {
                KLog.d("debug live HsMediaPlayerView liveStreamInfo streamAttr = " + streamList);
            }

            @Override
            public void liveCurrentStreamInfo(int stream) {
                KLog.d("debug live HsMediaPlayerView liveCurrentStreamInfo currentStream = " + stream);
                // The stored stream type decides which stream the next toggle requests. The tip
                // appears only when the change came from the stream button, because streamListener
                // sets shouldShowStreamSwitchMsg. It is cleared here so later stream reports stay
                // silent.
                currentStreamType = stream;
                streamTextView.setText(stream == STREAM_HD ? R.string.hd_text : R.string.bd_text);
                streamTextLandView.setText(stream == STREAM_HD ? R.string.hd_text : R.string.bd_text);
                if (shouldShowStreamSwitchMsg) {
                    shouldShowStreamSwitchMsg = false;
                    // Portrait uses its own tip view and landscape reuses the general landscape
                    // tip line. Either tip hides after 2 seconds.
                    if (isPortrait) {
                        streamSwitchTipsContentTextView.setText(stream == STREAM_HD ? R.string.hd_tips : R.string.bd_tips);
                        animationShowView(streamSwitchTipsContentTextView);
                        streamSwitchTipsContentTextView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationDismissView(streamSwitchTipsContentTextView);
                            }
                        }, 2000);
                    } else {
                        tipsContentLandTextView.setText(stream == STREAM_HD ? R.string.hd_tips : R.string.bd_tips);
                        animationShowView(tipsContentLandTextView);
                        tipsContentLandTextView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animationDismissView(tipsContentLandTextView);
                            }
                        }, 2000);
                    }
                }
            }

            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> files) {
                if (files == null) {
                    KLog.d("debug live HsMediaPlayerView playbackSearchRecordFiles tVideoFileList = null");
                } else {
                    KLog.d("debug live HsMediaPlayerView playbackSearchRecordFiles tVideoFileList = " + files.size());
                }
                // Forwards to the fragment's own method, which is empty here, so playback
                // subclasses receive the search result after it is logged.
                BasePlayFragment.this.playbackSearchRecordFiles(files);
            }

            @Override
            public void deviceTypeAndPlatform(int deviceType, int platform) {
                //暂时不需要
            }

            @Override
            public void deviceAttr(String attr) {
                //暂时不需要
            }

            @Override
            public void playbackProcess(long getPlayedTime) {
                BasePlayFragment.this.playbackProcess(getPlayedTime);
            }

            @Override
            public void hasPlayingWindow(boolean has) {
                KLog.d("debug live HsMediaPlayerView hasPlayingWindow has = " + has);

                // With no window playing, the spinner is released and all controls are reset.
                // Close-item stays usable only if the last reported player state was non-zero.
                if (!has) {
                    dismissLoading();
                }

                isPlaying = has;
                if (!has) {
                    defaultSetting(false);
                    if (currentPlayState != 0) {
                        closeItemView.setEnabled(true);
                        if (closeItemLandscapeImageView != null) {
                            closeItemLandscapeImageView.setEnabled(true);
                        }
                    }
                } else {
                    // While something plays, close-all shows level 2, the close wording. In both
                    // cases close-all ends enabled.
                    setImageLevel(closeAllView, 2);
                    if (closeAllLandscapeImageView != null) {
                        closeAllLandscapeImageView.setImageLevel(2);
                    }
                }
                closeAllView.setEnabled(true);
                if (closeAllLandscapeImageView != null) {
                    closeAllLandscapeImageView.setEnabled(true);
                }

            }

            @Override
            public void startRecordTime(long startTime) {
                // A start time of zero or less is ignored and does not show the recording timer.
                if (startTime > 0L) {
                    showRecordTimeProgress(startTime);
                }
            }

            @Override
            public void playbackFileType(int fileType) {
                currentPlaybackFileType(fileType);
            }

            @Override
            public void screenshotFile(String file) {
                KLog.d("debug live HsMediaPlayerView screenshotFile filePath = " + file);
                // An empty path means nothing was saved. Otherwise the result is shown 500 ms
                // later through showMediaResult, marked as a photo.
                if (TextUtils.isEmpty(file)) {
                    return;
                }
                hsMediaPlayerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMediaResult(new File(file), true);
                    }
                }, 500);
            }

            @Override
            public void recordFile(String file) {
                KLog.d("debug live HsMediaPlayerView recordFile filePath = " + file);
                if (TextUtils.isEmpty(file)) {
                    return;
                }
                // Same as screenshotFile, but marked as a recording, so the pop-up text and the
                // details action differ.
                hsMediaPlayerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMediaResult(new File(file), false);
                    }
                }, 500);
            }
        });
        hsMediaPlayerView.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer iPlayer, int what, int extra) {
                // 用户名/密码错误或无权限时提示重新输入设备账号密码
                if (what == 402 || what == 702) {
                    // Hints, maximum length and listener are set only when the dialog is first
                    // built. Later errors only refill the title and default values.
                    if (devicePasswordErrorDialogFragment == null) {
                        devicePasswordErrorDialogFragment = new TwoEditValueDialogFragment();
                        devicePasswordErrorDialogFragment.setEditTextHint(getString(R.string.hint_device_username));
                        devicePasswordErrorDialogFragment.setEditTwoTextHint(getString(R.string.hint_device_pwd));
                        devicePasswordErrorDialogFragment.setTwoEditMaxInputLength(64);
                        devicePasswordErrorDialogFragment.setListener(new TwoEditValueDialogFragment.EditValueListener() {
                            @Override
                            public boolean onEditValue(String name, String value) {
                                // Both fields are required. An empty one shows a message and
                                // returns false before anything is saved.
                                if (TextUtils.isEmpty(name)) {
                                    showMessage(R.string.content_null);
                                    return false;
                                }
                                if (TextUtils.isEmpty(value)) {
                                    showMessage(R.string.content_null);
                                    return false;
                                }
                                if (changedPasswordDeviceItem != null) {
                                    try {
                                        // The trimmed account and password are stored as a JSON
                                        // string in device attribute 2. action(16, 0) is then sent
                                        // before the spinner and the password change request. The
                                        // spinner is closed by the changed-password observer.
                                        JSONObject jsonObject = new JSONObject();
                                        jsonObject.put("account", name.trim());
                                        jsonObject.put("password", value.trim());
                                        changedPasswordDeviceItem.settingAttr(2, jsonObject.toString());
                                        hsMediaPlayerView.action(16, 0);
                                    } catch (JSONException e) {
                                    }
                                    showLoading();
                                    deviceListViewModel.changedDevicePassword(changedPasswordDeviceItem, name, value);
                                }
                                return true;
                            }

                            @Override
                            public void cancel(String deviceMark) {
                                // Devices the user declined are remembered, and later errors for
                                // them skip the dialog while this fragment lives.
                                dontShowPasswordErrorDialogDeviceList.add(deviceMark);
                            }
                        });
                    }
                    // Opens only one dialog at a time. The device comes from getCurrentDevice, and
                    // nothing is shown when it resolves to null or was declined before.
                    if (!devicePasswordErrorDialogFragment.isAdded() && (devicePasswordErrorDialogFragment.getDialog() == null || !devicePasswordErrorDialogFragment.getDialog().isShowing())) {
                        changedPasswordDeviceItem = getCurrentDevice();
                        if (changedPasswordDeviceItem != null && !dontShowPasswordErrorDialogDeviceList.contains(changedPasswordDeviceItem.deviceTagMark())) {
                            devicePasswordErrorDialogFragment.setRequestData(changedPasswordDeviceItem.deviceTagMark());
                            devicePasswordErrorDialogFragment.setTitle(changedPasswordDeviceItem.getSerialNumber());
                            devicePasswordErrorDialogFragment.setDefaultEditName(changedPasswordDeviceItem.queryDeviceAttr(6));
                            devicePasswordErrorDialogFragment.setDefaultTwoEditName("");
                            // showNow commits the fragment transaction at once, so isAdded is
                            // already true if another error arrives right after.
                            devicePasswordErrorDialogFragment.showNow(getChildFragmentManager(), "change_password");
                        }
                    }
                }
            }
        });
        hsMediaPlayerView.setOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
            @Override
            public void onPlayerStateChange(int newState) {
                // Subclasses see each state before the shared controls change. currentPlayState
                // keeps the raw bitmask for hasPlayingWindow and getCurrentPlayState.
                BasePlayFragment.this.onPlayerStateChange(newState);
                KLog.d("debug live HsMediaPlayerView onPlayerStateChange state = " + newState);
                currentPlayState = newState;
                // State 0 puts every control back to idle, disabled at level 1.
                if (newState == 0) {
                    defaultSetting(false);
                    return;
                }
                // Bit 1 or bit 8 disables capture, record, voice and stream controls. Both close
                // buttons stay enabled at level 1, the reconnect wording.
                if ((newState & 1) > 0 || (newState & 8) > 0) {
                    isCurrentScreenPlaying = false;
                    screenshotView.setEnabled(false);
                    screenshotLandView.setEnabled(false);

                    recordView.setImageLevel(1);
                    recordView.setEnabled(false);
                    recordLandView.setImageLevel(1);
                    recordLandView.setEnabled(false);

                    voiceImageView.setImageLevel(1);
                    voiceImageView.setEnabled(false);

                    voiceImageLandView.setImageLevel(1);
                    voiceImageLandView.setEnabled(false);

                    streamTextView.setEnabled(false);
                    streamTextLandView.setEnabled(false);

                    closeItemView.setEnabled(true);
                    setImageLevel(closeItemView, 1);
                    if (closeItemLandscapeImageView != null) {
                        closeItemLandscapeImageView.setEnabled(true);
                        closeItemLandscapeImageView.setImageLevel(1);
                    }
                    setImageLevel(closeAllView, 1);
                    closeAllView.setEnabled(true);
                    if (closeAllLandscapeImageView != null) {
                        closeAllLandscapeImageView.setImageLevel(1);
                        closeAllLandscapeImageView.setEnabled(true);
                    }
                } else {
                    // Bit 2 only: media controls stay disabled, but the window counts as the
                    // current one, and the close buttons show level 2, the close wording.
                    if ((newState & 2) > 0) {
                        defaultSetting(false);

                        isCurrentScreenPlaying = true;

                        closeItemView.setEnabled(true);
                        setImageLevel(closeItemView, 2);
                        if (closeItemLandscapeImageView != null) {
                            closeItemLandscapeImageView.setEnabled(true);
                            closeItemLandscapeImageView.setImageLevel(2);
                        }
                        setImageLevel(closeAllView, 2);
                        closeAllView.setEnabled(true);
                        if (closeAllLandscapeImageView != null) {
                            closeAllLandscapeImageView.setImageLevel(2);
                            closeAllLandscapeImageView.setEnabled(true);
                        }
                    } else if ((newState & 4) > 0) {
                        // Bit 4 enables every media control through defaultSetting(true). The
                        // voice and record checks below can still raise their levels.
                        isCurrentScreenPlaying = true;
                        defaultSetting(true);

                        setImageLevel(closeItemView, 2);
                        if (closeItemLandscapeImageView != null) {
                            closeItemLandscapeImageView.setImageLevel(2);
                        }
                    }

                    // Bit 0x10 puts voice at level 2 and enabled. Without it, voice is level 1 and
                    // enabled only when bit 4 is set. Example: 0x14 gives voice level 2, while
                    // 0x02 gives voice disabled.
                    if ((newState & 0x10) > 0) {
                        voiceImageView.setImageLevel(2);
                        voiceImageView.setEnabled(true);
                        voiceImageLandView.setImageLevel(2);
                        voiceImageLandView.setEnabled(true);
                    }

                    if ((newState & 0x10) == 0) {
                        voiceImageView.setImageLevel(1);
                        if ((newState & 4) > 0) {
                            voiceImageView.setEnabled(true);
                            voiceImageLandView.setEnabled(true);
                        } else {
                            voiceImageView.setEnabled(false);
                            voiceImageLandView.setEnabled(false);
                        }
                        voiceImageLandView.setImageLevel(1);
                    }

                    // Bit 0x40 puts record at level 2 and enabled. Without it, record drops to
                    // level 1 and is enabled only with bit 4, and the recording timer is hidden.
                    // Example: state 4 gives record enabled at level 1 with no timer.
                    if ((newState & 0x40) > 0) {
                        recordView.setImageLevel(2);
                        recordView.setEnabled(true);
                        recordLandView.setImageLevel(2);
                        recordLandView.setEnabled(true);
                    }
                    if ((newState & 0x40) == 0) {
                        recordView.setImageLevel(1);
                        if ((newState & 4) > 0) {
                            recordView.setEnabled(true);
                            recordLandView.setEnabled(true);
                        } else {
                            recordView.setEnabled(false);
                            recordLandView.setEnabled(false);
                        }
                        recordLandView.setImageLevel(1);

                        dismissRecordTimeProgress();
                    }
                }
            }
        });
    }

    /**
     * Playback and live pages save under separate keys, and initPlayView reads the same key when
     * restoring.
     */
    private void savePlayScreenSize(int size) {
        String key = isPlaybackPage() ? "pk_csk_pk" : "lv_csk_lv";
        StatusDataManager.getInstance().savePlayScreenSize(key, size);
    }

    @Override
    public void onDestroy() {
        // Saving on destroy keeps the last reported layout, even when it changed without a menu
        // tap.
        savePlayScreenSize(currentScreenSize);

        super.onDestroy();
    }

    /**
     * Wires the window-count menu toggle and its ten options. Portrait and landscape entries share
     * one listener per count.
     */
    private void setScreenText(@NonNull View view) {
        if (showMenuActionView == null) {
            return;
        }
        showMenuActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View showMeunView) {
                if (menuView.getVisibility() == View.VISIBLE) {
                    // Hides only when alpha is exactly 1. A tap while alpha has any other value
                    // does nothing.
                    if (menuView.getAlpha() == 1f) {
                        animationDismissView(menuView);
                    }
                } else {
                    animationShowView(menuView);
                    // showTime stamps this opening, and the delayed check uses it to tell whether
                    // a later action replaced it.
                    final long showTime = System.currentTimeMillis();
                    showMeunView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            long currentTime = System.currentTimeMillis();
                            // If menuView carries a Long under ANIM_TAG, that timestamp replaces
                            // the current time. A stamp later than this opening skips the 6-second
                            // auto-hide. Example: opened at 1000 with a tag of 1000 hides, while a
                            // tag of 5000 keeps the menu.
                            Object tag = menuView.getTag(ANIM_TAG);
                            if (tag instanceof Long) {
                                currentTime = (long) tag;
                            }
                            if (currentTime <= showTime) {
                                if (menuView.getVisibility() == View.VISIBLE) {
                                    if (menuView.getAlpha() == 1f) {
                                        animationDismissView(menuView);
                                    }
                                }
                            }
                        }
                    }, 6000);
                }
            }
        });

        View oneScreenLayout = view.findViewById(R.id.one_screen_layout),
                fourScreenLayout = view.findViewById(R.id.four_screen_layout),
                sixScreenLayout = view.findViewById(R.id.six_screen_layout),
                nineScreenLayout = view.findViewById(R.id.nine_screen_layout),
                sixteenScreenLayout = view.findViewById(R.id.sixteen_screen_layout);

        oneScreenTextView = view.findViewById(R.id.one_screen);
        fourScreenTextView = view.findViewById(R.id.four_screen);
        sixScreenTextView = view.findViewById(R.id.six_screen);
        nineScreenTextView = view.findViewById(R.id.nine_screen);
        sixteenScreenTextView = view.findViewById(R.id.sixteen_screen);

        View landOneScreenLayout = view.findViewById(R.id.land_one_screen_layout),
                landFourScreenLayout = view.findViewById(R.id.land_four_screen_layout),
                landSixScreenLayout = view.findViewById(R.id.land_six_screen_layout),
                landNineScreenLayout = view.findViewById(R.id.land_nine_screen_layout),
                landSixteenScreenLayout = view.findViewById(R.id.land_sixteen_screen_layout);

        oneScreenLandTextView = view.findViewById(R.id.land_one_screen);
        fourScreenLandTextView = view.findViewById(R.id.land_four_screen);
        sixScreenLandTextView = view.findViewById(R.id.land_six_screen);
        nineScreenLandTextView = view.findViewById(R.id.land_nine_screen);
        sixteenScreenLandTextView = view.findViewById(R.id.land_sixteen_screen);

        // Picking the count already shown just closes the menu. Any other count passes through the
        // 2-second rate limit, and a refused switch leaves the menu open. The new count is saved
        // at once.
        View.OnClickListener clickOneScreenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 1) {
                    animationDismissView(menuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsMediaPlayerView.switchWindow(1, 1);
                animationDismissView(menuView);
                currentScreenSize = 1;
                savePlayScreenSize(currentScreenSize);
            }
        };
        oneScreenLayout.setOnClickListener(clickOneScreenListener);
        landOneScreenLayout.setOnClickListener(clickOneScreenListener);

        View.OnClickListener clickFourScreenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 4) {
                    animationDismissView(menuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsMediaPlayerView.switchWindow(2, 2);
                animationDismissView(menuView);
                currentScreenSize = 4;
                savePlayScreenSize(currentScreenSize);
            }
        };
        fourScreenLayout.setOnClickListener(clickFourScreenListener);
        landFourScreenLayout.setOnClickListener(clickFourScreenListener);

        View.OnClickListener clickSixScreenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 6) {
                    animationDismissView(menuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                // The six-window grid follows the current orientation, as in the restore step of
                // initPlayView.
                if (isPortrait) {
                    hsMediaPlayerView.switchWindow(3, 2);
                } else {
                    hsMediaPlayerView.switchWindow(2, 3);
                }
                animationDismissView(menuView);
                currentScreenSize = 6;
                savePlayScreenSize(currentScreenSize);
            }
        };
        sixScreenLayout.setOnClickListener(clickSixScreenListener);
        landSixScreenLayout.setOnClickListener(clickSixScreenListener);

        View.OnClickListener clickNineScreenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 9) {
                    animationDismissView(menuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsMediaPlayerView.switchWindow(3, 3);
                animationDismissView(menuView);
                currentScreenSize = 9;
                savePlayScreenSize(currentScreenSize);
            }
        };
        nineScreenLayout.setOnClickListener(clickNineScreenListener);
        landNineScreenLayout.setOnClickListener(clickNineScreenListener);

        View.OnClickListener clickSixteenScreenListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentScreenSize == 16) {
                    animationDismissView(menuView);
                    return;
                }
                if (!checkSwitchEnable()) {
                    return;
                }
                hsMediaPlayerView.switchWindow(4, 4);
                animationDismissView(menuView);
                currentScreenSize = 16;
                savePlayScreenSize(currentScreenSize);
            }
        };
        sixteenScreenLayout.setOnClickListener(clickSixteenScreenListener);
        landSixteenScreenLayout.setOnClickListener(clickSixteenScreenListener);
    }

    /**
     * Disables the menu toggle and the portrait label, then applies a size-by-size grid. For
     * example, size 2 gives switchWindow(2, 2). currentScreenSize is not set here and is left to
     * the windowSize callback.
     */
    public void setOneScreen(int size) {
        showMenuActionView.setEnabled(false);
        if (playScreenTextView != null) {
            playScreenTextView.setEnabled(false);
        }
        if (currentScreenSize == size) {
            animationDismissView(menuView);
            return;
        }

        hsMediaPlayerView.switchWindow(size, size);

        animationDismissView(menuView);
    }

    /**
     * Returns false for a null view or event. Otherwise it checks whether the event's x and y,
     * truncated to ints, fall inside the view's visible rectangle in global coordinates.
     */
    boolean isTouchItem(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect.contains((int) event.getX(), (int) event.getY());

    }

    /**
     * Reports false when the view model is missing or no login result has been posted yet.
     */
    private boolean isLogin() {
        if (loginViewModel != null && loginViewModel.getLoginResult().getValue() != null) {
            return loginViewModel.getLoginResult().getValue();
        }
        return false;
    }

    /**
     * The three mode checks default to a live, non-local, non-VR page. Subclasses override them to
     * skip the remote loading paths.
     */
    public boolean isLocalMode() {
        return false;
    }

    public boolean isVrMode() {
        return false;
    }

    public boolean isPlaybackPage() {
        return false;
    }

    /**
     * Capture, record and voice act only while the focused window is playing, and send player
     * actions 2, 1 and 7 with argument 1.
     */
    private final View.OnClickListener screenshotListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCurrentScreenPlaying) {
                hsMediaPlayerView.action(2, 1);
            }
        }
    };
    private final View.OnClickListener recordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCurrentScreenPlaying) {
                hsMediaPlayerView.action(1, 1);
            }
        }
    };
    private final View.OnClickListener voiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isCurrentScreenPlaying) {
                hsMediaPlayerView.action(7, 1);
            }
        }
    };

    /**
     * Called from the landscape screen-size label, so each page decides how to present the
     * window-count choice in landscape.
     */
    public abstract void landscapeShowSwitchScreen();

    /**
     * Only closeItemView and closeAllView get new text. For example, closeAllView at level 2 reads
     * as close all and at level 1 as reconnect all.
     */
    @Override
    public void setImageLevel(TextView imageView, int level) {
        super.setImageLevel(imageView, level);
        if (imageView == closeItemView) {
            closeItemView.setText(level == 1 ? R.string.reconnection : R.string.close);
        } else if (imageView == closeAllView) {
            closeAllView.setText(level == 1 ? R.string.reconnect_all : R.string.close_all);
        }
    }

    /**
     * Latest raw state bitmask from the player, 0 until the first report.
     */
    private int currentPlayState = 0;
    /**
     * isPlaying follows hasPlayingWindow, meaning any window plays. isCurrentScreenPlaying follows
     * the state listener for the focused window.
     */
    private boolean isPlaying = false;
    private boolean isCurrentScreenPlaying = false;

    /**
     * Public and starting at BD. The stream listener flips between STREAM_HD and STREAM_BD from
     * this value.
     */
    public int currentStreamType = STREAM_BD;
    /**
     * isRecordTimerShouldRunnable lets the timer loop keep rescheduling. isRecordTimerRunning
     * stops showRecordTimeProgress from posting a second loop.
     */
    private boolean isRecordTimerShouldRunnable = false;
    private boolean isRecordTimerRunning = false;
    private long startRecordTimeProgress = 0;
    /**
     * When the pop-up was last refreshed. The 3-second dismiss check measures from this time.
     */
    private long lastMediaResultShowTime = 0;
    private boolean isMediaResultShowing = false;

    /**
     * 当前屏幕尺寸（1、4、6、9、16屏幕）
     */
    public int currentScreenSize = 4;

    /**
     * Public and starting at 0, so the first window switch always passes checkSwitchEnable.
     */
    public long lastSwitchScreenTime = 0L;

    /**
     * Starts true and is changed only by onConfigurationChanged. It picks the six-window grid and
     * which tip or pop-up views are used.
     */
    private boolean isPortrait = true;

    /**
     * Set by the deviceInfo callback. getCurrentDevice and queryDeviceItem match devices against
     * it, and the empty start matches nothing with a tag mark.
     */
    private String deviceMark = "";

    private int deviceType = 0;
    /**
     * Device marks declined in the credential dialog. Duplicates may be added, since add does not
     * check contents.
     */
    private final List<String> dontShowPasswordErrorDialogDeviceList = new ArrayList<>();


    /**
     * Stream codes passed to setDefaultStream and action 9 and compared with stream reports.
     */
    private final static int STREAM_HD = 0;

    private final static int STREAM_BD = 1;
    /**
     * Set by the stream button and consumed by the next liveCurrentStreamInfo, so only
     * user-requested switches show a tip.
     */
    private boolean shouldShowStreamSwitchMsg = false;

    /**
     * Brings every media and close control of both orientations to level 1 and sets them all
     * enabled or disabled together. It also stops the recording timer, so callers that re-enable
     * close buttons must do it after this call.
     */
    public void defaultSetting(boolean isPlaying) {
        screenshotView.setEnabled(isPlaying);
        screenshotLandView.setEnabled(isPlaying);

        recordView.setImageLevel(1);
        recordView.setEnabled(isPlaying);
        recordLandView.setImageLevel(1);
        recordLandView.setEnabled(isPlaying);

        voiceImageView.setImageLevel(1);
        voiceImageView.setEnabled(isPlaying);

        voiceImageLandView.setImageLevel(1);
        voiceImageLandView.setEnabled(isPlaying);

        streamTextView.setEnabled(isPlaying);
        streamTextLandView.setEnabled(isPlaying);

        setImageLevel(closeItemView, 1);
        closeItemView.setEnabled(isPlaying);
        setImageLevel(closeAllView, 1);
        closeAllView.setEnabled(isPlaying);
        if (closeAllLandscapeImageView != null) {
            closeAllLandscapeImageView.setImageLevel(1);
            closeAllLandscapeImageView.setEnabled(isPlaying);
        }
        if (closeItemLandscapeImageView != null) {
            closeItemLandscapeImageView.setImageLevel(1);
            closeItemLandscapeImageView.setEnabled(isPlaying);
        }
        dismissRecordTimeProgress();
    }

    /**
     * Requests the opposite stream through action 9. The new value is recorded only when the
     * player reports it in liveCurrentStreamInfo.
     */
    private final View.OnClickListener streamListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shouldShowStreamSwitchMsg = true;
            hsMediaPlayerView.action(9, currentStreamType == STREAM_HD ? STREAM_BD : STREAM_HD);
        }
    };

    /**
     * Always updates the start time. The loop is posted only when none is running, so repeated
     * start reports reuse one loop.
     */
    private void showRecordTimeProgress(long startRecordTime) {
        startRecordTimeProgress = startRecordTime;
        if (!isRecordTimerRunning) {
            isRecordTimerShouldRunnable = true;
            animationShowView(recordTimeProgressLayout);
            animationShowView(recordTimeProgressLayoutLandscape);
            recordTimeProgressContentTextView.post(recordTimerRunnable);
        }
    }

    /**
     * Redraws elapsed recording time once a second until the stop flag is cleared. Example:
     * started at 100000 and run at 165000 gives 65000 ms, shown as 00:01:05.
     */
    private Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Cleared on each tick and set again only when the loop continues, so a stopped loop
            // leaves it false for the next start.
            isRecordTimerRunning = false;
            if (isRecordTimerShouldRunnable) {
                isRecordTimerRunning = true;
                long playTime = System.currentTimeMillis() - startRecordTimeProgress;

                recordTimeProgressContentTextView.setText(formatTime(playTime));
                recordTimeProgressContentTextViewLandscape.setText(formatTime(playTime));

                recordTimeProgressContentTextView.postDelayed(recordTimerRunnable, 1000);
            }
        }
    };


    /**
     * Clearing the flag stops the loop at its next tick, at most one second later.
     */
    private void dismissRecordTimeProgress() {
        isRecordTimerShouldRunnable = false;
        isRecordTimerRunning = false;
        animationDismissView(recordTimeProgressLayout);
        animationDismissView(recordTimeProgressLayoutLandscape);
    }

    /**
     * Portrait refreshes the thumbnail, label and details tag on every call, but schedules the
     * hide timer only when the window is not already shown. Landscape shows just the text on the
     * tip line.
     */
    private void showMediaResult(File file, boolean isPhoto) {
        if (isPortrait) {
            lastMediaResultShowTime = System.currentTimeMillis();
            Glide.with(requireContext()).load(file).into(mediaResultShowImageView);
            recordOrScreenshotTextView.setText(isPhoto ? R.string.screenshot_file_saved : R.string.record_file_saved);
            toDetailsView.setTag(R.id.to_details, file);
            if (isMediaResultShowing) {
                return;
            }
            animationShowView(mediaResultWindowView);
            isMediaResultShowing = true;
            mediaResultWindowView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hides only if 3 seconds passed since the last refresh. Example: shown at 0
                    // and refreshed at 2000, the check at 3000 sees 1000 ms and leaves it open.
                    if (System.currentTimeMillis() - lastMediaResultShowTime >= 3000L) {
                        animationDismissView(mediaResultWindowView);
                        isMediaResultShowing = false;
                    }
                }
            }, 3000L);
        } else {
            tipsContentLandTextView.setText(isPhoto ? R.string.screenshot_file_saved : R.string.record_file_saved);
            if (isMediaResultShowing) {
                return;
            }
            animationShowView(tipsContentLandTextView);
            isMediaResultShowing = true;
            tipsContentLandTextView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastMediaResultShowTime >= 3000L) {
                        animationDismissView(tipsContentLandTextView);
                        isMediaResultShowing = false;
                    }
                }
            }, 3000L);
        }
    }

    /**
     * Formats as hours:minutes:seconds, each padded to two digits when under 10. Hours are not
     * capped. Example: 3723000 ms is 1 h, 2 min, 3 s, giving 01:02:03, and 100 hours gives
     * 100:00:00.
     */
    private String formatTime(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long withOutHour = millis - TimeUnit.HOURS.toMillis(hours);

        long minutes = TimeUnit.MILLISECONDS.toMinutes(withOutHour);
        withOutHour -= TimeUnit.MINUTES.toMillis(minutes);

        long second = TimeUnit.MILLISECONDS.toSeconds(withOutHour);
        StringBuilder builder = new StringBuilder();
        if (hours < 10) {
            builder.append(0);
        }
        builder.append(hours).append(":");

        if (minutes < 10) {
            builder.append(0);
        }
        builder.append(minutes).append(":");

        if (second < 10) {
            builder.append(0);
        }
        builder.append(second);
        return builder.toString();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than portrait and landscape leave isPortrait unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
        }
    }

    /**
     * Empty hooks called from the player's info callbacks. Playback subclasses override them to
     * show progress, rate, search results and file type.
     */
    public void playbackProcess(long time) {

    }

    public void playbackRate(int rate) {

    }

    public void playbackSearchRecordFiles(List<TVideoFile> tVideoFileList) {

    }

    public void currentPlaybackFileType(int fileType) {

    }

    /**
     * Called one second after the add button is tapped, once the spinner is dismissed. It does
     * nothing here.
     */
    public void toChooseDeviceForPlay() {

    }

    /**
     * Tests bit 4 of a device attribute value. For example, 6 gives true and 3 gives false.
     */
    public boolean isCanSetting(int attr) {
        return (attr & 4) != 0;
    }

    /**
     * Tests bit 2. For example, 3 gives true and 4 gives false.
     */
    public boolean isCanShow(int flags) {
        return (flags & 2) != 0;
    }

    /**
     * Treats bit 0x01 of the current device's source as IoT. It returns false when no current
     * device resolves.
     */
    public boolean isIotDevice() {
        DeviceItem deviceItem = getCurrentDevice();
        if (deviceItem != null) {
            return ((deviceItem.deviceSource() & 0x01) > 0);
        }
        return false;
    }

    /**
     * Looks in the shared data cache by deviceMark first, then falls back to the BTV list and then
     * the IoT list in deviceListViewModel. It returns null before onViewCreated has set the view
     * model.
     */
    public DeviceItem getCurrentDevice() {
        DeviceItem deviceItem = AppWorkCore.getInstance().getDataCache().queryDeviceByMark(deviceMark);
        if (deviceItem == null) {
            if (deviceListViewModel == null) {
                return null;
            }
            deviceItem = queryDeviceItem(deviceListViewModel.getBtvDeviceListLiveData().getValue());
            if (deviceItem == null) {
                deviceItem = queryDeviceItem(deviceListViewModel.getIotDeviceListLiveData().getValue());
            }
        }
        return deviceItem;
    }

    /**
     * Searches top-level devices and one level of their children for deviceMark. Grandchildren are
     * not reached, and a null list returns null.
     */
    private DeviceItem queryDeviceItem(List<DeviceItem> deviceItemList) {
        if (deviceItemList != null) {
            for (DeviceItem deviceItem : deviceItemList) {
                if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                    return deviceItem;
                }
                if (deviceItem.getChildList() != null) {
                    DeviceItem deviceChild = null;
                    boolean finish = false;
                    // deviceChild holds the last item visited, and finish records a real match. A
                    // child list with no match returns nothing, and the search moves on to the
                    // next top-level device.
                    for (DeviceItem item : deviceItem.getChildList()) {
                        deviceChild = item;
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            finish = true;
                            break;
                        }
                    }
                    if (finish) {
                        return deviceChild;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Called after each deviceInfo report. Subclasses override it to refresh the device details
     * they show.
     */
    public void refreshCurrentDeviceInfo() {

    }

    /**
     * Lets a subclass open or close the gate that decides whether device-list deliveries are
     * counted by addData.
     */
    public void setShouldLoadLocalPlayData(boolean shouldLoadLocalPlayData) {
        this.isShouldLoadLocalPlayData = shouldLoadLocalPlayData;
    }

    /**
     * Captured when the credential dialog opens, and used by the dialog's save action. It is null
     * until the first credential error.
     */
    private DeviceItem changedPasswordDeviceItem;

    /**
     * Set for one second by the user-leave event, and read and cleared by the process pause
     * observer.
     */
    private boolean isUserLeaveEvent = false;

    /**
     * Exposes the device whose credentials were last requested. It may be null or belong to an
     * earlier error.
     */
    public DeviceItem getChangedPasswordDeviceItem() {
        return changedPasswordDeviceItem;
    }

    public View getToDetailsView() {
        return toDetailsView;
    }

    public TextView getPlayScreenLandTextView() {
        return playScreenLandTextView;
    }

    /**
     * Subclasses use this to send their own player actions. It is null until initPlayView has run.
     */
    public HsMediaPlayerView getHsMediaPlayerView() {
        return hsMediaPlayerView;
    }

    public HomeActionViewModel getHomeActionViewModel() {
        return homeActionViewModel;
    }

    public DeviceConfigViewModel getDeviceConfigViewModel() {
        return deviceConfigViewModel;
    }

    /**
     * The getters from here down expose playback and device state set by the player callbacks.
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    public boolean isCurrentScreenPlaying() {
        return isCurrentScreenPlaying;
    }

    public int getCurrentPlayState() {
        return currentPlayState;
    }

    public int getCurrentScreenSize() {
        return currentScreenSize;
    }

    public String getDeviceMark() {
        return deviceMark;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public TextView getStreamTextView() {
        return streamTextView;
    }

    public TextView getStreamTextLandView() {
        return streamTextLandView;
    }

    public ImageView getVoiceImageView() {
        return voiceImageView;
    }

    public ImageView getVoiceImageLandView() {
        return voiceImageLandView;
    }

    public LoginViewModel getLoginViewModel() {
        return loginViewModel;
    }
}
