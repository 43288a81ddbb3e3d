package com.fenlenia.lsplat;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Switches the external player between its pages: 12 to playback, 13 to live view.
 */
public class ExternalPlayerViewModel extends BaseViewModel {
    private final MutableLiveData<Integer> action = new MutableLiveData<>();

    public LiveData<Integer> getAction() {
        return action;
    }

    public void action(int action) {
        this.action.setValue(action);
    }
}
