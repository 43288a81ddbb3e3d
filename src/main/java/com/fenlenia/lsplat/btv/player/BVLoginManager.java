package com.fenlenia.lsplat.btv.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.Observer;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.iml.StringCache;

import org.json.JSONObject;

/**
 * Signs the device SDK in to the cloud platform as the signed-in user. The user's platform server is
 * asked from the account server (REQUEST_SERVICE_IP) and kept in the string cache
 * (http_req_server_ip, http_req_server_port, http_req_server_tcp_port), which is emptied when the
 * hosts change. The SDK reports the login with its "login" message.
 */
public class BVLoginManager {
    private static final int REQUEST_SERVER_ADDRESS = 5100;
    private static final String SERVER_IP = "http_req_server_ip";
    private static final String SERVER_PORT = "http_req_server_port";
    private static final String SERVER_TCP_PORT = "http_req_server_tcp_port";

    private static BVLoginManager instance;

    /**
     * Where the account server tells the platform server of a user.
     */
    public String REQUEST_SERVICE_IP = HsCmd.getInstance().getBvHost() + "common/account/getUserServerIP";

    private final BaseLiveData<Boolean> serverAddressLiveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            if (cmd != REQUEST_SERVER_ADDRESS) {
                return;
            }
            removeObserver(serverAddressObserver);
            if (code != 0) {
                HSLog.d("BVLoginManager no platform server, code = " + code);
                return;
            }
            try {
                JSONObject server = new JSONObject(data).getJSONObject("data");
                StringCache.getInstance().addCache(SERVER_IP, server.optString("ip"));
                StringCache.getInstance().addCache(SERVER_PORT, server.optString("port"));
                StringCache.getInstance().addCache(SERVER_TCP_PORT, server.optString("tcp_port"));
                login();
            } catch (Exception e) {
                HSLog.d("BVLoginManager platform server not read " + e.getMessage());
            }
        }
    };

    private final Observer<Boolean> serverAddressObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean value) {
        }
    };

    public static synchronized BVLoginManager getInstance() {
        if (instance == null) {
            instance = new BVLoginManager();
        }
        return instance;
    }

    /**
     * Signs in at the cached platform server, or asks for it first. Nothing happens while nobody is
     * signed in. Any thread may call this.
     */
    public void loginCloudPlatform() {
        if (TextUtils.isEmpty(OwnCmd.ACCOUNT_VALUE)) {
            return;
        }
        if (!TextUtils.isEmpty(StringCache.getInstance().queryCache(SERVER_IP, ""))) {
            login();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The reply reaches the live data only while it is observed
                serverAddressLiveData.observeForever(serverAddressObserver);
                try {
                    JSONObject request = new JSONObject();
                    request.put("url", REQUEST_SERVICE_IP);
                    request.put("user_name", OwnCmd.ACCOUNT_VALUE);
                    AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, request.toString(), REQUEST_SERVER_ADDRESS);
                } catch (Exception e) {
                    serverAddressLiveData.removeObserver(serverAddressObserver);
                }
            }
        });
    }

    private void login() {
        String ip = StringCache.getInstance().queryCache(SERVER_IP, "");
        int port;
        try {
            port = Integer.parseInt(StringCache.getInstance().queryCache(SERVER_TCP_PORT, "0"));
        } catch (NumberFormatException e) {
            port = 0;
        }
        LSPrivateProtocolIml.hsPlayerLogin(OwnCmd.ACCOUNT_VALUE, 0, OwnCmd.ACCOUNT_VALUE, OwnCmd.PASSWORD_VALUE, ip, port);
    }
}
