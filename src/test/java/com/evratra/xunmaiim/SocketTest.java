package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evratra.xunmaiim.activity.PushServiceConn;
import com.evratra.xunmaiim.activity.SignInOnOtherDeviceDialog;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import standin.Store;

/** The chat socket after login: heartbeats, reconnects; signed in elsewhere, token expired. */
public class SocketTest extends JobTest {
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void heartbeatsAndReconnectsWhenDropped() throws Exception {
        Store.User u = newUser("13500000001", "secret1", "小李");
        login("13500000001", "secret1");
        // The app has taken the login's answer once its offline fetch is done: a drop before that
        // finds no reconnect to start.
        waitFor(() -> server.chat.isOnline(u.id) && !server.chat.fetchPending());
        // The beat runs every 60 s on a real Timer: the live handler's period becomes 3 s (taken
        // at the next login) so the test stays short. It stays longer than the reconnect's 1 s
        // wait, which stops the timer before its next tick, and gives a loaded machine time to answer.
        Object service = field(field(PushServiceConn.getInstance(RuntimeEnvironment.getApplication()), "mPushService"), "this$0");
        Object handler = field(service, "mConnectionHandler");
        Field period = handler.getClass().getDeclaredField("heart_time");
        period.setAccessible(true);
        period.setInt(handler, 3);

        server.chat.drop(u.id);
        waitFor(() -> server.chat.isOnline(u.id));
        // A second beat goes out only when the first was answered (else that tick reconnects).
        waitFor(() -> server.chat.heartbeats(u.id) >= 2);
    }

    @Test
    public void loginElsewhereShowsTheDialogThenLogin() throws Exception {
        Store.User u = newUser("13500000002", "secret1", "小李");
        TabMenuActivity tabs = login("13500000002", "secret1");
        waitFor(() -> server.chat.isOnline(u.id));
        try (PeerClient other = new PeerClient(server)) {
            u.token = Store.newToken(); // the other device's login gave the account a new token
            assertEquals(200, other.login(u));
            SignInOnOtherDeviceDialog dialog = next(SignInOnOtherDeviceDialog.class);
            assertEquals(dialog.getString(R.string.other_device), text(dialog, R.id.message));
            assertTrue(QYXApplication.getIsLogoutConfig());
            click(dialog, R.id.back_to_sign_in);
            next(LoginActivity.class);
            assertTrue(tabs.isFinishing());
        }
    }

    @Test
    public void expiredTokenShowsTheDialogThenLogin() {
        Store.User u = newUser("13500000003", "secret1", "小李");
        login("13500000003", "secret1");
        waitFor(() -> server.chat.isOnline(u.id) && !server.chat.fetchPending());
        u.token = Store.newToken();
        server.chat.drop(u.id);
        SignInOnOtherDeviceDialog dialog = next(SignInOnOtherDeviceDialog.class);
        assertEquals(401, dialog.getIntent().getIntExtra("type", 0));
        assertEquals("登录已失效，请重新登录", text(dialog, R.id.message));
        click(dialog, R.id.back_to_sign_in);
        next(LoginActivity.class);
        assertTrue(QYXApplication.getIsLogoutConfig());
    }
}
