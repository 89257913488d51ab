/*
 * Checks the Settings screen per account: its sound and notice switches, clearing the file cache
 * and the chat list, the version check and the about page. Accounts log in through meTab, which
 * leaves the me tab shown, and settings opens the Settings screen from there. on reads a switch's
 * state from the drawable its ImageView was created from. Switch changes made under one account
 * are checked again after a second account logs in and out. The version check uses the release set
 * on the test server's me API.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;
import com.evratra.xunmaiim.activity.personl.AboutActivity;
import com.evratra.xunmaiim.activity.personl.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import standin.J;
import standin.Store;

/** The settings switches per account, clearing chats and the cache, the version check, about. */
public class SettingsTest extends MeJobTest {
    /**
     * Clicks the setting row of the me tab, so the tab screen must already show that tab.
     */
    private static SettingActivity settings(TabMenuActivity tabs) {
        click(tabs, R.id.setting_layout);
        return next(SettingActivity.class);
    }

    private static boolean on(Activity a, int id) {
        // A switch counts as on only when its image was created from the toggle-on drawable; any
        // other drawable reads as off.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId() == R.drawable.img_button_toggle_on;
    }

    private static void logOut(SettingActivity settings) {
        click(settings, R.id.setting_exit_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_more_one_btn1).performClick();
        next(LoginActivity.class);
    }

    @Test
    public void switchesAreKeptPerAccount() {
        newUser("13830000001", "secret1", "阿明");
        newUser("13830000002", "secret1", "小红");
        SettingActivity a = settings(meTab("13830000001", "secret1"));
        // The defaults for a new account: voice on, shake off, lock screen on.
        assertTrue(on(a, R.id.voice_btn) && !on(a, R.id.shake_btn) && on(a, R.id.lockscreen_btn));
        click(a, R.id.voice_btn);
        // With voice turned off, the lock-screen row still shows.
        assertEquals(View.VISIBLE, a.findViewById(R.id.lockscreen_layout).getVisibility());
        click(a, R.id.shake_btn);
        click(a, R.id.lockscreen_btn);
        click(a, R.id.new_msg_notic_btn);
        // Once new-message notices are off, the voice row is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.voice_layout).getVisibility());
        logOut(a);

        SettingActivity b = settings(meTab("13830000002", "secret1"));
        // The second account still sees the defaults, so the first account's changes were not kept
        // globally.
        assertTrue(on(b, R.id.new_msg_notic_btn) && on(b, R.id.voice_btn) && !on(b, R.id.shake_btn) && on(b, R.id.lockscreen_btn));
        logOut(b);

        SettingActivity again = settings(meTab("13830000001", "secret1"));
        // Back on the first account, its own four changes come back, and the voice row is hidden
        // again.
        assertFalse(on(again, R.id.new_msg_notic_btn) || on(again, R.id.voice_btn) || on(again, R.id.lockscreen_btn));
        assertTrue(on(again, R.id.shake_btn));
        assertEquals(View.GONE, again.findViewById(R.id.voice_layout).getVisibility());
    }

    @Test
    public void clearingChatHistoryAndTheCache() throws Exception {
        Store.User me = newUser("13830000003", "secret1", "阿明");
        Store.User friend = newUser("13830000004", "secret1", "阿强");
        server.store.befriend(me.id, friend.id);
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        // 3 × 1024 × 1024 bytes is 3 MB, so the cache size shown must read at least 3 before
        // clearing.
        Files.write(junk.toPath(), new byte[3 * 1024 * 1024]);
        try (PeerClient peer = new PeerClient(server)) {
            assertEquals(200, peer.login(friend));
            TabMenuActivity tabs = login("13830000003", "secret1");
            waitFor(() -> server.chat.isOnline(me.id));
            assertEquals(200, peer.sendText(me.id, "在吗"));
            ListView chats = tabs.findViewById(R.id.talk_listview);
            waitFor(() -> chats.getAdapter().getCount() == 1);

            click(tabs, R.id.tab_me);
            SettingActivity s = settings(tabs);
            // The cache size text ends in "MB"; it is stripped so the number can be parsed.
            assertTrue(Double.parseDouble(text(s, R.id.cache_size).replace("MB", "")) >= 3);
            click(s, R.id.setting_clear_cache_layout);
            press(s.getString(R.string.clear));
            assertEquals(s.getString(R.string.delete_completed), latestToast());
            // After clearing, the junk file is gone and the size falls under 1 MB.
            assertTrue(Double.parseDouble(text(s, R.id.cache_size).replace("MB", "")) < 1);
            assertFalse(junk.exists());

            click(s, R.id.setting_clear_msg_layout);
            press(s.getString(R.string.clear));
            // Clearing the chat history empties the conversation list on the tab screen, which was
            // showing the friend's one chat.
            waitFor(() -> chats.getAdapter().getCount() == 0);
        }
    }

    @Test
    public void versionCheckSaysWhatTheServerHasAndAboutShowsMine() {
        newUser("13830000005", "secret1", "阿明");
        TabMenuActivity tabs = meTab("13830000005", "secret1");
        click(tabs, R.id.update_version);
        waitFor(() -> "当前已是最新版本".equals(latestToast()));

        // With a release of versioncode 2 on the server, the next check offers an update instead
        // of the up-to-date toast.
        meApi().release = J.o("versioncode", 2, "versionname", "1.1", "url", "http://app.example/xm.apk", "content", "修复已知问题");
        click(tabs, R.id.update_version);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText(ShadowDialog.getLatestDialog()).contains("发现新版本 1.1"));
        press("立即更新");
        // Choosing the update starts a VIEW intent for the release's download URL.
        Intent download = nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(Uri.parse("http://app.example/xm.apk"), download.getData());
        // The Settings screen then marks that a newer version exists.
        assertEquals(View.VISIBLE, settings(tabs).findViewById(R.id.has_new_version).getVisibility());

        click(tabs, R.id.about);
        // The about page shows the app's own version, not the server's 1.1.
        assertEquals("版本 1.0", text(next(AboutActivity.class), R.id.about_version_tv));
    }
}
