package com.aliyun.iot.aep.sdk.credential;

import android.app.Application;

/**
 * Stand-in for the Aliyun IoT SDK's credential manager: it would hold the IoT identity of the
 * logged-in account. No IoT login succeeds here, so there is no identity (null).
 */
public class IotCredentialManager {
    private IotCredentialManager() {
    }

    public interface IoTCredentialManage {
        String getIoTIdentity();
    }

    public static class IoTCredentialManageImpl implements IoTCredentialManage {
        private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

        public static IoTCredentialManageImpl getInstance(Application application) {
            return INSTANCE;
        }

        @Override
        public String getIoTIdentity() {
            return null;
        }
    }
}
