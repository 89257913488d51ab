/*
 * Wraps the bind and unbind requests. Each method builds the matching invoke item, queues it as an
 * HTTP text task on the shared request queue, and reports the outcome to one IECResultListener.
 * Both map outcomes the same way: a parsed result passes on its status and msg, a missing result
 * becomes -1 with an empty message, and a failed request becomes -1 with the failure reason.
 */
package com.evratra.xunmaiim.activity.ec;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;

public class ECHandle {
	
	/**
	 * BindEcActivity treats status 0 as success; this class uses -1 for each kind of failure.
	 */
	public interface IECResultListener{
		public void onEcResult(int status, String msg);
	}
	//绑定EC
	public void bindEc(final String userName, String password, final IECResultListener mIECResultListener){
		BindEcInvokeItem bindEcInvokeItem = new BindEcInvokeItem(userName, password);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(bindEcInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem ActionResult, boolean bFromCache, String cacheFilePath) {
				BindEcInvokeItem.BindEcInvokeItemResult result = ((BindEcInvokeItem) ActionResult).getOutPut();
				// getOutPut casts whatever the item parsed; a null result is still reported, as
				// -1, so the caller's callback always fires.
				if(result != null){
					mIECResultListener.onEcResult(result.status, result.msg);
				}else{
					mIECResultListener.onEcResult(-1, "");
				}
			}

			@Override
			public void OnFail(boolean bFromCache, String strReason) {
				mIECResultListener.onEcResult(-1, strReason);
			}

			@Override
			public void OnProgress(long iTotalSize, long iDownloadedSize) {

			}
		});
	}
	
	//解绑EC
	public void unbindEc( final IECResultListener mIECResultListener ){
		UnBindEcInvokeItem unBindEcInvokeItem = new UnBindEcInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(unBindEcInvokeItem).SetRequestType(0), new OnHttpRequestTextListener() {

			@Override
			public void OnSuccess(HttpInvokeItem ActionResult, boolean bFromCache, String cacheFilePath) {
				UnBindEcInvokeItem.UnBindEcInvokeItemResult result = ((UnBindEcInvokeItem) ActionResult).getOutPut();
				if(result != null){
					mIECResultListener.onEcResult(result.status, result.msg);
				}else{
					mIECResultListener.onEcResult(-1, "");
				}
			}

			@Override
			public void OnFail(boolean bFromCache, String strReason) {
				mIECResultListener.onEcResult(-1, strReason);
			}

			@Override
			public void OnProgress(long iTotalSize, long iDownloadedSize) {

			}
		});
		
	}

}
