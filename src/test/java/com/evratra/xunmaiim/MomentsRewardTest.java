/*
 * Rewards a friend's moment from my wallet and checks both balances, the reward tags in the row
 * and the reward dialog. feed() has to run first in each test: it creates both accounts as
 * friends, gives me a balance of 1000 and a pay password, posts the friend's moments and opens my
 * feed. reward() then walks two dialogs in order, the amount and message dialog and then the pay
 * password dialog. A wrong password must leave my balance and the row unchanged.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.dynamic.DynamicHomeActivity;
import com.evratra.xunmaiim.views.flowUtils.FlowTagLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.Store;

/** Reward a moment from the wallet with the pay password; see who rewarded. */
public class MomentsRewardTest extends MomentsJobTest {
    private Store.User me, friend;

    /** Opens the reward dialog on the friend's moment, writes a word, sends and pays; returns the amount. */
    private String reward(View row, String payPassword) {
        row.findViewById(R.id.reward_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        String amount = ((TextView) d.findViewById(R.id.reward_send_amount)).getText().toString().substring(1);
        // The shown amount starts with a currency sign, dropped by substring(1), and must be one
        // of the RewardAmount values.
        assertTrue(Arrays.asList(row.getResources().getStringArray(R.array.RewardAmount)).contains(amount));
        ((EditText) d.findViewById(R.id.reward_edit_text)).setText("赞一个");
        d.findViewById(R.id.reward_send_btn).performClick();
        // Sending the reward dialog brings up a second, showing dialog for the pay password.
        waitFor(() -> ShadowDialog.getLatestDialog() != d && ShadowDialog.getLatestDialog().isShowing());
        Dialog pay = ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) pay.findViewById(R.id.pay_password_edit)).getChildAt(1)).setText(payPassword);
        pay.findViewById(R.id.pay_password_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return amount;
    }

    /** The feed with the friend's moment on top, after as many earlier moments of his. */
    private ListView feed(int earlier) throws Exception {
        me = newUser("13900000031", "secret1", "我");
        friend = newUser("13900000032", "secret1", "阿友");
        server.store.befriend(me.id, friend.id);
        // Balances are in fen, so 1000 here is ten yuan.
        me.balance = 1000;
        me.payPassword = "246810";
        for (int i = 0; i < earlier; i++) {
            postAs(friend, "第" + i + "条");
        }
        postAs(friend, "看风景");
        DynamicHomeActivity feed = openFeed(login("13900000031", "secret1"));
        ListView list = feed.findViewById(R.id.listview_dynamic);
        // A page holds at most 12 rows, so with 12 earlier moments only 12 of the 13 show until
        // the footer loads the rest.
        waitFor(() -> rows(list) == Math.min(earlier + 1, 12));
        return list;
    }

    @Test
    public void rewardAMomentAndSeeTheRewards() throws Exception {
        ListView list = feed(12);
        footer(list).performClick();
        waitFor(() -> rows(list) == 13);
        String amount = reward(row(list, 0), "246810");
        waitFor(() -> "打赏成功".equals(latestToast()));
        // The amount is turned into fen: for example 1.88 gives 188, taken from my 1000 and
        // credited in full to the friend.
        long fen = Math.round(Double.parseDouble(amount) * 100);
        assertEquals(1000 - fen, me.balance);
        assertEquals(fen, friend.balance);

        FlowTagLayout tags = row(list, 0).findViewById(R.id.flowlayout_reward);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.reward_ll).getVisibility());
        assertEquals(1, tags.getChildCount());
        tags.getChildAt(0).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        ViewPager pages = shown.findViewById(R.id.viewpager_reward);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        String text = dialogText(shown);
        // The dialog's text must hold my nick, then the amount after the ¥ sign, each on its own
        // line, and the message written in reward().
        assertTrue(text, text.contains("我\n¥" + amount + "\n") && text.contains("赞一个"));
    }

    @Test
    public void aWrongPayPasswordPaysNothing() throws Exception {
        ListView list = feed(0);
        reward(row(list, 0), "135790");
        waitFor(() -> "支付密码错误".equals(latestToast()));
        // A refused payment leaves my balance at 1000 and keeps the row's reward section hidden.
        assertEquals(1000, me.balance);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.reward_ll).getVisibility());
    }
}
