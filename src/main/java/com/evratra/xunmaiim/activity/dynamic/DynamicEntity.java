/*
 * Holds one feed dynamic as plain fields: identity, author, text and link data, plus lists of
 * replies, likes, rewards and files. The lists start empty rather than null, so callers can
 * iterate them without null checks.
 */
package com.evratra.xunmaiim.activity.dynamic;

import java.util.ArrayList;

/**
 * 动态实体
 */
public class DynamicEntity {
	public String dynamicid;
	public String createtime;
	public String content = ""; // 动态content
	public int type;// 动态的类型 1代表文本网页 2代表图片
	public String url;// 网页的url
	public String pic;
	public String urlContent;
	public String custid;// 动态的制造者的id
	public String nickname;// 动态制造者的昵称
	// 回复列表
	public ArrayList<Reply> reply_list = new ArrayList<Reply>();
	// 赞列表
	public ArrayList<Praise> like_list = new ArrayList<Praise>();
	// 打赏列表
	public ArrayList<Praise> reward_list = new ArrayList<Praise>();
	// 文件列表
	public ArrayList<FileMessage> files = new ArrayList<FileMessage>();

	public int _praise = 0; // 当前用户是否有对生活中心的文章点赞
}
