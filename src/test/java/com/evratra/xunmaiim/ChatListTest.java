/*
 * Drives the logged-in app through messages from a friend who sends them with a PeerClient,
 * checking the recent-chats row, the tab badge, stored history, the server's receipt, the
 * notification and the lock-screen popup. Each test first calls withFriend, which fills the me and
 * friend fields and returns a peer that is already logged in and is closed by try-with-resources.
 * The app logs in afterwards, so a test can send before or after the app connects. Delivery
 * happens off the test thread, so every check after a send waits with waitFor instead of asserting
 * at once.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.LockScreenMsgActivity;
import com.evratra.xunmaiim.activity.MainActivity;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.personl.SettingActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.pelvalor.android.database.TalkMsgManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import standin.Store;

/** Messages from a friend reach the recent-chats list, the badge, notifications, the lock screen. */
public class ChatListTest extends JobTest {
    /**
     * Set by withFriend at the start of each test; their ids address messages and query the
     * server's chat state.
     */
    private Store.User me;
    private Store.User friend;

    /** Makes the account and its friend, who is online on a second device. */
    private PeerClient withFriend() throws Exception {
        me = newUser("13500000010", "secret1", "小李");
        friend = newUser("13500000011", "secret1", "阿强");
        server.store.befriend(me.id, friend.id);
        // The friend is online before the app logs in, so the peer can send as soon as a test
        // needs it; 200 is the status the test requires from the peer's login.
        PeerClient p = new PeerClient(server);
        assertEquals(200, p.login(friend));
        return p;
    }

    /**
     * Reads a TextView inside a row view by id; an id the row lacks gives a null view and a
     * NullPointerException.
     */
    private static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the content text of the first posted notification, or an empty string when there is
     * none, so a wait for an exact text keeps waiting until something is posted.
     */
    private static String notificationText() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        return all.isEmpty() ? "" : shadowOf(all.get(0)).getContentText().toString();
    }

    @Test
    public void listShowsTheChatATapOpensItAndADraftIsMarked() throws Exception {
        try (PeerClient p = withFriend()) {
            TabMenuActivity tabs = login("13500000010", "secret1");
            waitFor(() -> server.chat.isOnline(me.id));
            assertEquals(200, p.sendText(me.id, "晚上一起吃饭"));
            ListView list = tabs.findViewById(R.id.talk_listview);
            waitFor(() -> list.getAdapter().getCount() == 1);
            // Passing a null convertView makes the adapter build a fresh row from its current
            // data, so the asserts see the data and not an old on-screen row.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("阿强", rowText(row, R.id.title));
            assertEquals("晚上一起吃饭", rowText(row, R.id.last_message));
            assertEquals("1", rowText(row, R.id.unread_count));
            assertFalse(rowText(row, R.id.time).isEmpty());
            assertEquals("1", text(tabs, R.id.unread_msg_count));

            // The tap starts the chat with the friend's id as a string, chat type "1" and the
            // single unread message carried in the intent.
            shadowOf(list).performItemClick(0);
            MessageListActivity chat = next(MessageListActivity.class);
            assertEquals(String.valueOf(friend.id), chat.getIntent().getStringExtra("chat_id"));
            assertEquals("1", chat.getIntent().getStringExtra("chatType"));
            assertEquals(1, chat.getIntent().getIntExtra("unread_msg_count", 0));

            // Leaving the chat with text typed: the list shows the draft mark, the count is read.
            type(chat, R.id.editText, "好的");
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            chat.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertTrue(chat.isFinishing());
            // The chat only finishes; these calls pause it and resume the tabs by hand, as the
            // system would on going back, so the list reloads its state.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(tabs);
            row = list.getAdapter().getView(0, null, list);
            // The typed text replaces the last message behind the draft prefix, and the row count
            // and the tab badge are both hidden because opening the chat read the message.
            assertEquals("[草稿]好的", rowText(row, R.id.last_message));
            assertEquals(View.GONE, row.findViewById(R.id.unread_count).getVisibility());
            assertEquals(View.GONE, tabs.findViewById(R.id.unread_msg_count).getVisibility());
        }
    }

    /** Logs in, goes to the contacts tab and has the friend send 在吗, which is notified. */
    private TabMenuActivity notifiedOnContactsTab(PeerClient p) throws Exception {
        // The contacts tab keeps the chat list out of view, and the wait needs the exact form
        // name, space, colon, space, content.
        TabMenuActivity tabs = login("13500000010", "secret1");
        waitFor(() -> server.chat.isOnline(me.id));
        click(tabs, R.id.tab_contacts);
        assertEquals(200, p.sendText(me.id, "在吗"));
        waitFor(() -> notificationText().equals("阿强 : 在吗"));
        return tabs;
    }

    @Test
    public void messageWhileOnAnotherTabIsStoredCountedAndNotified() throws Exception {
        try (PeerClient p = withFriend()) {
            TabMenuActivity tabs = notifiedOnContactsTab(p);
            waitFor(() -> tabs.findViewById(R.id.unread_msg_count).getVisibility() == View.VISIBLE);
            assertEquals("1", text(tabs, R.id.unread_msg_count));
            assertEquals("在吗", new TalkMsgManager().queryChatLast(me.id, friend.id, friend.id).content);
            // The app's receipt (type 8) for the message reached the server.
            waitFor(() -> server.chat.acked(me.id).size() == 1);
        }
    }

    @Test
    public void tappingTheNotificationOpensTheTabsOnce() throws Exception {
        try (PeerClient p = withFriend()) {
            notifiedOnContactsTab(p);
            NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The content intent is a PendingIntent; the shadow returns the intent it wraps, and
            // launching MainActivity with it acts as the tap.
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            Robolectric.buildActivity(MainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
            assertEquals(TabMenuActivity.class, next(TabMenuActivity.class).getClass());
            // For two seconds the main looper advances 100 ms at a time and no further activity
            // may start, which proves the tabs open only once; the short sleep gives background
            // threads time to post work between steps.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
                Thread.sleep(20);
            }
        }
    }

    @Test
    public void messagesSentWhileOfflineArriveAfterLoginAndAreAcked() throws Exception {
        try (PeerClient p = withFriend()) {
            // Both messages are sent while the app is logged out, so the server must hold them and
            // deliver them after login; two receipts and an empty waiting queue show that.
            assertEquals(200, p.sendText(me.id, "第一条"));
            assertEquals(200, p.sendText(me.id, "第二条"));
            TabMenuActivity tabs = login("13500000010", "secret1");
            waitFor(() -> server.chat.acked(me.id).size() == 2);
            assertTrue(server.chat.waiting(me.id).isEmpty());
            ListView list = tabs.findViewById(R.id.talk_listview);
            waitFor(() -> list.getAdapter().getCount() == 1 && "消息".equals(text(tabs, R.id.talk_title_tv)));
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("第二条", rowText(row, R.id.last_message));
            // The row shows the newer message and counts both as unread.
            assertEquals("2", rowText(row, R.id.unread_count));
        }
    }

    @Test
    public void screenOffOpensTheLockScreenPopupWhileTheSettingIsOn() throws Exception {
        try (PeerClient p = withFriend()) {
            TabMenuActivity tabs = login("13500000010", "secret1");
            waitFor(() -> server.chat.isOnline(me.id));
            click(tabs, R.id.tab_me);
            click(tabs, R.id.setting_layout);
            SettingActivity settings = next(SettingActivity.class);
            assertEquals(1, QYXApplication.config.getMsgLockScreen());
            // Making the power manager non-interactive is how the test turns the screen off.
            shadowOf((PowerManager) tabs.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

            assertEquals(200, p.sendText(me.id, "睡了吗"));
            // With the screen off and the setting at 1, a new message starts the lock-screen
            // popup, listing one message.
            LockScreenMsgActivity lock = next(LockScreenMsgActivity.class);
            assertEquals(1, ((ListView) lock.findViewById(R.id.new_msg_listview)).getAdapter().getCount());

            // The switch in settings sets the value to 0, after which a message is only notified
            // and starts no activity.
            click(settings, R.id.lockscreen_btn);
            assertEquals(0, QYXApplication.config.getMsgLockScreen());
            assertEquals(200, p.sendText(me.id, "晚安"));
            waitFor(() -> notificationText().equals("阿强 : 晚安"));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
