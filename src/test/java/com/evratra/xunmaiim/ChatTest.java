/*
 * Drives the chat screen under Robolectric against a stub server, and checks each message action
 * against what a second client receives or what the server stores. Each test logs in, opens a chat
 * and acts through clicks, typing and long-press menus. It then polls with waitFor until the
 * asynchronous send, ack or push has settled before asserting. The say helper types, sends and
 * waits for an outcome, so refusal tests can read the status it returns. Refusal cases first
 * change server state, such as unfriending, removing a member or ageing a message, then expect
 * status 'n' or a dialog, plus a toast.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.group.AddGroupMemberActivity;
import com.evratra.xunmaiim.activity.group.GroupMemberActivity;
import com.evratra.xunmaiim.activity.group.MyGroupsActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PickTalkActivity;
import com.evratra.xunmaiim.activity.talk.TalkPersonalDetailActivity;
import com.evratra.xunmaiim.utils.SharedPreferencesUtils;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxMsg;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.Arrays;

import standin.FavoriteApi;
import standin.J;
import standin.Store;

/** Text chats and what is done with messages; the refusals they rest on. */
public class ChatTest extends ChatJobTest {
    /** I send a text and wait for the server's ack; returns the message as the chat shows it. */
    private static QyxMsg say(MessageListActivity chat, String text) {
        type(chat, R.id.editText, text);
        click(chat, R.id.send_btn);
        // Matching the text alone is not enough, because the wait treats an empty send_status as
        // still pending. The second condition waits for the actual outcome, which the tests show
        // can be 'y' or 'n'.
        waitFor(() -> text.equals(last(chat).content) && !last(chat).send_status.isEmpty());
        return last(chat);
    }

    @Test
    public void sendTextWithEmoji() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        // Sending with the box still empty adds no message, so the last row stays the '你好' the
        // chat opened with.
        click(chat, R.id.send_btn);
        assertEquals("你好", last(chat).content);
        type(chat, R.id.editText, "早上好[微笑] ");
        click(chat, R.id.send_btn);
        // The friend's client receives the frame. Type 1 is the text kind here, and the emoji
        // arrives as its bracketed code with the trailing space intact.
        PeerClient.Frame got = peer.next(5);
        assertEquals(1, got.content.getInt("type"));
        assertEquals("早上好[微笑] ", got.content.getString("content"));
        assertEquals(me.id, got.from);
        // Once acked with 'y', the spinner is INVISIBLE, the failure marker is GONE, and the send
        // has cleared the input box.
        waitFor(() -> "y".equals(last(chat).send_status));
        assertEquals(View.INVISIBLE, lastRow(chat).findViewById(R.id.send_loading).getVisibility());
        assertEquals(View.GONE, lastRow(chat).findViewById(R.id.send_status).getVisibility());
        assertEquals("", text(chat, R.id.editText));
    }

    @Test
    public void textToSomeoneNoLongerAFriendIsRefused() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        // Unfriending on the server after the chat is open still lets the user press send. The
        // refusal shows up afterwards as status 'n', a toast and a visible failure marker.
        server.store.unfriend(me.id, friend.id);
        assertEquals("n", say(chat, "还在吗").send_status);
        assertEquals("你们还不是好友，请先添加对方为好友", latestToast());
        assertEquals(View.VISIBLE, lastRow(chat).findViewById(R.id.send_status).getVisibility());
    }

    @Test
    public void groupTextWithAnAtReachesEveryMember() throws Exception {
        Store.User qiang = newUser("13900000003", "secret3", "阿强");
        loginWithFriend();
        qiang.aesKey = "5555666677778888";
        Store.Group g = server.store.createGroup("周末爬山", me.id, Arrays.asList(friend.id, qiang.id));
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.my_groups_layout);
        MyGroupsActivity groups = next(MyGroupsActivity.class);
        tapRow(groups.findViewById(R.id.listview), "周末爬山");
        MessageListActivity chat = next(MessageListActivity.class);
        // Typing a trailing '@' opens the member picker. Picking 阿强 and handing the result back
        // completes the mention as '@阿强 ', with a space after it.
        type(chat, R.id.editText, "明天出发 @");
        GroupMemberActivity members = next(GroupMemberActivity.class);
        tapRow(members.findViewById(R.id.listView), "阿强");
        returnResult(chat, members);
        assertEquals("明天出发 @阿强 ", text(chat, R.id.editText));
        click(chat, R.id.send_btn);

        PeerClient.Frame got = peer.next(5);
        // chatType 2 together with the group's id as chatId addresses the group rather than a
        // person.
        assertEquals(2, got.chatType);
        assertEquals(g.id, got.chatId);
        assertEquals("明天出发 @阿强 ", got.content.getString("content"));
        // 阿强 never logs in here, so his copy waits on the server. That stored copy carries the
        // mention as at_cust_id holding his id.
        waitFor(() -> !server.chat.waiting(qiang.id).isEmpty());
        JSONObject kept = server.chat.waiting(qiang.id).get(0);
        assertEquals(String.valueOf(qiang.id), kept.getString("at_cust_id"));
        waitFor(() -> "y".equals(last(chat).send_status));

        // Dropping my own id from the server's member map makes the next send fail with the
        // not-in-group toast.
        g.members.remove(me.id);
        assertEquals("n", say(chat, "等等我").send_status);
        assertEquals("你已不在该群中，无法发送消息", latestToast());
    }

    @Test
    public void withdrawWithinTwoMinutesOnBothSides() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        // The greeting's msg_no is kept before sending, because the friend later withdraws the
        // greeting by that number.
        String greeting = last(chat).msg_no;
        QyxMsg sent = say(chat, "说错了");
        menu(lastRow(chat).findViewById(R.id.sent_group), "撤回");
        // A withdrawn row turns into category 0, with a notice text in place of the message.
        waitFor(() -> last(chat).category == 0);
        assertEquals("你撤回了一条消息", last(chat).content);
        // The peer first gets the original text, then a type 39 frame whose msgno names the same
        // message.
        assertEquals("说错了", peer.next(5).content.getString("content"));
        PeerClient.Frame got = peer.next(5);
        assertEquals(39, got.content.getInt("type"));
        assertEquals(sent.msg_no, got.content.getString("msgno"));

        // 阿华 withdraws the greeting from the phone
        new URL(server.baseUrl() + "Chat/Chat/withdrawMsg?chatid=&custid=" + me.id + "&msgno=" + greeting
                + "&_custid=" + friend.id + "&_token=" + friend.token).openStream().close();
        // The friend withdraws through the HTTP endpoint using its own id and token. The
        // greeting's row at adapter position 1 then reads as a withdraw notice naming 阿华.
        waitFor(() -> "阿华撤回了一条消息".equals(adapter(chat).getItem(1).msg.content));
    }

    @Test
    public void withdrawAfterTwoMinutesIsRefused() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        QyxMsg sent = say(chat, "三分钟前说的");
        // Pushing msg_time back by 180 puts the message past the two-minute limit. A dialog then
        // explains the refusal and the text stays unchanged.
        sent.msg_time -= 180;
        menu(lastRow(chat).findViewById(R.id.sent_group), "撤回");
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("发送时间超过2分钟的消息，不能被撤回"));
        assertEquals("三分钟前说的", last(chat).content);
        // No activity start is recorded after the refusal.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forwardAMessageToAnotherChat() throws Exception {
        Store.User qiang = newUser("13900000003", "secret3", "阿强");
        server.store.befriend(me.id, qiang.id);
        loginWithFriend();
        // A second client logged in as 阿强 sends '在吗' first, so the app has a chat with 阿强 to pick.
        try (PeerClient peer2 = new PeerClient(server)) {
            assertEquals(200, peer2.login(qiang));
            assertEquals(200, peer2.sendText(me.id, "在吗"));
            MessageListActivity chat = openChat();
            // R.id.group is the row of a received message and sent_group that of an own one; here
            // the friend's '你好' is forwarded.
            menu(lastRow(chat).findViewById(R.id.group), "转发");
            PickTalkActivity pick = next(PickTalkActivity.class);
            tapRow(pick.findViewById(R.id.pick_talk_list), "阿强");
            click(pick, R.id.title_right_layout);
            backToChat();
            // press confirms the forward. 阿强's client then gets '你好' with me as sender.
            press("确定");
            PeerClient.Frame got = peer2.next(5);
            assertEquals(me.id, got.from);
            assertEquals("你好", got.content.getString("content"));
            waitFor(() -> "y".equals(last(chat).send_status));
        }
    }

    @Test
    public void copyCollectDeleteAndSwitchTheSpeaker() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        // Copying puts the received text on the system clipboard and shows a toast.
        menu(lastRow(chat).findViewById(R.id.group), "复制");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", latestToast());

        // Collecting stores a favourite on the server under my id, with type '1' and the message
        // as JSON content.
        menu(lastRow(chat).findViewById(R.id.group), "收藏");
        FavoriteApi favorites = server.module("FavoriteApi");
        waitFor(() -> favorites.mine.containsKey(me.id));
        FavoriteApi.Entry kept = favorites.mine.get(me.id).get(0);
        assertEquals("1", kept.type);
        assertEquals("你好", new JSONObject(kept.content).getString("content"));

        // Deleting the just-sent '再见' leaves '你好' as the last message, both in the chat and in the
        // recent-chats record that TopListMsgManager reads.
        say(chat, "再见");
        menu(lastRow(chat).findViewById(R.id.sent_group), "删除");
        assertEquals("你好", last(chat).content);
        assertEquals("你好", new TopListMsgManager().query().get(0).content);

        // A type 4 voice item pushed through the peer shows as category 4. Its menu offers the
        // earpiece and speaker choices.
        peer.send(1, me.id, me.id, J.o("type", 4, "content", "[语音]", "second", 2, "fileid", "1", "filehash", "x"), null);
        waitFor(() -> last(chat).category == 4);
        menu(lastRow(chat).findViewById(R.id.group), "听筒播放");
        assertEquals("听筒模式", latestToast());
        // The default of true passed to getBoolean means this check only passes if the earpiece
        // choice really stored false under audio_model.
        assertEquals(false, SharedPreferencesUtils.getBoolean(chat, "audio_model", true));
        menu(lastRow(chat).findViewById(R.id.group), "扬声器播放");
        assertEquals("扬声器模式", latestToast());
    }

    @Test
    public void chatDetailsMuteClearAndMakeAGroup() throws Exception {
        Store.User qiang = newUser("13900000003", "secret3", "阿强");
        server.store.befriend(me.id, qiang.id);
        loginWithFriend();
        MessageListActivity chat = openChat();
        click(chat, R.id.title_right_layout);
        TalkPersonalDetailActivity detail = next(TalkPersonalDetailActivity.class);
        // The remind toggle sets the friend's is_remind to 1 in the local FriendDB.
        click(detail, R.id.remind_msg_iv);
        assertEquals(1, FriendDB.getFriend(String.valueOf(friend.id)).is_remind);

        // Clearing, once confirmed with '是', empties both the open chat's adapter and the
        // recent-chats list.
        click(detail, R.id.clear_messages);
        press("是");
        waitFor(() -> adapter(chat).getCount() == 0);
        assertTrue(new TopListMsgManager().query().isEmpty());

        // Adding 阿强 from the detail screen creates a server group with me, the friend and 阿强 in
        // that order. The chat's title then starts with the group's name.
        click(detail, R.id.add_friends);
        AddGroupMemberActivity add = next(AddGroupMemberActivity.class);
        tapRow(add.findViewById(R.id.pinnedListView), "阿强");
        click(add, R.id.title_right_layout);
        waitFor(() -> !server.store.groupsOf(me.id).isEmpty());
        Store.Group g = server.store.groupsOf(me.id).get(0);
        assertEquals(Arrays.asList(me.id, friend.id, qiang.id), new java.util.ArrayList<>(g.members.keySet()));
        backToChat();
        assertTrue(text(chat, R.id.title_textview).startsWith(g.name));
    }

    @Test
    public void aDraftStaysWithItsChat() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        // Leaving with text in the box finishes the chat, and the first recent row shows the text
        // prefixed with '[草稿]'. Reopening that chat puts the draft back in the box.
        type(chat, R.id.editText, "明天几点");
        click(chat, R.id.back_layout);
        assertTrue(chat.isFinishing());
        ListView recent = tabs.findViewById(R.id.talk_listview);
        View row = recent.getAdapter().getView(0, null, recent);
        assertEquals("[草稿]明天几点", ((android.widget.TextView) row.findViewById(R.id.last_message)).getText().toString());
        MessageListActivity again = openRecent("阿华");
        assertEquals("明天几点", text(again, R.id.editText));
    }
}
