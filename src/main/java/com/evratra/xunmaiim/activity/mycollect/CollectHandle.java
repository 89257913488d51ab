/*
 * Wraps the favorites HTTP calls for callers. Each method builds an invoke item, queues it on
 * HttpRequestAsyncTaskQueue with a text listener, and turns the callbacks into ICollectListener or
 * IGetCollectListResultListener calls. A transport failure or a missing parsed result is reported
 * as status -1. addCollect has an empty body, so of the request methods only addCollectNew and
 * getCollectList send anything.
 */
package com.evratra.xunmaiim.activity.mycollect;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.QYXApplication;

import java.util.ArrayList;

/**
 *   收藏相关处理实现类
 *
 */
public class CollectHandle {
	
	/**
	 *   添加收藏
	 * @param is_person_or_group 0-群聊文件，1-个人收藏
	 * @param chat_id 聊天的唯一标识ID
	 * @param fileid 文件的唯一标识ID
	 * @param filehash 文件哈希
	 * @param moduleid    模块id
     * @param fcustid     来源客户标识
     * @param title       标题
     * @param author      来源客户名称
     * @param content     内容
     * @param url         文字页url
     * @param imgurl      图片url
     * @param targeid     目标ID：资讯ID，聊天ID
     * @param mCollectListener 添加收藏结果监听器
     * @param cust_type   收藏类型
	 */
	public void addCollectNew(final int is_person_or_group,final String chat_id,final String fileid,final String filehash,int moduleid,String fcustid,String title,String author,
			String content,String url,String imgurl,int targeid,final ICollectListener mCollectListener,final int cust_type){
		// moduleid and targeid are turned into strings by concatenation, so 7 becomes "7".
		AddCollectInvokeItem item = new AddCollectInvokeItem(moduleid+"", fcustid, title, author, content, url, imgurl, targeid+"",fileid,filehash,chat_id,is_person_or_group,cust_type);
		OnHttpRequestTextListener mOnHttpRequestTextListener = new OnHttpRequestTextListener(){

			@Override
			public void OnFail(boolean isCache, String reason) {
				// The listener is optional; with null the outcome is dropped silently.
				if (mCollectListener!=null){
					mCollectListener.onResult(-1, reason);
				}
			}
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				// The item handed to OnSuccess is cast back to read what DeserializeResult
				// produced.
				AddCollectInvokeItem.AddCollectInvokeItemResult result = ((AddCollectInvokeItem) item).getOutput();
				if (result != null){
					// Only personal favorites (1) show the server message as a toast; for group
					// files (0) the caller gets the message through the listener alone.
					if(is_person_or_group == 1) {
						QYXApplication.showToast(result.msg);
					}
					if (mCollectListener!=null){
						mCollectListener.onResult(result.status, result.msg);
					}
				}else{
					if (mCollectListener!=null){
						mCollectListener.onResult(-1, "");
					}
				}
			}
			};
		
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), mOnHttpRequestTextListener);
	}
	
	/**
	 * 添加收藏（空实现，不发送请求）
	 * @param moduleid    模块id
     * @param fcustid     来源客户标识
     * @param title       标题
     * @param author      来源客户名称
     * @param content     内容
     * @param url         文字页url
     * @param imgurl      图片url
     * @param targeid     目标ID：资讯ID，聊天ID
     * @param mCollectListener 添加收藏结果监听器
	 */
	public void addCollect(final int moduleid, String fcustid, String title, String author,
                           String content, String url, String imgurl, int targeid, final ICollectListener mCollectListener) {
	}
	
	
	/**
	 * 添加收藏结果监听器
	 *
	 */
	public static interface ICollectListener{
		/**
		 * status is -1 for a transport failure or missing result, otherwise the server's status
		 * value.
		 */
		public void onResult(int status, String msg);
	}
	
	
	/**
	 * 拉取收藏列表
	 * @param page 页码
	 * @param mIGetCollectListResultListener 拉取收藏列表结果监听器
	 */
	public void getCollectList(int page, final IGetCollectListResultListener mIGetCollectListResultListener){
		// page goes straight into pageIndex. The page size of 12 is fixed in
		// CollectListInvokeItem.
		CollectListInvokeItem item = new CollectListInvokeItem(page);
		OnHttpRequestTextListener mOnHttpRequestTextListener = new OnHttpRequestTextListener(){

			@Override
			public void OnFail(boolean isCache, String reason) {
				if (mIGetCollectListResultListener!=null){
					mIGetCollectListResultListener.onGetCollectListResult(-1, reason, null);
				}
			}
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}

			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache,
					String cacheFilePath) {
				CollectListInvokeItem.CollectListInvokeItemResult result = ((CollectListInvokeItem) item).getOutput();
				if (result != null){
					if (mIGetCollectListResultListener!=null){
						// collect_list is created with the result and never reassigned, so here it
						// is non-null, though it may be empty or cut short after a parse error.
						mIGetCollectListResultListener.onGetCollectListResult(result.status, result.msg, result.collect_list);
					}
				}else{
					if (mIGetCollectListResultListener!=null){
						mIGetCollectListResultListener.onGetCollectListResult(-1, "", null);
					}
				}
			}
			};
		
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4), mOnHttpRequestTextListener);
	}
	
	
	/**
	 * 拉取收藏列表结果监听器
	 *
	 */
	public static interface IGetCollectListResultListener{
		/**
		 * collect_list is null on failure and non-null whenever a parsed result exists.
		 */
		public void onGetCollectListResult(int status, String msg, ArrayList<MyCollect> collect_list);
	}

}
