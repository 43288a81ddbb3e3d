/*
 * Plays back recorded video from one device over a chosen time range and keeps the on-screen
 * controls in step with the player. start packs the device name, mark, start and end times and a
 * capability string into an Intent. onCreate reads them back and finishes at once when the start
 * time is 0; otherwise it wires the player controls, then the menus, then hands the player a
 * one-device play list. Player callbacks return through the state and info listeners, which share
 * playStatusCtrl, the wall-clock anchors and DURATION with the click and scrub handlers.
 * Orientation changes swap the portrait and landscape menus and the player's aspect ratio.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;
import com.google.android.exoplayer2.util.Util;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.ScreenOrientationUtil;
import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HSDevice;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.talroria.appbaselib.log.KLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlaybackTimeActivity extends HsBaseActivity {

    /**
     * Intent extra keys, written by start and read back by getIntentDateParams; both sides must
     * use the same keys.
     */
    public static final String DEVICE_NAME_KEY = "dev_nk";
    public static final String DEVICE_MARK_KEY = "dev_mk";

    public static final String START_TIME_KEY = "start_tk";
    public static final String END_TIME_KEY = "end_tk";

    private static final String CAPABILITY_KEY = "capability_k";

    /**
     * Filled from the launching Intent; deviceName also becomes the title, and deviceMark is
     * reported as the tag mark, serial number and action id of the device built in
     * createDeviceIml.
     */
    public String deviceName;
    private String deviceMark;
    /**
     * Both are Intent times that initData shifts by the local zone offset before giving them to
     * the device; a missing start extra reads as 0, and onCreate then finishes.
     */
    private long startTime;
    private long endTime;

    private static final String START_TIME_STR = "00:00";
    private static final String END_TIME_STR = "02:10";
    /**
     * Length of the time bar in milliseconds: 130 * 1000 = 130000 ms, which is 2 min 10 s and
     * matches END_TIME_STR "02:10". playbackSearchRecordFiles may overwrite it with the summed
     * file lengths.
     */
    private long DURATION = 130 * 1000;

    private HsMediaPlayerView hsMediaPlayerView;

    private View startPlayView;
    private View playStartView;
    private View playPauseView;
    private DefaultTimeBar defaultTimeBar;
    private TextView progressTextView, durationTextView;

    /**
     * True while the player is treated as actively playing; it gates scrubbing, progress updates
     * and whether the play buttons pause or start. It is set by clicks, initData, hasPlayingWindow
     * and state callbacks, and cleared on reset states or when progress reaches DURATION.
     */
    private boolean playStatusCtrl = false;
    private long lastSuccessTime = 0L;

    private StringBuilder formatBuilder;
    private Formatter formatter;

    //the first time of play in one time
    private long firstProcessTime = 0L;
    /**
     * startSystemTime is the wall-clock anchor that progress is measured from, and
     * startSystemTimeBak keeps the first anchor so a scrub can rebase from it. Both are 0 until
     * the first playbackProcess after a reset.
     */
    private long startSystemTime = 0L,startSystemTimeBak = 0L;

    /**
     * Earliest start and latest end over the files in the last search result; a scrub adds its bar
     * position to the start to get an absolute target.
     */
    private long searchResultStartTime,searchResultEndTime;

    /**
     * Puts every argument into the Intent under the keys above and launches the activity from the
     * given context.
     */
    public static void start(Context from, String deviceName, String deviceMark, long startTime, long endTime, String capability) {
        Intent intent = new Intent(from, PlaybackTimeActivity.class);
        intent.putExtra(DEVICE_NAME_KEY, deviceName);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        intent.putExtra(START_TIME_KEY, startTime);
        intent.putExtra(END_TIME_KEY, endTime);
        intent.putExtra(CAPABILITY_KEY, capability);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status colours are set before super.onCreate, ahead of the base activity's own setup.
        setStatusColor(getColorIntByRes(R.color.black), getColorIntByRes(R.color.black));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_playback_time);
        getBaseRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getLeftBackView().setImageResource(R.mipmap.back_media);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.black);
        getCustomTitleView().getTitleContentTextView().setTextColor(ContextCompat.getColor(this, R.color.white));

        hsMediaPlayerView = findViewById(R.id.playView);
        startPlayView = findViewById(R.id.to_play);
        playStartView = findViewById(R.id.exo_play);
        playPauseView = findViewById(R.id.exo_pause);
        progressTextView = findViewById(R.id.exo_position);
        defaultTimeBar = findViewById(R.id.exo_progress);
        // The scrub listener acts only on a completed scrub; start and move events are ignored.
        defaultTimeBar.addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {

            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {

            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                // A cancelled scrub, or one made while playback is not active, changes nothing.
                if (!canceled && playStatusCtrl){
                    KLog.d("BITDOG_ skip satrtTime = %d,position = %d",searchResultStartTime,position);
                    // Bar positions count from 0, so the target is absolute: a search starting at
                    // 1,000,000 ms plus a scrub to 30,000 ms sends 1,030,000.
                    long toSkipTime = searchResultStartTime + position;
                    hsMediaPlayerView.action(13,toSkipTime);
                    // Moves the wall-clock anchor back by the scrub position so later progress
                    // reads relative to the new point. With startSystemTimeBak = 1,000,000 and
                    // position 30,000 the anchor becomes 970,000, and at 1,010,000 ms the elapsed
                    // time is 40,000 ms.
                    startSystemTime = startSystemTimeBak - position;
                }
            }
        });
        durationTextView = findViewById(R.id.exo_duration);
        // Shows the idle layout: play button visible, pause hidden, "00:00" of "02:10", and the
        // bar at 0.
        playStartView.setVisibility(View.VISIBLE);
        playPauseView.setVisibility(View.GONE);
        progressTextView.setText(START_TIME_STR);
        defaultTimeBar.setDuration(DURATION);
        defaultTimeBar.setPosition(0);
        durationTextView.setText(END_TIME_STR);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // The bar stays disabled unless initData finds a device on platform 1, so scrubbing is
        // only possible there.
        defaultTimeBar.setEnabled(false);

        // The Intent is read only after the views exist, and initPlayer runs before setStatusView.
        // The state listener touches recordView and recordLandView, which setStatusView assigns,
        // so that call must come before any state callback reaches them.
        getIntentDateParams(getIntent());
        if (startTime == 0L) {
            finish();
            return;
        }

        getCustomTitleView().setTitleContent(deviceName);
        initPlayer();
        setStatusView();
        initData();

        // Starts orientation tracking; onPause stops it and onResume restarts it.
        ScreenOrientationUtil.getInstance().start(this);
    }

    /**
     * Copies the five extras into fields, with a default of 0 for a missing start or end time.
     */
    public void  getIntentDateParams(Intent intent){
        deviceName = intent.getStringExtra(DEVICE_NAME_KEY);
        deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        startTime = intent.getLongExtra(START_TIME_KEY, 0L);
        endTime = intent.getLongExtra(END_TIME_KEY, 0L);
        capability = intent.getStringExtra(CAPABILITY_KEY);
    }

    /**
     * Capability string from the Intent, returned by the device attribute query for key 7.
     */
    private String capability = "";

    private void initPlayer() {

        // Both play buttons behave alike. While playing they send action 18; otherwise they show a
        // loading indicator for one second, then mark playback active and send action 4.
        startPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playStatusCtrl) {
                    hsMediaPlayerView.action(18, 1);
                } else {
                    showLoading();
                    v.postDelayed(() -> {
                        dismissLoading();
                        playStatusCtrl = true;
                        hsMediaPlayerView.action(4, 1);
                    }, 1000L);
                }
            }
        });

        playStartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playStatusCtrl) {
                    hsMediaPlayerView.action(18, 1);
                } else {
                    showLoading();
                    v.postDelayed(() -> {
                        dismissLoading();
                        playStatusCtrl = true;
                        hsMediaPlayerView.action(4, 1);
                    }, 1000L);
                }
            }
        });

        playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hsMediaPlayerView.action(18, 1);
            }
        });

        // A tap handled by the player view itself always sends action 4, whatever playStatusCtrl
        // holds.
        hsMediaPlayerView.setOnClickAddListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hsMediaPlayerView.action(4, 1);
            }
        });

        hsMediaPlayerView.setOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {

            // Previous state, kept so action 7 fires only on the transition where bit 4 turns on,
            // not on every state that carries it.
            int lastState = 0;

            // the state is a set of player bit flags
            @Override
            public void onPlayerStateChange(int i) {
                int lastStateTmp = lastState;
                lastState = i;
                if ((i & 4) > 0) {
                    if ((lastStateTmp & 4) == 0) {
                        hsMediaPlayerView.action(7, 1);
                    }
                }

                // State 0 resets everything to idle: flags, wall-clock anchors, time bar, duration
                // text and the record icons at level 1. For 0 the later bit-2/bit-4 block does
                // nothing, because bit 4 is clear.
                if (i == 0) {
                    playStatusCtrl = false;
                    startSystemTime = 0;
                    startSystemTimeBak = 0;
                    startPlayView.setVisibility(View.GONE);
                    playStartView.setVisibility(View.VISIBLE);
                    playPauseView.setVisibility(View.GONE);
                    progressTextView.setText(START_TIME_STR);
                    defaultTimeBar.setDuration(DURATION);
                    defaultTimeBar.setPosition(0);
                    if (!shouldShowRealTime()){
                        durationTextView.setText(END_TIME_STR);
                    }
                    dismissRecordTimeProgress();
                    lastSuccessTime = 0L;

                    recordView.setImageLevel(1);
                    recordView.setEnabled(true);
                    recordLandView.setImageLevel(1);
                    recordLandView.setEnabled(true);
                } else if ((i & 1) > 0 || (i & 8) > 0) {
                    startPlayView.setVisibility(View.GONE);
                    playStartView.setVisibility(View.VISIBLE);
                    playPauseView.setVisibility(View.GONE);
                    progressTextView.setText(START_TIME_STR);
                    defaultTimeBar.setDuration(DURATION);
                    defaultTimeBar.setPosition(0);
                    if (!shouldShowRealTime()){
                        durationTextView.setText(END_TIME_STR);
                    }
                    playStatusCtrl = false;
                    lastSuccessTime = 0L;
                    startSystemTime = 0L;
                    startSystemTimeBak = 0L;
                    dismissRecordTimeProgress();
                    recordView.setImageLevel(1);
                    recordView.setEnabled(true);
                    recordLandView.setImageLevel(1);
                    recordLandView.setEnabled(true);
                }
                // The active-playback layout is applied only when bit 2 is clear and bit 4 is set.
                // For example, 4 | 0x40 shows pause and record level 2, while 4 | 0x100 switches
                // back to the play buttons.
                if ((i & 2) <= 0) {
                    if ((i & 4) > 0) {
                        startPlayView.setVisibility(View.GONE);
                        playStartView.setVisibility(View.GONE);
                        playPauseView.setVisibility(View.VISIBLE);
                        playStatusCtrl = true;
                        // Bit 0x100 decides between the play buttons and the pause button; exactly
                        // one of the two branches runs.
                        int stateMask = i & 0x100;
                        if (stateMask > 0) {
                            startPlayView.setVisibility(View.VISIBLE);
                            playStartView.setVisibility(View.VISIBLE);
                            playPauseView.setVisibility(View.GONE);
                        }
                        if (stateMask == 0) {
                            startPlayView.setVisibility(View.GONE);
                            playStartView.setVisibility(View.GONE);
                            playPauseView.setVisibility(View.VISIBLE);
                        }

                        // Bit 0x40 selects record icon level 2. Without it the icons return to
                        // level 1 and the record timer is hidden.
                        int recordMask = i & 0x40;
                        if (recordMask > 0) {
                            recordView.setImageLevel(2);
                            recordView.setEnabled(true);
                            recordLandView.setImageLevel(2);
                            recordLandView.setEnabled(true);
                        }
                        if (recordMask == 0) {
                            recordView.setImageLevel(1);
                            recordView.setEnabled(true);
                            recordLandView.setImageLevel(1);
                            recordLandView.setEnabled(true);
                            dismissRecordTimeProgress();
                        }
                    }
                }
            }
        });

        hsMediaPlayerView.setOnInfoListener(new HsMediaPlayerView.OnInfoListener() {
            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> files) {
                // Merges the file ranges into one span by taking the earliest start and latest
                // end. A value of 0 serves as "not yet set", so a file that really starts at 0
                // would be replaced by the next file's start.
                if (files != null && !files.isEmpty()) {
                    searchResultStartTime = searchResultEndTime = 0;
                    long durationTmp = 0;
                    for (TVideoFile f : files) {
                        // Lengths are summed only when shouldShowRealTime is true. As written here
                        // it returns false, so durationTmp stays 0 and the bar keeps the fixed
                        // 130000 ms DURATION.
                        if (shouldShowRealTime()){
                            durationTmp += (f.getEndTime() - f.getStartTime());
                        }
                        if (searchResultStartTime == 0) {
                            searchResultStartTime = f.getStartTime();
                        } else {
                            searchResultStartTime = Math.min(searchResultStartTime, f.getStartTime());
                        }

                        if (searchResultEndTime == 0) {
                            searchResultEndTime = f.getEndTime();
                        } else {
                            searchResultEndTime = Math.max(searchResultEndTime, f.getEndTime());
                        }
                    }
                    // With summed lengths, say two files of 60000 and 45000 ms, DURATION becomes
                    // 105000 and the bar and duration text are resized to match.
                    if (durationTmp > 0){
                        DURATION = durationTmp;
                        defaultTimeBar.setDuration(durationTmp);
                        defaultTimeBar.setBufferedPosition(durationTmp);
                        durationTextView.setText(Util.getStringForTime(formatBuilder, formatter, durationTmp));
                    } else {
                        defaultTimeBar.setBufferedPosition(DURATION);
                    }

                } else {
                    defaultTimeBar.setBufferedPosition(DURATION);
                }
            }

            @Override
            public void playbackProcess(long currentTime) {
                // The wall-clock anchor is set on the first progress report after a reset, even
                // while playback is inactive.
                if (startSystemTime == 0) {
                    startSystemTime = System.currentTimeMillis();
                    startSystemTimeBak = startSystemTime;
                }

                // Keeps the smallest media time seen so far, so progress counts from the earliest
                // reported point.
                if (firstProcessTime == 0) {
                    firstProcessTime = currentTime;
                } else {
                    firstProcessTime = Math.min(firstProcessTime, currentTime);
                }
                KLog.d("debug msg play start = %d , current = %d,firstProcessTime = %d", searchResultStartTime, currentTime, firstProcessTime);
                // Inactive playback still updates the anchors above but never moves the bar.
                if (!playStatusCtrl) {
                    return;
                }

                // Progress is the smaller of media time elapsed and wall time elapsed. If media
                // time has advanced 5000 ms but only 4800 ms of wall time has passed, the bar
                // shows 4800.
                long valueTmp = Math.min(Math.abs(currentTime - firstProcessTime), Math.abs(System.currentTimeMillis() - startSystemTime));
                KLog.d("debug msg play start firstProcessTime = %d , current = %d,DURATION = %d,value = %d", firstProcessTime, currentTime, DURATION, valueTmp);
                defaultTimeBar.setPosition(valueTmp);
                progressTextView.setText(Util.getStringForTime(formatBuilder, formatter, valueTmp));
                // On reaching DURATION (130000 ms by default), playback is marked inactive, the
                // anchors are cleared and action 5 is posted to the view's queue.
                if (valueTmp >= DURATION) {
                    startSystemTime = 0;
                    startSystemTimeBak = 0;
                    playStatusCtrl = false;
                    hsMediaPlayerView.post(() -> hsMediaPlayerView.action(5, 0));
                    defaultTimeBar.setPosition(0);
                }
            }

            @Override
            public void hasPlayingWindow(boolean hasPlayingWindow) {
                // The player's own report replaces the flag directly, overriding clicks and
                // initData.
                PlaybackTimeActivity.this.playStatusCtrl = hasPlayingWindow;
            }

            @Override
            public void rate(int i) {

            }

            @Override
            public void screenshotFile(String file) {
                // An empty path is ignored. Otherwise the result card appears after 500 ms as a
                // screenshot; recordFile does the same as a recording.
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
            public void startRecordTime(long timestamp) {
                // Only a positive timestamp starts the record timer, which counts from this value.
                if (timestamp > 0) {
                    showRecordTimeProgress(timestamp);
                }

            }

            @Override
            public void recordFile(String file) {
                if (TextUtils.isEmpty(file)) {
                    return;
                }
                hsMediaPlayerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showMediaResult(new File(file), false);
                    }
                }, 500);
            }

            @Override
            public void playbackFileType(int i) {

            }

            @Override
            public void deviceInfo(String s, int i) {

            }

            @Override
            public void deviceAttr(String s) {

            }
            @Override
            public void deviceTypeAndPlatform(int deviceType, int devicePlatform) {

            }

            @Override
            public void liveStreamInfo(String capability) {

            }

            @Override
            public void liveCurrentStreamInfo(int level) {

            }
        });

        hsMediaPlayerView.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer iPlayer, int i, int i1) {

            }
        });
    }

    /**
     * Builds a one-item play list whose start and play times are both the shifted start time and
     * whose end is the shifted end time. playStatusCtrl is set before the second setResource call.
     */
    private void initData() {
        List<HSDevice> playList = new ArrayList<>();
        HSDevice deviceIml = createDeviceIml();
        // Platform 1 is the only case that enables the time bar and so allows scrubbing.
        if (deviceIml.hsPlayerDevicePlatform() == 1) {
            if (defaultTimeBar != null) {
                defaultTimeBar.setEnabled(true);
            }
        }
        ((DeviceIml) deviceIml).setPlaybackPlayTime(getToDeviceTime(startTime));
        ((DeviceIml) deviceIml).setPlaybackStartTime(getToDeviceTime(startTime));
        ((DeviceIml) deviceIml).setPlaybackEndTime(getToDeviceTime(endTime));
        playList.add(deviceIml);
        PlayListItem playListItem = hsMediaPlayerView.setResource(playList, 1);
        playStatusCtrl = true;
        hsMediaPlayerView.setResource(playListItem, 1, false);
    }

    public HSDevice createDeviceIml() {
        // Adapts the Intent fields to the DeviceItem interface. deviceMark serves as tag mark,
        // serial number and action id; attribute 7 returns the capability, or an empty string when
        // it is null; other attributes, children and config return null; the setters ignore their
        // input.
        return new DeviceIml(new DeviceItem() {
            @Override
            public String queryDeviceAttr(int i) {
                if (i == 7) {
                    return capability == null ? "" : capability;
                }
                return null;
            }

            @Override
            public String deviceTagMark() {
                return deviceMark;
            }

            @Override
            public int deviceSource() {
                return 1;
            }

            @Override
            public String getSerialNumber() {
                return deviceMark;
            }

            @Override
            public String getActionId() {
                return deviceMark;
            }

            @Override
            public List<? extends DeviceItem> getChildList() {
                return null;
            }

            @Override
            public String deviceName() {
                return deviceName;
            }

            @Override
            public IDeviceConfig getDeviceConfig() {
                return null;
            }

            @Override
            public int getDeviceType() {
                return 1;
            }

            @Override
            public void settingAttr(int i, String s) {

            }

            @Override
            public void setDeviceNameAttr(String deviceName) {
            }

            @Override
            public void setDeviceGroupAttr(String s) {

            }

            @Override
            public String groupId() {
                return "1";
            }
        }, 2);
    }


    private View portraitLayoutView;
    private View landscapeLayoutView;
    private View screenshotView;
    private ImageView recordView;

    private View screenshotLandView;
    private ImageView recordLandView;

    private View recordTimeProgressLayout;
    private TextView recordTimeProgressContentTextView;

    private View mediaResultWindowView;
    private ImageView mediaResultShowImageView;
    private TextView recordOrScreenshotTextView;
    private View toDetailsView;
    private View dismissMediaResultWindowView;

    /**
     * Shared by the portrait and landscape screenshot buttons; sends action 2.
     */
    private final View.OnClickListener screenshotListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hsMediaPlayerView.action(2, 1);
        }
    };

    /**
     * Shared by both record buttons; sends action 1. The state callbacks, not this click, set the
     * record icon level.
     */
    private final View.OnClickListener recordListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hsMediaPlayerView.action(1, 1);
        }
    };

    private TextView tipsContentLandTextView;

    /**
     * Looks up the portrait and landscape menus, the record timer, and the capture result card,
     * then attaches their handlers. Both back buttons request portrait, and full screen requests
     * landscape.
     */
    private void setStatusView() {
        portraitLayoutView = findViewById(R.id.portrait_menu);
        landscapeLayoutView = findViewById(R.id.landscape_menu);

        screenshotView = findViewById(R.id.screenshot);
        recordView = findViewById(R.id.record);

        screenshotLandView = findViewById(R.id.landscape_screenshot);
        recordLandView = findViewById(R.id.landscape_recording);

        recordTimeProgressLayout = findViewById(R.id.record_time_layout);
        recordTimeProgressContentTextView = findViewById(R.id.record_time_content);

        mediaResultWindowView = findViewById(R.id.media_result_window);
        mediaResultShowImageView = findViewById(R.id.media_icon);
        recordOrScreenshotTextView = findViewById(R.id.record_or_screenshot);
        toDetailsView = findViewById(R.id.to_details);
        dismissMediaResultWindowView = findViewById(R.id.delete_media_result_window);

        tipsContentLandTextView = findViewById(R.id.land_tips);
        screenshotLandView = findViewById(R.id.landscape_screenshot);
        recordLandView = findViewById(R.id.landscape_recording);

        findViewById(R.id.landscape_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        findViewById(R.id.back_portrait).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        toDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the File most recently shown by showMediaResult. A name ending in
                // "mp4" opens MainActivity with 10 and any other file with 5; then this activity
                // finishes. Without a File tag the tap does nothing.
                Object obj = view.getTag(R.id.to_details);
                if (obj instanceof File) {
                    if (((File) obj).getName().endsWith("mp4")) {
                        MainActivity.start(PlaybackTimeActivity.this, 10);
                    } else {
                        MainActivity.start(PlaybackTimeActivity.this, 5);
                    }
                    finish();
                }
            }
        });

        dismissMediaResultWindowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationDismissView(mediaResultWindowView);
                // Clearing the flag lets the next capture animate the card in again rather than
                // only updating it.
                isMediaResultShowing = false;
            }
        });
        View fullScreenView = findViewById(R.id.full_screen);
        fullScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        screenshotView.setOnClickListener(screenshotListener);
        screenshotLandView.setOnClickListener(screenshotListener);

        recordView.setOnClickListener(recordListener);
        recordLandView.setOnClickListener(recordListener);
    }

    private long startRecordTimeProgress = 0L;
    private boolean isRecordTimerShouldRunnable = false;
    private boolean isRecordTimerRunning = false;

    /**
     * Always refreshes the start timestamp. If the timer is already ticking it returns, and the
     * next tick uses the new start; otherwise it shows the layout and posts the first tick.
     */
    private void showRecordTimeProgress(long timestamp) {
        startRecordTimeProgress = timestamp;
        if (isRecordTimerRunning) {
            return;
        }
        isRecordTimerShouldRunnable = true;
        animationShowView(recordTimeProgressLayout);
        recordTimeProgressContentTextView.post(recordTimerRunnable);
    }

    /**
     * Clearing isRecordTimerShouldRunnable makes the next queued tick stop the loop. In landscape
     * it also restores the time bar's parent, which showMediaResult hides.
     */
    private void dismissRecordTimeProgress() {
        isRecordTimerShouldRunnable = false;
        isRecordTimerRunning = false;
        animationDismissView(recordTimeProgressLayout);
        if (!isPortrait){
            View timeParentView = (View)defaultTimeBar.getParent();
            timeParentView.setVisibility(View.VISIBLE);
        }
    }

    private Runnable recordTimerRunnable = new Runnable() {
        @Override
        public void run() {
            // Running is cleared first and set again only when another tick is scheduled, so after
            // dismissal the loop ends with the flag false and showRecordTimeProgress can start it
            // afresh.
            isRecordTimerRunning = false;
            if (!isRecordTimerShouldRunnable) {
                return;
            }
            isRecordTimerRunning = true;
            long currentTime = System.currentTimeMillis();
            // Elapsed recording time is wall time minus the start timestamp, redrawn about once
            // per second.
            long recordProgress = currentTime - startRecordTimeProgress;
            recordTimeProgressContentTextView.setText(formatTime(recordProgress));
            recordTimeProgressContentTextView.postDelayed(recordTimerRunnable, 1000);
        }
    };

    private long lastMediaResultShowTime = 0L;
    private boolean isMediaResultShowing = false;

    /**
     * Always loads the file into the card and updates the text and tag. If the card is already
     * showing it returns there, so a second capture only extends the display through
     * lastMediaResultShowTime.
     */
    private void showMediaResult(File resultFile, boolean isScreenshot) {
        lastMediaResultShowTime = System.currentTimeMillis();
        Glide.with(PlaybackTimeActivity.this).load(resultFile).into(mediaResultShowImageView);
        recordOrScreenshotTextView.setText(isScreenshot ? R.string.screenshot_file_saved : R.string.record_file_saved);
        toDetailsView.setTag(R.id.to_details, resultFile);
        if (isMediaResultShowing) {
            return;
        }
        if (!isPortrait){
            View timeParentView = (View)defaultTimeBar.getParent();
            timeParentView.setVisibility(View.GONE);
        }
        animationShowView(mediaResultWindowView);
        // A recording result replaces the running record timer.
        if (!isScreenshot) {
            dismissRecordTimeProgress();
        }
        isMediaResultShowing = true;
        mediaResultWindowView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The card closes 3000 ms after the latest capture. Shown at 0 and again at 2000,
                // the first check at 3000 sees 1000 ms elapsed and reposts for 2000 ms, and the
                // card closes at 5000.
                long elapsed = System.currentTimeMillis() - lastMediaResultShowTime;
                if (elapsed >= 3000) {
                    animationDismissView(mediaResultWindowView);
                    isMediaResultShowing = false;
                    if (!isPortrait){
                        View timeParentView = (View)defaultTimeBar.getParent();
                        timeParentView.setVisibility(View.VISIBLE);
                    }
                } else if (isMediaResultShowing) {
                    mediaResultWindowView.postDelayed(this, 3000 - elapsed);
                }
            }
        }, 3000);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, padding each part below 10 with a zero:
     * 3,725,000 ms is 1 h 2 min 5 s and gives "01:02:05". Hours are not capped at 24.
     */
    private String formatTime(long time) {
        long hourLong = TimeUnit.MILLISECONDS.toHours(time);
        time -= TimeUnit.HOURS.toMillis(hourLong);
        long minuteLong = TimeUnit.MILLISECONDS.toMinutes(time);
        time -= TimeUnit.MINUTES.toMillis(minuteLong);
        long secondLong = TimeUnit.MILLISECONDS.toSeconds(time);
        StringBuilder builder = new StringBuilder();
        if (hourLong < 10) {
            builder.append(0);
        }
        builder.append(hourLong).append(":");
        if (minuteLong < 10) {
            builder.append(0);
        }
        builder.append(minuteLong).append(":");
        if (secondLong < 10) {
            builder.append(0);
        }
        builder.append(secondLong);
        return builder.toString();
    }

    /**
     * Adds the local offset, counted in seconds, converted back to milliseconds. At an offset of
     * 28800 s it adds 28,800,000 ms; getZeroZoneTime subtracts the same amount.
     */
    public long getToDeviceTime(long t) {
        return t + getTimeZoneOffset() * 1000L;
    }

    public static long getZeroZoneTime(long t) {
        return t - getTimeZoneOffset() * 1000L;
    }

    /**
     * Zone offset plus daylight-saving offset for the default time zone at the current moment, in
     * whole seconds. For example, 3,600,000 + 3,600,000 ms gives 7200.
     */
    public static int getTimeZoneOffset() {
        Calendar utcCal = Calendar.getInstance(Locale.getDefault());
        return (utcCal.get(Calendar.ZONE_OFFSET) + utcCal.get(Calendar.DST_OFFSET)) / 1000;
    }

    private boolean isOrientationStopped = false;

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already started tracking, so it is restarted only after a pause has stopped it.
        if (isOrientationStopped) {
            isOrientationStopped = false;
            ScreenOrientationUtil.getInstance().start(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScreenOrientationUtil.getInstance().stop();
        isOrientationStopped = true;
    }

    private boolean isPortrait = true;
    private boolean isSupportSeek = true;

    /**
     * Portrait restores the system UI, title, status bar and portrait menu and fixes the player at
     * a 3:2 ratio. Landscape hides them, shows the landscape menu and clears the ratio so the
     * layout constraints size the player.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

            isPortrait = true;
            showSystemUI();
            animationShowView(getBaseStatusView());
            animationShowView(getCustomTitleView());
            animationDismissView(landscapeLayoutView);
            animationShowView(portraitLayoutView);
            if (hsMediaPlayerView != null && hsMediaPlayerView.getLayoutParams() != null) {

                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) hsMediaPlayerView.getLayoutParams();
                constraintLayoutParams.dimensionRatio = "3:2";
                hsMediaPlayerView.setLayoutParams(constraintLayoutParams);
            }

        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

            isPortrait = false;
            hideSystemUI();
            animationDismissView(getCustomTitleView());
            animationDismissView(getBaseStatusView());
            animationDismissView(portraitLayoutView);
            animationShowView(landscapeLayoutView);
            if (hsMediaPlayerView != null && hsMediaPlayerView.getLayoutParams() != null) {
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) hsMediaPlayerView.getLayoutParams();
                constraintLayoutParams.dimensionRatio = null;
                hsMediaPlayerView.setLayoutParams(constraintLayoutParams);
            }

        }
    }

    /**
     * Returns false here, which keeps the fixed "02:10" duration text and skips summing search
     * result lengths.
     */
    public boolean shouldShowRealTime(){
        return false;
    }
}
