/*
 * Sends each kind of media from an open chat and checks the frame the friend's PeerClient
 * receives, then for several kinds has the peer send one back and follows a tap on its row. Each
 * test uses loginWithFriend and openChat from ChatJobTest, then drives the more panel or a chat
 * button. When a picker, camera or link screen finishes, returnResult hands its result to the
 * chat, because nothing here passes results between screens by itself. The download helper fetches
 * uploaded bytes from the test server by file id and hash, so a test can compare them with the
 * local file the app sent.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.CameraActivity;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.account.CollectActivity;
import com.evratra.xunmaiim.activity.map.baidu.LocationNavigationActivity;
import com.evratra.xunmaiim.activity.map.baidu.LocationReportActivity;
import com.evratra.xunmaiim.activity.talk.DownloadFileActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.SendLianJieActivity;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.FileUtils;
import com.quavivia.android.http.media.Player;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

import standin.FavoriteApi;
import standin.J;
import standin.Store;

/** Stickers, pictures, voice, files, locations and links. */
public class ChatMediaTest extends ChatJobTest {
    /**
     * Writes a blank w by h JPEG, creating its directories first, because ImageIO.write does not
     * create them.
     */
    private static void writeJpeg(File f, int w, int h) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", f);
    }

    /** What the peer's device downloads for a picture, voice or file message. */
    private byte[] download(JSONObject content) throws Exception {
        // Uses the fileid and filehash fields of the received frame, as the peer's device would; a
        // frame without them makes getString throw a JSONException.
        try (InputStream in = new URL(server.baseUrl() + "Communal/Communal/getFile?fileid=" + content.getString("fileid")
                + "&filehash=" + content.getString("filehash")).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void sendGifSticker() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        click(chat, R.id.action_show_emoji_panel);
        click(chat, R.id.gif_switch);
        ViewPager gifs = chat.findViewById(R.id.gif_list);
        GridView grid = gifs.getChildAt(0).findViewById(R.id.yutumei_gridview);
        // Index 2 is the third cell of the first GIF page, and the frame must name yutumei_3.gif,
        // so this also checks how cells map to file names.
        shadowOf(grid).performItemClick(2);
        PeerClient.Frame got = peer.next(5);
        assertEquals(16, got.content.getInt("type"));
        assertEquals("yutumei_3.gif", got.content.getString("content"));
        waitFor(() -> "y".equals(last(chat).send_status));
    }

    @Test
    public void sendPictureFromAlbumAndOpenIt() throws Exception {
        // The picture is put in the cache dir and registered through MomentsJobTest.gallery, so
        // the album picker shows it as cell 0.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/beach.jpg");
        writeJpeg(picture, 640, 480);
        MomentsJobTest.gallery(picture);
        loginWithFriend();
        MessageListActivity chat = openChat();
        more(chat, "图片");
        PhotoActivity photos = next(PhotoActivity.class);
        shadowOf((GridView) photos.findViewById(R.id.photo_gridview)).performItemClick(0);
        click(photos, R.id.title_right_layout);
        returnResult(chat, photos);
        PeerClient.Frame got = peer.next(5);
        assertEquals(2, got.content.getInt("type"));
        QyxMsg sent = last(chat);
        // The bytes the app kept at the message's file_path must equal what the server serves, so
        // the upload is checked byte for byte; the width travels as a string equal to pic_width.
        assertArrayEquals(Files.readAllBytes(new File(sent.file_path).toPath()), download(got.content));
        assertEquals(sent.pic_width, got.content.getString("width"));
        waitFor(() -> "y".equals(last(chat).send_status));

        // The sent picture is among my files once its upload gave it a file id.
        FavoriteApi files = server.module("FavoriteApi");
        // Passes only once my entry in the FavoriteApi module holds a first file whose id equals
        // the message's file_id.
        waitFor(() -> files.mine.containsKey(me.id) && sent.file_id.equals(String.valueOf(files.mine.get(me.id).get(0).file.id)));

        lastRow(chat).findViewById(R.id.sent_image).performClick();
        ShowPictureActivityN show = next(ShowPictureActivityN.class);
        // Tapping the picture opens the viewer with the local path in the "content" extra.
        assertEquals(sent.file_path, show.getIntent().getStringExtra("content"));
    }

    @Test
    public void sendPictureFromCamera() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        more(chat, "拍照");
        CameraActivity camera = next(CameraActivity.class);
        // CameraActivity itself starts the capture intent. The test writes a JPEG to the album dir
        // under the output Uri's last path segment, so the file exists as if the camera had saved
        // it. It then gives RESULT_OK to the camera screen and passes that screen's result on to
        // the chat.
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(new FileUtils("QuaviVia").getAlbumDir(), out.getLastPathSegment()), 1280, 960);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        returnResult(chat, camera);
        PeerClient.Frame got = peer.next(5);
        assertEquals(2, got.content.getInt("type"));
        assertArrayEquals(Files.readAllBytes(new File(last(chat).file_path).toPath()), download(got.content));
    }

    /** Holds the talk button while the microphone records these bytes for about `ms`, then lets go. */
    private static void holdToTalk(MessageListActivity chat, byte[] voice, long ms) throws Exception {
        // The press lands at (5, 5). Once the recording view shows, the given bytes are written
        // over the recorder path, so whatever is sent is known. The wait lasts at least ms before
        // the release, and the release's event time is ms after the press.
        View hold = chat.findViewById(R.id.sendAudio);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        waitFor(() -> chat.findViewById(R.id.recode_view).getVisibility() == View.VISIBLE);
        Files.write(Paths.get(QYXApplication.config.getRecorderPath()), voice);
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, ms, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void recordAndSendVoiceThenPlayAReceivedOne() throws Exception {
        // Every media source reports a 3000 ms duration and no preparation delay, so playing the
        // received voice can start under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        loginWithFriend();
        MessageListActivity chat = openChat();
        click(chat, R.id.audio_switch_btn);
        byte[] voice = "#!AMR\nrecorded voice".getBytes(StandardCharsets.US_ASCII);
        // A 0 ms hold is too short: a toast shows and the newest message is still the greeting, so
        // nothing was sent.
        holdToTalk(chat, voice, 0);
        assertEquals("录音时间太短", latestToast());
        assertEquals("你好", last(chat).content);

        holdToTalk(chat, voice, 2100);
        PeerClient.Frame got = peer.next(5);
        assertEquals(4, got.content.getInt("type"));
        int second = got.content.getInt("second");
        // A 2100 ms hold must report 2 or 3 seconds.
        assertTrue("recorded " + second + " s", second == 2 || second == 3); // a loaded machine holds a little longer
        assertArrayEquals(voice, download(got.content));

        // The reply is stored as the friend's file and sent with its id and hash; by the time
        // playback starts, the app's local copy must hold the same bytes.
        Store.StoredFile reply = server.store.saveFile("reply.amr", "#!AMR\nreply".getBytes(StandardCharsets.US_ASCII), friend.id);
        peer.send(1, me.id, me.id, J.o("type", 4, "content", "[语音]", "second", 3, "fileid", String.valueOf(reply.id),
                "filehash", reply.hash), null);
        waitFor(() -> last(chat).category == 4 && last(chat).from_cust_id == friend.id);
        lastRow(chat).findViewById(R.id.group).performClick();
        waitFor(() -> Player.getInstance().GetIsPlaying());
        assertArrayEquals(reply.bytes, Files.readAllBytes(Paths.get(last(chat).file_path)));
    }

    @Test
    public void myFilesClosedByBackLetsGoOfItsReceiver() throws Exception {
        loginWithFriend();
        more(openChat(), "文件");
        // The screen is built from nextStarted() by hand so the test keeps its controller and can
        // pause, stop and destroy it after back.
        ActivityController<CollectActivity> files = Robolectric.buildActivity(CollectActivity.class, nextStarted()).setup();
        files.get().onBackPressed();
        files.pause().stop().destroy();
        // After destroy, no registered receiver may be a class nested in CollectActivity; a
        // top-level receiver has a null enclosing class and passes.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertNotSame(CollectActivity.class, w.broadcastReceiver.getClass().getEnclosingClass());
        }
    }

    @Test
    public void sendFileFromMyFilesThenDownloadAndOpenAReceivedOne() throws Exception {
        loginWithFriend();
        // The file is saved as mine on the server, and the groupFileAdd call with chat id 0 puts
        // it in my files, where the list must then show one entry.
        Store.StoredFile mine = server.store.saveFile("报告.pdf", "%PDF-1.4 report".getBytes(StandardCharsets.US_ASCII), me.id);
        // a file I sent before, so it is among my files
        new URL(server.baseUrl() + "Favorite/Favorite/groupFileAdd?fileid=" + mine.id + "&filehash=" + mine.hash
                + "&chatid=0&_custid=" + me.id + "&_token=" + me.token).openStream().close();
        MessageListActivity chat = openChat();
        more(chat, "文件");
        CollectActivity files = next(CollectActivity.class);
        ListView list = files.findViewById(R.id.listview_collect);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Tapping the entry starts an intent for the open chat, which backToChat delivers; "确定"
        // then confirms the send.
        list.getAdapter().getView(0, null, list).findViewById(R.id.file_detail_message).performClick();
        backToChat();
        press("确定");
        PeerClient.Frame got = peer.next(5);
        assertEquals(6, got.content.getInt("type"));
        assertEquals("报告.pdf", got.content.getString("name"));
        assertArrayEquals(mine.bytes, download(got.content));

        Store.StoredFile notes = server.store.saveFile("说明.txt", "read me".getBytes(StandardCharsets.US_ASCII), friend.id);
        peer.send(1, me.id, me.id, J.o("type", 6, "content", "[文件]", "name", "说明.txt", "size", "7 Byte",
                "fileid", String.valueOf(notes.id), "filehash", notes.hash), null);
        waitFor(() -> last(chat).category == 6 && last(chat).from_cust_id == friend.id);
        lastRow(chat).findViewById(R.id.group).performClick();
        DownloadFileActivity download = next(DownloadFileActivity.class);
        // The first tap downloads, the button text changes once that is done, and the second tap
        // opens the file with ACTION_VIEW, type text/plain and the downloaded copy's path.
        click(download, R.id.download_file_btn);
        waitFor(() -> "打开文件".equals(text(download, R.id.download_file_btn)));
        click(download, R.id.download_file_btn);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        assertArrayEquals(notes.bytes, Files.readAllBytes(Paths.get(open.getData().getPath())));
    }

    @Test
    public void sendMyLocationThenOpenAReceivedOne() throws Exception {
        // Both location permissions are granted and a GPS fix is simulated before login, so the
        // report screen can fill in an address.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setTime(System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        loginWithFriend();
        MessageListActivity chat = openChat();
        more(chat, "位置");
        LocationReportActivity report = next(LocationReportActivity.class);
        waitFor(() -> !text(report, R.id.location_report_addr_tv).isEmpty());
        click(report, R.id.title_right_layout);
        returnResult(chat, report);
        PeerClient.Frame got = peer.next(5);
        assertEquals(17, got.content.getInt("type"));
        // Latitude and longitude only need to match within 0.01 degrees.
        assertEquals(31.23, got.content.getDouble("latitude"), 0.01);
        assertEquals(121.47, got.content.getDouble("longitude"), 0.01);

        peer.send(1, me.id, me.id, J.o("type", 17, "content", "人民广场", "latitude", "31.2336", "longitude", "121.4810"), null);
        waitFor(() -> last(chat).category == 17 && last(chat).from_cust_id == friend.id);
        lastRow(chat).findViewById(R.id.group).performClick();
        LocationNavigationActivity map = next(LocationNavigationActivity.class);
        // The received coordinate strings reach the navigation screen unchanged as the mineLat and
        // mineLng extras.
        assertEquals("31.2336", map.getIntent().getStringExtra("mineLat"));
        assertEquals("121.4810", map.getIntent().getStringExtra("mineLng"));
    }

    /** Shares what was typed on the link screen; returns what the peer gets. */
    private JSONObject shareLink(MessageListActivity chat, String typed) throws Exception {
        more(chat, "链接");
        SendLianJieActivity link = next(SendLianJieActivity.class);
        type(link, R.id.lianjie_content, typed);
        click(link, R.id.title_right_tv);
        // The wait lets the link screen set its result before returnResult reads it.
        waitFor(link::isFinishing);
        returnResult(chat, link);
        return peer.next(5).content;
    }

    @Test
    public void shareALinkAsACardAndOpenIt() throws Exception {
        loginWithFriend();
        MessageListActivity chat = openChat();
        JSONObject card = shareLink(chat, "http://news.example/story/42");
        assertEquals(88, card.getInt("type"));
        assertEquals("news.example,http://news.example/favicon.ico,http://news.example/story/42,/story/42",
                card.getString("content"));
        lastRow(chat).findViewById(R.id.sent_group).performClick();
        WebViewActivity web = next(WebViewActivity.class);
        assertEquals("http://news.example/story/42", web.getIntent().getStringExtra("url"));

        JSONObject text = shareLink(chat, "明天见");
        assertEquals(1, text.getInt("type"));
        assertEquals("明天见", text.getString("content"));
    }
}
