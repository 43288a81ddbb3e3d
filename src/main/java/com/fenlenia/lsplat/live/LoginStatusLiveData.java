/*
 * Turns replies into a login flag: cmd 20001 sets true when code is 0, else false plus an error
 * tip; cmd 100002 sets false; other commands leave the value unchanged.
 */
package com.fenlenia.lsplat.live;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.TipsMessageHandler;

public class LoginStatusLiveData extends BaseLiveData<Boolean> {

    @Override
    public void onResponse(int cmd, int code, String data) {
        super.onResponse(cmd, code, data);
        if (cmd == 20001) {
            setValue(code == 0);
            if (code != 0) {
                TipsMessageHandler.getInstance().handleError(cmd, code, data);
            }
        } else if (cmd == 100002) {
            setValue(false);
        }
    }
}
