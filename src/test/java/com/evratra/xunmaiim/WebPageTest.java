/*
 * Opens a web page from Settings and uses the four rows of its menu on the page's link: copy,
 * collect, share to moments and send to a friend. Each result is checked in its own place: the
 * clipboard, the server's favorites module, the moments API and the friend's client. A message
 * from the friend first puts a chat into the list, so the chat picker has a chat to choose. menu
 * finds a row by its text and fails the test when no row matches.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.personl.SettingActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PickTalkActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.FavoriteApi;
import standin.Store;

/** The web page screen's menu: forward the link to a chat, post it as a moment, collect it, copy it. */
public class WebPageTest extends MeJobTest {
    /** Opens the page's menu and taps the row with this text. */
    private static void menu(WebViewActivity web, String row) {
        // The title bar's right button opens the menu dialog; its rows are the children of the
        // first view inside the dialog's content.
        click(web, R.id.title_right_layout);
        ViewGroup rows = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (row.contentEquals(((TextView) rows.getChildAt(i)).getText())) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        // No row carried the text, so the test fails with that text named.
        throw new AssertionError("no row " + row);
    }

    @Test
    public void theLinkIsCopiedCollectedPostedAndForwarded() throws Exception {
        Store.User me = newUser("13870000001", "secret1", "阿明");
        Store.User friend = newUser("13870000002", "secret1", "阿强");
        server.store.befriend(me.id, friend.id);
        try (PeerClient peer = new PeerClient(server)) {
            assertEquals(200, peer.login(friend));
            TabMenuActivity tabs = login("13870000001", "secret1");
            waitFor(() -> server.chat.isOnline(me.id));
            assertEquals(200, peer.sendText(me.id, "在吗"));
            // The friend's message gives the user a chat, so the forward step has one to pick.
            waitFor(() -> ((ListView) tabs.findViewById(R.id.talk_listview)).getAdapter().getCount() == 1);
            click(tabs, R.id.tab_me);
            click(tabs, R.id.setting_layout);
            // This row opens the web screen on the about-us page under the first base URL.
            click(next(SettingActivity.class), R.id.setting_check_new_version);
            WebViewActivity web = next(WebViewActivity.class);
            String url = APIConfiguration.getBaseUrlOne() + "aboutus.html";

            menu(web, "复制链接");
            ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());

            menu(web, "收藏");
            waitFor(() -> favourites(me) > 0);
            FavoriteApi.Entry kept = ((FavoriteApi) server.module("FavoriteApi")).mine.get(me.id).get(0);
            assertTrue(kept.content.contains(url));

            menu(web, "分享到动态");
            waitFor(() -> "发布成功".equals(latestToast()));
            // The server answers in JSON that escapes "/" as "\/", so the link is searched for in
            // that form.
            assertTrue(call(me, "Dynamic/Dynamic/getDynamicByCust?custid=" + me.id).contains(url.replace("/", "\\/")));

            menu(web, "发送给朋友");
            PickTalkActivity pick = next(PickTalkActivity.class);
            ListView chats = pick.findViewById(R.id.pick_talk_list);
            waitFor(() -> chats.getAdapter().getCount() == 2);
            tapRow(chats, 1);
            click(pick, R.id.title_right_layout);
            MessageListActivity chat = next(MessageListActivity.class);
            press(chat.getString(R.string.sure));
            PeerClient.Frame got = peer.next(5);
            // A type-40 frame is taken as the moment notice and skipped, so that the next frame is
            // checked.
            if (got.content.getInt("type") == 40) {
                got = peer.next(5); // the friend first hears of my new moment
            }
            // a link (51), or a link card (88) once the chat has fetched the page's details
            int type = got.content.getInt("type");
            // The link has to arrive as either type, and its escaped URL has to be in the content.
            assertTrue(type == 51 || type == 88);
            assertTrue(got.content.toString().contains(url.replace("/", "\\/")));
        }
    }

    /**
     * Counts the user's favorites while holding the module's monitor, and gives 0 when the user
     * has no entry yet.
     */
    private int favourites(Store.User me) {
        FavoriteApi favourites = server.module("FavoriteApi");
        synchronized (favourites) {
            return favourites.mine.containsKey(me.id) ? favourites.mine.get(me.id).size() : 0;
        }
    }
}
