/*
 * Adds two group files over HTTP, one from 小红 and one from me, then opens the group's files from
 * its detail. It checks the rows' order, names and senders, and that only my own file can be
 * deleted. sent stores the bytes on the server first and then calls the groupFileAdd endpoint with
 * the sender's own id and token.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.account.CollectActivity;

import org.junit.Test;

import java.net.URL;

import standin.Store;

/** A group's files, from its detail; only the member who sent a file may delete it. */
public class GroupFilesTest extends GroupJobTest {
    /** What a member's app reports after sending a file into the group. */
    private void sent(Store.User u, Store.Group g, String name, int size) throws Exception {
        // The file is saved under the sender's id and reported with that sender's token, so the
        // list names that member as its sender.
        Store.StoredFile f = server.store.saveFile(name, new byte[size], u.id);
        new URL(server.baseUrl() + "Favorite/Favorite/groupFileAdd?fileid=" + f.id + "&filehash=" + f.hash
                + "&chatid=" + g.id + "&moduleid=103&fcustid=" + u.id + "&_custid=" + u.id + "&_token=" + u.token)
                .openStream().close();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    @Test
    public void aGroupsFilesFromItsDetailOnlyTheSenderDeletes() throws Exception {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group g = group("项目群", me, hong, gang);
        sent(hong, g, "1700000000001.pdf", 100);
        sent(me, g, "1700000000002.xlsx", 3000);
        click(openDetail(tabs, g), R.id.talk_group_layout);
        CollectActivity files = next(CollectActivity.class);
        // The screen that shows favorites is titled for group files here.
        assertEquals("群文件", text(files, R.id.title_textview));
        ListView list = files.findViewById(R.id.listview_collect);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Newest first: my later file is row 0, and 小红's is row 1.
        assertEquals("阿明", text(list, 0, R.id.file_send_person));
        assertEquals("1700000000001.pdf", text(list, 1, R.id.item_file_name));
        assertEquals("小红", text(list, 1, R.id.file_send_person));

        row(list, 1).findViewById(R.id.delete_collect).performClick();
        press("是");
        // Deleting 小红's file is refused with a toast, and both rows stay.
        waitFor(() -> "非本人发文件，不可删除".equals(latestToast()));
        assertEquals(2, list.getAdapter().getCount());

        row(list, 0).findViewById(R.id.delete_collect).performClick();
        press("是");
        // My own file goes, which leaves only 小红's.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("小红", text(list, 0, R.id.file_send_person));
    }
}
