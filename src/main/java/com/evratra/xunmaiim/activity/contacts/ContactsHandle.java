/*
 * Sends three contact actions to the server: deleting a friend, applying to add one, and reporting
 * one, all through the same pattern. Each static method wraps its request item in an
 * HttpTextAsyncTask with request type 0, adds it to the shared HttpRequestAsyncTaskQueue
 * singleton, and returns at once. The listener then passes the outcome to the caller's
 * OnCommonCallBack. On success it casts the item back to the request type that was queued and
 * passes its output object to onSuccess; on failure it passes the reason text to onFailed.
 * Progress is ignored, and cached and fresh results are reported the same way.
 */
package com.evratra.xunmaiim.activity.contacts;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.invokeitems.contacts.AppleAddFriendInvokItem;
import com.evratra.xunmaiim.invokeitems.contacts.DeleteFriendsInvokItem;
import com.evratra.xunmaiim.invokeitems.contacts.ReportFriendsInvokItem;

/**
 * @ClassName: ContactsHandle
 * @Description: 通讯录联网操作调用事件
 */

public class ContactsHandle {
	
	/** 
	* @Title deleteFriends
	* @Description 调用删除好友接口
	* @param @param to_cust_id 删除好友的用户ID
	* @param @param mBack 回调数据
	* @return void
	*/
	public static void deleteFriends(String to_cust_id,
			final OnCommonCallBack mBack){
		
		DeleteFriendsInvokItem task = new DeleteFriendsInvokItem(to_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(task).SetRequestType(0),
				new OnHttpRequestTextListener() {
					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean is_cache,
							String cache_file_path) {
						// The item is cast back to DeleteFriendsInvokItem, so the callback
						// receives that item's parsed output rather than raw response text.
						DeleteFriendsInvokItem.DeleteFriendsInvokItemResult result = 
								((DeleteFriendsInvokItem) item).getOutput();
						mBack.onSuccess(result);
					}
					
					// Left empty, so these calls report no progress to the caller.
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
						
					}
					
					@Override
					public void OnFail(boolean is_cache, String fail_reason) {
						// Only the reason string reaches the callback; the is_cache flag is
						// dropped.
						mBack.onFailed(fail_reason);
					}
				});
	}
	
	/** 
	* @Title applyAddFriend
	* @Description 调用好友申请接口
	* @param @param cust_id
	* @return void
	*/
	public static void applyAddFriend(String cust_id, 
			final OnCommonCallBack mOnCommonCallBack){
		
		AppleAddFriendInvokItem task = new AppleAddFriendInvokItem(cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(task).SetRequestType(0), 
				new OnHttpRequestTextListener() {
					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean is_cache,
							String cache_file_path) {
						com.evratra.xunmaiim.invokeitems.contacts.AppleAddFriendInvokItem.AppleAddFriendInvokItemResult
							result = ((AppleAddFriendInvokItem) item).getOutput();
						mOnCommonCallBack.onSuccess(result);
					}
					
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
						
					}
					
					@Override
					public void OnFail(boolean is_cache, String fail_reason) {
						mOnCommonCallBack.onFailed(fail_reason);
					}
				});
	}
	
	/** 
	* @Title reportFriends
	* @Description 举报好友
	* @param @param content 举报原因
	* @param @param to_cust_id 被举报人
	* @param @param spam_type_id 举报具体原因ID
	* @param @param type 举报类型
	* @return void
	*/
	public static void reportFriends(String content, String to_cust_id,
			int spam_type_id, int type, final OnCommonCallBack mBack){
		// All four arguments go straight into the request item; this method makes no check for an
		// empty content or for the two ids.
		ReportFriendsInvokItem task = new ReportFriendsInvokItem(content,
				to_cust_id, spam_type_id, type);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(task).SetRequestType(0), 
				new OnHttpRequestTextListener() {
					
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean is_cache,
							String cache_file_path) {
						ReportFriendsInvokItem.ReportFriendsInvokItemResult result = ((ReportFriendsInvokItem) item)
								.getOutput();
						mBack.onSuccess(result);
					}
					
					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
						
					}
					
					@Override
					public void OnFail(boolean is_cache, String fail_reason) {
						mBack.onFailed(fail_reason);
					}
				});
	}
}
