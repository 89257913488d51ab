package com.pelvalor.android.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages stored through TalkMsgManager (MyDbHelper on the SQLCipher stand-in) come back a page
 * at a time, newest page first, each page oldest first behind its time tip, and only those of
 * the asked chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = QuaviViaApplication.class)
public class TalkMsgManagerTest {

	@After
	public void tearDown() {
		QuaviViaApplication.getInstance().closeDbHelper();
	}

	private static QyxMsg msg(long from, long to, String content, long time) {
		QyxMsg m = new QyxMsg();
		m.msg_no = "no-" + content;
		m.msg_type = "3";
		m.chat_type = 1;
		m.from_cust_id = from;
		m.to_cust_id = to;
		m.category = 1;
		m.content = content;
		m.msg_time = time;
		return m;
	}

	/** The contents of a page, "tip" for a time tip. */
	private static List<String> contents(PageData page) {
		List<String> out = new ArrayList<String>();
		for (QyxMsgView v : page.getList()) {
			out.add(v.msg.category == -1 ? "tip" : v.msg.content);
		}
		return out;
	}

	@Test
	public void storesMessagesAndPagesThemBackNewestPageFirst() {
		QuaviViaApplication.setCustId("1001");
		TalkMsgManager manager = new TalkMsgManager();
		long t = 1700000000L;
		// m1..m5 alternate between 1001 and 2002, ten seconds apart; x is another chat.
		assertTrue(manager.insertMsg(msg(1001, 2002, "m1", t)) > 0);
		assertTrue(manager.insertMsg(msg(2002, 1001, "m2", t + 10)) > 0);
		assertTrue(manager.insertMsg(msg(3003, 1001, "x", t + 15)) > 0);
		assertTrue(manager.insertMsg(msg(1001, 2002, "m3", t + 20)) > 0);
		assertTrue(manager.insertMsg(msg(2002, 1001, "m4", t + 30)) > 0);
		assertTrue(manager.insertMsg(msg(1001, 2002, "m5", t + 40)) > 0);
		// the same msg_no is stored once
		assertEquals(0L, manager.insertMsg(msg(1001, 2002, "m5", t + 40)));

		PageData first = manager.queryMsg(2, 0, 1001, 2002, 0);
		assertEquals(List.of("tip", "m4", "m5"), contents(first));
		assertEquals(1, first.time_msg_count);
		assertEquals(t + 30, first.getList().get(0).msg.msg_time);

		// the offset is a row count: the next page starts after the rows already shown
		int shown = first.getList().size() - first.time_msg_count;
		assertEquals(List.of("tip", "m2", "m3"), contents(manager.queryMsg(2, shown, 1001, 2002, 0)));
		assertEquals(List.of("tip", "m1"), contents(manager.queryMsg(2, 4, 1001, 2002, 0)));
		assertTrue(manager.queryMsg(2, 6, 1001, 2002, 0).getList().isEmpty());
	}
}
