/*
 * Sends the app's HTTP traffic through one OkHttp client, wrapped in HttpClient, and returns each
 * outcome as a StringHttpResult carrying a numeric result code. Each public request method follows
 * the same steps: check connectivity with checkIntentEnable, load the session value with
 * checkCookie, put a Cookie header from buildCookie into the caller's header map, delegate to
 * httpClient, then convert the reply with response2String. The session value is shared state, held
 * in cookieValue and persisted in StringCache under "cookie_key". An interceptor can log in again
 * with the stored account when a JSON reply carries code 15. Downloads stream to a file and report
 * progress through a listener.
 */
package com.fenlenia.lsplat.own;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

/**
 * Http请求帮助类
 */
class HttpHelper {
    private static final String TAG = "HttpHelper";
    /**
     * Eagerly created singleton, so the client, its TLS setup and its interceptors are built once
     * when the class loads and are shared by every caller of getInstance.
     */
    private static final HttpHelper ourInstance = new HttpHelper();
    /**
     * Monitor held by clearCookie so that resetting the in-memory value and deleting the persisted
     * copy happen as one step.
     */
    private Object lock = new Object();//用来cookie加锁的对象
    /**
     * In-memory session value; volatile so a cookie saved on one thread, for example by the
     * relogin interceptor, is seen by request threads. An empty string means "reload from
     * StringCache" in checkCookie.
     */
    private volatile String cookieValue = "";

    public static HttpHelper getInstance() {
        return ourInstance;
    }

    /**
     * The configured client; the relogin interceptor uses it directly to send its login request.
     */
    private OkHttpClient okHttpClient = null;
    /**
     * Wrapper that performs the actual get, post and upload calls with the header maps prepared
     * here.
     */
    private HttpClient httpClient;

    /**
     * Builds the single client: 20 seconds to connect, and 600 seconds for read, write and the
     * whole call so large uploads and downloads are not cut off early.
     */
    private HttpHelper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(20, TimeUnit.SECONDS);
        builder.readTimeout(600, TimeUnit.SECONDS);
        builder.writeTimeout(600, TimeUnit.SECONDS);
        builder.callTimeout(600, TimeUnit.SECONDS);
        // Server certificates are checked by delegating to the platform's default trust manager,
        // and the same delegation backs the socket factory below, so the factory and the manager
        // agree.
        builder.sslSocketFactory(createSSLSocketFactory(), new X509TrustManager() {

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                defaultTrustManager().checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return defaultTrustManager().getAcceptedIssuers();
            }
        });
        // Host names are checked by the same default verifier that HttpsURLConnection uses.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        });
        HttpLoggingInterceptor headerLog = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.d(message);
            }
        });
        // The first network interceptor logs headers with the Cookie and Set-Cookie values
        // redacted, so session values do not reach the log.
        headerLog.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        headerLog.redactHeader("Cookie");
        headerLog.redactHeader("Set-Cookie");
        builder.addNetworkInterceptor(headerLog);
        HttpLoggingInterceptor bodyLog = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                LogUtils.d(message);
            }
        });
        // The second interceptor logs only the request line and the response status and size, at
        // BASIC level.
        bodyLog.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addNetworkInterceptor(bodyLog);
        okHttpClient = builder.build();
        httpClient = new HttpClient(okHttpClient);
    }

    /**
     * Lazily filled cache for defaultTrustManager; read and written only inside that synchronized
     * method.
     */
    private static X509TrustManager systemTrustManager;

    /**
     * 获取系统默认的证书校验器（只读取一次系统证书库）
     */
    private static synchronized X509TrustManager defaultTrustManager() {
        // After the first successful lookup the cached manager is returned, so the factory is
        // initialised only once per process.
        if (systemTrustManager != null) {
            return systemTrustManager;
        }
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the platform's default certificate
            // store.
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                // Takes the first X509 manager the factory offers and caches it in the same
                // expression.
                if (tm instanceof X509TrustManager) return systemTrustManager = (X509TrustManager) tm;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no X509 manager exists or the lookup threw; the error then propagates to
        // whichever certificate check called this.
        throw new IllegalStateException("No default X509TrustManager");
    }

    /**
     * 使用系统默认证书校验的Https
     *
     * @return
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        // Returns null if TLS context creation or init throws, since the exception is only
        // printed.
        SSLSocketFactory factory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new X509TrustManager() {

                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    defaultTrustManager().checkServerTrusted(chain, authType);
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTrustManager().getAcceptedIssuers();
                }
            }}, new SecureRandom());
            factory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return factory;
    }

    /**
     * 清空cookie
     */
    public void clearCookie() {
        // Clears both copies under the lock; without deleting the cache entry, checkCookie would
        // reload the old session on the next request.
        synchronized (lock) {
            cookieValue = "";
            StringCache.getInstance().delCache("cookie_key");
        }
    }

    /**
     * 检查cookie
     *
     * @return
     */
    private String checkCookie() {
        // Falls back to the persisted value only when memory is empty, for example after a process
        // restart, and keeps it in memory for later calls.
        if (TextUtils.isEmpty(cookieValue)) {
            cookieValue = StringCache.getInstance().queryCache("cookie_key", "");
        }
        return cookieValue;
    }

    /**
     * 保存cookie到本地
     *
     * @param cookie
     */
    public void saveCookie(String cookie) {
        // Updates memory and the persisted copy, so the session survives a restart.
        cookieValue = cookie;
        StringCache.getInstance().addCache("cookie_key", cookie);
    }

    /**
     * Changes only the in-memory value. Setting "" here does not end the session, because
     * checkCookie then reloads the persisted cookie.
     */
    public void setCookie(String cookie) {
        cookieValue = cookie;
    }

    /**
     * 获取app版本号
     *
     * @return
     */
    private String getAppVersion() {
        // Any failure, such as a missing package or a null versionName path, yields an empty
        // string, so the login payload still builds.
        String app_ver = "";
        PackageInfo pi = null;
        try {
            PackageManager pm = Own.getInstance().getContext().getPackageManager();
            pi = pm.getPackageInfo(Own.getInstance().getContext().getPackageName(), 0);
            app_ver = pi.versionName;
        } catch (Exception e) {
            app_ver = "";
        }
        return app_ver;
    }

    private String requestCookie() {
        return cookieValue;
    }

    private String getAppLanguage() {
        Locale locale;
        Resources resources = Own.getInstance().getContext().getResources();
        Configuration configuration = resources.getConfiguration();
        locale = configuration.locale;
        // On Android N and later the first entry of the locale list is used, and
        // configuration.locale is the fallback when that lookup throws or returns null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                locale = configuration.getLocales().get(0);
            } catch (Exception e) {
                locale = configuration.locale;
            }
            if (locale == null) locale = configuration.locale;
        }

        // Only the language part is compared, so every Chinese region maps to "cn". Other
        // languages map to their own short code, mostly the same two letters, but Portuguese gives
        // "por"; an unlisted language such as Thai gives "en".
        if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(locale.getLanguage()) ||
                Locale.TRADITIONAL_CHINESE.getLanguage().equals(locale.getLanguage())) {
            return "cn";
        } else if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage())) {
            return "en";
        } else if (new Locale("hu", "HU").getLanguage().equals(locale.getLanguage())) {
            return "hu";
        } else if (new Locale("vi", "VN").getLanguage().equals(locale.getLanguage())) {
            return "vi";
        } else if (new Locale("it", "IT").getLanguage().equals(locale.getLanguage())) {
            return "it";
        } else if (new Locale("ru", "RU").getLanguage().equals(locale.getLanguage())) {
            return "ru";
        } else if (new Locale("fr", "FR").getLanguage().equals(locale.getLanguage())) {
            return "fr";
        } else if (new Locale("pt", "PT").getLanguage().equals(locale.getLanguage())) {
            return "por";
        } else if (new Locale("de", "DE").getLanguage().equals(locale.getLanguage())) {
            return "de";
        } else if (new Locale("lt", "LT").getLanguage().equals(locale.getLanguage())) {
            return "lt";
        } else if (new Locale("pl", "PL").getLanguage().equals(locale.getLanguage())) {
            return "pl";
        } else if (new Locale("es", "ES").getLanguage().equals(locale.getLanguage())) {
            return "es";
        } else if (new Locale("ko", "KR").getLanguage().equals(locale.getLanguage())) {
            return "ko";
        } else if (new Locale("iw", "IL").getLanguage().equals(locale.getLanguage())) {
            return "iw";
        } else if (new Locale("ar").getLanguage().equals(locale.getLanguage())) {
            return "ar";
        } else if (new Locale("cs", "CZ").getLanguage().equals(locale.getLanguage())) {
            return "cs";
        } else if (new Locale("nl").getLanguage().equals(locale.getLanguage())) {
            return "nl";
        } else if (new Locale("sv").getLanguage().equals(locale.getLanguage())) {
            return "sv";
        } else if (new Locale("ja", "JP").getLanguage().equals(locale.getLanguage())) {
            return "ja";
        } else {
            return "en";
        }
    }

    /**
     * 构建Cookie
     *
     * @return
     */
    private String buildCookie(String cookie) {

        // Turns the app language into the server's language token and pairs it with the session
        // value. Example: appLanguage "ru" with cookie "abc" gives
        // "language=py;PHPSESSID=abc;AliluyaID=abc".
        String cookie_str = "";

        String language = "";

        String appLanguage = getAppLanguage();

        // Chinese is kept only for device default countries CN, TW and HK. A Chinese UI on a
        // device whose default country is SG, for example, sends "en".
        if (appLanguage.equals("zh") || appLanguage.equals("cn")) {
            if ("CN".equals(Locale.getDefault().getCountry())) {
                language = "cn";
            } else if ("TW".equals(Locale.getDefault().getCountry())) {
                language = "cn";
            } else if ("HK".equals(Locale.getDefault().getCountry())) {
                language = "cn";
            } else {
                language = "en";
            }
        } else if (appLanguage.equals("hu")) {
            language = "hu";
        } else if (appLanguage.equals("vi")) {
            language = "vi";
        } else if (appLanguage.equals("it")) {
            // Italian and Russian use tokens that differ from the app code ("ita" and "py"); the
            // other branches pass the code through unchanged.
            language = "ita";
        } else if (appLanguage.equals("ru")) {
            language = "py";
        } else if (appLanguage.equals("fr")) {
            language = "fr";
        } else if (appLanguage.equals("por")) {
            language = "por";
        } else if (appLanguage.equals("de")) {
            language = "de";
        } else if (appLanguage.equals("lt")) {
            language = "lt";
        } else if (appLanguage.equals("ko")) {
            language = "ko";
        } else if (appLanguage.equals("en")) {
            language = "en";
        } else if (appLanguage.equals("es")) {
            language = "es";
        } else if (appLanguage.equals("pl")) {
            language = "pl";
        } else if (appLanguage.equals("sv")) {
            language = "sv";
        } else if (appLanguage.equals("nl")) {
            language = "nl";
        } else if (appLanguage.equals("iw")) {
            language = "iw";
        } else if (appLanguage.equals("ar")) {
            language = "ar";
        } else if (appLanguage.equals("cs")) {
            language = "cs";
        } else if (appLanguage.equals("ja")) {
            language = "ja";
        } else {
            language = "en";
        }
        // With no session value only the language part is sent, which is also how the login
        // request below gets a cookie without a session.
        if (!TextUtils.isEmpty(cookie))
            cookie_str = "language=" + language + ";PHPSESSID=" + cookie + ";AliluyaID=" + cookie;
        else
            cookie_str = "language=" + language;

        return cookie_str;
    }

    /**
     * Adds the session cookie to each request it handles and, when a reply reports code 15, logs
     * in again with the stored account. The original response is still returned; the failed
     * request is not repeated.
     */
    private Interceptor reLoginInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            builder.addHeader("Cookie", buildCookie(checkCookie()));
            request = builder.build();
            Response response = chain.proceed(request);

            try {
                // Replies to the login endpoint are returned without inspection so that a failed
                // login cannot trigger another login.
                String url = request.url().url().toString();
                if (url != null && url.contains("origin/account/login")) return response;
            } catch (Exception e) {
                e.printStackTrace();
                return response;
            }

            if (response != null && response.isSuccessful() && response.body() != null) {
                String bodyStr = response.body().string();

                //判断是否返回了未登录code
                int code = 0;

                try {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    code = jsonObject.optInt("code");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (code == 15) {//当接口返回了没登录的code后自动进行登录操作
                    // A relogin is attempted only when both a stored account and a stored password
                    // are non-empty.
                    if (!TextUtils.isEmpty(OwnCmd.ACCOUNT_VALUE) && !TextUtils.isEmpty(OwnCmd.PASSWORD_VALUE)) {
                        JSONObject jsonRequest = new JSONObject();
                        try {
                            // The current time in milliseconds serves as the request number, and
                            // "30" is sent as liveTime.
                            jsonRequest.put("requestNo", "" + System.currentTimeMillis());
                            jsonRequest.put("liveTime", "30");
                            jsonRequest.put("type", "android");
                            jsonRequest.put("appVersion", getAppVersion());

                            // Non-empty shared header parameters are copied into the top level of
                            // the login payload, except "pId".
                            Set<Map.Entry<String, String>> entries = Own.getInstance().getHttpHeadParamMap().entrySet();
                            for (Map.Entry<String, String> entry : entries) {
                                if (!TextUtils.isEmpty(entry.getValue()) && !"pId".equals(entry.getKey()))
                                    jsonRequest.put(entry.getKey(), entry.getValue());
                            }

                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("user_name", OwnCmd.ACCOUNT_VALUE);
                            jsonParam.put("password", OwnCmd.PASSWORD_VALUE);
                            jsonParam.put("is_ali", 2);
                            jsonParam.put("login_ali_by_service", 1);
                            jsonRequest.put("param", jsonParam);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //请求
                        RequestBody postBody = RequestBody.create(MediaType.parse("text/json; charset=utf-8"), jsonRequest.toString());
                        // Sent straight through okHttpClient, with a cookie that carries only the
                        // language because no session exists yet.
                        Request loginRequest = new Request.Builder().url(HttpAPI.loginNew).post(postBody).addHeader("Cookie", buildCookie("")).build();
                        try {
                            Response loginResponse = okHttpClient.newCall(loginRequest).execute();
                            if (loginResponse.isSuccessful()) {
                                bodyStr = loginResponse.body().string();

                                int retcode = -1;
                                JSONObject jsonObject = new JSONObject(bodyStr);
                                retcode = jsonObject.optInt("code");
                                // Only code 0 counts as a successful login. The data object is
                                // cached under "last_login_dk", its cookie becomes the saved
                                // session, and the host fields replace the API roots.
                                if (retcode == 0) {
                                    try {
                                        JSONObject dataJson = jsonObject.optJSONObject("data");

                                        if (dataJson != null) {
                                            StringCache.getInstance().addCache("last_login_dk", dataJson.toString());
                                        }

                                        if (dataJson.has("cookie")) {
                                            String cookieStr = dataJson.optString("cookie");
                                            //保存cookie
                                            HttpHelper.getInstance().saveCookie(cookieStr);
                                        }

                                        if (dataJson.has("bv_host")) {
                                            String _bv_host = dataJson.optString("bv_host");
                                            if (!TextUtils.isEmpty(_bv_host)) {
                                                HttpAPI.ROOT_API = _bv_host + "/";
                                            }
                                        }

                                        // The Aliluya base API is updated only when ali_code is
                                        // present and ali_host is non-empty.
                                        if (dataJson.has("ali_code")) {
                                            dataJson.optString("ali_code");

                                            if (dataJson.has("ali_host")) {
                                                String ali_host = dataJson.optString("ali_host");

                                                if (!TextUtils.isEmpty(ali_host)) {
                                                    HttpAPI.Aliluya.BASE_API = ali_host + "/";

                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            return response;
        }
    };

    /**
     * 检查网络是否可用
     *
     * @return
     */
    private HttpResult<String> checkIntentEnable() {
        // Starts as 10007, which the next line marks as network unavailable, and changes to 0 only
        // when a context, a ConnectivityManager and a connected active network all exist.
        StringHttpResult result = new StringHttpResult();
        result.setResultCode(10007);//默认是网络不可用
        if (Own.getInstance().getContext() != null) {
            ConnectivityManager cm =
                    (ConnectivityManager) Own.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (netInfo != null && netInfo.isConnected()) {
                    result.setResultCode(0);
                }
            }
        }
        return result;
    }

    //Get请求
    public HttpResult<String> get(String url, Map<String, String> headMap) {
        // Every request method returns the connectivity result unchanged when it is not 0, so no
        // request is attempted offline.
        HttpResult<String> result = checkIntentEnable();
        if (result != null && result.resultCode() != 0) {
            return result;
        }
        String cookie = checkCookie();
        if (headMap == null) {
            headMap = new HashMap<>();
        }
        // Writes into the caller's map, replacing any Cookie entry the caller supplied.
        headMap.put("Cookie", buildCookie(cookie));
        Response response = httpClient.get(url, headMap);
        return response2String(response);

    }

    //普通Key-Value形式提交数据
    public HttpResult<String> postKeyValue(String url, Map<String, String> params, Map<String, String> headMap) {
        HttpResult<String> result = checkIntentEnable();
        if (result != null && result.resultCode() != 0) {
            return result;
        }

        String cookie = checkCookie();
        if (headMap == null) {
            headMap = new HashMap<String, String>();
        }
        headMap.put("Cookie", buildCookie(cookie));
        // Sends params as key-value form fields, with the same cookie handling as get.
        Response response = httpClient.postKeyValue(url, params, headMap);
        return response2String(response);
    }

    //Post 提交JSON数据
    public HttpResult<String> postJSON(String url, String json, Map<String, String> headMap) {
        HttpResult<String> result = checkIntentEnable();
        if (result != null && result.resultCode() != 0) {
            return result;
        }

        String cookie = checkCookie();
        if (headMap == null) {
            headMap = new HashMap<String, String>();
        }
        headMap.put("Cookie", buildCookie(cookie));
        // The body is sent through HttpClient.postJSON; postString below differs only in calling
        // postString with the STRING mode.
        Response response = httpClient.postJSON(url, json, headMap);
        return response2String(response);
    }

    //Post 提交json数据
    public HttpResult<String> postString(String url, String json, Map<String, String> headMap) {
        HttpResult<String> result = checkIntentEnable();
        if (result != null && result.resultCode() != 0) {
            return result;
        }
        String cookie = checkCookie();
        if (headMap == null) {
            headMap = new HashMap<String, String>();
        }
        headMap.put("Cookie", buildCookie(cookie));
        Response response = httpClient.postString(url, json, headMap, HttpClient.STRING);
        return response2String(response);
    }

    //上传文件
    public HttpResult<String> postFile(String url, File file, Map<String, String> headMap, String fileKey) {
        // Uploads with an empty extra JSON part.
        return postFile(url, file, headMap, fileKey, "");
    }

    //上传文件
    public HttpResult<String> postFile(String url, File file, Map<String, String> headMap, String fileKey, String json) {
        HttpResult<String> result = checkIntentEnable();
        if (result != null && result.resultCode() != 0) {
            return result;
        }

        String cookie = checkCookie();
        if (headMap == null) {
            headMap = new HashMap<String, String>();
        }
        MediaType mediaType = MediaType.parse("image/*");
        if (url.contains("origin/log/upload-app-log")) {
            mediaType = MediaType.parse("text/plain");
            try {
                // For log uploads the url, upload, path and uploadKey keys are removed from
                // "param". If the JSON cannot be parsed, for example the empty string from the
                // four-argument overload, it is sent unchanged.
                JSONObject jsonObject = new JSONObject(json);
                jsonObject.optJSONObject("param").remove("url");
                jsonObject.optJSONObject("param").remove("upload");
                jsonObject.optJSONObject("param").remove("path");
                jsonObject.optJSONObject("param").remove("uploadKey");
                json = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        headMap.put("Cookie", buildCookie(cookie));
        // Sets a fixed multipart boundary header for the upload, alongside the cookie.
        headMap.put("Content-Type", "multipart/form-data;boundary=******");
        Response response = httpClient.postFile(url, file, mediaType, headMap, fileKey, json);
        return response2String(response);
    }

    //Response转换为String
    private StringHttpResult response2String(Response response) {
        // A null response yields a result with neither response text nor code set here. A
        // successful reply gives code 0 and its body text, or "" if it has no body. An unreadable
        // body gives 10003 and the exception message. A non-2xx status gives 10004 and "HTTP ERROR
        // CODE is" plus the status.
        StringHttpResult result = new StringHttpResult();
        if (response == null) return result;
        if (response.isSuccessful()) {
            result.setResponse("");
            if (response.body() != null) {
                try {
                    String responseMsg = response.body().string();
                    LogUtils.e("request = %s , http Response Code = %d , body length = %d", response.request(), response.code(), responseMsg.length());
                    result.setResponse(responseMsg);
                } catch (IOException e) {
                    result.setResponse(e.getMessage());
                    result.setResultCode(10003);
                    // The response is closed before the early return as well, so the connection is
                    // released on the read-failure path too.
                    response.close();
                    LogUtils.e("request = %s , IOException , body = %s", response.request(), result.getResult());
                    return result;
                }
            }
            result.setResultCode(0);
        } else {
            result.setResponse("HTTP ERROR CODE is " + response.code());
            result.setResultCode(10004);
            LogUtils.e("request = %s , http Response Code = %d , error msg = %s", response.request(), response.code(), response.message());
        }
        // Closing here releases the connection after the body has been read.
        response.close();
        return result;
    }

    //下载文件
    public void downloadFile(String url, Map<String, String> headMap, File saveFile, DownloadProgressListener downloadProgressListener) {
        // A missing URL or target file is reported as 10002 without touching the network.
        boolean missingTarget = TextUtils.isEmpty(url) || saveFile == null;
        if (missingTarget && downloadProgressListener != null) {
            downloadProgressListener.onFailure(10002, null);
            return;
        }
        HttpResult<String> result = checkIntentEnable();
        // A failed connectivity check is passed to the listener with the checker's code.
        if (result != null && result.resultCode() != 0 && downloadProgressListener != null) {
            downloadProgressListener.onFailure(result.resultCode(), null);
            return;
        }
        String cookie = checkCookie();
        if (headMap == null) {
            headMap = new HashMap<String, String>();
        }

        headMap.put("Cookie", buildCookie(cookie));

        // Downloads use the same GET path as get, with the same cookie header.
        Response response = httpClient.get(url, headMap);
        if (response != null) {
            if (response.isSuccessful()) {
                InputStream is = null;
                byte[] buf = new byte[4096];
                int len;
                FileOutputStream fos = null;
                try {
                    long total = 0;
                    is = response.body().byteStream();
                    if (is == null) {
                        if (downloadProgressListener != null) {
                            downloadProgressListener.onFailure(10006, null);
                        }
                        response.close();
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                            }
                        }
                        return;
                    }
                    // The total comes from the Content-Length header and is used only to compute
                    // percentages.
                    long total_length = response.body().contentLength();
                    fos = new FileOutputStream(saveFile);

                    // Copies in 4096-byte chunks and reports after each chunk. Example: 2500 of
                    // 10000 bytes gives (int)(0.25 * 100) = 25.
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        total += len;
                        //计算下载百分比
                        int progress = (int) ((1.0f * total / total_length) * 100);
                        if (downloadProgressListener != null) {
                            downloadProgressListener.progress(total_length, total, progress);
                        }
                    }
                    // onSuccess is called only after the whole stream is copied and flushed. Any
                    // exception while copying is reported as 10006 instead.
                    fos.flush();
                    if (downloadProgressListener != null) {
                        downloadProgressListener.onSuccess();
                    }
                } catch (Exception e) {
                    if (downloadProgressListener != null) {
                        downloadProgressListener.onFailure(10006, e);
                    }
                } finally {
                    // Both streams are closed in finally whether the copy finished or failed;
                    // errors while closing are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                        }
                    }
                }
            } else {
                if (downloadProgressListener != null) {
                    // A non-2xx status is reported as 10004 with an IOException that carries the
                    // status code.
                    downloadProgressListener.onFailure(10004, new IOException("HTTP ERROR CODE is " + response.code()));
                }
            }
            response.close();
        } else {
            if (downloadProgressListener != null) {
                // A null response from HttpClient is reported as 10001.
                downloadProgressListener.onFailure(10001, null);
            }
        }
    }

    /**
     * Callback for downloadFile. progress receives the Content-Length total, the bytes written so
     * far and the integer percent, while onFailure receives one of the result codes used above,
     * with an exception where one exists.
     */
    public interface DownloadProgressListener {
        void progress(long totalSize, long finished, int progress);

        void onSuccess();

        void onFailure(int errorCode, Exception e);
    }
}
