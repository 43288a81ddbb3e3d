/*
 * Drives live preview of a camera device through the SDK's LVLivePlayer, and adds two-way talk,
 * NVR calls, stream-quality switching and PTZ control on top of the PlayerIml base. start()
 * fetches the device's properties, then builds a fresh player inside a Runnable posted to
 * HsPlayerControl. The player listener passes first-frame, size and error events back to the base
 * class listeners. The properties reply fills suportOperation, which gates talk and PTZ and tracks
 * the current stream; when openTalk has set isGetNvrAudioInfo, the same reply builds the NVR-type
 * intercom instead. Flag bits in the status word (0x10 sound, 0x20 talk, 0x40 record, 0x80 NVR
 * call) are set and cleared by the matching methods, while the whole values 1, 2, 4 and 8 replace
 * the status on stop, connect, first frame and release.
 */
package com.fenlenia.lsplat.iot.play;

import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.LVLiveIntercom;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;
import com.aliyun.iotx.linkvisual.media.player.LVLivePlayer;
import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;
import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.hsplayer.IotIDevice;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.fenlenia.lsplat.iot.data.ActionTypeEnum;
import com.fenlenia.lsplat.iot.data.SuportOperation;
import com.fenlenia.lsplat.iot.linkvisual.IPCManager;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * @description: iot实时预览播放
 */
class IotLivePlayer extends PlayerIml {

    public static final int LV_DEVICE_VOL_OPEN = 8;
    public static final int LV_DEVICE_VOL_CLOSE = 0;

    //设备操作支持
    private static final String DEVICE_OPERATION_SURPORT = "PropertySupport";

    // 码流
    private static final String STREAM_VIDEO_QUALITY_MODEL_NAME = "StreamVideoQuality";

    //对讲音频能力值
    public static final String DEVICE_AUDIO = "AudioProperty";

    /**
     * Replaced by a new view on every play(), so callers should fetch getPlayView() again after
     * the posted build has run.
     */
    private MyIotTextureView myIotTextureView;
    /**
     * Created and replaced only inside the Runnable posted by play(), and set to null by release()
     * or after the restarts in onError give up.
     */
    private LVLivePlayer player = null;
    /**
     * Counts consecutive restarts done by the player error handler; it is reset to 0 after the
     * fourth error gives up and on release().
     */
    private int currentConnectSize = 0;

    //判断是否是NVR,如果是NVR获取视频通话配置并开启视频通话
    private boolean isGetNvrAudioInfo = false;
    //设备支持操作
    private SuportOperation suportOperation;
    //开启视频通话
    private LVLiveIntercom liveIntercomV2 = null;
    //nvr视频通话
    private LVLiveIntercom nvrLiveIntercomV2 = null;

    IotLivePlayer() { }

    @Override
    public View getPlayView() {
        // Returns the view made by the latest completed play() build, or null before the first one
        // has run.
        return myIotTextureView;
    }

    @Override
    public void start() {
        // Without a device there is no platform id to query or play, so nothing happens.
        if (getDevice() == null) return;
        // Capabilities and the current stream are refreshed on every start; the reply arrives
        // asynchronously and fills suportOperation.
        getProperties();
        // A running player is torn down synchronously here: sound and recording are cleared first
        // while the player still exists, then the status is reset to 1 and the player released
        // before a new one is built.
        if (player != null) {
            if (isSoundOn()) {
                switchSoundOff();
            }
            if (isRecording()) {
                stopRecord();
            }
            changeStatus(1);
            player.release();
            player = null;
        }
        // play() creates the new player later inside a posted Runnable, so the player field stays
        // null between here and that run.
        play();
    }

    @Override
    public void start(long time) {

    }

    @Override
    public void stop() {
        // Nothing to stop before play() has built a player.
        if (player == null) return;

        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isRecording()) {
            stopRecord();
        }
        // Talk state is read before changeStatus(1) overwrites the status word, so the posted
        // Runnable acts on the state as it was before the reset.
        final boolean talking = isTalking();
        final boolean nvrTalking = isNVRTalking();
        changeStatus(1);

        // Intercom stop and release and player.stop() run inside the posted Runnable; the player
        // object is not released here, and start() releases it before building a new one.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (talking && null != liveIntercomV2) {
                    liveIntercomV2.stop();
                    liveIntercomV2.release();
                    liveIntercomV2 = null;
                }

                if (nvrTalking && null != nvrLiveIntercomV2) {
                    nvrLiveIntercomV2.stop();
                    nvrLiveIntercomV2.release();
                    nvrLiveIntercomV2 = null;
                }

                if (null != player) player.stop();
            }
        }, 1);
    }

    @Override
    public void pause() {

    }

    @Override
    public void setRate(int rate) {

    }

    @Override
    public void rePlay() {

    }

    @Override
    public void seek(long time) {

    }

    @Override
    public void takePhoto(File saveFile) {
        // The snapshot is written to the file's absolute path; with no player the call is skipped.
        if (null != player)
            player.snapShotToFile(saveFile.getAbsolutePath());
    }

    @Override
    public void startRecord(File saveFile) {
        if (player == null) return;
        // Bit 0x40 marks recording; stopRecord() clears it.
        player.startRecordingContent(saveFile.getAbsolutePath());
        changeStatus(getStatus() | 0x40);
    }

    @Override
    public void stopRecord() {
        player.stopRecordingContent();
        // Clears only 0x40, e.g. status 0x54 becomes 0x14.
        changeStatus(getStatus() & ~0x40);
    }

    @Override
    public void switchSoundOn() {
        if (player == null) return;
        // Unmuting plus audioFocus() makes the live audio audible; bit 0x10 records that sound is
        // on.
        player.mute(false);
        player.audioFocus();
        changeStatus(getStatus() | 0x10);
    }

    @Override
    public void switchSoundOff() {
        if (player == null) return;
        // Mutes the player and clears bit 0x10, e.g. status 0x14 becomes 0x04.
        player.mute(true);
        changeStatus(getStatus() & ~0x10);
    }

    @Override
    public void openTalk() {
        // Talk is only started once the player has reached STATE_READY; otherwise the call returns
        // with no error report.
        if (player.getPlayerState() != LVPlayerState.STATE_READY) {
            return;
        }
        // Devices whose PropertySupport lacked voiceIntercomSupport = 1, or whose properties have
        // not arrived yet, get error 10021 and a cleared talk bit.
        if (null == suportOperation || suportOperation.getVoiceIntercomSupport() != 1) {
            changeStatus(getStatus() & ~0x20);
            if (null != getOnErrorListener()) getOnErrorListener().onError(this, 0, 10021);
            return;
        }
        // An existing intercom means talk is already open, so a repeated call does nothing.
        if (null == liveIntercomV2) {
            HSLog.d("debug IotLivePlay openTalk devType = " + getDevice().hsPlayerDeviceType());
            // Bit 2 of the device type selects the NVR path: the intercom is built in the
            // getProperties reply once the device's AudioProperty tells which codec to use.
            if ((getDevice().hsPlayerDeviceType() & 2) > 0) {
                HSLog.d("debug IotLivePlay openTalk devType is NVR IPC");
                this.isGetNvrAudioInfo = true;
                getProperties();
                return;
            }
            // The mute state at open time is captured so onRecorderEnd can restore it when talk
            // ends.
            final boolean isMute = player.isMute();
            HSLog.d("debug IotLivePlay openTalk devType is IPC isMute = " + isMute);
            // Devices without bit 2 set use mono 8 kHz G.711 A-law in DoubleTalkWithLive mode.
            liveIntercomV2 = new LVLiveIntercom(HsPlayerControl.getInstance().getApplicationContext(), AudioParams.AUDIOPARAM_MONO_8K_G711A);
            liveIntercomV2.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalkWithLive);
            liveIntercomV2.setLiveIntercomListener(new ILVLiveIntercomListener() {
                // 0 until talk is ready, then 1 if sound was on when openTalk ran and 2 if the
                // player was muted.
                int mkMuteStatus = 0;

                @Override
                public void onRecorderStart() {
                }

                @Override
                public void onRecorderEnd() {
                    // Clears 0x20, then restores the pre-talk sound: mkMuteStatus 1 turns sound
                    // back on, while 2 or 0 (talk never became ready) mutes the player.
                    changeStatus(getStatus() & ~0x20);
                    if (mkMuteStatus == 1) {
                        if (!isSoundOn()) {
                            switchSoundOn();
                        }
                        return;
                    }
                    switchSoundOff();
                }

                @Override
                public void onRecorderVolume(int vol) {

                }

                @Override
                public void onTalkReady() {
                    // The intercom is muted and the player's sound switched on, so live audio
                    // plays during talk; bit 0x20 marks talk as open.
                    liveIntercomV2.mute(true);
                    mkMuteStatus = isMute ? 2 : 1;
                    int status = getStatus();
                    status |= 0x20;
                    changeStatus(status);
                    switchSoundOn();
                }

                @Override
                public void onError(LVLiveIntercomError lvLiveIntercomError) {
                    HSLog.d("debug IotLivePlay code:" + lvLiveIntercomError.getCode() + " msg:" + lvLiveIntercomError.getMessage());
                    // Errors clear the talk bit and reach the error listener as code 10001.
                    int status = getStatus();
                    status &= ~0x20;
                    changeStatus(status);

                    if (null != getOnErrorListener())
                        getOnErrorListener().onError(IotLivePlayer.this, 0, 10001);
                }
            });
            player.audioFocus();
            // Talk is started against the device's platform id, the same id the live stream uses.
            liveIntercomV2.start(getDevice().hsPlayerDevicePlatformId());
        }
    }

    @Override
    public void stopTalk() {
        // The intercom is stopped, released and cleared so a later openTalk builds a new one; bit
        // 0x20 is cleared even when no intercom existed.
        if (null != liveIntercomV2) {
            liveIntercomV2.stop();
            liveIntercomV2.release();
            liveIntercomV2 = null;
        }
        changeStatus(getStatus() & ~0x20);
    }

    @Override
    public void openNVRCall() {
        // An existing NVR intercom is reused and started again; a new one uses G.711 A-law in
        // DoubleTalk mode.
        if (null == nvrLiveIntercomV2) {
            final boolean isMute = player.isMute();
            nvrLiveIntercomV2 = new LVLiveIntercom(HsPlayerControl.getInstance().getApplicationContext(), AudioParams.AUDIOPARAM_MONO_8K_G711A);
            nvrLiveIntercomV2.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalk);
            nvrLiveIntercomV2.setLiveIntercomListener(new ILVLiveIntercomListener() {
                // Set in onTalkReady to 0 if the player was muted when the call opened and to 100
                // otherwise.
                float volumeSize = 0;

                @Override
                public void onRecorderStart() {
                }

                @Override
                public void onRecorderEnd() {
                    // The following switchSoundOn or switchSoundOff sets the final mute state,
                    // leaving sound on only if it was on before the call.
                    player.mute(volumeSize > 0);
                    int status = getStatus();
                    status &= ~0x80;
                    changeStatus(status);
                    if (volumeSize > 0)
                        switchSoundOn();
                    else
                        switchSoundOff();
                }

                @Override
                public void onRecorderVolume(int vol) {

                }

                @Override
                public void onTalkReady() {
                    // Bit 0x80 marks the NVR call; sound is switched on for the call whatever the
                    // captured mute state.
                    volumeSize = isMute ? 0 : 100;
                    int status = getStatus();
                    status |= 0x80;
                    changeStatus(status);
                    switchSoundOn();
                }

                @Override
                public void onError(LVLiveIntercomError lvLiveIntercomError) {
                    HSLog.d("debug IotLivePlay code:" + lvLiveIntercomError.getCode() + " msg:" + lvLiveIntercomError.getMessage());
                    // Errors clear bit 0x80 and report code 10001.
                    int status = getStatus();
                    status &= ~0x80;
                    changeStatus(status);

                    if (null != getOnErrorListener())
                        getOnErrorListener().onError(IotLivePlayer.this, 0, 10001);
                }
            });

        }
        // getDevice() must be an IotIDevice here, since the cast supplies the NVR platform id,
        // which the call targets instead of the camera's id.
        nvrLiveIntercomV2.start(((IotIDevice) getDevice()).hsPlayerDeviceNvrPlatformId());
    }

    @Override
    public void stopNVRCall() {
        // Same teardown as stopTalk, but for the NVR intercom and bit 0x80.
        if (null != nvrLiveIntercomV2) {
            nvrLiveIntercomV2.stop();
            nvrLiveIntercomV2.release();
            nvrLiveIntercomV2 = null;
        }
        changeStatus(getStatus() & ~0x80);
    }

    @Override
    public void ptz(int ptzType, int operation) {
        // PTZ needs ptzSupport = 1 in the parsed PropertySupport; otherwise error 10021 is
        // reported and no command is sent.
        if (null == suportOperation || suportOperation.getPtzSupport() != 1) {
            if (null != getOnErrorListener())
                getOnErrorListener().onError(IotLivePlayer.this, 0, 10021);
            return;
        }
        // ptzType picks the motion and operation picks start (0) or stop (1).
        lvDevicePtz(ptzType, operation);
    }

    @Override
    public void release() {
        // Nothing happens before play() has built a player.
        if (player == null) return;

        if (isSoundOn()) {
            switchSoundOff();
        }
        if (isRecording()) {
            stopRecord();
        }
        // Resetting the retry counter lets a later play() get its full three restarts.
        currentConnectSize = 0;

        // Status 8 replaces the whole word, dropping any talk or NVR call bits, before the posted
        // Runnable releases both intercoms and the player.
        changeStatus(8);
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (null != liveIntercomV2) {
                    liveIntercomV2.release();
                    liveIntercomV2 = null;
                }
                if (null != nvrLiveIntercomV2) {
                    nvrLiveIntercomV2.release();
                    nvrLiveIntercomV2 = null;
                }
                if (null != player) {
                    player.release();
                    player = null;
                }
            }
        }, 1);
    }

    //播放视频
    private void play() {

        // The whole build runs in a Runnable posted to HsPlayerControl, so the new player and view
        // exist only after it runs.
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Releases any player left from an earlier build before the field is overwritten.
                if (null != player) player.release();
                player = new LVLivePlayer(HsPlayerControl.getInstance().getApplicationContext());
                // The player starts muted; switchSoundOn() unmutes it.
                player.mute(true);
                myIotTextureView = new MyIotTextureView(HsPlayerControl.getInstance().getApplicationContext());
                player.setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode.LV_ALWAYS_BLACK);
                player.setDecoderStrategy(LVDecoderStrategy.LV_DECODER_STRATEGY_HARDWARE_FIRST);
                // Scaling mode 1 from the base class selects FILL; any other value selects FIT.
                player.setVideoScalingMode(getVideoScalingMode() == 1 ? LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FILL : LVVideoScalingMode.LV_VIDEO_SCALING_MODE_FIT);
                // The SDK's own reconnect count is separate from the three restarts done in
                // onError below.
                player.setReconnectCount(3);
                player.setTextureView(myIotTextureView);
                player.setPlayerListener(new ILVPlayerListener() {
                    @Override
                    public void onPlayerStateChange(LVPlayerState lvPlayerState) {

                    }

                    @Override
                    public void onError(LVPlayerError lvPlayerError) {
                        HSLog.d("debug iot play search record realPlay PlayerException e = " + (lvPlayerError == null ? "null" : lvPlayerError.getMessage()));

                        // Up to three restarts: errors 1 to 3 raise the counter to 1, 2 and 3 and
                        // restart the major stream with status 2; the fourth error, seen with
                        // counter 3, resets it, releases the player and reports (-1, 0).
                        if (currentConnectSize < 3) {
                            currentConnectSize++;
                            player.stop();
                            changeStatus(2);
                            player.setLiveDataSource(getDevice().hsPlayerDevicePlatformId(), LVStreamType.LV_STREAM_TYPE_MAJOR);
                            player.start();
                        } else {
                            currentConnectSize = 0;
                            player.stop();
                            player.release();
                            player = null;
                            if (null != getOnErrorListener())
                                getOnErrorListener().onError(IotLivePlayer.this, -1, 0);
                        }
                    }

                    @Override
                    public void onRenderedFirstFrame(int i) {
                        HSLog.d("debug iot play search record realPlay onRenderedFirstFrame ");
                        // Status 4 replaces the connecting value 2 once video is on screen.
                        changeStatus(4);
                        if (null != getOnRenderedFirstFrameListener())
                            getOnRenderedFirstFrameListener().onRenderedFirstFrame();
                    }


                    @Override
                    public void onVideoSizeChanged(int width, int height) {
                        HSLog.d("debug iot play search record realPlay onVideoSizeChanged width = %d , height = %d", width, height);
                        // The size is stored in the base class fields before the listener is told.
                        IotLivePlayer.this.width = width;
                        IotLivePlayer.this.height = height;

                        if (null != getOnVideoSizeChangedListener())
                            getOnVideoSizeChangedListener().onVideoSizeChanged(IotLivePlayer.this, width, height);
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
                // Status 2 is set before start(); the major stream of the device's platform id is
                // requested whatever quality the device has set.
                changeStatus(2);
                player.setLiveDataSource(getDevice().hsPlayerDevicePlatformId(), LVStreamType.LV_STREAM_TYPE_MAJOR);
                player.start();
            }
        }, 3);
    }

    //切换码流
    @Override
    public void switchStream(int streamIndex) {
        // Only stream indexes 0 to 3 are accepted; other values are ignored.
        if (!(streamIndex >= 0 && streamIndex <= 3)) return;
        // The request is sent when the index differs from the known current stream, or when no
        // properties have arrived yet; e.g. with current 1, a request for 1 does nothing and a
        // request for 2 sends StreamVideoQuality = 2.
        if (null == suportOperation || suportOperation.getCurrentStream() != streamIndex) {
            // Sound and recording are stopped and the talk bit cleared before the request goes
            // out.
            if (isSoundOn()) {
                switchSoundOff();
            }
            if (isRecording()) {
                stopRecord();
            }

            if (isTalking()) {
                changeStatus(getStatus() & ~0x20);
            }
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put(STREAM_VIDEO_QUALITY_MODEL_NAME, streamIndex);
            IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).setProperties(properties, new IPanelCallback() {
                @Override
                public void onComplete(boolean success, Object result) {
                    // The new index is stored and reported only on success and only when
                    // suportOperation exists; otherwise the result is just logged.
                    if (success && suportOperation != null) {
                        suportOperation.setCurrentStream(streamIndex);
                        if (null != getOnInfoListener())
                            getOnInfoListener().liveCurrentStreamInfo(streamIndex);
                    }
                    HSLog.d("debug IotLivePlay lvChangeStream result is " + result);
                }
            });
        }
    }

    /**
     * Speed passed with every PTZ command.
     */
    private final int DEFAULT_STEP = 5;

    //获取设备特征值
    public void getProperties() {
        // Requests all device properties; the reply is a JSON string used only when it has code
        // 200 and a data object, where each property sits under its name with its payload in
        // value.
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).getProperties(new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                if (success && result != null && !"".equals(String.valueOf(result))) {
                    JSONObject responseObject = JSONObject.parseObject(String.valueOf(result));
                    if (responseObject.containsKey("code") && responseObject.getInteger("code") == 200) {
                        HSLog.d("debug IotLivePlay getProperties response = " + responseObject.toJSONString());
                        if (responseObject.containsKey("data")) {
                            try {
                                JSONObject jsonObject = responseObject.getJSONObject("data");
                                // When openTalk set the flag, this reply builds the NVR-type
                                // intercom; the flag is cleared first, and the return below skips
                                // capability and stream parsing for this reply.
                                if (isGetNvrAudioInfo) {
                                    isGetNvrAudioInfo = false;
                                    AudioProperty audioProperty = null;
                                    if (jsonObject.containsKey(DEVICE_AUDIO)) {
                                        JSONObject audioObject = jsonObject.getJSONObject(DEVICE_AUDIO);
                                        if (audioObject.containsKey("value")) {
                                            audioProperty = JSON.parseObject(audioObject.getString("value"), AudioProperty.class);
                                        }
                                    }
                                    // The codec is chosen by a case-insensitive substring match on
                                    // audioEncode, checked in the order g711a, g711u, aac, pcm;
                                    // e.g. "G711U" lowercases to "g711u" and picks G.711 mu-law,
                                    // while a missing or unmatched value keeps G.711 A-law.
                                    AudioParams audioParams = AudioParams.AUDIOPARAM_MONO_8K_G711A;
                                    if (null != audioProperty) {
                                        String mode = audioProperty.getAudioEncode();
                                        if (null != mode) {
                                            if (mode.toLowerCase(Locale.US).contains("g711a")) {
                                                audioParams = AudioParams.AUDIOPARAM_MONO_8K_G711A;
                                            } else if (mode.toLowerCase(Locale.US).contains("g711u")) {
                                                audioParams = AudioParams.AUDIOPARAM_MONO_8K_G711U;
                                            } else if (mode.toLowerCase(Locale.US).contains("aac")) {
                                                audioParams = AudioParams.AUDIOPARAM_MONO_8K_AAC_LC;
                                            } else if (mode.toLowerCase(Locale.US).contains("pcm")) {
                                                audioParams = AudioParams.AUDIOPARAM_MONO_8K_PCM;
                                            }
                                        }
                                    }
                                    // Same DoubleTalkWithLive setup as openTalk, but sound is
                                    // restored through volumeSize (0 if muted when the reply
                                    // arrives, 100 otherwise).
                                    liveIntercomV2 = new LVLiveIntercom(HsPlayerControl.getInstance().getApplicationContext(), audioParams);
                                    liveIntercomV2.setLiveIntercomMode(LVLiveIntercomMode.DoubleTalkWithLive);
                                    // The mute state is read when the reply arrives, not when
                                    // openTalk ran.
                                    final boolean isMute = player.isMute();
                                    liveIntercomV2.setLiveIntercomListener(new ILVLiveIntercomListener() {
                                        float volumeSize = 0;

                                        @Override
                                        public void onRecorderStart() {
                                        }

                                        @Override
                                        public void onRecorderEnd() {
                                            int status = getStatus();
                                            status &= ~0x20;
                                            changeStatus(status);
                                            if (volumeSize > 0)
                                                switchSoundOn();
                                            else
                                                switchSoundOff();
                                        }

                                        @Override
                                        public void onRecorderVolume(int vol) {

                                        }

                                        @Override
                                        public void onTalkReady() {
                                            liveIntercomV2.mute(true);
                                            volumeSize = isMute ? 0 : 100;
                                            int status = getStatus();
                                            status |= 0x20;
                                            changeStatus(status);
                                            switchSoundOn();
                                        }

                                        @Override
                                        public void onError(LVLiveIntercomError lvLiveIntercomError) {
                                            HSLog.d("debug IotLivePlay code:" + lvLiveIntercomError.getCode() + " msg:" + lvLiveIntercomError.getMessage());
                                            int status = getStatus();
                                            status &= ~0x20;
                                            changeStatus(status);

                                            if (null != getOnErrorListener())
                                                getOnErrorListener().onError(IotLivePlayer.this, 0, 10001);
                                        }
                                    });
                                    player.audioFocus();
                                    liveIntercomV2.start(getDevice().hsPlayerDevicePlatformId());
                                    return;
                                }

                                // PropertySupport's value is itself a JSON string, parsed into a
                                // new SuportOperation that replaces the previous one;
                                // liveStreamInfo reports 1 for stream switching when
                                // streamVideoSupport is 1, else 0.
                                if (jsonObject.containsKey(DEVICE_OPERATION_SURPORT)) {                        //设备的视频流，云台能力值
                                    JSONObject supportObject = jsonObject.getJSONObject(DEVICE_OPERATION_SURPORT);
                                    if (supportObject.containsKey("value")) {
                                        String obj = supportObject.getString("value");
                                        HSLog.d("debug IotLivePlay CurrentStream = " + obj);
                                        suportOperation = JSON.parseObject(obj, SuportOperation.class);
                                        if (null != getOnInfoListener())
                                            getOnInfoListener().liveStreamInfo(suportOperation.getStreamVideoSupport() == 1 ? 1 : 0,
                                                    1, 1, 0);
                                    }
                                }

                                // Parsed after PropertySupport, so the current stream is applied
                                // to the newly parsed object; if PropertySupport is absent, a
                                // blank SuportOperation is created to hold it.
                                if (jsonObject.containsKey(STREAM_VIDEO_QUALITY_MODEL_NAME)) {              //当前码流
                                    JSONObject supportObject = jsonObject.getJSONObject(STREAM_VIDEO_QUALITY_MODEL_NAME);
                                    if (supportObject.containsKey("value")) {
                                        int stream = supportObject.getInteger("value");
                                        HSLog.d("debug IotLivePlay CurrentStream = " + stream);
                                        if (suportOperation == null) suportOperation = new SuportOperation();
                                        suportOperation.setCurrentStream(stream);
                                        if (null != getOnInfoListener()) getOnInfoListener().liveCurrentStreamInfo(stream);

                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps operCode 0 to 5 to zoom wide, zoom tele, up, down, left and right, and lvEventId 0 or 1
     * to the start or stop code of that motion; any other value sends nothing, and each command
     * uses DEFAULT_STEP as speed.
     */
    private void lvDevicePtz(int operCode, int lvEventId) {
        switch (operCode) {
            case 0:
                if (lvEventId == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_START_LSP.getCode(), DEFAULT_STEP);
                } else if (lvEventId == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMWIDE_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 1:
                if (lvEventId == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_START_LSP.getCode(), DEFAULT_STEP);
                } else if (lvEventId == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_ZOOMTELE_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 2:
                /*向上*/
                if (lvEventId == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_START_LSP.getCode(), DEFAULT_STEP);
                } else if (lvEventId == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_UP_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 3:
                /*向下*/
                if (lvEventId == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_START_LSP.getCode(), DEFAULT_STEP);
                } else if (lvEventId == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_DOWN_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 4:
                /*向左*/
                if (lvEventId == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_START_LSP.getCode(), DEFAULT_STEP);
                } else if (lvEventId == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_LEFT_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
            case 5:
                /*向右*/
                if (lvEventId == 0) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_START_LSP.getCode(), DEFAULT_STEP);
                } else if (lvEventId == 1) {
                    PTZActionControl(ActionTypeEnum.ALI_PTZCONTROLTYPE_RIGHT_STOP_LSP.getCode(), DEFAULT_STEP);
                }
                break;
        }
    }

    /**
     * ptz控制
     *
     * @param operationType 操作类型
     * @param speed         速度
     */
    public void PTZActionControl(int operationType, int speed) {
        // Sends the command to the device's platform id; the reply is only logged.
        IPCManager.getInstance().getDevice(getDevice().hsPlayerDevicePlatformId()).PTZActionControl(operationType, speed, new IPanelCallback() {
            @Override
            public void onComplete(boolean success, Object result) {
                HSLog.d("debug IotLivePlay PTZActionControl ptz is over " + success);
            }
        });
    }

}
