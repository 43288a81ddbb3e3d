package com.fenlenia.lsplat.own;

/**
 * The account and cloud server's addresses. The root comes from the setting ROOT_API_SETTING (a
 * system property, e.g. -Dlsplat.api.root=http://127.0.0.1:8080/), so runs and tests reach the
 * server on this machine; a login reply moves ROOT_API and Aliluya.BASE_API to the hosts it names.
 * Every value ends with "/" so paths are appended directly.
 */
public class HttpAPI {

    public static final String ROOT_API_SETTING = "lsplat.api.root";

    private static final String DEFAULT_ROOT_API = "http://127.0.0.1:8080/";

    public static String ROOT_API = rootApi();

    public static String loginNew = ROOT_API + "origin/account/login";
    public static String wechatLogin = ROOT_API + "as/account/WxLogin";
    public static String lineLogin = ROOT_API + "origin/account/line-login";
    public static String googleLogin = ROOT_API + "origin/account/google";

    private static String rootApi() {
        String root = System.getProperty(ROOT_API_SETTING, DEFAULT_ROOT_API);
        return root.endsWith("/") ? root : root + "/";
    }

    /**
     * The IoT account server ("Aliluya"); until a login names its host it sits under the root.
     */
    public static class Aliluya {
        public static String BASE_API = ROOT_API + "aliluya/";
    }
}
