/*
 * Runs wallet flows through the app against the test server's wallet module: the balance and bill
 * tabs, a recharge through the Alipay SDK's pay task, and binding an Alipay account, then
 * withdrawing to it and unbinding it. Money is held in cents on the server account, so 5000 shows
 * as 50.00. payer creates the account with a starting balance and a pay password. The bill helpers
 * read the rows of a bill tab's fragment and report -1 while its list is not ready.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTaskTestAccess;
import com.evratra.xunmaiim.activity.redenvelopes.red.AddAccountActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.BindAlipayAccountActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.FillMoneyActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.FillMoneyDetailActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.MoneyGetoutActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.MyWalletActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.RedDetailActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.WithdrawDetailActivity;

import org.junit.Test;

import standin.Store;
import standin.WalletApi;

/** Balance and bills, pay password, recharge, Alipay account and withdrawal. */
public class WalletTest extends RedJobTest {
    /** The bill rows of a tab once they have come, else -1. */
    private static ListView bills(RedDetailActivity detail, int tab) {
        // Asks the pager's adapter for the tab's fragment. A fragment whose view is not made yet
        // gives null here.
        ViewPager pager = detail.findViewById(R.id.redmingxi_viewpager);
        android.view.View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page == null ? null : page.findViewById(R.id.all_red_listview);
    }

    private static int count(RedDetailActivity detail, int tab) {
        ListView list = bills(detail, tab);
        // Returns -1 while the list or its adapter is missing, so a waitFor on a count keeps
        // polling instead of failing.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String row(ListView list, int i) {
        // Renders row i through the adapter and reads its amount text.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_number)).getText().toString();
    }

    @Test
    public void walletShowsTheBalanceAndTheBillsByKind() {
        Store.User me = payer("13500000001", "小红", 0, null);
        // In cents, a 5000 recharge minus 1200 sent leaves 3800, shown as "¥ 38.00".
        wallet().move(me, 5000, WalletApi.RECHARGE, "支付宝充值");
        wallet().move(me, 1200, WalletApi.SENT, "发出红包");
        MyWalletActivity home = openWallet(login("13500000001", "secret1"));
        waitFor(() -> "¥ 38.00".equals(text(home, R.id.my_all_money)));
        click(home, R.id.my_wallet_view_detail);
        RedDetailActivity detail = next(RedDetailActivity.class);
        // Tab 0 lists both bills; tab 1 holds only the income and tab 2 only the spending.
        waitFor(() -> count(detail, 0) == 2);
        click(detail, R.id.btn_red_shouru);
        waitFor(() -> count(detail, 1) == 1);
        assertEquals("+50.00", row(bills(detail, 1), 0));
        click(detail, R.id.btn_red_zhichu);
        waitFor(() -> count(detail, 2) == 1);
        assertEquals("-12.00", row(bills(detail, 2), 0));
    }

    @Test
    public void rechargeFailsUnpaidAndRaisesTheBalanceOncePaid() {
        Store.User me = payer("13500000021", "小红", 0, "111111");
        MyWalletActivity home = openWallet(login("13500000021", "secret1"));
        click(home, R.id.my_money_int);
        FillMoneyActivity fill = next(FillMoneyActivity.class);
        type(fill, R.id.recharge_money, "20");
        click(fill, R.id.recharge_btn_true);
        // Chooses Alipay in the payment dialog. The pay task is not marked paid yet, so the
        // recharge fails and the balance stays at 0.
        clickIn(dialog(), R.id.change_to_zhifubao);
        waitFor(() -> "充值失败".equals(latestToast()));
        assertEquals(0, me.balance);

        // From here the SDK pay task reports a payment, so the same steps succeed.
        PayTaskTestAccess.setPaid(true);
        click(fill, R.id.recharge_btn_true);
        clickIn(dialog(), R.id.change_to_zhifubao);
        FillMoneyDetailActivity done = next(FillMoneyDetailActivity.class);
        // 20 yuan is 2000 cents on the server account.
        assertEquals(2000, me.balance);
        click(done, R.id.finish_btn);
        back(fill, done);
        back(home, fill);
        // Going back to the wallet home reloads the balance, now 20.00.
        waitFor(() -> "¥ 20.00".equals(text(home, R.id.my_all_money)));
    }

    @Test
    public void bindAnAccountWithdrawToItAndUnbind() {
        // Starts with 10000 cents, that is 100 yuan, and pay password 111111.
        Store.User me = payer("13500000031", "小红", 10000, "111111");
        MyWalletActivity home = openWallet(login("13500000031", "secret1"));
        click(home, R.id.my_money_out);
        MoneyGetoutActivity out = next(MoneyGetoutActivity.class);
        click(out, R.id.zhifubao_account);
        AddAccountActivity accounts = next(AddAccountActivity.class);
        click(accounts, R.id.add_alipay_account);
        BindAlipayAccountActivity bind = next(BindAlipayAccountActivity.class);
        type(bind, R.id.edit_alipay_account, "alipay@example.com");
        click(bind, R.id.btn_bind_comfirm);
        // Binding asks for the pay password; once it is entered, the bind screen closes.
        pay("111111");
        waitFor(bind::isFinishing);
        back(accounts, bind);
        ListView list = accounts.findViewById(R.id.add_account_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Picking the new account fills it in as the withdrawal target.
        shadowOf(list).performItemClick(0);
        back(out, accounts);
        assertEquals("alipay@example.com", text(out, R.id.zhifubao_account));

        type(out, R.id.withdraw_money, "30");
        click(out, R.id.sure_withdraw_btn_true);
        // 30 is below the 50-yuan minimum, so the withdrawal is refused with a toast.
        assertEquals("提现最低金额50元", latestToast());
        type(out, R.id.withdraw_money, "150");
        // 150 is more than the 100 balance: the warning shows and the confirm button is hidden.
        assertEquals(View.VISIBLE, out.findViewById(R.id.money_is_more).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.sure_withdraw_btn_true).getVisibility());
        type(out, R.id.withdraw_money, "60");
        click(out, R.id.sure_withdraw_btn_true);
        pay("111111");
        next(WithdrawDetailActivity.class);
        // Withdrawing 60 yuan takes 6000 cents, leaving 4000.
        assertEquals(4000, me.balance);

        click(out, R.id.zhifubao_account);
        AddAccountActivity again = next(AddAccountActivity.class);
        ListView mine = again.findViewById(R.id.add_account_list);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 1);
        // Each row's delete icon is reached through a row view made by the adapter; the deletion
        // is confirmed in a dialog.
        mine.getAdapter().getView(0, null, mine).findViewById(R.id.alipay_delete).performClick();
        clickText(dialog(), again.getString(R.string.sure));
        waitFor(() -> mine.getAdapter().getCount() == 0);
    }

    @Test
    public void anAmountTypedFromTheDecimalPointIsChecked() {
        payer("13500000041", "小红", 10000, "111111");
        MyWalletActivity home = openWallet(login("13500000041", "secret1"));
        click(home, R.id.my_money_out);
        MoneyGetoutActivity out = next(MoneyGetoutActivity.class);
        // The amount is typed from its decimal point, first "." alone and then ".5".
        type(out, R.id.withdraw_money, ".");
        type(out, R.id.withdraw_money, ".5");
        // 0.5 is under the 100 balance, so the balance line stays and the over-balance warning
        // stays hidden.
        assertEquals(View.VISIBLE, out.findViewById(R.id.my_all_money).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.money_is_more).getVisibility());
    }
}
