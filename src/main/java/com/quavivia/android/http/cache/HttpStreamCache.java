package com.quavivia.android.http.cache;

import com.quavivia.android.http.QuaviViaHttpApplication;
import com.quavivia.android.http.common.HttpFileUtil;
import com.quavivia.android.http.common.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloaded files, one per url, in the application's cache folder. A file counts as loaded once
 * WriteLoadTime has stamped it (a partial download has no stamp).
 */
public class HttpStreamCache {
	private static volatile HttpStreamCache instance;

	public static HttpStreamCache getInstance() {
		if (instance == null) {
			synchronized (HttpStreamCache.class) {
				if (instance == null) {
					instance = new HttpStreamCache();
				}
			}
		}
		return instance;
	}

	private File GetCacheDir() {
		File dir = new File(QuaviViaHttpApplication.getInstance().mContext.getCacheDir(), "stream");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * The file a url is saved to: its MD5 in the cache folder.
	 */
	public String GetFilePath(String url) {
		return new File(GetCacheDir(), TextUtil.MD5(url)).getAbsolutePath();
	}

	public File GetFile(String url) {
		return new File(GetFilePath(url));
	}

	private File GetTimeFile(String url) {
		return new File(GetFilePath(url) + ".time");
	}

	/**
	 * Stamps the url's file as loaded now.
	 */
	public void WriteLoadTime(String url) {
		try {
			FileOutputStream out = new FileOutputStream(GetTimeFile(url));
			try {
				out.write(String.valueOf(System.currentTimeMillis()).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load time of the url's file in ms, or -1 when it was never loaded.
	 */
	private long GetLoadTime(String url) {
		String text = HttpFileUtil.GetFileToString(GetTimeFile(url));
		try {
			return text == null ? -1 : Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * False when the url's file is loaded and younger than timeout ms; a timeout of 0 or less
	 * never expires.
	 */
	public boolean CheckFileIsExpire(String url, long timeout) {
		if (!GetFile(url).exists()) {
			return true;
		}
		long load_time = GetLoadTime(url);
		if (load_time < 0) {
			return true;
		}
		return timeout > 0 && System.currentTimeMillis() - load_time > timeout;
	}

	public void Delete(String url) {
		GetFile(url).delete();
		GetTimeFile(url).delete();
	}

	/**
	 * Drops a url's image everywhere (the decoded bitmaps and the file), so the next load fetches
	 * it again.
	 */
	public void ClearCacheBitmap(String url) {
		BitmapCache.getInstance().ClearCache(url);
		Delete(url);
	}
}
