/*
 * Two server actions share this helper. udpateRQ queues a single field update and hands the raw
 * parsed output to an OnCommonCallBack. sendFeedback submits a report's text, attached files and
 * type, then reports status and message to an IFeedbackResult listener. Both queue an
 * HttpTextAsyncTask with request type 0 on the shared HttpRequestAsyncTaskQueue and keep no state
 * between calls.
 */
package com.evratra.xunmaiim.activity.personl;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.dynamic.FileMessage;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.invokeitems.person.UpdateRQInvokItem;

import java.util.ArrayList;

public class UpdateRQCommonHandle {

	/**
	 * 更新资料字段
	 */
	public static void udpateRQ(String field, String value,
			final OnCommonCallBack mBack) {
		UpdateRQInvokItem item = new UpdateRQInvokItem(field, value);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						UpdateRQInvokItem.UpdateRQInvokItemResult result = ((UpdateRQInvokItem) item)
								.getOutput();
						// Forwarded without a null check, so onSuccess gets getOutput's value
						// as-is, and mBack must not be null.
						mBack.onSuccess(result);
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mBack.onFailed(reason);
					}

				});
	}
	
	public interface IFeedbackResult {
		public void onFeedbackResult(int status, String msg);
	}
	
	/**
	 * 举报功能
	 */
	public void sendFeedback(String mStrContent, ArrayList<FileMessage> fileMessages, int type, final IFeedbackResult mIFeedbackResult) {
		// Content, file list and type go straight into FeedbackInvokeItem; this method does not
		// check them for null or emptiness.
		FeedbackInvokeItem item = new FeedbackInvokeItem(mStrContent, fileMessages, type);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						FeedbackInvokeItem.FeedbackResult result = ((FeedbackInvokeItem) item).getOutput();
						if (result != null) {
							if (mIFeedbackResult != null) {
								mIFeedbackResult.onFeedbackResult(result.status, result.msg);
							}
						} else if (mIFeedbackResult != null) {
							// A reply with no output is reported as (-1, "").
							mIFeedbackResult.onFeedbackResult(-1, "");
						}
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// Unlike the no-output case, a failure shows a toast here and also passes
						// the queue's reason on, so a listener that shows its own toast produces
						// two messages.
						QYXApplication.showToast(R.string.report_failed);
						if (mIFeedbackResult != null) {
							mIFeedbackResult.onFeedbackResult(-1, reason);
						}
					}
				});
	}
}
