/*
 * Shows the locally stored friend requests in a swipeable list and lets the user accept or delete
 * each one. renderRequest loads every request from FriendsRequestManager into a new
 * FriendListAdapter. The row buttons call addToFriend or deleteRequset/deleteFriend, which queue
 * HTTP calls on HttpRequestAsyncTaskQueue. A successful accept saves the returned friend, marks
 * the stored request "Accepted", reloads the adapter and sends ADD_FRIEND_ACTION. The loading view
 * is shown before each call and hidden through myHandler message 0. onResume calls adapter.setData
 * directly, so onCreate must have built the adapter first.
 */
package com.evratra.xunmaiim.activity.contacts;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.entity.UserRequestEntity;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.slideview.MyListView;
import com.evratra.xunmaiim.activity.contacts.slideview.SlideView;
import com.evratra.xunmaiim.activity.contacts.slideview.SlideView.OnSlideListener;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.invokeitems.contacts.AcceptFriendInvokeItem;
import com.evratra.xunmaiim.invokeitems.contacts.DFriendInvokeItem;
import com.evratra.xunmaiim.widget.MyDialog;

import java.util.ArrayList;

public class NewFriendsNActivity extends Activity {
	private MyListView new_friends_list;
	private View loading;
	private FriendsRequestManager mFriendsRequestManager = new FriendsRequestManager();
	/**
	 * The request most recently acted on from a row; the accept button assigns it before calling
	 * addToFriend, which reads it to know which stored request to mark accepted.
	 */
	private UserRequestEntity requestEntity = new UserRequestEntity();
	private FriendListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.config.setIsNewFriend(0);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_new_friends);
		initView();
		initLisenter();
		// Must follow initView, because renderRequest sets the adapter on the list view found
		// there; onResume, which runs after onCreate, then relies on the adapter existing.
		renderRequest();

	}

	private void initView() {
		loading = findViewById(R.id.loading);
		((TextView) findViewById(R.id.title_textview)).setText(getResources()
				.getString(R.string.new_friend));
		new_friends_list = (MyListView) findViewById(R.id.listview);
	}

	private void initLisenter() {
		findViewById(R.id.back_layout).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	/**
	 * 删除请求的操作弹框
	 */
	private void deleteDialog(final UserRequestEntity user) {

        // The menu has a single entry, so position 0 in the click handler below is the delete
        // action.
        final String[] delete_text =new String[] { QYXApplication.getAppContext().getResources().getString(R.string.delete_msg) };
		final MyDialog.Builder dlg = new MyDialog.Builder(this);
		ListView menus = new ListView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		menus.setLayoutParams(params);
		menus.setTag(delete_text);
		menus.setAdapter(new ArrayAdapter<String>(QYXApplication.getAppContext(), R.layout.custom_contenxt_menu_item, delete_text));
		dlg.setListView(menus);
		dlg.setMessage("");
		// TextUtils.isEmpty treats both null and "" as empty, so a request without a sender name
		// gets the generic dialog title.
		if (!TextUtils.isEmpty(user.from_cust_name)) {
			dlg.setTitle(user.from_cust_name);
		}else{
			dlg.setTitle(R.string.action_dialog_title);
		}
		dlg.create().show();
		// The listener is attached after show(); any item click dismisses the dialog, and only
		// position 0 deletes.
		menus.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				switch (position) {
				case 0:
					deleteRequset(user._id);
					break;
				default:
					break;
				}
				dlg.getDialog().dismiss();
			}
		});
	}

	// 删除好友请求项
	private void deleteRequset(int _id) {
		// deleteRequest reports success as a boolean; on success the whole list is rebuilt by
		// renderRequest, which replaces the adapter instead of updating it.
		if (mFriendsRequestManager.deleteRequest(_id)) {
			renderRequest();
		} else {
            QYXApplication.showToast(getResources().getString(R.string.delete_msg_failed));
		}
	}

	/**
	 * 初始化数据
	 */
	public void renderRequest() {
		// Each call creates a fresh adapter from a new queryAll result. An empty result shows a
		// toast but still binds the empty adapter; any exception thrown while querying or binding
		// shows the no_new_friends toast instead.
		try {
			ArrayList<UserRequestEntity> requests = mFriendsRequestManager
					.queryAll();
			adapter = new FriendListAdapter(requests);
			new_friends_list.setAdapter(adapter);
		    if (requests.size() == 0) {
		    	Toast.makeText(getApplicationContext(), "对不起，您暂时没有新朋友", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			QYXApplication.showToast(getResources().getString(R.string.no_new_friends));
		}

	}
	/**
	 * Message 0 hides the loading view; both network callbacks send it rather than touching the
	 * view themselves.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * 添加好友
	 */
	private void addToFriend(long notice_id) {
		loading.setVisibility(View.VISIBLE);
		// Copies the field at call time, so a later row click that reassigns requestEntity does
		// not change which request this callback marks as accepted.
		final UserRequestEntity acceptEntity = requestEntity;
		AcceptFriendInvokeItem acceptItem = new AcceptFriendInvokeItem(
				notice_id + "");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(acceptItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						myHandler.sendEmptyMessage(0);
						AcceptFriendInvokeItem.AcceptFriendResult result = ((AcceptFriendInvokeItem) item)
								.getOutput();
						// Status 0 is success; the returned friend is written to FriendDB only
						// when it has a non-empty cust_id, but the request is marked accepted
						// either way.
						if (result != null && result.status == 0) {
							// 加好友
							if (null != result.friend
									&& null != result.friend.cust_id
									&& !result.friend.cust_id.equals(""))									
								FriendDB.updateFriend(result.friend);
							// Covers the status update, list reload, broadcast and success toast;
							// a ParseException here is caught with no message, so the remaining
							// steps are skipped.
							try {
								//修改请求状态
								if (acceptEntity != null) {
									acceptEntity.request_status = "Accepted";
									mFriendsRequestManager
											.updateRequest(acceptEntity);
								}
								QYXApplication.IS_CHECK_CUST_STATUS = false;
								adapter.setData(mFriendsRequestManager.queryAll());
								Intent intent = new Intent(
										BroadcastAction.ADD_FRIEND_ACTION);
								sendBroadcast(intent);
                                QYXApplication.showToast(getResources().getString(R.string.add_friend_succeed));
							}catch(ParseException e) {
							}
						} else if(result != null && !TextUtils.isEmpty(result.msg)){
                            QYXApplication.showToast(result.msg);
                        }else{
                            QYXApplication.showToast(getResources().getString(R.string.add_friend_failed));
                        }
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						// The spinner is hidden and the toast shown only while the activity is not
						// finishing.
						if (!isFinishing()) {
							myHandler.sendEmptyMessage(0);
							QYXApplication.showToast(getResources()
									.getString(R.string.add_friend_failed));
						}
					}
				});
	}

	/**
	 * 删除好友
	 */
	private void deleteFriend(long notice_id) {
		loading.setVisibility(View.VISIBLE);
		DFriendInvokeItem DItem = new DFriendInvokeItem(
				notice_id + "");
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(DItem).SetRequestType(0),
				new OnHttpRequestTextListener() {

					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache,
							String cacheFilePath) {
						myHandler.sendEmptyMessage(0);
						DFriendInvokeItem.DFriendResult result = ((DFriendInvokeItem) item)
								.getOutput();
						// The server message is shown whatever the status; the list itself was
						// already updated locally by the delete button before this call.
						Toast.makeText(getApplicationContext(), result.msg, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes) {

					}

					@Override
					public void OnFail(boolean isCache, String reason) {
						if (!isFinishing()) {
							myHandler.sendEmptyMessage(0);
						}
					}
				});
	}

	@Override
	protected void onResume() {
		// Entering the screen zeroes the application-wide notification counter, cancels the
		// notification posted with id 2, and reloads the requests into the existing adapter.
		QYXApplication.notification_sum = 0;
		NotificationManager mnm = (NotificationManager) QYXApplication
				.getAppContext().getSystemService(
						Context.NOTIFICATION_SERVICE);
		mnm.cancel(2);
		adapter.setData(mFriendsRequestManager.queryAll());
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Backed by a plain list reference; setData swaps the list and calls notifyDataSetChanged,
	 * while the delete button mutates the same list in place.
	 */
	class FriendListAdapter extends QuaviViaAdapter {
		ArrayList<UserRequestEntity> _requset;

		LayoutInflater inflater;

		public FriendListAdapter(ArrayList<UserRequestEntity> requset) {
			this.inflater = LayoutInflater.from(NewFriendsNActivity.this);
			this._requset = requset;
		}
		public void setData (ArrayList<UserRequestEntity> requset) {
			this._requset = requset;
            notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _requset.size();
		}

		@Override
		public UserRequestEntity getItem(int position) {
			return _requset.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they are not stable across data changes.
			return position;
		}


		/**
		 * The one row currently swiped open; opening a different row shrinks this one, so at most
		 * one row shows its delete area at a time.
		 */
		private SlideView mLastSlideViewWithStatusOn;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are SlideViews that wrap the inflated item layout, with their
			// ViewHolder stored in the tag, so the tag is set only when the row is first built.
			SlideView slideView = (SlideView) convertView;
			ViewHolder holder;
			if (slideView == null) {
				View itemView = inflater.inflate(
						R.layout.new_friends_list_item, null);
				slideView = new SlideView(NewFriendsNActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setOnSlideListener(new OnSlideListener() {
					@Override
					public void onSlide(View view, int status) {
						if (mLastSlideViewWithStatusOn != null
								&& mLastSlideViewWithStatusOn != view) {
							mLastSlideViewWithStatusOn.shrink();
						}
						// 2: 滑出状态
						if (status == 2) {
							mLastSlideViewWithStatusOn = (SlideView) view;
						}
					}
				});
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}
			final UserRequestEntity requset = _requset.get(position);
			// Any item the list itself marks as focused is closed on every bind, so a reused row
			// never appears already swiped open.
			if (MyListView.mFocusedItemView != null) {
				MyListView.mFocusedItemView.shrink();
			}

			// Integer.valueOf(...) == 28 unboxes and compares values: type 28 gets the "add"
			// label, every other type gets the "accept" label.
			if (Integer.valueOf(requset.request_type) == 28) {
				holder.addFriend.setText(getResources().getString(R.string.add));
			} else {
				holder.addFriend.setText(getResources().getString(R.string.accept_friend_apply));
			}

			// Only the exact, case-sensitive status "created" shows the action button; any other
			// value, such as "Accepted" written by addToFriend, shows the "added" label instead.
			if (requset.request_status.equals("created")) {
				holder.added.setVisibility(View.GONE);
				holder.addFriend.setVisibility(View.VISIBLE);
			} else {
				holder.added.setVisibility(View.VISIBLE);
				holder.addFriend.setVisibility(View.GONE);
			}

			holder.userName.setText(requset.from_cust_name);
			holder.content.setText(requset.content);
			holder.userIcon.SetUrl(APIConfiguration
					.getAvatarUrlNormal(requset.from_cust_id + "", 1));
            holder.userIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NewFriendsNActivity.this.getBaseContext(), UserDetailActivity.class);
                    intent.putExtra("cust_id", String.valueOf(requset.from_cust_id));
                    NewFriendsNActivity.this.startActivity(intent);
                }
            });
			holder.addFriend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Must be assigned before addToFriend, which reads requestEntity to find the
					// stored request to update.
					requestEntity = requset;
					addToFriend(requset.notice_id);
				}
			});

			holder.deleteHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes in three places: the stored row (which also re-renders on success),
					// this adapter's list at the position captured at bind time, then the server
					// via deleteFriend.
					deleteRequset(requset._id);
					_requset.remove(position);
					requestEntity = requset;
					deleteFriend(requset.notice_id);
					notifyDataSetChanged();
				}
			});
			return slideView;
		}

		/**
		 * Caches the row's child views so getView does not search the layout again for recycled
		 * rows.
		 */
		class ViewHolder {
			TextView friend_school_tv;
			TextView userName;
			MaskImageView userIcon;
			Button addFriend;
			TextView added;
			TextView content;
			ViewGroup deleteHolder;

			ViewHolder(View view) {
				userName = (TextView) view.findViewById(R.id.request_name);
				userIcon = (MaskImageView) view
						.findViewById(R.id.request_avatar);
				addFriend = (Button) view.findViewById(R.id.add_friend);
				added = (TextView) view.findViewById(R.id.added);
				content = (TextView) view.findViewById(R.id.request_content);
				deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			}
		}

	}
	/**
	 * Counterpart of addActivity in onCreate; removes this screen from the application's activity
	 * list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		QYXApplication.getInstance().removeActivity(this);
	}
}
