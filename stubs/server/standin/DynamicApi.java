package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Moments: the feed of my own and my friends' moments, a person's moments, posting with uploaded
 * pictures, likes, replies, deletes, the feed background, the interaction history (likes, replies
 * and rewards on my moments or addressed to me, pushed to me over the socket as category 41; a new
 * moment goes to friends as category 40), rewards paid with the pay password from the wallet's
 * balance (through WalletApi, which writes the bills), the home page background and its share image.
 */
public final class DynamicApi implements StubServer.Module {
    static final int NOT_FOUND = 1301, NOT_YOURS = 1302, EMPTY = 1303, TOO_LONG = 1304;
    /** The wallet's bill kinds of a reward. */
    static final int REWARD_SENT = 31, REWARD_RECEIVED = 32;
    /** History and push types: a reply, a like, a reward. */
    static final int REPLY = 1, LIKE = 2, REWARD = 3;
    static final int NEW_MOMENT = 40, NEW_INTERACTION = 41;

    static final class Moment {
        final long id, custid;
        final String content, createtime;
        final JSONArray files;
        final Set<Long> likes = new LinkedHashSet<>();
        final List<JSONObject> replies = new ArrayList<>();
        /** Each reward: custid, amount (yuan), content, replyid. */
        final List<JSONObject> rewards = new ArrayList<>();

        Moment(long id, long custid, String content, JSONArray files) {
            this.id = id;
            this.custid = custid;
            this.content = content;
            this.files = files;
            this.createtime = now();
        }
    }

    private final Map<Long, Moment> moments = new LinkedHashMap<>();
    /** Interaction history per recipient, oldest first. */
    private final Map<Long, List<JSONObject>> relations = new HashMap<>();
    /** The feed background per account. */
    private final Map<Long, Store.StoredFile> backgrounds = new HashMap<>();
    /** The home page background (hiplus type 1) per account. */
    private final Map<Long, Store.StoredFile> homepages = new HashMap<>();
    /** Share images made for a home page, by the name handed out. */
    private final Map<String, byte[]> shares = new HashMap<>();
    private long nextMoment = 1, nextReply = 1, nextRelation = 1;
    private StubServer server;

    @Override
    public void register(StubServer s) {
        server = s;
        s.route("Dynamic/Dynamic/getDynamicList", authed(this::feed));
        s.route("Dynamic/Dynamic/getDynamicByCust", authed(this::byCust));
        s.route("Dynamic/Dynamic/getDynamicDetail", authed(this::detail));
        s.route("Dynamic/Dynamic/addDynamicNew", authed(this::post));
        s.route("Dynamic/Dynamic/sendFile", authed((r, u) -> {
            Req.Part p = r.files.get("uploadedFile");
            if (p == null) {
                return StubServer.fail(EMPTY, "没有文件");
            }
            Store.StoredFile f = s.store.saveFile(p.fileName, p.bytes, u.id);
            return StubServer.ok(J.o("fileid", String.valueOf(f.id), "filehash", f.hash));
        }));
        s.route("Dynamic/Dynamic/praise", authed(this::praise));
        s.route("Dynamic/Dynamic/addReply", authed(this::reply));
        s.route("Dynamic/Dynamic/deleteReply", authed(this::deleteReply));
        s.route("Dynamic/Dynamic/deleteDynamic", authed(this::deleteMoment));
        s.route("Dynamic/Dynamic/setBackground", authed((r, u) -> {
            Req.Part p = r.files.get("uploadedFile");
            if (p == null) {
                return StubServer.fail(EMPTY, "没有文件");
            }
            backgrounds.put(u.id, s.store.saveFile(p.fileName, p.bytes, u.id));
            return StubServer.ok(J.o("dynamicsetting", setting(u.id)));
        }));
        s.route("Dynamic/Dynamic/getRelationList", authed(this::relationList));
        s.route("Dynamic/Dynamic/delRelationList", authed(this::deleteRelations));
        s.route("xm-prp/reward/send", r -> {
            Store.User u = r.user();
            return u == null ? StubServer.redFail(WalletApi.ILLEGAL, "登录已失效，请重新登录") : reward(r, u);
        });
        s.route("xm-prp/reward/query", r -> {
            Store.User u = r.user();
            return u == null ? StubServer.redFail(WalletApi.ILLEGAL, "登录已失效，请重新登录") : rewards(r);
        });
        s.route("hiplus-api/Cust/fileUpload", r -> {
            Store.User u = r.user();
            Req.Part p = r.files.get("uploadedFile");
            if (u == null) {
                return StubServer.redFail(WalletApi.ILLEGAL, "登录已失效，请重新登录");
            }
            if (p == null) {
                return StubServer.redFail(EMPTY, "没有文件");
            }
            Store.StoredFile f = s.store.saveFile(p.fileName, p.bytes, u.id);
            synchronized (this) {
                homepages.put(u.id, f);
            }
            return StubServer.red(J.o("fileid", String.valueOf(f.id), "filehash", f.hash));
        });
        s.route("hiplus-api/Cust/fileImgDowLoad", r -> {
            if (r.user() == null) {
                return null;
            }
            synchronized (this) {
                Store.StoredFile f = homepages.get(r.getLong("targetCustId", 0));
                return f == null ? null : f.bytes;
            }
        });
        s.route("hiplus-api/hiplus/shareImageGeneration", this::shareImage);
        s.route("hiplus-api/hiplus/shareImageDowLoad", r -> {
            synchronized (this) {
                return shares.get(r.get("url"));
            }
        });
    }

    private interface Authed {
        Object handle(Req r, Store.User u) throws Exception;
    }

    private StubServer.Route authed(Authed a) {
        return r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            synchronized (this) {
                return a.handle(r, u);
            }
        };
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String nick(long custid) {
        Store.User u = server.store.userById(custid);
        return u == null ? "" : u.nickname;
    }

    private JSONObject setting(long custid) {
        Store.StoredFile f = backgrounds.get(custid);
        return f == null ? J.o("bgfileid", "", "bgfilehash", "")
                : J.o("bgfileid", String.valueOf(f.id), "bgfilehash", f.hash);
    }

    /** A moment as the app's DynamicSerializer reads it, seen by `viewer`. */
    private JSONObject json(Moment m, long viewer) {
        JSONArray likes = new JSONArray();
        for (long c : m.likes) {
            likes.put(J.o("custid", String.valueOf(c), "nickname", nick(c)));
        }
        JSONArray rewards = new JSONArray();
        Set<Long> rewarded = new LinkedHashSet<>();
        for (JSONObject w : m.rewards) {
            rewarded.add(w.optLong("custid"));
        }
        for (long c : rewarded) {
            rewards.put(J.o("custid", String.valueOf(c), "nickname", nick(c)));
        }
        JSONArray replies = new JSONArray();
        for (JSONObject r : m.replies) {
            long c = r.optLong("custid"), p = r.optLong("pcustid");
            replies.put(J.o("replyid", r.optString("replyid"), "custid", String.valueOf(c), "nickname", nick(c),
                    "content", r.optString("content"), "pcustid", p, "pnickname", p == 0 ? "" : nick(p)));
        }
        return J.o("dynamicid", String.valueOf(m.id), "custid", String.valueOf(m.custid), "nickname", nick(m.custid),
                "content", m.content, "createtime", m.createtime, "type", 1, "url", "", "pic", "", "urlContent", "",
                "_praise", m.likes.contains(viewer) ? 1 : 0, "praiselist", likes, "rewardlist", rewards,
                "replylist", replies, "files", m.files);
    }

    /** The page asked for (pageIndex from 1, pageSize), newest first, of a list kept oldest first. */
    private static <T> List<T> page(Req r, List<T> list) {
        int size = Math.max(1, r.getInt("pageSize", 12)), index = Math.max(1, r.getInt("pageIndex", 1));
        List<T> out = new ArrayList<>();
        for (int i = list.size() - 1 - (index - 1) * size; i >= 0 && out.size() < size; i--) {
            out.add(list.get(i));
        }
        return out;
    }

    private JSONArray page(Req r, List<Moment> list, long viewer) {
        JSONArray out = new JSONArray();
        for (Moment m : page(r, list)) {
            out.put(json(m, viewer));
        }
        return out;
    }

    private Object feed(Req r, Store.User u) {
        List<Moment> list = new ArrayList<>();
        for (Moment m : moments.values()) {
            if (m.custid == u.id || server.store.areFriends(u.id, m.custid)) {
                list.add(m);
            }
        }
        return StubServer.ok(page(r, list, u.id));
    }

    private Object byCust(Req r, Store.User u) {
        long custid = r.getLong("custid", 0);
        if (server.store.userById(custid) == null) {
            return StubServer.fail(NOT_FOUND, "用户不存在");
        }
        List<Moment> list = new ArrayList<>();
        for (Moment m : moments.values()) {
            if (m.custid == custid) {
                list.add(m);
            }
        }
        return StubServer.ok(J.o("dynamicsetting", setting(custid), "list", page(r, list, u.id)));
    }

    private Object detail(Req r, Store.User u) {
        Moment m = moments.get(r.getLong("dynamicid", 0));
        return m == null ? StubServer.fail(NOT_FOUND, "该动态已删除") : StubServer.ok(json(m, u.id));
    }

    private Object post(Req r, Store.User u) throws Exception {
        String content = r.get("content");
        JSONArray files = new JSONArray();
        if (!r.get("files").isEmpty()) {
            JSONArray given = new JSONArray(r.get("files"));
            for (int i = 0; i < given.length(); i++) {
                JSONObject f = given.getJSONObject(i);
                if (server.store.file(f.optString("fileid"), f.optString("filehash")) == null) {
                    return StubServer.fail(NOT_FOUND, "图片不存在");
                }
                files.put(J.o("fileid", f.optString("fileid"), "filehash", f.optString("filehash")));
            }
        }
        if (content.trim().isEmpty() && files.length() == 0) {
            return StubServer.fail(EMPTY, "内容不能为空");
        }
        Moment m = new Moment(nextMoment++, u.id, content, files);
        moments.put(m.id, m);
        for (long friend : new ArrayList<>(u.friends)) {
            push(friend, u, NEW_MOMENT, content);
        }
        return J.o("status", 0, "msg", "发布成功");
    }

    private Object praise(Req r, Store.User u) {
        Moment m = moments.get(r.getLong("dynamicid", 0));
        if (m == null) {
            return StubServer.fail(NOT_FOUND, "该动态已删除");
        }
        if (r.getInt("op", 1) == 1) {
            if (m.likes.add(u.id)) {
                interaction(m, u, LIKE, "", 0);
            }
        } else {
            m.likes.remove(u.id);
        }
        return StubServer.ok();
    }

    private Object reply(Req r, Store.User u) {
        Moment m = moments.get(r.getLong("dynamicid", 0));
        String content = r.get("content");
        long p = r.getLong("pcustid", 0);
        if (m == null) {
            return StubServer.fail(NOT_FOUND, "该动态已删除");
        }
        if (content.trim().isEmpty()) {
            return StubServer.fail(EMPTY, "评论内容不能为空");
        }
        if (content.length() > 600) {
            return StubServer.fail(TOO_LONG, "评论不能超过600字");
        }
        long id = nextReply++;
        m.replies.add(J.o("replyid", String.valueOf(id), "custid", u.id, "content", content, "pcustid", p));
        interaction(m, u, REPLY, content, p);
        return StubServer.ok(J.o("replyid", id, "custid", String.valueOf(u.id), "content", content,
                "pcustid", p, "pnickname", p == 0 ? "" : nick(p)));
    }

    private Object deleteReply(Req r, Store.User u) {
        String id = String.valueOf(r.getLong("replyid", 0));
        for (Moment m : moments.values()) {
            for (JSONObject reply : m.replies) {
                if (reply.optString("replyid").equals(id)) {
                    if (reply.optLong("custid") != u.id) {
                        return StubServer.fail(NOT_YOURS, "只能删除自己的评论");
                    }
                    m.replies.remove(reply);
                    return StubServer.ok();
                }
            }
        }
        return StubServer.fail(NOT_FOUND, "评论不存在");
    }

    private Object deleteMoment(Req r, Store.User u) {
        Moment m = moments.get(r.getLong("dynamicid", 0));
        if (m == null) {
            return StubServer.fail(NOT_FOUND, "该动态已删除");
        }
        if (m.custid != u.id) {
            return StubServer.fail(NOT_YOURS, "只能删除自己的动态");
        }
        moments.remove(m.id);
        for (List<JSONObject> list : relations.values()) {
            list.removeIf(x -> x.optLong("dynamicid") == m.id);
        }
        return StubServer.ok();
    }

    /**
     * Records a like, reply or reward in the history of the moment's author and of the one replied
     * to, and tells each of them over the socket; nobody hears of their own act.
     */
    private void interaction(Moment m, Store.User actor, int type, String content, long pcustid) {
        Set<Long> to = new LinkedHashSet<>();
        to.add(m.custid);
        if (pcustid != 0) {
            to.add(pcustid);
        }
        to.remove(actor.id);
        JSONObject first = m.files.length() > 0 ? m.files.optJSONObject(0) : J.o("fileid", "", "filehash", "");
        for (long t : to) {
            relations.computeIfAbsent(t, k -> new ArrayList<>()).add(J.o(
                    "replyid", String.valueOf(nextRelation++), "dynamicid", String.valueOf(m.id),
                    "custid", String.valueOf(actor.id), "nickname", actor.nickname, "pcustid", pcustid,
                    "content", content, "type", type, "createtime", now(), "d_content", m.content, "files", first));
            push(t, actor, NEW_INTERACTION, content);
        }
    }

    private void push(long to, Store.User from, int category, String content) {
        server.chat.push(to, from.id, J.o("type", category, "content", content,
                "from_cust_id", from.id, "from_cust_name", from.nickname));
    }

    private Object relationList(Req r, Store.User u) {
        return StubServer.ok(new JSONArray(page(r, relations.getOrDefault(u.id, new ArrayList<>()))));
    }

    private Object deleteRelations(Req r, Store.User u) {
        List<JSONObject> list = relations.getOrDefault(u.id, new ArrayList<>());
        String id = r.get("replyid");
        if ("0".equals(id)) {
            list.clear();
            return J.o("status", 0, "msg", "已清空");
        }
        return list.removeIf(x -> x.optString("replyid").equals(id))
                ? J.o("status", 0, "msg", "已删除") : StubServer.fail(NOT_FOUND, "消息不存在");
    }

    /** Pays `amount` yuan from the caller's balance to the moment's author, with the pay password. */
    private synchronized Object reward(Req r, Store.User u) {
        Moment m = moments.get(r.getLong("dynamicId", 0));
        long fen = WalletApi.fen(r.get("amount"));
        if (m == null) {
            return StubServer.redFail(NOT_FOUND, "该动态已删除");
        }
        if (m.custid == u.id || fen <= 0) {
            return StubServer.redFail(WalletApi.ILLEGAL, "打赏失败");
        }
        if (u.payPassword == null) {
            return StubServer.redFail(WalletApi.ILLEGAL, "尚未设置支付密码");
        }
        if (!u.payPassword.equals(r.get("textPwd"))) {
            return StubServer.redFail(WalletApi.WRONG_PWD, "支付密码错误");
        }
        WalletApi wallet = server.module("WalletApi");
        if (!wallet.move(u, fen, REWARD_SENT, "打赏")) {
            return StubServer.redFail(WalletApi.SHORT, "余额不足");
        }
        wallet.move(server.store.userById(m.custid), fen, REWARD_RECEIVED, "打赏");
        m.rewards.add(J.o("custid", u.id, "amount", WalletApi.yuan(fen), "content", r.get("content"),
                "replyid", String.valueOf(nextReply++)));
        interaction(m, u, REWARD, r.get("content"), 0);
        return StubServer.red(null);
    }

    private synchronized Object rewards(Req r) {
        Moment m = moments.get(r.getLong("dynamicId", 0));
        if (m == null) {
            return StubServer.redFail(NOT_FOUND, "该动态已删除");
        }
        JSONArray out = new JSONArray();
        for (JSONObject w : m.rewards) {
            long c = w.optLong("custid");
            out.put(J.o("amount", w.optString("amount"), "content", w.optString("content"), "custid", String.valueOf(c),
                    "dynamicid", String.valueOf(m.id), "nickName", nick(c), "replyid", w.optString("replyid")));
        }
        return StubServer.red(out);
    }

    /**
     * The share picture of a home page: its background when one was uploaded, else a plain card;
     * handed out under a name for the download.
     */
    private synchronized Object shareImage(Req r) throws Exception {
        Store.User u = server.store.userById(r.get("custId"));
        if (u == null) {
            return StubServer.redFail(NOT_FOUND, "用户不存在");
        }
        Store.StoredFile bg = homepages.get(u.id);
        byte[] bytes;
        if (bg != null) {
            bytes = bg.bytes;
        } else {
            BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x3d8af7));
            g.fillRect(0, 0, 360, 640);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            bytes = out.toByteArray();
        }
        String name = "share_" + u.id + "_" + Store.newToken().substring(0, 8);
        shares.put(name, bytes);
        return StubServer.red(J.o("url", name));
    }
}
