/*
 * Integer codes for the actions a message menu offers, from copy to audio playback; each has its
 * own value, 1 through 8, with none shared.
 */
package com.pelvalor.android.message.type;

public class MenuMsgType {
	/**
	 * 信息複製
	 */
	public final static int COPY = 1;
	/**
	 * 信息转发
	 */
	public final static int FORWARD = 2;
	/**
	 * 信息删除
	 */
	public final static int DELETE = 3;
	/**
	 * 信息收藏
	 */
	public final static int COLLECT = 4;
	/**
	 * 信息撤回
	 */
	public final static int WITHDRAW = 5;
	/**
	 * 标记已读
	 */
	public final static int MARK_READ = 6;
	/**
	 * 标记未读
	 */
	public final static int MARK_UNREAD = 7;
	/**
	 * 语音外放
	 */
	public final static int AUDIO_LISTEN = 8;
}
