/*
 * Shows one feed post, fetched by the "dynamic_id" intent extra, in a ListView and lets the user
 * like it, comment on it, reply to a comment, delete it, and send or view rewards on it. Network
 * work goes through DynamicHandle and RedUtils with callbacks. Results come back either by
 * changing the DynamicEntity list directly and refreshing the adapter, or by posting messages with
 * a numeric what code to the handler field, which then updates views. A row action first records
 * its target in shared fields (doDynamicPos, dynamic, replyLayout, praiseLin, praiseTv,
 * is_restore, source_cust_id), and the later send or callback acts on that row. The inner
 * DynamicListAdapter picks one of three row layouts by file count and wires each row's buttons
 * back to the activity's methods.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.CircleImageView;
import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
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
import com.evratra.xunmaiim.activity.personl.CommonPagerAdapter;
import com.evratra.xunmaiim.activity.redenvelopes.RedUtils;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.adapter.emoji.EmojiAdapter;
import com.evratra.xunmaiim.callback.DynamicRewardCallBack.RewardSendCallBack;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.shibie.Link;
import com.evratra.xunmaiim.shibie.LinkBuilder;
import com.evratra.xunmaiim.utilities.OnEmojiSelected;
import com.evratra.xunmaiim.views.MyViewPager;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.views.flowUtils.FlowTagLayout;
import com.evratra.xunmaiim.views.flowUtils.OnTagSelectListener;
import com.evratra.xunmaiim.views.flowUtils.TagRewardAdapter;
import com.evratra.xunmaiim.widget.MyDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailActivity extends Activity implements OnClickListener {

	/**
	 * Used only as the outer instance needed to create the inner holder classes with the qualified
	 * "new" syntax in getView.
	 */
	private DynamicAdapterViewHolder mDynamicAdapterViewHolder = new DynamicAdapterViewHolder();
	private DynamicHandle mDynamicHandle = new DynamicHandle();
	private DynamicListAdapter adapter;
	private ListView pullToXListView;
	
	private LinearLayout replyLayout;
	private LinearLayout praiseLin;
	private TextView praiseTv;
	private ViewPager emojiPager;
	private EmojiAdapter emojiAdapter;
	private EditText editText;
	private LinearLayout indexGroup;
	private LinearLayout emojis;
	private View dynamic_pop_reply;
	private PopupWindow popReply;
	private CharSequence temp;
	private int selectionStart;
	private int selectionEnd;
	/**
	 * The entity that the next like, comment or reward acts on. initPopReplyWin, rewardDynamic and
	 * the reply-link listeners set it before opening the reply bar or calling the server.
	 */
	private DynamicEntity dynamic;
	
	private DynamicReplyHandler mReplyHandler = null;
	private String dynamicid = "";
	/**
	 * Passed to DynamicListAdapter, so the adapter and the activity share this list. getDynamic
	 * replaces it with the server result before the adapter is rebuilt.
	 */
	private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
	/**
	 * Holder of the row whose comment or reward button was tapped last. It comes from that
	 * button's tag, which getView sets.
	 */
	private DynamicBaseViewHolder doHolder;
	/**
	 * True while the emoji panel is showing in place of the soft keyboard. pic_switch_btn flips
	 * it, and showPop sets it so that its simulated click lands in the keyboard branch.
	 */
	private boolean select_emojis = false;
	/**
	 * Adapter position of the row being acted on. Handler cases 1 and 4 read it, so it must be set
	 * before the delete or reply request goes out.
	 */
	private int doDynamicPos = 0;
	/**
	 * Index of the tapped image, taken from message arg2 in handler case 7. It picks the picture
	 * the viewer opens on.
	 */
	private int handle_position;
	
	private ImageView pic_switch_btn =null;
	
	private int max_length = 140;

	/**
	 * When true, the next send is a reply to one person rather than a top-level comment. That
	 * person's id is held as a string in source_cust_id.
	 */
	private boolean is_restore;
	/**
	 * Parsed with Integer.valueOf on send and reset to "0" afterwards, so it must hold a decimal
	 * number whenever is_restore is true.
	 */
	private String source_cust_id;
	
	
	/**
	 * Amount drawn at random by the last popupSendReward call. Its send button passes it on to
	 * rewardDynamic.
	 */
	String amount = null;
	/**
	 * Progress view. onCreate shows it, and the detail callback or handler case 6 hides it.
	 */
	private View loading;
	/**
	 * Shared by both reward dialogs. Each close button dismisses whichever dialog was created
	 * last.
	 */
	private Dialog dialog = null;
	
	
	/**
	 * Order matters here: the loading view is shown first, then initView looks up the list and
	 * reply-bar views and attaches an empty adapter, and only then does getDynamic start the
	 * fetch. The list stays empty until handler case 5 rebuilds the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_dynamic_detail);
		QYXApplication.getInstance().addActivity(this);
		dynamicid = getIntent().getStringExtra("dynamic_id");
		loading = findViewById(R.id.dynamic_loading);
		loading.setVisibility(View.VISIBLE);
		initView();
		initListener();
		initData();
		getDynamic(dynamicid);
	}
	
	/**
	 * The reply handler is created first because getView and the emoji delete callback use it.
	 * initData runs only after pullToXListView is assigned, since it sets the adapter on that
	 * view.
	 */
	public Object initView() {
		mReplyHandler = new DynamicReplyHandler(this);
		((TextView) findViewById(R.id.title_textview)).setText(R.string.dynamic_detail);
		pullToXListView = (ListView) findViewById(R.id.listview_dynamic);
		initData();
		initPopView();
		return this;
	}

	/**
	 * Only the back layout is wired here; initPopView wires the send button.
	 */
	public Object initListener() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		return this;
	}

	/**
	 * Builds a fresh adapter over whatever list dynamics points to now. Handler case 5 calls it
	 * after getDynamic has swapped in the fetched list, and that is how the post appears on
	 * screen.
	 */
	public void initData() {
		adapter = new DynamicListAdapter(this, dynamics);
		pullToXListView.setAdapter(adapter);
	}

	/**
	 * The string id is parsed with Integer.parseInt, so a non-numeric id throws. Success posts
	 * message 1, which removes the row at doDynamicPos, so the caller must set doDynamicPos to
	 * dynamicPosition first, as the delete dialog in getView does. A non-zero status leaves the
	 * list unchanged and shows nothing.
	 */
	public void delDynamic(int dynamicPosition) {
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			mDynamicHandle.deleteDynamic(Integer.parseInt(adapter
					.getItem(dynamicPosition).dynamicid),
					new IDynamicResult() {

						@Override
						public void onDynamicResult(int status, String msg) {
							if (status == 0) {
								handler.sendEmptyMessage(1);
							}
						}
					});
		}
	}

	/**
	 * Wires the reply bar that sits in the activity layout: text field, send button, emoji pager
	 * with its page dots, and the button that switches between emoji panel and keyboard.
	 */
	private void initPopView() {
		dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
		
		pic_switch_btn = (ImageView)findViewById(R.id.pic_switch_btn);
		editText = (EditText) findViewById(R.id.editText);
		Button send_btn = (Button) findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);

		emojiPager = (ViewPager) findViewById(R.id.emoji_list);
		indexGroup = (LinearLayout) findViewById(R.id.points_view);
		emojis = (LinearLayout) findViewById(R.id.emojis);

		emojiAdapter = new EmojiAdapter(getBaseContext(), new OnEmojiSelected() {

			@Override
			public void onEmojiSelected(Emoji emoji) {
				// Inserts the emoji as "[text] " at the cursor. For example, with text "hi",
				// cursor 2 and emoji text "smile", the field becomes "hi[smile] " and the cursor
				// moves to 2 + 8 = 10, just after the trailing space.
				if (!TextUtils.isEmpty(emoji.text)) {
					int index = editText.getSelectionStart();
					String text = editText.getText().toString();
					String startString = text.substring(0, index);
					String endString = text.substring(index, text.length());
					String emojiText = "[" + emoji.text + "] ";
					editText.setText(startString + emojiText + endString);
					editText.setSelection(index + emojiText.length());
				}
			}

			@Override
			public void onEmojiDeleted(Emoji emoji) {
				// Deleting is handed to DynamicReplyHandler, which works on the bracketed emoji
				// text in the field.
				mReplyHandler.DeleteEmoji(editText, emoji.text);

			}
		});
		emojiPager.setAdapter(emojiAdapter);
		emojiPager.setOnPageChangeListener(new OnPageChangeListener() {

			public void onPageScrollStateChanged(int arg0) {
			}
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			// Redraws the page dots so that the current emoji page is marked.
			public void onPageSelected(int index) {
				showIndexMark(index);
			}
		});

		pic_switch_btn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keyboard-to-emoji branch. The icon changes at once, and the panel appears 300 ms
				// after the keyboard is asked to hide, so both are not on screen together.
				if (!select_emojis) {
					pic_switch_btn.setImageResource(R.drawable.talk_detail_keyboard_btn);
					hideSoftKeyboard();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							select_emojis = true;
							emojis.setVisibility(View.VISIBLE);
							showIndexMark(emojiPager.getCurrentItem());
						}
					}, 300);
				} else {
					// Emoji-to-keyboard branch. It runs at once, with no delay, because the panel
					// is hidden before the keyboard is shown.
					pic_switch_btn.setImageResource(R.drawable.action_emoji_selector);
					select_emojis = false;
					emojis.setVisibility(View.GONE);
					showSoftKeyboard();
				}
			}
		});

		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Touching the field while the emoji panel is open switches back to the keyboard.
				if (select_emojis)
					pic_switch_btn.performClick();
				// Returning false lets the EditText still handle the touch, so it places the
				// cursor and takes focus.
				return false;
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Opens the reply bar with the keyboard. Setting select_emojis to true makes the following
	 * performClick take the emoji-to-keyboard branch, which hides the emoji panel, resets the flag
	 * to false and shows the soft keyboard.
	 */
	public void showPop() {
		select_emojis = true;
		dynamic_pop_reply.setVisibility(View.VISIBLE);
		editText.requestFocus();
		// Header views count toward list positions, so they are added to the adapter position to
		// scroll the acted-on row into view.
		pullToXListView.setSelection(pullToXListView.getHeaderViewsCount() + doDynamicPos);
		if (pic_switch_btn != null)
			pic_switch_btn.performClick();
	}

	/**
	 * Rebuilds one dot per emoji page on every call rather than updating the existing dots.
	 * Margins are given in pixels.
	 */
	private void showIndexMark(int index) {
		int max = emojiAdapter.getCount();
		indexGroup.removeAllViews();
		for (int i = 0; i < max; i++) {
			ImageView image = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			// The page at index gets R.drawable.point, and every other page gets
			// R.drawable.point_selected.
			if (index == i) {
				image.setImageResource(R.drawable.point);
			} else {
				image.setImageResource(R.drawable.point_selected);
			}
			image.setLayoutParams(lp);
			indexGroup.addView(image);
		}

	}

	private void hideSoftKeyboard() {
		if (editText != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as hideSoftKeyboard does.
	 */
	private void showSoftKeyboard() {
		InputMethodManager m = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * op 1 adds the current user's like and any other op removes it. praise_btn chooses op by
	 * whether the user's cust id is already in like_list. On success the shared entity is changed
	 * in place, the list is refreshed and the like strip of the cached row is redrawn.
	 */
	public void praiseDynamic(final int op) {
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			mDynamicHandle.praiseDynamic(Integer.parseInt(dynamic.dynamicid), op, new IDynamicResult() {
				
				@Override
				public void onDynamicResult(int status, String msg) {
					if (status == 0) {
						// Removes only the first like_list entry whose custid matches the current
						// user.
						if (op != 1) {
							int size = dynamic.like_list.size();
							for (int i = 0; i < size; i++) {
								if (dynamic.like_list.get(i).custid.equals(QYXApplication.getCustId())) {
									dynamic.like_list.remove(i);
									break;
								}
							}
							dynamic._praise = 0;
						} else {
							Praise p = new Praise();
							p.custid = QYXApplication.getCustId(); 
							p.nickname = QYXApplication.config.getUserName();
							
							if (dynamic.like_list == null) {
								dynamic.like_list = new ArrayList<Praise>();
								dynamic.like_list.add(p);
							} else {
								// A new like goes to the front of the list, so the current user's
								// name is shown first in the strip.
								dynamic.like_list.add(0, p);
							}
							dynamic._praise = 1;
						}
						
						// Finds the entry in dynamics with the same id and sets its _praise to op,
						// so the flag is correct even if that entry is a different object from
						// dynamic.
						int size = dynamics.size();
						for (int i = 0; i < size; i++) {
							if (dynamic.dynamicid.equals(dynamics.get(i).dynamicid)) {
								dynamics.get(i)._praise = op;
								break;
							}
						}
						adapter.notifyDataSetChanged();
						// Redraws the strip of the row whose pop-up was opened, which
						// initPopReplyWin cached in praiseLin and praiseTv.
						mReplyHandler.setPraiseView(dynamic.like_list,praiseLin, praiseTv);
					} else {
						QYXApplication.showToast(R.string.zan_failed);
					}
				}
			});
		}
	}

	/**
	 * source_cust_id is 0 for a comment on the post; otherwise it is the cust id of the person
	 * being answered. The post id is parsed from dynamic.dynamicid, so dynamic must be set before
	 * this call.
	 */
	public void replyDynamic(String content, int source_cust_id) {
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			mDynamicHandle.replyDynamic(source_cust_id, Integer.parseInt(dynamic.dynamicid), content, new IReplyDynamicResultListener() {
				@Override
				public void onReplyDynamicReslut(int status, String msg,
						Reply mReply) {
					// Results that arrive after the activity has begun finishing are dropped, so
					// no views are touched after that.
					if (!isFinishing()) {
						// Sent before the status check, so the loading view is hidden whether or
						// not the reply succeeded.
						handler.sendEmptyMessage(6);
						if (status == 0) {
							editText.setText("");
							Utils.hideSoftKeyboard(editText);
							// Builds the local reply from the server's ids and content, but uses
							// the user's own nickname from config. Handler case 4 then appends it
							// to the row at doDynamicPos.
							Reply r = new Reply();
							r.replyid = mReply.replyid;
							r.nickname = QYXApplication.config.getUserName();
							r.content = mReply.content;
							r.custid = mReply.custid;
							r.pcustid = mReply.pcustid;
							r.pnickname = mReply.pnickname;
							Message message = handler.obtainMessage();
							message.what = 4;
							message.obj = r;
							handler.sendMessage(message);
						}
					}
				}
			});
		}
	}

	
	/**
	 * Joins like nicknames with commas after trimming each one. For example, names "Ann " and "Bo"
	 * give "Ann,Bo", which is then passed through Utils.ToDBC before display. An empty or null
	 * list hides the strip.
	 */
	private void setPraiseView(DynamicEntity dy, LinearLayout praise_ll, TextView praise_tv) {
		if (dy.like_list != null && dy.like_list.size() > 0) {
			praise_ll.setVisibility(View.VISIBLE);
			String s = "";
			for (int i = 0; i < dy.like_list.size(); i++) {
				if (i == dy.like_list.size() - 1)
					s += dy.like_list.get(i).nickname.trim();
				else
					s += dy.like_list.get(i).nickname.trim() + ",";
			}
			s = Utils.ToDBC(s);
			praise_tv.setText(s);
		} else {
			praise_ll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * rid is the id handed over by the reply-link listener. On success the reply at replyPosition
	 * is removed from that row's reply_list and the list is redrawn. A failure changes nothing.
	 */
	public void delMyReply(final String rid, final int dynamicPosition, final int replyPosition) {
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			mDynamicHandle.deleteReply(rid, new IDynamicResult() {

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
	}


	/**
	 * The callback hides the loading view first, whatever the status. Only a successful, non-empty
	 * result replaces the list.
	 */
	public void getDynamic(String dynamicid) {
		mDynamicHandle.getDynamicDetail(dynamicid, new IGetDynamicListResultListener() {

			@Override
			public void onGetDynamicResult(int status, String msg, ArrayList<DynamicEntity> resultDynamics) {
				loading.setVisibility(View.GONE);
				if ( status == 0 && resultDynamics != null && resultDynamics.size() > 0) {
					// dynamics is swapped here, but the adapter still holds the old list until
					// message 5 runs initData and builds a new adapter over it.
					dynamics = resultDynamics;
					Message message = handler.obtainMessage();
					message.what = 5;
					message.obj = resultDynamics;
					handler.sendMessage(message);
				}
			}
		});
	}
	
	/**
	 * Runs on the main thread and turns the message codes posted by the callbacks and row clicks
	 * into view updates.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Delete succeeded: the row at doDynamicPos is removed from the list the adapter
			// shares with the activity.
			case 1:
				QYXApplication.showToast(getResources().getString(R.string.delete_success));
				adapter.delData(doDynamicPos);
				break;
			// Reply succeeded: the new reply is appended to the row's reply_list, creating the
			// list if needed, and every reply line in replyLayout is rebuilt from the full list.
			case 4:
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
					View replyText = mReplyHandler.getReplyTextView(doDynamicPos,
							editText,add_reply_list.get(i), i, replyLayout,
							new ITextLinkListener() {
								@Override
								public void onTextLink(int dyPos, int status,
										String custId, String pCustId,
										int deleteReplyIndx,
										LinearLayout linearLayout) {
									// Status 0 from the reply line means delete that reply; any
									// other status means reply to its author. That sets the
									// reply-to-person state and reopens the reply bar.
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
				}
				break;
				
			// Rebuilds the adapter over the list that getDynamic has just assigned.
			case 5:
				initData();
				break;
				
			// Hides the loading view once a reply request has returned.
			case 6:
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			// Opens the picture viewer on the tapped grid image. msg.obj carries the row's files
			// list and arg2 carries the tapped index.
			case 7:
				
				@SuppressWarnings("unchecked")
				ArrayList<FileMessage> imgs = (ArrayList<FileMessage>) msg.obj;
				handle_position = msg.arg2;
				List<PictureData> msgStrs = new ArrayList<PictureData>();		
				for (int i = 0; i < imgs.size(); i++) {
					PictureData pictureData = new PictureData();
					String url = APIConfiguration.getFileDownloadPath(
							imgs.get(i).fileid, imgs.get(i).filehash);
		        	// In this path msg_no is the image's index as a string, and only_msg_no marks
		        	// the opening index the same way. The single-image path puts the URL in both
		        	// instead.
		        	pictureData.setMsg_no(String.valueOf(i));
		        	pictureData.setBigpath(url);
					msgStrs.add(pictureData);
				}
				Bundle bundle = new Bundle();
				bundle.putSerializable("msgStrs", (Serializable) msgStrs);
				bundle.putString("content", APIConfiguration.getFileDownloadPath(
						imgs.get(handle_position).fileid,imgs.get(handle_position).filehash));
				bundle.putString("only_msg_no", String.valueOf(handle_position));
				Intent show = new Intent(DynamicDetailActivity.this,ShowPictureActivityN.class);
				show.putExtras(bundle);
				startActivity(show);
				break;
			
			default:
				break;
			}
		}
	};

	/**
	 * Handles only the send button and the back layout; other views set their own listeners.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			String s_str = editText.getText().toString();

			// Blank or whitespace-only text is refused. Text of up to 600 characters is sent;
			// longer text shows a toast and keeps the bar open.
			if (!TextUtils.isEmpty(s_str.trim())) {
				if (s_str.length() <= 600) {
					hideSoftKeyboard();
					dynamic_pop_reply.setVisibility(View.GONE);
					// In reply-to-person mode the saved id is parsed and sent, and then the mode
					// is cleared, so the next send is a top-level comment again.
					if (is_restore) {
						replyDynamic(s_str, Integer.valueOf(source_cust_id));
						is_restore = false;
						source_cust_id = "0";
						editText.setHint("");
					} else {
						replyDynamic(s_str, 0);
					}
				} else {
					QYXApplication.showToast(R.string.more_text_max);
				}
			} else {
				QYXApplication.showToast(R.string.reply_empty);
			}
			break;
		case R.id.back_layout:
			hideSoftKeyboard();
			// The keyboard is asked to hide first, and the activity finishes 300 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					finish();
				}
			}, 300);
			break;
			
		default:
			break;
		}
	}

	/**
	 * Called from a row's comment button, whose tag is that row's holder. It caches the row's
	 * position, entity and like and reply views in the activity fields that the later callbacks
	 * use, then shows the like/comment pop-up beside the button.
	 */
	private void initPopReplyWin(View v) {
		doHolder = (DynamicBaseViewHolder) v.getTag();
		int position = doHolder.position;
		praiseLin = doHolder.praise_ll;
		praiseTv = doHolder.praise_tv;
		dynamic = adapter.getItem(position);
		replyLayout = doHolder.mReplyLLayout;
		doDynamicPos = position;
		Button praise_btn = null;

		// The pop-up is inflated once. Its listeners read the activity fields at click time, so
		// they always act on the row that opened it most recently.
		if (popReply == null) {
			View view = LayoutInflater.from(this).inflate(R.layout.layout_dynamic_reply_pop, null);
			praise_btn = (Button) view.findViewById(R.id.praise_btn);
			Button comments_btn = (Button) view.findViewById(R.id.comments_btn);
			int width = QyxWeightDensityUtils.dp2px(this, 200);
			int height = QyxWeightDensityUtils.dp2px(this, 35);
			popReply = new PopupWindow(view, width,
					height, false);
			popReply.setAnimationStyle(R.style.popwin_anim_style);
			// A background drawable is set so that, together with outside-touchable, a tap outside
			// closes the pop-up.
			popReply.setBackgroundDrawable(new BitmapDrawable());
			popReply.setOutsideTouchable(true);

			praise_btn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Like state is checked again at click time from like_list, not taken from the
					// label, and decides whether praiseDynamic gets 1 or 0.
					boolean isPraise = false;
					if (dynamic.like_list != null) {
						for (Praise p : dynamic.like_list) {
							if (p.custid.equals(QYXApplication.getCustId())) {
								isPraise = true;
							}
						}
					}
					
					if (!isPraise) {
						praiseDynamic(1);
					} else {
						praiseDynamic(0);
					}
					popReply.dismiss();
				}
			});

			comments_btn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A plain comment clears any reply-to-person state left over from a reply line
					// before the reply bar opens.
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
		// On later calls the local praise_btn is still null, because the pop-up was not rebuilt,
		// so the button is found again in the content view.
		if (praise_btn == null) {
			praise_btn = (Button) view.findViewById(R.id.praise_btn);
		}
		
		boolean isPraise = false;
		if (dynamic.like_list != null) {
			for (Praise p : dynamic.like_list) {
				if (p.custid.equals(QYXApplication.getCustId())) {
					isPraise = true;
				} 
			}
		}
		// The label shows cancel when the user already likes the post, and praise otherwise.
		if (isPraise) {
			praise_btn.setText(getResources().getString(R.string.cancel));
		} else {
			praise_btn.setText(getResources().getString(R.string.praise));
		}
		popReply.update();
		// Places the pop-up to the left of the tapped button at the same height, using x = button
		// x minus the pop-up width (200 dp).
		popReply.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popReply.getWidth(), location[1]);
	}

	/**
	 * Lets the adapter recycle the mask image views that getView registered with
	 * AddRecycleMaskImageView before the activity unregisters from the application.
	 */
	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.RecycleMaskImageView(true);
		}
		QYXApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}
	
	
	
	
	/**
	 * Shows the send-reward dialog for a post by cust_id. It displays that user's avatar and name
	 * and a random amount, and the send button hands the message text and amount to rewardDynamic
	 * together with the tapped view.
	 */
	public void popupSendReward(View view, String dynamicId, String cust_id, String name) {
		dialog = new Dialog(this,R.style.MyDialog);
		RelativeLayout layout = (RelativeLayout)LayoutInflater.from(this).inflate(R.layout.reward_dialog_layout, null);
		dialog.setContentView(layout);
		dialog.show();
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// The dialog width is 90% of the display width; for example, 1080 px gives 972 px.
		p.width = (int)(d.getWidth()*0.90);
		dialog.getWindow().setAttributes(p);
		
		ImageView reward_dialog_close_btn = (ImageView)layout.findViewById(R.id.reward_dialog_close_btn);
		RoundedImageView reward_person_avatar = (RoundedImageView)layout.findViewById(R.id.reward_person_avatar);
		TextView reward_send_person = (TextView)layout.findViewById(R.id.reward_send_person);
		TextView reward_send_amount = (TextView)layout.findViewById(R.id.reward_send_amount);
		EditText reward_edit_text = (EditText)layout.findViewById(R.id.reward_edit_text);
		reward_edit_text.setVisibility(View.VISIBLE);
		TextView reward_send_btn = (TextView)layout.findViewById(R.id.reward_send_btn);
		layout.findViewById(R.id.view_add_height).setVisibility(View.GONE);
		reward_send_btn.setVisibility(View.VISIBLE);
		
		
		reward_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
		reward_send_person.setText(name);
		//定义金额
		int count = new Random().nextInt(7);
		// nextInt(7) yields an index from 0 to 6, so R.array.RewardAmount must have at least seven
		// entries.
		amount = getResources().getStringArray(R.array.RewardAmount)[count];
		reward_send_amount.setText("¥" + amount);
		
		
		
		
		reward_dialog_close_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		
		// The dialog is dismissed first, and the text of reward_edit_text is read later, inside
		// rewardDynamic.
		reward_send_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				
				rewardDynamic(view, dynamicId, cust_id, name, reward_edit_text, amount);
			}
		});
	}
	
	
	/**
	 * v is the reward button, whose tag getView sets to the row holder. The row's position, reward
	 * views and entity are cached first, then RedUtils runs its password check and send. On
	 * success the current user is added as a rewarder to the matching entry in dynamics, but only
	 * if not already there.
	 */
	public void rewardDynamic(final View v, final String dynamicId, final String cust_id, String name, EditText reward_edit_text, String amount) {
		doHolder = (DynamicBaseViewHolder) v.getTag();
		int position = doHolder.position;
		reward_ll = doHolder.reward_ll; 
		flowlayout_reward = doHolder.flowlayout_reward;
		dynamic = adapter.getItem(position);
		doDynamicPos = position;
		
		if (!QYXApplication.is_have_network) {
			QYXApplication.showToast(R.string.no_network);
		} else {
			// RedUtils gets the loading view, the post id, the typed message, the chosen amount
			// and the receiver's cust id.
			RedUtils redUtils = new RedUtils(this, loading, dynamicId, reward_edit_text.getText().toString(), amount, cust_id);
			redUtils.checkPassword(1, "", new RewardSendCallBack() {
				@Override
				public void rewardSendClick(int status, String msg) {
					if (status == 0) {
						boolean is_reward= false;
						int index = -1;
						int size = dynamics.size();
						// Searches every post for dynamicId. It makes sure reward_list exists and
						// records whether the current user already appears in it.
						for (int i = 0; i < size; i++) {
							DynamicEntity dynamicEntity = dynamics.get(i);
							if (dynamicId.equals(dynamicEntity.dynamicid)) {
								index = i;
								if (dynamicEntity.reward_list == null) {
									dynamicEntity.reward_list = new ArrayList<Praise>();
								}
								
								for (int j = 0; j < dynamicEntity.reward_list.size(); j++) {
									if (dynamicEntity.reward_list.get(j).custid.equals(QYXApplication.getCustId())) {
										is_reward = true;
										break;
									}
								}
							}
						}
						
						// The user is appended only once; a repeat reward leaves the list
						// unchanged and does not refresh it.
						if (!is_reward) {
							Praise praise = new Praise();
							praise.custid = QYXApplication.getCustId(); 
							praise.nickname = QYXApplication.config.getUserName();
							dynamics.get(index).reward_list.add(praise);
							adapter.notifyDataSetChanged();
							setRewardView(dynamic.reward_list, reward_ll, flowlayout_reward);
						}
					}
				}
			});
		}
	}
	
	private LinearLayout reward_ll;
	private FlowTagLayout flowlayout_reward;
	/**
	 * Shows reward_ll only when reward_list has at least one entry, and hides it otherwise.
	 */
	public void setRewardView(ArrayList<Praise> reward_list, final LinearLayout reward_ll, FlowTagLayout flowlayout_reward2) {
		if (reward_list!= null && reward_list.size() > 0) {
			reward_ll.setVisibility(View.VISIBLE);
		} else {
			reward_ll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds posts to three row layouts. Each row's buttons call back into the activity, which
	 * holds the shared state for the reply bar, the pop-up and the rewards.
	 */
	public class DynamicListAdapter extends QuaviViaAdapter {

		/**
		 * At construction this is the same list object as the activity's dynamics, so delData and
		 * the activity's in-place edits affect the same data.
		 */
		private ArrayList<DynamicEntity> _dynamics;
		private Context context;
		/**
		 * startTv, endTv, centerTv and web_url are adapter fields, not per-row fields; every bind
		 * of a type-2 row overwrites them.
		 */
		private String startTv;
		private String endTv;
		private String centerTv;
		
		private String web_url;
		private TagRewardAdapter tagRewardAdapter;
		
		
		public DynamicListAdapter(Context context, ArrayList<DynamicEntity> dyList) {
			this._dynamics = dyList;
			this.context = context;
		}
		
		/**
		 * Appends to the shared list in place and redraws.
		 */
		public void addData(ArrayList<DynamicEntity> dyArrayList) {
			this._dynamics.addAll(dyArrayList);
			notifyDataSetChanged();
		}
		
		/**
		 * Points the adapter at a different list without changing the activity's dynamics field.
		 */
		public void setData(ArrayList<DynamicEntity> dyArrayList) {
			this._dynamics = dyArrayList;
			notifyDataSetChanged();
		}
		
		/**
		 * Removes by adapter position, so position must be within 0 to getCount() - 1.
		 */
		public void delData(int position) {
			_dynamics.remove(position);
			notifyDataSetChanged();
		}

		// 0: text only (or no file list), 1: one image, 2: several images
		@Override
		public int getItemViewType(int position) {
			DynamicEntity dy = _dynamics.get(position);
			int type = 0;
			if (dy.files != null && dy.files.size() < 1) {
				type = 0;
			} else if (dy.files != null && dy.files.size() == 1) {
				type = 1;
			} else if (dy.files != null && dy.files.size() > 1) {
				type = 2;
			} 
			switch (type) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 2:
				return 2;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			// Three layouts, matching the type values 0, 1 and 2 that getItemViewType returns.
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
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// This holder is only a placeholder; it is replaced by the view's tag further down,
			// which is always one of the three subclass holders.
			DynamicBaseViewHolder mHolder = mDynamicAdapterViewHolder.new DynamicBaseViewHolder();
			DynamicSignleTextViewHodler mTextViewHodler = null;
			DynamicOneImageViewHodler mOneImageViewHodler = null;
			DynamicMultiImageViewHodler mMultiImageViewHoder = null;
			final DynamicEntity dy = _dynamics.get(position);
			int type = getItemViewType(position);
			// A new row view is inflated for its type, and every child view is looked up once and
			// stored in the holder set as the view's tag.
			if (view == null) {
				switch (type) {
				case 0:
					mTextViewHodler = mDynamicAdapterViewHolder.new DynamicSignleTextViewHodler();
					view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_signle_text, null);
					
					mTextViewHodler.guanggao = (TextView) view.findViewById(R.id.guanggao);
					mTextViewHodler.pic_one_iv = (ImageView) view.findViewById(R.id.pic_one_iv);
					mTextViewHodler.chakanxiangqing = (TextView) view.findViewById(R.id.chakanxiangqing);
					
					mTextViewHodler.web_click = (RelativeLayout) view.findViewById(R.id.web_click);
					mTextViewHodler.link_image = (MaskImageView) view.findViewById(R.id.link_image);
					mTextViewHodler.web_card_title = (TextView) view.findViewById(R.id.web_card_title);
					mTextViewHodler.web_card_desc = (TextView) view.findViewById(R.id.web_card_desc);
					
					mTextViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
					mTextViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					mTextViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					mTextViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					mTextViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
					mTextViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					mTextViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					mTextViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
					mTextViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
					mTextViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
					
					mTextViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
					
					mTextViewHodler.reward_btn = (ImageView)view.findViewById(R.id.reward_btn);
					mTextViewHodler.flowlayout_reward = (FlowTagLayout)view.findViewById(R.id.flowlayout_reward);
					mTextViewHodler.reward_ll = (LinearLayout)view.findViewById(R.id.reward_ll);
					
					
					view.setTag(mTextViewHodler);
					break;
				case 1:
					mOneImageViewHodler = mDynamicAdapterViewHolder.new DynamicOneImageViewHodler();
					view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_one_image, null);
					
					mOneImageViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
					mOneImageViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					mOneImageViewHodler.mPicMaskIView = (MaskImageView) view.findViewById(R.id.pic_one_iv);
					mOneImageViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					mOneImageViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					mOneImageViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
					mOneImageViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					mOneImageViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					mOneImageViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
					mOneImageViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
					mOneImageViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
					
					mOneImageViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
					
					mOneImageViewHodler.reward_btn = (ImageView)view.findViewById(R.id.reward_btn);
					mOneImageViewHodler.flowlayout_reward = (FlowTagLayout)view.findViewById(R.id.flowlayout_reward);
					mOneImageViewHodler.reward_ll = (LinearLayout)view.findViewById(R.id.reward_ll);
					
					
					// The image is registered so that onDestroy can recycle it through
					// RecycleMaskImageView.
					AddRecycleMaskImageView(mOneImageViewHodler.mPicMaskIView);
					view.setTag(mOneImageViewHodler);
					break;
				case 2:
					mMultiImageViewHoder = mDynamicAdapterViewHolder.new DynamicMultiImageViewHodler();
					view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_multi_pic, null);
					
					mMultiImageViewHoder.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
					mMultiImageViewHoder.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
					mMultiImageViewHoder.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
					mMultiImageViewHoder.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
					mMultiImageViewHoder.mPicGLayout = (GridLayout) view.findViewById(R.id.pic_layout);
					mMultiImageViewHoder.del_tv = (TextView) view.findViewById(R.id.del_tv);
					mMultiImageViewHoder.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
					mMultiImageViewHoder.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
					mMultiImageViewHoder.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
					mMultiImageViewHoder.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
					mMultiImageViewHoder.view_like_reply = view.findViewById(R.id.view_like_reply);
					
					mMultiImageViewHoder.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
					
					mMultiImageViewHoder.reward_btn = (ImageView)view.findViewById(R.id.reward_btn);
					mMultiImageViewHoder.flowlayout_reward = (FlowTagLayout)view.findViewById(R.id.flowlayout_reward);
					mMultiImageViewHoder.reward_ll = (LinearLayout)view.findViewById(R.id.reward_ll);
					
					
					// The multi-image layout must hold at least nine MaskImageView children in its
					// grid; each one is registered for recycling.
					for (int i = 0; i < 9; i++) {
						MaskImageView imageView = (MaskImageView) mMultiImageViewHoder.mPicGLayout.getChildAt(i);
						AddRecycleMaskImageView(imageView);
					}
					view.setTag(mMultiImageViewHoder);
					break;
				}
			} else {
				// A recycled view already carries the holder for its type, because ListView reuses
				// views only within the same view type.
				switch (type) {
				case 0:
					mTextViewHodler = (DynamicSignleTextViewHodler) view.getTag();
					break;
				case 1:
					mOneImageViewHodler = (DynamicOneImageViewHodler) view.getTag();
					break;
				case 2:
					mMultiImageViewHoder = (DynamicMultiImageViewHodler) view.getTag();
					break;
				}
			}
			
			// Every subclass holder extends DynamicBaseViewHolder, so the shared fields below are
			// bound through one reference.
			mHolder = (DynamicBaseViewHolder) view.getTag();
			if (mHolder != null) {	
				mHolder.send_nick_tv.setText(dy.nickname.trim());

				if (!TextUtils.isEmpty(dy.content)) {
					mHolder.send_head_tv.setVisibility(View.VISIBLE);

					// Drops empty lines and ends each remaining line with a newline. For example,
					// "a\n\nb" becomes "a\nb\n".
					String[] str = dy.content.split("\n");
					StringBuffer sb = new StringBuffer();
					for(int i=0;i<str.length;i++){
						if (str[i]!="\n"&&!str[i].isEmpty()) {
							sb.append(str[i]+"\n");
						}
					}
					// Type 2 posts carry a "[url]" marker. For example, in "see [url] now" the
					// marker is at x = 4, so startTv is "see " and endTv is " now", since the
					// marker is five characters long.
					if (dy.type == 2) {
						int x = dy.content.indexOf("[url]");
						if (x > 0) {
							startTv = dy.content.substring(0,x);
						} else {
							startTv = "";
						}
						if (x + 5 < dy.content.length()) {
							endTv = dy.content.substring(x+5,dy.content.length());
						} else {
							endTv = "";
						}
						try {
							// urlContent is JSON with "title" and "url", plus "pic" and "desc" for
							// the card below. On a JSONException, centerTv and web_url are
							// cleared, so no value from an earlier row is used.
							JSONObject object = new JSONObject(dy.urlContent);
							centerTv = "#"+object.getString("title");
							web_url = object.getString("url");
						} catch (JSONException e) {
							e.printStackTrace();
							centerTv = "";
							web_url = "";
						}
						// The marker is replaced by "#" plus the title, or by an empty string if
						// urlContent failed to parse.
						dy.content = dy.content.replace("[url]", centerTv);
					} else {
						// Non-link posts use the cleaned lines with every "[,]" removed.
						dy.content = sb.toString().replace("[,]", "");
					}
					// dy.content is overwritten on the entity itself, so the next bind of this row
					// starts from the already processed text.
					dy.content = Utils.StringFilter(dy.content);
					
					if (dy.type == 2) {
						mHolder.send_head_tv.setText(ExpressionUtil.getExpressionString(DynamicDetailActivity.this, dy.content));

						// centerTv is quoted before it is compiled, so the title is matched as
						// plain text.
						if (!TextUtils.isEmpty(centerTv)) {
							LinkBuilder.on(mHolder.send_head_tv).addLinks(getLinks(centerTv,web_url)).build();
						}
					} else {
						mHolder.send_head_tv.setText(ExpressionUtil.getExpressionString(DynamicDetailActivity.this, dy.content));
					}
					
					// A long press hides the keyboard and posts message 8 with the entity, then
					// returns true so no click follows.
					mHolder.send_head_tv.setOnLongClickListener(new OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							Utils.hideSoftKeyboard(editText);
							Message message = handler.obtainMessage();
							message.what = 8;
							message.obj = dy;
							handler.sendMessage(message);
							return true;
						}
					});
				} else {
					mHolder.send_head_tv.setVisibility(View.GONE);
				}

				// The area under the post shows when there is at least one reply, like or reward.
				if ((dy.reply_list != null && dy.reply_list.size() > 0) || (dy.like_list != null && dy.like_list.size() > 0) || 
						(dy.reward_list != null && dy.reward_list.size() > 0)) {
					mHolder.bg_reply_content_layout.setVisibility(View.VISIBLE);
					mHolder.view_like_reply.setVisibility(View.VISIBLE);
				} else {
					mHolder.bg_reply_content_layout.setVisibility(View.GONE);
					mHolder.view_like_reply.setVisibility(View.GONE);
				}
				
				// Old reply lines are cleared here because the loop further down adds every reply
				// again on each bind.
				if (dy.reply_list != null && dy.reply_list.size() > 0) {
					mHolder.mReplyLLayout.setVisibility(View.VISIBLE);
					mHolder.mReplyLLayout.removeAllViews();
				} else {
					mHolder.mReplyLLayout.setVisibility(View.GONE);
				}
				
					// Tapping the avatar opens that user's personal feed, keyed by cust_id.
					mHolder.send_photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(dy.custid, 1));
					mHolder.send_photo_iv.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Utils.hideSoftKeyboard(editText);
							Intent intent = new Intent(DynamicDetailActivity.this, PersonalDynamicActivity.class);
							intent.putExtra("cust_id", dy.custid);
							startActivity(intent);
						}
					});
					
					
				
				// Deletion asks for confirmation first. The position is read from the tag when
				// confirmed, and the tag is reset on every bind.
				mHolder.del_tv.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MyDialog.Builder alertDialog = new MyDialog.Builder(
								DynamicDetailActivity.this);
						alertDialog.setTitle(R.string.dialog_title);
						alertDialog.setMessage(getResources().getString(R.string.delete_tv_dialog));
						alertDialog.setPositiveButton(R.string.sure,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// doDynamicPos is set before delDynamic, so handler case 1
										// removes this row.
										doDynamicPos = (Integer) v.getTag();
										delDynamic(doDynamicPos);
									}
								});
						alertDialog.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						alertDialog.create().show();
					}
				});
			}
			
			mHolder.send_time_tv.setText(dy.createtime);
			
			// On the user's own post, delete is shown and reward is hidden; on anyone else's post
			// it is the other way round.
			if (dy.custid.equals(QYXApplication.getCustId())) {
				mHolder.del_tv.setVisibility(View.VISIBLE);
				mHolder.reward_btn.setVisibility(View.GONE);
			} else {
				mHolder.del_tv.setVisibility(View.GONE);
				mHolder.reward_btn.setVisibility(View.VISIBLE);
			}
			mHolder.del_tv.setTag(Integer.valueOf(position));
			
			// Draws the like strip from like_list through DynamicReplyHandler.
			mReplyHandler.setPraiseView(dy.like_list,mHolder.praise_ll, mHolder.praise_tv);
			// Builds one line per reply. Each line's listener deletes the reply (status 0) or
			// starts a reply to its author, just as in handler case 4.
			if (dy.reply_list != null) {
				for (int i = 0; i < dy.reply_list.size(); i++) {
					View replyText = mReplyHandler.getReplyTextView(position,
							editText,dy.reply_list.get(i), i, mHolder.mReplyLLayout,
							new ITextLinkListener() {
								
								@Override
								public void onTextLink(int dyPos, int status,
										String custId, String pCustId,
										int deleteReplyIndx,
										LinearLayout linearLayout) {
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
					mHolder.mReplyLLayout.addView(replyText);
				}
			}
			
			// The comment button carries the holder, and initPopReplyWin reads the row position
			// and views from it.
			mHolder.position = position;
			mHolder.to_comments_btn.setTag(mHolder);
			mHolder.to_comments_btn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					initPopReplyWin(v);
				}
			});
			
			mHolder.reward_btn.setTag(mHolder);
			
			// A new tag adapter is made on every bind. Tapping a rewarder's tag opens
			// popupShowReward at that person's page.
			if (dy.reward_list != null && dy.reward_list.size() > 0) {
				tagRewardAdapter = new TagRewardAdapter(context);
				mHolder.flowlayout_reward.setTagCheckedMode(1);
				mHolder.flowlayout_reward.setAdapter(tagRewardAdapter);
				mHolder.flowlayout_reward.setOnTagSelectListener(new OnTagSelectListener() {

					@Override
					public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList, int position) {
						popupShowReward(dy.dynamicid, dy.reward_list.get(position).custid, dy.reward_list.get(position).nickname);
					}
				});
				mHolder.reward_ll.setVisibility(View.VISIBLE);
				tagRewardAdapter.onlyAddAll(dy.reward_list);
			} else {
				mHolder.reward_ll.setVisibility(View.GONE);
			}
			
			// Opens the send-reward dialog addressed to the post's author.
			mHolder.reward_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					popupSendReward(arg0, dy.dynamicid, dy.custid, dy.nickname);
				}
			});
			
			// Each type sets up its own views: the link card for text posts, one image, or the
			// image grid.
			switch (type) {
			case 0:
					// For a type-2 post the card shows the "pic" image, scaled for the screen
					// size, along with "title" and "desc" from urlContent. A parse error leaves
					// the card visible with whatever it showed before.
					if (dy.type == 2) {
						mTextViewHodler.web_click.setVisibility(View.VISIBLE);
						try {
							JSONObject object = new  JSONObject(dy.urlContent);
							String pic_url = object.getString("pic");
							ImageDownloadTask imgtask = new ImageDownloadTask();
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);  
							imgtask.setDisplayWidth(dm.widthPixels);
							imgtask.setDisplayHeight(dm.heightPixels);
							imgtask.execute(pic_url,mTextViewHodler.link_image);
							mTextViewHodler.web_card_title.setText(object.getString("title"));
							mTextViewHodler.web_card_desc.setText(object.getString("desc"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						mTextViewHodler.web_click.setVisibility(View.GONE);
					}
					// Tapping the card opens web_url in WebViewActivity.
					mTextViewHodler.web_click.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						openLink(web_url);
					}
				});
				// These text-layout views are hidden on every row.
				mTextViewHodler.guanggao.setVisibility(View.GONE);
				mTextViewHodler.pic_one_iv.setVisibility(View.GONE);
				mTextViewHodler.chakanxiangqing.setVisibility(View.GONE);
				break;
			case 1:
				// Loads the first file. A type 1 row has exactly one file, because getItemViewType
				// returns 1 only for a single file.
				mOneImageViewHodler.mPicMaskIView.SetRecyclableUrl(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash), true);
				mOneImageViewHodler.mPicMaskIView.setAdjustViewBounds(true);
				mOneImageViewHodler.mPicMaskIView.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Utils.hideSoftKeyboard(editText);
						Intent show = new Intent(DynamicDetailActivity.this,ShowPictureActivityN.class);
						
						List<PictureData> msgStrs = new ArrayList<PictureData>();
			        	PictureData pictureData = new PictureData();
			        	// In this path msg_no and only_msg_no both hold the image URL, not an
			        	// index.
			        	pictureData.setMsg_no(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid,
								dy.files.get(0).filehash));
			        	pictureData.setBigpath(APIConfiguration.getFileDownloadPath(
								dy.files.get(0).fileid,
								dy.files.get(0).filehash));
						msgStrs.add(pictureData);
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("msgStrs", (Serializable) msgStrs);
						bundle.putString("content", APIConfiguration.getFileDownloadPath(
								dy.files.get(0).fileid, dy.files.get(0).filehash));
						bundle.putString("only_msg_no", APIConfiguration.getFileDownloadPath(
								dy.files.get(0).fileid, dy.files.get(0).filehash));
						show.putExtras(bundle);
						startActivity(show);
					}
				});
				mOneImageViewHodler.mPicMaskIView.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Utils.hideSoftKeyboard(editText);
						return true;
					}
				});
				break;
			case 2:
				// Every grid cell is hidden first, so cells left over from a reused row with more
				// images do not stay visible.
				int pic_layout_count = mMultiImageViewHoder.mPicGLayout.getChildCount();
				for (int i = 0; i < pic_layout_count; i++) {
					ImageView iv = ((ImageView) mMultiImageViewHoder.mPicGLayout.getChildAt(i));
					if (iv != null) { 
						iv.setVisibility(View.GONE);
					}
				}
				mMultiImageViewHoder.mPicGLayout.setVisibility(View.VISIBLE);
				for (int i = 0; i < dy.files.size(); i++) {
					// At most nine images are shown; files after the ninth are skipped.
					if (i <= 8) {
						final int pos = i;
						String img = APIConfiguration.getFileDownloadPath(dy.files.get(i).fileid,dy.files.get(i).filehash);
						MaskImageView imageView = (MaskImageView) mMultiImageViewHoder.mPicGLayout.getChildAt(i);
						imageView.setVisibility(View.VISIBLE);
						imageView.SetRecyclableUrl(img, true);
						imageView.setOnClickListener(new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Utils.hideSoftKeyboard(editText);
								Message message = handler.obtainMessage();
								message.what = 7;
								// The tapped index goes in arg2 and the whole files list goes in
								// obj, so handler case 7 can open the viewer on that image.
								message.arg2 = pos;
								message.obj = dy.files;
								handler.sendMessage(message);
							}
						});
						imageView.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								Utils.hideSoftKeyboard(editText);
								Message message = handler.obtainMessage();
								// A long press posts message 9 with the index and the entity, and
								// returns true so no click follows.
								message.what = 9;
								message.arg2 = pos;
								message.obj = dy;
								handler.sendMessage(message);
								return true;
							}
						});
					}
				}
				break;
			}
			return view;
		}
		
		/**
		 * Builds a single link that matches the title text in the post, coloured #517eaf with no
		 * underline. Tapping it opens web_url.
		 */
		private List<Link> getLinks(String centerTv, final String web_url) {
			final List<Link> links = new ArrayList<>();
			// Pattern.quote makes regex symbols in the title, such as "(" or "?", match literally.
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
		 * Opens the given URL in WebViewActivity under the "url" extra.
		 */
		private void openLink(String link) {
			Intent intent = new Intent(DynamicDetailActivity.this, WebViewActivity.class);
	        intent.putExtra("url", link);
	        startActivity(intent);
		}
	}
	
	
	/**
	 * 弹出查看红包的窗口
	 */
	public void popupShowReward(String dynamicId, String cust_id, String name) {
		// Opens a dialog with a pager holding one page per reward on the post. It starts on the
		// first page whose rewarder is cust_id, and the arrows step between pages.
		dialog = new Dialog(this,R.style.MyRedDialog);
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.reward_dialog_layout_out, null);
		dialog.setContentView(layout);
		dialog.show();
		
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.width = (int)(d.getWidth()*0.90);
		dialog.getWindow().setAttributes(p);
		
		MyViewPager viewpager_reward = (MyViewPager)layout.findViewById(R.id.viewpager_reward);
		
		
		// The pages are built only when rewardQuery returns. Until then the dialog shows an empty
		// pager.
		mDynamicHandle.rewardQuery(dynamicId, new IRewardQueryListener() {
			
			@Override
			public void onRewardQueryResult(int status, boolean msg,
					ArrayList<RewardData> rewardDatas) {
				List<View> listViews = new ArrayList<View>();
				int currentIndex = -1;
				for (int i = 0; i < rewardDatas.size(); i++) {
					
					
					final int j = i;
					
					// Only the first match is kept, because currentIndex is set only while it is
					// still -1.
					if (rewardDatas.get(i).custid.equals(cust_id) && currentIndex == -1) {
						currentIndex = i;
					}
					RewardData rewardData = rewardDatas.get(i);
					View view1 = View.inflate(DynamicDetailActivity.this, R.layout.reward_dialog_layout, null);
					
					ImageView reward_dialog_close_btn = (ImageView)view1.findViewById(R.id.reward_dialog_close_btn);
					view1.findViewById(R.id.view_add_height).setVisibility(View.VISIBLE);
					ImageView img_reward_left = (ImageView)view1.findViewById(R.id.img_reward_left);
					ImageView img_reward_right = (ImageView)view1.findViewById(R.id.img_reward_right);
					
					// Arrow visibility follows the page's place in the list. With three rewards,
					// page 0 shows only the right arrow, page 1 shows both, and page 2 shows only
					// the left. With one reward, both arrows are hidden.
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
							// j is the final copy of the loop index, so each arrow moves one page
							// from its own page.
							viewpager_reward.setCurrentItem(j - 1);
						}
					});
					
					img_reward_right.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							viewpager_reward.setCurrentItem(j + 1);
						}
					});
					
					
					RoundedImageView reward_person_avatar = (RoundedImageView)view1.findViewById(R.id.reward_person_avatar);
					TextView reward_send_person = (TextView)view1.findViewById(R.id.reward_send_person);
					TextView reward_send_amount = (TextView)view1.findViewById(R.id.reward_send_amount);
					TextView reward_show_text = (TextView)view1.findViewById(R.id.reward_show_text);
					reward_show_text.setVisibility(View.VISIBLE);
					
					
					reward_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(rewardData.custid, 1));
					reward_send_person.setText(rewardData.nickName);
					reward_send_amount.setText("¥" + rewardData.amount);
					// An empty reward message is replaced by a fixed default text.
					reward_show_text.setText(rewardData.content.equals("") ? "什么都不说，红包代表我的心" : rewardData.content);
					
					reward_dialog_close_btn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					});
					listViews.add(view1);
				}
				// The pager is filled only after every page is built, and then it moves to the
				// rewarder that was tapped.
				viewpager_reward.setAdapter(new CommonPagerAdapter(listViews, rewardDatas));// 初始化adapter
				viewpager_reward.setCurrentItem(currentIndex);
				
				
			}
		});
		
		
	}
}
