/*
 * Builds the list of saved logins that have a password, asks the server for their profile details,
 * and publishes the merged list. getAllAccount runs inside a Runnable posted to AppCoreIml. It
 * rebuilds accountInfoList and accountInfoMap, which is keyed by account name, and sends
 * REQUEST_GET_ACCOUNT_INFO. The reply reaches the data LiveData's onResponse, which fills in the
 * icon, nickname and user id of each entry whose user_name matches. Every access to either
 * collection locks accountInfoList.
 */
package com.fenlenia.lsplat.live.login;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.data.model.AccountInfo;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountViewModel extends BaseViewModel {

    /**
     * The list keeps the load order of the records. It is always published as a copy, so observers
     * never hold this list itself.
     */
    private final List<AccountInfo> accountInfoList = new ArrayList<>();

    /**
     * Keyed by login account name. If two records share an account, the list keeps both but the
     * map keeps only the last, so only that one is filled.
     */
    private final Map<String, AccountInfo> accountInfoMap = new HashMap<>();

    private BaseLiveData<List<AccountInfo>> data = new BaseLiveData<List<AccountInfo>>() {

        @Override
        public void onResponse(int msgId, int error, String data) {
            super.onResponse(msgId, error, data);
            // 20055: user info for the stored login accounts
            if (OwnCmd.REQUEST_GET_ACCOUNT_INFO == msgId) {
                if (error == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject userObj = jsonArray.optJSONObject(i);
                                // A missing user_name yields an empty string, which matches only
                                // an account saved with an empty name.
                                String userName = userObj.optString("user_name");
                                AccountInfo accountInfo;
                                synchronized (accountInfoList) {
                                    accountInfo = accountInfoMap.get(userName);
                                }
                                // Names the server returns that are not in the local list are
                                // ignored, so the reply can never add accounts.
                                if (accountInfo != null) {
                                    accountInfo.setIconUrl(userObj.optString("user_img"));
                                    // The server's nickname goes into userName, while the login
                                    // name stays in account.
                                    accountInfo.setUserName(userObj.optString("nickname"));
                                    accountInfo.setUserId(userObj.optString("user_id"));
                                }
                            }
                            // Publishes a snapshot of the list on every reply.
                            synchronized (accountInfoList) {
                                setValue(new ArrayList<>(accountInfoList));
                            }
                        } else {
                            // An empty or missing data array publishes an empty list, which drops
                            // the locally loaded accounts.
                            setValue(new ArrayList<>());
                        }
                    } catch (Exception e) {
                        // Any other failure while parsing, and a transport error below, also
                        // publish an empty list.
                        setValue(new ArrayList<>());
                    }
                } else {
                    setValue(new ArrayList<>());
                }
            }
        }

    };

    public LiveData<List<AccountInfo>> getData() {
        return data;
    }

    public void getAllAccount() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The collections are cleared first so that a repeated call does not append to the
                // previous result.
                synchronized (accountInfoList) {
                    accountInfoList.clear();
                    accountInfoMap.clear();
                }
                List<LoginRecord> list = DBAction.getInstance().getLoginHistory(4);
                if (list != null && list.size() > 0) {
                    try {
                        JSONObject param = new JSONObject();

                        // Entries are collected locally and merged under one lock, so the shared
                        // list goes from empty to complete in one locked step.
                        List<AccountInfo> loaded = new ArrayList<>();
                        Map<String, AccountInfo> loadedMap = new HashMap<>();
                        JSONArray userNames = new JSONArray();
                        for (LoginRecord record : list) {
                            // Records without a saved password are skipped, so they neither appear
                            // in the list nor are sent to the server.
                            if(TextUtils.isEmpty(record.getPassword())){
                                continue;
                            }
                            AccountInfo accountInfo = new AccountInfo();
                            accountInfo.setAccount(record.getAccount());
                            accountInfo.setPassword(record.getPassword());
                            loaded.add(accountInfo);
                            loadedMap.put(record.getAccount(), accountInfo);
                            userNames.put(record.getAccount());
                        }
                        synchronized (accountInfoList) {
                            accountInfoList.addAll(loaded);
                            accountInfoMap.putAll(loadedMap);
                        }
                        // If every record lacks a password, the request is still sent, with an
                        // empty user_names array.
                        param.put("user_names", userNames);
                        param.put("bv_one_pr_a_t_k", true);
                        // Nothing is published here, so the list reaches observers only through
                        // the reply.
                        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_ACCOUNT_INFO, param.toString());
                    } catch (Exception e) {
                        // postValue can be called from any thread, unlike the setValue calls in
                        // onResponse.
                        data.postValue(new ArrayList<AccountInfo>());
                    }
                } else {
                    // With no saved records, an empty list is published without any server
                    // request.
                    data.postValue(new ArrayList<>());
                }
            }
        }, 1);
    }

    public void deleteRecord(AccountInfo loginRecord) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Deletes the record by userId, which is filled in from the account-info reply,
                // and then reloads the list through a further posted Runnable.
                DBAction.getInstance().deleteLoginRecord(loginRecord.getUserId());
                getAllAccount();
            }
        }, 1);
    }
}
