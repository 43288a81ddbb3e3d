package com.fenlenia.lsplat.wechatlogin;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int cloud_order_pay_typem = 2131886758;
    }
}
