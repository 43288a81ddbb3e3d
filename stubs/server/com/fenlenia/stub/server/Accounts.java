/*
 * Stand-in for the vendor's account/cloud server: accounts. Registration with a mailed code,
 * login with the MD5 password text the account was registered with (the reply carries the session
 * cookie and this server's address as the hosts), logout, user info, name, e-mail, password and
 * picture changes, password reset with a mailed code, account deletion, push tokens.
 */
package com.fenlenia.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;

import static com.fenlenia.stub.server.AccountServer.obj;

final class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    static void register(AccountServer s) {
        // a registration code; the reply's cookie opens a session for the registration
        s.route("as/account/getRegisterCode", c -> {
            String address = mailAddress(c.need("username"));
            if (c.st.account(address) != null) {
                throw new AccountServer.Fail(2, "This account is already registered");
            }
            String code = newCode();
            c.st.registerCodes.put(address, code);
            s.mail(address, "Registration code", "Your registration code is " + code, code);
            return obj("cookie", State.token());
        });
        s.route("as/account/register", c -> {
            String address = mailAddress(c.need("username"));
            if (c.st.account(address) != null) {
                throw new AccountServer.Fail(2, "This account is already registered");
            }
            String code = c.st.registerCodes.get(address);
            if (code == null || !code.equals(c.need("code"))) {
                throw new AccountServer.Fail(3, "The verification code is wrong");
            }
            c.st.registerCodes.remove(address);
            State.Account a = new State.Account();
            a.id = c.st.newId();
            a.userName = address;
            a.email = address;
            a.password = c.need("password");
            a.country = c.str("country");
            addGroup(a, State.DEFAULT_GROUP, "Default group");
            addGroup(a, State.SHARED_GROUP, "Shared devices");
            c.st.accounts.put(address, a);
            c.st.accountsById.put(a.id, a);
            return obj("user_id", a.id);
        });
        s.route("origin/account/login", c -> {
            State.Account a = c.st.account(c.need("user_name"));
            if (a == null || !a.password.equalsIgnoreCase(c.need("password"))) {
                throw new AccountServer.Fail(4, "The account or the password is wrong");
            }
            String cookie = State.token();
            c.st.sessions.put(cookie, a.id);
            JsonObject data = userJson(a);
            data.addProperty("cookie", cookie);
            data.addProperty("bv_host", c.root());
            data.addProperty("ali_host", c.root());
            data.addProperty("ali_code", State.token());
            data.addProperty("ali_country", a.country);
            data.addProperty("ali_luya_user_id", a.id);
            return data;
        });
        // third-party sign-in would need the provider's own server to check the token
        AccountServer.Route thirdParty = c -> {
            throw new AccountServer.Fail(9, "Sign-in with this provider is not available");
        };
        s.route("as/account/WxLogin", thirdParty);
        s.route("origin/account/google", thirdParty);
        s.route("origin/account/line-login", thirdParty);
        s.route("origin/account/logout", c -> {
            State.Account a = c.userOrNull();
            if (a != null) {
                a.pushTokens.remove(c.str("uuid"));
            }
            c.st.sessions.remove(c.session);
            return "";
        });
        s.route("origin/user/get-user-info", c -> userJson(c.user()));
        s.route("origin/account/account-info", c -> {
            JsonArray list = new JsonArray();
            JsonElement names = c.element("user_names");
            if (names != null && names.isJsonArray()) {
                for (JsonElement name : names.getAsJsonArray()) {
                    State.Account a = c.st.account(name.getAsString());
                    if (a != null) {
                        list.add(obj("user_name", a.userName, "user_img", a.img, "nickname", a.nickname, "user_id", a.id));
                    }
                }
            }
            return list;
        });
        s.route("origin/user/set-nickname", c -> {
            c.user().nickname = c.str("nick_name");
            return "";
        });
        s.route("origin/user/set-email", c -> {
            State.Account a = c.user();
            a.email = mailAddress(c.need("email"));
            return "";
        });
        s.route("origin/user/change-password", c -> {
            State.Account a = c.user();
            if (!a.password.equalsIgnoreCase(c.need("old_pwd"))) {
                throw new AccountServer.Fail(4, "The old password is wrong");
            }
            a.password = c.need("new_pwd");
            return "";
        });
        s.route("origin/user/set-avatar", c -> {
            State.Account a = c.user();
            if (c.files.isEmpty()) {
                throw new AccountServer.Fail(1, "missing picture");
            }
            a.img = c.root() + "/" + c.st.keep(c.files.values().iterator().next()).path;
            return a.img;
        });
        s.route("as/account/getResetPasswordCode", c -> {
            State.Account a = c.st.account(c.need("username"));
            if (a == null) {
                throw new AccountServer.Fail(4, "This account is not registered");
            }
            State.Code code = new State.Code();
            code.address = a.userName;
            code.code = newCode();
            String sessionId = State.token();
            c.st.resetCodes.put(sessionId, code);
            s.mail(a.email, "Password reset code", "Your password reset code is " + code.code, code.code);
            return obj("session_id", sessionId);
        });
        s.route("as/account/resetPassword", c -> {
            State.Code code = c.st.resetCodes.get(c.str("session_id"));
            State.Account a = c.st.account(c.need("user_name"));
            if (code == null || a == null || !code.address.equals(a.userName) || !code.code.equals(c.need("code"))) {
                throw new AccountServer.Fail(3, "The verification code is wrong");
            }
            c.st.resetCodes.remove(c.str("session_id"));
            a.password = c.need("password");
            c.st.sessions.values().removeIf(id -> id.equals(a.id));
            return "";
        });
        s.route("origin/user/cancle-account", c -> {
            State.Account a = c.user();
            for (Object seen : c.st.visible(a)) {
                if (seen instanceof State.Binding) {
                    c.st.removeBinding((State.Binding) seen);
                }
            }
            c.st.shares.removeIf(sh -> sh.to == a);
            c.st.sessions.values().removeIf(id -> id.equals(a.id));
            c.st.accounts.remove(a.userName);
            c.st.accountsById.remove(a.id);
            return "";
        });
        s.route("origin/user/set-fcm-token", c -> {
            State.Account a = c.user();
            if (c.str("token").isEmpty()) {
                a.pushTokens.remove(c.str("uuid"));
            } else {
                a.pushTokens.put(c.need("uuid"), c.str("token"));
            }
            return "";
        });
        s.route("origin/user/get-ali-identity-id", c -> {
            c.user();
            State.Account a = c.st.account(c.need("user_name"));
            if (a == null) {
                throw new AccountServer.Fail(4, "This account is not registered");
            }
            return obj("ali_identity_id", a.id);
        });
        s.route("bitvision/user/set-country", c -> {
            c.user().country = c.need("country");
            return "";
        });
    }

    static JsonObject userJson(State.Account a) {
        return obj("user_id", a.id, "user_name", a.userName, "nickname", a.nickname,
                "email", a.email, "user_img", a.img, "country", a.country);
    }

    private static void addGroup(State.Account a, long id, String name) {
        State.Group g = new State.Group();
        g.id = id;
        g.name = name;
        g.order = a.groups.size();
        a.groups.add(g);
    }

    private static String mailAddress(String address) {
        address = address.trim().toLowerCase();
        if (!address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new AccountServer.Fail(1, "Please enter a valid e-mail address");
        }
        return address;
    }

    private static String newCode() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }
}
