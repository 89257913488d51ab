package com.quavivia.android.http.cache;

import com.quavivia.android.http.QuaviViaHttpApplication;
import com.quavivia.android.http.common.HttpFileUtil;
import com.quavivia.android.http.common.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Response texts, one file per url in the application's cache folder, with their load time.
 */
public class HttpTextCache {
	private static volatile HttpTextCache instance;

	public static HttpTextCache getInstance() {
		if (instance == null) {
			synchronized (HttpTextCache.class) {
				if (instance == null) {
					instance = new HttpTextCache();
				}
			}
		}
		return instance;
	}

	private File GetFile(String url) {
		File dir = new File(QuaviViaHttpApplication.getInstance().mContext.getCacheDir(), "text");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, TextUtil.MD5(url) + ".txt");
	}

	private File GetTimeFile(String url) {
		return new File(GetFile(url).getAbsolutePath() + ".time");
	}

	/**
	 * The cached text of a url, or null when there is none or it is older than timeout ms; a
	 * timeout of 0 or less never expires.
	 */
	public String Get(String url, long timeout) {
		String time = HttpFileUtil.GetFileToString(GetTimeFile(url));
		long load_time;
		try {
			load_time = time == null ? -1 : Long.parseLong(time.trim());
		} catch (NumberFormatException e) {
			load_time = -1;
		}
		if (load_time < 0 || (timeout > 0 && System.currentTimeMillis() - load_time > timeout)) {
			return null;
		}
		return HttpFileUtil.GetFileToString(GetFile(url));
	}

	public void Write(String url, String text) {
		Write(GetFile(url), text);
	}

	public void Write(File file, String text) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void WriteLoadTime(String url) {
		Write(GetTimeFile(url), String.valueOf(System.currentTimeMillis()));
	}
}
