/*
 * Requests version info as an HTTP_REQUEST command and turns the reply into three LiveData values:
 * version name, update log and version code. The code is published last, and it is 0 whenever the
 * request fails or the reply is unusable.
 */
package com.fenlenia.lsplat.live.settings;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionViewModel extends BaseViewModel {

    private static final int REQUEST_VERSION_INFO_CMD = 2390001;

    private final MutableLiveData<String> versionName = new MutableLiveData<>();

    public MutableLiveData<String> getVersionName() {
        return versionName;
    }

    private final MutableLiveData<String> versionUpgradeContent = new MutableLiveData<>();

    public MutableLiveData<String> getVersionUpgradeContent() {
        return versionUpgradeContent;
    }

    private final LiveData<Integer> versionLiveData =
            new BaseLiveData<Integer>() {
                @Override public void onResponse(int taskId, int cmd, String result) {
                    super.onResponse(taskId, cmd, result);
                    // Success needs result code 0 and a data object holding versionCode. Name and
                    // update log are set first, so observers of the code read them already
                    // updated. A versionCode that isn't a number gives 0.
                    if (taskId == REQUEST_VERSION_INFO_CMD) {
                        if (cmd == 0) {
                            try {
                                JSONObject object = new JSONObject(result);
                                if (object.has("data")) {
                                    object = object.optJSONObject("data");
                                    if (object != null && object.has("versionCode")) {
                                        versionName.setValue(object.optString("versionName"));
                                        versionUpgradeContent.setValue(object.optString("updateLog"));
                                        setValue(object.optInt("versionCode", 0));
                                        return;
                                    }
                                }
                            } catch (JSONException ignored) {
                            }

                        }
                        // Reached on a nonzero code, a missing data object or versionCode, or a
                        // parse error; name and update log keep their earlier values.
                        setValue(0);
                    }
                }
            };

    public LiveData<Integer> getVersionLiveData() {
        return this.versionLiveData;
    }

    /**
     * Only the url is set, with no upload flag. A JSONException while building skips exec, so
     * nothing is published.
     */
    public void getVersionInfo() {
        try {
            JSONObject object = new JSONObject();
            /*
             * 设置地址
             * */
            object.put("url", HsCmd.getInstance().getBvHost() + "as/version/bitdog");
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, object.toString(), REQUEST_VERSION_INFO_CMD);
        } catch (JSONException ignored) {
        }
    }

}
