/*
 * Stand-in for the vendor's account/cloud server: device shares. The owner shows a share code
 * (QR) that another account scans, or invites an account by e-mail; the invited account accepts
 * it. Both sides list their shares, and the owner removes accounts from a device.
 */
package com.fenlenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import static com.fenlenia.stub.server.AccountServer.obj;

final class Shares {

    private Shares() {
    }

    static void register(AccountServer s) {
        s.route("origin/share/get-share-token", c -> {
            State.ShareCode code = new State.ShareCode();
            code.device = owned(c);
            code.token = State.token();
            c.st.shareCodes.add(code);
            return obj("token", code.token);
        });
        s.route("origin/device/send-share-device-message", c -> {
            State.Binding b = owned(c);
            State.Account to = c.st.account(c.need("user_name"));
            if (to == null) {
                throw new AccountServer.Fail(4, "This account is not registered");
            }
            if (to == b.owner || c.st.shareTo(b, to) != null) {
                throw new AccountServer.Fail(6, "This device is already shared with this account");
            }
            State.Share share = new State.Share();
            share.token = State.token();
            share.device = b;
            share.to = to;
            share.name = b.name;
            share.time = State.now();
            c.st.shares.add(share);
            s.mail(to.email, "Device shared with you", b.owner.userName + " shares the device " + b.name
                    + " with you; accept it in the app", null);
            return "";
        });
        AccountServer.Route accept = c -> {
            State.Account a = c.user();
            String token = c.need("token");
            String name = c.str("device_name");
            for (State.Share share : c.st.shares) {
                // the app names an invitation by its token or by the device's serial number
                if (share.to == a && (token.equals(share.token) || token.equals(share.device.serial))) {
                    share.accepted = true;
                    share.name = name.isEmpty() ? share.name : name;
                    return "";
                }
            }
            for (State.ShareCode code : c.st.shareCodes) {
                if (token.equals(code.token)) {
                    State.Share share = c.st.shareTo(code.device, a);
                    if (code.device.owner == a || (share != null && share.accepted)) {
                        throw new AccountServer.Fail(6, "This device is already in your account");
                    }
                    if (share == null) {
                        share = new State.Share();
                        share.token = State.token();
                        share.device = code.device;
                        share.to = a;
                        share.time = State.now();
                        c.st.shares.add(share);
                    }
                    share.accepted = true;
                    share.name = name.isEmpty() ? code.device.name : name;
                    return "";
                }
            }
            throw new AccountServer.Fail(7, "This share code is not valid");
        };
        s.route("origin/device/bind-shared-device-with-token", accept);
        s.route("origin/share/bind-by-token", accept);
        s.route("origin/share/share-user-list", c -> obj("guessList", users(c, owned(c))));
        s.route("origin/device/get-share-detail", c -> users(c, owned(c, c.need("dr_id"))));
        s.route("origin/share/cancel-share", c -> {
            State.Binding b = owned(c);
            List<String> ids = Arrays.asList(c.need("user_ids").split("#"));
            c.st.shares.removeIf(share -> share.device == b && ids.contains(share.to.id));
            return "";
        });
        s.route("origin/device/get-device-shared-by-other", c -> {
            State.Account a = c.user();
            JsonArray result = new JsonArray();
            for (State.Share share : c.st.shares) {
                if (share.to == a) {
                    result.add(obj("token", share.token, "device_id", share.device.serial, "device_name", share.name,
                            "dev_type", type(c, share.device), "share_user", share.device.owner.userName,
                            "share_time", share.time, "agree_status", share.accepted ? 2 : 1));
                }
            }
            return result;
        });
        s.route("origin/device/get-device-shared-by-myself", c -> {
            State.Account a = c.user();
            JsonArray result = new JsonArray();
            for (State.Binding b : c.st.bindings.values()) {
                int count = users(c, b).size();
                if (b.owner == a && count > 0) {
                    result.add(obj("dr_id", b.serial, "device_id", b.serial, "device_name", b.name,
                            "dev_type", type(c, b), "share_count", count));
                }
            }
            return result;
        });
    }

    private static int type(AccountServer.Call c, State.Binding b) {
        return c.server.devices.channels(b.serial) > 1 ? 2 : 1;
    }

    private static JsonArray users(AccountServer.Call c, State.Binding b) {
        JsonArray result = new JsonArray();
        for (State.Share share : c.st.shares) {
            if (share.device == b) {
                JsonObject user = obj("user_id", share.to.id, "user_name", share.to.userName, "nickname", share.to.nickname,
                        "email", share.to.email, "user_img", share.to.img, "share_time", share.time,
                        "status", share.accepted ? 2 : 1);
                result.add(user);
            }
        }
        return result;
    }

    private static State.Binding owned(AccountServer.Call c) {
        return owned(c, c.need("device_id"));
    }

    private static State.Binding owned(AccountServer.Call c, String serial) {
        State.Account a = c.user();
        State.Binding b = c.st.binding(serial);
        if (b == null || b.owner != a) {
            throw new AccountServer.Fail(8, "Only the owner of the device can share it");
        }
        return b;
    }
}
