/*
 * Wraps personal-profile server calls as one-shot asynchronous requests. Each method builds an
 * invoke item from its arguments, queues it on the shared HttpRequestAsyncTaskQueue as an
 * HttpTextAsyncTask with request type 0, and turns the queue's success or failure callback into a
 * call on the caller's listener. The class holds no fields, so calls are independent and may run
 * in any order, and results come back through the listener rather than as return values. The three
 * field-update methods are static and hand the raw parsed output to their callback. The others
 * unpack the output into plain arguments and report both a missing output and a transport failure
 * as status -1.
 */
package com.evratra.xunmaiim.activity.personl;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.entities.PersonalTag;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.person.DeleteGloriousInvokeItem;
import com.evratra.xunmaiim.invokeitems.person.GetPersonInfoInvokeItem;
import com.evratra.xunmaiim.invokeitems.person.GetTagsInvokeItem;
import com.evratra.xunmaiim.invokeitems.person.SetCustGloriousInvokeItem;
import com.evratra.xunmaiim.invokeitems.person.UpdateInfoInvokItem;
import com.evratra.xunmaiim.invokeitems.person.UpdateInfoNewInvokeItem;
import com.evratra.xunmaiim.invokeitems.person.UpdateNewInfoInvokItem;

import java.util.ArrayList;

public class UpdatePersonInfoCommonHandle {

	/**
	 * 更新
	 */
	public static void udpatePersonInfo(String field, String value,
			final OnCommonCallBack mBack) {
		// One field/value pair is sent per request, so updating several fields means several
		// queued requests, each with its own callback.
		UpdateInfoInvokItem item = new UpdateInfoInvokItem(field, value);
		// Every request in this class is queued with request type 0 and the same
		// anonymous-listener pattern.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						UpdateInfoInvokItem.UpdateInfoInvokItemResult result = ((UpdateInfoInvokItem) item)
								.getOutput();
						// The output is forwarded without a null check, so onSuccess receives
						// whatever getOutput returns, and mBack must not be null.
						mBack.onSuccess(result);
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// The reason text from the queue is passed through unchanged.
						mBack.onFailed(reason);
					}

				});
	}
	
	/*****
	 * 获取客户信息
	 */
	public interface IGetCustInfoResultListener {
		public void onCustInfoResult(int status, boolean isUpdateTag, QYXUserEntity user);
	}
	
	/**
	 * Requests the profile of the customer that QYXApplication.getCustId() returns at call time,
	 * so it reflects whoever is current when the method runs.
	 */
	public void getCustInfo(final IGetCustInfoResultListener mGetCustInfoResultListener) {
		GetPersonInfoInvokeItem item = new GetPersonInfoInvokeItem(QYXApplication.getCustId());
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
		new OnHttpRequestTextListener() {
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				GetPersonInfoInvokeItem.GetPersonInfoInvokeItemResult result = ((GetPersonInfoInvokeItem) item).getOutput();
				if (result != null) {
					if (mGetCustInfoResultListener != null) {
						// The result's boolean result flag is delivered as the isUpdateTag
						// argument.
						mGetCustInfoResultListener.onCustInfoResult(result.status, result.result, result.user);
					}
				} else if (mGetCustInfoResultListener != null) {
					// A response that parsed to no output is reported exactly like a network
					// failure: status -1, isUpdateTag false and a null user, so listeners must
					// null-check user before using it.
					mGetCustInfoResultListener.onCustInfoResult(-1, false,  null);
				}
			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				if (mGetCustInfoResultListener != null) {
					// The failure reason is dropped here; the listener only learns that status is
					// -1.
					mGetCustInfoResultListener.onCustInfoResult(-1, false,  null);
				}
			}
		});
	}
	
	
	/**
	 * 更新
	 */
	public static void udpateNewPersonInfo(String field, String value,
			final OnCommonCallBack mBack) {
		// Mirrors udpatePersonInfo step for step; only the invoke item, and therefore its result
		// type, changes.
		UpdateNewInfoInvokItem item = new UpdateNewInfoInvokItem(field, value);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						UpdateNewInfoInvokItem.UpdateNewInfoInvokItemResult result = ((UpdateNewInfoInvokItem) item)
								.getOutput();
						mBack.onSuccess(result);
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						mBack.onFailed(reason);
					}

				});
	}

	/**
	 * 更新光辉榜
	 */

	public interface ICustGloriousResultListener {
		public void onCustGloriousResult(int status, String msg);
	}

	/**
	 * time, content and id are passed straight into SetCustGloriousInvokeItem; nothing here
	 * validates or formats them.
	 */
	public void setCustGlorious(String time, String content, String id, final ICustGloriousResultListener mCustGloriousResultListener) {
		SetCustGloriousInvokeItem item = new SetCustGloriousInvokeItem(time, content, id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
		new OnHttpRequestTextListener() {

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				SetCustGloriousInvokeItem.SetCustGloriousInvokeItemResult result = ((SetCustGloriousInvokeItem) item).getOutput();
				if (result != null) {
					if (mCustGloriousResultListener != null) {
						mCustGloriousResultListener.onCustGloriousResult(result.status, result.msg);
					}
				} else if (mCustGloriousResultListener != null) {
					// Missing output and OnFail both yield (-1, ""), so -1 with an empty msg means
					// there was no usable server reply, not that the server sent an empty message.
					mCustGloriousResultListener.onCustGloriousResult(-1, "");
				}
			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				if (mCustGloriousResultListener != null) {
					mCustGloriousResultListener.onCustGloriousResult(-1, "");
				}
			}
		});
	}

	/**
	 * 删除光辉榜
	 */

	public interface IGloriousDeleteResultListener {
		public void onDeleteGloriousResult(int status, String msg);
	}

	/**
	 * Deletes by id alone; the reply is mapped onto the listener the same way as in
	 * setCustGlorious, with (-1, "") for no output or failure.
	 */
	public void deleteGlorious(String id,final IGloriousDeleteResultListener mGloriousDeleteResultListener) {
		DeleteGloriousInvokeItem item = new DeleteGloriousInvokeItem(id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
			new OnHttpRequestTextListener() {

				@Override
				public void OnProgress(long total_bytes, long downloaded_bytes) {
				}

				@Override
				public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
					DeleteGloriousInvokeItem.DeleteGloriousInvokeItemResult result = ((DeleteGloriousInvokeItem) item).getOutput();
					if (result != null) {
						if (mGloriousDeleteResultListener != null) {
							mGloriousDeleteResultListener.onDeleteGloriousResult(result.status, result.msg);
						}
					} else if (mGloriousDeleteResultListener != null) {
						mGloriousDeleteResultListener.onDeleteGloriousResult(-1, "");
					}
				}

				@Override
				public void OnFail(boolean isCache, String reason) {
					if (mGloriousDeleteResultListener != null) {
						mGloriousDeleteResultListener.onDeleteGloriousResult(-1, "");
					}
				}
			});
	}

	/**
	 * 获取标签列表
	 */

	public interface IGetTagsResultListener {
		public void onGetTagsResult(int code, boolean result, String msg, ArrayList<PersonalTag> tags);
	}

	/**
	 * Builds GetTagsInvokeItem with no arguments and relays its respCode, result flag, respMsg and
	 * tag list to the listener.
	 */
	public void getTags(final IGetTagsResultListener iGetTagsResultListener) {
		GetTagsInvokeItem item = new GetTagsInvokeItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
		new OnHttpRequestTextListener() {

			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				GetTagsInvokeItem.GetTagsInvokeItemResult result = ((GetTagsInvokeItem) item).getOutPut();
				if (result != null) {
					if (iGetTagsResultListener != null) {
						iGetTagsResultListener.onGetTagsResult(result.respCode, result.result, result.respMsg, result.personalTags);
					}
				} else if (iGetTagsResultListener != null) {
					// On missing output or failure the tag list is null rather than empty, so
					// callers that iterate over the tags need a null check.
					iGetTagsResultListener.onGetTagsResult(-1, false, "", null);
				}
			}

			@Override
			public void OnFail(boolean isCache, String reason) {
				if (iGetTagsResultListener != null) {
					iGetTagsResultListener.onGetTagsResult(-1, false, "", null);
				}
			}
		});

	}
	
	/**
	 * 更新资料字段
	 */
	public interface IUpdateInfoResultListener {
		public void onUpdateInfoResult(int code, boolean result, String msg);
	}
	
	/**
	 * Unlike udpatePersonInfo, this variant unpacks respCode, result and respMsg for the listener
	 * and accepts a null listener; a missing output and OnFail both give (-1, false, "").
	 */
	public static void updateInfoNew(String field, String value,final IUpdateInfoResultListener iUpdateInfoResultListener) {
		UpdateInfoNewInvokeItem item = new UpdateInfoNewInvokeItem(field, value);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						UpdateInfoNewInvokeItem.SettTagsInvokeItemResult result = ((UpdateInfoNewInvokeItem) item).getOutPut();
						if (result != null) {
							if (iUpdateInfoResultListener != null) {
								iUpdateInfoResultListener.onUpdateInfoResult(result.respCode,result.result, result.respMsg);
							}
						} else if (iUpdateInfoResultListener != null) {
							iUpdateInfoResultListener.onUpdateInfoResult(-1,false,"");
						}
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (iUpdateInfoResultListener != null) {
							iUpdateInfoResultListener.onUpdateInfoResult(-1,false,"");
						}
					}
				});

	}

}
