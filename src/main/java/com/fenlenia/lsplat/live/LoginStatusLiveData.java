package com.fenlenia.lsplat.live;

import com.fenlenia.lsplat.BaseLiveData;

public class LoginStatusLiveData extends BaseLiveData<Boolean> {

    @Override
    public void onResponse(int cmd, int code, String data) {
        super.onResponse(cmd, code, data);
        if (cmd == 20001) {
            setValue(code == 0);
        } else if (cmd == 100002) {
            setValue(false);
        }
    }
}
