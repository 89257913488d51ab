package com.pelvalor.android.protocol;

import java.util.ArrayList;

/**
 * One page of chat rows read from the database. time_msg_count counts the time-tip rows added to
 * the list, so callers can tell real messages from tips.
 */
public class PageData {

	public int time_msg_count = 0;

	private ArrayList<QyxMsgView> list = new ArrayList<QyxMsgView>();

	public ArrayList<QyxMsgView> getList() {
		return list;
	}

	public void setList(ArrayList<QyxMsgView> list) {
		this.list = list;
	}
}
