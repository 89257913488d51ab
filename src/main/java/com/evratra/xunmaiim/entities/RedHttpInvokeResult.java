/*
 * Holds a boolean result flag together with a numeric response code and a response message from an
 * HTTP call.
 */
package com.evratra.xunmaiim.entities;

public class RedHttpInvokeResult {
	public boolean result;
	public int respCode;
	public String respMsg;

}
