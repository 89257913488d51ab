/*
 * Downloads a response body into a file, either mSavePath or the HttpStreamCache path for the URL,
 * and answers cache lookups with an unexpired cached file. It relies on the inherited request
 * flow: GetCacheData checks the cache, and GetResponseData writes inStrmResponse to disk from
 * mDownloadedBytes, closes the streams and records the load time.
 */
package com.quavivia.android.http.net;

import android.text.TextUtils;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.cache.HttpStreamCache;

import java.io.IOException;
import java.io.RandomAccessFile;

public class HttpStream extends HttpRequest
{
	public HttpStream(String requestUrl,String cacheFileExt)
	{
		super(requestUrl);
		mCacheFileExt = cacheFileExt;
	}
	
	public HttpStream(String requestUrl,String cacheKey, MaskImageView iv,boolean isCache)
	{
		super(requestUrl,cacheKey,iv, isCache);
		// URLs not starting with "https" are forced to plain HTTP; others keep what the parent
		// constructor set.
		if (!requestUrl.startsWith("https")) mIsHttps = false;
	}
	
	public HttpStream(String requestUrl)
	{
		super(requestUrl);
	}
	
	public HttpStream(HttpInvokeItem hio)
	{
		super(hio);
	}
	
	public Object GetCacheData(long CacheTimeout)
	{
		String filePath = null;
		// A file still within CacheTimeout gives its path and marks a cache hit; otherwise null is
		// returned and the flags stay unchanged.
		if (!HttpStreamCache.getInstance().CheckFileIsExpire(mRequestUrl, CacheTimeout))
		{
			filePath = HttpStreamCache.getInstance().GetFilePath(mRequestUrl);
			mIsCache = true;
			IS_CACHE_OK = true;
		}
		return filePath;
	
	}
	
	public Object GetResponseData()
	{	
		byte[] buffer;
		int intReadLength = 0;
		String filePath = mSavePath;
		RandomAccessFile oSavedFile = null;
		
		if (TextUtils.isEmpty(filePath))
		{
			filePath = HttpStreamCache.getInstance().GetFilePath(mRequestUrl);
		}

		buffer = new byte[8192]; 
		
        try {  
        	
        	oSavedFile = new RandomAccessFile(filePath, "rw");  
        	// Writing starts at mDownloadedBytes so that a ranged response continues the partial
        	// file. Mode "rw" creates a missing file; setLength drops any older bytes past the offset.
        	oSavedFile.seek(mDownloadedBytes);
        	oSavedFile.setLength(mDownloadedBytes);

            while((intReadLength = inStrmResponse.read(buffer)) != -1){  
            	 oSavedFile.write(buffer, 0, intReadLength);  
            } 
            oSavedFile.close();            
            
		} catch (IOException e) {
			if (oSavedFile != null) {
				try { oSavedFile.close(); } catch (IOException ignored) { }
			}
			e.printStackTrace();
			Release();
			
            return e.getMessage();
		}
        
        
		Release();
		// IS_OK and the load time are set only after the whole body was written; after an
		// IOException the partial file stays on disk and the exception message is returned.
		IS_OK = true;
		
		HttpStreamCache.getInstance().WriteLoadTime(mRequestUrl);
		
		return filePath;  
	}
}
