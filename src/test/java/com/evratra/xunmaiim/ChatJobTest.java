package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.adapter.MessageAdapter;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.protocol.QyxMsg;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import standin.Store;

/**
 * Base of the chat job tests: I (小明) and my friend 阿华, who is online on a second device
 * ({@link PeerClient}); a chat opens from the recent-chats list.
 */
public abstract class ChatJobTest extends JobTest {
    protected Store.User me;
    protected Store.User friend;
    protected PeerClient peer;
    protected TabMenuActivity tabs;
    /** The open chat screen's controller, for the system's calls (a new intent). */
    protected ActivityController<MessageListActivity> chatScreen;

    /** Me and my friend 阿华 (a test adds others before logging in). */
    @Before
    public void makeFriends() {
        me = newUser("13900000001", "secret1", "小明");
        friend = newUser("13900000002", "secret2", "阿华");
        server.store.befriend(me.id, friend.id);
    }

    /** Logs in as me, once my friends are synced, with 阿华 online on the peer client. */
    protected void loginWithFriend() throws IOException {
        tabs = login("13900000001", "secret1");
        waitFor(() -> server.chat.isOnline(me.id)
                && String.valueOf(friend.id).equals(FriendDB.getFriend(String.valueOf(friend.id)).cust_id));
        peer = new PeerClient(server);
        assertEquals(200, peer.login(friend));
    }

    /** 阿华 greets; I open the chat from the recent chats. */
    protected MessageListActivity openChat() throws IOException {
        assertEquals(200, peer.sendText(me.id, "你好"));
        MessageListActivity chat = openRecent("阿华");
        waitFor(() -> last(chat) != null && "你好".equals(last(chat).content));
        return chat;
    }

    /** Taps the recent chat with this name, once it is listed, and brings up the chat. */
    protected MessageListActivity openRecent(String name) {
        tapRow(tabs.findViewById(R.id.talk_listview), name);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), started.getComponent().getClassName());
        chatScreen = Robolectric.buildActivity(MessageListActivity.class, started).setup();
        return chatScreen.get();
    }

    /** Taps the row of a list that shows this text, once there is one. */
    protected static void tapRow(ListView list, String text) {
        int[] row = {-1};
        waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (findText(list.getAdapter().getView(i, null, list), text) != null) {
                    row[0] = i;
                    return true;
                }
            }
            return false;
        });
        shadowOf(list).performItemClick(row[0]);
    }

    /** An intent some screen started for the open chat (CLEAR_TOP): the system hands it to that chat. */
    protected void backToChat() {
        Intent started = nextStarted();
        assertEquals(MessageListActivity.class.getName(), started.getComponent().getClassName());
        chatScreen.newIntent(started);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static MessageAdapter adapter(MessageListActivity chat) {
        ListView list = chat.findViewById(R.id.listView);
        return (MessageAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The newest message on the chat screen (time rows left out). */
    protected static QyxMsg last(MessageListActivity chat) {
        MessageAdapter a = adapter(chat);
        for (int i = a.getCount() - 1; i >= 0; i--) {
            if (a.getItem(i).msg.category != -1) {
                return a.getItem(i).msg;
            }
        }
        return null;
    }

    /** The row view of the newest message, as the list shows it. */
    protected static View lastRow(MessageListActivity chat) {
        MessageAdapter a = adapter(chat);
        return a.getView(a.getCount() - 1, null, chat.findViewById(R.id.listView));
    }

    /** Opens the more panel and taps its entry with this label (图片, 拍照, 位置, 文件, 链接). */
    protected static void more(MessageListActivity chat, String label) {
        click(chat, R.id.addMoreBtn);
        ViewPager pager = chat.findViewById(R.id.more_list_viewpager);
        GridView grid = pager.getChildAt(0).findViewById(R.id.yutumei_gridview);
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View cell = a.getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.type_name)).getText().toString())) {
                cell.findViewById(R.id.type_btn).performClick();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Long-presses a message and picks the item with this label from its menu. */
    protected static void menu(View message, String label) {
        message.performLongClick();
        ListView menus = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < menus.getAdapter().getCount(); i++) {
            View item = menus.getAdapter().getView(i, null, menus);
            if (label.equals(((TextView) item.findViewById(R.id.type_name)).getText().toString())) {
                shadowOf(menus).performItemClick(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /** Hands the result a screen finished with back to the screen that started it. */
    protected static void returnResult(Activity caller, Activity screen) {
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    protected static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void closePeer() throws IOException {
        if (peer != null) {
            peer.close();
        }
    }
}
