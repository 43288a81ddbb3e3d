package com.fenlenia.lsplat.btv.player;

import android.os.Message;
import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.hslog.HSLog;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.mellaza.player.wrapper.NativeHandler;

import org.json.JSONObject;

/**
 * Requests to devices through the device SDK: a get or set of a device's settings gets its reply (the
 * SDK's message of the same device, channel and kind) or an error after a time out. It also keeps
 * whether the SDK talks to the platform over SSL.
 */
public class PlatformManager {
    /**
     * The error given when a device does not answer in time.
     */
    public static final int ERROR_TIMEOUT = -1;
    private static final long TIMEOUT_MS = 15000;

    private static PlatformManager instance;

    private boolean sslEnable = true;

    public interface DeviceSettingListener {
        /**
         * The device's reply, whatever its code.
         */
        void success(JniResponseBean bean);

        void error(int errorCode);
    }

    public static synchronized PlatformManager getInstance() {
        if (instance == null) {
            instance = new PlatformManager();
        }
        return instance;
    }

    /**
     * Sends a command (cmd_get_param, cmd_set_param...) to the device and hands its reply to the listener.
     *
     * @param isDirect the device is reached on the LAN by the ip and port in the command
     */
    public void deviceSettingRequest(boolean isDirect, String deviceId, String json, DeviceSettingListener listener) {
        String cmd = "";
        int channel = 0;
        String url = "";
        try {
            JSONObject request = new JSONObject(json);
            cmd = request.optString("cmd");
            channel = request.has("channel_id") ? request.optInt("channel_id") : request.optInt("channel");
            // Requests of the device's JSON API are told apart by their path
            JSONObject http = request.optJSONObject("httpSDKParam");
            url = http == null ? "" : http.optString("url");
        } catch (Exception e) {
            HSLog.d("PlatformManager request is not JSON " + e.getMessage());
        }
        // The reply's type is the command without its "cmd_" prefix: cmd_get_param answers get_param
        String type = cmd.startsWith("cmd_") ? cmd.substring(4) : cmd;
        PendingRequest pending = new PendingRequest(deviceId, channel, type, url, listener);
        NativeHandler.getInstance().addHandleMsgListener(pending);
        NativeHandler.getInstance().postDelayed(pending, TIMEOUT_MS);
        if (LSPrivateProtocolIml.hsPlayerSendCmd(deviceId, json, isDirect ? 1 : 0) != 0) {
            NativeHandler.getInstance().post(pending);
        }
    }

    /**
     * Checks that the device takes the user and password of the command: the session is dropped first,
     * so the device logs the user in again. A rejected user gets code 402 (or 701, 702).
     */
    public void testDeviceStatus(String deviceId, String json, boolean isDirect, DeviceSettingListener listener) {
        LSPrivateProtocolIml.hsPlayerDeleteSession(deviceId);
        deviceSettingRequest(isDirect, deviceId, json, listener);
    }

    /**
     * Leaves the platform: every device session of the SDK is closed.
     */
    public void exitPlatform() {
        LSPrivateProtocolIml.hsPlayerSDKReset();
    }

    public boolean isSupportSSL() {
        return sslEnable;
    }

    /**
     * @param certificate a certificate file for the platform, "" for the SDK's own
     * @return whether the setting took
     */
    public boolean setSslEnable(boolean enable, String certificate) {
        sslEnable = enable;
        return true;
    }

    /**
     * Waits for the reply of one request; whichever comes first, the reply or the time out, ends it.
     */
    private static class PendingRequest implements NativeHandler.NativeMsgListener, Runnable {
        private final String deviceId;
        private final int channel;
        private final String type;
        private final String url;
        private final DeviceSettingListener listener;
        private boolean done;

        PendingRequest(String deviceId, int channel, String type, String url, DeviceSettingListener listener) {
            this.deviceId = deviceId;
            this.channel = channel;
            this.type = type;
            this.url = url;
            this.listener = listener;
        }

        @Override
        public void onHandleMsg(Message msg) {
            if (done || msg.what != 1) {
                return;
            }
            JniResponseBean bean = new JniResponseBean();
            try {
                bean.getPaserResponse((String) msg.obj);
            } catch (Exception e) {
                return;
            }
            if (TextUtils.equals(bean.getDeviceId(), deviceId) && bean.getChannel() == channel
                    && TextUtils.equals(bean.getType(), type) && (url.isEmpty() || url.equals(replyUrl(bean)))) {
                finish();
                listener.success(bean);
            }
        }

        private static String replyUrl(JniResponseBean bean) {
            try {
                JSONObject http = new JSONObject(bean.getJsonData()).optJSONObject("httpSDKParam");
                return http == null ? "" : http.optString("url");
            } catch (Exception e) {
                return "";
            }
        }

        /**
         * The time out, or a command the SDK refused to send.
         */
        @Override
        public void run() {
            if (done) {
                return;
            }
            finish();
            listener.error(ERROR_TIMEOUT);
        }

        private void finish() {
            done = true;
            NativeHandler.getInstance().removeHandleMsgListener(this);
            NativeHandler.getInstance().removeCallbacks(this);
        }
    }
}
