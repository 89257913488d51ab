/*
 * Supplies the app's choices for the shared MessageUtils message pipeline. It sends an empty
 * content object and passes received messages through unchanged. Every message type is stored in
 * both the system info and the talk messages. When a message has an attachment and the network
 * type allows, it downloads the attachment. An AsyncTask saves voice (category 4) or image
 * (category 2) files under a name made from the current time. After the download, the task writes
 * the local path back to the message row.
 */
package com.evratra.xunmaiim.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

public class QyxMessageUtils extends MessageUtils {

	private TalkMsgManager mTalkMsgManager = new TalkMsgManager();

	private FileUtils fileUtils = new FileUtils(QuaviViaApplication
			.getInstance().getAppName());

	@Override
	protected JSONObject sendMsgContentJson(QyxMsg qyxMsg) {
		/**
		 * 每种类型的消息，发送出去之前需要对数据内容包装的在这里制作
		 */
		return new JSONObject();
	}

	@Override
	protected QyxMsg receiveMsgContentJson(JSONObject oldJson, QyxMsg qyxMsg) {
		
		return qyxMsg;
	}

	@Override
	protected boolean isSaveToSystemInfo(int messageContentType) {
		/**
		 * 指定某一类消息是否需要保存到系统设置中
		 */
		boolean result = true;
	
		return result;
	}

	@Override
	protected boolean isSaveToTalkMsgInfo(int MsgContentType) {
		/**
		 * 指定某一类消息是否需要保存到到本地数据库
		 */
		return true;
	}

	@Override
	protected String getTopMsgLastMsgContent(int msgContentType) {
		// The top list shows the type name for the last message's content type, not its text.
		return QYXApplication.GetMsgContentTypeName(msgContentType);
	}

	@Override
	protected void downloadMsgEnclosure(QyxMsg qyxMsg) {

		// Nothing is downloaded without both a file id and a hash, or when the network type is 0
		// or 2.
		if (TextUtils.isEmpty(qyxMsg.file_id)
				|| TextUtils.isEmpty(qyxMsg.file_hash)
				|| Utils.getNetworkType(QYXApplication.getAppContext()) == 0
				|| Utils.getNetworkType(QYXApplication.getAppContext()) == 2) {
			return;
		}
		String url = APIConfiguration.getFileDownloadPath(qyxMsg.file_id,
				qyxMsg.file_hash);
		try {
			// content_json must be valid JSON. Otherwise the exception is logged and no download
			// starts. A missing "file_enc_key" is passed on as "".
			JSONObject json = new JSONObject(qyxMsg.content_json);
			String key = json.optString("file_enc_key");
			new DownloadEnlosureAsyncTask(url, qyxMsg.category, qyxMsg._id,key)
					.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the message row id, so the file path can be written back to that row once the download
	 * finishes.
	 */
	private class DownloadEnlosureAsyncTask extends AsyncTask<Void, Void, Void> {

		private String url;
		private int category;
		private long id;
		/**
		 * Stays null for any category other than 4 or 2, so no database update happens for those.
		 */
		private String path;
		private String mKey;

		public DownloadEnlosureAsyncTask(String _url, int _category, long _id,String key) {
			url = _url;
			category = _category;
			id = _id;
			mKey=key;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// 4: 语音(amr), 2: 图片(jpg)
			if (category == 4) {
				path = fileUtils.downloadFileKey(mKey, url, "amr", 
						DateUtils.getCurrentMills() + ".amr",null);
			}
			if(category == 2){
				path = fileUtils.downloadFileKey(mKey, url, "jpg", 
						DateUtils.getCurrentMills() + ".jpg",null);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs after doInBackground. The row is updated only when the download returned a
			// non-empty path.
			if (!TextUtils.isEmpty(path)) {
				mTalkMsgManager.updateMsgFilePath(id, path);
			}
		}
	}
}
