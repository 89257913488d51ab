/*
 * Covers friend requests between two fresh accounts on one device. The first account finds the
 * second by phone and sends a request, then logs out; the second account logs in to accept or
 * delete it from New friends. switchTo waits until the server sees the old account offline before
 * the next login, so the acceptance for it is kept waiting. firstRequest relies on the request
 * having reached the app's local request table. Both tests check the server store and the app's
 * local tables.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.contacts.FriendsListActivity;
import com.evratra.xunmaiim.activity.contacts.NewFriendsNActivity;
import com.evratra.xunmaiim.activity.contacts.SearchFriendsActivity;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.utilities.SimpleCrypto;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Arrays;

import standin.Store;

/** A friend request reaches the other account, which accepts it in New friends. */
public class FriendRequestTest extends ContactsJobTest {
    /**
     * Set by requestFromA, which both tests call first; the fields are unset before that.
     */
    private Store.User a, b;

    /** a (阿甲) finds b (贝乙) by phone and asks to be friends. */
    private void requestFromA() {
        a = newUser("13700000021", "secret1", "阿甲");
        b = newUser("13700000022", "secret2", "贝乙");
        TabMenuActivity tabs = login("13700000021", "secret1");
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.add_friends_layout);
        SearchFriendsActivity add = next(SearchFriendsActivity.class);
        type(add, R.id.search_phone_edit, b.phone);
        click(add, R.id.img_search);
        // The first row of the search results is taken to be the searched user.
        tapRow((ListView) next(FriendsListActivity.class).findViewById(R.id.listview), 0);
        UserDetailActivity detail = next(UserDetailActivity.class);
        // The apply button shows only once the detail has loaded, so tapping earlier would hit a
        // hidden view.
        waitFor(() -> detail.findViewById(R.id.apply_add_friends_btn).getVisibility() == View.VISIBLE);
        click(detail, R.id.apply_add_friends_btn);
        waitFor(() -> "好友请求已发送".equals(latestToast()));
        // After the toast the apply button is gone, so the request cannot be sent twice from this
        // screen.
        assertEquals(View.GONE, detail.findViewById(R.id.apply_add_friends_btn).getVisibility());
    }

    /** Logs the app's account out and logs in as another. */
    private TabMenuActivity switchTo(Store.User from, String phone, String password) {
        logOut();
        // Waiting for the server to see the old account offline keeps the next login from
        // overlapping its session.
        waitFor(() -> !server.chat.isOnline(from.id));
        return login(phone, password);
    }

    /** New friends, opened from the contacts tab once the request arrived, with its request row. */
    private View firstRequest(TabMenuActivity tabs) {
        // The request is read from the app's local table, so this waits until it is stored before
        // any screen opens.
        waitFor(() -> new FriendsRequestManager().queryAll().size() == 1);
        click(tabs, R.id.tab_contacts);
        // The unread badge must read 1, the single request.
        waitFor(() -> "1".equals(text(tabs, R.id.unread_request_count)));
        click(tabs, R.id.new_friends_layout);
        ListView list = (ListView) next(NewFriendsNActivity.class).findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        View row = row(list, 0);
        assertEquals("阿甲", ((TextView) row.findViewById(R.id.request_name)).getText().toString());
        return row;
    }

    @Test
    public void requestAcceptedMakesBothFriends() throws Exception {
        requestFromA();
        TabMenuActivity tabs = switchTo(a, "13700000022", "secret2");
        View row = firstRequest(tabs);
        row.findViewById(R.id.add_friend).performClick();
        waitFor(() -> tabs.getString(R.string.add_friend_succeed).equals(latestToast()));
        assertTrue(server.store.areFriends(a.id, b.id));
        assertNotNull(FriendDB.getFriend(String.valueOf(a.id)));
        assertEquals(Arrays.asList("A|阿甲"), rows(contacts(tabs, 1)));
        // a is logged out: the acceptance (category 10, with b as a's new friend) waits for its next start
        JSONObject sent = new JSONObject(SimpleCrypto.decrypt(a.aesKey, server.chat.waiting(a.id).get(0).optString("content")));
        assertEquals(10 + "|" + b.id, sent.optInt("type") + "|" + sent.optJSONObject("data").optString("custid"));

        // Logging back in as a lets it fetch the waiting acceptance: b appears in a's local
        // friends, and the server's queue for a empties.
        switchTo(b, "13700000021", "secret1");
        waitFor(() -> FriendDB.getFriend(String.valueOf(b.id)) != null);
        waitFor(() -> server.chat.waiting(a.id).isEmpty());
    }

    @Test
    public void deletedRequestIsGoneHereAndOnTheServer() {
        requestFromA();
        View row = firstRequest(switchTo(a, "13700000022", "secret2"));
        // The holder view deletes the request: the server's notices and the local table must both
        // end up empty, and no friendship forms.
        row.findViewById(R.id.holder).performClick();
        waitFor(() -> contactsApi().notices.isEmpty());
        assertTrue(new FriendsRequestManager().queryAll().isEmpty());
        assertFalse(server.store.areFriends(a.id, b.id));
    }
}
