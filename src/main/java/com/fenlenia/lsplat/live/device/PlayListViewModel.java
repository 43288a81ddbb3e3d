package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.player.PlayListItem;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The play list of the live (1) or the playback (2) page: the devices picked to add, the players the
 * page should show, and the devices playing when the picker opened.
 */
public class PlayListViewModel extends BaseViewModel {
    private final int playType;
    private final MutableLiveData<List<DeviceItem>> playListLiveData = new MutableLiveData<>();
    private final MutableLiveData<Object> realPlayListLiveData = new MutableLiveData<>();
    private List<DeviceItem> nowPlayingList = new ArrayList<>();
    private boolean fromAddChoose = false;
    private boolean needSave = false;

    public PlayListViewModel(int playType) {
        this.playType = playType;
    }

    public LiveData<List<DeviceItem>> getPlayListLiveData() {
        return playListLiveData;
    }

    /**
     * Null stands for an empty screen.
     */
    public LiveData<Object> getRealPlayListLiveData() {
        return realPlayListLiveData;
    }

    /**
     * The devices picked in the device list to be added to the screen.
     */
    @SuppressWarnings("unchecked")
    public void updatePlayList(List chooseRecord) {
        fromAddChoose = true;
        playListLiveData.setValue(new ArrayList<DeviceItem>(chooseRecord));
    }

    /**
     * From any thread.
     */
    public void updateRealPlayList(PlayListItem playListItem) {
        realPlayListLiveData.postValue(playListItem);
    }

    /**
     * From the main thread, at once.
     */
    public void updateRealPlayListNow(PlayListItem playListItem) {
        realPlayListLiveData.setValue(playListItem);
    }

    public void clearPlayList() {
        realPlayListLiveData.setValue(null);
    }

    public boolean isFromAddChoose() {
        return fromAddChoose;
    }

    public void setFromAddChoose(boolean fromAddChoose) {
        this.fromAddChoose = fromAddChoose;
    }

    public boolean isNeedSave() {
        return needSave;
    }

    public void setNeedSave(boolean needSave) {
        this.needSave = needSave;
    }

    public List<DeviceItem> getNowPlayingList() {
        return nowPlayingList;
    }

    public void setNowPlayingList(List<DeviceItem> nowPlayingList) {
        this.nowPlayingList = nowPlayingList;
    }
}
