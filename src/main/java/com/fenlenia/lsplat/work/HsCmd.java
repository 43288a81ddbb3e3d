/*
 * Holds a lazily created process-wide singleton that carries the backend host address. The host
 * starts as the `HttpAPI` root address and can be replaced at runtime through `setBvHost`. The
 * class also exposes command code constants and a shared app start-time field.
 */
package com.fenlenia.lsplat.work;

import com.fenlenia.lsplat.own.HttpAPI;
import com.talroria.appbaselib.log.KLog;

public class HsCmd {

    public static final int DEVICE_SETTING_CMD = 100004;
    public static final int DELETE_MEDIA_FILE_CMD = 100003;
    public static final int LOGOUT_CMD = 100002;
    public static final int LOGIN_CMD = 20001;
    public static final int GET_DEVICE_INFO_CMD = 100005;
    public static long APP_START_TIME = 0L;
    public static final boolean isShouldExcIot = true;
    private static HsCmd hsCmd = null;
    /**
     * `volatile`, so a host set by `setBvHost` on one thread is seen by readers on other threads.
     */
    private volatile String bvHost = HttpAPI.ROOT_API;
    public  String publicIP = "";
    private HsCmd() {

    }

    public static HsCmd getInstance() {
        // Locking on the class object makes creation happen once even when several threads call at
        // the same time.
        synchronized (HsCmd.class) {
            if(hsCmd == null) {
                hsCmd = new HsCmd();
            }
            return hsCmd;
        }
    }

    public String getBvHost() {
        return bvHost;
    }

    public void setBvHost(String bvHost) {
        KLog.d("HsCmd setBvHost bvHost = "  + bvHost);
        this.bvHost = bvHost;
    }
}
