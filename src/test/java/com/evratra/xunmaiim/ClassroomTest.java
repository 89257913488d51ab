/*
 * Walks the video classroom reached from the square tab, against the stub server. It covers the
 * channel bar and featured grid, paging a channel's class grid with pull gestures, recovering a
 * channel whose first load failed, and one class's detail screen. openClassroom creates a fresh
 * user and navigates to the classroom. featuredGrid and exportPage poll the fragment views until a
 * grid has an adapter with enough rows, since the pages fill asynchronously. pull fakes a
 * three-point drag plus a release so the refresh view sees a whole gesture. clickText finds a
 * dialog button by its label.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.video.VideoClassData.SimClass;
import com.evratra.xunmaiim.activity.video.VideoClassActivity;
import com.evratra.xunmaiim.activity.video.YunClassRoomActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;

/** The video classroom from the square tab, and a class. */
public class ClassroomTest extends JobTest {
    private YunClassRoomActivity openClassroom() {
        newUser("13900000001", "secret1", "小林");
        TabMenuActivity tabs = login("13900000001", "secret1");
        click(tabs, R.id.tab_square);
        click(tabs, R.id.square_classroom);
        return next(YunClassRoomActivity.class);
    }

    @Test
    public void channelsBannerAndAChannelsClassesPageByPage() {
        YunClassRoomActivity room = openClassroom();
        RadioGroup channels = (RadioGroup) room.findViewById(R.id.rg_channel);
        // Three radio buttons appear once the channel list arrives. The featured grid then holds 3
        // classes and the banner shows 2 dots.
        waitFor(() -> channels.getChildCount() == 3);
        assertEquals(3, featuredGrid(room).getAdapter().getCount());
        assertEquals(2, ((ViewGroup) room.findViewById(R.id.gallery_point_featured)).getChildCount());
        ViewPager pager = (ViewPager) room.findViewById(R.id.viewpager_yun_classroom);
        // Checking the button with id 1 moves the pager to page 1.
        channels.check(1);
        waitFor(() -> pager.getCurrentItem() == 1);
        // The grid shows 12 classes at first. Selecting the last one (index 11) and dragging up by
        // 300 loads more, bringing the count to 13.
        View page = exportPage(room, 12);
        GridView grid = (GridView) page.findViewById(R.id.gridview_export);
        assertEquals("时间管理", ((SimClass) grid.getAdapter().getItem(0)).title);
        grid.setSelection(11);
        shadowOf(Looper.getMainLooper()).idle();
        pull(page.findViewById(R.id.refresh_view), -300);
        waitFor(() -> grid.getAdapter().getCount() == 13);
    }

    @Test
    public void aChannelPulledAgainAfterItsFirstPageFailed() {
        // Every classList request answers with failure code -1, so each channel page's first load
        // fails.
        server.route("Dynamic/Class/classList", r -> standin.StubServer.fail(-1, "加载失败"));
        YunClassRoomActivity room = openClassroom();
        RadioGroup channels = (RadioGroup) room.findViewById(R.id.rg_channel);
        waitFor(() -> channels.getChildCount() == 3);
        ViewPager pager = (ViewPager) room.findViewById(R.id.viewpager_yun_classroom);
        channels.check(1);
        waitFor(() -> pager.getCurrentItem() == 1);
        ArrayList<View> pages = new ArrayList<>();
        // Collects the fragment views that have a class grid and whose loading view is GONE,
        // meaning their failed load has ended. The wait stops once exactly two are found.
        waitFor(() -> {
            pages.clear();
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                View v = f.getView();
                if (v != null && v.findViewById(R.id.gridview_export) != null
                        && v.findViewById(R.id.loading_video_export).getVisibility() == View.GONE) {
                    pages.add(v);
                }
            }
            return pages.size() == 2;
        });
        ((standin.StubServer.Module) server.module("ClassApi")).register(server);
        for (View page : pages) {
            // A downward drag of 300 on each page retries the load. The wait passes once any grid
            // shows 12 classes.
            pull(page.findViewById(R.id.refresh_view), 300);
        }
        waitFor(() -> {
            for (View page : pages) {
                GridView grid = (GridView) page.findViewById(R.id.gridview_export);
                if (grid.getAdapter() != null && grid.getAdapter().getCount() == 12) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void aClassDetailsCataloguePlayAndOneRating() {
        YunClassRoomActivity room = openClassroom();
        ConnectivityManager cm = (ConnectivityManager) room.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reporting a connected mobile network makes the class screen ask before it plays.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The click on position 0 opens the first featured class; no row view is needed for it.
        featuredGrid(room).performItemClick(null, 0, 0);
        VideoClassActivity video = next(VideoClassActivity.class);
        // The wait needs both the loaded detail view and a showing dialog before the texts and the
        // dialog can be read.
        waitFor(() -> video.findViewById(R.id.text_class_name) != null && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("高效沟通的五个习惯", text(video, R.id.text_class_name));
        assertEquals("林老师", text(video, R.id.img_teach_name));
        assertEquals("免费", text(video, R.id.text_price));

        // On mobile data the player waits for the user's go-ahead.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(dialogText(confirm).contains("您正在使用移动网络"));
        View loading = video.findViewById(R.id.loading_video);
        clickText(confirm, "继续播放");
        // After the user chooses to continue, the loading view goes GONE.
        waitFor(() -> loading.getVisibility() == View.GONE);

        click(video, R.id.video_class_lists);
        ListView catalogue = (ListView) video.findViewById(R.id.listview_video_lists);
        // The catalogue lists 3 lessons. Tapping the second sends an ACTION_VIDEO_NO broadcast,
        // and the loop keeps the url_sd of the last such broadcast.
        waitFor(() -> catalogue.getChildCount() == 3);
        catalogue.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String switched = null;
        for (Intent i : shadowOf(video.getApplication()).getBroadcastIntents()) {
            switched = BroadcastAction.ACTION_VIDEO_NO.equals(i.getAction()) ? i.getStringExtra("url_sd") : switched;
        }
        assertEquals("http://vod.example/class101/2.mp4", switched);

        click(video, R.id.video_class_comment);
        // The comments start at zero. A rating of 4 with a text raises the count to 1, and a
        // second rating is refused with a toast.
        waitFor(() -> "0个评价".equals(text(video, R.id.text_reply_num)));
        click(video, R.id.img_praise_comment);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.ratingbar_praise_comment)).setRating(4);
        ((TextView) rate.findViewById(R.id.edit_praise_comment)).setText("讲得清楚");
        rate.findViewById(R.id.button_praise_comment).performClick();
        waitFor(() -> "1个评价".equals(text(video, R.id.text_reply_num)));
        click(video, R.id.img_praise_comment);
        assertEquals("已评价过该课程，无法再次评价！", latestToast());
    }

    /** Taps the button with this label in the dialog. */
    private static void clickText(Dialog d, String label) {
        // findViewsWithText matches any view whose text contains the label, ignoring case, so the
        // exact comparison keeps only the button itself. The looper is idled afterwards so the
        // click's handlers run.
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (label.equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first channel's class grid, once it shows its classes. */
    private static GridView featuredGrid(YunClassRoomActivity room) {
        // The null check comes before the cast and getAdapter call, so polling doesn't throw while
        // the grid is not yet inflated.
        waitFor(() -> room.findViewById(R.id.gridview_featured) != null
                && ((GridView) room.findViewById(R.id.gridview_featured)).getAdapter() != null);
        return (GridView) room.findViewById(R.id.gridview_featured);
    }

    /** The channel page (ExportFragment) whose grid shows at least n classes. */
    private static View exportPage(YunClassRoomActivity room, int n) {
        // A one-slot array lets the lambda hand back the view it found. If several pages qualify,
        // the last one scanned wins.
        View[] found = new View[1];
        waitFor(() -> {
            for (Fragment f : room.getSupportFragmentManager().getFragments()) {
                GridView g = f.getView() == null ? null : (GridView) f.getView().findViewById(R.id.gridview_export);
                if (g != null && g.getAdapter() != null && g.getAdapter().getCount() >= n) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A finger drag on the view by dy pixels (negative: up), then release. */
    private static void pull(View v, int dy) {
        // Events go at x 100 and y 400, 400+dy/2 and 400+dy, 10 ms apart. For example, dy -300
        // gives 400, 250, 100, an upward drag. The release at t+40 reuses the last y.
        long t = SystemClock.uptimeMillis();
        int[] ys = {400, 400 + dy / 2, 400 + dy};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE};
        for (int i = 0; i < 3; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 100, ys[i], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, ys[2], 0));
    }
}
