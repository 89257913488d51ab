/*
 * Lets the user pick an existing conversation, either to open it and forward a message or to hand
 * its id back to the caller. The "forwardMsg" and "is_red" extras choose the mode.
 * QueryDataFromDBTask loads the conversation list off the main thread from TopListMsgManager and
 * gives it to the adapter. A header row at list position 0 opens AddGroupMemberActivity instead.
 * In is_red mode that screen is started for a result, and its result is passed back up. Confirm
 * with a selection either returns chat_id and chat_type as strings (is_red) or opens
 * MessageListActivity with the chat details and finishes.
 */
package com.evratra.xunmaiim.activity.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.group.AddGroupMemberActivity;
import com.evratra.xunmaiim.adapter.SelectedTalkListAdapter;

import java.util.ArrayList;

/**
 * 选择一个人开始聊天或转发消息
 * 
 */
public class PickTalkActivity extends Activity {

	private TextView title;
	private ListView listView;
	private SelectedTalkListAdapter adapter;

	private QyxMsg forwardMsg;
	/**
	 * Boxed Boolean that is unboxed in both click handlers; getBoolean gives false when the extra
	 * is missing.
	 */
	private Boolean is_red = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_talk_view);
		QYXApplication.getInstance().addActivity(this);

		initView();
		// The launching intent must carry extras, since bu is used without a null check.
		Bundle bu = getIntent().getExtras();
		forwardMsg = bu.getParcelable("forwardMsg");
		is_red = bu.getBoolean("is_red");
		
		adapter = new SelectedTalkListAdapter(this);
		listView.setAdapter(adapter);

		initListener();
		new QueryDataFromDBTask().execute();
	}

	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected void initView() {
		// 标题栏
		title = (TextView) findViewById(R.id.title_textview);
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources()
				.getString(R.string.sure));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.pick_talk_list);
		View headerView = LayoutInflater.from(this).inflate(R.layout.pick_talk_header, null);
		// The header occupies list position 0, so every conversation row sits one position after
		// its adapter index.
		listView.addHeaderView(headerView);
		
		title.setText(R.string.select);
		
		headerView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Outside is_red mode, the group-member screen gets the forward message and is not
				// expected to return a result.
				if(!is_red) {
					Bundle bu = new Bundle();
					bu.putParcelable("forwardMsg", forwardMsg);
					Utils.startActivity(PickTalkActivity.this, AddGroupMemberActivity.class, bu);
				} else {
					Intent intent = new Intent(PickTalkActivity.this, AddGroupMemberActivity.class);
					intent.putExtra("is_red", is_red);
					// Request code 99 is the only one onActivityResult acts on.
					PickTalkActivity.this.startActivityForResult(intent, 99);
				}
			}
		});
	}

	protected void initListener() {
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header tap is ignored here and the position is shifted to an adapter index.
				// A tap at list position 3 selects adapter item 2.
				if(position != 0)
					adapter.setSelectedItem(position - 1);
			}
		});

		// 点击完成开始聊天/转发消息
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm does nothing until a row has been selected.
						if (adapter.getSelectedItem() != null) {
							QyxTopMsg msg = adapter.getSelectedItem();
							
							if(is_red) {
								Intent data = new Intent();
								data.putExtra("result", msg.chat_id + "");
								data.putExtra("chat_type", msg.chat_type + "");
								setResult(Activity.RESULT_OK, data);
								finish();
							} else {
								Intent intent = new Intent(PickTalkActivity.this, MessageListActivity.class);
								// If MessageListActivity is already in the task, CLEAR_TOP removes
								// the activities above it instead of stacking a new copy on top.
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								Bundle bu = new Bundle();
								bu.putString("chat_id", msg.chat_id + "");
								bu.putString("chatType", msg.chat_type + "");
								bu.putInt("cust_type", msg.cust_type);
								// The unread count and customer type come from the selected
								// summary row and go to the chat screen as ints.
								bu.putInt("unread_msg_count", msg.msg_count);
								// 转发消息
								bu.putParcelable("forwardMsg", forwardMsg);
								
								intent.putExtras(bu);
								startActivity(intent);
								finish();
							}
						}
					}
				});

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK is ignored entirely, and super is not called for it.
		if(resultCode == RESULT_OK) {
			String chat_id = data.getStringExtra("result");
			String chat_type = data.getStringExtra("chat_type");
			
			if(requestCode == 99) {
				Intent intent = new Intent();
				intent.putExtra("result", chat_id + "");
				intent.putExtra("chat_type", chat_type + "");
				// The child's own result intent is returned to this activity's caller unchanged.
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Created with the activity instance, so it exists before onCreate starts the task.
	 */
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	class QueryDataFromDBTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Starts empty, so if the query throws the adapter still receives an empty list.
		 */
		ArrayList<QyxTopMsg> _list = new ArrayList<QyxTopMsg>();

		@Override
		protected Void doInBackground(Void... params) {
			try {
				_list = topListMsgManager.queryChat();
			} catch (Exception e) {
				Log.e("e", String.valueOf(e.getMessage()));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the main thread, so the adapter can be updated here directly.
			adapter.setData(_list);
			super.onPostExecute(aVoid);
		}
	}

}
