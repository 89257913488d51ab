package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.group.GroupDetailActivity;
import com.evratra.xunmaiim.activity.group.MyGroupsActivity;
import com.evratra.xunmaiim.activity.personl.MeDetailActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.personl.QRCodeActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.junit.Test;

import java.io.File;
import java.util.Collections;

import standin.J;
import standin.Store;

/** The Me tab, QR codes, my home page and sharing it. */
public class MeTest extends MeJobTest {
    @Test
    public void meTabShowsMyNameSignatureAndBalance() {
        Store.User u = newUser("13820000001", "secret1", "阿明");
        J.put(u.profile, "signature", "天天向上");
        // The balance is held in hundredths, so 1250 is shown as 12.50.
        u.balance = 1250;
        TabMenuActivity tabs = meTab("13820000001", "secret1");
        // The balance arrives after a fetch, so the test waits for it before checking the other
        // fields.
        waitFor(() -> "账户余额：12.50元".equals(text(tabs, R.id.account_money)));
        assertEquals("阿明", text(tabs, R.id.my_name));
        assertEquals("天天向上", text(tabs, R.id.my_signature));
    }

    @Test
    public void myQrCodeAndMyGroupsCarryTheirIds() {
        Store.User u = newUser("13820000002", "secret1", "阿明");
        Store.User hong = newUser("13820000003", "secret1", "小红");
        // The group is owned by another account with this one as its only other member, so My
        // groups lists one row.
        Store.Group g = server.store.createGroup("跑步群", hong.id, Collections.singletonList(u.id));
        TabMenuActivity tabs = meTab("13820000002", "secret1");
        click(tabs, R.id.my_avatar);
        MeDetailActivity detail = next(MeDetailActivity.class);
        click(detail, R.id.me_detail_my_qrcode_layout);
        next(QRCodeActivity.class);
        // The URL must be built exactly as the app builds it, with base URL and login pair, since
        // the cached picture is looked up by that URL.
        assertEquals("Cust://{\"custid\":\"" + u.id + "\"}",
                qrText(APIConfiguration.getBaseUrl() + "Cust/Cust/getCustQRCode?" + APIConfiguration.getCustIdAndToken()));

        click(tabs, R.id.tab_contacts);
        click(tabs, R.id.my_groups_layout);
        MyGroupsActivity groups = next(MyGroupsActivity.class);
        ListView list = groups.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tapRow(list, 0);
        click(next(MessageListActivity.class), R.id.title_right_layout);
        GroupDetailActivity group = next(GroupDetailActivity.class);
        waitFor(() -> "跑步群".equals(text(group, R.id.talk_detail_name)));
        click(group, R.id.group_code_layout);
        QRCodeActivity qr = next(QRCodeActivity.class);
        assertEquals("跑步群", text(qr, R.id.user_name));
        // Only the prefix is fixed, since more fields follow the chat id in the code's text.
        assertTrue(qrText(APIConfiguration.getBaseUrl() + "Chat/Chat/getChatQRCode?chatid=" + g.id + "&"
                + APIConfiguration.getCustIdAndToken()).startsWith("Chat://{\"chatid\":\"" + g.id + "\""));
    }

    @Test
    public void myHomePageIsSharedWithTheGeneratedImage() {
        Store.User u = newUser("13820000004", "secret1", "阿明");
        J.put(u.profile, "signature", "天天向上");
        TabMenuActivity tabs = meTab("13820000004", "secret1");
        waitFor(() -> "天天向上".equals(text(tabs, R.id.my_signature)));
        click(tabs, R.id.icon_my_homepage);
        MyHomePageNewActivity home = next(MyHomePageNewActivity.class);
        waitFor(() -> "天天向上".equals(text(home, R.id.my_signature)));
        assertEquals("阿明", text(home, R.id.my_name));

        click(home, R.id.share_homepage);
        // Sharing starts a chooser whose inner send intent carries the picture.
        Intent chooser = nextStarted();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        File shared = new File(Environment.getExternalStorageDirectory(), "wx_share_homepage.png");
        assertEquals(Uri.fromFile(shared), send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The picture must really have been written, not just named.
        assertTrue(shared.length() > 0);
    }
}
