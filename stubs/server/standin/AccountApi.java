package standin;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Accounts: the chat socket's address, login, registration, verification codes, password recovery
 * and change, key forwarding, profile fields and the push device.
 */
public final class AccountApi implements StubServer.Module {
    static final int WRONG_PASSWORD = 1102;
    static final int NO_SUCH_ACCOUNT = 1101;
    static final int PHONE_TAKEN = 1103;
    static final int WRONG_CODE = 1104;

    @Override
    public void register(StubServer s) {
        Store store = s.store;
        s.route("Cust/Init/init", r -> StubServer.ok(J.o("chat", J.o("host", "127.0.0.1", "port", s.chatPort()))));

        s.route("Cust/Cust/checkMobile", r -> store.userByPhone(r.get("mobile")) == null
                ? StubServer.ok() : StubServer.fail(PHONE_TAKEN, "该手机号已注册"));

        s.route("Cust/Cust/sendCode", r -> {
            String phone = r.get("mobile");
            if (phone.isEmpty()) {
                return StubServer.fail(1, "手机号不能为空");
            }
            store.newCode(phone);
            // The code goes out by SMS: the reply does not carry it.
            return StubServer.ok(J.o("vercode", ""));
        });

        s.route("Cust/Cust/register", r -> {
            String phone = r.get("mobile");
            if (store.userByPhone(phone) != null) {
                return StubServer.fail(PHONE_TAKEN, "该手机号已注册");
            }
            if (!store.useCode(phone, r.get("code"))) {
                return StubServer.fail(WRONG_CODE, "验证码错误");
            }
            Store.User u = store.register(phone, r.get("password"));
            u.aesKey = r.get("aeskey");
            return StubServer.ok(userJson(u, true));
        });

        s.route("Cust/Cust/login", r -> {
            Store.User u = store.userByPhone(r.get("username"));
            if (u == null) {
                return StubServer.fail(NO_SUCH_ACCOUNT, "账号不存在");
            }
            if (!u.password.equals(r.get("password"))) {
                return StubServer.fail(WRONG_PASSWORD, "密码错误");
            }
            synchronized (store) {
                u.token = Store.newToken();
                // An empty aeskey keeps the account's earlier key, so ChatServer still encrypts
                // with that one after such a login.
                if (!r.get("aeskey").isEmpty()) {
                    u.aesKey = r.get("aeskey");
                }
            }
            return StubServer.ok(userJson(u, true));
        });

        s.route("Cust/Cust/forgetPwd", r -> {
            Store.User u = store.userByPhone(r.get("mobile"));
            if (u == null) {
                return StubServer.fail(NO_SUCH_ACCOUNT, "账号不存在");
            }
            if (!store.useCode(u.phone, r.get("code"))) {
                return StubServer.fail(WRONG_CODE, "验证码错误");
            }
            u.password = r.get("password");
            return StubServer.ok();
        });

        s.route("Cust/Cust/forwardKey", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            u.aesKey = r.get("newkey");
            return StubServer.ok();
        });

        s.route("Cust/Cust/updatePwd", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            if (!u.password.equals(r.get("oldpassword"))) {
                return StubServer.fail(WRONG_PASSWORD, "原密码错误");
            }
            if (!r.get("newpassword").equals(r.get("passwordconfirm"))) {
                return StubServer.fail(1, "两次输入的密码不一致");
            }
            u.password = r.get("newpassword");
            return StubServer.ok();
        });

        StubServer.Route saveField = r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String field = r.get("field"), value = r.get("value");
            if ("nickname".equals(field)) {
                u.nickname = value;
            } else {
                J.put(u.profile, field, value);
            }
            return StubServer.ok();
        };
        s.route("Cust/Cust/saveCustInfoByField", saveField);

        s.route("Chat/Chat/regDeviceNo", r -> r.user() == null ? StubServer.unauthorized() : StubServer.ok());
        s.route("Chat/Chat/offline", r -> r.user() == null ? StubServer.unauthorized() : StubServer.ok());
    }

    /** A user as the app's QYXUserSerializer reads it; with the token for its own login. */
    static JSONObject userJson(Store.User u, boolean withToken) {
        JSONObject o = J.o("custid", String.valueOf(u.id), "nickname", u.nickname, "mobile", u.phone, "status", 1);
        for (Iterator<String> it = u.profile.keys(); it.hasNext(); ) {
            String k = it.next();
            J.put(o, k, u.profile.opt(k));
        }
        if (withToken) {
            J.put(o, "token", u.token);
        }
        return o;
    }
}
