/*
 * Keeps decoded bitmaps in one process-wide LruCache keyed by url plus a "width_height" size key,
 * and loads them into image views. SetImage queues an HTTP stream task whose success listener
 * reads the bitmap back with GetBitmap, which finds it only if it was stored under the same url
 * and size key, and then shows or recycles it. mKeyHashMap indexes the size keys stored per url,
 * so ClearCache(url) and GetBitmapKeyList can reach every size, and entryRemoved takes keys out of
 * it as entries leave the LruCache. A per-bitmap use count, raised when a view is given a bitmap
 * and lowered through ReduceUseCount, decides whether eviction or refresh may recycle it.
 */
package com.quavivia.android.http.cache;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.imgutils.XImageView;
import com.quavivia.android.http.listener.OnHttpRequestImgListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueueX;
import com.quavivia.android.http.net.HttpStreamAsyncTask;
import com.quavivia.android.http.net.HttpStreamAsyncTaskX;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class BitmapCache {
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	static volatile BitmapCache cache;
	private LruCache<String, Bitmap> mLruCache;
	/**
	 * Maps each url to its set of size keys, held as key-to-key entries; a url gets an entry only
	 * once a non-empty key is added for it.
	 */
	private HashMap<String, HashMap<String, String>> mKeyHashMap = new HashMap<String, HashMap<String, String>>();
	/**
	 * Number of views currently showing each bitmap; a bitmap missing from the map counts as zero.
	 */
	private HashMap<Bitmap, Integer> mHashRefsCount = new HashMap<Bitmap, Integer>();

	/**
	 * With a non-empty key this creates the url's set if needed and adds the key; with a null key
	 * it is a pure lookup that returns null for an unknown url.
	 */
	private HashMap<String, String> GetKeyHashMap(String url, String key) {
		HashMap<String, String> map = this.mKeyHashMap.get(url);
		if (map == null && !TextUtils.isEmpty(key)) {
			map = new HashMap<String, String>();
			this.mKeyHashMap.put(url, map);
		}
		if (map != null && !TextUtils.isEmpty(key)) {
			map.put(key, key);
		}
		return map;
	}

	public static BitmapCache getInstance() {
		if (cache == null) {
			synchronized (BitmapCache.class) {
				if (cache == null) {
					cache = new BitmapCache();
				}
			}
		}
		return cache;
	}

	private BitmapCache() {
		// Worked example: a 64 MB heap gives 67108864 / 8 = 8388608 bytes of capacity; Math.min
		// only keeps the cast within int range.
		long maxMemory = Runtime.getRuntime().maxMemory();
		int cacheSize = (int) Math.min(maxMemory / 8, Integer.MAX_VALUE);// 最大的内存存储空间的1/8就是LruCache的容量.
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			// getByteCount needs API 12; below that, row bytes times height gives the same byte
			// size.
			@SuppressLint("NewApi")
			protected int sizeOf(String key, Bitmap value) {
				// 关于计算值大小的单位需要和初始化LruCahce容量的大小单位一致.
				return Build.VERSION.SDK_INT >= 12 ? 
						value.getByteCount() : value.getRowBytes()* value.getHeight();
			}

			@Override
			protected void entryRemoved(boolean evicted, String key,
					Bitmap oldValue, Bitmap newValue) {
				super.entryRemoved(evicted, key, oldValue, newValue);
				int use_count = GetUseCount(oldValue);
				if (evicted && (use_count <= 0) && oldValue!=null && !oldValue.isRecycled())
					oldValue.recycle();
				if (key!=null){
					int last_pos=key.indexOf("&");
					if (last_pos>-1){
						String url = key.substring(0, last_pos);
						String url_key=key.substring(last_pos+1,key.length());
						HashMap<String, String> cache=GetKeyHashMap(url, null);
						if (cache!=null){
							cache.remove(url_key);
							if (cache.isEmpty()){
								mKeyHashMap.remove(url);
							}
						}
					}
				}
			}
		};
	}

	/**
	 * An existing bitmap is kept unless isRefresh is set; on refresh the old one is recycled here
	 * unless a view still uses it, because replacing it in LruCache does not recycle it.
	 */
	public void AddBitmap(Bitmap bitmap, String url, String key, boolean isRefresh) {
		if (TextUtils.isEmpty(url) ||
			TextUtils.isEmpty(key) || bitmap == null) return;
		// The size key is indexed under the url before the bitmap is stored.
		GetKeyHashMap(url, key);
		

		// GetBitmap treats a recycled bitmap as absent and drops it, so a recycled entry is always
		// replaced.
		Bitmap cache_bitmap=GetBitmap(url, key);
		if (cache_bitmap==null || isRefresh){
			if (isRefresh && cache_bitmap!=null && !cache_bitmap.isRecycled() && GetUseCount(cache_bitmap) <= 0){
				cache_bitmap.recycle();
			}
			mLruCache.put(GetHashKey(url,key), bitmap);
		}
	}
	
	/**
	 * Builds the LruCache key as url, "&", size key, e.g. "u" and "100_200" give "u&100_200".
	 */
	private String GetHashKey(String url, String key){
		return new StringBuilder().append(url).append("&").append(key).toString();
	}
	
	/**
	 * Returns null for an empty url or key; a recycled bitmap is removed from both the cache and
	 * the use counts so callers never receive it.
	 */
	public Bitmap GetBitmap(String url, String key){
		if (TextUtils.isEmpty(url) ||
				TextUtils.isEmpty(key)) return null;
		Bitmap bitmap=mLruCache.get(GetHashKey(url,key));
		if (bitmap==null || bitmap.isRecycled()){
			mLruCache.remove(GetHashKey(url,key));
			if (bitmap!=null) mHashRefsCount.remove(bitmap);
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Adds val to the bitmap's count and removes the entry once it reaches zero or below,
	 * returning the new count. An untracked bitmap is added only for a non-negative val, so
	 * decrementing one leaves nothing behind and returns 0; e.g. count 1 with val -1 gives 0 and
	 * the entry is removed.
	 */
	private int SetUseCount(Bitmap bmp, int val){
		synchronized(mHashRefsCount){
			int ret=0;
			if (bmp==null) return ret;
			if (mHashRefsCount.containsKey(bmp)){
				ret = mHashRefsCount.get(bmp) + val;
				if (ret <= 0)
					mHashRefsCount.remove(bmp);
				else
					mHashRefsCount.put(bmp, ret);
			}
			else{
				if (val >= 0) {
					mHashRefsCount.put(bmp, val);
					ret=val;
				}
			}
			return ret;
		}
	}
	
	/**
	 * Every size key indexed for the url has its bitmap recycled, whatever its use count, and its
	 * entry removed from the LruCache.
	 */
	public void ClearCache(String url){
		synchronized(mKeyHashMap){
			HashMap<String, String> cache=GetKeyHashMap(url, null);
			if (!(cache==null)){
			  Iterator<Map.Entry<String, String>> iter = cache.entrySet().iterator(); 
			  while (iter.hasNext()) { 
			   Map.Entry<String, String> entry = iter.next(); 
			   String key = entry.getValue();
			   Bitmap bitmap=GetBitmap(url, key);
			   if (bitmap!=null && !bitmap.isRecycled()) {
				   mHashRefsCount.remove(bitmap);
				   bitmap.recycle();
			   }
			   mLruCache.remove(GetHashKey(url,key));
			  }
			}
		}
	}
	
	/**
	 * Returns a new list of the url's size keys; empty when the url has none.
	 */
	public ArrayList<String> GetBitmapKeyList(String url){
		ArrayList<String> arrayList = new ArrayList<String>();
		
		HashMap<String, String> cache=GetKeyHashMap(url, null);
		if (!(cache==null)){
		  Iterator<Map.Entry<String, String>> iter = cache.entrySet().iterator(); 
		  while (iter.hasNext()) { 
		   Map.Entry<String, String> entry = iter.next(); 
		   String key = entry.getValue();
		   arrayList.add(key);
		  }
		}
		return arrayList;
	}

	/**
	 * Returns 0 for null or for a bitmap that has no count.
	 */
	public int GetUseCount(Bitmap bmp){
		if (bmp!=null && mHashRefsCount.containsKey(bmp))
			return mHashRefsCount.get(bmp);
		return 0;
	}
	
	/**
	 * Prunes stale counts first, then decrements; the result is the new count, 0 once the entry is
	 * gone.
	 */
	public int ReduceUseCount(Bitmap bmp){
		synchronized(mHashRefsCount){
			CleanHashUseCount();
			return (bmp == null ? 0 : SetUseCount(bmp, -1));
		}
	}
	
	/**
	 * With isForce the count is dropped outright rather than decremented, so a later eviction or
	 * refresh may recycle the bitmap.
	 */
	public int ReduceUseCount(Bitmap bmp, boolean isForce){
		if (!isForce) return ReduceUseCount(bmp);
		synchronized(mHashRefsCount){
			CleanHashUseCount();
			if (bmp != null){
				mHashRefsCount.remove(bmp);
			}
		}
		return 0;
	}
	
	/**
	 * Iterates a copy so removals from mHashRefsCount do not disturb the iteration; drops counts
	 * of zero or less and bitmaps already recycled.
	 */
	private void CleanHashUseCount(){
		HashMap<Bitmap, Integer> tmp = new HashMap<Bitmap, Integer>();
		tmp.putAll(mHashRefsCount);
		Iterator iter = tmp.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry entry = (Map.Entry) iter.next();
			Bitmap key = (Bitmap) entry.getKey();
			int val = (Integer) entry.getValue();
			if (val <= 0 || key==null || key.isRecycled()){
				mHashRefsCount.remove(key);
			}
		}
		tmp.clear();
	}

	/**
	 * evictAll reports every entry as evicted, so bitmaps with no use count are recycled before
	 * the index is cleared.
	 */
	public void ClearCache(){
		if (mLruCache!=null) mLruCache.evictAll();
		if (mKeyHashMap!=null) mKeyHashMap.clear();
	}

	/**
	 * An empty url, or one shorter than 4 characters, just restores the view. The size key comes
	 * from the view's current size, so one url shown at different sizes is cached separately.
	 */
	public void SetImage(final MaskImageView miv, String url, boolean refresh){
		if (TextUtils.isEmpty(url) || url.length() < 4){
    		miv.Restore();
    		return;
		}
    	int width = miv.GetWidth();
    	int height = miv.GetHeight();
    	
    	final String key= new StringBuilder()
		.append(width).append("_").append(height).toString();
		// Urls containing "/avatar" keep this cache timeout; all others get the other value.
		int nTimeoutMs=604800000;
    	if (url.indexOf("/avatar")==-1)
    		nTimeoutMs=-1702967296;
		
    	HttpRequestAsyncTaskQueue
		.getInstance().AddTask(miv, 
			new HttpStreamAsyncTask(url, key, miv, refresh)
			.SetRequestType(1)
			.SetCacheTimeout(nTimeoutMs)
			.SetShowProgress(false)
			, new OnHttpRequestImgListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item,
					boolean isCache, String key, String url) {
		    	Bitmap bitmap =  GetBitmap(url, key);
		    	// The result is shown only if the view still wants this url and is not scrolling;
		    	// otherwise the bitmap is recycled unless a view still uses it, and the next
		    	// GetBitmap drops a recycled one from the cache.
		    	if (bitmap!=null && url.equals(miv.mUrl) && !miv.mIsScrolling){
		    		// The count is raised before the view gets the bitmap, so eviction or refresh
		    		// does not recycle it while shown.
		    		SetUseCount(bitmap, 1);
		    		miv.UpdateBitmap(bitmap);
		    	}
		    	else{
		    		if (bitmap!=null && GetUseCount(bitmap) <= 0){ 
		    			bitmap.recycle();
		    		}
		    	}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				if (miv.mOnProgressListener!=null)
					miv.mOnProgressListener.OnProgress(total_bytes, downloaded_bytes);
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				// The view is restored on every failure; the reason goes to the progress listener
				// only when both are non-null.
				miv.Restore();
				if (reason!=null && miv.mOnProgressListener!=null)
					miv.mOnProgressListener.OnFail(reason);
			}
	});
	}

	/**
	 * Same flow as the MaskImageView overload, through the X queue and task types.
	 */
	public void SetImage(final XImageView miv, String url, boolean refresh){
		if (TextUtils.isEmpty(url) || url.length() < 4){
    		miv.Restore();
    		return;
		}
    	int width = miv.GetWidth();
    	int height = miv.GetHeight();
    	
    	final String key= new StringBuilder()
		.append(width).append("_").append(height).toString();
		int nTimeoutMs=604800000;
    	if (url.indexOf("/avatar")==-1)
    		nTimeoutMs=-1702967296;
		
    	HttpRequestAsyncTaskQueueX
		.getInstance().AddTask(miv, 
				new HttpStreamAsyncTaskX(url, key, miv, refresh)
			.SetRequestType(1)
			.SetCacheTimeout(nTimeoutMs)
			.SetShowProgress(false)
			, new OnHttpRequestImgListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item,
					boolean isCache, String key, String url) {
		    	Bitmap bitmap =  GetBitmap(url, key);
		    	if (bitmap!=null && url.equals(miv.mUrl) && !miv.mIsScrolling){
		    		SetUseCount(bitmap, 1);
		    		miv.UpdateBitmap(bitmap);
		    	}
		    	else{
		    		if (bitmap!=null && GetUseCount(bitmap) <= 0){ 
		    			bitmap.recycle();
		    		}
		    	}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				if (miv.mOnProgressListener!=null)
					miv.mOnProgressListener.OnProgress(total_bytes, downloaded_bytes);
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				miv.Restore();
				if (reason!=null && miv.mOnProgressListener!=null)
					miv.mOnProgressListener.OnFail(reason);
			}
	});
	}
	
	
	/**
	 * Returns false only when the url is non-empty and nothing is cached at the view's current
	 * size; an empty url restores the view and returns true.
	 */
	public boolean DrawCacheImage(MaskImageView miv, String url){
    	if (TextUtils.isEmpty(url))
    		miv.Restore();
    	else{
	    	int width = miv.GetWidth();
	    	int height = miv.GetHeight();
	    	
			String key =  new StringBuilder()
			.append(width).append("_").append(height).toString();
			Bitmap mBitmap = GetBitmap(url, key);
			
			if (mBitmap==null){
				return false;
			}
			else{
	    		// Counted as in use before display, as in SetImage.
	    		SetUseCount(mBitmap, 1);
				miv.UpdateBitmap(mBitmap);
			}
    	}
    	return true;
	}

	/**
	 * Same as the MaskImageView overload, for XImageView.
	 */
	public boolean DrawCacheImage(XImageView miv, String url){
    	if (TextUtils.isEmpty(url))
    		miv.Restore();
    	else{
	    	int width = miv.GetWidth();
	    	int height = miv.GetHeight();
	    	
			String key =  new StringBuilder()
			.append(width).append("_").append(height).toString();
			Bitmap mBitmap = GetBitmap(url, key);
			
			if (mBitmap==null){
				return false;
			}
			else{
	    		SetUseCount(mBitmap, 1);
				miv.UpdateBitmap(mBitmap);
			}
    	}
    	return true;
	}
}
