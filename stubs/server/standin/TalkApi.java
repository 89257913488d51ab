package standin;

import org.json.JSONObject;

import java.net.URI;

/**
 * The chat's HTTP side: attachment upload and download, avatars, link cards, and the withdraw of a
 * message relayed by the socket (the others in the chat are told with a category 39 message).
 */
public final class TalkApi implements StubServer.Module {
    /** A message may be withdrawn this long after it was relayed. */
    static final long WITHDRAW_SECONDS = 120;
    static final int NO_FILE = 1201;
    static final int NOT_YOURS = 1202;
    static final int TOO_LATE = 1203;
    static final int NO_URL = 1204;

    @Override
    public void register(StubServer s) {
        Store store = s.store;

        // An attachment of a message (picture, voice, file), multipart part "uploadedFile".
        s.route("Chat/Chat/sendFile", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            Req.Part part = r.files.get("uploadedFile");
            if (part == null || part.bytes.length == 0) {
                return StubServer.fail(NO_FILE, "文件为空");
            }
            Store.StoredFile f = store.saveFile(part.fileName, part.bytes, u.id);
            return StubServer.ok(J.o("fileid", String.valueOf(f.id), "filehash", f.hash,
                    "filesize", String.valueOf(f.bytes.length), "filename", f.name));
        });

        // The stored bytes; w and h (a thumbnail size) are accepted and the file is served whole.
        s.route("Communal/Communal/getFile", r -> {
            Store.StoredFile f = store.file(r.get("fileid"), r.get("filehash"));
            return f == null ? null : f.bytes;
        });

        // type 1: a user's avatar, type 2: a group's; none set answers 404 (the app shows its default).
        s.route("Communal/Communal/avatar", r -> {
            Store.StoredFile f = null;
            synchronized (store) {
                if (r.getInt("type", 1) == 2) {
                    Store.Group g = store.group(r.getLong("id", 0));
                    f = g == null ? null : g.avatar;
                } else {
                    Store.User u = store.userById(r.get("id"));
                    f = u == null ? null : u.avatar;
                }
            }
            return f == null ? null : f.bytes;
        });

        // A link to share as a card: the card's parts come from the address itself (nothing is
        // fetched). get 1: a web address, sent as a card; get 0: anything else, sent as text.
        s.route("Chat/Chat/chatAnd", r -> {
            if (r.user() == null) {
                return StubServer.unauthorized();
            }
            String url = r.get("url").trim();
            if (url.isEmpty()) {
                return StubServer.fail(NO_URL, "请输入链接");
            }
            URI uri = null;
            try {
                uri = new URI(url);
            } catch (Exception e) {
                // not an address
            }
            if (uri == null || uri.getHost() == null
                    || !("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))) {
                return StubServer.ok(J.o("title", "", "desc", "", "pic", "", "url", url, "get", 0));
            }
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            String origin = uri.getScheme() + "://" + uri.getRawAuthority();
            return StubServer.ok(J.o("title", uri.getHost(), "desc", path.length() > 1 ? path : url,
                    "pic", origin + "/favicon.ico", "url", url, "get", 1));
        });

        // Withdraw one's own message within two minutes of its relay; everyone else in the chat
        // gets a category 39 message naming it.
        s.route("Chat/Chat/withdrawMsg", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            JSONObject talk = s.chat.talk(r.get("msgno"));
            if (talk == null || talk.optLong("from") != u.id) {
                return StubServer.fail(NOT_YOURS, "该消息不能撤回");
            }
            if (System.currentTimeMillis() / 1000 - talk.optLong("time") >= WITHDRAW_SECONDS) {
                return StubServer.fail(TOO_LATE, "发送时间超过2分钟的消息，不能被撤回");
            }
            int chatType = talk.optInt("chat_type");
            JSONObject notice = J.o("type", 39, "content", u.nickname + "撤回了一条消息", "msgno", r.get("msgno"),
                    "from_cust_id", u.id, "from_cust_name", u.nickname, "session_type", chatType,
                    "session_id", chatType == 2 ? talk.optLong("chat_id") : u.id);
            if (chatType == 2) {
                Store.Group g = store.group(talk.optLong("chat_id"));
                if (g != null) {
                    s.chat.pushGroup(g, u.id, notice);
                }
            } else {
                s.chat.push(talk.optLong("to"), u.id, notice);
            }
            return StubServer.ok();
        });
    }
}
