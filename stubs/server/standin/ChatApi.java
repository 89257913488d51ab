/*
 * Returns ChatServer's waiting messages; the ack parses comma-separated msgids, skipping blanks,
 * for ChatServer.ack.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

/** The chat socket's HTTP side: the offline fetch and its ack. */
public final class ChatApi implements StubServer.Module {
    @Override
    public void register(StubServer s) {
        s.route("Chat/Chat/getUnreadMsgList", r -> {
            Store.User u = r.user();
            return u == null ? StubServer.unauthorized() : StubServer.ok(ChatServer.toArray(s.chat.waiting(u.id)));
        });
        s.route("Chat/Chat/setUnreadMsgListACK", r -> {
            Store.User u = r.user();
            if (u == null) {
                return StubServer.unauthorized();
            }
            List<Long> ids = new ArrayList<>();
            for (String id : r.get("msgids").split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(Long.parseLong(id.trim()));
                }
            }
            s.chat.ack(u.id, ids);
            return StubServer.ok();
        });
    }
}
