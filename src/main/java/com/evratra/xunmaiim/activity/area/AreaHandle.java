/*
 * Fetches one level of the region list. getArea builds a GetAreaInvokeItem for the given level and
 * parent path and queues it as a text request on the shared HttpRequestAsyncTaskQueue. Both
 * success and failure reach the listener, when one is given, as status, message and list.
 */
package com.evratra.xunmaiim.activity.area;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

import java.util.ArrayList;

/**
 * 地区逻辑处理
 * 
 * 
 */
public class AreaHandle {

	public interface IGetAreaResultListener {
		void onGetAreaResult(int status, String msg, ArrayList<AreaEntity> arrayList);
	}

	public void getArea(String level, String peare, final IGetAreaResultListener mIGetAreaResultListener) {
		GetAreaInvokeItem mGetAreaInvokeItem = new GetAreaInvokeItem(level, peare);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(mGetAreaInvokeItem).SetRequestType(4), new OnHttpRequestTextListener() {
			@Override
			public void OnSuccess(HttpInvokeItem httpInvokeItem, boolean isCache, String cacheFilePath) {
				GetAreaInvokeItem mGetAreaInvokeItem = (GetAreaInvokeItem) httpInvokeItem;
				GetAreaInvokeItem.GetAreaInvokeItemResult result = mGetAreaInvokeItem.getOutput();
				// A parsed result passes its status, msg and areaEntities. A null result becomes
				// status -1, an empty message and a null list.
				if (result != null) {
					if (mIGetAreaResultListener != null) {
						mIGetAreaResultListener.onGetAreaResult(result.status, result.msg, result.areaEntities);
					}
				} else {
					if (mIGetAreaResultListener != null) {
						mIGetAreaResultListener.onGetAreaResult(-1, "", null);
					}
				}

			}

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {

			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				// Failure reports status -1 with the queue's reason and a null list, which
				// AreaActivity shows as an empty list.
				if (mIGetAreaResultListener != null) {
					mIGetAreaResultListener.onGetAreaResult(-1, reason, null);
				}
			}
		});

	}

}
