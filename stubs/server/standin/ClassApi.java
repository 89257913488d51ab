package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The video classroom: channels, classes, their videos and teachers from stubs/server/classes.json
 * (read from the working folder, the repository's root); ratings and comments kept here.
 */
public final class ClassApi implements StubServer.Module {
    static final int ALREADY_RATED = 1201;
    static final int NO_STAR = 1202;

    private JSONArray channels;
    private JSONArray teachers;
    private JSONArray classes;
    private final String added = String.valueOf(System.currentTimeMillis() / 1000);
    /** Comments and ratings: {id,classid,content,star,custid,nickname,addtime}, oldest first. */
    private final List<JSONObject> replies = new ArrayList<>();

    @Override
    public void register(StubServer s) {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/classes.json")),
                    StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stubs/server/classes.json", e);
        }
        channels = data.optJSONArray("channels");
        teachers = data.optJSONArray("teachers");
        classes = data.optJSONArray("classes");

        s.route("Dynamic/Class/classIndex", r -> {
            if (r.user() == null) {
                return StubServer.unauthorized();
            }
            JSONArray sortList = new JSONArray();
            for (int i = 0; i < channels.length(); i++) {
                JSONObject c = channels.optJSONObject(i);
                sortList.put(J.o("id", c.optInt("id"), "name", c.optString("name"), "od", i + 1, "addtime", added));
            }
            JSONArray topClass = new JSONArray();
            for (JSONObject c : all()) {
                if (c.optBoolean("top")) {
                    topClass.put(summary(c));
                }
            }
            return StubServer.ok(J.o("sortList", sortList, "topClass", topClass));
        });

        // A channel's classes, pageIndex from 0.
        s.route("Dynamic/Class/classList", r -> {
            if (r.user() == null) {
                return StubServer.unauthorized();
            }
            int sortid = r.getInt("sortid", -1);
            if (find(channels, sortid) == null) {
                return StubServer.fail(-1, "该频道不存在");
            }
            List<JSONObject> inChannel = new ArrayList<>();
            for (JSONObject c : all()) {
                if (c.optInt("sortid") == sortid) {
                    inChannel.add(c);
                }
            }
            int size = Math.max(1, r.getInt("pageSize", 12));
            int from = Math.max(0, r.getInt("pageIndex", 0)) * size;
            JSONArray list = new JSONArray();
            for (int i = from; i < Math.min(inChannel.size(), from + size); i++) {
                list.put(summary(inChannel.get(i)));
            }
            return StubServer.ok(J.o("classNum", inChannel.size(), "list", list));
        });

        // A class, its teacher, the other classes of its channel and its video number videono (from 1).
        s.route("Dynamic/Class/getClassDetail", r -> {
            if (r.user() == null) {
                return StubServer.unauthorized();
            }
            JSONObject c = find(classes, r.getInt("classid", -1));
            if (c == null) {
                return StubServer.fail(1, "课程不存在");
            }
            int read;
            synchronized (this) {
                read = c.optInt("readnum") + 1;
                J.put(c, "readnum", read);
            }
            JSONObject detail = summary(c);
            J.put(detail, "intro", c.optString("intro"));
            J.put(detail, "classstar", star(c.optInt("id"), -1));
            J.put(detail, "teachid", String.valueOf(c.optInt("teachid")));
            J.put(detail, "visual", "1");
            J.put(detail, "tagid", String.valueOf(c.optInt("sortid")));
            J.put(detail, "readnum", String.valueOf(read));
            J.put(detail, "status", "1");
            J.put(detail, "carousel", c.optBoolean("top") ? "1" : "0");
            JSONArray simClass = new JSONArray();
            for (JSONObject o : all()) {
                if (o != c && o.optInt("sortid") == c.optInt("sortid") && simClass.length() < 4) {
                    simClass.put(summary(o));
                }
            }
            JSONArray videos = videos(c);
            JSONObject video = videos.optJSONObject(r.getInt("videono", 1) - 1);
            return StubServer.ok(J.o("classDetail", detail, "teach", teacher(c.optInt("teachid")),
                    "simClass", simClass, "videoDetail", video == null ? new JSONObject() : video));
        });

        s.route("Dynamic/Class/getClassVideoList", r -> {
            if (r.user() == null) {
                return StubServer.unauthorized();
            }
            JSONObject c = find(classes, r.getInt("classid", -1));
            return c == null ? StubServer.fail(1, "课程不存在") : StubServer.ok(videos(c));
        });

        s.route("Dynamic/Class/getClassReplyList", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String classid = String.valueOf(r.getInt("classid", -1));
            JSONArray list = new JSONArray();
            boolean rated = false;
            synchronized (this) {
                for (int i = replies.size() - 1; i >= 0; i--) {
                    JSONObject o = replies.get(i);
                    if (o.optString("classid").equals(classid)) {
                        list.put(o);
                        rated |= o.optLong("custid") == u.id;
                    }
                }
            }
            return StubServer.ok(J.o("replyNum", String.valueOf(list.length()), "is_reply", rated ? "1" : "0",
                    "list", list));
        });

        // One rating (1 to 5 stars, with an optional comment) per user and class.
        s.route("Dynamic/Class/classReply", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            JSONObject c = find(classes, r.getInt("classid", -1));
            if (c == null) {
                return StubServer.fail(1, "课程不存在");
            }
            int star = r.getInt("star", 0);
            if (star < 1 || star > 5) {
                return StubServer.fail(NO_STAR, "请选择评分");
            }
            synchronized (this) {
                for (JSONObject o : replies) {
                    if (o.optInt("classid") == c.optInt("id") && o.optLong("custid") == u.id) {
                        return StubServer.fail(ALREADY_RATED, "已评价过该课程，无法再次评价！");
                    }
                }
                replies.add(J.o("id", replies.size() + 1, "classid", String.valueOf(c.optInt("id")),
                        "content", r.get("content"), "star", String.valueOf(star), "custid", u.id,
                        "nickname", u.nickname, "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
            }
            return J.o("status", 0, "msg", "评价成功");
        });
    }

    private List<JSONObject> all() {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < classes.length(); i++) {
            out.add(classes.optJSONObject(i));
        }
        return out;
    }

    private static JSONObject find(JSONArray array, int id) {
        for (int i = 0; i < array.length(); i++) {
            if (array.optJSONObject(i).optInt("id") == id) {
                return array.optJSONObject(i);
            }
        }
        return null;
    }

    /** A class as lists show it. */
    private JSONObject summary(JSONObject c) {
        return J.o("id", c.optInt("id"), "title", c.optString("title"), "desc", c.optString("desc"),
                "pay", c.optString("pay"), "pic", "", "addtime", added);
    }

    /** A class's videos; each plays from its own address. */
    private JSONArray videos(JSONObject c) {
        JSONArray out = new JSONArray();
        JSONArray videos = c.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            JSONObject v = videos.optJSONObject(i);
            String url = "http://vod.example/class" + c.optInt("id") + "/" + (i + 1) + ".mp4";
            out.put(J.o("id", c.optInt("id") * 100 + i + 1, "title", v.optString("title"), "url_sd", url,
                    "url_hd", "", "url_phone", "", "url_720", "", "url_1080", "", "longtime", v.optString("longtime"),
                    "pic", "", "addtime", added));
        }
        return out;
    }

    private JSONObject teacher(int id) {
        JSONObject t = find(teachers, id);
        int count = 0;
        for (JSONObject c : all()) {
            count += c.optInt("teachid") == id ? 1 : 0;
        }
        return J.o("id", id, "name", t == null ? "" : t.optString("name"), "avatar", "",
                "intro", t == null ? "" : t.optString("intro"), "classstar", star(-1, id), "classnum", count,
                "addtime", added);
    }

    /** The mean rating of a class (classid) or of a teacher's classes (teachid), "false" when unrated. */
    private synchronized String star(int classid, int teachid) {
        int sum = 0;
        int n = 0;
        for (JSONObject o : replies) {
            JSONObject c = find(classes, o.optInt("classid"));
            if (o.optInt("classid") == classid || (c != null && c.optInt("teachid") == teachid)) {
                sum += o.optInt("star");
                n++;
            }
        }
        return n == 0 ? "false" : String.valueOf((double) sum / n);
    }
}
