package com.fenlenia.stub.server;

/**
 * Stand-in for the vendor's account/cloud server: the check that tells it which serial numbers
 * belong to real devices. The vendor's server knows every device it sold; this one asks whoever
 * starts it (the tests and the start wire it to the device stand-in in stubs/device).
 */
public interface KnownDevices {

    /** True when a device with this serial number exists. */
    boolean isKnown(String serial);

    /** Number of video channels of the device: 1 for a camera, more for a recorder. */
    default int channels(String serial) {
        return 1;
    }

    /** Known to nobody: no serial number can be bound. */
    KnownDevices NONE = new KnownDevices() {
        @Override
        public boolean isKnown(String serial) {
            return false;
        }
    };
}
