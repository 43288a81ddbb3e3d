/*
 * Plays one video URL with ExoPlayer into a TextureView, looping, with a play overlay shown
 * whenever playback is not running. The static start methods send URLs containing ".m3u8?" to
 * AliM3u8PlayerActivity and otherwise pass the URL, the title and optional device data as intent
 * extras. Download either enqueues the given URL with DownloadManager or, when iotId and fileName
 * were supplied, first asks CloudVideoViewModel for a download URL and enqueues what its LiveData
 * delivers. Either way, the JSON record is stored under the download id. Orientation changes swap
 * the portrait and landscape menus and resize the player, and lifecycle callbacks pause, rebuild
 * or release it.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.common.apptools.SizeUtil;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.fenlenia.lsplat.live.device.CloudVideoViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;

import org.json.JSONObject;

/**
 * Exo 播放视频
 */

public class ViewVideoExoActivity extends HsBaseActivity {
    /**
     * Extra keys written by the start methods and read in onCreate.
     */
    private static final String URL_KEY = "url_k";
    private static final String TITLE_KEY = "tit_k";
    private static final String DEVICE_ID_KEY = "did_k";
    private static final String DEVICE_CHANNEL_KEY = "d_ch_k";
    private static final String DEVICE_IOT_ID_KEY = "iotid_k";
    private static final String FILE_NAME_KEY = "file_n_k";

    /**
     * Unlike start, this skips the ".m3u8?" check, so the URL always plays here.
     */
    public static void startThis(Context context, String url, String title) {
        Intent intent = new Intent(context, ViewVideoExoActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String title) {
        // The test needs a query string: "a.m3u8?t=1" goes to AliM3u8PlayerActivity, while a plain
        // "a.m3u8" plays in this activity.
        if (url.contains(".m3u8?")) {
            AliM3u8PlayerActivity.start(context, url, title);
            return;
        }
        Intent intent = new Intent(context, ViewVideoExoActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String title, String deviceId, String channel) {
        if (url.contains(".m3u8?")) {
            AliM3u8PlayerActivity.start(context, url, title, deviceId, channel);
            return;
        }
        Intent intent = new Intent(context, ViewVideoExoActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    /**
     * deviceSn is stored under the iot id key and read back into iotId, which together with
     * fileName enables the cloud download path.
     */
    public static void start(Context context, String url, String title, String deviceId,
                             String channel, String deviceSn, String fileName) {
        if (url.contains(".m3u8?")) {
            AliM3u8PlayerActivity.start(context, url, title, deviceId, channel, deviceSn, fileName);
            return;
        }
        Intent intent = new Intent(context, ViewVideoExoActivity.class);
        intent.putExtra(URL_KEY, url);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        intent.putExtra(DEVICE_IOT_ID_KEY, deviceSn);
        intent.putExtra(FILE_NAME_KEY, fileName);
        context.startActivity(intent);
    }

    private ExoPlayer exoPlayer;

    private PlayerControlView playerControlView;
    private TextureView playerView;
    private View portraitMenuView;
    private View landscapeMenuView;
    private View toPlayView;

    private String url;
    private String title;

    private String deviceId;
    private String channel;
    private String iotId;
    private String fileName;
    private boolean isPortrait = true;

    private CloudVideoViewModel cloudVideoViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_view_video_exo);
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        portraitMenuView = findViewById(R.id.portrait_menu);
        landscapeMenuView = findViewById(R.id.landscape_menu);
        toPlayView = findViewById(R.id.to_play);
        playerView = findViewById(R.id.play_view);
        playerControlView = findViewById(R.id.play_ctrl_view);

        // The overlay starts visible; the player listener in initExoPlayer hides it while playing
        // and shows it again otherwise.
        toPlayView.setVisibility(View.VISIBLE);
        toPlayView.setOnClickListener(v -> {
            if (exoPlayer != null) {
                exoPlayer.play();
            }
        });

        View downloadView = findViewById(R.id.download);
        View fullDownload = findViewById(R.id.download_full);

        // Shared by the portrait and landscape download buttons.
        View.OnClickListener downloadClickListener = v -> {
            // Both values are needed for the cloud path; if either is empty, the current url is
            // downloaded directly.
            if (TextUtils.isEmpty(iotId) || TextUtils.isEmpty(fileName)) {
                toDownload(url, FileManager.getDownloadDir(), title, System.currentTimeMillis());
            } else {
                showLoading();
                // The result comes back through the LiveData observer registered at the end of
                // onCreate, which also dismisses the loading indicator.
                cloudVideoViewModel.getIotCloudVideoDownloadUrl(iotId, fileName);
            }
        };
        downloadView.setOnClickListener(downloadClickListener);
        fullDownload.setOnClickListener(downloadClickListener);

        findViewById(R.id.full_screen).setOnClickListener(v -> {
            ViewVideoExoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        });

        findViewById(R.id.view_media_back).setOnClickListener(v -> {
            ViewVideoExoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });

        findViewById(R.id.view_media_small).setOnClickListener(v -> {
            ViewVideoExoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        });

        Intent intent = getIntent();
        url = intent.getStringExtra(URL_KEY);
        title = intent.getStringExtra(TITLE_KEY);
        if (intent.hasExtra(DEVICE_ID_KEY)) {
            deviceId = intent.getStringExtra(DEVICE_ID_KEY);
            channel = intent.getStringExtra(DEVICE_CHANNEL_KEY);
        }
        if (intent.hasExtra(DEVICE_IOT_ID_KEY)) {
            iotId = intent.getStringExtra(DEVICE_IOT_ID_KEY);
            fileName = intent.getStringExtra(FILE_NAME_KEY);
        }
        // With no device id, both download buttons are hidden, so the download listener can only
        // run when deviceId is set.
        if (TextUtils.isEmpty(deviceId)) {
            downloadView.setVisibility(View.GONE);
            fullDownload.setVisibility(View.GONE);
        }
        getCustomTitleView().setTitleContent(title);
        // Must come after the intent is read, because initExoPlayer loads url, and after
        // playerControlView, toPlayView and playerView are found, since it binds to them.
        initExoPlayer();
        ScreenOrientationUtil.getInstance().start(this);
        // Assigned after the download listener is registered but before any click can run, so the
        // listener always sees a non-null view model.
        cloudVideoViewModel = ViewModelProviders.of(this).get(CloudVideoViewModel.class);
        // Same condition as the cloud branch of the download listener, so the observer exists
        // whenever that request can be made.
        if (!TextUtils.isEmpty(iotId) && !TextUtils.isEmpty(fileName)) {
            // Observed with this activity as owner, so updates are delivered only while it is at
            // least started and stop on destroy.
            cloudVideoViewModel.getIotCloudVideoDownloadUrlLiveData().observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    dismissLoading();
                    toDownload(s, FileManager.getDownloadDir(), title, System.currentTimeMillis());
                }
            });
        }
    }

    /**
     * The file is named from a fresh timestamp, e.g. 123456 gives "123456.mp4". The record is then
     * stored with AppCoreIml.putData under the DownloadManager id, and any JSON error is swallowed
     * after enqueueing.
     */
    private void toDownload(String url, String targetPath, String name, long requestTime) {
        long time = System.currentTimeMillis();
        File file = new File(targetPath, time + ".mp4");
        long id = startDownload(url, Uri.fromFile(file), name);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", targetPath);
            jsonObject.put("fname", file.getName());
            jsonObject.put("name", name);
            jsonObject.put("type", 2);
            jsonObject.put("playMode", String.valueOf(512));
            jsonObject.put("time", String.valueOf(time));
            // A null deviceId is replaced with "" in the field itself, so later reads of deviceId
            // see "" too.
            deviceId = null == deviceId ? "" : deviceId;
            jsonObject.put("device_id", deviceId);
            jsonObject.put("device_channel", channel);
            AppCoreIml.putData(String.valueOf(id), jsonObject.toString());
        } catch (Exception ignore) {}
    }

    /**
     * Same request settings as the image viewer's download: mobile or Wi-Fi, no roaming, a visible
     * notification, and a fixed destination file.
     */
    private long startDownload(String downloadUrl, Uri uri, String title) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        //建立一个下载请求
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadUrl));
        //允许移动网络和WiFi下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        //通知栏标题
        request.setTitle(title);
        //不允许漫游
        request.setAllowedOverRoaming(false);
        //设置文件存放目录
        request.setDestinationUri(uri);
        return downloadManager.enqueue(request);
    }

    /**
     * Public factory for the player instance; initExoPlayer calls it only when no player exists
     * yet.
     */
    public ExoPlayer createPlayer() {
        return new SimpleExoPlayer.Builder(this).build();
    }

    /**
     * Builds the player and its listener only once; every call, including the one from onResume,
     * re-attaches the surface and reloads url from the start.
     */
    private void initExoPlayer() {
        if (exoPlayer == null) {
            exoPlayer = createPlayer();
            // REPEAT_MODE_ONE loops the single item indefinitely.
            exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
            // play() at the end of this method sets this back to true, so playback still starts
            // once the player is prepared.
            exoPlayer.setPlayWhenReady(false);
            playerControlView.setPlayer(exoPlayer);
            // Integer.MAX_VALUE as the timeout keeps the controls from hiding themselves.
            playerControlView.setShowTimeoutMs(Integer.MAX_VALUE);
            exoPlayer.addListener(new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    toPlayView.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
                }
            });
        }
        // The old surface is cleared before the texture view is attached again, which matters on
        // repeat calls after resume.
        exoPlayer.clearVideoSurface();
        exoPlayer.setVideoTextureView(playerView);
        exoPlayer.clearMediaItems();
        MediaItem mediaItem = MediaItem.fromUri(url);
        // resetPosition true puts playback back at the beginning, so coming back from a pause
        // restarts the video.
        exoPlayer.setMediaItem(mediaItem, true);
        exoPlayer.prepare();
        exoPlayer.play();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait brings back the title, status and portrait menu, and fixes the player at 250dp
        // high.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            animationDismissView(landscapeMenuView);
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitMenuView);
            if (null != playerView && playerView.getLayoutParams() != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                layoutParams.height = SizeUtil.dp2px(250f, ViewVideoExoActivity.this);
                playerView.setLayoutParams(layoutParams);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            hideSystemUI();
            animationDismissView(portraitMenuView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeMenuView);
            if (null != playerView && playerView.getLayoutParams() != null) {
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // The shorter screen side is used as the height, e.g. a 1080x2340 display gives
                // 1080, so the player fills the landscape height whatever the reported axis order.
                int height = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                layoutParams.height = height;
                playerView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Set in onPause and never cleared, so every resume after the first pause restarts orientation
     * tracking and reloads the player.
     */
    private boolean isOnPause = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (isOnPause) {
            ScreenOrientationUtil.getInstance().start(this);
            initExoPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPause = true;
        ScreenOrientationUtil.getInstance().stop();
        // From API 24, a paused activity can stay visible in multi-window, so pausing moves to
        // onStop there; here it happens only on API 23 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (exoPlayer != null) {
                exoPlayer.pause();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (exoPlayer != null) {
                exoPlayer.pause();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released but the field is not set to null.
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
        }
    }
}
