/*
 * Uploads a byte array as one multipart/form-data part to the chat sendFile endpoint and reports
 * the outcome to an OnAttachedListener. The constructor builds the URL and starts a FileUploadTask
 * at once, so creating the object is the whole call. The task writes the body in doInBackground
 * and parses an HTTP 200 reply into a SendFileResult. onPostExecute then hands that result and the
 * isFailed flag to the listener; AsyncTask runs it on the main thread once the background work
 * returns.
 */
package com.evratra.xunmaiim.invokeitems.talk;

import android.common.StreamUtility;
import android.content.Context;
import android.os.AsyncTask;

import com.pelvalor.android.utilities.DateUtils;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.SendFileResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadMessageAttachment {
	
	OnAttachedListener _onAttachedListener;
	Context _context;

	/**
	 * 上传附件
	 * @param fileData 文件内容
	 * @param fileExt 扩展名
	 * @param context
	 * @param onAttachedListener 上传结束后的回调
	 * @param chat_id
	 */
	public UploadMessageAttachment(byte[] fileData, String fileExt, Context context, OnAttachedListener onAttachedListener, String chat_id) {
		_context = context;
		_onAttachedListener = onAttachedListener;
		
		StringBuilder url_build = new StringBuilder();
		// The chat id and the credential string from APIConfiguration go in the query string; the
		// file itself travels only in the request body.
		url_build.append(APIConfiguration.getBaseUrl()).append("Chat/Chat/sendFile?chatid=").append(chat_id).append("&")
		.append(APIConfiguration.getCustIdAndToken());
		new FileUploadTask(url_build.toString(),fileExt,fileData).execute();
	}
	
	private class FileUploadTask extends AsyncTask<Object, Integer, Void> {
	    String _fileName;
		String _url;
		byte[] _fileData;
		/**
		 * Starts true and is cleared only after an HTTP 200, so an exception, another status or
		 * null data all leave the listener told that the upload failed.
		 */
		boolean isFailed = true ;
		SendFileResult sendResult = new SendFileResult();
		
		public FileUploadTask(String url, String filename, byte[] fileData) {
			_url = url;
			_fileName = filename;
			_fileData = fileData;
		}

		@Override
		protected Void doInBackground(Object... arg0) {
			
        	HttpURLConnection conn = null;
        	try {
        		// A random UUID makes it unlikely that the boundary appears inside the file bytes,
        		// which would end the part early.
        		String boundaryString = "--------------------------" + UUID.randomUUID().toString();
        	        
				URL uri = new URL(_url);  
	            conn = (HttpURLConnection) uri.openConnection();  
	            // Chunked mode streams the body in 10 KB chunks instead of buffering the whole
	            // request first to learn its length.
	            conn.setChunkedStreamingMode(10 * 1024);//10kb 重要代码，设置分段来上传文件  
	            // Only the connect step is bounded, at 60 000 ms; no timeout is set here for
	            // reading the response.
	            conn.setConnectTimeout(1000 * 60);  
	            conn.setDoInput(true);  
	            conn.setDoOutput(true);  
	            conn.setUseCaches(false);  
	            conn.setRequestMethod("POST");  
	            conn.setRequestProperty("Connection", "Keep-Alive");
	            conn.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundaryString);  
	            OutputStream dos = conn.getOutputStream();  
	              
	            //multipart/form-data 类型的数据，每个数据项都以 Content-Disposition: form-data; 开头，
	            //后面指定了 name="变量名称"。filename 表示该项传递的是文件。 每个数据项之间使用换行符"\r\n"分割。
	            String request1 = "\r\n--" + boundaryString + "\r\n";
	            // The sent name is the current milliseconds, a dot and _fileName, which holds the
	            // fileExt argument, so an extension of jpg yields <millis>.jpg.
	            String request2 = "Content-Disposition: form-data; name=\"uploadedFile\"; filename=\"" + DateUtils.getCurrentMills() + "." + _fileName + "\"";
	            //Mime type
	            String request3 = "Content-Type: application/octet-stream";
				
	            // 发送文件参数  
	            dos.write(request1.getBytes());  
	            dos.write(request2.getBytes());  
	            dos.write("\r\n".getBytes());  
	              
	            //Content-Type和文件数据之间是2个CRLF分隔
	            dos.write(request3.getBytes());  
	            dos.write("\r\n".getBytes()); 
	            dos.write("\r\n".getBytes());  
	              
	            // With null data only the part headers are written, no response is read and
	            // isFailed stays true.
	            if (_fileData != null)
	            {  
	            	InputStream is = new ByteArrayInputStream(_fileData);
		            int count = 0;  
		            byte[] buffer = new byte[1024];  
		            long total = 0;
		            // An empty array returns -1 on the first read, so the percentage division by a
		            // zero length is never reached.
		            while ((count = is.read(buffer)) != -1) {  
		            	total += count;
		                // total is a long so total*100 cannot overflow for large files; for
		                // example, 2500 bytes read in 1024-byte steps publish 40, 81 and then 100.
		                publishProgress((int) ((total * 100) / _fileData.length));  
		                dos.write(buffer, 0, count);  
		            }  
		            is.close();  
	            
		            // 请求完成后的标志                  
		            dos.write("\r\n".getBytes());  
		            dos.write(("--" + boundaryString + "--\r\n").getBytes());  
		            dos.flush();  
		              
		            //获取web服务器返回的数据                
		            int statusCode = conn.getResponseCode();  
		            if (statusCode == HttpURLConnection.HTTP_OK) {
		            	// Cleared before parsing, so a JSONException below sets it back to true in
		            	// the catch block.
		            	isFailed = false ;
		            	//读取服务器返回结果  
			            String result = StreamUtility.readStream(conn.getInputStream());
			            JSONObject json = new JSONObject(result);
			            sendResult.setStatus(json.optInt("status"));
			            sendResult.setMsg(json.optString("msg"));
			            
			            JSONObject dataJson = json.optJSONObject("data");
			            
			            if (dataJson != null)
			            {
				            if(dataJson.has("filesize"))
				            {
				            	String size = dataJson.optString("filesize");
				            	sendResult.setFileSize(size);
				            }
				            
				            if(dataJson.has("filename"))
				            {
				            	String size = dataJson.optString("filename");
				            	sendResult.setFileName(size);
				            }
				            
				            if(dataJson.has("fileid"))
				            	sendResult.setFileId(dataJson.optString("fileid"));
				            
				            if(dataJson.has("filehash"))
				            	sendResult.setFileHash(dataJson.optString("filehash"));
			            }
			            
		            } else {
		            	isFailed = true;
		            	StringBuilder error = new StringBuilder();
		            	error.append("Upload image failed. ");
		            	error.append("The http response status code is ").append(statusCode).append(". ");
		            	error.append("The request url is ").append(_url);
		            }
		            
		            conn.disconnect();
	            }
	          
            } catch (JSONException | IOException e) {
            	isFailed = true;
    		} finally {
    			if (conn != null) {
    				conn.disconnect();
    			}
    		}
            
			return null;
		}
		
		@Override  
        protected void onPostExecute(Void result)  
        {  
			// Runs on the main thread after doInBackground returns, so the listener may update
			// views directly.
			_onAttachedListener.onAttached(sendResult,isFailed);
        }   
	}

}
