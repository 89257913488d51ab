/*
 * Drives the app's red envelope screens under Robolectric against the test server. Each test logs
 * in and reaches a chat or the wallet, fills a send form and pays through the password dialog. It
 * then checks toasts, the frames a second logged-in device receives, the envelopes the wallet API
 * stored and the account's balance in fen. Envelopes from other accounts are sent and opened by
 * direct HTTP calls to the wallet API, so the app only has to show or take them. The tests expect
 * envelope ids to follow send order within a test, starting at "1".
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alipay.sdk.app.PayTaskTestAccess;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.CommonProblemActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.MyRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.MySendRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.MyWalletActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.NowTimerSendActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.ProblemAnswerContentActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.ReceiveRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.SendGroupRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.SendPersonalRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.SendQizhiRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.SendTimerRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.SendYuluRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.TakeapartWalletActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.UpdatePayPwdActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PickTalkActivity;

import com.pelvalor.android.protocol.QyxMsgView;

import org.json.JSONObject;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

import standin.J;
import standin.Store;

/** Red envelopes from chats and from the wallet, taking them, the records, the help pages. */
public class RedEnvelopeTest extends RedJobTest {
    /** Opens the chat with the peer (chatType 1) or a group (2) from the recent chats, once the peer spoke. */
    private MessageListActivity chat(TabMenuActivity tabs, Store.User me, Store.User peer, int chatType, long chatId) {
        // Waits until the logged-in account is online on the chat server before delivering, so the
        // greeting below reaches the running app.
        waitFor(() -> server.chat.isOnline(me.id));
        // This text message (type 1) from the peer is what puts the chat in the recent list. With
        // chatType 2 the chatId is the group's id, so the group's row appears instead.
        server.chat.deliver(me.id, chatType, chatId, peer.id, J.o("type", 1, "content", "你好", "from_cust_id", peer.id,
                "from_cust_name", peer.nickname), System.currentTimeMillis(), null);
        ListView list = tabs.findViewById(R.id.talk_listview);
        // Exactly one row is expected, the chat just created, so row 0 is the one opened.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        return next(MessageListActivity.class);
    }

    /** The red envelope entry of the chat's "more" panel. */
    private static void redEntry(MessageListActivity chat) {
        click(chat, R.id.addMoreBtn);
        waitFor(() -> chat.findViewById(R.id.yutumei_gridview) != null);
        GridView grid = chat.findViewById(R.id.yutumei_gridview);
        // getView builds the fifth cell (index 4), the red envelope entry, directly, so the click
        // does not depend on the grid having laid out its children.
        grid.getAdapter().getView(4, null, grid).findViewById(R.id.type_btn).performClick();
    }

    private static BigDecimal taken(JSONObject opened) throws Exception {
        // Keeps the two decimals of the reply's amount: BigDecimal equality depends on scale, so
        // "1.50" matches only new BigDecimal("1.50"), not 1.5.
        return new BigDecimal(opened.getJSONObject("data").getJSONObject("userRecv").getString("amount"));
    }

    /** Taps the red envelope once it is the chat's last message. */
    private static void tapEnvelope(MessageListActivity chat) {
        ListView list = chat.findViewById(R.id.listView);
        // A one-element array because the lambda cannot assign a local; it holds the index
        // computed in the last check.
        int[] last = new int[1];
        // An empty list gives -1 and fails the first test. Otherwise the wait lasts until the last
        // item is a message view of category 32.
        waitFor(() -> (last[0] = list.getAdapter().getCount() - 1) >= 0
                && list.getAdapter().getItem(last[0]) instanceof QyxMsgView
                && ((QyxMsgView) list.getAdapter().getItem(last[0])).msg.category == 32);
        // Clicks the group child of a freshly built view for that position, not a row on screen.
        list.getAdapter().getView(last[0], null, list).findViewById(R.id.group).performClick();
    }

    /** Another account's device sends a red envelope (rpType 1 to a friend, 2 to a group). */
    private void sendAs(Store.User from, String pwd, long to, int rpType, int getType, int num, String total,
                        String single, String blessing) throws Exception {
        // reqNo joins the sender's id and System.nanoTime(), so two sends by one account in one
        // test carry different request numbers. Amounts are yuan strings, e.g. "8.88" for 888 fen.
        call(from, "rp/send", "recvId", String.valueOf(to), "textPwd", pwd, "totalNum", String.valueOf(num),
                "totalAmount", total, "singleAmount", single, "reqNo", from.id + "" + System.nanoTime(),
                "rpType", String.valueOf(rpType), "getType", String.valueOf(getType), "themeType", "1",
                "blessing", blessing);
    }

    /** From My red envelopes: an ordinary envelope of one share, paid, up to the send-now-or-later screen. */
    private static NowTimerSendActivity wrap(MyRedActivity red, String amount) {
        click(red, R.id.red_ordinary);
        SendYuluRedActivity compose = next(SendYuluRedActivity.class);
        // One share of the given yuan amount, e.g. "5" charges 500 fen once paid. Where it goes is
        // chosen afterwards on the returned screen.
        type(compose, R.id.group_red_num, "1");
        type(compose, R.id.every_red_count, amount);
        click(compose, R.id.send_group_red_nor);
        // Every account that reaches this was created with pay password 111111.
        pay("111111");
        return next(NowTimerSendActivity.class);
    }

    /** Picks the first recent chat for the screen that asked. */
    private static void pickChat(Activity caller) {
        PickTalkActivity pick = next(PickTalkActivity.class);
        ListView chats = pick.findViewById(R.id.pick_talk_list);
        // More than one row is needed because row 1 is the one picked.
        waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 1);
        shadowOf(chats).performItemClick(1);
        click(pick, R.id.title_right_layout);
        // Passes the picker's result to the caller explicitly; without this the caller would not
        // receive the chosen chat.
        back(caller, pick);
    }

    @Test
    public void personalEnvelopeReachesThePeer() throws Exception {
        // The sender starts with 10000 fen and pay password 111111.
        Store.User me = payer("13500000041", "小红", 10000, "111111");
        Store.User peer = newUser("13500000042", "secret1", "阿华");
        server.store.befriend(me.id, peer.id);
        // A second client logged in as the peer reads the frames the app sends, so each envelope
        // is checked from the receiving side.
        try (PeerClient device = new PeerClient(server)) {
            device.login(peer);
            MessageListActivity chat = chat(login("13500000041", "secret1"), me, peer, 1, peer.id);
            redEntry(chat);
            SendPersonalRedActivity send = next(SendPersonalRedActivity.class);
            // 12.5 yuan is 1250 fen, taken from the balance.
            type(send, R.id.send_red_edit_money, "12.5");
            click(send, R.id.send_red_btn_nor);
            // A wrong password first: the error toast must appear and the form must stay open for
            // a second try.
            pay("222222");
            waitFor(() -> "支付密码错误".equals(latestToast()));
            click(send, R.id.send_red_btn_nor);
            pay("111111");
            waitFor(send::isFinishing);
            // The first frame the peer receives must be an envelope message (type 32) from the
            // sender.
            PeerClient.Frame f = device.next(5);
            assertEquals(32, f.content.getInt("type"));
            assertEquals(me.id, f.from);

            redEntry(chat);
            SendPersonalRedActivity more = next(SendPersonalRedActivity.class);
            // 150 yuan is 15000 fen, more than the 8750 fen left, so paying from the balance is
            // refused with the insufficient-balance toast.
            type(more, R.id.send_red_edit_money, "150");
            click(more, R.id.send_red_btn_nor);
            clickIn(dialog(), R.id.change_to_local_money);
            assertEquals(more.getString(R.string.click_balance_insufficient), latestToast());
            clickIn(dialog(), R.id.pay_cancel);
            // Makes the external payment succeed; the @After hook in the parent class resets it.
            PayTaskTestAccess.setPaid(true);
            click(more, R.id.send_red_btn_nor);
            // The external payment leaves the balance alone: envelope 2 holds 15000 fen while the
            // balance stays 10000 - 1250 = 8750.
            clickIn(dialog(), R.id.change_to_zhifubao);
            waitFor(more::isFinishing);
            assertEquals("2", device.next(5).content.getString("rpId"));
            assertEquals(15000, wallet().envelopes.get(2).total);
            assertEquals(8750, me.balance);
        }
    }

    @Test
    public void groupEnvelopesRandomAndFixedWithinTheLimits() throws Exception {
        Store.User me = payer("13500000051", "小红", 10000, "111111");
        Store.User peer = newUser("13500000052", "secret1", "阿华");
        Store.User third = newUser("13500000053", "secret1", "阿强");
        third.aesKey = "1234567890123456";
        Store.Group g = server.store.createGroup("一家人", me.id, Arrays.asList(peer.id, third.id));
        MessageListActivity chat = chat(login("13500000051", "secret1"), me, peer, 2, g.id);
        redEntry(chat);
        SendGroupRedActivity send = next(SendGroupRedActivity.class);
        // 101 shares is over the limit of 100 and is refused before any payment.
        type(send, R.id.group_red_num, "101");
        type(send, R.id.every_red_count, "10");
        click(send, R.id.send_group_red_nor);
        assertEquals("红包个数不能超过100个", latestToast());
        type(send, R.id.group_red_num, "3");
        // In the default random mode the amount field is the total. 0.02 yuan over 3 shares is
        // under 0.01 yuan each, so it is refused.
        type(send, R.id.every_red_count, "0.02");
        click(send, R.id.send_group_red_nor);
        assertEquals("单个红包不能低于0.01元", latestToast());
        // 10 yuan over the 3 shares already typed: 1000 fen charged, split at random.
        type(send, R.id.every_red_count, "10");
        click(send, R.id.send_group_red_nor);
        pay("111111");
        waitFor(send::isFinishing);

        redEntry(chat);
        SendGroupRedActivity fixed = next(SendGroupRedActivity.class);
        // Fixed shares: here the amount field is per share, so 2 × 1.5 yuan = 300 fen.
        click(fixed, R.id.change_send_red_way_common);
        type(fixed, R.id.group_red_num, "2");
        type(fixed, R.id.every_red_count, "1.5");
        click(fixed, R.id.send_group_red_nor);
        pay("111111");
        waitFor(fixed::isFinishing);
        // 10000 - 1000 - 300 = 8700 fen left after both envelopes.
        assertEquals(10000 - 1000 - 300, me.balance);
        // The third member has no client connected, so both envelope messages must be waiting for
        // that member before any share is opened.
        waitFor(() -> server.chat.waiting(third.id).size() == 2);

        // The three members take the three random shares of envelope 1; whatever the split, they
        // must add up to exactly 10.00.
        BigDecimal sum = BigDecimal.ZERO;
        for (Store.User u : Arrays.asList(peer, third, me)) {
            sum = sum.add(taken(call(u, "rp/open", "rpId", "1")));
        }
        assertEquals(new BigDecimal("10.00"), sum);
        // Envelope 2 pays a fixed 1.50 a share. Once the peer and the third member take both
        // shares, the sender's own open gets respCode 3301.
        assertEquals(new BigDecimal("1.50"), taken(call(peer, "rp/open", "rpId", "2")));
        call(third, "rp/open", "rpId", "2");
        assertEquals(3301, call(me, "rp/open", "rpId", "2").getInt("respCode"));
    }

    @Test
    public void fixedGroupEnvelopeWithTheCountTypedLast() throws Exception {
        Store.User me = payer("13500000054", "小红", 10000, "111111");
        Store.User peer = newUser("13500000055", "secret1", "阿华");
        Store.Group g = server.store.createGroup("一家人", me.id, Arrays.asList(peer.id));
        redEntry(chat(login("13500000054", "secret1"), me, peer, 2, g.id));
        SendGroupRedActivity fixed = next(SendGroupRedActivity.class);
        click(fixed, R.id.change_send_red_way_common);
        // The amount is typed before the count, yet 0.1 yuan a share must still be multiplied by
        // the 3 typed afterwards: 30 fen.
        type(fixed, R.id.every_red_count, "0.1");
        type(fixed, R.id.group_red_num, "3");
        click(fixed, R.id.send_group_red_nor);
        pay("111111");
        waitFor(fixed::isFinishing);
        assertEquals(10000 - 30, me.balance);
    }

    @Test
    public void groupEnvelopeCanBeTriedAgainAfterBeingSentToSetAPayPassword() throws Exception {
        // No pay password is set, so the first send opens the set-password screen instead of the
        // pay dialog.
        Store.User me = payer("13500000056", "小红", 10000, null);
        Store.User peer = newUser("13500000057", "secret1", "阿华");
        Store.Group g = server.store.createGroup("一家人", me.id, Arrays.asList(peer.id));
        redEntry(chat(login("13500000056", "secret1"), me, peer, 2, g.id));
        SendGroupRedActivity send = next(SendGroupRedActivity.class);
        type(send, R.id.group_red_num, "2");
        type(send, R.id.every_red_count, "5");
        click(send, R.id.send_group_red_nor);
        next(UpdatePayPwdActivity.class).finish();
        // The password is set on the account directly. The same form then sends on a second click,
        // charging 2 shares totalling 5 yuan, that is 500 fen.
        me.payPassword = "111111";
        click(send, R.id.send_group_red_nor);
        pay("111111");
        waitFor(send::isFinishing);
        assertEquals(10000 - 500, me.balance);
    }

    @Test
    public void quizEnvelopeOpensForTheRightGuess() throws Exception {
        Store.User me = payer("13500000061", "小红", 10000, "111111");
        Store.User peer = payer("13500000062", "阿华", 10000, "222222");
        server.store.befriend(me.id, peer.id);
        try (PeerClient device = new PeerClient(server)) {
            device.login(peer);
            MessageListActivity chat = chat(login("13500000061", "secret1"), me, peer, 1, peer.id);
            redEntry(chat);
            SendPersonalRedActivity send = next(SendPersonalRedActivity.class);
            // A quiz amount must be a multiple of 5: 12 is refused, 15 is accepted.
            type(send, R.id.edit_iq_red_money, "12");
            click(send, R.id.text_into_red);
            assertEquals("金额必须是5的整数倍", latestToast());
            type(send, R.id.edit_iq_red_money, "15");
            click(send, R.id.text_into_red);
            pay("111111");
            waitFor(send::isFinishing);
            JSONObject quiz = device.next(5).content;
            // The quiz frame carries getType 3 and the amount itself as the answer.
            assertEquals("3", quiz.getString("getType"));
            assertEquals("15", quiz.getString("answer"));

            // The peer sends the sender a quiz envelope (getType 3) of 20.00, which the app then
            // taps and guesses.
            sendAs(peer, "222222", me.id, 1, 3, 1, "20.00", "20.00", "猜猜有多少");
            tapEnvelope(chat);
            TakeapartWalletActivity guess = next(TakeapartWalletActivity.class);
            // A guess of 10, under 20.00, shows the first too-low prompt and keeps the envelope
            // closed.
            type(guess, R.id.edit_intelligence, "10");
            click(guess, R.id.btn_open_red);
            assertEquals(guess.getResources().getStringArray(R.array.PromptAnswerLess)[0],
                    text(guess, R.id.text_judgement));
            type(guess, R.id.edit_intelligence, "20");
            click(guess, R.id.btn_open_red);
            ReceiveRedActivity opened = next(ReceiveRedActivity.class);
            waitFor(() -> "¥20.00".equals(text(opened, R.id.text_receive_money)));
            // 10000 - 1500 sent + 2000 taken = 10500 fen.
            assertEquals(10000 - 1500 + 2000, me.balance);
        }
    }

    @Test
    public void openAnEnvelopeAndSayThanks() throws Exception {
        // A zero start makes the balance afterwards exactly the 888 fen taken.
        Store.User me = payer("13500000071", "小红", 0, null);
        Store.User peer = payer("13500000072", "阿华", 10000, "222222");
        server.store.befriend(me.id, peer.id);
        MessageListActivity chat = chat(login("13500000071", "secret1"), me, peer, 1, peer.id);
        sendAs(peer, "222222", me.id, 1, 1, 1, "8.88", "8.88", "恭喜发财");
        tapEnvelope(chat);
        clickIn(dialog(), R.id.dialog_open_btn);
        ReceiveRedActivity opened = next(ReceiveRedActivity.class);
        waitFor(() -> "¥8.88".equals(text(opened, R.id.text_receive_money)));
        assertEquals("恭喜发财", text(opened, R.id.text_receive_title));
        assertEquals(888, me.balance);
        click(opened, R.id.text_thank_red);
        EditText thanks = opened.findViewById(R.id.edit_into_thank);
        thanks.setText("谢谢老板");
        // The thanks is sent through the keyboard's send action, not a button.
        thanks.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> opened.findViewById(R.id.relate_thank_contents).getVisibility() == View.VISIBLE);
        // The thanks is stored as the greeting of the first taker of envelope 1.
        assertEquals("谢谢老板", call(peer, "rp/query/single", "rpId", "1").getJSONObject("data")
                .getJSONArray("allRecv").getJSONObject(0).getString("greeting"));
    }

    @Test
    public void snatchTheLastShareOfAGroupEnvelopeAndSeeTheLuckiest() throws Exception {
        Store.User me = payer("13500000081", "小红", 0, null);
        Store.User peer = payer("13500000082", "阿华", 10000, "222222");
        Store.User third = newUser("13500000083", "secret1", "阿强");
        Store.Group g = server.store.createGroup("一家人", peer.id, Arrays.asList(me.id, third.id));
        MessageListActivity chat = chat(login("13500000081", "secret1"), me, peer, 2, g.id);
        // The peer owns the group and sends 2 random shares totalling 1.00 yuan (100 fen).
        sendAs(peer, "222222", g.id, 2, 2, 2, "1.00", "1.00", "大吉大利");
        // The third member takes a share first. movePointRight(2) turns yuan into fen, e.g. 0.37
        // into 37.
        long first = taken(call(third, "rp/open", "rpId", "1")).movePointRight(2).longValue();
        tapEnvelope(chat);
        // Opening takes the last share and leads straight to the detail screen listing both
        // takers.
        clickIn(dialog(), R.id.dialog_open_btn);
        SendQizhiRedActivity detail = next(SendQizhiRedActivity.class);
        ListView takers = detail.findViewById(R.id.listview_hongbao);
        waitFor(() -> takers.getAdapter() != null && takers.getAdapter().getCount() == 2);
        int luckiest = 0;
        for (int i = 0; i < 2; i++) {
            View row = takers.getAdapter().getView(i, null, takers);
            luckiest += row.findViewById(R.id.text_recv_luckiest).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        // Exactly one of the two rows shows the luckiest mark.
        assertEquals(1, luckiest);
        // The last share is what the first left: 100 - first fen on a zero balance.
        assertEquals(100 - first, me.balance);
        // With no share left, the sender's own snatch gets respCode 3301.
        assertEquals(3301, call(peer, "rp/snatch", "rpId", "1").getInt("respCode"));
    }

    @Test
    public void sentAndReceivedByYearWithTheTotals() throws Exception {
        Store.User me = payer("13500000091", "小红", 10000, "111111");
        Store.User peer = payer("13500000092", "阿华", 10000, "222222");
        server.store.befriend(me.id, peer.id);
        // One received (6.66) and one sent (3.00) envelope are made through the API before the app
        // opens the records.
        sendAs(peer, "222222", me.id, 1, 1, 1, "6.66", "6.66", "恭喜发财");
        call(me, "rp/open", "rpId", "1");
        sendAs(me, "111111", peer.id, 1, 1, 1, "3.00", "3.00", "新年快乐");
        MyWalletActivity home = openWallet(login("13500000091", "secret1"));
        click(home, R.id.my_wallet_view_myred);
        MyRedActivity red = next(MyRedActivity.class);
        // The totals load after the screen opens, so the test waits on the received count.
        waitFor(() -> "收到1个".equals(text(red, R.id.receive_total_amount)));
        assertEquals("6.66元", text(red, R.id.receive_total_money));
        assertEquals("发出1个", text(red, R.id.send_total_amount));
        click(red, R.id.received_red);
        MySendRedActivity received = next(MySendRedActivity.class);
        waitFor(() -> "¥6.66".equals(text(received, R.id.my_money_red)));
        assertEquals(1, ((ListView) received.findViewById(R.id.send_red_list)).getAdapter().getCount());
        click(red, R.id.send_red);
        MySendRedActivity sent = next(MySendRedActivity.class);
        waitFor(() -> "¥3.00".equals(text(sent, R.id.my_money_red)));
        // The year picker starts at the current year.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), text(sent, R.id.check_year));
        assertEquals("1", text(sent, R.id.my_send_red_count));
        click(sent, R.id.check_year);
        // The dialog's centre item switches to a year with no sent envelope, so the total drops to
        // ¥0.00.
        clickIn(dialog(), R.id.center_layout);
        waitFor(() -> "¥0.00".equals(text(sent, R.id.my_money_red)));
    }

    @Test
    public void commonProblemsOpenWithTheirAnswers() {
        payer("13500000101", "小红", 0, null);
        MyWalletActivity home = openWallet(login("13500000101", "secret1"));
        click(home, R.id.red_problem);
        // The help entry first shows a dialog; its centre item leads to the problem list.
        clickIn(dialog(), R.id.center_layout);
        CommonProblemActivity help = next(CommonProblemActivity.class);
        waitFor(() -> help.findViewById(R.id.listview_all_problem) != null);
        shadowOf((ListView) help.findViewById(R.id.listview_all_problem)).performItemClick(0);
        ProblemAnswerContentActivity answer = next(ProblemAnswerContentActivity.class);
        assertEquals("余额提现了什么时候到账？", text(answer, R.id.title_answer_problem));
        assertTrue(text(answer, R.id.text_content_answer_problem).startsWith("一般需要3个工作日审核"));
        // The second tab's list exists only after its button is pressed, hence the wait.
        click(help, R.id.btn_chongzhi_problem);
        waitFor(() -> help.findViewById(R.id.listview_chongzhi_problem) != null);
        shadowOf((ListView) help.findViewById(R.id.listview_chongzhi_problem)).performItemClick(2);
        assertEquals("暂仅支持支付宝.", text(next(ProblemAnswerContentActivity.class), R.id.text_content_answer_problem));
    }

    @Test
    public void sendFromTheWalletNowAndAtATime() throws Exception {
        Store.User me = payer("13500000111", "小红", 10000, "111111");
        Store.User peer = newUser("13500000112", "secret1", "阿华");
        server.store.befriend(me.id, peer.id);
        try (PeerClient device = new PeerClient(server)) {
            device.login(peer);
            TabMenuActivity tabs = login("13500000111", "secret1");
            // Opening and closing the chat leaves it in the recent list, which the chat picker
            // needs.
            chat(tabs, me, peer, 1, peer.id).finish();
            click(openWallet(tabs), R.id.my_wallet_view_myred);
            MyRedActivity red = next(MyRedActivity.class);
            // 500 fen paid, then sent at once to the picked chat.
            NowTimerSendActivity now = wrap(red, "5");
            click(now, R.id.now_send);
            pickChat(now);
            waitFor(now::isFinishing);
            assertEquals("11148", wallet().envelopes.get(1).themeType);
            assertEquals(32, device.next(5).content.getInt("type"));

            NowTimerSendActivity later = wrap(red, "6");
            click(later, R.id.timer_send);
            SendTimerRedActivity timer = next(SendTimerRedActivity.class);
            click(timer, R.id.choose_send_time);
            // Accepts the time dialog with its preset time.
            clickIn(dialog(), R.id.btn_sure);
            click(timer, R.id.sure_btn);
            pickChat(timer);
            // The timer screen's result goes back to the send-now-or-later screen, which then
            // finishes.
            back(later, timer);
            waitFor(later::isFinishing);
            // Both amounts are charged up front: 10000 - 500 - 600 = 8900 fen.
            assertEquals(10000 - 500 - 600, me.balance);
            // The timed envelope is not yet on the server; only envelope 1 exists.
            assertEquals(1, wallet().envelopes.size());
            // Moving the wallet clock two hours ahead releases it as envelope 2 with its 600 fen.
            wallet().advanceClock(2 * 3600_000L);
            assertEquals("2", device.next(5).content.getString("rpId"));
            assertEquals(600, wallet().envelopes.get(2).total);
        }
    }

    @Test
    public void aTimeInThePastIsRefused() {
        payer("13500000121", "小红", 10000, "111111");
        MyWalletActivity home = openWallet(login("13500000121", "secret1"));
        click(home, R.id.my_wallet_view_myred);
        NowTimerSendActivity later = wrap(next(MyRedActivity.class), "6");
        click(later, R.id.timer_send);
        SendTimerRedActivity timer = next(SendTimerRedActivity.class);
        // Confirming before any time is chosen is refused.
        click(timer, R.id.sure_btn);
        assertEquals("请选择时间", latestToast());
        click(timer, R.id.choose_send_time);
        Dialog d = dialog();
        // The first year on the wheel is this one: the next hour of today is taken.
        pull(d.findViewById(R.id.year_pv));
        clickIn(d, R.id.btn_sure);
        // The chosen time is written year first, followed by a dash.
        assertTrue(text(timer, R.id.send_time).startsWith(Calendar.getInstance().get(Calendar.YEAR) + "-"));
        click(timer, R.id.choose_send_time);
        Dialog again = dialog();
        // 1 January, 00:00 of this year: past at any hour (the next hour can be tomorrow's 00).
        pull(again.findViewById(R.id.month_pv));
        pull(again.findViewById(R.id.day_pv));
        pull(again.findViewById(R.id.hour_pv));
        clickIn(again, R.id.btn_sure);
        assertEquals("所选时间不合法", latestToast());
    }

    /** Drags a wheel down to its first text. */
    private static void pull(View wheel) {
        // All three events share one timestamp. The 990-pixel drag down, from y 10 to y 1000,
        // moves the wheel back to its first entry.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
    }
}
