/*
 * Short constants: a default target id and two codes that choose an immediate or a timed
 * submission.
 */
package com.evratra.xunmaiim.entities;

public class RedNowTimerConstant {
	public static final short pickChatId = 99; //跳转群聊的默认id
	
	public static final short nowRed = 1;//正常提交红包
	public static final short timerRed = 2; //定时提交红包

}
