/*
 * Holds one HTTP call's settings (URL, method, headers, parameters, timeouts, debug flag) and,
 * after the call, its response body and deserialized result. A caller fills it in and HttpRequest
 * copies its settings when constructed. After a successful fetch, HttpRequest stores the body and
 * calls DeserializeResult, which keeps whatever the protected overload returns as the result
 * object.
 */
package com.quavivia.android.http.net;

import java.util.HashMap;

public class HttpInvokeItem {

	public void SetDebug(boolean val) {
		mIsDebug = val;
	}

	public boolean GetDebug() {
		return mIsDebug;
	}

	public HashMap<String, String> GetRequestParams() {
		return mRequestParams;
	}

	public void SetRequestParams(HashMap<String, String> requestParams) {
		mRequestParams = requestParams;
	}

	public HashMap<String, String> GetHeaders() {
		return mHheaders;
	}

	public void SetHeaders(HashMap<String, String> headers) {
		mHheaders = headers;
	}

	public String GetMethod() {
		return mMethod;
	}

	public void SetMethod(String method) {
		mMethod = method;
	}

	public String GetUrl() {
		return mRequestUrl;
	}

	public void SetUrl(String url) {
		mRequestUrl = url;
		mIsHttps = url.startsWith("https:");
	}

	public int GetTimeout() {
		return mTimeout;
	}

	public void SetTimeout(int timeout) {
		mTimeout = timeout;
	}

	public long GetCacheTimeout() {
		return mCacheTimeout;
	}

	public void SetCacheTimeout(int timeout) {
		mCacheTimeout = timeout;
	}

	public void SetResponseBody(String responseBody) {
		mResponseBody = responseBody;
	}

	public String GetResponseBody() {
		return mResponseBody;
	}

	final void SetResultObject(Object resultObject) {
		mResultObject = resultObject;
	}

	public Object GetResultObject(){
		return mResultObject;
	}

	/**
	 * Reads the stored body, parses it through the overload below and stores the outcome; an
	 * exception from parsing leaves the previous result object in place.
	 */
	public void DeserializeResult() throws Exception{
		String responseBody = GetResponseBody();
		Object resultObject = DeserializeResult(responseBody);
		SetResultObject(resultObject);
	}

	/**
	 * Returns null here, so the result object stays null unless a subclass overrides this to parse
	 * the body.
	 */
	protected Object DeserializeResult(String responseBody) throws Exception{
		return null;
	}

	private boolean mIsDebug = false;
	private String mRequestUrl = "";
	private String mMethod = "GET";
	private String mResponseBody = "";
	/**
	 * Thirty seconds, in milliseconds.
	 */
	private int mTimeout = 1000 * 30;
	private long mCacheTimeout = 0;

	private Object mResultObject = null;

	public boolean GetIsHttps() {
		return mIsHttps;
	}

	public void SetHttps(boolean isHttps) {
		mIsHttps = isHttps;
	}

	/**
	 * Stays true until SetUrl or SetHttps changes it.
	 */
	private boolean mIsHttps = true;

	private HashMap<String, String> mHheaders = new HashMap<String, String>();
	private HashMap<String, String> mRequestParams = new HashMap<String, String>();
}
