/*
 * Plays back recordings stored on an IoT camera's card through the LinkVisual VOD player, behind
 * the PlayerIml contract. start(long) tears down any earlier playback and then calls startIml.
 * startIml fixes the time window and calls play. play builds the player once and asks the device
 * for its properties. When the DeviceRecordTypes answer arrives, streamCallback starts
 * searchRecord, which pages through the card's record list into recordFileList and calls realPlay
 * as soon as the first results land. realPlay opens the first file and starts it. Player state
 * callbacks drive the status bits and a 250 ms scheduled task that reports absolute playback
 * timestamps. Speed is carried as an int code in which 130, 132 and 136 stand for 0.5, 0.25 and
 * 0.125.
 */
package com.fenlenia.lsplat.iot.play;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.media.player.LVVodPlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.iot.data.SuportOperation;
import com.fenlenia.lsplat.iot.linkvisual.IPCManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

class IotPlaybackPlayer extends PlayerIml {

    private static final String TAG = "IotVodPlayer";
    public static final String DEVICE_RECORDTYPES = "DeviceRecordTypes";//回放录像计划时间段
    public static final String DEVICE_MAIN_STREAM = "MainStreamProperty";//码流大小
    public static final String DEVICE_SUB_STREAM = "SubStreamProperty";//子码流类型
    public static final String DEVICE_THIRD_STREAM = "ThirdStreamProperty";//第三码流类型
    public static final String DEVICE_AUDIO = "AudioProperty";//音频开关
    public static final String SPEED_PLAY_BACK = "SpeedPlayBack";//倍速类型
    private static final String STREAM_VIDEO_QUALITY_MODEL_NAME = "StreamVideoQuality";  //视频清晰度标识名称
    private static final String DEVICE_OPERATION_SURPORT = "PropertySupport";
    /**
     * The record-type codes are single-bit values; searchRecord rewrites a file typed
     * SDK_LV_STORAGE_RECORD_IO to SDK_LV_STORAGE_RECORD_IO_ALARM.
     */
    private static final int SDK_STORAGE_RECORD_ANY = 0xFF;//任意
    private static final int SDK_LV_STORAGE_RECORD_NULL = 0x00;//无设备
    private static final int SDK_LV_STORAGE_RECORD_MOTION_ALARM = 0x01;//移动侦测录像
    private static final int SDK_LV_STORAGE_RECORD_TIME = 0x02;//定时计划录像
    private static final int SDK_LV_STORAGE_RECORD_IO = 0x04;//IO报警录像
    private static final int SDK_LV_STORAGE_RECORD_IO_ALARM = 0x08;//PIR录像
    private static final int SDK_LV_STORAGE_RECORD_SMART = 0x10;//智能报警录像
    /**
     * Page size passed to queryCardTimeList; searchRecord fetches further pages by calling itself
     * with a later start time.
     */
    private static final int MAX_SEARCH_SIZE = 20;//最大搜索文件数
    private static final int LV_DEVICE_VOL_CLOSE = 0;
    private static final int LV_DEVICE_VOL_OPEN = 8;

    /**
     * Created lazily inside play() on the HsPlayerControl posted runnable and reused across later
     * starts, so it is null until the first play and is checked before use in most public methods.
     */
    private LVVodPlayer player;
    /**
     * Built together with player and handed back by getPlayView, which returns null before the
     * first play.
     */
    private MyIotTextureView myIotTextureView;
    /**
     * Refilled from the DeviceRecordTypes property value on each search-triggering response,
     * keeping only Integer entries.
     */
    private final List<Integer> stream = new ArrayList<>();
    /**
     * Accumulates the files of every page of the current search in page order, each page sorted by
     * start time; realPlay plays its first non-null entry, and an empty list after a search
     * response triggers error 10022.
     */
    private final List<TVideoFile> recordFileList = new ArrayList<>();
    /**
     * Becomes true on the first READY state and stays true; the listener copies the old value into
     * tempReady before updating it.
     */
    private boolean hasPlayReady = false;
    private boolean startPlay = false;
    /**
     * Rate code as used by setRate (1, 2, 130 and so on), with currentRateValue holding the
     * matching float speed; both return to 0 on start and stop, and a positive value is reapplied
     * when the player reaches READY.
     */
    private int currentRate = 0;
    private float currentRateValue = 0;
    /**
     * Search window in milliseconds, shifted by the local time zone offset in startIml;
     * streamCallback passes it to the first searchRecord call.
     */
    private long startTime;
    private long endTime;
    /**
     * Also used with the time zone offset to convert between the player's relative position and
     * absolute milliseconds in getIotCurrentPosition and seek.
     */
    private int startPlayTime;//实际开始回放时间，秒
    private boolean isSeekAction = false;

    /**
     * Written by seek on the caller's thread and read by updateTime on the scheduler thread, hence
     * volatile; 0 means no seek is pending.
     */
    private volatile long seekTargetTime = 0;

    /**
     * Single thread that runs updateTime at a fixed rate; release shuts it down with shutdownNow.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Non-null while updateTime is scheduled; the player listener only schedules when it is null,
     * so buffering and ready events never stack several tasks.
     */
    private ScheduledFuture<?> scheduledFuture = null;
    /**
     * Parsed from the PropertySupport JSON, or created empty when only StreamVideoQuality arrives,
     * so the current stream can still be stored; switchStream compares against it.
     */
    private SuportOperation suportOperation;

    /**
     * Set from the isSupport field of the SpeedPlayBack property; while false, setRate only
     * reports rate 1 and never contacts the device.
     */
    private boolean isSupportSpeed = false;

    /**
     * Set true by play() and false by realPlay, so only the property response requested by play
     * starts a record search, while the one requested by realPlay just refreshes speed and stream
     * info.
     */
    private boolean isShouldSearch = false;
    private boolean isShouldHandleSearchResult = false;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Handles device property responses parsed with fastjson: it needs code 200 and a data object,
     * then handles each known key in turn; one try block wraps all keys, so an exception on one
     * key skips every key after it in the same response.
     */
    private IPanelCallback streamCallback = new IPanelCallback() {
        @Override
        public void onComplete(boolean success, Object result) {
            if (success && result != null && !"".equals(String.valueOf(result))) {
                JSONObject obj = JSONObject.parseObject(String.valueOf(result));
                if (obj.containsKey("code")) {
                    int code = obj.getInteger("code");
                    if (code == 200) {
                        HSLog.d("debug IotLivePlay getProperties response = " + obj.toJSONString());
                        if (obj.containsKey("data")) {
                            try {
                                JSONObject dataJson = obj.getJSONObject("data");
                                if (dataJson.containsKey(DEVICE_RECORDTYPES)) {
                                    JSONObject streamJson = dataJson.getJSONObject(DEVICE_RECORDTYPES);
                                    // The flag is cleared before searching so that a later
                                    // response cannot start a second search for the same playback.
                                    if (streamJson.containsKey("value") && isShouldSearch) {
                                        isShouldSearch = false;
                                        JSONArray array = streamJson.getJSONArray("value");
                                        if (array != null) {
                                            // Cleared first so entries from an earlier response
                                            // never mix with the new list.
                                            stream.clear();
                                            Iterator<Object> iterator = array.iterator();
                                            while (iterator.hasNext()) {
                                                Object next = iterator.next();
                                                // instanceof is false for null and for non-Integer
                                                // JSON numbers, so those entries are dropped.
                                                if (next != null && next instanceof Integer) {
                                                    stream.add((Integer) next);
                                                }
                                            }
                                        }
                                        HSLog.d("debug iot play search stream ret = " + stream);
                                        // Emptying the list here makes searchRecord's canPlay
                                        // check true for the first page that returns files, which
                                        // is what triggers realPlay.
                                        recordFileList.clear();
                                        searchRecord(startTime, endTime);
                                    }
                                }
                                if (dataJson.containsKey(SPEED_PLAY_BACK)) {
                                    JSONObject speedPlayBackJson = dataJson.getJSONObject(SPEED_PLAY_BACK);
                                    if (speedPlayBackJson.containsKey("value")) {
                                        JSONObject speedValueJson = speedPlayBackJson.getJSONObject("value");
                                        if (speedValueJson != null) {
                                            int isSupport = speedValueJson.getIntValue("isSupport");
                                            isSupportSpeed = isSupport == 1;
                                            float rateValue = speedValueJson.getFloat("playSpeed");
                                            // Maps the device's float speed to the int code used
                                            // by setRate; for example 0.5 becomes 130 and 2.0
                                            // becomes 2 by truncation.
                                            int rate = (int) rateValue;
                                            if (rateValue < 1) {
                                                if (rateValue == 0.5f) {
                                                    rate = 130;
                                                } else if (rateValue == 0.25f) {
                                                    rate = 132;
                                                } else if (rateValue == 0.125f) {
                                                    rate = 136;
                                                }
                                            }
                                            currentRateValue = rateValue;
                                            currentRate = rate;
                                            // Has effect only once the player is READY; otherwise
                                            // the stored currentRateValue is applied by the
                                            // listener when READY arrives.
                                            setPlayerRate(rate);
                                            if (getOnInfoListener() != null) {
                                                getOnInfoListener().rate(currentRate);
                                            }
                                        }
                                    }
                                }
                                if (dataJson.containsKey(DEVICE_OPERATION_SURPORT)) {
                                    JSONObject streamQualityJson = dataJson.getJSONObject(DEVICE_OPERATION_SURPORT);
                                    if (streamQualityJson.containsKey("value")) {
                                        String operationSurport = streamQualityJson.getString("value");
                                        HSLog.d("debug IotPlaybackPlay CurrentStream = " + operationSurport);
                                        suportOperation = JSON.parseObject(operationSurport, SuportOperation.class);
                                        if (getOnInfoListener() != null) {
                                            // The first argument is 1 only when StreamVideoSupport
                                            // equals 1; the remaining arguments are fixed.
                                            getOnInfoListener().liveStreamInfo(suportOperation.getStreamVideoSupport() == 1 ? 1 : 0, 1, 1, 0);
                                        }
                                    }
                                }
                                if (dataJson.containsKey(STREAM_VIDEO_QUALITY_MODEL_NAME)) {
                                    JSONObject streamQualityJson = dataJson.getJSONObject(STREAM_VIDEO_QUALITY_MODEL_NAME);
                                    if (streamQualityJson.containsKey("value")) {
                                        int currentStream = streamQualityJson.getInteger("value");
                                        HSLog.d("debug IotPlaybackPlay CurrentStream = " + currentStream);
                                        // When PropertySupport arrived earlier in the same
                                        // response, the parsed object is kept and only its current
                                        // stream is updated.
                                        if (suportOperation == null) {
                                            suportOperation = new SuportOperation();
                                        }
                                        suportOperation.setCurrentStream(currentStream);
                                        if (getOnInfoListener() != null) {
                                            getOnInfoListener().liveCurrentStreamInfo(currentStream);
                                        }
                                    }
                                }
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Runs on the scheduler thread every 250 ms after a 100 ms delay, reporting progress while the
     * player is READY and files are known; a pending seek target is reported instead of the real
     * position until playback reaches it, so progress does not jump back. For example, with a
     * target of 50000 and a position of 42000 it reports 50000, and once the position is 50000 or
     * more it clears the target.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            if (getOnInfoListener() != null && recordFileList != null && recordFileList.size() > 0 && player.getPlayerState() == LVPlayerState.STATE_READY) {
                long currentPosition = getIotCurrentPosition();
                long tempSeekingTargetTime = seekTargetTime;
                if (tempSeekingTargetTime > 0) {
                    if (currentPosition < tempSeekingTargetTime) {
                        currentPosition = tempSeekingTargetTime;
                    } else {
                        tempSeekingTargetTime = 0;
                        seekTargetTime = tempSeekingTargetTime;
                    }
                }
                HSLog.d("debug iot play search record Runnable updateTime time = " + currentPosition);
                getOnInfoListener().playbackProcess(currentPosition);
            } else {
                // Once playback ends the task cancels itself and forgets any pending seek.
                if (player.getPlayerState() == LVPlayerState.STATE_ENDED) {
                    seekTargetTime = 0;
                    ScheduledFuture<?> future = scheduledFuture;
                    if (future != null) {
                        future.cancel(true);
                        scheduledFuture = null;
                    }
                } else {
                    try {
                        // In other states, such as buffering after a seek, the pending target is
                        // still reported so the shown time stays on the requested point.
                        if (seekTargetTime > 0) {
                            if (getOnInfoListener() != null) {
                                getOnInfoListener().playbackProcess(seekTargetTime);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    //获取当前播放时间戳
    private long getIotCurrentPosition() {
        // Converts the player's position, counted in ms from the start of the data source, into
        // absolute ms: startPlayTime seconds minus the zone offset, plus the position. Example:
        // startPlayTime 36000, offset 3600 and position 2500 give 36000000 - 3600000 + 2500 =
        // 32402500.
        long currentPositionInt;
        if (player == null) {
            return startTime;
        } else {
            long currentPositionWithUnit = player.getCurrentPositionMs();
            HSLog.d("debug iot play search record getIotCurrentPosition getCurrentPosition = " + currentPositionWithUnit);
            long currentPosition = ((long) startPlayTime * 1000) - ((long) getTimeZoneOffset() * 1000);
            currentPositionWithUnit += currentPosition;
            currentPositionInt = currentPositionWithUnit;
        }
        return currentPositionInt;
    }

    //暂停
    @Override
    public void pause() {
        // Only a READY player is paused; status bit 0x100 marks the paused state and rePlay clears
        // it.
        if (player == null || player.getPlayerState() != LVPlayerState.STATE_READY) {
            return;
        }
        player.pause();
        changeStatus(getStatus() | 0x100);
    }

    //继续
    @Override
    public void rePlay() {
        if (player == null) {
            return;
        }
        // Resumes without a state check and clears bit 0x100.
        player.resume();
        changeStatus(getStatus() & ~0x100);
    }

    //播放速率
    @Override
    public void setRate(int rate) {
        HSLog.d("debug iot play setRate rate = " + rate);
        // Without device speed support the listener is told rate 1, so the UI falls back to normal
        // speed.
        if (!isSupportSpeed) {
            if (getOnInfoListener() != null) {
                getOnInfoListener().rate(1);
            }
            return;
        }

        JSONObject tsl = new JSONObject();
        JSONObject speedValueJson = new JSONObject();
        // Codes above 16 encode fractions: 130, 132 and 136 become 0.5, 0.25 and 0.125; codes up
        // to 16 are sent as floats, so 4 becomes 4.0.
        if (rate > 16) {
            if (rate == 130) {
                speedValueJson.put("playSpeed", Double.valueOf(0.5));
            } else if (rate == 132) {
                speedValueJson.put("playSpeed", Double.valueOf(0.25));
            } else if (rate == 136) {
                speedValueJson.put("playSpeed", Double.valueOf(0.125));
            }
        } else {
            speedValueJson.put("playSpeed", rate * 1.0f);
        }

        speedValueJson.put("isSupport", 1);
        tsl.put("SpeedPlayBack", speedValueJson);

        float rateValue = speedValueJson.getFloatValue("playSpeed");
        HSLog.d("debug iot play setRate rateValue = " + rateValue);
        // Sends the SpeedPlayBack property to the device; the local rate and the player's speed
        // only change after the device reports success.
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).setProperties(tsl,
                new IPanelCallback() {

                    @Override
                    public void onComplete(boolean success, Object result) {
                        if (success) {
                            currentRate = rate;
                            currentRateValue = rateValue;
                            setPlayerRate(rate);
                            if (getOnInfoListener() != null) {
                                getOnInfoListener().rate(currentRate);
                            }
                        }
                    }
                });
    }

    /**
     * Decodes an int rate code into the float speed, using the same mapping as setRate.
     */
    private void setPlayerRate(int rate) {
        if (rate > 16) {
            if (rate == 130) {
                setPlayerRate(0.5f);
            } else if (rate == 132) {
                setPlayerRate(0.25f);
            } else if (rate == 136) {
                setPlayerRate(0.125f);
            }
        } else {
            setPlayerRate(rate * 1.0f);
        }
    }

    /**
     * Ignored unless the player is READY; the listener reapplies currentRateValue on READY to
     * cover rates set earlier.
     */
    private void setPlayerRate(float rate) {
        if (player == null || player.getPlayerState() != LVPlayerState.STATE_READY) {
            return;
        }

        HSLog.d("debug iot play setPlayerRate rate = " + rate);
        player.setPlaybackSpeed(rate);
    }

    private void play() {
        HSLog.d("debug iot play search record realPlay play");
        // Runs on HsPlayerControl's posted thread, so player creation and the property request
        // happen off the caller's thread.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The player is built and wired only once; later starts reuse it after start() has
                // stopped and reset it.
                if (player == null) {
                    player = new LVVodPlayer(HsPlayerControl.getInstance().getApplicationContext());
                    // Starts muted; switchSoundOn unmutes and takes audio focus.
                    player.mute(true);
                    myIotTextureView = new MyIotTextureView(HsPlayerControl.getInstance().getApplicationContext());
                    player.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);//硬解码优先
                    player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_BLACK);
                    // Scaling mode 1 selects fill, and any other value selects fit.
                    player.setVideoScalingMode(getVideoScalingMode() == 1 ? LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL : LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
                    player.setTextureView(myIotTextureView);

                    player.setPlayerListener(new ILVPlayerListener() {

                        @Override
                        public void onPlayerStateChange(LVPlayerState lvPlayerState) {
                            HSLog.d("debug iot play search record realPlay onPlayerStateChange state = " + lvPlayerState);
                            // Buffering ORs bit 2 and READY ORs bit 4 into the existing status, so
                            // sound, record and pause bits are kept.
                            if (lvPlayerState == LVPlayerState.STATE_BUFFERING) {
                                changeStatus(getStatus() | 2);
                            }
                            if (lvPlayerState == LVPlayerState.STATE_READY) {
                                changeStatus(getStatus() | 4);
                                // The file list is re-sent on every READY, including those after a
                                // seek or buffering.
                                if (getOnInfoListener() != null) {
                                    HSLog.d("testbug debug iot play search record ret size = " + recordFileList.size());
                                    getOnInfoListener().playbackSearchRecordFiles(recordFileList);
                                }
                            }
                            // Captures whether READY was seen before this event, before
                            // hasPlayReady is updated below.
                            boolean tempReady = hasPlayReady;
                            if (lvPlayerState == LVPlayerState.STATE_READY) {
                                hasPlayReady = true;
                                // Speed set while the player was not ready was skipped by
                                // setPlayerRate, so it is applied here.
                                if (currentRateValue > 0) {
                                    setPlayerRate(currentRateValue);
                                }
                            }

                            if (tempReady) {
                                if (lvPlayerState != LVPlayerState.STATE_BUFFERING) {
                                    if (lvPlayerState == LVPlayerState.STATE_READY) {
                                        //缓冲完成继续
                                    }
                                }
                            }

                            if (lvPlayerState == LVPlayerState.STATE_BUFFERING
                                    || lvPlayerState == LVPlayerState.STATE_READY) {
                                // Progress polling starts on the first buffering or READY event
                                // and stays scheduled until the player ends, goes idle or is
                                // released.
                                if (scheduledFuture == null) {
                                    scheduledFuture = scheduledExecutorService.scheduleAtFixedRate(updateTime, 100, 250, TimeUnit.MILLISECONDS);
                                }
                            }

                            if (lvPlayerState == LVPlayerState.STATE_ENDED
                                    || lvPlayerState == LVPlayerState.STATE_IDLE
                            ) {
                                // ENDED and IDLE both stop progress polling and call stop(), which
                                // resets rate, sound and recording and posts player.stop.
                                ScheduledFuture<?> future = scheduledFuture;
                                if (future != null) {
                                    future.cancel(true);
                                    scheduledFuture = null;
                                }
                                HSLog.d("debug iot play search record realPlay onCompletion");
                                stop();
                            }
                        }

                        @Override
                        public void onRenderedFirstFrame(int spendTimeMs) {
                            // Sets the status to 4 outright, replacing any bits set earlier.
                            changeStatus(4);
                            HSLog.d("debug iot play search record realPlay onRenderedFirstFrame ");
                            if (getOnRenderedFirstFrameListener() != null) {
                                getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                            }
                        }

                        @Override
                        public void onVideoSizeChanged(int width, int height) {
                            HSLog.d("debug iot play search record realPlay onVideoSizeChanged width = %d , height = %d", width, height);
                            // Stores the size in the inherited width and height fields before
                            // notifying the listener.
                            IotPlaybackPlayer.this.width = width;
                            IotPlaybackPlayer.this.height = height;
                            if (getOnVideoSizeChangedListener() != null) {
                                getOnVideoSizeChangedListener().onVideoSizeChanged(IotPlaybackPlayer.this, width, height);
                            }
                        }

                        @Override
                        public void onVideoJitterBufferEmpty() {
                        }

                        @Override
                        public void onStandardSeiInfoUpdate(byte[] bytes, int i, long l) {
                        }

                        @Override
                        public void onError(LVPlayerError e) {
                            HSLog.d("debug iot play search record realPlay PlayerException e = " + (e == null ? "null" : e.getMessage()));
                            // Errors stop playback first, then report code -1 to the error
                            // listener.
                            stop();
                            if (getOnErrorListener() != null) {
                                getOnErrorListener().onError(IotPlaybackPlayer.this, -1, 0);
                            }
                        }

                        @Override
                        public void onSeiInfoUpdate(byte[] bytes, int i, long l) {
                        }
                    });
                }
                // Sets status 2 and arms isShouldSearch; the DeviceRecordTypes part of the
                // property response then starts the record search through streamCallback.
                changeStatus(2);
                isShouldSearch = true;
                IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).getProperties(streamCallback);
            }
        }, 3);

    }

    //释放
    @Override
    public void release() {
        // Sound and recording are switched off first because those methods need the player, which
        // is released afterwards on the posted thread.
        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isRecording()) {
            stopRecord();
        }
        changeStatus(8);
        super.release();
        // shutdownNow stops the progress task, interrupting it if it is running.
        scheduledExecutorService.shutdownNow();

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.release();
                }
            }
        }, 1);
    }

    /**
     * Changes the given calendar in place to the given hour, minute and second of its current day
     * and returns its time in ms; the millisecond field is left as it was.
     */
    private long getTime(Calendar calendarUtc, String hour, String min, String second) {
        calendarUtc.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendarUtc.set(Calendar.MINUTE, Integer.parseInt(min));
        calendarUtc.set(Calendar.SECOND, Integer.parseInt(second));
        return calendarUtc.getTimeInMillis();
    }

    private int playbackFileType() {
        // Uses the device's playback file type when it is positive, otherwise 2.
        return getDevice().hsPlayerPlaybackFileType() > 0 ? getDevice().hsPlayerPlaybackFileType() : 2;
    }

    /**
     * Queries one page of card records for the window, converting ms to seconds; the parameters
     * shadow the fields, so on recursive calls startTime is the end of the previous page rather
     * than the window start.
     */
    private void searchRecord(long startTime, long endTime) {
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).queryCardTimeList(startTime / 1000, endTime / 1000, MAX_SEARCH_SIZE, playbackFileType(), new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                HSLog.d("debug iot play search record ret = " + result);
                if (success && result != null) {
                    String ret = String.valueOf(result);
                    if (!TextUtils.isEmpty(ret)) {
                        try {
                            org.json.JSONObject retObj = new org.json.JSONObject(ret);
                            int retCode = retObj.optInt("code");
                            if (retCode == 200) {
                                retObj = retObj.optJSONObject("data");
                                if (retObj != null) {
                                    org.json.JSONArray recordListObj = null;
                                    // Accepts either response shape, preferring TimeList when both
                                    // are present.
                                    if (retObj.has("TimeList")) {
                                        recordListObj = retObj.optJSONArray("TimeList");
                                    } else if (retObj.has("RecordList")) {
                                        recordListObj = retObj.optJSONArray("RecordList");
                                    }
                                    if (recordListObj != null) {
                                        List<TVideoFile> tempList = new ArrayList<>();
                                        long preSearchTime = 0;
                                        for (int i = 0; i < recordListObj.length(); i++) {
                                            TVideoFile videoFile = TVideoFile.parse(recordListObj.optJSONObject(i));
                                            if (videoFile == null) {
                                                continue;
                                            }

                                            // Files typed 0x04 are retyped to 0x08 before being
                                            // kept.
                                            if (videoFile.getFileType() == SDK_LV_STORAGE_RECORD_IO) {
                                                videoFile.setFileType(SDK_LV_STORAGE_RECORD_IO_ALARM);
                                            }
                                            // Files starting inside the window are dropped if they
                                            // end before it begins and are cut at the window end;
                                            // files starting outside the window are kept
                                            // unchanged.
                                            if (videoFile.getStartTime() >= startTime && videoFile.getStartTime() <= endTime) {
                                                if (videoFile.getEndTime() < startTime) {
                                                    continue;
                                                }

                                                if (videoFile.getEndTime() > endTime) {
                                                    videoFile.endTime.setTimeInMillis(endTime);
                                                }
                                            }

                                            // Provisional next start; after sorting it is replaced
                                            // by the end of the latest-starting file.
                                            preSearchTime = videoFile.getEndTime();

                                            tempList.add(videoFile);
                                        }

                                        if (tempList.size() > 0) {
                                            // Sorted by start time so the last element gives the
                                            // resume point and the first element of the first page
                                            // is the earliest file.
                                            Collections.sort(tempList, new Comparator<TVideoFile>() {
                                                @Override
                                                public int compare(TVideoFile o1, TVideoFile o2) {
                                                    if (o1 != null && o2 != null) {
                                                        return Long.compare(o1.getStartTime(), o2.getStartTime());
                                                    }
                                                    return 0;
                                                }
                                            });

                                            TVideoFile lastVideoFile = tempList.get(tempList.size() - 1);
                                            if (lastVideoFile != null) {
                                                // The end device time is in seconds, so it is scaled
                                                // to ms for the next query; for example, an end of
                                                // 3600 gives a next start of 3600000.
                                                preSearchTime = lastVideoFile.getEndDeviceTime() * 1000;
                                            }
                                        }

                                        // True only for the first page that returns files, so
                                        // realPlay runs once per search.
                                        boolean canPlay = recordFileList.size() == 0 && tempList.size() > 0;
                                        recordFileList.addAll(tempList);
                                        if (canPlay) {
                                            realPlay();
                                        }
                                        // Paging continues only when this page held more than one
                                        // file and the resume point moved; a page with zero or one
                                        // file ends the search.
                                        if (tempList.size() > 1) {
                                            if (preSearchTime != startTime) {
                                                searchRecord(preSearchTime, endTime);
                                            }
                                        }

                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after every response, including failures and later pages: an empty list
                // reports error 10022 and clears startPlay, otherwise the whole accumulated list
                // is sent again.
                if (recordFileList.size() == 0) {
                    startPlay = false;
                    if (getOnErrorListener() != null) {
                        getOnErrorListener().onError(IotPlaybackPlayer.this, 10022, 0);
                    }
                } else {
                    if (getOnInfoListener() != null) {
                        HSLog.d("testbug debug iot play search record ret size = " + recordFileList.size());
                        getOnInfoListener().playbackSearchRecordFiles(recordFileList);
                    }
                }
            }
        });
    }

    /**
     * Plays the first non-null file in recordFileList, setting startPlayTime from its start device
     * time in seconds, which getIotCurrentPosition and seek depend on.
     */
    private void realPlay() {
        if (recordFileList.size() > 0) {
            long startTime = 0;
            long endTime = 0;
            int fileType = 0;
            for (TVideoFile file : recordFileList) {
                if (file == null) {
                    continue;
                }
                startPlayTime = (int) file.getStartDeviceTime();
                startTime = file.getStartDeviceTime();
                endTime = file.getEndDeviceTime();
                fileType = file.getFileType();
                break;
            }
            try {
                HSLog.d("debug iot play search record realPlay start = " + startTime + " , end = " + endTime + " , type = " + playbackFileType());
            } catch (Exception ignored) {
            }
            // The data source covers only that first file, from its start to its end device time.
            player.setDataSourceByLocalRecordTime(getDevice().hsPlayerDevicePlatformId(), startPlayTime, (int) endTime, 0, playbackFileType());
            player.start();
            // Cleared before requesting properties again so this response refreshes speed and
            // stream info without starting a new search.
            isShouldSearch = false;
            IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).getProperties(streamCallback);
        }
    }

    //获取播放View
    @Override
    public View getPlayView() {
        return myIotTextureView;
    }

    @Override
    public void start() {
    }

    //开始
    @Override
    public void start(long netFileStartTime) {
        // Without a device nothing starts; with an existing player, rate, sound and recording are
        // reset and the player is stopped and reset on the posted thread before startIml, so the
        // old playback is torn down before the new search.
        if (getDevice() == null) {
            return;
        }
        if (player != null) {
            currentRate = 0;
            currentRateValue = 0;
            if (isSoundOn()) {
                switchSoundOff();
            }
            if (isRecording()) {
                stopRecord();
            }
            changeStatus(2);
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (player != null) {
                        player.stop();
                        player.reset();
                    }
                    startIml(netFileStartTime);
                }
            }, 1);
        } else {
            startIml(netFileStartTime);
        }
    }

    private void startIml(long netFileStartTime) {
        if (getDevice() == null) {
            return;
        }
        // Clears any pending seek and rate from the previous playback.
        seekTargetTime = 0;
        currentRate = 0;
        currentRateValue = 0;
        startPlay = true;
        // Device-supplied bounds win when either is non-zero and are used unshifted.
        if (getDevice().hsPlaybackStartTime() != 0
                || getDevice().hsPlaybackEndTime() != 0) {
            startTime = getDevice().hsPlaybackStartTime();
            endTime = getDevice().hsPlaybackEndTime();
        } else {
            startTime = netFileStartTime;
            //默认搜索固定时间
            Calendar calendarUtc = Calendar.getInstance();
            // With no start time the window is the current day from local midnight; otherwise it
            // starts at the given time.
            if (startTime == 0) {
                if (startTime > 0) {
                    calendarUtc.setTimeInMillis(startTime);
                } else {
                    calendarUtc.setTimeInMillis(System.currentTimeMillis());
                }
                calendarUtc.set(Calendar.HOUR_OF_DAY, 0);
                calendarUtc.set(Calendar.MINUTE, 0);
                calendarUtc.set(Calendar.SECOND, 0);
            } else {
                calendarUtc.setTimeInMillis(startTime);
            }
            int timeZoneOffset = getTimeZoneOffset();
            // startTime is read before getTime moves the calendar to 23:59:59; both ends are
            // shifted by the zone offset, so an offset of 28800 s adds 28800000 ms.
            startTime = calendarUtc.getTimeInMillis() + ((long) timeZoneOffset * 1000L);
            endTime = getTime(calendarUtc, "23", "59", "59") + ((long) timeZoneOffset * 1000L);
        }
        play();
    }

    //停止
    @Override
    public void stop() {
        // The player is only stopped, not released, so a later start can reuse it; status becomes
        // 1.
        if (player == null) {
            return;
        }
        currentRate = 0;
        currentRateValue = 0;
        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isRecording()) {
            stopRecord();
        }
        changeStatus(1);
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (player != null) {
                    player.stop();
                }
            }
        }, 1);
    }

    @Override
    public void openTalk() {
    }

    @Override
    public void stopTalk() {
    }

    @Override
    public void ptz(int ptzType, int operation) {
    }

    @Override
    public void openNVRCall() {

    }

    @Override
    public void stopNVRCall() {

    }

    //截图
    @Override
    public void takePhoto(File file) {
        if (player != null) {
            player.snapShotToFile(file.getAbsolutePath());
        }
    }

    //录像
    @Override
    public void startRecord(File file) {
        if (player == null) {
            return;
        }
        player.startRecordingContent(file.getAbsolutePath());
        // Bit 0x40 marks recording; stopRecord clears it.
        changeStatus(getStatus() | 0x40);
    }

    //录像结束
    @Override
    public void stopRecord() {
        player.stopRecordingContent();
        changeStatus(getStatus() & ~0x40);
    }

    //开启声音
    @Override
    public void switchSoundOn() {
        if (player == null) {
            return;
        }
        player.mute(false);
        // Unmuting also requests audio focus; bit 0x10 marks sound on.
        player.audioFocus();
        changeStatus(getStatus() | 0x10);
    }

    //关闭声音
    @Override
    public void switchSoundOff() {
        if (player == null) {
            return;
        }
        player.mute(true);
        changeStatus(getStatus() & ~0x10);
    }

    //切换流
    @Override
    public void switchStream(final int stream) {
        //0:主码流  1：子码流
        if (stream >= 0 && stream <= 3) {
            // Stream values outside 0 to 3 are ignored, and a value equal to the known current
            // stream needs no device call.
            if (suportOperation != null) {
                int currentStream = suportOperation.getCurrentStream();
                if (currentStream == stream) {
                    return;
                }
            }
            // Recording stops before the device changes its stream.
            if (isRecording()) {
                stopRecord();
            }

            Map<String, Object> streamMap = new HashMap<>();//码流类型
            streamMap.put(STREAM_VIDEO_QUALITY_MODEL_NAME, stream);
            // Sends the StreamVideoQuality property; the new value is stored and reported only on
            // success and only when suportOperation exists.
            IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).setProperties(streamMap, new IPanelCallback() {
                @Override
                public void onComplete(boolean success, Object result) {
                    if (success) {
                        if (suportOperation != null) {
                            suportOperation.setCurrentStream(stream);
                            if (getOnInfoListener() != null) {
                                getOnInfoListener().liveCurrentStreamInfo(stream);
                            }
                        }
                    }
                    HSLog.d("debug IotPlayback lvChangeStream result is " + result);
                }
            });
        }
    }

    //seek
    @Override
    public void seek(long targetTime) {
        // Seeking needs a READY player; the absolute target in ms is turned into an offset from
        // the data source start, the inverse of getIotCurrentPosition. Example: startPlayTime
        // 36000, offset 3600 and target 32412500 give a seek to 10000 ms.
        if (player == null || player.getPlayerState() != LVPlayerState.STATE_READY) {
            return;
        }
        long duration = player.getDurationMs();
        long time = ((long) startPlayTime * 1000) - ((long) getTimeZoneOffset() * 1000);
        long seek = targetTime - time;

        HSLog.d("debug iot play search record seekTo duration = %d , targetTime = %d , time = %d , seek = %d "
                , duration, targetTime, time, seek);
        try {
            isSeekAction = true;
            // The target is stored before seekTo so updateTime reports it during buffering; if
            // seekTo throws, both seek fields are cleared.
            seekTargetTime = targetTime;
            player.seekTo(seek);
            HSLog.d("debug iot play search record seekTo duration = %d , targetTime = %d , time = %d , seek = %d ,seek ok"
                    , duration, targetTime, time, seek);
        } catch (Exception e) {
            e.printStackTrace();
            isSeekAction = false;
            seekTargetTime = 0;
        }
    }

    /**
     * Returns the default zone's raw plus daylight offset in seconds at the current instant; for
     * example, UTC+8 without daylight time gives 28800.
     */
    private int getTimeZoneOffset() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
    }

}
