package standin;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/** The stand-in's in-memory state shared by its parts: accounts, friendships, groups, codes. */
public final class Store {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class User {
        public final long id;
        public final String phone;
        public String password;
        /** 32 characters: the chat socket's login frame carries exactly 32 bytes. */
        public String token;
        /** The 16-digit AES key the app forwarded at login or register (or by ForwardKey). */
        public String aesKey = "";
        public String nickname = "";
        /** Further profile fields, named as the app reads them. */
        public final JSONObject profile = new JSONObject();
        public final Set<Long> friends = new LinkedHashSet<>();
        /** Wallet balance in fen (0.01 yuan); the wallet and rewards move it. */
        public long balance;
        /** The 6-digit pay password, null until set. */
        public String payPassword;
        /** The avatar picture (set by the avatar upload), served by Communal/Communal/avatar; null = none. */
        public StoredFile avatar;

        User(long id, String phone, String password) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.token = newToken();
            // The account's xunmai number, given by the server (the Apps tab's xunmaicode).
            J.put(profile, "idenum", "xm" + id);
        }
    }

    public static final class Group {
        public final long id;
        public String name;
        public String intro = "";
        public long ownerId;
        public final String created;
        /** Member id to the member's name in the group ("" = none set). */
        public final Map<Long, String> members = new LinkedHashMap<>();
        /** The uploaded group avatar, null until the owner sets one. */
        public StoredFile avatar;

        Group(long id, String name, long ownerId) {
            this.id = id;
            this.name = name;
            this.ownerId = ownerId;
            this.created = String.valueOf(System.currentTimeMillis() / 1000);
        }
    }

    /** An uploaded file, served back by its id and hash. */
    public static final class StoredFile {
        public final long id;
        public final String hash;
        public final String name;
        public final byte[] bytes;
        public final long owner;

        StoredFile(long id, String hash, String name, byte[] bytes, long owner) {
            this.id = id;
            this.hash = hash;
            this.name = name;
            this.bytes = bytes;
            this.owner = owner;
        }
    }

    private final AtomicLong nextFileId = new AtomicLong(70001);
    public final Map<Long, StoredFile> files = new LinkedHashMap<>();
    private final AtomicLong nextUserId = new AtomicLong(10001);
    private final AtomicLong nextGroupId = new AtomicLong(50001);
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<Long, Group> groups = new LinkedHashMap<>();
    /** The verification code last made for each phone. */
    public final Map<String, String> codes = new LinkedHashMap<>();

    public static String newToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            sb.append(Character.forDigit(RANDOM.nextInt(16), 16));
        }
        return sb.toString();
    }

    public synchronized User register(String phone, String password) {
        if (userByPhone(phone) != null) {
            return null;
        }
        User u = new User(nextUserId.getAndIncrement(), phone, password);
        users.put(u.id, u);
        return u;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized User userById(String id) {
        try {
            return users.get(Long.parseLong(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public synchronized User userById(long id) {
        return users.get(id);
    }

    /** Makes a new 6-digit code for the phone, replacing the last one. */
    public synchronized String newCode(String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        codes.put(phone, code);
        return code;
    }

    /** True once for the phone's current code; a used code is gone. */
    public synchronized boolean useCode(String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    /** Keeps an uploaded file; its hash is the MD5 of its bytes. */
    public synchronized StoredFile saveFile(String name, byte[] bytes, long owner) {
        String hash;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            hash = sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StoredFile f = new StoredFile(nextFileId.getAndIncrement(), hash, name, bytes, owner);
        files.put(f.id, f);
        return f;
    }

    /** The file with this id and hash, or null. */
    public synchronized StoredFile file(String id, String hash) {
        try {
            StoredFile f = files.get(Long.parseLong(id.trim()));
            return f != null && f.hash.equals(hash) ? f : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public synchronized void befriend(long a, long b) {
        userById(a).friends.add(b);
        userById(b).friends.add(a);
    }

    public synchronized void unfriend(long a, long b) {
        userById(a).friends.remove(b);
        userById(b).friends.remove(a);
    }

    public synchronized boolean areFriends(long a, long b) {
        User u = userById(a);
        return u != null && u.friends.contains(b);
    }

    public synchronized Group createGroup(String name, long ownerId, List<Long> members) {
        Group g = new Group(nextGroupId.getAndIncrement(), name, ownerId);
        g.members.put(ownerId, "");
        for (Long m : members) {
            g.members.put(m, "");
        }
        groups.put(g.id, g);
        return g;
    }

    public synchronized Group group(long id) {
        return groups.get(id);
    }

    public synchronized List<Group> groupsOf(long userId) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) {
            if (g.members.containsKey(userId)) {
                out.add(g);
            }
        }
        return out;
    }
}
