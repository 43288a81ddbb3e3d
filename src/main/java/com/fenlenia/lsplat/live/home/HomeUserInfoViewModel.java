/*
 * Forwards user-profile operations to one UserInfoLiveData instance, which holds the state and
 * handles each server reply.
 */
package com.fenlenia.lsplat.live.home;

import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.own.OwnCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.File;

public class HomeUserInfoViewModel extends BaseViewModel {
    private UserInfoLiveData userInfoLiveData = new UserInfoLiveData();

    public UserInfoLiveData getUserInfoLiveData() {
        return userInfoLiveData;
    }

    /**
     * This publishes the cached user info without any request.
     */
    public void getLatestUserInfo(){
        userInfoLiveData.getLatestUserInfo();
    }

    // 20005: fetch user info; the result arrives in UserInfoLiveData.onResponse
    public void requestUserInfo(){
        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_USER_INFO, "");
    }

    /**
     * The method returns false, and sends no upload, when the file is null or does not exist.
     */
    public boolean changeIcon(File file){
        return userInfoLiveData.changeIcon(file);
    }

    public void changeUserName(String subName){
        userInfoLiveData.changeUserName(subName);
    }
    public void changeEmail(String email){
        userInfoLiveData.changeEmail(email);
    }
}
