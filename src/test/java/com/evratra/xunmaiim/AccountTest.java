/*
 * Drives the account screens through their UI against a stub server, then checks both what the
 * screens show and what the server's store holds. It covers registration with a verification code,
 * the nickname step, login with its saved credentials and chat connection, login errors, and
 * password recovery. Most tests start from openRegister, which marks the app as on its first run,
 * launches it, and moves from the login screen to the register screen.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.login.EditNicknameActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;
import com.evratra.xunmaiim.activity.login.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;
import standin.StubServer;

/** Register, nickname, log in, recover the password. */
public class AccountTest extends JobTest {
    /**
     * recover picks the forgot-password link instead of the register link, and both land on
     * RegisterActivity.
     */
    private RegisterActivity openRegister(boolean recover) {
        QYXApplication.setFirstTime();
        launch();
        LoginActivity login = next(LoginActivity.class);
        click(login, recover ? R.id.forget_tv : R.id.register_tv);
        return next(RegisterActivity.class);
    }

    /** Types the phone, asks for the code and reads it as the SMS would bring it. */
    private String getCode(RegisterActivity reg, String phone) {
        type(reg, R.id.account_edit, phone);
        click(reg, R.id.get_verification_code_btn);
        // The code is stored asynchronously, so the test waits until the store has an entry for
        // this phone before reading it.
        waitFor(() -> server.store.codes.containsKey(phone));
        return server.store.codes.get(phone);
    }

    /** Registers (or recovers) this phone with its code and the password typed twice. */
    private void submitWithCode(boolean recover, String phone, String password) {
        RegisterActivity reg = openRegister(recover);
        type(reg, R.id.verification_code_edit, getCode(reg, phone));
        type(reg, R.id.pwd_edit, password);
        type(reg, R.id.pwd_edit_two, password);
        click(reg, R.id.next_btn);
    }

    @Test
    public void registerSetNicknameAndReachTabs() {
        RegisterActivity reg = openRegister(false);
        String code = getCode(reg, "13800000001");
        // Checks that the send-code button is disabled once a code has been requested.
        waitFor(() -> !reg.findViewById(R.id.get_verification_code_btn).isEnabled());
        type(reg, R.id.verification_code_edit, code);
        type(reg, R.id.pwd_edit, "secret1");
        // "secret1" against "secret2" must give the mismatch toast and leave the store with 0
        // users.
        type(reg, R.id.pwd_edit_two, "secret2");
        click(reg, R.id.next_btn);
        assertEquals("密码与确认的密码需保持一致", latestToast());
        assertEquals(0, server.store.users.size());

        // Only the confirmation field is retyped, because the code and first password are still in
        // the form.
        type(reg, R.id.pwd_edit_two, "secret1");
        click(reg, R.id.next_btn);
        EditNicknameActivity nick = next(EditNicknameActivity.class);
        Store.User u = server.store.userByPhone("13800000001");
        assertEquals("secret1", u.password);
        // Right after registration the app's saved customer id equals the new user's id, without a
        // separate login.
        assertEquals(String.valueOf(u.id), QYXApplication.getCustId());
        type(nick, R.id.edit_nickname, "小明");
        click(nick, R.id.start_xunmai);
        next(TabMenuActivity.class);
        assertEquals("小明", u.nickname);
    }

    @Test
    public void aRefusedNicknameLeavesTheScreenOpenToSkip() {
        // The nickname save is made to fail with code 1 and a message, so the screen must show
        // that message and stay open.
        server.route("Cust/Cust/saveCustInfoByField", r -> StubServer.fail(1, "昵称不可用"));
        submitWithCode(false, "13800000006", "secret1");
        EditNicknameActivity nick = next(EditNicknameActivity.class);
        type(nick, R.id.edit_nickname, "小明");
        click(nick, R.id.start_xunmai);
        waitFor(() -> "昵称不可用".equals(latestToast()));
        assertFalse(nick.isFinishing());
        // The skip button still leads on to the tabs after the refused save.
        click(nick, R.id.jump_over);
        next(TabMenuActivity.class);
    }

    @Test
    public void registeredPhoneIsRefused() {
        newUser("13800000002", "secret1", "a");
        RegisterActivity reg = openRegister(false);
        type(reg, R.id.account_edit, "13800000002");
        click(reg, R.id.get_verification_code_btn);
        waitFor(() -> "该手机号已注册".equals(latestToast()));
        // A phone that is already registered gets the toast, and no code is stored for it.
        assertTrue(server.store.codes.isEmpty());
    }

    @Test
    public void loginReachesTabsAndConnectsTheSocket() {
        Store.User u = newUser("13800000003", "secret1", "老王");
        TabMenuActivity tabs = login("13800000003", "secret1");
        assertEquals(String.valueOf(u.id), QYXApplication.getCustId());
        assertEquals(u.token, QYXApplication.getAccessToken());
        assertEquals(u.aesKey, QYXApplication.getAesKey());
        // Waits until the stub chat server reports this user online after login.
        waitFor(() -> server.chat.isOnline(u.id));
        assertNotNull(tabs);
    }

    @Test
    public void loginErrors() {
        newUser("13800000004", "secret1", "a");
        QYXApplication.setFirstTime();
        launch();
        LoginActivity login = next(LoginActivity.class);
        // With both fields empty, login gives the not-null toast.
        click(login, R.id.login_btn);
        assertEquals(login.getString(R.string.phone_and_pwd_not_null), latestToast());

        type(login, R.id.account_edit, "13800000004");
        type(login, R.id.pwd_edit, "wrong12");
        click(login, R.id.login_btn);
        // A wrong password is reported in a dialog, not a toast, so the test waits for that dialog
        // and reads its text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(dialogText(d).contains(login.getString(R.string.pwd_error)));
    }

    @Test
    public void recoverPasswordThenLogIn() {
        newUser("13800000005", "oldpass1", "a");
        submitWithCode(true, "13800000005", "newpass1");
        LoginActivity login = next(LoginActivity.class);
        // Recovery replaces the stored password and returns to the login screen, where the new
        // password then logs in.
        assertEquals("newpass1", server.store.userByPhone("13800000005").password);
        type(login, R.id.account_edit, "13800000005");
        type(login, R.id.pwd_edit, "newpass1");
        click(login, R.id.login_btn);
        next(TabMenuActivity.class);
    }
}
