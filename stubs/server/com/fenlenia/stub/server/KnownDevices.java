/*
 * Stand-in for the vendor's account/cloud server: the check that tells it which serial numbers
 * belong to real devices. The vendor's server knows every device it sold; this one asks whoever
 * starts it (the tests and the start wire it to the device stand-in in stubs/device).
 */
package com.fenlenia.stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public interface KnownDevices {

    /** True when a device with this serial number exists. */
    boolean isKnown(String serial);

    /** Number of video channels of the device: 1 for a camera, more for a recorder. */
    default int channels(String serial) {
        return 1;
    }

    /** The device's model name. */
    default String model(String serial) {
        return channels(serial) > 1 ? "NVR" : "IPC";
    }

    /**
     * The device's bind type as the device list gives it (dev_type): 0 a recorder, 1 a camera, 2 a
     * recorder of a Wi-Fi kit (the app configures its channels through the kit's own pages).
     */
    default int bindType(String serial) {
        return channels(serial) > 1 ? 0 : 1;
    }

    /**
     * The device's capability set as the device list gives it ("capability_set": a JSON object with
     * device_intercom_enable and channel_capability_set), or null for a device without one (the
     * app then shows the older settings pages).
     */
    default String capability(String serial) {
        return null;
    }

    /** Known to nobody: no serial number can be bound. */
    KnownDevices NONE = serial -> false;

    /**
     * The devices of a JSON list such as the device stand-in's
     * ({@code [{"serial", "model", "channels", "capability", ...}]}).
     */
    static KnownDevices fromJson(String devicesJson) {
        final Map<String, JsonObject> devices = new HashMap<>();
        for (JsonElement e : JsonParser.parseString(devicesJson).getAsJsonArray()) {
            devices.put(e.getAsJsonObject().get("serial").getAsString(), e.getAsJsonObject());
        }
        return new KnownDevices() {
            @Override
            public boolean isKnown(String serial) {
                return devices.containsKey(serial);
            }

            @Override
            public int channels(String serial) {
                JsonObject d = devices.get(serial);
                return d != null && d.has("channels") ? d.get("channels").getAsInt() : 1;
            }

            @Override
            public String model(String serial) {
                JsonObject d = devices.get(serial);
                return d != null && d.has("model") ? d.get("model").getAsString() : KnownDevices.super.model(serial);
            }

            @Override
            public String capability(String serial) {
                JsonObject d = devices.get(serial);
                return d != null && d.has("capability") ? d.get("capability").toString() : null;
            }
        };
    }
}
