/*
 * Plain holder for a reply's status code, message and raw data string.
 */
package com.evratra.xunmaiim.activity.bi;

public class BindInvokeResult {
	public int status;
	public String msg;
	public String data;
}
