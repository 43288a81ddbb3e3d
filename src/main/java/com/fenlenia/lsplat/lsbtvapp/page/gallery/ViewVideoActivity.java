/*
 * Plays one video URL from the launching intent with IjkMediaPlayer on a TextureView, with play
 * and pause controls, a seek bar, time labels, separate portrait and landscape layouts, and a
 * download action. The static start methods pack extras, and onCreate reads them, wires the
 * controls and waits for the texture surface before initMediaPlayer configures the player and
 * prepares it asynchronously. Once prepared, playback starts and updateTime runs every 250 ms on a
 * one-thread executor, posting progress updates to the UI thread. Downloads go to the system
 * DownloadManager, or to M3U8DownloadManager for ".m3u8?" URLs, and with an iot id and file name
 * the download URL is first fetched through CloudVideoViewModel. Lifecycle callbacks pause and
 * resume playback, and onDestroy stops the refresh task before releasing the player.
 */
package com.fenlenia.lsplat.lsbtvapp.page.gallery;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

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

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class ViewVideoActivity extends HsBaseActivity {
    /**
     * Intent extra keys shared by the start methods and onCreate; a key written by one must match
     * the key read by the other, or the field stays null.
     */
    private static final String URL_KEY = "url_k";
    private static final String TITLE_KEY = "tit_k";
    private static final String DEVICE_ID_KEY = "did_k";
    private static final String DEVICE_CHANNEL_KEY = "d_ch_k";

    private static final String DEVICE_IOT_ID_KEY = "iotid_k";
    private static final String FILE_NAME_KEY = "file_n_k";

    /**
     * Wraps the TextureView's SurfaceTexture; it is created when the texture becomes available and
     * released and nulled when the texture is destroyed.
     */
    private Surface mySurface;
    /**
     * Created lazily in initMediaPlayer, which runs only after the surface exists, so every
     * control listener checks for null first; it is set back to null only in onDestroy.
     */
    private IjkMediaPlayer ijkMediaPlayer;
    private String url;
    private String title;
    private String deviceId;
    private String channel;
    /**
     * When both iotId and fileName are non-empty, download asks the view model for a separate
     * download URL instead of downloading url directly.
     */
    private String iotId;
    private String fileName;
    /**
     * Holds the orientation last reported to onConfigurationChanged.
     */
    private boolean isPortrait = true;
    private View portraitMenuView, landscapeMenuView, toPlayView;
    private View startPlayView, pausePlayView;
    private TextureView playerView;
    private SeekBar defaultTimeBar;
    private TextView durationTextView;
    private TextView playTimeTextView;
    private CloudVideoViewModel cloudVideoViewModel;

    /**
     * Puts only the URL and title extras, so deviceId stays null and onCreate hides both download
     * buttons.
     */
    public static void startThis(Context context, String videoUrl, String title) {
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra(URL_KEY, videoUrl);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    /**
     * Same extras as startThis: URL and title only, so the download buttons are hidden.
     */
    public static void start(Context context, String videoUrl, String title) {
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra(URL_KEY, videoUrl);
        intent.putExtra(TITLE_KEY, title);
        context.startActivity(intent);
    }

    /**
     * Adds deviceId and channel; a non-empty deviceId keeps the download buttons visible, and both
     * values are written into the download metadata.
     */
    public static void start(Context context, String videoUrl, String title, String deviceId, String channel) {
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra(URL_KEY, videoUrl);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    /**
     * Also passes iotId and fileName; onCreate reads them only when the iot id extra is present,
     * and with both non-empty the download goes through the cloud URL lookup.
     */
    public static void start(Context context, String videoUrl, String title, String deviceId, String channel, String iotId, String fileName) {
        Intent intent = new Intent(context, ViewVideoActivity.class);
        intent.putExtra(URL_KEY, videoUrl);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        intent.putExtra(DEVICE_IOT_ID_KEY, iotId);
        intent.putExtra(FILE_NAME_KEY, fileName);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);//不支持滑动关闭
        setContentView(R.layout.activity_view_video);
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));
        portraitMenuView = findViewById(R.id.portrait_menu);
        landscapeMenuView = findViewById(R.id.landscape_menu);
        toPlayView = findViewById(R.id.to_play);
        playerView = (TextureView) findViewById(R.id.play_view);
        toPlayView.setVisibility(View.VISIBLE);
        startPlayView = findViewById(R.id.exo_play);
        pausePlayView = findViewById(R.id.exo_pause);
        playTimeTextView = findViewById(R.id.exo_position);
        defaultTimeBar = (SeekBar) findViewById(R.id.exo_progress);
        durationTextView = (TextView) findViewById(R.id.exo_duration);

        // Start state before preparation: pause hidden and the play overlay visible, until
        // onPrepared switches them.
        pausePlayView.setVisibility(View.GONE);
        toPlayView.setVisibility(View.VISIBLE);
        // The start button and the overlay do the same thing: resume playback and show pause;
        // before the player exists a tap does nothing.
        startPlayView.setOnClickListener(view -> {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.start();
                startPlayView.setVisibility(View.GONE);
                pausePlayView.setVisibility(View.VISIBLE);
                toPlayView.setVisibility(View.GONE);
            }
        });

        // Pausing shows the start button and the overlay again so either can resume.
        pausePlayView.setOnClickListener(view -> {
            if (ijkMediaPlayer != null) {
                ijkMediaPlayer.pause();
                pausePlayView.setVisibility(View.GONE);
                startPlayView.setVisibility(View.VISIBLE);
                toPlayView.setVisibility(View.VISIBLE);
            }
        });

        defaultTimeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, and the progress is in milliseconds because updateTime
                // sets the max to getDuration(); for a 90000 ms video, dragging to 45000 seeks to
                // 45 s. A drag while paused only moves the bar.
                if (fromUser) {
                    if (ijkMediaPlayer != null) {
                        if (ijkMediaPlayer.isPlaying()) {
                            ijkMediaPlayer.seekTo(seekBar.getProgress());
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        toPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ijkMediaPlayer != null) {
                    ijkMediaPlayer.start();
                    startPlayView.setVisibility(View.GONE);
                    pausePlayView.setVisibility(View.VISIBLE);
                    toPlayView.setVisibility(View.GONE);
                }
            }
        });
        // Both download buttons share one listener, so the portrait and landscape menus behave
        // alike.
        View downBtn = findViewById(R.id.download);
        View downBtn2 = findViewById(R.id.download_full);
        View.OnClickListener downloadClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 手机端去下载
                if (TextUtils.isEmpty(iotId) || TextUtils.isEmpty(fileName)) {
                    // Without both iot values the playback URL itself is downloaded; otherwise
                    // loading is shown and the result arrives through the LiveData observer
                    // registered at the end of onCreate, which dismisses loading and downloads.
                    toDownload(url, FileManager.getDownloadDir(), title, System.currentTimeMillis());
                } else {
                    showLoading();
                    cloudVideoViewModel.getIotCloudVideoDownloadUrl(iotId, fileName);
                }
            }
        };
        downBtn.setOnClickListener(downloadClickListener);
        downBtn2.setOnClickListener(downloadClickListener);

        findViewById(R.id.full_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only requests landscape; the layout change itself happens in
                // onConfigurationChanged once the rotation is applied.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        findViewById(R.id.view_media_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the back and the shrink buttons return to portrait, which
                // onConfigurationChanged turns back into the portrait layout.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        findViewById(R.id.view_media_small).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // Extras are read after the listeners are set, but those listeners fire only on later
        // taps, so the fields are filled before use; device and iot values are read only when
        // their id key is present.
        Intent data = getIntent();
        url = data.getStringExtra(URL_KEY);
        title = data.getStringExtra(TITLE_KEY);
        if (data.hasExtra(DEVICE_ID_KEY)) {
            deviceId = data.getStringExtra(DEVICE_ID_KEY);
            channel = data.getStringExtra(DEVICE_CHANNEL_KEY);
        }
        if (data.hasExtra(DEVICE_IOT_ID_KEY)) {
            iotId = data.getStringExtra(DEVICE_IOT_ID_KEY);
            fileName = data.getStringExtra(FILE_NAME_KEY);
        }

        // The download buttons depend on deviceId alone, so they are hidden when no device id was
        // passed, even if iotId was.
        if (TextUtils.isEmpty(deviceId)) {
            downBtn.setVisibility(View.GONE);
            downBtn2.setVisibility(View.GONE);
        }
        getCustomTitleView().setTitleContent(title);
        // Loading stays visible until onPrepared, the error listener or a setDataSource failure
        // dismisses it.
        showLoading();
        // The player is created only once the texture has a surface to render into; a later
        // available surface calls initMediaPlayer again, which keeps the existing player instance.
        playerView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mySurface = new Surface(surface);
                initMediaPlayer();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // The player is detached from the surface before the surface is released;
                // returning true lets the TextureView release the SurfaceTexture itself.
                if (ijkMediaPlayer != null) {
                    ijkMediaPlayer.setSurface(null);
                }
                if (mySurface != null) {
                    mySurface.release();
                    mySurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // The observer is registered only when both iot values are set, matching the branch in the
        // download listener that triggers the request.
        cloudVideoViewModel = ViewModelProviders.of(this).get(CloudVideoViewModel.class);
        if (!TextUtils.isEmpty(iotId) && !TextUtils.isEmpty(fileName)) {
            cloudVideoViewModel.getIotCloudVideoDownloadUrlLiveData()
                    .observe(this, new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            dismissLoading();
                            toDownload(s, FileManager.getDownloadDir(), title, System.currentTimeMillis());
                        }
                    });
        }
    }

    /**
     * An empty URL is ignored, and only URLs containing ".m3u8?" (with a query string) take the
     * M3U8 path. Otherwise the file is named after the current time, so time T gives T.mp4 in
     * downloadDir.
     */
    private void toDownload(String remoteUrl, String downloadDir, String name, long timesSp) {
        if (TextUtils.isEmpty(remoteUrl)) {
            return;
        }
        if (remoteUrl.contains(".m3u8?")) {
            toDownloadM3u8(remoteUrl, downloadDir, name, timesSp);
            return;
        }
        long currentTime = System.currentTimeMillis();
        File file = new File(downloadDir, currentTime + ".mp4");
        //添加到下载管理器
        long duTaskId = startDownload(remoteUrl, Uri.fromFile(file), name);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("path", downloadDir);
            jsonObject.put("fname", file.getName());
            jsonObject.put("name", name);
            jsonObject.put("type", 2);
            jsonObject.put("playMode", String.valueOf(512));
            jsonObject.put("time", String.valueOf(currentTime));
            // A null deviceId is replaced by an empty string; this also changes the field for
            // later downloads.
            if (deviceId == null) {
                deviceId = "";
            }
            jsonObject.put("device_id", deviceId);
            jsonObject.put("device_channel", channel);
            // Any JSON failure is caught and ignored, so the download still runs but no metadata
            // is stored for it.
            AppCoreIml.putData(String.valueOf(duTaskId), jsonObject.toString());
        } catch (Exception e) {
        }
    }

    private void toDownloadM3u8(String remoteUrl, String downloadDir, String name, long timesSp) {
        long currentTime = System.currentTimeMillis();
        File file = new File(downloadDir, currentTime + ".mp4");
        JSONObject jsonObject = new JSONObject();
        try {
            //这个 下载用的文件保存信息 作为 下载完成后添加数据库用
            jsonObject.put("path", downloadDir);
            jsonObject.put("fname", file.getName());
            jsonObject.put("name", name);
            //手机下载保存记录到数据库
            jsonObject.put("type", 2);
            jsonObject.put("playMode", String.valueOf(512));
            jsonObject.put("time", String.valueOf(currentTime));
            if (deviceId == null) {
                deviceId = "";
            }
            jsonObject.put("device_id", deviceId);
            jsonObject.put("device_channel", channel);
        } catch (Exception e) {
        }
        // Time T gives T_m3u8.mp4, which goes both into the metadata and to the manager, so the
        // database record points at the file that was written.
        String tName = currentTime + "_m3u8.mp4";
        try {
            jsonObject.put("fname", tName);
        } catch (JSONException e) {
        }
        // Loading is shown on start and on each progress callback and dismissed on success or
        // error; the merge callbacks do nothing, and only onSuccessDownload writes the database
        // row and shows the finish message.
        M3U8DownloadManager m3U8DownloadManager = new M3U8DownloadManager(FileManager.getDownloadDir(), downloadDir, remoteUrl, tName, 3, new M3U8DownloadManager.IM3U8DownloadListener() {
            @Override
            public void onStart() {
                showLoading();
            }

            @Override
            public void onErrorMergeTs(String message) {

            }

            @Override
            public void onSuccessMergeTs(String path) {

            }

            @Override
            public void onDownloadProgress(float progress) {
                showLoading();
            }

            @Override
            public void onSuccessDownload() {
                DBAction.getInstance().insertDeviceMedia(jsonObject.toString());
                showMessage(R.string.finish);
                dismissLoading();
            }

            @Override
            public void onError(String message) {
                dismissLoading();
            }
        });
        m3U8DownloadManager.startDownload();
    }

    /**
     * Queues a request allowed on mobile and Wi-Fi but not while roaming, shows a notification
     * while it runs, uses desc as its title and writes to the given file URI; the returned id
     * identifies the task.
     */
    private long startDownload(String url, Uri destination, String desc) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        //创建下载任务
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);// 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setTitle(desc);
        request.setAllowedOverRoaming(false);//禁止在漫游网络下载
        //设置文件存放目录
        request.setDestinationUri(destination);
        return downloadManager.enqueue(request);
    }

    /**
     * Factory used by initMediaPlayer whenever no player exists yet.
     */
    public IjkMediaPlayer createPlayer() {
        return new IjkMediaPlayer();
    }

    /**
     * Runs on the executor thread; the playing check happens there, but views are updated inside
     * runOnUiThread since they may only be touched on the UI thread. When the player is neither
     * playing nor playable, the task cancels its own future, which stops the periodic runs until
     * onPrepared schedules them again.
     */
    private Runnable updateTime = new Runnable() {
        public void run() {
            if (ijkMediaPlayer == null) {
                return;
            }
            try {
                if (ijkMediaPlayer.isPlaying() || ijkMediaPlayer.isPlayable()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long current = ijkMediaPlayer.getCurrentPosition();
                                long dur = ijkMediaPlayer.getDuration();
                                KLog.d("debug m3u8 play time = %d , dur = %d", current, ijkMediaPlayer.getDuration());
                                // The bar's max is reset to the duration in milliseconds on every
                                // run, and the secondary progress fills the whole bar.
                                defaultTimeBar.setMax((int) ijkMediaPlayer.getDuration());
                                defaultTimeBar.setSecondaryProgress(defaultTimeBar.getMax());
                                durationTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000)));
                                defaultTimeBar.setProgress((int) current);
                                // The label is clamped to the duration: with a 60000 ms duration
                                // and a 61000 ms position it shows 00:01:00; at 75500 ms of a
                                // longer video, 75500 / 1000 = 75 s gives 00:01:15.
                                if (current > dur) {
                                    playTimeTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000)));
                                } else {
                                    playTimeTextView.setText(formatTime((int) (current / 1000)));
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    if (scheduledFuture != null) {
                        scheduledFuture.cancel(true);
                        scheduledFuture = null;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Reuses the existing player or creates one, registers listeners, attaches the current
     * surface, sets the options and finally sets the URL and prepares asynchronously; the options
     * are set before setDataSource and prepareAsync so they are in place when preparation starts.
     */
    private void initMediaPlayer() {
        if (ijkMediaPlayer == null) {
            ijkMediaPlayer = createPlayer();
        }
        ijkMediaPlayer.setLooping(true);
        ijkMediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                // Completion stops the refresh task and returns the controls to the paused state.
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                    scheduledFuture = null;
                }
                startPlayView.setVisibility(View.VISIBLE);
                pausePlayView.setVisibility(View.GONE);
                toPlayView.setVisibility(View.VISIBLE);
            }
        });
        ijkMediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // On error, loading is dismissed, the refresh task stops and the controls show
                // play again.
                dismissLoading();
                if (scheduledFuture != null) {
                    scheduledFuture.cancel(true);
                    scheduledFuture = null;
                }
                startPlayView.setVisibility(View.VISIBLE);
                pausePlayView.setVisibility(View.GONE);
                toPlayView.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Does the same refresh as updateTime, including clamping the time label to the duration,
        // directly from the buffering callback.
        ijkMediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent) {
                long current = ijkMediaPlayer.getCurrentPosition();
                KLog.d("debug m3u8 play time = %d , dur = %d", current, ijkMediaPlayer.getDuration());
                defaultTimeBar.setMax((int) ijkMediaPlayer.getDuration());
                defaultTimeBar.setSecondaryProgress(defaultTimeBar.getMax());
                durationTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000)));
                defaultTimeBar.setProgress((int) current);
                if (current > ijkMediaPlayer.getDuration()) {
                    playTimeTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000)));
                } else {
                    playTimeTextView.setText(formatTime((int) (current / 1000)));
                }
            }
        });
        ijkMediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final IMediaPlayer mp) {
                // Preparation starts playback right away, so the controls switch to the playing
                // state without a tap.
                durationTextView.setText(formatTime((int) (ijkMediaPlayer.getDuration() / 1000)));
                startPlayView.setVisibility(View.GONE);
                pausePlayView.setVisibility(View.VISIBLE);
                toPlayView.setVisibility(View.GONE);
                ijkMediaPlayer.start();
                dismissLoading();
                // The refresh task starts after 100 ms and runs every 250 ms; it is scheduled only
                // when none is running, so repeated prepares do not stack tasks.
                if (scheduledFuture == null) {
                    scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(updateTime, 100, 250, TimeUnit.MILLISECONDS);
                }
            }
        });

        // The surface set here may be null if the texture has already been destroyed.
        ijkMediaPlayer.setSurface(mySurface);
        ijkMediaPlayer.setMaxPacketNum(500);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzeduration", 1L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-position-notify", 1);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);//开启硬解码（系统的mediacodec）,可以调用系统硬件
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);//开启精确seek， 如果不开启seek时，会是关键帧。
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "fflags", "fastseek");
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                "enable-accurate-seek", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240);//探测数据大小(值越高，加载速度会越慢)
        // If setDataSource throws, loading is dismissed and prepareAsync is never called, so no
        // prepared callback follows.
        try {
            ijkMediaPlayer.setDataSource(url);
            showLoading();
            ijkMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
        }
    }

    /**
     * Handle of the periodic refresh; null means none is scheduled. Completion, error, updateTime
     * and onDestroy cancel it and null it.
     */
    private ScheduledFuture<?> scheduledFuture = null;
    /**
     * A single thread runs updateTime; it is shut down in onDestroy.
     */
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    /**
     * Converts seconds to HH:MM:SS with hours wrapped modulo 24: 3725 gives 01:02:05, and 90000
     * (25 hours) gives 01:00:00.
     */
    private String formatTime(int time) {
        int second = time % 60;
        int minute = (time / 60) % 60;
        int hour = (time / 3600) % 24;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait restores the system UI, status view, title bar and portrait menu, and sets the
        // player to 250 dp high.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            animationDismissView(landscapeMenuView);
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationShowView(portraitMenuView);
            if (playerView != null && playerView.getLayoutParams() != null) {
                // 横转竖屏
                ((ViewGroup.MarginLayoutParams) playerView.getLayoutParams()).height = SizeUtil.dp2px(250f, this);
                playerView.setLayoutParams(playerView.getLayoutParams());
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            hideSystemUI();
            animationDismissView(portraitMenuView);
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationShowView(landscapeMenuView);
            if (playerView != null && playerView.getLayoutParams() != null) {
                // 竖转横屏
                int minBorder = 0;
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                if (metrics.heightPixels > metrics.widthPixels) {
                    minBorder = metrics.widthPixels;
                } else {
                    minBorder = metrics.heightPixels;
                }
                ViewGroup.MarginLayoutParams playerParams = (ViewGroup.MarginLayoutParams) playerView.getLayoutParams();
                playerParams.height = minBorder;
                playerView.setLayoutParams(playerParams);

            }
        }
    }

    /**
     * Set when playback is paused by onPause or onStop; onResume restarts the player only when it
     * is true.
     */
    private boolean isStop = false;

    @Override
    protected void onResume() {
        super.onResume();
        // The orientation helper is started on each resume and stopped in onPause, so it runs only
        // while the activity is in the foreground.
        ScreenOrientationUtil.getInstance().start(this);
        if (isStop) {
            if (ijkMediaPlayer != null) {
                try {
                    ijkMediaPlayer.start();
                    startPlayView.setVisibility(View.GONE);
                    pausePlayView.setVisibility(View.VISIBLE);
                    toPlayView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
        // Up to API 23 playback pauses in onPause; on later versions it pauses in onStop, so
        // playback continues while the activity is paused but still visible.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (ijkMediaPlayer != null) {
                try {
                    isStop = true;
                    ijkMediaPlayer.pause();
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
        // The counterpart of onPause: pauses the player and shows play only on versions above API
        // 23.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (ijkMediaPlayer != null) {
                try {
                    isStop = true;
                    ijkMediaPlayer.pause();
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
    protected void onDestroy() {
        super.onDestroy();
        // The refresh task is cancelled and the executor shut down before the player is stopped
        // and released, so no scheduled run starts afterward; nulling the player makes any pending
        // run return early.
        try {
            if (scheduledFuture != null) {
                scheduledFuture.cancel(true);
                scheduledFuture = null;
            }
            scheduledExecutorService.shutdownNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (ijkMediaPlayer != null) {
            try {
                ijkMediaPlayer.stop();
                ijkMediaPlayer.release();
                ijkMediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
