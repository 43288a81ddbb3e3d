package com.fenlenia.lsplat.btv.player.ls;

import android.os.Message;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hslog.HSLog;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live view of a device of the SDK's own protocol, with two-way talk, the NVR call and PTZ.
 */
public class LSLivePlayer extends BvPlayerIml {

    private final Object audioLock = new Object();

    // audio flags whose start task is posted and has not yet run
    private int pendingAudio;

    private JSONObject request(String cmd) throws JSONException {
        JSONObject request = new JSONObject();
        request.put("cmd", cmd);
        request.put("device_id", getDevice().hsPlayerDevicePlatformId());
        request.put("channel_id", getChannel());
        request.put("stream_id", getCurrentStream());
        request.put("dev_username", getDevice().hsPlayerDeviceAccount());
        request.put("dev_passwd", getDevice().hsPlayerDevicePassword());
        if (isLocalDevice()) {
            request.put("dev_local_ip", getDevice().hsPlayerDeviceIP());
            request.put("dev_local_port", getDevice().hsPlayerDevicePort());
        }
        return request;
    }

    private void send(JSONObject request) {
        LSPrivateProtocolIml.hsPlayerSendCmd(getDevice().hsPlayerDevicePlatformId(), request.toString(),
                isLocalDevice() ? 1 : 0);
    }

    @Override
    void sendPlayCmd() {
        try {
            send(request("cmd_play_real_stream"));
        } catch (JSONException e) {
            HSLog.d("LSLivePlayer sendPlayCmd " + e.getMessage());
        }
    }

    @Override
    void sendCloseCmdIml() {
        try {
            send(request("cmd_stop_real_stream"));
        } catch (JSONException e) {
            HSLog.d("LSLivePlayer sendCloseCmdIml " + e.getMessage());
        }
    }

    /**
     * The reply to the play command ("real_playing") tells the streams the channel offers; a failed one
     * stops the player with the device's code. A reply for another stream than the player's answers a
     * play command sent before the stream was switched, and is let go.
     */
    @Override
    public void onChildHandleMsg(Message msg) {
        if (msg.what != 1) {
            return;
        }
        try {
            JSONObject reply = new JSONObject((String) msg.obj);
            if (!reply.optString("device_id").equals(getDevice().hsPlayerDevicePlatformId())
                    || reply.optInt("channel_id") != getChannel()
                    || !"real_playing".equals(reply.optString("type"))
                    || reply.optInt("stream_id", getCurrentStream()) != getCurrentStream()) {
                return;
            }
            int code = reply.optInt("code");
            if (code != 0) {
                postPlayError(code);
                return;
            }
            // read once: the player may be released on another thread meanwhile
            OnInfoListener listener = getOnInfoListener();
            if (listener != null) {
                listener.liveStreamInfo(reply.optInt("fluency"), reply.optInt("bd"),
                        reply.optInt("hd"), reply.optInt("high_ppd_ch"));
                listener.liveCurrentStreamInfo(getCurrentStream());
            }
        } catch (JSONException e) {
            HSLog.d("LSLivePlayer reply not read " + e.getMessage());
        }
    }

    /**
     * Talk sends the phone's microphone to the channel: the SDK records and sends the audio itself.
     */
    @Override
    public void openTalk() {
        openAudio(0x20);
    }

    @Override
    public void stopTalk() {
        closeAudio(0x20);
    }

    /**
     * The NVR call talks to the NVR itself the same way.
     */
    @Override
    public void openNVRCall() {
        openAudio(0x80);
    }

    @Override
    public void stopNVRCall() {
        closeAudio(0x80);
    }

    private void openAudio(final int flag) {
        synchronized (audioLock) {
            pendingAudio |= flag;
        }
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                synchronized (audioLock) {
                    if ((pendingAudio & flag) == 0) {
                        return;
                    }
                    pendingAudio &= ~flag;
                    LSPrivateProtocolIml.hsPlayerStartAudioRecorder(getChannel());
                    if (LSPrivateProtocolIml.hsPlayerSendAudioData(getDevice().hsPlayerDevicePlatformId(), getChannel()) == 0) {
                        changeStatus(getStatus() | flag);
                    } else {
                        LSPrivateProtocolIml.hsPlayerStopAudioRecorder();
                        postActionError(10001);
                    }
                }
            }
        }, 1);
    }

    private void closeAudio(int flag) {
        synchronized (audioLock) {
            pendingAudio &= ~flag;
            if ((getStatus() & flag) == 0) {
                return;
            }
            LSPrivateProtocolIml.hsPlayerStopAudioRecorder();
            changeStatus(getStatus() & ~flag);
        }
    }

    /**
     * @param cmd   the direction or zoom, see HsMediaPlayerView.getScaleType
     * @param param 0 starts the movement, 1 stops it
     */
    @Override
    public void ptz(int cmd, int param) {
        try {
            JSONObject request = request("cmd_ptz_ctrl");
            request.put("ptz_cmd", cmd);
            request.put("ptz_param", param);
            send(request);
        } catch (JSONException e) {
            HSLog.d("LSLivePlayer ptz " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        closeAudio(0x20);
        closeAudio(0x80);
        super.stop();
    }
}
