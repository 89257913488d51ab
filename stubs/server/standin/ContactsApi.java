package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Contacts: user profiles as one user sees another, search, the friend list and its sync, friend
 * requests (sent on to the other account over the chat socket), remarks, reports, the phone book
 * match and contact labels (tags).
 */
public final class ContactsApi implements StubServer.Module {
    static final int NO_SUCH_USER = 1201;
    static final int ALREADY_FRIENDS = 1202;
    static final int NOT_FRIENDS = 1203;
    static final int NO_SUCH_NOTICE = 1204;
    static final int BAD_REPORT = 1205;
    static final int NO_SUCH_TAG = 1206;

    /** A friend request: from asks to; status "created" until accepted. */
    public static final class Notice {
        public final long id, from, to;
        public String status = "created";

        Notice(long id, long from, long to) {
            this.id = id;
            this.from = from;
            this.to = to;
        }
    }

    /** A contact label of its owner. */
    public static final class Tag {
        public final long id, owner;
        public String name;
        public final List<Long> members = new ArrayList<>();

        Tag(long id, long owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    private final AtomicLong ids = new AtomicLong(1);
    public final Map<Long, Notice> notices = new LinkedHashMap<>();
    public final Map<Long, Tag> tags = new LinkedHashMap<>();
    /** Reports as received: reporter, custid or chatid, content, spamtype. */
    public final List<JSONObject> reports = new ArrayList<>();
    /** "viewer:friend" to the viewer's remark of that friend: nickname, phonenumber, memo. */
    private final Map<String, JSONObject> memos = new HashMap<>();
    /** "viewer:friend" to the update id the friend list sync last gave that friendship. */
    private final Map<String, Long> updates = new HashMap<>();

    @Override
    public void register(StubServer s) {
        Store store = s.store;

        s.route("hiplus-api/Cust/Cust/getCustInfo", r -> {
            Store.User u = r.user(), t = store.userById(r.get("targetCustId"));
            if (u == null) {
                return StubServer.redFail(401, "登录已失效，请重新登录");
            }
            return t == null ? StubServer.redFail(NO_SUCH_USER, "用户不存在") : StubServer.red(seenBy(store, u, t));
        });

        s.route("Cust/Cust/getCustSimpleInfo", r -> {
            Store.User u = r.user(), t = store.userById(r.get("custid"));
            if (u == null) {
                return StubServer.unauthorized();
            }
            return t == null ? StubServer.fail(NO_SUCH_USER, "用户不存在") : StubServer.ok(seenBy(store, u, t));
        });

        StubServer.Route search = r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String key = r.get("username").trim();
            List<Store.User> all;
            synchronized (store) {
                all = new ArrayList<>(store.users.values());
            }
            JSONArray found = new JSONArray();
            for (Store.User t : all) {
                if (!key.isEmpty() && (t.phone.equals(key) || t.nickname.contains(key))) {
                    found.put(seenBy(store, u, t));
                }
            }
            return StubServer.ok(found);
        };
        s.route("Cust/Cust/search", search);
        s.route("Cust/Cust/searchUser", search);

        s.route("Friend/Friend/getFriends", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            long last = r.getLong("lastupdateid", 0), newest = last;
            JSONArray friends = new JSONArray();
            synchronized (this) {
                for (Long f : new ArrayList<>(u.friends)) {
                    long id = updates.computeIfAbsent(u.id + ":" + f, k -> ids.getAndIncrement());
                    if (id > last) {
                        friends.put(seenBy(store, u, store.userById(f)));
                        newest = Math.max(newest, id);
                    }
                }
            }
            return StubServer.ok(J.o("lastupdateid", newest, "friends", friends));
        });

        s.route("Friend/Friend/addFriend", r -> {
            Store.User u = r.user(), t = store.userById(r.get("custid"));
            if (u == null) {
                return StubServer.unauthorized();
            }
            if (t == null || t == u) {
                return StubServer.fail(NO_SUCH_USER, "用户不存在");
            }
            if (store.areFriends(u.id, t.id)) {
                return StubServer.fail(ALREADY_FRIENDS, "你们已经是好友了");
            }
            Notice n;
            synchronized (this) {
                n = new Notice(ids.getAndIncrement(), u.id, t.id);
                notices.put(n.id, n);
            }
            s.chat.push(t.id, u.id, J.o("type", 8, "notice_id", n.id, "from_cust_id", u.id,
                    "from_cust_name", u.nickname, "content", "我是" + u.nickname));
            return J.o("status", 0, "msg", "好友请求已发送");
        });

        s.route("Friend/Friend/acceptFriendAnd", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Notice n = notice(r, u);
            if (n == null) {
                return StubServer.fail(NO_SUCH_NOTICE, "好友请求不存在");
            }
            Store.User from = store.userById(n.from);
            if (!"1".equals(r.get("accept"))) {
                return StubServer.ok();
            }
            n.status = "Accepted";
            store.befriend(u.id, from.id);
            s.chat.push(from.id, u.id, J.o("type", 10, "notice_id", n.id, "from_cust_id", u.id,
                    "from_cust_name", u.nickname, "data", seenBy(store, from, u)));
            return StubServer.ok(seenBy(store, u, from));
        });

        s.route("Friend/Friend/NoticeDel", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Notice n = notice(r, u);
            if (n == null) {
                return StubServer.fail(NO_SUCH_NOTICE, "好友请求不存在");
            }
            synchronized (this) {
                notices.remove(n.id);
            }
            return J.o("status", 0, "msg", "删除成功");
        });

        s.route("Friend/Friend/deleteFriend", r -> {
            Store.User u = r.user(), t = store.userById(r.get("custid"));
            if (u == null) {
                return StubServer.unauthorized();
            }
            if (t == null || !store.areFriends(u.id, t.id)) {
                return StubServer.fail(NOT_FRIENDS, "对方不是你的好友");
            }
            store.unfriend(u.id, t.id);
            synchronized (this) {
                updates.remove(u.id + ":" + t.id);
                updates.remove(t.id + ":" + u.id);
            }
            s.chat.push(t.id, u.id, J.o("type", 30, "from_cust_id", u.id, "from_cust_name", u.nickname));
            return J.o("status", 0, "msg", "删除成功");
        });

        s.route("Friend/Friend/getFriendMemo", r -> {
            Store.User u = r.user(), t = store.userById(r.get("custid"));
            if (u == null) {
                return StubServer.unauthorized();
            }
            if (t == null) {
                return StubServer.fail(NO_SUCH_USER, "用户不存在");
            }
            JSONObject m = memo(u.id, t.id);
            return StubServer.ok(J.o("custid", String.valueOf(t.id), "nickname", m.optString("nickname"),
                    "phonenumber", m.optString("phonenumber"), "memo", m.optString("memo")));
        });

        s.route("Friend/Friend/setFriendMemo", r -> {
            Store.User u = r.user(), t = store.userById(r.get("custid"));
            if (u == null) {
                return StubServer.unauthorized();
            }
            if (t == null || !store.areFriends(u.id, t.id)) {
                return StubServer.fail(NOT_FRIENDS, "对方不是你的好友");
            }
            synchronized (this) {
                memos.put(u.id + ":" + t.id, J.o("nickname", r.get("nickname"),
                        "phonenumber", r.get("phonenumber"), "memo", r.get("memo")));
                // the next sync carries the new remark
                updates.put(u.id + ":" + t.id, ids.getAndIncrement());
            }
            return J.o("status", 0, "msg", "保存成功");
        });

        s.route("Friend/Friend/friendReport", r -> report(r, store.userById(r.get("custid")) != null, "custid"));
        s.route("Chat/Chat/chatReport", r -> report(r, store.group(r.getLong("chatid", 0)) != null, "chatid"));

        s.route("Friend/Friend/PhoneFriend", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            JSONArray out = new JSONArray();
            for (String phone : r.get("content").split(",")) {
                Store.User t = phone.isEmpty() ? null : store.userByPhone(phone.trim());
                out.put(t == null ? J.o("is_xunmai", "0", "is_friend", "0")
                        : J.o("is_xunmai", "1", "is_friend", store.areFriends(u.id, t.id) ? "1" : "0",
                        "custid", String.valueOf(t.id)));
            }
            return StubServer.ok(out);
        });

        s.route("Friend/Friend/getTags", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            JSONArray out = new JSONArray();
            synchronized (this) {
                for (Tag t : tags.values()) {
                    if (t.owner == u.id) {
                        JSONArray custs = new JSONArray();
                        for (Long m : t.members) {
                            Store.User mu = store.userById(m);
                            custs.put(J.o("custid", String.valueOf(m), "nickname", mu == null ? "" : mu.nickname));
                        }
                        out.put(J.o("tagid", t.id, "tagname", t.name, "custs", custs));
                    }
                }
            }
            return StubServer.ok(out);
        });

        s.route("Friend/Friend/createTag", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            if (r.get("tagname").trim().isEmpty()) {
                return StubServer.fail(NO_SUCH_TAG, "标签名不能为空");
            }
            synchronized (this) {
                Tag t = new Tag(ids.getAndIncrement(), u.id);
                tags.put(t.id, t);
                fill(t, r);
            }
            return J.o("status", 0, "msg", "创建成功");
        });

        s.route("Friend/Friend/updateTag", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            synchronized (this) {
                Tag t = tags.get(r.getLong("tagid", 0));
                if (t == null || t.owner != u.id || r.get("tagname").trim().isEmpty()) {
                    return StubServer.fail(NO_SUCH_TAG, "标签不存在");
                }
                t.members.clear();
                fill(t, r);
            }
            return J.o("status", 0, "msg", "修改成功");
        });

        s.route("Friend/Friend/deleteTag", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            synchronized (this) {
                Tag t = tags.get(r.getLong("tagid", 0));
                if (t == null || t.owner != u.id) {
                    return StubServer.fail(NO_SUCH_TAG, "标签不存在");
                }
                tags.remove(t.id);
            }
            return J.o("status", 0, "msg", "删除成功");
        });
    }

    /** The user t as the user u sees it: the profile plus u's remark of t and whether they are friends. */
    private JSONObject seenBy(Store store, Store.User u, Store.User t) {
        JSONObject o = AccountApi.userJson(t, false), m = memo(u.id, t.id);
        J.put(o, "_isfriend", store.areFriends(u.id, t.id) ? 1 : 0);
        J.put(o, "_nickname", m.optString("nickname"));
        J.put(o, "_phonenumber", m.optString("phonenumber"));
        return J.put(o, "_memo", m.optString("memo"));
    }

    /** The viewer's remark of the friend: nickname, phonenumber, memo (empty if none). */
    public synchronized JSONObject memo(long viewer, long friend) {
        JSONObject m = memos.get(viewer + ":" + friend);
        return m == null ? new JSONObject() : m;
    }

    /** The request's notice if it was sent to u. */
    private synchronized Notice notice(Req r, Store.User u) {
        Notice n = notices.get(r.getLong("noticeid", 0));
        return n != null && n.to == u.id ? n : null;
    }

    private JSONObject report(Req r, boolean targetExists, String key) {
        Store.User u = r.user();
        if (u == null) {
            return StubServer.unauthorized();
        }
        int type = r.getInt("spamtype", 0);
        if (!targetExists || type < 1 || type > 6 || r.get("content").trim().isEmpty()) {
            return StubServer.fail(BAD_REPORT, "举报信息不完整");
        }
        synchronized (this) {
            reports.add(J.o("reporter", u.id, key, r.get(key), "content", r.get("content"), "spamtype", type));
        }
        return J.o("status", 0, "msg", "举报成功，我们会尽快处理");
    }

    private void fill(Tag t, Req r) {
        t.name = r.get("tagname");
        for (String id : r.get("custids").split(",")) {
            if (!id.trim().isEmpty()) {
                t.members.add(Long.parseLong(id.trim()));
            }
        }
    }
}
