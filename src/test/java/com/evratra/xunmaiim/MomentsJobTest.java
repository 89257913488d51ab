package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicHomeActivity;
import com.pelvalor.android.utilities.FileUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import standin.Store;

/** Helpers of the moments tests: the feed screen, its rows, pictures, and another account's app. */
public abstract class MomentsJobTest extends JobTest {
    /** Screens started for a result, with who started them and how. */
    private final Map<Activity, Object[]> forResult = new HashMap<>();

    /** Square tab, then its moments entry. */
    protected static DynamicHomeActivity openFeed(TabMenuActivity tabs) {
        click(tabs, R.id.tab_square);
        click(tabs, R.id.square_dynamic);
        return next(DynamicHomeActivity.class);
    }

    /** A request another account's app makes (with its token), answered as JSON. */
    protected JSONObject as(Store.User u, String pathAndQuery) throws Exception {
        URL url = new URL(server.baseUrl() + pathAndQuery + (pathAndQuery.contains("?") ? "&" : "?")
                + "_token=" + u.token + "&_custid=" + u.id);
        try (InputStream in = url.openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /** An account posts a text moment through its app; returns the moment's id. */
    protected String postAs(Store.User u, String text) throws Exception {
        assertEquals(0, as(u, "Dynamic/Dynamic/addDynamicNew?visible=2&files=&content="
                + URLEncoder.encode(text, "UTF-8")).getInt("status"));
        JSONObject mine = as(u, "Dynamic/Dynamic/getDynamicByCust?pageIndex=1&pageSize=1&custid=" + u.id);
        return mine.getJSONObject("data").getJSONArray("list").getJSONObject(0).getString("dynamicid");
    }

    private static ListAdapter items(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The rows of a list, without its headers and footer. */
    protected static int rows(ListView list) {
        return items(list).getCount();
    }

    /** Row i of a list, bound as the list shows it. */
    protected static View row(ListView list, int i) {
        return items(list).getView(i, null, list);
    }

    /** The list's footer ("查看更多"), which loads the next page when tapped. */
    protected static View footer(ListView list) {
        ListAdapter a = list.getAdapter();
        return a.getView(a.getCount() - 1, null, list);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString().trim();
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    protected static void drag(Predicate<MotionEvent> target, int[] xs, int[] ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            target.test(MotionEvent.obtain(t, t + i * 25, action, xs[i], ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Brings up the next screen the caller started for a result. */
    protected <T extends Activity> T nextForResult(Activity caller, Class<T> expected) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(caller).getNextStartedActivityForResult()) != null);
        assertEquals(expected.getName(), started[0].intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(expected, started[0].intent).setup().get();
        forResult.put(a, new Object[] {caller, started[0].intent});
        return a;
    }

    /** Waits for a screen started for a result to finish and hands its result to its caller. */
    protected void returnResult(Activity a) {
        waitFor(a::isFinishing);
        Object[] from = forResult.remove(a);
        shadowOf((Activity) from[0]).receiveResult((Intent) from[1], shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture file as a camera or the gallery holds it. */
    protected static File picture(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Answers the camera the screen opened: a picture written where it asked, then OK. */
    protected static void shoot(Activity screen, int color) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File shot = new File(new FileUtils("QuaviVia").getAlbumDir(), out.getLastPathSegment());
        Files.copy(picture("shot.jpg", color).toPath(), shot.toPath());
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
    }

    /** The device's picture gallery (the media store), holding these files. */
    protected static void gallery(File... files) {
        Gallery.files.clear();
        Gallery.files.addAll(List.of(files));
        Robolectric.buildContentProvider(Gallery.class).create("media");
    }

    /** The media store's image table over a list of files. */
    public static final class Gallery extends ContentProvider {
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "_display_name", "_size", "bucket_display_name"});
            for (int i = 0; i < files.size(); i++) {
                File f = files.get(i);
                c.addRow(new Object[] {i + 1, f.getAbsolutePath(), f.getName(), String.valueOf(f.length()), "Camera"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static TextView replyView(View row, int i) {
        return ((ViewGroup) row.findViewById(R.id.reply_content)).getChildAt(i).findViewById(R.id.reply_all_tv);
    }

    /** The text of reply line i under a feed row ("nick: text"). */
    protected static String replyLine(View row, int i) {
        return replyView(row, i).getText().toString();
    }

    /** Taps the text part of reply line i (the link that ends the line). */
    protected static void tapReply(View row, int i) {
        TextView tv = replyView(row, i);
        Spanned s = (Spanned) tv.getText();
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class)) {
            if (s.getSpanEnd(c) == s.length()) {
                c.onClick(tv);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
