/*
 * Drives the group detail screen against groups created directly in the server store. It covers
 * showing a group, editing its name, intro and avatar, adding and removing members, quitting,
 * dissolving, handing over ownership, what a non-owner may not edit, and a group that has
 * vanished. Each test logs in with two friends and reaches the detail through My groups and the
 * group chat. It then compares the server's group object, which the tests hold and read directly,
 * with what the screens show. Screens started for a result are answered by returnResult for app
 * screens, or by reply, which feeds a result back as the album picker or cropper would.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.group.AddGroupMemberActivity;
import com.evratra.xunmaiim.activity.group.DeleteGroupMemberActivity;
import com.evratra.xunmaiim.activity.group.EditGroupInfoActivity;
import com.evratra.xunmaiim.activity.group.GroupDetailActivity;
import com.evratra.xunmaiim.activity.group.GroupMemberActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.entities.SelectedFriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import standin.J;
import standin.Store;

/** A group's detail and what its owner and members do there. */
public class GroupAdminTest extends GroupJobTest {
    /** Types into the edit screen, saves and returns its toast. */
    private static String save(EditGroupInfoActivity edit, String text) {
        // Reads the latest toast right after the click; the refused cases below check it, and the
        // accepted ones ignore it.
        type(edit, R.id.edit_group_info, text);
        click(edit, R.id.title_right_layout);
        return latestToast();
    }

    @Test
    public void detailShowsTheGroupAndTheOwnerEditsIt() throws Exception {
        TabMenuActivity tabs = loginWithFriends();
        // members maps a user id to that member's nickname in the group, so the detail must show
        // 书虫 as my name from its fetch.
        Store.Group g = group("读书会", me, hong);
        g.intro = "每周读一本书";
        g.members.put(me.id, "书虫");
        GroupDetailActivity d = openDetail(tabs, g);
        assertEquals("读书会", text(d, R.id.talk_detail_name));
        assertEquals("每周读一本书", text(d, R.id.talk_detail_introduce_tv));
        assertEquals("书虫", text(d, R.id.my_name));
        // The count covers the whole members map, owner included: me and 小红 make 2.
        assertEquals("全部群成员(2)", text(d, R.id.talk_detail_max_count));
        // Position 1 of the participant grid holds the other member.
        assertEquals("小红", ((GroupMemberEntity) ((GridView) d.findViewById(R.id.participants)).getAdapter().getItem(1)).nick_name);

        click(d, R.id.group_name_layout);
        EditGroupInfoActivity edit = next(EditGroupInfoActivity.class);
        // One space counts as empty. The next entry has sixteen characters, which is over the name
        // limit.
        assertEquals("内容不能为空", save(edit, " "));
        assertEquals(d.getString(R.string.group_name_length), save(edit, "一二三四五六七八九十一二三四五六"));
        save(edit, "周末读书会");
        // The new name must reach both the server's group and the detail's title once the edit
        // screen's result is handed back.
        returnResult(d, edit);
        assertEquals("周末读书会", g.name);
        assertEquals("周末读书会", text(d, R.id.talk_detail_name));

        click(d, R.id.talk_detail_introduce_layout);
        edit = next(EditGroupInfoActivity.class);
        save(edit, "每月两本");
        returnResult(d, edit);
        assertEquals("每月两本", g.intro);

        // The avatar: a picture from the album, cropped, then uploaded.
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", pic);
        click(d, R.id.talk_detail_update_avatar_layout);
        // The centre entry of the choice dialog opens the album, and its started picker is
        // answered next.
        ShadowDialog.getLatestDialog().findViewById(R.id.center_layout).performClick();
        ArrayList<PhotoItem> picked = new ArrayList<>();
        picked.add(new PhotoItem(1, pic.getPath(), "crop.jpg", "1"));
        // Each reply answers the next screen started for a result, so the order matters: the
        // album's chosen list under gl_arr, then the cropped path under pic_path.
        reply(d, new Intent().putExtra("gl_arr", picked));
        reply(d, new Intent().putExtra("pic_path", pic.getPath()));
        // The upload finishes later, so the avatar is awaited on the server's group rather than
        // checked at once.
        waitFor(() -> g.avatar != null);
        assertTrue(g.avatar.bytes.length > 0);
    }

    /** Answers the screen d started for a result, as that screen would. */
    private static void reply(Activity d, Intent data) {
        // Each call takes up one pending started-for-result intent; idling the main looper then
        // runs whatever the result handling posted.
        shadowOf(d).receiveResult(shadowOf(d).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ownerAddsAndRemovesMembers() {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group g = group("读书会", me, hong);
        GroupDetailActivity d = openDetail(tabs, g);
        GridView grid = d.findViewById(R.id.participants);
        // The add tile is second to last: with two members the grid has four items, so it sits at
        // position 2.
        tapItem(grid, o -> o == grid.getAdapter().getItem(grid.getAdapter().getCount() - 2));
        AddGroupMemberActivity add = next(AddGroupMemberActivity.class);
        ListView friends = add.findViewById(R.id.pinnedListView);
        // 小红 is in the group already: her row cannot be picked.
        tapItem(friends, o -> ((SelectedFriendEntity) o).friend.cust_id.equals(String.valueOf(hong.id)));
        // Only 小刚 ends up selected, so confirming adds one member and the server's group grows to
        // 3.
        tapItem(friends, o -> ((SelectedFriendEntity) o).friend.cust_id.equals(String.valueOf(gang.id)));
        click(add, R.id.title_right_layout);
        returnResult(d, add);
        assertEquals(3, g.members.size());
        // Three members plus the two tiles make five grid items.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);

        // With five items the delete tile is last, at position 4.
        tapItem(grid, o -> o == grid.getAdapter().getItem(4));
        DeleteGroupMemberActivity del = next(DeleteGroupMemberActivity.class);
        ListView members = del.findViewById(R.id.pinnedListView);
        // Of the three members, only the two besides me are offered for removal.
        waitFor(() -> members.getAdapter().getCount() == 2);
        tapItem(members, o -> ((SelectedFriendEntity) o).friend.nick_name.equals("小红"));
        click(del, R.id.title_right_layout);
        returnResult(d, del);
        assertFalse(g.members.containsKey(hong.id));
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
    }

    @Test
    public void memberQuitsAndOwnerDissolves() throws Exception {
        TabMenuActivity tabs = loginWithFriends();
        // run is owned by 小红 with me as a member, and read is owned by me, so the same exit
        // control quits one group and dissolves the other.
        Store.Group run = group("跑步群", hong, me), read = group("读书会", me, hong);
        // A second client logged in as 小红 posts into both groups so they show in the recent list,
        // and later receives the quit and dissolve notices.
        PeerClient peer = new PeerClient(server);
        peer.login(hong);
        peer.send(2, run.id, 0, J.o("type", 1, "content", "跑步"), null);
        peer.send(2, read.id, 0, J.o("type", 1, "content", "读书"), null);
        ListView recent = tabs.findViewById(R.id.talk_listview);
        waitFor(() -> recent.getAdapter().getCount() == 2);

        GroupDetailActivity d = openDetail(tabs, run);
        click(d, R.id.talk_detail_exit_layout);
        press(d.getString(R.string.yes));
        waitFor(d::isFinishing);
        assertFalse(run.members.containsKey(me.id));
        assertEquals("阿明已退出该群", peer.next(5).content.getString("content"));

        d = openDetail(tabs, read);
        click(d, R.id.talk_detail_exit_layout);
        press(d.getString(R.string.yes));
        waitFor(d::isFinishing);
        // Dissolving removes the group from the server store entirely, not just my membership.
        assertNull(server.store.group(read.id));
        assertEquals(27, peer.next(5).content.getInt("type"));
        peer.close();

        // Both groups must then leave the recent list and My groups.
        waitFor(() -> recent.getAdapter().getCount() == 0);
        ListView mine = myGroups(tabs).findViewById(R.id.listview);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 0);
    }

    @Test
    public void ownerHandsTheGroupToAMember() {
        TabMenuActivity tabs = loginWithFriends();
        // Three members, so two candidates remain once the owner is left out.
        Store.Group g = group("读书会", me, hong, gang);
        GroupDetailActivity d = openDetail(tabs, g);
        click(d, R.id.transfer_group_layout);
        GroupMemberActivity members = next(GroupMemberActivity.class);
        // cust_id is compared here as a number, unlike the string ids in the friend entities.
        tapItem(members.findViewById(R.id.listView), o -> ((GroupMemberEntity) o).cust_id == hong.id);
        press(d.getString(R.string.sure));
        returnResult(d, members);
        assertEquals(hong.id, g.ownerId);
        // After the handover, the detail closes itself.
        assertTrue(d.isFinishing());
    }

    @Test
    public void theOwnerIsNotOfferedAsTheNewOwner() {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group g = group("读书会", me, hong, gang);
        GroupDetailActivity d = openDetail(tabs, g);
        click(d, R.id.transfer_group_layout);
        GroupMemberActivity members = next(GroupMemberActivity.class);
        ListView list = members.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        // Three members minus the owner leaves 2 candidates, and the loop checks that none of them
        // is me.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            assertTrue(((GroupMemberEntity) list.getAdapter().getItem(i)).cust_id != me.id);
        }
    }

    @Test
    public void onlyTheOwnerEditsNameAndIntro() {
        TabMenuActivity tabs = loginWithFriends();
        GroupDetailActivity d = openDetail(tabs, group("跑步群", hong, me));
        assertEquals(View.GONE, d.findViewById(R.id.group_manager_layout).getVisibility());
        click(d, R.id.group_name_layout);
        // A member tapping the name or the intro gets an explaining dialog instead of an edit
        // screen; the last assertion checks that nothing was started.
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(d.getString(R.string.update_group_name_info)));
        click(d, R.id.talk_detail_introduce_layout);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(d.getString(R.string.update_group_intro_info)));
        assertNull(shadowOf(d).getNextStartedActivity());
    }

    @Test
    public void aDissolvedGroupClosesItsDetail() {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group g = group("跑步群", hong, me);
        MessageListActivity chat = openChat(tabs, g);
        // The group is removed from the store after its chat opens, so the detail's fetch finds
        // nothing and must show the deleted-group dialog, then finish once acknowledged.
        server.store.groups.remove(g.id);
        click(chat, R.id.title_right_layout);
        GroupDetailActivity d = next(GroupDetailActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && dialogText(ShadowDialog.getLatestDialog()).contains(d.getString(R.string.group_is_deleted)));
        press(d.getString(R.string.i_got));
        assertTrue(d.isFinishing());
    }
}
