/*
 * Holds the current UserInfo and keeps it in step with profile-change requests sent through
 * AppCoreIml. Each change method stores the pending value in a field, sends a command and returns.
 * Later, onResponse matches the reply by message id. On success it writes the pending value into
 * the UserInfo taken from AppWorkCore's data cache, publishes that object, and clears the field.
 * Only one pending value of each kind is kept, so a second call made before the reply arrives
 * overwrites the first.
 */
package com.fenlenia.lsplat.live.home;

import android.net.Uri;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.TipsMessageHandler;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoLiveData extends BaseLiveData<UserInfo> {

    /**
     * This message id is passed with the generic HTTP request so that onResponse can tell the
     * email reply apart.
     */
    private static final int REQUEST_CHANGE_EMAIL = 239;
    private File latestIcon = null;
    private String nickName = "";
    private String email = "";

    /**
     * Publishes whatever the data cache holds, which may be null, without contacting the server.
     */
    public void getLatestUserInfo(){
        UserInfo userInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
        setValue(userInfo);
    }

    // 20021: upload a new user icon
    public boolean changeIcon(File file){
        if(file != null && file.exists()){
            // The file is kept so that a successful reply can store its file URI as the icon path.
            latestIcon = file;
            // For /sdcard/a.jpg the parameter is {"file_path":"/sdcard/a.jpg"}.
            String param = String.format("{\"file_path\":\"%s\"}", file.getAbsolutePath());
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_UPLOAD_USER_ICON, param);
            return true;
        }
        return false;
    }

    // 20018: set the user nick name
    public void changeUserName(String subName){
        nickName = subName;
        JSONObject param = new JSONObject();
        try {
            // String.valueOf turns a null name into the text "null" rather than leaving the key
            // out.
            param.put("nick_name", String.valueOf(subName));
        } catch (JSONException e) {
        }
        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_SET_NICK_NAME, param.toString());
    }

    // 20003: generic POST to the given url, answered with REQUEST_CHANGE_EMAIL
    public void changeEmail(String email){
        this.email = email;
        try {
            JSONObject params = new JSONObject();
            // The URL is the backend host from HsCmd with a fixed path appended.
            params.put("url",HsCmd.getInstance().getBvHost()+"origin/user/set-email");
            params.put("email",email);

            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, params.toString(),REQUEST_CHANGE_EMAIL);
        }catch (JSONException e){

        }

    }

    @Override
    public void onResponse(int msgId, int error, String data) {
        // The base handling runs first, and the branches below then publish a value for each known
        // message id.
        super.onResponse(msgId, error, data);
        if(msgId == OwnCmd.REQUEST_SET_NICK_NAME){
            // Each branch below publishes the cached UserInfo even on failure, and only code 0
            // changes it first.
            UserInfo userInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
            if(error == 0){
                try{
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // optInt returns 0 when "code" is missing, so a reply without a code counts as
                    // success.
                    int code = jsonObject.optInt("code");
                    if(code == 0){
                        if(userInfo != null){
                            userInfo.setSubName(nickName);
                        }
                        setValue(userInfo);
                    }else {
                        // On a non-zero code this branch publishes nothing and passes the reply to
                        // TipsMessageHandler instead.
                        TipsMessageHandler.getInstance().handleError(msgId, error, data);
                    }
                }catch (JSONException e){
                    setValue(userInfo);
                }

            }else {
                setValue(userInfo);
            }
            // The pending name is cleared after every reply, whether it succeeded or failed.
            nickName = "";
        }else if(msgId == OwnCmd.REQUEST_USER_INFO){
            if(error == 0){
                try{
                    // Any parse failure publishes null, the same as a transport error, so
                    // observers must handle null.
                    setValue(UserInfo.parse(data.toString()));
                }catch (Exception e){
                    setValue(null);
                }
            }else {
                setValue(null);
            }
        }else if(msgId == OwnCmd.REQUEST_UPLOAD_USER_ICON){
            UserInfo userInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
            if(error == 0){
                try{
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int code = jsonObject.optInt("code");
                    if(code == 0){
                        if(userInfo != null && latestIcon != null){
                            Uri uri = Uri.fromFile(latestIcon);
                            userInfo.setUserIconPath(uri.toString());
                        }
                        setValue(userInfo);

                    }else{
                        // Unlike the nick-name and email branches, a non-zero code here still
                        // publishes the unchanged user info before reporting the error.
                        setValue(userInfo);
                        TipsMessageHandler.getInstance().handleError(msgId, error, data);
                    }
                }catch (JSONException e){
                    setValue(userInfo);
                }

            }else {
                setValue(userInfo);
            }
            latestIcon = null;
        } else if (msgId == REQUEST_CHANGE_EMAIL) {
            UserInfo userInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
            if(error == 0){
                try{
                    JSONObject jsonObject = new JSONObject(data.toString());
                    int code = jsonObject.optInt("code");
                    if(code == 0){
                        if(userInfo != null){
                            // The email comes from the field set by changeEmail, not from the
                            // reply.
                            userInfo.setEmail(email);
                        }
                        setValue(userInfo);
                    }else {
                        TipsMessageHandler.getInstance().handleError(msgId, error, data);
                    }
                }catch (JSONException e){
                    setValue(userInfo);
                }

            }else {
                setValue(userInfo);
            }
            // The pending email is cleared after every reply to this id.
            email = "";

        }

    }
}
