package com.pelvalor.android.activity;

/**
 * Broadcast actions sent by the socket library. The first four equal the app's BroadcastAction
 * values of the same names (package name + suffix), where the app's receivers listen. Read them
 * only after the application has started.
 */
public class QuaviViaBroadCastAction {

	private static final String PACKAGE_NAME = QuaviViaApplication.getAppContext().getPackageName();

	/**
	 * 收到消息
	 */
	public static final String ACTION_PUSH_MSG_RECIVE = PACKAGE_NAME + ".push.recv.action";
	/**
	 * 消息发送状态
	 */
	public static final String ACTION_MSG_SEND_STAUTS = PACKAGE_NAME + ".talk.send.status.action";
	/**
	 * 好友请求
	 */
	public static final String ACTION_FRIENDS_REQUEST = PACKAGE_NAME + ".friends.request.action";
	/**
	 * 添加好友
	 */
	public static final String ADD_FRIEND_ACTION = PACKAGE_NAME + ".class.add.friend.action";
	/**
	 * 刷新申请列表（公司OA认证审核通过等）
	 */
	public static final String ACTION_REFRESH_APPLY = PACKAGE_NAME + ".refresh.apply.action";
}
