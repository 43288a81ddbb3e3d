/*
 * Loads the list of ad positions either from the server or from a per-user cache in the local
 * database, and publishes it through one LiveData. refreshADPosition sends an HTTP request keyed
 * by the current user's id and remembers that id. The reply handler stores the raw reply in the
 * database under that id on a worker thread, then parses and publishes the entries.
 * getLocalADPosition reads the cache on a worker thread and posts the parsed list, so a cached
 * list may appear first and be replaced by the server list.
 */
package com.fenlenia.lsplat.live.ad;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPAdViewModel extends ViewModel {

    private static final int GET_AD_POSITION_CMD = 558;

    /**
     * Set only by getLocalADPosition from the stored user info; it keeps its last value, null at
     * first, when that info is empty.
     */
    private String userId;

    /**
     * Volatile because refreshADPosition writes it and the reply handler reads it.
     */
    private volatile String requestUserId;

    public LiveData<List<AppAdPosition>> getAppAdLiveData() {
        return appAdLiveData;
    }

    private MutableLiveData<List<AppAdPosition>> appAdLiveData = new BaseLiveData<List<AppAdPosition>>() {

        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            // A failed reply, or one that does not parse, still publishes an empty list, which
            // clears any list shown before. Example: a data array of three entries where one
            // parses to null publishes two.
            if (cmd == GET_AD_POSITION_CMD) {
                List<AppAdPosition> list = new ArrayList<>();
                if (code == 0 ) {
                    // Copied to a local before the worker thread starts, so a later refresh cannot
                    // change the key the reply is filed under; the raw reply is cached even if
                    // parsing below fails.
                    final String cacheUserId = requestUserId;
                    new Thread(() -> DBAction.getInstance().insertADList(cacheUserId, data)).start();
                    try {
                        JSONObject json = new JSONObject(data);
                        if (json.has("data")) {
                            JSONArray array = json.optJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                AppAdPosition position = AppAdPosition.parse(array.optJSONObject(i));
                                if (position != null) {
                                    list.add(position);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setValue(list);
            }
        }
    };

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    public void clearAd() {
        this.appAdLiveData.setValue(new ArrayList<>());
    }

    public void refreshADPosition() {
        try {

            JSONObject json = new JSONObject();
            StringBuilder sb = new StringBuilder();
            sb.append(HsCmd.getInstance().getBvHost()).append("origin/ad/list");
            json.put("url", sb.toString());
            String userIdT = getUserId();
            requestUserId = userIdT;
            json.put("user_id", userIdT);
            // The same id fills both user_id and user_id_bak; with no cached user info both are
            // empty strings.
            json.put("user_id_bak", userIdT);
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, json.toString(), GET_AD_POSITION_CMD);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is posted when the cache has no entry for the user, so the current value stays; a
     * cached reply that does not parse posts an empty list. postValue is used because this runs
     * off the main thread.
     */
    public void getLocalADPosition() {
        new Thread(() -> {
            String userInfo = StatusDataManager.getInstance().getUserInfoData();
            if (!TextUtils.isEmpty(userInfo)) {
                try {
                    JSONObject json = new JSONObject(userInfo);
                    userId = json.optString("user_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String response = DBAction.getInstance().queryADList(userId);
            if (!TextUtils.isEmpty(response)) {
                List<AppAdPosition> list = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.has("data")) {
                        JSONArray array = json.optJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            AppAdPosition position = AppAdPosition.parse(array.optJSONObject(i));
                            if (position != null) {
                                list.add(position);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                appAdLiveData.postValue(list);
            }
        }).start();
    }

    /**
     * Reads from AppWorkCore's data cache, a different source from the stored user info that
     * getLocalADPosition parses.
     */
    private String getUserId() {
        UserInfo userInfo = AppWorkCore.getInstance().getDataCache().getUserInfo();
        if (userInfo != null) {
            return userInfo.getUserId();
        }
        return "";
    }
}
