/*
 * Logs in, then clicks each bottom tab in turn and checks which fragment is visible and that the
 * chat list is hidden. Clicking the talk tab then shows the chat list again.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.fragment.ApplyFragment;
import com.evratra.xunmaiim.fragment.ContactsFragment;
import com.evratra.xunmaiim.fragment.MyFragment;
import com.evratra.xunmaiim.fragment.SquareFragment;

import org.junit.Test;

/** The main tabs show their screens. */
public class TabsTest extends JobTest {
    @Test
    public void eachTabShowsItsScreen() {
        newUser("13600000001", "secret1", "阿明");
        TabMenuActivity tabs = login("13600000001", "secret1");
        // Right after login, the chat list is the screen shown.
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.talk_layout).getVisibility());
        int[] ids = {R.id.tab_contacts, R.id.tab_square, R.id.tab_apply, R.id.tab_me};
        Class<?>[] screens = {ContactsFragment.class, SquareFragment.class, ApplyFragment.class, MyFragment.class};
        for (int i = 0; i < ids.length; i++) {
            click(tabs, ids[i]);
            Fragment shown = null;
            // Keeps the last visible fragment the manager holds; if none is visible, shown stays
            // null and isInstance below fails.
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (f.isVisible()) {
                    shown = f;
                }
            }
            assertTrue(screens[i].isInstance(shown));
            assertEquals(View.GONE, tabs.findViewById(R.id.talk_layout).getVisibility());
        }
        // Going back to the talk tab shows the chat list layout again.
        click(tabs, R.id.tab_talk);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.talk_layout).getVisibility());
    }
}
