package com.evratra.xunmaiim.activity.mycollect;

import java.io.Serializable;

/**
 * 
 * 我的收藏实体类
 * 
 */
public class MyCollect implements Serializable{
	/**
	 * The object is Serializable so it can travel as the "my_collect" intent extra.
	 */
	private static final long serialVersionUID = 1L;
	public int favoriteid;            //收藏ID
	public int moduleid;            //模块id
	public int targetid;            //目标ID：资讯ID，聊天ID
	public String title;            //标题
	public String fcustid;            //来源客户标识
	public String nickname;            //来源客户名称
	public String author;          //作者
	public String content;            //内容
	public String url;                //文字页url
	public String imgurl;              //图片url
	/**
	 * The list parser cuts this to 11 characters, and the detail screen reads it as seconds.
	 */
	public String createtime;    //创建时间
	/**
	 * The list parser never fills this field.
	 */
	public String updatetime;    //更新时间
}
