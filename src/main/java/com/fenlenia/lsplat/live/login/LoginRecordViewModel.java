/*
 * Reads the stored login history from DBAction inside Runnables posted to AppCoreIml and publishes
 * it with postValue. A delete reloads the history in the same Runnable, so observers receive the
 * list as it stands after the deletion. The LiveData returns false from
 * needTurnOnBroadcastReceiverIml.
 */
package com.fenlenia.lsplat.live.login;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.List;

public class LoginRecordViewModel extends BaseViewModel {

    private BaseLiveData<List<LoginRecord>> loginRecordLiveData = new BaseLiveData<List<LoginRecord>>() {
        @Override
        public boolean needTurnOnBroadcastReceiverIml() {
            return false;
        }
    };

    public BaseLiveData<List<LoginRecord>> getLoginRecordLiveData() {
        return loginRecordLiveData;
    }


    public void getLoginRecordList() {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                List<LoginRecord> list = DBAction.getInstance().getLoginHistory(3);
                // The list is published exactly as DBAction returns it, which may be null or
                // empty.
                loginRecordLiveData.postValue(list);
            }
        }, 1);
    }

    public void deleteRecord(LoginRecord loginRecord) {
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // This passes the whole record to DBAction, whereas AccountViewModel deletes by
                // user id.
                DBAction.getInstance().deleteLoginRecord(loginRecord);
                // The delete and the reload run in one Runnable, so the reload always sees the
                // deletion.
                List<LoginRecord> list = DBAction.getInstance().getLoginHistory(3);
                loginRecordLiveData.postValue(list);
            }
        }, 1);
    }
}
