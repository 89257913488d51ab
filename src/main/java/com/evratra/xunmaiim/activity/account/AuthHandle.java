/*
 * Wraps three server calls: a bind request, a bind-status lookup and self-removal of a bound
 * account. Each call queues an HttpTextAsyncTask around a request item on the shared
 * HttpRequestAsyncTaskQueue. Its listener turns the item's parsed result into a single callback,
 * and a transport failure or a null parsed result both become status -1, so callers handle one
 * path. The class holds no state, so one instance can serve any number of requests, and results
 * always arrive asynchronously.
 */
package com.evratra.xunmaiim.activity.account;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

public class AuthHandle {
	/**
	 * Callers in this package treat status 0 as success; this class reports -1 for its own
	 * failures, with the transport's reason or an empty message.
	 */
	public interface IAuthListener {
		public void onAuthResult(int status, String msg);
	}

	public interface IBindStatusListener {
		/**
		 * On failure every account field is passed as -1, the same value BindingAccountActivity
		 * starts with, so its click handlers stay inactive.
		 */
		public void onBindStatusResult(int status, String msg, int isbindOA,
				int entidOA, int isbindEC, int entidEC);
	}

	public AuthHandle() {
		
	}

	public void auth(String oaName, String userName, int departid,
			final IAuthListener mIAuthListener) {
		final AuthInvokeItem item = new AuthInvokeItem(oaName, userName,
				departid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						// The transport's failure reason is passed through as msg, so the caller
						// can show it if it wants.
						mIAuthListener.onAuthResult(-1, reason);
					}

					@Override
					public void OnProgress(final long total_bytes,
							final long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item,
							final boolean is_cache_date,
							final String filePath) {
						// The cast relies on the queue handing back the same AuthInvokeItem that
						// was queued above.
						AuthInvokeItem.AuthInvokeItemResult result = ((AuthInvokeItem) item)
								.getOutPut();
						if (result != null) {
							mIAuthListener.onAuthResult(result.status,
									result.msg);
						} else {
							// A null result means nothing was deserialised; it is reported as -1
							// with an empty message so callers never receive a null.
							mIAuthListener.onAuthResult(-1, "");
						}
					}
				});
	}

	public void getBindStatus(final IBindStatusListener mIBindStatusListener) {
		final BindStatusInvokeItem item = new BindStatusInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						// The status fields are set to -1 here as well, so callers can read any
						// failure the same way.
						mIBindStatusListener.onBindStatusResult(-1, reason, -1,
								-1, -1, -1);
					}

					@Override
					public void OnProgress(final long total_bytes,
							final long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item,
							final boolean is_cache_date,
							final String filePath) {
						BindStatusInvokeItem.BindStatusInvokeItemResult result = ((BindStatusInvokeItem) item)
								.getOutPut();
						if (result != null) {
							mIBindStatusListener.onBindStatusResult(
									result.status, result.msg,
									result._isbindOA, result.entidOA,
									result._isbindEC, result.entidEC);
						} else {
							mIBindStatusListener.onBindStatusResult(-1, "", -1,
									-1, -1, -1);
						}
					}
				});
	}

	/**
	 * Follows the same flow as auth, but the request is built from the entid alone and the result
	 * goes through IAuthListener.
	 */
	public void deleteOaAccSelf(int entid, final IAuthListener mIAuthListener) {
		final DeleteOaAccSelfInvokeItem item = new DeleteOaAccSelfInvokeItem(entid);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnFail(boolean isCache, String reason) {
						mIAuthListener.onAuthResult(-1, reason);
					}

					@Override
					public void OnProgress(final long total_bytes,
							final long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item,
							final boolean is_cache_date,
							final String filePath) {
						DeleteOaAccSelfInvokeItem.DeleteOaAccSelfInvokeItemResult result = ((DeleteOaAccSelfInvokeItem) item)
								.getOutPut();
						if (result != null) {
							mIAuthListener.onAuthResult(result.status,
									result.msg);
						} else {
							mIAuthListener.onAuthResult(-1, "");
						}
					}
				});
	}
}
