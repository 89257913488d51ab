package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Me, profile and settings: profile fields by type and on the hiplus side (WeChat id, personality
 * tags), honours, the avatar, my QR code, the area table, feedback, the Apps tab's tiles and its
 * BI/ZC sign-on, the OA and EC bindings, people search, shake and the newest app version.
 */
public final class MeApi implements StubServer.Module {
    static final int NOT_FOUND = 1301;
    static final int BAD_VALUE = 1302;
    static final int TOO_MANY_TAGS = 1303;
    static final int NOBODY_NEARBY = 1304;
    static final int WRONG_ACCOUNT = 1305;
    static final int NOT_BOUND = 1306;
    /** The Apps tab's tiles (ApplyFragment's types 1..9); BI (7) only for OA-bound staff. */
    static final String TILES = "1,2,3,4,5,6,8,9";
    /** How long a shake stays findable, and how far away it is still nearby. */
    static final long SHAKE_WINDOW_MS = 60_000;
    static final double NEARBY_METRES = 5_000;

    /** The personality tags the app offers: code to name. */
    static final String[][] PERSONALITY_TAGS = {
            {"T0001", "乐观"}, {"T0002", "靠谱"}, {"T0003", "吃货"}, {"T0004", "文艺"}, {"T0005", "运动达人"},
            {"T0006", "旅行"}, {"T0007", "摄影"}, {"T0008", "宅"}, {"T0009", "音乐"}, {"T0010", "电影"},
            {"T0011", "读书"}, {"T0012", "创业"}, {"T0013", "技术控"}, {"T0014", "美食"}, {"T0015", "萌宠"},
    };

    /** A binding of an account to an enterprise (OA) or an EC account. */
    public static final class Binding {
        public final String username;
        public final long entid;

        public Binding(String username, long entid) {
            this.username = username;
            this.entid = entid;
        }
    }

    /** An EC account: its password and the enterprise it belongs to. */
    public static final class EcAccount {
        public final String password;
        public final long entid;

        public EcAccount(String password, long entid) {
            this.password = password;
            this.entid = entid;
        }
    }

    private static final class Shook {
        final long at;
        final double lat, lng;

        Shook(long at, double lat, double lng) {
            this.at = at;
            this.lat = lat;
            this.lng = lng;
        }
    }

    /** The newest version of the app: versioncode, versionname, url, content. */
    public volatile JSONObject release = J.o("versioncode", 1, "versionname", "1.0", "url", "", "content", "");
    /** Accounts of the crowd-funding (ZC) site: username to password. */
    public final Map<String, String> zcAccounts = new ConcurrentHashMap<>();
    /** Accounts of the EC system by username. */
    public final Map<String, EcAccount> ecAccounts = new ConcurrentHashMap<>();
    /** The URL query of the last EC bind request. */
    public volatile String ecBindQuery;
    /** Feedback as received: custid, type, content, files. */
    public final List<JSONObject> feedback = Collections.synchronizedList(new ArrayList<>());
    /** Per user id: the OA enterprise (an account of its OA as staff), the EC account and the ZC account bound. */
    public final Map<Long, Binding> oa = new ConcurrentHashMap<>(), ec = new ConcurrentHashMap<>(), zc = new ConcurrentHashMap<>();
    private final Map<Long, Shook> shakes = new HashMap<>();
    private final AtomicLong honourIds = new AtomicLong(1);
    private List<String[]> areas;

    @Override
    public void register(StubServer s) {
        Store store = s.store;

        s.route("hiplus-api/Cust/Cust/saveCustInfoByField", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.redFail(401, "登录已失效，请重新登录");
            }
            String field = r.get("field"), value = r.get("value").trim();
            if ("tags".equals(field)) {
                return saveTags(store, u, value);
            }
            if (!"wechat".equals(field)) {
                return StubServer.redFail(BAD_VALUE, "不支持的资料项");
            }
            synchronized (store) {
                J.put(u.profile, field, value);
            }
            return StubServer.red(null);
        });

        s.route("Cust/Cust/saveCustInfoByType", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String field = r.get("field"), value = r.get("value").trim();
            if ("awards".equals(field)) {
                int i = r.getInt("value", -1);
                if (i < 0 || i > 9) {
                    return StubServer.fail(BAD_VALUE, "头衔不存在");
                }
            } else if (!"position".equals(field) && !"department".equals(field)) {
                return StubServer.fail(BAD_VALUE, "不支持的资料项");
            }
            synchronized (store) {
                J.put(u.profile, field, value);
            }
            return StubServer.ok();
        });

        s.route("hiplus-api/Cust/getPersonalityTag", r -> {
            if (r.user() == null) {
                return StubServer.redFail(401, "登录已失效，请重新登录");
            }
            JSONArray tags = new JSONArray();
            for (String[] t : PERSONALITY_TAGS) {
                tags.put(J.o("code", t[0], "tagName", t[1]));
            }
            return StubServer.red(J.o("tags", tags));
        });

        s.route("Cust/Cust/addCustGlorious", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            // the date as the app picks it (yyyyMMdd) or as it was shown (yyyy-MM-dd)
            String time = r.get("time").replace("-", ""), content = r.get("content").trim(), id = r.get("id");
            if (!time.matches("\\d{8}") || content.isEmpty()) {
                return StubServer.fail(BAD_VALUE, "请填写荣誉和时间");
            }
            synchronized (store) {
                JSONArray list = honours(u);
                JSONObject h = id.isEmpty() ? null : find(list, id);
                if (h == null && !id.isEmpty()) {
                    return StubServer.fail(NOT_FOUND, "荣誉不存在");
                }
                if (h == null) {
                    h = J.o("id", String.valueOf(honourIds.getAndIncrement()));
                    list.put(h);
                }
                J.put(h, "time", time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6));
                J.put(h, "content", content);
            }
            return done("保存成功");
        });

        s.route("Cust/Cust/gloriousDelete", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            synchronized (store) {
                JSONArray list = honours(u);
                for (int i = 0; i < list.length(); i++) {
                    if (list.optJSONObject(i).optString("id").equals(r.get("id"))) {
                        list.remove(i);
                        return done("删除成功");
                    }
                }
            }
            return StubServer.fail(NOT_FOUND, "荣誉不存在");
        });

        s.route("Cust/Cust/setCustAvatar", r -> {
            Store.User u = r.user();
            Req.Part part = r.files.get("uploadedFile");
            if (u == null) {
                return StubServer.unauthorized();
            }
            if (part == null || part.bytes.length == 0) {
                return StubServer.fail(BAD_VALUE, "请选择图片");
            }
            Store.StoredFile f = store.saveFile(part.fileName, part.bytes, u.id);
            synchronized (store) {
                u.avatar = f;
            }
            return done("头像修改成功");
        });

        s.route("Cust/Cust/getCustQRCode", r -> {
            Store.User u = r.user();
            return u == null ? null : GroupApi.qrCode("Cust://" + J.o("custid", String.valueOf(u.id)));
        });

        s.route("Communal/AreaCN/areaSample", r -> {
            if (r.user() == null) {
                return StubServer.unauthorized();
            }
            return StubServer.ok(areas(r.get("level"), r.get("parea")));
        });

        s.route("Xunmai/XMBind/feedbackNew", r -> feedback(r, store, r.getInt("type", 0), r.get("files")));
        s.route("Xunmai/XMBind/feedback", r -> feedback(r, store, 8, ""));

        s.route("Xunmai/XMBind/custRootNew", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            boolean known = r.get("xunmaicode").equals(code(u));
            String tiles = !known ? "-1" : bound(oa, u) != null ? TILES + ",7" : TILES;
            return StubServer.ok(J.o("root", J.o("_isbind", tiles), "ec", J.o("_isbind", bound(ec, u) != null ? "1" : "0"),
                    "oa", J.o("_isbind", bound(oa, u) != null ? "1" : "0")));
        });

        s.route("Xunmai/XMBind/biLogin", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            boolean staff = r.get("xunmaicode").equals(code(u)) && bound(oa, u) != null;
            return StubServer.ok(J.o("ssourl", staff ? "http://bi.example/sso?ticket=" + u.token : ""));
        });

        s.route("Xunmai/XM/zcLogin", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Binding b = bound(zc, u);
            return StubServer.ok(J.o("ssourl", b == null ? "" : "http://zc.example/sso?user=" + b.username + "&ticket=" + u.token));
        });

        s.route("Xunmai/XMBind/zcBind", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String name = r.get("username");
            synchronized (this) {
                if (!r.get("password").equals(zcAccounts.get(name))) {
                    return J.put(done("账号或密码错误"), "data", J.o("status", 0));
                }
                zc.put(u.id, new Binding(name, 0));
            }
            return J.put(done("绑定成功"), "data", J.o("status", 1));
        });

        s.route("Xunmai/XMBind/getBindStatus", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Binding o = bound(oa, u), e = bound(ec, u);
            return StubServer.ok(J.o("oa", J.o("_isbind", o == null ? 0 : 1, "entid", o == null ? 0 : o.entid),
                    "ec", J.o("_isbind", e == null ? 0 : 1, "entid", e == null ? 0 : e.entid)));
        });

        s.route("Xunmai/XMBind/oaAccApply", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String name = r.get("username").trim();
            if (name.isEmpty() || r.get("realname").trim().isEmpty()) {
                return StubServer.fail(BAD_VALUE, "请填写完整的认证信息");
            }
            CompanyApi.Ent ent = entOf(s.module("CompanyApi"), r.getInt("departid", 0));
            if (ent == null) {
                return StubServer.fail(NOT_FOUND, "部门不存在");
            }
            synchronized (this) {
                oa.put(u.id, new Binding(name, ent.id));
            }
            return StubServer.ok();
        });

        s.route("Xunmai/XMBind/deleteOaAccSelf", r -> unbind(r, oa, r.getLong("entid", -1)));

        s.route("Xunmai/XMBind/ecBind", r -> {
            ecBindQuery = r.query;
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            synchronized (this) {
                EcAccount a = ecAccounts.get(r.get("username"));
                if (a == null || !a.password.equals(r.get("password"))) {
                    return StubServer.fail(WRONG_ACCOUNT, "账号或密码错误");
                }
                ec.put(u.id, new Binding(r.get("username"), a.entid));
            }
            return done("绑定成功");
        });

        s.route("Xunmai/XMBind/ecUnBind", r -> unbind(r, ec, -1));

        s.route("Personell/Personell/search", r -> {
            if (r.user() == null) {
                return StubServer.unauthorized();
            }
            String sex = r.get("sex"), area = r.get("area").trim();
            int page = Math.max(1, r.getInt("pageIndex", 1)), size = Math.max(1, r.getInt("pageSize", 12));
            JSONArray found = new JSONArray();
            synchronized (store) {
                int skip = (page - 1) * size;
                for (Store.User t : store.users.values()) {
                    if ((sex.isEmpty() || sex.equals(t.profile.optString("sex")))
                            && t.profile.optString("area").startsWith(area) && skip-- <= 0 && found.length() < size) {
                        found.put(J.o("custid", String.valueOf(t.id), "nickname", t.nickname,
                                "sex", t.profile.optInt("sex"), "area", t.profile.optString("area")));
                    }
                }
            }
            return StubServer.ok(found);
        });

        s.route("Shake/Shake/shake", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            try {
                return shake(store, u, Double.parseDouble(r.get("latitude")), Double.parseDouble(r.get("longitude")));
            } catch (NumberFormatException e) {
                return StubServer.fail(BAD_VALUE, "位置不正确");
            }
        });

        s.route("Communal/Communal/version", r -> r.user() == null ? StubServer.unauthorized() : StubServer.ok(release));
    }

    /** A success with its own message. */
    private static JSONObject done(String msg) {
        return J.put(StubServer.ok(), "msg", msg);
    }

    /** Saves the personality tags by their codes ("T0000" for none), with their names for the profile. */
    private static JSONObject saveTags(Store store, Store.User u, String codes) {
        List<String> names = new ArrayList<>();
        List<String> kept = new ArrayList<>();
        if (!"T0000".equals(codes)) {
            for (String code : codes.split(",")) {
                String name = null;
                for (String[] t : PERSONALITY_TAGS) {
                    if (t[0].equals(code.trim())) {
                        name = t[1];
                    }
                }
                if (name == null) {
                    return StubServer.redFail(BAD_VALUE, "标签不存在");
                }
                kept.add(code.trim());
                names.add(name);
            }
        }
        if (kept.size() > 7) {
            return StubServer.redFail(TOO_MANY_TAGS, "最多选择7个标签");
        }
        synchronized (store) {
            J.put(u.profile, "tags", String.join(",", kept));
            J.put(u.profile, "tagName", String.join(",", names));
        }
        return J.o("respCode", 0, "result", true, "respMsg", "保存成功", "data", new JSONObject());
    }

    private static JSONArray honours(Store.User u) {
        JSONArray list = u.profile.optJSONArray("glorious");
        if (list == null) {
            list = new JSONArray();
            J.put(u.profile, "glorious", list);
        }
        return list;
    }

    private static JSONObject find(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("id").equals(id)) {
                return list.optJSONObject(i);
            }
        }
        return null;
    }

    /** The rows of one level of the area table: p provinces, c cities of "P", a districts of "P-C". */
    private synchronized JSONArray areas(String level, String parent) throws IOException {
        if (areas == null) {
            areas = new ArrayList<>();
            for (String line : Files.readAllLines(Paths.get("stubs/server/areas.txt"), StandardCharsets.UTF_8)) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    areas.add(line.split("/"));
                }
            }
        }
        int depth = "p".equals(level) ? 0 : "c".equals(level) ? 1 : "a".equals(level) ? 2 : -1;
        Map<String, Boolean> rows = new LinkedHashMap<>();
        for (String[] a : areas) {
            if (depth >= 0 && a.length > depth && String.join("-", Arrays.copyOf(a, depth)).equals(parent)) {
                rows.merge(a[depth], a.length == depth + 1, Boolean::logicalAnd);
            }
        }
        JSONArray out = new JSONArray();
        rows.forEach((name, leaf) -> out.put(J.o("text", name, "isleaf", leaf ? 1 : 0)));
        return out;
    }

    private JSONObject feedback(Req r, Store store, int type, String files) {
        Store.User u = r.user();
        if (u == null) {
            return StubServer.unauthorized();
        }
        String content = r.get("content").trim();
        JSONArray list = new JSONArray();
        if (!files.isEmpty()) {
            try {
                list = new JSONArray(files);
            } catch (org.json.JSONException e) {
                return StubServer.fail(BAD_VALUE, "图片不正确");
            }
            for (int i = 0; i < list.length(); i++) {
                JSONObject f = list.optJSONObject(i);
                if (f == null || store.file(f.optString("fileid"), f.optString("filehash")) == null) {
                    return StubServer.fail(BAD_VALUE, "图片不正确");
                }
            }
        }
        if (type < 1 || type > 8) {
            return StubServer.fail(BAD_VALUE, "请选择问题类型");
        }
        if (content.isEmpty() && list.length() == 0) {
            return StubServer.fail(BAD_VALUE, "反馈内容不能为空");
        }
        feedback.add(J.o("custid", u.id, "type", type, "content", content, "files", list));
        return done("提交成功");
    }

    /** The enterprise the department belongs to, or null. */
    private static CompanyApi.Ent entOf(CompanyApi company, int departid) {
        synchronized (company) {
            for (CompanyApi.Ent e : company.ents.values()) {
                if (e.departs.containsKey(departid)) {
                    return e;
                }
            }
        }
        return null;
    }

    /** The account's xunmai code, as its profile shows it. */
    private static String code(Store.User u) {
        return u.profile.optString("idenum");
    }

    private synchronized Binding bound(Map<Long, Binding> map, Store.User u) {
        return map.get(u.id);
    }

    private JSONObject unbind(Req r, Map<Long, Binding> map, long entid) {
        Store.User u = r.user();
        if (u == null) {
            return StubServer.unauthorized();
        }
        synchronized (this) {
            Binding b = map.get(u.id);
            if (b == null || (entid != -1 && b.entid != entid)) {
                return StubServer.fail(NOT_BOUND, "未绑定该账号");
            }
            map.remove(u.id);
        }
        return done("解绑成功");
    }

    /** Keeps the account's shake and answers the nearest other account that shook nearby lately. */
    private JSONObject shake(Store store, Store.User u, double lat, double lng) {
        long now = System.currentTimeMillis();
        Store.User best = null;
        double bestMetres = 0;
        synchronized (this) {
            shakes.put(u.id, new Shook(now, lat, lng));
            for (Map.Entry<Long, Shook> e : shakes.entrySet()) {
                Shook o = e.getValue();
                double d = metres(lat, lng, o.lat, o.lng);
                if (e.getKey() != u.id && now - o.at <= SHAKE_WINDOW_MS && d <= NEARBY_METRES && (best == null || d < bestMetres)) {
                    best = store.userById(e.getKey());
                    bestMetres = d;
                }
            }
        }
        if (best == null) {
            return StubServer.fail(NOBODY_NEARBY, "暂时没有找到同时摇一摇的人");
        }
        String distance = bestMetres < 1000 ? Math.round(bestMetres) + "米" : String.format(Locale.ROOT, "%.1f公里", bestMetres / 1000);
        return StubServer.ok(J.o("custid", String.valueOf(best.id), "nickname", best.nickname,
                "sex", best.profile.optInt("sex"), "distance", distance));
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
