package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Favourites and files: each user's files (what the user collected from a chat, and the files the
 * user sent), each group's files (what its members sent into it), and the favourites list (the
 * collected items).
 */
public final class FavoriteApi implements StubServer.Module {
    /** The delete paths answer 1001 when the entry is gone. */
    static final int DELETED = 1001;
    static final int NOT_YOURS = 1002;
    static final int NO_SUCH_ENTRY = 1003;
    static final int NO_SUCH_FILE = 1004;

    /** One collected or sent item. */
    public static final class Entry {
        public final long id;
        /** The message category as the app numbers it: "1" text, "2" picture, "4" voice, "6" file. */
        public final String type;
        public final String chatid;
        /** The collector, or the sender of a sent file. */
        public final long custid;
        /** The sender's name for a sent file; "" for a collected item, whose content names its sender. */
        public final String custname;
        /** For a collected item, the message's JSON (from_cust_name, from_cust_id, content, second). */
        public final String content;
        public final Store.StoredFile file;
        public final String filename;
        public final String addtime;
        /** As collected or sent: moduleid, fcustid, title, author, url, imgurl, targetid. */
        public final JSONObject source;
        /** Collected from a chat (Favorite/test), rather than sent. */
        public final boolean collected;

        Entry(long id, boolean collected, String type, String chatid, long custid, String custname,
                String content, Store.StoredFile file, String filename, JSONObject source) {
            this.id = id;
            this.type = type;
            this.chatid = chatid;
            this.custid = custid;
            this.custname = custname;
            this.content = content;
            this.file = file;
            this.filename = filename;
            this.source = source;
            this.collected = collected;
            this.addtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        }

        /** A row of myFileList / groupFileList. */
        JSONObject fileRow() {
            String bytes = file == null ? "" : String.valueOf(file.bytes.length);
            return J.o("type", type, "id", String.valueOf(id), "chatid", chatid,
                    "fileid", file == null ? "" : String.valueOf(file.id), "filehash", file == null ? "" : file.hash,
                    "filesize", bytes, "size", file == null ? "" : readableSize(file.bytes.length),
                    "custid", String.valueOf(custid), "filename", filename, "custname", custname,
                    "addtime", addtime, "content", content);
        }

        /** A row of myFavoriteList. */
        JSONObject favoriteRow() {
            return J.o("favoriteid", id, "targetid", source.optInt("targetid"), "title", source.optString("title"),
                    "fcustid", source.optString("fcustid"), "content", source.optString("content"),
                    "imgurl", source.optString("imgurl"), "url", source.optString("url"), "createtime", addtime,
                    "moduleid", source.optInt("moduleid"), "nickname", source.optString("author"),
                    "author", source.optString("author"));
        }
    }

    private final AtomicLong nextId = new AtomicLong(1);
    /** Each user's files, newest last (the lists answer newest first). */
    public final Map<Long, List<Entry>> mine = new LinkedHashMap<>();
    /** Each group's files, newest last. */
    public final Map<Long, List<Entry>> groupFiles = new LinkedHashMap<>();

    @Override
    public void register(StubServer s) {
        Store store = s.store;

        // Collect a message (personal): type is its category, content its JSON.
        s.route("Favorite/Favorite/test", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            String type = r.get("type");
            Store.StoredFile file = null;
            String filename = "";
            if (!"1".equals(type)) {
                file = store.file(r.get("fileid"), r.get("filehash"));
                if (file == null) {
                    return StubServer.fail(NO_SUCH_FILE, "文件不存在");
                }
                filename = file.name;
            }
            if ("6".equals(type)) {
                String name = parse(r.get("content")).optString("name");
                filename = name.isEmpty() ? filename : name;
            }
            add(mine, u.id, new Entry(nextId.getAndIncrement(), true, type, r.get("chat_id"), u.id, "", r.get("content"),
                    file, filename, source(r)));
            return J.o("status", 0, "msg", "收藏成功");
        });

        // A message the caller sent into chat chatid: a file (picture, voice, file) goes into the
        // caller's files and, in a group of the caller's, into the group's files.
        s.route("Favorite/Favorite/groupFileAdd", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Store.StoredFile file = store.file(r.get("fileid"), r.get("filehash"));
            if (file == null) {
                return StubServer.fail(NO_SUCH_FILE, "没有可添加的文件");
            }
            String type = !r.get("imgurl").isEmpty() ? "2" : file.name.endsWith(".amr") ? "4" : "6";
            Entry sent = new Entry(nextId.getAndIncrement(), false, type, r.get("chatid"), u.id, u.nickname, "", file, file.name,
                    source(r));
            add(mine, u.id, sent);
            Store.Group g = memberGroup(store, r, u);
            if (g != null) {
                add(groupFiles, g.id, sent);
            }
            return J.o("status", 0, "msg", "添加成功");
        });

        s.route("Favorite/Favorite/myFileList", r -> {
            Store.User u = r.user();
            return u == null ? StubServer.unauthorized() : StubServer.ok(rows(mine, u.id));
        });

        s.route("Favorite/Favorite/groupFileList", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Store.Group g = memberGroup(store, r, u);
            return g == null ? StubServer.fail(404, "你不在该群中") : StubServer.ok(rows(groupFiles, g.id));
        });

        s.route("Favorite/Favorite/myFileDeleteNew", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            return remove(mine, u.id, r.getLong("id", -1)) != null
                    ? StubServer.fail(DELETED, "删除成功") : StubServer.fail(NO_SUCH_ENTRY, "文件不存在");
        });

        // Only the member who sent a group file may delete it.
        s.route("Favorite/Favorite/groupFileDelete", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Store.Group g = memberGroup(store, r, u);
            if (g == null) {
                return StubServer.fail(404, "你不在该群中");
            }
            Entry e = find(groupFiles, g.id, r.getLong("id", -1));
            if (e == null || !String.valueOf(e.file.id).equals(r.get("fileid"))) {
                return StubServer.fail(NO_SUCH_ENTRY, "文件不存在");
            }
            if (e.custid != u.id) {
                return StubServer.fail(NOT_YOURS, "非本人发文件，不可删除");
            }
            remove(groupFiles, g.id, e.id);
            return StubServer.fail(DELETED, "删除成功");
        });

        // The collected items, newest first, pageIndex from 1.
        s.route("Favorite/Favorite/myFavoriteList", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            int size = Math.max(1, r.getInt("pageSize", 12));
            int from = (Math.max(1, r.getInt("pageIndex", 1)) - 1) * size;
            JSONArray out = new JSONArray();
            synchronized (this) {
                List<Entry> list = mine.getOrDefault(u.id, new ArrayList<>());
                List<Entry> collected = new ArrayList<>();
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).collected) {
                        collected.add(list.get(i));
                    }
                }
                for (int i = from; i < Math.min(collected.size(), from + size); i++) {
                    out.put(collected.get(i).favoriteRow());
                }
            }
            return StubServer.ok(out);
        });

        // This reply is read as code/str.
        s.route("Favorite/Favorite/deleteFavorite", r -> {
            Store.User u = r.user();
            if (u == null) {
                return J.o("code", 401, "str", "登录已失效，请重新登录");
            }
            return remove(mine, u.id, r.getLong("favoriteid", -1)) != null
                    ? J.o("code", 0, "str", "删除成功") : J.o("code", NO_SUCH_ENTRY, "str", "收藏不存在");
        });
    }

    /** The favourite's fields as the app sends them. */
    private static JSONObject source(Req r) {
        return J.o("moduleid", r.get("moduleid"), "fcustid", r.get("fcustid"), "title", r.get("title"),
                "author", r.get("author"), "content", r.get("content"), "url", r.get("url"),
                "imgurl", r.get("imgurl"), "targetid", r.get("targetid"));
    }

    /** The group named by chatid, if the caller is a member. */
    private static Store.Group memberGroup(Store store, Req r, Store.User u) {
        synchronized (store) {
            Store.Group g = store.group(r.getLong("chatid", -1));
            return g != null && g.members.containsKey(u.id) ? g : null;
        }
    }

    private synchronized void add(Map<Long, List<Entry>> lists, long key, Entry e) {
        lists.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
    }

    private synchronized Entry find(Map<Long, List<Entry>> lists, long key, long id) {
        for (Entry e : lists.getOrDefault(key, new ArrayList<>())) {
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    private synchronized Entry remove(Map<Long, List<Entry>> lists, long key, long id) {
        Entry e = find(lists, key, id);
        if (e != null) {
            lists.get(key).remove(e);
        }
        return e;
    }

    private synchronized JSONArray rows(Map<Long, List<Entry>> lists, long key) {
        JSONArray out = new JSONArray();
        List<Entry> list = lists.getOrDefault(key, new ArrayList<>());
        for (int i = list.size() - 1; i >= 0; i--) {
            out.put(list.get(i).fileRow());
        }
        return out;
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** A size as the app shows it: "512 Byte", "1.5 Kb", "2.25 M". */
    static String readableSize(long n) {
        DecimalFormat df = new DecimalFormat("#.##");
        return n > 1024 * 1024 ? df.format(n / (1024.0 * 1024.0)) + " M"
                : n > 1024 ? df.format(n / 1024.0) + " Kb" : n + " Byte";
    }
}
