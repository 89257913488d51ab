/*
 * Exercises the contacts tab and the screens it leads to, against a stub server whose store holds
 * users and friendships. loginWithFriend creates '我', befriends the given user on the server, logs
 * in and keeps '我' in the me field for later checks. openFriend goes further: it taps the single
 * contact and waits for the detail name. Tests drive clicks and typing, then check the screen, the
 * intents started, the server's contact memo or friendship, and the recent chats TopListMsgManager
 * reads. A PeerClient stands in for the friend when a chat message or a delete notice is needed.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.contacts.FriendsListActivity;
import com.evratra.xunmaiim.activity.contacts.SearchFriendsActivity;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.dynamic.PersonalDynamicActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.remark.SetRemarkActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.pelvalor.android.database.TopListMsgManager;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import standin.J;
import standin.Store;

/** The contacts tab, finding users, user detail, remarks, deleting a friend. */
public class ContactsTest extends ContactsJobTest {
    /**
     * Set only by loginWithFriend; tests that log in another way leave it null.
     */
    private Store.User me;

    private TabMenuActivity loginWithFriend(Store.User friend) {
        me = newUser("13700000001", "secret1", "我");
        server.store.befriend(me.id, friend.id);
        return login("13700000001", "secret1");
    }

    /** Logs in with one friend and opens the friend from the contacts tab. */
    private UserDetailActivity openFriend(Store.User friend) {
        tapRow(contacts(loginWithFriend(friend), 1), 0);
        UserDetailActivity detail = next(UserDetailActivity.class);
        // Waiting for the nickname confirms that the detail screen has loaded this friend.
        waitFor(() -> friend.nickname.equals(text(detail, R.id.user_detail_name)));
        return detail;
    }

    @Test
    public void contactsTabListsTheServersFriendsSorted() {
        Store.User zhang = newUser("13700000002", "secret1", "张三");
        TabMenuActivity tabs = loginWithFriend(zhang);
        // Friends made after login, and a non-friend, don't show yet: the tab lists 1 until launch
        // starts the app again.
        server.store.befriend(me.id, newUser("13700000003", "secret1", "阿明").id);
        server.store.befriend(me.id, newUser("13700000004", "secret1", "8号").id);
        newUser("13700000005", "secret1", "路人");
        ListView list = contacts(tabs, 1);
        // a later start syncs the friends made since
        launch();
        tabs = next(TabMenuActivity.class);
        list = contacts(tabs, 3);
        // Rows read as header|name. The Chinese names fall under their initials A and Z, and the
        // digit-led name comes last under 8. Row 1 is therefore 张三.
        assertEquals(Arrays.asList("A|阿明", "Z|张三", "8|8号"), rows(list));
        assertEquals("共3位联系人", text(tabs, R.id.total_contacts_tv));
        tapRow(list, 1);
        assertEquals(String.valueOf(zhang.id), next(UserDetailActivity.class).getIntent().getStringExtra("cust_id"));
    }

    @Test
    public void contactsTabListsAFriendWithoutNickname() {
        // An empty nickname still yields one row and a total of 1.
        TabMenuActivity tabs = loginWithFriend(newUser("13700000002", "secret1", ""));
        assertEquals(1, rows(contacts(tabs, 1)).size());
        assertEquals("共1位联系人", text(tabs, R.id.total_contacts_tv));
    }

    @Test
    public void findUsersByNicknameAndByPhone() {
        Store.User li = newUser("13700000012", "secret1", "Tom Lee&Co");
        newUser("13700000001", "secret1", "我");
        TabMenuActivity tabs = login("13700000001", "secret1");
        contacts(tabs, 0);
        // The name, spaces and '&' included, finds the user. The search icon has no listener at
        // first, so the test waits for one before clicking.
        type(tabs, R.id.search_edittext, "Tom Lee&Co");
        View search = tabs.findViewById(R.id.img_search);
        waitFor(search::hasOnClickListeners);
        search.performClick();
        ListView found = (ListView) next(FriendsListActivity.class).findViewById(R.id.listview);
        assertEquals("Tom Lee&Co", ((TextView) row(found, 0).findViewById(R.id.user_name)).getText().toString());

        click(tabs, R.id.add_friends_layout);
        SearchFriendsActivity add = next(SearchFriendsActivity.class);
        // Searching by phone leads through the result list to a stranger's detail screen, which
        // offers the add-friend button.
        type(add, R.id.search_phone_edit, "13700000012");
        click(add, R.id.img_search);
        found = (ListView) next(FriendsListActivity.class).findViewById(R.id.listview);
        tapRow(found, 0);
        UserDetailActivity detail = next(UserDetailActivity.class);
        waitFor(() -> "Tom Lee&Co".equals(text(detail, R.id.user_detail_name)));
        assertEquals(String.valueOf(li.id), detail.getIntent().getStringExtra("cust_id"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.apply_add_friends_btn).getVisibility());
    }

    @Test
    public void findUserErrors() {
        newUser("13700000001", "secret1", "我");
        TabMenuActivity tabs = login("13700000001", "secret1");
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.add_friends_layout);
        SearchFriendsActivity add = next(SearchFriendsActivity.class);
        // An empty search shows the enter-phone toast. An unknown number shows the no-data view.
        click(add, R.id.img_search);
        assertEquals(add.getString(R.string.input_phone_number), latestToast());
        type(add, R.id.search_phone_edit, "13799999999");
        click(add, R.id.img_search);
        waitFor(() -> add.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void userDetailShowsTheProfileAndOpensChatMomentsAndHomePage() {
        Store.User zhao = newUser("13700000002", "secret1", "赵六");
        // Area, email and age are set on the profile before login so the detail screen shows them;
        // age 30 appears as '30'.
        J.put(J.put(J.put(zhao.profile, "area", "上海"), "email", "zhao@example.com"), "age", 30);
        UserDetailActivity detail = openFriend(zhao);
        assertEquals("上海", text(detail, R.id.user_detail_area));
        assertEquals("zhao@example.com", text(detail, R.id.user_detail_email));
        assertEquals("30", text(detail, R.id.user_detail_age));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bottom_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.apply_add_friends_btn).getVisibility());
        click(detail, R.id.xunmai_dynamic);
        // started reads the next recorded intent without launching it. The chat intent carries
        // chat_id and chatType '1', and sending a message finishes the detail screen.
        assertEquals(String.valueOf(zhao.id), started(PersonalDynamicActivity.class).getStringExtra("cust_id"));
        click(detail, R.id.xunmai_homepage);
        assertEquals(String.valueOf(zhao.id), started(MyHomePageNewActivity.class).getStringExtra("cust_id"));
        click(detail, R.id.send_msg_btn);
        Intent chat = started(MessageListActivity.class);
        assertEquals(String.valueOf(zhao.id), chat.getStringExtra("chat_id"));
        assertEquals("1", chat.getStringExtra("chatType"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void remarkShowsInDetailListAndChats() throws Exception {
        Store.User wang = newUser("13700000002", "secret1", "王五");
        UserDetailActivity detail = openFriend(wang);
        // The peer logs in as 王五 and sends a message, so a recent chat exists whose title the
        // remark must change.
        try (PeerClient peer = new PeerClient(server)) {
            peer.login(wang);
            assertEquals(200, peer.sendText(me.id, "在吗"));
        }
        waitFor(() -> new TopListMsgManager().query().size() == 1);

        click(detail, R.id.set_notes_layout);
        SetRemarkActivity remark = next(SetRemarkActivity.class);
        type(remark, R.id.remark_name, "老王");
        type(remark, R.id.phone_edit1, "13911112222");
        type(remark, R.id.phone_edit2, "13933334444");
        type(remark, R.id.remark_describe_edit, "大学同学");
        click(remark, R.id.title_right_layout);
        returnResult(detail, remark);
        // The server keeps the remark as nickname, comma-joined phone numbers and memo.
        JSONObject memo = contactsApi().memo(me.id, wang.id);
        assertEquals("老王|13911112222,13933334444|大学同学",
                memo.optString("nickname") + "|" + memo.optString("phonenumber") + "|" + memo.optString("memo"));
        waitFor(() -> "老王".equals(text(detail, R.id.user_detail_name)));
        assertEquals("大学同学", text(detail, R.id.user_detail_remark_describe));
        // Two phone numbers produce two child rows in phone_num_layout.
        assertEquals(2, ((android.view.ViewGroup) detail.findViewById(R.id.phone_num_layout)).getChildCount());

        TabMenuActivity tabs = (TabMenuActivity) QYXApplication.getInstance().getMainActivity();
        // The tab now lists the friend as '老王' under L, and the chat row's title shows the remark.
        assertEquals(Arrays.asList("L|老王"), rows(contacts(tabs, 1)));
        ListView talks = (ListView) tabs.findViewById(R.id.talk_listview);
        assertEquals("老王", ((TextView) row(talks, 0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void deleteFriendLeavesListServerAndChats() throws Exception {
        Store.User zhao = newUser("13700000002", "secret1", "赵六");
        UserDetailActivity detail = openFriend(zhao);
        try (PeerClient peer = new PeerClient(server)) {
            peer.login(zhao);
            peer.sendText(me.id, "你好");
            waitFor(() -> new TopListMsgManager().query().size() == 1);
            // Once deletion is confirmed, the detail screen finishes and the peer is told. The
            // server no longer pairs the two, recent chats are empty and the tab shows no
            // contacts.
            click(detail, R.id.delete_friend_layout);
            press(detail.getString(R.string.yes));
            waitFor(detail::isFinishing);
            // the other side hears of it (category 30) and drops the friend too
            assertEquals(30, peer.next(5).content.optInt("type"));
        }
        assertFalse(server.store.areFriends(me.id, zhao.id));
        assertTrue(new TopListMsgManager().query().isEmpty());
        contacts((TabMenuActivity) QYXApplication.getInstance().getMainActivity(), 0);
    }
}
