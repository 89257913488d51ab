/*
 * Serializable set of four strings: a server root address and the ports for three separate
 * services.
 */
package com.evratra.xunmaiim.entities;

import java.io.Serializable;

public class RootData implements Serializable{
	/**
	 *root为服务器地址；
	 *ec对象存储的端口；
	 *bi大图的端口；
	 *oa办公系统端口；
	 */
	public String root;
	public String ec;
	public String bi;
	public String oa;

}
