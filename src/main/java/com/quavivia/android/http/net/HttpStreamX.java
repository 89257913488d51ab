/*
 * Writes a response body to a file, either mSavePath or the HttpStreamCache path for the URL, and
 * answers cache lookups with the path of an unexpired cached file. GetServerData sets
 * mDownloadedBytes and opens inStrmResponse before GetResponseData runs. This class writes from
 * that offset, closes the streams through Release, and records the load time only after a complete
 * write.
 */
package com.quavivia.android.http.net;

import android.text.TextUtils;

import com.alvotor.ui.imgutils.XImageView;
import com.quavivia.android.http.cache.HttpStreamCache;

import java.io.IOException;
import java.io.RandomAccessFile;

public class HttpStreamX extends HttpRequestX
{
	public HttpStreamX(String requestUrl,String cacheFileExt)
	{
		super(requestUrl);
		mCacheFileExt = cacheFileExt;
	}
	
	public HttpStreamX(String requestUrl,String cacheKey, XImageView iv,boolean isCache)
	{
		super(requestUrl,cacheKey,iv, isCache);
	}
	
	public HttpStreamX(String requestUrl)
	{
		super(requestUrl);
	}
	
	public HttpStreamX(HttpInvokeItem hio)
	{
		super(hio);
	}
	
	public Object GetCacheData(long CacheTimeout)
	{
		String filePath = null;
		// A file still within CacheTimeout gives its path and marks a cache hit; otherwise null is
		// returned.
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
		
		if (TextUtils.isEmpty(filePath))
		{
			filePath = HttpStreamCache.getInstance().GetFilePath(mRequestUrl);
		}

		buffer = new byte[8192]; 
		RandomAccessFile oSavedFile = null;
		
        try {  
        	
        	oSavedFile = new RandomAccessFile(filePath, "rw");  
        	// Writing starts at mDownloadedBytes so a 206 body continues the partial file; mode
        	// "rw" creates a missing file.
        	oSavedFile.seek(mDownloadedBytes);

            while((intReadLength = inStrmResponse.read(buffer)) != -1){  
            	 oSavedFile.write(buffer, 0, intReadLength);  
            } 
            // Truncating at the final write position drops stale bytes from an older, longer file:
            // writing 3000 bytes from offset 2000 over a 9000-byte file leaves 5000 bytes.
            oSavedFile.setLength(oSavedFile.getFilePointer());
            oSavedFile.close();            
            
		} catch (IOException e) {
			e.printStackTrace();
			if (oSavedFile != null)
			{
				try { oSavedFile.close(); } catch (IOException ignored) { }
			}
			Release();
			
            return e.getMessage();
		}
        
        
		Release();
		IS_OK = true;
		
		HttpStreamCache.getInstance().WriteLoadTime(mRequestUrl);
		
		return filePath;  
	}
}
