package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.work.data.model.LocalDevice;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the LAN for devices through the device SDK.
 */
public class SearchLocalViewModel extends BaseViewModel {
    private final MutableLiveData<List<LocalDevice>> searchResultLiveData = new MutableLiveData<>();

    public LiveData<List<LocalDevice>> getSearchResultLiveData() {
        return searchResultLiveData;
    }

    /**
     * The search blocks while it listens on the LAN, so it runs off the main thread. The SDK answers
     * with a JSON array of devices; anything else counts as no device found.
     */
    public void search() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<LocalDevice> devices = null;
                try {
                    devices = new Gson().fromJson(LSPrivateProtocolIml.searchLocalDevice(),
                            new TypeToken<List<LocalDevice>>() {
                            }.getType());
                } catch (Exception e) {
                    KLog.d("debug search local device failed " + e.getMessage());
                }
                searchResultLiveData.postValue(devices != null ? devices : new ArrayList<LocalDevice>());
            }
        }, 1);
    }
}
