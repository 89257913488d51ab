/*
 * Fetches a response as text and keeps a copy through the HttpTextCache singleton, overriding two
 * methods of HttpRequestX. GetCacheData returns the text stored under mRequestUrl and raises the
 * cache flags when it is non-empty. GetResponseData decodes inStrmResponse as UTF-8 and calls
 * Release. On non-empty text it sets IS_OK and writes the text either to mSavePath or under
 * mRequestUrl, the same key GetCacheData reads back.
 */
package com.quavivia.android.http.net;

import android.text.TextUtils;
import android.util.Log;

import com.quavivia.android.http.cache.HttpTextCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * @类名称: HttpTextX
 * @类描述: Http文本请求
 * 
 */
public class HttpTextX extends HttpRequestX {

	/**
	 * 文本请求
	 * 
	 * @param request_url
	 *            请求url地址
	 */
	public HttpTextX(final String request_url) {
		super(request_url);
		// Assigned after the base constructor runs, so it replaces any extension the base set.
		mCacheFileExt = ".txt";
	}

	/**
	 * @param invokeItem
	 *            执行请求项
	 */
	public HttpTextX(final HttpInvokeItem invokeItem) {
		super(invokeItem);
		mCacheFileExt = ".txt";
	}

	@Override
	public Object GetCacheData(final long time_out_second) {
		final String text = HttpTextCache.getInstance().Get(mRequestUrl,
				time_out_second);
		// A null or empty cached value leaves mIsCache and IS_CACHE_OK unchanged and is returned
		// as is.
		if (!TextUtils.isEmpty(text)) {
			mIsCache = true;
			IS_CACHE_OK = true;
		}
		return text;
	}

	@Override
	public Object GetResponseData() {
		String text = "";
		try {
			bufReaderResponse = new BufferedReader(new InputStreamReader(
					inStrmResponse, "UTF-8"));
		} catch (final UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Release();
			text = e1.getMessage();
			return text;
		}
		String line;
		try {
			// Characters are read as they arrive, so line terminators are kept and "a\nb" comes back
			// as "a\nb".
			final StringBuilder sb = new StringBuilder();
			int ch;
			while ((ch = bufReaderResponse.read()) != -1) {
				sb.append((char) ch);
			}
			text = sb.toString();
		} catch (final IOException e) {
			e.printStackTrace();
			Release();
			text = e.getMessage();
			return text;
		}
		// An empty body, like a failed read, leaves IS_OK false and writes nothing to the cache.
		if (TextUtils.isEmpty(text)) {
			Release();
			text = "返回数据为空";
		} else {
			Release();
			IS_OK = true;

			// save
			if (!TextUtils.isEmpty(mSavePath)) {
				HttpTextCache.getInstance().Write(new File(mSavePath), text);
			} else {
				HttpTextCache.getInstance().Write(mRequestUrl, text);
				HttpTextCache.getInstance().WriteLoadTime(mRequestUrl);
			}

			if (mIsDebug) {
				Log.i(TAG, text);
			}
		}
		return text;
	}
}
