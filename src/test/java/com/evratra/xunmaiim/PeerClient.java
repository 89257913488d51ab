package com.evratra.xunmaiim;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvalor.android.utilities.SimpleCrypto;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import standin.ChatServer;
import standin.J;
import standin.Store;
import standin.StubServer;

/**
 * A second device on the stand-in's chat socket, for tests where another user talks: it logs in as
 * a stand-in account (type 1), sends talks (type 3) encrypted with that account's key, and keeps
 * what the server sends it (2 login status, 4 send status, 5 talks decrypted with the key, 7 kick),
 * answering each talk with its receipt (8) as the app does.
 */
public final class PeerClient implements AutoCloseable {
    /** A frame from the server; the fields its type carries are set. */
    public static final class Frame {
        public int type;
        public long msgNo;
        /** 2, 4, 7 */
        public int status;
        /** 4, 5 */
        public int chatType;
        public long chatId, from, to;
        /** 5: the message id and the decrypted content JSON ("type" is the category). */
        public long msgId;
        public JSONObject content;
    }

    private static final AtomicLong MSG_NO = new AtomicLong(System.currentTimeMillis());
    private final Socket socket;
    private final OutputStream out;
    private final Map<Integer, BlockingQueue<Frame>> frames = new ConcurrentHashMap<>();
    private Store.User user;

    public PeerClient(StubServer server) throws IOException {
        socket = new Socket("127.0.0.1", server.chatPort());
        out = socket.getOutputStream();
        Thread reader = new Thread(this::read, "peer-read");
        reader.setDaemon(true);
        reader.start();
    }

    /** Logs in as the account (giving it a key first if it never had one); returns the status. */
    public int login(Store.User u) throws IOException {
        user = u;
        if (u.aesKey.isEmpty()) {
            u.aesKey = String.valueOf(1000000000000000L + u.id);
        }
        ByteBuffer b = ByteBuffer.allocate(41).put((byte) 1).putLong(u.id).put(u.token.getBytes(StandardCharsets.US_ASCII));
        write(ChatServer.frame(1, System.currentTimeMillis(), b.array()));
        return next(2).status;
    }

    /** A text to a friend (a 1:1 talk); returns the server's send status (200, or 403). */
    public int sendText(long to, String text) throws IOException {
        return send(1, to, to, J.o("type", 1, "content", text), null);
    }

    /**
     * A talk: chatType 1 (chatId = the peer) or 2 (chatId = the group, to 0); the content JSON
     * gets from_cust_id/from_cust_name and goes out encrypted; at is the comma list of @ ids or
     * null. Returns the server's send status.
     */
    public int send(int chatType, long chatId, long to, JSONObject content, String at) throws IOException {
        J.put(J.put(content, "from_cust_id", user.id), "from_cust_name", user.nickname);
        byte[] text = SimpleCrypto.encrypt(user.aesKey, content.toString()).getBytes(StandardCharsets.US_ASCII);
        byte[] atBytes = at == null ? new byte[0] : at.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(78 + text.length + atBytes.length);
        b.put((byte) chatType).put((byte) 1).put(user.token.getBytes(StandardCharsets.US_ASCII)).putInt(-1)
                .putLong(System.currentTimeMillis() / 1000).putLong(chatId).putLong(user.id).putLong(to)
                .putInt(text.length).put(text).putInt(atBytes.length).put(atBytes);
        write(ChatServer.frame(3, MSG_NO.incrementAndGet(), b.array()));
        return next(4).status;
    }

    /** The next frame of this type, waiting up to 10 s while the app's main looper runs. */
    public Frame next(int type) {
        BlockingQueue<Frame> q = queue(type);
        long end = System.currentTimeMillis() + 10_000;
        Frame f;
        while ((f = q.poll()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("no frame of type " + type, f);
        return f;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }

    private BlockingQueue<Frame> queue(int type) {
        return frames.computeIfAbsent(type, k -> new LinkedBlockingQueue<>());
    }

    private synchronized void write(byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    private void read() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (true) {
                if (in.readUnsignedByte() != 0x02) {
                    continue;
                }
                int len = in.readInt();
                ByteBuffer f = ByteBuffer.allocate(16 + len);
                f.put((byte) 0x02).putInt(len);
                in.readFully(f.array(), 5, len + 11);
                Frame fr = new Frame();
                fr.type = f.getShort(14);
                fr.msgNo = f.getLong(6);
                if (fr.type == 2 || fr.type == 7) {
                    fr.status = f.getInt(25);
                } else if (fr.type == 4) {
                    fr.chatType = f.get(16);
                    fr.chatId = f.getLong(18);
                    fr.from = f.getLong(26);
                    fr.to = f.getLong(34);
                    fr.status = f.getInt(42);
                } else if (fr.type == 5) {
                    fr.chatType = f.get(16);
                    fr.chatId = f.getLong(25);
                    fr.from = f.getLong(33);
                    fr.to = f.getLong(41);
                    fr.msgId = f.getLong(49);
                    String text = new String(f.array(), 61, f.getInt(57), StandardCharsets.US_ASCII);
                    fr.content = new JSONObject(SimpleCrypto.decrypt(user.aesKey, text));
                    write(ChatServer.frame(8, fr.msgNo, ByteBuffer.allocate(16).putLong(user.id).putLong(fr.msgId).array()));
                }
                queue(fr.type).add(fr);
            }
        } catch (IOException | JSONException e) {
            // closed
        }
    }
}
