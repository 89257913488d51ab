package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.area.AreaActivity;
import com.evratra.xunmaiim.activity.area.AreaEntity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavivia.android.http.cache.HttpStreamCache;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.MeApi;
import standin.Store;

/** Steps the Me-area tests share: the Me tab, list rows and answers to screens started for a result. */
public abstract class MeJobTest extends JobTest {
    /** A new start of the app: no version check made yet. */
    @Before
    public void noVersionChecked() {
        QYXApplication.setNewVersion(false);
    }

    protected MeApi meApi() {
        return server.module("MeApi");
    }

    /** What the stand-in answers another account's device asking this path (with the query, without auth). */
    protected String call(Store.User as, String pathAndQuery) throws Exception {
        String url = server.baseUrl() + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?") + "_custid=" + as.id + "&_token=" + as.token;
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs in and opens the Me tab. */
    protected static TabMenuActivity meTab(String phone, String password) {
        TabMenuActivity tabs = login(phone, password);
        click(tabs, R.id.tab_me);
        return tabs;
    }

    /** Request codes of the screens brought up by child(), to hand their results back with. */
    private static final Map<Activity, Integer> REQUESTS = new HashMap<>();

    /** Brings up the screen parent started for a result; answer() later hands its result back. */
    protected static <T extends Activity> T child(Activity parent, Class<T> cls) {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        int request = shadowOf(parent).getNextStartedActivityForResult().requestCode;
        T c = next(cls);
        REQUESTS.put(c, request);
        return c;
    }

    /** Hands the finished screen's result back to the screen that started it, as the system does. */
    protected static void answer(Activity parent, Activity child) {
        waitFor(child::isFinishing);
        shadowOf(parent).callOnActivityResult(REQUESTS.remove(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the screen (class name or action) parent started for a result, a picker or the camera, with data. */
    protected static void reply(Activity parent, String startedClassOrAction, Intent data) {
        Intent started = nextStarted();
        assertEquals(startedClassOrAction, started.getComponent() != null ? started.getComponent().getClassName() : started.getAction());
        shadowOf(parent).callOnActivityResult(shadowOf(parent).getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list's row as a user does. */
    protected static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the area screen's rows and taps the one with this name. */
    protected static void pickArea(AreaActivity screen, String name) {
        ListView list = screen.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AreaEntity) list.getAdapter().getItem(i)).area)) {
                tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no area " + name);
    }

    /** Picks province, city and district through the chain of area screens started from parent. */
    protected static void pickArea(Activity parent, String... path) {
        AreaActivity[] screens = new AreaActivity[path.length];
        for (int i = 0; i < path.length; i++) {
            screens[i] = child(i == 0 ? parent : screens[i - 1], AreaActivity.class);
            pickArea(screens[i], path[i]);
        }
        for (int i = path.length - 1; i >= 0; i--) {
            answer(i == 0 ? parent : screens[i - 1], screens[i]);
        }
    }

    /** The text of the QR code the app loaded from this URL (its cached picture, decoded with zxing). */
    protected static String qrText(String url) {
        File file = HttpStreamCache.getInstance().GetFile(url);
        String[] text = new String[1];
        waitFor(() -> {
            try {
                BufferedImage img = ImageIO.read(file);
                int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
                text[0] = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
                return true;
            } catch (Exception notYetLoaded) {
                return false;
            }
        });
        return text[0];
    }
}
