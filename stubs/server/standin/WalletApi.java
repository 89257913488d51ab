package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The wallet and red envelopes (xm-prp/*, but for xm-prp/reward/* which DynamicApi serves): the
 * balance (Store.User.balance, in fen) and pay password (Store.User.payPassword), bills, Alipay
 * recharges confirmed by the server, withdrawals to bound Alipay accounts, and red envelopes that
 * reach the chat as category 32 messages. Every reply is {respCode,result,respMsg,data}.
 * <p>
 * Time is the stand-in's clock: the system clock plus an offset a test may move ({@link #advanceClock},
 * {@link #setClock}). A timed envelope goes out once the clock reaches its time, and an envelope left
 * untaken for 24 hours returns its rest to the sender; both are checked at each wallet request, when
 * the clock moves, and by a timer at the due time.
 */
public final class WalletApi implements StubServer.Module {
    static final int ILLEGAL = 1101, REQ_REPEAT = 1102, WRONG_PWD = 1103, SHORT = 1105, TAKEN = 3301,
            NOT_FRIEND = 3302, NOT_MEMBER = 3303, EXPIRED = 3304;
    /** Bill kinds, as the app labels them (RespCode "bizetype" + n). */
    public static final int RECHARGE = 1, WITHDRAW = 2, SENT = 21, RECEIVED = 22, RETURNED = 23, TIMED = 24;
    private static final long DAY = 24 * 3600_000L;
    private static final int PAGE = 10;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "wallet-timer");
        t.setDaemon(true);
        return t;
    });

    static final class Bill {
        int id;
        long custId, fen, time;
        int bizType;
        String reason;
    }

    static final class Account {
        int id;
        long custId, added;
        String acctNo;
    }

    static final class Recharge {
        long custId, fen;
        boolean confirmed, spent;
    }

    static final class Take {
        long custId, fen, time;
        String custName, greeting = "";
    }

    /** A red envelope: to a friend (rpType 1) or a group (2); fixed (getType 1), random (2) or quiz (3). */
    public static final class Envelope {
        public int id;
        public long senderId, recvId, total, time;
        public int rpType, getType, num;
        public String senderName, blessing, themeType, reqNo;
        /** The shares still to take, in the order they go. */
        public final List<Long> shares = new ArrayList<>();
        public final List<Take> takes = new ArrayList<>();
        boolean settled;

        public long taken() {
            long sum = 0;
            for (Take t : takes) {
                sum += t.fen;
            }
            return sum;
        }
    }

    private StubServer server;
    private Store store;
    private volatile long clockOffset;
    private int nextId = 1;
    private final List<Bill> bills = new ArrayList<>();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Recharge> recharges = new LinkedHashMap<>();
    private final Set<String> sendReqNos = new HashSet<>();
    /** The reqNo of the last reset code sent to each account, and the accounts whose code checked out. */
    private final Map<Long, String> smsReqNo = new LinkedHashMap<>();
    private final Set<Long> resetAllowed = new HashSet<>();
    public final Map<Integer, Envelope> envelopes = new LinkedHashMap<>();
    /** Timed envelopes not yet due. */
    private final List<Envelope> timed = new ArrayList<>();

    private interface Handler {
        JSONObject handle(Req r, Store.User u) throws Exception;
    }

    @Override
    public void register(StubServer s) {
        server = s;
        store = s.store;
        route("acct/query", (r, u) -> ok(J.o("currencyType", "1", "acctStatus", "1", "balance", yuan(u.balance),
                "custId", String.valueOf(u.id), "useFingerprint", "0", "settingTradePwd", u.payPassword == null ? "0" : "1")));
        route("acct/bill", this::bills);
        route("acct/setting/checkPwd", (r, u) -> {
            JSONObject bad = checkPwd(u, r.get("oldPwd"));
            return bad != null ? bad : ok(null);
        });
        route("acct/setting/pwd", this::setPwd);
        route("acct/setting/sendSms", (r, u) -> {
            if (!u.phone.equals(r.get("mobile")) || r.get("reqNo").isEmpty()) {
                return fail(ILLEGAL, "手机号码不正确");
            }
            // the code goes out by SMS: the reply does not carry it
            store.newCode(u.phone);
            smsReqNo.put(u.id, r.get("reqNo"));
            return ok(null);
        });
        route("acct/setting/verifyCode", (r, u) -> {
            if (!r.get("reqNo").equals(smsReqNo.get(u.id)) || !store.useCode(u.phone, r.get("verifyCode"))) {
                return fail(ILLEGAL, "验证码不正确");
            }
            smsReqNo.remove(u.id);
            resetAllowed.add(u.id);
            return ok(null);
        });
        route("trade/recharge", this::recharge);
        route("trade/recharge/query", (r, u) -> {
            Recharge c = recharges.get(r.get("reqNo"));
            if (c == null || c.custId != u.id) {
                return fail(ILLEGAL, "订单不存在");
            }
            if (!c.confirmed) {
                c.confirmed = true;
                move(u, c.fen, RECHARGE, "支付宝充值");
            }
            return ok(null);
        });
        route("trade/withdraw", this::withdraw);
        route("outacct/bind", this::bind);
        route("outacct/bind/query", (r, u) -> {
            JSONArray a = new JSONArray();
            for (Account acc : accounts) {
                if (acc.custId == u.id) {
                    a.put(J.o("accType", 1, "acctName", "", "acctNo", acc.acctNo, "addTime", (int) (acc.added / 1000),
                            "custId", u.id, "id", acc.id, "idNo", "", "idType", 1, "isDefault", 0, "mobile", u.phone,
                            "status", 1, "version", 1));
                }
            }
            return ok(a);
        });
        route("outacct/bind/clear", (r, u) -> {
            Account acc = account(u, r.get("bindId"));
            if (acc == null) {
                return fail(ILLEGAL, "该账号未绑定");
            }
            accounts.remove(acc);
            return ok(null);
        });
        route("rp/send", (r, u) -> send(r, u, 0));
        route("rp/send/timer", (r, u) -> {
            long at;
            try {
                at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.get("sendTime")).getTime();
            } catch (ParseException e) {
                at = 0;
            }
            return at <= now() ? fail(ILLEGAL, "所选时间不合法") : send(r, u, at);
        });
        route("rp/snatch", this::snatch);
        route("rp/open", this::open);
        route("rp/open/greeting", (r, u) -> {
            Envelope e = envelopes.get(r.getInt("rpId", 0));
            Take t = e == null ? null : takeOf(e, u.id);
            if (t == null) {
                return fail(ILLEGAL, "您没有领取该红包");
            }
            t.greeting = r.get("greeting");
            return ok(null);
        });
        route("rp/query/single", (r, u) -> {
            Envelope e = envelopes.get(r.getInt("rpId", 0));
            if (e == null || !canSee(e, u)) {
                return fail(ILLEGAL, "红包不存在");
            }
            return ok(J.put(detail(e, u, false), "expired", expired(e) ? "1" : "0"));
        });
        route("rp/query/all", (r, u) -> {
            long sent = 0, recv = 0;
            int sentCount = 0, recvCount = 0;
            for (Envelope e : envelopes.values()) {
                if (e.senderId == u.id) {
                    sent += e.total;
                    sentCount++;
                }
                Take t = takeOf(e, u.id);
                if (t != null) {
                    recv += t.fen;
                    recvCount++;
                }
            }
            return ok(J.o("recvAmount", yuan(recv), "recvCount", String.valueOf(recvCount), "sendAmount", yuan(sent),
                    "sendCount", String.valueOf(sentCount)));
        });
        route("rp/query/year", this::year);
    }

    private void route(String path, Handler h) {
        server.route("xm-prp/" + path, r -> {
            Store.User u = r.user();
            if (u == null) {
                return J.put(fail(ILLEGAL, "登录已失效，请重新登录"), "data", new JSONObject());
            }
            synchronized (this) {
                settle();
                return h.handle(r, u);
            }
        });
    }

    // ---- the clock (a test may move it) ----

    public long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    /** Moves the stand-in's clock on, sending what falls due. */
    public synchronized void advanceClock(long ms) {
        clockOffset += ms;
        settle();
    }

    /** Sets the stand-in's clock to the given time (ms since the epoch). */
    public synchronized void setClock(long epochMs) {
        clockOffset = epochMs - System.currentTimeMillis();
        settle();
    }

    /** Runs settle at the given time of the clock (the timer does not keep a stopped stand-in). */
    private void wake(long at) {
        WeakReference<WalletApi> self = new WeakReference<>(this);
        TIMER.schedule(() -> {
            WalletApi w = self.get();
            if (w != null) {
                w.settle();
            }
        }, Math.max(0, at - now()) + 1, TimeUnit.MILLISECONDS);
    }

    /** Sends the timed envelopes that are due and returns the rest of those untaken for 24 hours. */
    private synchronized void settle() {
        for (Envelope e : new ArrayList<>(timed)) {
            if (e.time <= now()) {
                timed.remove(e);
                post(e);
            }
        }
        for (Envelope e : envelopes.values()) {
            if (!e.settled && expired(e)) {
                e.settled = true;
                long rest = e.total - e.taken();
                if (rest > 0) {
                    move(store.userById(e.senderId), rest, RETURNED, "红包退回");
                }
            }
        }
    }

    // ---- money ----

    /** Moves the balance (credit for incoming kinds, debit otherwise) and writes the bill; false if short. */
    public synchronized boolean move(Store.User u, long fen, int bizType, String reason) {
        boolean in = income(bizType);
        synchronized (store) {
            if (!in && u.balance < fen) {
                return false;
            }
            u.balance += in ? fen : -fen;
        }
        Bill b = new Bill();
        b.id = bills.size() + 1;
        b.custId = u.id;
        b.fen = fen;
        b.time = now();
        b.bizType = bizType;
        b.reason = reason;
        bills.add(b);
        return true;
    }

    private static boolean income(int bizType) {
        return bizType == RECHARGE || bizType == RECEIVED || bizType == RETURNED || bizType == 4 || bizType == 5
                || bizType == 12 || bizType == 32;
    }

    /** Fen from a yuan amount with at most two decimals; -1 if it is not one. */
    static long fen(String yuan) {
        try {
            return new BigDecimal(yuan.trim()).movePointRight(2).longValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            return -1;
        }
    }

    static String yuan(long fen) {
        return BigDecimal.valueOf(fen, 2).toPlainString();
    }

    /** Null when the pay password is right, else the refusal. */
    private static JSONObject checkPwd(Store.User u, String pwd) {
        if (u.payPassword == null) {
            return fail(ILLEGAL, "尚未设置支付密码");
        }
        return u.payPassword.equals(pwd) ? null : fail(WRONG_PWD, "支付密码错误");
    }

    private JSONObject setPwd(Req r, Store.User u) {
        String pwd = r.get("newPwd");
        if (!pwd.matches("\\d{6}")) {
            return fail(ILLEGAL, "支付密码须为6位数字");
        }
        if (r.params.containsKey("oldPwd")) {
            JSONObject bad = checkPwd(u, r.get("oldPwd"));
            if (bad != null) {
                return bad;
            }
            if (pwd.equals(u.payPassword)) {
                return fail(ILLEGAL, "新密码和旧密码不能相同");
            }
        } else if (u.payPassword != null && !resetAllowed.remove(u.id)) {
            // without the old password only a first setting or a reset by SMS code may set it
            return fail(ILLEGAL, "请输入原支付密码");
        }
        u.payPassword = pwd;
        return ok(null);
    }

    private JSONObject bills(Req r, Store.User u) {
        int type = r.getInt("type", 0), page = Math.max(1, r.getInt("pageNum", 1));
        List<Bill> mine = new ArrayList<>();
        long sum = 0;
        for (int i = bills.size() - 1; i >= 0; i--) {
            Bill b = bills.get(i);
            // type 1 lists what went out, 2 what came in, 0 both
            if (b.custId == u.id && (type == 0 || (type == 2) == income(b.bizType))) {
                mine.add(b);
                sum += b.fen;
            }
        }
        JSONArray list = new JSONArray();
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        for (Bill b : mine.subList(Math.min(mine.size(), (page - 1) * PAGE), Math.min(mine.size(), page * PAGE))) {
            list.put(J.o("acctId", 1, "addTime", String.valueOf(b.time), "amount", yuan(b.fen), "bizType", b.bizType,
                    "chargeType", income(b.bizType) ? 2 : 1, "currencyType", 1, "custId", b.custId,
                    "dealDate", day.format(b.time), "dealId", b.id, "dealNo", "D" + b.id, "id", b.id, "reason", b.reason));
        }
        return ok(J.o("pageNum", page, "pageSize", PAGE, "sumAmount", yuan(sum), "total", mine.size(), "pageList", list));
    }

    private JSONObject recharge(Req r, Store.User u) {
        long fen = fen(r.get("amount"));
        String reqNo = r.get("reqNo");
        if (fen <= 0 || fen > 500000) {
            return fail(ILLEGAL, "充值金额须在0.01至5000元之间");
        }
        if (reqNo.isEmpty() || recharges.containsKey(reqNo)) {
            return fail(REQ_REPEAT, "请求流水号重复");
        }
        Recharge c = new Recharge();
        c.custId = u.id;
        c.fen = fen;
        recharges.put(reqNo, c);
        // the order string the Alipay SDK takes
        return ok("out_trade_no=" + reqNo + "&total_amount=" + yuan(fen) + "&subject=零钱充值");
    }

    private JSONObject withdraw(Req r, Store.User u) {
        long fen = fen(r.get("amount"));
        if (fen < 5000) {
            return fail(ILLEGAL, "提现最低金额50元");
        }
        if (account(u, r.get("bindId")) == null) {
            return fail(ILLEGAL, "请选择提现账户");
        }
        JSONObject bad = checkPwd(u, r.get("textPwd"));
        if (bad != null) {
            return bad;
        }
        if (!move(u, fen, WITHDRAW, "提现到支付宝")) {
            return fail(SHORT, "余额不足");
        }
        return ok(J.o("amount", yuan(fen), "dealNo", "D" + bills.size()));
    }

    private JSONObject bind(Req r, Store.User u) {
        String no = r.get("acctNo");
        if (!no.matches("1\\d{10}|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) {
            return fail(ILLEGAL, "请输入正确的手机号或邮箱");
        }
        JSONObject bad = checkPwd(u, r.get("tradePwd"));
        if (bad != null) {
            return bad;
        }
        for (Account acc : accounts) {
            if (acc.custId == u.id && acc.acctNo.equals(no)) {
                return fail(ILLEGAL, "该账号已绑定");
            }
        }
        Account acc = new Account();
        acc.id = accounts.isEmpty() ? 1 : accounts.get(accounts.size() - 1).id + 1;
        acc.custId = u.id;
        acc.acctNo = no;
        acc.added = now();
        accounts.add(acc);
        return ok(String.valueOf(acc.id));
    }

    private Account account(Store.User u, String bindId) {
        for (Account acc : accounts) {
            if (acc.custId == u.id && String.valueOf(acc.id).equals(bindId)) {
                return acc;
            }
        }
        return null;
    }

    // ---- red envelopes ----

    /** rp/send (at 0) and rp/send/timer: checks, pays and posts the envelope, or keeps it for its time. */
    private JSONObject send(Req r, Store.User u, long at) {
        Envelope e = new Envelope();
        e.senderId = u.id;
        e.senderName = name(u);
        e.recvId = r.getLong("recvId", 0);
        e.rpType = r.getInt("rpType", 0);
        e.getType = r.getInt("getType", 0);
        e.num = r.getInt("totalNum", 0);
        e.total = fen(r.get("totalAmount"));
        e.blessing = r.get("blessing");
        e.themeType = r.get("themeType");
        e.reqNo = r.get("reqNo");
        long single = fen(r.get("singleAmount"));
        if (e.reqNo.isEmpty() || sendReqNos.contains(e.reqNo)) {
            return fail(REQ_REPEAT, "请求流水号重复");
        }
        if (e.num < 1 || e.num > 100) {
            return fail(ILLEGAL, "红包个数须在1至100个之间");
        }
        if (e.total < e.num) {
            return fail(ILLEGAL, "单个红包不能低于0.01元");
        }
        if (e.getType == 2 ? e.total > 20000L * e.num : single > 20000) {
            return fail(ILLEGAL, "单个红包不能超过200元");
        }
        if (e.getType != 2 && (e.getType < 1 || e.getType > 3 || single * e.num != e.total
                || e.getType == 3 && (e.num != 1 || e.total % 100 != 0))) {
            return fail(ILLEGAL, "红包金额不正确");
        }
        if (e.rpType == 1) {
            if (e.num != 1) {
                return fail(ILLEGAL, "红包个数不正确");
            }
            if (!store.areFriends(u.id, e.recvId)) {
                return fail(NOT_FRIEND, "对方不是您的好友");
            }
        } else {
            Store.Group g = store.group(e.recvId);
            if (e.rpType != 2 || g == null || !g.members.containsKey(u.id)) {
                return fail(NOT_MEMBER, "您不是该群成员");
            }
        }
        // An empty password is taken only with the reqNo of a recharge made for this envelope.
        Recharge topUp = recharges.get(e.reqNo);
        if (r.get("textPwd").isEmpty() && topUp != null && topUp.custId == u.id && topUp.confirmed && !topUp.spent) {
            topUp.spent = true;
        } else {
            JSONObject bad = checkPwd(u, r.get("textPwd"));
            if (bad != null) {
                return bad;
            }
        }
        if (!move(u, e.total, at == 0 ? SENT : TIMED, at == 0 ? "发出红包" : "定时红包")) {
            return fail(SHORT, "余额不足");
        }
        sendReqNos.add(e.reqNo);
        if (e.getType == 2) {
            e.shares.addAll(split(e.total, e.num));
        } else {
            for (int i = 0; i < e.num; i++) {
                e.shares.add(single);
            }
        }
        if (at == 0) {
            e.time = now();
            post(e);
        } else {
            e.time = at;
            timed.add(e);
            wake(at);
        }
        return ok(null);
    }

    /** Random shares of at least one fen each that sum to the total. */
    static List<Long> split(long total, int n) {
        List<Long> out = new ArrayList<>();
        long left = total;
        for (int i = n; i > 1; i--) {
            // at most twice the average of what is left, leaving one fen for each later share
            long max = Math.max(1, Math.min(left - (i - 1), 2 * left / i));
            long share = 1 + (long) (RANDOM.nextDouble() * max);
            out.add(share);
            left -= share;
        }
        out.add(left);
        return out;
    }

    /** Gives the envelope its id and sends it to the chat as a category 32 message. */
    private void post(Envelope e) {
        e.id = nextId++;
        envelopes.put(e.id, e);
        wake(e.time + DAY);
        JSONObject content = J.o("type", 32, "content", e.blessing, "packetsid", String.valueOf(e.id),
                "rpId", String.valueOf(e.id), "getType", String.valueOf(e.getType),
                "from_cust_id", String.valueOf(e.senderId), "from_cust_name", e.senderName,
                "answer", e.getType == 3 ? String.valueOf(e.total / 100) : "");
        long msgNo = System.currentTimeMillis() * 100 + e.id % 100;
        if (e.rpType == 1) {
            server.chat.deliver(e.recvId, 1, e.senderId, e.senderId, content, msgNo, null);
        } else {
            Store.Group g = store.group(e.recvId);
            // every member, the sender too: the envelope shows in the group chat of each
            for (Long m : new ArrayList<>(g.members.keySet())) {
                server.chat.deliver(m, 2, g.id, e.senderId, content, msgNo, null);
            }
        }
    }

    private boolean canSee(Envelope e, Store.User u) {
        if (e.senderId == u.id) {
            return true;
        }
        if (e.rpType == 1) {
            return e.recvId == u.id;
        }
        Store.Group g = store.group(e.recvId);
        return g != null && g.members.containsKey(u.id);
    }

    private boolean expired(Envelope e) {
        return now() - e.time > DAY;
    }

    private static Take takeOf(Envelope e, long custId) {
        for (Take t : e.takes) {
            if (t.custId == custId) {
                return t;
            }
        }
        return null;
    }

    /**
     * Whether the envelope can still be taken by u: null if so, else the refusal (with the detail
     * for an envelope u may see).
     */
    private JSONObject refusal(Envelope e, Store.User u) {
        if (e == null || !canSee(e, u)) {
            return fail(e == null ? ILLEGAL : e.rpType == 1 ? ILLEGAL : NOT_MEMBER, "红包不存在");
        }
        if (e.rpType == 1 && e.senderId == u.id) {
            return J.put(fail(ILLEGAL, "不能领取自己发的红包"), "data", detail(e, u, false));
        }
        if (e.shares.isEmpty()) {
            return J.put(fail(TAKEN, "红包已被领完"), "data", detail(e, u, false));
        }
        if (expired(e)) {
            return J.put(fail(EXPIRED, "红包已过期"), "data", detail(e, u, false));
        }
        return null;
    }

    /** rp/snatch: with the detail if u took it already (or cannot take it), without if it may be opened. */
    private JSONObject snatch(Req r, Store.User u) {
        Envelope e = envelopes.get(r.getInt("rpId", 0));
        if (e != null && (takeOf(e, u.id) != null || e.rpType == 1 && e.senderId == u.id)) {
            return ok(detail(e, u, false));
        }
        JSONObject no = refusal(e, u);
        return no != null ? no : J.o("respCode", 0, "result", true, "respMsg", "成功");
    }

    /** rp/open: takes the next share into the balance (once per account). */
    private JSONObject open(Req r, Store.User u) {
        Envelope e = envelopes.get(r.getInt("rpId", 0));
        if (e == null || takeOf(e, u.id) == null) {
            JSONObject no = refusal(e, u);
            if (no != null) {
                return no;
            }
            Take t = new Take();
            t.custId = u.id;
            t.custName = name(u);
            t.fen = e.shares.remove(0);
            t.time = now();
            e.takes.add(t);
            move(u, t.fen, RECEIVED, "领取红包");
        }
        return ok(detail(e, u, true));
    }

    /** {send, allRecv} and, if asked, userRecv, as u sees them. */
    private JSONObject detail(Envelope e, Store.User u, boolean withMine) {
        Take mine = takeOf(e, u.id), lucky = luckiest(e);
        long last = e.takes.isEmpty() ? e.time : e.takes.get(e.takes.size() - 1).time;
        JSONObject send = J.o("addTime", String.valueOf(e.time), "blessing", e.blessing, "custId", e.senderId,
                "custName", e.senderName, "getType", e.getType, "id", e.id, "moneyType", 1, "recvId", e.recvId,
                "reqNo", e.reqNo, "rpType", e.rpType,
                "singleAmount", yuan(mine != null ? mine.fen : e.getType == 2 ? 0 : e.total / e.num),
                "takeAmount", yuan(e.taken()), "takeNum", e.takes.size(),
                "takeTimes", String.valueOf((last - e.time) / 1000), "themeType", e.themeType,
                "totalAmount", yuan(e.total), "totalNum", e.num);
        JSONArray all = new JSONArray();
        for (Take t : e.takes) {
            all.put(J.o("amount", yuan(t.fen), "luckiest", t == lucky ? "1" : "0", "greeting", t.greeting,
                    "addTime", String.valueOf(t.time), "getType", e.getType, "custId", t.custId,
                    "custName", t.custName, "rpId", e.id));
        }
        JSONObject out = J.o("send", send, "allRecv", all);
        if (withMine) {
            J.put(out, "userRecv", J.o("addTime", String.valueOf(mine.time), "amount", yuan(mine.fen), "custId", u.id,
                    "custName", mine.custName, "getType", e.getType, "rpId", e.id));
        }
        return out;
    }

    /** The largest share of a random envelope once all are taken (the first of equals), else null. */
    private static Take luckiest(Envelope e) {
        Take lucky = null;
        if (e.getType == 2 && e.shares.isEmpty()) {
            for (Take t : e.takes) {
                lucky = lucky == null || t.fen > lucky.fen ? t : lucky;
            }
        }
        return lucky;
    }

    /** rp/query/year: type 1 the envelopes u sent that year, 2 the ones u took, a page at a time. */
    private JSONObject year(Req r, Store.User u) {
        int year = r.getInt("year", 0), page = Math.max(1, r.getInt("pageNum", 1));
        boolean sent = r.getInt("type", 1) == 1;
        List<JSONObject> rows = new ArrayList<>();
        long sum = 0;
        int luckiest = 0;
        Calendar c = Calendar.getInstance();
        List<Envelope> all = new ArrayList<>(envelopes.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Envelope e = all.get(i);
            Take t = takeOf(e, u.id);
            if (sent ? e.senderId != u.id : t == null) {
                continue;
            }
            c.setTimeInMillis(sent ? e.time : t.time);
            if (c.get(Calendar.YEAR) != year) {
                continue;
            }
            if (sent) {
                sum += e.total;
                rows.add(J.o("id", e.id, "getType", e.getType, "rpType", e.rpType, "takeNum", e.takes.size(),
                        "totalNum", e.num, "totalAmount", yuan(e.total), "addTime", String.valueOf(e.time)));
            } else {
                sum += t.fen;
                boolean lucky = luckiest(e) == t;
                luckiest += lucky ? 1 : 0;
                rows.add(J.o("rpId", e.id, "sendCustId", String.valueOf(e.senderId), "sendCustName", e.senderName,
                        "amount", yuan(t.fen), "addTime", String.valueOf(t.time), "getType", e.getType,
                        "luckiest", lucky ? "1" : "0"));
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject o : rows.subList(Math.min(rows.size(), (page - 1) * PAGE), Math.min(rows.size(), page * PAGE))) {
            list.put(o);
        }
        return ok(J.o("pageList", list, "pageNum", String.valueOf(page), "pageSize", String.valueOf(PAGE),
                "sumAmount", yuan(sum), "sumLunkiest", String.valueOf(luckiest), "total", String.valueOf(rows.size())));
    }

    private static String name(Store.User u) {
        return u.nickname.isEmpty() ? u.phone : u.nickname;
    }

    private static JSONObject ok(Object data) {
        return StubServer.red(data);
    }

    private static JSONObject fail(int code, String msg) {
        return StubServer.redFail(code, msg);
    }
}
