/*
 * Exercises the feedback screen. It picks a feedback type, checks that submitting with no text is
 * refused with a toast, attaches a camera picture, types text, submits, and then checks what the
 * server's feedback module received. takePicture plays the system camera's part: it writes a JPEG
 * at the path the camera screen asked for and passes the result back through each screen in turn.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evratra.xunmaiim.activity.CameraActivity;
import com.evratra.xunmaiim.activity.personl.OpinionResponseActivity;
import com.pelvalor.android.utilities.FileUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Feedback with a type, text and a picture; empty text is refused. */
public class FeedbackTest extends MeJobTest {
    /** The camera screen parent started takes a picture: the system camera writes a JPEG where it is asked to. */
    private static void takePicture(Activity parent) throws Exception {
        // The parent must already have started CameraActivity, and the camera screen must in turn
        // have launched a capture for result.
        CameraActivity camera = child(parent, CameraActivity.class);
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(nextStarted(), capture.intent);
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file name is the last segment of the output Uri, placed in the album directory, so
        // the picture lands where the camera screen will look for it.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg",
                new File(new FileUtils("QuaviVia").getAlbumDir(), out.getLastPathSegment()));
        // A null data intent with RESULT_OK matches the system camera, which reports only success
        // once it has written to EXTRA_OUTPUT; the camera screen has to find the file on its own.
        shadowOf(camera).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        answer(parent, camera);
    }

    @Test
    public void feedbackWithTypeTextAndAPictureFromTheCamera() throws Exception {
        newUser("13840000001", "secret1", "阿明");
        click(meTab("13840000001", "secret1"), R.id.feedback_layout);
        OpinionResponseActivity opinion = next(OpinionResponseActivity.class);
        GridView types = opinion.findViewById(R.id.gridview_opinion_response);
        // Position 2 is picked and the server later records type 3, so the submitted type is the
        // grid position plus one.
        types.getAdapter().getView(2, null, types).findViewById(R.id.linear_is_selected).performClick();

        click(opinion, R.id.btn_commit_opinion);
        // With no text, submitting only toasts; because exactly one feedback entry is awaited
        // later, the refused attempt must not have reached the server.
        assertEquals(opinion.getString(R.string.no_content), latestToast());

        ViewGroup pictures = opinion.findViewById(R.id.img_pick_layout);
        ((ViewGroup) pictures.getChildAt(0)).findViewById(R.id.send_img).performClick();
        // The top entry of the choice dialog leads to the camera.
        ShadowDialog.getLatestDialog().findViewById(R.id.top_layout).performClick();
        takePicture(opinion);
        type(opinion, R.id.send_text_opinion, "图片加载太慢");
        click(opinion, R.id.btn_commit_opinion);

        waitFor(() -> meApi().feedback.size() == 1);
        JSONObject got = meApi().feedback.get(0);
        assertEquals(3, got.getInt("type"));
        assertEquals("图片加载太慢", got.getString("content"));
        JSONObject file = got.getJSONArray("files").getJSONObject(0);
        // The attached file must exist in the store under the id and hash the feedback names.
        assertNotNull(server.store.file(file.getString("fileid"), file.getString("filehash")));
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && dialogText(ShadowDialog.getLatestDialog()).contains("提交成功"));
        press(opinion.getString(R.string.i_got));
        assertTrue(opinion.isFinishing());
    }
}
