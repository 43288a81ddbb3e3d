package com.fenlenia.lsplat.work;

public final class R {
    private R() {
    }

    public static final class array {
        private array() {
        }

        public static int flow_values = 2130903046;
    }

    public static final class string {
        private string() {
        }

        public static int cloud_service = 2131886772;
        public static int direct_devices = 2131887060;
        public static int direct_exists = 2131887061;
        public static int favorites = 2131887204;
        public static int http_connect_error = 2131887298;
        public static int no_cookie_error = 2131887854;
        public static int no_permission_device = 2131887860;
        public static int no_wifi = 2131887865;
        public static int params_error = 2131887925;
        public static int response_error = 2131888131;
        public static int system_error = 2131888703;
        public static int web_response_error = 2131888975;
        public static int wechat_install = 2131888977;
        public static int wifi_closed = 2131889015;
        public static int wifi_connect_fail_error = 2131889016;
    }
}
