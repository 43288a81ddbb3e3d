package com.fenlenia.lsplat.own;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Thin OkHttp wrapper. Every call is synchronous and returns null when the call fails, which
 * HttpHelper reports as 10001.
 */
class HttpClient {

    /**
     * The content type of postString bodies.
     */
    static final String STRING = "text/json; charset=utf-8";

    private static final String JSON = "application/json; charset=utf-8";

    private final OkHttpClient okHttpClient;

    HttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    Response get(String url, Map<String, String> headMap) {
        return execute(url, headMap, null);
    }

    Response postKeyValue(String url, Map<String, String> params, Map<String, String> headMap) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return execute(url, headMap, form.build());
    }

    Response postJSON(String url, String json, Map<String, String> headMap) {
        return postString(url, json, headMap, JSON);
    }

    Response postString(String url, String text, Map<String, String> headMap, String contentType) {
        return execute(url, headMap, RequestBody.create(MediaType.parse(contentType), text == null ? "" : text));
    }

    /**
     * Sends the file under fileKey and, when json is not empty, the request envelope as the
     * "param" field of the same multipart form.
     */
    Response postFile(String url, File file, MediaType mediaType, Map<String, String> headMap, String fileKey, String json) {
        if (file == null || !file.exists()) {
            return null;
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        multipart.addFormDataPart(fileKey, file.getName(), RequestBody.create(mediaType, file));
        if (json != null && json.length() > 0) {
            multipart.addFormDataPart("param", json);
        }
        return execute(url, headMap, multipart.build());
    }

    /**
     * A GET when body is null, else a POST. A malformed url fails like an unreachable one.
     */
    private Response execute(String url, Map<String, String> headMap, RequestBody body) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (headMap != null) {
                for (Map.Entry<String, String> entry : headMap.entrySet()) {
                    // The multipart body sets its own Content-Type with its boundary.
                    if (entry.getKey() != null && entry.getValue() != null && !"Content-Type".equalsIgnoreCase(entry.getKey())) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                }
            }
            if (body != null) {
                builder.post(body);
            }
            return okHttpClient.newCall(builder.build()).execute();
        } catch (Exception e) {
            LogUtils.e("HttpClient request error , e = " + e);
            return null;
        }
    }
}
