/*
 * A plain holder for the custid and nickname strings that PraiseSerializer fills from JSON.
 */
package com.evratra.xunmaiim.activity.dynamic;

public class Praise {
	public String custid;
	public String nickname;
	public Praise(){
	}
}
