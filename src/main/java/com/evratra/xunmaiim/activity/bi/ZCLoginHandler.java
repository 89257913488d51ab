/*
 * Sends the user name and password as a BindZCLoginInvokeItem text request on the shared
 * HttpRequestAsyncTaskQueue and reports through ZCLoginResultListener. A parsed reply passes
 * status, msg and data. A failed request passes status -1, the queue's reason as msg and an empty
 * data string for the listener to handle.
 */
package com.evratra.xunmaiim.activity.bi;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

public class ZCLoginHandler {
	public interface ZCLoginResultListener {
		void onZCLoginResult(int status, String msg, String data);
	}

	public void bindZCLogin(String username, String password, final ZCLoginResultListener mZCLoginResultListener) {
		BindZCLoginInvokeItem mBindZCLoginInvokeItem = new BindZCLoginInvokeItem(username, password);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mBindZCLoginInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem httpInvokeItem, boolean isCache, String cacheFilePath) {
				BindZCLoginInvokeItem mBindZCLoginInvokeItem = (BindZCLoginInvokeItem) httpInvokeItem;
				BindZCLoginInvokeItem.BindZCLoginInvokeItemResult result = mBindZCLoginInvokeItem.getOutPut();
				// Only a parsed result calls back. A null result leaves the listener uncalled; a
				// failure is reported from OnFail.
				if (result != null) {
					mZCLoginResultListener.onZCLoginResult(result.status, result.msg, result.data);
				}

			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				// The reason goes in msg, the field ZCLoginActivity shows when data cannot be
				// parsed.
				mZCLoginResultListener.onZCLoginResult(-1, reason, "");
			}
		});

	}
}
