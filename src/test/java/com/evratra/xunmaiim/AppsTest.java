/*
 * Tests the Apps tab's tiles and the sign-on URLs they open, the ZC account form, cleanup of the
 * tab's carousel threads, and binding and unbinding OA and EC accounts from the Me tab. tiles
 * opens the tab afresh and waits for a given tile count. tap finds the first tile of a type,
 * clicks it and returns the Intent it started. Each test seeds bindings and accounts in the stub
 * server's MeApi, then checks them there.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.account.AuthActivity;
import com.evratra.xunmaiim.activity.account.BindingAccountActivity;
import com.evratra.xunmaiim.activity.account.DialogActivity;
import com.evratra.xunmaiim.activity.bi.ZCLoginActivity;
import com.evratra.xunmaiim.activity.company.AllCompanyListActivity;
import com.evratra.xunmaiim.activity.ec.BindEcActivity;
import com.evratra.xunmaiim.fragment.ApplyEntity;
import com.evratra.xunmaiim.fragment.ApplyFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import standin.CompanyApi;
import standin.MeApi;
import standin.Store;

/** The Apps tab and its BI/ZC sign-on; binding and unbinding an OA and an EC account. */
public class AppsTest extends MeJobTest {
    /** Opens the Apps tab of a new start of the app; its tiles once it shows this many. */
    private static GridView tiles(TabMenuActivity tabs, int count) throws Exception {
        // ApplyFragment keeps its view in a static field, which a new process would not have. Its
        // earlier instances' carousel timers still post to that view: it is dropped and made again
        // at once, with nothing run in between.
        shadowOf(Looper.getMainLooper()).idle();
        // The static field is private, so it is reached by reflection and set to null with no
        // instance.
        Field view = ApplyFragment.class.getDeclaredField("view");
        view.setAccessible(true);
        view.set(null, null);
        tabs.findViewById(R.id.tab_apply).performClick();
        // Runs the fragment switch now, so the grid can be looked up on the next line.
        tabs.getSupportFragmentManager().executePendingTransactions();
        GridView grid = tabs.findViewById(R.id.participants);
        // These tests expect 9 tiles for a user with an OA binding and 8 for unbound users.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    /** Taps the tile of this type and returns the page (a web page's URL) it opens. */
    private static Intent tap(GridView grid, int type) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ApplyEntity) grid.getAdapter().getItem(i)).type == type) {
                // performItemClick needs a view, so getView builds one for position i. i is passed
                // as both the position and the id.
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return nextStarted();
            }
        }
        // Reaching here means no tile has this type, which fails the test.
        throw new AssertionError("no tile " + type);
    }

    @Test
    public void staffSeeTheBiTileAndSignOnToBi() throws Exception {
        Store.User u = newUser("13860000001", "secret1", "阿明");
        // This OA binding is what makes the test expect 9 tiles instead of 8.
        meApi().oa.put(u.id, new MeApi.Binding("amin", 1));
        GridView grid = tiles(login("13860000001", "secret1"), 9);
        Intent shop = tap(grid, 1);
        assertEquals(WebViewActivity.class.getName(), shop.getComponent().getClassName());
        // Tile type 1 opens a plain shop page in WebViewActivity.
        assertEquals("http://www.shop.example/", shop.getStringExtra("url"));
        // Tile type 7 opens the BI sign-on URL with the user's token as the ticket.
        assertEquals("http://bi.example/sso?ticket=" + u.token, tap(grid, 7).getStringExtra("url"));
    }

    @Test
    public void zcSignOnAsksForTheAccountOnceAndRefusesAWrongPassword() throws Exception {
        Store.User u = newUser("13860000002", "secret1", "阿明");
        meApi().zcAccounts.put("zc_amin", "zcpass1");
        GridView grid = tiles(login("13860000002", "secret1"), 8);
        // With no saved ZC account, the ZC tile opens the login form instead of a web page.
        Intent login = tap(grid, 9);
        assertEquals(ZCLoginActivity.class.getName(), login.getComponent().getClassName());
        // The form is built from the captured Intent, so it gets the extras the tile sent.
        ZCLoginActivity zc = Robolectric.buildActivity(ZCLoginActivity.class, login).setup().get();
        type(zc, R.id.account_et, "zc_amin");
        type(zc, R.id.pwd_et, "wrong1");
        click(zc, R.id.update_account_btn);
        // The wrong password gives a toast, and the same form is used for the retry.
        waitFor(() -> "账号或密码错误，请重新输入".equals(latestToast()));
        type(zc, R.id.pwd_et, "zcpass1");
        click(zc, R.id.update_account_btn);
        waitFor(zc::isFinishing);
        // After a successful sign-on the form finishes. Tapping the tile again goes straight to
        // the URL with the account and token, so the account is asked for only once.
        assertEquals("http://zc.example/sso?user=zc_amin&ticket=" + u.token, tap(grid, 9).getStringExtra("url"));
    }

    @Test
    public void zcSignOnFormIsFreeAgainWhenTheServerFails() throws Exception {
        newUser("13860000005", "secret1", "阿明");
        // The bind route answers null. The test only checks that the loading view is hidden again
        // afterwards.
        server.route("Xunmai/XMBind/zcBind", r -> null);
        login("13860000005", "secret1");
        ZCLoginActivity zc = Robolectric.buildActivity(ZCLoginActivity.class).setup().get();
        type(zc, R.id.account_et, "zc_amin");
        type(zc, R.id.pwd_et, "zcpass1");
        click(zc, R.id.update_account_btn);
        waitFor(() -> zc.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void theCarouselThreadsEndWhenTheTabsClose() throws Exception {
        newUser("13860000006", "secret1", "阿明");
        submitLogin("13860000006", "secret1");
        ActivityController<TabMenuActivity> tabs = Robolectric.buildActivity(TabMenuActivity.class, nextStarted()).setup();
        // Threads alive before the tab opens are subtracted later, leaving the ones it started.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        tiles(tabs.get(), 8);
        Set<Thread> carousel = new HashSet<>(Thread.getAllStackTraces().keySet());
        carousel.removeAll(before);
        // Keeps threads whose class is nested in ApplyFragment or whose name starts with "Timer-",
        // and expects exactly 2.
        carousel.removeIf(t -> t.getClass().getEnclosingClass() != ApplyFragment.class && !t.getName().startsWith("Timer-"));
        assertEquals(2, carousel.size());
        // Destroying the activity must end both threads, and waitFor polls until neither is alive.
        tabs.pause().stop().destroy();
        waitFor(() -> carousel.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void bindAndUnbindAnOaAndAnEcAccount() throws Exception {
        newUser("13860000003", "secret1", "阿明");
        Store.User boss = newUser("13860000004", "secret1", "老王");
        CompanyApi company = server.module("CompanyApi");
        CompanyApi.Ent ent = company.createEnt(boss, "迅脉科技");
        call(boss, "Organization/Organization/createDepart?entid=" + ent.id + "&departname=tech&pid=0");
        // The first department of the new enterprise is the one the OA form receives below.
        int depart = ent.departs.keySet().iterator().next();
        meApi().ecAccounts.put("ec_amin", new MeApi.EcAccount("ecpass1", 88));

        click(meTab("13860000003", "secret1"), R.id.binding_account_layout);
        BindingAccountActivity bind = next(BindingAccountActivity.class);
        String unbound = bind.getString(R.string.unbinding);
        // Both OA and EC statuses start as the unbound label.
        waitFor(() -> unbound.equals(text(bind, R.id.bind_oa_status_tv)) && unbound.equals(text(bind, R.id.bind_ec_status_tv)));

        click(bind, R.id.bind_oa_item);
        AuthActivity auth = child(bind, AuthActivity.class);
        click(auth, R.id.company_et);
        // The department is supplied as the company list screen's result, with its name and id as
        // extras.
        reply(auth, AllCompanyListActivity.class.getName(), new Intent().putExtra("departName", "tech").putExtra("departId", depart));
        type(auth, R.id.oa_account_et, "amin");
        type(auth, R.id.name_et, "阿明");
        click(auth, R.id.submit_binding_btn);
        // After answer(bind, auth) runs, the OA status is expected to change to "解绑".
        answer(bind, auth);
        waitFor(() -> "解绑".equals(text(bind, R.id.bind_oa_status_tv)));

        click(bind, R.id.bind_ec_item);
        BindEcActivity ec = child(bind, BindEcActivity.class);
        type(ec, R.id.account_et, "ec_amin");
        type(ec, R.id.pwd_et, "wrong1");
        click(ec, R.id.update_account_btn);
        waitFor(() -> "账号或密码错误".equals(latestToast()));
        // The recorded EC bind query must not contain the typed password as plain text.
        assertFalse(meApi().ecBindQuery.contains("wrong1"));
        type(ec, R.id.pwd_et, "ecpass1");
        click(ec, R.id.update_account_btn);
        answer(bind, ec);
        waitFor(() -> "解绑".equals(text(bind, R.id.bind_ec_status_tv)));

        // Each bound item opens a confirmation dialog, and confirming it unbinds that account.
        for (int item : new int[] {R.id.bind_oa_item, R.id.bind_ec_item}) {
            click(bind, item);
            DialogActivity dialog = child(bind, DialogActivity.class);
            click(dialog, R.id.subimt_btn);
            answer(bind, dialog);
        }
        waitFor(() -> unbound.equals(text(bind, R.id.bind_oa_status_tv)) && unbound.equals(text(bind, R.id.bind_ec_status_tv)));
        // The stub ends with no OA and no EC bindings.
        assertEquals(0, meApi().oa.size() + meApi().ec.size());
    }
}
