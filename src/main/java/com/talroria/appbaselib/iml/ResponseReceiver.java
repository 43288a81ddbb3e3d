/*
 * Receives responses as broadcasts and reads the command, the confirmed command, the result code
 * (-1 if absent) and the result string. A result that starts with the result-key name is treated
 * as a key into `AppCoreIml`'s shared map and replaced by the cached String. The response is then
 * offered to `IDataIntercept` implementations, loaded lazily through `ServiceLoader`. If none
 * claims it, it is rebroadcast in-process through `LocalBroadcastManager` under
 * `AppCoreIml.RESPONSE_DATA_ACTION`.
 */
package com.talroria.appbaselib.iml;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 接收响应信息
 */
public class ResponseReceiver extends BroadcastReceiver {

    /**
     * Filled on the first `handle` call of this receiver instance.
     */
    private List<IDataIntercept> dataInterceptList = new ArrayList<>();

    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";
    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key";

    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";

    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key";


    @Override
    public void onReceive(Context context, Intent intent) {
        int realCmd = intent.getIntExtra(RESPONSE_CMD_KEY, 0);
        int rspCmd = intent.getIntExtra(RESPONSE_SURE_CMD_KEY, 0);
        int responseCode = intent.getIntExtra(RESPONSE_CODE_KEY, -1);
        String retData = intent.getStringExtra(RESPONSE_RESULT_KEY);
        
        // 结果以缓存 key 形式传递时，从缓存中取出实际数据
        if (!TextUtils.isEmpty(retData) && retData.startsWith(RESPONSE_RESULT_KEY)) {
            // If nothing is cached under that key, or the cached value is not a String, `retData`
            // stays the key string itself.
            Object value = AppCoreIml.queryData(retData);

            if (value instanceof String) {
                retData = (String) value;
            }
        }

        KLog.d("ResponseReceiver onReceive ret = "+retData + " , cmd = " +realCmd + " , code = " + responseCode);

        handle(realCmd, responseCode, retData, rspCmd);
    }

    private void loadIml() {
        if (dataInterceptList.isEmpty()) {
            ServiceLoader<IDataIntercept> load = ServiceLoader.load(IDataIntercept.class);
            Iterator<IDataIntercept> iterator = load.iterator();
            while (iterator.hasNext()) {
                dataInterceptList.add(iterator.next());
            }
        }
    }


    /**
     * `cmd` is the value read from `RESPONSE_CMD_KEY` and `realCmd` the value read from
     * `RESPONSE_SURE_CMD_KEY`.
     */
    private void handle(int cmd, int code, String data, int realCmd) {
        boolean intercept = false;

        loadIml();

        for (IDataIntercept info : dataInterceptList) {
            try {
                boolean inter = info.intercept(cmd, code);
                if (inter) {
                    intercept = true;
                    info.handle(cmd, code, data);
                    break;
                }
            } catch (Exception e) {
                // `intercept` is set to true just before `handle`, so if `handle` throws, this
                // resets the flag. The next interceptor is then tried, and if none succeeds, the
                // data still goes out as a local broadcast.
                intercept = false;
                KLog.e("DataCenter handle IDataIntercept error :" + e);
            }
        }

        if (intercept) {
            return;
        }

        Intent intent = new Intent(AppCoreIml.RESPONSE_DATA_ACTION);

        // The command labels are swapped here: the confirmed command goes under `RESPONSE_CMD_KEY`
        // and the incoming command under `RESPONSE_REAL_CMD_KEY`.
        intent.putExtra(AppCoreIml.RESPONSE_CMD_KEY, realCmd);
        intent.putExtra(AppCoreIml.RESPONSE_CODE_KEY, code);
        intent.putExtra(AppCoreIml.RESPONSE_DATA_KEY, data);
        intent.putExtra(AppCoreIml.RESPONSE_REAL_CMD_KEY, cmd);

        // Uses `AppCoreIml`'s context, so `init` must have run. `sendBroadcast` returns false when
        // no local receiver is registered for the action, and that case is logged.
        boolean ret = LocalBroadcastManager.getInstance(AppCoreIml.getInstance().getCtx()).sendBroadcast(intent);

        if (!ret) {
            KLog.e("DataCenter handle sendBroadcast ret : %s , cmd = %d , code = %d , data = %s , realCmd = %d", ret, cmd, code, data, realCmd);
        }
    }

}
