/*
 * Plays an m3u8 video, whose URL comes in the launching Intent, in an LVVodPlayer drawn onto a
 * TextureView. Play and pause overlays, a seek bar and position and duration labels surround the
 * video, and a 250 ms background timer refreshes the bar and labels on the UI thread. The
 * orientation buttons only request a new orientation, and onConfigurationChanged then swaps
 * between the portrait menu with its title bar and a full-height landscape menu. The download
 * buttons appear only when a device id was passed. They either ask CloudVideoViewModel for a
 * direct URL and hand it to the system DownloadManager, or fetch the m3u8 through
 * M3U8DownloadManager and record the file in DBAction on success. The player is released in onStop
 * and rebuilt from the same URL in onResume.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;
import com.common.apptools.SizeUtil;
import com.fenlenia.lsplat.live.device.CloudVideoViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.file.FileManager;
import com.fenlenia.lsplat.work.m3u8.M3U8DownloadManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AliM3u8PlayerActivity extends HsBaseActivity {

    /**
     * Intent extra keys shared by the start overloads and onCreate; onCreate checks DEVICE_ID_KEY
     * and DEVICE_IOT_ID_KEY with hasExtra and reads each key's partner along with it.
     */
    private static final String URL_KEY = "url_k";
    private static final String TITLE_KEY = "tit_k";
    private static final String DEVICE_ID_KEY = "did_k";
    private static final String DEVICE_CHANNEL_KEY = "d_ch_k";
    private static final String DEVICE_IOT_ID_KEY = "iotid_k";
    private static final String FILE_NAME_KEY = "file_n_k";

    /**
     * The m3u8 URL from the Intent, used as the player source and as the source for the non-IoT
     * download.
     */
    private String url;

    /**
     * Shown in the title bar and passed as the download's display name.
     */
    private String title;

    private View portraitMenuView;

    private View landscapeMenuView;

    private View toPlayView;

    private TextureView playerView;

    private View startPlayView;

    private View pausePlayView;

    /**
     * Set in onConfigurationChanged to match the orientation just applied; it starts true.
     */
    private boolean isPortrait = true;

    private TextView playTimeTextView;

    private TextView durationTextView;

    private SeekBar defaultTimeBar;

    /**
     * Handle of the repeating position updater; null means none is scheduled, which is what keeps
     * onPlayerStateChange from scheduling a second one.
     */
    private ScheduledFuture<?> scheduledFuture = null;

    /**
     * Single worker thread that runs updateTime; it is created with the activity and shut down in
     * onDestroy, so it cannot be reused after that.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    /**
     * Set when playback was paused in onPause or onStop so onResume knows to call start; it stays
     * true once set.
     */
    private boolean isOnPause = false;

    /**
     * Pairs the ScreenOrientationUtil stop in onPause with the restart in onResume, so the first
     * resume does not start it a second time after onCreate.
     */
    private boolean isOrientationStopped = false;

    /**
     * The one player instance; it is null between onStop and the next onResume, so the click
     * handlers check it before use.
     */
    private LVVodPlayer exoPlayer;

    private String deviceId;
    private String channel;
    private String iotId;
    private String fileName;

    private CloudVideoViewModel cloudVideoViewModel;

    /**
     * Opens the player with only a URL and title; no device extras are set, so onCreate hides the
     * download buttons.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, AliM3u8PlayerActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    /**
     * Adds the device id and channel, which make the download buttons visible and go into the
     * saved file metadata; without an iotId the m3u8 download path is used.
     */
    public static void start(Context context, String url, String title,
                             String deviceId, String channel) {
        Intent intent = new Intent(context, AliM3u8PlayerActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    /**
     * Adds iotId and fileName; when both are non-empty, download asks CloudVideoViewModel for a
     * direct file URL instead of fetching the m3u8.
     */
    public static void start(Context context, String url, String title,
                             String deviceId, String channel,
                             String iotId, String fileName) {
        Intent intent = new Intent(context, AliM3u8PlayerActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        intent.putExtra(DEVICE_IOT_ID_KEY, iotId);
        intent.putExtra(FILE_NAME_KEY, fileName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black),
                getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_m3u8_player);
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        portraitMenuView = findViewById(R.id.portrait_menu);
        landscapeMenuView = findViewById(R.id.landscape_menu);
        toPlayView = findViewById(R.id.to_play);
        playerView = findViewById(R.id.play_view);
        startPlayView = findViewById(R.id.exo_play);
        pausePlayView = findViewById(R.id.exo_pause);

        playTimeTextView = findViewById(R.id.exo_position);
        defaultTimeBar = findViewById(R.id.exo_progress);
        durationTextView = findViewById(R.id.exo_duration);
        // Initial state until the first frame or READY state flips it: pause hidden and the large
        // to-play overlay shown.
        pausePlayView.setVisibility(View.GONE);
        toPlayView.setVisibility(View.VISIBLE);
        startPlayView.setOnClickListener(v -> {
            if (exoPlayer != null) {
                exoPlayer.start();
                startPlayView.setVisibility(View.GONE);
                pausePlayView.setVisibility(View.VISIBLE);
                toPlayView.setVisibility(View.GONE);
            }
        });

        // Pausing brings back the large overlay so it can be tapped to resume.
        pausePlayView.setOnClickListener(v -> {
            if (exoPlayer != null) {
                exoPlayer.pause();
                pausePlayView.setVisibility(View.GONE);
                startPlayView.setVisibility(View.VISIBLE);
                toPlayView.setVisibility(View.VISIBLE);
            }
        });

        defaultTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // updateTime sets the bar's max to the duration in milliseconds, so progress is a
                // millisecond position passed straight to seekTo. Only user drags in READY state
                // seek; updateTime's own setProgress calls arrive with fromUser false and never
                // trigger a seek.
                if (fromUser && null != exoPlayer
                        && exoPlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                    exoPlayer.seekTo(seekbar.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
            }
        });
        // The overlay does the same as the start button, so either one resumes playback.
        toPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exoPlayer != null) {
                    exoPlayer.start();
                    startPlayView.setVisibility(View.GONE);
                    pausePlayView.setVisibility(View.VISIBLE);
                    toPlayView.setVisibility(View.GONE);
                }
            }
        });

        View toPortraitDownLoad = findViewById(R.id.download);
        View toLandscapeDownLoad = findViewById(R.id.download_full);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(iotId) && !TextUtils.isEmpty(fileName)) {
                    showLoading();
                    cloudVideoViewModel.getIotCloudVideoDownloadUrl(iotId, fileName);
                } else {
                    toDownload(url, FileManager.getDownloadDir(), title,
                            System.currentTimeMillis());
                }
            }
        };
        toPortraitDownLoad.setOnClickListener(onClickListener);
        toLandscapeDownLoad.setOnClickListener(onClickListener);

        // Only requests landscape; the layout change itself happens in onConfigurationChanged.
        findViewById(R.id.full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        // The back and shrink controls in the landscape menu both return to portrait.
        findViewById(R.id.view_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        findViewById(R.id.view_media_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        Intent intent = getIntent();
        url = intent.getStringExtra(URL_KEY);
        title = intent.getStringExtra(TITLE_KEY);
        // Extras are read only if present, so the shorter start overloads leave deviceId, channel,
        // iotId and fileName null.
        if (intent.hasExtra(DEVICE_ID_KEY)) {
            deviceId = intent.getStringExtra(DEVICE_ID_KEY);
            channel = intent.getStringExtra(DEVICE_CHANNEL_KEY);
        }
        if (intent.hasExtra(DEVICE_IOT_ID_KEY)) {
            iotId = intent.getStringExtra(DEVICE_IOT_ID_KEY);
            fileName = intent.getStringExtra(FILE_NAME_KEY);
        }
        // TextUtils.isEmpty treats null and empty alike, so either hides both download buttons.
        if (TextUtils.isEmpty(deviceId)) {
            toPortraitDownLoad.setVisibility(View.GONE);
            toLandscapeDownLoad.setVisibility(View.GONE);
        }
        getCustomTitleView().setTitleContent(title);
        showLoading();
        // Must run after url is read from the Intent, since initExoPlayer passes it to
        // setDataSource.
        initExoPlayer();
        ScreenOrientationUtil.getInstance().start(this);
        cloudVideoViewModel = ViewModelProviders.of(this).get(CloudVideoViewModel.class);
        // The observer is registered under the same condition the click handler uses to request a
        // URL, so it exists only when such a request can be made.
        if (!TextUtils.isEmpty(iotId) && !TextUtils.isEmpty(fileName)) {
            cloudVideoViewModel.getIotCloudVideoDownloadUrlLiveData().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String url) {
                    // Ends the loading shown by the click handler before the system download
                    // starts.
                    dismissLoading();
                    toDownloadIot(url, FileManager.getDownloadDir(), title,
                            System.currentTimeMillis());
                }
            });
        }

    }


    /**
     * Downloads a direct file URL with the system DownloadManager into path/<current ms>.mp4 and
     * stores its metadata JSON via AppCoreIml.putData, keyed by the request id as a string. The
     * enqueue happens before the try block, so a JSON failure loses only the metadata, not the
     * download.
     */
    private void toDownloadIot(String url, String path, String name, long date) {
        long newDate = System.currentTimeMillis();
        File file = new File(path, newDate + ".mp4");
        String requestUrl = url;
        long requestId = startDownload(requestUrl, Uri.fromFile(file), name);
        try {
            JSONObject fileJSonObject = new JSONObject();
            fileJSonObject.put("path", path);
            fileJSonObject.put("fname", file.getName());
            fileJSonObject.put("name", name);
            fileJSonObject.put("type", 2);
            fileJSonObject.put("playMode", String.valueOf(512));
            fileJSonObject.put("time", String.valueOf(newDate));
            // A null deviceId is replaced in the field itself with an empty string before being
            // stored.
            if (null == deviceId) {
                deviceId = "";
            }
            fileJSonObject.put("device_id", deviceId);
            fileJSonObject.put("device_channel", channel);
            AppCoreIml.putData(String.valueOf(requestId), fileJSonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Queues a request allowed on Wi-Fi or mobile data but not while roaming, with a visible
     * notification and the given destination, and returns the id that DownloadManager assigns.
     */
    private long startDownload(String url, Uri destinationUri, String title) {
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(title);
        request.setAllowedOverRoaming(false);
        request.setDestinationUri(destinationUri);
        return downloadManager.enqueue(request);
    }

    /**
     * Fetches the m3u8 stream at url through M3U8DownloadManager and, only when it reports
     * success, inserts the metadata JSON with DBAction.insertDeviceMedia.
     */
    private void toDownload(String url, String path, String name, long date) {

        long newDate = System.currentTimeMillis();
        File file = new File(path, newDate + ".mp4");
        String requestUrl = url;
        JSONObject fileJSonObject = new JSONObject();
        try {
            fileJSonObject.put("path", path);
            fileJSonObject.put("fname", file.getName());
            fileJSonObject.put("name", name);
            fileJSonObject.put("type", 2);
            fileJSonObject.put("playMode", String.valueOf(512));
            fileJSonObject.put("time", String.valueOf(newDate));
            if (null == deviceId) {
                deviceId = "";
            }
            fileJSonObject.put("device_id", deviceId);
            fileJSonObject.put("device_channel", channel);
        } catch (Exception e) {
        }
        // Overrides the fname set above with the m3u8 output name. At clock time T ms, the JSON
        // and the downloader both use T_m3u8.mp4, while file (T.mp4) only fed that first fname.
        String fileName = newDate + "_m3u8" + ".mp4";
        try {
            fileJSonObject.put("fname", fileName);
        } catch (JSONException e) {
        }
        // Progress callbacks call showLoading again rather than showing a percentage, and errors
        // only dismiss it, so nothing is written to DBAction on failure.
        M3U8DownloadManager m3U8DownloadManager = new M3U8DownloadManager(FileManager.getDownloadDir(), path, requestUrl, fileName, 3,
                new M3U8DownloadManager.IM3U8DownloadListener() {
                    @Override
                    public void onStart() {
                        showLoading();
                    }

                    @Override
                    public void onDownloadProgress(float progress) {
                        showLoading();
                    }

                    @Override
                    public void onError(String errorMessage) {
                        dismissLoading();
                    }

                    @Override
                    public void onSuccessDownload() {
                        // The JSON is the one built before the downloader started, captured from
                        // the enclosing method.
                        DBAction.getInstance().insertDeviceMedia(fileJSonObject.toString());
                        AliM3u8PlayerActivity.this.showMessage(R.string.finish);
                        dismissLoading();
                    }

                    @Override
                    public void onErrorMergeTs(String error) {

                    }

                    @Override
                    public void onSuccessMergeTs(String path) {

                    }
                });
        m3U8DownloadManager.startDownload();
    }

    /**
     * Builds the player and attaches its listeners only when none exists. Every call then binds
     * the TextureView, sets url as the source and starts playback. It is called from onCreate and
     * again from onResume after onStop has released the previous player, so playback restarts from
     * the same URL.
     */
    private void initExoPlayer() {
        if (null == exoPlayer) {
            exoPlayer = new LVVodPlayer(getApplicationContext());
            exoPlayer.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_BLACK);
            exoPlayer.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);
            exoPlayer.setVodCompletionListener(new ILVVodPlayerCompletionListener() {
                @Override
                public void onCompletion() {
                    startPlayView.setVisibility(View.VISIBLE);
                    pausePlayView.setVisibility(View.GONE);
                    toPlayView.setVisibility(View.VISIBLE);
                    exoPlayer.start();
                }
            });
            exoPlayer.setPlayerListener(new ILVPlayerListener() {
                @Override
                public void onError(LVPlayerError error) {
                    // A player error ends loading and puts the controls back in the stopped state
                    // so start can be tapped again.
                    dismissLoading();
                    startPlayView.setVisibility(View.VISIBLE);
                    pausePlayView.setVisibility(View.GONE);
                    toPlayView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                    if (lvPlayerState == LVPlayerState.STATE_READY) {
                        startPlayView.setVisibility(View.GONE);
                        pausePlayView.setVisibility(View.VISIBLE);
                        toPlayView.setVisibility(View.GONE);
                    }
                    // BUFFERING or READY starts the position updater with a 100 ms delay and a 250
                    // ms period; the null check keeps repeated state changes from stacking timers.
                    if (lvPlayerState == LVPlayerState.STATE_BUFFERING || lvPlayerState == LVPlayerState.STATE_READY) {
                        if (null == scheduledFuture) {
                            scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(
                                    updateTime,
                                    100, 250,
                                    TimeUnit.MILLISECONDS
                            );
                        }
                    }
                    // ENDED or IDLE stops the updater and clears the handle so a later BUFFERING
                    // or READY can schedule a fresh one.
                    if (lvPlayerState == LVPlayerState.STATE_ENDED || lvPlayerState == LVPlayerState.STATE_IDLE) {
                        if (null != scheduledFuture) {
                            scheduledFuture.cancel(true);
                            scheduledFuture = null;
                        }
                    }
                }

                @Override
                public void onRenderedFirstFrame(int frameIndex) {
                    dismissLoading();
                    // The duration is reported in milliseconds and shown in whole seconds; for
                    // example 125000 ms becomes 125 and formats as 00:02:05.
                    durationTextView.setText(formatTime((int) (exoPlayer.getDurationMs() / 1000L)));
                    startPlayView.setVisibility(View.GONE);
                    pausePlayView.setVisibility(View.VISIBLE);
                    toPlayView.setVisibility(View.GONE);
                }

                @Override
                public void onVideoSizeChanged(int i, int i1) {

                }

                @Override
                public void onVideoJitterBufferEmpty() {

                }

                @Override
                public void onSeiInfoUpdate(byte[] bytes, int i, long l) {

                }

                @Override
                public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {

                }
            });
        }
        // Loading is shown on every call, including rebuilds from onResume, and
        // onRenderedFirstFrame dismisses it.
        showLoading();
        exoPlayer.setTextureView(playerView);
        exoPlayer.setDataSource(url);
        exoPlayer.start();
    }


    /**
     * Runs on the executor thread every 250 ms and reads only the player state there; view updates
     * are posted with runOnUiThread because views may only be touched on the main thread.
     * Exceptions are swallowed because scheduleAtFixedRate suppresses all later runs once a task
     * throws.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            // Reads the exoPlayer field on each tick, so after onStop and onResume swap players it
            // follows whichever instance is current.
            if (exoPlayer != null) {
                try {
                    if (exoPlayer.getPlayerState() == LVPlayerState.STATE_READY) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    long p = exoPlayer.getCurrentPositionMs();
                                    KLog.d("debug m3u8 play time = %d , dur = %d", p, exoPlayer.getDurationMs());
                                    // Max and progress are both in milliseconds, matching what the
                                    // seek listener passes to seekTo; secondary progress is filled
                                    // to the end.
                                    defaultTimeBar.setMax((int) exoPlayer.getDurationMs());
                                    defaultTimeBar.setSecondaryProgress(defaultTimeBar.getMax());
                                    durationTextView.setText(formatTime((int) (exoPlayer.getDurationMs() / 1000L)));

                                    defaultTimeBar.setProgress((int) p);
                                    playTimeTextView.setText(formatTime((int) (p / 1000L)));
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else if (exoPlayer.getPlayerState() == LVPlayerState.STATE_ENDED) {
                        // Once the player has ended, the task cancels its own future and clears
                        // the handle.
                        if (null != scheduledFuture) {
                            scheduledFuture.cancel(true);
                            scheduledFuture = null;
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
    };


    /**
     * Android calls this instead of recreating the activity only when the manifest declares that
     * the activity handles orientation changes; the player and its state survive because of that.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            animationDismissView(landscapeMenuView);
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitMenuView);
            if (playerView != null && playerView.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams mg =
                        (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                // Portrait uses a fixed 250 dp video height.
                mg.height = SizeUtil.dp2px(250, this);
                playerView.setLayoutParams(mg);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            hideSystemUI();
            animationDismissView(portraitMenuView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeMenuView);
            if (playerView != null && playerView.getLayoutParams() != null) {
                // The landscape height is the smaller screen dimension, so 2340x1080 pixels gives
                // 1080 whichever side the metrics report as the height.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int screenWidth = dm.heightPixels;
                if (screenWidth > dm.widthPixels) {
                    screenWidth = dm.widthPixels;
                }
                ViewGroup.MarginLayoutParams mg =
                        (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                mg.height = screenWidth;
                playerView.setLayoutParams(mg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only after a pause when the player still exists, which is the onPause path on
        // API 23 and below; after onStop the player is null and the branch below rebuilds it.
        if (isOnPause && null != exoPlayer) {
            try {
                exoPlayer.start();
                startPlayView.setVisibility(View.GONE);
                pausePlayView.setVisibility(View.VISIBLE);
                toPlayView.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (null == exoPlayer) {
            initExoPlayer();
        }
        // Restarts the orientation tracking stopped in onPause; this is skipped on the first
        // resume because onCreate already started it.
        if (isOrientationStopped) {
            ScreenOrientationUtil.getInstance().start(this);
            isOrientationStopped = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
        isOrientationStopped = true;
        // On API 23 and below playback pauses here; newer versions wait for onStop, so video keeps
        // playing while the activity is paused but still visible, as in multi-window mode.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (null != exoPlayer) {
                try {
                    isOnPause = true;
                    exoPlayer.pause();
                    pausePlayView.setVisibility(View.GONE);
                    startPlayView.setVisibility(View.VISIBLE);
                    toPlayView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (null != exoPlayer) {
                try {
                    isOnPause = true;
                    exoPlayer.pause();
                    pausePlayView.setVisibility(View.GONE);
                    startPlayView.setVisibility(View.VISIBLE);
                    toPlayView.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Releases the player on every stop, whatever the API level; onResume sees null and
        // rebuilds it, while scheduledFuture is not touched here.
        if (null != exoPlayer) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player if onStop did not, cancels the updater and stops the executor thread
        // for good.
        super.onDestroy();
        if (null != exoPlayer) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        if (null != scheduledFuture) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
        scheduledExecutorService.shutdownNow();
    }

    /**
     * Formats a count of seconds as HH:MM:SS; for example 3725 gives 01:02:05. Hours are taken
     * modulo 24, so 90000 seconds (25 hours) shows as 01:00:00.
     */
    private String formatTime(int times) {
        int seconds = times % 60;
        int minutes = (times / 60) % 60;
        int hours = (times / 3600) % 24;
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

}
