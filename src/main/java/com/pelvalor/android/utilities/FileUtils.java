/*
 * Stores and fetches files under one app-named folder on external storage, and getDir creates each
 * subfolder whenever a path inside it is asked for. Downloads go through downloadFileKey, which
 * fetches a URL over HTTP into memory, decrypts the bytes with SimpleCrypto when a key is given,
 * and writes them through writeFile. Pictures are compressed and then written the same way, and
 * gallery saves also notify the media scanner. Failures show up as return values (null, false or
 * "") instead of exceptions, so callers must check them.
 */
package com.pelvalor.android.utilities;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.callback.OnDownloadProgress;
import com.pelvalor.android.file.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Files of one app folder on external storage: &lt;appName&gt;/image for pictures,
 * &lt;appName&gt;/download for downloads, &lt;appName&gt;/cache for recordings.
 */
public class FileUtils {

	/**
	 * 文件后缀与 MIME 类型对照表（后缀带点、小写）
	 */
	public static final String[][] MIME_MapTable = {
			{".3gp", "video/3gpp"},
			{".amr", "audio/amr"},
			{".apk", "application/vnd.android.package-archive"},
			{".avi", "video/x-msvideo"},
			{".bmp", "image/bmp"},
			{".c", "text/plain"},
			{".conf", "text/plain"},
			{".cpp", "text/plain"},
			{".doc", "application/msword"},
			{".docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
			{".gif", "image/gif"},
			{".gz", "application/x-gzip"},
			{".h", "text/plain"},
			{".htm", "text/html"},
			{".html", "text/html"},
			{".jar", "application/java-archive"},
			{".java", "text/plain"},
			{".jpeg", "image/jpeg"},
			{".jpg", "image/jpeg"},
			{".js", "application/x-javascript"},
			{".log", "text/plain"},
			{".m4a", "audio/mp4a-latm"},
			{".mov", "video/quicktime"},
			{".mp3", "audio/x-mpeg"},
			{".mp4", "video/mp4"},
			{".mpeg", "video/mpeg"},
			{".mpg", "video/mpeg"},
			{".ogg", "audio/ogg"},
			{".pdf", "application/pdf"},
			{".png", "image/png"},
			{".ppt", "application/vnd.ms-powerpoint"},
			{".pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
			{".rar", "application/x-rar-compressed"},
			{".rtf", "application/rtf"},
			{".tar", "application/x-tar"},
			{".tgz", "application/x-compressed"},
			{".txt", "text/plain"},
			{".wav", "audio/x-wav"},
			{".wma", "audio/x-ms-wma"},
			{".wmv", "audio/x-ms-wmv"},
			{".xls", "application/vnd.ms-excel"},
			{".xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
			{".xml", "text/plain"},
			{".zip", "application/zip"},
			{"", "*/*"}
	};

	/**
	 * Name of the folder under the external storage root that every folder path here starts from.
	 */
	private final String appName;

	public FileUtils(String appName) {
		this.appName = appName;
	}

	/**
	 * Returns <storage root>/<appName>/<name>, creating the folder and any missing parents when it
	 * is absent.
	 */
	private File getDir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), appName + File.separator + name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 图片保存目录
	 */
	public File getAlbumDir() {
		return getDir("image");
	}

	/**
	 * 下载目录，相对外部存储根目录，前后都带分隔符，如 "/QuaviVia/download/"
	 */
	public String getFileDownloadPath() {
		// Builds text only. Unlike getDownloadDir, it neither resolves the storage root nor
		// creates the folder.
		return File.separator + appName + File.separator + "download" + File.separator;
	}

	private File getDownloadDir() {
		return getDir("download");
	}

	/**
	 * 下载目录下以文件 hash 命名的文件
	 */
	public File getFile(String hash, String ext) {
		// Only builds a path inside the download folder and does not create the file; hash "ab"
		// with ext "png" gives download/ab.png.
		return new File(getDownloadDir(), hash + "." + ext);
	}

	/**
	 * 以当前毫秒数命名的新文件（如录音副本）
	 */
	public File getFileByTime(String ext) {
		// Files made in the same millisecond get the same name.
		return new File(getDir("cache"), DateUtils.getCurrentMills() + "." + ext);
	}

	/**
	 * 读取文件内容，失败返回 null
	 */
	public byte[] getBytesFromFile(File file) {
		// Delegates to Utils.getBytesFromFile and turns its IOException into a printed stack
		// trace.
		try {
			return Utils.getBytesFromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 压缩图片写入 path，并返回写入的字节；失败返回 null
	 */
	public byte[] compressPicAndSaveReturnBytes(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
		// A null bitmap returns before anything is written, so no empty file appears at path.
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses into memory first, so the same bytes can be both written and returned.
		bitmap.compress(format, quality, baos);
		byte[] bytes = baos.toByteArray();
		// A failed write gives null even though compression produced bytes.
		return writeFile(new File(path), bytes) ? bytes : null;
	}

	/**
	 * 保存图片到相册目录并通知媒体库
	 */
	public boolean saveImageToGallery(Bitmap bitmap) {
		// Named after the current millisecond with a .jpg suffix, which matches the JPEG format
		// used below.
		File file = new File(getAlbumDir(), DateUtils.getCurrentMills() + ".jpg");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Uses JPEG at quality 100. A failed compress or a failed write returns false before the
		// media scanner is told anything.
		if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos) || !writeFile(file, baos.toByteArray())) {
			return false;
		}
		// Scanning the new path lets gallery apps list the picture; with null MIME types and a
		// null callback, the scanner works out the type and sends no report back.
		MediaScannerConnection.scanFile(QuaviViaApplication.getAppContext(),
				new String[] { file.getAbsolutePath() }, null, null);
		return true;
	}

	/**
	 * 删除缓存文件（如上一次的录音）
	 */
	public void deleteCacheLog(String path) {
		// Null or empty paths do nothing, and a missing file is skipped.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Downloads url into the download folder as name (or &lt;ms&gt;.ext when name is empty) and
	 * returns the file's path, or "" on failure. A non-empty key is the file's file_enc_key: the
	 * stored bytes are then AES-encrypted with it as SimpleCrypto does, and are decrypted before
	 * saving. Runs on the caller's thread; progress may be null.
	 */
	public String downloadFileKey(String key, String url, String ext, String name, OnDownloadProgress progress) {
		// With no name, the file is called <current ms>.<ext>; ext "amr" gives "<ms>.amr".
		if (TextUtils.isEmpty(name)) {
			name = DateUtils.getCurrentMills() + "." + ext;
		}
		// writeFile replaces any existing file with this name.
		File file = new File(getDownloadDir(), name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Thirty-second limits on connecting and on each read make a stalled server end in an
			// IOException instead of blocking the calling thread indefinitely.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// Any status other than 200 logs and returns "" without writing anything.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logger.e("downloadFileKey http " + conn.getResponseCode() + " " + url);
				return "";
			}
			// getContentLength gives -1 when the server sends no length, so progress may report a
			// total of -1.
			long total = conn.getContentLength();
			// The whole body is gathered in memory, because decrypt takes the complete byte array
			// before anything is written.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				long down_total = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					baos.write(buffer, 0, n);
					down_total += n;
					if (progress != null) {
						// Called on the downloading thread after every chunk, with the byte count
						// so far.
						progress.onProgress(total, down_total);
					}
				}
			} finally {
				// Closing in finally releases the stream even when a read throws; the outer
				// finally then disconnects.
				in.close();
			}
			byte[] bytes = baos.toByteArray();
			if (!TextUtils.isEmpty(key)) {
				// A wrong key or damaged data makes decrypt return null, which ends the download
				// with "" and writes no file.
				bytes = SimpleCrypto.decrypt(key, bytes);
				if (bytes == null) {
					return "";
				}
			}
			// The path comes back only after the bytes reached disk.
			return writeFile(file, bytes) ? file.getAbsolutePath() : "";
		} catch (IOException e) {
			// Bad URLs, timeouts and network errors all end up here and give "".
			Logger.e("downloadFileKey " + e);
			return "";
		} finally {
			// Runs on every path out of the try, including the early returns above.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Creates missing parent folders and then writes the bytes, replacing any existing file. On
	 * IOException it returns false instead of throwing.
	 */
	private static boolean writeFile(File file, byte[] bytes) {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				out.write(bytes);
			} finally {
				// Closing in finally releases the file handle even when the write fails.
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
