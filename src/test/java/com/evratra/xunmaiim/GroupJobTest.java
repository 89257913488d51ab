package com.evratra.xunmaiim;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.group.GroupDetailActivity;
import com.evratra.xunmaiim.activity.group.MyGroupsActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.pelvalor.android.entity.GroupTalkEntity;

import java.util.Arrays;
import java.util.function.Predicate;

import standin.Store;

/** Steps the group and company tests share: my groups, a group's chat and detail, list rows, views. */
public abstract class GroupJobTest extends ContactsJobTest {
    protected Store.User me, hong, gang;

    /** I (阿明) log in with two friends, 小红 and 小刚; returns the tabs once the friends are synced. */
    protected TabMenuActivity loginWithFriends() {
        me = newUser("13700000001", "secret1", "阿明");
        hong = newUser("13700000002", "secret2", "小红");
        gang = newUser("13700000003", "secret3", "小刚");
        server.store.befriend(me.id, hong.id);
        server.store.befriend(me.id, gang.id);
        TabMenuActivity tabs = login("13700000001", "secret1");
        waitFor(() -> server.chat.isOnline(me.id) && !server.chat.fetchPending());
        return tabs;
    }

    /** A group made on the stand-in (not through the app). */
    protected Store.Group group(String name, Store.User owner, Store.User... members) {
        Long[] ids = new Long[members.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = members[i].id;
        }
        return server.store.createGroup(name, owner.id, Arrays.asList(ids));
    }

    /** My groups, opened from the contacts tab. */
    protected static MyGroupsActivity myGroups(TabMenuActivity tabs) {
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.my_groups_layout);
        return next(MyGroupsActivity.class);
    }

    /** The names My groups lists, once its list has this many. */
    protected static String groupNames(MyGroupsActivity groups, int count) {
        ListView list = groups.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = ((GroupTalkEntity) list.getAdapter().getItem(i)).group_name;
        }
        return String.join(",", names);
    }

    /** The group's chat, opened from My groups. */
    protected static MessageListActivity openChat(TabMenuActivity tabs, Store.Group g) {
        tapItem(myGroups(tabs).findViewById(R.id.listview), is(g));
        return next(MessageListActivity.class);
    }

    /** The group's detail, opened from its chat, once it shows the server's answer. */
    protected static GroupDetailActivity openDetail(TabMenuActivity tabs, Store.Group g) {
        click(openChat(tabs, g), R.id.title_right_layout);
        GroupDetailActivity detail = next(GroupDetailActivity.class);
        waitFor(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE
                && ((GridView) detail.findViewById(R.id.participants)).getAdapter() != null);
        return detail;
    }

    /** The position of the first row whose item passes the test, or -1. */
    protected static int positionOf(AdapterView<?> list, Predicate<Object> which) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (which.test(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the first row whose item passes the test, once there is one, as a user does. */
    protected static void tapItem(AdapterView<?> list, Predicate<Object> which) {
        waitFor(() -> positionOf(list, which) >= 0);
        int i = positionOf(list, which);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the row of this group in a group list. */
    protected static Predicate<Object> is(Store.Group g) {
        return o -> o instanceof GroupTalkEntity && ((GroupTalkEntity) o).group_id == g.id;
    }
}
