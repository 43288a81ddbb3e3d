/*
 * Plays recorded video from a device channel over a private JSON command protocol, as the playback
 * variant of BvPlayerIml. A search command comes first; its reply, handled in onChildHandleMsg, is
 * stored in searchTimeResult, and getVideoFile turns it into a list of files sorted by start time.
 * Playing, seeking, pausing, resuming, changing rate and closing each build a JSON request and
 * send it through LSPrivateProtocolIml, mostly from a Runnable posted to HsPlayerControl. Device
 * replies and progress reports come back into onChildHandleMsg, which updates the shared position
 * fields. Those fields (currentPlayTime, skipPlayFileTimeEnd, pauseTime, isWaitSkipEnd,
 * skipTargetTime) link progress reports to later seek, pause, resume and play calls.
 */
package com.fenlenia.lsplat.btv.player.ls;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.btv.player.bean.RecordTimeBean;
import com.fenlenia.lsplat.btv.player.bean.SearchTimeResult;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.mellaza.player.wrapper.FrameQueue;
import com.mellaza.player.wrapper.NativeHandler;
import com.mellaza.player.wrapper.PlaybackTimeFlag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Keeps only per-stream playback state. Device access, the current stream id, status, the media
 * player and the listener come from BvPlayerIml. Most commands are posted to HsPlayerControl
 * rather than sent on the caller's thread, so a field changed in one method may not yet be seen by
 * a posted Runnable that was queued earlier.
 */
public class LSPlaybackPlayer extends BvPlayerIml {


    private int fluency = 0;
    private int bd = 0;
    private int hd = 0;
    private int highPpdCh = 0;

    /**
     * Holds the most recent search reply. It is null until a "record_search" message arrives, and
     * each new reply replaces it. getVideoFile reads from it, so no file list exists before the
     * first search completes.
     */
    private SearchTimeResult searchTimeResult;


    private long nowPlayTime = 0;
    /**
     * Bounds, in milliseconds, of the segment most recently requested by toPlay, seek or
     * playToTime. Each of those three methods overwrites both fields.
     */
    private long nowPlayFileTimeStart = 0;
    private long nowPlayFileTimeEnd = 0;
    /**
     * Resume position in milliseconds, starting at -1. seek and playToTime set it, and every
     * progress report in onChildHandleMsg case 4 moves it to the reported time. toPlay resumes
     * from it through playToTime whenever it is above zero, and otherwise starts the earliest
     * file.
     */
    private long skipPlayFileTimeEnd = -1;
    /**
     * Set when a rate change command is posted. The next "variable_record" reply is acted on only
     * while it is true, and that reply clears it, so each command is confirmed or rejected once.
     */
    private boolean isShouldHandleChangeRateEvent = false;
    /**
     * currentRequestRate is the rate last sent to the device. currentRate is the rate shown to the
     * listener. setRate sets both at once, and a successful "variable_record" reply copies the
     * requested value into currentRate again.
     */
    private int currentRate = 1;
    private int currentRequestRate = 1;

    private boolean isShouldRePlay = false;

    /**
     * While isWaitSkipEnd is true after a seek, progress reports are not passed to the listener.
     * This stops stale positions from the old stream from showing until reports come near
     * skipTargetTime, the seek target in milliseconds.
     */
    private boolean isWaitSkipEnd = false;
    private long skipTargetTime = 0;

    /**
     * Last position reported by the device, in milliseconds. seek compares against it to decide
     * the direction of a jump, and pause records it.
     */
    private long currentPlayTime = 0;

    /**
     * Position to return to on rePlay. pause sets it to currentPlayTime and seek sets it to the
     * seek target, so whichever call ran last decides where the delayed seek in rePlay lands.
     */
    private long pauseTime = 0;


    private long playbackPositionStart = 0;
    private long mediaPlayPositionStart = 0;

    private int currentMediaListPosition = 0;

    private long startPlayPosition = 0;

    private boolean shouldCheckPlayPosition = false;
    private Handler checkPlayPositionHandler = new Handler(Looper.getMainLooper());

    /**
     * Asks the device to list recordings between the device's playback start and end times. The
     * answer comes back as a "record_search" message in onChildHandleMsg, which fills
     * searchTimeResult. Any error while building or sending the request is printed and dropped, so
     * a failed search produces no reply and no file list.
     */
    void sendSearchCmd() {
        try {
            // The request sends the device channel minus one. For example, device channel 1 goes
            // out as channel_id 0, and the close, play and seek requests below do the same.
            int channel = getDevice().hsPlayerDeviceChannel() - 1;
            JSONObject jRequest = new JSONObject();
            jRequest.put("cmd", "cmd_start_record_search");
            jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
            jRequest.put("channel_id", channel);
            jRequest.put("file_type", getDevice().hsPlayerPlaybackFileType());
            jRequest.put("time_zone", getTimeZoneOffset());
            jRequest.put("start_time", getDevice().hsPlaybackStartTime());
            jRequest.put("dev_username", getDevice().hsPlayerDeviceAccount());
            jRequest.put("dev_passwd", getDevice().hsPlayerDevicePassword());
            jRequest.put("end_time", getDevice().hsPlaybackEndTime());
            jRequest.put("stream_id", getCurrentStream());
            boolean hasLocal = false;
            HSLog.d("Player debug sendPlayCmd  start");
            // For a local device the request also carries the device's IP and port. The last
            // argument of hsPlayerSendCmd is then 1 instead of 0, which is the same pattern every
            // command in this class follows.
            if (isLocalDevice()) {
                hasLocal = true;
                jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
            }
            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        HSLog.d("Player debug sendPlayCmd  end");
    }

    /**
     * Starting playback on this player means playing the search results. toPlay needs
     * searchTimeResult to be filled already, or nothing is sent.
     */
    @Override
    void sendPlayCmd() {
        toPlay();
    }

    /**
     * Stops the current record stream, naming the stream id from getCurrentStream. Errors are
     * printed and not rethrown.
     */
    @Override
    void sendCloseCmdIml() {
        try {
            int channel = getDevice().hsPlayerDeviceChannel() - 1;
            JSONObject jRequest = new JSONObject();
            jRequest.put("cmd", "cmd_stop_record_stream");
            jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
            jRequest.put("channel_id", channel);
            jRequest.put("stream_id", getCurrentStream());
            boolean hasLocal = false;
            HSLog.d("Player debug sendCloseCmdIml " + " start");
            if (isLocalDevice()) {
                hasLocal = true;
                jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
            }
            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds a new list on every call, with one TVideoFile per search record: start and end
     * Calendars from the record's millisecond times, plus its file type. It returns null when
     * there is no search result yet (the resulting exception is caught), when the record list is
     * null, or when it is empty. Callers must therefore check for null, and they always get their
     * own copy.
     */
    private List<TVideoFile> getVideoFile() {
        try {
            List<RecordTimeBean> timeBeanList = searchTimeResult.getResponse().getRecordTimes();
            if (timeBeanList != null && timeBeanList.size() > 0) {
                TVideoFile tVideoFile = null;
                Calendar startCa;
                Calendar endCa;
                List<TVideoFile> list = new ArrayList<>();
                for (int i = 0; i < timeBeanList.size(); i++) {
                    startCa = Calendar.getInstance();
                    endCa = Calendar.getInstance();
                    startCa.setTimeInMillis(timeBeanList.get(i).getStartTime());
                    endCa.setTimeInMillis(timeBeanList.get(i).getEndTime());

                    tVideoFile = new TVideoFile();
                    tVideoFile.startTime = startCa;
                    tVideoFile.endTime = endCa;
                    tVideoFile.setFileType(timeBeanList.get(i).getFileType());
                    list.add(tVideoFile);


                }

                // Sorts by start time in ascending order, so index 0 is the earliest file. Equal
                // start times compare as 0 and keep their list order, because Collections.sort is
                // stable.
                Collections.sort(list, new Comparator<TVideoFile>() {
                    @Override
                    public int compare(TVideoFile o1, TVideoFile o2) {
                        if (o1 != null && o2 != null) {
                            if (o1.startTime.getTimeInMillis() < o2.startTime.getTimeInMillis()) {
                                return -1;
                            } else if (o1.startTime.getTimeInMillis() > o2.startTime.getTimeInMillis()) {
                                return 1;
                            }
                        }
                        return 0;
                    }
                });
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Either resumes or starts fresh. After a close, skipPlayFileTimeEnd is 0, so playback starts
     * fresh with the earliest file. After a seek or any progress report, it resumes at that time
     * through playToTime. With no search results, getVideoFile returns null and no command is
     * sent.
     */
    private void toPlay() {

        if (skipPlayFileTimeEnd > 0) {
            playToTime(skipPlayFileTimeEnd);
            return;
        }
        skipPlayFileTimeEnd = -1;
        List<TVideoFile> fileList = getVideoFile();

        if (fileList != null) {
            int channel = getDevice().hsPlayerDeviceChannel() - 1;

            // Plays only the earliest file, from its start to its end. For example, with files
            // [1000,5000) and [8000,9000), the request carries start_time 1000 and end_time 5000.
            nowPlayFileTimeStart = fileList.get(0).startTime.getTimeInMillis();
            nowPlayFileTimeEnd = fileList.get(0).endTime.getTimeInMillis();
            try {
                JSONObject jRequest = new JSONObject();

                jRequest.put("cmd", "cmd_play_record_stream");
                jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                jRequest.put("channel_id", channel);
                jRequest.put("time_zone", getTimeZoneOffset());
                jRequest.put("start_time", nowPlayFileTimeStart);
                jRequest.put("end_time", nowPlayFileTimeEnd);
                jRequest.put("duration", 10);
                jRequest.put("file_type", fileList.get(0).getFileType());
                jRequest.put("stream_id", getCurrentStream());
                HSLog.d("Player debug toPlay  start ");
                boolean hasLocal = false;

                if (isLocalDevice()) {
                    hasLocal = true;
                    jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                    jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                }

                LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            HSLog.d("Player debug toPlay  end ");
        }

    }

    private void toNextPlay() {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<TVideoFile> fileList = getVideoFile();
                    if (fileList != null) {
                        for (int i = 0; i < fileList.size(); i++) {
                            if (i < fileList.size() - 1) {
                                if (fileList.size() > 1) {

                                    if (nowPlayFileTimeEnd >= fileList.get(i).getStartTime()) {

                                        if (nowPlayFileTimeEnd < fileList.get(i).getEndTime()) {

                                            long playStart = nowPlayFileTimeEnd;
                                            int channel = getDevice().hsPlayerDeviceChannel() - 1;
                                            nowPlayFileTimeStart = playStart;
                                            nowPlayFileTimeEnd = fileList.get(i).getEndTime();

                                            JSONObject jRequest = new JSONObject();
                                            jRequest.put("cmd", "cmd_skip_record_stream");
                                            jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                            jRequest.put("channel_id", channel);
                                            jRequest.put("stream_id", getCurrentStream());
                                            jRequest.put("time_zone", getTimeZoneOffset());
                                            jRequest.put("start_time", nowPlayFileTimeStart);
                                            jRequest.put("end_time", nowPlayFileTimeEnd);
                                            jRequest.put("duration", 10);
                                            jRequest.put("file_type", fileList.get(i).getFileType());
                                            HSLog.d("Player debug toNextPlay  start ");
                                            boolean hasLocal = false;
                                            if (isLocalDevice()) {
                                                hasLocal = true;
                                                jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                                jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                            }
                                            LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
                                            HSLog.d("Player debug toNextPlay  end ");
                                            return;
                                        } else {
                                            if (nowPlayFileTimeEnd <= fileList.get(i + 1).getStartTime() && fileList.get(i + 1).getStartTime() != fileList.get(i + 1).getEndTime()) {

                                                int channel = getDevice().hsPlayerDeviceChannel() - 1;
                                                nowPlayFileTimeStart = fileList.get(i + 1).getStartTime();
                                                nowPlayFileTimeEnd = fileList.get(i + 1).getEndTime();

                                                JSONObject jRequest = new JSONObject();
                                                jRequest.put("cmd", "cmd_skip_record_stream");
                                                jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                                jRequest.put("channel_id", channel);
                                                jRequest.put("stream_id", getCurrentStream());
                                                jRequest.put("time_zone", getTimeZoneOffset());
                                                jRequest.put("start_time", nowPlayFileTimeStart);
                                                jRequest.put("end_time", nowPlayFileTimeEnd);

                                                jRequest.put("duration", 10);

                                                jRequest.put("file_type", fileList.get(i + 1).getFileType());
                                                HSLog.d("Player debug toNextPlay  start ");
                                                boolean hasLocal = false;
                                                if (isLocalDevice()) {
                                                    hasLocal = true;
                                                    jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                                    jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                                }

                                                LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
                                                HSLog.d("Player debug toNextPlay  end ");
                                                return;
                                            }
                                        }
                                    }

                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    private void notifyPlayRateChanged() {
        String ftag = getFtag();
        if (TextUtils.isEmpty(ftag)) {
            ftag = getDevice().hsPlayerDeviceSerialNumber() + ":" + getChannel();
        }
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = ftag.hashCode();
        NativeHandler.getInstance().sendMessage(msg);
    }

    private void notifyPlayTime(long startTime, long endTime) {
        String ftag = getFtag();
        if (TextUtils.isEmpty(ftag)) {
            ftag = getDevice().hsPlayerDeviceSerialNumber() + ":" + getChannel();
        }
        Message msg = Message.obtain();
        msg.what = 3;
        msg.arg1 = (int) (startTime / 1000);
        msg.arg2 = (int) (endTime / 1000);
        msg.obj = ftag;
        NativeHandler.getInstance().sendMessage(msg);
    }


    /**
     * Talk, NVR call and PTZ do nothing in this playback player.
     */
    @Override
    public void openTalk() {

    }

    @Override
    public void stopTalk() {

    }

    @Override
    public void openNVRCall() {

    }

    @Override
    public void stopNVRCall() {

    }

    @Override
    public void ptz(int ptzType, int operation) {
    }


    /**
     * Jumps to seekTime, in milliseconds. pauseTime is set at once, but the file search and
     * command are posted to HsPlayerControl. For files [1000,5000) and [8000,9000): a seek to 3000
     * falls inside file 0, so it skips to 3000–5000. A seek to 6000 lands in a gap and goes to
     * file 1 at 8000–9000. A seek to 9500 matches nothing and ends in the finally block.
     */
    @Override
    public void seek(long seekTime) {
        HSLog.d("debug switch frame LSPlaybackPlayer seek targetTime = " + seekTime);
        pauseTime = seekTime;
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Cleared only once the skip command is about to be sent
                boolean needAdd = true;
                try {
                    List<TVideoFile> fileList = getVideoFile();
                    if (fileList != null && fileList.size() > 0) {
                        int channel = getDevice().hsPlayerDeviceChannel() - 1;
                        for (int i = 0; i < fileList.size(); i++) {
                            // First pass: find the file that contains seekTime, so start ≤
                            // seekTime < end. The stream then restarts exactly at seekTime and
                            // runs to that file's end.
                            if (seekTime >= fileList.get(i).getStartTime() && seekTime < fileList.get(i).getEndTime() && seekTime != fileList.get(i).getEndTime()) {
                                nowPlayFileTimeStart = fileList.get(i).getStartTime();
                                nowPlayFileTimeEnd = fileList.get(i).getEndTime();

                                JSONObject jRequest = new JSONObject();

                                jRequest.put("cmd", "cmd_skip_record_stream");
                                jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                jRequest.put("channel_id", channel);
                                jRequest.put("stream_id", getCurrentStream());
                                jRequest.put("time_zone", getTimeZoneOffset());
                                jRequest.put("start_time", seekTime);
                                jRequest.put("end_time", fileList.get(i).getEndTime());
                                jRequest.put("duration", 10);
                                jRequest.put("file_type", fileList.get(i).getFileType());
                                // Recording seekTime as the resume point means a later toPlay
                                // continues from here. Setting isWaitSkipEnd keeps progress
                                // reports from the listener until they come near skipTargetTime.
                                skipPlayFileTimeEnd = seekTime;
                                skipTargetTime = seekTime;
                                isWaitSkipEnd = true;
                                HSLog.d("Player debug seek  start ");
                                boolean hasLocal = false;
                                if (isLocalDevice()) {
                                    hasLocal = true;
                                    jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                    jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                }

                                notifyPlayTime(seekTime, fileList.get(i).getEndTime());
                                // A forward jump stores action 1 with the target time. A backward
                                // or equal jump stores action -1 with the position before the
                                // jump. The flag goes to FrameQueue under getFtag(), and the
                                // decoder cache is flushed, both before the skip command is sent.
                                PlaybackTimeFlag playbackTimeFlag = new PlaybackTimeFlag();
                                //大于当前时间，应视为快进
                                if (seekTime > currentPlayTime) {
                                    playbackTimeFlag.action = 1;
                                    playbackTimeFlag.timeFlag = seekTime;
                                } else {
                                    playbackTimeFlag.action = -1;
                                    playbackTimeFlag.timeFlag = currentPlayTime;
                                }
                                FrameQueue.getInstance().addPlaybackTimeClearFlag(getFtag(), playbackTimeFlag);

                                getMediaPlayer().flushCache();
                                HSLog.d("debug switch frame LSPlaybackPlayer seek addPlaybackTimeClearFlag 111");
                                needAdd = false;
                                LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
                                HSLog.d("debug switch frame Player debug seek  end 111");
                                return;
                            }
                        }
                        // Second pass, reached only when seekTime lies before the first file or in
                        // a gap. It takes the first file, in start order, that starts at or after
                        // seekTime. Zero-length files, whose start equals their end, are skipped.
                        for (int i = 0; i < fileList.size(); i++) {
                            if (seekTime <= fileList.get(i).getStartTime() && fileList.get(i).getStartTime() != fileList.get(i).getEndTime()) {
                                nowPlayFileTimeStart = fileList.get(i).getStartTime();
                                nowPlayFileTimeEnd = fileList.get(i).getEndTime();


                                JSONObject jRequest = new JSONObject();

                                jRequest.put("cmd", "cmd_skip_record_stream");
                                jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                jRequest.put("channel_id", channel);
                                jRequest.put("stream_id", getCurrentStream());
                                jRequest.put("time_zone", getTimeZoneOffset());
                                jRequest.put("start_time", fileList.get(i).getStartTime());
                                jRequest.put("end_time", fileList.get(i).getEndTime());
                                jRequest.put("duration", 10);
                                jRequest.put("file_type", fileList.get(i).getFileType());

                                // Unlike the first loop, this branch clears isWaitSkipEnd and
                                // skipTargetTime, so progress reports keep reaching the
                                // listener.
                                skipPlayFileTimeEnd = fileList.get(i).getStartTime();
                                // Here the stream starts at the file's own start rather than at
                                // seekTime. A reported position might then never come near
                                // seekTime, which is why waiting is switched off.
                                isWaitSkipEnd = false;
                                skipTargetTime = 0;

                                HSLog.d("Player debug seek 2 start ");
                                boolean hasLocal = false;
                                if (isLocalDevice()) {
                                    hasLocal = true;
                                    jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                    jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                }
                                notifyPlayTime(fileList.get(i).getStartTime(), fileList.get(i).getEndTime());

                                PlaybackTimeFlag playbackTimeFlag = new PlaybackTimeFlag();
                                //大于当前时间，应视为快进
                                if (seekTime > currentPlayTime) {
                                    playbackTimeFlag.action = 1;
                                    playbackTimeFlag.timeFlag = fileList.get(i).getStartTime();
                                } else {
                                    playbackTimeFlag.action = -1;
                                    playbackTimeFlag.timeFlag = currentPlayTime;
                                }
                                FrameQueue.getInstance().addPlaybackTimeClearFlag(getFtag(), playbackTimeFlag);

                                getMediaPlayer().flushCache();
                                HSLog.d("debug switch frame LSPlaybackPlayer seek addPlaybackTimeClearFlag 222");
                                needAdd = false;
                                LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
                                HSLog.d("debug switch frame Player debug seek 2 end ");
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Reached without a command when there are no files, when seekTime is at or
                    // after the end of every non-empty file, or when building the request throws.
                    // The FrameQueue still gets a flag, action 2 with seekTime, and the cache is
                    // still flushed.
                    if (needAdd) {
                        PlaybackTimeFlag playbackTimeFlag = new PlaybackTimeFlag();
                        playbackTimeFlag.action = 2;
                        playbackTimeFlag.timeFlag = seekTime;
                        FrameQueue.getInstance().addPlaybackTimeClearFlag(getFtag(), playbackTimeFlag);
                        getMediaPlayer().flushCache();
                        HSLog.d("debug switch frame LSPlaybackPlayer seek addPlaybackTimeClearFlag 333");
                    }
                }

            }
        }, 1);
    }

    /**
     * Used only by toPlay to resume at seekTime. The file search matches seek, but nothing goes to
     * FrameQueue, the cache is not flushed and isWaitSkipEnd is left alone. When seekTime is
     * inside a file, it sends a play command for seekTime through that file's end.
     */
    private void playToTime(long seekTime) {
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    List<TVideoFile> fileList = getVideoFile();
                    if (fileList != null && fileList.size() > 0) {
                        int channel = getDevice().hsPlayerDeviceChannel() - 1;
                        for (int i = 0; i < fileList.size(); i++) {

                            if (seekTime >= fileList.get(i).getStartTime() && seekTime < fileList.get(i).getEndTime() && seekTime != fileList.get(i).getEndTime()) {
                                nowPlayFileTimeStart = fileList.get(i).getStartTime();
                                nowPlayFileTimeEnd = fileList.get(i).getEndTime();

                                JSONObject jRequest = new JSONObject();

                                jRequest.put("cmd", "cmd_play_record_stream");
                                jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                jRequest.put("channel_id", channel);
                                jRequest.put("stream_id", getCurrentStream());
                                jRequest.put("time_zone", getTimeZoneOffset());
                                jRequest.put("start_time", seekTime);
                                jRequest.put("end_time", fileList.get(i).getEndTime());
                                jRequest.put("duration", 10);
                                jRequest.put("file_type", fileList.get(i).getFileType());

                                skipPlayFileTimeEnd = seekTime;

                                HSLog.d("Player debug seek  start ");
                                boolean hasLocal = false;
                                if (isLocalDevice()) {
                                    hasLocal = true;
                                    jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                    jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                }
                                notifyPlayTime(seekTime, fileList.get(i).getEndTime());
                                LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
                                HSLog.d("Player debug seek  end ");
                                return;
                            }
                        }
                        // When seekTime lies in a gap or before all files, the next non-empty file
                        // is requested from its start with a skip command, not a play command.
                        // Nothing is sent if seekTime is past every file.
                        for (int i = 0; i < fileList.size(); i++) {
                            if (seekTime <= fileList.get(i).getStartTime() && fileList.get(i).getStartTime() != fileList.get(i).getEndTime()) {
                                nowPlayFileTimeStart = fileList.get(i).getStartTime();
                                nowPlayFileTimeEnd = fileList.get(i).getEndTime();


                                JSONObject jRequest = new JSONObject();

                                jRequest.put("cmd", "cmd_skip_record_stream");
                                jRequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                                jRequest.put("channel_id", channel);
                                jRequest.put("stream_id", getCurrentStream());
                                jRequest.put("time_zone", getTimeZoneOffset());
                                jRequest.put("start_time", fileList.get(i).getStartTime());
                                jRequest.put("end_time", fileList.get(i).getEndTime());
                                jRequest.put("duration", 10);
                                jRequest.put("file_type", fileList.get(i).getFileType());

                                skipPlayFileTimeEnd = fileList.get(i).getStartTime();

                                HSLog.d("Player debug seek 2 start ");
                                boolean hasLocal = false;
                                if (isLocalDevice()) {
                                    hasLocal = true;
                                    jRequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                                    jRequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                                }

                                notifyPlayTime(fileList.get(i).getStartTime(), fileList.get(i).getEndTime());
                                LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jRequest.toString(), hasLocal ? 1 : 0);
                                HSLog.d("Player debug seek 2 end ");
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }


    /**
     * The paused state is set locally before the device confirms. Bit 8 (value 256) is ORed into
     * the status, so status 2 becomes 258. A later "pause_record" reply sets the same bit again,
     * or reports an error through postActionError.
     */
    @Override
    public void pause() {
        super.pause();
        int newStatus = (getStatus() | (1 << 8));
        changeStatus(newStatus);
        // An action 0 flag at currentPlayTime is queued to FrameQueue. The same time becomes
        // pauseTime, which rePlay seeks back to.
        PlaybackTimeFlag playbackTimeFlag = new PlaybackTimeFlag();
        playbackTimeFlag.action = 0;
        playbackTimeFlag.timeFlag = currentPlayTime;
        pauseTime = currentPlayTime;
        FrameQueue.getInstance().addPlaybackTimeClearFlag(getFtag(), playbackTimeFlag);

        // The pause command is posted to HsPlayerControl, so it goes out after the local status
        // change and the flag.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int channel = getDevice().hsPlayerDeviceChannel() - 1;
                    JSONObject jrequest = new JSONObject();
                    jrequest.put("cmd", "cmd_pause_record_stream");
                    jrequest.put("down_record_file_flag", 0);
                    jrequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jrequest.put("channel_id", channel);
                    jrequest.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    jrequest.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    jrequest.put("stream_id", getCurrentStream());
                    boolean hasLocal = false;

                    if (isLocalDevice()) {
                        hasLocal = true;
                        jrequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jrequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }
                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jrequest.toString(), hasLocal ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }


    /**
     * Clears bit 8 of the status, so 258 & ~256 gives 2, and asks FrameQueue to check this
     * stream's clear flag. It then sends the resume command. A successful "resume_record" reply
     * clears the same bit again.
     */
    @Override
    public void rePlay() {
        super.rePlay();
        int newStatus = (getStatus() & (~(1 << 8)));
        changeStatus(newStatus);
        FrameQueue.getInstance().checkPlaybackTimeClearFlag(getFtag());
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int channel = getDevice().hsPlayerDeviceChannel() - 1;
                    JSONObject jrequest = new JSONObject();
                    jrequest.put("cmd", "cmd_regain_record_stream");
                    jrequest.put("down_record_file_flag", 0);
                    jrequest.put("device_id", getDevice().hsPlayerDevicePlatformId());
                    jrequest.put("channel_id", channel);
                    jrequest.put("dev_username", getDevice().hsPlayerDeviceAccount());
                    jrequest.put("dev_passwd", getDevice().hsPlayerDevicePassword());
                    jrequest.put("stream_id", getCurrentStream());
                    boolean hasLocal = false;

                    if (isLocalDevice()) {
                        hasLocal = true;
                        jrequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jrequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }
                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jrequest.toString(), hasLocal ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);

        // Seek back to the paused position once playback has resumed
        new Thread(() -> {
            try {
                // The one-second sleep runs on a new thread so the caller is not blocked. seek
                // then posts its own work to HsPlayerControl, usually after the resume command
                // posted above, since that was queued about a second earlier. If a seek happened
                // after the pause, pauseTime holds that seek's target instead.
                Thread.sleep(1000);
                seek(pauseTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();


    }

    /**
     * The listener hears the new rate at once, before the device answers. If the device then
     * rejects it, currentRate is not rolled back; only postActionError is called.
     */
    @Override
    public void setRate(int rate) {
        super.setRate(rate);
        currentRequestRate = rate;
        currentRate = rate;
        if (getOnInfoListener() != null) {
            getOnInfoListener().rate(currentRate);
        }

        // For an external link URL no device command is sent. Only the local player's rate
        // changes, so no "variable_record" reply is expected and the flag stays false.
        if (!TextUtils.isEmpty(getExternalLinksUrl())) {
            setPlayerRateOnly(currentRate);
            return;
        }

        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is set inside the posted Runnable, just before sending. A reply can
                    // only arrive after the command goes out, so it cannot find the flag unset.
                    isShouldHandleChangeRateEvent = true;
                    int channel = getDevice().hsPlayerDeviceChannel() - 1;
                    JSONObject jrequest = new JSONObject();
                    jrequest.put("cmd", "cmd_change_frame_rate_times");
                    jrequest.put("channel_id", channel);
                    jrequest.put("channel", channel);
                    jrequest.put("frame_rate_times", currentRequestRate);
                    boolean hasLocal = false;

                    if (isLocalDevice()) {
                        hasLocal = true;
                        jrequest.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
                        jrequest.put("dev_local_port", getDevice().hsPlayerDevicePort());
                    }

                    // The decoder cache is flushed before the rate command is sent, so frames
                    // already buffered at the old rate are dropped.
                    getMediaPlayer().flushCache();
                    LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), jrequest.toString(), hasLocal ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);


    }

    @Override
    public boolean isPlayback() {
        return true;
    }

    /**
     * Groups the records by file type and adds up the duration (end minus start) of each group. It
     * returns the list of the type with the smallest total. For example, type 1 with [0,10000] and
     * [20000,25000] totals 15000, and type 2 with [0,3000] totals 3000, so the type 2 list is
     * returned. A null or empty input gives an empty list. The list returned is the same object
     * held in the map, so callers may sort it in place.
     */
    public static List<RecordTimeBean> getShortEventTime(List<RecordTimeBean> recordTimeBeans) {
        List<RecordTimeBean> mList = new ArrayList<>();
        if (recordTimeBeans != null) {
            Map<Integer, List<RecordTimeBean>> recordTimeBeanMap = new HashMap<>();
            Map<Integer, Long> sumDuration = new HashMap<>();
            for (RecordTimeBean recordTimeBean : recordTimeBeans) {
                if (recordTimeBeanMap.containsKey(recordTimeBean.getFileType())) {
                    List<RecordTimeBean> timeBeanList = recordTimeBeanMap.get(recordTimeBean.getFileType());
                    if (timeBeanList == null) {
                        timeBeanList = new ArrayList<>();
                    }
                    timeBeanList.add(recordTimeBean);

                    try {
                        long duration = recordTimeBean.getEndTime() - recordTimeBean.getStartTime();
                        if (sumDuration.get(recordTimeBean.getFileType()) == null) {
                            sumDuration.put(recordTimeBean.getFileType(), duration);
                        } else {
                            long value = sumDuration.get(recordTimeBean.getFileType());
                            sumDuration.put(recordTimeBean.getFileType(), value + duration);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    List<RecordTimeBean> timeBeanList = new ArrayList<>();
                    timeBeanList.add(recordTimeBean);
                    recordTimeBeanMap.put(recordTimeBean.getFileType(), timeBeanList);

                    sumDuration.put(recordTimeBean.getFileType(), (recordTimeBean.getEndTime() - recordTimeBean.getStartTime()));
                }


            }

            // Pick the file type with the smallest total duration
            int shortIndex = -1;
            // The first entry seeds the minimum. A later entry whose total is equal to or below
            // the current minimum replaces it, so for equal totals the winner depends on HashMap
            // iteration order.
            for (Map.Entry<Integer, Long> entry : sumDuration.entrySet()) {
                if (shortIndex < 0) {
                    shortIndex = entry.getKey();
                } else {
                    if (sumDuration.get(shortIndex) != null) {
                        long min = Math.min(sumDuration.get(shortIndex), entry.getValue());
                        if (min == entry.getValue()) {
                            shortIndex = entry.getKey();
                        }
                    }
                }


            }

            if (shortIndex >= 0) {
                mList = recordTimeBeanMap.get(shortIndex);
            }
        }
        return mList;
    }


    private void checkPlayPosition() {
        if (shouldCheckPlayPosition) {
            checkPlayPositionHandler.postDelayed(() -> {
                IjkMediaPlayer mediaPlayer = getMediaPlayer();
                if (mediaPlayer == null) {
                    return;
                }

                if (mediaPlayer.isPlaying()) {
                    long currentMS = mediaPlayer.getCurrentPosition();
                    List<TVideoFile> videoFiles = getVideoFile();
                    if (videoFiles != null) {
                        for (int i = 0; i < videoFiles.size(); i++) {
                        }
                    }
                }
                checkPlayPosition();
            }, 1000);
        }
    }

    /**
     * Handles two kinds of message: what 1 carries a JSON reply string from the device, and what 4
     * carries a progress time. Any other value is ignored. An exception inside the switch, such as
     * bad JSON, is printed and the message is dropped.
     */
    @Override
    public void onChildHandleMsg(Message msg) {
        if (msg != null) {
            try {
                switch (msg.what) {
                    case 1:
                        String replyText = (String) msg.obj;
                        JSONObject jsonObject = new JSONObject(replyText);
                        String type = jsonObject.optString("type");
                        String device_id = jsonObject.optString("device_id");
                        int channel = jsonObject.optInt("channel_id", 0);
                        int code = jsonObject.optInt("code", 0);
                        // Replies whose device_id or channel_id belong to another device or
                        // channel are ignored. channel_id defaults to 0 when it is missing.
                        if (device_id.equals(getDevice().hsPlayerDevicePlatformId()) && getChannel() == channel) {
                            if ("record_playing_percent".equals(type)) {
                                if (code == 0) {
                                    // On success, the stream id in the reply becomes the current
                                    // stream, defaulting to 1 when missing, and the listener is
                                    // told about it. Later commands send this stream id.
                                    setCurrentStream(jsonObject.optInt("stream_id", 1));
                                    if (getOnInfoListener() != null) {
                                        getOnInfoListener().liveCurrentStreamInfo(getCurrentStream());
                                    }
                                }

                            } else if ("record_search".equals(type)) {
                                // Parses the reply into a fresh result, which replaces any earlier
                                // one. getVideoFile and every later play or seek now use this file
                                // list.
                                searchTimeResult = new SearchTimeResult();
                                JniResponseBean jniResponseBean = new JniResponseBean();
                                jniResponseBean.getPaserResponse(replyText);
                                searchTimeResult.setResponse(jniResponseBean);

                                // In event-query mode the list is cut down to one record. This is
                                // the earliest, by start time, of the file type with the smallest
                                // total duration. getVideoFile will then return a single file.
                                if (isShouldQueryEventId()) {
                                    List<RecordTimeBean> recordTimeBeans = getShortEventTime(searchTimeResult.getResponse().getRecordTimes());
                                    if (recordTimeBeans != null && recordTimeBeans.size() > 0) {
                                        if (recordTimeBeans.size() > 1) {
                                            Collections.sort(recordTimeBeans, new Comparator<RecordTimeBean>() {
                                                @Override
                                                public int compare(RecordTimeBean o1, RecordTimeBean o2) {
                                                    if (o1 != null && o2 != null) {
                                                        return Long.compare(o1.getStartTime(), o2.getStartTime());
                                                    }
                                                    return 0;
                                                }
                                            });
                                        }
                                        jniResponseBean.setRecordTimes(Arrays.asList(recordTimeBeans.get(0)));
                                    }


                                }

                                HSLog.d("Player debug toPlay onChildHandleMsg searchTimeResult check");

                                // An empty record list reports play error 10022 and returns, so
                                // the listener never gets an empty file list.
                                if (searchTimeResult.getResponse().getRecordTimes().size() <= 0) {
                                    postPlayError(10022);
                                    return;
                                }

                                HSLog.d("Player debug toPlay onChildHandleMsg searchTimeResult toPlay ");
                                if (getOnInfoListener() != null) {
                                    // The listener gets the sorted TVideoFile list. This branch
                                    // does not start playback by itself.
                                    getOnInfoListener().playbackSearchRecordFiles(getVideoFile());
                                }
                            } else if ("file_end".equals(type)) {

                            } else if ("variable_record".equals(type)) {
                                // A "variable_record" reply is used only when this player's own
                                // rate request is waiting. A reply that arrives with no request
                                // pending changes nothing.
                                if (isShouldHandleChangeRateEvent) {
                                    isShouldHandleChangeRateEvent = false;
                                    if (code == 0) {
                                        currentRate = currentRequestRate;
                                        setPlayerRate(currentRate);
                                        if (getOnInfoListener() != null) {
                                            getOnInfoListener().rate(currentRate);
                                        }
                                    } else {
                                        postActionError(code);
                                    }
                                }
                            } else if ("pause_record".equals(type)) {
                                if (code == 0) {
                                    int newStatus = (getStatus() | (1 << 8));
                                    changeStatus(newStatus);
                                } else {
                                    postActionError(code);
                                }
                            } else if ("resume_record".equals(type)) {
                                if (code == 0) {
                                    int newStatus = (getStatus() & (~(1 << 8)));
                                    changeStatus(newStatus);
                                } else {
                                    postActionError(code);
                                }


                            }
                        }

                        break;
                    case 4:
                        // arg2 carries whole seconds. It is cast to long before
                        // multiplying, because 1700000000 * 1000 would overflow an int.
                        long nowPlaybackTime = (long) msg.arg2 * 1000;
                        HSLog.d("debug playback now time = " + nowPlaybackTime);
                        try {
                            // Every report moves both the resume point and the current position,
                            // so a later toPlay or pause uses the latest reported time.
                            skipPlayFileTimeEnd = nowPlaybackTime;
                            currentPlayTime = nowPlaybackTime;
                            // Waiting can end only once a report comes within 10 seconds of the
                            // target, and then only when the target is at or behind the report.
                            // For a target of 100000: a report of 50000 is too far and changes
                            // nothing. A report of 95000 is close, but still ahead of the target,
                            // so waiting continues. A report of 100000 ends the wait, and that
                            // report reaches the listener.
                            if (isWaitSkipEnd) {
                                if (Math.abs(skipTargetTime - nowPlaybackTime) <= 10 * 1000) {
                                    isWaitSkipEnd = skipTargetTime <= currentPlayTime ? false : true;
                                }
                            }
                            // Once no seek is pending, the target is cleared and each report goes
                            // to the listener as playback progress.
                            if (!isWaitSkipEnd) {
                                skipTargetTime = 0;
                                if (getOnInfoListener() != null) {
                                    getOnInfoListener().playbackProcess(nowPlaybackTime);
                                }
                            }


                        } catch (Exception ignored) {
                        }


                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    private void waitTime() {
        try {
            Thread.sleep(200);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The clear flag is checked before super.closeHook runs. The resume point is reset to 0, so
     * the next toPlay starts from the earliest file, and so is the position, so a seek of the next
     * stream keeps that stream's frames instead of judging them against the closed one's position.
     */
    @Override
    void closeHook() {
        FrameQueue.getInstance().checkPlaybackTimeClearFlag(getFtag());
        super.closeHook();
        // Any pending seek wait is dropped, so progress reports for the next stream are not held
        // back.
        isWaitSkipEnd = false;
        skipTargetTime = 0;
        skipPlayFileTimeEnd = 0;
        currentPlayTime = 0;
        // A rate reply arriving after close is ignored, because no request is marked as pending
        // any more.
        isShouldHandleChangeRateEvent = false;
    }


    private int setStreamNum(int hd, int bd, int fluency, int highppd) {

        this.fluency = fluency;
        this.bd = bd;
        this.hd = hd;
        this.highPpdCh = highppd;

        if (hd == 1 && bd == 0 && fluency == 0) {
            return 0;
        } else if (hd == 1 && bd == 1 && fluency == 0) {
            return 1;
        } else if (hd == 1 && bd == 1 && fluency == 1) {
            return 2;
        }

        return 1;
    }


    /**
     * Returns the device's playback time zone when there is a device. Otherwise it uses this
     * system's default zone plus daylight saving offset, converted from milliseconds to seconds.
     * For example, a zone 8 hours ahead with no daylight saving gives 28800000 / 1000 = 28800.
     */
    private int getTimeZoneOffset() {
        if (getDevice() == null) {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            return (calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET)) / 1000;
        }
        return getDevice().hsPlaybackTimeZone();
    }
}
