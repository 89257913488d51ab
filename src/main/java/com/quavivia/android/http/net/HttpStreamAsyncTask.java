/*
 * Builds an HttpStream request from a URL, from an invoke item, or from a URL with a cache key,
 * target image view and cache flag. Chainable setters then change the request type, gzip, progress
 * display, cache timeout and save path before the task runs. Each setter writes into mHttpRequest
 * and returns this.
 */
package com.quavivia.android.http.net;

import com.alvotor.ui.MaskImageView;

/**
 * Configures an HttpStream for a file download: isFile is on and gzip is off, so the stored and
 * resumed bytes are the bytes the server sends.
 */
public class HttpStreamAsyncTask extends HttpRequestAsyncTask
{
	public HttpStreamAsyncTask(String requestUrl)
	{
		mHttpRequest = new HttpStream(requestUrl);
		mHttpRequest.mIsHttps = requestUrl.startsWith("https://");
		if (requestUrl.indexOf("://") < 0)
		{
			mHttpRequest.mRequestUrl = (mHttpRequest.mIsHttps ? "https://":"http://") + mHttpRequest.mRequestUrl;
		}
		mHttpRequest.isFile = true;
		mHttpRequest.isOpenGzip = false;
	}
	
	public HttpStreamAsyncTask(HttpInvokeItem hio)
	{
		mHttpRequest = new HttpStream(hio);
		mHttpRequest.isFile = true;
		mHttpRequest.isOpenGzip = false;
	}
	
	public HttpStreamAsyncTask(String requestUrl,String cacheKey, MaskImageView iv,boolean isCache)
	{
		mHttpRequest = new HttpStream(requestUrl,cacheKey,iv, isCache);
		mHttpRequest.isFile = true;
		mHttpRequest.isOpenGzip = false;
	}

	public HttpStreamAsyncTask SetRequestType(int requestType)
	{
		mHttpRequest.SetRequestType(requestType);
		return this;	
	}
	
	/**
	 * This can turn gzip back on after the constructor has turned it off.
	 */
	public HttpStreamAsyncTask SetOpenGzip(boolean IsOpenGzip)
	{
		mHttpRequest.isOpenGzip = IsOpenGzip;
		return this;
	}
	
	public HttpStreamAsyncTask SetShowProgress(boolean IsShowProgress)
	{
		mHttpRequest.isShowProgress = IsShowProgress;
		return this;
	}
	
	public HttpStreamAsyncTask SetCacheTimeout(int CacheTimeout)
	{
		mHttpRequest.mCacheTimeout = CacheTimeout;
		return this;
	}	
	
	public HttpStreamAsyncTask SetSavePath(String savePath)
	{
		mHttpRequest.SetSavePath(savePath);
		return this;
	}
}
