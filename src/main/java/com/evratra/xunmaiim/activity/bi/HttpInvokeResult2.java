package com.evratra.xunmaiim.activity.bi;

/**
 * Holds the status, msg and data read from a response.
 */
public class HttpInvokeResult2 {
	public int status;
	public String msg;
	public String data;
}
