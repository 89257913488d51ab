/*
 * Queues the argument-free BindZCInvokeItem request as a text task on the shared
 * HttpRequestAsyncTaskQueue and passes the reply's status, msg and data to ZCResultListener. The
 * listener is called only when OnSuccess gets a non-null result. A null result and a failed
 * request both leave it uncalled, so callers get no signal in those cases.
 */
package com.evratra.xunmaiim.activity.bi;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

public class ZCHandler {

	public interface ZCResultListener {
		void onZCResult(int status, String msg, String data);
	}

	public void bindZC(final ZCResultListener mZCResultListener) {
		BindZCInvokeItem mBindZCInvokeItem = new BindZCInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(mBindZCInvokeItem)
						.SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem httpInvokeItem,
							boolean isCache, String cacheFilePath) {
						BindZCInvokeItem mBindZCInvokeItem = (BindZCInvokeItem) httpInvokeItem;
						BindZCInvokeItem.BindZCInvokeItemResult result = mBindZCInvokeItem
								.getOutPut();
						if (result != null) {
							mZCResultListener.onZCResult(result.status,
									result.msg, result.data);
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean isCache, String reason) {

					}
				});
	}
}
