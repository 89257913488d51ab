/*
 * Builds a friend's moment holding two PNG pictures stored on the server, a plain yellow one and a
 * QR card for a third account, then opens it in the picture viewer from my feed. A leftward drag
 * moves the pager from page 0 to page 1. On that page a long press brings up a two-item menu: item
 * 0 saves the picture, and item 1 reads the QR code, opens the third account's detail screen and
 * closes the viewer. The helpers encode bitmaps as PNG, wait for a page's picture to finish
 * loading, and find and tap the menu in the latest dialog.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.alvotor.ui.imgutils.XImageView;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicHomeActivity;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import standin.J;
import standin.Store;

/** The picture viewer: swipe, save to the gallery, recognise a QR code. */
public class MomentsPictureTest extends MomentsJobTest {
    private static byte[] png(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A user's QR card as the app makes them: Cust://{"custid":..}. */
    private static byte[] qr(long custid) throws Exception {
        // The 240 by 240 BitMatrix is copied pixel by pixel into a bitmap of the same size, black
        // where a module is set and white elsewhere, then PNG-encoded.
        BitMatrix m = new QRCodeWriter().encode("Cust://{\"custid\":\"" + custid + "\"}", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap b = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return png(b);
    }

    /** Presses on the page's picture until the menu comes up. */
    private static void longPress(XImageView v) {
        // Down and up share the down time t; one second of looper time passes between them, longer
        // than Android's default long-press timeout, so the menu is shown before the finger lifts.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture of page i, once shown. */
    private static XImageView page(ViewPager pager, int i) {
        // A one-element array lets the waitFor lambda hand the match out, since a lambda can only
        // capture effectively final locals.
        XImageView[] found = new XImageView[1];
        waitFor(() -> {
            for (int c = 0; c < pager.getChildCount(); c++) {
                View p = pager.getChildAt(c);
                XImageView x = p.findViewById(R.id.xImageView);
                // The pager may hold several pages as children, so each child is checked; a page
                // counts only when its image view is tagged with index i and its loading view is
                // gone.
                if (Integer.valueOf(i).equals(x.getTag()) && p.findViewById(R.id.loading).getVisibility() == View.GONE) {
                    found[0] = x;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void choose(int item) {
        // The menu is the first ListView in the latest dialog's view tree, and it must hold
        // exactly 2 items.
        ListView menu = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class::isInstance);
        assertEquals(2, menu.getAdapter().getCount());
        menu.performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipeSaveAndRecogniseAQrCode() throws Exception {
        Store.User me = newUser("13900000041", "secret1", "我");
        Store.User friend = newUser("13900000042", "secret1", "阿友");
        Store.User third = newUser("13900000043", "secret1", "老三");
        server.store.befriend(me.id, friend.id);
        Bitmap plain = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.YELLOW);
        JSONArray files = new JSONArray();
        // Both pictures are saved on the server as the friend's files, and each becomes a fileid
        // and filehash pair in the post's files JSON.
        for (byte[] bytes : new byte[][] {png(plain), qr(third.id)}) {
            Store.StoredFile f = server.store.saveFile("p.png", bytes, friend.id);
            files.put(J.o("fileid", String.valueOf(f.id), "filehash", f.hash));
        }
        // The post goes up with the friend's token and visible=2, the same visibility postAs uses.
        as(friend, "Dynamic/Dynamic/addDynamicNew?visible=2&content=two&files="
                + java.net.URLEncoder.encode(files.toString(), "UTF-8"));
        DynamicHomeActivity feed = openFeed(login("13900000041", "secret1"));
        ListView list = feed.findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(list) == 1);
        GridLayout pics = row(list, 0).findViewById(R.id.pic_layout);
        // Tapping the first thumbnail opens the viewer at page 0.
        pics.getChildAt(0).performClick();
        ShowPictureActivityN viewer = next(ShowPictureActivityN.class);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(0, pager.getCurrentItem());
        page(pager, 0);

        // A leftward drag at y=200 from x=280 to 40 turns to the next page; the extra second of
        // looper time lets the pager settle before its current item is read.
        drag(pager::dispatchTouchEvent, new int[] {280, 200, 120, 40}, new int[] {200, 200, 200, 200});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());

        XImageView code = page(pager, 1);
        longPress(code);
        // Item 0 saves the picture and is confirmed by a toast.
        choose(0);
        assertEquals("已保存到手机", latestToast());
        longPress(code);
        // Item 1 decodes the QR code on page 1; the detail screen must carry the third account's
        // id as cust_id.
        choose(1);
        // The detail screen's start is read from the application's shadow rather than from the
        // viewer's.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(third.id), opened.getStringExtra("cust_id"));
        assertTrue(viewer.isFinishing());
    }
}
