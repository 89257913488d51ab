package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.evratra.xunmaiim.activity.WelcomeActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;

import org.junit.Test;

/** A1: the start of the app. */
public class StartTest extends JobTest {
    @Test
    public void firstStartShowsThreePageIntroThenLogin() {
        launch();
        WelcomeActivity welcome = next(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        click(welcome, R.id.skip);
        next(LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }
}
