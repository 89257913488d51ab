/*
 * Posts moments from the feed's send screen and checks the result on screen and, where it matters,
 * on the server. Screens opened for a result are brought up with nextForResult and answered with
 * returnResult, so every step of a flow (feed, send screen, album, camera, crop) has to be started
 * and returned in that order. Pictures come from the media store that gallery() fills with two
 * generated JPEGs, and the background test answers the camera by writing a picture where the
 * capture intent asks. The offline test drops the active network and broadcasts the change before
 * tapping send.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.graphics.Color;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.dynamic.DynamicHomeActivity;
import com.evratra.xunmaiim.activity.dynamic.SendDynamicActivity;
import com.evratra.xunmaiim.activity.personl.ClipImageActivity;
import com.evratra.xunmaiim.activity.photo.TakePhotoActivity;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Store;

/** Post a moment. */
public class MomentsPostTest extends MomentsJobTest {
    @Test
    public void postTextAndTwoPictures() throws Exception {
        Store.User me = newUser("13900000011", "secret1", "我");
        // The media store must hold the two pictures before the album screen queries it.
        gallery(picture("a.jpg", Color.RED), picture("b.jpg", Color.BLUE));
        DynamicHomeActivity feed = openFeed(login("13900000011", "secret1"));
        click(feed, R.id.title_right);
        // The feed starts the send screen for a result; returnResult below hands that result back
        // to the feed.
        SendDynamicActivity send = nextForResult(feed, SendDynamicActivity.class);
        type(send, R.id.send_text_et, "春天来了");
        GridLayout slots = send.findViewById(R.id.pic_layout);
        pickTwoPictures(send, slots);
        // Slot 1 becomes visible only after the picks fill slot 0.
        assertEquals(View.VISIBLE, slots.getChildAt(1).getVisibility());
        click(send, R.id.title_right_layout);
        // The new moment only shows in the feed's list after the send screen has finished and its
        // result has reached the feed.
        returnResult(send);
        ListView list = feed.findViewById(R.id.listview_dynamic);
        waitFor(() -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("春天来了", ((TextView) row.findViewById(R.id.send_head_tv)).getText().toString().trim());
        GridLayout pics = row.findViewById(R.id.pic_layout);
        // Two pictures fill slots 0 and 1 of the row's picture grid, and slot 2 stays hidden.
        assertEquals(View.VISIBLE, pics.getChildAt(1).getVisibility());
        assertEquals(View.GONE, pics.getChildAt(2).getVisibility());
    }

    /** Adds the gallery's first two pictures to the post from the album. */
    private void pickTwoPictures(SendDynamicActivity send, GridLayout slots) {
        // The add image in slot 0 opens a chooser dialog whose center item leads to the album
        // screen.
        slots.getChildAt(0).findViewById(R.id.send_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.center_layout).performClick();
        PhotoActivity album = nextForResult(send, PhotoActivity.class);
        GridView grid = album.findViewById(R.id.photo_gridview);
        // Positions 0 and 1 are the gallery's two files in the order gallery() was given them.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        click(album, R.id.title_right_layout);
        // The album's result goes back to the send screen, which fills the picture slots from it.
        returnResult(album);
    }

    @Test
    public void aDeletedPictureLeavesItsSlot() throws Exception {
        newUser("13900000014", "secret1", "我");
        gallery(picture("a.jpg", Color.RED), picture("b.jpg", Color.BLUE));
        DynamicHomeActivity feed = openFeed(login("13900000014", "secret1"));
        click(feed, R.id.title_right);
        SendDynamicActivity send = nextForResult(feed, SendDynamicActivity.class);
        GridLayout slots = send.findViewById(R.id.pic_layout);
        pickTwoPictures(send, slots);
        // Deleting the second picture asks for confirmation, answered with the app's own sure
        // string.
        slots.getChildAt(1).findViewById(R.id.del_img).performClick();
        press(send.getString(R.string.sure));
        // Slot 1 holds only the add tile now, and slot 0 only the first picture.
        assertEquals(1, ((ViewGroup) slots.getChildAt(1)).getChildCount());
        assertEquals(View.GONE, slots.getChildAt(1).findViewById(R.id.del_img).getVisibility());
        assertEquals(1, ((ViewGroup) slots.getChildAt(0)).getChildCount());
    }

    @Test
    public void changeTheFeedBackground() throws Exception {
        Store.User me = newUser("13900000012", "secret1", "我");
        DynamicHomeActivity feed = openFeed(login("13900000012", "secret1"));
        click(feed, R.id.bg_dynamic_iv);
        // The top item of the background chooser opens the camera screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.top_layout).performClick();
        TakePhotoActivity camera = nextForResult(feed, TakePhotoActivity.class);
        // A green picture is written to the capture intent's output path and RESULT_OK is
        // delivered, before the camera screen's own result goes back to the feed.
        shoot(camera, Color.GREEN);
        returnResult(camera);
        // The crop screen is also started by the feed, after the camera's result arrives.
        ClipImageActivity clip = nextForResult(feed, ClipImageActivity.class);
        click(clip, R.id.title_right_layout);
        returnResult(clip);
        // The stored background stays empty until the new one is saved, so the wait ends once the
        // config holds a value.
        waitFor(() -> !QYXApplication.config.getDynamicBg().isEmpty());
        JSONObject bg = as(me, "Dynamic/Dynamic/getDynamicByCust?pageIndex=1&custid=" + me.id)
                .getJSONObject("data").getJSONObject("dynamicsetting");
        // The config must hold the download path built from the bgfileid and bgfilehash the server
        // keeps in my dynamicsetting.
        assertEquals(APIConfiguration.getFileDownloadPath(bg.getString("bgfileid"), bg.getString("bgfilehash")),
                QYXApplication.config.getDynamicBg());
        ImageView shown = feed.findViewById(R.id.bg_dynamic_iv);
        // The drawable is matched by simple class name: once the new background has loaded it is a
        // PicassoDrawable.
        waitFor(() -> shown.getDrawable() != null && shown.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }

    @Test
    public void postingOfflineIsRefused() throws Exception {
        Store.User me = newUser("13900000013", "secret1", "我");
        DynamicHomeActivity feed = openFeed(login("13900000013", "secret1"));
        click(feed, R.id.title_right);
        SendDynamicActivity send = nextForResult(feed, SendDynamicActivity.class);
        ConnectivityManager cm = send.getSystemService(ConnectivityManager.class);
        // With the active network set to null and CONNECTIVITY_ACTION broadcast, the send screen
        // sees the device as offline before send is tapped.
        shadowOf(cm).setActiveNetworkInfo(null);
        send.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        type(send, R.id.send_text_et, "没有网");
        click(send, R.id.title_right_layout);
        assertEquals("网络不可用，请检查网络设置", latestToast());
        // The server's moment list stays empty, so nothing was posted.
        assertEquals(0, as(me, "Dynamic/Dynamic/getDynamicList?pageIndex=1").getJSONArray("data").length());
    }
}
