package com.pelvalor.android.protocol;

/**
 * One row of the chat list: a message (category -1 marks a time tip) plus the row's play and
 * download state.
 */
public class QyxMsgView {

	public QyxMsg msg;
	/**
	 * 语音是否正在播放
	 */
	public boolean is_playing = false;
	/**
	 * 附件是否正在下载
	 */
	public boolean is_loading = false;
	/**
	 * 在列表中的位置
	 */
	public int index;
}
