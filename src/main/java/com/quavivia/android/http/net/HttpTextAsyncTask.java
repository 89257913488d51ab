package com.quavivia.android.http.net;

/**
 * @类名称: HttpTextAsyncTask
 * @类描述: Http文本请求
 * 
 */
public class HttpTextAsyncTask extends HttpRequestAsyncTask {

	/**
	 * 文本请求
	 * 
	 * @param request_url
	 *            请求url地址
	 */
	public HttpTextAsyncTask(final String request_url) {
		// The scheme check runs on request_url. Only the stored mRequestUrl gets the prefix below.
		mHttpRequest = new HttpText(request_url);
		mHttpRequest.mIsHttps = request_url.startsWith("https://") ? true
				: false;
		if (request_url.indexOf("://") < 0) {
			mHttpRequest.mRequestUrl = (mHttpRequest.mIsHttps ? "https://"
					: "http://") + mHttpRequest.mRequestUrl;
		}
	}

	/**
	 * @param invokeItem
	 *            执行请求项
	 */
	public HttpTextAsyncTask(final HttpInvokeItem invokeItem) {
		mHttpRequest = new HttpText(invokeItem);
	}

	/**
	 * 设置请求类型
	 * 
	 * @param request_type
	 *            请求类型
	 * @return
	 */
	public HttpTextAsyncTask SetRequestType(
			final int request_type) {
		// Each setter writes into mHttpRequest and returns this, so calls can be chained in any
		// order before execution.
		mHttpRequest.mRequestType = request_type;
		return this;
	}

	/**
	 * 设置是否启用GZIP压缩
	 * 
	 * @param is_open_gzip
	 *            true 启用，false 不启用
	 * @return
	 */
	public HttpTextAsyncTask SetOpenGzip(
			final boolean is_open_gzip) {
		mHttpRequest.isOpenGzip = is_open_gzip;
		return this;
	}

	/**
	 * 设置是否显示进度
	 * 
	 * @param is_show_progress
	 *            true 显示进度、false 不显示
	 * @return
	 */
	public HttpTextAsyncTask SetShowProgress(
			final boolean is_show_progress) {
		mHttpRequest.isShowProgress = is_show_progress;
		return this;
	}

	/**
	 * 设置缓存时间
	 * 
	 * @param cache_timeout
	 *            缓存时间
	 * @return
	 */
	public HttpTextAsyncTask SetCacheTimeout(final int cache_timeout) {
		mHttpRequest.mCacheTimeout = cache_timeout;
		return this;
	}

	/**
	 * 设置保存路径
	 * 
	 * @param savepath
	 *            保存路径
	 * @return
	 */
	public HttpTextAsyncTask SetSavePath(final String savepath) {
		mHttpRequest.SetSavePath(savepath);
		return this;
	}

}
