/*
 * Builds a log file upload request and sends it as an HTTP_REQUEST command through AppCoreIml exec
 * under LOG_UPLOAD_CMD. The uploadRet handler only defers to the base class, so nothing here
 * publishes a result.
 */
package com.fenlenia.lsplat.live.settings;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LogUploadViewModel extends BaseViewModel {

    private static final int LOG_UPLOAD_CMD = 504311;

    private List<String> waitRetryFiles = new ArrayList<>();

    private BaseLiveData<Boolean> uploadRet =
            new BaseLiveData<Boolean>() {
                @Override public void onResponse(int taskId, int cmd, String result) {
                    super.onResponse(taskId, cmd, result);
                }
            };

    /**
     * Sends one file per call. The request fixes type and version to android, app_id to 3, and the
     * file field name to log_files. Any exception while building or sending is swallowed, so the
     * caller sees no failure.
     */
    private void uploadFile(String path) {
        try {
            JSONObject object = new JSONObject();
            /*
             * 设置地址
             * */
            object.put("url", HsCmd.getInstance().getBvHost() + "origin/log/upload-app-log");
            /*
             * 设置是否是上传
             * */
            object.put("upload", true);
            /*
             * type
             * */
            object.put("type", "android");
            object.put("version", "android");
            /*
             * app id
             * */
            object.put("app_id", "3");
            /*
             * 设置文件路径
             * */
            object.put("path", path);
            /*
             * 设置字段名
             * */
            object.put("uploadKey", "log_files");
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, object.toString(), LOG_UPLOAD_CMD);
        } catch (Exception ignored) {
        }
    }
}
