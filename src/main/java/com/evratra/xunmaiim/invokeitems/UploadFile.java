/*
 * Uploads a byte array as one multipart/form-data file part over HttpURLConnection on an
 * AsyncTask, then reports the outcome to an OnUploadFile2Listener. The constructor starts the task
 * at once. doInBackground builds and sends the body and returns the response text, or an empty
 * string with failReason set. onPostExecute runs on the main thread and picks the success or fail
 * callback by whether that text is empty.
 */
package com.evratra.xunmaiim.invokeitems;

import android.common.StreamUtility;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.evratra.xunmaiim.callback.OnUploadFile2Listener;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadFile {
	private OnUploadFile2Listener _onUploadFileListener;
	private String requestUrl;

	public UploadFile(byte[] fileData, OnUploadFile2Listener onUploadFileListener, String url)
			{
		_onUploadFileListener = onUploadFileListener;
		requestUrl = url;
		new FileUploadTask(fileData).execute();
	}

	private class FileUploadTask extends AsyncTask<Object, Integer, String> {

		byte[] toUploadData;
		String failReason;

		public FileUploadTask(byte[] fileData) {
			toUploadData = fileData;
		}

		@Override
		protected String doInBackground(Object... params) {
			DataOutputStream ds = null;
			HttpURLConnection con = null;
			String response = "";
			String end = "\r\n";
			try {
				// This string is the full Content-Type value. Each delimiter line in the body must
				// be two dashes plus the boundary given here, and the final one adds two trailing
				// dashes.
				String boundary = "multipart/form-data; boundary=--------------------------7d03135102b8";
				URL url = new URL(requestUrl);
				con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", boundary);
				ds = new DataOutputStream(con.getOutputStream());
				ds.writeBytes("----------------------------7d03135102b8"
						+ end);
				ds.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\"; filename="
						+ System.currentTimeMillis()+".jpg" + end);
				ds.writeBytes("Content-Type: application/octet-stream" + end);
				ds.writeBytes(end);
				ds.write(toUploadData);
				ds.writeBytes(end);
				ds.writeBytes("----------------------------7d03135102b8--" + end);
				ds.flush();

				int statusCode = con.getResponseCode();
				// Any status other than 200, including other 2xx codes, counts as failure and
				// leaves response empty.
				if(statusCode == 200){
					// If the request succeeds, read the response entity.
					response = StreamUtility.readStream(con.getInputStream());
				}else{
					StringBuilder sb = new StringBuilder();
					sb.append("Upload image failed. ");
					sb.append("The http response status code is ");
					sb.append(statusCode);
					sb.append(". The request url is ");
					sb.append(url);
					failReason = sb.toString();
				}
			} catch (Exception e) {
				failReason = "Upload image failed. " + e;
			} finally {
				// Errors on close are ignored so that disconnect still runs.
				if (ds != null) {
					try {
						ds.close();
					} catch (IOException ignored) {
					}
				}
				if (con != null) {
					con.disconnect();
				}
				
			}

			return response;
		}
		@Override
		protected void onPostExecute(String result) {
			if(TextUtils.isEmpty(result)){
				// The fail callback receives the failure description, or the empty string or null
				// when there is none.
				_onUploadFileListener.OnUploadFileFail(failReason != null ? failReason : result);
			}else{
				_onUploadFileListener.OnUploadFileSuccess(result);
			}
		}

	}

}
