package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicHomeActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** The moments feed, likes, comments, deleting. */
public class MomentsTest extends MomentsJobTest {
    private Store.User me, friend;

    /** Logs in as me (a friend of 阿友) and opens the feed. */
    private DynamicHomeActivity feed() {
        // users() must have run first, since it creates the account this logs in as.
        return openFeed(login("13900000001", "secret1"));
    }

    private void users() {
        me = newUser("13900000001", "secret1", "我");
        friend = newUser("13900000002", "secret1", "阿友");
        server.store.befriend(me.id, friend.id);
    }

    private static String text(View row) {
        return text(row, R.id.send_head_tv);
    }

    @Test
    public void browseRefreshAndLoadTheNextPage() throws Exception {
        users();
        for (int i = 1; i <= 13; i++) {
            postAs(friend, "第" + i + "条");
        }
        TabMenuActivity tabs = login("13900000001", "secret1");
        click(tabs, R.id.tab_square);
        ListView square = tabs.findViewById(R.id.listview_dynamic);
        // Thirteen moments show as 12 rows on the square tab, the newest first.
        waitFor(() -> rows(square) == 12);
        assertEquals("第13条", text(row(square, 0)));
        ListView list = openFeed(tabs).findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(list) == 12);
        assertEquals("第13条", text(row(list, 0)));
        // The footer loads the second page, which adds the oldest moment as row 12.
        footer(list).performClick();
        waitFor(() -> rows(list) == 13);
        assertEquals("第1条", text(row(list, 12)));

        postAs(friend, "新的一条");
        // A downward drag at x=100 from y=100 to 500 pulls to refresh, which reloads only the
        // first page: 12 rows headed by the new moment.
        drag(list::dispatchTouchEvent, new int[] {100, 100, 100, 100}, new int[] {100, 200, 500, 500});
        waitFor(() -> rows(list) == 12 && text(row(list, 0)).equals("新的一条"));
        footer(list).performClick();
        waitFor(() -> rows(list) == 14);
        // With all 14 loaded, one more footer tap hides the footer's first child and adds no row.
        footer(list).performClick();
        waitFor(() -> ((ViewGroup) footer(list)).getChildAt(0).getVisibility() == View.GONE);
        assertEquals(14, rows(list));
    }

    @Test
    public void likeAndUnlike() throws Exception {
        users();
        String id = postAs(friend, "看风景");
        ListView list = feed().findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(list) == 1);
        View row = row(list, 0);
        // The same button likes and then unlikes; each tap is checked in the row and in the
        // server's praiselist.
        row.findViewById(R.id.praise_btn_new).performClick();
        waitFor(() -> row.findViewById(R.id.praise_ll).getVisibility() == View.VISIBLE);
        assertEquals("我", text(row, R.id.praise_tv));
        assertEquals(1, as(friend, "Dynamic/Dynamic/getDynamicDetail?dynamicid=" + id).getJSONObject("data")
                .getJSONArray("praiselist").length());
        row.findViewById(R.id.praise_btn_new).performClick();
        waitFor(() -> row.findViewById(R.id.praise_ll).getVisibility() == View.GONE);
        assertEquals(0, as(friend, "Dynamic/Dynamic/getDynamicDetail?dynamicid=" + id).getJSONObject("data")
                .getJSONArray("praiselist").length());
    }

    @Test
    public void likeFromTheSquaresCommentPopup() throws Exception {
        users();
        String id = postAs(friend, "看风景");
        TabMenuActivity tabs = login("13900000001", "secret1");
        click(tabs, R.id.tab_square);
        ListView square = tabs.findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(square) == 1);
        View row = row(square, 0);
        // The comments button on the square opens a popup, and its praise button likes the moment.
        row.findViewById(R.id.to_comments_btn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(R.id.praise_btn).performClick();
        waitFor(() -> row.findViewById(R.id.praise_ll).getVisibility() == View.VISIBLE);
        JSONObject m = as(friend, "Dynamic/Dynamic/getDynamicDetail?dynamicid=" + id).getJSONObject("data");
        assertEquals(1, m.getJSONArray("praiselist").length());
    }

    @Test
    public void commentReplyAndDeleteMyReply() throws Exception {
        users();
        String id = postAs(friend, "看风景");
        as(friend, "Dynamic/Dynamic/addReply?pcustid=0&content=hello&dynamicid=" + id);
        DynamicHomeActivity feed = feed();
        ListView list = feed.findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(list) == 1);
        View row = row(list, 0);
        row.findViewById(R.id.comments_btn_new).performClick();
        // A blank comment and one of 601 characters are both refused with a toast; 600 is the
        // limit.
        type(feed, R.id.editText, "   ");
        click(feed, R.id.send_btn);
        assertEquals("评论内容不能为空", latestToast());
        type(feed, R.id.editText, "长".repeat(601));
        click(feed, R.id.send_btn);
        assertEquals("评论不能超过600字", latestToast());
        type(feed, R.id.editText, "真美");
        click(feed, R.id.send_btn);
        waitFor(() -> "评论成功".equals(latestToast()));
        // Reply 0 is the friend's hello, so my comment is reply 1.
        assertEquals("我: 真美", replyLine(row, 1));

        // Tapping the friend's reply makes the next comment a reply to him, as the input hint
        // shows.
        tapReply(row, 0);
        assertEquals("回复阿友:", ((TextView) feed.findViewById(R.id.editText)).getHint().toString());
        type(feed, R.id.editText, "谢谢");
        click(feed, R.id.send_btn);
        waitFor(() -> ((ViewGroup) row.findViewById(R.id.reply_content)).getChildCount() == 3);
        assertEquals("我 回复 阿友: 谢谢", replyLine(row, 2));

        // Tapping my own reply offers to delete it instead; after confirming, the server keeps the
        // hello and my reply to the friend.
        tapReply(row, 1);
        press("确定");
        waitFor(() -> "删除成功".equals(latestToast()));
        JSONObject m = as(friend, "Dynamic/Dynamic/getDynamicDetail?dynamicid=" + id).getJSONObject("data");
        assertEquals(2, m.getJSONArray("replylist").length());
        // The second remaining entry is my reply, addressed to the friend through pcustid.
        assertEquals(String.valueOf(friend.id), m.getJSONArray("replylist").getJSONObject(1).getString("pcustid"));
    }

    @Test
    public void deleteMyMoment() throws Exception {
        users();
        postAs(friend, "朋友的");
        postAs(me, "我的");
        ListView list = feed().findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(list) == 2);
        // Only my moment, posted last and so on top, shows a delete link; the friend's row 1 hides
        // it.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.del_tv).getVisibility());
        row(list, 0).findViewById(R.id.del_tv).performClick();
        press("确定");
        waitFor(() -> rows(list) == 1);
        assertEquals("删除成功", latestToast());
        assertEquals("朋友的", text(row(list, 0)));
        // The server's list then holds only the friend's moment.
        assertEquals(1, as(me, "Dynamic/Dynamic/getDynamicList?pageIndex=1&pageSize=12").getJSONArray("data").length());
    }
}
