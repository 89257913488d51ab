package com.evratra.xunmaiim.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.adapter.TopListMsgAdapter;
import com.evratra.xunmaiim.callback.FragmentCallBack;
import com.evratra.xunmaiim.configuration.ShareData;
import com.evratra.xunmaiim.fragment.ApplyFragment;
import com.evratra.xunmaiim.fragment.ContactsFragment;
import com.evratra.xunmaiim.fragment.MyFragment;
import com.evratra.xunmaiim.fragment.SquareFragment;
import com.evratra.xunmaiim.invokeitems.friends.GetFriends;

import java.util.ArrayList;

/**
 * 主界面：消息（最近聊天列表）、通讯录、广场、应用、我 五个标签。
 *
 * The recent-chats list (TOP_MSG through TopListMsgManager) is shown here directly; the other
 * tabs are fragments created on first use. The list reloads when the message broadcasts arrive
 * and each time this screen comes back (a chat clears its unread count when it is left, and
 * marks IS_REFRESH_TOP_MSG for drafts). The chat tab's badge is the sum of the unread counts,
 * which is also stored as config's unread chat count. PAGE_TALK is the current page while the
 * list is on screen.
 */
public class TabMenuActivity extends FragmentActivity implements FragmentCallBack, View.OnClickListener {

	private static final int TAB_TALK = 0;
	private static final int TAB_CONTACTS = 1;
	private static final int TAB_SQUARE = 2;
	private static final int TAB_APPLY = 3;
	private static final int TAB_ME = 4;

	private TextView[] tabViews;
	private Fragment[] fragments = new Fragment[5];
	private int curTab = -1;
	private boolean is_resumed = false;

	private View talk_layout;
	private View fragment_container;
	private TextView talk_title_tv;
	private TextView no_talk_tv;
	private TextView unread_msg_count;
	private TextView new_friends_count;

	private TopListMsgAdapter adapter;
	private ArrayList<QyxTopMsg> topMsgs = new ArrayList<QyxTopMsg>();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();

	private TalkReceiver talkReceiver;

	/**
	 * Push messages handed over by HuaWeiReceiver (what = type, obj = text) are shown as a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof String) {
				QYXApplication.showToast((String) msg.obj);
			}
		}
	};

	public Handler getHandler() {
		return mHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_menu_layout);
		QYXApplication.getInstance().addActivity(this);
		QYXApplication.getInstance().setMainActivity(this);
		initView();

		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastAction.TAKEING_MSG_TOP_MSG);
		filter.addAction(BroadcastAction.MSG_ACTION);
		filter.addAction(BroadcastAction.ACTION_CLEAR_MSG_COUNT);
		filter.addAction(BroadcastAction.CLEAR_TALK_MSG_ACTION);
		filter.addAction(BroadcastAction.ACTION_MSG_DELETE);
		filter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
		filter.addAction(BroadcastAction.ACTION_CONN_STAUTS);
		talkReceiver = new TalkReceiver();
		QYXApplication.registerPrivateReceiver(this, talkReceiver, filter);

		showTab(TAB_TALK);
		syncFriends();
	}

	/**
	 * Downloads the friends changed since this account's last sync (GetFriends sends the
	 * per-account friendLastUpdateId) into FRIENDS, keeps the new id and lets the contacts tab
	 * reload.
	 */
	private void syncFriends() {
		HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(new GetFriends()).SetRequestType(0),
				new OnHttpRequestTextListener() {
					@Override
					public void OnSuccess(HttpInvokeItem item, boolean isCache, String cachePath) {
						GetFriends.getAllFriendResult result = ((GetFriends) item).getOutput();
						if (result != null && result.status == 0) {
							FriendDB.updateFriends(result.friends);
							QYXApplication.config.setFriendLastUpdateId(result.lastupdateid);
							sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_FRIEND));
						}
					}

					@Override
					public void OnProgress(long totalSize, long downloadedSize) {
					}

					@Override
					public void OnFail(boolean isCache, String reason) {
					}
				});
	}

	private void initView() {
		talk_layout = findViewById(R.id.talk_layout);
		fragment_container = findViewById(R.id.fragment_container);
		talk_title_tv = (TextView) findViewById(R.id.talk_title_tv);
		no_talk_tv = (TextView) findViewById(R.id.no_talk_tv);
		unread_msg_count = (TextView) findViewById(R.id.unread_msg_count);
		new_friends_count = (TextView) findViewById(R.id.new_friends_count);
		tabViews = new TextView[] { (TextView) findViewById(R.id.tab_talk),
				(TextView) findViewById(R.id.tab_contacts), (TextView) findViewById(R.id.tab_square),
				(TextView) findViewById(R.id.tab_apply), (TextView) findViewById(R.id.tab_me) };
		for (TextView tab : tabViews) {
			tab.setOnClickListener(this);
		}

		ListView talk_listview = (ListView) findViewById(R.id.talk_listview);
		adapter = new TopListMsgAdapter(this, topMsgs);
		talk_listview.setAdapter(adapter);
		talk_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openChat((QyxTopMsg) parent.getAdapter().getItem(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabViews.length; i++) {
			if (tabViews[i] == v) {
				showTab(i);
				return;
			}
		}
	}

	private void showTab(int tab) {
		if (tab == curTab) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		if (tab == TAB_TALK) {
			talk_layout.setVisibility(View.VISIBLE);
			fragment_container.setVisibility(View.GONE);
		} else {
			talk_layout.setVisibility(View.GONE);
			fragment_container.setVisibility(View.VISIBLE);
			if (fragments[tab] == null) {
				fragments[tab] = newFragment(tab);
				transaction.add(R.id.fragment_container, fragments[tab]);
			} else {
				transaction.show(fragments[tab]);
			}
		}
		transaction.commitAllowingStateLoss();
		for (int i = 0; i < tabViews.length; i++) {
			tabViews[i].setSelected(i == tab);
		}
		curTab = tab;
		if (is_resumed) {
			setTalkPage(tab == TAB_TALK);
			if (tab == TAB_TALK && QYXApplication.IS_REFRESH_TOP_MSG) {
				refreshTalkList();
			}
		}
	}

	private Fragment newFragment(int tab) {
		switch (tab) {
		case TAB_CONTACTS:
			return new ContactsFragment();
		case TAB_SQUARE:
			return new SquareFragment();
		case TAB_APPLY:
			return new ApplyFragment();
		default:
			return new MyFragment();
		}
	}

	/**
	 * PAGE_TALK while the chat list is on screen; leaving it sets PAGE_NULL unless another screen
	 * has already set its own page.
	 */
	private void setTalkPage(boolean is_talk_shown) {
		if (is_talk_shown) {
			ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK);
		} else if (ShareData.getInstance().getCurPage() == QYXApplication.PAGE.PAGE_TALK) {
			ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
		}
	}

	/**
	 * Opens the chat with the extras MessageListActivity reads; at_msg_content is the number of
	 * messages to show when the chat holds an unread @ of the user.
	 */
	private void openChat(QyxTopMsg topMsg) {
		if (topMsg == null) {
			return;
		}
		Intent intent = new Intent(this, MessageListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("chat_id", topMsg.chat_id + "");
		bundle.putString("chatType", topMsg.chat_type + "");
		bundle.putInt("cust_type", topMsg.cust_type);
		bundle.putInt("unread_msg_count", topMsg.msg_count);
		bundle.putInt("at_msg_content", topMsg.is_at == 1 ? topMsg.msg_count : 0);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Reloads the chat list and the unread badge.
	 */
	private void refreshTalkList() {
		QYXApplication.IS_REFRESH_TOP_MSG = false;
		topMsgs = topListMsgManager.query();
		adapter.setData(topMsgs);
		no_talk_tv.setVisibility(topMsgs.isEmpty() ? View.VISIBLE : View.GONE);
		int count = 0;
		for (QyxTopMsg topMsg : topMsgs) {
			count += topMsg.msg_count;
		}
		QYXApplication.config.setUnreadChatMsgCount(count);
		setBadge(unread_msg_count, count);
	}

	private void setBadge(TextView badge, int count) {
		if (count > 0) {
			badge.setText(count > 99 ? "99+" : String.valueOf(count));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}

	/**
	 * ContactsFragment clears the new-friends badge with ("gone", 0).
	 */
	@Override
	public void updateMsgCount(String fragmentType, int count) {
		if ("gone".equals(fragmentType)) {
			new_friends_count.setVisibility(View.GONE);
		} else {
			setBadge(new_friends_count, count);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		is_resumed = true;
		setTalkPage(curTab == TAB_TALK);
		refreshTalkList();
		setBadge(new_friends_count, QYXApplication.config.getIsNewFriend());
	}

	@Override
	protected void onPause() {
		is_resumed = false;
		setTalkPage(false);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(talkReceiver);
		if (QYXApplication.getInstance().getMainActivity() == this) {
			QYXApplication.getInstance().setMainActivity(null);
		}
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	private class TalkReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastAction.ACTION_CONN_STAUTS.equals(action)) {
				// 100: connected, fetching offline messages; 200: done
				int status_code = intent.getIntExtra("status_code", 0);
				talk_title_tv.setText(status_code == 100 ? "消息(收取中...)" : "消息");
				if (status_code != 200) {
					return;
				}
			} else if (BroadcastAction.ACTION_MSG_DELETE.equals(action)) {
				// The group is gone: its chat leaves the list.
				String chat_id = intent.getStringExtra("chat_id");
				if (!TextUtils.isEmpty(chat_id)) {
					topListMsgManager.deleteByMsg(Long.valueOf(chat_id), 2);
				}
			}
			refreshTalkList();
		}
	}
}
