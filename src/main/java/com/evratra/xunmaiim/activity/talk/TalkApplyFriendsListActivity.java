/*
 * Lists the stored requests to join a group and lets the user accept a request or delete it.
 * getApply parses each stored system message's JSON into a RequestAcceptGroupEntity row and binds
 * the rows to ApplyNewFriends, or posts message 3 to show the empty text. Pressing a row's accept
 * button stores its position in index, shows the loading view and queues a network request. The
 * request callbacks post codes to myHandler, which hides the loading view, hides that row's button
 * or shows the empty state. is_exit is set by the back actions and by onDestroy, and it stops
 * callbacks that arrive after leaving from showing toasts.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.SystemMsgManager;
import com.pelvalor.android.entity.SystemMsgEntity;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.RequestAcceptGroupEntity;
import com.evratra.xunmaiim.invokeitems.talk.AcceptJoinGroupInvokeItem;
import com.evratra.xunmaiim.utilities.QyxDateUtils;
import com.evratra.xunmaiim.widget.MyDialog;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkApplyFriendsListActivity extends Activity {

	private ListView mListView;

	private View loading;

	/**
	 * Adapter position of the row whose accept button was pressed last, shared between the click
	 * handler and myHandler's message 1.
	 */
	private int index = 0;
	private GroupTalkDbManager mGroupTalkDbManager = new GroupTalkDbManager();
	/**
	 * Group id from the "group_id" extra, sent with the accept request; on success it is parsed
	 * with Long.valueOf, so it must be numeric there.
	 */
	private String chat_id;

	private boolean is_exit = false;

	private SystemMsgManager systemMsgManager = new SystemMsgManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_layout);
		QYXApplication.getInstance().addActivity(this);
		mListView = (ListView) findViewById(R.id.listview);
		loading = findViewById(R.id.loading);

		chat_id = getIntent().getStringExtra("group_id");

		((TextView) findViewById(R.id.title_textview))
				.setText(R.string.audit_new_members);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				is_exit = true;
				finish();
			}
		});

		// The long-press listener is attached before getApply installs an adapter, because a
		// reload replaces the adapter but keeps this listener.
		mListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> a,
							View arg1, int position, long arg3) {
						RequestAcceptGroupEntity entity = (RequestAcceptGroupEntity) ((Adapter) a
								.getAdapter()).getItem(position);
						if (entity != null)
					
							deleteDialog(entity);
						// Returning true consumes the long press, so no item click follows it.
						return true;
					}
				});

		getApply();
	}

	/**
	 * Builds a dialog whose list holds one entry, delete; choosing it deletes the stored message
	 * for user and reloads. The title falls back to a generic string when the sender name is
	 * empty.
	 */
	private void deleteDialog(final RequestAcceptGroupEntity user) {
		String[] delete_text = new String[1];
		delete_text[0] = QYXApplication.getAppContext().getResources()
				.getString(R.string.delete_msg);

		final MyDialog.Builder dlg = new MyDialog.Builder(this);
		ListView menus = new ListView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		menus.setLayoutParams(params);
		menus.setTag(delete_text);
		menus.setAdapter(new ArrayAdapter(QYXApplication.getAppContext(),
				R.layout.custom_contenxt_menu_item, delete_text));
		dlg.setListView(menus);
		dlg.setMessage("");
		if (!TextUtils.isEmpty(user.from_cust_name)) {
			dlg.setTitle(user.from_cust_name);
		} else {
			dlg.setTitle(R.string.action_dialog_title);
		}
		dlg.create().show();

		menus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				switch (position) {
				case 0:
					deleteRequset(user.msg_no, user.msg_type);
					break;
				}
				// The dialog is dismissed for any tap, including positions the switch does not
				// handle.
				dlg.getDialog().dismiss();
			}
		});
	}

	/**
	 * On success getApply rebuilds the list, and it shows the empty view if no request remains; on
	 * failure only a toast appears and the list is unchanged.
	 */
	private void deleteRequset(String msg_no, int msg_type) {
		if (systemMsgManager.deleteSystemMsgByMsg(msg_no, msg_type)) {
			getApply();
		} else {
			QYXApplication.showToast(getResources().getString(
					R.string.delete_msg_failed));
		}
	}

	@Override
	public void onBackPressed() {
		is_exit = true;
		finish();
		super.onBackPressed();
	}

	/**
	 * Rebuilds the rows from storage on every call. A message whose content_json fails to parse is
	 * skipped, and missing JSON fields become 0 or "" through optInt and optString. If no row
	 * remains, message 3 hides the list; the previous adapter stays set but is no longer visible.
	 */
	private void getApply() {
		ArrayList<RequestAcceptGroupEntity> entities = null;
		// 25: group join request system messages
		ArrayList<SystemMsgEntity> arraylist = systemMsgManager
				.querySystemMsgByMsgType(25);
		if (arraylist != null && arraylist.size() > 0) {
			entities = new ArrayList<RequestAcceptGroupEntity>();
			int size = arraylist.size();
			for (int i = 0; i < size; i++) {
				RequestAcceptGroupEntity requestEntity = new RequestAcceptGroupEntity();
				JSONObject json;
				try {
					json = new JSONObject(arraylist.get(i).content_json);
					requestEntity.notice_id = json.optInt("notice_id");
					requestEntity.content = json.optString("content");
					requestEntity.from_cust_name = json
							.optString("from_cust_name");
					requestEntity.from_cust_id = json.optString("from_cust_id");
					// Time, type and number come from the stored record, not from the JSON; msg_no
					// together with msg_type is the key later used to delete the record.
					requestEntity.msg_time = arraylist.get(i).msg_time;
					requestEntity.msg_type = arraylist.get(i).msg_type;
					requestEntity.msg_no = arraylist.get(i).msg_no;
					entities.add(requestEntity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		if (entities != null && entities.size() > 0) {
			ApplyNewFriends newFriends = new ApplyNewFriends(this, entities);
			mListView.setAdapter(newFriends);
		} else {
			myHandler.sendEmptyMessage(3);
		}

	}

	/**
	 * Caches a row's subviews in the row's tag so recycled rows skip findViewById; myHandler reads
	 * the same tag to hide the button.
	 */
	class ViewHolder {
		MaskImageView userIcon;
		TextView userName;
		TextView contentTv;
		Button addFriend;
		TextView request_time;
	}

	/**
	 * Adapter over the list built by one getApply call; each reload creates a new adapter instead
	 * of changing this list.
	 */
	class ApplyNewFriends extends QuaviViaAdapter {
		LayoutInflater inflater;

		ArrayList<RequestAcceptGroupEntity> _requset;

		public ApplyNewFriends(Context mContext,
				ArrayList<RequestAcceptGroupEntity> list) {
			inflater = LayoutInflater.from(mContext);
			_requset = list;
		}

		@Override
		public int getCount() {
			return _requset.size();
		}

		@Override
		public RequestAcceptGroupEntity getItem(int position) {
			return _requset.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.talk_apply_group_list_item, parent, false);

				holder.userName = (TextView) convertView
						.findViewById(R.id.name_tv);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.content_tv);
				holder.userIcon = (MaskImageView) convertView
						.findViewById(R.id.avatar_iv);
				holder.addFriend = (Button) convertView
						.findViewById(R.id.accept_btn);
				holder.request_time = (TextView) convertView
						.findViewById(R.id.request_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RequestAcceptGroupEntity requset = _requset.get(position);
			holder.userName.setText(requset.from_cust_name);
			holder.contentTv.setText(requset.content);

			// msg_time is held in seconds; multiplying by 1000 gives the milliseconds Date
			// expects, for example "120" becomes 120000.
			if (!TextUtils.isEmpty(requset.msg_time)) {
				holder.request_time.setText(QyxDateUtils
						.generateDateTimeString(new Date(Long
								.valueOf(requset.msg_time) * 1000)));
			}

			holder.userIcon.SetUrl(APIConfiguration.getAvatarUrlNormal(
					requset.from_cust_id + "", 1));
			// Tapping the avatar opens the sender's detail page by passing the sender id as
			// "cust_id".
			holder.userIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("cust_id", requset.from_cust_id + "");
					intent.setClass(getApplicationContext(),
							UserDetailActivity.class);
					startActivity(intent);
				}
			});
			holder.addFriend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loading.setVisibility(View.VISIBLE);
					// The position is recorded before the request starts so that myHandler can
					// find this row after a successful reply.
					index = position;
					acceptJoin(requset.notice_id + "", chat_id + "", 1,
							requset.msg_no, requset.msg_type);
				}
			});

			return convertView;
		}

	}

	/**
	 * Queues the accept call. On status 0 it asks myHandler to hide the row's button, resets the
	 * group's new-member count to 0, deletes the stored message, shows the server's message and
	 * reloads. Any other result only shows a toast, and only while the activity is still open.
	 */
	private void acceptJoin(String notice_id, final String chat_id,
			final int accept, final String msg_no, final int msg_type) {
		AcceptJoinGroupInvokeItem acceptItem = new AcceptJoinGroupInvokeItem(
				notice_id, accept);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(acceptItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean is_cache,
							String filePath) {
						// The loading view is hidden first, so it is cleared on success and on
						// failure alike, because OnFail also posts message 2.
						myHandler.sendEmptyMessage(2);

						AcceptJoinGroupInvokeItem.AcceptJoinGroupInvokeItemResult result = ((AcceptJoinGroupInvokeItem) item)
								.getOutput();

						if (result != null && result.status == 0) {
							Message msg = myHandler.obtainMessage();
							msg.what = 1;
							// msg_no travels with the message so the handler can confirm that the
							// row at index still holds this request.
							msg.obj = msg_no;
							myHandler.sendMessage(msg);

							mGroupTalkDbManager.updateGroupNewMemberCount(
									Long.valueOf(chat_id), 0);
							systemMsgManager
									.deleteSystemMsgByMsg(msg_no, msg_type);
							QYXApplication.showToast(result.msg);
							getApply();
						} else {
							if (!isFinishing() && is_exit == false && result != null)
								QYXApplication.showToast(result.msg);
						}

					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean is_cache, String fail_reason) {
						myHandler.sendEmptyMessage(2);
						if (!isFinishing() && is_exit == false)
							QYXApplication.showToast(fail_reason);
					}
				});
	}

	/**
	 * Created as a field, so it is bound to the thread that constructs the activity. Message 1
	 * hides the accept button of the row at index, 2 hides the loading view, and 3 shows the
	 * no-data text.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mListView != null) {
					// Converts the adapter position into a visible-child index: with index 7 and
					// first visible position 5 it reads child 2; rows that are off screen give
					// null and are skipped.
					View view = mListView.getChildAt(index
							- mListView.getFirstVisiblePosition());
					// The bounds check guards against a list that shrank after a reload before
					// getItemAtPosition is called.
					Object item = index < mListView.getCount() ? mListView
							.getItemAtPosition(index) : null;
					if (view != null
							&& item instanceof RequestAcceptGroupEntity
							&& TextUtils.equals(
									((RequestAcceptGroupEntity) item).msg_no,
									(String) msg.obj)) {
						ViewHolder holder = (ViewHolder) view.getTag();
						if (holder != null) {
							holder.addFriend.setVisibility(View.GONE);
						}
					}
				}
			} else if (msg.what == 2) {
				if (loading != null)
					loading.setVisibility(View.GONE);
			} else if (msg.what == 3) {
				mListView.setVisibility(View.GONE);
				findViewById(R.id.no_data_tv).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.no_data_tv)).setText(getResources().getString(R.string.not_apply));
			}
		}

	};

	@Override
	protected void onDestroy() {
		// Set here too so that callbacks arriving after destruction skip their toasts.
		is_exit = true;
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
