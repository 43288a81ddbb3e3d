package com.fenlenia.lsplat.live;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int cloud_package_year = 2131886767;
        public static int cloud_package_month = 2131886765;
        public static int cloud_package_6month = 2131886760;
        public static int cloud_package_3month = 2131886759;

    }
}
