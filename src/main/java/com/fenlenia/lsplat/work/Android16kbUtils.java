/*
 * Reports whether the device's memory page size, read through the system `sysconf` page-size
 * query, equals 16384 bytes (16 KB).
 */
package com.fenlenia.lsplat.work;

import android.system.Os;
import android.system.OsConstants;

public class Android16kbUtils {

    /**
     * 是否支持16kb
     *
     * @return
     */
    public static boolean is16KBSupported() {
        return getSystemPageSize() == 16384;
    }

    /**
     * 底层静态方法
     *
     * @return
     */
    private static long getSystemPageSize() {
        return Os.sysconf(OsConstants._SC_PAGESIZE);
    }

}
