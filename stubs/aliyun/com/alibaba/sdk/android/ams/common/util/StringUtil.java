package com.alibaba.sdk.android.ams.common.util;

/**
 * Stand-in for the Alibaba Cloud push SDK's StringUtil: whether a string is null or empty.
 */
public class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
