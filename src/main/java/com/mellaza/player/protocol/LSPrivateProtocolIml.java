/*
 * Bridges Java to the native player libraries, which the static initializer loads when the class
 * is first initialized. Static native methods cover login, JSON commands, talk audio, Wi-Fi setup,
 * local search, SDK logging and reset. Static Java methods take incoming bytes: command messages
 * and smart events become android Message objects posted through NativeHandler's singleton, and
 * frames become FramePacket objects written to FrameQueue's singleton. Outgoing commands go
 * through hsPlayerSendCmd, which rewrites a username marker before the native send.
 */
package com.mellaza.player.protocol;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenlenia.lsplat.hslog.HSLog;
import com.mellaza.player.wrapper.FramePacket;
import com.mellaza.player.wrapper.FrameQueue;
import com.mellaza.player.wrapper.NativeHandler;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 提供Native方法 sdk使用
 */
public class LSPrivateProtocolIml {

    /**
     * Created lazily by getInstance under the class lock, but the constructors are public, so
     * other instances can still be built directly.
     */
    private static LSPrivateProtocolIml instance;

    private final static Logger LOG = LoggerFactory.getLogger("NativeMediaPlayer");




    /**
     * 初始化 与设备建立连接
     *
     * @ deviceId 设备ID
     * @ channelId 通道ID
     * @ user 设备用户名
     * @ pwd 设备密码
     * @ ip 设备IP
     * @ port 端口号
     */
    public static native int hsPlayerLogin(String deviceId, int channelId, String user, String pwd, String ip, int port);

    /**
     * 发送json命令
     *
     * @ deviceId 设备ID
     * @ json json命令
     * @ channelId 通道ID
     */
    public static native int hsPlayerSendCmdIml(String deviceId, String json, int channelId);


    /**
     * 发送语音
     *
     * @ deviceId 设备ID
     * @ channelId 通道ID
     * @ data 数据
     * @ data_len 数据长度
     */
    public static native int hsPlayerTalkAudio(String deviceId, int channelId, byte[] data, int data_len);


    /**
     * 发送语音包
     *
     * @ deviceId 设备ID
     * @ channelId 通道ID
     */
    public static native int hsPlayerSendAudioData(String deviceId, int channelId);

    /**
     * 开始发送语音包
     *
     * @ channelId 通道ID
     */
    public static native int hsPlayerStartAudioRecorder(int channelId);

    /**
     * 停止发送语音包
     */
    public static native int hsPlayerStopAudioRecorder();


    /**
     * 清空Session，
     *
     * @ device_id 设备ID
     */
    public static native int hsPlayerDeleteSession(String device_id);

    /**
     * 設置wifi信息 与设备建立连接
     *
     * @ deviceId 设备ID
     * @ ssid 名称
     * @ pwd 密码
     * @ encryptType 加密类型
     * @ region 区域
     * @ type 设备种类
     */
    public static native int hsPlayerSendWifiInfo(String deviceId, String ssid, String pwd, String encryptType, String region, char type);

    public static native void hsPlayerLogEnable(int log_level);

    /**
     * 设置SDK日志文件
     *
     * @ file_path 文件路径
     */
    public static native int hsPlayerSetSDKLogFile(String file_path);

    /**
     * 关闭SDK日志文件
     */
    public static native int hsPlayerCloseSDKLogFile();

    /**
     * 判断是否是64位 判断so库 64位
     */
    public static native int hsPlayerCheck64();

    /**
     * Resets the SDK: every session and stream is dropped.
     */
    public static native int hsPlayerSDKReset();

    public static int isCanShowLog = 0;

    static {
        try {
            // Both libraries load during class initialization, so the first use of any member of
            // this class triggers them before a native method can run.
            System.loadLibrary("LsClientSdk");
            System.loadLibrary("hsCloudSdk");
        } catch (Exception e) {

        }
    }

    /**
     * 是否支持smart
     */
    public static boolean shouldSupportSmartPlay = true;

    /**
     * For example, a dev_username of "admin[sdk_encrypt]" reaches the native layer as "admin" with
     * pwd_encrypt set to 1.
     */
    public static int hsPlayerSendCmd(String device_id, String json, int channel) {
        //处理用户名中的加密标记
        json = encodePassword(json);
        return hsPlayerSendCmdIml(device_id, json, channel);
    }

    /**
     * 去掉用户名中的 [sdk_encrypt] 标记，并设置 pwd_encrypt
     */
    private static String encodePassword(String json) {
        // Any exception while parsing or editing, such as text that is not a JSON object, falls
        // through and the original string is sent unchanged.
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("dev_username")) {
                String name = jsonObject.optString("dev_username");
                // Only a username carrying the marker is rewritten; any other input is returned as
                // the exact original string rather than re-serialized.
                if (!TextUtils.isEmpty(name) && name.contains("[sdk_encrypt]")) {
                    // Every occurrence of the marker is removed, not just the first.
                    name = name.replace("[sdk_encrypt]", "");
                    jsonObject.put("dev_username", name);
                    jsonObject.put("pwd_encrypt", 1);
                    return jsonObject.toString();
                }
            }
        } catch (Exception e) {
        }
        return json;
    }


    /**
     * 扫描本地设备 search
     */
    public native static String hsPlayerSearch();

    public static String searchLocalDevice() {
        // The result is read before the search state is deleted, and the delete runs whatever the
        // search returned.
        String re = hsPlayerSearch();
        hsPlayerDeleteSearch();
        return re;
    }

    /**
     * 扫描本地设备 delete search
     */
    public native static int hsPlayerDeleteSearch();


    /**
     * 接收转发消息
     *
     * @param buff 消息数据
     */
    public static void hsPlayerReceiveMessageSmartEvent(String device_id, int channel, byte[] buff) {
        //转成字符串
        String msg = new String(buff, StandardCharsets.UTF_8);
        HSLog.d("HS_BITDOG_JAVA hsPlayerReceiveMessageSmartEvent msg = " + msg);
        try {
            Message message = Message.obtain();
            // What code 13 marks smart events, while plain command messages use 1, so the handler
            // can tell the two apart.
            message.what = 13;

            // Drops anything after the last closing brace, for example "{\"a\":1}xyz" becomes
            // "{\"a\":1}".
            msg = extractJson(msg);
            HSLog.d("HS_BITDOG_JAVA hsPlayerReceiveMessageSmartEvent extractJson msg = " + msg);
            // Empty text after trimming is ignored and nothing is posted.
            if (TextUtils.isEmpty(msg)) {
                return;
            }
            // Adding device_id and channel tags the event with its source, and put overwrites any
            // keys of the same name already in the payload.
            JSONObject obj = new JSONObject(msg);
            obj.put("device_id", device_id);
            obj.put("channel", channel);
            message.obj = obj.toString();
            NativeHandler.getInstance().sendMessage(message);
        } catch (Exception e) {
            // A payload that is not a JSON object is logged here and no message is posted.
            e.printStackTrace();
        }
    }

    public static String extractJson(String str) {
        if (str == null || str.isEmpty()) {
            return "";
        }

        int index = str.lastIndexOf("}");
        // With no closing brace, the text is returned whole.
        if (index != -1) {
            str = str.substring(0, index + 1);
        }
        return str;
    }

    /**
     * 接收指令消息
     *
     * @param buff 消息数据
     */
    public static void hsPlayerReceiveMessage(byte[] buff) {
        //转成字符串
        String msg = new String(buff, StandardCharsets.UTF_8);
        HSLog.d("HS_BITDOG_JAVA hsPlayerReceiveMessage msg = " + msg);
        Message message = Message.obtain();
        message.what = 1;
        // Unlike smart events, the text is posted as is, without trimming, parsing or source
        // tagging.
        message.obj = msg;
        NativeHandler.getInstance().sendMessage(message);
    }

    /**
     * 接收回调帧数据并写入帧队列
     *
     * @param deviceid   设备ID
     * @param channelId  通道ID
     * @param frame_type frame_type
     * @param encodeType encodeType
     * @param ts ts
     * @param base_time 帧率
     * @param p_buff 数据
     * @param header 自定义头数据
     */
    public static void hsPlayerReceiveFrame(String deviceid, int channelId, int frame_type, int encodeType, long ts, int base_time, byte[] p_buff, byte[] header) {
        HSLog.d("HS_BITDOG_JAVA hsPlayerReceiveFrame deviceid = "+deviceid +", channel = "+channelId);
        // A fresh packet is built for each frame, and all fields come straight from the arguments.
        FramePacket framePacket = new FramePacket();
        framePacket.setDeviceId(deviceid);
        framePacket.setChannel(channelId);
        framePacket.setFrameType(frame_type);
        framePacket.setEncodeType(encodeType);
        framePacket.setTimeStamp(ts);
        framePacket.setFramerate(base_time);
        framePacket.setBytes(p_buff);
        framePacket.setCustomHeadBuf(header);
        FrameQueue.getInstance().writeFrame(framePacket);
    }


    public static int hsQueryVideoDuration(String deviceId, int channelId) {
        // The queue key is the device ID and channel joined by a colon, e.g. "cam01" and 2 give
        // "cam01:2".
        String id = deviceId + ":" + channelId;
        return FrameQueue.getInstance().getDuration(id);
    }

    /**
     * 是否获取P2P信息
     */
    public static boolean isSupportP2pStatus = true;


    public static LSPrivateProtocolIml getInstance() {
        synchronized (LSPrivateProtocolIml.class) {
            // Holding the class lock makes the null check and the creation one step, so concurrent
            // callers get the same instance.
            if (instance == null) {
                instance = new LSPrivateProtocolIml();
            }
            return instance;
        }
    }

    public LSPrivateProtocolIml() {
    }

    /**
     * The Handler argument is not stored, so this acts like the no-argument constructor.
     */
    public LSPrivateProtocolIml(final Handler handler) {
    }
}
