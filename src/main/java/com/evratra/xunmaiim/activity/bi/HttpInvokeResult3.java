package com.evratra.xunmaiim.activity.bi;

/**
 * Holds the status, msg and data read from a response.
 */
public class HttpInvokeResult3 {
	public int status;
	public String msg;
	public String data;
}
