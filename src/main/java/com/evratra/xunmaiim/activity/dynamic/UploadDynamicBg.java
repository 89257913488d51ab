/*
 * Uploads one image as the friend-circle background and hands the server's file record to a
 * listener. Creating an UploadDynamicBg starts the upload at once on an AsyncTask, and no other
 * call is needed. The task posts the bytes as a single multipart/form-data part and reads status,
 * msg, fileid and filehash from the top level of the JSON reply. The listener is called from
 * onPostExecute on the main thread whether or not the upload worked.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.common.StreamUtility;
import android.os.AsyncTask;

import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UploadDynamicBg {
	private IUploadFileListener _onUploadFileListener = null;

	public UploadDynamicBg(byte[] fileData,
			IUploadFileListener onUploadFileListener) {
		_onUploadFileListener = onUploadFileListener;
		new FileUploadTask(fileData).execute();
		
	}

	private class FileUploadTask extends AsyncTask<Object, Integer, FileMessage> {
		byte[] toUploadData = null;

		public FileUploadTask(byte[] fileData) {
			toUploadData = fileData;
		}

		@Override
		protected FileMessage doInBackground(Object... arg0) {
			FileMessage result = new FileMessage();

			String end = "\r\n";
			URL url = null;
			HttpURLConnection conn = null;
			try {
				// The part delimiters written below must be this boundary token preceded by "--",
				// and the closing one also ends with "--".
				String BOUNDARYSTR = "multipart/form-data; boundary=--------------------------7d03135102b8";
				
				String pattern ="type=setFriendDynamicBgPic&method=eliteall.friend";
				url= new URL(APIConfiguration.getBaseUrl() + "?" + pattern + "&" + APIConfiguration.getCustIdAndToken());

				conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", BOUNDARYSTR);

				DataOutputStream strm = new DataOutputStream(
						conn.getOutputStream());
				// Body order: opening delimiter, part headers naming the field uploadedFile, a
				// blank line, the raw bytes, then the closing delimiter.
				strm.writeBytes("----------------------------7d03135102b8"
						+ end);
				strm.writeBytes("Content-Disposition: form-data; name=\"uploadedFile\"; filename=\"abc.jpg\""
						+ end);
				strm.writeBytes("Content-Type: application/octet-stream" + end);
				strm.writeBytes(end);
				strm.write(toUploadData);
				strm.writeBytes(end);
				strm.writeBytes("----------------------------7d03135102b8--"
						+ end);
				strm.flush();
				strm.close();
				
				int statusCode = conn.getResponseCode();
                // Only HTTP 200 fills the result; any other status or any exception returns the
                // FileMessage with its default fields, and those fields are all the listener gets
                // to tell failure apart.
                if (statusCode == 200) {
                    InputStream in = conn.getInputStream();
                    String jsonResult;
                    try {
                        jsonResult = StreamUtility.readStream(in);
                    } finally {
                        in.close();
                    }
                    JSONObject j = new JSONObject(jsonResult);
                    result.status = j.optInt("status");
                    result.msg = j.optString("msg");
					result.fileid = j.optString("fileid");
					result.filehash = j.optString("filehash");
                } else {
                	StringBuilder error = new StringBuilder();
                	error.append("Upload image failed. ")
                		 .append("The http response status code is ")
                		 .append(statusCode)
                		 .append(". The request url is ")
                		 .append(url);
                }
				
			} catch (Exception e) {
			} finally {
				// The connection is closed whether the request succeeded or threw.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(FileMessage result) {
			_onUploadFileListener.OnUploadFile(result);
		}
	}

}
