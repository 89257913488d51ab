/*
 * Drives the app's favorites screen from start to finish against the test server. Each favorite is
 * first sent over HTTP, and then the list, picture viewer, file download, delete and forward flows
 * run through the real activities. collect builds each favorite's JSON and sends it to the
 * server's Favorite test endpoint, so the list the app fetches later holds exactly what was sent.
 * The single test depends on the order of its steps: rows are looked up by index, so the delete
 * and forward steps rely on the newest-first order and on the list shrinking from four rows to
 * three.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.evratra.xunmaiim.activity.account.CollectActivity;
import com.evratra.xunmaiim.activity.talk.DownloadFileActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PickTalkActivity;
import com.evratra.xunmaiim.views.ShowPictureActivityN;

import org.json.JSONObject;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

import standin.FavoriteApi;
import standin.J;
import standin.Store;

/** My files, from Me: what I collected or sent; open, delete, forward into a chat. */
public class FavoritesTest extends ChatJobTest {
    /** Collects a message of 阿华's as my app does from the chat (its JSON as content). */
    private void collect(int type, Store.StoredFile f, JSONObject message) throws Exception {
        // Type and sender fields go into the message itself, so they travel inside the encoded
        // content as well as in the query.
        J.put(message, "type", type);
        J.put(message, "from_cust_name", "阿华");
        J.put(message, "from_cust_id", friend.id);
        // The content is URL-encoded as UTF-8 so the Chinese text and JSON punctuation survive the
        // query. fileid and filehash are added only when a stored file is passed, which is every
        // favorite here except the text.
        String q = "type=" + type + "&chat_id=" + friend.id + "&moduleid=103&fcustid=" + friend.id + "&content="
                + URLEncoder.encode(message.toString(), "UTF-8") + "&_custid=" + me.id + "&_token=" + me.token
                + (f == null ? "" : "&fileid=" + f.id + "&filehash=" + f.hash);
        // Opening and closing the stream sends the GET and ignores the body. A failing status
        // surfaces only as an IOException from openStream.
        new URL(server.baseUrl() + "Favorite/Favorite/test?" + q).openStream().close();
    }

    /**
     * Encodes a blank 40×30 RGB image as JPEG bytes in memory, so the stored picture is a
     * decodable image, unlike the zero-filled voice and document bytes.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    /**
     * Asks the adapter for a view with no convert view, so it works for rows the ListView never
     * laid out.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Casts without a check: an id naming a non-TextView fails with ClassCastException, and an id
     * not in the row fails with NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void myFilesListOpenForwardAndDelete() throws Exception {
        loginWithFriend();
        assertEquals(200, peer.sendText(me.id, "你好"));
        // All three files are saved as owned by the friend; the voice and document hold only zero
        // bytes.
        Store.StoredFile pic = server.store.saveFile("1700000000001.jpg", jpeg(), friend.id);
        Store.StoredFile voice = server.store.saveFile("1700000000002.amr", new byte[600], friend.id);
        Store.StoredFile doc = server.store.saveFile("1700000000003.docx", new byte[2048], friend.id);
        // The text favorite passes no stored file, so its query carries no fileid or filehash.
        collect(1, null, J.o("content", "明天开会"));
        collect(2, pic, J.o("content", "[图片]", "fileid", pic.id, "filehash", pic.hash));
        collect(4, voice, J.o("content", "[语音]", "second", 3, "fileid", voice.id, "filehash", voice.hash));
        // The document's shown name and size come from this JSON, not from the stored file: the
        // row must read 方案.docx and 2 Kb although the file was saved under a numbered .docx name
        // with 2048 bytes.
        collect(6, doc, J.o("content", "[文件]", "name", "方案.docx", "size", "2 Kb"));

        click(tabs, R.id.tab_me);
        click(tabs, R.id.collect_layout);
        CollectActivity files = next(CollectActivity.class);
        ListView list = files.findViewById(R.id.listview_collect);
        // The adapter may still be missing or short when the screen opens, so both cases are
        // waited out before any row is read.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Newest first: the file, the voice, the picture, the text.
        assertEquals("方案.docx", text(row(list, 0), R.id.item_file_name));
        assertEquals("2 Kb", text(row(list, 0), R.id.file_count));
        // The voice row's length label is built from the seeded second value, 3.
        assertEquals("3 秒", text(row(list, 1), R.id.audio_length));
        assertEquals("明天开会", text(row(list, 3), R.id.text_collect));
        assertEquals("阿华", text(row(list, 3), R.id.file_send_person));

        // The picture row is kept so the same view, whose image loads later, can be clicked now
        // and checked and clicked again after the delete.
        View picture = row(list, 2);
        picture.findViewById(R.id.image_collect).performClick();
        ShowPictureActivityN viewer = next(ShowPictureActivityN.class);
        // The viewer receives a download URL built from the server base plus the stored picture's
        // id and hash, and the expected string must match that layout exactly.
        assertEquals(server.baseUrl() + "Communal/Communal/getFile?fileid=" + pic.id + "&filehash=" + pic.hash,
                viewer.getIntent().getStringExtra("content"));

        row(list, 0).findViewById(R.id.file_detail_message).performClick();
        DownloadFileActivity download = next(DownloadFileActivity.class);
        assertEquals("方案.docx", text(download, R.id.download_file_name));
        click(download, R.id.download_file_btn);
        // The button's label changes once the download ends, so waiting on the label is how the
        // test knows the file arrived.
        waitFor(() -> "打开文件".equals(text(download, R.id.download_file_btn)));

        // Delete my own: the text.
        row(list, 3).findViewById(R.id.delete_collect).performClick();
        // Confirms the delete dialog; both the list and the server's record for me must drop from
        // four entries to three.
        press("是");
        waitFor(() -> list.getAdapter().getCount() == 3);
        // mine maps a user id to that user's favorites on the server.
        assertEquals(3, favorites().mine.get(me.id).size());

        // The file goes on to the chat picker.
        row(list, 0).findViewById(R.id.forword_collect).performClick();
        // For the file, the test checks only that the picker starts; nothing is picked from it.
        next(PickTalkActivity.class);

        // Forward the picture (shown once loaded) into the chat with 阿华.
        MaskImageView shown = picture.findViewById(R.id.image_collect);
        waitFor(() -> !shown.mIsDefault);
        picture.findViewById(R.id.forword_collect).performClick();
        PickTalkActivity pick = next(PickTalkActivity.class);
        tapRow(pick.findViewById(R.id.pick_talk_list), "阿华");
        // The title's right control confirms the picked chat; the chat screen then opens and asks
        // for a last confirmation.
        click(pick, R.id.title_right_layout);
        next(MessageListActivity.class);
        press("确定");
        // The friend's client must receive the forward with the favorite's type and the stored
        // picture's file id.
        PeerClient.Frame got = peer.next(5);
        assertEquals(2, got.content.getInt("type"));
        assertEquals(String.valueOf(pic.id), got.content.getString("fileid"));
        // What I sent is among my files too.
        waitFor(() -> favorites().mine.get(me.id).size() == 4 && !favorites().mine.get(me.id).get(3).collected);
    }

    /**
     * Called inside each wait, so every check reads the server's current favorites.
     */
    private FavoriteApi favorites() {
        return server.module("FavoriteApi");
    }
}
