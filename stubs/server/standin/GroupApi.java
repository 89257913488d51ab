package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/**
 * Group chats: create, list, details, members (add, remove, quit), dissolve, owner hand-over,
 * name/intro/my name, avatar, QR code, search, join requests and their approval, and joining by
 * QR code. Members learn of each change over the chat socket as the group categories the app
 * reads: 19 joined, 20 left or removed, 21 renamed, 22 intro or owner changed, 25 join request
 * (to the owner), 26 avatar changed, 27 dissolved.
 */
public final class GroupApi implements StubServer.Module {
    static final int MAX_MEMBERS = 200;
    static final int PAGE_SIZE = 10;
    /** The codes the app reads: the group is gone, I am already a member. */
    static final int GROUP_GONE = 1400;
    static final int ALREADY_MEMBER = 1412;
    static final int NOT_OWNER = 1401;
    static final int NOT_MEMBER = 1404;
    static final int NO_SUCH_NOTICE = 1405;
    static final int BAD_VALUE = 1406;

    /** A request to join a group, waiting for its owner. */
    public static final class JoinRequest {
        public final long id, group, from;

        JoinRequest(long id, long group, long from) {
            this.id = id;
            this.group = group;
            this.from = from;
        }
    }

    private final AtomicLong ids = new AtomicLong(1);
    public final Map<Long, JoinRequest> requests = new LinkedHashMap<>();
    private StubServer s;

    private interface GroupRoute {
        Object handle(Req r, Store.User u, Store.Group g) throws Exception;
    }

    /** A path on one group (chatid): the caller must be logged in and the group must exist. */
    private void route(String path, GroupRoute route) {
        s.route(path, r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Store.Group g = s.store.group(r.getLong("chatid", 0));
            return g == null ? StubServer.fail(GROUP_GONE, "该群已被解散") : route.handle(r, u, g);
        });
    }

    @Override
    public void register(StubServer server) {
        s = server;
        Store store = s.store;

        s.route("Chat/Chat/createChat", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            List<Store.User> picked = users(r.get("custids"));
            picked.remove(u);
            if (picked.isEmpty() || r.get("chatname").trim().isEmpty()) {
                return StubServer.fail(BAD_VALUE, "请选择群成员");
            }
            List<Long> ids = new ArrayList<>();
            for (Store.User m : picked) {
                ids.add(m.id);
            }
            Store.Group g = store.createGroup(r.get("chatname"), u.id, ids);
            tellAll(g, u, 19, u.nickname + "邀请" + names(picked) + "加入群聊", "data", members(g, ids));
            return J.put(StubServer.ok(J.o("chatid", g.id, "chatname", g.name, "custnum", g.members.size(),
                    "maxcustnum", MAX_MEMBERS)), "msg", "创建成功");
        });

        s.route("Chat/Chat/getChatList", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            JSONArray list = new JSONArray();
            synchronized (store) {
                for (Store.Group g : store.groupsOf(u.id)) {
                    list.put(listed(g));
                }
            }
            return StubServer.ok(list);
        });

        s.route("Chat/Chat/searchChat", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String key = r.get("keyword").trim();
            int page = Math.max(1, r.getInt("page", 1));
            JSONArray list = new JSONArray();
            synchronized (store) {
                List<Store.Group> found = new ArrayList<>();
                for (Store.Group g : store.groups.values()) {
                    if (!key.isEmpty() && (g.name.contains(key) || String.valueOf(g.id).equals(key))) {
                        found.add(g);
                    }
                }
                for (Store.Group g : found.subList(Math.min(found.size(), (page - 1) * PAGE_SIZE),
                        Math.min(found.size(), page * PAGE_SIZE))) {
                    list.put(J.put(listed(g), "_exist", g.members.containsKey(u.id) ? 1 : 0));
                }
            }
            return StubServer.ok(list);
        });

        route("Chat/Chat/getChatDetail", (r, u, g) -> {
            synchronized (store) {
                Store.User owner = store.userById(g.ownerId);
                boolean member = g.members.containsKey(u.id);
                JSONObject d = J.o("chatid", g.id, "chatname", g.name, "introduce", g.intro, "custid", g.ownerId,
                        "nickname", owner.nickname, "maxcustnum", MAX_MEMBERS, "custnum", g.members.size(),
                        "_isadmin", g.ownerId == u.id ? 1 : 0, "_exist", member ? 1 : 0,
                        "custList", members(g, g.members.keySet()));
                return StubServer.ok(member ? J.put(d, "_nickname", nameIn(g, u.id)) : d);
            }
        });

        route("Chat/Chat/getChatCusts", (r, u, g) -> {
            synchronized (store) {
                return StubServer.ok(members(g, g.members.keySet()));
            }
        });

        route("Chat/Chat/addChatCusts", (r, u, g) -> {
            List<Long> added = new ArrayList<>();
            List<Store.User> picked = users(r.get("custids"));
            synchronized (store) {
                if (!g.members.containsKey(u.id)) {
                    return StubServer.fail(NOT_MEMBER, "你已不在该群中");
                }
                if (g.members.size() + picked.size() > MAX_MEMBERS) {
                    return StubServer.fail(BAD_VALUE, "群人数已达上限" + MAX_MEMBERS + "人");
                }
                for (Store.User m : picked) {
                    if (g.members.putIfAbsent(m.id, "") == null) {
                        added.add(m.id);
                    }
                }
            }
            if (added.isEmpty()) {
                return StubServer.fail(BAD_VALUE, "请选择群成员");
            }
            // Not to the inviter: its detail screen fetches the group again itself.
            tell(g, u, 19, u.nickname + "邀请" + names(picked) + "加入群聊", "data", members(g, added));
            return J.o("status", 0, "msg", "添加成功");
        });

        route("Chat/Chat/delChatCusts", (r, u, g) -> {
            if (g.ownerId != u.id) {
                return StubServer.fail(NOT_OWNER, "只有群主才能删除群成员");
            }
            List<Store.User> picked = users(r.get("custids"));
            JSONArray gone = new JSONArray();
            for (Store.User m : picked) {
                if (m.id != u.id && g.members.containsKey(m.id)) {
                    gone.put(m.id);
                }
            }
            if (gone.length() == 0) {
                return StubServer.fail(BAD_VALUE, "请选择要删除的成员");
            }
            // The removed members hear of it too, before they leave.
            tellAll(g, u, 20, u.nickname + "将" + names(picked) + "移出了群聊", "data", gone);
            synchronized (store) {
                for (int i = 0; i < gone.length(); i++) {
                    g.members.remove(gone.optLong(i));
                }
            }
            return J.o("status", 0, "msg", "删除成功");
        });

        route("Chat/Chat/quitChat", (r, u, g) -> {
            if (!g.members.containsKey(u.id)) {
                return StubServer.fail(NOT_MEMBER, "你已不在该群中");
            }
            if (g.ownerId == u.id) {
                return StubServer.fail(NOT_OWNER, "群主不能退出，请解散该群");
            }
            synchronized (store) {
                g.members.remove(u.id);
            }
            tell(g, u, 20, u.nickname + "已退出该群", "data", new JSONArray().put(u.id));
            return J.o("status", 0, "msg", "已退出该群");
        });

        route("Chat/Chat/deleteChat", (r, u, g) -> {
            if (g.ownerId != u.id) {
                return StubServer.fail(NOT_OWNER, "只有群主才能解散该群");
            }
            synchronized (store) {
                store.groups.remove(g.id);
            }
            tell(g, u, 27, "该群已被群主解散");
            return J.o("status", 0, "msg", "该群已解散");
        });

        route("Chat/Chat/setChatAdmin", (r, u, g) -> {
            if (g.ownerId != u.id) {
                return StubServer.fail(NOT_OWNER, "只有群主才能转让群");
            }
            long to = r.getLong("custid", 0);
            if (to == u.id || !g.members.containsKey(to)) {
                return StubServer.fail(NOT_MEMBER, "对方不在该群中");
            }
            g.ownerId = to;
            tell(g, u, 22, u.nickname + "已将群主转让给" + nameIn(g, to));
            return J.o("status", 0, "msg", "转让成功");
        });

        route("Chat/Chat/updateChat", (r, u, g) -> {
            if (!g.members.containsKey(u.id)) {
                return StubServer.fail(NOT_MEMBER, "你已不在该群中");
            }
            if (r.params.containsKey("nickname")) {
                synchronized (store) {
                    g.members.put(u.id, r.get("nickname").trim());
                }
                return J.o("status", 0, "msg", "修改成功");
            }
            boolean rename = r.params.containsKey("chatname");
            String value = r.get(rename ? "chatname" : "introduce").trim();
            if (g.ownerId != u.id) {
                return StubServer.fail(NOT_OWNER, rename ? "只有群主才能修改群名称" : "只有群主才能修改群介绍");
            }
            if (value.isEmpty() || rename && value.length() > 15) {
                return StubServer.fail(BAD_VALUE, rename ? "群名称不能超过15个字" : "内容不能为空");
            }
            if (rename) {
                g.name = value;
                tell(g, u, 21, u.nickname + "修改群名为“" + value + "”");
            } else {
                g.intro = value;
                tell(g, u, 22, u.nickname + "修改了群介绍");
            }
            return J.o("status", 0, "msg", "修改成功");
        });

        route("Chat/Chat/setAvatar", (r, u, g) -> {
            Req.Part part = r.files.get("uploadedFile");
            if (g.ownerId != u.id) {
                return StubServer.fail(NOT_OWNER, "只有群主才能修改群头像");
            }
            if (part == null || part.bytes.length == 0) {
                return StubServer.fail(BAD_VALUE, "请选择图片");
            }
            g.avatar = store.saveFile(part.fileName, part.bytes, u.id);
            tell(g, u, 26, u.nickname + "修改了群头像", "chat_id", g.id);
            return J.o("status", 0, "msg", "修改成功");
        });

        route("Chat/Chat/getChatQRCode", (r, u, g) -> qrCode("Chat://" + J.o("chatid", String.valueOf(g.id),
                "chatname", g.name, "custnum", g.members.size())));

        route("Chat/Chat/checkInChat", (r, u, g) -> g.members.containsKey(u.id)
                ? StubServer.fail(ALREADY_MEMBER, "你已在该群中") : J.o("status", 0, "msg", "你还不是该群成员"));

        route("Chat/Chat/autoJoinChat", (r, u, g) -> {
            if (g.members.containsKey(u.id)) {
                return StubServer.fail(ALREADY_MEMBER, "你已在该群中");
            }
            if (!join(g, u)) {
                return StubServer.fail(BAD_VALUE, "群人数已达上限" + MAX_MEMBERS + "人");
            }
            tellAll(g, u, 19, u.nickname + "通过扫描二维码加入群聊", "data", members(g, Collections.singleton(u.id)));
            return J.o("status", 0, "msg", "加入成功");
        });

        route("Chat/Chat/applyJoinChat", (r, u, g) -> {
            if (g.members.containsKey(u.id)) {
                return StubServer.fail(ALREADY_MEMBER, "你已在该群中");
            }
            JoinRequest q;
            synchronized (this) {
                q = new JoinRequest(ids.getAndIncrement(), g.id, u.id);
                requests.put(q.id, q);
            }
            s.chat.deliver(g.ownerId, 2, g.id, u.id, event(g, u, 25, u.nickname + "申请加入群聊", "notice_id", q.id),
                    System.currentTimeMillis(), null);
            return J.o("status", 0, "msg", "申请已发送，请等待群主审核");
        });

        s.route("Chat/Chat/acceptJoinChat", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            JoinRequest q;
            synchronized (this) {
                q = requests.get(r.getLong("noticeid", 0));
                Store.Group g = q == null ? null : store.group(q.group);
                if (g == null || g.ownerId != u.id) {
                    return StubServer.fail(NO_SUCH_NOTICE, "该申请已失效");
                }
                requests.remove(q.id);
            }
            Store.Group g = store.group(q.group);
            Store.User from = store.userById(q.from);
            if (!"1".equals(r.get("accept"))) {
                return J.o("status", 0, "msg", "已拒绝");
            }
            if (join(g, from)) {
                tellAll(g, u, 19, u.nickname + "同意" + from.nickname + "加入群聊", "data",
                        members(g, Collections.singleton(from.id)));
            }
            return J.o("status", 0, "msg", "已同意");
        });
    }

    /** Adds the account unless the group is full or has it already. */
    private boolean join(Store.Group g, Store.User u) {
        synchronized (s.store) {
            return g.members.size() < MAX_MEMBERS && g.members.putIfAbsent(u.id, "") == null;
        }
    }

    /** The accounts of a comma list of ids; unknown ids are left out. */
    private List<Store.User> users(String csv) {
        List<Store.User> out = new ArrayList<>();
        for (String id : csv.split(",")) {
            Store.User m = s.store.userById(id);
            if (m != null && !out.contains(m)) {
                out.add(m);
            }
        }
        return out;
    }

    private static String names(List<Store.User> users) {
        List<String> names = new ArrayList<>();
        for (Store.User m : users) {
            names.add(m.nickname);
        }
        return String.join("、", names);
    }

    /** A member's name in the group, else the account's nickname. */
    private String nameIn(Store.Group g, long id) {
        String name = g.members.get(id);
        return name == null || name.isEmpty() ? s.store.userById(id).nickname : name;
    }

    /** [{custid, nickname}] of these members. */
    private JSONArray members(Store.Group g, Iterable<Long> ids) {
        JSONArray a = new JSONArray();
        for (Long id : ids) {
            a.put(J.o("custid", String.valueOf(id), "nickname", nameIn(g, id)));
        }
        return a;
    }

    /** A group as the list and the search show it. */
    private static JSONObject listed(Store.Group g) {
        return J.o("chatid", g.id, "chatname", g.name, "custnum", g.members.size(), "maxcustnum", MAX_MEMBERS,
                "custid", g.ownerId);
    }

    /** A group event's content; extra key/value pairs follow. */
    private JSONObject event(Store.Group g, Store.User from, int type, String content, Object... extra) {
        JSONObject o = J.o("type", type, "session_id", g.id, "session_type", 2, "from_cust_id", from.id,
                "from_cust_name", from.nickname, "content", content, "name", g.name, "count", g.members.size(),
                "max_count", MAX_MEMBERS);
        for (int i = 0; i < extra.length; i += 2) {
            J.put(o, (String) extra[i], extra[i + 1]);
        }
        return o;
    }

    /** A group event to each member but the actor. */
    private void tell(Store.Group g, Store.User from, int type, String content, Object... extra) {
        s.chat.pushGroup(g, from.id, event(g, from, type, content, extra));
    }

    /** A group event to every member, the actor too (its chat shows the notice as well). */
    private void tellAll(Store.Group g, Store.User from, int type, String content, Object... extra) {
        tell(g, from, type, content, extra);
        s.chat.deliver(from.id, 2, g.id, from.id, event(g, from, type, content, extra), System.currentTimeMillis(), null);
    }

    /** A PNG of the text as a QR code. */
    static byte[] qrCode(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "utf-8"));
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
