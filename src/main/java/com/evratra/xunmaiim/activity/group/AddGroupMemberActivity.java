/*
 * Lets the user pick friends from the local friend list and then, depending on the launch intent,
 * either invites them into an existing group, opens a one-to-one chat, creates a new group, or
 * returns the chosen chat id to the caller. refresh loads friends on a background executor and
 * posts them to myHandler, which fills selectedFriendEntities and binds the list adapter on the
 * main thread. Row clicks flip each entry's selectedStatus and keep selectedMembers and the avatar
 * strip in the same order. The confirm button branches on isCreateGroup, the selection count,
 * cust_id and is_red to decide between navigation, setResult or an HTTP request.
 */
package com.evratra.xunmaiim.activity.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.pelvalor.android.weight.view.MyListView;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.configuration.QYXIMConfiguration;
import com.evratra.xunmaiim.entities.SelectedFriendEntity;
import com.evratra.xunmaiim.invokeitems.CreateGroupInvokeItem;
import com.evratra.xunmaiim.invokeitems.GroupAddPersonInvokeItem;

import java.util.ArrayList;

/**
 * 选择联系人
 * 
 */
public class AddGroupMemberActivity extends Activity
{
	/**
	 * Used by the background loader to mark friends who already belong to group_id so their rows
	 * cannot be toggled.
	 */
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();

	/** 群联系人显示列表 */
	private MyListView pinnedListView;

	/** 选择群 */
	private TextView choose_group_tv;

	/** 确定 */
	private TextView rightTextView;

	/** 群联系人展示 */
	private ChooseGroupMemberAdapter chooseGroupMemberAdapter = null;

	/** 已经选择的群成员 */
	private ArrayList<SelectedFriendEntity> selectedMembers = new ArrayList<SelectedFriendEntity>();

	/** 数据源 */
	private ArrayList<SelectedFriendEntity> selectedFriendEntities = new ArrayList<SelectedFriendEntity>();

	/** 是否是创建群 */
	private boolean isCreateGroup = false;

	/** 已经选择的联系人 */
	private LinearLayout selectedUserLayout;

	/** 进度条 */
	private View loading;

	/** 群ID (邀请加入此群) */
	private String group_id;

	/** 横向滚动条 */
	private HorizontalScrollView mHorizontalScrollView;

	/** 搜索框 */
	private EditText search_et;

	/**
	 * Non-empty only when the screen was opened from a one-to-one chat; it turns a single pick
	 * into group creation and adds this person to the new group.
	 */
	private String cust_id = "";// 单聊id(一对一转入群聊)

	/**
	 * The one-to-one partner looked up from FriendDB; its row is locked with status 3 and it is
	 * prepended as the first member in createGroup.
	 */
	private FriendEntity friend;

	/**
	 * When true, the chosen chat id goes back to the caller through setResult instead of opening
	 * MessageListActivity.
	 */
	private Boolean is_red = false;

	private String chat_id;

	/**
	 * Message carried through to the chat screen or the group picker so it can be forwarded after
	 * a target is chosen.
	 */
	private QyxMsg forwardMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		QYXApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_delete_group_member_layout);

		if (getIntent() != null)
		{
			// Whether group_id is present sets the mode: invite into that group, or create a new
			// chat or group.
			if (getIntent().hasExtra("group_id"))
			{
				// 邀请加入此群
				group_id = getIntent().getStringExtra("group_id");
				isCreateGroup = false;
			} else
			{// 群聊创建群
				isCreateGroup = true;
			}

			if (getIntent().hasExtra("talkId")) // 一对一转入群聊
			{
				cust_id = getIntent().getStringExtra("talkId");
				friend = FriendDB.getFriend(cust_id);
			}
			
			Bundle bu = getIntent().getExtras();
			if(bu != null){
				// is_red is read only when no forwardMsg was passed, so the two options never both
				// take effect.
				if(bu.getParcelable("forwardMsg") != null){
					forwardMsg = (QyxMsg)bu.getParcelable("forwardMsg");
				}else if(bu.getBoolean("is_red")){
					is_red = bu.getBoolean("is_red");
				}
					
			}
		}

		// Views must be looked up before listeners attach to them, and pinnedListView must exist
		// before refresh's handler binds the adapter.
		initView();
		initLisenter();

		refresh();
	}

	private void initView()
	{
		((TextView) findViewById(R.id.title_textview))
				.setText(getResources().getString(R.string.add_group_member));

		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		rightTextView.setText(getResources().getString(R.string.sure));
		findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);

		mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.selected_users_scroll);
		selectedUserLayout = (LinearLayout) findViewById(R.id.selected_users);

		pinnedListView = (MyListView) findViewById(R.id.pinnedListView);
		choose_group_tv = (TextView) findViewById(R.id.choose_group_tv);
		search_et = (EditText) findViewById(R.id.search_et);
		loading = findViewById(R.id.loading);
		// In invite mode the group is already fixed, so the entry to pick an existing group is
		// hidden.
		if (!TextUtils.isEmpty(group_id))
		{
			choose_group_tv.setVisibility(View.GONE);
			findViewById(R.id.choose_group_view).setVisibility(View.GONE);
		}
	}

	private void initLisenter()
	{
		findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						finish();
					}
				});

		// 确定
		findViewById(R.id.title_right_layout).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The button is disabled here and re-enabled only by a failed request, a
						// non-zero status or missing network; the other paths finish the activity.
						if (selectedMembers != null && selectedMembers.size() > 0)
						{
							findViewById(R.id.title_right_layout).setEnabled(
									false);// 防止连续点击
							if (isCreateGroup) // 创建群聊
							{
								// One pick with no one-to-one source opens a direct chat, with
								// chatType "1", instead of creating a group. Two picks, or one
								// pick while cust_id is set, go to createGroup.
								if (selectedMembers.size() == 1
										&& TextUtils.isEmpty(cust_id))
								{
									if(!is_red){
										Intent intent = new Intent(
												AddGroupMemberActivity.this,
												MessageListActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										Bundle bu = new Bundle();
										bu.putString("chat_id",
												selectedMembers.get(0).friend.cust_id);
										bu.putString("chatType", "1");
										if (forwardMsg != null)
										{
											bu.putParcelable("forwardMsg",
													forwardMsg);
										}
										intent.putExtras(bu);
										finish();
										startActivity(intent);
									}else{
										// Single pick in is_red mode: the friend's cust_id goes
										// back to the caller with chat_type "1".
										chat_id = (selectedMembers.get(0).friend.cust_id);
				                        Intent data = new Intent();
				                        data.putExtra("result", chat_id+"");
				                        data.putExtra("chat_type", "1");
				                        setResult(RESULT_OK, data);
				                        finish();
									}
								} else
								{
									createGroup();
								}
							} else
								// 邀请加入此群
							{
								groupAddPerson();
							}
						} else
						{
							QYXApplication.showToast(getResources().getString(
									R.string.list_is_empty));
						}
					}
				});

		pinnedListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id)
					{
						// The item comes from the bound adapter, which may hold the filtered list.
						// The filtered list holds the same objects, so flipping the matching entry
						// below also changes `selected`.
						SelectedFriendEntity selected = ((SelectedFriendEntity) parent
								.getAdapter().getItem(position));
						// Status 3 rows are members already in the group, or the one-to-one
						// partner, and ignore clicks.
						if (selected.selectedStatus == 3)
						{// 已经在群里
							return;
						}

						// 状态 1: 未选择, 2: 已选择
						for (int index = 0; index < selectedFriendEntities
								.size(); index++)
						{
							if (selectedFriendEntities.get(index).friend.cust_id
									.equals(selected.friend.cust_id))
							{
								if (selectedFriendEntities.get(index).selectedStatus == 1)
								{
									selectedFriendEntities.get(index).selectedStatus = 2;
								} else
								{
									selectedFriendEntities.get(index).selectedStatus = 1;
								}
								break;
							}
						}

						chooseGroupMemberAdapter.notifyDataSetChanged();

						// Status 2 after the flip means the row was just chosen. The strip is
						// updated before selectedMembers on removal because removeSelectedFriend
						// finds the view index in selectedMembers.
						if (chooseGroupMemberAdapter
								.isSelected(selected.friend.cust_id) == 2)
						{// 已选择
							selectedMembers.add(selected);
							addSelectedFriend(selected.friend);
						} else
						{
							removeSelectedFriend(selected.friend.cust_id);
							selectedMembers.remove(selected);
						}

						// The label shows the count, for example three picks give "sure(3)".
						if (selectedMembers.size() < 1)
						{
							rightTextView
									.setText(getResources().getString(
											R.string.sure));
						} else
						{
							rightTextView.setText(getResources().getString(
									R.string.sure)
									+ "("
									+ selectedMembers.size()
									+ ")");
						}
					}
				});

		search_et.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Every keystroke rebuilds the adapter from the current query.
				searchTextInUsers(s);
			}
		});

		// 选择群
		choose_group_tv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!is_red){
					Bundle bu = new Bundle();
					bu.putParcelable("forwardMsg", forwardMsg);
					// In normal mode the group picker is opened without a result. In is_red mode
					// it uses request code 99, which onActivityResult handles.
					Utils.startActivity(AddGroupMemberActivity.this,MyGroupsActivity.class,bu);
				}else{
					Intent intent = new Intent(AddGroupMemberActivity.this,MyGroupsActivity.class);
					intent.putExtra("is_red", is_red);
					startActivityForResult(intent, 99);
				}
			}
		});
		
	}

	/**
	 * 按昵称过滤联系人
	 * 
	 * @param s
	 */
	private void searchTextInUsers(CharSequence s)
	{
		// An empty query restores the full list and binds a fresh adapter over the shared entries,
		// so selection states persist.
		if (s == null || s.length() <= 0)
		{
			pinnedListView.setVisibility(View.VISIBLE);
			chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(this,
					selectedFriendEntities);
			pinnedListView.setAdapter(chooseGroupMemberAdapter);
			return;
		} else if (!TextUtils.isEmpty(s))
		{
			ArrayList<SelectedFriendEntity> tempMembers = new ArrayList<SelectedFriendEntity>();
			String charIndex;
			// Case-insensitive substring match on nick_name; for example the query "an" keeps
			// "Anna" and "Dan".
			for (SelectedFriendEntity mFriendEntity : selectedFriendEntities)
			{
				charIndex = mFriendEntity.friend.nick_name;
				if (mFriendEntity.friend.nick_name.toLowerCase().contains(
						s.toString().toLowerCase())
						|| charIndex.contains(s.toString().toLowerCase()))
				{
					tempMembers.add(mFriendEntity);
				}
			}

			if (tempMembers.size() > 0)
			{
				pinnedListView.setVisibility(View.VISIBLE);
				chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(this,
						tempMembers);
				pinnedListView.setAdapter(chooseGroupMemberAdapter);
			} else
			{
				pinnedListView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 移除选择的联系人
	 * 
	 * @param cust_id
	 */
	private void removeSelectedFriend(String cust_id)
	{
		// pos ends at the index of the matching member. The avatar strip is appended in the same
		// order as selectedMembers, so that index also names the view to remove.
		int pos = -1;
		for (SelectedFriendEntity friend : selectedMembers)
		{
			pos++;
			if (friend.friend.cust_id.equals(cust_id))
			{
				break;
			}
		}

		if (pos > -1)
		{
			if (selectedUserLayout != null)
			{
				selectedUserLayout.removeViewAt(pos);
			}
			scrollToEnd();
		}
	}

	/**
	 * 添加选择的联系人
	 * 
	 * @param friend
	 */
	private void addSelectedFriend(FriendEntity friend)
	{
		// Avatars are 35 dp squares; setMargins takes pixels, so the side gaps are 5 px, not 5 dp.
		MaskImageView image = new MaskImageView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(QyxWeightDensityUtils.dp2px(this,
				35.0F), QyxWeightDensityUtils.dp2px(this, 35.0F));
		lp.setMargins(5, 0, 5, 0);
		image.setLayoutParams(lp);
		image.SetUrl(APIConfiguration
				.getAvatarUrlNormal(friend.cust_id, 1));
		selectedUserLayout.addView(image);
		scrollToEnd();
	}

	/**
	 * 移动到尾部
	 * 
	 */
	public void scrollToEnd()
	{
		// Delayed 100 ms so the scroll runs after the added or removed avatar has been laid out.
		mHorizontalScrollView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			}
		}, 100);
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there. what 1 carries
	 * the loaded list. The network callbacks send what 0, which matches no branch and does
	 * nothing.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// Entries are appended to the source list that both the full and the filtered
				// adapters draw from.
				selectedFriendEntities.addAll((ArrayList<SelectedFriendEntity>) msg.obj);
				chooseGroupMemberAdapter = new ChooseGroupMemberAdapter(
						AddGroupMemberActivity.this, selectedFriendEntities);
				pinnedListView.setAdapter(chooseGroupMemberAdapter);
			}
		}
	};
	
	private ArrayList<FriendEntity> friends;

	/**
	 * 刷新数据
	 */
	private void refresh()
	{
		// Database reads run on the shared single-thread executor, off the main thread.
		QYXIMConfiguration.singleThreadExecutor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				final ArrayList<SelectedFriendEntity> loaded = new ArrayList<SelectedFriendEntity>();
				// 获取数据
				friends = FriendDB
						.getFriends();
				int size = friends.size();
				for (int i = 0; i < size; i++)
				{
					SelectedFriendEntity selectedFriendEntity = new SelectedFriendEntity(
							friends.get(i));
					if (!TextUtils.isEmpty(group_id))
					{
						// group_id and each cust_id are parsed with Long.valueOf, so a non-numeric
						// id throws NumberFormatException on the worker thread.
						if (mGroupMemberManager.queryExists(
								Long.valueOf(group_id),
								Long.valueOf(friends.get(i).cust_id)))
						{
							selectedFriendEntity.selectedStatus = 3;
						}
					} else
					{// 一对一聊天加人
						if (friend != null
								&& friend.cust_id
										.equals(friends.get(i).cust_id)) // 好友不能选
						{
							selectedFriendEntity.selectedStatus = 3;
						}
					}

					loaded.add(selectedFriendEntity);
				}
				// The list goes back through the handler so that selectedFriendEntities is changed
				// only on the main thread.
				myHandler.obtainMessage(1, loaded).sendToTarget();
			}
		});

	}

	/**
	 * 添加群成员
	 */
	private void groupAddPerson()
	{
		String receive_cust_id = "";
		// Joins the picked ids with commas and no trailing comma; ids 11, 22 and 33 give
		// "11,22,33".
		for (int i = 0; i < selectedMembers.size(); i++)
		{
			if (i == selectedMembers.size() - 1)
			{
				receive_cust_id += selectedMembers.get(i).friend.cust_id;
			} else
			{
				receive_cust_id += selectedMembers.get(i).friend.cust_id + ",";
			}

		}
		loading.setVisibility(View.VISIBLE);
		GroupAddPersonInvokeItem item = new GroupAddPersonInvokeItem(group_id,
				receive_cust_id);
		HttpRequestAsyncTaskQueue.getInstance().AddTask(
				new HttpTextAsyncTask(item).SetRequestType(0),
				new OnHttpRequestTextListener()
				{
					@Override
					public void OnSuccess(HttpInvokeItem item,
							boolean isCache, String cacheFilePath)
					{
						// The response may arrive after the screen has closed; isFinishing skips
						// UI work in that case.
						if (!isFinishing())
						{
							Message msg = myHandler.obtainMessage();
							msg.what = 0;
							myHandler.sendMessage(msg);

							GroupAddPersonInvokeItem.GroupAddPersonInvokeItemResult result = ((GroupAddPersonInvokeItem) item)
									.getOutPut();

							// Status 0 means the members were added. The server message is shown
							// and RESULT_OK tells the caller to refresh.
							if (result != null
									&& result.status == 0)
							{
								QYXApplication.showToast(result.msg);
								setResult(Activity.RESULT_OK);
								finish();

							} else
							{
								loading.setVisibility(View.GONE);
								findViewById(R.id.title_right_layout).setEnabled(
										true);// 防止连续点击
							}
						}
					}

					@Override
					public void OnProgress(long total_bytes,
							long downloaded_bytes)
					{
					}

					@Override
					public void OnFail(boolean isCache, String reason)
					{
						if (!isFinishing())
						{
							loading.setVisibility(View.GONE);
							Message msg = myHandler.obtainMessage();
							msg.what = 0;
							myHandler.sendMessage(msg);

							findViewById(R.id.title_right_layout).setEnabled(
									true);// 防止连续点击
							QYXApplication.showToast(reason);
						}
					}
				});
	}

	/**
	 * 创建群
	 */
	private void createGroup()
	{
		// The network flag is checked first, so offline taps only re-enable the button and show a
		// toast.
		if (QYXApplication.is_have_network)
		{
			String receive_cust_id = "";

			// 单聊升级群
			if (!TextUtils.isEmpty(cust_id))
			{
				SelectedFriendEntity entity = new SelectedFriendEntity(friend);
				entity.selectedStatus = 2;
				selectedMembers.add(0, entity);
			}

			String groupName = "";
			for (int i = 0; i < selectedMembers.size(); i++)
			{
				// The default group name comes from the first three members, preferring
				// remarks_name over nick_name; members A, B, C and D give "A,B,C".
				if (i < 3)
				{
					String name = selectedMembers.get(i).friend.nick_name;
					if (!TextUtils.isEmpty(selectedMembers.get(i).friend.remarks_name))
					{
						name = selectedMembers.get(i).friend.remarks_name;
					}

					if (TextUtils.isEmpty(groupName))
					{
						groupName = name;
					} else
					{
						groupName += "," + name;
					}
				}

				if (i == selectedMembers.size() - 1)
				{
					receive_cust_id += selectedMembers.get(i).friend.cust_id;
				} else
				{
					receive_cust_id += selectedMembers.get(i).friend.cust_id
							+ ",";
				}

			}

			if (!TextUtils.isEmpty(cust_id))
			{
				selectedMembers.remove(0);
			}

			loading.setVisibility(View.VISIBLE);
			CreateGroupInvokeItem item = new CreateGroupInvokeItem(groupName,
					receive_cust_id);
			HttpRequestAsyncTaskQueue.getInstance().AddTask(
					new HttpTextAsyncTask(item).SetRequestType(0),
					new OnHttpRequestTextListener()
					{
						@Override
						public void OnSuccess(HttpInvokeItem item,
								boolean isCache, String cacheFilePath)
						{
							Message msg = myHandler.obtainMessage();
							msg.what = 0;
							myHandler.sendMessage(msg);

							CreateGroupInvokeItem.CreateGroupResult result = ((CreateGroupInvokeItem) item)
									.getOutput();

							if (result != null
									&& result.status == 0)
							{
								// The group is written to the local database before navigating, so
								// the chat screen can find it.
								insertDB(result);
								if (is_red)
								{
									// In is_red mode the new group's id goes back to the caller
									// with chat_type "2".
									chat_id = (result.chatId);
			                        Intent data = new Intent();
			                        data.putExtra("result", chat_id+"");
			                        data.putExtra("chat_type", "2");
			                        setResult(RESULT_OK, data);
			                        finish();
								}else{
									startTalk(result.chatId);
								}
							} else
							{
								loading.setVisibility(View.GONE);
								findViewById(R.id.title_right_layout)
										.setEnabled(true);// 防止连续点击
							}

							// The server message is shown on success and on a non-zero status
							// alike.
							if (result != null)
							{
								QYXApplication.showToast(result.msg);
							}
						}

						@Override
						public void OnProgress(long total_bytes,
								long downloaded_bytes)
						{
						}

						@Override
						public void OnFail(boolean isCache, String reason)
						{
							if (!isFinishing())
							{
								loading.setVisibility(View.GONE);
								Message msg = myHandler.obtainMessage();
								msg.what = 0;
								myHandler.sendMessage(msg);

								findViewById(R.id.title_right_layout)
										.setEnabled(true);// 防止连续点击
								QYXApplication.showToast(reason);
							}
						}
					});
		} else
		{
			findViewById(R.id.title_right_layout).setEnabled(true);// 防止连续点击
			QYXApplication.showToast(R.string.no_network);

		}
	}

	/**
	 * Opens the new group chat with chatType "2". CLEAR_TOP reuses an existing MessageListActivity
	 * instance.
	 */
	private void startTalk(String chat_id)
	{
		Intent intent = new Intent(this, MessageListActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle bu = new Bundle();
		bu.putString("chat_id", chat_id);
		bu.putString("chatType", "2");
		if (forwardMsg != null)
		{
			bu.putParcelable("forwardMsg", forwardMsg);
		}
		intent.putExtras(bu);
		startActivity(intent);
		finish();
	}

	private void insertDB(CreateGroupInvokeItem.CreateGroupResult result)
	{
		GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();

		GroupTalkEntity groupTalk = new GroupTalkEntity();
		// chatId must be numeric because it is parsed into the Long group id; is_admin is 1
		// because the current user just created the group.
		groupTalk.group_id = Long.valueOf(result.chatId);
		groupTalk.group_name = result.name;
		groupTalk.created_date = Utils.getCurrentTimeMills();
		groupTalk.is_top = 0;
		groupTalk.is_admin = 1;
		groupTalk.max_count = result.cust_max_count;
		// Status 2 marks the group as joined, and has_count and max_count come from the server's
		// reply.
		groupTalk.join_status = 2;// 加入成功
		groupTalk.has_count = result.cust_count;

		groupTalkDbManager.insertFor(groupTalk);
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. For request 99 the group picker's data, with its result and
		// chat_type, is passed back unchanged to this screen's caller.
		if(resultCode==RESULT_OK){
			String chat_id = data.getStringExtra("result");
			String chat_type = data.getStringExtra("chat_type");
			
	        if(99 == requestCode){
	            Intent i = new Intent();
	            i.putExtra("result", chat_id+"");
	            Intent in = new Intent();
	            in.putExtra("chat_type", chat_type+"");
	            setResult(RESULT_OK, data);
	            finish();
	        }
	        super.onActivityResult(requestCode, resultCode, data);
		}
	
	}
}
