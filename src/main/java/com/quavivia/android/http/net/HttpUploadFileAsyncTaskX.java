/*
 * Uploads one file as a single multipart/form-data part in a POST on an AsyncTask background
 * thread, then reports the result to an OnUploadFileListener. The constructor records the key,
 * path, URL and form field, and derives the file name. SetRequestParams can extend the query
 * string before execute. doInBackground loads the entire file, writes the body, and reads the
 * reply on status 200. The shared IS_OK flag then makes onPostExecute call OnSuccess or OnFail
 * with the caller's key. A listener must be set before execute, because onPostExecute dereferences
 * it directly.
 */
package com.quavivia.android.http.net;

import android.os.AsyncTask;

import com.quavivia.android.http.common.HttpFileUtil;
import com.quavivia.android.http.listener.OnUploadFileListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

/**
 * @类名称: HttpUploadFileAsyncTaskX
 * @类描述: 文件上传
 * 
 */
public class HttpUploadFileAsyncTaskX extends
		AsyncTask<Void, Integer, String> {
	private String mFormFieldName = "";
	private URL mUrl;
	private HttpURLConnection mHttpURLConnection;
	private String mFilePath;
	private String mRequestUrl;
	private String mFileName;
	/**
	 * Milliseconds, used for both the connect and read timeouts. A value of 0 or below leaves
	 * HttpURLConnection's own timeouts in place.
	 */
	private int mConnTimeout = 10000;
	private OnUploadFileListener mOnUploadFileListener;
	private String mKey;
	/**
	 * Becomes true only once a 200 reply has been fully read; it is the sole input to the success
	 * or failure choice in onPostExecute.
	 */
	private boolean IS_OK = false;
	/**
	 * Sent only as the URL query string built in SetRequestParams, never as extra multipart
	 * fields.
	 */
	protected HashMap<String, String> mRequestParams = new HashMap<String, String>();

	public HttpUploadFileAsyncTaskX(final String key, final String file_path,
			final String request_url, final String formFieldName) {
		mKey = key;
		mFormFieldName = formFieldName;
		mFilePath = file_path;
		mRequestUrl = request_url;
		mFileName = HttpFileUtil.GetFileName(mFilePath);
	}

	public HttpUploadFileAsyncTaskX SetRequestParams(final HashMap<String, String> params){
		this.mRequestParams = params;
		if (this.mRequestParams != null){
			StringBuilder pb_str = new StringBuilder();
			Iterator<String> it = mRequestParams.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				pb_str.append("&").append(key).append("=");
				try {
					final String value = this.mRequestParams.get(key);
					pb_str.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			int equal = mRequestUrl.indexOf("?");
			if (equal == -1){
				mRequestUrl += "?" + pb_str.toString();
			} else {
				if (equal == mRequestUrl.length() - 1){
					mRequestUrl += pb_str.toString().substring(1);
				} else {
					mRequestUrl += pb_str.toString();
				}
			}
		}
		return this;
	}
	
	/**
	 * 设置上传文件结果监听器
	 * 
	 * @param onUploadFileListener
	 * @return
	 */
	public HttpUploadFileAsyncTaskX OnUploadFileListener(
			final OnUploadFileListener onUploadFileListener) {
		mOnUploadFileListener = onUploadFileListener;
		return this;
	}

	/**
	 * 设置连接超时（毫秒，默认为10秒；<=0 表示不设置）
	 * 
	 * @param timeout
	 * @return
	 */
	public HttpUploadFileAsyncTaskX SetConnectTimeout(final int timeout) {
		this.mConnTimeout = timeout;
		return this;
	}

	/**
	 * Never called, because doInBackground does not publish progress.
	 */
	@Override
	protected void onProgressUpdate(final Integer... values) {

	}

	@Override
	protected String doInBackground(final Void... params) {
		final String end = "\r\n";
		// Random per run so the delimiter is unlikely to occur inside the file bytes; the body's
		// delimiter lines have to be "--" followed by this declared boundary.
		final String boundaryKey = UUID.randomUUID().toString();
		final String boundary = "multipart/form-data; boundary=--------------------------"
				+ boundaryKey;
		String response = "";
		DataOutputStream dos = null;
		InputStream is = null;
		BufferedReader br = null;
		InputStreamReader isr = null;
		try {
			// On read failure the message "读取文件失败:" plus the path is returned before any
			// connection opens, so the listener gets OnFail.
			final byte[] bytes = HttpFileUtil.GetFileToBytes(mFilePath);
			if (bytes == null) {
				return response = "读取文件失败:" + mFilePath;
			}
			mUrl = new URL(mRequestUrl);
			mHttpURLConnection = (HttpURLConnection) mUrl.openConnection();
			if (mConnTimeout > 0) {
				mHttpURLConnection.setConnectTimeout(mConnTimeout);
				mHttpURLConnection.setReadTimeout(mConnTimeout);
			}
			mHttpURLConnection.setDoInput(true);
			mHttpURLConnection.setDoOutput(true);
			mHttpURLConnection.setUseCaches(false);
			mHttpURLConnection.setRequestMethod("POST");
			mHttpURLConnection.setRequestProperty("Content-Type", boundary);
			// Opening the output stream connects, which is why the timeouts, method and
			// Content-Type are set before it.
			dos = new DataOutputStream(mHttpURLConnection.getOutputStream());
			dos.writeBytes("----------------------------" + boundaryKey + end);
			dos.writeBytes("Content-Disposition: form-data; "
					+ "name=\""
					+ mFormFieldName
					+ "\"; filename=\"" + mFileName + "\"" + end);
			dos.writeBytes("Content-Type: application/octet-stream" + end);
			// The blank line separates part headers from the file bytes; the final delimiter ends
			// in "--" to close the body.
			dos.writeBytes(end);
			dos.write(bytes);
			dos.writeBytes(end);
			dos.writeBytes("----------------------------" + boundaryKey + "--"
					+ end);
			dos.flush();
			final int status_code = mHttpURLConnection.getResponseCode();
			// Any status other than 200, including other 2xx codes, fails. Lines are rejoined with
			// "\n", so a reply "ok" becomes "ok\n".
			if (status_code == 200) {
				is = mHttpURLConnection.getInputStream();
				isr = new InputStreamReader(is, "UTF-8");
				br = new BufferedReader(isr);
				String line = null;
				while ((line = br.readLine()) != null) {
					response += line + "\n";
				}
				IS_OK = true;
			} else {
				is = mHttpURLConnection.getErrorStream();
				response = "返回状态码：" + status_code + "，请求url：" + mUrl;
			}

		} catch (final Exception e) {
			// Any exception, such as a malformed URL, a timeout or an I/O error, replaces the
			// response with its message, which can be null, and leaves IS_OK false.
			response = e.getMessage();
		}
		// Each stream is closed in its own try so a failing close does not stop the others.
		if (is != null) {
			try {
				is.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		if (dos != null) {
			try {
				dos.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		if (br != null) {
			try {
				br.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		if (isr != null) {
			try {
				isr.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(final String result) {
		if (!IS_OK) {
			mOnUploadFileListener.OnFail(mKey, result);
		} else {
			mOnUploadFileListener.OnSuccess(mKey, result);
		}
	}
}
