/*
 * Drives the app through the Settings screen to change the password and to log out, checking the
 * results on the login screen and in the test server's chat state. Each test creates its own
 * account with newUser, logs in through the app and then follows the screens that open. The logout
 * tests watch the server's online state and login count to show that a closed socket stays closed.
 * They also show that the next launch opens the login screen.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;
import com.evratra.xunmaiim.activity.personl.SettingActivity;
import com.evratra.xunmaiim.activity.personl.UpdatePwdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** Change the password and log out, from Settings. */
public class SettingsAccountTest extends JobTest {
    /**
     * Needs the tab screen from a finished login: the me tab has to be shown before its settings
     * row can be clicked.
     */
    private SettingActivity openSettings(TabMenuActivity tabs) {
        click(tabs, R.id.tab_me);
        click(tabs, R.id.setting_layout);
        return next(SettingActivity.class);
    }

    /** Logs out from Settings, as confirmed on its sheet; the login screen follows. */
    private LoginActivity exitFromSettings(TabMenuActivity tabs) {
        // The exit row opens a confirmation dialog, and its first button confirms the logout.
        click(openSettings(tabs), R.id.setting_exit_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.pop_dialog_more_one_btn1).performClick();
        return next(LoginActivity.class);
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        newUser("13700000001", "oldpass1", "a");
        SettingActivity settings = openSettings(login("13700000001", "oldpass1"));
        click(settings, R.id.setting_update_pwd_layout);
        UpdatePwdActivity update = next(UpdatePwdActivity.class);
        type(update, R.id.old_pwd_edit, "badpass1");
        type(update, R.id.new_pwd_edit_one, "newpass1");
        type(update, R.id.new_pwd_edit_two, "newpass1");
        // The title bar's right button submits the form, here with a wrong old password, so the
        // app answers with the error toast.
        click(update, R.id.title_right_layout);
        waitFor(() -> "原密码错误".equals(latestToast()));

        // Only the old password is typed again; both new-password fields keep the values typed
        // above.
        type(update, R.id.old_pwd_edit, "oldpass1");
        click(update, R.id.title_right_layout);
        // A successful change sends the user back to the login screen instead of returning to
        // Settings.
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.account_edit, "13700000001");
        type(login, R.id.pwd_edit, "oldpass1");
        click(login, R.id.login_btn);
        // The old password is now refused, and the refusal shows as a dialog. It is dismissed so
        // that the second attempt starts from a clear screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        type(login, R.id.pwd_edit, "newpass1");
        click(login, R.id.login_btn);
        // Only the new password reaches the tab screen.
        next(TabMenuActivity.class);
    }

    @Test
    public void logOutStopsTheSocketAndTheNextStartOpensLogin() {
        Store.User u = newUser("13700000002", "secret1", "a");
        TabMenuActivity tabs = login("13700000002", "secret1");
        // Waiting for the socket to come online first means the offline check below really sees
        // the logout.
        waitFor(() -> server.chat.isOnline(u.id));
        exitFromSettings(tabs);
        waitFor(() -> !server.chat.isOnline(u.id));
        assertFalse(server.chat.isOnline(u.id));

        // A fresh start after the logout skips the saved login and lands on the login screen, with
        // the logout flag still set.
        launch();
        next(LoginActivity.class);
        assertEquals(true, QYXApplication.getIsLogoutConfig());
    }

    @Test
    public void loggingStraightBackInKeepsOneConnection() {
        Store.User u = newUser("13700000003", "secret1", "a");
        TabMenuActivity tabs = login("13700000003", "secret1");
        // Waiting for the offline fetch to finish means the login's answer has been taken before
        // the logout closes the socket.
        waitFor(() -> server.chat.isOnline(u.id) && !server.chat.fetchPending());
        LoginActivity login = exitFromSettings(tabs);
        waitFor(() -> !server.chat.isOnline(u.id));
        type(login, R.id.account_edit, "13700000003");
        type(login, R.id.pwd_edit, "secret1");
        click(login, R.id.login_btn);
        next(TabMenuActivity.class);
        waitFor(() -> server.chat.isOnline(u.id));
        // The socket closed at logout must not come back (its reconnect waits 1 s) beside the new one.
        long end = System.currentTimeMillis() + 3000;
        // This waitFor works as a 3-second pause, longer than the 1-second reconnect wait, so a
        // stray reconnect would have time to show.
        waitFor(() -> System.currentTimeMillis() > end);
        // The two logins are the first one and the one after logging back in; a third would be the
        // closed socket reconnecting.
        assertEquals(2, server.chat.logins(u.id));
    }
}
