/*
 * Runs one chat screen, single (chatType 1) or group (chatType 2), by paging stored messages from
 * the local database into a MessageAdapter above a composer that sends text, emoji, GIFs, voice
 * clips, pictures, files, locations, cards and link cards. Each outgoing message goes through
 * sendMessage, which has MessageListHelper build it and then either hands it straight to the
 * application or, when the helper reports it is not ready to send, stores it and uploads its
 * attachment first through uploadMsg. Most incoming broadcasts are caught by MsgReceiver and
 * passed as numbered what codes to myHandler, which changes the adapter on the main thread.
 * initView must run before the other init methods because they use its views, and initMoreAdapter
 * runs after initData because it reads chatType. The composer text is kept as a per-chat draft
 * when the user leaves.
 */
package com.evratra.xunmaiim.activity.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnMediaRecoderListener;
import com.quavivia.android.http.media.Player;
import com.quavivia.android.http.media.Recorder;
import com.quavivia.android.http.utils.StringUtils;
import com.quavivia.android.http.view.ResizeLayout;
import com.pelvalor.android.database.DraftMsgManager;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.GroupMemberManager;
import com.pelvalor.android.database.GroupTalkDbManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.database.TopMsgDBManagement;
import com.pelvalor.android.entity.DraftEntity;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.GroupMemberEntity;
import com.pelvalor.android.entity.GroupTalkEntity;
import com.pelvalor.android.protocol.PageData;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.protocol.QyxMsgView;
import com.pelvalor.android.protocol.QyxTopMsg;
import com.pelvalor.android.utilities.DateUtils;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.view.BlockingListView;
import com.pelvalor.android.weight.view.CircularProgressView;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.CameraActivity;
import com.evratra.xunmaiim.activity.account.CollectActivity;
import com.evratra.xunmaiim.activity.contacts.ChooseContactsActivity;
import com.evratra.xunmaiim.activity.group.GroupDetailActivity;
import com.evratra.xunmaiim.activity.group.GroupMemberActivity;
import com.evratra.xunmaiim.activity.map.baidu.LocationReportActivity;
import com.evratra.xunmaiim.activity.mycollect.CollectHandle;
import com.evratra.xunmaiim.activity.redenvelopes.red.SendGroupRedActivity;
import com.evratra.xunmaiim.activity.redenvelopes.red.SendPersonalRedActivity;
import com.evratra.xunmaiim.adapter.MessageAdapter;
import com.evratra.xunmaiim.adapter.emoji.EmojiAdapter;
import com.evratra.xunmaiim.adapter.emoji.GifAdapter;
import com.evratra.xunmaiim.adapter.more.IMoreOnClickListener;
import com.evratra.xunmaiim.adapter.more.MoreAdapter;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.configuration.ShareData;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.entities.SendFile;
import com.evratra.xunmaiim.entities.SendFileResult;
import com.evratra.xunmaiim.invokeitems.talk.OnAttachedListener;
import com.evratra.xunmaiim.utilities.OnBuildInViewGifSelected;
import com.evratra.xunmaiim.utilities.OnEmojiSelected;
import com.evratra.xunmaiim.utilities.ViewGif;
import com.evratra.xunmaiim.utils.JsonRequest;
import com.evratra.xunmaiim.widget.BottomDialog;
import com.evratra.xunmaiim.widget.DialogUtility;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 * 
 */
@SuppressLint("DefaultLocale")
public class MessageListActivity extends Activity {

	DraftMsgManager databaseManager;// 草稿
	private TextView titleTextView;
	private TextView rightTextView;
	private Button sendAudioButton;
	private Button send;
	private ImageView audioSwitchButton;
	private ImageView audioRecordVolume;
	private Button showEmojis;
	private Button showGifs;
	private Button showEmojiPanel;
	private ImageView publicNumSoft;
	private ViewPager emojiPager;
	private ViewPager moreViewPager;
	private ViewPager gifPager;
	private RelativeLayout recodeAudioLogView;
	private RelativeLayout hasNewFriendButton;
	private LinearLayout indexGroup;
	private LinearLayout moreIndexGroup;
	private LinearLayout publicNumLayout;
	private View editView;
	private View actionView;
	private View actions;
	private View emojis;
	private View addMoreBtn;
	private EditText sendEdit;
	private BlockingListView listView;
	private InputMethodManager inputManager;
	private EmojiAdapter emojiAdapter;
	private GifAdapter mGifAdapter;
	private MoreAdapter moreAdapter;
	private MessageAdapter messageAdapter;
	private QYXApplication application;
	private MsgReceiver msgReceiver;
	private String chat_id;
	private String to_name;
	private String from_cust_name = "";
	private MessageListHelper messageListHelper = null;
	/**
	 * Height in pixels given to the emoji/more panel so it matches the soft keyboard; set by
	 * resizeListener, never below 240dp once a keyboard has been measured.
	 */
	private int keyboardHeight = 0;
	private GroupMemberManager mGroupMemberManager = new GroupMemberManager();
	private int cust_type = 0;
	/**
	 * Output sizes passed to CameraActivity; refilled with a 240x240 ".small" entry and a 720x720
	 * entry on every camera launch.
	 */
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
	private final int SELECTED_EMOJI = 0;// 普通表情
	private final int SELECTED_YUTUMEI = 1;// 羽图美

	private int chatType = 0;// 0：未知，1：个人聊天，2：群组聊天
	private CircularProgressView loading;// 刷新图标
	private TextView unread_msg;
	/**
	 * Member count of the current group, read in getInfo and shown in the title as "name(count)".
	 */
	private int has_count = 0;
	private boolean is_stranger = false;// 是否是陌生人聊天
	private int is_group_admin = 0;// 是不是组管理员

	private ResizeLayout mResizeLayout;
	private View public_num_view;
	private TextView publicNumMenuTv1;
	private TextView publicNumMenuTv2;
	private TextView publicNumMenuTv3;

	private LinearLayout kayboadFrameLayout;

	private boolean recording = false;// 是否正在录音。通过handler控制
	/**
	 * Recording start and end are in whole seconds from DateUtils, so timeTrad is also whole
	 * seconds.
	 */
	private long recordStartTime;
	private long recordEndTime;
	/**
	 * Recorded duration in seconds; sendAudio rejects 1 or less, and sendRecordAudio caps it at
	 * 60.
	 */
	private long timeTrad;
	/**
	 * Two handlers keep the volume polling and the delayed recorder start apart, so each can be
	 * cancelled with removeCallbacks on its own.
	 */
	private Handler volumeHandler = new Handler();
	private Handler recordHandler = new Handler();

	private boolean isInside = false;// 手指是否在录音按钮内
	/**
	 * Bounds of the record button in its parent's coordinates, captured on ACTION_DOWN and used to
	 * decide whether the finger is still inside.
	 */
	private Rect rect;
	protected int pageSize = 10;// 每页显示10条
	/**
	 * Result of the last database page query; stays null until getDBmsgAndRefresh runs for
	 * chatType 1 or 2.
	 */
	private PageData mPageData = null;
	private GroupTalkDbManager groupTalkDbManager = new GroupTalkDbManager();
	private TalkMsgManager msgManager = new TalkMsgManager();
	private TopListMsgManager topListMsgManager = new TopListMsgManager();
	/**
	 * Holds the page most recently read from the database, not the whole conversation; the adapter
	 * keeps the full list in _msgList.
	 */
	private ArrayList<QyxMsgView> qyxMsgsArrayList = new ArrayList<QyxMsgView>();
	private FileUtils fileUtils = new FileUtils("QuaviVia");
	private boolean is_get_history = false;// 是否已经查看历史记录，有新的消息时要显示几条未读消息，点击底部右侧的东东跳转到最新消息底部
	private String group_talk_member = "";
	/**
	 * 主要是用于上拉时加载历史消息时，响应其它操作所需
	 */
	private boolean is_freshing = true;
	/**
	 * Turns false once a page returns fewer than pageSize rows, which stops further pull-to-load
	 * at the top of the list.
	 */
	private boolean freshable = true;

	private boolean isScrollTop = false;// 是否是listview首条
	/**
	 * Message passed in through the "forwardMsg" extra; it is sent only after the user confirms
	 * showForwardDialog.
	 */
	private QyxMsg forwardMessage;

	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	private int is_show_group_member_name = 0;
	private CollectHandle mCollectHandle = new CollectHandle();
	/**
	 * Customer ids picked through the @ member picker, joined with commas into at_content when the
	 * text is sent and then reset.
	 */
	private List<String> listAtName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		QYXApplication.getInstance().addActivity(this);
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		messageListHelper = new MessageListHelper(this);
		databaseManager = new DraftMsgManager();
		application = QYXApplication.getInstance();
		// Views are bound first, listeners next, then chat state and the message list, and the
		// more panel last because MoreAdapter needs chatType from initData.
		initView();
		initListener();
		initData();
		initMoreAdapter();
	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Resets all per-chat state so onNewIntent and the resource-refresh broadcast can reload a
		// different chat in the same activity.
		is_freshing = true;
		freshable = true;
		chatType = 0;
		is_stranger = false;
		is_group_admin = 0;
		chat_id = null;
		is_get_history = false;
		group_talk_member = getResources().getString(R.string.group_talk_memeber);
		isScrollTop = false;
		listAtName = new ArrayList<String>();
		rightTextView.setText(getResources().getString(R.string.setting));
		qyxMsgsArrayList.clear();
		if (unread_msg != null) {
			unread_msg.setText("");
			unread_msg.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// chatType arrives as a string extra; a missing or non-numeric value makes Integer.valueOf
		// throw here.
		chatType = Integer.valueOf(bundle.getString("chatType"));
		chat_id = bundle.getString("chat_id");
		cust_type = bundle.getInt("cust_type");

		// Restores a saved draft into the composer only when the first draft row returned belongs
		// to this chat_id.
		List<DraftEntity> listDatas = databaseManager.selectMergeOrderList(chat_id);
		if (listDatas.size() > 0) {
			if (listDatas.get(0).getChat_id().equals(chat_id)) {
				sendEdit.setText(listDatas.get(0).getMsg_content());
			}
		}
		// Only cust_type 3 keeps the public-number menu toggle; every other chat shows the normal
		// keyboard frame and hides the menu.
		if (cust_type != 3) {
			publicNumSoft.setVisibility(View.GONE);
			public_num_view.setVisibility(View.GONE);
			kayboadFrameLayout.setVisibility(View.VISIBLE);
			publicNumLayout.setVisibility(View.GONE);
		}
		// A stranger name sets the title; getInfo may still replace it with a remark or nickname
		// when the id is found as a friend.
		if (!TextUtils.isEmpty(bundle.getString("stranger_name"))) {
			is_stranger = true;
			to_name = bundle.getString("stranger_name");
		}

		// getInfo can rewrite chat_id and to_name for groups, so the title is set only after it
		// returns.
		getInfo();
		titleTextView.setText(to_name);

		if (bundle.getParcelable("forwardMsg") != null) {
			forwardMessage = (QyxMsg) bundle.getParcelable("forwardMsg");
			if (forwardMessage.category == 51) {// 链接分享，需要先获取链接的详细数据
				// A link share (category 51) is posted to the server so the reply can turn it into
				// a link card before it is forwarded.
				Map<String, String> params = new HashMap<String, String>();
				params.put("url", forwardMessage.content);
				JsonRequest jsonObjectRequest = new JsonRequest(Request.Method.POST,
						new StringBuilder(String.valueOf(APIConfiguration.getBaseUrl())).append("Chat/Chat/chatAnd?")
								.append(APIConfiguration.getCustIdAndToken()).append("&chatid=")
								.append(forwardMessage.chat_id).append("&tcustid=")
								.append(forwardMessage.to_cust_id).toString(), params,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject jsonObject) {
								try {
									// On status 0 the message becomes category 88 with content
									// "title,pic,url,desc", the same comma layout onActivityResult
									// builds for request 113; the "get" value is read but not
									// kept.
									if (jsonObject.getInt("status") == 0) {
										JSONObject jsonObject2 = jsonObject.getJSONObject("data");
										String title = jsonObject2.getString("title");
										String desc = jsonObject2.getString("desc");
										String pic = jsonObject2.getString("pic");
										String url = jsonObject2.getString("url");
										jsonObject2.getInt("get");
										forwardMessage.category = 88;
										forwardMessage.content = new StringBuilder(String.valueOf(title)).append(",")
												.append(pic).append(",").append(url).append(",").append(desc)
												.toString();
									} else {
										loading.setVisibility(View.GONE);
										Toast.makeText(MessageListActivity.this, jsonObject.getString("msg"),
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// On a network error the activity returns the raw url with get=0
								// to its caller and closes itself.
								Intent intent = new Intent();
								intent.putExtra("url", forwardMessage.content);
								intent.putExtra("get", 0);
								setResult(RESULT_OK, intent);
								finish();
							}
						});

				application.addToRequestQueue(jsonObjectRequest);
			}

			// The dialog opens without waiting for the request above, so the category 88 rewrite
			// reaches the send only if the response arrives before the user confirms.
			showForwardDialog();

		}
		// A fresh adapter is built on each initData call so values found by getInfo (admin flag,
		// member-name setting, chat_id, member count) reach it.
		messageAdapter = new MessageAdapter(MessageListActivity.this, qyxMsgsArrayList, listView, is_group_admin,
				sendEdit, is_show_group_member_name, chat_id, has_count);
		listView.setAdapter(messageAdapter);
		// Loads the newest pageSize messages; pageSize is still 10 here unless an earlier call
		// left it changed.
		getDBmsgAndRefresh();
		// For more than 10 pending @ or unread messages a top banner appears and pageSize is set
		// to the remainder; for example 25 unread gives pageSize 15, loaded when the banner is
		// tapped.
		if (bundle.getInt("at_msg_content") != 0) {
			int at_count = bundle.getInt("at_msg_content");
			if (at_count > 10) {
				unread_msg_layout.setVisibility(View.VISIBLE);
				unread_msg_count_tv.setText(getResources().getString(R.string.at_msg));
				pageSize = at_count - 10;

			}
		} else if (bundle.getInt("unread_msg_count") != 0) {
			int count = bundle.getInt("unread_msg_count");
			if (count > 10) {
				unread_msg_layout.setVisibility(View.VISIBLE);
				unread_msg_count_tv.setText(MessageFormat.format(getResources().getString(R.string.unread_msg), count));
				pageSize = count - 10;
			}
		}

	}

	/**
	 * Stops any voice playback before leaving, because onBackPressed may only close the bottom
	 * panel instead of finishing.
	 */
	private void finishActivity() {
		hideSoftKeyboard();
		Player.getInstance().Stop();
		onBackPressed();
	}

	/**
	 * Also sets is_freshing, so showing the spinner blocks another pull-to-load until it is
	 * hidden.
	 */
	private void is_show_pb(boolean is) {
		is_freshing = is;
		if (is == false) {
			loading.setVisibility(View.GONE);
		} else {
			loading.setVisibility(View.VISIBLE);
		}
	}

	private TextView unread_msg_count_tv;
	private RelativeLayout unread_msg_layout;

	/**
	 * 初始化
	 * 
	 * @return
	 */
	private Object initView() {
		// ResizeLayout reports height changes, which is how the keyboard height is measured for
		// the bottom panel.
		mResizeLayout = (ResizeLayout) findViewById(R.id.messagelist);
		mResizeLayout.setOnResizeListener(resizeListener);

		unread_msg = (TextView) findViewById(R.id.unread_msg_bottom_tv);
		unread_msg_count_tv = (TextView) findViewById(R.id.unread_msg_top_count_tv);
		unread_msg_layout = (RelativeLayout) findViewById(R.id.unread_msg_top_layout);
		hasNewFriendButton = (RelativeLayout) findViewById(R.id.has_new_friend);
		group_talk_member = getResources().getString(R.string.group_talk_memeber);
		publicNumMenuTv1 = (TextView) findViewById(R.id.publicNumMenuTv1);
		publicNumMenuTv2 = (TextView) findViewById(R.id.publicNumMenuTv2);
		publicNumMenuTv3 = (TextView) findViewById(R.id.publicNumMenuTv3);
		public_num_view = findViewById(R.id.public_num_view);
		publicNumLayout = (LinearLayout) findViewById(R.id.publicNumLayout);

		kayboadFrameLayout = (LinearLayout) findViewById(R.id.kayboadFrame);
		publicNumSoft = (ImageView) findViewById(R.id.public_num_soft);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		rightTextView = (TextView) findViewById(R.id.title_right_tv);
		View rightLayout = findViewById(R.id.title_right_layout);
		rightLayout.setVisibility(View.VISIBLE);
		rightTextView.setText(getResources().getString(R.string.setting));

		listView = (BlockingListView) findViewById(R.id.listView);
		sendEdit = (EditText) findViewById(R.id.editText);
		audioSwitchButton = (ImageView) findViewById(R.id.audio_switch_btn);
		send = (Button) findViewById(R.id.send_btn);
		sendAudioButton = (Button) findViewById(R.id.sendAudio);
		editView = findViewById(R.id.edit_view);
		addMoreBtn = findViewById(R.id.addMoreBtn);
		actionView = findViewById(R.id.action_views);
		emojiPager = (ViewPager) findViewById(R.id.emoji_list);

		moreViewPager = (ViewPager) findViewById(R.id.more_list_viewpager);

		gifPager = (ViewPager) findViewById(R.id.gif_list);
		showEmojis = (Button) findViewById(R.id.emoji_switch);
		showGifs = (Button) findViewById(R.id.gif_switch);
		showEmojiPanel = (Button) findViewById(R.id.action_show_emoji_panel);
		actions = findViewById(R.id.actions);
		emojis = findViewById(R.id.emojis);
		indexGroup = (LinearLayout) findViewById(R.id.points_view);
		moreIndexGroup = (LinearLayout) findViewById(R.id.more_points_view);
		audioRecordVolume = (ImageView) findViewById(R.id.audio_record_volume);
		recodeAudioLogView = (RelativeLayout) findViewById(R.id.recode_view);
		recodeAudioLogView.setVisibility(View.GONE);
		actions.setVisibility(View.VISIBLE);
		emojis.setVisibility(View.GONE);

		// The loading spinner lives in a list header, so the header occupies list position 0 ahead
		// of every message row.
		LinearLayout headerLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.activity_loading_progressbar, null);

		loading = (CircularProgressView) headerLayout.findViewById(R.id.loading);
		listView.addHeaderView(headerLayout);
		return this;
	}

	/**
	 * 初始化监听事件
	 * 
	 * @return
	 */
	private Object initListener() {
		// Public-number chats swap between the keyboard frame and the menu row, and always close
		// the emoji/more panel and the keyboard.
		publicNumSoft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (kayboadFrameLayout.getVisibility() == View.VISIBLE) {
					kayboadFrameLayout.setVisibility(View.GONE);
					publicNumLayout.setVisibility(View.VISIBLE);
					publicNumSoft.setImageResource(R.drawable.icon_menu_top);
				} else {
					kayboadFrameLayout.setVisibility(View.VISIBLE);
					publicNumLayout.setVisibility(View.GONE);
					publicNumSoft.setImageResource(R.drawable.icon_menu_bottom);
				}
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
				actionView.setVisibility(View.GONE);
				inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
			}
		});

		hasNewFriendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the join-request list clears the group's new-member count in the
				// database first, then hides the button.
				groupTalkDbManager.updateGroupNewMemberCount(Long.valueOf(chat_id), 0);
				Intent intent = new Intent();
				intent.putExtra("group_id", chat_id);
				intent.setClass(MessageListActivity.this, TalkApplyFriendsListActivity.class);
				startActivity(intent);
				hasNewFriendButton.setVisibility(View.GONE);
			}
		});

		unread_msg_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Loads the extra unread page using the pageSize set by initData before resetting
				// it to 10, then jumps to the top after 500 ms so the oldest unread message shows.
				getDBmsgAndRefresh();
				pageSize = 10;
				listView.postDelayed(new Runnable() {

					@Override
					public void run() {
						listView.setSelection(0);
					}
				}, 500);
				if (!unread_msg_count_tv.getText().equals(getResources().getString(R.string.at_msg))) {
					// 如果不是@消息的情况，要显示历史未读消息的标识
					messageAdapter.addUnreadMsgLineToTop();
				}

				unread_msg_layout.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The keyboard is hidden and the thread sleeps 100 ms before opening the detail
				// screen; results come back with request code 100.
				hideSoftKeyboard();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Bundle bu = new Bundle();
				bu.putString("to_id", chat_id);
				bu.putString("chatType", new StringBuilder(String.valueOf(chatType)).toString());
				// chatType 1 opens the personal detail screen with the name, any other value opens
				// the group detail screen.
				if (chatType == 1) {
					bu.putString("name", to_name);
					Utils.startActivityForResult(MessageListActivity.this, TalkPersonalDetailActivity.class, bu, 100);
				} else {
					Utils.startActivityForResult(MessageListActivity.this, GroupDetailActivity.class, bu, 100);
				}
			}
		});
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving through the title-bar back button saves the draft: blank or space-only
				// text deletes an existing draft, otherwise it is updated or inserted, and
				// IS_REFRESH_TOP_MSG is raised so the chat list reloads.
				boolean is_exist = databaseManager.searchChatId(chat_id);
				if (sendEdit.getText().toString().trim() == null
						|| sendEdit.getText().toString().replace(" ", "").trim().length() == 0
						|| TextUtils.isEmpty(sendEdit.getText().toString().trim())) {
					// 若草稿内容为空，并且之前已经存在草稿内容，则删除草稿数据
					if (is_exist) {
						QYXApplication.IS_REFRESH_TOP_MSG = true;
						databaseManager.delete(chat_id);
					}

				} else {
					// 存在草稿
					String saveData = sendEdit.getText().toString();
					if (is_exist) {// 如果草稿已经存在，则更新草稿内容
						QYXApplication.IS_REFRESH_TOP_MSG = true;
						databaseManager.updateSQLite(chat_id, saveData);
					} else {
						QYXApplication.IS_REFRESH_TOP_MSG = true;
						DraftEntity talkData = new DraftEntity();
						talkData.setChat_id(chat_id);
						talkData.setMsg_content(saveData);
						databaseManager.insertExecutedOrder(talkData);
					}
				}
				finishActivity();
			}
		});

		// Toggles between the text editor and the hold-to-talk button; switching to voice hides
		// the keyboard and panel, switching back focuses the editor and shows the keyboard.
		audioSwitchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sendAudioButton.getVisibility() == View.GONE) {
					editView.setVisibility(View.GONE);
					sendAudioButton.setVisibility(View.VISIBLE);
					addMoreBtn.setVisibility(View.GONE);
					audioSwitchButton.setImageResource(R.drawable.talk_detail_keyboard_btn);
					// 隐藏键盘
					hideSoftKeyboard();
					// 隐藏表情和更多界面
					setActionViewDisplay(1);
				} else {
					editView.setVisibility(View.VISIBLE);
					sendAudioButton.setVisibility(View.GONE);
					addMoreBtn.setVisibility(View.VISIBLE);
					audioSwitchButton.setImageResource(R.drawable.talk_detail_audio_btn);
					sendEdit.setFocusable(true);
					sendEdit.setFocusableInTouchMode(true);
					sendEdit.requestFocus();
					// 显示键盘
					showSoftKeyboard();
				}
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
			}
		});
		addMoreBtn.setOnClickListener(clickListener);
		// Sends only when the composer is not empty; the @ id list is consumed and cleared with
		// the message.
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String sendTextString = sendEdit.getText().toString();
				String at_content = "";
				// Joins ids with commas and no trailing comma, e.g. ["11","22","33"] becomes
				// "11,22,33"; an empty list gives "".
				for (int i = 0; i < listAtName.size(); i++) {
					if (listAtName.size() == 1) {
						at_content = listAtName.get(i);
					} else if (i == listAtName.size() - 1) {
						at_content = new StringBuilder(String.valueOf(at_content)).append(listAtName.get(i)).toString();
					} else {
						at_content = new StringBuilder(String.valueOf(at_content)).append(listAtName.get(i))
								.append(",").toString();
					}
				}
				// 如果发送的文本不为空，则发送文本
				if (!TextUtils.isEmpty(sendTextString) && !TextUtils.isEmpty(sendTextString)) {
					sendEdit.setText("");// 清空编辑框
					QyxMsg qyxMsg = new QyxMsg();
					qyxMsg.content = sendTextString;
					qyxMsg.category = 1;
					sendMessage(qyxMsg, null, at_content);
					listAtName = new ArrayList<String>();
					addMoreBtn.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);// 隐藏发送按钮

				}
			}
		});

		showEmojiPanel.setOnClickListener(clickListener);

		showEmojis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmoji(SELECTED_EMOJI);
			}
		});

		showGifs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEmoji(SELECTED_YUTUMEI);
			}
		});
		// Chosen emoji are stored in the text as "[name] " so they travel as plain text.
		emojiAdapter = new EmojiAdapter(this, new OnEmojiSelected() {
			@Override
			public void onEmojiSelected(Emoji emoji) {
				if (!TextUtils.isEmpty(emoji.text)) {
					int index = sendEdit.getSelectionStart();
					String text = sendEdit.getText().toString();
					String startString = text.substring(0, index);
					String endString = text.substring(index, text.length());
					// 将表情转成字符串再放入编辑框
					String emojiText = "[" + emoji.text + "] ";
					sendEdit.setFocusable(true);
					sendEdit.setFocusableInTouchMode(true);
					sendEdit.requestFocus();
					sendEdit.setText(new StringBuilder(String.valueOf(startString)).append(emojiText)
							.append(endString).toString());
					// Caret moves past the inserted token, e.g. text "hi", caret 2 and emoji
					// "smile" give "hi[smile] " with the caret at 10.
					sendEdit.setSelection(index + emojiText.length());
				}
			}

			@Override
			public void onEmojiDeleted(Emoji emoji) {
				// Deletion is delegated to MessageListHelper, which removes the emoji text from
				// the editor.
				MessageListHelper.deleteEmoji(sendEdit, emoji.text);
			}
		});
		emojiPager.setAdapter(emojiAdapter);
		emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				// Emoji page changes redraw the dot indicator as type 0.
				showIndexMark(index, 0);
			}
		});

		// Selects the plain emoji tab at startup, which also sets lastSelectedEmojiType to
		// SELECTED_EMOJI.
		setEmoji(SELECTED_EMOJI);

		// Hold-to-talk: press schedules the recorder, moving tracks whether the finger is still on
		// the button, and release sends or discards the clip.
		sendAudioButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Other controls are disabled at the start of each touch event and re-enabled
				// before this method returns.
				findViewById(R.id.back_layout).setEnabled(false);
				findViewById(R.id.title_right_layout).setEnabled(false);
				findViewById(R.id.audio_switch_btn).setEnabled(false);
				addMoreBtn.setEnabled(false);
				listView.setEnabled(false);
				// A press clears the previous recording file and starts the recorder only after
				// 200 ms, so a tap released sooner never records and just re-enables the button.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					fileUtils.deleteCacheLog(QYXApplication.config.getRecorderPath());
					// Bounds are taken from the view's left/top, so MOVE adds
					// view.getLeft()/getTop() to the event's local x/y to compare in the same
					// space.
					rect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
					sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
					volumeHandler.removeCallbacks(volume_runable);
					recordHandler.removeCallbacks(record_runable);

					recordHandler.postDelayed(record_runable, 200);

				} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					// Inside/outside is tracked only while the recording overlay is showing, i.e.
					// after the recorder has started.
					if (recodeAudioLogView.getVisibility() == View.VISIBLE) {
						if (rect.contains(view.getLeft() + (int) motionEvent.getX(), view.getTop()
								+ (int) motionEvent.getY())) {
							isInside = true;
							recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
							recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
							sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
						} else {
							isInside = false;
							recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.VISIBLE);
							recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.GONE);
							sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
						}
					}
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// Release cancels both the pending start and the volume polling; the button
					// stays disabled until sendAudio or sendRecordAudio enables it again.
					volumeHandler.removeCallbacks(volume_runable);
					recordHandler.removeCallbacks(record_runable);
					sendAudioButton.setEnabled(false);
					sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
					// 录音状态就停掉
					if (recording) {

						sendAudio(QYXApplication.config.getRecorderPath());
					} else {
						sendAudioButton.setEnabled(true);
					}
				}
				findViewById(R.id.back_layout).setEnabled(true);
				findViewById(R.id.title_right_layout).setEnabled(true);
				findViewById(R.id.audio_switch_btn).setEnabled(true);
				addMoreBtn.setEnabled(true);
				listView.setEnabled(true);
				return false;
			}

		});

		// Touching the editor shows the keyboard and sleeps 200 ms on the UI thread before closing
		// the panel, so the layout changes once the keyboard is up.
		sendEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// 点击编辑框显示键盘
				showSoftKeyboard();
				// 显示键盘需要一定的时间，所以延迟一定的时间再改变底部界面的视图
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				setActionViewDisplay(1);
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
				return false;
			}
		});

		sendEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button replaces the more button only while the text has non-blank
				// content and this change inserted characters; clearing the text restores the more
				// button.
				if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty((sendEdit.getText().toString().trim()))) {
					if (count > 0) {
						if (sendEdit.getText().toString().trim().length() > 0) {
							send.setVisibility(View.VISIBLE);
							addMoreBtn.setVisibility(View.GONE);// 隐藏更多按钮
						} else {
							send.setVisibility(View.GONE);
							addMoreBtn.setVisibility(View.VISIBLE);
						}
						if (chatType == 2) {// 为群聊
							// The last character of the whole text is checked, not the inserted
							// one, so in group chats any insertion while the text ends with "@"
							// opens the member picker (request 109).
							char c = s.charAt(s.length() - 1);
							if (String.valueOf(c).equals("@")) {
								Intent intent = new Intent();
								hideSoftKeyboard();
								intent.setClass(MessageListActivity.this, GroupMemberActivity.class);
								intent.putExtra("group_id", chat_id);
								intent.putExtra("type", 2);
								startActivityForResult(intent, 109);
							}
						}
					}
				} else {
					send.setVisibility(View.GONE);
					addMoreBtn.setVisibility(View.VISIBLE);// 显示更多按钮
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text over 2000 characters is cut to its first 2000; the setText call runs the
				// watcher again, but the length is then 2000, so it stops there.
				if (sendEdit.getText().toString().length() > 2000) {
					QYXApplication.showToast(R.string.message_max_length);
					sendEdit.setText(sendEdit.getText().toString().substring(0, 2000));
				}
			}
		});
		// Scroll handling drives three things: the is_get_history flag, the unread badge at the
		// bottom, and pull-to-load at the top.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll that leaves the last row off screen counts as browsing history, so
				// new messages raise the badge instead of auto-scrolling.
				if (listView.getLastVisiblePosition() < listView.getCount() - 1) {
					is_get_history = true;
				}
				if (unread_msg != null) {
					if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
						is_get_history = false;
						if (unread_msg.getVisibility() == View.VISIBLE) {
							unread_msg.setVisibility(View.GONE);
							unread_msg.setText("");
						}
					}
				}

				// Loading starts only when scrolling has stopped (state 0) at the top, no load is
				// running, and earlier pages were full.
				if (scrollState == 0 && isScrollTop && !is_freshing && freshable) {// 处理上拉刷新，设置状态，防止用户乱拉。
					is_show_pb(true);
					if (unread_msg_layout.getVisibility() == View.VISIBLE) {
						unread_msg_layout.setVisibility(View.GONE);
					}
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// pageSize is reset to 10 so a pull always loads one normal page, even
							// if a larger unread page size was pending.
							pageSize = 10;
							getDBmsgAndRefresh();
						}
					}, 500);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The tag holds the real unread count; each time the last visible row reaches
				// getCount() minus that count, one message is treated as seen, e.g. with 50 rows
				// and count 3 it drops to 2 when row 47 is last.
				if (!TextUtils.isEmpty(unread_msg.getText().toString()) && unread_msg.getTag() != null) {
					int count = (Integer) unread_msg.getTag();
					if (listView.getLastVisiblePosition() == listView.getCount() - count) {
						--count;
						unread_msg.setTag(count);
						// The badge shows at most "99" and hides when the count reaches 0.
						if (count > 99) {
							unread_msg.setText("99");
						} else if (count < 1) {
							unread_msg.setVisibility(View.GONE);
							unread_msg.setText("");
						} else {
							unread_msg.setText(new StringBuilder(String.valueOf(count)).toString());
						}
					}
				}

				// isScrollTop is true only while the first visible row is row 0, the spinner
				// header.
				if (firstVisibleItem == 0) {
					isScrollTop = true;
				} else {
					isScrollTop = false;
				}
			}
		});
		// Touching the list closes the emoji/GIF pagers, the bottom panel and the keyboard, and
		// returns false so scrolling still works.
		listView.setOnTouchListener(new View.OnTouchListener() {
			/**
			 * 因为listView不是获取到焦点的控件，所以不会触发到onFocusChange()，故监听Touch事件
			 */
			public boolean onTouch(View v, MotionEvent event) {
				switchEmojiGif(-1);// 隐藏整个表情和更多的布局
				actionView.setVisibility(View.GONE);
				// 更改表情按钮图标
				showEmojiPanel.setBackgroundResource(R.drawable.emoji);
				// 隐藏键盘
				inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
				return false;
			}
		});
		// Tapping the unread badge jumps to the newest message and clears the badge.
		unread_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scrollToEnd();
			}
		});

		return this;
	}

	/**
	 * 根据音频文件生成一条语音消息
	 * 
	 * @param recorderPath
	 */
	private void sendAudio(String recorderPath) {
		// Stops recording and decides the outcome: sent only if the finger was inside and more
		// than one second passed, otherwise discarded with the button re-enabled.
		volumeHandler.removeCallbacks(volume_runable);
		recordHandler.removeCallbacks(record_runable);
		// Duration uses whole seconds, so a 1.9 s hold can measure 1 and be rejected as too short.
		recordEndTime = DateUtils.getCurrentSeconds();
		timeTrad = recordEndTime - recordStartTime;
		recodeAudioLogView.setVisibility(View.GONE);
		Recorder.getInstance().Stop();
		recording = false;
		// isInside is set by MOVE events and forced false by onFail, which makes a failed
		// recording take the discard path.
		if (isInside) {
			if (timeTrad <= 1) {// 如果太小则不发送
				QYXApplication.showToast(getResources().getString(R.string.record_too_short));
				sendAudioButton.setEnabled(true);
			} else {
				sendRecordAudio(recorderPath);
			}
		} else {
			sendAudioButton.setEnabled(true);
		}
		isInside = false;
	}

	/**
	 * Runs 200 ms after the press; the overlay, volume polling and start time are set only in
	 * onStart, once the recorder reports it has started.
	 */
	private Runnable record_runable = new Runnable() {
		@Override
		public void run() {
			// The recorder writes to the configured recorder path with a 60000 ms limit; going
			// past it triggers onOverDuration, which sends what was captured.
			Recorder.getInstance().SetOnMediaRecoderListener(new OnMediaRecoderListener() {
				@Override
				public void onStart() {
					recodeAudioLogView.setVisibility(View.VISIBLE);
					recodeAudioLogView.findViewById(R.id.out_view).setVisibility(View.GONE);
					recodeAudioLogView.findViewById(R.id.in_view).setVisibility(View.VISIBLE);
					volumeHandler.postDelayed(volume_runable, 200);
					recording = true;
					isInside = true;
					// Start time is taken in onStart, so the 200 ms delay before recording is not
					// counted.
					recordStartTime = DateUtils.getCurrentSeconds();
				}

				@Override
				public void onFail(String errmsg) {
					// Failures are acted on only while recording; the empty path passed on is
					// never read because isInside is false.
					if (recording) {
						sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
						isInside = false;
						sendAudio("");
					}
				}

				@Override
				public void onOverMaxFileSize(int MaxFileSizeBytes) {
				}

				@Override
				public void onOverDuration(int MaxTimeMills) {
					// Hitting the limit sends the clip, which sendRecordAudio caps at 60 seconds.
					if (recording) {
						QYXApplication.showToast(getResources().getString(R.string.over_record_duration));
						sendAudioButton.setBackgroundResource(R.drawable.button_bg_normal);
						sendAudio(QYXApplication.config.getRecorderPath());
					}
				}
			}).Start(QYXApplication.config.getRecorderPath(), 60000, 0);

		}
	};

	/**
	 * Polls the recorder level every 200 ms and keeps reposting itself until removeCallbacks
	 * cancels it, even when not recording.
	 */
	private Runnable volume_runable = new Runnable() {
		@Override
		public void run() {
			if (recording) {
				int volume = Recorder.getInstance().GetVisualizer();
				if (volume != 0) {
					// Each 5000 units of level is one icon step, capped at 4; for example 12000
					// gives index 2 and 30000 gives 6, which becomes 4.
					volume = volume / 5000;// 按5000一级换算成音量图标的下标
					if (volume > 4) {// 最大为4
						volume = 4;
					}
					audioRecordVolume.setImageResource(MessageListHelper.audioRecordVolumeResource[volume]);
				}
			}
			volumeHandler.postDelayed(this, 200);
		}
	};

	/**
	 * 处理新消息、发送状态、文件路径等的界面更新
	 */
	private Handler myHandler = new Handler() {

		// Runs on the main thread; MsgReceiver posts what 3 (new message), 5 (send status), 7
		// (reload) and 11 (downloaded file path).
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 3) {
				QyxMsg message = (QyxMsg) msg.obj;
				// 最后一条已是该消息时不重复添加
				boolean is_show_msg = false;
				// A message whose _id equals the last row's _id is already shown and is skipped.
				int count = messageAdapter.getCount();
				if (count > 0) {
					QyxMsg messageLast = messageAdapter._msgList.get(count - 1).msg;// 获取最新的一条消息
					if (messageLast._id == message._id) {
						is_show_msg = true;
					}
				}
				if (!is_show_msg) {
					QyxMsgView mQyxMsgView = new QyxMsgView();
					mQyxMsgView.msg = message;
					messageAdapter.addMessage(mQyxMsgView);
					// A category 25 message shows the join-request button to group admins and then
					// goes on to the refresh and scroll below.
					if (Integer.valueOf(message.category) == 25) {
						if (is_group_admin == 1) {
							hasNewFriendButton.setVisibility(View.VISIBLE);
						}
					} else if (is_get_history) {// 正在查看历史消息时，只累计未读消息数
						// While browsing history the message is only counted on the badge, and the
						// method returns before the top-list update and the scroll.
						try {
							int unread_count = 0;
							if (!TextUtils.isEmpty(unread_msg.getText().toString())) {
								// Once the badge shows "99" the text stops changing and only the
								// tag keeps counting; a tag of 120 still shows "99".
								if (unread_msg.getText().equals("99")) {
									if (unread_msg.getTag() != null) {
										unread_count = (Integer) unread_msg.getTag();
									}
									unread_count++;
									unread_msg.setTag(unread_count);
									unread_msg.setVisibility(View.VISIBLE);
									return;
								}
								// Otherwise the next count is the shown number plus one, e.g. "5"
								// becomes 6; a parse failure clears the badge.
								unread_count = Integer.valueOf(unread_msg.getText().toString()) + 1;
							} else {
								unread_count = 1;
							}
							unread_msg.setTag(unread_count);
							if (unread_count < 99) {
								unread_msg.setText(new StringBuilder(String.valueOf(unread_count)).toString());
							} else {
								unread_msg.setText("99");
							}
							unread_msg.setVisibility(View.VISIBLE);
							return;
						} catch (Exception e) {
							unread_msg.setVisibility(View.GONE);
							unread_msg.setText("");
							return;
						}
					}
					// 刷新主界面消息列表，并滚动到最新消息
					QyxTopMsg qyxTopMsg = new QyxTopMsg();
					// Marks this chat as updated in the top list, then scrolls to the new message.
					qyxTopMsg.chat_id = message.chat_id;
					qyxTopMsg.chat_type = message.chat_type;
					topListMsgManager.update(qyxTopMsg, true);
					scrollToEnd();
				}
			} else if (msg.what == 4) {
				// Copies the new file path into the matching row by msg_no and stores it in the
				// database, without refreshing the list.
				QyxMsg message = (QyxMsg) msg.obj;
				int len = messageAdapter._msgList.size();
				for (int i = 0; i < len; i++) {
					if (messageAdapter._msgList.get(i).msg.msg_no.equals(message.msg_no)) {
						messageAdapter._msgList.get(i).msg.file_path = message.file_path;
						break;
					}
				}
				msgManager.updateMsgFilePath(message._id, message.file_path);
			} else if (msg.what == 5) {
				// Status codes turn into "y"/"n" marks in updateMsgStatus.
				SendStatusCls mSendStatusCls = (SendStatusCls) msg.obj;
				updateMsgStatus(mSendStatusCls.msg_no, mSendStatusCls.status_code);
			} else if (msg.what == 7) {
				// Clearing empties the page list, reloads from the database and rebuilds the
				// adapter, then scrolls to the end only if the last page had rows.
				qyxMsgsArrayList.clear();
				getDBmsgAndRefresh();

				messageAdapter = new MessageAdapter(MessageListActivity.this, qyxMsgsArrayList, listView,
						is_group_admin, sendEdit, is_show_group_member_name, chat_id, has_count);
				listView.setAdapter(messageAdapter);
				if (qyxMsgsArrayList.size() > 0) {
					scrollToEnd();
				}

			} else if (msg.what == 10) {
				// The status string passed to the adapter here is empty.
				messageAdapter.updateListViewSendStatus(msg.obj.toString(), "");
			} else if (msg.what == 11) {
				if (messageAdapter != null) {
					// Same path update as what 4 but in memory only, followed by a list refresh so
					// the row can show the downloaded file.
					QyxMsg message = (QyxMsg) msg.obj;
					int len = messageAdapter._msgList.size();
					for (int i = 0; i < len; i++) {
						if (messageAdapter._msgList.get(i).msg.msg_no.equals(message.msg_no)) {
							messageAdapter._msgList.get(i).msg.file_path = message.file_path;
							break;
						}
					}
					messageAdapter.notifyDataSetChanged();
				}
			}
		};
	};

	/**
	 * 隐藏键盘
	 */
	private void hideSoftKeyboard() {
		// ADJUST_PAN is set so hiding the keyboard does not resize the layout and does not fire
		// resizeListener.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(sendEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 */
	private void showSoftKeyboard() {
		// ADJUST_RESIZE lets ResizeLayout shrink and report the keyboard height; flag 2 is
		// InputMethodManager.SHOW_FORCED.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		inputManager.showSoftInput(sendEdit, 2);
	}

	/**
	 * 设置表情或者更多布局的高度。以保证界面上各布局正确显示
	 */
	private void setFaceActionViewHeight() {
		// Sizes the panel to the last measured keyboard height, so swapping keyboard and panel
		// keeps the input bar in place.
		ViewGroup.LayoutParams faceParams = actionView.getLayoutParams();
		faceParams.height = keyboardHeight;
		actionView.setLayoutParams(faceParams);
	}

	/**
	 * 显示输入框对应的底部视图
	 * 
	 * @param type
	 */
	private void showBottomView(int type) {
		// Type 0 shows the emoji panel and swaps the button icon; type 1 shows the more panel and
		// forces text mode.
		if (type == 0) {
			// 设置显示表情面板
			actions.setVisibility(View.GONE);
			emojis.setVisibility(View.VISIBLE);
			// 更改表情按钮图标
			showEmojiPanel.setBackgroundResource(R.drawable.ic_emoji_selector);
		} else if (type == 1) {
			emojis.setVisibility(View.GONE);
			// 设置显示更多面板
			actions.setVisibility(View.VISIBLE);
			sendAudioButton.setVisibility(View.GONE);
			editView.setVisibility(View.VISIBLE);
			showEmojiPanel.setBackgroundResource(R.drawable.emoji);
		}
	}

	/**
	 * 设置点击表情按钮或更多按钮之后的布局。
	 * 
	 * @param type
	 */
	private void setActionViewDisplay(int type) {
		// Type 1 hides the bottom panel and any other value shows it.
		if (actionView != null) {
			if (type == 1) {
				actionView.setVisibility(View.GONE);
			} else {
				actionView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Last non-hidden choice from switchEmojiGif; its default 0 equals SELECTED_EMOJI.
	 */
	int lastSelectedEmojiType;

	/**
	 * 切换表情和GIF的显示，-1表示都隐藏
	 * 
	 * @param selectedIndex
	 */
	private void switchEmojiGif(int selectedIndex) {
		// -1 hides both pagers and leaves the remembered tab unchanged.
		if (selectedIndex != -1) {
			lastSelectedEmojiType = selectedIndex;
		}
		switch (selectedIndex) {
		case SELECTED_EMOJI:
			emojiPager.setVisibility(View.VISIBLE);
			gifPager.setVisibility(View.GONE);
			emojiPager.setAdapter(emojiAdapter);
			break;
		case SELECTED_YUTUMEI:
			emojiPager.setVisibility(View.GONE);
			// The emoji pager loses its adapter while GIFs show and gets it back when the emoji
			// tab is chosen.
			emojiPager.setAdapter(null);
			gifPager.setVisibility(View.VISIBLE);
			break;
		default:
			gifPager.setVisibility(View.GONE);
			emojiPager.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 发送视频聊天时需要的roomid
	 */
	private void sendVideoChat() {
		// Room id is a random value from 0 to 999999998 as text, sent as a category 34 message.
		String roomId = Integer.toString(new Random().nextInt(999999999));
		QyxMsg qyxMsg = new QyxMsg();
		qyxMsg.content = roomId;
		qyxMsg.category = 34;
		sendMessage(qyxMsg, null, "");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the pickers started by this screen are handled only on RESULT_OK; request
		// 100 is checked separately because the detail screens return custom result codes.
		if (resultCode == RESULT_OK) {
			/* 多图分享 */
			if (requestCode == 111) {
				// Each chosen picture is compressed and sent by its own AsyncTask, so several
				// photos can finish in any order.
				select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
				if (select_gl_arr.size() > 0) {
					for (int i = 0; i < select_gl_arr.size(); i++) {
						String path = select_gl_arr.get(i).getPath();
						new sendPicAsyncTask(path).execute();
					}
				}
			} else if (requestCode == 110) {
				// The camera result is sent as a picture; unreadable bytes stop the send, and a
				// bitmap that fails to decode only leaves the size unset.
				String big_pic_filename = data.getStringExtra("big_pic_filename");
				byte[] bytes = fileUtils.getBytesFromFile(new File(big_pic_filename));

				Bitmap bp = BitmapFactory.decodeFile(big_pic_filename);
				if (bytes == null) {
					return;
				}
				// 以图片的形式发送文件
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.category = 2;
				mQyxMsg.file_path = big_pic_filename;
				if (bp != null) {
					mQyxMsg.pic_height = new StringBuilder(String.valueOf(bp.getHeight())).toString();
					mQyxMsg.pic_width = new StringBuilder(String.valueOf(bp.getWidth())).toString();
				}
				sendMessage(mQyxMsg, bytes, "");
			} else if (requestCode == 112) {
				// 发送位置
				Bundle bu = data.getExtras();
				// A location is sent with its longitude and latitude as strings and the address as
				// content.
				double locationlng = bu.getDouble("locationlng");
				double locationlat = bu.getDouble("locationlat");
				String address = bu.getString("addr");
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.category = 17;
				mQyxMsg.longitude = new StringBuilder(String.valueOf(locationlng)).toString();
				mQyxMsg.latitude = new StringBuilder(String.valueOf(locationlat)).toString();
				mQyxMsg.content = address;
				sendMessage(mQyxMsg, null, "");
			} else if (requestCode == 106) {
				// The chosen file goes out with name, path and size; if reading fails the bytes
				// stay null and sendMessage still runs.
				SendFile mSendFile = (SendFile) data.getParcelableExtra("send_file");
				if (mSendFile == null) {
					return;
				}
				File file = new File(mSendFile.filePath);
				byte[] bytes = null;
				try {
					bytes = Utils.getBytesFromFile(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.file_name = mSendFile.fileName;
				mQyxMsg.file_path = mSendFile.filePath;
				mQyxMsg.file_size = mSendFile.fileSize;
				mQyxMsg.category = 6;
				sendMessage(mQyxMsg, bytes, "");
			} else if (requestCode == 107) {
				// 发送名片
				FriendEntity friendEntity = (FriendEntity) data.getSerializableExtra("selectedUser");
				// A contact card needs confirmation in a dialog before it is sent.
				showSendCradDailog(friendEntity);

			} else if (requestCode == 109) {
				// The picked member's name and a space are appended to the text, while the id goes
				// to listAtName for the at_content of the send.
				String name = data.getStringExtra("cust_name");
				String cust_id = data.getStringExtra("cust_id");
				listAtName.add(cust_id);
				String result = new StringBuilder(String.valueOf(sendEdit.getText().toString())).append(name)
						.append(" ").toString();
				sendEdit.setText(result);
				sendEdit.setSelection(result.length());
				sendEdit.setFocusable(true);
				showSoftKeyboard();
			} else if (requestCode == 113) {
				String title = data.getStringExtra("title");
				String desc = data.getStringExtra("desc");
				String pic = data.getStringExtra("pic");
				String url = data.getStringExtra("url");
				// get 0 sends the bare url as text, get 1 sends a category 88 card
				// "title,pic,url,desc", and any other value (default 11) sends nothing.
				int get = data.getIntExtra("get", 11);
				if (get == 0) {
					QyxMsg qyxMsg = new QyxMsg();
					qyxMsg.content = url;
					qyxMsg.category = 1;
					sendMessage(qyxMsg, null, "");
				} else if (get == 1) {
					QyxMsg mQyxMsg = new QyxMsg();
					mQyxMsg.category = 88;// 链接卡片
					mQyxMsg.content = new StringBuilder(String.valueOf(title)).append(",").append(pic).append(",")
							.append(url).append(",").append(desc).toString();
					sendMessage(mQyxMsg, null, "");
				}
			}
		}
		if (requestCode == 100) {
			// Result 101 from a detail screen closes the chat; 102 reloads the member-name setting
			// and this user's display name in the group.
			if (resultCode == 101) {
				finish();
			} else if (resultCode == 102) {
				GroupTalkEntity groupTalk;
				groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));
				if (groupTalk != null) {
					is_show_group_member_name = groupTalk.is_show_member_name;
				}
				GroupMemberEntity mGroupMemberEntity = mGroupMemberManager.getSingleParticipant(chat_id,
						QYXApplication.getCustId());
				if (mGroupMemberEntity != null) {
					if (!TextUtils.isEmpty(mGroupMemberEntity.nick_name)) {
						from_cust_name = mGroupMemberEntity.nick_name;
					} else {
						from_cust_name = QYXApplication.config.getUserName();
					}
				}
				messageAdapter.setIsShowMemberName(is_show_group_member_name);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @param qyxMsg
	 * @param bytes
	 *            附件内容
	 * @param at_content
	 *            被@的用户id，以逗号分隔
	 */
	private void sendMessage(final QyxMsg qyxMsg, final byte[] bytes, final String at_content) {
		// cust_type is copied onto every outgoing message before the helper fills in the rest.
		qyxMsg.cust_type = cust_type;
		send.setEnabled(true);
		messageListHelper.getSendMsgObject(qyxMsg, chat_id, chatType, to_name,
				new MessageListHelper.ISendMsgObject() {
			@Override
			public void onSendMsgObject(QyxMsg qyxMsg, boolean is_send) {
				qyxMsg.from_cust_name = from_cust_name;
				// is_send false means the message still needs its attachment uploaded, so it goes
				// to uploadMsg and is sent from the upload callback.
				if (!is_send) {
					uploadMsg(qyxMsg, bytes);
				} else {
					application.sendMessage(qyxMsg, at_content);
				}
				// The row is added right away for both paths, so the user sees it before upload or
				// delivery finishes.
				QyxMsgView message = new QyxMsgView();
				message.msg = qyxMsg;
				messageAdapter.addMessage(message);

				scrollToEnd();

				// An attachment is collected once its upload has given it a file id.
				if (is_send) {
					collect(chat_id, qyxMsg);
				}
			}
		});
	}

	private void collect(String chat_id, QyxMsg mQyxMsg) {
		// Only text keeps its content and only pictures get a download url; other categories are
		// recorded with both empty.
		String content = "";
		String pic_url = "";
		if (mQyxMsg.category == 1) {
			content = mQyxMsg.content;
		} else if (mQyxMsg.category == 2) {
			// The url is built from file_id and file_hash, so it is empty of meaning until an
			// upload has filled them.
			pic_url = StringUtils.encodeParams(APIConfiguration.getFileDownloadPath(mQyxMsg.file_id, mQyxMsg.file_hash));
		}

		mCollectHandle.addCollectNew(0, chat_id, mQyxMsg.file_id, mQyxMsg.file_hash, 103,
				new StringBuilder(String.valueOf(mQyxMsg.from_cust_id)).toString(), mQyxMsg.from_cust_name,
				mQyxMsg.from_cust_name, content, "", pic_url, 0, null, mQyxMsg.category);

	}

	private void uploadMsg(final QyxMsg qyxMsg, final byte[] bytes) {
		// The message is stored first so it has a database _id, then the chat-list preview is
		// saved using the category's type name as content.
		qyxMsg._id = msgManager.insertMsg(qyxMsg);
		TopMsgDBManagement mDbManagement = new TopMsgDBManagement();
		String content = QYXApplication.GetMsgContentTypeName(qyxMsg.category);
		qyxMsg.content = content;
		// qyxMsg2 is the same object, so from_cust_name is set to the peer name here and set back
		// to from_cust_name in the callback.
		QyxMsg qyxMsg2 = qyxMsg;
		qyxMsg2.from_cust_name = to_name;
		mDbManagement.saveOrupdateTopMsg(qyxMsg2, true);

		// Upload runs through MessageListHelper; the callback fills in file details and then
		// always sends the message to the application.
		messageListHelper.UploadMessageAttachment(this, qyxMsg, chat_id, new OnAttachedListener() {
			@Override
			public void onAttached(SendFileResult sendResult, boolean isFailed) {
				qyxMsg.from_cust_name = from_cust_name;
				if (sendResult != null) {
					if (sendResult.getStatus() != 0) {
						QYXApplication.showToast(sendResult.getMsg());
					}
				}

				if (!isFailed) {
					// Categories 2, 4 and 6 are the ones this screen sends with attachment bytes
					// (picture, voice, file), so they copy file id, hash and formatted size from
					// the result.
					if (qyxMsg.category == 2 || qyxMsg.category == 4 || qyxMsg.category == 6) {
						qyxMsg.file_id = sendResult.getFileId();
						qyxMsg.file_hash = sendResult.getFileHash();
						qyxMsg.file_size = getFileSize(sendResult.getFileSize());
					}
					collect(chat_id, qyxMsg);
				} else {
					// A failed upload marks the row "n", but the message is still passed to
					// application.sendMessage below.
					qyxMsg.send_status = "n";
					messageAdapter.updateListViewSendStatus(qyxMsg.msg_no, qyxMsg.send_status);
				}
				application.sendMessage(qyxMsg, "");
			}
		});
	}

	public String getFileSize(String fileSize) {
		// Formats a byte count: above 1048576 in M, above 1024 in Kb, else Byte, with up to two
		// decimals; e.g. "3145728" gives "3 M", "1536" gives "1.5 Kb", "512" gives "512 Byte".
		DecimalFormat df = new DecimalFormat("#.##");
		String strFileSize = "";
		if (TextUtils.isEmpty(fileSize)) {
			strFileSize = "";
		} else {
			try {
				double size = Double.valueOf(fileSize);
				// The limit 1024*2*512 equals 1048576, i.e. 1 MiB; non-numeric input is caught and
				// gives "".
				if (size > 1024 * 2 * 512) {
					strFileSize = new StringBuilder(String.valueOf(df.format(size / (1024 * 2 * 512)))).append(" M")
							.toString();
				} else if (size > 1024) {
					strFileSize = new StringBuilder(String.valueOf(df.format(size / 1024))).append(" Kb").toString();
				} else {
					strFileSize = new StringBuilder(String.valueOf(df.format(size))).append(" Byte").toString();
				}
			} catch (Exception e) {
			}
		}
		return strFileSize;
	}

	/**
	 * 消息转发
	 * 
	 * @param message
	 */
	public void startForwardMessagePickFriend(QyxMsg message) {
		// Forwarding goes through PickTalkActivity, which receives the message under the same
		// "forwardMsg" key that initData reads.
		Bundle bundle = new Bundle();
		bundle.putParcelable("forwardMsg", message);
		Utils.startActivity(this, PickTalkActivity.class, bundle);
	}

	private void sendRecordAudio(String recoderPath) {
		// Bytes come from the shared recorder file, and a copy named by time is kept as the
		// message's local file so the next recording does not overwrite it.
		File file = new File(recoderPath);
		byte[] bytes = null;
		try {
			bytes = Utils.getBytesFromFile(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
		File file2 = fileUtils.getFileByTime("amr");
		Utils.copyFile(recoderPath, file2.getAbsolutePath());
		QyxMsg qyxMsg = new QyxMsg();
		qyxMsg.category = 4;
		qyxMsg.file_path = file2.getAbsolutePath();
		// Duration is capped at 60 seconds to match the recorder's 60000 ms limit.
		if (timeTrad > 60)
			timeTrad = 60;
		qyxMsg.durationTime = (int) timeTrad;
		sendMessage(qyxMsg, bytes, "");
		sendAudioButton.setEnabled(true);

	}

	/**
	 * Shared by the emoji button and the more button; each toggles between its panel and the
	 * keyboard, sleeping 200 ms so the keyboard change settles before the layout switches.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Emoji button: with the more panel open it switches to emojis; with emojis open it
			// brings the keyboard back; with nothing open it hides the keyboard and opens emojis.
			if (v == showEmojiPanel) {
				// 切换到上次选择的表情或GIF
				switchEmojiGif(lastSelectedEmojiType);
				// 如果Layout布局显示
				if (actionView.getVisibility() == View.VISIBLE) {
					// 如果更多布局显示
					if (actions.getVisibility() == View.VISIBLE) {
						actions.setVisibility(View.GONE);
						emojis.setVisibility(View.VISIBLE);
						showEmojiPanel.setBackgroundResource(R.drawable.ic_emoji_selector);
					} else {
						// 显示键盘
						showSoftKeyboard();
						// 显示键盘需要一定的时间，所以延迟一定的时间再改变底部界面的视图
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						setActionViewDisplay(1);
						showEmojiPanel.setBackgroundResource(R.drawable.emoji);
					}
				} else {
					// 隐藏键盘
					hideSoftKeyboard();
					// 键盘隐藏需要一定的时间，所以延迟一定的时间再改变底部界面的视图
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 显示底部布局
					setActionViewDisplay(2);
					// 接着显示表情布局
					showBottomView(0);
					// 滚动到最后
					scrollToEnd();
				}
			} else if (v == addMoreBtn) {
				// More button: always returns to text mode, then toggles between keyboard and more
				// panel, or switches from emojis to the more panel.
				emojis.setVisibility(View.GONE);
				audioSwitchButton.setImageResource(R.drawable.talk_detail_audio_btn);
				sendEdit.setFocusable(true);
				sendEdit.setFocusableInTouchMode(true);
				sendEdit.requestFocus();
				// With the panel open and the more grid showing, the keyboard replaces it; with
				// emojis showing, the grid replaces them.
				if (actionView.getVisibility() == View.VISIBLE) {
					if (actions.getVisibility() == View.VISIBLE) {
						// 显示键盘
						showSoftKeyboard();
						// 显示键盘需要一定的时间，所以延迟一定的时间再改变底部界面的视图
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						setActionViewDisplay(1);
						actions.setVisibility(View.GONE);
					} else {
						switchEmojiGif(-1);
						showBottomView(1);
					}
				} else {

					// 隐藏键盘
					hideSoftKeyboard();
					// 键盘隐藏需要一定的时间，所以延迟一定的时间再改变底部界面的视图
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// 显示底部布局
					setActionViewDisplay(2);
					// 接着显示更多布局
					showBottomView(1);
					// 滚动到最后
					scrollToEnd();
				}
			}
		}
	};

	/**
	 * ViewPaper 切换界面时,底部显示所在小圆点位置
	 * 
	 * @param selectedPosition
	 *            被选中的位置
	 * @return void
	 **/
	private void showIndexMark(int selectedPosition, int type) {
		// Types 1 to 3 are GIF sets; landing on page 0 of a GIF type builds a new GifAdapter for
		// that type before its pages are counted.
		if (type != 0 && selectedPosition == 0) {
			initGifAdapter(type);
		}
		int size = 0;
		switch (type) {
		case 0:
			size = emojiAdapter.getCount();
			break;
		case 1:
			size = mGifAdapter.getCount();
			break;
		case 2:
			size = mGifAdapter.getCount();
			break;
		case 3:
			size = mGifAdapter.getCount();
			break;
		default:
			break;
		}
		// 显示滑动指示器 圆点
		indexGroup.removeAllViews();
		// One dot per page is drawn, with the selected page using the highlighted drawable.
		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;

			if (selectedPosition == i) {
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point);
			}
			image.setLayoutParams(lp);
			indexGroup.addView(image);
		}
	}

	/**
	 * 根据消息的发送状态更新界面
	 * 
	 * @param msgNo
	 * @param status_code
	 */
	private void updateMsgStatus(String msgNo, int status_code) {
		// Only 200 counts as sent; every other code marks the row failed, and 403 and 404 add
		// their own toasts.
		String send_status = "";
		if (status_code == 200) {
			send_status = "y";
		} else {
			send_status = "n";
		}

		messageAdapter.updateListViewSendStatus(msgNo, send_status);
		if (status_code == 403) {
			QYXApplication.showToast(getResources().getString(R.string.chat_tip_no_friend));
		} else if (status_code == 404) {
			QYXApplication.showToast(getResources().getString(R.string.chat_tip_not_in_group));
		}
	}

	/**
	 * 获取聊天相关信息
	 */
	private void getInfo() {
		// Works out the title and sender name: for single chats from remark names and the friend
		// table, for groups from the group and member tables.
		if (chatType == 1) {// 个人聊天
			// Chatting with oneself uses the user's own name as the title.
			if (chat_id.equals(QYXApplication.getCustId())) {
				to_name = QYXApplication.config.getUserName();
			} else {
				FriendEntity entity = FriendDB.getFriend(chat_id);
				// A remark name from config comes first, then the friend row's remark, then its
				// nickname; if none is found to_name keeps its earlier value.
				String name = QYXApplication.config.getFriendsRemarkName(chat_id);
				if (!TextUtils.isEmpty(name)) {
					to_name = name;
				} else {
					if (entity != null && !TextUtils.isEmpty(entity.cust_id)) {
						name = entity.remarks_name;
						if (TextUtils.isEmpty(name)) {
							to_name = entity.nick_name;
						} else {
							to_name = name;
						}
					}
				}
			}
			from_cust_name = QYXApplication.config.getUserName();
		} else if (chatType == 2) {// 群聊
			GroupTalkEntity groupTalk;
			// chat_id must parse as a long here; a group missing from the database leaves the
			// title and admin flag unchanged.
			groupTalk = groupTalkDbManager.getSingleCircle(Long.valueOf(chat_id));
			GroupMemberEntity mGroupMemberEntity = mGroupMemberManager.getSingleParticipant(chat_id,
					QYXApplication.getCustId());
			if (mGroupMemberEntity != null && !TextUtils.isEmpty(mGroupMemberEntity.nick_name)) {
				from_cust_name = mGroupMemberEntity.nick_name;
			} else {
				from_cust_name = QYXApplication.config.getUserName();
			}
			if (groupTalk != null) {
				is_show_group_member_name = groupTalk.is_show_member_name;
				is_group_admin = groupTalk.is_admin;
				to_name = groupTalk.group_name;// 显示群名称
				has_count = groupTalk.has_count;
				// chat_id is rewritten from the stored group_id, so later queries use the
				// database's id form.
				chat_id = new StringBuilder(String.valueOf(groupTalk.group_id)).toString();
				// 对群聊重命名，若命名则显示命名内容，若未命名，则显示群聊成员个数
				if (TextUtils.isEmpty(to_name)) {
					to_name = MessageFormat.format(group_talk_member, groupTalk.has_count);// 显示群聊成员个数
				}
				// Admins see the join-request button whenever pending requests exist.
				if (is_group_admin == 1) {
					if (groupTalk.request_count > 0) {
						hasNewFriendButton.setVisibility(View.VISIBLE);
					}
				}

			}
		}
	}

	/**
	 * 跳转到listView最后
	 */
	private void scrollToEnd() {
		// Scrolling to the end counts as caught up, so the history flag and the unread badge are
		// cleared.
		is_get_history = false;

		unread_msg.setText("");
		unread_msg.setVisibility(View.GONE);
		final int len = messageAdapter.getCount();
		if (len > 0) {
			// The header sits at position 0, so position len is the last message; the 300 ms delay
			// lets the list lay out new rows first.
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(len);
				}
			}, 300);
		}
	}

	@Override
	protected void onPause() {
		if (messageAdapter != null) {
			// 当退出界面及切换后台的时候要停掉播放
			messageAdapter.stopPlayRecord();
		}

		// During a call or ringing, playback stops and any recording in progress is ended through
		// sendAudio, which sends it only if the finger was inside and the clip is long enough.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// 判断是否有通话状态
		if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
				|| tm.getCallState() == TelephonyManager.CALL_STATE_RINGING) {
			messageAdapter.stopPlayRecord();
			sendAudioButton.setEnabled(false);
			if (recording) {
				sendAudio(QYXApplication.config.getRecorderPath());
			} else {
				sendAudioButton.setEnabled(true);
			}
		}
		// Leaving the screen clears this chat's entry in the top-list store and marks no page as
		// current.
		topListMsgManager.clearByMsg(Long.valueOf(chat_id), chatType);
		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_NULL);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// 如果Layout布局显示则隐藏，不退出。按一次退出
		if (actionView.getVisibility() == View.VISIBLE) {
			// 隐藏表情和更多界面
			setActionViewDisplay(1);
			// Back first closes an open bottom panel; only a second back with no panel finishes
			// the activity.
			switchEmojiGif(-1);
			showEmojiPanel.setBackgroundResource(R.drawable.emoji);
		} else {
			finish();
			super.onBackPressed();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs on every key press, not only back: empty text deletes an existing draft, and any
		// other text, spaces included, is saved as the draft.
		boolean is_exist = databaseManager.searchChatId(chat_id);
		if (sendEdit.getText().toString() == null || sendEdit.getText().toString().length() == 0) {
			// 若草稿内容为空，并且之前已经存在草稿内容，则删除草稿数据
			if (is_exist) {
				QYXApplication.IS_REFRESH_TOP_MSG = true;
				databaseManager.delete(chat_id);
			}
		} else {
			// 存在草稿
			String saveData = sendEdit.getText().toString();
			if (is_exist) {// 如果草稿已经存在，则更新草稿内容
				QYXApplication.IS_REFRESH_TOP_MSG = true;
				databaseManager.updateSQLite(chat_id, saveData);
			} else {
				QYXApplication.IS_REFRESH_TOP_MSG = true;
				DraftEntity talkData = new DraftEntity();
				talkData.setChat_id(chat_id);
				talkData.setMsg_content(saveData);
				databaseManager.insertExecutedOrder(talkData);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Group title and count are reloaded on each resume, since members may have changed on
		// other screens.
		if (chatType == 2) {
			getInfo();
			titleTextView.setText(new StringBuilder(String.valueOf(to_name)).append("(").append(has_count).append(")")
					.toString());
		}
		// Records the open chat id and, below, the current page for code outside this screen.
		ShareData.getInstance().setChatId(chat_id);
		// The receiver is registered once and kept across pause and resume; onDestroy unregisters
		// it.
		if (msgReceiver == null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BroadcastAction.ACTION_MSG_RECIVE);
			intentFilter.addAction(BroadcastAction.CLEAR_MSG_ACTION);
			// 更新语音消息
			intentFilter.addAction(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS);
			intentFilter.addAction(BroadcastAction.ACTION_MSG_SEND_STAUTS);
			intentFilter.addAction(BroadcastAction.ACTION_WITHDRAW_MSG);
			intentFilter.addAction(BroadcastAction.ACTION_MESSAGE_AT);
			intentFilter.addAction(BroadcastAction.REFRESH_TALK_LIST_ACTION);
			intentFilter.addAction(BroadcastAction.REFRESH_TALK_RESOURCE_ACTION);
			intentFilter.addAction(BroadcastAction.ACTION_REFRESH_GROUP_OR_FRIEND);
			msgReceiver = new MsgReceiver();
			QYXApplication.registerPrivateReceiver(this, msgReceiver, intentFilter);
		}

		ShareData.getInstance().setCurPage(QYXApplication.PAGE.PAGE_TALK_DETAIL);
	}

	/**
	 * 从数据库加载一页历史消息，并保持当前的可见位置
	 */
	private void getDBmsgAndRefresh() {
		// The query offset counts loaded rows without the adapter's time_msg_count, which each
		// page adds to, so it matches rows read from the database.
		int offset = messageAdapter.getCount() - messageAdapter.time_msg_count;
		final int firstVisPos = listView.getFirstVisiblePosition();
		View firstVisView;
		// With rows already loaded the second visible child is used as the anchor; its top is
		// saved so the view does not jump when rows are prepended.
		if (offset == 0) {
			firstVisView = listView.getChildAt(0);
		} else {
			firstVisView = listView.getChildAt(1);
		}
		final int top = firstVisView != null ? firstVisView.getTop() : 0;
		// Layout is blocked while rows are prepended and unblocked in the posted runnable once the
		// position is restored.
		listView.setBlockLayoutChildren(true);
		// Group chats query by group id; single chats query by the pair of this user's id and
		// chat_id.
		if (chatType == 2) {
			mPageData = msgManager.queryMsg(pageSize, offset, 0L, 0L, Long.valueOf(chat_id));
		} else if (chatType == 1) {
			mPageData = msgManager.queryMsg(pageSize, offset, Long.valueOf(QYXApplication.getCustId()),
					Long.valueOf(chat_id), 0L);
		}
		// time_msg_count grows by the page's own count on every load, keeping the next offset
		// right.
		if (mPageData != null) {
			messageAdapter.time_msg_count += mPageData.time_msg_count;
			qyxMsgsArrayList = mPageData.getList();
		}
		final int itemsAddedBeforeFirstVisible = qyxMsgsArrayList.size();
		// A short page means the start of the history is reached, so pull-to-load is turned off.
		if (itemsAddedBeforeFirstVisible < pageSize) {
			freshable = false;
		}
		// New rows go in front of the existing ones, which shifts the old first visible row down
		// by their count.
		messageAdapter.prependMessage(qyxMsgsArrayList);
		listView.post(new Runnable() {
			@Override
			public void run() {
				// Restores the old row: e.g. first visible 0 and 10 rows added gives position 11
				// at the same pixel top, the +1 covering the header row.
				listView.setSelectionFromTop(firstVisPos + itemsAddedBeforeFirstVisible + 1, top);
				listView.setBlockLayoutChildren(false);
				is_freshing = false;
				is_show_pb(false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Stops playback and calls the adapter's changeAudioMode before the activity goes away.
		if (messageAdapter != null) {
			messageAdapter.stopPlayRecord();
			messageAdapter.changeAudioMode();
		}
		QYXApplication.getInstance().removeActivity(this);
		if (msgReceiver != null) {
			unregisterReceiver(msgReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must run first so initData reads the new chat's extras.
		setIntent(intent);
		initData();
	}

	/**
	 * 设置点击表情或者gif的样式
	 * 
	 * @param index
	 */
	private void setEmoji(int index) {
		// Shows the chosen pager, then resets its dots to page 0 and swaps the highlight between
		// the two tab buttons.
		switchEmojiGif(index);
		switch (index) {
		case SELECTED_EMOJI:
			showIndexMark(0, 0);
			showEmojis.setTextColor(getResources().getColor(R.color.the_main_color_selected));
			showEmojis.setBackgroundColor(getResources().getColor(R.color.selected_bg));
			showGifs.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			showGifs.setTextColor(getResources().getColor(R.color.default_text));
			break;
		case SELECTED_YUTUMEI:
			showIndexMark(0, 1);
			showGifs.setBackgroundColor(getResources().getColor(R.color.selected_bg));
			showGifs.setTextColor(getResources().getColor(R.color.the_main_color_selected));
			showEmojis.setTextColor(getResources().getColor(R.color.default_text));
			showEmojis.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			break;
		default:
			break;
		}
	}

	private void initGifAdapter(final int type) {
		// A chosen GIF is sent as category 16 with a name taken from its resource entry name; a
		// blank name sends nothing.
		mGifAdapter = new GifAdapter(this, type, new OnBuildInViewGifSelected() {
			@Override
			public void onGifSelected(ViewGif mViewGif) {
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.category = 16;
				String entryname = getResources().getResourceEntryName(mViewGif.resourceId);
				String name = MessageListHelper.getGifName(entryname);
				if (!TextUtils.isEmpty(name)) {
					mQyxMsg.content = name;
					sendMessage(mQyxMsg, null, "");
				}
			}
		});

		gifPager.setAdapter(mGifAdapter);
		// Page changes redraw the dots for this GIF type, and page 0 also rebuilds the adapter
		// through showIndexMark.
		gifPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				showIndexMark(index, type);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * 初始化更多操作布局
	 */
	private void initMoreAdapter() {
		// Items: 1 camera, 2 album (up to 9 photos), 3 location, 4 files, 5 contact card, 6 red
		// envelope, 8 link share; their results return to onActivityResult.
		moreAdapter = new MoreAdapter(chatType, this, new IMoreOnClickListener() {
			@Override
			public void onMoreClick(int count) {
				if (count == 1) {
					size.clear();
					Intent getImageByCamera = new Intent(MessageListActivity.this, CameraActivity.class);
					// The camera screen gets two output sizes, a 240x240 one with the ".small"
					// suffix and a 720x720 one.
					size.add(new ImageSize(240, 240, ".small"));
					size.add(new ImageSize(720, 720, ""));
					Bundle bundle = new Bundle();
					bundle.putSerializable("size", size);
					getImageByCamera.putExtras(bundle);
					startActivityForResult(getImageByCamera, 110);
				} else if (count == 2) {
					Intent getImage = new Intent(MessageListActivity.this, PhotoActivity.class);
					getImage.putExtra("max_select_count", 9);
					startActivityForResult(getImage, 111);
				} else if (count == 3) {
					startActivityForResult(new Intent(MessageListActivity.this, LocationReportActivity.class), 112);
				} else if (count == 4) {
					// Single chats go straight to the user's own files; group chats first ask
					// whether to pick from the group's files (is_collect 1) or the user's own
					// (is_collect 0).
					if (chatType == 1) {
						Intent intent1 = new Intent(MessageListActivity.this, CollectActivity.class);
						intent1.putExtra("is_collect", 0);
						intent1.putExtra("chat_id", chat_id);
						intent1.putExtra("chatType", chatType);
						intent1.putExtra("is_chatting", true);
						startActivityForResult(intent1, 106);
					} else {
						BottomDialog.showBottomDialog(
								MessageListActivity.this,
								getResources().getString(R.string.group_files),
								getResources().getString(R.string.myfile),
								getResources().getString(R.string.cancel),
								-1,
								new IOnBottomDialogListener() {

									@Override
									public void onClicked() {
										Intent intent1 = new Intent(MessageListActivity.this, CollectActivity.class);
										intent1.putExtra("is_collect", 1);
										intent1.putExtra("chat_id", chat_id);
										intent1.putExtra("chatType", chatType);
										intent1.putExtra("is_chatting", false);
										startActivityForResult(intent1, 106);
									}
								}, new IOnBottomDialogListener() {
									@Override
									public void onClicked() {
										Intent intent1 = new Intent(MessageListActivity.this, CollectActivity.class);
										intent1.putExtra("is_collect", 0);
										intent1.putExtra("chat_id", chat_id);
										intent1.putExtra("chatType", chatType);
										intent1.putExtra("is_chatting", true);
										startActivityForResult(intent1, 106);
									}
								});
					}
				} else if (count == 5) {// 名片
					Intent intent1 = new Intent();
					intent1.setClass(MessageListActivity.this, ChooseContactsActivity.class);
					intent1.putExtra("isChooseCrad", true);
					startActivityForResult(intent1, 107);

				} else if (count == 6) {// 发送红包
					// Red envelopes use the personal screen with the peer id for single chats,
					// otherwise the group screen with the member count.
					if (chatType == 1) {
						Intent intent1 = new Intent(MessageListActivity.this, SendPersonalRedActivity.class);
						intent1.putExtra("to_cust_id", chat_id);
						startActivity(intent1);
					} else {
						Intent intent1 = new Intent(MessageListActivity.this, SendGroupRedActivity.class);
						intent1.putExtra("chat_id", chat_id);
						intent1.putExtra("has_count", has_count);
						startActivity(intent1);
					}
				} else if (count == 8) {// 分享

					Intent intent1 = new Intent();
					intent1.setClass(MessageListActivity.this, SendLianJieActivity.class);
					intent1.putExtra("chat_id", chat_id);
					intent1.putExtra("chatType", chatType);
					// tcustid is looked up in the friend table by chat_id and read without a null
					// check, so the id must belong to a stored friend.
					FriendEntity entity = FriendDB.getFriend(chat_id);
					String tcustid = entity.cust_id;
					intent1.putExtra("tcustid", tcustid);
					startActivityForResult(intent1, 113);

				}
			}
		});
		moreViewPager.setAdapter(moreAdapter);
		moreViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				showMoreIndexMark(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		showMoreIndexMark(0);
	}

	/**
	 * ViewPaper 切换界面时,底部显示所在小圆点位置
	 * 
	 * @param selectedPosition
	 *            被选中的位置
	 * @return void
	 **/
	private void showMoreIndexMark(int selectedPosition) {
		// 显示滑动指示器 圆点
		moreIndexGroup.removeAllViews();
		// One dot per page of the more panel; with fewer than two pages the indicator is hidden.
		int size = moreAdapter.getCount();
		for (int i = 0; i < size; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;

			if (selectedPosition == i) {
				image.setImageResource(R.drawable.point_selected);
			} else {
				image.setImageResource(R.drawable.point);
			}
			image.setLayoutParams(lp);
			moreIndexGroup.addView(image);
		}
		if (moreIndexGroup.getChildCount() < 2) {
			moreIndexGroup.setVisibility(View.GONE);// 只有一页不显示thumb
		}
	}

	private void showSendCradDailog(final FriendEntity friendEntity) {
		// Asks the user to confirm, showing the contact's nickname in the message.
		DialogUtility.showDialog(this,
				MessageFormat.format(getResources().getString(R.string.send_user_crad), friendEntity.nick_name),
				R.string.sure, R.string.cancel, true, new IOnBottomDialogListener() {

					@Override
					public void onClicked() {
						QyxMsg mQyxMsg = new QyxMsg();
						// The card carries the contact's nickname and id as category 31 with card
						// type 1.
						mQyxMsg.business_crad_type = 1;
						mQyxMsg.category = 31;
						mQyxMsg.business_crad_name = friendEntity.nick_name;
						mQyxMsg.business_crad_id = friendEntity.cust_id;
						sendMessage(mQyxMsg, null, "");
					}
				});
	}

	/* class sendImage */
	private class sendPicAsyncTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Loads, compresses and saves one picture off the main thread, then sends it from
		 * onPostExecute on the main thread.
		 */
		private String picPath;
		private String big_pic_filename;
		private Bitmap compressBitmap = null;
		private byte[] bytes = null;

		private sendPicAsyncTask(String _picPath) {
			this.picPath = _picPath;
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// The saved file name is the MD5 of the source path, so sending the same source again
			// writes to the same file.
			big_pic_filename = fileUtils.getAlbumDir() + "/" + Utils.md5(this.picPath) + ".jpg";
			// Compression is bounded by 480x800, and the JPEG is written at quality 90 with its
			// bytes returned for upload.
			compressBitmap = ImageUtil.CompressImageNew(this.picPath, 480, 800);// 压缩图片
			bytes = fileUtils.compressPicAndSaveReturnBytes(compressBitmap, big_pic_filename,
					Bitmap.CompressFormat.JPEG, 90);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Null bytes mean saving failed and nothing is sent; otherwise the width and height
			// come from the compressed bitmap.
			if (bytes != null) {
				QyxMsg mQyxMsg = new QyxMsg();
				mQyxMsg.category = 2;
				mQyxMsg.file_path = big_pic_filename;
				mQyxMsg.pic_width = new StringBuilder(String.valueOf(compressBitmap.getWidth())).toString();
				mQyxMsg.pic_height = new StringBuilder(String.valueOf(compressBitmap.getHeight())).toString();
				sendMessage(mQyxMsg, bytes, "");
			}
		}
	}/* sendImage end */

	private ResizeLayout.OnResizeListener resizeListener = new ResizeLayout.OnResizeListener() {

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// The first layout pass has old sizes of zero and is ignored.
			if (oldw == 0 || oldh == 0) {
				return;
			}
			// A shrinking height is read as the keyboard opening; growth only scrolls to the end.
			if (h < oldh) {// 软键盘显示的时候的处理
				// Height is the shrink amount with a 240dp floor, e.g. 1800 to 1000 px gives 800
				// px, kept if 240dp is smaller on that screen.
				keyboardHeight = oldh - h;
				// 高度至少为240dp
				keyboardHeight = Math.max(Utils.dip2px(MessageListActivity.this, 240), keyboardHeight);
				// 设置聊天界面中表情界面和菜单界面的高度
				setFaceActionViewHeight();
			}
			scrollToEnd();
		}
	};

	/**
	 * Carries a message number and its send status code from the receiver to myHandler as what 5.
	 */
	private class SendStatusCls {
		private String msg_no;
		private int status_code;
	}

	/**
	 * 消息Receiver
	 */
	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Every received message is answered with a message of type "9" carrying its msg_no,
			// addressed to the sender in single chats or to the group.
			if (action.equals(BroadcastAction.ACTION_MSG_RECIVE)) {
				QyxMsg message = (QyxMsg) intent.getExtras().getParcelable("message");
				QyxMsg qyxMsg = new QyxMsg();
				qyxMsg.msg_no = message.msg_no;
				qyxMsg.msg_type = "9";
				if (message.chat_type == 1) {
					qyxMsg.to_cust_id = message.from_cust_id;
				} else if (message.chat_type == 2) {
					qyxMsg.chat_id = message.chat_id;
				}
				qyxMsg.from_cust_id = Long.parseLong(QYXApplication.getCustId());
				application.sendMessage(qyxMsg, "");
				// Messages with category 0 are answered but not shown.
				if (message.category != 0) {
					android.os.Message m = myHandler.obtainMessage();
					m.obj = message;
					m.what = 3;
					myHandler.sendMessage(m);
				}
				// 有人加入或退出群聊时刷新群名和人数
				if (chatType == 2 && (message.content.endsWith("加入群聊")
						|| message.content.endsWith("已退出该群"))) {
					getInfo();
					titleTextView.setText(new StringBuilder(String.valueOf(to_name)).append("(").append(has_count)
							.append(")").toString());
				}
			} else if (action.equals(BroadcastAction.ACTION_MSG_SEND_STAUTS)) {
				String msg_no = intent.getStringExtra("msg_no");
				int status_code = intent.getIntExtra("status_code", 0);
				// A status code of 0 (also the default when the extra is missing) shows a
				// no-network toast before the row is marked failed.
				if (status_code == 0) {
					QYXApplication.showToast(getResources().getString(R.string.no_network));
				}
				SendStatusCls mSendStatus = new SendStatusCls();
				mSendStatus.msg_no = msg_no;
				mSendStatus.status_code = status_code;
				android.os.Message m = myHandler.obtainMessage();
				m.obj = mSendStatus;
				m.what = 5;
				myHandler.sendMessage(m);
			} else if (action.equals(BroadcastAction.CLEAR_MSG_ACTION)) {
				// Clearing the chat is handled on myHandler as what 7.
				android.os.Message msg = myHandler.obtainMessage();
				msg.what = 7;
				myHandler.sendMessage(msg);
			} else if (action.equals(BroadcastAction.UPDATE_DOWNLAOD_FILE_STAUS)) {// 文件下载完成后更新路径
				// A finished download passes the updated message to myHandler as what 11.
				QyxMsg message = (QyxMsg) intent.getExtras().get("msg");
				android.os.Message m = myHandler.obtainMessage();
				m.what = 11;
				m.obj = message;
				myHandler.sendMessage(m);
			} else if (action.equals(BroadcastAction.ACTION_WITHDRAW_MSG)) {
				// Playback is stopped before the withdrawn message is changed in the adapter.
				if (messageAdapter != null) {
					// 消息被撤回时要停掉播放
					messageAdapter.stopPlayRecord();
				}
				String msg_no = intent.getStringExtra("msg_no");
				if (messageAdapter != null) {
					messageAdapter.otherWithdrawMsg(msg_no);
				}
			} else if (action.equals(BroadcastAction.ACTION_MESSAGE_AT)) {
				// Appends "@name " to the composer text and moves the caret to its end.
				String cust_name = intent.getStringExtra("cust_name");
				String result = new StringBuilder(String.valueOf(sendEdit.getText().toString())).append("@")
						.append(cust_name).append(" ").toString();
				sendEdit.setText(result);
				sendEdit.setSelection(sendEdit.getText().toString().length());
				sendEdit.requestFocus();
			} else if (action.equals(BroadcastAction.REFRESH_TALK_LIST_ACTION)) {
				if (messageAdapter != null)
					messageAdapter.notifyDataSetChanged();
			} else if (action.equals(BroadcastAction.REFRESH_TALK_RESOURCE_ACTION)) {
				// Reloads the whole chat through initData, but only after the adapter exists.
				if (messageAdapter != null)
					initData();
			} else if (action.equals(BroadcastAction.ACTION_REFRESH_GROUP_OR_FRIEND)) {
				// Uses the new name from the extra; for single chats with no name given, the
				// friend's nickname is read from the friend table.
				String name = intent.getStringExtra("change_name");
				// 修改昵称时要获取名称
				if (chatType == 1 && TextUtils.isEmpty(name)) {
					FriendEntity entity = FriendDB.getFriend(chat_id);
					name = entity.nick_name;
				}
				titleTextView.setText(name);
			}
		}
	}

	private void showForwardDialog() {
		// Confirming forwards the stored message as a new one in this chat.
		DialogUtility.showDialog(this, R.string.confirm_to_send_in_this_group, R.string.sure, R.string.cancel, true,
				new IOnBottomDialogListener() {
					@Override
					public void onClicked() {
						byte[] file_bytes = null;
						QyxMsg mQyxMsg = new QyxMsg();
						// The new QyxMsg is dropped and forwardMessage itself is changed: its _id
						// is cleared, send status emptied and time set in seconds.
						mQyxMsg = forwardMessage;
						mQyxMsg._id = 0;
						mQyxMsg.send_status = "";
						// A message with a local file but no uploaded id or hash has its bytes
						// read so that sendMessage can upload them again.
						mQyxMsg.msg_time = DateUtils.getCurrentMills() / 1000;
						// 文件未上传过时，从本地读取内容再发送
						if ((TextUtils.isEmpty(mQyxMsg.file_hash) || TextUtils.isEmpty(mQyxMsg.file_id))
								&& !TextUtils.isEmpty(mQyxMsg.file_path)) {
							File file = new File(mQyxMsg.file_path);
							try {
								file_bytes = Utils.getBytesFromFile(file);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						sendMessage(mQyxMsg, file_bytes, "");
					}
				});
	}
}
