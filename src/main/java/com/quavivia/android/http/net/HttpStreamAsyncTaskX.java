/*
 * Sets up an HttpStreamX in the inherited mHttpRequest as a file download with gzip off, and
 * forwards the chained setters to it.
 */
package com.quavivia.android.http.net;

import com.alvotor.ui.imgutils.XImageView;

public class HttpStreamAsyncTaskX extends HttpRequestAsyncTaskX
{
	public HttpStreamAsyncTaskX(String requestUrl)
	{
		mHttpRequest = new HttpStreamX(requestUrl);
		mHttpRequest.mIsHttps = requestUrl.startsWith("https://");
		if (requestUrl.indexOf("://") < 0)
		{
			mHttpRequest.mRequestUrl = (mHttpRequest.mIsHttps ? "https://":"http://") + mHttpRequest.mRequestUrl;
		}
		// isFile enables the resume handling in GetServerData, and gzip off makes the request ask
		// for identity encoding.
		mHttpRequest.isFile = true;
		mHttpRequest.isOpenGzip = false;
	}
	
	public HttpStreamAsyncTaskX(HttpInvokeItem hio)
	{
		mHttpRequest = new HttpStreamX(hio);
		mHttpRequest.isFile = true;
		mHttpRequest.isOpenGzip = false;
	}
	
	public HttpStreamAsyncTaskX(String requestUrl,String cacheKey, XImageView iv,boolean isCache)
	{
		mHttpRequest = new HttpStreamX(requestUrl,cacheKey,iv, isCache);
		mHttpRequest.isFile = true;
		mHttpRequest.isOpenGzip = false;
	}

	public HttpStreamAsyncTaskX SetRequestType(int requestType)
	{
		mHttpRequest.SetRequestType(requestType);
		return this;	
	}
	
	public HttpStreamAsyncTaskX SetOpenGzip(boolean IsOpenGzip)
	{
		mHttpRequest.isOpenGzip = IsOpenGzip;
		return this;
	}
	
	public HttpStreamAsyncTaskX SetShowProgress(boolean IsShowProgress)
	{
		mHttpRequest.isShowProgress = IsShowProgress;
		return this;
	}
	
	public HttpStreamAsyncTaskX SetCacheTimeout(int CacheTimeout)
	{
		mHttpRequest.mCacheTimeout = CacheTimeout;
		return this;
	}	
	
	public HttpStreamAsyncTaskX SetSavePath(String savePath)
	{
		mHttpRequest.SetSavePath(savePath);
		return this;
	}
}
