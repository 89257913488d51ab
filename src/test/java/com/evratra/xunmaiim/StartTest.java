/*
 * Checks the app's start: the first launch shows a three-page intro, and skipping it leads to the
 * login screen. A later launch goes straight to the login screen. With a saved login, a launch
 * opens the tab screen. When the saved key time is old, that launch also sends a new 16-character
 * key to the server account.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.WelcomeActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.Store;

/** The start of the app. */
public class StartTest extends JobTest {
    @Test
    public void firstStartShowsThreePageIntroThenLogin() {
        // The first launch of a fresh install opens the intro.
        launch();
        WelcomeActivity welcome = next(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        click(welcome, R.id.skip);
        next(LoginActivity.class);
        // Skipping closes the intro, so Back cannot return to it.
        assertTrue(welcome.isFinishing());

        // The second launch no longer shows the intro.
        launch();
        next(LoginActivity.class);
    }

    @Test
    public void savedLoginChecksTheKeyAndOpensTheTabs() {
        Store.User u = newUser("13900000001", "secret1", "a");
        login("13900000001", "secret1");
        String key = u.aesKey;
        // A later start with the saved login, the key 11 days old: a new key is forwarded.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("oldTime", String.valueOf(System.currentTimeMillis() - 11L * 24 * 3600 * 1000)).commit();
        // 11 × 24 × 3600 × 1000 = 950,400,000 ms, so the saved key time is eleven days before now
        // when the app starts again.
        launch();
        next(TabMenuActivity.class);
        // The key on the server account changes after the launch; the new one is 16 characters
        // long and differs from the old.
        waitFor(() -> !u.aesKey.equals(key));
        assertEquals(16, u.aesKey.length());
        assertNotEquals(key, u.aesKey);
    }
}
