/*
 * Runs the app's group-chat operations. Each public method builds a request item for one server
 * call and reports the outcome to a caller-supplied listener, often with a toast. Most methods
 * queue the request on the shared HttpRequestAsyncTaskQueue; getNewGroup instead runs its request
 * on a new thread. On success, several calls copy the server's state into the local database
 * through the four managers created in the constructor. Those managers are shared by the queue
 * callbacks, the AsyncTasks and the worker threads. Exiting or deleting a group clears the group
 * row, its member rows and its stored messages, then sends broadcasts. Fetched group lists and
 * member lists are written to the database off the calling thread.
 */
package com.evratra.xunmaiim.activity.group;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpText;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.callback.IGetGroupMembersListener;
import com.evratra.xunmaiim.callback.IRemoveGroupMemberListener;
import com.evratra.xunmaiim.callback.OnGetGroupTalk;
import com.evratra.xunmaiim.entities.HttpInvokeResult;
import com.evratra.xunmaiim.invokeitems.GetGroupMessageDetail;
import com.evratra.xunmaiim.invokeitems.contacts.MyGroupsInvokItem;
import com.evratra.xunmaiim.invokeitems.talk.ApplyJoinGroupInvokeItem;
import com.evratra.xunmaiim.invokeitems.talk.AutoJoinGroupInvokeItem;
import com.evratra.xunmaiim.invokeitems.talk.CheckExitInGroupInvokeItem;
import com.evratra.xunmaiim.invokeitems.talk.DeleteGroupInvokeItem;
import com.evratra.xunmaiim.invokeitems.talk.GetGroupMembersListInvokeItem;
import com.evratra.xunmaiim.invokeitems.talk.QuitGroupTalkInvokeItem;
import com.evratra.xunmaiim.invokeitems.talk.RemoveGroupMemberInvokeItem;
import com.evratra.xunmaiim.invokeitems.talk.SearchGroupsInvokeItem;
import com.evratra.xunmaiim.invokeitems.talk.SetGroupNewManagerInvokeItem;

import java.util.ArrayList;

public class GroupMangerHandler {

	/**
	 * These database helpers are created once per handler and reused by every queue callback, by
	 * both AsyncTask subclasses and by the thread in updateGroupMembers.
	 */
	private GroupTalkDbManager groupTalkDbManager = null;
	private GroupMemberManager groupMemberManager = null;
	private TalkMsgManager talkMsgManager = null;
	private TopListMsgManager topListMsgManager = null;

	public GroupMangerHandler() {
		groupTalkDbManager = new GroupTalkDbManager();
		groupMemberManager = new GroupMemberManager();
		topListMsgManager = new TopListMsgManager();
		talkMsgManager = new TalkMsgManager();
	}

	/**
	 * Does all its work on a new thread: it calls Start() on the request and reads the output
	 * straight after. The listener callbacks and the broadcasts therefore run on that worker
	 * thread, not on the caller's thread.
	 */
	public void getNewGroup(final String chatId, final OnGetGroupTalk mGetGroupTalk) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Uses a local manager, not the field. The stored row for chatId is loaded first,
				// so the server values below overwrite its fields before insertFor writes it back.
				GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
				GroupTalkEntity groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chatId));

				final GetGroupMessageDetail item = new GetGroupMessageDetail(chatId);
				// The request runs on this worker thread. Its parsed output and its raw body are
				// both read right after Start().
				new HttpText(item).SetRequestType(0).Start();

				GetGroupMessageDetail.GetGroupMessageDetailResult result = item.getOutput();
				String html = item.GetResponseBody();
				// An empty body counts as a failed call: a "fail" broadcast goes out and the
				// listener gets "fail". A non-empty body with no parsed result gets "fail" without
				// a broadcast. A non-zero status is passed on as text, so status 3 gives "3".
				if (!TextUtils.isEmpty(html)) {
					if (result != null && result.status == 0) {
						GroupMemberManager memberManager = new GroupMemberManager();

						groupTalk.group_id = result.groupTalk.group_id;
						groupTalk.has_count = result.groupTalk.has_count;
						groupTalk.group_name = result.groupTalk.group_name;
						groupTalk.is_admin = 0;
						// is_admin is reset to 0 and set to 1 only when the logged-in customer id
						// equals the creator id, compared as strings. For example, cust id "1001"
						// and creator 1001 give 1.
						if (QYXApplication.getCustId().equals(result.groupTalk.creator_cust_id + "")) {
							groupTalk.is_admin = 1;
						}
						groupTalk.group_info_json = result.groupTalk.group_info_json;
						groupTalk.join_status = result.groupTalk.join_status;
						groupTalk.max_count = result.groupTalk.max_count;
						groupTalk.my_name_in_group = result.groupTalk.my_name_in_group;
						groupTalk.introduce = result.groupTalk.introduce;
						groupTalk.creator_cust_id = result.groupTalk.creator_cust_id;
						groupTalk.creator_cust_name = result.groupTalk.creator_cust_name;
						groupTalkDbManager.insertFor(groupTalk);
						// When participants is null, the member inserts, the stale-member
						// deletions and the success broadcast are all skipped. The listener is
						// still told "success".
						if (result.participants != null) {
							// Sender names on stored messages are refreshed on an AsyncTask,
							// alongside the member inserts below.
							new UpdateNameInTalkMsgTask(chatId, result.participants).execute();
							for (GroupMemberEntity p : result.participants) {
								p.group_id = result.groupTalk.group_id;
								// The creator gets role "1" and every other participant gets "0".
								// The same rule is used in updateGroupMembers.
								if (p.cust_id == Long.valueOf(result.groupTalk.creator_cust_id)) {
									p.role = "1";
								}
								else
									p.role = "0";
								memberManager.insertFor(p);
							}

							// Each id in deleteCustIdArr is removed from this group's local
							// members, so people dropped on the server also leave the cached list.
							for (long cust_id : result.deleteCustIdArr) {
								memberManager.deleteGroupMember(result.groupTalk.group_id + "", cust_id + "");
							}

							Intent intent = new Intent(BroadcastAction.GET_TALKDETAIL_ACTION);
							intent.putExtra("status", "success");
							// chat_id goes into the broadcast as an Integer parsed from the group
							// id's text. A group id outside the int range would make this parse
							// throw NumberFormatException.
							intent.putExtra("chat_id", Integer.valueOf(result.groupTalk.group_id + ""));
							intent.putExtra("name", result.groupTalk.group_name);
							QYXApplication.getAppContext().sendBroadcast(intent);
						}
						if (mGetGroupTalk != null) {
							mGetGroupTalk.onSucceeful("success", result);
						}
					}
					else {
						if (mGetGroupTalk != null) {
							mGetGroupTalk.onFailed(result != null ? result.status + "" : "fail");
						}
					}
				}
				else {
					Intent intent = new Intent(BroadcastAction.GET_TALKDETAIL_ACTION);
					intent.putExtra("status", "fail");
					QYXApplication.getAppContext().sendBroadcast(intent);
					if (mGetGroupTalk != null) {
						mGetGroupTalk.onFailed("fail");
					}
				}
			}
		}).start();

	}

	/**
	 * Reports through IRemoveGroupMemberListener. It passes -1 when the request fails or its
	 * output cannot be parsed, and otherwise the server status. A toast shows the failure reason
	 * or the server message.
	 */
	public void applyJoinGroup(final String chatId, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		ApplyJoinGroupInvokeItem item = new ApplyJoinGroupInvokeItem(chatId);

		// The task joins the app-wide request queue, and the queue calls the listener methods
		// below when the request ends.
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						int status = -1;
						ApplyJoinGroupInvokeItem.ApplyJoinGroupInvokeItemResult result = ((ApplyJoinGroupInvokeItem) item).getOutput();
						if (result != null) {
							QYXApplication.showToast(result.msg);
							status = result.status;
						}
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}
				});
	}

	/**
	 * Shows no toast. The listener gets -1 and the reason on request failure, -1 and an empty
	 * message when the output cannot be parsed, and otherwise the server's status and msg.
	 */
	public void checkExitInGroup(final String chatId, final IAutoJoinListener mIAutoJoinListener) {
		CheckExitInGroupInvokeItem item = new CheckExitInGroupInvokeItem(chatId);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						mIAutoJoinListener.onAutoJoinResult(-1, reason);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						int status = -1;
						String msg = "";
						CheckExitInGroupInvokeItem.CheckExitInGroupInvokeItemResult result = ((CheckExitInGroupInvokeItem) item).getOutput();
						if (result != null) {
							status = result.status;
							msg = result.msg;
						}
						mIAutoJoinListener.onAutoJoinResult(status, msg);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}
				});
	}

	/**
	 * Reports like checkExitInGroup, except that the server message is also shown as a toast when
	 * the output parses.
	 */
	public void autoJoinGroup(final String chatId, final IAutoJoinListener mIAutoJoinListener) {
		AutoJoinGroupInvokeItem item = new AutoJoinGroupInvokeItem(chatId);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						mIAutoJoinListener.onAutoJoinResult(-1, reason);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						int status = -1;
						String msg = "";
						AutoJoinGroupInvokeItem.AutoJoinGroupInvokeItemResult result = ((AutoJoinGroupInvokeItem) item).getOutput();
						if (result != null) {
							QYXApplication.showToast(result.msg);
							status = result.status;
							msg = result.msg;
						}
						mIAutoJoinListener.onAutoJoinResult(status, msg);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}
				});
	}

	/**
	 * Only the server is asked to change the manager. No local member row or role is updated here.
	 */
	public void setGroupNewManager(final String chatId, final String custId, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		SetGroupNewManagerInvokeItem item = new SetGroupNewManagerInvokeItem(chatId, custId);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						int status = -1;
						SetGroupNewManagerInvokeItem.SetGroupNewManagerInvokeItemResult result = ((SetGroupNewManagerInvokeItem) item).getOutput();
						if (result != null) {
							QYXApplication.showToast(result.msg);
							status = result.status;
						}
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}
				});
	}

	/**
	 * Local member rows are deleted only when the server returns status 0. The deletion happens
	 * before the listener is called, so a listener that reloads members from the database sees the
	 * removal.
	 */
	public void removeGroupMember(final String chatId, final String user_id, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		RemoveGroupMemberInvokeItem item = new RemoveGroupMemberInvokeItem(chatId, user_id);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(-1);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						int status = -1;
						RemoveGroupMemberInvokeItem.RemoveGroupMemberInvokeItemResult result = ((RemoveGroupMemberInvokeItem) item).getOutput();
						if (result != null) {
							status = result.status;
							if (status == 0) {
								// Local rows are deleted for every id in user_id, which may be a
								// single id such as "42" or a comma-separated list such as "42,57".
								if (!TextUtils.isEmpty(user_id)) {
									String[] ids = user_id.split(",");
									int size = ids.length;

									for (int i = 0; i < size; i++) {
										groupMemberManager.deleteGroupMember(chatId + "", ids[i] + "");
									}
								}

							}
							QYXApplication.showToast(result.msg);
						}
						mRemoveGroupMemberListener.onRemoveGroupMemberResult(status);
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {
					}
				});
	}

	/**
	 * On request failure only a toast is shown and the listener is not called. With parsed output
	 * the listener gets the status first, then a status of 0 triggers the local cleanup.
	 */
	public void exitGroup(final String chat_id, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		QuitGroupTalkInvokeItem item = new QuitGroupTalkInvokeItem(chat_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						HttpInvokeResult result = ((QuitGroupTalkInvokeItem) item).getOutput();
						if (result != null) {
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(result.status);
							if (result.status == 0) {
								// chat_id must be numeric text, because Long.valueOf throws
								// NumberFormatException otherwise.
								groupTalkDbManager.deleteGroup(Long.valueOf(chat_id));
								groupMemberManager.deleteGroupAllMembers(Long.valueOf(chat_id));
								delDBmsg(chat_id);
								Intent intent = new Intent();
								intent.setAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
								QYXApplication.getAppContext().sendBroadcast(intent);
							}
							QYXApplication.showToast(result.msg);

						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}
				});
	}

	/**
	 * Does the same local cleanup as exitGroup, but calls the listener and shows the toast before
	 * deleting. A listener that reads the database straight away still finds the group's rows.
	 */
	public void deleteGroup(final String chat_id, final IRemoveGroupMemberListener mRemoveGroupMemberListener) {
		DeleteGroupInvokeItem item = new DeleteGroupInvokeItem(chat_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {

						DeleteGroupInvokeItem.DeleteGroupResult result = ((DeleteGroupInvokeItem) item).getOutput();
						if (result != null) {
							mRemoveGroupMemberListener.onRemoveGroupMemberResult(result.status);
							QYXApplication.showToast(result.msg);

						}
						if (result != null && result.status == 0) {
							groupTalkDbManager.deleteGroup(Long.valueOf(chat_id));
							groupMemberManager.deleteGroupAllMembers(Long.valueOf(chat_id));
							delDBmsg(chat_id);
							Intent intent = new Intent();
							intent.setAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
							QYXApplication.getAppContext().sendBroadcast(intent);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}
				});
	}

	/**
	 * Deletes every stored message of the chat and its entry in the top list, then sends both
	 * clear broadcasts. Callers run it after the group row and member rows are already gone.
	 */
	private void delDBmsg(String chatId) {
		// 删除消息记录
		talkMsgManager.deleteCircleAllMsg(Long.valueOf(chatId));
		topListMsgManager.deleteByMsg(Long.valueOf(chatId), 2);
		Intent update_top = new Intent(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		QYXApplication.getAppContext().sendBroadcast(update_top);
		Intent intent = new Intent();
		intent.setAction(BroadcastAction.CLEAR_MSG_ACTION);
		QYXApplication.getAppContext().sendBroadcast(intent);
	}

	/**
	 * On status 0 the list goes to the listener and is also saved in the background, with roles
	 * set from creator_cust_id. Request failure only shows a toast. A non-zero status or unparsed
	 * output produces no callback at all.
	 */
	public void getGroupMembers(final String group_id, final String creator_cust_id, final IGetGroupMembersListener getGroupMembersListener) {
		GetGroupMembersListInvokeItem item = new GetGroupMembersListInvokeItem(group_id);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {

						GetGroupMembersListInvokeItem.GetGroupMembersListInvokeItemResult result = ((GetGroupMembersListInvokeItem) item).getOutput();
						if (result != null) {
							if (result.status == 0) {
								updateGroupMembers(group_id, creator_cust_id, result.participants);
								getGroupMembersListener.getGroupMembers(result.participants);
							}
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}
				});
	}

	/**
	 * Search results go to the listener without being saved, and a null listener is allowed.
	 * Failure reports -1, the reason and null groups. Output that cannot be parsed produces no
	 * callback.
	 */
	public void searchGroupsByKeyWord(final String keyWord, final int page, final IGetMyGroupsListener mSearchGroupsListener) {
		SearchGroupsInvokeItem item = new SearchGroupsInvokeItem(keyWord, page);

		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(4),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						QYXApplication.showToast(reason);
						if (mSearchGroupsListener != null)
							mSearchGroupsListener.onGetMyGroupsResult(-1, reason, null, isCache);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						SearchGroupsInvokeItem.SearchGroupsInvokeItemResult result = ((SearchGroupsInvokeItem) item).getOutput();
						if (result != null) {
							if (mSearchGroupsListener != null)
								mSearchGroupsListener.onGetMyGroupsResult(result.status, result.msg, result.groups, isCache);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}
				});
	}

	/**
	 * A non-empty group list is saved in the background by UpdateGroupInfoTask. The listener is
	 * told at once, without waiting for the save. Unparsed output reports -1, an empty message and
	 * null groups.
	 */
	public void getMyGroups(final IGetMyGroupsListener mGroupsListener) {
		MyGroupsInvokItem item = new MyGroupsInvokItem();
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(2),
				new OnHttpRequestTextListener() {

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (mGroupsListener != null)
							mGroupsListener.onGetMyGroupsResult(-1, reason, null, isCache);
					}

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
						MyGroupsInvokItem.MyGroupsInvokItemResult result = ((MyGroupsInvokItem) item).getOutput();
						if (result != null) {
							// A null or empty list skips the save, but it is still forwarded to
							// the listener.
							if (result.groups != null && result.groups.size() > 0) {
								new UpdateGroupInfoTask(result.groups).execute();
							}
							if (mGroupsListener != null)
								mGroupsListener.onGetMyGroupsResult(result.status, result.msg, result.groups, isCache);
						}
						else {
							if (mGroupsListener != null)
								mGroupsListener.onGetMyGroupsResult(-1, "", null, isCache);
						}
					}

					@Override
					public void OnProgress(long total_bytes, long downloaded_bytes) {

					}
				});
	}

	/**
	 * Used for both my-groups results and search results. isCache is passed on unchanged from the
	 * queue callback.
	 */
	public interface IGetMyGroupsListener {
		void onGetMyGroupsResult(int status, String msg, ArrayList<GroupTalkEntity> groups, boolean isCache);
	}

	/**
	 * A status of -1 marks a failed or unparsed request. Any other status, with its msg, comes
	 * from the server.
	 */
	public interface IAutoJoinListener {
		void onAutoJoinResult(int status, String msg);
	}

	/**
	 * Upserts each group with insertFor on the AsyncTask background thread. It holds the same list
	 * object that the listener receives.
	 */
	private class UpdateGroupInfoTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<GroupTalkEntity> arrayList = null;

		public UpdateGroupInfoTask(ArrayList<GroupTalkEntity> groups) {
			arrayList = groups;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// A null list would throw here; getMyGroups only starts this task for a non-empty
			// list.
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				groupTalkDbManager.insertFor(arrayList.get(i));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	/**
	 * Does nothing when creator_cust_id is empty or the list is null or empty. Otherwise, on a new
	 * thread, it sets each member's group_id, sets its role from creator_cust_id, and inserts it.
	 * For example, with group "7" and creator "1001", member 1001 gets role "1" and member 1002
	 * gets "0".
	 */
	private void updateGroupMembers(final String group_id, final String creator_cust_id, final ArrayList<GroupMemberEntity> participants) {
		if (!TextUtils.isEmpty(creator_cust_id) && participants != null && participants.size() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					for (GroupMemberEntity p : participants) {
						// group_id must be numeric text, because Long.valueOf throws otherwise and
						// ends this thread's loop.
						p.group_id = Long.valueOf(group_id);
						if (p.cust_id == Long.valueOf(creator_cust_id)) {
							p.role = "1";
						}
						else
							p.role = "0";
						groupMemberManager.insertFor(p);
					}
				}

			}).start();
		}
	}

	/**
	 * Rewrites the sender name on the chat's stored messages to each participant's current
	 * nick_name, matched by cust_id as text.
	 */
	private class UpdateNameInTalkMsgTask extends AsyncTask<Void, Void, Void> {

		private String chat_id;
		private ArrayList<GroupMemberEntity> arrayList = null;

		public UpdateNameInTalkMsgTask(String chatId, ArrayList<GroupMemberEntity> participants) {
			chat_id = chatId;
			arrayList = participants;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Makes one update call per participant, in list order. An empty list makes no calls.
			int size = arrayList.size();
			for (int i = 0; i < size; i++) {
				talkMsgManager.updateMsgFromCustNameByCustId(arrayList.get(i).nick_name, arrayList.get(i).cust_id + "", chat_id);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

}
