/*
 * Exposes a read-only view of a boolean push switch LiveData whose response handler only defers to
 * the base class, so no value is set here.
 */
package com.fenlenia.lsplat.live.settings;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;

public class PushMessageViewModel extends BaseViewModel {

    private final BaseLiveData<Boolean> pushSwitchLiveData =
            new BaseLiveData<Boolean>() {
                @Override public void onResponse(int taskId, int cmd, String result) {
                    super.onResponse(taskId, cmd, result);
                }
            };

    public LiveData<Boolean> getPushSwitchLiveData() {
        return pushSwitchLiveData;
    }
}
