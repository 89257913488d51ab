/*
 * Shows a pull-to-refresh feed of posts (DynamicEntity) loaded page by page through DynamicHandle,
 * under a header with shortcut entries and an unread banner. From the feed the user can like,
 * comment, reply, delete posts and replies, view pictures, and send or view rewards. onCreateView
 * inflates the root once and runs initView, initListener, initData and getDynamic; onResume
 * registers a broadcast receiver that onDestroy removes. Network callbacks post messages to the
 * handler field, which replaces or appends the adapter's list, adds replies and removes deleted
 * rows. Row controls carry their DynamicBaseViewHolder as a tag, and the fragment copies the
 * chosen row into shared fields (dynamic, doDynamicPos, doHolder, replyLayout, is_restore,
 * source_cust_id) before showPop opens the single reply bar, so a send in onClick goes to the last
 * row captured.
 */
package com.evratra.xunmaiim.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView.RecyclerListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.alvotor.ui.CircleImageView;
import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.common.TextUtil;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.umeng.analytics.MobclickAgent;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.ImageDownloadTask;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder.DynamicBaseViewHolder;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder.DynamicMultiImageViewHodler;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder.DynamicOneImageViewHodler;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder.DynamicSignleTextViewHodler;
import com.evratra.xunmaiim.activity.dynamic.DynamicEntity;
import com.evratra.xunmaiim.activity.dynamic.DynamicHandle;
import com.evratra.xunmaiim.activity.dynamic.DynamicHandle.IRewardQueryListener;
import com.evratra.xunmaiim.activity.dynamic.DynamicHistoryActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicHomeActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicReplyHandler;
import com.evratra.xunmaiim.activity.dynamic.DynamicReplyHandler.ITextLinkListener;
import com.evratra.xunmaiim.activity.dynamic.FileMessage;
import com.evratra.xunmaiim.activity.dynamic.PersonalDynamicActivity;
import com.evratra.xunmaiim.activity.dynamic.Praise;
import com.evratra.xunmaiim.activity.dynamic.Reply;
import com.evratra.xunmaiim.activity.dynamic.data.RewardData;
import com.evratra.xunmaiim.activity.personl.CommonPagerAdapter;
import com.evratra.xunmaiim.activity.redenvelopes.RedUtils;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.activity.video.YunClassRoomActivity;
import com.evratra.xunmaiim.adapter.emoji.EmojiAdapter;
import com.evratra.xunmaiim.callback.DynamicRewardCallBack;
import com.evratra.xunmaiim.callback.DynamicRewardCallBack.RewardSendCallBack;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.shibie.Link;
import com.evratra.xunmaiim.shibie.LinkBuilder;
import com.evratra.xunmaiim.utilities.OnEmojiSelected;
import com.evratra.xunmaiim.utilities.QyxDateUtils;
import com.evratra.xunmaiim.views.MyViewPager;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.views.flowUtils.FlowTagLayout;
import com.evratra.xunmaiim.views.flowUtils.OnTagSelectListener;
import com.evratra.xunmaiim.views.flowUtils.TagRewardAdapter;
import com.evratra.xunmaiim.widget.MyDialog;
import com.evratra.xunmaiim.widget.SquareListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The HandlerLeak lint warning is silenced for the anonymous Handler in the handler field, which
 * DynamicHandle callbacks and row listeners use to post list and view updates.
 */
@SuppressLint("HandlerLeak")
public class SquareFragment extends Fragment implements OnClickListener, SquareListView.ISquareListViewListener {
	/**
	 * Root view inflated once and kept; later onCreateView calls return this same instance after
	 * detaching it from its previous parent.
	 */
	private View view;
	/**
	 * 广播
	 */

	private updatemsgcountBroadcastReceiver mBroadcastReceiver = null;

	private DynamicAdapterViewHolder mDynamicAdapterViewHolder = new DynamicAdapterViewHolder();

	/**
	 * Built in initView with the activity; it draws the praise line and reply rows, deletes emoji
	 * text and redraws the emoji page dots.
	 */
	private DynamicReplyHandler mReplyHandler = null;
	private DynamicHandle mDynamicHandle = new DynamicHandle();
	private DynamicListAdapter adapter;
	/**
	 * Backing list of the feed. The first adapter is built over this object, and getDynamic points
	 * the field at each non-empty result list; praiseDynamic and rewardDynamic search it by
	 * dynamicid.
	 */
	private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	/**
	 * Page number passed to getDynamicList; onRefresh and request code 2 set it back to 1, and
	 * ADD_DYNAMIC_LIST treats 1 as replace-the-list and any other value as append.
	 */
	private int page = 1;
	private LinearLayout replyLayout;
	private EditText editText;
	private boolean select_emojis = false;
	private EmojiAdapter emojiAdapter;
	private ViewPager emojiPager;
	private LinearLayout indexGroup, emojis;
	protected FileUtils fileUtils = new FileUtils("QuaviVia");
	/**
	 * Adapter position of the row that the latest praise, comment, reply, reward or delete acts
	 * on, without list headers; showPop adds the header count before scrolling, and ADD_REPLY_DATA
	 * reads it to find the entity to extend.
	 */
	private int doDynamicPos = 0;
	private LinearLayout praiseLin;
	private TextView praiseTv;
	private ImageView pic_switch_btn = null;
	/**
	 * Custid of the person being replied to, kept as a string; "0" means a comment on the post
	 * itself. onClick parses it with Integer.valueOf only when is_restore is true.
	 */
	private String source_cust_id;
	/**
	 * Entity targeted by the open reply bar or a pending praise; set from a row's holder or a
	 * reply listener before replyDynamic or praiseDynamic reads it.
	 */
	private DynamicEntity dynamic;
	private DynamicEntity handle_dy;
	private int handle_position;
	/**
	 * True when the next send replies to one person rather than commenting on the post; onClick
	 * clears it together with source_cust_id after sending.
	 */
	private boolean is_restore;
	/**
	 * Holder of the row last acted on, read back from the tapped view's tag; the adapter stores
	 * each row's holder on its action views for this purpose.
	 */
	private DynamicAdapterViewHolder.DynamicBaseViewHolder doHolder;
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	private View dynamic_pop_reply;
	private PopupWindow popReply;
	private View loading;
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
	/**
	 * Blocks a second praise request from the praise text before the first returns: the click sets
	 * it, and every branch of praiseDynamic (offline, success, failure) clears it.
	 */
	private boolean is_praising = false;
	private int is_load_more = 0;// 加载更多标记 0:未处于加载更多状态，1:处于加载更多状态

	private LinearLayout not_read_messages_layout;
	private TextView notReadMessageNoticeTv;
	private MaskImageView last_dynamic_avatar;
	private LinearLayout square_dynamic;
	private LinearLayout square_classroom;
	private LinearLayout square_movie;
	private LinearLayout square_knowledge;
	private SquareListView pullToXListView;
	private View bottom_view;

	/**
	 * Layout params whose height showNotReadDynamicLayout switches between header_height_all and
	 * header_height according to the unread count.
	 */
	private FrameLayout.LayoutParams params;

	private LinearLayout reward_ll;
	private FlowTagLayout flowlayout_reward;

	/**
	 * Latest text reported by the reply box's TextWatcher.
	 */
	private CharSequence temp;// 输入框当前文本
	private int selectionStart;// 光标开始位置
	private int selectionEnd;// 光标结束位置
	private InputMethodManager inputManager;

	private Dialog dialog = null;
	/**
	 * Volley queue created lazily the first time a post from custid "10000" is bound; onDestroy
	 * stops it and drops the reference.
	 */
	private RequestQueue mQueue;

	private HashSet<MaskImageView> mRecycleMaskImageViewHashSet = new HashSet<MaskImageView>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflation and setup run only while view is null, so coming back to this fragment keeps
		// the loaded list and listeners instead of fetching and wiring everything again.
		if (view == null) {
			
			view = inflater.inflate(R.layout.activity_friend_dynamic_square, null);
			initView();
			initListener();
			initData();
			getDynamic();
		}
		// A view can have only one parent, so the cached root is removed from the container it was
		// last attached to; adding a view that still has a parent throws IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	/**
	 * Finds the list, header and shortcut views, then builds the reply bar; initListener
	 * dereferences these fields, so this must run first. On first creation editText is still null
	 * at the top because initPopView assigns it at the end, so the keyboard request is skipped.
	 * initData is called here as well as from onCreateView, and each call attaches a fresh adapter
	 * over dynamics.
	 */
	public Object initView() {
		inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editText != null) {
			inputManager.showSoftInput(editText, 2);
		}
		loading = view.findViewById(R.id.dynamic_loading);
		// The spinner stays visible until a CLOSE_LOADING message arrives from the list or reply
		// callbacks.
		loading.setVisibility(View.VISIBLE);
		mReplyHandler = new DynamicReplyHandler(getActivity());
		pullToXListView = (SquareListView) view.findViewById(R.id.listview_dynamic);
		pullToXListView.setScrollingCacheEnabled(false);
		pullToXListView.setFastScrollEnabled(false);
		
		// Needs pullToXListView already found: it adds the header row whose count later offsets
		// list positions in showPop.
		initGlobalParams();
		
		not_read_messages_layout = (LinearLayout) view.findViewById(R.id.not_read_messages_layout);
		bottom_view = view.findViewById(R.id.bottom_view);
		notReadMessageNoticeTv = (TextView) view.findViewById(R.id.not_read_message_tv);
		last_dynamic_avatar = (MaskImageView) view.findViewById(R.id.last_dynamic_avatar);
		square_dynamic = (LinearLayout) view.findViewById(R.id.square_dynamic);
		square_classroom = (LinearLayout) view.findViewById(R.id.square_classroom);
		square_movie = (LinearLayout) view.findViewById(R.id.square_movie);
		square_knowledge = (LinearLayout) view.findViewById(R.id.square_knowledge);
		initData();
		initPopView();
		return this;
	}

	/**
	 * Inflates the header with the list as parent but not attached, so its layout params suit a
	 * list, hands the header and title bar to bindActionBar, then adds the header as the list's
	 * first row. From then on list positions exceed adapter positions by getHeaderViewsCount.
	 */
	void initGlobalParams() {

		View mFlexibleHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_friend_dynamic_head_new, pullToXListView, false);

		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

		View actionBar = view.findViewById(R.id.square_title);

		pullToXListView.bindActionBar(actionBar, mFlexibleHeaderView);
		pullToXListView.addHeaderView(mFlexibleHeaderView);

	}

	/**
	 * Wires list paging, scrap-heap cleanup, touch-to-dismiss for the reply bar, the unread banner
	 * and the four shortcut entries; every view it touches must have been found by initView.
	 */
	public Object initListener() {
		pullToXListView.setPullLoadEnable(true);
		pullToXListView.setXListViewListener(this);

		pullToXListView.setRecyclerListener(new RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				// Only feed rows carry a DynamicBaseViewHolder tag; header and footer views fail
				// the instanceof test and are left untouched.
				if (view.getTag() instanceof DynamicAdapterViewHolder.DynamicBaseViewHolder) {
					DynamicAdapterViewHolder.DynamicBaseViewHolder holder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view.getTag();
					if (holder != null) {
						// Reply rows are dropped only when the holder's stored position lies
						// outside the visible range; getView adds them again on the next bind,
						// clearing old ones first when the post has replies.
						if (holder.position < pullToXListView.getFirstVisiblePosition() || holder.position > pullToXListView.getLastVisiblePosition()) {
							holder.mReplyLLayout.removeAllViews();
						}
					}
				}
			}

		});

		pullToXListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideSoftKeyboard(editText);
				dynamic_pop_reply.setVisibility(View.GONE);
				return false;
			}

		});

		// The banner opens the history screen; showNotReadDynamicLayout makes it visible only
		// while the unread count is positive.
		not_read_messages_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), DynamicHistoryActivity.class);
				startActivity(intent);
			}
		});

		square_dynamic.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Opens the user's own home page, passing the current custid under "cust_id".
				Intent intent = new Intent(getActivity(), DynamicHomeActivity.class);
				intent.putExtra("cust_id", QYXApplication.getCustId());
				startActivity(intent);

			}
		});

		square_classroom.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(), YunClassRoomActivity.class);
				startActivity(intent);

			}
		});

		// The movie and knowledge entries only show a toast and start no activity.
		square_movie.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "正在开发，敬请期待", Toast.LENGTH_SHORT).show();
			}
		});

		square_knowledge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "正在开发，敬请期待", Toast.LENGTH_SHORT).show();
			}
		});

		return this;
	}

	/**
	 * Creates a new adapter over the current dynamics object and attaches it to the list; the
	 * adapter shares that list object until setData swaps in another.
	 */
	public void initData() {
		adapter = new DynamicListAdapter(getActivity(), dynamics);
		pullToXListView.setAdapter(adapter);
	}

	/**
	 * The row's dynamicid is parsed as an int before the request, so a non-numeric id throws
	 * NumberFormatException here. Only status 0 posts DEL_DYNAMIC_SUCCESS; any other status leaves
	 * the list unchanged and shows nothing.
	 */
	public void delDynamic(int dynamicPosition) {
		mDynamicHandle.deleteDynamic(Integer.parseInt(adapter.getItem(dynamicPosition).dynamicid), new DynamicHandle.IDynamicResult() {

			@Override
			public void onDynamicResult(int status, String msg) {
				if (status == 0) {
					handler.sendMessage(handler.obtainMessage(DEL_DYNAMIC_SUCCESS, dynamicPosition, 0));
				}

			}
		});
	}

	/**
	 * Binds the reply bar: the send button to this fragment's onClick, the emoji pager with its
	 * page dots, the emoji/keyboard toggle and the text box. It runs last in initView, so editText
	 * and dynamic_pop_reply are null until it has run.
	 */
	private void initPopView() {
		dynamic_pop_reply = view.findViewById(R.id.dynamic_pop_reply);
		pic_switch_btn = (ImageView) view.findViewById(R.id.pic_switch_btn);
		editText = (EditText) view.findViewById(R.id.editText);
		Button send_btn = (Button) view.findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		emojiPager = (ViewPager) view.findViewById(R.id.emoji_list);
		indexGroup = (LinearLayout) view.findViewById(R.id.points_view);
		emojis = (LinearLayout) view.findViewById(R.id.emojis);
		emojiAdapter = new EmojiAdapter(getActivity(), new OnEmojiSelected() {

			@Override
			public void onEmojiSelected(Emoji emoji) {
				// Inserts "[text] " at the cursor and moves the cursor past it. Example: box "ab",
				// cursor 1, emoji text "smile" gives "a[smile] b" with the cursor at 1 + 8 = 9,
				// just before "b". An emoji with empty text changes nothing.
				if (!TextUtils.isEmpty(emoji.text)) {
					int index = editText.getSelectionStart();// 获取光标所在位置
					String text = editText.getText().toString();
					String startString = text.substring(0, index);
					String endString = text.substring(index, text.length());
					String emojiText = "[" + emoji.text + "] ";
					editText.setText(startString + emojiText + endString);
					editText.setSelection(emojiText.length() + index);
				}

			}

			@Override
			public void onEmojiDeleted(Emoji emoji) {
				// Removal is handed to the reply handler with the box and the emoji text.
				mReplyHandler.DeleteEmoji(editText, emoji.text);
			}
		});
		emojiPager.setAdapter(emojiAdapter);
		emojiPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Each page change redraws the dots for the new page index.
				mReplyHandler.showIndexMark(emojiAdapter, indexGroup, index);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		// Toggles between keyboard and emoji panel. Going to emojis, the icon changes and the
		// keyboard hides at once, but select_emojis and the panel change only 300 ms later, so a
		// second tap inside that delay still takes this branch. Going back clears the flag, hides
		// the panel and shows the keyboard immediately.
		pic_switch_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!select_emojis) {
					pic_switch_btn.setImageResource(R.drawable.talk_detail_keyboard_btn);
					Utils.hideSoftKeyboard(editText);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							select_emojis = true;
							emojis.setVisibility(View.VISIBLE);
							mReplyHandler.showIndexMark(emojiAdapter, indexGroup, emojiPager.getCurrentItem());
						}
					}, 300);

				} else {
					pic_switch_btn.setImageResource(R.drawable.action_emoji_selector);
					select_emojis = false;
					emojis.setVisibility(View.GONE);
					Utils.showSoftKeyboard(editText);
				}
			}
		});
		// While the emoji panel is up, touching the box flips back to the keyboard through the
		// toggle; returning false lets the box still place the cursor.
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (select_emojis) {
					pic_switch_btn.performClick();
				}
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
	}

	/**
	 * Opens the reply bar for the row in doDynamicPos. select_emojis is forced true so that the
	 * performClick below takes the toggle's closing branch: the emoji panel hides, the flag ends
	 * false and the keyboard opens. The list scroll adds the header count to turn the adapter
	 * position into a list position; for example doDynamicPos 3 with one header selects list
	 * position 4.
	 */
	private void showPop() {
		select_emojis = true;// 弹出输入框的同时，将表情选择按钮重置为默认的GONE
		dynamic_pop_reply.setVisibility(View.VISIBLE);
		editText.requestFocus();
		pullToXListView.setSelection(doDynamicPos + pullToXListView.getHeaderViewsCount());
		if (pic_switch_btn != null) {
			pic_switch_btn.performClick();
		}
	}

	/**
	 * Redraws the unread banner on every resume and registers the receiver for unread-count,
	 * friend-name and restart broadcasts only the first time; page tracking starts in
	 * MobclickAgent under "SquareFragment" and ends in onPause.
	 */
	@Override
	public void onResume() {
		showNotReadDynamicLayout();
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new updatemsgcountBroadcastReceiver();
			IntentFilter mFilter = new IntentFilter(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
			mFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);// 刷新动态的
			mFilter.addAction(BroadcastAction.RESTART_DYNAMIC_ACTION);
			QYXApplication.registerPrivateReceiver(getActivity(), mBroadcastReceiver, mFilter);
		}
		super.onResume();
		MobclickAgent.onPageStart("SquareFragment");
	}

	/**
	 * Maps a URL to a file named "<digest>_time" under two folder levels taken from TextUtil.MD5
	 * of the URL: characters 0–1 are appended straight onto the files-dir path string and
	 * characters 2–3 form the next folder. Example: a digest starting "3f9a" gives the files-dir
	 * path followed by "3f", then folder "9a", then file "3f9a…_time". Missing folders are
	 * created; a digest shorter than four characters makes substring throw.
	 */
	public File GetFileLoadTime(String url) {
		String path = TextUtil.MD5(url);
		String dir1 = path.substring(0, 2);
		String dir2 = path.substring(2, 4);
		File file = new File(getActivity().getFilesDir() + dir1 + File.separator + dir2 + File.separator);
		if (!file.exists()) {
			file.mkdirs();
		}
		return new File(getActivity().getFilesDir() + dir1 + File.separator + dir2 + File.separator, path + "_time");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SquareFragment");
	}

	/**
	 * op 1 adds a like and any other value removes one. The tapped view's tag holder gives the
	 * position, and the row's praise views, entity and reply layout go into shared fields before
	 * the request; the callback then edits the entity held in the dynamic field. Offline, only a
	 * toast appears and is_praising is cleared.
	 */
	public void praiseDynamic(final int op, View v) {
		doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
		final int position = doHolder.position;
		// 获取赞的文本控件
		praiseLin = doHolder.praise_ll;
		praiseTv = doHolder.praise_tv;
		dynamic = adapter.getItem(position);
		replyLayout = doHolder.mReplyLLayout;
		doDynamicPos = position;
		if (!QYXApplication.is_have_network) {
			is_praising = false;
			QYXApplication.showToast(R.string.no_network);
		} else {
			mDynamicHandle.praiseDynamic(Integer.parseInt(dynamic.dynamicid), op, new DynamicHandle.IDynamicResult() {
				@Override
				public void onDynamicResult(int status, String msg) {
					if (status == 0) {
						Praise p;
						if (op != 1) {
							// Unliking removes only the first like whose custid matches the
							// current user, then sets _praise to 0.
							int size = dynamic.like_list.size();
							for (int i = 0; i < size; i++) {
								if (dynamic.like_list.get(i).custid.equals(QYXApplication.getCustId())) {
									dynamic.like_list.remove(i);
									break;
								}
							}
							dynamic._praise = 0;
						} else {
							// Liking appends a Praise with the current custid and user name,
							// creating like_list when it is null, and sets _praise to 1.
							p = new Praise();
							p.custid = QYXApplication.getCustId();
							p.nickname = QYXApplication.config.getUserName();
							if (dynamic.like_list == null) {
								dynamic.like_list = new ArrayList<Praise>();
								dynamic.like_list.add(p);
							} else {
								dynamic.like_list.add(dynamic.like_list.size(), p);
							}
							dynamic._praise = 1;
						}
						// The entry in dynamics with the same dynamicid gets _praise = op; callers
						// pass 0 or 1, matching the value just set on the entity.
						int size = dynamics.size();
						for (int i = 0; i < size; i++) {
							if (dynamic.dynamicid.equals(dynamics.get(i).dynamicid)) {
								dynamics.get(i)._praise = op;
								break;
							}
						}
						// The full redraw plus setPraiseView also updates the stored row's praise
						// line directly, even before the row is rebound.
						adapter.notifyDataSetChanged();
						is_praising = false;
						mReplyHandler.setPraiseView(dynamic.like_list, praiseLin, praiseTv);
					} else {
						is_praising = false;
						QYXApplication.showToast(R.string.zan_failed);
					}
				}
			});
		}
	}

	/**
	 * Captures a row like praiseDynamic does but sends nothing: holder, praise views, entity,
	 * reply layout and position are stored so that showPop and the next send target this row. Call
	 * it before showPop.
	 */
	public void replyDynamicPrepare(View v) {
		doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
		final int position = doHolder.position;
		// 获取赞的文本控件
		praiseLin = doHolder.praise_ll;
		praiseTv = doHolder.praise_tv;
		dynamic = adapter.getItem(position);
		replyLayout = doHolder.mReplyLLayout;
		doDynamicPos = position;
	}

	/**
	 * A source_cust_id of 0 posts a plain comment; any other value is passed on as the person
	 * being replied to. The spinner closes whatever the status. On status 0 the box is emptied,
	 * the bar hidden, and a Reply copied from the server's reply, with the local user's name, is
	 * posted as ADD_REPLY_DATA, which appends it to the entity at doDynamicPos.
	 */
	public void replyDynamic(String content, int source_cust_id) {
		mDynamicHandle.replyDynamic(source_cust_id, Integer.parseInt(dynamic.dynamicid), content, new DynamicHandle.IReplyDynamicResultListener() {
			@Override
			public void onReplyDynamicReslut(int status, String msg, Reply mReply) {
				handler.sendEmptyMessage(CLOSE_LOADING);
				if (status == 0) {
					editText.setText("");
					Utils.hideSoftKeyboard(editText);
					dynamic_pop_reply.setVisibility(View.GONE);
					// 回复内容
					Reply r = new Reply();
					r.replyid = mReply.replyid;
					r.nickname = QYXApplication.config.getUserName();
					r.content = mReply.content;
					r.custid = mReply.custid;
					r.pcustid = mReply.pcustid;
					r.pnickname = mReply.pnickname;
					Message message = handler.obtainMessage();
					message.what = ADD_REPLY_DATA;
					message.obj = r;
					handler.sendMessage(message);
				}
			}
		});

	}

	/**
	 * On status 0 removes the reply at replyPosition from the entity at dynamicPosition and
	 * redraws; the index must still match the reply list order from when the reply rows were
	 * built. Other statuses change nothing.
	 */
	public void delMyReply(String rid, final int dynamicPosition, final int replyPosition) {
		mDynamicHandle.deleteReply(rid, new DynamicHandle.IDynamicResult() {

			@Override
			public void onDynamicResult(int status, String msg) {
				if (status == 0) {
					ArrayList<Reply> reply_list = adapter.getItem(dynamicPosition).reply_list;
					reply_list.remove(replyPosition);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Requests the current page. The callback ends both pull indicators and posts CLOSE_LOADING
	 * first. With status 0 and a non-empty list it points dynamics at the result and posts
	 * ADD_DYNAMIC_LIST, which clears is_load_more. A null or empty list leaves the feed as it is;
	 * on pages other than 1 it also clears is_load_more and turns off pull-to-load. A non-zero
	 * status clears is_load_more so a later load-more can start.
	 */
	public void getDynamic() {
		mDynamicHandle.getDynamicList(page, new DynamicHandle.IGetDynamicListResultListener() {
			@Override
			public void onGetDynamicResult(int status, String msg, ArrayList<DynamicEntity> ResultDynamics) {
				onLoad();
				handler.sendEmptyMessage(CLOSE_LOADING);
				if (status == 0) {
					if (ResultDynamics != null) {
						if (ResultDynamics.size() > 0) {
							dynamics = ResultDynamics;
							Message message = handler.obtainMessage();
							message.what = ADD_DYNAMIC_LIST;
							message.obj = ResultDynamics;
							handler.sendMessage(message);
						} else {
							if (page != 1) {
								is_load_more = 0;
								pullToXListView.setPullLoadEnable(false);
							}
						}
					} else {
						if (page != 1) {
							is_load_more = 0;
							pullToXListView.setPullLoadEnable(false);
						}

					}
				} else {
					is_load_more = 0;
				}

			}
		});
	}

	/**
	 * Only send_btn is handled. Checks run in order: text not blank after trimming, at most 600
	 * characters counted on the untrimmed text, network available. Example: 601 characters show
	 * more_text_max, and "   " shows reply_empty.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			String reply = editText.getText().toString();
			if (!TextUtils.isEmpty(reply.trim())) {
				if (reply.length() <= 600) {
					if (!QYXApplication.is_have_network) {
						QYXApplication.showToast(R.string.no_network);
					} else {
						Utils.hideSoftKeyboard(editText);
						dynamic_pop_reply.setVisibility(View.GONE);
						// A reply to a person parses source_cust_id with Integer.valueOf, then
						// resets is_restore, source_cust_id ("0") and the hint, so the following
						// send is a plain comment unless a reply link sets them again.
						if (is_restore) {
							// 回复
							replyDynamic(reply, Integer.valueOf(source_cust_id));
							is_restore = false;
							source_cust_id = "0";
							editText.setHint("");
						} else {
							replyDynamic(reply, 0); 
						}
					}
				} else {
					QYXApplication.showToast(R.string.more_text_max);
				}
			} else {
				QYXApplication.showToast(R.string.reply_empty);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Results other than RESULT_OK skip the switch and only reach the super call. Request 0
	 * carries picked photos under "gl_arr", request 1 a file name under "big_pic_filename", and
	 * request 2 reloads the first page.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getActivity();
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:
				try {
					select_gl_arr.clear(); // 每次发送图片，先清空select_gl
					select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
					if (select_gl_arr.size() > 0) {
						// Each photo goes through ImageUtil.CompressImage with 720 x 720 limits,
						// is written as JPEG quality 80 into the album dir as md5(path).jpg, and
						// its path is stored in picPath, which ends holding the last file. One try
						// block wraps the whole loop, so the first exception skips all remaining
						// photos.
						for (int i = 0; i < select_gl_arr.size(); i++) {
							String path = select_gl_arr.get(i).getPath();

							File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
							 
							Bitmap compressBitmap = ImageUtil.CompressImage(path, 90, 720, 720); // 首先限定尺寸
							FileOutputStream fos = new FileOutputStream(compressFile);
							compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
							fos.close();
							picPath = compressFile.getAbsolutePath();
							handler.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					picPath = data.getStringExtra("big_pic_filename");
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				page = 1;
				getDynamic();
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initExpandable(View v) {

	}

	/**
	 * Shows the praise/comment popup next to the tapped button after capturing the row into the
	 * shared fields. The popup and its two button listeners are built only on the first call;
	 * later calls reuse them, so the listeners rely on the dynamic field and praise_btn's tag,
	 * both refreshed here on each call, rather than on the first row.
	 */
	private void initPopReplyWin(View v) {
		doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
		int position = doHolder.position;
		// 获取赞的文本控件
		praiseLin = doHolder.praise_ll;
		praiseTv = doHolder.praise_tv;
		dynamic = adapter.getItem(position);
		replyLayout = doHolder.mReplyLLayout;
		doDynamicPos = position;
		Button praise_btn = null;
		Button comments_btn;
		if (popReply == null) {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dynamic_reply_pop, null);
			praise_btn = (Button) view.findViewById(R.id.praise_btn);
			comments_btn = (Button) view.findViewById(R.id.comments_btn);
			// Size is fixed at 200 x 35 dp, converted to pixels for this screen.
			int width = QyxWeightDensityUtils.dp2px(getActivity(), 200);
			int height = QyxWeightDensityUtils.dp2px(getActivity(), 35);
			popReply = new PopupWindow(view, width, height, false);
			popReply.setAnimationStyle(R.style.popwin_anim_style);
			popReply.setBackgroundDrawable(new BitmapDrawable());
			popReply.setOutsideTouchable(true);// 点击屏幕消失
			// Chooses like or unlike from whether the current custid is in like_list, passing the
			// button itself so praiseDynamic reads the holder set as its tag.
			praise_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isPraise = false;
					if (dynamic.like_list != null) {
						for (Praise p : dynamic.like_list) {
							if (p.custid.equals(QYXApplication.getCustId())) {
								isPraise = true;
							}
						}
					}
					if (!isPraise) {
						praiseDynamic(1, v);
					} else {
						praiseDynamic(0, v);
					}
					popReply.dismiss();
				}
			});

			// Starts a plain comment: empty hint, source_cust_id "0", is_restore false, then
			// showPop.
			comments_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popReply.dismiss();
					editText.setHint("");
					source_cust_id = "0";
					is_restore = false;
					showPop();
				}
			});
		}
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		View view = popReply.getContentView();
		if (praise_btn == null) {
			praise_btn = (Button) view.findViewById(R.id.praise_btn);
		}
		praise_btn.setTag(doHolder);
		// The button reads cancel when the user has already liked the post, praise otherwise.
		boolean isPraise = false;
		if (dynamic.like_list != null) {
			for (Praise p : dynamic.like_list) {
				if (p.custid.equals(QYXApplication.getCustId())) {
					isPraise = true;
				}
			}
		}
		if (isPraise) {
			praise_btn.setText(getResources().getString(R.string.cancel));
		} else {
			praise_btn.setText(getResources().getString(R.string.praise));
		}
		popReply.update();
		// Placed so its right edge meets the anchor's left edge at the same y: x = anchor x minus
		// popup width. Example: anchor at x 900 px, width 200 dp at density 3 (600 px), gives x
		// 300.
		popReply.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popReply.getWidth(), location[1]);
	}

	/**
	 * Recycles the image views registered with the adapter, unregisters the receiver added in
	 * onResume, and stops and drops the Volley queue when one was created.
	 */
	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.RecycleMaskImageView(true);
		}
		if (mBroadcastReceiver != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
		}
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}

	/**
	 * Ends both the refresh and the load-more indicators; getDynamic calls it first in every
	 * result.
	 */
	private void onLoad() {
		pullToXListView.stopRefresh();
		pullToXListView.stopLoadMore();
		
	}

	/**
	 * Pull-down starts again at page 1; ADD_DYNAMIC_LIST then replaces the list, scrolls to the
	 * top and disables pull-load.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		getDynamic();
	}

	/**
	 * is_load_more stays 1 until a result path in getDynamic or the ADD_DYNAMIC_LIST handler
	 * resets it, so load-more events during a pending request start nothing.
	 */
	@Override
	public void onLoadMore() {
		if(is_load_more == 0){
			is_load_more = 1;
			getDynamic();
		}
	}

	/**
	 * Reads the unread count from config. A positive count switches params to header_height_all,
	 * shows the banner and divider, fills the tip through MessageFormat (which formats the number
	 * by locale, e.g. 1234 as "1,234" in English) and loads the latest sender's avatar. Zero or
	 * below hides both and uses header_height.
	 */
	private void showNotReadDynamicLayout() {
		int count = QYXApplication.config.getDynamicUnreadMsgCount();

		if (count > 0) {
			params.height = getResources().getDimensionPixelSize(R.dimen.header_height_all);
			not_read_messages_layout.setVisibility(View.VISIBLE);
			bottom_view.setVisibility(View.VISIBLE);
			notReadMessageNoticeTv.setText(MessageFormat.format(getResources().getString(R.string.unread_msg_tip), QYXApplication.config.getDynamicUnreadMsgCount()));
			last_dynamic_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.config.getDynamicUnreadMsgCustId(), 1));

		} else {
			params.height = getResources().getDimensionPixelSize(R.dimen.header_height);
			not_read_messages_layout.setVisibility(View.GONE);
			bottom_view.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds each DynamicEntity to a row layout and routes row controls back to the fragment's
	 * shared fields and methods. Its list starts as the object passed in; addData appends to it,
	 * setData replaces the reference, delData removes by index, and each ends with
	 * notifyDataSetChanged.
	 */
	public class DynamicListAdapter extends QuaviViaAdapter {

		/**
		 * centerTv and web_url hold the title and link of the last web-link row bound; getView
		 * sets them just before building that row's link span.
		 */
		private String centerTv;
		private String endTv;
		private String startTv;
		private TagRewardAdapter tagRewardAdapter;
		private String web_url;
		private ArrayList<DynamicEntity> _dynamics;
		private Context context;

		public DynamicListAdapter(Context context, ArrayList<DynamicEntity> dyList) {
			this._dynamics = dyList;
			this.context = context;
		}

		public void addData(ArrayList<DynamicEntity> dyArrayList) {
			_dynamics.addAll(dyArrayList);
			notifyDataSetChanged();
		}

		public void setData(ArrayList<DynamicEntity> dyArrayList) {
			_dynamics = dyArrayList;
			notifyDataSetChanged();

		}

		public void delData(int position) {
			_dynamics.remove(position);
			notifyDataSetChanged();
		}

		/**
		 * Null or empty files give 0, one or more files give 2. Example: 1 file or 5 files both
		 * give 2, and a post without a files list gives 0. Only 0 and 2 are returned, both below
		 * the count of 3.
		 */
		@Override
		public int getItemViewType(int position) {
			DynamicEntity dynamicEntity = _dynamics.get(position);
			int type = 0;
			if (dynamicEntity.files != null && dynamicEntity.files.size() < 1) {
				type = 1;
			} else if (dynamicEntity.files != null && dynamicEntity.files.size() == 1) {
				type = 2;
			} else if (dynamicEntity.files != null && dynamicEntity.files.size() > 1) {
				type = 3;
			}
			switch (type) {
			case 0:
				return 0;// 无图片单独返回0
			case 1:
				return 0;// 无图片单独返回0
			case 2:
				return 2;// 单图与多图同样返回2
			case 3:
				return 2;// 多图返回2
			default:
				return 0;
			}
		}

		/**
		 * ListView requires every value from getItemViewType to be less than this count.
		 */
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getCount() {
			return _dynamics.size();
		}

		@Override
		public DynamicEntity getItem(int position) {
			return _dynamics.get(position);
		}

		/**
		 * The position itself serves as id, so ids shift when rows are inserted or removed.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates or reuses a row by view type, fills the parts every type shares through
		 * DynamicBaseViewHolder, then the type-specific part in the switch at the end. Action
		 * views get the holder as their tag, with holder.position updated, so fragment methods
		 * reached from listeners can find the row again.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			DynamicSignleTextViewHodler dynamicSignleTextViewHodler = null;

			// 三个布局文件对应的控件
			DynamicOneImageViewHodler dynamicOneImageViewHodler = null;
			DynamicMultiImageViewHodler dynamicMultiImageViewHodler = null;

			final DynamicEntity dy = _dynamics.get(position);
			int type = getItemViewType(position);
			// A new row gets a holder filled with its views and stored as the row's tag; a
			// recycled row already carries the holder made when it was inflated.
			if (view == null) {

				switch (type) {
				case 0:
					dynamicSignleTextViewHodler = mDynamicAdapterViewHolder.new DynamicSignleTextViewHodler();
					view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_signle_text, null);

					// 一张图片
					dynamicSignleTextViewHodler.guanggao = (TextView) view.findViewById(R.id.guanggao);
					dynamicSignleTextViewHodler.pic_one_iv = (ImageView) view.findViewById(R.id.pic_one_iv);
					dynamicSignleTextViewHodler.chakanxiangqing = (TextView) view.findViewById(R.id.chakanxiangqing);

					// 有卡片分享，，没图片
					dynamicSignleTextViewHodler.web_click = (RelativeLayout) view.findViewById(R.id.web_click);
					dynamicSignleTextViewHodler.link_image = (MaskImageView) view.findViewById(R.id.link_image);

					dynamicSignleTextViewHodler.web_card_title = (TextView) view.findViewById(R.id.web_card_title);
					dynamicSignleTextViewHodler.web_card_desc = (TextView) view.findViewById(R.id.web_card_desc);
					// 以下为公有部分
					dynamicSignleTextViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
					dynamicSignleTextViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					dynamicSignleTextViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					dynamicSignleTextViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					dynamicSignleTextViewHodler.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);
					dynamicSignleTextViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
					dynamicSignleTextViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					dynamicSignleTextViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					dynamicSignleTextViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);

					dynamicSignleTextViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
					dynamicSignleTextViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);

					dynamicSignleTextViewHodler.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
					dynamicSignleTextViewHodler.flowlayout_reward = (FlowTagLayout) view.findViewById(R.id.flowlayout_reward);
					dynamicSignleTextViewHodler.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);

					dynamicSignleTextViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);

					dynamicSignleTextViewHodler.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
					dynamicSignleTextViewHodler.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);

					view.setTag(dynamicSignleTextViewHodler);

					break;

				case 1:
					dynamicOneImageViewHodler = mDynamicAdapterViewHolder.new DynamicOneImageViewHodler();
					view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_one_image, null);
					dynamicOneImageViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
					dynamicOneImageViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					dynamicOneImageViewHodler.mPicMaskIView = (MaskImageView) view.findViewById(R.id.pic_one_iv);
					dynamicOneImageViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					dynamicOneImageViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					dynamicOneImageViewHodler.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);
					dynamicOneImageViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
					dynamicOneImageViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					dynamicOneImageViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					dynamicOneImageViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);

					dynamicOneImageViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);

					dynamicOneImageViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);

					dynamicOneImageViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);

					dynamicOneImageViewHodler.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
					dynamicOneImageViewHodler.flowlayout_reward = (FlowTagLayout) view.findViewById(R.id.flowlayout_reward);
					dynamicOneImageViewHodler.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);

					dynamicOneImageViewHodler.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
					dynamicOneImageViewHodler.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);
					
					
					AddRecycleMaskImageView(dynamicOneImageViewHodler.mPicMaskIView);
					view.setTag(dynamicOneImageViewHodler);
					break;
				case 2:// 多图暂时与单图并排
					dynamicMultiImageViewHodler = mDynamicAdapterViewHolder.new DynamicMultiImageViewHodler();
					view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_multi_pic, null);
					dynamicMultiImageViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
					dynamicMultiImageViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					dynamicMultiImageViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					dynamicMultiImageViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					dynamicMultiImageViewHodler.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);

					dynamicMultiImageViewHodler.mPicGLayout = (GridLayout) view.findViewById(R.id.pic_layout);
					dynamicMultiImageViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
					dynamicMultiImageViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					dynamicMultiImageViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					dynamicMultiImageViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);

					dynamicMultiImageViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);

					dynamicMultiImageViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);

					dynamicMultiImageViewHodler.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
					dynamicMultiImageViewHodler.flowlayout_reward = (FlowTagLayout) view.findViewById(R.id.flowlayout_reward);
					dynamicMultiImageViewHodler.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);

					dynamicMultiImageViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);

					dynamicMultiImageViewHodler.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
					dynamicMultiImageViewHodler.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);

					// The grid's first nine children are cast to MaskImageView and passed to
					// AddRecycleMaskImageView.
					for (int i = 0; i < 9; i++) {
						MaskImageView imageView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout.getChildAt(i);
						
						AddRecycleMaskImageView(imageView);
					}
					view.setTag(dynamicMultiImageViewHodler);
					break;
				default:
					break;
				}
			} else {
				switch (type) {
				case 0:
					dynamicSignleTextViewHodler = (DynamicSignleTextViewHodler) view.getTag();
					break;
				case 1:
					dynamicMultiImageViewHodler = (DynamicMultiImageViewHodler) view.getTag();
					break;
				case 2:
					dynamicMultiImageViewHodler = (DynamicMultiImageViewHodler) view.getTag();
					break;
				default:
					break;
				}
			}

			DynamicBaseViewHolder baseViewHolder = (DynamicBaseViewHolder) view.getTag();

			if (baseViewHolder != null) {
				baseViewHolder.send_nick_tv.setText(dy.nickname.trim());
				if (!TextUtils.isEmpty(dy.content)) {
					baseViewHolder.send_head_tv.setVisibility(View.VISIBLE);
					// Blank lines are dropped and each remaining line gets a trailing newline.
					// Example: "a\n\nb" becomes "a\nb\n". This rebuilt text is used only for posts
					// that are not web links.
					String[] str = dy.content.split("\n");
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < str.length; i++) {
						if (str[i] != "\n" && !str[i].isEmpty()) {
							sb.append(str[i] + "\n");
						}
					}
					// For web-link posts (type 2) the "[url]" marker is replaced by "#" plus the
					// card title from the urlContent JSON. Example: "see [url] now" with title
					// "News" becomes "see #News now". If the JSON does not parse, the marker is
					// replaced by an empty string and web_url becomes null.
					if (dy.type == 2) {// web link
						int x = dy.content.indexOf("[url]");
						if (x > 0) {
							startTv = dy.content.substring(0, x);

						} else {
							startTv = "";
						}
						if (x + 5 < dy.content.length()) {
							endTv = dy.content.substring(x + 5, dy.content.length());
						} else {
							endTv = "";
						}
						try {
							JSONObject object = new JSONObject(dy.urlContent);
							centerTv = "#" + object.getString("title");
							web_url = object.getString("url");
						} catch (JSONException e) {
							e.printStackTrace();
							centerTv = "";
							web_url = null;
						}
						dy.content = dy.content.replace("[url]", centerTv);
					} else {// 转发语句格式过滤
						dy.content = sb.toString().replace("[,]", "");
					}
					// dy.content is written back into the entity in both branches and again after
					// StringFilter, so a later bind of the same entity starts from processed text,
					// without the "[url]" marker or removed "[,]" sequences.
					dy.content = Utils.StringFilter(dy.content);
					// Only a link post with a non-empty title gets the clickable span over the
					// title; other posts show the emoji-rendered content alone.
					if (dy.type == 2 && !TextUtils.isEmpty(centerTv)) {
						baseViewHolder.send_head_tv.setText(ExpressionUtil.getExpressionString(getActivity(), dy.content));
						LinkBuilder.on(baseViewHolder.send_head_tv).addLinks(getLinks(centerTv, web_url)).build();
					} else {
						baseViewHolder.send_head_tv.setText(ExpressionUtil.getExpressionString(getActivity(), dy.content));
					}

					// Long press offers a single "复制" item that copies the emoji-rendered content
					// to the clipboard; it also closes the reply bar and posts GET_DY so the
					// handler stores this entity in handle_dy.
					baseViewHolder.send_head_tv.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							String[] charSequences = { "复制" };
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							// 设置列表项
							builder.setItems(charSequences, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
									cmb.setText(ExpressionUtil.getExpressionString(getActivity(), dy.content));
									dialog.dismiss();
								}
							}).show();
							Utils.hideSoftKeyboard(editText);
							dynamic_pop_reply.setVisibility(View.GONE);
							Message message = handler.obtainMessage();
							message.what = GET_DY;
							message.obj = dy;
							handler.sendMessage(message);
							return true;
						}
					});

				} else {
					baseViewHolder.send_head_tv.setVisibility(View.GONE);
				}

				// The reply background and the divider appear when any of replies, likes or
				// rewards is non-empty; both conditions test the same thing.
				if ((null != dy.reply_list && dy.reply_list.size() > 0) || (dy.like_list != null && dy.like_list.size() > 0) ||(dy.reward_list != null && dy.reward_list.size() > 0)) {
					baseViewHolder.bg_reply_content_layout.setVisibility(View.VISIBLE);
				} else {
					baseViewHolder.bg_reply_content_layout.setVisibility(View.GONE);
				}

				if ((dy.reply_list != null && dy.reply_list.size() > 0) || (dy.like_list != null && dy.like_list.size() > 0) ||(dy.reward_list != null && dy.reward_list.size() > 0)) {
					baseViewHolder.view_like_reply.setVisibility(View.VISIBLE);
				} else {
					baseViewHolder.view_like_reply.setVisibility(View.GONE);
				}
				// Old reply rows are cleared here only when there are replies to rebuild;
				// otherwise the layout is hidden with its old children still inside it.
				if (dy.reply_list != null && dy.reply_list.size() > 0) {
					baseViewHolder.mReplyLLayout.setVisibility(View.VISIBLE);
					baseViewHolder.mReplyLLayout.removeAllViews();
				} else {

					baseViewHolder.mReplyLLayout.setVisibility(View.GONE);
				}

				baseViewHolder.send_photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(dy.custid, 1));
				// Nickname and avatar open SmallHelperActivity for custid "10000" and
				// PersonalDynamicActivity for anyone else, both with the custid under "cust_id".
				baseViewHolder.send_nick_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Utils.hideSoftKeyboard(editText);
						dynamic_pop_reply.setVisibility(View.GONE);
						if (dy.custid.equals("10000")) {
							Intent intent = new Intent(getActivity(), SmallHelperActivity.class);
							intent.putExtra("cust_id", dy.custid);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), PersonalDynamicActivity.class);
							intent.putExtra("cust_id", dy.custid);
							startActivity(intent);
						}
					}
				});
				baseViewHolder.send_photo_iv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.hideSoftKeyboard(editText);
						dynamic_pop_reply.setVisibility(View.GONE);
						if (dy.custid.equals("10000")) {
							Intent intent = new Intent(getActivity(), SmallHelperActivity.class);
							intent.putExtra("cust_id", dy.custid);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), PersonalDynamicActivity.class);
							intent.putExtra("cust_id", dy.custid);
							startActivity(intent);
						}
					}
				});

				// Deletion asks for confirmation through MyDialog; dismissing it or choosing
				// cancel changes nothing.
				baseViewHolder.del_tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(final View v) {
						MyDialog.Builder alertDialog = new MyDialog.Builder(getActivity()); // 删除动态对话框
						alertDialog.setTitle(R.string.dialog_title);
						alertDialog.setMessage(getResources().getString(R.string.delete_tv_dialog));
						alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// The row to delete comes from the position stored in del_tv's tag
								// at bind time, not from the closure.
								doDynamicPos = (Integer) v.getTag();
								delDynamic(doDynamicPos);
							}
						});
						alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						alertDialog.create().show();
					}
				});
			}

			// The date line uses QyxDateUtils.getInterval with "yyyy-MM-dd"; the HH:mm line
			// appears only when getIsShowTime returns true.
			baseViewHolder.send_time_tv.setText(QyxDateUtils.getInterval(dy.createtime, "yyyy-MM-dd"));

			if (QyxDateUtils.getIsShowTime(dy.createtime)) {
				baseViewHolder.send_time_tv_min.setVisibility(View.VISIBLE);
				baseViewHolder.send_time_tv_min.setText(QyxDateUtils.getInterval(dy.createtime, "HH:mm"));
			} else {
				baseViewHolder.send_time_tv_min.setVisibility(View.GONE);
			}

			// Own posts show delete and hide reward, and others' posts do the reverse, so this row
			// never offers a reward for the user's own post.
			if (dy.custid.equals(QYXApplication.getCustId())) {
				baseViewHolder.del_tv.setVisibility(View.VISIBLE);
				baseViewHolder.reward_btn.setVisibility(View.GONE);
			} else {
				baseViewHolder.del_tv.setVisibility(View.GONE);
				baseViewHolder.reward_btn.setVisibility(View.VISIBLE);
			}
			// The position stored here is what the delete confirmation reads back from del_tv.
			baseViewHolder.del_tv.setTag(position);
			mReplyHandler.setPraiseView(dy.like_list, baseViewHolder.praise_ll, baseViewHolder.praise_tv);
			if (dy.reply_list != null) {
				for (int i = 0; i < dy.reply_list.size(); i++) {
					// One view per reply. Listener status 0 deletes: its custId argument is passed
					// to delMyReply as the reply id, with this row's position. Any other status
					// starts a reply to pCustId, setting the reply layout, is_restore,
					// source_cust_id, dynamic and doDynamicPos before showPop so the next send
					// goes to that person on this post.
					View replyText = mReplyHandler.getReplyTextView(position, editText, dy.reply_list.get(i), i, baseViewHolder.mReplyLLayout, new ITextLinkListener() {
						@Override
						public void onTextLink(int dyPos, int status, String custId, String pCustId, int deleteReplyIndx, LinearLayout linearLayout) {
							if (status == 0) {
								delMyReply(custId, position, deleteReplyIndx);
							} else {
								replyLayout = linearLayout;
								is_restore = true;
								source_cust_id = pCustId;
								dynamic = adapter.getItem(position);
								doDynamicPos = dyPos;
								showPop();
							}
						}
					});
					baseViewHolder.mReplyLLayout.addView(replyText);
				}
			}

			
			// praiseDynamic, replyDynamicPrepare, initPopReplyWin and rewardDynamic all read this
			// holder back through v.getTag().
			baseViewHolder.position = position;
			baseViewHolder.to_praise_txt.setTag(baseViewHolder);
			baseViewHolder.to_comments_txt.setTag(baseViewHolder);
			baseViewHolder.to_comments_btn.setTag(baseViewHolder);
			baseViewHolder.reward_btn.setTag(baseViewHolder);

			// A new TagRewardAdapter is made on each bind and the field keeps only the last one.
			// Tapping a tag opens popupShowReward for that reward's sender.
			if (dy.reward_list != null && dy.reward_list.size() > 0) {
				tagRewardAdapter = new TagRewardAdapter(context);
				baseViewHolder.flowlayout_reward.setTagCheckedMode(1);
				baseViewHolder.flowlayout_reward.setAdapter(tagRewardAdapter);
				baseViewHolder.flowlayout_reward.setOnTagSelectListener(new OnTagSelectListener() {
					@Override
					public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList, int position) {
						popupShowReward(dy.dynamicid, dy.reward_list.get(position).custid, dy.reward_list.get(position).nickname);
					}
				});
				baseViewHolder.reward_ll.setVisibility(View.VISIBLE);
				tagRewardAdapter.onlyAddAll(dy.reward_list);
			} else {
				baseViewHolder.reward_ll.setVisibility(View.GONE);
			}

			
			// reward_btn passes itself, so rewardDynamic finds this row's holder in its tag.
			baseViewHolder.reward_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					popupSendReward(arg0, dy.dynamicid, dy.custid, dy.nickname);
				}
			});

			// The praise icon uses the selected image when the current custid appears in
			// like_list.
			boolean isPraise = false;
			if (dy.like_list != null) {
				for (Praise p : dy.like_list) {
					if (p.custid.equals(QYXApplication.getCustId())) {
						isPraise = true;
					}
				}
			}
			if (isPraise) {
				baseViewHolder.to_praise_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_praise_selected, 0, 0, 0);
				
			} else {
				baseViewHolder.to_praise_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_praise_normal, 0, 0, 0);
				
			}
			baseViewHolder.to_praise_txt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Utils.hideSoftKeyboard(editText);
					dynamic_pop_reply.setVisibility(View.GONE);
					// is_praising blocks further taps until praiseDynamic's result clears it; like
					// or unlike is chosen from like_list as it stands at the time of the tap.
					if (!is_praising) {
						is_praising = true;
						boolean isPraise = false;
						if (dy.like_list != null) {
							for (Praise p : dy.like_list) {
								if (p.custid.equals(QYXApplication.getCustId())) {
									isPraise = true;
								}
							}
						}
						if (!isPraise) {
							praiseDynamic(1, arg0);
						} else {
							praiseDynamic(0, arg0);
						}
					}

				}
			});

			baseViewHolder.to_comments_txt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resets the reply state to a plain comment and empties the box before
					// capturing the row and opening the bar.
					editText.setHint("");
					editText.setText("");
					source_cust_id = "0";
					is_restore = false;
					replyDynamicPrepare(v);
					showPop();
				}
			});


			baseViewHolder.to_comments_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This button opens the praise/comment popup rather than the reply bar
					// directly.
					initPopReplyWin(v);
				}
			});

			switch (type) {
			case 0:
				// Link card: the urlContent JSON supplies "pic", "title" and "desc", and
				// ImageDownloadTask fetches the picture sized to the screen. On a JSON error the
				// exception is printed and the card stays visible without new content.
				if (dy.type == 2) {// web link
					dynamicSignleTextViewHodler.web_click.setVisibility(View.VISIBLE);
					try {
						JSONObject object = new JSONObject(dy.urlContent);
						String pic_url = object.getString("pic");
						ImageDownloadTask imgtask = new ImageDownloadTask();
						DisplayMetrics dm = new DisplayMetrics();
						getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
						imgtask.setDisplayWidth(dm.widthPixels);
						imgtask.setDisplayHeight(dm.heightPixels);
						imgtask.execute(pic_url, dynamicSignleTextViewHodler.link_image);
						dynamicSignleTextViewHodler.web_card_title.setText(object.getString("title"));
						dynamicSignleTextViewHodler.web_card_desc.setText(object.getString("desc"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {// 暂无
					dynamicSignleTextViewHodler.web_click.setVisibility(View.GONE);
				}

				// The card click parses urlContent again from the list by position and opens its
				// "url" in WebViewActivity.
				dynamicSignleTextViewHodler.web_click.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							JSONObject object = new JSONObject(_dynamics.get(position).urlContent);
							openLink(object.getString("url"));
						} catch (JSONException e) {

							e.printStackTrace();
						}
					}
				});

				// Posts from custid "10000" show the extra picture together with the guanggao and
				// chakanxiangqing views; the picture and chakanxiangqing both open dy.url.
				if (dy.custid.equals("10000")) {
					dynamicSignleTextViewHodler.guanggao.setVisibility(View.VISIBLE);

					if (mQueue == null) {
						mQueue = Volley.newRequestQueue(context);
					}
					// This ImageCache stores nothing and always returns null, so every get goes
					// through mQueue; passing 0 for the default and error images sets neither.
					ImageLoader imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {

						@Override
						public void putBitmap(String arg0, Bitmap arg1) {
						}

						@Override
						public Bitmap getBitmap(String arg0) {
							return null;
						}
					});
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(dynamicSignleTextViewHodler.pic_one_iv, 0, 0);
					imageLoader.get(dy.pic, listener);
					dynamicSignleTextViewHodler.chakanxiangqing.setVisibility(View.VISIBLE);

					dynamicSignleTextViewHodler.pic_one_iv.setVisibility(View.VISIBLE);
					dynamicSignleTextViewHodler.pic_one_iv.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {

							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("url", dy.url);
							startActivity(intent);

						}
					});
					dynamicSignleTextViewHodler.chakanxiangqing.setOnClickListener(new OnClickListener() {
						public void onClick(View arg0) {

							Intent intent = new Intent(getActivity(), WebViewActivity.class);
							intent.putExtra("url", dy.url);
							startActivity(intent);

						}

					});
				} else {
					dynamicSignleTextViewHodler.guanggao.setVisibility(View.GONE);
					dynamicSignleTextViewHodler.pic_one_iv.setVisibility(View.GONE);
					dynamicSignleTextViewHodler.chakanxiangqing.setVisibility(View.GONE);
				}

				break;
			case 1:
				// Single-picture row: the first file's full download path is used for the preview
				// and is also the only entry passed to ShowPictureActivityN.
				dynamicOneImageViewHodler.mPicMaskIView.SetRecyclableUrl(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash), true);
				dynamicOneImageViewHodler.mPicMaskIView.setAdjustViewBounds(true);

				dynamicOneImageViewHodler.mPicMaskIView.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						Utils.hideSoftKeyboard(editText);
						dynamic_pop_reply.setVisibility(View.GONE);
						Intent show = new Intent(getActivity(), ShowPictureActivityN.class);
						List<PictureData> msgStrs = new ArrayList<PictureData>();
						PictureData pictureData = new PictureData();
						pictureData.setMsg_no(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash));
						pictureData.setBigpath(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash));
						msgStrs.add(pictureData);
						Bundle bundle = new Bundle();
						bundle.putSerializable("msgStrs", (Serializable) msgStrs);
						bundle.putString("content", APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash));
						bundle.putString("only_msg_no", APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash));
						show.putExtras(bundle);
						startActivity(show);
					}
				});

				// Long press only closes the keyboard and the reply bar; returning true consumes
				// the event, so no click follows.
				dynamicOneImageViewHodler.mPicMaskIView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						Utils.hideSoftKeyboard(editText);
						dynamic_pop_reply.setVisibility(View.GONE);
						return true;
					}
				});

				break;

			case 2:

				// Every grid cell is hidden first so a recycled row keeps no pictures from its
				// previous post. Example: a row reused from a 6-picture post for a 2-picture post
				// shows only cells 0 and 1.
				int pic_layout_count = dynamicMultiImageViewHodler.mPicGLayout.getChildCount();
				for (int i = 0; i < pic_layout_count; i++) {
					ImageView iv = (ImageView) dynamicMultiImageViewHodler.mPicGLayout.getChildAt(i);
					if (iv != null) {
						iv.setVisibility(View.GONE);
					}
				}
				dynamicMultiImageViewHodler.mPicGLayout.setVisibility(View.VISIBLE);
				// Files past index 8 get no cell, but click messages carry the whole dy.files
				// list, so the viewer can page through all of them. Example: 12 files show 9
				// thumbnails and the viewer receives 12 pictures.
				for (int i = 0; i < dy.files.size(); i++) {
					if (i <= 8) {
						final int pos = i;
						final String img = APIConfiguration.getFileSmallDownloadPath(dy.files.get(i).fileid, dy.files.get(i).filehash);
						MaskImageView imageView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout.getChildAt(i);
						imageView.setVisibility(View.VISIBLE);
						imageView.SetRecyclableUrl(img, true);
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Utils.hideSoftKeyboard(editText);
								dynamic_pop_reply.setVisibility(View.GONE);
								Message message = handler.obtainMessage();
								message.what = HANDLE_CLICK_IMG;
								message.arg2 = pos;
								message.obj = dy.files;
								handler.sendMessage(message);
							}
						});
						imageView.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								Utils.hideSoftKeyboard(editText);
								dynamic_pop_reply.setVisibility(View.GONE);
								Message message = handler.obtainMessage();
								message.what = GET_DY_AND_POS;
								message.arg2 = pos;
								message.obj = dy;
								handler.sendMessage(message);
								return true;
							}
						});
					}
				}
				break;

			default:
				break;
			}
			return view;
		}

		/**
		 * Builds one Link over the title text, coloured #517eaf, not underlined, that opens
		 * web_url when clicked.
		 */
		private List<Link> getLinks(String centerTv, final String web_url) {
			List<Link> links = new ArrayList<Link>();

			// The title is matched literally, so characters such as ( + ? in a card title have no
			// regex meaning when the link text is matched.
			Link link = new Link(Pattern.compile(Pattern.quote(centerTv)));
			link.setTextColor(Color.parseColor("#517eaf"));
			link.setHighlightAlpha(.8f);
			link.setUnderlined(false);
			link.setOnClickListener(new Link.OnClickListener() {
				@Override
				public void onClick(String clickedText) {
					openLink(web_url);
				}
			});
			links.add(link);

			return links;
		}

		/**
		 * Starts WebViewActivity with the link under "url".
		 */
		private void openLink(String link) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", link);
			getActivity().startActivity(intent);
		}

	}

	/**
	 * Message codes for the handler; DEL_DYNAMIC_SUCCESS carries the row position in arg1.
	 */
	private static final int CLOSE_LOADING = 6;
	private static final int ADD_REPLY_DATA = 4;
	private static final int ADD_DYNAMIC_LIST = 5;
	private static final int HANDLE_CLICK_IMG = 7;
	private static final int GET_DY = 8;
	private static final int GET_DY_AND_POS = 9;

	private static final int DEL_DYNAMIC_SUCCESS = 1;

	private static final int PIC = 0;// 从图库获取图片
	private static final int PAIS = 1;// 压缩图片后返回消息
	private static final int SEND_DYNAMIC = 2;// 发送文本和图片
	/**
	 * Path of the last compressed or returned picture, written by onActivityResult.
	 */
	private String picPath;

	/**
	 * Network callbacks and row listeners post here so adapter and view changes run in
	 * handleMessage.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Builds viewer entries with msg_no "0", "1", … and full-size paths for every file;
			// "content" and "only_msg_no" name the tapped index. Example: tapping the third
			// thumbnail sends arg2 2, so only_msg_no is "2".
			case HANDLE_CLICK_IMG:
				@SuppressWarnings("unchecked")
				ArrayList<FileMessage> imgs = (ArrayList<FileMessage>) msg.obj;
				handle_position = msg.arg2;
				Intent show;
				show = new Intent(getActivity(), ShowPictureActivityN.class);

				List<PictureData> msgStrs = new ArrayList<PictureData>();
				for (int i = 0; i < imgs.size(); i++) {
					PictureData pictureData = new PictureData();
					String url = APIConfiguration.getFileDownloadPath(imgs.get(i).fileid, imgs.get(i).filehash);
					pictureData.setMsg_no(String.valueOf(i));
					pictureData.setBigpath(url);
					msgStrs.add(pictureData);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("msgStrs", (Serializable) msgStrs);
				bundle.putString("content", APIConfiguration.getFileDownloadPath(imgs.get(handle_position).fileid, imgs.get(handle_position).filehash));
				bundle.putString("only_msg_no", String.valueOf(handle_position));
				show.putExtras(bundle);
				startActivity(show);
				break;
			// Page 1 hands the dynamics list to the adapter (or builds an adapter when none
			// exists), scrolls to the top and disables pull-load; other pages append msg.obj, or
			// disable pull-load when it is empty. Both paths clear is_load_more.
			case ADD_DYNAMIC_LIST:
				if (page == 1) {
					if (adapter != null) {
						adapter.setData(dynamics);
					} else {
						initData();
					}
					pullToXListView.setSelection(0);
					pullToXListView.setPullLoadEnable(false);
				} else {
					ArrayList<DynamicEntity> arraylist = (ArrayList<DynamicEntity>) msg.obj;
					if (null != arraylist && arraylist.size() > 0) {
						adapter.addData(arraylist);
					} else {
						pullToXListView.setPullLoadEnable(false);
					}
				}
				is_load_more = 0;
				break;
			case CLOSE_LOADING:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			// GET_DY and GET_DY_AND_POS only record the entity, and for pictures its index, into
			// handle_dy and handle_position.
			case GET_DY:
				handle_dy =  (DynamicEntity) msg.obj;
				break;
			case GET_DY_AND_POS:
				handle_dy =  (DynamicEntity) msg.obj;
				handle_position = msg.arg2;
				break;
			// Appends the new reply to the entity at doDynamicPos, creating its list when null,
			// then rebuilds the captured reply layout from the whole list so the indices handed to
			// delete match list order.
			case ADD_REPLY_DATA:
				QYXApplication.showToast(R.string.reply_success);
				replyLayout.removeAllViews();
				ArrayList<Reply> add_reply_list = adapter.getItem(doDynamicPos).reply_list;
				if (add_reply_list == null) {
					add_reply_list = new ArrayList<Reply>();
					adapter.getItem(doDynamicPos).reply_list = add_reply_list;
				}
				Reply r = (Reply) msg.obj;
				add_reply_list.add(r);
				replyLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < add_reply_list.size(); i++) {
					View replyText = mReplyHandler.getReplyTextView(doDynamicPos, editText, add_reply_list.get(i), i, replyLayout, new ITextLinkListener() {
						@Override
						public void onTextLink(int dyPos, int status, String custId, String pCustId, int deleteReplyIndx, LinearLayout linearLayout) {
							if (status == 0) {
								delMyReply(custId, doDynamicPos, deleteReplyIndx);
							} else {
								replyLayout = linearLayout;
								is_restore = true;
								source_cust_id = pCustId;
								dynamic = adapter.getItem(doDynamicPos);
								doDynamicPos = dyPos;
								showPop();
							}
						}
					});
					replyLayout.addView(replyText);
					adapter.notifyDataSetChanged();
				}
				break;
			// This removes the row whose position arg1 captured when the delete request was sent.
			case DEL_DYNAMIC_SUCCESS:
				QYXApplication.showToast(getResources().getString(R.string.delete_success));
				adapter.delData(msg.arg1);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Unread-count broadcasts redraw only the banner; friend-name and restart broadcasts request
	 * the current page again.
	 */
	public class updatemsgcountBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION)) {
				showNotReadDynamicLayout();
			} else if (arg1.getAction().equals(BroadcastAction.ACTION_REFRESH_FRIEND_NAME)) {
				getDynamic();
			} else if (arg1.getAction().equals(BroadcastAction.RESTART_DYNAMIC_ACTION)) {
				getDynamic();
			}
		}

	}

	/**
	 * Opens a send-reward dialog with the recipient's avatar and name, a message box and a random
	 * amount: nextInt(7) gives 0–6, an index into the RewardAmount array, which therefore needs at
	 * least seven entries. Send closes the dialog and passes the view, ids, the box and the amount
	 * to rewardDynamic.
	 */
	public void popupSendReward(View view, final String dynamicId, final String cust_id, final String name) {

		dialog = new Dialog(getActivity(), R.style.MyDialog);
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.reward_dialog_layout, null);
		dialog.setContentView(layout);
		dialog.show();
		/**
		 * 获取窗口对象的参数,改变窗口大小
		 */
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Dialog width is 90% of the display width, cast down to an int; a 1080 px display gives
		// 972 px.
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		dialog.getWindow().setAttributes(p); // 设置生效

		ImageView reward_dialog_close_btn = (ImageView) layout.findViewById(R.id.reward_dialog_close_btn);

		RoundedImageView reward_person_avatar = (RoundedImageView) layout.findViewById(R.id.reward_person_avatar);
		TextView reward_send_person = (TextView) layout.findViewById(R.id.reward_send_person);
		TextView reward_send_amount = (TextView) layout.findViewById(R.id.reward_send_amount);

		EditText reward_edit_text = (EditText) layout.findViewById(R.id.reward_edit_text);
		reward_edit_text.setVisibility(View.VISIBLE);

		TextView reward_send_btn = (TextView) layout.findViewById(R.id.reward_send_btn);
		
		View view_add_height = layout.findViewById(R.id.view_add_height);
		view_add_height.setVisibility(View.GONE);

		reward_send_btn.setVisibility(View.VISIBLE);

		reward_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
		reward_send_person.setText(name);

		Random rand = new Random();
		int count = rand.nextInt(7); // Random<7
		amount = getResources().getStringArray(R.array.RewardAmount)[count];
		reward_send_amount.setText("¥" + amount);

		reward_dialog_close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		reward_send_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				rewardDynamic(view, dynamicId, cust_id, name, reward_edit_text, amount);

			}
		});

	}

	/**
	 * Amount last picked by popupSendReward; each popup overwrites it before its send button reads
	 * it.
	 */
	String amount = null;

	/**
	 * After checkPassword reports success, the current user is added once to the matching
	 * dynamic's reward_list, which is created when it is null. An existing entry with the same
	 * custid skips the add.
	 */
	public void rewardDynamic(View v, final String dynamicId, final String cust_id, final String name, EditText reward_edit_text, String amount) {
		// The row's holder comes from the reward button's tag; its reward_ll and flowlayout_reward
		// are kept in fields for the visibility update after success.
		doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
		final int position = doHolder.position;
		reward_ll = doHolder.reward_ll;
		flowlayout_reward = doHolder.flowlayout_reward;
		dynamic = adapter.getItem(position);
		doDynamicPos = position;
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {

			// The dynamic id, typed message, amount and recipient go into the RedUtils constructor
			// together with the loading view; checkPassword then receives 1 and an empty string.
			RedUtils redUtils = new RedUtils(getActivity(), loading, dynamicId, reward_edit_text.getText().toString(), amount, cust_id);
			redUtils.checkPassword(1, "", new RewardSendCallBack() {

				@Override
				public void rewardSendClick(int status, String msg) {

					if (status == 0) {
						boolean isReward = false;
						int position = -1;
						for (int j = 0; j < dynamics.size(); j++) {
							DynamicEntity dynamicEntity = dynamics.get(j);
							if (dynamicId.equals(dynamicEntity.dynamicid)) {
								position = j;
								if (dynamicEntity.reward_list == null) {
									dynamicEntity.reward_list = new ArrayList<Praise>();
								}
								for (int i = 0; i < dynamicEntity.reward_list.size(); i++) {
									if (dynamicEntity.reward_list.get(i).custid.equals(QYXApplication.getCustId())) {
										isReward = true;
										break;
									}

								}
							}
						}

						if (!isReward) {
							// 打赏人信息
							Praise praise = new Praise();
							praise.custid = QYXApplication.getCustId();
							praise.nickname = QYXApplication.config.getUserName();
							dynamics.get(position).reward_list.add(praise);
							adapter.notifyDataSetChanged();
							setRewardView(dynamic.reward_list, reward_ll, flowlayout_reward);
						}
					}
				}
			});

		}
	}

	/**
	 * Only toggles reward_ll: visible when the list has entries, gone when it is null or empty.
	 * The tags themselves come from the adapter rebind that notifyDataSetChanged triggers.
	 */
	public void setRewardView(ArrayList<Praise> praise, LinearLayout reward_ll, FlowTagLayout reward_tv) {
		if (praise != null && praise.size() > 0) {
			reward_ll.setVisibility(View.VISIBLE);

		} else {
			reward_ll.setVisibility(View.GONE);
		}

	}

	/**
	 * Opens a reward viewer dialog, then queries the post's rewards and builds one page per record
	 * in a MyViewPager with CommonPagerAdapter.
	 */
	public void popupShowReward(String dynamicId, final String cust_id, final String name) {

		dialog = new Dialog(getActivity(), R.style.MyRedDialog);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.reward_dialog_layout_out, null);
		dialog.setContentView(layout);
		dialog.show();
		/**
		 * 获取窗口对象的参数,改变窗口大小
		 */
		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		dialog.getWindow().setAttributes(p); // 设置生效
		final MyViewPager viewpager_reward = (MyViewPager) layout.findViewById(R.id.viewpager_reward);

		mDynamicHandle.rewardQuery(dynamicId, new IRewardQueryListener() {

			@Override
			public void onRewardQueryResult(int status, boolean msg, final ArrayList<RewardData> rewardDatas) {

				List<View> listViews = new ArrayList<View>();
				// j ends as the index of the first record whose custid equals cust_id and becomes
				// the starting page; it stays -1 when no record matches.
				int j = -1;
				for (int i = 0; i < rewardDatas.size(); i++) {
					View view;

					final int k = i;
					if (rewardDatas.get(i).custid.equals(cust_id)) {
						if (j == -1) {
							j = i;
						}
					}

					final RewardData rewardData = rewardDatas.get(i);
					view = View.inflate(getActivity(), R.layout.reward_dialog_layout, null);

					ImageView reward_dialog_close_btn = (ImageView) view.findViewById(R.id.reward_dialog_close_btn);

					View view_add_height = view.findViewById(R.id.view_add_height);
					view_add_height.setVisibility(View.VISIBLE);

					ImageView img_reward_left = (ImageView) view.findViewById(R.id.img_reward_left);
					ImageView img_reward_right = (ImageView) view.findViewById(R.id.img_reward_right);

					// One record hides both arrows; otherwise the first page hides the left arrow,
					// the last hides the right, and middle pages show both. Example: three records
					// give right only, both, then left only.
					if (rewardDatas.size() == 1) {
						img_reward_left.setVisibility(View.INVISIBLE);
						img_reward_right.setVisibility(View.INVISIBLE);
					} else {
						if (i == 0) {
							img_reward_left.setVisibility(View.INVISIBLE);
							img_reward_right.setVisibility(View.VISIBLE);
						} else if (i == rewardDatas.size() - 1) {
							img_reward_left.setVisibility(View.VISIBLE);
							img_reward_right.setVisibility(View.INVISIBLE);
						} else {
							img_reward_left.setVisibility(View.VISIBLE);
							img_reward_right.setVisibility(View.VISIBLE);
						}
					}

					img_reward_left.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							viewpager_reward.setCurrentItem(k - 1);

						}
					});

					img_reward_right.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							viewpager_reward.setCurrentItem(k + 1);

						}
					});

					RoundedImageView reward_person_avatar = (RoundedImageView) view.findViewById(R.id.reward_person_avatar);
					TextView reward_send_person = (TextView) view.findViewById(R.id.reward_send_person);
					TextView reward_send_amount = (TextView) view.findViewById(R.id.reward_send_amount);

					TextView reward_show_text = (TextView) view.findViewById(R.id.reward_show_text);
					reward_show_text.setVisibility(View.VISIBLE);

					reward_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(rewardData.custid, 1));
					reward_send_person.setText(rewardData.nickName);

					reward_send_amount.setText("¥" + rewardData.amount);

					// An empty content string is shown as a fixed default line instead.
					reward_show_text.setText(rewardData.content.equals("") ? "什么都不说，红包代表我的心" : rewardData.content);

					// Every page's close button dismisses the shared dialog field.
					reward_dialog_close_btn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});

					listViews.add(view);
				}
				viewpager_reward.setAdapter(new CommonPagerAdapter(listViews, rewardDatas));
				viewpager_reward.setCurrentItem(j);

			}

		});

	}

};
