package com.evratra.xunmaiim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.MainActivity;
import com.evratra.xunmaiim.activity.PushServiceConn;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.Store;
import standin.StubServer;

/**
 * Base of the job tests: starts the stand-in server, points the app's setting at it, and drives the
 * app from MainActivity like a user, following the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected StubServer server;

    /**
     * Process-wide singletons that hold a screen, a context or a connection. Each test is a new
     * start of the app, as a new process would be: these begin empty again.
     */
    private static final String[] PROCESS_STATE = {
            "com.evratra.xunmaiim.activity.PushServiceConn", "com.evratra.xunmaiim.baidu.BaiduLoacationUtil",
            "com.evratra.xunmaiim.configuration.ShareData", "com.pelvalor.android.message.PushServiceShareData",
            "com.quavivia.android.http.cache.HttpTextCache", "com.quavivia.android.http.cache.HttpStreamCache",
            "com.quavivia.android.http.cache.BitmapCache", "com.quavivia.android.http.config.RunConfig",
            "com.quavivia.android.http.media.Recorder", "com.quavivia.android.http.media.Player",
            "com.evratra.xunmaiim.activity.redenvelopes.reddialog.ChangePayWayView",
            "com.evratra.xunmaiim.activity.redenvelopes.reddialog.PayPasswordView",
            "com.evratra.xunmaiim.activity.redenvelopes.reddialog.RechargeWayView",
            "com.evratra.xunmaiim.activity.contacts.slideview.MyListView", "com.evratra.xunmaiim.widget.MapViewPoint",
    };

    private static void resetProcessState() throws Exception {
        // The support FileProvider keeps each authority's folders, which are new for each test.
        java.lang.reflect.Field paths = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        for (String name : PROCESS_STATE) {
            Class<?> c = Class.forName(name);
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(m) && !java.lang.reflect.Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    if (f.getType() == boolean.class) {
                        f.setBoolean(null, false);
                    } else if (!f.getType().isPrimitive()) {
                        f.set(null, null);
                    }
                }
            }
        }
    }

    @Before
    public void startServer() throws Exception {
        resetProcessState();
        // Robolectric's native graphics (used when screens are drawn) set up their JNI tables on the
        // first file decode, which aborts the JVM from a picture loader's thread: decode once here.
        File warm = new File(RuntimeEnvironment.getApplication().getCacheDir(), "warm");
        Files.write(warm.toPath(), new byte[] {0});
        BitmapFactory.decodeFile(warm.getPath());
        server = StubServer.start();
        System.setProperty("im.base.url", server.baseUrl());
    }

    @After
    public void stopServer() {
        // The app's offline fetch repeats until it gets an empty list: let it finish first.
        long end = System.currentTimeMillis() + 5000;
        while (server.chat.fetchPending() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        logOut();
        QYXApplication.getInstance().closeDbHelper();
        server.stop();
    }

    /**
     * Stops the chat service as a logout does, then lets the moment pass that a user takes before
     * anything else: a reconnect the socket had scheduled (it waits 1 s) finds the account logged out.
     */
    protected static void logOut() {
        PushServiceConn.getInstance(RuntimeEnvironment.getApplication()).stopChatService();
        long end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper (and the time it waits for) until the condition holds, at most 20 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            sleep(10);
        }
    }

    /** Launches the app's start screen. */
    protected static MainActivity launch() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for the next screen the app starts and brings it up, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Class<T> expected) {
        Intent started = nextStarted();
        if (!expected.getName().equals(started.getComponent().getClassName())) {
            fail("started " + started.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** The next intent the app starts, whatever it opens. */
    protected static Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** An account made on the stand-in by the test (not through the app). */
    protected Store.User newUser(String phone, String password, String nickname) {
        Store.User u = server.store.register(phone, password);
        u.nickname = nickname;
        return u;
    }

    /** A later start (intro seen), logging in on the login screen; returns the main tabs. */
    protected static TabMenuActivity login(String phone, String password) {
        submitLogin(phone, password);
        return next(TabMenuActivity.class);
    }

    /** A later start (intro seen), up to tapping log in on the login screen. */
    protected static void submitLogin(String phone, String password) {
        QYXApplication.setFirstTime();
        launch();
        LoginActivity login = next(LoginActivity.class);
        type(login, R.id.account_edit, phone);
        type(login, R.id.pwd_edit, password);
        click(login, R.id.login_btn);
    }

    /** The first view under root, depth first, that matches. */
    protected static View find(View root, java.util.function.Predicate<View> match) {
        if (match.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = find(((android.view.ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        return type.cast(find(root, type::isInstance));
    }

    /** Taps the button (or text) with this label in the dialog on screen. */
    protected static void press(String label) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View b = find(d.getWindow().getDecorView(), v -> v instanceof TextView && label.contentEquals(((TextView) v).getText()));
        if (b == null) {
            fail("no " + label + " in " + dialogText(d));
        }
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** All texts shown in a dialog, for reading it like a user. */
    protected static String dialogText(android.app.Dialog d) {
        StringBuilder sb = new StringBuilder();
        collectText(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collectText(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collectText(g.getChildAt(i), sb);
            }
        }
    }

    protected static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
