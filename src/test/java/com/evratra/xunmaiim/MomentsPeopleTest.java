/*
 * Drives the moments screens on a logged-in device while a second account acts through the
 * server's HTTP API with its own token, then checks what the screens show. The first test reaches
 * a friend's own moment list by tapping a nick in the feed, and reaches my own list by dragging up
 * on my home page. The second test has the friend like my moment so the unread banner appears,
 * then follows the banner into the interaction history and from there into the single moment. Its
 * last part adds replies until the history needs a second page.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicDetailActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicHistoryActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicHomeActivity;
import com.evratra.xunmaiim.activity.dynamic.HomepageDynamicActivity;
import com.evratra.xunmaiim.activity.dynamic.PersonalDynamicActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;

import org.junit.Test;

import standin.Store;

/** A person's moments, my home page moments; the interaction history. */
public class MomentsPeopleTest extends MomentsJobTest {
    @Test
    public void aPersonsMomentsAndMyHomePageMoments() throws Exception {
        // Three moments exist before login, one of mine and two of the friend's, so the feed of
        // two friends must show all 3 rows.
        Store.User me = newUser("13900000021", "secret1", "我");
        Store.User friend = newUser("13900000022", "secret1", "阿友");
        server.store.befriend(me.id, friend.id);
        postAs(me, "我的一条");
        postAs(friend, "他的一条");
        postAs(friend, "他的两条");
        TabMenuActivity tabs = login("13900000021", "secret1");
        DynamicHomeActivity feed = openFeed(tabs);
        ListView list = feed.findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(list) == 3);
        // Row 0 is the friend's newest moment, posted last, so tapping its nick opens his own
        // moment list.
        row(list, 0).findViewById(R.id.send_nick_tv).performClick();
        PersonalDynamicActivity his = next(PersonalDynamicActivity.class);
        ListView hisList = his.findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(hisList) == 2);
        waitFor(() -> "阿友".equals(text(his, R.id.nick_tv)));
        // Only his 2 moments appear on his page, and row 1 is the older one, so that list also
        // runs newest first.
        assertEquals("他的一条", text(row(hisList, 1), R.id.send_head_tv));

        click(tabs, R.id.tab_me);
        // The click repeats on every poll until the tab records a started activity, which next()
        // then brings up.
        waitFor(() -> {
            tabs.findViewById(R.id.icon_my_homepage).performClick();
            return shadowOf(tabs).peekNextStartedActivity() != null;
        });
        MyHomePageNewActivity home = next(MyHomePageNewActivity.class);
        // An upward drag at x=160 from y=400 through 300 to 200 (down, move, up) on the home page
        // opens my own moment list.
        drag(home::onTouchEvent, new int[] {160, 160, 160}, new int[] {400, 300, 200});
        HomepageDynamicActivity mine = next(HomepageDynamicActivity.class);
        ListView myList = mine.findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(myList) == 1);
        assertEquals("我的一条", text(row(myList, 0), R.id.send_head_tv));
    }

    @Test
    public void anotherAccountsLikeRaisesTheBannerAndTheHistoryOpensTheDetail() throws Exception {
        Store.User me = newUser("13900000023", "secret1", "我");
        Store.User friend = newUser("13900000024", "secret1", "阿友");
        server.store.befriend(me.id, friend.id);
        String id = postAs(me, "我的一条");
        DynamicHomeActivity feed = openFeed(login("13900000023", "secret1"));
        // The friend's like is only sent once the server's chat side has me online, so the notice
        // has a connection to arrive on.
        waitFor(() -> server.chat.isOnline(me.id));
        View banner = feed.findViewById(R.id.not_read_messages_layout);
        assertEquals(View.GONE, banner.getVisibility());

        // op=1 on praise is the friend liking my moment with his token; the banner should then
        // count 1 new message.
        as(friend, "Dynamic/Dynamic/praise?op=1&dynamicid=" + id);
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("1条新消息", text(feed, R.id.not_read_message_tv));
        banner.performClick();
        DynamicHistoryActivity history = next(DynamicHistoryActivity.class);
        ListView list = history.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && rows(list) == 1);
        View row = row(list, 0);
        assertEquals("阿友", text(row, R.id.reply_name_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.reply_like_iv).getVisibility());
        // Opening the history leaves the stored unread moment count at 0.
        assertEquals(0, QYXApplication.config.getDynamicUnreadMsgCount());

        // The history entry opens the moment it refers to, and that moment's likes name the
        // friend.
        list.performItemClick(row, 0, 0);
        DynamicDetailActivity detail = next(DynamicDetailActivity.class);
        ListView one = detail.findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(one) == 1);
        assertEquals("阿友", text(row(one, 0), R.id.praise_tv));

        // 13 replies more make 14 entries: two pages of the history.
        for (int i = 0; i < 13; i++) {
            // Each reply is a top-level comment (pcustid=0) by the friend, numbered 0 to 12 in its
            // content.
            as(friend, "Dynamic/Dynamic/addReply?pcustid=0&dynamicid=" + id + "&content=" + i);
        }
        banner.performClick();
        DynamicHistoryActivity all = next(DynamicHistoryActivity.class);
        ListView pages = all.findViewById(R.id.listview);
        // Like plus 13 replies make 14 entries: 12 fill the first page, and the load-more layout
        // brings in the other 2.
        waitFor(() -> pages.getAdapter() != null && rows(pages) == 12);
        click(all, R.id.add_more_layout);
        // Waiting for more than 12 rather than exactly 14 lets the assertion below report a wrong
        // count instead of timing out.
        waitFor(() -> rows(pages) > 12);
        assertEquals(14, rows(pages));
    }
}
