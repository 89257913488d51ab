/*
 * A serializable record of one reply as read from the server, holding the parent customer fields
 * and a FileMessage that starts as a new instance.
 */
package com.evratra.xunmaiim.activity.dynamic;

import java.io.Serializable;

public class Reply implements Serializable {

	private static final long serialVersionUID = 1L;
	public String replyid;
	public String custid;
	public String content;
	public String dynamicid;
	public String nickname;
    public int type;

    public int pcustid;
	public String pnickname;
	public String createtime;
	public String d_content;

    public FileMessage fileMessage = new FileMessage();

	public Reply() {

	}
}
