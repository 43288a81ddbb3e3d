/*
 * Sends user feedback with optional pictures and loads earlier feedback as HTTP_REQUEST commands
 * through AppCoreIml exec, with task ids that the response handlers compare against. upload stores
 * one pending FeedbackItem and uploads each picture. Each picture response appends a URL and
 * retries uploadFeedback, which sends the message only after every picture has answered. The
 * commit result is published as a boolean, and the feedback list is always published as a list,
 * empty on failure.
 */
package com.fenlenia.lsplat.live.settings;

import android.util.Patterns;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackViewModel extends BaseViewModel {

    private static final int UPLOAD_PICTURE_CMD = 657;
    private static final int COMMIT_FEEDBACK = 569;
    private static final int GET_ALL_FEEDBACK = 855;
    /**
     * The single pending submission shared by upload, the picture responses and uploadFeedback; a
     * new upload replaces it, and sending clears it.
     */
    private FeedbackItem feedbackItem = null;

    private BaseLiveData<Boolean> uploadFeedbackLiveData =
            new BaseLiveData<Boolean>() {
                @Override public void onResponse(int taskId, int cmd, String result) {
                    super.onResponse(taskId, cmd, result);
                    // A failed picture upload appends an empty string, so the URL count can still
                    // reach pictureSize. Example: two pictures with one failure send a pic array
                    // of one URL and one empty string.
                    if (taskId == UPLOAD_PICTURE_CMD) {
                        if (cmd == 0) {
                            try {
                                JSONObject object = new JSONObject(result);
                                String url = object.optString("data");
                                if (feedbackItem != null) {
                                    feedbackItem.pictureUrlList.add(url);
                                }
                            } catch (Exception ignored) {
                            }
                        } else if (feedbackItem != null) {
                            feedbackItem.pictureUrlList.add("");
                        }
                        // Runs after every picture response but returns early until the last one
                        // has arrived.
                        uploadFeedback();
                    } else if (taskId == COMMIT_FEEDBACK) {
                        setValue(cmd == 0);
                    }
                }
            };

    public LiveData<Boolean> getUploadFeedbackLiveData() {
        return uploadFeedbackLiveData;
    }

    private BaseLiveData<List<FeedbackInfo>> feedbackListLiveData =
            new BaseLiveData<List<FeedbackInfo>>() {
                @Override public void onResponse(int taskId, int cmd, String result) {
                    super.onResponse(taskId, cmd, result);
                    if (taskId == GET_ALL_FEEDBACK) {
                        // A nonzero result code, a missing data array or a parse error each yield
                        // an empty list, so observers never get null here.
                        if (cmd != 0) {
                            setValue(new ArrayList<FeedbackInfo>());
                            return;
                        }

                        List<FeedbackInfo> list;
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray array = object.optJSONArray("data");
                            if (array == null) {
                                setValue(new ArrayList<FeedbackInfo>());
                                return;
                            }

                            list = new ArrayList<FeedbackInfo>();
                            for (int i  = 0; i < array.length(); i++) {
                                list.add(FeedbackInfo.parse(array.optJSONObject(i)));
                            }
                        } catch (Exception ignored) {
                            setValue(new ArrayList<FeedbackInfo>());
                            return;
                        }

                        try {
                            setValue(list);
                        } catch (Exception ignored) {
                        }
                    }
                }
            };

    public LiveData<List<FeedbackInfo>> getFeedbackListLiveData() {
        return feedbackListLiveData;
    }

    public void getFeedbackList() {
        try {
            JSONObject object = new JSONObject();
            /*
             * 设置地址
             * */
            object.put("url", HsCmd.getInstance().getBvHost() + "origin/user/get-feedback-message");
            /*
             * 设置是否是上传
             * */
            object.put("upload", false);
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, object.toString(), GET_ALL_FEEDBACK);
        } catch (Exception ignored) {
        }
    }

    /**
     * With no paths the message is sent at once; otherwise sending waits for the picture
     * responses, whose URLs are stored in arrival order.
     */
    public void upload(int type, String msg, String account, List<String> pathList) {
        feedbackItem = new FeedbackItem();
        feedbackItem.type = type;
        feedbackItem.msg = msg;
        feedbackItem.account = account;
        feedbackItem.pictureSize = pathList.size();
        if (feedbackItem.pictureSize > 0) {
            for (String path : pathList) {
                uploadPicture(path);
            }
        } else {
            uploadFeedback();
        }
    }

    class FeedbackItem {
        int type;
        String msg;
        String account;
        int pictureSize = 0;
        final List<String> pictureUrlList = new ArrayList<>();
    }

    /**
     * Example: with pictureSize 3 and two URLs collected this returns; the third response makes
     * the counts equal and the request goes out.
     */
    private void uploadFeedback() {
        if (feedbackItem == null) {
            return;
        }
        if (feedbackItem.pictureUrlList.size() != feedbackItem.pictureSize) {
            return;
        }
        try {
            JSONObject object = new JSONObject();
            /*
             * 设置地址
             * */
            object.put("url", HsCmd.getInstance().getBvHost() + "origin/user/feedback-message");
            /*
             * 设置内容
             * */
            object.put("message", feedbackItem.msg);
            object.put("type", feedbackItem.type);
            // Email is tried before phone; an account matching neither adds no contact field, and
            // the message is still sent.
            if (Patterns.EMAIL_ADDRESS.matcher(feedbackItem.account).matches()) {
                object.put("email", feedbackItem.account);
            } else if (Patterns.PHONE.matcher(feedbackItem.account).matches()) {
                object.put("phone", feedbackItem.account);
            }
            JSONArray array = new JSONArray();
            for (String path : feedbackItem.pictureUrlList) {
                array.put(path);
            }
            object.put("pic", array);
            // Clearing the pending item before exec makes any later call stop at the null check,
            // so the same feedback isn't sent twice.
            feedbackItem = null;
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, object.toString(), COMMIT_FEEDBACK);
        } catch (Exception ignored) {
        }
    }

    /**
     * Marks the request as an upload of the local file at path under the field name imageFile;
     * uploadFeedbackLiveData handles the response.
     */
    private void uploadPicture(String path) {
        try {
            JSONObject object = new JSONObject();
            /*
             * 设置地址
             * */
            object.put("url", HsCmd.getInstance().getBvHost() + "common/img/setPic");
            /*
             * 设置是否是上传
             * */
            object.put("upload", true);
            /*
             * 设置文件路径
             * */
            object.put("path", path);
            /*
             * 设置字段名
             * */
            object.put("uploadKey", "imageFile");
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, object.toString(), UPLOAD_PICTURE_CMD);
        } catch (Exception ignored) {
        }
    }

}
