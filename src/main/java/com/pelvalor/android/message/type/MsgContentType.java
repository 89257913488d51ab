/*
 * Integer codes that tag what a message carries: text, pictures and other media, invites,
 * group-chat events, call signals, posts, OA reminders and shared links. The class holds only
 * static constants that callers compare a value against, and nothing here checks that a value is
 * one of them.
 */
package com.pelvalor.android.message.type;

/**
 * Values are neither unique nor in order. SYSTEM and TEXT both equal 1, so a switch cannot list
 * both as case labels, and a stored 1 alone does not say which was meant. REGISTER_INVITE (7) is
 * declared after FRIEND_INVITE (8), and the OA codes run 48, 47, 50, 49. No constant uses 15, 24,
 * 38 or 42 to 46, so check a new code against every existing value before picking it.
 */
public class MsgContentType {
	/**
	 * 系统消息
	 */
	public final static int SYSTEM = 1;
	/**
	 * 文字 
	 */
	public final static int TEXT = 1;
	/**
	 * 图片 
	 */
	public final static int PIC = 2;
	/**
	 * Gif 动画 
	 */
	public final static int GIF = 3;
	/**
	 * 语音 
	 */
	public final static int AUDIO = 4;
	/**
	 * 视频
	 */
	public final static int VIDEO = 5;
	/**
	 * 文件 
	 */
	public final static int FILE = 6;
	/**
	 * 好友邀请 
	 */
	public final static int FRIEND_INVITE = 8;
	/**
	 * 注册邀请 
	 */
	public final static int REGISTER_INVITE = 7;
	/**
	 * 加入好友邀请 
	 */
	public final static int CONFIRM_INVITE = 9;
	/**
	 * 访问验证
	 */
	public final static int ACCESS_FRIEND_VERIFY = 10;
	/**
	 * 新闻客服
	 */
	public final static int NEWS = 11;
	/**
	 * 活动客服
	 */
	public final static int ACTIVITY = 12;
	/**
	 * 业务客服
	 */
	public final static int BUSINESS = 13;
	/**
	 * 客服照片变更
	 */
	public final static int PHOTO_UPDATE = 14;

	/**
	 * GIF_表情
	 */
	public final static int GIF_EXP = 16;
	/**
	 * 定位
	 */
	public final static int LOCATION = 17;
	/**
	 * 注册成功
	 */
	public final static int REGISTER_SUCCESSED = 18;
	/**
	 * 进入群聊
	 */
	public final static int ENTRY_GROUP_TALK = 19;
	/**
	 * 退出群聊
	 */
	public final static int QIUT_GROUP_TALK = 20;
	/**
	 * 修改群聊名称
	 */
	public final static int ALTER_GROUP_TALK_NAME = 21;
	/**
	 * 更改群聊介绍
	 */
	public final static int ALTER_GROUP_TALK_INTRO = 22;
	/**
	 * 接收企业
	 */
	public final static int ACCEPT_JOIN_ORG = 23;
	/**
	 * 申请加入群聊
	 */
	public final static int APPLY_JOIN_GROUP_TALK = 25;
	/**
	 * 群聊照片变更
	 */
	public final static int GROUP_TALK_PHOTO_UPDATE = 26;
	/**
	 * 群聊删除
	 */
	public final static int GROUP_TALK_DELETE = 27;
	
	/**
	 * 好友推荐
	 */
	public final static int RECOMMEND_FRIENDS = 28;
	/**
	 * 通讯录推荐
	 */
	public final static int RECOMMEND_INFO = 29;
	/**
	 * 删除好友
	 */
	public final static int DELETE_FRIEND= 30;
	/**
	 * 名片
	 */
	public final static int BUSINESS_CRAD= 31;
	/**
	 * 红包
	 */
	public final static int RED = 32;
	/**
	 * 收到红包系统消息
	 */
	public final static int RECEIVED_RED_SYSTEM_MSG = 33;

	/**
	 * 发起视频通话
	 */
	public final static int  REQUEST_VIDEO_CHAT= 34;
	/**
	 * 拒绝视频通话
	 */
	public final static int REFUSE_VIDEO_CHAT= 35;
	/**
	 * 忙线介入视频通话
	 */
	public final static int  BUSY_VIDEO_CHAT= 36;
	/**
	 * 取消通话
	 */
	public final static int CANCEL_CALL_VIDEO_CHAT= 37;

	/**
	 * 撤回
	 */
	public final static int  WITHDRAW_MSG= 39;
	/**
	 * 新的动态发布
	 */
	public final static int DYNAMIC_NEW_DYNAMIC_PUBLISH = 40;
	/**
	 * 新的动态回复
	 */
	public final static int DYNAMIC_NEW_REPLY = 41;
	/**
	 * OA审批提醒
	 */
	public final static int OA_APPROVAL = 48;
	/**
	 * OA费用提醒
	 */
	public final static int OA_EXPENSE = 47;
	/**
	 * OA公告提醒
	 */
	public final static int OA_NOTICE = 50;
	/**
	 * OA工作提醒
	 */
	public final static int OA_TASK = 49;
	/**
	 * 分享H5链接
     */
	public final static int SHARE_URL = 51;
}
