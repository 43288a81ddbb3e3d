/*
 * Stand-in for the vendor's account/cloud server: an account's devices and groups. Binding takes a
 * serial number that the device stand-in knows (see KnownDevices); then renaming, device
 * and channel names, groups and their order, unbinding, the device's local account, a device password
 * reset by the code the device shows (made by the rule the devices share), and the alarm events that
 * devices report (see AccountServer.addEvent).
 */
package com.fenlenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenlenia.stub.server.AccountServer.obj;

final class Devices {

    private Devices() {
    }

    static void register(AccountServer s) {
        s.route("origin/device-cate/cate-list", c -> {
            JsonArray list = new JsonArray();
            List<State.Group> groups = new ArrayList<>(c.user().groups);
            groups.sort((a, b) -> Integer.compare(a.order, b.order));
            for (State.Group g : groups) {
                list.add(obj("cate_id", g.id, "cate_name", g.name, "order_num", g.order));
            }
            return list;
        });
        s.route("origin/device-cate/add-cate", c -> {
            State.Account a = c.user();
            State.Group g = new State.Group();
            g.id = c.st.nextId++;
            g.name = c.need("cate_name");
            g.order = a.groups.size();
            a.groups.add(g);
            return obj("cate_id", g.id);
        });
        s.route("origin/device-cate/edit-cate", c -> {
            ownGroup(c.user(), c.need("cate_id")).name = c.need("cate_name");
            return "";
        });
        s.route("origin/device-cate/delete-cate", c -> {
            State.Account a = c.user();
            State.Group g = ownGroup(a, c.need("cate_id"));
            a.groups.remove(g);
            for (Object seen : c.st.visible(a)) {
                if (seen instanceof State.Binding && ((State.Binding) seen).cateId == g.id) {
                    ((State.Binding) seen).cateId = State.DEFAULT_GROUP;
                } else if (seen instanceof State.Share && ((State.Share) seen).cateId == g.id) {
                    ((State.Share) seen).cateId = State.SHARED_GROUP;
                }
            }
            return "";
        });

        AccountServer.Route list = c -> {
            State.Account a = c.user();
            JsonArray result = new JsonArray();
            for (Object seen : c.st.visible(a)) {
                State.Binding b = seen instanceof State.Share ? ((State.Share) seen).device : (State.Binding) seen;
                if (b.iotId == null) {
                    result.add(deviceJson(c, a, seen));
                }
            }
            return result;
        };
        s.route("origin/device/get-all-devices", list);
        s.route("as/device/getAllDevices", list);
        s.route("common/bitdog-device/check-device-is-exist", c -> {
            known(c, c.need("device_id"));
            return obj("is_bv_device", true);
        });
        s.route("origin/device/check-verify-code", c -> {
            State.Binding b = c.st.binding(c.need("device_id"));
            return b != null && b.owner != c.userOrNull();
        });
        // also asked for a device kept on the phone only, without an account
        s.route("origin/device/get-device-by-sn", c -> {
            State.Binding b = new State.Binding();
            b.serial = known(c, c.need("device_id"));
            b.name = b.serial;
            return describe(c, b, b.name, b.cateId, c.userOrNull());
        });
        s.route("origin/device/bind-device", c -> {
            State.Binding b = bind(c, c.user(), c.need("device_id"), c.str("cate_id"));
            b.name = c.str("device_name").isEmpty() ? b.serial : c.str("device_name");
            b.localUser = c.str("local_user");
            b.localPwd = c.str("local_pwd");
            return obj("device_id", b.serial);
        });
        s.route("origin/device/unbind-device", c -> {
            State.Account a = c.user();
            Object seen = seen(c, a, c.need("device_id"));
            if (seen instanceof State.Binding) {
                c.st.removeBinding((State.Binding) seen);
            } else {
                c.st.shares.remove(seen);
            }
            return "";
        });
        s.route("origin/device/set-device-name", c -> {
            Object seen = seen(c, c.user(), c.need("device_id"));
            if (seen instanceof State.Binding) {
                ((State.Binding) seen).name = c.need("device_name");
            } else {
                ((State.Share) seen).name = c.need("device_name");
            }
            return "";
        });
        s.route("origin/device/set-channel-name", c -> {
            owned(c, c.user(), c.need("device_id")).channelNames.put(Integer.parseInt(c.need("channel")), c.need("channel_name"));
            return "";
        });
        s.route("origin/device/change-device-cate", c -> {
            State.Account a = c.user();
            Object seen = seen(c, a, c.need("device_id"));
            long cate = ownGroup(a, c.need("cate_id"), true).id;
            if (seen instanceof State.Binding) {
                ((State.Binding) seen).cateId = cate;
            } else {
                ((State.Share) seen).cateId = cate;
            }
            return "";
        });
        s.route("origin/device/set-local-password", c -> {
            State.Binding b = owned(c, c.user(), c.need("device_id"));
            b.localUser = c.str("local_user");
            b.localPwd = c.str("local_pwd");
            return "";
        });
        // the QR code a device shows to have its password reset names the device and the one-time code
        // of the reset (JSON "device_id" and "code", "device_id=<serial>&code=<code>" or the bare serial);
        // the device's new password is made from them by the vendor's rule, which the device shares, and
        // kept in the binding
        s.route("common/bitdog-device/reset-device-password", c -> {
            String qr = c.need("qr_code").trim();
            String serial = qr;
            String code = "";
            if (qr.startsWith("{")) {
                JsonObject json = JsonParser.parseString(qr).getAsJsonObject();
                serial = json.get("device_id").getAsString();
                code = json.has("code") ? json.get("code").getAsString() : "";
            } else if (qr.contains("device_id=")) {
                serial = qr.substring(qr.indexOf("device_id=") + 10).split("[&;\\s]")[0];
                code = qr.contains("code=") ? qr.substring(qr.indexOf("code=") + 5).split("[&;\\s]")[0] : "";
            }
            known(c, serial);
            String password = resetPassword(serial, code);
            State.Binding b = c.st.binding(serial);
            if (b != null) {
                b.localPwd = password;
            }
            return obj("password", password);
        });
        s.route("origin/device/apply-unbind", c -> {
            State.Account a = c.user();
            State.Binding b = c.st.binding(c.need("device_id"));
            if (b == null || b.owner == a) {
                throw new AccountServer.Fail(7, "This device is not bound to another account");
            }
            s.mail(b.owner.email, "Unbind request for " + b.serial,
                    "The user " + c.str("email") + " asks you to unbind " + b.serial + " (" + c.str("pic") + ")", null);
            return "";
        });

        // the same devices through the second (IoT) host
        s.route("bitvision/device/check-verify-code", c -> {
            State.Binding b = c.st.binding(c.need("device_id"));
            return obj("need_verify", b != null && b.owner != c.userOrNull() ? 1 : 0);
        });
        s.route("bitvision/device/bind-device", c -> {
            State.Binding b = bind(c, c.user(), c.need("device_id"), c.str("cate_id"));
            b.name = b.serial;
            b.localUser = c.str("device_user");
            b.localPwd = c.str("device_pwd");
            b.iotId = State.token();
            return obj("iot_id", b.iotId);
        });
        s.route("bitvision/device/device-list", c -> {
            State.Account a = c.user();
            JsonArray result = new JsonArray();
            for (State.Binding b : c.st.bindings.values()) {
                if (b.owner == a && b.iotId != null) {
                    result.add(obj("iot_id", b.iotId, "device_id", b.serial, "cate_id", b.cateId,
                            "nickname", b.name, "user_id", a.id, "end_time", c.st.service(b.serial, "0").endTime));
                }
            }
            return result;
        });
        s.route("bitvision/device/break-device", c -> {
            c.st.removeBinding(owned(c, c.user(), c.need("device_id")));
            return "";
        });
        s.route("bitvision/device/change-device-cate", c -> {
            State.Account a = c.user();
            owned(c, a, c.need("device_id")).cateId = ownGroup(a, c.need("cate_id"), true).id;
            return "";
        });
        s.route("bitvision/device/set-device-nickname", c -> {
            State.Account a = c.user();
            String iotId = c.need("iot_id");
            for (State.Binding b : c.st.bindings.values()) {
                if (b.owner == a && iotId.equals(b.iotId)) {
                    b.name = c.need("nickname");
                    return "";
                }
            }
            throw new AccountServer.Fail(7, "This device is not bound to your account");
        });

        // alarm events reported by the devices
        s.route("origin/message/get-alarm-devices", c -> {
            State.Account a = c.user();
            JsonArray result = new JsonArray();
            for (Object seen : c.st.visible(a)) {
                State.Binding b = seen instanceof State.Share ? ((State.Share) seen).device : (State.Binding) seen;
                int count = 0;
                for (State.Event e : c.st.events) {
                    if (e.serial.equals(b.serial) && !e.deletedBy.contains(a.id)) {
                        count++;
                    }
                }
                result.add(obj("device_id", b.serial, "device_name", nameFor(seen), "count", count));
            }
            return result;
        });
        // filters (each optional): device_id "a#b" (whole devices), channel_id "a_2#b_3" (one
        // channel of a device), type "1#5", start_time/end_time (unix seconds, end excluded);
        // paging by page/page_size (from 1) or by am_id (older than) and count
        s.route("origin/message/get-alarm-messages", c -> {
            State.Account a = c.user();
            List<String> serials = split(c.str("device_id"));
            List<String> channels = split(c.str("channel_id"));
            List<String> types = split(c.str("type"));
            long from = c.num("start_time", 0);
            long to = c.num("end_time", 0);
            long before = c.str("am_id").isEmpty() ? Long.MAX_VALUE : Long.parseLong(c.str("am_id"));
            int count = c.num("page_size", c.num("count", 20));
            int skip = (Math.max(1, c.num("page", 1)) - 1) * count;
            boolean anyDevice = serials.isEmpty() && channels.isEmpty();
            // newest first (by the time the device reported)
            List<State.Event> events = new ArrayList<>(c.st.events);
            events.sort((x, y) -> x.time != y.time ? Long.compare(y.time, x.time) : Long.compare(y.id, x.id));
            JsonArray result = new JsonArray();
            for (State.Event e : events) {
                if (result.size() >= count) {
                    break;
                }
                if (e.id < before && visible(c, a, e)
                        && (anyDevice || serials.contains(e.serial) || channels.contains(e.serial + "_" + e.channel))
                        && (types.isEmpty() || types.contains(String.valueOf(e.type)))
                        && e.time >= from && (to == 0 || e.time < to) && skip-- <= 0) {
                    result.add(eventJson(c, a, e));
                }
            }
            return result;
        });
        s.route("origin/message/get-alarm-message", c -> {
            State.Account a = c.user();
            for (State.Event e : c.st.events) {
                if (String.valueOf(e.id).equals(c.need("am_id")) && visible(c, a, e)) {
                    return eventJson(c, a, e);
                }
            }
            throw new AccountServer.Fail(7, "This message does not exist");
        });
        s.route("origin/message/delete-alarm-messages", c -> {
            State.Account a = c.user();
            List<String> ids = Arrays.asList(c.need("am_ids").split("#"));
            for (State.Event e : c.st.events) {
                if (ids.contains(String.valueOf(e.id)) && !e.deletedBy.contains(a.id)) {
                    e.deletedBy.add(a.id);
                }
            }
            return "";
        });
    }

    /** The vendor's rule for the password a device's reset code gives (the devices share it). */
    static String resetPassword(String serial, String code) {
        try {
            byte[] hash = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((serial + ":" + code).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return String.format(java.util.Locale.US, "%02x%02x%02x%02x", hash[0], hash[1], hash[2], hash[3]);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> split(String list) {
        return list.isEmpty() ? new ArrayList<String>() : Arrays.asList(list.split("#"));
    }

    private static boolean visible(AccountServer.Call c, State.Account a, State.Event e) {
        return c.st.sees(a, e.serial) && !e.deletedBy.contains(a.id);
    }

    private static JsonObject eventJson(AccountServer.Call c, State.Account a, State.Event e) {
        State.Binding b = c.st.binding(e.serial);
        State.Share share = c.st.shareTo(b, a);
        return obj("am_id", e.id, "event_id", "", "device_id", e.serial,
                "device_name", share != null ? share.name : b.name, "device_model", c.server.devices.model(e.serial),
                "type", e.type, "channel", e.channel, "create_time", e.time, "pic", e.picture == null ? "" : c.root() + "/" + e.picture.path, "subtypes", new JsonArray());
    }

    private static String known(AccountServer.Call c, String serial) {
        if (!c.server.devices.isKnown(serial)) {
            throw new AccountServer.Fail(5, "This device does not exist");
        }
        return serial;
    }

    private static State.Binding bind(AccountServer.Call c, State.Account a, String serial, String cateId) {
        known(c, serial);
        State.Binding old = c.st.binding(serial);
        if (old != null) {
            throw new AccountServer.Fail(6, old.owner == a ? "This device is already bound to your account"
                    : "This device is bound to another account");
        }
        State.Binding b = new State.Binding();
        b.serial = serial;
        b.owner = a;
        b.time = State.now();
        b.order = c.st.bindings.size();
        State.Group group = null;
        try {
            group = ownGroup(a, cateId, true);
        } catch (AccountServer.Fail ignored) {
            // no group or an unknown one: the default group
        }
        b.cateId = group == null ? State.DEFAULT_GROUP : group.id;
        c.st.bindings.put(serial, b);
        return b;
    }

    /** The account's own binding or accepted share of the device. */
    private static Object seen(AccountServer.Call c, State.Account a, String serial) {
        State.Binding b = c.st.binding(serial);
        if (b != null && b.owner == a) {
            return b;
        }
        State.Share share = b == null ? null : c.st.shareTo(b, a);
        if (share == null || !share.accepted) {
            throw new AccountServer.Fail(7, "This device is not bound to your account");
        }
        return share;
    }

    private static State.Binding owned(AccountServer.Call c, State.Account a, String serial) {
        Object seen = seen(c, a, serial);
        if (!(seen instanceof State.Binding)) {
            throw new AccountServer.Fail(8, "Only the owner of the device can do this");
        }
        return (State.Binding) seen;
    }

    private static State.Group ownGroup(State.Account a, String id) {
        State.Group g = ownGroup(a, id, false);
        if (g.id == State.DEFAULT_GROUP || g.id == State.SHARED_GROUP) {
            throw new AccountServer.Fail(8, "The built-in groups can't be changed");
        }
        return g;
    }

    /** One of the account's groups; the shared-devices group only when allowed. */
    private static State.Group ownGroup(State.Account a, String id, boolean forDevice) {
        for (State.Group g : a.groups) {
            if (String.valueOf(g.id).equals(id) && !(forDevice && g.id == State.SHARED_GROUP)) {
                return g;
            }
        }
        throw new AccountServer.Fail(7, "This group does not exist");
    }

    static String nameFor(Object seen) {
        return seen instanceof State.Share ? ((State.Share) seen).name : ((State.Binding) seen).name;
    }

    /** A device as the account sees it in its device list. */
    static JsonObject deviceJson(AccountServer.Call c, State.Account a, Object seen) {
        if (seen instanceof State.Share) {
            State.Share share = (State.Share) seen;
            JsonObject o = describe(c, share.device, share.name, share.cateId, a);
            o.addProperty("bind_status", "2");
            return o;
        }
        State.Binding b = (State.Binding) seen;
        return describe(c, b, b.name, b.cateId, a);
    }

    /** A device's entry: a camera has channel 0, a recorder channels 1 to n. */
    private static JsonObject describe(AccountServer.Call c, State.Binding b, String name, long cateId, State.Account a) {
        int channels = c.server.devices.channels(b.serial);
        boolean online = c.server.devices.isKnown(b.serial);
        boolean cloud = false;
        boolean expired = false;
        JsonArray channelList = new JsonArray();
        for (int ch = channels > 1 ? 1 : 0; ch <= (channels > 1 ? channels : 0); ch++) {
            State.Service service = c.st.services.get(b.serial + "#" + ch);
            boolean active = service != null && service.endTime > State.now();
            boolean ended = service != null && service.everActive;
            cloud |= active;
            expired |= ended;
            String channelName = b.channelNames.get(ch);
            channelList.add(obj("device_id", b.serial, "cate_id", cateId,
                    "channel_name", channelName != null ? channelName : channels > 1 ? name + " CH" + ch : name,
                    "channel", ch, "order_num", ch, "channel_status", online ? "1" : "0",
                    "use_new_cs", active ? 1 : ended ? 2 : 0, "channel_alarm_pic", ""));
        }
        JsonObject entry = obj("device_id", b.serial, "cate_id", cateId, "device_name", name, "user_id", a == null ? "" : a.id,
                "order_num", String.valueOf(b.order), "local_user", b.localUser, "local_pwd", b.localPwd, "pwd_encrypt", 0,
                "device_status", online ? "1" : "0", "device_firmware_ver", "", "device_p2pversion", "",
                "device_model", c.server.devices.model(b.serial), "dev_type", c.server.devices.bindType(b.serial),
                "can_use_cloud_storage", "1", "use_cloud_storage", cloud ? "1" : expired ? "2" : "0", "bind_status", "1",
                "server_ip", "", "channelList", channelList, "support_new_cs", 0, "use_new_cs", 0,
                "max_buy_cs_ch", 1, "device_alarm_pic", "");
        String capability = c.server.devices.capability(b.serial);
        if (capability != null) {
            entry.add("capability_set", JsonParser.parseString(capability));
        }
        return entry;
    }
}
