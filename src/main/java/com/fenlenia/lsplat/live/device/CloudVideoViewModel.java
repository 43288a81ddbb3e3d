/*
 * Asks the IoT HTTP gateway for the download url of one cloud-stored video and publishes it as a
 * string. getIotCloudVideoDownloadUrl remembers the iotId and fileName, then sends the request
 * under a private request id. The LiveData's onResponse matches that id. When a reply carries a
 * nonzero status, it calls the request method again with the remembered values, so the two fields
 * tie each repeat to the first request.
 */
package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.iot.IotCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;

public class CloudVideoViewModel extends BaseViewModel {
    /**
     * Local request id passed as the third exec argument, so this LiveData can pick its own
     * replies out of all core responses.
     */
    private static final int IOT_REQUEST_CLOUD_VIDEO_DOWNLOAD_URL = 573;
    private BaseLiveData<String> iotCloudVideoDownloadUrlLiveData;

    private String iotIdRequest;
    private String fileNameRequest;

    public CloudVideoViewModel() {
        iotCloudVideoDownloadUrlLiveData = new BaseLiveData<String>() {
            @Override
            public void onResponse(int requestId, int code, String response) {
                super.onResponse(requestId, code, response);
                if (requestId == IOT_REQUEST_CLOUD_VIDEO_DOWNLOAD_URL) {
                    if (code == 0) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Replies may wrap the payload in "data", and a flat reply is read as
                            // is.
                            if (jo.has("data")) jo = jo.optJSONObject("data");

                            if (jo.optInt("status") == 0) {
                                // The remembered values are cleared only once a url is delivered.
                                iotIdRequest = "";
                                fileNameRequest = "";
                                setValue(jo.optString("url"));
                            } else {
                                getIotCloudVideoDownloadUrl(iotIdRequest, fileNameRequest);
                            }
                        } catch (Exception ok) {}
                    } else setValue("");
                }
            }
        };
    }

    public LiveData<String> getIotCloudVideoDownloadUrlLiveData() {
        return iotCloudVideoDownloadUrlLiveData;
    }

    public void getIotCloudVideoDownloadUrl(String iotId, String fileName) {
        iotIdRequest = iotId;
        fileNameRequest = fileName;
        try{
            JSONObject jo = new JSONObject();
            jo.put("iotId", iotId);
            jo.put("fileName", fileName);
            jo.put("url", "/vision/customer/vod/cloudfile/get");
            jo.put("version", "2.1.0");

            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, jo.toString(),
                    IOT_REQUEST_CLOUD_VIDEO_DOWNLOAD_URL);
        }catch (Exception ok){}
    }
}
