package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evratra.xunmaiim.activity.redenvelopes.red.CheckOldPayPwdActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.InputNewPasswordActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.MyWalletActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.PassWordResetActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.ReUpdatePayPwdActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.RedPwdSettingOverActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.UpdatePayPwdActivity;

import org.junit.Test;

import standin.Store;

/** Set, check, change and reset the pay password, from the wallet's 支付安全. */
public class PayPasswordTest extends RedJobTest {
    /**
     * Opens the wallet's problem entry, then the top choice of the dialog it shows; the caller
     * uses next(...) to say which password screen it expects to follow.
     */
    private static void paySafety(MyWalletActivity home) {
        click(home, R.id.red_problem);
        clickIn(dialog(), R.id.top_layout);
    }

    /**
     * Fills the new-password screen, then the confirmation screen that follows it, so the caller
     * must already be at the new-password step.
     */
    private static void enterTwice(String first, String second) {
        typeCells(next(UpdatePayPwdActivity.class).findViewById(R.id.pay_pwd_edit), first);
        typeCells(next(ReUpdatePayPwdActivity.class).findViewById(R.id.pay_pwd_edit), second);
    }

    @Test
    public void setThePasswordWithTwoEqualEntries() {
        // A payer with no pay password yet, so 支付安全 opens straight on setting one instead of
        // checking an old one.
        Store.User me = payer("13500000011", "小红", 0, null);
        MyWalletActivity home = openWallet(login("13500000011", "secret1"));
        paySafety(home);
        // Mismatched entries are rejected without a wait: the toast is already there and nothing
        // is stored, so the flow has to be opened again from the wallet.
        enterTwice("123456", "123457");
        assertEquals("两次密码不一致，请重新输入", latestToast());
        assertNull(me.payPassword);
        paySafety(home);
        enterTwice("123456", "123456");
        // Saving goes through the server, so the test waits for the success toast before reading
        // the stored value.
        waitFor(() -> "设置密码成功".equals(latestToast()));
        assertEquals("123456", me.payPassword);
    }

    @Test
    public void changeAfterCheckingTheOldOneButNotToTheSame() {
        // A stored password of 111111 makes 支付安全 open the old-password check first.
        Store.User me = payer("13500000012", "小红", 0, "111111");
        paySafety(openWallet(login("13500000012", "secret1")));
        CheckOldPayPwdActivity check = next(CheckOldPayPwdActivity.class);
        // A wrong old password is rejected only after the server round trip, and the same check
        // screen takes the retry.
        typeCells(check.findViewById(R.id.pay_pwd_edit), "222222");
        waitFor(() -> "支付密码错误".equals(latestToast()));
        typeCells(check.findViewById(R.id.pay_pwd_edit), "111111");
        UpdatePayPwdActivity update = next(UpdatePayPwdActivity.class);
        // Reusing the old password as the new one is refused on the new-password screen itself,
        // which stays open for a second entry.
        typeCells(update.findViewById(R.id.pay_pwd_edit), "111111");
        assertEquals("新密码和旧密码不能相同", latestToast());
        typeCells(update.findViewById(R.id.pay_pwd_edit), "333333");
        typeCells(next(ReUpdatePayPwdActivity.class).findViewById(R.id.pay_pwd_edit), "333333");
        waitFor(() -> "设置密码成功".equals(latestToast()));
        assertEquals("333333", me.payPassword);
    }

    @Test
    public void resetWithTheCodeSentToThePhone() {
        Store.User me = payer("13500000013", "小红", 0, "111111");
        paySafety(openWallet(login("13500000013", "secret1")));
        // The forget link leads away from the old-password check to a reset by SMS code sent to
        // the account's own phone.
        click(next(CheckOldPayPwdActivity.class), R.id.text_forget_password);
        PassWordResetActivity reset = next(PassWordResetActivity.class);
        assertEquals("13500000013", text(reset, R.id.text_your_phone_number));
        click(reset, R.id.text_send_check_code);
        waitFor(() -> "验证码已发出".equals(latestToast()));
        type(reset, R.id.edit_your_short_message_code, "000000");
        click(reset, R.id.btn_next_password_reset);
        waitFor(() -> "验证码不正确，请重新输入！".equals(latestToast()));
        type(reset, R.id.edit_your_short_message_code, server.store.codes.get(me.phone));
        click(reset, R.id.btn_next_password_reset);
        InputNewPasswordActivity input = next(InputNewPasswordActivity.class);
        type(input, R.id.edit_password_one, "444444");
        type(input, R.id.edit_password_two, "444444");
        click(input, R.id.btn_sure_input_new_password);
        // The reset ends on the completion screen, and by then the new password is stored.
        next(RedPwdSettingOverActivity.class);
        assertEquals("444444", me.payPassword);
    }
}
