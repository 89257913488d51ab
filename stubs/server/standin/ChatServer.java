package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The chat socket of the stand-in: the app's frames (0x02, len, version, msg_no, type, body, check
 * code, 0x03; big-endian). Login (1) is checked against the token and answered (2); heartbeats (6)
 * are echoed; a talk (3) is acked to its sender (4) and relayed (5) to each recipient, encrypted with
 * the recipient's key, or kept for the offline fetch; receipts (8) are recorded; a second login of
 * one account kicks the first (7). Frames go out one per write, spaced, because the app's reader
 * keeps only the first frame of a read.
 */
public final class ChatServer {
    public static final int LOGIN = 1, LOGIN_STATUS = 2, TALK = 3, SEND_STATUS = 4, TALK_RECV = 5,
            HEARTBEAT = 6, KICKED = 7, RECV_ACK = 8;
    private static final int GAP_MS = 60;

    private final Store store;
    private final ServerSocket server;
    private final Map<Long, Conn> online = new ConcurrentHashMap<>();
    /** Messages kept for the offline fetch, per recipient, in the shape the fetch returns. */
    private final Map<Long, List<JSONObject>> offline = new ConcurrentHashMap<>();
    /** The msg ids each account acknowledged, by a type 8 frame or the HTTP ack. */
    private final Map<Long, List<Long>> acked = new ConcurrentHashMap<>();
    /** Heartbeats answered, per account. */
    private final Map<Long, Integer> heartbeats = new ConcurrentHashMap<>();
    /** Socket logins accepted (answered 200), per account. */
    private final Map<Long, Integer> logins = new ConcurrentHashMap<>();
    /** Talks relayed, by msg_no as the app keeps it (unsigned): from, chat_type, chat_id, to, time, content. */
    private final Map<String, JSONObject> talks = new ConcurrentHashMap<>();
    private final AtomicLong msgIds = new AtomicLong(1);
    /** Accounts logged in on the socket whose offline fetch has not yet come back empty. */
    private final java.util.Set<Long> fetchPending = ConcurrentHashMap.newKeySet();
    private volatile boolean running = true;

    ChatServer(Store store, InetSocketAddress address) throws IOException {
        this.store = store;
        server = new ServerSocket();
        server.bind(address);
    }

    void start() {
        Thread t = new Thread(() -> {
            while (running) {
                try {
                    Socket s = server.accept();
                    new Conn(s).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "chat-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        running = false;
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : online.values()) {
            c.close();
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    public boolean isOnline(long custId) {
        return online.containsKey(custId);
    }

    /** Drops the account's connection, as a network loss would. */
    public void drop(long custId) {
        Conn c = online.remove(custId);
        if (c != null) {
            c.close();
        }
    }

    /** A relayed talk by its msg_no, or null (for the withdraw). */
    public JSONObject talk(String msgNo) {
        return talks.get(msgNo);
    }

    public int heartbeats(long custId) {
        return heartbeats.getOrDefault(custId, 0);
    }

    public int logins(long custId) {
        return logins.getOrDefault(custId, 0);
    }

    public List<Long> acked(long custId) {
        return acked.computeIfAbsent(custId, k -> new CopyOnWriteArrayList<>());
    }

    /** The offline fetch: the messages waiting for the account, encrypted with its key, left there until acked. */
    public synchronized List<JSONObject> waiting(long custId) {
        List<JSONObject> list = new ArrayList<>();
        String key = store.userById(custId).aesKey;
        for (JSONObject m : offline.computeIfAbsent(custId, k -> new ArrayList<>())) {
            JSONObject copy = J.o();
            for (Iterator<String> it = m.keys(); it.hasNext(); ) {
                String k = it.next();
                J.put(copy, k, m.opt(k));
            }
            // An account that never forwarded a key (never logged in on a device) has nothing to
            // decrypt with: its content is left as kept.
            list.add(key.isEmpty() ? copy : J.put(copy, "content", Crypto.encrypt(key, m.optString("content"))));
        }
        if (list.isEmpty()) {
            fetchPending.remove(custId);
        }
        return list;
    }

    /** True while an account that logged in on the socket has not finished its offline fetch. */
    public boolean fetchPending() {
        return !fetchPending.isEmpty();
    }

    /** Records the HTTP ack of offline messages and forgets them. */
    public synchronized void ack(long custId, List<Long> msgIdList) {
        acked(custId).addAll(msgIdList);
        offline.computeIfAbsent(custId, k -> new ArrayList<>())
                .removeIf(m -> msgIdList.contains(m.optLong("msg_id")));
    }

    /**
     * Delivers a message's content (the decrypted JSON, with "type" the category) to one account:
     * a type 5 frame if it is online, else kept for the offline fetch. Returns the msg id.
     */
    public synchronized long deliver(long to, int chatType, long chatId, long from, JSONObject content,
                                     long msgNo, String atCustIds) {
        long msgId = msgIds.getAndIncrement();
        long time = System.currentTimeMillis() / 1000;
        Store.User u = store.userById(to);
        if (u == null) {
            return msgId;
        }
        boolean isAt = atCustIds != null && Arrays.asList(atCustIds.split(",")).contains(String.valueOf(to));
        Conn c = online.get(to);
        if (c != null) {
            byte[] text = Crypto.encrypt(u.aesKey, content.toString()).getBytes(StandardCharsets.UTF_8);
            ByteBuffer b = ByteBuffer.allocate(46 + text.length);
            b.put((byte) chatType).putLong(time).putLong(chatId).putLong(from).putLong(to).putLong(msgId)
                    .putInt(text.length).put(text).put((byte) (isAt ? 1 : 0));
            c.send(frame(TALK_RECV, msgNo, b.array()));
        } else {
            // Kept in clear: the fetch encrypts with the key the account has then (its next login
            // brings a new one). msg_no as the app keeps it: the unsigned value of the frame's long.
            offline.computeIfAbsent(to, k -> new ArrayList<>()).add(J.o(
                    "msg_type", "5", "chat_type", chatType, "from_cust_id", from, "to_cust_id", to,
                    "chat_id", chatId, "msg_time", time, "msg_id", msgId, "msg_no", Long.toUnsignedString(msgNo),
                    "content", content.toString(), "at_cust_id", atCustIds == null ? "" : atCustIds));
        }
        return msgId;
    }

    /** A server event (friend request, group change, ...) to one account, as a 1:1 message from `from`. */
    public long push(long to, long from, JSONObject content) {
        return deliver(to, 1, from, from, content, System.currentTimeMillis(), null);
    }

    /** A group event to each member but the actor. */
    public void pushGroup(Store.Group g, long from, JSONObject content) {
        for (Long m : new ArrayList<>(g.members.keySet())) {
            if (m != from) {
                deliver(m, 2, g.id, from, content, System.currentTimeMillis(), null);
            }
        }
    }

    // ---- frames ----

    /** A whole frame around a body; also used by test-side clients that speak as a second device. */
    public static byte[] frame(int type, long msgNo, byte[] body) {
        ByteBuffer b = ByteBuffer.allocate(16 + body.length + 5);
        b.put((byte) 0x02).putInt(body.length + 5).put((byte) 2).putLong(msgNo).putShort((short) type);
        b.put(body).put(check(body, 0, body.length)).put((byte) 0x03);
        return b.array();
    }

    /** The check code as it travels: the body XORed in 4-byte words, a short last word zero-padded. */
    public static byte[] check(byte[] buf, int from, int to) {
        byte[] w = new byte[4];
        for (int i = from; i < to; i++) {
            w[(i - from) % 4] ^= buf[i];
        }
        return w;
    }

    private final class Conn extends Thread {
        private final Socket socket;
        private final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        private volatile long custId;
        /** The token this connection logged in with. */
        private volatile String token;
        private volatile boolean open = true;

        Conn(Socket socket) {
            super("chat-conn");
            setDaemon(true);
            this.socket = socket;
            Thread writer = new Thread(this::writeLoop, "chat-write");
            writer.setDaemon(true);
            writer.start();
        }

        void send(byte[] frame) {
            out.add(frame);
        }

        private void writeLoop() {
            try {
                OutputStream os = socket.getOutputStream();
                while (open) {
                    byte[] f = out.take();
                    if (f.length == 0) {
                        break;
                    }
                    os.write(f);
                    os.flush();
                    Thread.sleep(GAP_MS);
                }
            } catch (IOException | InterruptedException ignored) {
            }
            closeSocket();
        }

        /** Closes after the frames already queued have gone out. */
        void closeAfterSend() {
            out.add(new byte[0]);
        }

        void close() {
            open = false;
            out.add(new byte[0]);
            closeSocket();
        }

        private void closeSocket() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (open) {
                    if (in.readUnsignedByte() != 0x02) {
                        continue;
                    }
                    int len = in.readInt();
                    byte[] f = new byte[16 + len];
                    f[0] = 0x02;
                    ByteBuffer.wrap(f, 1, 4).putInt(len);
                    in.readFully(f, 5, len + 11);
                    if (f[f.length - 1] != 0x03
                            || !Arrays.equals(check(f, 16, f.length - 5), Arrays.copyOfRange(f, f.length - 5, f.length - 1))) {
                        continue;
                    }
                    handle(ByteBuffer.wrap(f));
                }
            } catch (IOException e) {
                // connection gone
            }
            if (custId != 0 && online.remove(custId, this)) {
                // An account gone from the socket has no fetch to wait for (a test's second
                // device never fetches).
                fetchPending.remove(custId);
            }
            close();
        }

        private void handle(ByteBuffer f) {
            long msgNo = f.getLong(6);
            int type = f.getShort(14);
            switch (type) {
                case LOGIN: {
                    long from = f.getLong(17);
                    String token = ascii(f, 25, 32);
                    Store.User u = store.userById(from);
                    boolean ok = u != null && u.token.equals(token);
                    if (!ok) {
                        send(frame(LOGIN_STATUS, msgNo, statusBody(f.get(16), from, 401)));
                        closeAfterSend();
                        return;
                    }
                    custId = from;
                    this.token = token;
                    // Pending before the 200 goes out: the app fetches its offline messages as soon
                    // as it reads the 200, and that fetch must find the account pending.
                    fetchPending.add(from);
                    logins.merge(from, 1, Integer::sum);
                    send(frame(LOGIN_STATUS, msgNo, statusBody(f.get(16), from, 200)));
                    Conn old = online.put(from, this);
                    if (old != null && old != this) {
                        // A login from another device (a newer token) kicks the first; the same
                        // device reconnecting just replaces its old connection.
                        if (!token.equals(old.token)) {
                            old.send(frame(KICKED, System.currentTimeMillis(), statusBody((byte) 1, from, 200)));
                        }
                        old.closeAfterSend();
                    }
                    break;
                }
                case HEARTBEAT:
                    if (custId != 0) {
                        heartbeats.merge(custId, 1, Integer::sum);
                    }
                    send(Arrays.copyOf(f.array(), f.capacity()));
                    break;
                case TALK:
                    talk(f, msgNo);
                    break;
                case RECV_ACK:
                    if (custId != 0) {
                        synchronized (ChatServer.this) {
                            acked(custId).add(f.getLong(24));
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        private void talk(ByteBuffer f, long msgNo) {
            byte chatType = f.get(16);
            String token = ascii(f, 18, 32);
            long chatId = f.getLong(62), from = f.getLong(70), to = f.getLong(78);
            int n = f.getInt(86);
            String content = ascii(f, 90, n);
            int m = f.getInt(90 + n);
            String at = m > 0 ? ascii(f, 94 + n, m) : null;
            Store.User sender = store.userById(from);
            if (sender == null || from != custId || !sender.token.equals(token)) {
                return;
            }
            int status = 200;
            List<Long> recipients = new ArrayList<>();
            if (chatType == 2) {
                Store.Group g = store.group(chatId);
                if (g == null || !g.members.containsKey(from)) {
                    status = 404;
                } else {
                    for (Long member : g.members.keySet()) {
                        if (member != from) {
                            recipients.add(member);
                        }
                    }
                }
            } else if (!store.areFriends(from, to)) {
                status = 403;
            } else {
                recipients.add(to);
            }
            long time = System.currentTimeMillis() / 1000;
            ByteBuffer ack = ByteBuffer.allocate(38);
            ack.put(chatType).put((byte) 1).putLong(chatId).putLong(from).putLong(to).putInt(status).putLong(time);
            send(frame(SEND_STATUS, msgNo, ack.array()));
            if (status != 200) {
                return;
            }
            JSONObject json;
            try {
                json = new JSONObject(Crypto.decrypt(sender.aesKey, content));
            } catch (Exception e) {
                return;
            }
            talks.put(Long.toUnsignedString(msgNo), J.o("from", from, "chat_type", chatType, "chat_id", chatId,
                    "to", to, "time", time, "content", json));
            for (Long r : recipients) {
                deliver(r, chatType, chatType == 2 ? chatId : from, from, json, msgNo, at);
            }
        }
    }

    private static byte[] statusBody(byte loginType, long custId, int status) {
        return ByteBuffer.allocate(13).put(loginType).putLong(custId).putInt(status).array();
    }

    private static String ascii(ByteBuffer f, int at, int n) {
        return new String(f.array(), at, n, StandardCharsets.UTF_8);
    }

    /** Lists as JSON for the offline fetch. */
    static JSONArray toArray(List<JSONObject> list) {
        JSONArray a = new JSONArray();
        for (JSONObject o : list) {
            a.put(o);
        }
        return a;
    }
}
