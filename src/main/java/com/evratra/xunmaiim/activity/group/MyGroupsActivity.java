/*
 * Lists the groups the current user belongs to and, on tap, either opens that group's chat,
 * carrying along any message to forward, or, when started with is_red, returns the group id to the
 * caller. getMyGroups may call back more than once, for example with a cached answer and then a
 * network answer. Each callback hides the loading view through myHandler message 0 and shows or
 * hides the empty text. The first successful callback creates the adapter, and later ones swap its
 * list through setData.
 */
package com.evratra.xunmaiim.activity.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;

import java.util.ArrayList;

/**
 * 我的群组列表
 */
public class MyGroupsActivity extends Activity {
	/** 转发消息 */
	private QyxMsg forwardMsg;
	private ListView my_groups_list;
	public ArrayList<GroupTalkEntity> groups;
	private View loading;
	private TextView no_group_tv;
	private MyGroupsadapter adapter;
	private RelativeLayout title_right_layout;
	/**
	 * One instance serves both the group list fetch and the single-group refresh on tap.
	 */
	private GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_list_layout);
		Bundle bu = this.getIntent().getExtras();
		// A forward message takes precedence: when it is present, is_red is not read and stays
		// false.
		if (bu != null && bu.getParcelable("forwardMsg") != null) {
			forwardMsg = bu.getParcelable("forwardMsg");
		} else if (bu != null && bu.getBoolean("is_red")) {
			is_red = bu.getBoolean("is_red");
		}
		initView();
		initListener();
		// The loading view stays visible until the first getMyGroups callback posts message 0.
		loading.setVisibility(View.VISIBLE);
		getData();
	}
	
	private void initView() {
		((TextView) findViewById(R.id.title_textview)).setText(getResources().getString(R.string.my_groups));
		((TextView) findViewById(R.id.title_right_tv)).setText(getResources().getString(R.string.create_group));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
		my_groups_list = (ListView) findViewById(R.id.listview);
		no_group_tv = (TextView) findViewById(R.id.no_data_tv);
		no_group_tv.setText(R.string.not_join_any_group);
		loading = findViewById(R.id.loading);
		title_right_layout = (RelativeLayout) findViewById(R.id.title_right_layout);
	}
	
	private void initListener() {
		// In red-packet mode the create-group button is hidden.
		if (is_red) {
			title_right_layout.setVisibility(View.GONE);
		} else {
			title_right_layout.setVisibility(View.VISIBLE);
		}
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				
			}
		});
		title_right_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyGroupsActivity.this, AddGroupMemberActivity.class);
				startActivity(intent);
			}
		});
		my_groups_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				GroupTalkEntity gt = (GroupTalkEntity) arg0.getAdapter().getItem(arg2);
				// Asks for a refresh of the tapped group with no callback, so navigation does not
				// wait for it.
				getGroupDetailInfo(gt.group_id+"");
				if (!is_red) {
					Intent intent = new Intent(MyGroupsActivity.this, MessageListActivity.class);
					// If MessageListActivity is already in the task, the activities above it are
					// cleared instead of a second copy being stacked.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					String to_id = gt.group_id + "";
					Bundle bu = new Bundle();
					bu.putString("chat_id", to_id);
					bu.putString("chatType", "2");
					if (forwardMsg != null) {
						bu.putParcelable("forwardMsg", forwardMsg);
					}
					intent.putExtras(bu);
					startActivity(intent);
					// Closing the list means that backing out of the chat does not return here.
					finish();
				} else {
					Intent data = new Intent();
					data.putExtra("result", gt.group_id+"");
					data.putExtra("chat_type", "2");
					setResult(Activity.RESULT_OK, data);
					finish();
				}
			}
			
		});
	}
	
	private void getData() {
		
		groupMangerHandler.getMyGroups(new GroupMangerHandler.IGetMyGroupsListener() {
			
			@Override
			public void onGetMyGroupsResult(int status, String msg,ArrayList<GroupTalkEntity> groups, boolean isCache) {
				// Sent on every callback, failures included, so the loading view is always hidden.
				myHandler.sendEmptyMessage(0);
				if (status == 0 && groups != null) {
					// An empty success shows the empty text through message 1, but the adapter
					// below is still given the empty list.
					if (groups.size() < 1) {
						myHandler.sendEmptyMessage(1);
					} else {
						// A cached empty answer may have queued message 1 just before this one.
						myHandler.removeMessages(1);
						my_groups_list.setVisibility(View.VISIBLE);
						no_group_tv.setVisibility(View.GONE);
					}
					// Only the first success builds the adapter; later answers replace its data in
					// place.
					if (adapter == null) {
						adapter = new MyGroupsadapter(MyGroupsActivity.this, groups);
						my_groups_list.setAdapter(adapter);
					} else {
						adapter.setData(groups);
					}
				}else{
					// A failed cache read changes nothing; only a failed network answer hides the
					// list and shows the empty text.
					if(!isCache){
						my_groups_list.setVisibility(View.GONE);
						no_group_tv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * 是否为发红包
	 */
	private boolean is_red = false;
	
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
			} else if (msg.what == 1) {
				if (no_group_tv != null) {
					no_group_tv.setVisibility(View.VISIBLE);
				}
				if (my_groups_list != null) {
					my_groups_list.setVisibility(View.GONE);
				}
			}
		}
	};
	
	class MyGroupsadapter extends BaseAdapter {
		LayoutInflater inflater;
		private ArrayList<GroupTalkEntity> groups;
		
		public MyGroupsadapter(Context mContext, ArrayList<GroupTalkEntity> _groups) {
			inflater = LayoutInflater.from(mContext);
			this.groups = _groups;
		}
		
		public void addData(ArrayList<GroupTalkEntity> _groups) {
			this.groups.addAll(_groups);
			this.notifyDataSetChanged();
		}
		
		/**
		 * Keeps the caller's list itself rather than a copy and redraws the rows.
		 */
		public void setData(ArrayList<GroupTalkEntity> _groups) {
			this.groups = _groups;
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}
		
		@Override
		public Object getItem(int arg0) {
			return groups == null ? 0 : groups.get(arg0);
		}
		
		@Override
		public long getItemId(int arg0) {
			return groups == null ? 0 : arg0;
		}
		
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			MyGroupsViewHolder holder;
			GroupTalkEntity gt = groups.get(arg0);
			// Each row is inflated only once, and its holder is kept in the view tag so that
			// recycled rows skip the findViewById calls.
			if (arg1 == null) {
				holder = new MyGroupsViewHolder();
				arg1 = inflater.inflate(R.layout.my_groups_list_item, null);
				holder.iv = (MaskImageView) arg1.findViewById(R.id.my_groups_avatar);
				holder.name = (TextView) arg1.findViewById(R.id.my_groups_name);
				arg1.setTag(holder);
			} else {
				holder = (MyGroupsViewHolder) arg1.getTag();
			}
			holder.name.setText(gt.group_name);
			String group_id = gt.group_id + "";
			// The avatar URL is built from the group id.
			holder.iv.SetUrl(APIConfiguration.getAvatarUrlNormal(group_id, 2));
			return arg1;
		}
		
		class MyGroupsViewHolder {
			private MaskImageView iv;
			private TextView name;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	private void getGroupDetailInfo(String chatId){
		// The result is not awaited; the call only triggers the fetch.
		groupMangerHandler.getNewGroup(chatId, null);
	}
	
}
