/*
 * Stand-in for the vendor's account/cloud server: feedback with pictures, file and log uploads
 * (kept and served back), the version check, the ad slot list, the agreement pages (plain HTML)
 * and the host-name check.
 */
package com.fenlenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import static com.fenlenia.stub.server.AccountServer.obj;

final class Misc {

    private static final String[][] PAGES = {
            {"service-agreement", "Service agreement"},
            {"privacy-policy", "Privacy policy"},
            {"cloud-agreement", "Cloud service agreement"},
            {"function-introduction", "Function introduction"},
            {"frequently-asked-question", "Frequently asked questions"},
    };

    private Misc() {
    }

    static void register(AccountServer s) {
        s.route("origin/user/feedback-message", c -> {
            State.Feedback f = new State.Feedback();
            State.Account a = c.userOrNull();
            f.id = c.st.nextId++;
            f.userId = a == null ? "" : a.id;
            f.type = c.num("type", 0);
            f.message = c.need("message");
            f.contact = c.str("email").isEmpty() ? c.str("phone") : c.str("email");
            JsonElement pictures = c.element("pic");
            if (pictures != null && pictures.isJsonArray()) {
                for (JsonElement p : pictures.getAsJsonArray()) {
                    f.pictures.add(p.getAsString());
                }
            }
            f.time = State.now();
            c.st.feedback.add(f);
            return "";
        });
        s.route("origin/user/get-feedback-message", c -> {
            State.Account a = c.user();
            JsonArray result = new JsonArray();
            for (State.Feedback f : c.st.feedback) {
                if (f.userId.equals(a.id)) {
                    JsonArray pictures = new JsonArray();
                    f.pictures.forEach(pictures::add);
                    result.add(obj("id", f.id, "type", f.type, "message", f.message, "email", f.contact,
                            "pic", pictures, "create_time", f.time));
                }
            }
            return result;
        });
        // uploads answer the address they are served back at
        AccountServer.Route upload = c -> {
            if (c.files.isEmpty()) {
                throw new AccountServer.Fail(1, "missing file");
            }
            return c.root() + "/" + c.st.keep(c.files.values().iterator().next()).path;
        };
        s.route("common/img/setPic", upload);
        s.route("common/image/upload-file", upload);
        s.route("origin/log/upload-app-log", upload);
        s.route("api/iot-device/upload-log", upload);
        s.route("as/version/bitdog", c -> obj("versionCode", c.st.versionCode, "versionName", c.st.versionName,
                "updateLog", c.st.updateLog));
        s.route("origin/ad/list", c -> {
            JsonArray result = new JsonArray();
            c.st.adSlots.forEach((slot, placement) -> result.add(obj("as_id", slot, "plat_id", placement)));
            return result;
        });
        for (final String[] page : PAGES) {
            // the app asks for the address of an agreement page, then shows the page
            s.route("common/agreement/" + page[0], c -> obj("url",
                    c.root() + "/common/agreement/" + page[0] + "-" + (c.language.equals("cn") ? "cn" : "en") + "?client_id=1"));
            for (String language : new String[]{"cn", "en"}) {
                s.route("common/agreement/" + page[0] + "-" + language, c -> new AccountServer.Page("text/html; charset=utf-8",
                        "<html><head><title>" + page[1] + "</title></head><body><h2>" + page[1] + "</h2>"
                                + "<p>This is the " + page[1].toLowerCase() + " page of the replacement account server."
                                + " It keeps accounts, devices and orders in memory only, and takes no payment.</p>"
                                + "</body></html>"));
            }
        }
        // the address each host name stands for; nothing is looked up outside this machine
        s.route("home/usual/test-domain", c -> {
            JsonArray result = new JsonArray();
            String domains = c.query.get("domain");
            if (domains != null) {
                for (JsonElement d : JsonParser.parseString(domains).getAsJsonArray()) {
                    JsonArray pair = new JsonArray();
                    pair.add(d.getAsString());
                    pair.add(d.getAsString().equalsIgnoreCase("localhost") ? "127.0.0.1" : d.getAsString());
                    result.add(pair);
                }
            }
            return new AccountServer.Page("application/json; charset=utf-8", result.toString());
        });
    }
}
