/*
 * Turns messages from the native layer into two LiveData streams: the SDK login result and whether
 * SSL is supported. One listener object serves both streams. It is added to NativeHandler each
 * time either stream gains an active observer and removed only in onCleared. It reacts only to
 * messages with what == 1, which carry reply text for JniResponseBean to parse. The class also
 * offers a direct SSL read, an SSL toggle run on a background thread, and clearing the stored play
 * list.
 */
package com.fenlenia.lsplat;

import android.os.Message;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.mellaza.player.wrapper.NativeHandler;

public class SDKLoginStatusViewModel extends BaseViewModel {

    /**
     * onActive runs on every change from inactive to active, so the listener can be added more
     * than once. Removal happens only in onCleared.
     */
    private MutableLiveData<Boolean> sdkLoginStatusLiveData = new MutableLiveData<Boolean>() {
        @Override
        protected void onActive() {
            super.onActive();
            NativeHandler.getInstance().addHandleMsgListener(listener);
        }
    };
    private MutableLiveData<Boolean> sslStatusLiveData = new MutableLiveData<Boolean>() {
        @Override
        protected void onActive() {
            super.onActive();
            NativeHandler.getInstance().addHandleMsgListener(listener);
        }
    };

    @Override
    protected void onCleared() {
        super.onCleared();
        NativeHandler.getInstance().removeHandleMsgListener(listener);
    }

    public LiveData<Boolean> getSdkLoginStatusLiveData() {
        return sdkLoginStatusLiveData;
    }

    public LiveData<Boolean> getSslStatusLiveData() {
        return sslStatusLiveData;
    }

    /**
     * This field is declared after the LiveData fields, but it is set by the end of construction,
     * before any observer can trigger onActive, so it is not null when added.
     */
    private NativeHandler.NativeMsgListener listener = new NativeHandler.NativeMsgListener() {

        @Override
        public void onHandleMsg(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        String replyText = (String) msg.obj;
                        JniResponseBean jniResponseBean = new JniResponseBean();
                        jniResponseBean.getPaserResponse(replyText);
                        // SSL support is posted again for every what-1 message, whatever its type,
                        // not only for login replies.
                        sslStatusLiveData.postValue(PlatformManager.getInstance().isSupportSSL());
                        if (TextUtils.equals(jniResponseBean.getType(), "login")) {
                            int percent = jniResponseBean.getPercent();
                            int responseCode = jniResponseBean.getResponseCode();
                            // A code from 200 to 205 posts true (for example 201). Any other
                            // non-zero code posts false (for example 500). A code of 0 posts true
                            // only at percent 100, so 0 with 40 posts nothing.
                            if (responseCode < 200 || responseCode > 205) {
                                if (jniResponseBean.getResponseCode() != 0) {
                                    sdkLoginStatusLiveData.postValue(false);
                                } else {
                                    if (percent == 100) {
                                        sdkLoginStatusLiveData.postValue(true);
                                    }
                                }
                            } else {
                                sdkLoginStatusLiveData.postValue(true);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    public void getSslStatus() {
        // setValue must be called on the main thread, unlike the postValue calls used from the
        // listener and the worker thread.
        sslStatusLiveData.setValue(PlatformManager.getInstance().isSupportSSL());
    }

    public void setSslStatus(boolean status) {
        // 仅在设置失败时回传当前SSL状态
        new Thread(() -> {
            // The blocking call runs off the caller's thread. On success nothing is posted here,
            // so the LiveData changes only on the next what-1 message or getSslStatus call.
            boolean result = PlatformManager.getInstance().setSslEnable(status, "");
            if (!result) {
                sslStatusLiveData.postValue(PlatformManager.getInstance().isSupportSSL());
            }
        }).start();
    }

    public void clearPlayCache() {
        // The delete is handed to AppCoreIml as a Runnable rather than run on the caller's thread.
        AppCoreIml.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DBAction.getInstance().deleteAllPlayList();
            }
        }, 1);


    }

}
