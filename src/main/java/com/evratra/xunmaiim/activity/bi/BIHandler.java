/*
 * Sends a bind request for a given code and reports the outcome through BIResultListener as
 * status, message and data string. The request is queued as a text task on the shared
 * HttpRequestAsyncTaskQueue. A parsed reply passes its fields, while a null result or a failure
 * reports status -1 with empty data, the failure carrying the queue's reason as the message.
 */
package com.evratra.xunmaiim.activity.bi;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

public class BIHandler {

	public interface BIResultListener {
		void onBIResult(int status, String msg, String data);
	}
	public void bindBi(String xunmaiCode, final BIResultListener mBIResultListener){
		BindBiInvokeItem mBindBiInvokeItem=new BindBiInvokeItem(xunmaiCode);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mBindBiInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem httpInvokeItem,
					boolean isCache, String cacheFilePath) {
				BindBiInvokeItem mBindBiInvokeItem=(BindBiInvokeItem)httpInvokeItem;
				BindBiInvokeItem.BindBiInvokeItemResult result=mBindBiInvokeItem.getOutPut();
				if (result != null) {
					// The listener is called without a null check, so callers must pass one.
					mBIResultListener.onBIResult(result.status, result.msg, result.data);
				} else {
					mBIResultListener.onBIResult(-1, "", "");
				}
				
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				mBIResultListener.onBIResult(-1, reason, "");
			}
		});
		
		
	}
}
