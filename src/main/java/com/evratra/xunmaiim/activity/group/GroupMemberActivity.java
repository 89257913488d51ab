/*
 * Shows the members of the group named by the intent's group_id and, by the type extra, lets the
 * user pick a new owner (1), hand a member back to the caller (2), or open a member's profile. On
 * start the member list is fetched from the server, and the reply replaces the list adapter. When
 * creator_cust_id is known, the reply also rewrites the local member rows on a background thread.
 * Searching and the talk-detail broadcast reload members from the local database instead, and they
 * read under the same lock that the write thread holds.
 */
package com.evratra.xunmaiim.activity.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.adapter.GroupMemberAdapter;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.callback.IRemoveGroupMemberListener;
import com.evratra.xunmaiim.invokeitems.talk.GetGroupMembersListInvokeItem;
import com.evratra.xunmaiim.widget.DialogUtility;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 *  群成员列表
 **/
public class GroupMemberActivity extends Activity{
	private ListView mListView;
	/**
	 * Filled only by showMembers from the local database; the server reply in getGroupMembers goes
	 * to the adapter but is never stored here.
	 */
	private ArrayList<GroupMemberEntity> mArrayList = new ArrayList<GroupMemberEntity>();
	private TextView title_TextView;
	private TextView right_TextView;
	private TextView no_data_text;
	private EditText search_et;
	private String group_id;
	/**
	 * When empty, server replies are not saved locally, and tapping your own entry opens
	 * UserDetailActivity instead of your home page.
	 */
	private String creator_cust_id;
	private GroupMemberAdapter mGroupMemberAdapter;
	/**
	 * Also serves as the lock that orders database reads against the delete-and-insert thread.
	 */
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
	/**1:设置新群主 */
	private int type = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		QYXApplication.getInstance().addActivity(this);
		// Without the extra, type stays -1, which like any value other than 1 or 2 means plain
		// viewing.
		if(getIntent().hasExtra("type")){
			type = getIntent().getIntExtra("type", -1);
		}
		group_id = getIntent().getStringExtra("group_id");
		creator_cust_id = getIntent().getStringExtra("creator_cust_id");
		initView();
		initTitle();
		initListener();
		getGroupMembers();
	}
	
	private void initView(){
		right_TextView = (TextView)findViewById(R.id.title_right_tv);
		title_TextView = (TextView)findViewById(R.id.title_textview);
		right_TextView.setVisibility(View.GONE);
		mListView  = (ListView)findViewById(R.id.listView);
		no_data_text = (TextView)findViewById(R.id.no_data_text);
		search_et = (EditText) findViewById(R.id.search_et);
	}
	
	private void initListener(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// Read from the adapter rather than mArrayList, because the adapter may hold a
				// filtered list or the server list.
				GroupMemberEntity member = (GroupMemberEntity) arg0.getAdapter().getItem(arg2);
				if(member != null){
					if(type == 1){
						setNewManagerDialog(member.cust_id + "", member.nick_name);
					}else if(type == 2){
						Intent intent = new Intent(GroupMemberActivity.this, MessageListActivity.class);
						intent.putExtra("cust_name", member.nick_name);
						intent.putExtra("cust_id", member.cust_id+"");
						// Mode 2 returns the chosen member's nick name and id as the result and
						// closes the screen.
						setResult(Activity.RESULT_OK, intent);
						finish();
					}else{
						// Your own entry opens your home page, but only when creator_cust_id was
						// passed in.
						if(!TextUtils.isEmpty(creator_cust_id) && String.valueOf(member.cust_id).equals(QYXApplication.getCustId())){
							Intent intent = new Intent();
							intent.setClass(GroupMemberActivity.this, MyHomePageNewActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							intent.setClass(GroupMemberActivity.this, UserDetailActivity.class);
							intent.putExtra("cust_id", member.cust_id+"");
							startActivity(intent);
						}
					}
				}
			}
		});
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		search_et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchTextInUsers(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
	}
	
	private void searchTextInUsers(CharSequence s) {
		// Cleared text first restores the last database list, then refetches from the server; the
		// server reply replaces that adapter again when it arrives.
		if (s == null || (s != null && s.length() <= 0)) {
			mListView.setVisibility(View.VISIBLE);
			mGroupMemberAdapter = new GroupMemberAdapter(this, mArrayList);
			mListView.setAdapter(mGroupMemberAdapter);
			no_data_text.setVisibility(View.GONE);
			getGroupMembers();
		} else {
			// Each non-empty keystroke reloads mArrayList from the database, so the filter runs
			// over stored rows, with yourself already removed in mode 1.
			showMembers();
			final CharSequence key = s;
			if (!TextUtils.isEmpty(key)) {
				ArrayList<GroupMemberEntity> temp_list = new ArrayList<GroupMemberEntity>();
				for (GroupMemberEntity mGroupMemberEntity : mArrayList) {
					String nickName = mGroupMemberEntity.nick_name;
					// A friend remark name, when set, replaces the nick name for matching. For
					// example, remark "Bob" with nick name "robert" does not match the key "ro".
					String name = QYXApplication.config.getFriendsRemarkName(mGroupMemberEntity.cust_id + "");
					if (TextUtils.isEmpty(name)) {
						name = nickName;
					}
					// Matching ignores case: the key "Al" becomes "al" and matches both "alice"
					// and "ALICE".
					if (name.toLowerCase().contains(key.toString().toLowerCase())
							|| name.contains(key.toString().toLowerCase())) {
						temp_list.add(mGroupMemberEntity);
					}
				}
				// When nothing matches, the list is hidden and the no-data text is shown, but the
				// old adapter stays attached.
				if (temp_list.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					no_data_text.setVisibility(View.GONE);
					mGroupMemberAdapter = new GroupMemberAdapter(this, temp_list);
					mListView.setAdapter(mGroupMemberAdapter);
				} else {
					mListView.setVisibility(View.GONE);
					no_data_text.setVisibility(View.VISIBLE);
				}
			} else {
				no_data_text.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered only while the activity is in the foreground; onPause
		// unregisters it.
		if (myBroadcastReceiver != null) {
			IntentFilter mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(BroadcastAction.GET_TALKDETAIL_ACTION);
			QYXApplication.registerPrivateReceiver(this, myBroadcastReceiver, mIntentFilter);
		}
	}
	
	private void initTitle(){
		if(type == 1){
			title_TextView.setText(getResources().getString(R.string.choose_group_new_manager));
		}else{
			title_TextView.setText("群成员列表");
		}
	}
	/**
	 * This reloads mArrayList from the local database. In mode 1 the current user's entry is
	 * removed so they cannot pick themselves as the new owner.
	 */
	private void showMembers() {
		mArrayList = queryMember();
		if (type == 1) {
			removeMe(mArrayList);
		}
		mGroupMemberAdapter = new GroupMemberAdapter(this, mArrayList);
		mListView.setAdapter(mGroupMemberAdapter);
		
	}

	/** Removes the current user's entry from members; only the first matching entry is removed. */
	private static void removeMe(ArrayList<GroupMemberEntity> members) {
		for (int i = 0; i < members.size(); i++) {
			if (String.valueOf(members.get(i).cust_id).equals(QYXApplication.getCustId())) {
				members.remove(i);
				break;
			}
		}
	}
	
	private ArrayList<GroupMemberEntity> queryMember(){
		ArrayList<GroupMemberEntity> mArrayList = new ArrayList<GroupMemberEntity>();
		// Long.valueOf throws NumberFormatException if group_id is null or not a number.
		synchronized (mGroupMemberManager) {
			mArrayList = mGroupMemberManager.queryAll(Long.valueOf(group_id));
		}
		// An empty local table asks GroupMangerHandler to fetch the group with no callback, so
		// this call still returns the empty list.
		if (mArrayList.size() == 0) {
			GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
			groupMangerHandler.getNewGroup(group_id, null);
		}
		return mArrayList;
	}
	
	@Override
	protected void onPause() {
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	private void setNewManagerDialog(final String cust_id,String cust_name){
		// The string resource is formatted with cust_name as its first argument.
		DialogUtility.showDialog(this, MessageFormat.format(getResources().getString(R.string.set_new_group_manager), cust_name),
				R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						setGroupNewManager(cust_id);
					}
				});
	}
	
	private void setGroupNewManager(String cust_id) {
		GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
		groupMangerHandler.setGroupNewManager(group_id, cust_id, new IRemoveGroupMemberListener() {
			@Override
			public void onRemoveGroupMemberResult(int status) {
				// Any non-zero status leaves the screen open and shows nothing.
				if (status == 0) {// 成功
					setResult(Activity.RESULT_OK);
					finish();
				}
			}
		});
	}
	
	private void getGroupMembers() {
		GetGroupMembersListInvokeItem item = new GetGroupMembersListInvokeItem(group_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(0), new OnHttpRequestTextListener() {
			
			@Override
			public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
				GetGroupMembersListInvokeItem.GetGroupMembersListInvokeItemResult result = ((GetGroupMembersListInvokeItem) item).getOutput();
				if (result != null) {
					if (result.status == 0) {
						// The unfiltered server list is saved, so the stored rows still include
						// the current user.
						updateGroupMembers(result.participants);
						ArrayList<GroupMemberEntity> shown = result.participants;
						if (type == 1 && shown != null) {
							// Copied so that removing yourself does not change the list the
							// database thread is iterating over.
							shown = new ArrayList<GroupMemberEntity>(shown);
							removeMe(shown);
						}
						mGroupMemberAdapter = new GroupMemberAdapter(GroupMemberActivity.this, shown);
						mListView.setAdapter(mGroupMemberAdapter);
					}
				}
			}
			
			@Override
			public void OnProgress(long total_bytes, long downloaded_bytes) {
				
			}
			
			@Override
			public void OnFail(boolean isCache, String reason) {
				// On failure only a toast appears, and the previous adapter stays in place.
				QYXApplication.showToast(reason);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	/**
	 * The local member rows are rewritten only when creator_cust_id is known and the server list
	 * is non-empty. Otherwise the existing rows stay untouched. The delete and the inserts run
	 * together on a new thread, and database reads wait for them, so a read never sees an empty
	 * or partial table.
	 */
	private void updateGroupMembers(final ArrayList<GroupMemberEntity> members) {
		if (!TextUtils.isEmpty(creator_cust_id) && members != null && members.size() > 0) {
			long cust_id = 0;
			for (GroupMemberEntity p : members) {
				// Every server entry is given this group's id and a role before it is stored.
				p.group_id = Long.valueOf(group_id);
				cust_id = p.cust_id;
				// The creator gets role "1" and everyone else "0". For example, with
				// creator_cust_id "100", member 100 gets "1" and member 200 gets "0".
				if (cust_id == Long.valueOf(creator_cust_id)) {
					p.role = "1";
				} else {
					p.role = "0";
				}
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					synchronized (mGroupMemberManager) {
						if (!TextUtils.isEmpty(group_id)) {
							mGroupMemberManager.deleteGroupAllMembers(Long.valueOf(group_id));
						}
						for (GroupMemberEntity p : members) {
							mGroupMemberManager.insertFor(p);
						}
					}
				}
			}).start();
		}
	}
	
	/**
	 * Does not reload here; it passes the status extra to myHandler as message 0.
	 */
	public BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.GET_TALKDETAIL_ACTION)) {
				String status = intent.getStringExtra("status");
				Message msg = myHandler.obtainMessage();
				msg.obj = status;
				msg.what = 0;
				myHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper and
	 * may touch views.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Only the status "success" reloads members from the database; other statuses are
				// ignored.
				if (msg.obj.equals("success")) {
					showMembers();
				}
				break;
			}
		}
	};
}
