/*
 * Opens the report screen for a friend or a group, types a reason, picks a report type row and
 * checks the single report the contacts API recorded. Submitting without a type is refused with a
 * toast and records nothing.
 */
package com.evratra.xunmaiim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.contacts.ReportContactsOrGroupActivity;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;

import org.json.JSONObject;
import org.junit.Test;

import standin.Store;

/** Report a user or a group; a report needs its type. */
public class ReportTest extends GroupJobTest {
    /** Writes the report, picks the type by its row and submits; returns what the stand-in received. */
    private JSONObject submit(ReportContactsOrGroupActivity report, int typeRow) {
        // The reason contains an ampersand and must still arrive as typed.
        type(report, R.id.editText, "发广告 & 刷屏");
        click(report, typeRow);
        click(report, R.id.title_right_layout);
        waitFor(report::isFinishing);
        // Only the first recorded report is read, which holds because each test submits once.
        return contactsApi().reports.get(0);
    }

    @Test
    public void reportUserNeedsAType() {
        tapRow(contacts(loginWithFriends(), 2), 0);
        UserDetailActivity detail = next(UserDetailActivity.class);
        waitFor(() -> "小刚".equals(text(detail, R.id.user_detail_name)));
        click(detail, R.id.report_friend_layout);
        ReportContactsOrGroupActivity report = next(ReportContactsOrGroupActivity.class);
        type(report, R.id.editText, "发广告");
        click(report, R.id.title_right_layout);
        // Without a type the screen stays open, so the same screen is submitted again below.
        assertEquals(report.getString(R.string.choose_report_type), latestToast());
        assertTrue(contactsApi().reports.isEmpty());
        JSONObject r = submit(report, R.id.ad_layout);
        // The advertising row maps to spamtype 5, and a user report carries the friend's id as
        // custid.
        assertEquals(gang.id + "|发广告 & 刷屏|5", r.optString("custid") + "|" + r.optString("content") + "|" + r.optInt("spamtype"));
    }

    @Test
    public void reportGroup() {
        TabMenuActivity tabs = loginWithFriends();
        Store.Group g = group("同事群", hong, me);
        click(openDetail(tabs, g), R.id.talk_detail_report_group_layout);
        JSONObject r = submit(next(ReportContactsOrGroupActivity.class), R.id.harass_message_layout);
        // The harassment row maps to spamtype 2, and a group report carries the group's id as
        // chatid.
        assertEquals(g.id + "|2", r.optString("chatid") + "|" + r.optInt("spamtype"));
    }
}
