/*
 * Serializable holder that pairs a large picture's path with the number of the message it belongs
 * to, through public fields and plain accessors.
 */
package com.evratra.xunmaiim.activity.talk;

import java.io.Serializable;

/**
 * 
 * 大图路径及所属消息编号
 */
public class PictureData implements Serializable {
	public String bigpath;
	public String msg_no;

	public String getBigpath() {
		return bigpath;
	}

	public void setBigpath(String bigpath) {
		this.bigpath = bigpath;
	}

	public String getMsg_no() {
		return msg_no;
	}

	public void setMsg_no(String msg_no) {
		this.msg_no = msg_no;
	}

}
