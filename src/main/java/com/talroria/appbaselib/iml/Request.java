/*
 * Sends each command either to the first loaded `IRequestIntercept` that claims it or, if none
 * does, out as a `SEND_REQUEST` broadcast in the app's package. Interceptors are found once with
 * `ServiceLoader` when the object is built. The broadcast goes through `AppCoreIml.sendBroadcast`,
 * so `AppCoreIml.init` must already have run.
 */
package com.talroria.appbaselib.iml;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;

/**
 * 请求
 */
class Request {

    private static final String REQUEST_ACTION = "com.hs.app.base.lib.action.SEND_REQUEST";
    private static final String REQUEST_CMD_KEY = "app_resp_cmd_key";
    private static final String REQUEST_JSON_KEY = "app_resp_json_key";
    private static final String REQUEST_RESPONSE_CMD_KEY = "app_resp2_cmd_key";

    private List<IRequestIntercept> requestInterceptList = new ArrayList<>();

    public Request() {
        loadIml();
    }

    void exec(int cmd, String jsonStr, int realCmd) {
        if (requestInterceptList == null) {
            loadIml();
        }

        // Interceptors are asked in the order `ServiceLoader` found them. If one throws, in either
        // `intercept` or `handle`, the next one is asked.
        for (IRequestIntercept requestIntercept : requestInterceptList) {
            try {
                boolean intercept = requestIntercept.intercept(cmd);
                if (intercept) {
                    requestIntercept.handle(cmd, jsonStr, realCmd);
                    return;
                }
            } catch (Exception e) {
                // 出错时交给下一个拦截器
            }
        }

        // Reached only when no interceptor claimed the command.
        execRequest(cmd, jsonStr, realCmd);
    }

    private void execRequest(int cmd, String json, int realCmd) {
        Intent intent = new Intent(REQUEST_ACTION);

        intent.putExtra(REQUEST_CMD_KEY, cmd);
        intent.putExtra(REQUEST_JSON_KEY, json);
        intent.putExtra(REQUEST_RESPONSE_CMD_KEY, realCmd);

        AppCoreIml.getInstance().sendBroadcast(intent, null);
    }

    private void loadIml() {
        // Loads only into an empty list, so repeated calls never add the same implementations
        // twice.
        if (requestInterceptList.isEmpty()) {

            ServiceLoader<IRequestIntercept> load = ServiceLoader.load(IRequestIntercept.class);
            Iterator<IRequestIntercept> iterator = load.iterator();
            while (iterator.hasNext()) {
                requestInterceptList.add(iterator.next());
            }
        }
    }
}
