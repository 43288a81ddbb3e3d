/*
 * A FrameLayout that hosts a multi-window playback grid and forwards control commands to a player
 * controller; both share one HsPlayerManager keyed by this view's hash code. The constructor reads
 * XML attributes, initializes the player SDK once per process, then builds the grid and the
 * controller. Attaching starts the controller and registers a network callback, a native message
 * listener and a process lifecycle observer; detaching removes them and releases the players.
 * Playback resumes only after a successful SDK login and a later return to the foreground, and
 * hiding the view, a GONE window or the screen turning off sends a close command as a local
 * broadcast.
 */
package com.fenlenia.lsplat.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.net.ConnectivityManagerCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.work.UuidUtils;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.mellaza.player.wrapper.NativeHandler;

import java.util.ArrayList;
import java.util.List;

public class HsMediaPlayerView extends FrameLayout implements IPlayCtrl, PlayScreenCtrl {
    /**
     * Last value passed to onWindowVisibilityChanged; it is only written to the log lines.
     */
    private int myVisibility;

    private static final int PTZ_START = 0;
    /**
     * Bit 30; adding it to a mode marks a stop command, e.g. mode 3 becomes 0x40000003.
     */
    private static final int PTZ_STOP = 1 << 30;
    /**
     * Covers the top two bits (30 and 31); the lower 30 bits carry the type, which getScaleType
     * keeps.
     */
    private final static int PTZ_MODE_MASK = 0xC0000000;
    private final static int PTZ_MODE_SHIFT = 30;
    /**
     * Static, so the SDK setup in init runs once per loaded class, for the first view built with a
     * non-null context.
     */
    private static boolean isInit;

    /**
     * Returns 1 if either top bit is set and 0 otherwise, e.g. 0x40000002 gives 1 and 2 gives 0.
     */
    public static int getScaleStatus(int data) {
        if ((data & PTZ_MODE_MASK) == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Clears the top two bits, so 0x40000002 gives 2.
     */
    public static int getScaleType(int data) {
        return (data & (~PTZ_MODE_MASK));
    }

    /**
     * 云台控制命令
     *
     * @param mode 方向
     */
    public static int ptzActionCode(int mode, int step) {
        // Only step 0 counts as start; any other step yields mode plus bit 30, e.g.
        // ptzActionCode(4, 1) is 0x40000004, for which getScaleStatus gives 1 and getScaleType
        // gives 4.
        if (step == HsMediaPlayerView.PTZ_START) {
            return mode;
        } else {
            return ((mode) + HsMediaPlayerView.PTZ_STOP);
        }
    }


    /**
     * Callbacks handed to the controller in setOnInfoListener; nothing in this class calls them
     * itself.
     */
    public interface OnInfoListener {
        void liveStreamInfo(String json);

        /**
         * 当前播放的码流模式
         *
         * @param streamMode 码流模式
         */
        void liveCurrentStreamInfo(int streamMode);

        void playbackProcess(long millisecond);

        /**
         * 录像回放查询结果
         *
         * @param result
         */
        void playbackSearchRecordFiles(List<TVideoFile> result);

        /**
         * 回放设备的文件类型
         *
         * @param fileType
         */
        void playbackFileType(int fileType);

        /**
         * 回放速率
         *
         * @param rate
         */
        void rate(int rate);

        /**
         * 拍照文件地址
         *
         * @param path
         */
        void screenshotFile(String path);

        /**
         * 录像文件地址
         *
         * @param path
         */
        void recordFile(String path);


        /**
         * 录像持续时间
         *
         * @param time
         */
        void startRecordTime(long time);

        void deviceAttr(String attr);

        /**
         * 当前设备是否拉流数量满了
         *
         * @param isFull
         */
        void hasPlayingWindow(boolean isFull);

        /**
         * @param deviceInfo 返回相关查询设备信息
         */
        void deviceInfo(String deviceInfo, int type);

        void deviceTypeAndPlatform(int deviceType, int platform);
    }

    /**
     * Holds the MultiWindowPlayerView built in the constructor; several methods cast it back to
     * that class to reach its page and lock methods.
     */
    private PlayScreenCtrl playScreenCtrl;
    private PlayCtrlIml playCtrlIml;
    /**
     * The one manager shared by the grid and the controller, so both see the same device list and
     * players.
     */
    private HsPlayerManager hsPlayerManager;
    /**
     * Gates automatic replay in onWindowVisibilityChanged and notifyStatusChanged; the grid gets
     * its own copy through setSupportAutoConnect.
     */
    private boolean isSupportAutoConnect = true;


    public HsMediaPlayerView(@NonNull Context context) {
        this(context, null);
    }

    /**
     * Defaults are play_type 1, play_screen 2 and a visible bottom menu; play_type 3 turns on VR
     * and play_screen 1 locks the grid to a single 1x1 window.
     */
    public HsMediaPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Runs before the manager and grid exist, so the SDK is set up before any player is
        // created.
        init(context);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HsMediaPlayerView, 0, 0);
        playType = typedArray.getInt(R.styleable.HsMediaPlayerView_play_type, 1);
        int screenLockMode = typedArray.getInt(R.styleable.HsMediaPlayerView_play_screen, 2);
        boolean bottomMenuVisibility = typedArray.getBoolean(R.styleable.HsMediaPlayerView_bottom_visibility, true);
        typedArray.recycle();

        // hashCode() identifies this view to the manager and the controller, and is sent again as
        // ctrlMark in closeAll.
        hsPlayerManager = new HsPlayerManager(playType, hashCode(), screenLockMode == 1);

        MultiWindowPlayerView p = new MultiWindowPlayerView(context);
        p.setBottomMenuVisibility(bottomMenuVisibility);
        p.setVr(playType == 3);
        if (screenLockMode == 1) {
            p.setScreenLockMode(true);
            p.setSingScreenLock(true);
            p.setRowWindowSize(1);
            p.setColumnWindowSize(1);
        }
        p.setHsPlayerManager(hsPlayerManager);
        p.init();
        playScreenCtrl = p;
        addView(((View) playScreenCtrl), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        playCtrlIml = new PlayCtrlIml(hashCode());
        playCtrlIml.setHsPlayerManager(hsPlayerManager);

        // The first ON_START the observer receives is skipped. Only later returns to the
        // foreground replay. ON_PAUSE blocks toPlay until the next start.
        lifecycleObserver = new LifecycleEventObserver() {
            // Counts ON_START events; the counter lives in the observer, so it survives detach and
            // reattach.
            private int startSize = 0;

            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {

                KLog.d("debug ProcessLifecycleOwner event = %s , startSize = %d", event, startSize);
                if (event == Lifecycle.Event.ON_START) {
                    startSize += 1;
                    if (startSize > 1) {
                        lifeStart = true;
                        toPlay();
                    }
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    lifeStart = false;
                }
            }
        };
    }

    public void clearPlayer() {
        if (hsPlayerManager != null) {
            hsPlayerManager.clear();
        }
    }

    public void setDefaultStream(int defaultStream) {
        if (hsPlayerManager != null) {
            hsPlayerManager.setDefaultStream(defaultStream);
        }
    }

    /**
     * 界面当前正在播放的设备
     */
    public List<DeviceItem> getPlayingDevice() {
        // Only entries wrapped as DeviceIml are returned, in the manager's order; other HSDevice
        // types are dropped.
        List<HSDevice> list = hsPlayerManager.getPlayingDevice();
        List<DeviceItem> list2 = new ArrayList<>();
        for (HSDevice hsDevice : list) {
            if (hsDevice instanceof DeviceIml) {
                list2.add(((DeviceIml) hsDevice).getDeviceItem());
            }
        }
        return list2;
    }


    /**
     * 获取之前界面播放记录
     */
    public PlayListItem getDBDeviceList() {
        // Reads the stored play list; the argument 1 selects live and 2 playback records, as the
        // method comments say, and a missing manager gives null.
        if (hsPlayerManager != null) {
            return hsPlayerManager.loadLastPlayList();
        }
        return null;
    }

    /**
     * 获取之前界面实时播放记录
     */
    public PlayListItem getLiveDBDeviceList() {
        if (hsPlayerManager != null) {
            return hsPlayerManager.loadLastPlayList(1);
        }
        return null;
    }


    /**
     * 获取之前界面回放记录
     */
    public PlayListItem getPlaybackDBDeviceList() {
        if (hsPlayerManager != null) {
            return hsPlayerManager.loadLastPlayList(2);
        }
        return null;
    }


    /**
     * 直接播放新设备
     *
     * @param dbDeviceList 设备列表
     * @param playType     播放模式
     * @return 播放列表
     */
    public PlayListItem setResourceIml(@Nullable List<? extends DeviceItem> dbDeviceList, int playType) {
        // A null list returns null without touching the controller; each item is wrapped with this
        // view's own playType from XML, while the playType argument goes on to setResource.
        if (dbDeviceList == null) {
            return null;
        }
        List<DeviceIml> deviceList = new ArrayList<>();
        for (DeviceItem dbDeviceItem : dbDeviceList) {
            deviceList.add(new DeviceIml(dbDeviceItem, this.playType));
        }
        return setResource(deviceList, playType);
    }

    /**
     * @param isSupportAutoConnect 是否支持自动连接播放
     */
    public void setSupportAutoConnect(boolean isSupportAutoConnect) {
        // Stored first, so later visibility changes in this view use the new value even if the
        // grid is absent.
        this.isSupportAutoConnect = isSupportAutoConnect;
        if (playScreenCtrl != null) {
            ((MultiWindowPlayerView) playScreenCtrl).setSupportAutoConnect(isSupportAutoConnect);
        }
    }

    /**
     * @param playListItem 设备列表
     * @param playType     播放模式
     */
    @Override
    public void setResource(PlayListItem playListItem, int playType, boolean defaultResource) {
        // Posted to the view's queue, so the controller update and the jump to the first page run
        // on the UI thread after current work; any exception from the page jump is caught and
        // ignored.
        post(new Runnable() {
            @Override
            public void run() {
                playCtrlIml.setResource(playListItem, playType, defaultResource);
                if (playScreenCtrl != null) {
                    try {
                        ((MultiWindowPlayerView) playScreenCtrl).toFirstPageAndPlay();
                    } catch (Exception exception) {

                    }
                }
            }
        });
    }

    /**
     * @param hsDeviceList 设备列表
     * @param playType     播放模式
     */
    @Override
    public PlayListItem setResource(@Nullable List<? extends HSDevice> hsDeviceList, int playType) {
        return playCtrlIml.setResource(hsDeviceList, playType);
    }

    @Override
    public void action(int action, int data) {
        // Action 5 is handled here: data 1 replays the current page and any other data calls
        // closeAll; every other action goes to the controller.
        if (action == 5) {
            if (data == 1) {
                if (playScreenCtrl != null) {
                    ((MultiWindowPlayerView) playScreenCtrl).playCurrentPage();
                }
            } else {
                closeAll();
            }
        } else {
            playCtrlIml.action(action, data);
        }
    }


    @Override
    public void action(int action, long data) {
        playCtrlIml.action(action, data);
    }

    @Override
    public void switchWindow(int data, int action) {
        if (playScreenCtrl != null) {
            playScreenCtrl.switchWindow(data, action);
        }
    }

    @Override
    public void setOnClickAddListener(View.OnClickListener onClickAddListener) {
        if (playScreenCtrl != null) {
            playScreenCtrl.setOnClickAddListener(onClickAddListener);
        }
    }

    @Override
    public void setWindowStatusListener(@Nullable WindowStatusListener listener) {
        if (playScreenCtrl != null) {
            playScreenCtrl.setWindowStatusListener(listener);
        }
    }

    @Override
    public void doubleClick() {

    }

    public void setOnPlayerStateChangedListener(IPlayer.OnPlayerStateChangedListener onPlayerStateChangedListener) {
        playCtrlIml.setOnPlayerStateChangedListener(onPlayerStateChangedListener);
    }

    public void setOnInfoListener(OnInfoListener onInfoListener) {
        playCtrlIml.setOnInfoListener(onInfoListener);
    }

    public void setOnErrorListener(IPlayer.OnErrorListener onPlayerStateChangedListener) {
        playCtrlIml.setOnErrorListener(onPlayerStateChangedListener);
    }

    /**
     * Acts only while some part of the view is on screen: GONE closes all players, VISIBLE replays
     * the current page when auto connect is on and the SDK is logged in, and sends action 12 with
     * data 0 whenever the grid exists; INVISIBLE changes nothing.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        this.myVisibility = visibility;

        KLog.d("HS_BITDOG_JNI debug view status onWindowVisibilityChanged visibility = %d , show = %s , sdkLoginStatus = %s", visibility, isShowing(), sdkLoginStatus);

        if (isShowing()) {
            if (visibility == View.GONE) {
                closeAll();
            } else if (visibility == VISIBLE) {
                if (playScreenCtrl != null) {
                    if (isSupportAutoConnect) {
                        if (sdkLoginStatus) {
                            KLog.d("debug view status onWindowVisibilityChanged player");
                            ((MultiWindowPlayerView) playScreenCtrl).playCurrentPage();
                        }
                    }
                    action(12, 0);
                }
            }
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        KLog.d("HS_BITDOG_JNI debug view status onScreenStateChanged screenState = %d ", screenState);
        // Turning the screen off closes all players, whether or not the view is showing.
        if (screenState == View.SCREEN_STATE_OFF) {
            closeAll();
        }
    }

    /**
     * getLocalVisibleRect is true when any part of the view falls inside the visible region; the
     * rect itself is discarded.
     */
    private boolean isShowing() {
        Rect rect = new Rect();
        return getLocalVisibleRect(rect);
    }

    /**
     * Listeners are removed before the controller is released, so later login messages or
     * foreground returns no longer reach toPlay after release.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
        unregisterNetworkListenerCallBack();
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(lifecycleObserver);

        KLog.d("debug view status onDetachedFromWindow");
        playCtrlIml.release();
        hsPlayerManager.clear();
    }

    /**
     * The controller is initialized before the listeners are added, so a login message arriving at
     * once finds it ready; addObserver replays past lifecycle events, so the first ON_START
     * arrives here and is the one skipped, while after a reattach the replayed ON_START already
     * counts as a later one.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        KLog.d("debug view status onAttachedToWindow ");
        playCtrlIml.init();
        registerNetworkListenerCallBack();
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * A UUID failure is only printed; the SDK is initialized either way, with the application
     * context so no Activity is held.
     */
    private void init(Context context) {
        if (context == null || isInit) {
            return;
        }
        isInit = true;
        try {
            String uuid = UuidUtils.getDeviceUuid(context.getApplicationContext()).toString();
            HsPlayerControl.getInstance().setDeviceName(uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HsPlayerControl.getInstance().init(context.getApplicationContext());
    }

    /**
     * Unlike onWindowVisibilityChanged, replay here does not check the SDK login status.
     */
    public void notifyStatusChanged() {
        if (isShowing()) {
            if (playScreenCtrl != null && isSupportAutoConnect) {
                ((MultiWindowPlayerView) playScreenCtrl).playCurrentPage();
            }
        } else {
            closeAll();
        }
    }

    /**
     * The playback time is cleared at once; the broadcast is posted through AppCoreIml with
     * argument 1 and carries command 5, parameter 0 and this view's hashCode as ctrlMark to mark
     * which view's players are meant.
     */
    private void closeAll() {
        KLog.d("HS_BITDOG_JNI debug view status closeAll visibility = %d , show = %s , sdkLoginStatus = %s", myVisibility, isShowing(), sdkLoginStatus);
        hsPlayerManager.clearPlaybackTime();
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.play.ctrl.action");
                intent.putExtra("ctrlMark", HsMediaPlayerView.this.hashCode());
                intent.putExtra("ctrlCmd", 5);
                intent.putExtra("ctrlParams", 0);
                LocalBroadcastManager.getInstance(HsPlayerControl.getInstance().getApplicationContext()).sendBroadcast(intent);
            }
        }, 1);
    }

    /**
     * Set from the play_type attribute in the constructor and used to wrap devices in
     * setResourceIml.
     */
    private final int playType;

    /**
     * True only when the last login reply had percent 100 and response code 0.
     */
    private boolean sdkLoginStatus = false;
    /**
     * Set true on each ON_START after the first and false on ON_PAUSE, so toPlay waits for the
     * next return to the foreground.
     */
    private boolean lifeStart = false;
    private LifecycleEventObserver lifecycleObserver;
    /**
     * Only messages with what 1 whose parsed type is login are used; every login reply, success or
     * failure, updates sdkLoginStatus and calls toPlay, and parse errors are printed.
     */
    private NativeHandler.NativeMsgListener nativeMsgListener = msg -> {

        if (msg.what == 1) {
            try {

                String replyText = (String) msg.obj;

                JniResponseBean bean = new JniResponseBean();
                bean.getPaserResponse(replyText);
                if ("login".equals(bean.getType())) {
                    sdkLoginStatus = (bean.getPercent() == 100 && bean.getResponseCode() == 0);
                    toPlay();
                    KLog.d("HS_BITDOG_JNI nativeMsgListener debug view status onWindowVisibilityChanged visibility = %d , show = %s , sdkLoginStatus = %s", myVisibility, isShowing(), sdkLoginStatus);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private void toPlay() {
        // Both flags are needed, so a login during the first foreground start or while paused does
        // not start playback; the lifecycle path supplies the missing flag later.
        if (sdkLoginStatus && lifeStart) {
            post(() -> {
                // Sends action 12 with data 0 and replays the current page on the UI thread, as
                // onWindowVisibilityChanged does on VISIBLE.
                action(12, 0);
                ((MultiWindowPlayerView) playScreenCtrl).playCurrentPage();
                // After 2000 ms hides a view whose id resource is named loading in the hosting
                // Activity; a non-Activity context, a missing view or any exception skips this.
                postDelayed(() -> {
                    if (getContext() instanceof Activity) {
                        try {
                            Activity activity = (Activity) getContext();
                            int resId = getContext().getResources().getIdentifier("loading", "id", getContext().getPackageName());
                            View loading = activity.findViewById(resId);
                            if (loading != null) {
                                loading.setVisibility(GONE);
                            }
                        } catch (Exception e) {
                        }
                    }

                }, 2000);
            });
        }
    }

    /**
     * Only toggles the grid's lock mode; unlike the constructor it does not set single-screen lock
     * or the 1x1 window size.
     */
    public void isSetOneScreen(boolean isLock) {
        if (playScreenCtrl != null) {
            if (playScreenCtrl instanceof MultiWindowPlayerView) {
                ((MultiWindowPlayerView) playScreenCtrl).setScreenLockMode(isLock);
            }
        }

    }


    /**
     * Replaced by a new callback on each attach; unregister uses whichever callback was stored
     * last.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    private void registerNetworkListenerCallBack() {
        if (getContext() == null) {
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(@NonNull Network network) {
                super.onAvailable(network);
            }

            @Override
            public void onLost(@NonNull Network network) {
                super.onLost(network);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
            }
        };
        // API 26 and later track the default network; older versions register for a NetworkRequest
        // built with default settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        } else {
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        }
    }

    private void unregisterNetworkListenerCallBack() {
        if (getContext() != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // Skips unregistering when no callback has been registered yet.
            if (networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    class NetworkListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // ConnectivityManagerCompat reads the NetworkInfo carried by a connectivity broadcast,
            // which may be null.
            NetworkInfo networkInfo = ConnectivityManagerCompat.getNetworkInfoFromBroadcast(connectivityManager, intent);
            if (networkInfo != null) {
                networkInfo.isConnectedOrConnecting();
            }
        }
    }

    private NetworkListener networkListener;
}
