/*
 * Drives the login screen and a log upload chain by sending command strings to AppWorkCore and
 * AppCoreIml and reporting outcomes through LiveData. Automatic login first rewrites stored
 * direct-device addresses through replaceIp. It then either re-runs the login command or restores
 * the saved user info into AppWorkCore's static fields and data cache. Log upload sends one file
 * per request: uploadLogData fills uploadList, sendUpload sends the next path, and the reply
 * handler in uploadLogListenerLiveData deletes the sent file, retries failures or calls sendUpload
 * again. filePathUpload and uploadSize are the state shared along that chain, and splitFile is a
 * standalone helper that cuts a text file into parts of limited size.
 */
package com.fenlenia.lsplat.live.login;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aliyun.iot.aep.sdk.login.IRefreshSessionCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.live.LoginStatusLiveData;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.LogUpload;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginViewModel extends BaseViewModel {
    /**
     * Request tag passed to exec by every upload request and checked in onResponse, so only
     * replies to upload requests drive the chain.
     */
    private final static int UPLOG_CMD = 111111;
    /**
     * Caps attempts per file: uploadSize is reset to 0 on each new send and raised on each failed
     * reply, so a file gets ten attempts, the first plus nine resends, before the chain stops with
     * value 2.
     */
    private final static int MAX_UPLOAD_SIZE = 10;
    private LoginStatusLiveData loginResult;
    private int uploadSize = 0;
    /**
     * Path of the file currently in flight; empty means none picked yet, which makes sendUpload
     * start from the first non-empty entry of uploadList.
     */
    private String filePathUpload = "";
    private List<String> uploadList = new ArrayList<>();
    private MutableLiveData<Boolean> userLeaveEvent;//用户离开事件

    //获取用户离开事件
    public LiveData<Boolean> getUserLeaveEvent(){
        return userLeaveEvent;
    }

    //通知用户离开
    public void notifyUserLeave(){
        userLeaveEvent.setValue(true);
    }


    public MutableLiveData<Integer> getUploadLogListenerLiveData() {
        return uploadLogListenerLiveData;
    }

    /**
     * Values set here are 1 when uploading starts, 0 when the list is finished or uploadLogData
     * has nothing to send, and 2 when a file runs out of attempts.
     */
    private MutableLiveData<Integer> uploadLogListenerLiveData = new BaseLiveData<Integer>() {
        @Override
        public void onResponse(int cmd, int code, String response) {
            super.onResponse(cmd, code, response);
            if (cmd == UPLOG_CMD) {
                if (code == 0) {
                    // Read before sendUpload replaces filePathUpload with the next path, so the
                    // background thread deletes the file whose upload just succeeded.
                    String path = LoginViewModel.this.filePathUpload;
                    new Thread(() -> {
                        File file = new File(path);
                        file.delete();
                    }).start();
                    // sendUpload returns true only when it found no further path to send, so
                    // completion and its toast come once, after the last file.
                    if (sendUpload()) {
                        setValue(code);
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppCoreIml.getInstance().getCtx(), "Upload completed", Toast.LENGTH_LONG).show();
                            }
                        }, 3);
                    }
                } else {
                    uploadSize++;
                    // Resends the same path with the same request body; with an empty
                    // filePathUpload there is nothing to resend and the chain ends as an error.
                    if (uploadSize < MAX_UPLOAD_SIZE && !TextUtils.isEmpty(filePathUpload)) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("url", AppWorkCore.aliluyaHttpHosts + "/api/iot-device/upload-log");
                            jsonObject.put("upload", true);
                            jsonObject.put("path", filePathUpload);
                            jsonObject.put("uploadKey", "log");
                            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, jsonObject.toString(), UPLOG_CMD);
                        } catch (Exception e) {

                        }
                    }else {
                        setValue(2);
                        AppCoreIml.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppCoreIml.getInstance().getCtx(), "Upload Error", Toast.LENGTH_LONG).show();
                            }
                        }, 3);
                    }
                }
            }
        }
    };

    public MutableLiveData<Boolean> getLoginResult() {
        return loginResult;
    }

    /**
     * loginResult and userLeaveEvent are created here, so their getters return null only if called
     * before construction finishes.
     */
    public LoginViewModel() {
        loginResult = new LoginStatusLiveData();
        userLeaveEvent = new MutableLiveData<>();
    }

    /**
     * The runnable runs right after the command is queued, without waiting for any reply to it.
     */
    public void unBindPush(Runnable runnable) {
        AppWorkCore.getInstance().exec(100002, "");
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Returns false without sending when either field is empty; otherwise queues command 20001
     * with user_name, password and save as 1 or 0, and returns true before any result arrives.
     */
    public boolean login(String userName, String password, boolean status, boolean save) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return false;
        }
        if (status) {
            // With status true, the password sent is MD5Util's encoding of the given text, not the
            // text itself.
            password = MD5Util.getMD5Encoding(password);
        }
        String jsonStr;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_name", userName);
            jsonObject.put("password", password);
            jsonObject.put("save", save ? 1 : 0);
            jsonStr = jsonObject.toString();

        } catch (JSONException e) {
            // Fallback builds the same three-field body by string formatting when JSONObject
            // rejects a value.
            jsonStr = String.format("{\"user_name\":\"%s\",\"password\":\"%s\",\"save\":%d}", userName, password, save ? 1 : 0);
        }
        AppWorkCore.getInstance().exec(20001, jsonStr);
        return true;
    }

    /**
     * Returns false only when the cache says the last session was logged in but LoginBusiness
     * reports no login; that branch re-runs command 20001 with an empty body after replaceIp.
     * Every other path returns true, and the result arrives through loginResult.
     */
    public boolean requestAutoLogin() {
        if (AppWorkCore.getInstance().getDataCache().lastIsLogin()) {
            if (!LoginBusiness.isLogin()) {
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        replaceIp();
                        AppWorkCore.getInstance().exec(20001, "");
                    }
                }, 1);
                return false;
            } else {
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        replaceIp();
                        String userInfo = StatusDataManager.getInstance().getUserInfoData();
                        if (!TextUtils.isEmpty(userInfo)) {
                            try {
                                JSONObject jsonObject = new JSONObject(userInfo);
                                String loginToken = jsonObject.optString("user_id");
                                String alicode = jsonObject.optString("ali_code");
                                String aliCountry = jsonObject.optString("ali_country");
                                if (jsonObject.has("bv_host")) {
                                    String url = jsonObject.optString("bv_host");
                                    if (!TextUtils.isEmpty(url)) {
                                        HsCmd.getInstance().setBvHost(url + "/");
                                    }
                                }
                                AppWorkCore.aliluyaHttpHosts = jsonObject.optString("ali_host");
                                AppWorkCore.aliluyaUserId = jsonObject.optString("ali_luya_user_id");
                                AppWorkCore.accountUserId = loginToken;
                                UserInfo uInfo = UserInfo.parse(jsonObject);
                                AppWorkCore.getInstance().getDataCache().setUserInfo(uInfo);
                                AppWorkCore.getInstance().getDataCache().loginOK();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached even when parsing failed in the block above, so loginResult
                            // still gets true as long as stored user info was non-empty; the
                            // refresh outcome is ignored.
                            LoginBusiness.refreshSession(true, new IRefreshSessionCallback() {
                                @Override
                                public void onRefreshSuccess() {
                                }

                                @Override
                                public void onRefreshFailed() {
                                }
                            });
                            loginResult.postValue(true);
                        } else {
                            loginResult.postValue(false);
                        }
                    }
                }, 1);
            }
        } else {
            // Set directly, unlike the posted values in the other branches, so observers see false
            // before this method returns.
            loginResult.setValue(false);
        }
        return true;
    }

    private void replaceIp() {
        // Any failure, whether a database read, URI parse, network call or JSON parse, ends the
        // whole pass with only a stack trace, and rows updated before it stay updated.
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(20, TimeUnit.SECONDS);
            builder.readTimeout(60, TimeUnit.SECONDS);
            builder.writeTimeout(60, TimeUnit.SECONDS);
            builder.callTimeout(60, TimeUnit.SECONDS);

            // Each entry is expected to be a JSON string with ip and port fields.
            List<String> data = DBAction.getInstance().queryDirectDeviceForReplaceIP();
            if (data != null && !data.isEmpty()) {
                List<String> list = new ArrayList<>();
                JSONArray sendIpList = new JSONArray();
                Map<String, List<JSONObject>> objMap = new HashMap<>();
                for (String value : data) {
                    if (!TextUtils.isEmpty(value)) {
                        JSONObject jsonObject = new JSONObject(value);
                        String ip = jsonObject.optString("ip");
                        if (!list.contains(ip)) {
                            String host = ip;
                            if (host.contains("http")) {
                                URI uri = new URI(host);
                                host = uri.getHost();
                            }
                            list.add(ip);
                            sendIpList.put(host);
                        }
                        // Groups every row under its ip string, so all rows sharing an address are
                        // updated from a single reply pair.
                        List<JSONObject> objs = objMap.get(ip);
                        if (objs != null) {
                            objs.add(jsonObject);
                        } else {
                            objs = new ArrayList<>();
                            objs.add(jsonObject);
                            objMap.put(ip, objs);
                        }
                    }
                }

                KLog.d("debug replace ip params = "+sendIpList);
                String sendIps = URLEncoder.encode(sendIpList.toString(),"UTF-8");
                Request.Builder request = new Request.Builder();
                String url = "https://www.camera-vendor.example/home/usual/test-domain?domain="+sendIps;
                request.url(url);
                // execute blocks, so the posted task that calls replaceIp waits here until a reply
                // comes or the 60-second call timeout fails it into the catch.
                Response response = builder.build().newCall(request.build()).execute();
                String jsonStr = response.body().string();
                KLog.d("debug replace ip response = "+jsonStr);
                // The reply is read as an array of [old, new] pairs; items shorter than two are
                // skipped, and an old value with no group in objMap changes nothing.
                JSONArray array = new JSONArray(jsonStr);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray itemArray = array.optJSONArray(i);
                    if (itemArray != null && itemArray.length() >= 2) {
                        String oldIp = itemArray.optString(0);
                        String newIp = itemArray.optString(1);
                        List<JSONObject> jsons = objMap.get(oldIp);
                        if (jsons != null) {
                            for (JSONObject jsonObject : jsons) {
                                String ip = jsonObject.optString("ip");
                                String port = jsonObject.optString("port");
                                // Each row keeps its own port; only its address becomes newIp.
                                DBAction.getInstance().updateDirectDeviceIP(ip,port,newIp);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same command as password login, carrying only a numeric type; weChat, google and line differ
     * only in the value 1, 2 or 3.
     */
    public void weChat() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", 1);
            AppWorkCore.getInstance().exec(20001, object.toString());
        } catch (Exception e) {

        }
    }

    public void google() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", 2);
            AppWorkCore.getInstance().exec(20001, object.toString());
        } catch (Exception e) {

        }
    }

    public void line() {
        try {
            JSONObject object = new JSONObject();
            object.put("type", 3);
            AppWorkCore.getInstance().exec(20001, object.toString());
        } catch (Exception e) {

        }
    }

    public void uploadLogData(){
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Set before the list is read, so observers see 1 first and then 0 if LogUpload
                // returns no list or no path in it is non-empty.
                getUploadLogListenerLiveData().setValue(1);
                Toast.makeText(AppCoreIml.getInstance().getCtx(), "Uploading starts, please wait...", Toast.LENGTH_LONG).show();
            }
        }, 3);
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<String> list = LogUpload.getInstance().toUploadPrevious();
                if(list == null){
                    getUploadLogListenerLiveData().postValue(0);
                }else{
                    // Replaces the previous list and clears filePathUpload so that sendUpload
                    // starts from the first entry instead of continuing an older chain.
                    uploadList.clear();
                    uploadList.addAll(list);
                    filePathUpload = "";
                    if (sendUpload()) {
                        getUploadLogListenerLiveData().postValue(0);
                    }
                }
            }
        }, 1);
    }

    /**
     * Picks the next path: with no current file it takes the first non-empty entry; otherwise it
     * takes the entry right after the one equal to filePathUpload. For [a, b] with current a it
     * sends b; with current b it finds nothing and returns true. When it sends, it returns false
     * and resets uploadSize.
     */
    private boolean sendUpload(){
        boolean flag = false;
        String path = "";
        for(String p : uploadList){
            if(TextUtils.isEmpty(filePathUpload)){
                if(!TextUtils.isEmpty(p)){
                    path = p;
                    break;
                }
                continue;
            }
            if(flag){
                path = p;
                break;
            }
            if(!TextUtils.isEmpty(p) && TextUtils.equals(p,filePathUpload)){
                flag = true;
            }
        }
        if(!TextUtils.isEmpty(path)){
            filePathUpload = path;
            uploadSize = 0;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("url", AppWorkCore.aliluyaHttpHosts + "/api/iot-device/upload-log");
                jsonObject.put("upload", true);
                jsonObject.put("path", filePathUpload);
                jsonObject.put("uploadKey", "log");
                AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, jsonObject.toString(), UPLOG_CMD);
            } catch (Exception e) {

            }
        }
        return TextUtils.isEmpty(path);
    }

    /**
     * Reads line by line and writes parts of at most sizeMb megabytes; an empty source gives an
     * empty list.
     */
    public static List<File> splitFile(File f, int sizeMb) throws IOException {
        List<File> parts = new ArrayList<>();
        // e.g. sizeMb 5 gives 5 * 1024 * 1024 = 5242880 bytes per part.
        final long sizeOfFiles = sizeMb * 1024 * 1024;
        String fileName = f.getName();
        String crlf = System.lineSeparator();
        try (FileReader fileInputStream = new FileReader(f);
             BufferedReader reader = new BufferedReader(fileInputStream)){

            int nChunks = 1;
            String line = reader.readLine();
            while (line != null) {
                // Parts sit in the source's directory and are numbered from 001, e.g. app.log.001,
                // then app.log.002.
                File newFile = new File(f.getParent(), fileName + "." + String.format("%03d", nChunks++));
                FileOutputStream fos = new FileOutputStream(newFile);
                try (BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                    long fileSize = 0;
                    while (line != null)
                    {
                        // Lines are rejoined with the platform separator and measured in the
                        // default charset, so part sizes follow that encoding and not the source's
                        // original line ends.
                        byte[] bytes = (line + crlf).getBytes(Charset.defaultCharset());
                        // The fileSize > 0 test puts at least one line in every part, so a line
                        // longer than the limit becomes a part of its own instead of looping
                        // forever.
                        if (fileSize > 0 && fileSize + bytes.length > sizeOfFiles) {
                            break;
                        }
                        bos.write(bytes);
                        fileSize += bytes.length;
                        line = reader.readLine();
                    }
                }
                parts.add(newFile);
            }
        }
        return parts;
    }
}
