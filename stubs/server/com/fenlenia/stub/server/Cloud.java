/*
 * Stand-in for the vendor's account/cloud server: cloud-storage packages and orders of a device
 * channel. Nothing is ever paid here (the payment stand-ins answer unpaid), so bought orders stay
 * unpaid; a first-free package activates the channel's service once. A device uploads recordings
 * while its channel's service is active (AccountServer.addCloudVideo does it as the device would):
 * each is an HLS play list of MPEG-TS segments, listed by day and served back for play and download.
 * The IoT host's recording search stays empty (its devices are never listed by the IoT stand-in).
 */
package com.fenlenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.fenlenia.stub.server.AccountServer.obj;

final class Cloud {

    private static final long DAY = 86400;
    /** Seconds of video per play list segment. */
    private static final int SEGMENT_SECONDS = 10;
    /** Recordings per page of the cloud video list. */
    private static final int PAGE = 20;

    private Cloud() {
    }

    static void register(AccountServer s) {
        s.route("origin/order/cloud-storage-order", c -> {
            String serial = seen(c);
            State.Service service = c.st.service(serial, channel(c, serial));
            JsonObject usd = new JsonObject();
            JsonArray types = new JsonArray();
            for (String kind : new String[]{"1", "2"}) {
                JsonArray inUsd = new JsonArray();
                JsonArray inCny = new JsonArray();
                for (State.Package p : c.st.catalogue) {
                    if (p.kind.equals(kind)) {
                        inUsd.add(item(p, "USD", p.usd));
                        inCny.add(item(p, "CNY", p.cny));
                    }
                }
                types.add(obj("pfc_id", kind, "list", obj("USD", inUsd, "CNY", inCny)));
            }
            return obj("isActive", service.everActive ? 1 : 0, "endTime", service.endTime,
                    "presentOrder", service.current, "orderTypeList", types);
        });
        s.route("origin/order/use-free-order", c -> {
            String serial = seen(c);
            State.Package p = c.st.pack(c.need("pfe_id"));
            free(c, serial, channel(c, serial), p);
            return "";
        });
        s.route("origin/order/wechat-order", c -> {
            String serial = seen(c);
            State.Order order = order(c, serial, channel(c, serial), c.st.pack(c.need("pfe_id")), "CNY", "wechat");
            return obj("order_id", order.id, "price", money(order.price), "currency", order.currency);
        });
        AccountServer.Route payResult = c -> {
            c.user();
            for (State.Order order : c.st.orders) {
                if (String.valueOf(order.id).equals(c.need("order_id")) && order.user == c.user()) {
                    if (!order.paid) {
                        throw new AccountServer.Fail(20, "The order is not paid");
                    }
                    return "";
                }
            }
            throw new AccountServer.Fail(7, "This order does not exist");
        };
        s.route("origin/order/wechat-pay-result", payResult);
        s.route("origin/order/order-list", c -> {
            String serial = seen(c);
            JsonArray result = new JsonArray();
            for (int i = c.st.orders.size() - 1; i >= 0; i--) {
                State.Order o = c.st.orders.get(i);
                if (o.user == c.user() && o.serial.equals(serial) && o.channel.equals(channel(c, serial))) {
                    result.add(orderJson(o));
                }
            }
            return result;
        });
        // the web page that a USD purchase opens: it takes the order, which stays unpaid
        s.route("home/order/paypal", c -> {
            State.Account a = c.st.accountsById.get(c.query.get("user_id"));
            String serial = c.query.get("device_id");
            for (State.Binding b : c.st.bindings.values()) {
                if (b.iotId != null && b.iotId.equals(c.query.get("iot_id"))) {
                    serial = b.serial;
                }
            }
            State.Package p = c.st.pack(c.query.containsKey("c_id") ? c.query.get("c_id") : c.query.get("pfe_id"));
            String page;
            if (a == null || serial == null || p == null || !c.st.sees(a, serial)) {
                page = "The order can't be placed: unknown account, device or package.";
            } else {
                String channel = c.query.containsKey("channel") && c.server.devices.channels(serial) > 1 ? c.query.get("channel") : "0";
                State.Order o = newOrder(c, a, serial, channel, p, "USD", "paypal");
                page = "Order " + o.id + ": " + p.title + ", " + money(o.price) + " USD. Payment is not available"
                        + " here; the order stays unpaid.";
            }
            return new AccountServer.Page("text/html; charset=utf-8",
                    "<html><body><h3>Cloud storage order</h3><p>" + page + "</p></body></html>");
        });
        s.route("origin/cloud-storage/cloud-device-list", c -> {
            State.Account a = c.user();
            JsonArray result = new JsonArray();
            for (Object seen : c.st.visible(a)) {
                State.Binding b = seen instanceof State.Share ? ((State.Share) seen).device : (State.Binding) seen;
                int channels = c.server.devices.channels(b.serial);
                for (int ch = channels > 1 ? 1 : 0; ch <= (channels > 1 ? channels : 0); ch++) {
                    State.Service service = c.st.service(b.serial, String.valueOf(ch));
                    result.add(obj("device_id", b.serial, "channel", ch, "device_name", Devices.nameFor(seen),
                            "end_time", service.endTime, "is_active", service.endTime > State.now() ? 1 : 0));
                }
            }
            return result;
        });
        // a day's recordings up to create_time, newest first, a page after the recording vl_id
        s.route("origin/cloud-storage/cloud-video-list", c -> {
            String serial = seen(c);
            String channel = channel(c, serial);
            long until = Long.parseLong(c.need("create_time"));
            long dayStart = Instant.ofEpochSecond(until).atZone(ZoneId.systemDefault()).toLocalDate()
                    .atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
            List<State.CloudVideo> day = new ArrayList<>();
            for (State.CloudVideo v : c.st.cloudVideos) {
                if (v.serial.equals(serial) && v.channel.equals(channel) && v.time >= dayStart && v.time <= until) {
                    day.add(v);
                }
            }
            day.sort(Comparator.comparingLong((State.CloudVideo v) -> v.time).thenComparingLong(v -> v.id).reversed());
            String after = c.str("vl_id");
            int from = 0;
            for (int i = 0; i < day.size(); i++) {
                if (String.valueOf(day.get(i).id).equals(after)) {
                    from = i + 1;
                }
            }
            JsonArray result = new JsonArray();
            for (int i = from; i < day.size() && result.size() < PAGE; i++) {
                State.CloudVideo v = day.get(i);
                result.add(obj("vl_id", v.id, "device_id", v.serial, "channel", v.channel, "create_time", v.time,
                        "video_type", "1", "video_url", v.url));
            }
            return result;
        });

        // the same for devices bound through the second (IoT) host, by iot_id
        s.route("bitvision/order/get-cloud-storage-order-type", c -> {
            String serial = serialOfIot(c, c.need("iot_id"));
            State.Service service = c.st.service(serial, "0");
            JsonObject list = new JsonObject();
            for (String kind : new String[]{"1", "2"}) {
                JsonArray items = new JsonArray();
                for (State.Package p : c.st.catalogue) {
                    if (p.kind.equals(kind)) {
                        items.add(obj("c_id", p.id, "commodity_name", p.title, "life_cycle", String.valueOf(p.keepDays),
                                "service_cycle", String.valueOf(p.months), "free", p.firstFree && !service.everActive,
                                "description", p.title, "prices", prices(p)));
                    }
                }
                JsonArray group = new JsonArray();
                group.add(obj("title", kind.equals("1") ? "Continuous recording" : "Event recording", "sub_title", "", "list", items));
                list.add(kind.equals("1") ? "stream" : "event", group);
            }
            return obj("end_time", service.endTime,
                    "present_order", obj("end_time", service.endTime, "commodity_name", service.current),
                    "commodity_list", list);
        });
        s.route("bitvision/order/use-free-order", c -> {
            String serial = serialOfIot(c, c.need("iot_id"));
            State.Package free = null;
            for (State.Package p : c.st.catalogue) {
                if (p.firstFree && free == null) {
                    free = p;
                }
            }
            free(c, serial, "0", free);
            return "";
        });
        s.route("bitvision/order/wechat-order", c -> {
            String serial = serialOfIot(c, c.need("iot_id"));
            State.Order order = order(c, serial, "0", c.st.pack(c.need("c_id")), "CNY", "wechat");
            return obj("order_id", order.id, "price", money(order.price), "currency", order.currency);
        });
        s.route("bitvision/order/wechat-pay-result", payResult);
        s.route("bitvision/order/order-list", c -> {
            String serial = serialOfIot(c, c.need("iot_id"));
            long after = c.str("order_id").isEmpty() || c.str("order_id").equals("0") ? Long.MAX_VALUE : Long.parseLong(c.str("order_id"));
            int limit = c.num("limit", 20);
            JsonArray result = new JsonArray();
            for (int i = c.st.orders.size() - 1; i >= 0 && result.size() < limit; i--) {
                State.Order o = c.st.orders.get(i);
                if (o.user == c.user() && o.serial.equals(serial) && o.id < after) {
                    result.add(orderJson(o));
                }
            }
            return obj("list", result);
        });
        s.route("bitvision/device/check-self-cloud-storage", c -> {
            State.Service service = c.st.service(serialOfIot(c, c.need("iot_id")), "0");
            return obj("has_package", service.endTime > State.now(), "end_time", service.endTime);
        });
        s.route("bitvision/cloud-storage/search-record", c -> {
            serialOfIot(c, c.need("iot_id"));
            return new JsonArray();
        });
        s.route("bitvision/cloud-storage/get-m3u8-by-slot-time", c -> {
            serialOfIot(c, c.need("iot_id"));
            throw new AccountServer.Fail(7, "There is no recording at this time");
        });
    }

    /** The channel a request names; a camera has the one channel 0, whatever the app sends. */
    private static String channel(AccountServer.Call c, String serial) {
        return c.server.devices.channels(serial) > 1 ? c.str("channel") : "0";
    }

    /** Keeps a recording of a channel whose cloud service is active: its play list and segments. */
    static String upload(AccountServer server, String serial, int channel, long time, int seconds) {
        State st = server.state;
        String ch = server.devices.channels(serial) > 1 ? String.valueOf(channel) : "0";
        if (st.service(serial, ch).endTime <= time) {
            throw new IllegalStateException("no active cloud service on " + serial + " channel " + ch);
        }
        State.CloudVideo video = new State.CloudVideo();
        video.id = st.nextId++;
        video.serial = serial;
        video.channel = ch;
        video.time = time;
        String dir = "statics/cloud/" + video.id + "/";
        StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS
                + "\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i * SEGMENT_SECONDS < seconds; i++) {
            int length = Math.min(SEGMENT_SECONDS, seconds - i * SEGMENT_SECONDS);
            list.append("#EXTINF:").append(length).append(".0,\n").append(i).append(".ts\n");
            serve(st, dir + i + ".ts", "video/mp2t", segment(length));
        }
        list.append("#EXT-X-ENDLIST\n");
        serve(st, dir + "index.m3u8", "application/vnd.apple.mpegurl", list.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // signed the way cloud storage addresses are; the sign is not checked here
        video.url = server.url() + "/" + dir + "index.m3u8?sign=" + State.token();
        st.cloudVideos.add(video);
        AccountServer.log("cloud video " + video.id + " (" + seconds + " s) from " + serial + " channel " + ch);
        return String.valueOf(video.id);
    }

    private static void serve(State st, String path, String type, byte[] bytes) {
        State.Upload file = new State.Upload();
        file.field = "cloud_video";
        file.name = path.substring(path.lastIndexOf('/') + 1);
        file.path = path;
        file.type = type;
        file.bytes = bytes;
        st.uploads.add(file);
    }

    /** An MPEG-TS segment of null packets (sync byte 0x47, PID 0x1FFF), one per second of video. */
    private static byte[] segment(int seconds) {
        byte[] ts = new byte[188 * seconds];
        java.util.Arrays.fill(ts, (byte) 0xFF);
        for (int i = 0; i < ts.length; i += 188) {
            ts[i] = 0x47;
            ts[i + 1] = 0x1F;
            ts[i + 3] = 0x10;
        }
        return ts;
    }

    private static String seen(AccountServer.Call c) {
        String serial = c.need("device_id");
        if (!c.st.sees(c.user(), serial)) {
            throw new AccountServer.Fail(7, "This device is not bound to your account");
        }
        return serial;
    }

    private static String serialOfIot(AccountServer.Call c, String iotId) {
        State.Account a = c.user();
        for (State.Binding b : c.st.bindings.values()) {
            if (b.owner == a && iotId.equals(b.iotId)) {
                return b.serial;
            }
        }
        throw new AccountServer.Fail(7, "This device is not bound to your account");
    }

    /** A first-free package activates the channel's service, once per channel. */
    private static void free(AccountServer.Call c, String serial, String channel, State.Package p) {
        State.Service service = c.st.service(serial, channel);
        if (p == null || !p.firstFree) {
            throw new AccountServer.Fail(21, "This package is not free");
        }
        if (service.everActive) {
            throw new AccountServer.Fail(21, "The free package has already been used");
        }
        State.Order o = newOrder(c, c.user(), serial, channel, p, "USD", "free");
        o.price = 0;
        o.paid = true;
        service.endTime = Math.max(service.endTime, State.now()) + p.months * 30 * DAY;
        service.everActive = true;
        service.current = p.title;
    }

    private static State.Order order(AccountServer.Call c, String serial, String channel, State.Package p, String currency, String way) {
        if (p == null) {
            throw new AccountServer.Fail(7, "This package does not exist");
        }
        return newOrder(c, c.user(), serial, channel, p, currency, way);
    }

    private static State.Order newOrder(AccountServer.Call c, State.Account a, String serial, String channel,
                                        State.Package p, String currency, String way) {
        State.Order o = new State.Order();
        o.id = c.st.nextId++;
        o.user = a;
        o.serial = serial;
        o.channel = channel;
        o.pack = p;
        o.currency = currency;
        o.price = currency.equals("CNY") ? p.cny : p.usd;
        o.way = way;
        o.time = State.now();
        c.st.orders.add(o);
        AccountServer.log("order " + o.id + " (" + way + ") placed for " + serial + " channel " + channel);
        return o;
    }

    private static JsonObject item(State.Package p, String currency, double price) {
        return obj("pfe_id", p.id, "pfc_id", p.kind, "pft_id", p.kind, "price", money(price),
                "duration", String.valueOf(p.months), "can_be_gift", p.firstFree ? "1" : "0", "currency", currency,
                "sales_package_title", p.title, "pfsp_id", p.id + currency, "life_time", String.valueOf(p.keepDays * DAY),
                "commdity_name", p.title);
    }

    private static JsonArray prices(State.Package p) {
        JsonArray prices = new JsonArray();
        prices.add(obj("price", money(p.usd), "currency", "USD"));
        prices.add(obj("price", money(p.cny), "currency", "CNY"));
        return prices;
    }

    private static JsonObject orderJson(State.Order o) {
        return obj("order_id", o.id, "pfe_id", o.pack.id, "c_id", o.pack.id, "description", o.pack.title,
                "commodity_name", o.pack.title, "price", money(o.price), "currency", o.currency,
                "currency_type", o.currency.equals("CNY") ? 2 : 1, "status", o.paid ? 1 : 0, "way", o.way,
                "create_time", o.time);
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
