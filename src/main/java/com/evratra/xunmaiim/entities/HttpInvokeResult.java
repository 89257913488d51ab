/*
 * Holds an integer status and a message text, filled in after an HTTP call.
 */
package com.evratra.xunmaiim.entities;

public class HttpInvokeResult {
	public int status;
	public String msg;

}
