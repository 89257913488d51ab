/*
 * Shows the friend-circle feed: a pull-to-refresh, page-by-page list of posts fetched through
 * DynamicHandle, under a header with the user's avatar, nickname, signature, an unread-notice row
 * and a changeable background image. The inner DynamicListAdapter binds each row. Its click
 * handlers copy the touched post, its position and its reply container into shared activity fields
 * (dynamic, doDynamicPos, replyLayout, doHolder), and the praise, reply, delete and reward methods
 * then read those fields. Network callbacks post Messages to the handler, which acts on the code:
 * 1 delete, 3 background upload, 4 reply added, 5 page loaded, 6 hide loading, 7 open image
 * viewer, 8 and 9 remember a long-pressed post. A bottom reply panel switches between the soft
 * keyboard and an emoji pager, and new background images go through crop and compression before
 * upload.
 */
package com.evratra.xunmaiim.activity.dynamic;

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
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.RecyclerListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.alvotor.ui.CircleImageView;
import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.common.TextUtil;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.ImageDownloadTask;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder.DynamicBaseViewHolder;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder.DynamicMultiImageViewHodler;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder.DynamicOneImageViewHodler;
import com.evratra.xunmaiim.activity.dynamic.DynamicAdapterViewHolder.DynamicSignleTextViewHodler;
import com.evratra.xunmaiim.activity.dynamic.DynamicHandle.IDynamicResult;
import com.evratra.xunmaiim.activity.dynamic.DynamicHandle.IGetDynamicListResultListener;
import com.evratra.xunmaiim.activity.dynamic.DynamicHandle.IReplyDynamicResultListener;
import com.evratra.xunmaiim.activity.dynamic.DynamicHandle.IRewardQueryListener;
import com.evratra.xunmaiim.activity.dynamic.DynamicReplyHandler.ITextLinkListener;
import com.evratra.xunmaiim.activity.dynamic.data.RewardData;
import com.evratra.xunmaiim.activity.personl.ClipImageActivity;
import com.evratra.xunmaiim.activity.personl.CommonPagerAdapter;
import com.evratra.xunmaiim.activity.photo.TakePhotoActivity;
import com.evratra.xunmaiim.activity.redenvelopes.RedUtils;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.adapter.emoji.EmojiAdapter;
import com.evratra.xunmaiim.callback.DynamicRewardCallBack.RewardSendCallBack;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.fragment.SmallHelperActivity;
import com.evratra.xunmaiim.shibie.Link;
import com.evratra.xunmaiim.shibie.LinkBuilder;
import com.evratra.xunmaiim.utilities.OnEmojiSelected;
import com.evratra.xunmaiim.utilities.QyxDateUtils;
import com.evratra.xunmaiim.views.MyViewPager;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.views.flowUtils.FlowTagLayout;
import com.evratra.xunmaiim.views.flowUtils.OnTagSelectListener;
import com.evratra.xunmaiim.views.flowUtils.TagRewardAdapter;
import com.evratra.xunmaiim.widget.BottomDialog;
import com.evratra.xunmaiim.widget.MyDialog;
import com.evratra.xunmaiim.widget.XListView;
import com.evratra.xunmaiim.widget.XListView.IXListViewListener;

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
 * 动态首页
 * 
 */
public class DynamicHomeActivity extends Activity implements OnClickListener,
		IXListViewListener {

	/**
	 * Holder of the row last acted on. praiseDynamic, replyDynamicPrepare, initPopReplyWin and
	 * rewardDynamic each overwrite it from the clicked view's tag, so it only reflects the most
	 * recent action.
	 */
	private DynamicBaseViewHolder doHolder;
	private ImageView bg_dynamic_iv;
	private TextView signature_tv;

	// 默认背景。。
	private LinearLayout linearLayout1;

	//赞和打赏打赏
	private LinearLayout praiseLin,reward_ll;
	private TextView praiseTv;
	private FlowTagLayout flowlayout_reward;

	// 点击回复后存储当前点击的动态信息
	private DynamicEntity dynamic,handle_dy;
	/**
	 * Index of the image tapped (message 7) or long-pressed (message 9) in a multi-image post.
	 */
	private int handle_position;
	/**
	 * Reply container of the row being answered. Message 4 clears it and rebuilds all of its reply
	 * views, so it must point at the right row before a reply is sent.
	 */
	private LinearLayout replyLayout;
	private XListView pullToXListView;
	private LinearLayout indexGroup;
	private ViewPager emojiPager;
	private LinearLayout emojis;
	private EditText editText;
	private InputMethodManager inputManager;
	private EmojiAdapter emojiAdapter;
	/** 广播接收者，用来刷新未读消息数 */
	private updatemsgcountBroadcastReceiver mBroadcastReceiver = null;
	/** 动态的ViewHodler */
	private DynamicAdapterViewHolder mDynamicAdapterViewHolder = new DynamicAdapterViewHolder();
	/** 对动态回复操作 */
	private DynamicReplyHandler mReplyHandler = null;
	/** 用于处理对应的动态操作（如：赞，回复，删除等） */
	private DynamicHandle mDynamicHandle = new DynamicHandle();

	/** 动态变量 */
	private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	private DynamicListAdapter adapter;
	/**
	 * Next page to request from the server. 1 means a refresh that replaces the list; handler
	 * message 5 increments it after each non-empty page, so after the first load it is 2.
	 */
	private int page = 1;
	private HashSet<MaskImageView> mRecycleMaskImageViewHashSet = new HashSet<MaskImageView>();
	/**
	 * The unread row is refreshed on every resume. The receiver is registered only the first time,
	 * and onDestroy unregisters it. Nickname, signature and avatar are re-read from the config
	 * each time, so edits made on other screens show up on return.
	 */
	@Override
	public void onResume() {
		showNotReadDynamicLayout();
		if (mBroadcastReceiver == null) {
			mBroadcastReceiver = new updatemsgcountBroadcastReceiver();
			IntentFilter mFilter = new IntentFilter(
					BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
			// 动态回复朋友或者自己更换昵称时，刷新动态
			mFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
			QYXApplication.registerPrivateReceiver(this, mBroadcastReceiver, mFilter);
		}
		nick_tv.setText(QYXApplication.config.getUserName());
		signature_tv.setText(QYXApplication.config.getUserSignature());
		photo_iv.SetUrl(
				APIConfiguration.getAvatarUrlNormal(QYXApplication
						.getCustId(), 1), true);
		super.onResume();
		MobclickAgent.onPageStart("DynamicFragment"); // 统计页面
	}
	/**
	 * Builds the cache location for a background image URL from its MD5 hex string. The first two
	 * hex chars name one directory level and the next two a second, under the app's files
	 * directory. The file is named after the full hash plus "_time". For a hash starting "ab12…",
	 * the directories are "ab" then "12". The directories are created here if missing, but the
	 * file itself is not.
	 */
	public File GetFileLoadTime(String url){
		String sub = TextUtil.MD5(url);
		String sub1 = sub.substring(0, 2);
		String sub2 = sub.substring(2, 4);
		File logo = new File(this.getFilesDir() + sub1 + File.separator + sub2
				+ File.separator);
		if (!logo.exists())
			logo.mkdirs();

		File time = new File(this.getFilesDir() + sub1 + File.separator + sub2
				+ File.separator, sub + "_time");
		return time;
	}
	/**
	 * Loads the header background. If the cached file for this URL exists, Picasso reads it from
	 * disk with the default drawable as placeholder and error image. Otherwise the URL is fetched
	 * into a Target that both shows and caches the bitmap, so the next call takes the disk path.
	 */
	private void download(final String url) {
		final File file = GetFileLoadTime(url);
		if (file.exists()) {
			Picasso.with(DynamicHomeActivity.this)
					.load(file)
					.error(R.drawable.bg_dynamic_def)
					.placeholder(R.drawable.bg_dynamic_def)
					.into(bg_dynamic_iv);
		} else {
			// On a failed load nothing is drawn or cached, so the next call tries the network
			// again.
			Target target = new Target(){

				@Override
				public void onBitmapFailed(Drawable arg0) {
					
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap,
						LoadedFrom from) {
					bg_dynamic_iv.setImageBitmap(bitmap);
					// Writes the bitmap as PNG. Quality 100 is ignored for the lossless PNG
					// format. Any write error is only printed, leaving no cache file behind.
					try {
						final FileOutputStream ostream = new FileOutputStream(
								file);
						bitmap.compress(
								Bitmap.CompressFormat.PNG, 100, ostream);
						ostream.close();
					} catch (final Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onPrepareLoad(Drawable arg0) {
					
				}
				
			};
			Picasso.with(this).load(url).into(target);
			// Picasso holds Targets only weakly, so the view's tag keeps this anonymous Target
			// reachable until the image arrives.
			bg_dynamic_iv.setTag(target);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DynamicFragment");
	}

	/**
	 * Request code for SendDynamicActivity. A RESULT_OK reply reloads page 1 so the new post
	 * appears.
	 */
	private final static int SEND_DYNAMIC = 2;

	private TextView nick_tv, notReadMessageNoticeTv;
	private MaskImageView photo_iv,last_dynamic_avatar;
	protected FileUtils fileUtils = new FileUtils("QuaviVia");
	/**
	 * Result codes for a multi-pick and a camera result. Both end in handler message 3, which
	 * uploads picPath as the new background.
	 */
	private static final int PIC = 0;
	private static final int PAIS = 1;
	/** 动态未读消息提示布局 */
	private LinearLayout not_read_messages_layout;
	// 删除最底部分隔线
	private View bottom_view;
	/**
	 * Layout params of the list's top header view. showNotReadDynamicLayout switches their height
	 * between the tall and short header dimensions.
	 */
	private AbsListView.LayoutParams params;

	private int selectionStart;
	private int selectionEnd;
	/**
	 * Latest text from the reply box, updated by the TextWatcher on every change.
	 */
	private CharSequence temp;
	// 点击回复的位置
	private int doDynamicPos = 0;
	/**
	 * Button that toggles the reply panel between the emoji pager and the soft keyboard. Its icon
	 * shows the mode the next tap switches to.
	 */
	private ImageView pic_switch_btn = null;

	// 图片相关的变量
	private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
	private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
	// 打赏金额
	String amount=null;
	/**
	 * Reward dialog opened last, shared by popupSendReward and popupShowReward. Their close and
	 * send buttons dismiss whatever this field holds.
	 */
	private Dialog dialog=null;

	/**
	 * initView must run before initListener, because the listeners attach to views that initView
	 * looks up. getDynamic runs last, so the first page lands in an adapter that is already set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_dynamic);
		QYXApplication.getInstance().addActivity(this);
		loading = findViewById(R.id.dynamic_loading);
		loading.setVisibility(View.VISIBLE);
		initView();
		initListener();
		initData();
		getDynamic();
	}

	/**
	 * Looks up the header, list and reply-panel views, creates the reply helper and starts the
	 * background download when one is configured. initGlobalParams adds the list header before the
	 * adapter is set, and initPopView wires the reply panel.
	 */
	public Object initView() {

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editText != null) {
			inputManager.showSoftInput(editText,
					InputMethodManager.SHOW_FORCED);
		}
		loading = findViewById(R.id.dynamic_loading);
		loading.setVisibility(View.VISIBLE);
		mReplyHandler = new DynamicReplyHandler(DynamicHomeActivity.this);
		findViewById(R.id.title_right).setOnClickListener(this);
		findViewById(R.id.back_left).setOnClickListener(this);
		findViewById(R.id.back_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_right).setVisibility(View.VISIBLE);
		TextView textViewTitle = (TextView) findViewById(R.id.title_center_text);
		textViewTitle.setText(R.string.friend_circle_main);

		pullToXListView = (XListView) findViewById(R.id.listview_dynamic);
		pullToXListView.setScrollingCacheEnabled(false);
		pullToXListView.setFastScrollEnabled(false);
		initGlobalParams();

		not_read_messages_layout = (LinearLayout) findViewById(R.id.not_read_messages_layout);
		bottom_view = findViewById(R.id.bottom_view);
		notReadMessageNoticeTv = (TextView) findViewById(R.id.not_read_message_tv);
		last_dynamic_avatar = (MaskImageView) findViewById(R.id.last_dynamic_avatar);
		nick_tv = (TextView) findViewById(R.id.nick_tv);
		signature_tv = (TextView) findViewById(R.id.signature_tv);
		photo_iv = (MaskImageView) findViewById(R.id.dynamic_photo_btn);
		bg_dynamic_iv = (ImageView) findViewById(R.id.bg_dynamic_iv);
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		// A configured background hides the default-background layout and loads the stored URL
		// through the disk cache in download().
		if(!TextUtils.isEmpty(QYXApplication.config.getDynamicBg())){
			linearLayout1.setVisibility(View.GONE);
			String url =QYXApplication.config.getDynamicBg();
			download(url);
		}

		initData();
		initPopView();
		return this;
	}

	// 动态的顶部空白view
	void initGlobalParams() {
		// Inflates the header that sits above the first post, sets its height from
		// header_height_all and hands it to XListView together with the title bar, so the list can
		// tie the title bar to the header while scrolling.
		LayoutInflater inflater = LayoutInflater
				.from(this);
		View mFlexibleHeaderView = inflater.inflate(
				R.layout.activity_friend_dynamic_head, pullToXListView, false);
		params = (AbsListView.LayoutParams) mFlexibleHeaderView
				.getLayoutParams();
		if (params == null) {
			params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
		}
		// This height is later changed by showNotReadDynamicLayout through the same params object.
		params.height = getResources().getDimensionPixelSize(
				R.dimen.header_height_all);
		mFlexibleHeaderView.setLayoutParams(params);
		View actionBar = findViewById(R.id.top_view123);
		pullToXListView.bindActionBar(actionBar, mFlexibleHeaderView);
		pullToXListView.addHeaderView(mFlexibleHeaderView);
	}

	/**
	 * Enables pull-to-load-more, routes refresh and load-more to this activity, and adds the
	 * recycler, touch and unread-row listeners.
	 */
	public Object initListener() {
		pullToXListView.setPullLoadEnable(true);
		pullToXListView.setXListViewListener(this);
		photo_iv.setOnClickListener(this);
		bg_dynamic_iv.setOnClickListener(this);
		// When a row is scrapped and its holder's position is outside the visible range, its reply
		// views are removed. getView rebuilds them from reply_list on the next bind.
		pullToXListView.setRecyclerListener(new RecyclerListener() {

			@Override
			public void onMovedToScrapHeap(View view) {
				// 这里需要把回复栏清空
				if (view.getTag() instanceof DynamicBaseViewHolder) {
					DynamicBaseViewHolder holder = (DynamicBaseViewHolder) view
							.getTag();
					if (holder != null) {
						// 判断当前的holder是否在显示区域
						if (holder.position < pullToXListView
								.getFirstVisiblePosition()
								|| holder.position > pullToXListView
										.getLastVisiblePosition()) {
							holder.mReplyLLayout.removeAllViews();
						}
					}
				}
			}
		});
		// Any touch on the list closes the keyboard and the reply panel. Returning false lets the
		// list still scroll and handle clicks.
		pullToXListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.hideSoftKeyboard(editText);
				dynamic_pop_reply.setVisibility(View.GONE);
				return false;
			}
		});

		not_read_messages_layout
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(DynamicHomeActivity.this,
								DynamicHistoryActivity.class);
						DynamicHomeActivity.this.startActivity(intent);

					}
				});
		return this;
	}

	/**
	 * Creates an adapter over the current dynamics list and attaches it. Later pages are appended
	 * through the adapter, not by replacing it.
	 */
	public void initData() {
		adapter = new DynamicListAdapter(this, dynamics);
		pullToXListView.setAdapter(adapter);
	}

	/**
	 * 删除动态
	 * 
	 * @param dynamicPosition
	 */
	public void delDynamic(final int dynamicPosition) {
		// The post id is parsed as an int from the adapter item, so a non-numeric id throws here.
		// On status 0 the position travels in arg1 of message 1, which removes that row.
		mDynamicHandle.deleteDynamic(
				Integer.parseInt(adapter.getItem(dynamicPosition).dynamicid),
				new IDynamicResult() {

					@Override
					public void onDynamicResult(int status, String msg) {
						if (status == 0)
							handler.sendMessage(handler.obtainMessage(1, dynamicPosition, 0));
					}
				});
	}

	/** 回复输入面板 */
	private View dynamic_pop_reply;

	/**
	 * Binds the bottom reply panel: send button, emoji pager with page dots, the emoji/keyboard
	 * toggle and the text box.
	 */
	private void initPopView() {
		// 回复按钮面板
		dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
		pic_switch_btn = (ImageView) findViewById(R.id.pic_switch_btn);
		editText = (EditText) findViewById(R.id.editText);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		emojiPager = (ViewPager) findViewById(R.id.emoji_list);
		indexGroup = (LinearLayout) findViewById(R.id.points_view);
		emojis = (LinearLayout) findViewById(R.id.emojis);

		// Inserted emojis are stored as text markers, not images. Deletion is handed to
		// DynamicReplyHandler.DeleteEmoji so a whole marker goes at once.
		emojiAdapter = new EmojiAdapter(this, new OnEmojiSelected() {

			@Override
			public void onEmojiSelected(Emoji emoji) {
				if (TextUtils.isEmpty(emoji.text))
					return;
				// The marker "[name] " goes in at the cursor, and the cursor is placed after it.
				// With text "hi", cursor 2 and emoji "smile", the text becomes "hi[smile] " and
				// the cursor goes to 2 + 8 = 10.
				int index = editText.getSelectionStart();
				String text = editText.getText().toString();
				String startString = text.substring(0, index);
				String endString = text.substring(index, text.length());
				String emojiText = "[" + emoji.text + "] ";
				editText.setText(startString + emojiText + endString);
				editText.setSelection(index + emojiText.length());
			}

			@Override
			public void onEmojiDeleted(Emoji emoji) {
				mReplyHandler.DeleteEmoji(editText, emoji.text);
			}
		});
		emojiPager.setAdapter(emojiAdapter);
		// Only onPageSelected matters: it moves the dot indicator to the selected emoji page.
		emojiPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int index) {
				mReplyHandler.showIndexMark(emojiAdapter, indexGroup, index);
			}
		});
		// When the emoji panel is hidden, a tap hides the keyboard and shows the panel after 300
		// ms, so the keyboard can finish closing first. When it is shown, a tap hides the panel
		// and brings the keyboard back.
		pic_switch_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!select_emojis) {
					pic_switch_btn
							.setImageResource(R.drawable.talk_detail_keyboard_btn);
					Utils.hideSoftKeyboard(editText);
					// select_emojis only turns true when this delayed step runs, so a second tap
					// within 300 ms takes the same branch again.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							select_emojis = true;
							emojis.setVisibility(View.VISIBLE);
							mReplyHandler.showIndexMark(emojiAdapter,
									indexGroup, emojiPager.getCurrentItem());
						}
					}, 300);
				} else {
					pic_switch_btn
							.setImageResource(R.drawable.action_emoji_selector);
					select_emojis = false;
					emojis.setVisibility(View.GONE);
					Utils.showSoftKeyboard(editText);
				}
			}
		});
		// Touching the text box while the emoji panel is open simulates a toggle tap, swapping the
		// panel for the keyboard. Returning false keeps normal cursor placement.
		editText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (select_emojis) {
					pic_switch_btn.performClick();
				}
				return false;
			}
		});

		// Only onTextChanged does anything, storing the current text in temp.
		editText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});

	}

	/** 是否选择表情视图 */
	private boolean select_emojis = false;

	/**
	 * select_emojis is set to true right before the toggle is clicked, which forces the toggle's
	 * "hide emojis" branch. The net result is an open reply panel with the keyboard up and the
	 * emoji pager hidden. The list is scrolled so the target post, offset by the header count, is
	 * at the top.
	 */
	private void showPop() {
		select_emojis = true;
		dynamic_pop_reply.setVisibility(View.VISIBLE);
		editText.requestFocus();
		pullToXListView.setSelection(pullToXListView.getHeaderViewsCount()
				+ doDynamicPos);
		if (pic_switch_btn != null) {
			pic_switch_btn.performClick();
		}
	}

	/** 数据加载mHandler */
	private Handler handler = new Handler() {
		// Runs network results on the handler's thread. Each case reads the shared row fields set
		// by the click that started the request, so a second action started before the result
		// arrives changes which row is updated.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				QYXApplication.showToast(getResources().getString(
						R.string.delete_success));
				// Removes the row whose position delDynamic passed in arg1.
				adapter.delData(msg.arg1);
				break;
			// picPath must already hold the local image path when this message arrives.
			case 3:// 修改背景
				alterAlbumBg();
				break;
			// doDynamicPos and replyLayout still name the row the reply was written for. The new
			// reply is appended to that entity's list, and every reply view is rebuilt from the
			// list, so order matches reply_list.
			case 4:
				QYXApplication.showToast(R.string.reply_success);
				replyLayout.removeAllViews();

				ArrayList<Reply> add_reply_list = adapter
						.getItem(doDynamicPos).reply_list;
				// When reply_list was null, a new list is created and stored on the entity.
				if (add_reply_list == null) {
					add_reply_list = new ArrayList<Reply>();
					adapter.getItem(doDynamicPos).reply_list = add_reply_list;
				}
				Reply r = (Reply) msg.obj;
				add_reply_list.add(r);
				replyLayout.setVisibility(LinearLayout.VISIBLE);
				// Each rebuilt reply view gets a listener. Status 0 deletes the reply, and any
				// other status opens the panel to answer its author, with pCustId as the target id
				// sent with the reply.
				for (int i = 0; i < add_reply_list.size(); i++) {
					View replyText = mReplyHandler.getReplyTextView(
							doDynamicPos, editText, add_reply_list.get(i), i,
							replyLayout, new ITextLinkListener() {

								@Override
								public void onTextLink(int dyPos, int status,
										final String custId,
										final String pCustId,
										int deleteReplyIndx,
										LinearLayout linearLayout) {
									if (status == 0) {
										delMyReply(custId, doDynamicPos,
												deleteReplyIndx);
									} else {
										// 弹出回复框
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
			// For page 1, dynamics already holds the fetched list, since getDynamic assigns it
			// before posting. The adapter switches to that list, the list scrolls to the top and
			// load-more is turned back on.
			case 5:
				// 第一页
				if (page == 1) {
					if (adapter != null) {
						adapter.setData(dynamics);
					} else {
						initData();
					}
					pullToXListView.setSelection(0);
					page++;
					pullToXListView.setPullLoadEnable(true);
				} else {// 上拉加载
					// Later pages come in msg.obj and are appended to the adapter's list. An empty
					// page turns load-more off, which stops further paging until a refresh.
					ArrayList<DynamicEntity> arraylist = (ArrayList<DynamicEntity>) msg.obj;
					if (arraylist != null && arraylist.size() > 0) {
						adapter.addData(arraylist);
						page++;
					} else {
						pullToXListView.setPullLoadEnable(false);
					}
				}
				// Clears the load-more guard so onLoadMore can start the next request.
				is_load_more = 0;
				break;
			case 6:
				if (loading != null)
					loading.setVisibility(View.GONE);
				break;

			// Opens the image viewer for a multi-image post. Each file becomes a PictureData whose
			// msg_no is its index. "content" and "only_msg_no" name the tapped image: with three
			// files and the second tapped, arg2 is 1, so the viewer gets index "1" and that file's
			// URL.
			case 7:
				ArrayList<FileMessage> imgs = (ArrayList<FileMessage>) msg.obj;
				handle_position = msg.arg2;
				List<PictureData> msgStrs = new ArrayList<PictureData>();
				PictureData pictureData;// 获取图片列表
				for (int i = 0; i < imgs.size(); i++) {
					pictureData = new PictureData();
					String url = APIConfiguration.getFileDownloadPath(imgs.get(i).fileid, imgs.get(i).filehash);
					pictureData.setMsg_no(String.valueOf(i));
					pictureData.setBigpath(url);
					msgStrs.add(pictureData);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("msgStrs", (Serializable) msgStrs);
				bundle.putString("content",
						APIConfiguration.getFileDownloadPath(imgs.get(handle_position).fileid, imgs.get(handle_position).filehash));
				bundle.putString("only_msg_no", String.valueOf(handle_position));

				Intent show1 = new Intent(DynamicHomeActivity.this,
						ShowPictureActivityN.class);
				show1.putExtras(bundle);

				DynamicHomeActivity.this.startActivity(show1);
				break;
			// Messages 8 and 9 only remember the long-pressed post (and, for 9, the image index)
			// in handle_dy and handle_position.
			case 8:
				handle_dy=(DynamicEntity) msg.obj;
				break;
			case 9:
				handle_dy=(DynamicEntity) msg.obj;
				handle_position=msg.arg2;
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Request codes for the background flow: camera, gallery, then crop. The camera and gallery
	 * results both lead to the crop screen.
	 */
	private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110,
			CHOOSE_IMAGE_REQUEST_CODE = 111,
			CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;

	/**
	 * Handles the title-bar buttons, the header background and avatar, and the reply panel's send
	 * button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_left:
			Utils.hideSoftKeyboard(editText);
			dynamic_pop_reply.setVisibility(View.GONE);
			finish();
			break;
		case R.id.title_right:
			Intent intent = new Intent();
			intent.setClass(DynamicHomeActivity.this, SendDynamicActivity.class);
			DynamicHomeActivity.this.startActivityForResult(intent,
					SEND_DYNAMIC);
			break;
		case R.id.bg_dynamic_iv:
			showBgDialog();
			break;
		case R.id.dynamic_photo_btn:
			Utils.hideSoftKeyboard(editText);
			dynamic_pop_reply.setVisibility(View.GONE);
			Intent intent_photo = new Intent(DynamicHomeActivity.this,
					PersonalDynamicActivity.class);
			intent_photo.putExtra("cust_id", QYXApplication.getCustId());
			DynamicHomeActivity.this.startActivity(intent_photo);
			break;
		case R.id.send_btn:
			// The text is trimmed only for the empty check. The 600-character limit counts the
			// untrimmed text, and the untrimmed text is what gets sent.
			String reply = editText.getText().toString();
			if (!TextUtils.isEmpty(reply.trim())) {
				// 最大评论字数
				if (reply.length() <= 600) {
					if (!QYXApplication.is_have_network) {
						QYXApplication.showToast(R.string.no_network);
					} else {
						Utils.hideSoftKeyboard(editText);
						dynamic_pop_reply.setVisibility(View.GONE);
						// is_restore means the reply answers another reply. source_cust_id holds
						// that author's id as a string and is parsed here, then reset to "0" so
						// the next send comments on the post itself.
						if (is_restore) {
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
	 * Bottom sheet with camera, gallery and cancel. The first two start the crop-and-upload path
	 * for a new background.
	 */
	public void showBgDialog() {
		BottomDialog
				.showBottomDialog(
						this,
						getResources().getString(R.string.take_photo),
						getResources().getString(R.string.take_image),
						getResources().getString(R.string.cancel),
						-1,
						new IOnBottomDialogListener() {

							@Override
							public void onClicked() {
								takePhoto();
							}
						},
						new IOnBottomDialogListener() {

							@Override
							public void onClicked() {
								pickImage();
							}
						});
	}

	// ******************************************通过照相获取图片************************************************************************************
	private void takePhoto() {
		// Asks TakePhotoActivity for a 960×960 image; the result comes back under
		// CHOOSE_TAKE_PHOTO_REQUEST_CODE.
		Intent getImageByCamera = new Intent(this, TakePhotoActivity.class);
		ArrayList<ImageSize> size = new ArrayList<ImageSize>();
		size.add(new ImageSize(960, 960, ""));
		Bundle bundle = new Bundle();
		bundle.putSerializable("size", size);
		getImageByCamera.putExtras(bundle);
		startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
	}

	// ******************************************通过相册获取图片************************************************************************************
	private void pickImage() {
		// Opens the album picker with nothing preselected and at most one selection.
		Intent getImage = new Intent(this, PhotoActivity.class);
		getImage.putExtra("selected_count", 0);
		getImage.putExtra("max_select_count", 1);
		startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
	}

	/**
	 * Local path of the image to upload as background, read by alterAlbumBg when message 3
	 * arrives.
	 */
	private String picPath;

	/**
	 * Only RESULT_OK results are handled. Each background path compresses the image or crops it
	 * first, sets picPath, then posts message 3 to upload it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Each picked photo is scaled to at most 720×720 with quality 90, then saved as JPEG
			// quality 80 under the album dir, named by the MD5 of its source path. Every photo
			// posts its own message 3, so with several picks the last path written is the one
			// uploads read.
			case PIC:
				try {
					select_gl_arr.clear();
					select_gl_arr = (ArrayList<PhotoItem>) data
							.getSerializableExtra("gl_arr");
					if (select_gl_arr.size() > 0) {
						for (int i = 0; i < select_gl_arr.size(); i++) {
							String path = select_gl_arr.get(i).getPath();
							File compressFile = new File(fileUtils
									.getAlbumDir(), Utils.md5(path) + ".jpg");
							Bitmap compressBitmap = ImageUtil.CompressImage(
									path, 90, 720, 720);
							FileOutputStream fos = new FileOutputStream(
									compressFile);
							compressBitmap.compress(Bitmap.CompressFormat.JPEG,
									80, fos);
							picPath = compressFile.getAbsolutePath();
							handler.sendEmptyMessage(3);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// The image path is taken straight from the "big_pic_filename" extra with no
			// compression.
			case PAIS:
				try {
					picPath = data.getStringExtra("big_pic_filename");
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// A new post was sent, so the feed is reloaded from page 1.
			case SEND_DYNAMIC:
				page = 1;
				getDynamic();
				break;
			// The camera returns a file path, which is passed to ClipImageActivity for cropping.
			case CHOOSE_TAKE_PHOTO_REQUEST_CODE:
				String path = data.getStringExtra("big_pic_filename");
				Intent intent = new Intent(this, ClipImageActivity.class);
				intent.putExtra("picPath", path);
				startActivityForResult(intent,
						CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
				break;
			// Each picked image starts a crop screen. With max_select_count of 1 from pickImage,
			// that is one screen.
			case CHOOSE_IMAGE_REQUEST_CODE:
				ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data
						.getSerializableExtra("gl_arr");
				if (select_gl_arr.size() > 0) {
					for (int i = 0; i < select_gl_arr.size(); i++) {
						String _path = select_gl_arr.get(i).getPath();
						Intent intent2 = new Intent(this,
								ClipImageActivity.class);
						intent2.putExtra("picPath", _path);
						startActivityForResult(intent2,
								CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
					}
				}
				break;
			// The cropped image is scaled to at most 720×720, saved as JPEG quality 80 under the
			// album dir and sent for upload. With null data nothing happens, and the return skips
			// the super call.
			case CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE:
				if (data != null) {
					try {
						String pic_path = data.getStringExtra("pic_path");
						File compressFile = new File(fileUtils.getAlbumDir(),
								Utils.md5(pic_path) + ".jpg");
						Bitmap compressBitmap = ImageUtil.CompressImage(
								pic_path, 90, 720, 720);
						FileOutputStream fos = new FileOutputStream(
								compressFile);
						compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80,
								fos);
						fos.close();
						picPath = compressFile.getAbsolutePath();
						handler.sendEmptyMessage(3);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					return;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initExpandable(View v) {
	}

	/**
	 * Adapter over the post list. It chooses one of three layouts per post, builds or reuses a
	 * view holder and binds text, media, likes, replies and rewards, with click handlers that call
	 * back into the activity.
	 */
	public class DynamicListAdapter extends QuaviViaAdapter {
		private ArrayList<DynamicEntity> _dynamics;
		private Context context;
		private TagRewardAdapter tagRewardAdapter;
		private RequestQueue mQueue;

		/**
		 * Keeps a reference to the caller's list instead of a copy, so the activity's dynamics and
		 * the adapter see the same entries until setData swaps in another list.
		 */
		public DynamicListAdapter(Context ctx, ArrayList<DynamicEntity> dy_list) {
			_dynamics = dy_list;
			context = ctx;

		}

		/**
		 * Appends a later page to the list the adapter holds and redraws.
		 */
		public void addData(ArrayList<DynamicEntity> dyArrayList) {
			_dynamics.addAll(dyArrayList);
			notifyDataSetChanged();
		}

		/**
		 * Replaces the backing list. After this call, appends go to the new list.
		 */
		public void setData(ArrayList<DynamicEntity> dyArrayList) {
			_dynamics = dyArrayList;
			notifyDataSetChanged();
		}

		/**
		 * Removes by index, so the position must still match the row that was chosen for deletion.
		 */
		public void delData(int position) {
			_dynamics.remove(position);
			notifyDataSetChanged();
		}

		/**
		 * 设置每个模式数据长短适配器
		 */
		@Override
		public int getItemViewType(int position) {
			// Picks the row layout from the attached files. A null or empty file list gives 0, the
			// text layout; one or more files give 2, the grid layout. No file count maps to 1: a
			// single-image post returns 2 and is drawn in the grid.
			DynamicEntity dynamic_entity = _dynamics.get(position);
			int type = 0;
			if (dynamic_entity.files != null
					&& dynamic_entity.files.size() < 1) {// 无图文字模式
				type = 1;
			} else if (dynamic_entity.files != null
					&& dynamic_entity.files.size() == 1) {// 单图模式
				type = 2;
			} else if (dynamic_entity.files != null
					&& dynamic_entity.files.size() > 1) {// 多图模式
				type = 3;
			}
			// 根据不同的类型返回不同的ItemView
			switch (type) {
			/**
			 * 无文件
			 */
			case 0:
				return 0;
			/**
			 * 无图文字模式
			 */
			case 1:
				return 0;
			/**
			 * 单图模式
			 */
			case 2:
				return 2;
			/**
			 * 多图模式
			 */
			case 3:
				return 2;
			}
			return 0;
		}

		/**
		 * 返回布局模式数目
		 */
		@Override
		public int getViewTypeCount() {
			// Three types are declared to match the three layouts, even though getItemViewType
			// only returns 0 and 2.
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

		@Override
		public long getItemId(int position) {
			// The row id is just its position, so ids shift when a row is deleted.
			return position;
		}
		/**
		 * Scratch fields for link posts, shared by every row. Each bind overwrites them before
		 * getLinks reads them.
		 */
		private String centerTv, endTv, startTv, web_url;
		/**
		 * Builds or reuses a row view. It inflates the layout for the row type and fills a
		 * type-specific holder, then binds the shared parts through the base holder and finishes
		 * with the type-specific media. Click handlers capture this row's entity and position, and
		 * write them into the activity's shared fields when used.
		 */
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			mDynamicAdapterViewHolder.new DynamicBaseViewHolder();
			DynamicSignleTextViewHodler dynamicSignleTextViewHodler = null;

			DynamicMultiImageViewHodler dynamicMultiImageViewHodler = null;
			DynamicOneImageViewHodler dynamicOneImageViewHodler = null;
			final DynamicEntity dy = _dynamics.get(position);

			// The type decides both which layout is inflated and which holder class is read back
			// from a recycled view, so the two must stay in step.
			int type = getItemViewType(position);
			// A new view gets a holder filled from its layout and stored in the view's tag, and
			// later binds read it back from there.
			if (view == null) {
				// 判断不同的模式显示不同的ItemView
				final LayoutInflater factory = LayoutInflater.from(context);
				switch (type) {
				// 文字模式

				case 0:// 文字无内容模式
					dynamicSignleTextViewHodler = mDynamicAdapterViewHolder.new DynamicSignleTextViewHodler();
					view = factory.inflate(R.layout.item_dynamic_signle_text,
							null);
					dynamicSignleTextViewHodler.guanggao = (TextView) view
							.findViewById(R.id.guanggao);
					dynamicSignleTextViewHodler.pic_one_iv = (ImageView) view
							.findViewById(R.id.pic_one_iv);
					dynamicSignleTextViewHodler.chakanxiangqing = (TextView) view
							.findViewById(R.id.chakanxiangqing);
					dynamicSignleTextViewHodler.web_click=(RelativeLayout)view.findViewById(R.id.web_click);
					
					dynamicSignleTextViewHodler.link_image=(MaskImageView)view.findViewById(R.id.link_image);
				    dynamicSignleTextViewHodler.web_card_title=(TextView)view.findViewById(R.id.web_card_title);
					dynamicSignleTextViewHodler.web_card_desc=(TextView)view.findViewById(R.id.web_card_desc);
					dynamicSignleTextViewHodler.send_photo_iv = (CircleImageView) view
							.findViewById(R.id.send_photo_iv);
					dynamicSignleTextViewHodler.send_nick_tv = (TextView) view
							.findViewById(R.id.send_nick_tv);
					dynamicSignleTextViewHodler.send_head_tv = (TextView) view
							.findViewById(R.id.send_head_tv);
					dynamicSignleTextViewHodler.send_time_tv = (TextView) view
							.findViewById(R.id.send_time_tv);
					dynamicSignleTextViewHodler.send_time_tv_min = (TextView) view
							.findViewById(R.id.send_time_tv_min);
					dynamicSignleTextViewHodler.del_tv = (TextView) view
							.findViewById(R.id.del_tv);
					dynamicSignleTextViewHodler.praise_ll = (LinearLayout) view
							.findViewById(R.id.praise_ll);
					dynamicSignleTextViewHodler.praise_tv = (TextView) view
							.findViewById(R.id.praise_tv);
					dynamicSignleTextViewHodler.mReplyLLayout = (LinearLayout) view
							.findViewById(R.id.reply_content);
					dynamicSignleTextViewHodler.bg_reply_content_layout = (LinearLayout) view
							.findViewById(R.id.bg_reply_content_layout);
					dynamicSignleTextViewHodler.view_like_reply = view
							.findViewById(R.id.view_like_reply);
					//打赏打赏
					dynamicSignleTextViewHodler.reward_btn=(ImageView)view.findViewById(R.id.reward_btn);
					dynamicSignleTextViewHodler.flowlayout_reward=(FlowTagLayout)view.findViewById(R.id.flowlayout_reward);
					dynamicSignleTextViewHodler.reward_ll =(LinearLayout)view.findViewById(R.id.reward_ll);
					
					dynamicSignleTextViewHodler.to_comments_btn = (Button) view
							.findViewById(R.id.to_comments_btn);
					dynamicSignleTextViewHodler.to_praise_txt = (TextView) view
							.findViewById(R.id.praise_btn_new);
					dynamicSignleTextViewHodler.to_comments_txt = (TextView) view
							.findViewById(R.id.comments_btn_new);
					view.setTag(dynamicSignleTextViewHodler);
					break;

				// 单图片模式
				case 1:
					dynamicOneImageViewHodler = mDynamicAdapterViewHolder.new DynamicOneImageViewHodler();
					view = factory.inflate(R.layout.item_dynamic_one_image,
							null);
					dynamicOneImageViewHodler.send_photo_iv = (CircleImageView) view
							.findViewById(R.id.send_photo_iv);
					dynamicOneImageViewHodler.send_nick_tv = (TextView) view
							.findViewById(R.id.send_nick_tv);
					dynamicOneImageViewHodler.mPicMaskIView = (MaskImageView) view
							.findViewById(R.id.pic_one_iv);
					dynamicOneImageViewHodler.send_head_tv = (TextView) view
							.findViewById(R.id.send_head_tv);
					dynamicOneImageViewHodler.send_time_tv = (TextView) view
							.findViewById(R.id.send_time_tv);
					dynamicOneImageViewHodler.send_time_tv_min = (TextView) view
							.findViewById(R.id.send_time_tv_min);
					dynamicOneImageViewHodler.del_tv = (TextView) view
							.findViewById(R.id.del_tv);
					dynamicOneImageViewHodler.praise_ll = (LinearLayout) view
							.findViewById(R.id.praise_ll);
					dynamicOneImageViewHodler.praise_tv = (TextView) view
							.findViewById(R.id.praise_tv);
					dynamicOneImageViewHodler.mReplyLLayout = (LinearLayout) view
							.findViewById(R.id.reply_content);
					dynamicOneImageViewHodler.bg_reply_content_layout = (LinearLayout) view
							.findViewById(R.id.bg_reply_content_layout);
					dynamicOneImageViewHodler.view_like_reply = view
							.findViewById(R.id.view_like_reply);
					dynamicOneImageViewHodler.to_comments_btn = (Button) view
							.findViewById(R.id.to_comments_btn);
					//打赏打赏打赏
					dynamicOneImageViewHodler.reward_btn=(ImageView)view.findViewById(R.id.reward_btn);
					dynamicOneImageViewHodler.flowlayout_reward=(FlowTagLayout)view.findViewById(R.id.flowlayout_reward);
					dynamicOneImageViewHodler.reward_ll =(LinearLayout)view.findViewById(R.id.reward_ll);

					dynamicOneImageViewHodler.to_praise_txt = (TextView) view
							.findViewById(R.id.praise_btn_new);
					dynamicOneImageViewHodler.to_comments_txt = (TextView) view
							.findViewById(R.id.comments_btn_new);
					// Registers the image view with the base adapter so RecycleMaskImageView in
					// onDestroy can release it.
					this.AddRecycleMaskImageView(dynamicOneImageViewHodler.mPicMaskIView);
					view.setTag(dynamicOneImageViewHodler);
					break;
				// 多图模式
				case 2:
					dynamicMultiImageViewHodler = mDynamicAdapterViewHolder.new DynamicMultiImageViewHodler();
					view = factory.inflate(R.layout.item_dynamic_multi_pic,
							null);
					dynamicMultiImageViewHodler.send_photo_iv = (CircleImageView) view
							.findViewById(R.id.send_photo_iv);
					dynamicMultiImageViewHodler.send_nick_tv = (TextView) view
							.findViewById(R.id.send_nick_tv);
					dynamicMultiImageViewHodler.send_head_tv = (TextView) view
							.findViewById(R.id.send_head_tv);
					dynamicMultiImageViewHodler.send_time_tv = (TextView) view
							.findViewById(R.id.send_time_tv);
					dynamicMultiImageViewHodler.send_time_tv_min = (TextView) view
							.findViewById(R.id.send_time_tv_min);
					dynamicMultiImageViewHodler.mPicGLayout = (GridLayout) view
							.findViewById(R.id.pic_layout);
					dynamicMultiImageViewHodler.del_tv = (TextView) view
							.findViewById(R.id.del_tv);
					dynamicMultiImageViewHodler.praise_ll = (LinearLayout) view
							.findViewById(R.id.praise_ll);
					dynamicMultiImageViewHodler.praise_tv = (TextView) view
							.findViewById(R.id.praise_tv);
					dynamicMultiImageViewHodler.mReplyLLayout = (LinearLayout) view
							.findViewById(R.id.reply_content);
					dynamicMultiImageViewHodler.bg_reply_content_layout = (LinearLayout) view
							.findViewById(R.id.bg_reply_content_layout);
					dynamicMultiImageViewHodler.view_like_reply = view
							.findViewById(R.id.view_like_reply);
					//打赏打赏打赏
					dynamicMultiImageViewHodler.reward_btn=(ImageView)view.findViewById(R.id.reward_btn);
					dynamicMultiImageViewHodler.flowlayout_reward=(FlowTagLayout)view.findViewById(R.id.flowlayout_reward);
					dynamicMultiImageViewHodler.reward_ll =(LinearLayout)view.findViewById(R.id.reward_ll);
					
					dynamicMultiImageViewHodler.to_comments_btn = (Button) view
							.findViewById(R.id.to_comments_btn);
					dynamicMultiImageViewHodler.to_praise_txt = (TextView) view
							.findViewById(R.id.praise_btn_new);
					dynamicMultiImageViewHodler.to_comments_txt = (TextView) view
							.findViewById(R.id.comments_btn_new);

					// The grid layout is expected to hold nine image children. Each is registered
					// for recycling, and the bind step below fills at most nine.
					for (int i = 0; i < 9; i++) {
						MaskImageView imageView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout.getChildAt(i);
						this.AddRecycleMaskImageView(imageView);
					}
					view.setTag(dynamicMultiImageViewHodler);
					break;

				}

			} else {
				// A recycled view already carries its holder in its tag, so it is taken from there
				// without any findViewById calls.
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
				}

			}
			
			// 基类赋值
			DynamicBaseViewHolder dynamicBaseViewHolder = (DynamicBaseViewHolder) view.getTag();
			// Binds the fields shared by every layout through the base holder type.
			if (dynamicBaseViewHolder != null) {
					dynamicBaseViewHolder.send_nick_tv.setText(dy.nickname.trim());
				if (!TextUtils.isEmpty(dy.content)) {
						dynamicBaseViewHolder.send_head_tv
						.setVisibility(View.VISIBLE);
						// Splits the text on newlines and drops empty lines, appending "\n" after
						// each kept line. "a\n\nb" becomes "a\nb\n".
						String str[] = dy.content.split("\n");
					StringBuffer sb = new StringBuffer();
						for (int i = 0; i < str.length; i++) {
						if (str[i] != "\n" && !str[i].isEmpty()) {
							sb.append(str[i] + "\n");
						}
					}
					// Type 2 posts carry a link. The first "[url]" position splits the text, and
					// the JSON in urlContent supplies the title that replaces the marker.
					if (dy.type == 2) {
						int x = dy.content.indexOf("[url]");
						if (x > 0) {
							startTv = dy.content.substring(0, x);
						} else {
							startTv = "";
						}
						if ((x + 5) < dy.content.length()) {
							endTv = dy.content.substring(x + 5,
									dy.content.length());
						} else {
							endTv = "";
						}
						// centerTv and web_url are adapter fields shared by all rows. If
						// urlContent does not parse, they are cleared.
						try {
							JSONObject obj = new JSONObject(dy.urlContent);
							centerTv = "#" + obj.getString("title");
							web_url = obj.getString("url");
						} catch (JSONException e1) {
							e1.printStackTrace();
							centerTv = "";
							web_url = "";
						}

						// Every "[url]" becomes "#" plus the title, or is removed when the JSON
						// did not parse. The result is written back into the entity, so later
						// binds and the copy action see the rewritten text.
						dy.content = dy.content.replace("[url]", centerTv);
					} else {
						// For other posts the text with blank lines removed is kept, with every
						// "[,]" stripped, and is stored back into the entity.
						dy.content = sb.toString().replace("[,]", "");
					}
						// The filtered text is stored on the entity too, before being rendered
						// with emoji images.
						dy.content = Utils.StringFilter(dy.content);
					if (dy.type == 2) {
						dynamicBaseViewHolder.send_head_tv
								.setText(ExpressionUtil.getExpressionString(
										DynamicHomeActivity.this, dy.content));
						// The "#title" span is turned into a link that opens the URL, using the
						// shared fields this bind just set.
						final List<Link> listurl = this.getLinks(centerTv,
								web_url);
						LinkBuilder.on(dynamicBaseViewHolder.send_head_tv).addLinks(listurl)
								.build();
					} else {
						dynamicBaseViewHolder.send_head_tv
								.setText(ExpressionUtil.getExpressionString(
										DynamicHomeActivity.this, dy.content));
					}

					// A long press on the text offers copy, which puts the emoji-rendered text on
					// the clipboard. It also closes the reply panel and tells the handler (message
					// 8) which post was pressed.
					dynamicBaseViewHolder.send_head_tv
							.setOnLongClickListener(new OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {

									String[] charSequences = { "复制" };
									AlertDialog.Builder builder = new AlertDialog.Builder(context);
									builder.setItems(charSequences,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													ClipboardManager cmb = (ClipboardManager) context
															.getSystemService(Context.CLIPBOARD_SERVICE);
													cmb.setText(ExpressionUtil
															.getExpressionString(
																	DynamicHomeActivity.this,
																	dy.content));
													dialog.dismiss();
												}
											}).show();
									Utils.hideSoftKeyboard(editText);
									dynamic_pop_reply.setVisibility(View.GONE);
									Message msg_long=handler.obtainMessage();
									msg_long.what=8;
									msg_long.obj=dy;
									handler.sendMessage(msg_long);
									return true;
								}
							});
				} else {
						dynamicBaseViewHolder.send_head_tv
						.setVisibility(View.GONE);
				}
				// The box around likes, replies and rewards is shown when any of the three lists
				// has an entry, and the divider below follows the same rule.
				if (dy.reply_list != null && dy.reply_list.size() > 0 || dy.like_list != null && dy.like_list.size() > 0 || (dy.reward_list != null && dy.reward_list.size() > 0)) {
					dynamicBaseViewHolder.bg_reply_content_layout
							.setVisibility(View.VISIBLE);
				} else {
					dynamicBaseViewHolder.bg_reply_content_layout
							.setVisibility(View.GONE);
				}
				if (dy.reply_list != null && dy.reply_list.size() > 0 || dy.like_list != null && dy.like_list.size() > 0|| (dy.reward_list != null && dy.reward_list.size() > 0)) {
						dynamicBaseViewHolder.view_like_reply
							.setVisibility(View.VISIBLE);
				} else {
						dynamicBaseViewHolder.view_like_reply
						.setVisibility(View.GONE);
				}
				// Old reply views are removed here because the loop further down adds one view per
				// reply. A recycled row would otherwise show the previous post's replies.
				if (dy.reply_list != null && dy.reply_list.size() > 0) {
						dynamicBaseViewHolder.mReplyLLayout
							.setVisibility(LinearLayout.VISIBLE);
						dynamicBaseViewHolder.mReplyLLayout.removeAllViews();
				} else {
						dynamicBaseViewHolder.mReplyLLayout
								.setVisibility(LinearLayout.GONE);
				}
					// The sender avatar is loaded by customer id, whatever the layout.
					dynamicBaseViewHolder.send_photo_iv.SetUrl(
							APIConfiguration.getAvatarUrlNormal(dy.custid, 1));
					// Tapping the nickname opens a profile screen. Entries whose custid is "10000"
					// go to SmallHelperActivity, all others to PersonalDynamicActivity. The avatar
					// does the same below.
					dynamicBaseViewHolder.send_nick_tv
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Utils.hideSoftKeyboard(editText);
								dynamic_pop_reply.setVisibility(View.GONE);
								if (dy.custid.equals("10000")) {
									Intent intent = new Intent(
											DynamicHomeActivity.this,
											SmallHelperActivity.class);
										intent.putExtra("cust_id", dy.custid);
										DynamicHomeActivity.this
											.startActivity(intent);
								} else {
									Intent intent = new Intent(
											DynamicHomeActivity.this,
											PersonalDynamicActivity.class);
										intent.putExtra("cust_id", dy.custid);
										DynamicHomeActivity.this
											.startActivity(intent);
								}
							}
						});
					dynamicBaseViewHolder.send_photo_iv
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Utils.hideSoftKeyboard(editText);
								dynamic_pop_reply.setVisibility(View.GONE);
								if (dy.custid.equals("10000")) {
									Intent intent = new Intent(
											DynamicHomeActivity.this,
											SmallHelperActivity.class);
										intent.putExtra("cust_id", dy.custid);
										DynamicHomeActivity.this
											.startActivity(intent);
								} else {
									Intent intent = new Intent(
											DynamicHomeActivity.this,
											PersonalDynamicActivity.class);
										intent.putExtra("cust_id", dy.custid);
										DynamicHomeActivity.this
											.startActivity(intent);
								}
							}
						});
					// Delete asks for confirmation first. The position comes from del_tv's tag at
					// confirm time, set on every bind, so a recycled view uses its current row.
					dynamicBaseViewHolder.del_tv
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(final View v) {
									/** 提示是否删除动态 */
									MyDialog.Builder alertDialog = new MyDialog.Builder(
											DynamicHomeActivity.this);
									alertDialog.setTitle(R.string.dialog_title);
									alertDialog.setMessage(getResources()
											.getString(R.string.delete_tv_dialog));
									alertDialog.setPositiveButton(
											R.string.sure,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													doDynamicPos = (Integer) v
															.getTag();
													delDynamic(doDynamicPos);
												}
											});
									alertDialog
											.setNegativeButton(
													R.string.cancel,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.dismiss();
														}
													});
									alertDialog.create().show();
								}
							});
			}
				// The date line always shows. The minutes line appears only when
				// QyxDateUtils.getIsShowTime says so for this creation time.
				dynamicBaseViewHolder.send_time_tv.setText(QyxDateUtils
					.getInterval(dy.createtime, "yyyy-MM-dd"));// 文字信息
			boolean isShowMin = QyxDateUtils.getIsShowTime(dy.createtime);
			if (isShowMin) {
					dynamicBaseViewHolder.send_time_tv_min.setVisibility(View.VISIBLE);
					dynamicBaseViewHolder.send_time_tv_min.setText(QyxDateUtils
						.getInterval(dy.createtime, "HH:mm"));
			} else {
					dynamicBaseViewHolder.send_time_tv_min
						.setVisibility(View.GONE);
			}
			// Own posts show delete and hide the reward button; other people's posts do the
			// opposite.
			if (dy.custid.equals(QYXApplication.getCustId())) {// 若是自己显示删除，否则不显示
					dynamicBaseViewHolder.del_tv.setVisibility(View.VISIBLE);
					dynamicBaseViewHolder.reward_btn.setVisibility(View.GONE);
			} else {
					dynamicBaseViewHolder.del_tv.setVisibility(View.GONE);
					dynamicBaseViewHolder.reward_btn.setVisibility(View.VISIBLE);
			}
					dynamicBaseViewHolder.del_tv.setTag(position);// 将position保存在del_tv的Tag中，以便点击时进行相应的操作
			// 点赞赋值
					mReplyHandler.setPraiseView(dy.like_list,
							dynamicBaseViewHolder.praise_ll,
							dynamicBaseViewHolder.praise_tv);

			// 评论赋值
			if (dy.reply_list != null) {
				// One reply view per reply. Status 0 from a reply link deletes that reply; other
				// statuses set up a reply to its author and open the panel.
				for (int i = 0; i < dy.reply_list.size(); i++) {
					View replyText = mReplyHandler.getReplyTextView(position,
							editText, dy.reply_list.get(i), i,
									dynamicBaseViewHolder.mReplyLLayout,
							new ITextLinkListener() {

								@Override
								public void onTextLink(int dyPos, int status,
										final String custId,
										final String pCustId,
										int deleteReplyIndx,
										LinearLayout linearLayout) {
									if (status == 0) {
										delMyReply(custId, position,
												deleteReplyIndx);
									} else {
										// 弹出回复框
										replyLayout = linearLayout;
										is_restore = true;
										source_cust_id = pCustId;
										dynamic = adapter.getItem(position);
										doDynamicPos = dyPos;
										showPop();
									}
								}
							});
							dynamicBaseViewHolder.mReplyLLayout
							.addView(replyText);
				}
			}
					// The position stored here is what praiseDynamic, replyDynamicPrepare,
					// initPopReplyWin and rewardDynamic later read from the holder.
					dynamicBaseViewHolder.position = position;

					// praiseDynamic, replyDynamicPrepare, initPopReplyWin and rewardDynamic read
					// the holder from the clicked view's tag, so each of these buttons carries it.
					dynamicBaseViewHolder.to_praise_txt.setTag(dynamicBaseViewHolder);
					dynamicBaseViewHolder.to_comments_txt.setTag(dynamicBaseViewHolder);
					dynamicBaseViewHolder.to_comments_btn.setTag(dynamicBaseViewHolder);
					dynamicBaseViewHolder.reward_btn.setTag(dynamicBaseViewHolder);

			// 打赏打赏label
			if((dy.reward_list!=null&&dy.reward_list.size()>0)){
					// Each bind builds a new reward tag adapter. Selecting a tag opens the reward
					// details, starting at that giver's page.
					tagRewardAdapter= new TagRewardAdapter(context);
							dynamicBaseViewHolder.flowlayout_reward.setTagCheckedMode(1);
							dynamicBaseViewHolder.flowlayout_reward.setAdapter(tagRewardAdapter);
							dynamicBaseViewHolder.flowlayout_reward.setOnTagSelectListener(new OnTagSelectListener(){
						@Override
						public void onItemSelect(FlowTagLayout parent,
								List<Integer> selectedList, int position) {
							popupShowReward(dy.dynamicid,dy.reward_list.get(position).custid,dy.reward_list.get(position).nickname);
						}});
						dynamicBaseViewHolder.reward_ll.setVisibility(View.VISIBLE);
						tagRewardAdapter.onlyAddAll(dy.reward_list);
			}else{
					dynamicBaseViewHolder.reward_ll.setVisibility(View.GONE);
			}
					// Opens the send-reward dialog for this post. The clicked button carries the
					// holder in its tag, which rewardDynamic needs.
					dynamicBaseViewHolder.reward_btn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							popupSendReward(arg0,dy.dynamicid,dy.custid,dy.nickname);
						}
					});
			// 判断是否点过赞
			boolean isPraise = false;
			// The like icon is filled when the current user's id is in like_list.
			if (dy.like_list != null) {
				for (Praise p : dy.like_list) {
					if (p.custid.equals(QYXApplication.getCustId())) {
						isPraise = true;
					}
				}
			}
					dynamicBaseViewHolder.to_praise_txt
							.setCompoundDrawablesWithIntrinsicBounds(
									isPraise ? R.drawable.img_praise_selected
											: R.drawable.img_praise_normal, 0,
									0, 0);

					// The like state is worked out again at click time, so the request likes or
					// unlikes according to the current list. is_praising blocks a second tap until
					// the first request answers or fails.
					dynamicBaseViewHolder.to_praise_txt
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Utils.hideSoftKeyboard(editText);
							dynamic_pop_reply.setVisibility(View.GONE);
							if (is_praising) {
								return;
							}
							is_praising = true;
							boolean isPraise = false;
							if (dy.like_list != null) {
								for (Praise p : dy.like_list) {
									if (p.custid.equals(QYXApplication
											.getCustId())) {
										isPraise = true;
									}
								}
							}
							if (!isPraise) {// 赞
								praiseDynamic(1, arg0);
							} else {// 取消赞
								praiseDynamic(0, arg0);
							}
						}
					});
					// A direct comment on the post: the hint, text and reply target are reset, the
					// shared fields are pointed at this row, then the panel opens.
					dynamicBaseViewHolder.to_comments_txt
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							editText.setHint("");
							editText.setText("");
							source_cust_id = "0";
							is_restore = false;
							// 弹出回复框
							replyDynamicPrepare(v);
							showPop();
						}
					});

					// The comment button opens a small popup with like and comment actions beside
					// the button.
					dynamicBaseViewHolder.to_comments_btn
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							initPopReplyWin(v);
						}
					});

			// Type-specific binding. Case 0 is the text layout, case 2 the image grid.
			switch (type) {

			case 0:
				// Link posts show a card built from the JSON in urlContent (pic, title, desc). If
				// parsing fails, the card stays visible with whatever it showed before.
				if (dy.type == 2) {// 网页打开
					dynamicSignleTextViewHodler.web_click.setVisibility(View.VISIBLE);
					JSONObject objurl;
					try {
						objurl = new JSONObject(dy.urlContent);
						String pic_url= objurl.getString("pic");
						ImageDownloadTask imgtask=new ImageDownloadTask();
						DisplayMetrics  dm = new DisplayMetrics();  
	        			getWindowManager().getDefaultDisplay().getMetrics(dm);
	        			imgtask.setDisplayWidth(dm.widthPixels);
	        			imgtask.setDisplayHeight(dm.heightPixels);
	        			// The card image is fetched by ImageDownloadTask, which is given the
	        			// screen size in pixels.
	        			imgtask.execute(pic_url, dynamicSignleTextViewHodler.link_image);
						dynamicSignleTextViewHodler.web_card_title.setText(objurl.getString("title"));
						dynamicSignleTextViewHodler.web_card_desc.setText(objurl.getString("desc"));
						
					} catch (JSONException e1) {
						e1.printStackTrace();
					}					
					// The click re-reads urlContent from the list at this position instead of
					// using the bind-time fields.
					dynamicSignleTextViewHodler.web_click.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							JSONObject obj;
							try {
								obj = new JSONObject(_dynamics.get(position).urlContent);
								openLink(obj.getString("url"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
						}
					});
				}
				else{
					dynamicSignleTextViewHodler.web_click.setVisibility(View.GONE);
				}

				
				// Entries whose custid is "10000" show the extra image and the "view details"
				// text. Both open dy.url in the web view.
				if (dy.custid.equals("10000")) {
					dynamicSignleTextViewHodler.guanggao.setVisibility(View.VISIBLE);
					// One queue is shared by all binds. The ImageCache stores nothing, so
					// every bind requests the image again.
					if (mQueue == null) {
						mQueue = Volley.newRequestQueue(context);
					}

					// volley下载图片
					ImageLoader imageLoader = new ImageLoader(mQueue,
							new ImageLoader.ImageCache() {

								@Override
								public void putBitmap(String url, Bitmap bitmap) {
								}

								@Override
								public Bitmap getBitmap(String url) {
									return null;
								}
							});

					// With 0 as both resource ids, Volley's listener sets no placeholder or error
					// image.
					ImageLoader.ImageListener listener = ImageLoader
							.getImageListener(
									dynamicSignleTextViewHodler.pic_one_iv,
											0, 0);
					imageLoader.get(dy.pic, listener);

					dynamicSignleTextViewHodler.chakanxiangqing
							.setVisibility(View.VISIBLE);
					dynamicSignleTextViewHodler.pic_one_iv
							.setVisibility(View.VISIBLE);
					dynamicSignleTextViewHodler.pic_one_iv
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											DynamicHomeActivity.this,
											WebViewActivity.class);
									intent.putExtra("url", dy.url);
									DynamicHomeActivity.this
											.startActivity(intent);
								}
							});
					dynamicSignleTextViewHodler.chakanxiangqing
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(
											DynamicHomeActivity.this,
											WebViewActivity.class);
									intent.putExtra("url", dy.url);
									DynamicHomeActivity.this
											.startActivity(intent);
								}
							});
				} else {

					dynamicSignleTextViewHodler.guanggao
							.setVisibility(View.GONE);
					dynamicSignleTextViewHodler.pic_one_iv
							.setVisibility(View.GONE);
					dynamicSignleTextViewHodler.chakanxiangqing
							.setVisibility(View.GONE);
				}
					break;
			case 1:
					dynamicOneImageViewHodler.mPicMaskIView
							.SetRecyclableUrl(
									APIConfiguration
											.getFileDownloadPath(
													dy.files.get(0).fileid,
													dy.files.get(0).filehash),
									true);
					dynamicOneImageViewHodler.mPicMaskIView
							.setAdjustViewBounds(true);
					dynamicOneImageViewHodler.mPicMaskIView
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Utils.hideSoftKeyboard(editText);
									dynamic_pop_reply.setVisibility(View.GONE);
									Intent intent = new Intent(
											DynamicHomeActivity.this,
											ShowPictureActivityN.class);
									List<PictureData> msgStrs = new ArrayList<PictureData>();
									PictureData pictureData = new PictureData();
									pictureData
											.setMsg_no(APIConfiguration
													.getFileDownloadPath(
															dy.files.get(0).fileid,
															dy.files.get(0).filehash));
									pictureData
											.setBigpath(APIConfiguration
													.getFileDownloadPath(
															dy.files.get(0).fileid,
															dy.files.get(0).filehash));
									msgStrs.add(pictureData);
									Bundle bundle = new Bundle();
									bundle.putSerializable("msgStrs",
											(Serializable) msgStrs);
									bundle.putString("content",
											APIConfiguration
													.getFileDownloadPath(
															dy.files.get(0).fileid,
															dy.files.get(0).filehash));
									bundle.putString("only_msg_no",
											APIConfiguration
													.getFileDownloadPath(
															dy.files.get(0).fileid,
															dy.files.get(0).filehash));
									intent.putExtras(bundle);
									DynamicHomeActivity.this
											.startActivity(intent);
								}
							});
					dynamicOneImageViewHodler.mPicMaskIView.setOnLongClickListener(new OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							Utils.hideSoftKeyboard(editText);
							dynamic_pop_reply.setVisibility(View.GONE);
							return true;
						}
					});
					break;

			// Every grid cell is hidden first. A recycled grid that showed more images than this
			// post has would otherwise keep the extra cells.
			case 2:
					int pic_layout_count = dynamicMultiImageViewHodler.mPicGLayout.getChildCount();
				for (int i = 0; i < pic_layout_count; i++) {
						ImageView iv = (ImageView) dynamicMultiImageViewHodler.mPicGLayout
							.getChildAt(i);
					if (iv != null) {
						iv.setVisibility(View.GONE);
					}
				}

					dynamicMultiImageViewHodler.mPicGLayout
						.setVisibility(View.VISIBLE);

				// Shows the first files.size() cells, up to nine, using the small-image URL. A
				// post with 12 files shows only the first nine.
				for (int j = 0; j < dy.files.size(); j++) {
					if (j <= 8) {
						final int pJ=j;
						String img = APIConfiguration
								.getFileSmallDownloadPath(
										dy.files.get(j).fileid,
										dy.files.get(j).filehash);

								MaskImageView imageView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout
								.getChildAt(j);
						imageView.setVisibility(View.VISIBLE);
						imageView.SetRecyclableUrl(img, true);
						// A tap passes the image index and the whole file list to the handler
						// (message 7), which opens the full-size viewer at that index.
						imageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Utils.hideSoftKeyboard(editText);
								dynamic_pop_reply.setVisibility(View.GONE);
								Message msg=handler.obtainMessage();
								msg.what=7;
								msg.arg2=pJ;
								msg.obj=dy.files;
								handler.sendMessage(msg);
							}
						});
								
								// A long press only closes the reply panel and records the post
								// and image index through message 9.
								imageView.setOnLongClickListener(new OnLongClickListener(){
									@Override
									public boolean onLongClick(View v) {
										Utils.hideSoftKeyboard(editText);
										dynamic_pop_reply.setVisibility(View.GONE);
										Message msg=handler.obtainMessage();
										msg.what=9;
										msg.arg2=pJ;
										msg.obj=dy;
										handler.sendMessage(msg);
										return true;
									}});
							}
					}
					break;
			}
			return view;

		}
		private List<Link> getLinks(final String centerTv, final String web_url) {
			// Builds a single link. Pattern.quote makes centerTv match as literal text, so a "#"
			// or regex characters in the title cannot break the pattern.
			ArrayList<Link> arrayList = new ArrayList<Link>();
			// add a link and configure it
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
			arrayList.add(link);
			return arrayList;
		}

		/**
		 * Opens the given URL in the app's WebViewActivity.
		 */
		private void openLink(String link) {
			Intent intent = new Intent(DynamicHomeActivity.this,
					WebViewActivity.class);
			intent.putExtra("url", link);
			DynamicHomeActivity.this.startActivity(intent);
		}
	}

	/**
	 * 点赞或取消赞
	 * 
	 * @param op
	 *            正点赞：1，取消赞：0
	 * @param v
	 *            Tag中保存了该动态ViewHolder的视图
	 */
	public void praiseDynamic(final int op, final View v) {
		// The clicked view's tag must be the row holder. The like list, text and reply container
		// of that row become the shared targets before the request. Without network, the
		// is_praising guard is cleared here so later taps still work.
		doHolder = (DynamicBaseViewHolder) v.getTag();
		final int position = this.doHolder.position;

		this.praiseLin = this.doHolder.praise_ll;
		this.praiseTv = this.doHolder.praise_tv;
		this.dynamic = adapter.getItem(position);
		this.replyLayout = this.doHolder.mReplyLLayout;// 这里需要将母控件传入
		doDynamicPos = position;
		if (!QYXApplication.is_have_network) {
			is_praising = false;
			QYXApplication.showToast(R.string.no_network);
		} else {
			mDynamicHandle.praiseDynamic(Integer.parseInt(dynamic.dynamicid),
					op, new IDynamicResult() {
						@Override
						public void onDynamicResult(int status, String msg) {
							// Status 0 changes the cached entity and redraws. Any other status
							// releases the guard and shows a failure toast.
							if (status == 0) {
								// 需要改变dynamics里面的内容

								if (op != 1) {
									// Unlike removes the first like whose custid is the current
									// user.
									for (int i = 0, size = dynamic.like_list
											.size(); i < size; i++) {
										if (dynamic.like_list.get(i).custid
												.equals(QYXApplication
														.getCustId())) {
											dynamic.like_list.remove(i);
											break;
										}
									}
									dynamic._praise = 0;
								} else {
									// Like appends the current user with the configured nickname,
									// creating the list when the post had none.
									Praise p = new Praise();
									p.custid = QYXApplication.getCustId();
									p.nickname = QYXApplication.config
											.getUserName();
									if (dynamic.like_list == null) {
										dynamic.like_list = new ArrayList<Praise>();
										dynamic.like_list.add(p);
									} else {
										dynamic.like_list.add(
												dynamic.like_list.size(), p);
									}
									dynamic._praise = 1;
								}
								// Copies the new _praise flag to the entry with the same id in
								// dynamics. When the adapter shares that list it is the same
								// entity.
								for (int i = 0, size = dynamics.size(); i < size; i++) {
									if (dynamic.dynamicid
											.equals(dynamics.get(i).dynamicid)) {
										dynamics.get(i)._praise = op;
										break;
									}
								}

								adapter.notifyDataSetChanged();
								
								// The guard is released only after the cached data is updated, so
								// a quick second tap sees the new state.
								is_praising = false;
								mReplyHandler.setPraiseView(dynamic.like_list,
										praiseLin, praiseTv);
							} else {
								is_praising = false;
								QYXApplication.showToast(R.string.zan_failed);
							}
						}
					});
		}

	}

	/**
	 * Set while a like or unlike request is running, so the praise button sends only one request
	 * at a time.
	 */
	private boolean is_praising = false;

	/**
	 * 回复动态
	 * 
	 */
	public void replyDynamicPrepare(final View v) {
		// Points the shared fields (holder, like views, post, reply container, position) at the
		// clicked row so the next send targets it. The view's tag must be the row holder.
		doHolder = (DynamicBaseViewHolder) v.getTag();
		final int position = this.doHolder.position;
		this.praiseLin = this.doHolder.praise_ll;
		this.praiseTv = this.doHolder.praise_tv;
		this.dynamic = adapter.getItem(position);
		this.replyLayout = this.doHolder.mReplyLLayout;// 这里需要将母控件传入
		this.doDynamicPos = position;
	}

	/**
	 * Customer id of the reply being answered, as a string. It is "0" when commenting on the post
	 * itself and is parsed to an int when sent.
	 */
	private String source_cust_id;

	/**
	 * 提交至服务器
	 * 
	 * @param reply
	 *            回复内容
	 * @param source_cust_id
	 *            被回复用户的id，直接评论动态时为0
	 */
	public void replyDynamic(final String reply, final int source_cust_id) {
		// Sends the reply for the post in the shared field dynamic, so replyDynamicPrepare or a
		// reply link must have set it first.
		mDynamicHandle.replyDynamic(source_cust_id,
				Integer.parseInt(dynamic.dynamicid), reply,
				new IReplyDynamicResultListener() {

					@Override
					public void onReplyDynamicReslut(int status, String msg,
							Reply mReply) {
						// Message 6 hides the loading view whether or not the reply succeeded.
						handler.sendEmptyMessage(6);
						if (status == 0) {
							editText.setText("");

							Utils.hideSoftKeyboard(editText);
							dynamic_pop_reply.setVisibility(View.GONE);
							// 更新回复布局
							Reply r = new Reply();
							// The displayed reply copies the server's fields but takes the
							// nickname from the local config.
							r.replyid = mReply.replyid;
							r.nickname = QYXApplication.config.getUserName();
							r.content = mReply.content;
							r.custid = mReply.custid;
							r.pcustid = mReply.pcustid;
							r.pnickname = mReply.pnickname;

							// Message 4 appends the reply to the row at doDynamicPos and rebuilds
							// its reply views.
							Message message = handler.obtainMessage();
							message.what = 4;
							message.obj = r;
							handler.sendMessage(message);
						}
					}
				});
	}

	/**
	 * 删除评论
	 * 
	 * @param rid
	 * @param dynamicPosition
	 * @param replyPosition
	 */
	public void delMyReply(String rid, final int dynamicPosition,
			final int replyPosition) {
		// On success, the reply at replyPosition is removed from the post at dynamicPosition and
		// the list redraws. Both indexes must still point to the same entries when the answer
		// arrives.
		mDynamicHandle.deleteReply(rid, new IDynamicResult() {

			@Override
			public void onDynamicResult(int op, String msg) {
				if (op == 0) {
					ArrayList<Reply> reply_list = adapter.getItem(
							dynamicPosition).reply_list;
					reply_list.remove(replyPosition);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 更换相册头部背景
	 */
	public void alterAlbumBg() {
		// Uploads the image at picPath as the feed background. A path starting with "http" is
		// first mapped to its file in HttpStreamCache.
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			// The endpoint URL carries the user's id and token as query parameters.
			String url = APIConfiguration.getBaseUrl()
					+ "Dynamic/Dynamic/setBackground?"
					+ APIConfiguration.getCustIdAndToken();
			if (picPath.startsWith("http")) {
				picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
			}
			// The image is sent as a multipart field named "uploadedFile" through the shared
			// request queue. A failed upload does nothing.
			HttpRequestAsyncTaskQueue.getInstance().AddTask(
					new HttpUploadFileAsyncTask("1", picPath, url,
							"uploadedFile") {

					}, new OnUploadFileListener() {

						@Override
						public void OnSuccess(String key, String response) {
							FileMessage fileMessage = new FileMessage();

							try {
								// Reads status and data.dynamicsetting (bgfileid, bgfilehash). The
								// download URL is saved in the config only when data exists, so
								// initView loads it on the next start.
								JSONObject json = new JSONObject(response);
								fileMessage.status = json.optInt("status");
								JSONObject data = json.optJSONObject("data");
								if (data != null) {
									JSONObject dynamicsetting = data
											.optJSONObject("dynamicsetting");
									if (dynamicsetting != null) {
										fileMessage.filehash = dynamicsetting
												.optString("bgfilehash");
										fileMessage.fileid = dynamicsetting
												.optString("bgfileid");
									}
									QYXApplication.config
											.setDynamicBg(APIConfiguration
													.getFileDownloadPath(
															fileMessage.fileid,
															fileMessage.filehash));
									Picasso.with(DynamicHomeActivity.this)
											.load(APIConfiguration
													.getFileDownloadPath(
															fileMessage.fileid,
															fileMessage.filehash))
											.error(R.drawable.bg_dynamic_def)
											.placeholder(R.drawable.bg_dynamic_def)
											.into(bg_dynamic_iv);

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void OnFail(String key, String reason) {

						}
					});
			// The default-background layout is hidden as soon as the upload is queued, not when it
			// succeeds.
			linearLayout1.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取动态
	 */
	public void getDynamic() {
		// Requests the page in page. Every answer stops the pull animations and hides the loading
		// view. Page 1 results replace dynamics before message 5 is posted; later pages travel in
		// the message and are appended there.
		mDynamicHandle.getDynamicList(page, new IGetDynamicListResultListener() {

			@Override
			public void onGetDynamicResult(int status, String msg,
					ArrayList<DynamicEntity> ResultDynamics) {
				onLoad();
				handler.sendEmptyMessage(6);
				if (status == 0) {
					if (ResultDynamics != null) {
						if(ResultDynamics.size()>0){
							// dynamics takes page 1's list, which the adapter holds and appends
							// later pages to. An empty or null page 1 leaves the list as it is.
							if (page == 1) {
								dynamics = ResultDynamics;
							}
							Message message = handler.obtainMessage();
							message.what = 5;
							message.obj = ResultDynamics;
							handler.sendMessage(message);
						}else{
							// An empty or missing later page turns load-more off and clears the
							// load-more guard. On page 1 these results leave the list and guard as
							// they were.
							if (page != 1) {
								is_load_more = 0;
								pullToXListView.setPullLoadEnable(false);
							}
						}
					}else{
						if (page != 1) {
							is_load_more = 0;
							pullToXListView.setPullLoadEnable(false);
						}
					}
				} else {
					// A failed request only clears the guard, so the user can pull again.
					is_load_more = 0;
				}

			}
		});

	}

	/**
	 * True while the reply panel answers a specific reply rather than the post. The send button
	 * reads it and then resets it.
	 */
	private boolean is_restore = false;
	/**
	 * Full-screen loading view. It is shown in onCreate and hidden by handler message 6.
	 */
	private View loading;
	/**
	 * Releases the image views registered by the adapter, stops the Volley queue when one was made
	 * for the "10000" rows, and unregisters the receiver.
	 */
	@Override
	public void onDestroy() {
		if (adapter != null) {
			adapter.RecycleMaskImageView(true);
			if (adapter.mQueue != null) {
				adapter.mQueue.stop();
			}
		}
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 接收未读消息数及昵称变更的广播
	 * 
	 */
	public class updatemsgcountBroadcastReceiver extends BroadcastReceiver {
		/**
		 * An unread-count broadcast refreshes the notice row. A name-change broadcast reloads page
		 * 1 so nicknames in posts and replies are current.
		 */
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// 更新发现界面的未读消息数
			if (arg1.getAction().equals(
					BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION)) {
				showNotReadDynamicLayout();
			} else if (arg1
					.getAction()
					.equals(BroadcastAction.ACTION_REFRESH_FRIEND_NAME)) {
				page = 1;
				getDynamic();
			}
		}
	}

	/**
	 * Ends both the pull-to-refresh and the load-more animations, whichever one is running.
	 */
	private void onLoad() {
		pullToXListView.stopRefresh();
		pullToXListView.stopLoadMore();
	}

	/**
	 * Pull-to-refresh always restarts from page 1 and is not blocked by the load-more guard.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		getDynamic();
	}

	/**
	 * 1 while a load-more request is running, 0 otherwise, so repeated scroll-end events send only
	 * one request.
	 */
	private int is_load_more = 0;

	/**
	 * Only starts a request when none is running. The page number is not changed here, since
	 * message 5 already moved it past the last page loaded.
	 */
	@Override
	public void onLoadMore() {
		if (is_load_more == 0) {
			is_load_more = 1;
			getDynamic();
		}
	}

	/**
	 * 显示未读的动态信息布局
	 */
	private void showNotReadDynamicLayout() {
		// With unread messages the header uses the taller header_height_all, and the notice row
		// shows the count and the avatar of the last sender. Otherwise the header shrinks to
		// header_height and the row is hidden.
		int count = QYXApplication.config.getDynamicUnreadMsgCount();
		if (count > 0) {
			params.height = getResources().getDimensionPixelSize(
					R.dimen.header_height_all);
			not_read_messages_layout.setVisibility(View.VISIBLE);
			bottom_view.setVisibility(View.VISIBLE);
			// The count fills the {0} placeholder of the unread_msg_tip string through
			// MessageFormat.
			notReadMessageNoticeTv.setText(MessageFormat.format(getResources()
					.getString(R.string.unread_msg_tip), QYXApplication.config
					.getDynamicUnreadMsgCount()));
			last_dynamic_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(
					QYXApplication.config.getDynamicUnreadMsgCustId(), 1));
		} else {
			params.height = getResources().getDimensionPixelSize(
					R.dimen.header_height);
			not_read_messages_layout.setVisibility(View.GONE);
			bottom_view.setVisibility(View.GONE);
		}
	}

	/**
	 * 测量TextView的高，width和textSize单位均为px。
	 * 
	 * @param text
	 * @param textSize
	 * @return
	 */
	private int measureTextViewHeight(String text, int textSize, int width) {
		// Measures an off-screen TextView: the width is capped at the given pixels and the height
		// is left free. For a width of 300 px, the result is the height of the text wrapped to 300
		// px at the given size.
		TextView textView = new TextView(this);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
				MeasureSpec.AT_MOST);
		int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}
	
	/**
	 * The like/comment popup. It is made once, and its buttons act on whichever row the shared
	 * fields name when tapped.
	 */
	private PopupWindow popReply;
	
	private void initPopReplyWin(final View v) {
		// Points the shared fields at the clicked row (its tag must be the row holder), then shows
		// the popup beside the button.
		doHolder = (DynamicBaseViewHolder) v.getTag();
		final int position = this.doHolder.position;

		this.praiseLin = this.doHolder.praise_ll;
		this.praiseTv = this.doHolder.praise_tv;
		this.dynamic = adapter.getItem(position);
		this.replyLayout = this.doHolder.mReplyLLayout;// 这里需要将母控件传入
		this.doDynamicPos = position;
		// The popup and its listeners are built only on first use. Because the listeners read the
		// shared fields at tap time, they follow the row set just before each show.
		if (popReply == null) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.layout_dynamic_reply_pop, null);
			Button praise_btn = (Button) view.findViewById(R.id.praise_btn);
			Button comments_btn = (Button) view.findViewById(R.id.comments_btn);
			// Popup size is 200×35 dp in pixels; at density 2 that is 400×70 px.
			int w = QyxWeightDensityUtils.dp2px(this, 200);
			int h = QyxWeightDensityUtils.dp2px(this, 35);

			popReply = new PopupWindow(view, w, h, false);
			popReply.setAnimationStyle(R.style.popwin_anim_style);
			// 需要设置背景，否则点击外部无法消失
			popReply.setBackgroundDrawable(new BitmapDrawable());
			popReply.setOutsideTouchable(true);
			// 添加赞
			praise_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 判断是否点过赞
					boolean isPraise = false;
					// Works out like or unlike from the current list. praise_btn is the view
					// passed on, and its tag is set to the row holder before every show, which
					// praiseDynamic reads.
					if (dynamic.like_list != null) {
						for (Praise p : dynamic.like_list) {
							if (p.custid.equals(QYXApplication.getCustId())) {
								isPraise = true;
							}
						}
					}
					if (!isPraise) {// 赞
						praiseDynamic(1, arg0);
					} else {// 取消赞
						praiseDynamic(0, arg0);
					}
					popReply.dismiss();
				}
			});
			// 添加评论

			comments_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popReply.dismiss();
					editText.setHint("");
					source_cust_id = "0";
					is_restore = false;
					// 弹出回复框
					showPop();
				}
			});
		}
		// 得到view在屏幕的位置
		int[] xy = { 0, 0 };
		// Screen position of the clicked button. With the button at x = 600 and a popup 400 px
		// wide, the popup's left edge is at 200, its top level with the button's top.
		v.getLocationOnScreen(xy);
		View view = popReply.getContentView();
		Button praise_btn = (Button) view.findViewById(R.id.praise_btn);
		if (praise_btn == null) {
			praise_btn = (Button) view.findViewById(R.id.praise_btn);
		}
		// 点赞时从按钮的Tag中取得当前动态的ViewHolder
		praise_btn.setTag(doHolder);
		// 判断是否点了赞
		boolean is_praising = false;
		if (dynamic.like_list != null) {
			for (Praise p : dynamic.like_list) {
				if (p.custid.equals(QYXApplication.getCustId())) {
					is_praising = true;
				}
			}
		}
		// The button reads "cancel" when the current user already likes the post, otherwise
		// "praise".
		if (is_praising) {
			praise_btn.setText(getResources().getString(R.string.cancel));
		} else {
			praise_btn.setText(getResources().getString(R.string.praise));
		}
		popReply.update();
		// 显示在view左侧，与view顶部对齐
		popReply.showAtLocation(v, 0, xy[0] - popReply.getWidth(), xy[1]);

	}

	/**
	 * Builds the send-reward dialog at 90% of screen width, showing the recipient's avatar and
	 * name, a message field and an amount drawn from a resource list. Send dismisses the dialog
	 * and hands the message and amount to rewardDynamic.
	 */
	public void popupSendReward(final View v, final String dynamicId, final String cust_id,final String name) {
		dialog=new Dialog(this, R.style.MyDialog);
		RelativeLayout layout= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.reward_dialog_layout, null);
		dialog.setContentView(layout);
		dialog.show();
		WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();
	    LayoutParams p = dialog.getWindow().getAttributes();
	    p.width = (int) (d.getWidth() * 0.9); 
	    dialog.getWindow().setAttributes(p);
	    final ImageView reward_dialog_close_btn=(ImageView)layout.findViewById(R.id.reward_dialog_close_btn);
	    final RoundedImageView reward_person_avatar=(RoundedImageView)layout.findViewById(R.id.reward_person_avatar);
	    final TextView reward_send_person=(TextView)layout.findViewById(R.id.reward_send_person);
	    final TextView reward_send_amount=(TextView)layout.findViewById(R.id.reward_send_amount);
	    final EditText reward_edit_text=(EditText)layout.findViewById(R.id.reward_edit_text);
	    reward_edit_text.setVisibility(View.VISIBLE);
	    final TextView reward_send_btn=(TextView)layout.findViewById(R.id.reward_send_btn);
	    layout.findViewById(R.id.view_add_height).setVisibility(View.GONE);
	    reward_send_btn.setVisibility(View.VISIBLE);
	    reward_person_avatar.SetUrl(
				APIConfiguration.getAvatarUrlNormal(cust_id, 1));
	    reward_send_person.setText(name);
	    // nextInt(7) yields an index from 0 to 6, so the RewardAmount array must have at least
	    // seven entries. The amount is picked for the user, not entered.
	    int count = new Random().nextInt(7);
	    amount = getResources().getStringArray(
			R.array.RewardAmount)[count];
	    reward_send_amount.setText("¥"+amount);
	    reward_dialog_close_btn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
	    	
	    });
	    
	    reward_send_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				rewardDynamic(v, dynamicId, cust_id, name,reward_edit_text,amount);
			}
	    	
	    });
		
	}
	public void rewardDynamic(final View v, final String dynamicId, final String cust_id,final String name,final EditText reward_edit_text, final String amount) {
		// Points the shared fields at the row whose reward button carries the holder in its tag.
		// Without network it only shows a toast; otherwise RedUtils checks the payment password
		// and sends the reward.
		doHolder = (DynamicBaseViewHolder) v.getTag();
		final int position = this.doHolder.position;

		this.reward_ll = this.doHolder.reward_ll;
		this.flowlayout_reward = this.doHolder.flowlayout_reward;
		this.dynamic = adapter.getItem(position);
		this.doDynamicPos = position;
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			RedUtils redUtils = new RedUtils(DynamicHomeActivity.this, loading,
					dynamicId, reward_edit_text.getText().toString(), amount,
					cust_id);
			
			// On status 0 the current user is added once to the post's reward list, found by id in
			// dynamics. A user already on the list is not added again.
			redUtils.checkPassword(1, "", new RewardSendCallBack() {

				@Override
				public void rewardSendClick(int status, String msg) {
					if (status == 0) {
						boolean flag = false;
						int index = -1;
						DynamicEntity dynamicEntity;
						// The scan keeps the index of the last entry with a matching id and stops
						// checking givers at the first match with the current user.
						for (int j = 0, size = dynamics.size(); j < size; j++) {
							dynamicEntity = dynamics.get(j);
							if (dynamicId
									.equals(dynamicEntity.dynamicid)) {
								index = j;
								for (int k = 0; dynamicEntity.reward_list != null && k < dynamicEntity.reward_list
										.size(); k++) {
									if (dynamicEntity.reward_list
											.get(k).custid
											.equals(QYXApplication
													.getCustId())) {
										flag = true;
										break;
									}
								}
							}
						}
						if(!flag && index != -1){
							Praise p = new Praise();
							p.custid = QYXApplication.getCustId();
							p.nickname = QYXApplication.config
									.getUserName();
							if (dynamics.get(index).reward_list == null) {
								dynamics.get(index).reward_list = new ArrayList<Praise>();
							}
							dynamics.get(index).reward_list
									.add(p);
							adapter.notifyDataSetChanged();
							// Uses the shared dynamic's list. When dynamics and the adapter share
							// the entry, this is the list that was just appended to.
							setRewardView(
									dynamic.reward_list,
									reward_ll,
									flowlayout_reward);
						}
					}
				}
			});
		}

	}
	
	/* 
	 * 根据打赏列表显示或隐藏打赏布局**/
	public void setRewardView(ArrayList<Praise> praise, LinearLayout reward_ll, FlowTagLayout reward_tv) {
		// Shows the reward row when the list has entries and hides it when it is null or empty.
		// The FlowTagLayout argument is not touched.
		if (praise != null && praise.size() > 0) {
			reward_ll.setVisibility(View.VISIBLE);
		} else {
			reward_ll.setVisibility(View.GONE);
		}
	}
	
	public void popupShowReward(final String dynamicId, final String cust_id,final String name) {
		// Opens a 90%-wide dialog holding a pager with one page per reward returned by
		// rewardQuery, and starts it on the page of the chosen giver.
		dialog=new Dialog(this, R.style.MyRedDialog);
		LinearLayout layout= (LinearLayout) LayoutInflater.from(this).inflate(R.layout.reward_dialog_layout_out, null);
		dialog.setContentView(layout);
		dialog.show();
		WindowManager m = getWindowManager();
	    Display d = m.getDefaultDisplay();
	    LayoutParams p = dialog.getWindow().getAttributes();
	    p.width = (int) (d.getWidth() * 0.9); 
	    dialog.getWindow().setAttributes(p);
	    final MyViewPager viewpager_reward=(MyViewPager)layout.findViewById(R.id.viewpager_reward);
	    mDynamicHandle.rewardQuery(dynamicId, new IRewardQueryListener(){

			@Override
			public void onRewardQueryResult(int status, boolean msg,
					ArrayList<RewardData> rewardDatas) {
				List<View> listViews=new ArrayList<View>();
				int currentIndex=-1;
				for(int i=0;i<rewardDatas.size();i++){
					// The first page whose custid matches the chosen giver becomes the start page.
					// With no match it stays -1, which ViewPager clamps to the first page.
					if(rewardDatas.get(i).custid.equals(cust_id)&&currentIndex==-1){
						currentIndex=i;
					}
					final int j=i;
					RewardData rewardData=rewardDatas.get(i);
					View view = View.inflate(
							DynamicHomeActivity.this,
							R.layout.reward_dialog_layout,
							null);
					final ImageView reward_dialog_close_btn=(ImageView)view.findViewById(R.id.reward_dialog_close_btn);
					view.findViewById(R.id.view_add_height).setVisibility(View.VISIBLE);
					final ImageView[] img_reward={(ImageView)view.findViewById(R.id.img_reward_left),(ImageView)view.findViewById(R.id.img_reward_right)};
					// Arrows show only where there is a page to go to. One reward hides both; the
					// first page hides the left arrow, and the last page hides the right one.
					if(rewardDatas.size()==1){
						img_reward[0].setVisibility(View.INVISIBLE);
						img_reward[1].setVisibility(View.INVISIBLE);
					}else if(i==0){
						img_reward[0].setVisibility(View.INVISIBLE);
						img_reward[1].setVisibility(View.VISIBLE);
					}else if(i==rewardDatas.size()-1){
						img_reward[0].setVisibility(View.VISIBLE);
						img_reward[1].setVisibility(View.INVISIBLE);
					}else{
						img_reward[0].setVisibility(View.VISIBLE);
						img_reward[1].setVisibility(View.VISIBLE);
					}
					img_reward[0].setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
							// Each arrow moves one page from its own page index j, not from the
							// pager's current item.
							viewpager_reward.setCurrentItem(j-1);
						}
						
					});
					img_reward[1].setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View arg0) {
							viewpager_reward.setCurrentItem(j+1);
						}
						
					});
				    final RoundedImageView reward_person_avatar=(RoundedImageView)view.findViewById(R.id.reward_person_avatar);
				    final TextView reward_send_person=(TextView)view.findViewById(R.id.reward_send_person);
				    final TextView reward_send_amount=(TextView)view.findViewById(R.id.reward_send_amount);
				    final TextView reward_show_text=(TextView)view.findViewById(R.id.reward_show_text);
				    reward_show_text.setVisibility(View.VISIBLE);
				    reward_person_avatar.SetUrl(
							APIConfiguration.getAvatarUrlNormal(rewardData.custid, 1));
				    reward_send_person.setText(rewardData.nickName);
				    reward_send_amount.setText("¥"+rewardData.amount);
				    // An empty message shows a fixed default line instead of a blank.
				    reward_show_text.setText(rewardData.content.equals("")?"什么都不说，红包代表我的心":rewardData.content);
				    reward_dialog_close_btn.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
				    });
					listViews.add(view);
				}
				// CommonPagerAdapter receives both the built views and the reward data, in the
				// same order.
				viewpager_reward.setAdapter(new CommonPagerAdapter(listViews,rewardDatas));
				viewpager_reward.setCurrentItem(currentIndex);
				
			}});
	}
}
