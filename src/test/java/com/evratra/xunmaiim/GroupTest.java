package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotor.ui.imgutils.XImageView;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.group.AddGroupMemberActivity;
import com.evratra.xunmaiim.activity.group.GroupDetailActivity;
import com.evratra.xunmaiim.activity.group.MyGroupsActivity;
import com.evratra.xunmaiim.activity.group.NotJoinGroupActivity;
import com.evratra.xunmaiim.activity.group.SearchGroupsActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.activity.talk.TalkApplyFriendsListActivity;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.protocol.QyxMsgView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.GroupApi;
import standin.Store;

/** Create a group, my groups, search and ask to join, join by QR code. */
public class GroupTest extends GroupJobTest {
    @Test
    public void createGroupFromTwoFriends() throws Exception {
        TabMenuActivity tabs = loginWithFriends();
        // The owner's peer logs in before the group is made so that it is already connected when
        // the server pushes the new-group frame.
        PeerClient peer = new PeerClient(server);
        assertEquals(200, peer.login(hong));
        MyGroupsActivity groups = myGroups(tabs);
        click(groups, R.id.title_right_layout);
        AddGroupMemberActivity add = next(AddGroupMemberActivity.class);
        ListView friends = add.findViewById(R.id.pinnedListView);
        // The adapter is filled asynchronously; waiting for exactly two rows ensures both friends
        // are listed before rows 0 and 1 are tapped.
        waitFor(() -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
        tapRow(friends, 0);
        tapRow(friends, 1);
        click(add, R.id.title_right_layout);
        MessageListActivity chat = next(MessageListActivity.class);
        // The app's create request has reached the store by the time the chat screen starts, so
        // the first group of this account is the new one.
        Store.Group g = server.store.groupsOf(me.id).get(0);
        assertEquals(me.id, g.ownerId);
        assertTrue(g.members.keySet().containsAll(Arrays.asList(me.id, hong.id, gang.id)));
        assertEquals(String.valueOf(g.id), chat.getIntent().getStringExtra("chat_id"));
        assertEquals("2", chat.getIntent().getStringExtra("chatType"));
        // Waits up to 5 for the frame the other member's device receives; its type and chatId tie
        // it to the group just stored.
        PeerClient.Frame joined = peer.next(5);
        assertEquals(19, joined.content.getInt("type"));
        assertEquals(g.id, joined.chatId);
        peer.close();
        ListView messages = chat.findViewById(R.id.listView);
        // The chat list must hold the system line announcing who invited whom, matched on the
        // message text.
        waitFor(() -> positionOf(messages, o -> o instanceof QyxMsgView
                && "阿明邀请小红、小刚加入群聊".equals(((QyxMsgView) o).msg.content)) >= 0);
        // Reopening My groups shows exactly one group, whose name is the one the server assigned.
        assertEquals(g.name, groupNames(myGroups(tabs), 1));
    }

    @Test
    public void myGroupsListsMineAndOpensTheChat() {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group mine = group("读书会", me, hong);
        // Only groups this account belongs to may appear: the first two include it and the third
        // does not, so the list expected below has two names.
        group("跑步群", hong, me, gang);
        group("别人的群", hong, gang);
        MyGroupsActivity groups = myGroups(tabs);
        assertEquals("读书会,跑步群", groupNames(groups, 2));
        MessageListActivity chat = openChat(tabs, mine);
        assertEquals(String.valueOf(mine.id), chat.getIntent().getStringExtra("chat_id"));
    }

    /** What the stand-in answers another account (the path with its query, then that account's login). */
    private byte[] as(Store.User u, String path) throws Exception {
        // The path must already carry a query, since the login pair is appended with a leading
        // "&"; both callers pass "?chatid=".
        try (InputStream in = new URL(server.baseUrl() + path + "&_custid=" + u.id + "&_token=" + u.token).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void searchGroupsAndAskToJoin() throws Exception {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group read = group("读书会", hong, gang);
        // A second match for the search word that this account has already joined, used to check
        // the joined marker.
        group("读书角", gang, me);
        group("跑步群", hong, gang);
        // The owner's device is connected so that the join request pushed to it can be read later.
        PeerClient owner = new PeerClient(server);
        owner.login(hong);
        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.search_groups_layout);
        SearchGroupsActivity search = next(SearchGroupsActivity.class);
        type(search, R.id.searchEt, "读书");
        ((EditText) search.findViewById(R.id.searchEt)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.discover_listview);
        // With header or footer views the list's adapter is a wrapper whose count includes them,
        // so two results mean 2 plus those views.
        waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2 + found.getHeaderViewsCount()
                + found.getFooterViewsCount());
        // The second result, past the headers, is the group this account is in; its join status
        // marker must be visible.
        View joined = found.getAdapter().getView(found.getHeaderViewsCount() + 1, null, found);
        assertEquals("读书角", ((TextView) joined.findViewById(R.id.my_groups_name)).getText().toString());
        assertEquals(View.VISIBLE, joined.findViewById(R.id.join_status).getVisibility());
        // Opening the group this account is not in leads to its detail screen, where the apply
        // button appears once details load.
        tapItem(found, is(read));
        GroupDetailActivity d = next(GroupDetailActivity.class);
        waitFor(() -> d.findViewById(R.id.talk_detail_apply_join_btn).getVisibility() == View.VISIBLE);
        click(d, R.id.talk_detail_apply_join_btn);
        waitFor(() -> "申请已发送，请等待群主审核".equals(latestToast()));
        PeerClient.Frame asked = owner.next(5);
        owner.close();
        assertEquals(25, asked.content.getInt("type"));
        GroupApi.JoinRequest q = server.<GroupApi>module("GroupApi").requests.get(asked.content.getLong("notice_id"));
        assertEquals(me.id, q.from);
        assertEquals(read.id, q.group);
    }

    @Test
    public void ownerApprovesAJoinRequest() throws Exception {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group g = group("读书会", me, gang);
        ListView mine = myGroups(tabs).findViewById(R.id.listview);
        // The app must hold the group locally before another account applies; otherwise the
        // request count has no local record to land on.
        waitFor(() -> new GroupTalkDbManager().queryExists(g.id));
        // Another account applies to join through the same endpoint the app uses.
        as(hong, "Chat/Chat/applyJoinChat?chatid=" + g.id);
        waitFor(() -> new GroupTalkDbManager().getSingleCircle(g.id).request_count == 1);
        // Any row matches, and this account has only the one group.
        tapItem(mine, o -> true);
        MessageListActivity chat = next(MessageListActivity.class);
        click(chat, R.id.has_new_friend);
        TalkApplyFriendsListActivity requests = next(TalkApplyFriendsListActivity.class);
        ListView list = requests.findViewById(R.id.listview);
        assertEquals("小红", ((TextView) row(list, 0).findViewById(R.id.name_tv)).getText().toString());
        // Accepting the first request adds the applicant to the store's members and empties the
        // request list, shown by its no-data text.
        row(list, 0).findViewById(R.id.accept_btn).performClick();
        waitFor(() -> g.members.containsKey(hong.id));
        waitFor(() -> requests.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE);
    }

    @Test
    public void joinByGroupQrCode() throws Exception {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group g = group("读书会", hong, gang);
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        // The QR picture is fetched as the group's owner and saved where the picture viewer can
        // read it.
        Files.write(pic.toPath(), as(hong, "Chat/Chat/getChatQRCode?chatid=" + g.id));
        // The picture as a chat shows it full screen; a long press offers to read its code.
        PictureData data = new PictureData();
        data.setBigpath(pic.getPath());
        // The message number matches only_msg_no below, so the viewer opens on this picture.
        data.setMsg_no("1");
        ArrayList<PictureData> pics = new ArrayList<>();
        pics.add(data);
        ShowPictureActivityN show = Robolectric.buildActivity(ShowPictureActivityN.class, new Intent(tabs, ShowPictureActivityN.class)
                .putExtra("msgStrs", pics).putExtra("only_msg_no", "1")).setup().get();
        XImageView image = show.findViewById(R.id.xImageView);
        // Only a down event is sent; letting two seconds pass on the main looper with no up event
        // turns it into a long press, which opens the menu dialog.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The menu row whose text is the recognize-code string reads the QR picture and opens the
        // join screen for that group.
        tapItem(menu, o -> show.getString(R.string.recognize_code).equals(o));
        NotJoinGroupActivity join = next(NotJoinGroupActivity.class);
        assertEquals("读书会", text(join, R.id.name_tv));
        // The group was made with two members, so its size line shows 2.
        assertEquals("共2人", text(join, R.id.group_size_tv));
        click(join, R.id.apply_join_group_btn);
        MessageListActivity chat = next(MessageListActivity.class);
        assertEquals(String.valueOf(g.id), chat.getIntent().getStringExtra("chat_id"));
        // The server adds this account before the app opens the chat.
        assertTrue(g.members.containsKey(me.id));
    }
}
