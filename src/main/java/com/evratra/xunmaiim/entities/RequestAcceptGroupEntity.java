/*
 * Serializable record of one group-join request message, holding its ids, type, time, code,
 * content and the requesting user.
 */
package com.evratra.xunmaiim.entities;

import java.io.Serializable;

public class RequestAcceptGroupEntity implements Serializable{
	private static final long serialVersionUID = 1L;

	public int notice_id; //处理id
	public int msg_type;//消息类型
	public String msg_time; // 消息时间
	public String msg_no; // 消息编码
	public String content; //消息内容
	public String from_cust_id;  // 申请加群用户id
	public String from_cust_name; //申请加群用户name

}
