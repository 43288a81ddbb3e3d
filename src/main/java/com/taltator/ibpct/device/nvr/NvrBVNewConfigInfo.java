package com.taltator.ibpct.device.nvr;

import com.fenlenia.lsplat.work.data.model.DeviceCapability;
import com.taltator.ibpct.device.wifi.WifiNvrConfig;

/**
 * The configuration of a recorder (NVR or XVR) of the new presentation as a whole, with the codes
 * of the com.taltator.ibpct screens and a recorder's own items (WifiNvrConfig: the hub's name);
 * the storage screens treat an XVR's disks apart.
 */
public class NvrBVNewConfigInfo extends WifiNvrConfig {

    public NvrBVNewConfigInfo(boolean online, String deviceId, String ip, String user, String pwd, int port,
                              boolean isAdmin, DeviceCapability capability, boolean xvr) {
        super(online, deviceId, ip, user, pwd, port, isAdmin, capability);
        setXVR(xvr);
        useTaltatorCodes();
    }
}
