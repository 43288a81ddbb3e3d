/*
 * Wraps the base media player for one device window and turns its callbacks into local status
 * broadcasts. setDataSource must run before start: it binds the device and play type (2 is
 * playback, 3 is VR), attaches the player listeners and registers the control receiver. The
 * listeners update the shared state: the playState bit field, the stream support flags, the
 * playback file list, the rate and the error codes. notifyReport packs the fields selected by a
 * bit mask into a "com.play.report.status" intent. Control intents reach PlayerCtrlReceiver, which
 * filters them by mark and hash and then drives recording, screenshots, stream switching, talk,
 * sound and the playback seek, speed and pause commands.
 */
package com.fenlenia.lsplat.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.ImageInfo;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.ls.LSPlaybackPlayer;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.fenlenia.lsplat.hsplayer.IDevice;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.db.DBManager;
import com.fenlenia.lsplat.work.file.FileManager;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PlayerIml extends HSMediaPlayer {
    /**
     * Report mask bits for notifyReport. Each is a distinct power of two, so callers can OR
     * several into one report.
     */
    private static final int STATE_REPORT = 2;
    private static final int STREAM_REPORT = 4;

    private static final int PLAYBACK_FILE_REPORT = 8;
    private static final int PLAYBACK_TIME_REPORT = 16;

    private static final int ERROR_REPORT = 32;

    private static final int RECORD_TIME_REPORT = 64;
    private static final int RECORD_TYPE_REPORT = 128;
    private static final int RECORD_RATE_REPORT = 256;

    /**
     * The sum of every report bit from STATE_REPORT to RECORD_RATE_REPORT: 2+4+8+16+32+64+128+256
     * = 510.
     */
    public static final int ALL_REPORT = 510;

    /**
     * Set only in setDataSource and null until then. notifyReport and getPlayAttr check it for
     * null before use.
     */
    private HSDevice iDevice;

    /**
     * Play type from setDataSource. 2 selects playback behaviour throughout, and 3 marks the
     * device as a VR player.
     */
    private int playType;
    /**
     * Player state bits copied from the state listener. The control commands read 4 as playing, 2
     * as loading, 0x10 as sound, 0x20 as talk, 0x40 as recording, 0x80 as NVR call and 0x100 as
     * paused. Bits 1 and 8 trigger a session reset.
     */
    private int playState = 1;
    /**
     * Stream id last reported by the device or set by command 9. notifyReport subtracts 65536 from
     * values of 65536 or more before sending them.
     */
    private int currentStream = 1;

    /**
     * Path of the recording in progress. It is cleared to "" as soon as the recording is saved, so
     * saveVideo's empty check stops the same file being stored twice.
     */
    private String recordFilePath;

    /**
     * Stream support flags from liveStreamInfo. They return to 0 on a reset state and are
     * serialised by buildSupportStream.
     */
    private int fluencySupport = 0;
    private int bdSupport = 0;
    private int hdSupport = 0;
    private int highPpdChSupport = 0;

    /**
     * Created once by initReceiver, then unregistered and nulled by release.
     */
    private PlayerCtrlReceiver playerCtrlReceiver = null;

    /**
     * Search results for playback. The list is replaced on each search and cleared on reset,
     * start(long) and stop. gettVideoFiles hands out this same instance.
     */
    private final List<TVideoFile> tVideoFiles = new ArrayList<>();

    /**
     * The what and extra values of the last onError. Both are reset to 0 when a reset state
     * arrives.
     */
    private int playError = 0;
    private int ctrlError = 0;
    /**
     * Window tag from the constructor. It is written into every outgoing broadcast and compared
     * with ctrlMark on incoming commands.
     */
    private int mark;

    /**
     * Wall-clock start of the current recording, where 0 means none. The state listener fills it
     * lazily, and saveVideo stores it as the media time.
     */
    private long startRecordTime = 0;
    /**
     * Playback rate where 1 is normal speed. It is reset to 1 by start(long) and stop, and
     * compared by command 17 to skip a request for the current rate.
     */
    private int currentRate = 1;

    /**
     * Stream that setDataSource pushes to a DeviceIml before the first start.
     */
    private int defaultStream;

    /**
     * Set by setPlayStream and consumed on the next first rendered frame.
     */
    private boolean isNeedSwitchStream = false;

    public static final String MP4_FILE = ".mp4";
    public static final String IMG_FILE = ".jpeg";

    public static final String H264_FILE = ".h264";

    /**
     * Both values start at the beginning of the current day. The start time is used when playback
     * is started or toggled, while the progress time follows playbackProcess callbacks and is used
     * by the playback stream switch.
     */
    private long playbackStartPlayTime;
    private long playbackProcessTime;

    /**
     * True only while command 17 has muted sound for a non-normal speed, so that returning to
     * speed 1 turns sound back on.
     */
    private boolean saveVolumeStatus = false;
    /**
     * When true, the next command 5 is swallowed and the flag is cleared, so it protects against
     * exactly one play or stop all.
     */
    private boolean dontStopPlayer = false;
    private int windowPosition = 0;


    /**
     * Builds a player tagged with flag. A full display always uses scaling mode 1; otherwise the
     * stored fill preference chooses 1 for fill and 2 for the other mode.
     */
    public PlayerIml(int flag, boolean hasFullDisplay, int defaultStream) {
        this.mark = flag;
        this.defaultStream = defaultStream;

        // Local time with hour, minute and second zeroed. This is the default start time for
        // playback, so playback begins at today's start unless command 14 changes it.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        playbackProcessTime = playbackStartPlayTime = calendar.getTimeInMillis();

        if (hasFullDisplay) {
            setVideoScalingMode(1);
        } else {
            boolean playVideoModeFill = StatusDataManager.getInstance().isPlayVideoModeFill();
            if (!playVideoModeFill) {
                setVideoScalingMode(2);
            } else {
                setVideoScalingMode(1);
            }
        }
    }

    /**
     * Arms the one-shot skip of command 5 described on the field.
     */
    public void setDontStopPlayer(boolean dontStopPlayer) {
        this.dontStopPlayer = dontStopPlayer;
    }

    /**
     * Records a stream choice for a DeviceIml and marks a switch as pending. The first-frame
     * listener applies the switch only on platform 2. Playback on platform 2 ignores the request
     * entirely.
     */
    public void setPlayStream(int defaultStream) {
        if (playType == 2 && getDevice().hsPlayerDevicePlatform() == 2) {
            return;
        }
        if (iDevice instanceof DeviceIml) {
            ((DeviceIml) iDevice).setPlayerPlayStream(defaultStream);
            isNeedSwitchStream = true;
        }
    }

    /**
     * Returns the live list, so callers see later clears and replacements.
     */
    public List<TVideoFile> gettVideoFiles() {
        return tVideoFiles;
    }

    /**
     * Returns null before setDataSource; otherwise a snapshot keyed by the device's hashCode with
     * the title, state, view, platform id and channel.
     */
    PlayAttr getPlayAttr() {
        if (getDevice() == null) {
            return null;
        }

        PlayAttr playAttr = new PlayAttr(getDevice().hashCode());
        playAttr.setName(buildTitle());
        playAttr.setPlayState(playState);
        playAttr.setPlayView(getPlayView());
        playAttr.setDeviceId(getDevice().hsPlayerDevicePlatformId());
        playAttr.setChannel(getDevice().hsPlayerDeviceChannel());
        return playAttr;
    }

    public HSDevice getDevice() {
        return iDevice;
    }

    /**
     * Order matters here: the device, the type and the default stream are set before the listeners
     * and the receiver are attached, so the first callbacks already see them. The cast throws
     * ClassCastException if iDevice is not an HSDevice.
     */
    @Override
    public boolean setDataSource(IDevice iDevice, int playType) {
        this.iDevice = (HSDevice) iDevice;
        this.playType = playType;
        if (iDevice instanceof DeviceIml) {
            ((DeviceIml) iDevice).setPlayerPlayStream(defaultStream);
            ((DeviceIml) this.iDevice).setPlayback(playType == 2);
            ((DeviceIml) this.iDevice).setVrPlayer(playType == 3);
        }

        // Seeds currentStream so a STREAM_REPORT sent before any device stream callback still
        // carries a value.
        currentStream = iDevice.hsPlayerStream();

        // initReceiver registers only once per instance because it checks playerCtrlReceiver.
        initListener();
        initReceiver();

        // The base player sees only two modes: playback (2) or live (1). VR type 3 therefore
        // starts as live.
        return super.setDataSource(iDevice, playType == 2 ? 2 : 1);
    }

    /**
     * True when state bit 4 is set. For example, state 0x44 (playing and recording) gives true.
     */
    boolean isPlaying() {
        return (playState & 4) > 0;
    }

    /**
     * True for loading (bit 2) or playing (bit 4). Command 4 uses it to decide whether to stop or
     * to start.
     */
    boolean isPlayingOrLoading() {
        return (playState & 2) > 0 ||
                (playState & 4) > 0;
    }

    boolean isRecording() {
        return (playState & 0x40) > 0;
    }

    public long getPlaybackProcessTime() {
        return playbackProcessTime;
    }

    /**
     * Writes a frame to one of two cache images named "<platformId>_<channel>_1.jpeg" and
     * "_2.jpeg" in the cache directory. It is called on a fresh thread from the state listener.
     */
    private void screenshotWhenOnRenderedFirstFrame() {
        File fileDir = new File(FileManager.getCacheFileDir());
        String mark = getDevice().hsPlayerDevicePlatformId() + "_" +getDevice().hsPlayerDeviceChannel();
        String oneFileName =  mark + "_1";
        String twoFileName = mark + "_2";
        File firstFile = new File(fileDir , oneFileName + IMG_FILE);
        File secondFile = new File(fileDir, twoFileName + IMG_FILE);

        // Two cache slots are kept; overwrite the older one, or the one not yet written
        File finalFile = null;
        if(firstFile.exists() && secondFile.exists()) {
            long firstModifyTime = firstFile.lastModified();
            long secondModifyTime = secondFile.lastModified();
            if(firstModifyTime > secondModifyTime) {
                finalFile = secondFile;
            } else {
                finalFile = firstFile;
            }
        } else if(firstFile.exists()) {
            finalFile = secondFile;
        } else {
            // Reached when neither slot exists or only slot 2 does; in both cases slot 1 is
            // written.
            finalFile = firstFile;
        }
        KLog.d("debug player photo name = " + finalFile.getName());
        takePhoto(finalFile);
        KLog.d("BV- screenshotWhenOnRenderedFirstFrame photo name = " + finalFile.getName() );
    }

    /**
     * Registers all listeners on the base player. Each callback updates fields of this instance
     * and then calls notifyReport or notifyPlayStatusChanged.
     */
    private void initListener() {
        addOnRenderedFirstFrameListener(new IPlayer.OnRenderedFirstFrameListener() {
            @Override
            public void onRenderedFirstFrame() {
                notifyPlayStatusChanged();
                // Pushes the phone's clock to the device on every first frame. setDeviceTime does
                // nothing for devices without a local IP and port.
                setDeviceTime();
                // Playback only sends stream info and returns, so a pending stream switch is never
                // applied in playback.
                if (playType == 2) {
                    notifyReport(STREAM_REPORT);
                    return;
                }

                // The flag is cleared on the first frame whatever the platform, but the switch is
                // issued only on platform 2.
                if (isNeedSwitchStream) {
                    isNeedSwitchStream = false;
                    if (getDevice().hsPlayerDevicePlatform() == 2) {
                        switchStream(getDevice().hsPlayerStream());
                    }
                }
            }
        });

        // Maps each raw state into field resets, a first-play screenshot, recording bookkeeping
        // and reports.
        addOnPlayerStateChangedListener(new IPlayer.OnPlayerStateChangedListener() {
            // Previous state seen by this listener, starting at 1. It is compared with the new
            // state to detect edges, such as starting to play or ending a recording.
            private int lastState = 1;

            @Override
            public void onPlayerStateChange(int state) {
                KLog.d("HS_BITDOG_JNI debug view status onPlayerStateChange state = " + state);
                boolean needUpdateReport = false;
                // playState is updated first so that the reports and helpers called below read the
                // new state.
                playState = state;
                // Bits 1 and 8 reset the session. Stream support, the file list, error codes and,
                // unless a recording is ending, the record start time return to their initial values.
                if ((state & 1) > 0 || (state & 8) > 0) {
                    fluencySupport = 0;
                    bdSupport = 0;
                    hdSupport = 0;
                    highPpdChSupport = 0;
                    tVideoFiles.clear();
                    playError = 0;
                    ctrlError = 0;
                    // Keeping the time while a recording ends lets the saveVideo call further down
                    // stamp the file with its real start.
                    if ((lastState & 0x40) == 0) {
                        startRecordTime = 0;
                    }
                    needUpdateReport = true;
                }

                if ((state & 2) > 0) {
                    needUpdateReport = true;
                } else if ((state & 4) > 0) {
                    // Screenshot only on the rising edge of bit 4. For example, state 4 followed
                    // by 4 takes one shot, and 2 followed by 4 takes one. The work runs on its own
                    // thread, off the callback thread.
                    if ((lastState & 4) == 0) {
                        new Thread(() -> {
                            screenshotWhenOnRenderedFirstFrame();
                        }).start();
                    }
                    needUpdateReport = true;
                }

                if ((state & 0x40) > 0) {
                    needUpdateReport = true;

                    // An existing time is kept, so repeated recording states, or a time already
                    // set by command 1, are not overwritten.
                    if (startRecordTime == 0) {
                        startRecordTime = System.currentTimeMillis();
                    }

                    notifyReport(RECORD_TIME_REPORT);
                }

                if ((state & 0x40) == 0) {
                    needUpdateReport = true;
                    // A falling edge of bit 0x40 means the recording has already stopped on the
                    // player side, so saveVideo is called with false and skips stopRecord. If
                    // command 1 or stop already saved the file, recordFilePath is "" and saveVideo
                    // returns at once.
                    if ((lastState & 0x40) > 0) {
                        saveVideo(false);
                    }
                    // Runs after saveVideo because saveVideo reads startRecordTime for the media
                    // record.
                    startRecordTime = 0;

                }

                // Always true at this point, since the two recording branches above between them
                // cover both values of bit 0x40.
                if (needUpdateReport) {
                    notifyPlayStatusChanged();
                }

                notifyReport(STATE_REPORT);

                // lastState is updated only after all the edge checks above have used the old
                // value.
                lastState = state;
                notifyReport(PLAYBACK_FILE_REPORT);
            }
        });

        // Information callbacks. Each stores its values into fields and then emits the matching
        // report bit.
        addOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void rate(int rate) {
                currentRate = rate;
                notifyReport(RECORD_RATE_REPORT);
            }

            @Override
            public void liveStreamInfo(int fluency, int bd, int hd, int highPpdChSupport) {
                fluencySupport = fluency;
                bdSupport = bd;
                hdSupport = hd;
                PlayerIml.this.highPpdChSupport = highPpdChSupport;
                notifyReport(STREAM_REPORT);
            }

            @Override
            public void liveCurrentStreamInfo(int streamType) {
                currentStream = streamType;
                notifyReport(STREAM_REPORT);
            }

            @Override
            public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) {
                // Replaces the contents rather than the list, because gettVideoFiles callers hold
                // this same instance. A null result leaves the list empty.
                PlayerIml.this.tVideoFiles.clear();
                if (tVideoFiles != null) {
                    PlayerIml.this.tVideoFiles.addAll(tVideoFiles);
                }
                notifyReport(PLAYBACK_FILE_REPORT);

            }

            @Override
            public void playbackProcess(long time) {
                HSLog.d("playback Process currentTime = " + time);

                // The progress time is later used by command 9 to restart playback where it was.
                playbackProcessTime = time;
                notifyReport(PLAYBACK_TIME_REPORT);
            }
        });

        addOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(IPlayer iPlayer, int what, int extra) {
                playError = what;
                ctrlError = extra;
                notifyReport(ERROR_REPORT);
                // A what of 0 is reported but does not stop the player. Any other value posts an
                // error notice and a stop. The posted runnable reads playError when it runs, so a
                // newer error arriving first replaces the code it sends.
                if (what != 0) {
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            PlayView.notifyPlayError(HsPlayerControl.getInstance().getApplicationContext()
                                    , playError, mark, PlayerIml.this.hashCode());
                            stop();
                        }
                    }, 1);
                }
            }
        });

        addOnSeekCompleteListener(new IPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IPlayer iPlayer) {

            }
        });

        addOnVideoSizeChangedListener(new IPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IPlayer iPlayer, int i, int i1) {

            }
        });
    }

    /**
     * Sends a cmd_set_param request carrying the phone's local date and time, with channel 0. It
     * is used only for devices with a non-empty local IP and a positive port. The outcome is
     * ignored, and exceptions are only printed.
     */
    private void setDeviceTime() {
        if (iDevice == null || TextUtils.isEmpty(iDevice.hsPlayerDeviceIP())
                || iDevice.hsPlayerDevicePort() <= 0) {
            return;
        }
        JSONObject jsonParams = new JSONObject();
        try {
            String m = getDevice().hsPlayerDevicePlatformId();
            jsonParams.put("cmd", "cmd_set_param");
            jsonParams.put("device_id", m);
            jsonParams.put("channel_id", 0);
            jsonParams.put("channel", 0);
            jsonParams.put("dev_username", getDevice().hsPlayerDeviceAccount());
            jsonParams.put("dev_passwd", getDevice().hsPlayerDevicePassword());
            jsonParams.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
            jsonParams.put("dev_local_port", getDevice().hsPlayerDevicePort());

            JSONObject jsonData = new JSONObject();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            jsonData.put("year", calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so March gives 2 and is sent as 3.
            jsonData.put("month", calendar.get(Calendar.MONTH) + 1);
            jsonData.put("day", calendar.get(Calendar.DAY_OF_MONTH));

            jsonData.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
            jsonData.put("minute", calendar.get(Calendar.MINUTE));
            jsonData.put("second", calendar.get(Calendar.SECOND));
            jsonParams.put("data", jsonData);

            // The first argument true matches the direct-connection check above. Both result
            // callbacks are empty, so failures are not reported.
            PlatformManager.getInstance().deviceSettingRequest(true, m, jsonParams.toString() , new PlatformManager.DeviceSettingListener() {
                @Override
                public void success(JniResponseBean jniResponseBean) {

                }

                @Override
                public void error(int errorCode) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a status intent holding the fields selected by type. For example, type 6
     * (STATE_REPORT and STREAM_REPORT) adds currentStatus, currentStream and supportStream. Device
     * identity extras are attached to every report.
     */
    public void notifyReport(int type) {
        Intent intent = new Intent("com.play.report.status");
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", hashCode());

        // Each block checks one mask bit, so a type of 0 sends only the mark, the hash and the
        // device fields.
        if ((type & STATE_REPORT) != 0) {
            intent.putExtra("currentStatus", playState);
        }

        if ((type & STREAM_REPORT) != 0) {
            if (iDevice == null) {
                intent.putExtra("currentStream", 1);
            } else {
                // Values at or above 65536 are shifted down, so 65538 is reported as 2, while 1
                // stays 1.
                int m = currentStream;
                if (m >= 65536) {
                    m -= 65536;
                }
                intent.putExtra("currentStream", m);
            }
            intent.putExtra("supportStream", buildSupportStream());
        }

        // In playback this sends only a flag of 1, not the files themselves; the list stays in
        // tVideoFiles. For live play the bit adds nothing.
        if (playType == 2 && (type & PLAYBACK_FILE_REPORT) != 0) {
            intent.putExtra("playbackFiles", 1);
        }

        if (playType == 2 && (type & PLAYBACK_TIME_REPORT) != 0) {
            intent.putExtra("playbackTime", playbackProcessTime);
        }

        if ((type & ERROR_REPORT) != 0) {
            intent.putExtra("playError", playError);
            intent.putExtra("ctrlError", ctrlError);
        }

        if ((type & RECORD_TIME_REPORT) != 0) {
            intent.putExtra("recordTimeKey", startRecordTime);
        }

        if ((type & RECORD_RATE_REPORT) != 0) {
            intent.putExtra("recordRateKey", currentRate);
        }

        // Record type is playback-only. A DeviceIml supplies its real file type, and any other
        // device supplies hsPlayerPlaybackFileType.
        if (playType == 2 && (type & RECORD_TYPE_REPORT) != 0) {
            if (iDevice instanceof DeviceIml) {
                int fileType = ((DeviceIml) iDevice).getRealPlaybackFileType();
                intent.putExtra("recordTypeKey", fileType);
            } else {
                intent.putExtra("recordTypeKey", iDevice.hsPlayerPlaybackFileType());
            }
        }

        if (iDevice != null) {
            // If the device is not a DeviceIml, the cast throws, and the catch below sends the
            // defaults "" and 0. The same defaults are used when there is no device.
            try {
                intent.putExtra("deviceMarkTag", ((DeviceIml) iDevice).getDeviceItem().deviceTagMark());
                intent.putExtra("deviceTypeFl", ((DeviceIml) iDevice).getDeviceItem().getDeviceType());
            } catch (Exception e) {
                intent.putExtra("deviceMarkTag", "");
                intent.putExtra("deviceTypeFl", 0);
            }
            intent.putExtra("deviceType", iDevice.hsPlayerDeviceType());
            intent.putExtra("devicePlatform", iDevice.hsPlayerDevicePlatform());
        } else {
            intent.putExtra("deviceMarkTag", "");
            intent.putExtra("deviceTypeFl", 0);
        }

        // The intent is filled now with the current values but sent later through the posted
        // runnable, in order on the player's worker, so an older report never lands after a newer
        // one. Receivers match it to this player by mark and reportHash.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager
                        .getInstance(HsPlayerControl.getInstance().getApplicationContext())
                        .sendBroadcast(intent);
            }
        }, 1);

    }

    /**
     * JSON holding the four support flags plus the device serial, channel, account and password.
     * isDirect is true when a local IP is set. notifyReport calls it only when iDevice is
     * non-null, and a JSONException leaves the keys put so far.
     */
    private String buildSupportStream() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fluency", fluencySupport);
            jsonObject.put("bd", bdSupport);
            jsonObject.put("hd", hdSupport);
            jsonObject.put("highPpdChSupport", highPpdChSupport);

            jsonObject.put("serialnumber", iDevice.hsPlayerDeviceSerialNumber());
            jsonObject.put("channel", iDevice.hsPlayerDeviceChannel());
            jsonObject.put("account", iDevice.hsPlayerDeviceAccount());
            jsonObject.put("password", iDevice.hsPlayerDevicePassword());
            jsonObject.put("isDirect", !TextUtils.isEmpty(iDevice.hsPlayerDeviceIP()));
        } catch (JSONException ignored) {
        }
        return jsonObject.toString();
    }

    /**
     * Title is the device nickname, or the serial number when the nickname is null or empty.
     */
    public String buildTitle() {
        String d = iDevice.deviceNickName();
        if (TextUtils.isEmpty(d)) {
            d = iDevice.hsPlayerDeviceSerialNumber();
        }
        KLog.d("debug player buildTitle d = " + d);
        return d;
    }

    /**
     * Refreshes currentStream from the device before starting. Any exception from the base start
     * is turned into stop(), so the local state falls back to 1.
     */
    @Override
    public void start() {
        try {
            if (iDevice != null) {
                currentStream = iDevice.hsPlayerStream();
            }
            super.start();
        } catch (Exception e) {
            stop();
        }
    }

    /**
     * Starts playback at startTime (epoch milliseconds). The old file list and rate are dropped
     * first, so reports between now and the next search show none.
     */
    @Override
    public void start(long startTime) {
        tVideoFiles.clear();
        currentRate = 1;

        if (iDevice != null) {
            currentStream = iDevice.hsPlayerStream();
        }
        super.start(startTime);
    }

    /**
     * Saves any open recording before stopping the base player, then resets the local state to 1
     * straight away instead of waiting for the state callback.
     */
    @Override
    public void stop() {
        KLog.d("HS_BITDOG_JNI debug view status PlayerIml stop");
        // saveVideo(true) also calls stopRecord and clears recordFilePath. When the state listener
        // later sees bit 0x40 drop, its saveVideo returns without storing a second entry.
        if ((playState & 0x40) > 0) {
            saveVideo(true);
        }
        try {
            super.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The next isPlaying and isPlayingOrLoading checks see this value until a new state
        // callback arrives.
        playState = 1;
        tVideoFiles.clear();
        currentRate = 1;
    }


    /**
     * Synchronized because it is reached both from stop on the caller's thread and from the state
     * listener. It returns at once when no recording path is set.
     */
    synchronized private void saveVideo(boolean shouldStopRecord) {
        if (TextUtils.isEmpty(recordFilePath)) {
            return;
        }

        File file = new File(recordFilePath);
        final ImageInfo imageInfo = new ImageInfo();
        imageInfo.setCurrUser("");
        // Tag 2 marks a video record; the screenshot path in command 2 uses tag 1.
        imageInfo.setTag(2);
        imageInfo.setPlayMode(getPlayMode());
        imageInfo.setdId(getDevice().hsPlayerDevicePlatformId());
        imageInfo.setdName(getDevice().deviceNickName());
        imageInfo.setFileName(file.getName());
        imageInfo.setPath(file.getParent());
        imageInfo.setChannel(getDevice().hsPlayerDeviceChannel() + "");
        imageInfo.setPlayerId(0);
        imageInfo.setShouldInsertDB(true);
        imageInfo.setTime(startRecordTime);

        // The database insert is posted to AppCoreIml, so it runs after this method returns.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DBManager.getInstance().insertDeviceMedia(imageInfo);
            }
        }, 1);

        // The path is copied and cleared before stopRecord, so any later call, including one from
        // the state callback, returns at the guard above.
        String recordFile = recordFilePath;
        recordFilePath = "";

        if (shouldStopRecord) {
            stopRecord();
        }

        // Sent directly through LocalBroadcastManager, unlike notifyReport which posts the send.
        reportMediaFile(recordFile, false);
    }

    /**
     * The receiver is unregistered even when the base release throws, because that exception is
     * caught first.
     */
    @Override
    public void release() {
        try {
            super.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        KLog.d("debug media PlayerIml onReceive release");
        if (playerCtrlReceiver != null) {
            LocalBroadcastManager
                    .getInstance(HsPlayerControl
                            .getInstance().getApplicationContext())
                    .unregisterReceiver(playerCtrlReceiver);
            playerCtrlReceiver = null;
        }
    }

    @Override
    public com.fenlenia.lsplat.hsplayer.PlayerIml createPlayer(String tag) {
        // Matching is by substring, with the live tag checked first. Any other tag goes to the
        // base factory.
        if (tag.contains("LSLivePlayer")) {
            return new MyLivePlayerIml();
        } else if(tag.contains("LSPlaybackPlayer")) {
            return new LSPlaybackPlayer();
        }
        return super.createPlayer(tag);
    }

    /**
     * Registers for "com.play.ctrl.action" only when no receiver exists yet. release nulls the
     * field, so a later setDataSource registers a new one.
     */
    private void initReceiver() {
        if (playerCtrlReceiver == null) {
            playerCtrlReceiver = new PlayerCtrlReceiver();

            IntentFilter intentFilter = new IntentFilter("com.play.ctrl.action");
            LocalBroadcastManager
                    .getInstance(HsPlayerControl
                            .getInstance().getApplicationContext())
                    .registerReceiver(playerCtrlReceiver, intentFilter);
        }
    }

    /**
     * Mode code for media records and folders. Playback gives 2; live gives 4 when device type bit
     * 8 is set and 1 otherwise. A direct connection ORs in 0x100, so a direct live device of type
     * 8 gives 4|256 = 260.
     */
    private int getPlayMode() {
        int playMode = 2;
        if (playType != 2) {
            int deviceType = iDevice.hsPlayerDeviceType();
            if ((deviceType & 8) != 0) {
                playMode = 4;
            } else {
                playMode = 1;
            }
        }

        // Direct means a non-empty local IP and a positive port, the same test used by
        // setDeviceTime and getDeviceAttrAndReport.
        if (!TextUtils.isEmpty(iDevice.hsPlayerDeviceIP())
                && iDevice.hsPlayerDevicePort() > 0 ) {
            playMode = playMode | 0x100;
        }
        return playMode;
    }

    /**
     * Receives "com.play.ctrl.action" intents for every player. Each instance applies only those
     * that match its mark and pass the target checks below.
     */
    class PlayerCtrlReceiver extends BroadcastReceiver {
        /**
         * While true, every command except 12 is dropped; only command 12 with params other than 1
         * clears it.
         */
        private boolean shouldIntoDeadLineStatus = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            KLog.d("debug media PlayerIml onReceive action = %s" , intent.getAction());
            // Intents without ctrlMark are ignored. ctrlHash, ctrlCmd and ctrlParams default to 0
            // when absent.
            if ("com.play.ctrl.action".equals(intent.getAction()) && intent.hasExtra("ctrlMark")) {
                int ctrlMark = intent.getIntExtra("ctrlMark", 0);
                if (mark != ctrlMark) {
                    return;
                }
                int ctrlHash = intent.getIntExtra("ctrlHash", 0);
                int ctrlCmd = intent.getIntExtra("ctrlCmd", 0);
                int params = intent.getIntExtra("ctrlParams", 0);
                // Broadcast commands apply to every player; others only to the addressed one
                // or, in synchronized playback, to all playback players
                boolean isNeedToProcess = ctrlCmd == 5 || ctrlCmd == 12
                                || ctrlCmd == 6 || ctrlCmd == 11
                                || ctrlCmd == 7
                                || ctrlHash == PlayerIml.this.hashCode()
                                || (
                                        playType == 2 && StatusDataManager.getInstance().isPlaybackSyncCtrlStatus()
                                                && (isPlaying() || ctrlCmd == 14
                                                || ctrlCmd == 15)
                                                && (ctrlCmd == 14
                                                    || ctrlCmd == 17
                                                    || ctrlCmd == 18
                                                    || ctrlCmd == 13
                                                    || ctrlCmd == 15)
                                );

                // For example, command 17 addressed to another player's hash still runs here when
                // this player is playing a playback with sync control on; command 4 with another
                // hash is dropped.
                if (!isNeedToProcess) {
                    return;
                }

                KLog.d("debug playerIml cmd = %d , shouldIntoDeadLineStatus = %s",
                        ctrlCmd, shouldIntoDeadLineStatus);

                if (shouldIntoDeadLineStatus && ctrlCmd != 12) {
                    return;
                }

                switch (ctrlCmd) {
                    case 1: // start or stop recording
                        // Recording can start or stop only while bit 4 is set; otherwise the
                        // command does nothing.
                        if ((playState & 4) > 0) {
                            boolean isRecording = (playState & 0x40) > 0;
                            if (!isRecording) {
                                // The start time also names the file, so a start at 1700000000000
                                // ms writes "1700000000000.mp4" in the video folder for the
                                // current mode.
                                startRecordTime = System.currentTimeMillis();

                                String dir = getPath(getPlayMode(), false);
                                File file = new File(dir, startRecordTime + MP4_FILE);

                                recordFilePath = file.getAbsolutePath();
                                startRecord(file);
                            } else {
                                // Stopping repeats saveVideo(true) inline: the path is cleared, a
                                // tag 2 record is inserted, the recorder is stopped and the file
                                // is reported. startRecordTime is zeroed later by the state
                                // listener when bit 0x40 drops.
                                String recordFile = recordFilePath;
                                recordFilePath = "";

                                File file = new File(recordFile);
                                final ImageInfo imageInfo = new ImageInfo();
                                imageInfo.setCurrUser("");
                                imageInfo.setTag(2);
                                imageInfo.setPlayMode(getPlayMode());
                                imageInfo.setdId(getDevice().hsPlayerDevicePlatformId());
                                imageInfo.setdName(getDevice().deviceNickName());
                                imageInfo.setFileName(file.getName());
                                imageInfo.setPath(file.getParent());
                                imageInfo.setChannel(getDevice().hsPlayerDeviceChannel() + "");
                                imageInfo.setPlayerId(0);
                                imageInfo.setShouldInsertDB(true);
                                imageInfo.setTime(startRecordTime);

                                AppCoreIml.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DBManager.getInstance().insertDeviceMedia(imageInfo);
                                    }
                                }, 1);

                                stopRecord();

                                reportMediaFile(recordFile, false);
                                recordFilePath = "";
                            }
                        }
                        break;
                    case 2: // screenshot
                        // The file is named by the current milliseconds plus .jpeg in the image
                        // folder for the current mode.
                        if ((playState & 4) > 0) {
                            String dir = getPath(getPlayMode(), true);
                            long screenshot = System.currentTimeMillis();
                            File file = new File(dir, screenshot + IMG_FILE);
                            takePhoto(file);

                            final ImageInfo imageInfo = new ImageInfo();
                            imageInfo.setCurrUser("");
                            // Tag 1 marks a screenshot record.
                            imageInfo.setTag(1);
                            imageInfo.setPlayMode(getPlayMode());
                            imageInfo.setdId(getDevice().hsPlayerDevicePlatformId());
                            imageInfo.setdName(getDevice().deviceNickName());
                            imageInfo.setFileName(file.getName());
                            imageInfo.setPath(dir);
                            imageInfo.setChannel(getDevice().hsPlayerDeviceChannel() + "");
                            imageInfo.setPlayerId(0);
                            imageInfo.setShouldInsertDB(true);
                            imageInfo.setTime(screenshot);

                            AppCoreIml.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    DBManager.getInstance().insertDeviceMedia(imageInfo);
                                }
                            }, 1);

                            // The path is broadcast right after takePhoto returns.
                            reportMediaFile(file.getAbsolutePath(), true);
                        }
                        break;
                    case 3: // ptz / zoom
                        if ((playState & 4) > 0) {
                            if (iDevice instanceof DeviceIml) {
                                if (((DeviceIml) iDevice).hasCapability()) {
                                    // The config item is read through isEnable; isCanSetting
                                    // accepts it when bit 4 of the returned value is set.
                                    int deviceConfig = ((DeviceIml) iDevice).getDeviceConfig().isEnable(1073741844);
                                    // When the device accepts the setting, params is sent as its
                                    // value and the local ptz call is skipped by the break.
                                    if (isCanSetting(deviceConfig)) {
                                        ((DeviceIml) iDevice).getDeviceConfig().setting(1073741844, String.valueOf(params));
                                        break;
                                    }
                                }
                            }
                            // Otherwise params is split by HsMediaPlayerView into a scale type and
                            // a scale status for the local ptz.
                            ptz(HsMediaPlayerView.getScaleType(params), HsMediaPlayerView.getScaleStatus(params));
                        }
                        break;
                    case 4: // toggle play / stop
                        // If the player is playing or loading it stops; otherwise it starts,
                        // unless no device is bound.
                        if (isPlayingOrLoading()) {
                            stop();
                            break;
                        }
                        if (iDevice == null) {
                            break;
                        }
                        // Playback always restarts from playbackStartPlayTime, not from the last
                        // progress time.
                        if (playType == 2) {
                            start(playbackStartPlayTime);
                        } else {
                            start();
                        }
                        break;
                    case 5: // play or stop all
                        // A skipped command 5 neither starts nor stops this player.
                        if (dontStopPlayer) {
                            dontStopPlayer = false;
                            break;
                        }

                        {
                            boolean isTarget = false;
                            // Targets come from ctrlHashArray. Without it, or when this hash is
                            // not listed, the player is stopped.
                            if (intent.hasExtra("ctrlHashArray")) {
                                ArrayList<Integer> hashArray = intent.getIntegerArrayListExtra("ctrlHashArray");
                                if (hashArray !=null && hashArray.contains(PlayerIml.this.hashCode())) {
                                    isTarget = true;
                                }
                            }

                            KLog.d("HS_BITDOG_JNI debug all play test isTarget = %s ,  hashCode = %s, deviceId = %s"
                                    , isTarget , PlayerIml.this.hashCode(), iDevice != null ? iDevice.hsPlayerDevicePlatformId() : "");
                            KLog.d("HS_BITDOG_JNI debug all play test isTarget = %s , params = %d , isPlayingOrLoading = %s , position = %d",
                                    isTarget, params, isPlayingOrLoading(), windowPosition);
                            // For example, with hashes [A, B] and params 1, A and B start if idle
                            // and every other player stops. With params 0, A and B stop as well.
                            if (isTarget) {
                                if (params == 1) {
                                    if (!isPlayingOrLoading() && iDevice != null) {
                                        // Start and stop are posted to AppCoreIml, so they run
                                        // after onReceive returns.
                                        AppCoreIml.getInstance().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (playType == 2) {
                                                    start(playbackStartPlayTime);
                                                } else {
                                                    start();
                                                }
                                            }
                                        }, 1);
                                    }
                                } else {
                                    AppCoreIml.getInstance().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            stop();
                                        }
                                    }, 1);
                                }
                            } else {
                                AppCoreIml.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        stop();
                                    }
                                }, 1);
                            }
                        }
                        break;
                    case 6: // talk
                        if ((playState & 4) > 0) {
                            boolean isTalking = (playState & 0x20) > 0;
                            // Only the addressed player may open or close talk; every other
                            // playing player that is talking stops talk. return and break have the
                            // same effect here.
                            if (ctrlHash != PlayerIml.this.hashCode()) {
                                if (isTalking) {
                                    stopTalk();
                                }
                                return;
                            }

                            // params 1 opens talk and 0 closes it; a request matching the current
                            // state does nothing.
                            if (!isTalking) {
                                if (params == 1) {
                                    openTalk();
                                }
                            } else {
                                if (params == 0) {
                                    stopTalk();
                                }
                            }
                        }
                        break;
                    case 7: // sound
                        if ((playState & 4) > 0) {
                            boolean isSoundOn = (playState & 0x10) > 0;
                            // Non-addressed playing players turn sound off, so at most the
                            // addressed player keeps sound on.
                            if (ctrlHash != PlayerIml.this.hashCode()) {
                                if (isSoundOn) {
                                    switchSoundOff();
                                }
                                return;
                            }

                            // The addressed player toggles its sound whatever params holds.
                            if (isSoundOn) {
                                switchSoundOff();
                            } else {
                                switchSoundOn();
                            }
                        }
                        break;
                    case 9: // switch stream
                        // Playback switches stream only on platform 1 for device types other than
                        // 1 and 17. In every other playback case the command does nothing.
                        if (playType == 2) {
                            if (iDevice.hsPlayerDevicePlatform() == 1) {
                                int deviceType = getDevice().hsPlayerDeviceType();
                                if (deviceType != 1 && deviceType != 17) {
                                    stop();
                                    currentStream = params;
                                    if (iDevice instanceof DeviceIml) {
                                        ((DeviceIml) iDevice).setPlayerPlayStream(params);
                                    }
                                    switchStream(params);
                                    // Restarts at the last reported progress time, so playback
                                    // resumes where it was rather than at the start time.
                                    start(playbackProcessTime);
                                }
                            }
                            break;
                        }

                        // Live play switches only while playing, and platform 1 also needs a stop
                        // and start for the new stream to take effect.
                        if ((playState & 4) > 0) {
                            currentStream = params;
                            if (iDevice instanceof DeviceIml) {
                                ((DeviceIml) iDevice).setPlayerPlayStream(params);
                            }
                            switchStream(params);

                            if (iDevice.hsPlayerDevicePlatform() == 1) {
                                stop();
                                start();
                            }
                        }
                        break;
                    case 10: // report device attributes
                        // The device attributes are fetched only while playing;
                        // getDeviceAttrAndReport further limits the request to platform 1.
                        if ((playState & 4) > 0) {
                            getDeviceAttrAndReport();
                        }
                        break;
                    case 11: // NVR call
                        if ((playState & 4) > 0) {
                            // NVR call applies only to device type 3. The decision is posted and
                            // reads playState when it runs, not when the intent arrived.
                            if (iDevice != null && iDevice.hsPlayerDeviceType() == 3) {
                                AppCoreIml.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        boolean isNVRCall = (playState & 0x80) > 0;
                                        if (ctrlHash != PlayerIml.this.hashCode()) {
                                            if (isNVRCall) {
                                                stopNVRCall();
                                            }
                                            return;
                                        }

                                        if (params == 1) {
                                            if (!isNVRCall) {
                                                openNVRCall();
                                            }
                                        } else {
                                            if (isNVRCall) {
                                                stopNVRCall();
                                            }
                                        }
                                    }
                                }, 1);
                            }
                        }
                        break;
                    case 12: // deadline status
                        // Any params other than 1 leaves the deadline state. This case is the only
                        // one still processed while the state is set.
                        shouldIntoDeadLineStatus = params == 1;
                        KLog.d("debug shouldIntoDeadLineStatus = %s", shouldIntoDeadLineStatus);
                        break;
                    case 13: { // playback seek
                        // The time comes from long_ctrlParams. A value of 0, or a player that is
                        // not playing, skips the seek.
                        long time = intent.getLongExtra("long_ctrlParams", 0);
                        if (time == 0 || !isPlaying()) {
                            break;
                        }

                        seek(time);
                        break;
                    }
                    case 14: { // playback change start time
                        // Needs a non-zero long_ctrlParams, a bound device and playback type. Both
                        // the start and progress times move to the new value.
                        long startTime = intent.getLongExtra("long_ctrlParams", 0);
                        if (startTime == 0 || iDevice == null) {
                            break;
                        }
                        if (playType != 2) {
                            break;
                        }

                        playbackStartPlayTime = startTime;
                        playbackProcessTime = startTime;

                        // Platform 1 is stopped before restarting; other platforms go straight to
                        // start(long).
                        if (iDevice.hsPlayerDevicePlatform() == 1) {
                            stop();
                        }
                        start(playbackStartPlayTime);
                        break;
                    }
                    case 15: // playback file type change
                        if (playType != 2) {
                            break;
                        }

                        // Only a DeviceIml accepts the file type. Playback then restarts from
                        // playbackStartPlayTime, with a stop first on platform 1.
                        if (iDevice instanceof DeviceIml) {
                            ((DeviceIml) iDevice).setPlayerPlaybackFileType(params);
                            if (iDevice.hsPlayerDevicePlatform() == 1) {
                                stop();
                            }
                            start(playbackStartPlayTime);
                            break;
                        }
                        break;
                    case 16: // reconnect
                        // Deletes the protocol session and reloads the device parameters before
                        // starting again. This runs whatever the current play state is.
                        if (iDevice instanceof DeviceIml) {
                            LSPrivateProtocolIml.hsPlayerDeleteSession(iDevice.hsPlayerDevicePlatformId());
                            ((DeviceIml) iDevice).updateDeviceParams();

                            // Playback resumes from playbackStartPlayTime and live play starts
                            // normally, as in command 4.
                            if (playType == 2) {
                                start(playbackStartPlayTime);
                            } else {
                                start();
                            }
                        }
                        break;
                    case 17: // playback speed change
                        // Speed changes need playback that is playing, and a request for the
                        // current rate is ignored.
                        if (playType == 2) {
                            if ((playState & 4) > 0) {
                                if (params == currentRate) {
                                    break;
                                }

                                // Leaving speed 1 mutes the sound if it is on and remembers that
                                // it did. Returning to 1 turns sound on only in that case. For
                                // example, sound on then 1→4 mutes, 4→2 changes nothing, and 2→1
                                // restores sound.
                                if (params != 1) {
                                    if ((playState & 0x10) > 0) {
                                        saveVolumeStatus = true;
                                        switchSoundOff();
                                    }
                                } else if(saveVolumeStatus) {
                                    saveVolumeStatus = false;
                                    switchSoundOn();
                                }

                                // currentRate itself is updated later by the rate callback, not
                                // here.
                                setRate(params);
                            }
                        }
                        break;
                    case 18: // playback pause / resume
                        if (playType == 2) {
                            if ((playState & 4) > 0) {
                                // Bit 0x100 chooses resume or pause. Resuming also sends the
                                // current playback time.
                                boolean isPaused = (playState & 0x100) > 0;
                                if (isPaused) {
                                    rePlay();

                                    notifyReport(PlayerIml.PLAYBACK_TIME_REPORT);
                                } else {
                                    pause();
                                }
                            }
                        }
                        break;
                    case 19: { // VR mode
                        // params is passed straight to the base player with no state check.
                        setVRMode(params);
                        break;
                    }
                    default:
                        break;
                }
            }
        }

        /**
         * Accepts the config value only when bit 4 is set; for example 5 gives true and 3 gives
         * false.
         */
        private boolean isCanSetting(int deviceConfig) {
            if ((deviceConfig & 4) != 0) {
                return true;
            }
            return false;
        }

        /**
         * Maps a play mode, with or without the direct bit 0x100, to a FileManager category: 1 and
         * 257 give 1, 2 and 258 give 2, 4 and 260 give 3, and 8 gives 1.
         */
        private String getPath(int playMode, boolean isImg) {
            String path = FileManager.getMediaImgDir(1);
            switch (playMode) {
                case 1:
                case 257:
                    if (isImg) {
                        path = FileManager.getMediaImgDir(1);
                    } else {
                        path = FileManager.getMediaVideoDir(1);
                    }
                    break;
                case 2:
                case 258:
                    if (isImg) {
                        path = FileManager.getMediaImgDir(2);
                    } else {
                        path = FileManager.getMediaVideoDir(2);
                    }
                    break;
                case 4:
                case 260:
                    if (isImg) {
                        path = FileManager.getMediaImgDir(3);
                    } else {
                        path = FileManager.getMediaVideoDir(3);
                    }
                    break;
                case 8:
                    if (isImg) {
                        path = FileManager.getMediaImgDir(1);
                    } else {
                        path = FileManager.getMediaVideoDir(1);
                    }
                    break;
                // Any other mode keeps the initial value, category 1's image folder, even when a
                // video folder was asked for.
                default:
                    break;
            }
            return path;
        }
    }

    /**
     * Requests device attributes for platform 1 only and hands the JSON result to reportAttr
     * through deviceAttrRequest. It returns silently without a device or on other platforms.
     */
    private void getDeviceAttrAndReport() {
        if (iDevice == null) {
            return;
        }

        if (iDevice.hsPlayerDevicePlatform() != 1) {
            return;
        }

        JSONObject jsonParams = new JSONObject();
        try {
            // Device types 3 and 5 ask for channel_info for this channel.
            if (iDevice.hsPlayerDeviceType() == 3 || iDevice.hsPlayerDeviceType() == 5) {
                // The request uses a zero-based channel index, so channel 1 is sent as 0.
                int channel = iDevice.hsPlayerDeviceChannel() - 1;
                jsonParams.put("dev_username", iDevice.hsPlayerDeviceAccount());
                jsonParams.put("device_id", iDevice.hsPlayerDevicePlatformId());
                jsonParams.put("cmd_type", "channel_info");
                jsonParams.put("cmd", "cmd_get_param");
                jsonParams.put("channel_id", channel);
                jsonParams.put("dev_passwd", iDevice.hsPlayerDevicePassword());
                jsonParams.put("channel", channel);
                if (!TextUtils.isEmpty(iDevice.hsPlayerDeviceIP())
                        && iDevice.hsPlayerDevicePort() > 0) {
                    jsonParams.put("dev_local_ip", iDevice.hsPlayerDeviceIP());
                    jsonParams.put("dev_local_port", iDevice.hsPlayerDevicePort());
                }

                Map<String, Object> params = new HashMap<>();
                params.put("jsonParams", jsonParams.toString());
                // The local IP and port are added only for direct devices, and their presence is
                // what deviceAttrRequest uses to pick a direct request.
                deviceAttrRequest(params);
            } else {
                // Other devices send no channel keys, so deviceAttrRequest adds channel_id and
                // channel as 0.
                jsonParams.put("cmd", "cmd_get_param");
                jsonParams.put("device_id", iDevice.hsPlayerDevicePlatformId());
                jsonParams.put("dev_username", iDevice.hsPlayerDeviceAccount());
                jsonParams.put("dev_passwd", iDevice.hsPlayerDevicePassword());
                if (!TextUtils.isEmpty(iDevice.hsPlayerDeviceIP())
                        && iDevice.hsPlayerDevicePort() > 0) {
                    jsonParams.put("dev_local_ip", iDevice.hsPlayerDeviceIP());
                    jsonParams.put("dev_local_port", iDevice.hsPlayerDevicePort());
                }

                Map<String, Object> params = new HashMap<>();
                params.put("jsonParams", jsonParams.toString());
                deviceAttrRequest(params);
            }
        } catch (JSONException e) {

        }
    }

    /**
     * Reads the jsonParams string, fills in channel 0 when neither channel key is present, and
     * sends the request as direct when both local IP and port keys exist. On success the raw
     * response JSON is forwarded by reportAttr; errors are ignored.
     */
    private void deviceAttrRequest(Map<String, Object> params) {
        String jsonStr = (String) params.get("jsonParams");
        JSONObject jsonObject = null;
        boolean direct = false;
        try {
            jsonObject = new JSONObject(jsonStr);
            // A request that already has either channel key is sent as is.
            if (!jsonObject.has("channel_id") && !jsonObject.has("channel")) {
                jsonObject.put("channel_id", 0);
                jsonObject.put("channel", 0);
                jsonStr = jsonObject.toString();
            }

            if (jsonObject.has("dev_local_ip") && jsonObject.has("dev_local_port")) {
                direct = true;
            }
        } catch (JSONException e) {

        }

        PlatformManager.getInstance().deviceSettingRequest(direct, jsonObject.optString("device_id"), jsonStr, new PlatformManager.DeviceSettingListener() {
            @Override
            public void success(JniResponseBean jniResponseBean) {
                // Responses without JSON data produce no broadcast.
                if (jniResponseBean != null
                        && jniResponseBean.getJsonData() != null) {
                    String jsonData = jniResponseBean.getJsonData();
                    reportAttr(jsonData);
                }
            }

            @Override
            public void error(int errorCode) {
            }
        });
    }

    /**
     * Announces a finished media file, using screenshotFile or recordFile depending on isImg, on
     * the shared report action with this player's mark and hash.
     */
    private void reportMediaFile(final String path, final boolean isImg) {
        Intent intent = new Intent("com.play.report.status");
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", hashCode());
        if (isImg) {
            intent.putExtra("screenshotFile", path);
        } else {
            intent.putExtra("recordFile", path);
        }
        // Sent at once on the calling thread rather than posted like notifyReport.
        LocalBroadcastManager
                .getInstance(HsPlayerControl
                        .getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Forwards the device's attribute JSON untouched as deviceAttr on the shared report action.
     */
    private void reportAttr(final String params) {
        Intent intent = new Intent("com.play.report.status");
        intent.putExtra("report.status.mark", mark);
        intent.putExtra("reportHash", hashCode());
        intent.putExtra("deviceAttr", params);
        LocalBroadcastManager
                .getInstance(HsPlayerControl
                        .getInstance().getApplicationContext())
                .sendBroadcast(intent);
    }

    /**
     * Posts a separate "com.multi.win.update.view" broadcast that carries only the mark and hash;
     * receivers learn only that this window's state changed.
     */
    private void notifyPlayStatusChanged() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent("com.multi.win.update.view");
                intent.putExtra("report.status.mark", mark);
                intent.putExtra("reportHash", PlayerIml.this.hashCode());
                LocalBroadcastManager.getInstance(HsPlayerControl
                        .getInstance().getApplicationContext())
                        .sendBroadcast(intent);
            }
        }, 1);

    }
}
