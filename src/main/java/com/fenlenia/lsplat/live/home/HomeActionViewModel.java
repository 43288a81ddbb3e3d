/*
 * Shares home-screen navigation requests and a media edit flag between screens through two
 * LiveData fields. A caller passes one of the int codes below to action(), and observers of
 * getAction() react to the new value. changeMediaEditStatus works the same way for a boolean flag.
 */
package com.fenlenia.lsplat.live.home;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.BaseViewModel;

public class HomeActionViewModel extends BaseViewModel {

    /**
     * The codes run from 0 to 13 and are all distinct, but action() accepts any int, so nothing
     * limits callers to this set.
     */
    public final static int OPEN_MENU = 0;
    public final static int CLOSE_MENU = 1;
    public final static int OPEN_LIVE = 2;
    public final static int OPEN_PLAYBACK = 3;
    public final static int OPEN_DEVICE_MANAGER = 4;
    public final static int OPEN_GALLERY = 5;  //本地相册
    public final static int OPEN_MESSAGE = 6;
    public final static int OPEN_CLOUD = 7; // 平台
    public final static int OPEN_DEVICE_CONFIG = 8; // 设备配置
    public final static int OPEN_USER = 9; // 用户

    public final static int OPEN_GALLERY_VIDEO = 10; // 本地相册视频
    public final static int OPEN_VR = 11; // VR图
    public final static int OPEN_LIVE_TO_PLAY_PLAYBACK = 12; //点击直播文件跳转到回放
    public final static int OPEN_PLAYBACK_TO_PLAY_LIVE = 13; //从回放跳到直播
    /**
     * It holds no value until the first action() call. The getter returns it as mutable, so
     * holders can also set it directly.
     */
    private MutableLiveData<Integer> action = new MutableLiveData<>();

    private MutableLiveData<Boolean> mediaEditStatus = new MutableLiveData<>();

    public MutableLiveData<Integer> getAction() {
        return action;
    }

    /**
     * LiveData.setValue must run on the main thread. Sending the same code twice notifies active
     * observers twice.
     */
    public void action(int type){ action.setValue(type); }

    /**
     * Callers get it through the read-only LiveData type, so they change it only through
     * changeMediaEditStatus.
     */
    public LiveData<Boolean> getMediaEditStatusLiveData(){
        return mediaEditStatus;
    }

    public void changeMediaEditStatus(boolean status){
        mediaEditStatus.setValue(status);
    }
}
