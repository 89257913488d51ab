/*
 * Runs the friend-circle feed screen: a pull-to-refresh list of posts, each with text, images,
 * likes, replies and red-envelope rewards. The list is fetched page by page through DynamicHandle;
 * the results travel to the main-thread handler as message 5, which either swaps in the first page
 * or appends later ones to the list the adapter shares with the activity. Row taps store the
 * chosen post in the fields dynamic and doDynamicPos before praise, reply or reward calls act on
 * it. A reply bar with an emoji pager, a background-picture upload and an unread-notice banner
 * complete the screen.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.CircleImageView;
import com.alvotor.ui.MaskImageView;
import com.alvotor.ui.RoundedImageView;
import com.quavivia.android.http.adapter.QuaviViaAdapter;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.common.ImageUtil;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.CameraActivity;
import com.evratra.xunmaiim.activity.dynamic.data.RewardData;
import com.evratra.xunmaiim.activity.personl.CommonPagerAdapter;
import com.evratra.xunmaiim.activity.redenvelopes.RedUtils;
import com.evratra.xunmaiim.adapter.emoji.EmojiAdapter;
import com.evratra.xunmaiim.callback.DynamicRewardCallBack;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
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

import java.io.File;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:DynamicActivity.java
 * @Description:朋友圈动态页
 */
public class DynamicActivity extends Activity implements OnClickListener,
        XListView.IXListViewListener {
    /**
     * Request codes for startActivityForResult. showBgDialog passes the literals 0 and 1, which
     * match PIC for the gallery picker and PAIS for the camera, so onActivityResult can route both
     * to the same upload.
     */
    private static final int PIC = 0;
    private static final int PAIS = 1;
    private static final int SEND_DYNAMIC = 2;
    private XListView pullToXListView;
    /**
     * Outer object needed to create the inner holder classes with mDynamicAdapterViewHolder.new,
     * which getView does for every row.
     */
    private DynamicAdapterViewHolder mDynamicAdapterViewHolder = new DynamicAdapterViewHolder();
    private DynamicListAdapter adapter;
    private DynamicReplyHandler mReplyHandler = null;
    /**
     * Gives network access to list, praise, reply, delete and reward calls. Every call reports
     * back through a listener interface.
     */
    private DynamicHandle mDynamicHandle = new DynamicHandle();
    private View loading;
    private LinearLayout linearLayout1;
    private MaskImageView bg_dynamic_iv;
    private LinearLayout reward_ll;
    /**
     * Holder of the row last used to open the action popup or send a reward. rewardDynamic and
     * initPopReplyWin read the row position and sub-views from it.
     */
    private DynamicAdapterViewHolder.DynamicBaseViewHolder doHolder;
    private FlowTagLayout flowlayout_reward;
    /**
     * Same list object the adapter holds as _dynamics. initData builds the adapter on it, and the
     * page-1 path replaces this field and then hands the new list to adapter.setData, so appends
     * through addData show up here too.
     */
    private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
    /**
     * Next page to request. 1 means the result replaces the list; message 5 increments it after
     * each non-empty page.
     */
    private int page = 1;

    private TextView nick_tv;
    private MaskImageView photo_iv;
    private LinearLayout not_read_messages_layout;
    private MaskImageView last_dynamic_avatar;
    private TextView notReadMessageNoticeTv;
    private View dynamic_pop_reply;
    private ImageView pic_switch_btn = null;
    private LinearLayout emojis;
    private EditText editText;
    private View bottom_view;
    /**
     * Tracks whether the emoji panel is showing. pic_switch_btn's click listener reads it to pick
     * which mode to switch to.
     */
    private boolean select_emojis = false;// true表显示表情
    private LinearLayout indexGroup;
    private EmojiAdapter emojiAdapter;
    private ViewPager emojiPager;
    protected FileUtils fileUtils = new FileUtils("QuaviVia");
    /**
     * Post that the praise, reply and reward actions apply to. It is set when a row's popup, reply
     * link or reward button is used.
     */
    private DynamicEntity dynamic;
    private DynamicEntity handle_dy;
    /**
     * When true, the next send is a reply to the user in source_cust_id instead of to the post's
     * author. Sending resets it to false and source_cust_id to "0".
     */
    private boolean is_restore;
    private String source_cust_id;
    private int doDynamicPos = 0;// 处理回复，赞，点击的是第几项动态
    /**
     * Local path of the image to upload as the feed background. The two picker results set it, and
     * alterAlbumBg reads it.
     */
    private String picPath;
    private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
    private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
    private Dialog dialog = null; //红包发送框

    private int selectionStart;
    private int selectionEnd;
    private CharSequence temp;
    String amount = null;
    private LinearLayout replyLayout;
    private TextView praiseTv;
    private LinearLayout praiseLin;
    private PopupWindow popReply;
    /**
     * Image index from the last picture tap or long press, filled from msg.arg2 in handler
     * messages 7 and 9.
     */
    private int handle_position;

    /**
     * Registers with the application's activity list, which onDestroy undoes. It shows the loading
     * view until handler message 6 hides it, then builds views and listeners and requests the
     * first page, since page starts at 1.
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
     * Finds the title bar, list, header and reply bar views, then fills the header with the user's
     * name, avatar and saved background. The header is added before initData calls setAdapter,
     * because older ListView versions reject addHeaderView after an adapter is set.
     */
    @SuppressLint("WrongViewCast")
    public Object initView() {
        mReplyHandler = new DynamicReplyHandler(this); // 回复的点击处理

        findViewById(R.id.title_right_layout).setOnClickListener(this);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_textview))
                .setText(R.string.friend_circle);
        ((TextView) findViewById(R.id.title_right_tv)).setText(R.string.send);

        // 动态列表
        pullToXListView = (XListView) findViewById(R.id.listview_dynamic);

        pullToXListView.setScrollingCacheEnabled(false);
        pullToXListView.setFastScrollEnabled(false);

        View view = LayoutInflater.from(this).inflate(
                R.layout.activity_friend_dynamic_head, null);
        pullToXListView.addHeaderView(view);
        not_read_messages_layout = (LinearLayout) view
                .findViewById(R.id.not_read_messages_layout);
        bottom_view = view.findViewById(R.id.bottom_view);
        notReadMessageNoticeTv = (TextView) findViewById(R.id.not_read_message_tv);// 未读消息条数
        last_dynamic_avatar = (MaskImageView) findViewById(R.id.last_dynamic_avatar);// 最新的一条头像

        nick_tv = (TextView) view.findViewById(R.id.nick_tv);
        photo_iv = (MaskImageView) view.findViewById(R.id.dynamic_photo_btn);
        bg_dynamic_iv = (MaskImageView) view.findViewById(R.id.bg_dynamic_iv);
        linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);

        nick_tv.setText(QYXApplication.config.getUserName());
        photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(
                QYXApplication.getCustId(), 1));
        // A saved background URL hides the placeholder layout linearLayout1 and loads the picture;
        // with no URL the placeholder stays visible.
        if (!TextUtils.isEmpty(QYXApplication.config.getDynamicBg())) {
            linearLayout1.setVisibility(View.GONE);
            bg_dynamic_iv.SetUrl(QYXApplication.config.getDynamicBg());
        }
        initData();
        initPopView();
        return this;

    }

    /**
     * Enables pull-up loading and routes refresh and load-more callbacks to this activity. It also
     * attaches the list's recycler and touch listeners and the click handlers for the back button,
     * avatar, background and unread banner.
     */
    public Object initListener() {
        pullToXListView.setPullLoadEnable(true);
        pullToXListView.setXListViewListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        photo_iv.setOnClickListener(this);
        bg_dynamic_iv.setOnClickListener(this);
        pullToXListView.setRecyclerListener(new AbsListView.RecyclerListener() {

            @Override
            public void onMovedToScrapHeap(View view) {
                // Only rows bound by getView carry a DynamicBaseViewHolder tag, so header and
                // footer views are skipped.
                if (view.getTag() instanceof DynamicAdapterViewHolder.DynamicBaseViewHolder) {
                    DynamicAdapterViewHolder.DynamicBaseViewHolder holder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view
                            .getTag();
                    // A row whose stored position lies outside the visible range loses its reply
                    // child views when it goes to the scrap heap. getView rebuilds them when the
                    // row is bound again.
                    if (holder != null
                            && (holder.position < pullToXListView
                                    .getFirstVisiblePosition() || holder.position > pullToXListView
                                    .getLastVisiblePosition()))
                        holder.mReplyLLayout.removeAllViews();
                }
            }
        });
        pullToXListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Any touch on the list closes the keyboard and the reply bar. Returning false
                // lets the list still scroll and handle clicks.
                Utils.hideSoftKeyboard(editText);
                dynamic_pop_reply.setVisibility(View.GONE);
                return false;
            }
        });
        not_read_messages_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicActivity.this,
                        DynamicHistoryActivity.class);
                startActivity(intent);
            }
        });
        return this;

    }

    /**
     * Creates the adapter over the shared dynamics list and attaches it. Message 5 calls it again
     * only if the adapter is still null.
     */
    public void initData() {
        adapter = new DynamicListAdapter(this, dynamics);
        pullToXListView.setAdapter(adapter);// ListView填充数据
    }

    /**
     * 删除自己的动态
     * 
     * @param dynamicPosition
     */
    public void delDynamic(final int dynamicPosition) {
        // With no network it only shows a toast and sends no request.
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            DynamicEntity dynamic = adapter.getItem(dynamicPosition);
            // dynamicid is stored as text and must be a decimal integer, or parseInt throws
            // NumberFormatException before any request is made.
            mDynamicHandle.deleteDynamic(Integer.parseInt(dynamic.dynamicid),
                    new DynamicHandle.IDynamicResult() {

                        @Override
                        public void onDynamicResult(int status, String msg) {
                            // The row itself is removed in message 1, which gets its position in arg1.
                            if (status == 0) {
                                handler.sendMessage(handler.obtainMessage(1, dynamicPosition, 0));
                            }
                        }
                    });
        }
    }

    /**
     * 初始化弹出框
     */
    private void initPopView() {
        // Wires the reply bar: the send button goes to onClick, emoji picks and deletes edit
        // editText, and the switch button toggles between the emoji pager and the soft keyboard.
        // It relies on the views being in the activity layout found through findViewById.
        dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
        pic_switch_btn = (ImageView) findViewById(R.id.pic_switch_btn);
        editText = (EditText) findViewById(R.id.editText);

        Button send_btn = (Button) findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);

        emojiPager = (ViewPager) findViewById(R.id.emoji_list);
        indexGroup = (LinearLayout) findViewById(R.id.points_view);
        emojis = (LinearLayout) findViewById(R.id.emojis);

        emojiAdapter = new EmojiAdapter(getBaseContext(),
                new OnEmojiSelected() {

                    @Override
                    public void onEmojiSelected(Emoji emoji) {
                        // Emojis with empty text are ignored. Otherwise the tag is inserted at the
                        // cursor. For example, with text "ab", the cursor at 1 and emoji text
                        // "smile", the result is "a[smile] b" and the cursor moves to 1 + 8 = 9,
                        // just after the trailing space.
                        if (!TextUtils.isEmpty(emoji.text)) {
                            int index = editText.getSelectionStart();
                            String text = editText.getText().toString();
                            String startString = text.substring(0, index);
                            String endString = text.substring(index,
                                    text.length());
                            String emojiText = "[" + emoji.text + "] ";
                            editText.setText(startString + emojiText + endString);
                            editText.setSelection(index + emojiText.length());
                        }
                    }

                    @Override
                    public void onEmojiDeleted(Emoji emoji) {
                        mReplyHandler.DeleteEmoji(editText, emoji.text);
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
            public void onPageSelected(int arg0) {
                // Moves the dot indicator in indexGroup to the emoji page now selected.
                mReplyHandler.showIndexMark(emojiAdapter, indexGroup, arg0);
            }
        });

        pic_switch_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching to emojis first hides the keyboard and the reply bar, then waits 300
                // ms before setting the flag and showing the panel. The flag therefore stays false
                // during the delay.
                if (!select_emojis) {// 未选择显示表情
                    pic_switch_btn
                            .setImageResource(R.drawable.talk_detail_keyboard_btn);
                    Utils.hideSoftKeyboard(editText);
                    dynamic_pop_reply.setVisibility(View.GONE);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            select_emojis = true;
                            emojis.setVisibility(View.VISIBLE);
                            mReplyHandler.showIndexMark(emojiAdapter,
                                    indexGroup, emojiPager.getCurrentItem());// 初始默认显示
                        }
                    }, 300);
                } else {// 已选择 显示键盘
                    // Switching back hides the panel, clears the flag and opens the keyboard on
                    // editText.
                    pic_switch_btn
                            .setImageResource(R.drawable.action_emoji_selector);
                    select_emojis = false;
                    emojis.setVisibility(View.GONE);
                    Utils.showSoftKeyboard(editText);
                }
            }
        });

        editText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text box while emojis are showing fires the switch button, which
                // takes its keyboard branch. Returning false keeps the normal touch handling of
                // EditText.
                if (select_emojis) { // 已选择表情
                    pic_switch_btn.performClick();
                }
                return false;
            }
        });

        // 输入
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Keeps the latest text in temp. No other code in the activity reads temp.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 弹出回复输入框
     */
    private void showPop() {
        // Sets select_emojis to true on purpose, so the performClick below takes the "show
        // keyboard" branch. The reply bar therefore always opens in text mode. The list then
        // scrolls to the target row: with one header view and doDynamicPos 3, the selection is 4.
        select_emojis = true;
        dynamic_pop_reply.setVisibility(View.VISIBLE);
        editText.requestFocus();

        pullToXListView.setSelection(pullToXListView.getHeaderViewsCount()
                + doDynamicPos);
        if (pic_switch_btn != null) {
            pic_switch_btn.performClick();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity, and the extra finish() call does
        // nothing more in that case.
        super.onBackPressed();
        finish();
    }

    /**
     * Refreshes the unread banner on every resume. The receiver is created and registered only
     * once because the field is checked for null, and onDestroy unregisters it.
     */
    @Override
    protected void onResume() {
        showNotReadDynamicLayout();
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new updatemsgcountBroadcastReceiver();
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction(BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
            QYXApplication.registerPrivateReceiver(this, mBroadcastReceiver, mFilter);
        }
        super.onResume();
    }

    /**
     * Listens for the unread-count broadcast and redraws the banner while the activity is
     * registered.
     */
    public class updatemsgcountBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION)) {
                showNotReadDynamicLayout();
            }
        }
    }

    private updatemsgcountBroadcastReceiver mBroadcastReceiver = null;

    /**
     * 赞动态
     * 
     * @param op
     *            1=赞，0=取消赞
     */
    public void praiseDynamic(final int op) {
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            mDynamicHandle.praiseDynamic(Integer.parseInt(dynamic.dynamicid),
                    op, new DynamicHandle.IDynamicResult() {

                        @Override
                        public void onDynamicResult(int status, String msg) {
                            if (status == 0) {
                                if (op != 1) {
                                    // Only the first matching like is removed, and the loop stops
                                    // there so the shifted indices are never read.
                                    int size = dynamic.like_list.size();
                                    for (int i = 0; i < size; i++) {
                                        if (dynamic.like_list
                                                .get(i)
                                                .custid
                                                .equals(QYXApplication
                                                        .getCustId())) {
                                            dynamic.like_list.remove(i);
                                            break;
                                        }
                                    }

                                    dynamic._praise = 0;
                                } else {
                                    Praise p = new Praise();
                                    p.custid = QYXApplication.getCustId();
                                    p.nickname = QYXApplication.config
                                            .getUserName();
                                    if (dynamic.like_list == null) {
                                        dynamic.like_list = new ArrayList<Praise>();
                                        dynamic.like_list.add(p);
                                    } else {
                                        dynamic.like_list.add(0, p);
                                    }
                                    dynamic._praise = 1;
                                }
                                // Copies op into the entry with the same dynamicid in the list,
                                // which is usually the same object as dynamic since dynamic comes
                                // from adapter.getItem.
                                int size = dynamics.size();
                                for (int i = 0; i < size; i++) {
                                    if (dynamic.dynamicid
                                            .equals(dynamics.get(i).dynamicid)) {
                                        dynamics.get(i)._praise = op;
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                mReplyHandler.setPraiseView(dynamic.like_list,
                                        praiseLin, praiseTv);
                            } else {
                                QYXApplication.showToast(R.string.zan_failed);
                            }
                        }
                    });

        }
    }

    /**
     * 回复动态
     * 
     * @param content
     *            回复内容
     * @param source_cust_id
     *            回复谁，0表回复楼主
     */
    public void replyDynamic(final String content, final int source_cust_id) {
        // source_cust_id 0 replies to the post itself; any other id replies to that user. On
        // success the bar is cleared and closed, and a local Reply with the user's own nickname is
        // posted as message 4 for display.
        mDynamicHandle.replyDynamic(source_cust_id,
                Integer.parseInt(dynamic.dynamicid), content,
                new DynamicHandle.IReplyDynamicResultListener() {

                    @Override
                    public void onReplyDynamicReslut(int status, String msg,
                            Reply mReply) {
                        // Results that arrive after the activity has started finishing are
                        // dropped, including the loading-view hide.
                        if (!isFinishing()) {
                            handler.sendEmptyMessage(6);// 关闭进度对话框
                            if (status == 0) {
                                editText.setText("");// 清空
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);

                                Reply r = new Reply();
                                r.replyid = mReply.replyid;
                                r.nickname = QYXApplication.config
                                        .getUserName();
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

    /**
     * 删除自己的评论
     */
    public void delMyReply(final String rid, final int dynamicPosition,
            final int replyPosition) {
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            mDynamicHandle.deleteReply(rid, new DynamicHandle.IDynamicResult() {

                @Override
                public void onDynamicResult(int status, String msg) {
                    if (status == 0) {
                        // 删除缓存
                        ArrayList<Reply> reply_list = adapter.getItem(
                                dynamicPosition).reply_list;
                        reply_list.remove(replyPosition);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * update album pic background
     */
    public void alterAlbumBg() {
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {

            String url = APIConfiguration.getBaseUrl()
                    + "Dynamic/Dynamic/setBackground?"
                    + APIConfiguration.getCustIdAndToken();

            // A remote URL cannot be uploaded directly, so it is swapped for the path of its
            // cached local copy.
            if (picPath.startsWith("http"))
                picPath = HttpStreamCache.getInstance().GetFilePath(picPath);

            HttpRequestAsyncTaskQueue.getInstance().AddTask(
                    new HttpUploadFileAsyncTask("1", picPath, url,
                            "uploadedFile") {
                    }, new OnUploadFileListener() {

                        @Override
                        public void OnSuccess(final String key,
                                final String response) {
                            FileMessage fileMessage = new FileMessage();
                            JSONObject json;
                            try {
                                json = new JSONObject(response);
                                fileMessage.status = json.optInt("status");
                                JSONObject dataJson = json
                                        .optJSONObject("data");
                                // The URL is saved whenever data is present. If dynamicsetting is
                                // missing, fileMessage keeps the default fileid and filehash of
                                // FileMessage.
                                if (dataJson != null) {
                                    JSONObject dynamicSetting = dataJson
                                            .optJSONObject("dynamicsetting");
                                    if (dynamicSetting != null) {
                                        fileMessage.filehash = dynamicSetting
                                                .optString("bgfilehash");
                                        fileMessage.fileid = dynamicSetting
                                                .optString("bgfileid");
                                    }
                                    QYXApplication.config
                                            .setDynamicBg(APIConfiguration
                                                    .getFileDownloadPath(
                                                            fileMessage.fileid,
                                                            fileMessage.filehash));
                                    bg_dynamic_iv.SetUrl(APIConfiguration
                                            .getFileDownloadPath(
                                                    fileMessage.fileid,
                                                    fileMessage.filehash));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void OnFail(String key, String reason) {

                        }
                    });
            // Runs right after the task is queued, before any upload result, so the placeholder is
            // hidden even if the upload fails.
            linearLayout1.setVisibility(View.GONE);
        }
    }

    /**
     * 获取动态列表
     */
    public void getDynamic() {
        // Requests page number `page`. A non-empty result is forwarded as message 5. An empty or
        // null result on pages after the first disables pull-up loading; on page 1 it leaves the
        // current list as it was. Either way, the refresh/load indicators stop and the loading
        // view is hidden.
        mDynamicHandle.getDynamicList(page,
                new DynamicHandle.IGetDynamicListResultListener() {

                    @Override
                    public void onGetDynamicResult(int status, String msg,
                            ArrayList<DynamicEntity> ResultDynamics) {
                        onLoad();
                        handler.sendEmptyMessage(6);// 关闭进度对话框

                        if (!isFinishing() && status == 0) {
                            if (ResultDynamics != null) {
                                if (ResultDynamics.size() > 0) {
                                    // The first page replaces the field before message 5 uses it;
                                    // later pages are appended to it by the adapter.
                                    if (page == 1)
                                        dynamics = ResultDynamics;
                                    Message message = handler.obtainMessage();
                                    message.what = 5;
                                    message.obj = ResultDynamics;
                                    handler.sendMessage(message);

                                } else {
                                    if (page != 1)
                                        pullToXListView.setPullLoadEnable(false);
                                }
                            } else {
                                if (page != 1)
                                    pullToXListView.setPullLoadEnable(false);
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bg_dynamic_iv:
            showBgDialog();
            break;
        case R.id.send_btn:
            String reply = editText.getText().toString();
            // Text that is only whitespace is rejected. The 600 limit is checked on the untrimmed
            // length, so a 601-character reply with spaces is still refused.
            if (!TextUtils.isEmpty(reply.trim())) {
                if (reply.length() <= 600) {// 回复最大长度为600
                    Utils.hideSoftKeyboard(editText);
                    dynamic_pop_reply.setVisibility(View.GONE);
                    if (!QYXApplication.is_have_network)
                        QYXApplication.showToast(R.string.no_network);
                    else if (is_restore) {
                        // source_cust_id must be numeric text here; Integer.valueOf throws
                        // NumberFormatException otherwise.
                        replyDynamic(reply,
                                Integer.valueOf(source_cust_id).intValue());
                        is_restore = false; // 还原
                        source_cust_id = "0";
                        editText.setHint("");
                    } else {
                        replyDynamic(reply, 0);
                    }
                } else
                    QYXApplication.showToast(R.string.more_text_max);
            } else {
                QYXApplication.showToast(R.string.reply_empty);
            }
            break;
        case R.id.back_layout:
            // Hides the keyboard and reply bar first, and finishes 300 ms later.
            Utils.hideSoftKeyboard(editText);
            dynamic_pop_reply.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 300);
            break;
        case R.id.title_right_layout:
            Intent intent = new Intent();
            intent.setClass(this, SendDynamicActivity.class);
            // Returning with RESULT_OK from the compose screen reloads from page 1.
            startActivityForResult(intent, SEND_DYNAMIC);
            break;
        default:
            break;
        }
    }

    /**
     * The first option opens the camera with a 720×720 target size and request code 1; the second
     * opens the gallery limited to one pick with request code 0. Both results end in alterAlbumBg
     * through message 3.
     */
    public void showBgDialog() {
        BottomDialog.showBottomDialog(this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image), getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener() {

            @Override
            public void onClicked() {
                size.clear();
                Intent getImageByCamera = new Intent(DynamicActivity.this, CameraActivity.class);
                size.add(new ImageSize(720, 720, ""));
                Bundle bundle = new Bundle();
                bundle.putSerializable("size", size);
                getImageByCamera.putExtras(bundle);
                startActivityForResult(getImageByCamera, 1);
            }
        }, new IOnBottomDialogListener() {

            @Override
            public void onClicked() {
                Intent getImage = new Intent(DynamicActivity.this, PhotoActivity.class);
                getImage.putExtra("max_select_count", 1); // 设置最多选择几张
                startActivityForResult(getImage, 0);
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled; a cancelled picker changes nothing. super is called in every
        // case.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
            case PIC: {
                try {
                    select_gl_arr.clear();
                    // The field is replaced by the list in the result intent, so the clear() above
                    // only empties the old list.
                    select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
                    if (select_gl_arr.size() > 0) {
                        for (int i = 0; i < select_gl_arr.size(); i++) {
                            String path = select_gl_arr.get(i).getPath();
                            // Each pick is compressed into the album directory under the md5 of
                            // its source path. Picking the same source again overwrites the same
                            // file. Each image sends its own message 3, so every image starts its
                            // own upload.
                            File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
                            Bitmap compressBitmap = ImageUtil.CompressImage(path, 90, 720, 720);
                            FileOutputStream fos = new FileOutputStream(compressFile);
                            compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.flush();
                            fos.close();
                            picPath = compressFile.getAbsolutePath();
                            handler.sendEmptyMessage(3);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case PAIS: {
                try {
                    // The camera activity returns the saved file path in "big_pic_filename".
                    picPath = data.getStringExtra("big_pic_filename");
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case SEND_DYNAMIC:
                page = 1;
                getDynamic();
                break;
            default:
                break;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化弹窗
     */
    private void initPopReplyWin(View v) {
        doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        int position = doHolder.position;

        praiseLin = doHolder.praise_ll;
        praiseTv = doHolder.praise_tv;

        dynamic = adapter.getItem(position);
        replyLayout = doHolder.mReplyLLayout;

        doDynamicPos = position;

        Button praise_btn = null;
        if (popReply == null) {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.layout_dynamic_reply_pop, null);
            praise_btn = (Button) view.findViewById(R.id.praise_btn);
            Button comments_btn = (Button) view.findViewById(R.id.comments_btn);

            int width = QyxWeightDensityUtils.dp2px(this, 200);
            int height = QyxWeightDensityUtils.dp2px(this, 35);
            // 创建一个PopuWidow对象
            popReply = new PopupWindow(view, width, height, false);
            // 设置动画效果
            popReply.setAnimationStyle(R.style.popwin_anim_style);

            // 注意 要是点击外部空白处弹框消失 那么必须给弹框设置一个背景色 不然是不起作用的
            popReply.setBackgroundDrawable(new BitmapDrawable());
            // 触摸pop的外部区域，pop隐藏
            popReply.setOutsideTouchable(true);
            praise_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks like_list for the current user's cust id to decide between liking (1)
                    // and unliking (0).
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
                    } else
                        praiseDynamic(0);
                    popReply.dismiss();
                }
            });
            comments_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    popReply.dismiss();
                    editText.setHint("");
                    // A plain comment goes to the post's author, so any earlier reply-to target is
                    // cleared.
                    source_cust_id = "0";
                    is_restore = false;
                    showPop();
                }
            });
        }

        int[] location = new int[2];

        v.getLocationOnScreen(location);

        View view = popReply.getContentView();
        // When the popup already exists, praise_btn was not set above and is looked up in the
        // reused content view.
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
        // The button label is set again on each show, because the same popup serves different
        // posts.
        if (isPraise) {
            praise_btn.setText(getResources().getString(R.string.cancel));
        } else {
            praise_btn.setText(getResources().getString(R.string.praise));
        }
        popReply.update();

        // The popup's right edge touches the anchor's left edge. For example, an anchor at x = 900
        // px and a 400 px popup (200 dp at density 2) gives x = 500, aligned with the anchor's
        // top.
        popReply.showAtLocation(v, Gravity.NO_GRAVITY,
                (location[0] - popReply.getWidth()), location[1]);

    }

    @Override
    protected void onDestroy() {
        // The adapter releases all the image views it registered through AddRecycleMaskImageView.
        if (adapter != null)
            adapter.RecycleMaskImageView(true); // 回收全部
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Created with no looper on the activity's thread, so every message below runs on the main
     * thread. Messages: 1 delete row, 3 upload background, 4 show new reply, 5 page loaded, 6 hide
     * loading, 7 open image viewer, 8 and 9 record a long press.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Runs after a delete succeeded. It removes the row whose position delDynamic passed
            // in arg1.
            case 1:
                QYXApplication.showToast(getResources().getString(
                        R.string.delete_success));
                adapter.delData(msg.arg1);
                break;
            case 3:
                alterAlbumBg();
                break;
            case 4: {
                QYXApplication.showToast(R.string.reply_success);
                // Rebuilds every reply view of the row being replied to, with the new reply
                // inserted at index 0. It uses the replyLayout and doDynamicPos set when the reply
                // bar was opened.
                replyLayout.removeAllViews();
                ArrayList<Reply> add_reply_list = adapter
                        .getItem(doDynamicPos).reply_list;
                if (add_reply_list == null)
                    adapter.getItem(doDynamicPos).reply_list = add_reply_list = new ArrayList<Reply>();
                Reply r = (Reply) msg.obj;
                add_reply_list.add(0, r);
                replyLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < add_reply_list.size(); i++) {
                    View replyText = mReplyHandler.getReplyTextView(
                            doDynamicPos, editText, add_reply_list.get(i), i,
                            replyLayout,
                            new DynamicReplyHandler.ITextLinkListener() {

                                @Override
                                public void onTextLink(int dyPos, int status,
                                        String custId, String pCustId,
                                        int deleteReplyIndx,
                                        LinearLayout linearLayout) {
                                    // Status 0 on a reply link deletes that reply. Any other
                                    // status starts a reply to its author. Unlike getView, which
                                    // passes pCustId, this listener takes custId as the reply
                                    // target.
                                    if (status == 0) {
                                        delMyReply(custId, doDynamicPos,
                                                deleteReplyIndx);
                                    } else {
                                        replyLayout = linearLayout;
                                        is_restore = true;
                                        source_cust_id = custId;
                                        dynamic = adapter.getItem(doDynamicPos);
                                        doDynamicPos = dyPos;
                                        showPop(); // 编辑器
                                    }
                                }
                            });
                    replyLayout.addView(replyText);
                    adapter.notifyDataSetChanged();
                }
            }
                break;
            case 5:
                // Page 1 puts the list that getDynamic already stored in dynamics into the
                // adapter, scrolls to the top, re-enables loading and moves to page 2. Later pages
                // append msg.obj and advance; an empty page stops loading.
                if (page == 1) {
                    if (adapter != null)
                        adapter.setData(dynamics);
                    else
                        initData();
                    pullToXListView.setSelection(0);
                    page++;
                    pullToXListView.setPullLoadEnable(true);
                } else {
                    @SuppressWarnings("unchecked")
                    ArrayList<DynamicEntity> arraylist = (ArrayList<DynamicEntity>) msg.obj;
                    if (arraylist != null && arraylist.size() > 0) {
                        adapter.addData(arraylist);
                        page++;
                    } else {
                        pullToXListView.setPullLoadEnable(false);
                    }
                }
                break;
            case 6:
                if (loading != null)
                    loading.setVisibility(View.GONE);
                break;
            case 7: {
                @SuppressWarnings("unchecked")
                ArrayList<FileMessage> imgs = (ArrayList<FileMessage>) msg.obj;
                handle_position = msg.arg2;
                ArrayList<String> allImgs = new ArrayList<String>();
                for (FileMessage fileMessage : imgs) {
                    String url = APIConfiguration.getFileDownloadPath(fileMessage.fileid, fileMessage.filehash);
                    allImgs.add(url);
                }
                String imgName = APIConfiguration.getFileDownloadPath(imgs.get(handle_position).fileid, imgs.get(handle_position).filehash);
                Intent show = new Intent(DynamicActivity.this, ShowPictureActivityN.class);
                show.putExtra("content", imgName);
                show.putStringArrayListExtra("imgList", allImgs);
                startActivity(show);
            }
            break;
            case 8: { // 长按处理：文字

                // Long presses on post text only record the post in handle_dy; no other code in
                // the activity reads it.
                handle_dy = (DynamicEntity) msg.obj;
            }
                break;
            case 9: { // 长按处理：图片
                handle_dy = (DynamicEntity) msg.obj;
                handle_position = msg.arg2;
            }
                break;
            }
        }
    };

    /**
     * 创建动态列表适配器
     */
    public class DynamicListAdapter extends QuaviViaAdapter {
        private ArrayList<DynamicEntity> _dynamics;
        private Context context;
        private TagRewardAdapter tagRewardAdapter;

        public DynamicListAdapter(Context context,
                ArrayList<DynamicEntity> dyList) {
            this._dynamics = dyList;
            this.context = context;
        }

        /**
         * Appends to the shared list object, which also grows the activity's dynamics field.
         */
        public void addData(ArrayList<DynamicEntity> dyArrayList) {
            this._dynamics.addAll(dyArrayList);
            notifyDataSetChanged();
        }

        /**
         * Swaps in a new list reference. The activity passes its own dynamics field, so the two
         * stay the same object.
         */
        public void setData(ArrayList<DynamicEntity> dyArrayList) {
            this._dynamics = dyArrayList;
            notifyDataSetChanged();
        }

        /**
         * Later rows shift down by one. getView resets each del_tv tag to the row's current
         * position when the list is redrawn.
         */
        public void delData(int position) {
            this._dynamics.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            int i = 0;
            DynamicEntity dynamicEntity = _dynamics.get(position);
            int type = 0;
            if (dynamicEntity.files != null && dynamicEntity.files.size() < 1) {
                type = 1;
            } else if (dynamicEntity.files != null
                    && dynamicEntity.files.size() == 1) {
                type = 2;
            } else if (dynamicEntity.files != null
                    && dynamicEntity.files.size() > 1) {
                type = 3;
            }
            switch (type) {
            case 0:
                i = 0;
                break;
            case 2:
                i = 1;
                break;
            case 3:
                i = 2;
                break;
            }
            return i;
        }

        @Override
        public int getViewTypeCount() {
            // Must match the three layout indices from getItemViewType, or ListView could hand a
            // recycled view of the wrong layout.
            return 3;// 三种类型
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
        public View getView(final int position, View view, ViewGroup parent) {
            DynamicAdapterViewHolder.DynamicBaseViewHolder baseViewHolder = mDynamicAdapterViewHolder.new DynamicBaseViewHolder();
            DynamicAdapterViewHolder.DynamicSignleTextViewHodler dynamicSignleTextViewHodler = null;
            DynamicAdapterViewHolder.DynamicOneImageViewHodler dynamicOneImageViewHodler = null;
            DynamicAdapterViewHolder.DynamicMultiImageViewHodler dynamicMultiImageViewHodler = null;

            final DynamicEntity dy = _dynamics.get(position);

            int type = getItemViewType(position);
            if (view == null) {
                switch (type) {
                case 0:
                    dynamicSignleTextViewHodler = mDynamicAdapterViewHolder.new DynamicSignleTextViewHodler();
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_dynamic_signle_text, null);
                    dynamicSignleTextViewHodler.guanggao = (TextView) view
                            .findViewById(R.id.guanggao);
                    dynamicSignleTextViewHodler.pic_one_iv = (ImageView) view
                            .findViewById(R.id.pic_one_iv);
                    dynamicSignleTextViewHodler.chakanxiangqing = (TextView) view
                            .findViewById(R.id.chakanxiangqing);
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
                    dynamicSignleTextViewHodler.reward_btn = (ImageView) view
                            .findViewById(R.id.reward_btn);
                    dynamicSignleTextViewHodler.flowlayout_reward = (FlowTagLayout) view
                            .findViewById(R.id.flowlayout_reward);
                    dynamicSignleTextViewHodler.reward_ll = (LinearLayout) view
                            .findViewById(R.id.reward_ll);
                    dynamicSignleTextViewHodler.to_comments_btn = (Button) view
                            .findViewById(R.id.to_comments_btn);
                    view.setTag(dynamicSignleTextViewHodler);
                    break;
                case 1:
                    dynamicOneImageViewHodler = mDynamicAdapterViewHolder.new DynamicOneImageViewHodler();
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_dynamic_one_image, null);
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
                    dynamicOneImageViewHodler.reward_btn = (ImageView) view
                            .findViewById(R.id.reward_btn);
                    dynamicOneImageViewHodler.flowlayout_reward = (FlowTagLayout) view
                            .findViewById(R.id.flowlayout_reward);
                    dynamicOneImageViewHodler.reward_ll = (LinearLayout) view
                            .findViewById(R.id.reward_ll);
                    dynamicOneImageViewHodler.to_comments_btn = (Button) view
                            .findViewById(R.id.to_comments_btn);
                    AddRecycleMaskImageView(dynamicOneImageViewHodler.mPicMaskIView);
                    view.setTag(dynamicOneImageViewHodler);
                    break;
                case 2:
                    dynamicMultiImageViewHodler = mDynamicAdapterViewHolder.new DynamicMultiImageViewHodler();
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_dynamic_multi_pic, null);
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
                    dynamicMultiImageViewHodler.reward_btn = (ImageView) view
                            .findViewById(R.id.reward_btn);
                    dynamicMultiImageViewHodler.flowlayout_reward = (FlowTagLayout) view
                            .findViewById(R.id.flowlayout_reward);
                    dynamicMultiImageViewHodler.reward_ll = (LinearLayout) view
                            .findViewById(R.id.reward_ll);
                    dynamicMultiImageViewHodler.to_comments_btn = (Button) view
                            .findViewById(R.id.to_comments_btn);

                    // Registers exactly nine grid children for recycling. item_dynamic_multi_pic
                    // must have at least nine MaskImageView children, or this cast or the later
                    // SetRecyclableUrl fails.
                    for (int i = 0; i < 9; i++) {
                        MaskImageView imageView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout
                                .getChildAt(i);
                        AddRecycleMaskImageView(imageView);
                    }
                    view.setTag(dynamicMultiImageViewHodler);
                    break;
                }
            } else {
                switch (type) {
                case 0:
                    dynamicSignleTextViewHodler = (DynamicAdapterViewHolder.DynamicSignleTextViewHodler) view
                            .getTag();
                    break;
                case 1:
                    dynamicOneImageViewHodler = (DynamicAdapterViewHolder.DynamicOneImageViewHodler) view
                            .getTag();
                    break;
                case 2:
                    dynamicMultiImageViewHodler = (DynamicAdapterViewHolder.DynamicMultiImageViewHodler) view
                            .getTag();
                    break;
                }
            }

            // Each typed holder is read back through the base type, so fields such as send_nick_tv
            // are bound once for all three layouts.
            baseViewHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view
                    .getTag();
            if (baseViewHolder != null) {
                baseViewHolder.send_nick_tv.setText(dy.nickname.trim());
                if (TextUtils.isEmpty(dy.content)) {
                    baseViewHolder.send_head_tv.setVisibility(View.GONE);
                } else {

                    baseViewHolder.send_head_tv.setVisibility(View.VISIBLE);
                    // The filtered text is written back into the entity, so the row shows the
                    // filtered version every time it is bound.
                    dy.content = Utils.StringFilter(dy.content);
                    baseViewHolder.send_head_tv.setText(ExpressionUtil
                            .getExpressionString(DynamicActivity.this, dy.content));
                    baseViewHolder.send_head_tv
                            .setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View arg0) {
                                    Utils.hideSoftKeyboard(editText);
                                    dynamic_pop_reply.setVisibility(View.GONE);

                                    Message message = handler.obtainMessage();
                            message.what = 8;
                                    message.obj = dy;
                                    handler.sendMessage(message);

                                    return true;
                                }
                            });
                }
                // The reply background and the separator share this rule: they are shown only when
                // there is at least one reply, like or reward.
                if ((dy.reply_list != null && dy.reply_list.size() > 0)
                        || (dy.like_list != null && dy.like_list.size() > 0)
                        || (dy.reward_list != null && dy.reward_list.size() > 0)) {
                    baseViewHolder.bg_reply_content_layout
                            .setVisibility(View.VISIBLE);
                } else {
                    baseViewHolder.bg_reply_content_layout
                            .setVisibility(View.GONE);
                }

                if ((dy.reply_list != null && dy.reply_list.size() > 0)
                        || (dy.like_list != null && dy.like_list.size() > 0)
                        || (dy.reward_list != null && dy.reward_list.size() > 0)) {
                    baseViewHolder.view_like_reply.setVisibility(View.VISIBLE);
                } else {
                    baseViewHolder.view_like_reply.setVisibility(View.GONE);
                }

                // Old reply views are cleared only when new ones will be added. When there are no
                // replies the layout is just hidden.
                if (dy.reply_list != null && dy.reply_list.size() > 0) {
                    baseViewHolder.mReplyLLayout.setVisibility(View.VISIBLE);
                    baseViewHolder.mReplyLLayout.removeAllViews();
                } else {
                    baseViewHolder.mReplyLLayout.setVisibility(View.GONE);
                }
                baseViewHolder.send_photo_iv.SetUrl(APIConfiguration
                        .getAvatarUrlNormal(dy.custid, 1));
                baseViewHolder.send_nick_tv
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);

                                Intent intent = new Intent(DynamicActivity.this,
                                        PersonalDynamicActivity.class);
                                intent.putExtra("cust_id", dy.custid); // 成员的ID
                                startActivity(intent);
                            }
                        });

                baseViewHolder.send_photo_iv
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);

                                Intent intent = new Intent(DynamicActivity.this,
                                        PersonalDynamicActivity.class);
                                intent.putExtra("cust_id", dy.custid); // 成员的ID
                                startActivity(intent);
                            }
                        });

                baseViewHolder.del_tv.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        MyDialog.Builder alertDialog = new MyDialog.Builder(
                                DynamicActivity.this);
                        alertDialog.setTitle(R.string.dialog_title);
                        alertDialog.setMessage(getResources().getString(
                                R.string.delete_tv_dialog));
                        alertDialog.setPositiveButton(R.string.sure,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                        // Reads the position stored in del_tv's tag when the
                                        // dialog is confirmed, so it matches the row's latest
                                        // binding.
                                        doDynamicPos = (Integer) v.getTag();
                                        delDynamic(doDynamicPos);
                                    }
                                });
                        alertDialog.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.create().show();
                    }
                });
            }
            baseViewHolder.send_time_tv.setText(QyxDateUtils.getInterval(
                    dy.createtime, "yyyy-MM-dd"));
            if (QyxDateUtils.getIsShowTime(dy.createtime)) {
                baseViewHolder.send_time_tv_min.setVisibility(View.VISIBLE);
                baseViewHolder.send_time_tv_min.setText(QyxDateUtils
                        .getInterval(dy.createtime, "HH:mm"));
            } else {
                baseViewHolder.send_time_tv_min.setVisibility(View.GONE);
            }
            // On the user's own posts the delete link is shown and the reward button hidden; on
            // other posts it is the other way round.
            if (dy.custid.equals(QYXApplication.getCustId())) {
                baseViewHolder.del_tv.setVisibility(View.VISIBLE);
                baseViewHolder.reward_btn.setVisibility(View.GONE);
            } else {
                baseViewHolder.del_tv.setVisibility(View.GONE);
                baseViewHolder.reward_btn.setVisibility(View.VISIBLE);
            }
            baseViewHolder.del_tv.setTag(position);
            mReplyHandler.setPraiseView(dy.like_list, baseViewHolder.praise_ll,
                    baseViewHolder.praise_tv);

            // Builds one view per reply. Each link reports status 0 for deleting the user's own
            // reply; any other status opens the reply bar aimed at pCustId.
            if (dy.reply_list != null) {
                for (int i = 0; i < dy.reply_list.size(); i++) {
                    View replyText = mReplyHandler.getReplyTextView(position,
                            editText, dy.reply_list.get(i), i,
                            baseViewHolder.mReplyLLayout,
                            new DynamicReplyHandler.ITextLinkListener() {

                                @Override
                                public void onTextLink(int dyPos, int status,
                                        String custId, String pCustId,
                                        int deleteReplyIndx,
                                        LinearLayout linearLayout) {
                                    if (status == 0) {
                                        delMyReply(custId, position,
                                                deleteReplyIndx);
                                    } else {
                                        replyLayout = linearLayout;
                                        is_restore = true;
                                        source_cust_id = pCustId;
                                        dynamic = adapter.getItem(position);
                                        doDynamicPos = dyPos;
                                        showPop(); // 编辑器
                                    }
                                }
                            });
                    baseViewHolder.mReplyLLayout.addView(replyText);
                }
            }

            // Saved for the recycler listener and for initPopReplyWin and rewardDynamic, which
            // find the post through the holder.
            baseViewHolder.position = position;

            baseViewHolder.to_comments_btn.setTag(baseViewHolder);
            baseViewHolder.to_comments_btn
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initPopReplyWin(v);
                        }
                    });

            // rewardDynamic reads the holder from this tag to reach the row's reward views.
            baseViewHolder.reward_btn.setTag(baseViewHolder);
            // A new TagRewardAdapter is made for each bind and fills the row's reward tags.
            // Tapping a tag opens popupShowReward for that rewarder.
            if (dy.reward_list != null && dy.reward_list.size() > 0) {

                tagRewardAdapter = new TagRewardAdapter(context);
                baseViewHolder.flowlayout_reward.setTagCheckedMode(1);
                baseViewHolder.flowlayout_reward.setAdapter(tagRewardAdapter);
                baseViewHolder.flowlayout_reward
                        .setOnTagSelectListener(new OnTagSelectListener() {

                            @Override
                            public void onItemSelect(FlowTagLayout parent,
                                    List<Integer> selectedList, int position) {
                                popupShowReward(dy.dynamicid,
                                        dy.reward_list.get(position).custid,
                                        dy.reward_list.get(position).nickname);
                            }
                        });
                baseViewHolder.reward_ll.setVisibility(View.VISIBLE);
                tagRewardAdapter.onlyAddAll(dy.reward_list);
            } else {
                baseViewHolder.reward_ll.setVisibility(View.GONE);
            }
            baseViewHolder.reward_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    popupSendReward(v, dy.dynamicid, dy.custid, dy.nickname);
                }
            });

            switch (type) {
            case 0: {
                dynamicSignleTextViewHodler.guanggao.setVisibility(View.GONE);
                dynamicSignleTextViewHodler.pic_one_iv.setVisibility(View.GONE);
                dynamicSignleTextViewHodler.chakanxiangqing
                        .setVisibility(View.GONE);
            }
                break;
            case 1: {
                // Loads the full-size image with the recyclable loader; a tap opens the viewer
                // with this one image as both the content and the list.
                dynamicOneImageViewHodler.mPicMaskIView.SetRecyclableUrl(
                        APIConfiguration.getFileDownloadPath(
                                dy.files.get(0).fileid,
                                dy.files.get(0).filehash), true);

                dynamicOneImageViewHodler.mPicMaskIView.setAdjustViewBounds(true);
                dynamicOneImageViewHodler.mPicMaskIView
                        .setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);

                                Intent show = new Intent(DynamicActivity.this,
                                        ShowPictureActivityN.class);
                                show.putExtra("content",
                                        APIConfiguration.getFileDownloadPath(
                                                dy.files.get(0).fileid,
                                                dy.files.get(0).filehash));
                                show.putExtra("isClearCache", false);

                                ArrayList<String> showpics = new ArrayList<String>();
                                showpics.add(APIConfiguration
                                        .getFileDownloadPath(
                                                dy.files.get(0).fileid,
                                                dy.files.get(0).filehash));
                                show.putStringArrayListExtra("imgList", showpics);
                                startActivity(show);
                            }
                        });

                dynamicOneImageViewHodler.mPicMaskIView
                        .setOnLongClickListener(new OnLongClickListener() {

                            // Returning true consumes the long press, so the tap listener above
                            // does not fire; the only other effect is closing the keyboard and
                            // reply bar.
                            @Override
                            public boolean onLongClick(View v) {
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);
                                return true;
                            }
                        });
            }
                break;
            case 2: {
                int pic_layout_count = dynamicMultiImageViewHodler.mPicGLayout
                        .getChildCount();
                // Hides every grid cell first so a recycled row does not keep images from its last
                // post, then shows one cell per file.
                for (int i = 0; i < pic_layout_count; i++) {
                    ImageView iv = (ImageView) dynamicMultiImageViewHodler.mPicGLayout
                            .getChildAt(i);
                    if (iv != null)
                        iv.setVisibility(View.GONE);
                }

                dynamicMultiImageViewHodler.mPicGLayout.setVisibility(View.VISIBLE);

                for (int i = 0; i < dy.files.size(); i++) {
                    // Posts with more than nine files show only the first nine thumbnails. Each
                    // cell's tap sends message 7 and its long press message 9, both with the file
                    // index in arg2.
                    if (i <= 8) { // 最多显示9张，只允许9个ImageView
                        final int pos = i;
                        String img = APIConfiguration.getFileSmallDownloadPath(
                                dy.files.get(i).fileid, dy.files.get(i).filehash);

                        MaskImageView imageView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout
                                .getChildAt(i);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.SetRecyclableUrl(img, true);

                        imageView
                                .setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Utils.hideSoftKeyboard(editText);
                                        dynamic_pop_reply.setVisibility(View.GONE);

                                        Message message = handler.obtainMessage();
                                        message.what = 7;
                                        message.arg2 = pos;
                                        message.obj = dy.files;
                                        handler.sendMessage(message);
                                    }
                                });

                        imageView
                                .setOnLongClickListener(new OnLongClickListener() {

                                    @Override
                                    public boolean onLongClick(View v) {
                                        Utils.hideSoftKeyboard(editText);
                                        dynamic_pop_reply.setVisibility(View.GONE);

                                        Message message = handler.obtainMessage();
                                        message.what = 9;
                                        message.arg2 = pos;
                                        message.obj = dy;
                                        handler.sendMessage(message);
                                        return true;
                                    }
                                });

                    }
                }
            }
                break;
            default:
                break;
            }
            return view;
        }

    }

    /**
     * Pull-down refresh restarts from page 1, so the result replaces the list.
     */
    public void onRefresh() {
        page = 1;
        getDynamic();
    }

    /**
     * Requests the page that message 5 last advanced to, without resetting it.
     */
    public void onLoadMore() {
        getDynamic(); // 加载更多
    }

    /**
     * Stops both the refresh and the load-more indicators, whichever one is running.
     */
    private void onLoad() {
        pullToXListView.stopRefresh();
        pullToXListView.stopLoadMore();
    }

    /**
     * 显示最后一条未读动态,隐藏显示最后一条
     */
    private void showNotReadDynamicLayout() {
        // Reads the unread count from config. A positive count shows the banner with the formatted
        // count and the avatar of the cust id config stores for the unread message. Zero or less
        // hides it and its bottom spacer.
        int count = QYXApplication.config.getDynamicUnreadMsgCount();
        if (count > 0) {
            not_read_messages_layout.setVisibility(View.VISIBLE);
            bottom_view.setVisibility(View.VISIBLE);
            notReadMessageNoticeTv.setText(MessageFormat.format(getResources()
                    .getString(R.string.unread_msg_tip),
                    QYXApplication.config.getDynamicUnreadMsgCount()));
            last_dynamic_avatar
                    .SetUrl(APIConfiguration.getAvatarUrlNormal(
                            QYXApplication.config.getDynamicUnreadMsgCustId(),
                            1));
        } else {
            not_read_messages_layout.setVisibility(View.GONE);
            bottom_view.setVisibility(View.GONE);
        }
    }

    /*
     * 打红包
     */
    public void popupSendReward(final View view, final String dynamicId,
            final String cust_id, String name) {
        dialog = new Dialog(this, R.style.MyDialog);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.reward_dialog_layout, null);
        dialog.setContentView(layout);
        dialog.show();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用 
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();
        // 设置宽度
        p.width = (int) (d.getWidth() * 0.9);
        dialog.getWindow().setAttributes(p);

        final ImageView reward_dialog_close_btn = (ImageView) layout
                .findViewById(R.id.reward_dialog_close_btn);

        RoundedImageView reward_person_avatar = (RoundedImageView) layout
                .findViewById(R.id.reward_person_avatar);
        TextView reward_send_person = (TextView) layout
                .findViewById(R.id.reward_send_person);
        final TextView reward_send_amount = (TextView) layout
                .findViewById(R.id.reward_send_amount);

        // 可以编辑输入框
        final EditText reward_edit_text = (EditText) layout
                .findViewById(R.id.reward_edit_text);
        reward_edit_text.setVisibility(View.VISIBLE);
        final TextView reward_send_btn = (TextView) layout
                .findViewById(R.id.reward_send_btn);
        // 压缩空间
        layout.findViewById(R.id.view_add_height).setVisibility(View.GONE);
        reward_send_btn.setVisibility(View.VISIBLE);

        reward_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id,
                1));
        reward_send_person.setText(name);
        // nextInt(7) gives 0 to 6, so R.array.RewardAmount needs at least seven entries.
        int count = new Random().nextInt(7);// random style amount of reward
        amount = getResources().getStringArray(R.array.RewardAmount)[count];
        reward_send_amount.setText("¥" + amount);

        reward_dialog_close_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        reward_send_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                rewardDynamic(view, dynamicId, cust_id, name,
                        reward_edit_text, amount);
            }
        });
    }

    /**
     * 打赏动态
     * 
     * @param reward_edit_text
     *            打赏留言输入框
     * @param amount
     *            打赏金额
     */
    public void rewardDynamic(View v, final String dynamicId,
            final String cust_id, String name, EditText reward_edit_text,
            final String amount) {
        // Stores the row's reward views, the post and its position in fields before checking the
        // network, so they are set even when no request is sent.
        doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        int position = doHolder.position;

        reward_ll = doHolder.reward_ll;
        flowlayout_reward = doHolder.flowlayout_reward;

        dynamic = adapter.getItem(position);

        doDynamicPos = position;
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            // Sends the message text, amount, post id and receiver through RedUtils after its
            // password check. checkPassword's first two arguments are passed as 1 and "".
            RedUtils redUtils = new RedUtils(this, loading, dynamicId,
                    reward_edit_text.getText().toString(), amount, cust_id);
            redUtils.checkPassword(1, "", new DynamicRewardCallBack.RewardSendCallBack() {
                @Override
                public void rewardSendClick(int status, String msg) {
                    // After a successful send, the post with the same id is found in dynamics and
                    // given a reward list if it has none. The current user is appended only if
                    // they are not already listed, so a second reward does not add a duplicate
                    // tag.
                    if (status == 0) {
                        // 红包发送成功后
                        int d = -1;
                        boolean isClick = false;
                        int size = dynamics.size();
                        for (int i = 0; i < size; i++) {
                            final DynamicEntity dynamicEntity = dynamics.get(i);
                            if (dynamicId.equals(dynamicEntity.dynamicid)) {
                                d = i;
                                if (dynamicEntity.reward_list == null)
                                    dynamicEntity.reward_list = new ArrayList<Praise>();
                                for (int j = 0; j < dynamicEntity.reward_list
                                        .size(); j++) {
                                    if (dynamicEntity.reward_list.get(j).custid
                                            .equals(QYXApplication.getCustId())) {
                                        isClick = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (!isClick) {
                            Praise p = new Praise();
                            p.custid = QYXApplication.getCustId();
                            p.nickname = QYXApplication.config.getUserName();
                            // 显示
                            dynamics.get(d).reward_list.add(p);
                            adapter.notifyDataSetChanged();
                            setRewardView(dynamic.reward_list, reward_ll,
                                    flowlayout_reward);
                        }

                    }
                }
            });
        }
    }

    /*
     * 设置打赏列表的显示
     */
    public void setRewardView(ArrayList<Praise> praise, LinearLayout reward_ll,
            FlowTagLayout reward_tv) {

        // Only the visibility of the reward block follows the list: shown when it has entries,
        // hidden when it is null or empty.
        if (praise != null && praise.size() > 0) {
            reward_ll.setVisibility(View.VISIBLE);
        } else {
            reward_ll.setVisibility(View.GONE);
        }

    }

    /*
     * 查看红包
     */
    public void popupShowReward(final String dynamicId, final String cust_id,
            String name) {
        dialog = new Dialog(this, R.style.MyRedDialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.reward_dialog_layout_out, null);
        dialog.setContentView(layout);
        dialog.show();

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用 
        android.view.WindowManager.LayoutParams p = dialog.getWindow()
                .getAttributes();
        // 设置宽度
        p.width = (int) (d.getWidth() * 0.9);
        dialog.getWindow().setAttributes(p);

        final MyViewPager viewpager_reward = (MyViewPager) layout.findViewById(R.id.viewpager_reward);
        mDynamicHandle.rewardQuery(dynamicId, new DynamicHandle.IRewardQueryListener() {
            @Override
            public void onRewardQueryResult(int status, boolean msg,
                    final ArrayList<RewardData> rewardDatas) {
                List<View> listViews = new ArrayList<View>();
                int count = -1;
                for (int i = 0; i < rewardDatas.size(); i++) {
                    final int j = i;
                    // Only the first matching index is kept, so a user with several rewards opens
                    // on their earliest one in the returned order.
                    if (rewardDatas.get(i).custid.equals(cust_id)
                            && count == -1) {// 赋值红包顺序位置
                        count = i;
                    }
                    RewardData rewardData = rewardDatas.get(i);

                    View view1 = View.inflate(DynamicActivity.this, R.layout.reward_dialog_layout,
                            null);
                    final ImageView reward_dialog_close_btn = (ImageView) view1
                            .findViewById(R.id.reward_dialog_close_btn);
                    view1.findViewById(R.id.view_add_height).setVisibility(
                            View.VISIBLE);

                    ImageView img_reward_left = (ImageView) view1.findViewById(R.id.img_reward_left);
                    ImageView img_reward_right = (ImageView) view1.findViewById(R.id.img_reward_right);
                    // Arrows are shown only where a neighbour page exists. For example, with 3
                    // rewards page 0 shows only the right arrow, page 1 shows both and page 2 only
                    // the left.
                    if (rewardDatas.size() == 1) {
                        img_reward_left.setVisibility(View.INVISIBLE);
                        img_reward_right.setVisibility(View.INVISIBLE);
                    } else if (i == 0) {
                        img_reward_left.setVisibility(View.INVISIBLE);
                        img_reward_right.setVisibility(View.VISIBLE);
                    } else if (i == rewardDatas.size() - 1) {
                        img_reward_left.setVisibility(View.VISIBLE);
                        img_reward_right.setVisibility(View.INVISIBLE);
                    } else {
                        img_reward_left.setVisibility(View.VISIBLE);
                        img_reward_right.setVisibility(View.VISIBLE);
                    }
                    // Each arrow captures its own page index j and moves the pager by one from it.
                    img_reward_left
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    viewpager_reward
                                            .setCurrentItem(j - 1);
                                }
                            });
                    img_reward_right
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    viewpager_reward
                                            .setCurrentItem(j + 1);
                                }
                            });
                    RoundedImageView reward_person_avatar = (RoundedImageView) view1
                            .findViewById(R.id.reward_person_avatar);
                    TextView reward_send_person = (TextView) view1
                            .findViewById(R.id.reward_send_person);
                    TextView reward_send_amount = (TextView) view1
                            .findViewById(R.id.reward_send_amount);
                    TextView reward_show_text = (TextView) view1
                            .findViewById(R.id.reward_show_text);

                    reward_show_text.setVisibility(View.VISIBLE);
                    reward_person_avatar
                            .SetUrl(APIConfiguration.getAvatarUrlNormal(
                                    rewardData.custid, 1));
                    reward_send_person.setText(rewardData.nickName);
                    reward_send_amount.setText("¥" + rewardData.amount);
                    // An empty message is replaced by a fixed default line; the code calls equals
                    // on content, so a null content throws.
                    reward_show_text
                            .setText(rewardData.content
                                    .equals("") ? "什么都不说，红包代表我的心" : rewardData.content);

                    reward_dialog_close_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    listViews.add(view1);
                }
                // CommonPagerAdapter receives both the page views and the reward data. After it is
                // set, the pager jumps to the chosen rewarder's page.
                viewpager_reward
                        .setAdapter(new CommonPagerAdapter(listViews, rewardDatas));
                viewpager_reward.setCurrentItem(count);
            }

        });
    }

}
