package com.evratra.xunmaiim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.personl.ClipImageActivity;
import com.evratra.xunmaiim.activity.personl.EditHonorActivity;
import com.evratra.xunmaiim.activity.personl.EditInfoActivity;
import com.evratra.xunmaiim.activity.personl.MeDetailActivity;
import com.evratra.xunmaiim.activity.personl.PerTagActivity;
import com.evratra.xunmaiim.activity.personl.UpdateSexActivity;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.quavivia.android.http.cache.HttpStreamCache;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

import standin.J;
import standin.Store;

/** Editing my profile, each change read back from the stand-in. */
public class ProfileTest extends MeJobTest {
    /**
     * Each call opens a new detail screen, so later calls show what was saved rather than what an
     * earlier screen held.
     */
    private static MeDetailActivity openProfile(TabMenuActivity tabs) {
        click(tabs, R.id.my_avatar);
        return next(MeDetailActivity.class);
    }

    @Test
    public void signatureSexBirthdayAndAreaAreSavedAndReadBack() {
        Store.User u = newUser("13810000001", "secret1", "阿明");
        TabMenuActivity tabs = meTab("13810000001", "secret1");
        MeDetailActivity detail = openProfile(tabs);
        // The name appearing shows the profile has loaded before any editor opens.
        waitFor(() -> "阿明".equals(text(detail, R.id.me_detail_my_name)));

        click(detail, R.id.me_detail_my_signature_layout);
        EditInfoActivity edit = child(detail, EditInfoActivity.class);
        type(edit, R.id.edit_info_edittext, "天天向上");
        click(edit, R.id.title_right_layout);
        answer(detail, edit);

        click(detail, R.id.me_detail_my_sex_layout);
        UpdateSexActivity sex = child(detail, UpdateSexActivity.class);
        click(sex, R.id.update_sex_boy_layout);
        answer(detail, sex);

        click(detail, R.id.me_detail_brithday_layout);
        // The date dialog is confirmed unchanged; with no birthday stored it starts on today, so
        // today's yyyy-MM-dd date is saved.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        waitFor(() -> today.equals(text(detail, R.id.me_detail_brithday_tv)));

        click(detail, R.id.me_detail_my_area_layout);
        pickArea(detail, "广东省", "深圳市", "南山区");

        // A new detail screen shows each value only if it was saved on the server, not just shown
        // on the first screen.
        MeDetailActivity again = openProfile(tabs);
        waitFor(() -> "广东省-深圳市-南山区".equals(text(again, R.id.me_detail_my_area)));
        assertEquals("天天向上", text(again, R.id.me_detail_my_signature));
        // Compared with R.string.man, the label for the boy choice picked above.
        assertEquals(detail.getString(R.string.man), text(again, R.id.me_detail_my_sex));
        assertEquals(today, text(again, R.id.me_detail_brithday_tv));

        // The dialog opens on the saved birthday; confirming it unchanged keeps it.
        J.put(u.profile, "birthday", "1988-11-02");
        // The birthday was written straight into the store, so only a new screen can show it.
        MeDetailActivity saved = openProfile(tabs);
        waitFor(() -> "1988-11-02".equals(text(saved, R.id.me_detail_brithday_tv)));
        click(saved, R.id.me_detail_brithday_layout);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        // Waiting for the loading view to hide lets the save finish before the store is read.
        waitFor(() -> saved.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals("1988-11-02", u.profile.optString("birthday"));
    }

    @Test
    public void aStoredPositionLongerThanTheFieldOpensForEditing() {
        Store.User u = newUser("13810000004", "secret1", "阿明");
        // Nine characters, longer than the position editor's field takes.
        J.put(u.profile, "position", "高级软件开发工程师");
        MeDetailActivity detail = openProfile(meTab("13810000004", "secret1"));
        waitFor(() -> "高级软件开发工程师".equals(text(detail, R.id.me_detail_my_position)));

        click(detail, R.id.me_detail_my_position_layout);
        EditInfoActivity edit = child(detail, EditInfoActivity.class);
        // The editor opens with only the first six characters of the stored value.
        assertEquals("高级软件开发", text(edit, R.id.edit_info_edittext));
        // After 工程师 is typed, both the screen and the store hold exactly that text.
        type(edit, R.id.edit_info_edittext, "工程师");
        click(edit, R.id.title_right_layout);
        answer(detail, edit);
        assertEquals("工程师", text(detail, R.id.me_detail_my_position));
        assertEquals("工程师", u.profile.optString("position"));
    }

    @Test
    public void atMostSevenTagsAndAnHonourAddedThenDeleted() {
        Store.User u = newUser("13810000002", "secret1", "阿明");
        MeDetailActivity detail = openProfile(meTab("13810000002", "secret1"));

        click(detail, R.id.me_detail_tag_layout);
        PerTagActivity tags = child(detail, PerTagActivity.class);
        ViewGroup shown = tags.findViewById(R.id.item_flowlayout);
        waitFor(() -> shown.getChildCount() == 12);
        // Eight taps: the eighth is refused with a toast, leaving seven selected.
        for (int i = 0; i < 8; i++) {
            shown.getChildAt(i).performClick();
        }
        assertEquals("最多选择7个标签~", latestToast());
        click(tags, R.id.title_right_layout);
        answer(detail, tags);
        // tags is saved as a comma list of seven entries, and the detail screen shows the saved
        // tagName text.
        assertEquals(7, u.profile.optString("tags").split(",").length);
        assertEquals(u.profile.optString("tagName"), text(detail, R.id.me_detail_my_tag));

        click(detail, R.id.me_detail_my_honor_layout);
        EditHonorActivity honour = child(detail, EditHonorActivity.class);
        click(honour, R.id.edit_time);
        // Confirming the date dialog unchanged sets the honour's date.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        // The text has '#' and spaces, and the row and the editor must show it unchanged.
        type(honour, R.id.edit_honor, "年度 #1 员工");
        click(honour, R.id.btn_honor_save);
        answer(detail, honour);
        ListView honours = detail.findViewById(R.id.my_honor);
        waitFor(() -> honours.getAdapter() != null && honours.getAdapter().getCount() == 1);
        // The row view is built through the adapter directly so its content text can be read.
        View row = honours.getAdapter().getView(0, null, honours);
        assertEquals("年度 #1 员工", ((TextView) row.findViewById(R.id.my_honor_content)).getText().toString());

        // Tapping the honour reopens the editor filled with that honour's text.
        tapRow(honours, 0);
        EditHonorActivity edit = child(detail, EditHonorActivity.class);
        assertEquals("年度 #1 员工", text(edit, R.id.edit_honor));
        click(edit, R.id.btn_honor_delete);
        answer(detail, edit);
        waitFor(() -> honours.getAdapter().getCount() == 0);
        // After the delete, glorious is an empty array rather than missing, since length() is
        // called on it.
        assertEquals(0, u.profile.optJSONArray("glorious").length());
    }

    @Test
    public void anHonourOpenedForEditingIsSavedWithItsTextUnchanged() {
        Store.User u = newUser("13810000005", "secret1", "阿明");
        // One stored honour with id, time and content, the fields the glorious array holds.
        J.put(u.profile, "glorious", new org.json.JSONArray().put(J.o("id", "1", "time", "2019-03-05", "content", "年度员工")));
        MeDetailActivity detail = openProfile(meTab("13810000005", "secret1"));
        ListView honours = detail.findViewById(R.id.my_honor);
        waitFor(() -> honours.getAdapter() != null && honours.getAdapter().getCount() == 1);

        tapRow(honours, 0);
        EditHonorActivity edit = child(detail, EditHonorActivity.class);
        assertEquals("年度员工", text(edit, R.id.edit_honor));
        // Only the date is confirmed again and the text is never retyped, so saving must keep
        // 年度员工.
        click(edit, R.id.edit_time);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        click(edit, R.id.btn_honor_save);
        answer(detail, edit);
        assertEquals("保存成功", latestToast());
        assertEquals("年度员工", u.profile.optJSONArray("glorious").optJSONObject(0).optString("content"));
    }

    @Test
    public void avatarFromTheAlbumIsClippedAndUploaded() throws Exception {
        Store.User u = newUser("13810000003", "secret1", "阿明");
        MeDetailActivity detail = openProfile(meTab("13810000003", "secret1"));
        // A black 300x200 JPEG written to the app's cache is the picked album photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.jpg");
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        click(detail, R.id.me_detail_layout);
        // The dialog's center choice opens the photo picker, whose result reply supplies below.
        ShadowDialog.getLatestDialog().findViewById(R.id.center_layout).performClick();
        ArrayList<PhotoItem> picked = new ArrayList<>();
        picked.add(new PhotoItem(1, photo.getPath(), "album.jpg", "1"));
        // The picked item goes back to the detail screen under gl_arr, as the picker's result
        // would.
        reply(detail, PhotoActivity.class.getName(), new Intent().putExtra("gl_arr", picked));
        ClipImageActivity clip = child(detail, ClipImageActivity.class);
        click(clip, R.id.title_right_layout);
        answer(detail, clip);

        waitFor(() -> "头像修改成功".equals(latestToast()));
        // The avatar is fetched into the HTTP stream cache by its normal-size URL, so the test
        // waits for the file to fill.
        File shown = HttpStreamCache.getInstance().GetFile(APIConfiguration.getAvatarUrlNormal(String.valueOf(u.id), 1));
        waitFor(() -> shown.length() > 0);
        assertArrayEquals(u.avatar.bytes, Files.readAllBytes(shown.toPath()));
    }
}
