/*
 * Fetches the link for one of three agreement documents through the app core command bus and
 * publishes it to a single LiveData. Each request method sends its command with an empty payload.
 * The core later calls urlLiveData.onResponse, which turns the JSON reply into a BaseModel holding
 * a status code and either the url or an error text. All three commands feed the same LiveData,
 * and the model carries no request id, so an observer must track which request it made last.
 */
package com.fenlenia.lsplat.live.browser;

import androidx.lifecycle.MutableLiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseModel;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.TipsMessageHandler;
import com.fenlenia.lsplat.own.OwnCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementViewModel extends BaseViewModel {

    private BaseLiveData<BaseModel<String>> urlLiveData = new BaseLiveData<BaseModel<String>>() {
        @Override
        public void onResponse(int requestId, int code, String response) {
            if (requestId == OwnCmd.REQUEST_GET_SERVICE_AGREEMENT
                    || requestId == OwnCmd.REQUEST_GET_PRIVACY_POLICY
                    || requestId == OwnCmd.REQUEST_GET_CLOUD_SERVICE_AGREEMENT) {
                BaseModel<String> baseModel = new BaseModel<>();
                baseModel.setCode(code);
                // A transport code of 0 means a body arrived, and the body's own "code" then
                // replaces it. For example, {"code":0,"data":{"url":"u"}} yields code 0 and value
                // u. A missing "code" also reads as 0 through optInt, and a missing "data" gives
                // an empty url.
                if (code == 0) {
                    int dataCode = -1;
                    try {
                        JSONObject responseJson = new JSONObject(response.toString());
                        dataCode = responseJson.optInt("code");
                        JSONObject data = responseJson.optJSONObject("data");
                        String url = data != null ? data.optString("url") : "";
                        baseModel.setValue(url);
                        baseModel.setCode(dataCode);
                    } catch (JSONException e) {
                        // A malformed body is reported as code -1, with the parser message as the
                        // value.
                        baseModel.setCode(-1);
                        if (e.getMessage() != null){
                            baseModel.setValue(e.getMessage());
                        }else {
                            baseModel.setValue("");
                        }
                    }
                    // Only body-level or parse failures reach the tips handler. A nonzero
                    // transport code just publishes the raw response text.
                    if (baseModel.getCode() != 0) {
                        AgreementViewModel.this.error(requestId, baseModel.getCode(), baseModel.getValue());
                    }
                } else {
                    if (response != null) {
                        baseModel.setValue(response.toString());
                    }else {
                        baseModel.setValue("");
                    }
                }
                setValue(baseModel);
            }
        }
    };

    private void error(int requestId, int code, Object response) {
        TipsMessageHandler.getInstance().handleError(requestId, code, response);
    }

    public MutableLiveData<BaseModel<String>> getUrlLiveData() {
        return urlLiveData;
    }


    public void requestUserAgreement() {
        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_SERVICE_AGREEMENT, "");
    }

    public void requestPrivateAgreement() {
        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_PRIVACY_POLICY, "");
    }

    public void requestCloudAgreement() {
        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_CLOUD_SERVICE_AGREEMENT, "");
    }
}
