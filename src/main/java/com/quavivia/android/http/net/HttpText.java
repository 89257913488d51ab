/*
 * Reads a response body as UTF-8 text, returns it as a String and caches it through HttpTextCache.
 * GetCacheData returns cached text for the URL while it is within CacheTimeout. GetResponseData
 * builds the text from inStrmResponse, closes the streams, sets IS_OK and stores the text.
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

public class HttpText extends HttpRequest
{
	public HttpText(String requestUrl)
	{
		super(requestUrl);
		mCacheFileExt = ".txt";
	}
	
	public HttpText(HttpInvokeItem hio)
	{
		super(hio);
		mCacheFileExt = ".txt";
	}

	public Object GetCacheData(long CacheTimeout)
	{
	
		String linereader = HttpTextCache.getInstance().Get(mRequestUrl, CacheTimeout);
		
		// Empty or null cached text counts as a miss and leaves the flags unset.
		if (!TextUtils.isEmpty(linereader))
		{
			mIsCache = true;
			IS_CACHE_OK = true;
		}
		
		return linereader;
	}

	public Object GetResponseData()
	{			
		String linereader = "";
        try
		{
			bufReaderResponse = new BufferedReader(new InputStreamReader(inStrmResponse, "UTF-8"));
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			Release();
            return e.getMessage();
		}
		try
		{
			char[] buf = new char[4096];
			while (true)
			{
				int count = bufReaderResponse.read(buf);
				
				if (count == -1) break;
				
				// Raw characters are read, so line breaks are kept as sent.
				linereader += new String(buf, 0, count);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
			Release();
            return e.getMessage();
		}
		// An empty body returns a fixed message, leaves IS_OK false and caches nothing.
		if (TextUtils.isEmpty(linereader))
		{
			Release();
            return "返回数据为空";
		}else {
			Release();
			IS_OK = true;
			
			// With mSavePath the text goes to that file and no load time is recorded; otherwise it
			// is cached under the URL together with its load time.
			if (!TextUtils.isEmpty(mSavePath))
			{
				HttpTextCache.getInstance().Write(new File(mSavePath),linereader);
			}else {
				HttpTextCache.getInstance().Write(mRequestUrl,linereader);
				HttpTextCache.getInstance().WriteLoadTime(mRequestUrl);
			}
			if (mIsDebug) Log.i(TAG, linereader);
			return linereader;
		}
	}
}
