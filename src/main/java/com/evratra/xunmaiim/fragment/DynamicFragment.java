/*
 * Shows a paged feed of posts in a pull-to-refresh list and lets the user like, comment on and
 * reply to posts, delete their own posts and replies, and replace the header background with a
 * photo that is taken or picked, cropped, compressed and uploaded. onCreateView builds everything
 * once, in the order initView, initListener, initData, getDynamic, and keeps the inflated view for
 * later calls. Network callbacks from DynamicHandle and the upload queue pass their results to a
 * single Handler keyed by message codes, and that Handler changes the adapter and the row views.
 * Click handlers first record the target post in shared fields (doDynamicPos, dynamic, doHolder,
 * replyLayout, is_restore, source_cust_id), and the later send, praise and reply-refresh steps
 * read those fields instead of taking arguments. The inner DynamicListAdapter binds each post into
 * a row layout chosen by how many files the post carries, and a broadcast receiver drives an
 * unread-notice strip in the header.
 */
package com.evratra.xunmaiim.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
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
import com.squareup.picasso.Target;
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
import com.evratra.xunmaiim.activity.dynamic.DynamicHistoryActivity;
import com.evratra.xunmaiim.activity.dynamic.DynamicReplyHandler;
import com.evratra.xunmaiim.activity.dynamic.FileMessage;
import com.evratra.xunmaiim.activity.dynamic.PersonalDynamicActivity;
import com.evratra.xunmaiim.activity.dynamic.Praise;
import com.evratra.xunmaiim.activity.dynamic.Reply;
import com.evratra.xunmaiim.activity.dynamic.SendDynamicActivity;
import com.evratra.xunmaiim.activity.personl.ClipImageActivity;
import com.evratra.xunmaiim.activity.photo.TakePhotoActivity;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.adapter.emoji.EmojiAdapter;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.shibie.Link;
import com.evratra.xunmaiim.shibie.LinkBuilder;
import com.evratra.xunmaiim.utilities.OnEmojiSelected;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.widget.BottomDialog;
import com.evratra.xunmaiim.widget.MyDialog;
import com.evratra.xunmaiim.widget.XListView;
import com.evratra.xunmaiim.widget.XListView.IXListViewListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the title button, the header background, the own-avatar button
 * and the send button, dispatched by view id in onClick. It is also the XListView listener, whose
 * onRefresh and onLoadMore drive paging through getDynamic.
 */
public class DynamicFragment extends Fragment implements OnClickListener,
        IXListViewListener {
    /**
     * Created and registered the first time onResume runs, so later resumes skip registration
     * while the field is non-null; onDestroy unregisters it only if it was created.
     */
    private updatemsgcountBroadcastReceiver mBroadcastReceiver = null;// 广播接收者
    /**
     * Used only as the outer instance for creating the inner holder classes in getView.
     */
    private DynamicAdapterViewHolder mDynamicAdapterViewHolder = new DynamicAdapterViewHolder();// 世界动态条目ViewHolder
    private DynamicReplyHandler mReplyHandler = null;// 主要是实现动态评论内容界面的各种效果
    private DynamicHandle mDynamicHandle = new DynamicHandle();// 关于世界动态的一些类似网络连接的操作，比如跟服务器交互
    private DynamicListAdapter adapter;// 世界动态适配器
    /**
     * The adapter is first built over this same list object, so appends made through addData also
     * grow it. getDynamic, however, points this field at each non-empty response, including later
     * pages, so it does not always equal the adapter's list.
     */
    private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();// 存放世界动态内容
    /**
     * Page number sent with the next getDynamic request. It starts at 1 and is set back to 1 by
     * onRefresh and after a new post is published. It rises only in handler case 5, after a
     * non-empty page arrives; an empty later page leaves it unchanged.
     */
    private int page = 1;// 当前页数
    private XListView pullToXListView;// 可以下啦刷新的XListView
    private View bottom_view;
    /**
     * LayoutParams object of the list header; showNotReadDynamicLayout changes its height in place
     * to switch between the tall header (notice shown) and the short one.
     */
    private AbsListView.LayoutParams params;

    /**********************************************************************
     * 
     * 有新动态通知相关控件
     * 
     **********************************************************************/
    private TextView notReadMessageNoticeTv;
    /**
     * Strip in the list header that announces unread activity; tapping it opens
     * DynamicHistoryActivity (wired in initListener), and showNotReadDynamicLayout decides whether
     * it is visible.
     */
    private LinearLayout not_read_messages_layout;
    private TextView nick_tv;// 设置个人昵称
    private TextView signature_tv;// 设置个人签名
    private MaskImageView photo_iv;// 头像
    /**
     * Shows the avatar of the customer id stored alongside the unread count, loaded in
     * showNotReadDynamicLayout.
     */
    private MaskImageView last_dynamic_avatar;// 有新动态通知的时候头像

    /**********************************************************************
     * 
     * 世界动态问答相关
     * 
     **********************************************************************/
    private EditText editText;// 回复内容输入框

    /**
     * Bottom bar that holds the reply input, the emoji switch and the send button; most taps
     * elsewhere in the feed hide it together with the soft keyboard.
     */
    private View dynamic_pop_reply;// 回复评论最外层布局
    private InputMethodManager inputManager;// 控制软键盘的显示和隐藏

    /**
     * Holds the latest text reported by the TextWatcher in initPopView.
     */
    private CharSequence temp;// 当前输入的文本
    private int selectionStart;// 光标开始位置
    private int selectionEnd;// 光标结束位置

    /**
     * Emoji picker: emojiPager pages through the grids from emojiAdapter, indexGroup holds the
     * page dots redrawn by mReplyHandler.showIndexMark, and emojis is the container that
     * pic_switch_btn toggles.
     */
    private ViewPager emojiPager;// 显示表情的类
    private LinearLayout indexGroup;// 显示表情小圆点
    private EmojiAdapter emojiAdapter;// 表情适配器
    private LinearLayout emojis;// 表情控件最外层布局

    /**
     * True while the emoji panel, not the keyboard, is the active input. pic_switch_btn flips it,
     * and showPop sets it to true just before clicking that button, so the click takes the branch
     * that closes the panel and opens the keyboard.
     */
    private boolean select_emojis = false;// 默认不显示表情
    /**
     * Holder of the row last acted on. It and the fields below are set together by praiseDynamic,
     * replyDynamicPrepare, initPopReplyWin and the reply-link callbacks, and are read later by
     * replyDynamic and handler case 4.
     */
    private DynamicBaseViewHolder doHolder;// 点击评论获得当前点击的ViewHolder
    private DynamicEntity dynamic;// 改变当前动态的赞为取消或是赞
    private LinearLayout replyLayout;// 主要是为了删除自己发布的评论做的事情
    /**
     * When true, the next send is a reply to a particular commenter whose id is in source_cust_id;
     * the send branch in onClick sets it back to false, and the id back to "0", after issuing the
     * request.
     */
    private boolean is_restore = false;// 是否是回复别人评论
    /**
     * Kept as a string and converted with Integer.valueOf when sending; "0" is the value set
     * whenever no reply target is chosen, matching the 0 that a plain send passes to replyDynamic.
     */
    private String source_cust_id;// 被回复的用户ID
    /**
     * Its album directory receives the compressed JPEG files that onActivityResult produces before
     * the upload.
     */
    protected FileUtils fileUtils = new FileUtils("QuaviVia");// 主要是为了裁剪图片保存的路径
    /**
     * Adapter position (not counting the list header) of the post being replied to or liked;
     * showPop adds getHeaderViewsCount to it when scrolling.
     */
    private int doDynamicPos = 0;// 回复时候要记录每条的回复，用于刷新当前回复的条目数据
    private ImageView pic_switch_btn = null;
    /**
     * Local path of the image to upload as the header background, or an http URL that alterAlbumBg
     * converts first; onActivityResult sets it and then sends handler message 3, which reads it.
     */
    private String picPath;
    /**
     * Photo items returned under the "gl_arr" extra, read in the PIC branch of onActivityResult.
     */
    private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();

    /**
     * Request codes for the background flow: a camera shot (110) or a gallery pick (111) is passed
     * on to ClipImageActivity, and both crops come back under 112.
     */
    private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110; // 拍照
    private final int CHOOSE_IMAGE_REQUEST_CODE = 111; // 照片
    private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;

    private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
    /**
     * Further request codes matched in onActivityResult; PIC expects a "gl_arr" list and PAIS a
     * "big_pic_filename" extra.
     */
    private static final int PIC = 0;
    private static final int PAIS = 1;

    /**
     * The row praise button sets this before calling praiseDynamic, so a second tap is ignored
     * while a like or unlike request is pending; the request callback clears it on both success
     * and failure.
     */
    private boolean is_praising = false;// 当前是否正在点赞
    /**
     * 0 when no load-more request is running, 1 while one is. onLoadMore calls getDynamic only at
     * 0, and the value returns to 0 in handler case 5 and in getDynamic's empty, null and error
     * branches for later pages.
     */
    private int is_load_more = 0;// 是否加载更多 0，未加载，1加载中
    private HashSet<MaskImageView> mRecycleMaskImageViewHashSet = new HashSet<MaskImageView>();// 记录需要回收的mPicMaskIView
    /**
     * Index of the picture last tapped or long-pressed, written by handler cases 7 and 9.
     */
    private int handle_position;// 记录当前正在处理的条目position
    /**
     * Post last long-pressed, written by handler cases 8 and 9.
     */
    private DynamicEntity handle_dy;// 记录当前操作的动态数据
    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * constructs the fragment. Callbacks send codes here: 1 removes a deleted post (arg1 =
     * position), 3 starts the background upload, 4 appends a new reply (obj = Reply), 5 applies a
     * loaded page (obj = list), 6 hides the loading view, 7 opens the image viewer (obj = files,
     * arg2 = index), and 8 and 9 record a long-pressed post.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:// 刪除动态
                QYXApplication.showToast(getResources().getString(
                        R.string.delete_success));
                // arg1 holds the deleted row's position, captured when the delete request was
                // sent, so other actions writing doDynamicPos meanwhile do not affect it.
                adapter.delData(msg.arg1);// 操作适配器的数据
                break;
            // Sent after onActivityResult has written picPath, which alterAlbumBg needs.
            case 3:
                /** 更新动态背景 */
                alterAlbumBg();
                break;
            // The new reply is added to the post's list, and the whole list is then redrawn into
            // replyLayout, the layout recorded when the reply bar was opened.
            case 4:// 回复动态成功，construct reply and refresh listview 刷新评论的条目
                QYXApplication.showToast(R.string.reply_success); // 评论成功，提示用户
                replyLayout.removeAllViews();// 清除replylayout所有的数据，防止评论内容显示不全
                // Uses the doDynamicPos recorded when the reply bar was opened. If the post has no
                // reply list yet, a new list is stored on the entity, so the reply survives later
                // rebinds in getView.
                ArrayList<Reply> add_reply_list = adapter.getItem(doDynamicPos).reply_list;// 获得当前评论成功条目的动态数据
                if (add_reply_list == null)
                    add_reply_list = adapter.getItem(doDynamicPos).reply_list = new ArrayList<Reply>(); // 当前动态评论的retplylist
                // 集合初始化
                Reply r = (Reply) msg.obj;// 新建一个回复对象
                add_reply_list.add(r);
                replyLayout.setVisibility(View.VISIBLE);
                // The whole reply list, including the new entry, is rebuilt into replyLayout. The
                // index j goes to getReplyTextView so that a later delete request can remove that
                // exact entry from reply_list.
                for (int j = 0; j < add_reply_list.size(); j++) {
                    View tv_reply = mReplyHandler.getReplyTextView(
                            doDynamicPos, editText, add_reply_list.get(j), j,
                            replyLayout,
                            new DynamicReplyHandler.ITextLinkListener() {
                                @Override
                                public void onTextLink(int mPosition,
                                        int mStatus, String mCustId,
                                        String mPCustId, int mDeleteReplyIndx,
                                        LinearLayout mDy_comments_view) {
                                    // Status 0 means the user chose to delete their own reply; any
                                    // other status starts a reply to that reply's author.
                                    if (mStatus == 0) {
                                        // 删除“我的回复”
                                        delMyReply(mCustId, doDynamicPos,
                                                mDeleteReplyIndx);
                                    } else {
                                        replyLayout = mDy_comments_view;
                                        is_restore = true;
                                        source_cust_id = mPCustId;
                                        // dynamic is read at the old doDynamicPos before
                                        // doDynamicPos is overwritten with the clicked row's
                                        // position; showPop then scrolls to that new position.
                                        dynamic = adapter.getItem(doDynamicPos);
                                        doDynamicPos = mPosition;
                                        showPop();
                                    }
                                }
                            });
                    replyLayout.addView(tv_reply);
                    adapter.notifyDataSetChanged();
                }
                break;
            // Case 5 follows a non-empty page from getDynamic. For page 1 the adapter takes the
            // dynamics field, which getDynamic has just pointed at the response, the list jumps to
            // the top and paging restarts; for example, a refresh returning 20 posts shows those
            // 20 and sets page to 2.
            case 5:
                if (page == 1) {
                    if (adapter != null) {
                        adapter.setData(dynamics);
                    } else {
                        initData();
                    }
                    pullToXListView.setSelection(0);
                    page++;
                    pullToXListView.setPullLoadEnable(true);
                } else {
                    // Later pages are appended to the adapter's current list; for example, page 2
                    // with 20 posts after a first page of 20 gives 40 rows, and page becomes 3.
                    @SuppressWarnings("unchecked")
                    ArrayList<DynamicEntity> arraylist = (ArrayList<DynamicEntity>) msg.obj;
                    if (arraylist != null && arraylist.size() > 0) {
                        adapter.addData(arraylist);
                        page++;
                    } else {
                        // An empty or missing page hides the load-more footer, so no further pages
                        // are requested.
                        pullToXListView.setPullLoadEnable(false);
                    }
                }
                // Lets the next onLoadMore call start a new request.
                is_load_more = 0;
                break;
            case 6:
                // Sent by every list-load and reply callback, whatever the result, so the spinner
                // started in initView disappears even when a request fails.
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                break;
            // Builds one PictureData per file, numbered "0", "1" and so on by index, and passes
            // the tapped index as only_msg_no and that file's full-size URL as content. For
            // example, tapping the third of five pictures gives arg2 = 2, five entries and
            // only_msg_no "2".
            case 7:// 点击大图
                ArrayList<FileMessage> imgs = (ArrayList<FileMessage>) msg.obj;
                handle_position = msg.arg2;
                List<PictureData> msgStrs = new ArrayList<PictureData>();
                for (int k = 0; k < imgs.size(); k++) {
                    PictureData pictureData = new PictureData();
                    String url = APIConfiguration.getFileDownloadPath(
                            imgs.get(k).fileid, imgs.get(k).filehash);
                    pictureData.setMsg_no(String.valueOf(k));
                    pictureData.setBigpath(url);
                    msgStrs.add(pictureData);
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("msgStrs", (Serializable) msgStrs);
                bundle.putString(
                        "content",
                        APIConfiguration.getFileDownloadPath(
                                imgs.get(handle_position).fileid,
                                imgs.get(handle_position).filehash));
                bundle.putString("only_msg_no", String.valueOf(handle_position));
                Intent show1 = new Intent(getActivity(),
                        ShowPictureActivityN.class);
                show1.putExtras(bundle);
                startActivity(show1);
                break;
            case 8:// 长按文字时记录当前动态
                handle_dy = (DynamicEntity) msg.obj;
                break;
            case 9:// 长按图片时记录当前动态及图片位置
                handle_dy = (DynamicEntity) msg.obj;
                handle_position = msg.arg2;
                break;
            default:
                break;
            }
        }
    };

    /**
     * The view is inflated and initialized only on the first call and is kept in a field; later
     * calls reuse it. A View may have only one parent, so the view is detached from any previous
     * container before it is returned; attaching it again while still attached would throw
     * IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.activity_friend_dynamic, null);
            // Order matters: initView looks up the views that initListener then wires, and
            // getDynamic comes last so its result finds the adapter and the list in place.
            initView();
            initListener();
            initData();
            getDynamic();
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private View loading;

    /**
     * Looks up the feed, header and reply-bar views, sets the title, starts the loading indicator
     * and, when a saved background URL exists, loads that background. It returns the fragment
     * itself.
     */
    public Object initView() {

        inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // editText is assigned by initPopView at the end of this method, so on the first run from
        // onCreateView this check finds it null and no keyboard is shown.
        if (editText != null) {
            inputManager.showSoftInput(editText, 2);
        }
        /** 加载动画 */
        loading = view.findViewById(R.id.dynamic_loading);
        loading.setVisibility(View.VISIBLE);
        mReplyHandler = new DynamicReplyHandler(getActivity());
        view.findViewById(R.id.title_right).setOnClickListener(this);
        view.findViewById(R.id.title_right).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title_center_text))
                .setText(R.string.friend_circle);
        pullToXListView = (XListView) view.findViewById(R.id.listview_dynamic);
        pullToXListView.setScrollingCacheEnabled(false);
        pullToXListView.setFastScrollEnabled(false);

        /** 下拉刷新 上拉加载更多 */
        initGlobalParams();// 初始化XListView的头部View相关数据
        not_read_messages_layout = (LinearLayout) view
                .findViewById(R.id.not_read_messages_layout);
        bottom_view = view.findViewById(R.id.bottom_view);

        notReadMessageNoticeTv = (TextView) view
                .findViewById(R.id.not_read_message_tv);
        last_dynamic_avatar = (MaskImageView) view
                .findViewById(R.id.last_dynamic_avatar);

        nick_tv = (TextView) view.findViewById(R.id.nick_tv);
        signature_tv = (TextView) view.findViewById(R.id.signature_tv);
        photo_iv = (MaskImageView) view.findViewById(R.id.dynamic_photo_btn);
        bg_dynamic_iv = (ImageView) view.findViewById(R.id.bg_dynamic_iv);
        linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
        // A saved background URL hides linearLayout1 and fetches the image through download, which
        // first looks for a locally cached copy.
        if (!TextUtils.isEmpty(QYXApplication.config.getDynamicBg())) {
            linearLayout1.setVisibility(View.GONE);
            String url = QYXApplication.config.getDynamicBg();
            download(url);
        }
        /** 底部编辑回复评论弹出框的初始化 */
        initData();// 初始化数据
        initPopView();// 初始化世界动态回复框相关控件
        return this;
    }

    private ImageView bg_dynamic_iv;

    private LinearLayout linearLayout1;

    /**
     * 
     * 初始化XListView的头部View的信息
     */
    void initGlobalParams() {
        // Inflating with the list as parent but attachToRoot false makes the inflater create
        // AbsListView.LayoutParams for the header without attaching it; addHeaderView attaches it
        // later.
        View mFlexibleHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.activity_friend_dynamic_head, pullToXListView, false);

        params = (AbsListView.LayoutParams) mFlexibleHeaderView.getLayoutParams();
        // Fallback for when the inflated root carries no layout params.
        if (params == null) {
            params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Starts at the tall header height; showNotReadDynamicLayout later switches to the short
        // height when there is no unread notice.
        params.height = getResources().getDimensionPixelSize(
                R.dimen.header_height_all);
        mFlexibleHeaderView.setLayoutParams(params);

        View actionBar = view.findViewById(R.id.top_view123);
        pullToXListView.bindActionBar(actionBar, mFlexibleHeaderView);
        // The header occupies list position 0, which is why showPop adds getHeaderViewsCount to
        // adapter positions.
        pullToXListView.addHeaderView(mFlexibleHeaderView);
    }

    /**
     * 
     * 初始化监听
     */
    public Object initListener() {
        // Enables the footer that calls onLoadMore; handler case 5 and getDynamic turn it off when
        // a later page comes back empty.
        pullToXListView.setPullLoadEnable(true);
        pullToXListView.setXListViewListener(this);
        photo_iv.setOnClickListener(this);
        bg_dynamic_iv.setOnClickListener(this);

        // 设置当ListView发生滚动时，将destroyItem掉不显示的item中的reply layout移除，避免出现因复用导致的重复回复内容的
        pullToXListView
                .setRecyclerListener(new AbsListView.RecyclerListener() {
                    @Override
                    public void onMovedToScrapHeap(View view) {
                        // When a row view is parked for reuse and its holder's position lies
                        // outside the visible range, its reply views are removed. getView clears
                        // the reply layout only for posts that have replies, so without this step
                        // a reused row could keep another post's reply views in its hidden layout.
                        if (view.getTag() instanceof DynamicBaseViewHolder) {
                            DynamicBaseViewHolder holder = (DynamicBaseViewHolder) view
                                    .getTag();
                            if (holder != null
                                    && (holder.position < pullToXListView
                                            .getFirstVisiblePosition() || holder.position > pullToXListView
                                            .getLastVisiblePosition())) {
                                holder.mReplyLLayout.removeAllViews();
                            }
                        }
                    }
                });
        // Any touch on the list closes the keyboard and the reply bar; returning false leaves the
        // touch to the list, so scrolling and clicks still work.
        pullToXListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.hideSoftKeyboard(editText);
                dynamic_pop_reply.setVisibility(View.GONE);
                return false;
            }
        });

        not_read_messages_layout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(),
                        DynamicHistoryActivity.class);
                startActivity(intent);
            }
        });
        return this;
    }

    /**
     * The adapter keeps a reference to the dynamics list, not a copy, so in-place changes to that
     * list appear after notifyDataSetChanged until setData swaps in another list.
     */
    public void initData() {
        adapter = new DynamicListAdapter(getActivity(), dynamics);
        pullToXListView.setAdapter(adapter);
    }

    /**
     * Sends the post's numeric id; dynamicid is parsed with Integer.parseInt, so a non-numeric id
     * throws NumberFormatException. Only a result code of 0 posts message 1, with the position in
     * arg1; any other result sends no message. For example, deleting row 3 sends what = 1, arg1 =
     * 3, and the handler removes index 3 from the adapter.
     */
    public void delDynamic(int mPosition) {
        mDynamicHandle.deleteDynamic(
                Integer.parseInt(adapter.getItem(mPosition).dynamicid),
                new DynamicHandle.IDynamicResult() {
                    @Override
                    public void onDynamicResult(int a, String s) {
                        if (a == 0) {
                            handler.sendMessage(handler.obtainMessage(1, mPosition, 0));// delete success
                        }
                    }
                });
    }

    /**
     * Wires the reply bar: the emoji pager and its dots, the emoji/keyboard switch, the send
     * button (handled in onClick) and a TextWatcher. It must run after view is inflated, because
     * every lookup goes through view.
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
                // 如果不为空就将表情插入到光标处
                if (!TextUtils.isEmpty(emoji.text)) {
                    // Inserts the emoji as "[name] " at the cursor and moves the cursor past it.
                    // For example, text "hi" with the cursor at 2 and an emoji named "smile"
                    // becomes "hi[smile] ", with the cursor at 2 + 8 = 10. An emoji with empty
                    // text is ignored.
                    int index = editText.getSelectionStart();// 获取光标位置
                    String text = editText.getText().toString();
                    String startString = text.substring(0, index);
                    String endString = text
                            .substring(index, text.length() - 0);
                    String emojiText = "[" + emoji.text + "] ";
                    editText.setText(startString + emojiText + endString);
                    editText.setSelection(index + emojiText.length()); // 重新设置光标位置
                }
            }
            @Override
            public void onEmojiDeleted(Emoji emoji) {
                // Deletion is delegated to mReplyHandler, which receives the input field and the
                // emoji text.
                mReplyHandler.DeleteEmoji(editText, emoji.text);
            }
        });
        emojiPager.setAdapter(emojiAdapter);
        emojiPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Redraws the page dots so the highlighted dot matches the new page.
                mReplyHandler.showIndexMark(emojiAdapter, indexGroup, arg0);
            }
        });
        pic_switch_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to emojis closes the keyboard and hides the reply bar at once, then
                // shows the emoji panel 300 ms later and marks the current page dot; select_emojis
                // becomes true only when that delayed step runs.
                if (!select_emojis) {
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
                                    indexGroup, emojiPager.getCurrentItem());
                        }
                    }, 300);
                } else {
                    // Switching back hides the emoji panel, restores the emoji icon and opens the
                    // keyboard on the input.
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
            public boolean onTouch(View arg0, MotionEvent arg1) {
                // Touching the input while the emoji panel is open clicks the switch, which takes
                // the branch that hides the panel and shows the keyboard; returning false still
                // lets the EditText take focus and place the cursor.
                if (select_emojis) {
                    pic_switch_btn.performClick();
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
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
     * 评论点击后展示的数据
     */
    private void showPop() {
        // Opens the reply bar for the post at doDynamicPos, focuses the input and scrolls that row
        // into view; callers must set doDynamicPos, and dynamic for sending, before calling it.
        select_emojis = true;
        dynamic_pop_reply.setVisibility(View.VISIBLE);
        editText.requestFocus();
        // Adapter positions exclude the header, so with one header view the post at adapter
        // position 4 is list position 5.
        pullToXListView.setSelection(pullToXListView.getHeaderViewsCount()
                + doDynamicPos);
        if (pic_switch_btn != null) {
            pic_switch_btn.performClick();
        }
    }

    /**
     * Each resume refreshes the unread strip and re-reads the user's name, signature and avatar
     * from config, so changes stored there meanwhile appear. The receiver is registered only once
     * and stays until onDestroy.
     */
    @Override
    public void onResume() {
        showNotReadDynamicLayout();
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new updatemsgcountBroadcastReceiver();
            IntentFilter mFilter = new IntentFilter(
                    BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION);
            mFilter.addAction(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
            QYXApplication.registerPrivateReceiver(getActivity(), mBroadcastReceiver, mFilter);
        }

        nick_tv.setText(QYXApplication.config.getUserName());
        signature_tv.setText(QYXApplication.config.getUserSignature());
        photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.getCustId(), 1), true);

        super.onResume();
        MobclickAgent.onPageStart("DynamicFragment");
    }

    // 获得缓冲区的文件名称

    public File GetFileLoadTime(String uri) {
        // Builds the local cache file for a URL from the string TextUtil.MD5 returns. Its first
        // two characters are appended directly to the files-directory path string, the next two
        // form a subdirectory, and the file is named the full digest plus "_time"; a digest
        // starting "ab12" gives <filesDir>ab/12/<digest>_time. The directories are created as a
        // side effect, and the digest must be at least four characters long or substring throws.
        File file = null;
        String md5 = TextUtil.MD5(uri);
        String path_dir1 = md5.substring(0, 2);
        String path_dir2 = md5.substring(2, 4);
        file = new File(getActivity().getFilesDir() + path_dir1 + File.separator
                + path_dir2 + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(getActivity().getFilesDir() + path_dir1 + File.separator
                + path_dir2 + File.separator, md5 + "_time");
        return file;
    }

    /**
     * Shows the header background for a URL. A cached file is loaded directly, with the default
     * background as placeholder and error image; otherwise the URL is fetched, displayed and
     * written to the cache file as PNG at quality 100, a setting that PNG ignores.
     */
    private void download(String url) {
        final File file = GetFileLoadTime(url);
        if (file.exists() == true)// 尝试从缓存中取出图片
        {
            Picasso.with(getActivity()).load(file)
                    .error(R.drawable.bg_dynamic_def)
                    .placeholder(R.drawable.bg_dynamic_def).into(bg_dynamic_iv);
        } else {
            // A failed load leaves the view and the cache untouched, so the next call tries the
            // network fetch again.
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    bg_dynamic_iv.setImageBitmap(bitmap);
                    try {
                        FileOutputStream ostream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);// 将图片压缩到本地
                        ostream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

            };
            Picasso.with(getActivity()).load(url).into(target);
            // Picasso holds Target objects only through weak references, so the anonymous target
            // is stored as the view's tag to keep it alive until the bitmap arrives.
            bg_dynamic_iv.setTag(target);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, so the analytics library records the time spent on
        // this page.
        MobclickAgent.onPageEnd("DynamicFragment");
    }

    /**
     * 
     * @param op, 赞或是取消
     * @param v, 选中的view
     */
    public void praiseDynamic(int op, View v) {
        // Likes (op 1) or unlikes (any other op) the post whose holder is the tag of v; row praise
        // buttons and the popup's praise button both carry a DynamicBaseViewHolder tag for this
        // purpose. It first records the holder, row views, post and position in the shared fields,
        // then sends the request unless there is no network.
        doHolder = (DynamicBaseViewHolder) v.getTag();
        int position = doHolder.position;
        praiseLin = doHolder.praise_ll;
        praiseTv = doHolder.praise_tv;
        dynamic = adapter.getItem(position);
        replyLayout = doHolder.mReplyLLayout;
        doDynamicPos = position;
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            mDynamicHandle.praiseDynamic(
                    Integer.parseInt(dynamic.dynamicid),
                    op,
                    new DynamicHandle.IDynamicResult() {
                        @Override
                        public void onDynamicResult(int n, String m) {
                            // On result 0 the local post is changed to match. An unlike removes
                            // the first like_list entry with the current user's id and sets
                            // _praise to 0. A like appends a Praise with the user's id and name,
                            // creating the list if needed, and sets _praise to 1.
                            if (n == 0) {
                                int size = 0;
                                if (op != 1) {
                                    size = dynamic.like_list.size();
                                    for (int i = 0; i < size; i++) {
                                        if (dynamic.like_list.get(i).custid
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
                                        dynamic.like_list.add(
                                                dynamic.like_list.size(), p);
                                    }
                                    dynamic._praise = 1;
                                }
                                // The first entry in the dynamics field with the same dynamicid
                                // also gets _praise = op; it is found by id, not by position.
                                size = dynamics.size();
                                for (int i = 0; i < size; i++) {
                                    if (dynamic.dynamicid
                                            .equals(dynamics.get(i).dynamicid)) {
                                        dynamics.get(i)._praise = op;
                                        break;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                is_praising = false;
                                // The like names are redrawn into praiseLin and praiseTv, the
                                // views captured when the request started.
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
     * 
     * @param v, 选中的view
     * 
     */
    public void replyDynamicPrepare(View v) {
        // Records the target post exactly as the start of praiseDynamic does, without sending a
        // request, so that showPop and a later replyDynamic act on this post.
        doHolder = (DynamicBaseViewHolder) v.getTag();
        int position = doHolder.position;
        praiseLin = doHolder.praise_ll;
        praiseTv = doHolder.praise_tv;
        dynamic = adapter.getItem(position);
        replyLayout = doHolder.mReplyLLayout;
        doDynamicPos = position;
    }

    /**
     * Sends contents as a reply to the post in the shared dynamic field; source_cust_id is 0 for a
     * plain comment and a commenter's id for a reply to that commenter. The loading view is hidden
     * whatever the result. Only on result 0 is the input cleared, the bar hidden and message 4
     * posted.
     */
    public void replyDynamic(String contents, int source_cust_id) {
        mDynamicHandle.replyDynamic(source_cust_id,
                Integer.parseInt(dynamic.dynamicid), contents,
                new DynamicHandle.IReplyDynamicResultListener() {
                    @Override
                    public void onReplyDynamicReslut(int n, String m, Reply mReply) {
                        handler.sendEmptyMessage(6);
                        if (n == 0) {
                            editText.setText("");
                            // 取消软键盘
                            Utils.hideSoftKeyboard(editText);
                            dynamic_pop_reply.setVisibility(View.GONE);
                            // The locally shown reply copies the id, the content and the two
                            // customer fields from the server's reply, but takes the nickname from
                            // the local config, which is the current user's name.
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
                });
    }

    /**
     * 
     * @param mCustId, 要删除的评论ID
     * @param DynamicPosition, 评论所在动态的position
     * @param mReplyPosition, 要删除的评论在列表中的position
     * 
     */
    public void delMyReply(String mCustId, final int DynamicPosition,
            final int mReplyPosition) {
        // Asks the server to delete the reply identified by mCustId. On result 0 it removes index
        // mReplyPosition from the reply_list of the post at DynamicPosition, and
        // notifyDataSetChanged makes getView rebuild that post's reply views.
        mDynamicHandle.deleteReply(mCustId, new DynamicHandle.IDynamicResult() {
            @Override
            public void onDynamicResult(int n, String m) {
                if (n == 0) {
                    ArrayList<Reply> reply_list = adapter
                            .getItem(DynamicPosition).reply_list;
                    reply_list.remove(mReplyPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Uploads the image at picPath as the new header background; picPath must already be set. An
     * http picPath is first replaced by the local file path that HttpStreamCache.GetFilePath
     * returns for it.
     */
    public void alterAlbumBg() {

        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            // The request carries the user's id and token as query parameters taken from
            // APIConfiguration.
            String url = APIConfiguration.getBaseUrl() + "Dynamic/Dynamic/setBackground?"
                    + APIConfiguration.getCustIdAndToken();
            if (picPath.startsWith("http")) {
                picPath = HttpStreamCache.getInstance()
                        .GetFilePath(picPath);
            }
            // The upload runs through the shared request queue under the field name uploadedFile;
            // the result arrives in OnSuccess or OnFail, and OnFail does nothing.
            HttpRequestAsyncTaskQueue.getInstance()
                    .AddTask(
                            new HttpUploadFileAsyncTask("1", picPath, url,
                                    "uploadedFile") {
                            }, new OnUploadFileListener() {
                                @Override
                                public void OnSuccess(String json, String result) {

                                    FileMessage fileMessage = new FileMessage();

                                    JSONObject result_json;
                                    try {
                                        // Expects JSON shaped like {status, data: {dynamicsetting:
                                        // {bgfileid, bgfilehash}}}. When data is missing nothing
                                        // changes; otherwise the download URL built from the id
                                        // and hash is saved in config and shown in the header.
                                        result_json = new JSONObject(result);
                                        fileMessage.status = result_json.optInt(
                                                "status");
                                        result_json = result_json
                                                .optJSONObject("data");
                                        if (result_json != null) {
                                            result_json = result_json
                                                    .optJSONObject(
                                                            "dynamicsetting");
                                            if (result_json != null) {
                                                fileMessage.filehash = result_json
                                                        .optString("bgfilehash");
                                                fileMessage.fileid = result_json
                                                        .optString("bgfileid");
                                            }
                                            // Saving the URL makes initView load this background
                                            // the next time the view is created; that URL has no
                                            // cache file yet, so download fetches it over the
                                            // network the first time.
                                            QYXApplication.config.setDynamicBg(
                                                    APIConfiguration
                                                            .getFileDownloadPath(
                                                                    fileMessage.fileid,
                                                                    fileMessage.filehash));

                                            Picasso.with(getActivity())
                                                    .load(APIConfiguration
                                                            .getFileDownloadPath(
                                                                    fileMessage.fileid,
                                                                    fileMessage.filehash))
                                                    .error(R.drawable.bg_dynamic_def)
                                                    .placeholder(R.drawable.bg_dynamic_def).into(bg_dynamic_iv);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void OnFail(String json, String message) {
                                }
                            });
            // Hides the default-background prompt as soon as the upload is queued, without waiting
            // for the server's answer.
            linearLayout1.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the page held in page. The callback first stops both pull indicators and hides the
     * loading view. On result 0 a non-empty list replaces the dynamics field and goes to handler
     * case 5, and an empty or missing list on a later page disables load-more; a failed request
     * only frees the load-more guard. An empty first page leaves the current rows on screen. For
     * example, page 3 returning no posts disables the footer and leaves page at 3.
     */
    public void getDynamic() {
        mDynamicHandle.getDynamicList(page,
                new DynamicHandle.IGetDynamicListResultListener() {
                    public void onGetDynamicResult(int n, String m,
                            ArrayList<DynamicEntity> ResultDynamics) {
                        onLoad();
                        handler.sendEmptyMessage(6);
                        if (n == 0) {
                            if (ResultDynamics != null) {
                                if (ResultDynamics.size() > 0) {
                                    dynamics = ResultDynamics;
                                    Message message = handler.obtainMessage();
                                    message.what = 5;
                                    message.obj = ResultDynamics;
                                    handler.sendMessage(message);
                                } else if (page != 1) {
                                    // 上拉加载过程中无数据
                                    is_load_more = 0;
                                    pullToXListView.setPullLoadEnable(false);
                                }
                            } else if (page != 1) {
                                is_load_more = 0;
                                pullToXListView.setPullLoadEnable(false);
                            }

                        } else {
                            is_load_more = 0;
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        // Opens the composer with request code 2; when it returns with RESULT_OK, onActivityResult
        // reloads page 1.
        case R.id.title_right:
            Intent intent = new Intent();
            intent.setClass(getActivity(), SendDynamicActivity.class);
            startActivityForResult(intent, 2);
            break;
        case R.id.bg_dynamic_iv:
            showBgDialog();
            break;
        // Hides the reply bar and opens the user's own post list, keyed by their customer id.
        case R.id.dynamic_photo_btn:// 个人动态
            Utils.hideSoftKeyboard(editText);
            dynamic_pop_reply.setVisibility(View.GONE);
            Intent doIntent = new Intent(getActivity(),
                    PersonalDynamicActivity.class);
            doIntent.putExtra("cust_id", QYXApplication.getCustId());
            startActivity(doIntent);
            break;
        // Sends the typed reply after three checks. Whitespace-only text is rejected, text longer
        // than 600 characters (counted before trimming) is rejected, and nothing is sent without
        // network. For example, 601 characters shows the length toast and keeps the text.
        case R.id.send_btn:// 回复
            String reply = editText.getText().toString();
            if (!TextUtils.isEmpty(reply.trim())) {
                if (reply.length() > 600) {
                    QYXApplication.showToast(R.string.more_text_max);
                } else {
                    if (!QYXApplication.is_have_network) {
                        QYXApplication.showToast(R.string.no_network);
                    } else {
                        Utils.hideSoftKeyboard(editText);
                        dynamic_pop_reply.setVisibility(View.GONE);
                        // A reply to a commenter passes that commenter's id. The reply state is
                        // then reset so the next send is a plain comment; the reset happens after
                        // replyDynamic has started, and replyDynamic reads only its arguments and
                        // the dynamic field.
                        if (is_restore) {
                            replyDynamic(reply, Integer.valueOf(source_cust_id));
                            is_restore = false;
                            source_cust_id = "0";// 回复原始值
                            editText.setHint("");
                        } else {
                            replyDynamic(reply, 0);
                        }

                    }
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
     * Shows the bottom sheet with the take-photo, pick-image and cancel labels; the first listener
     * calls takePhoto and the second calls pickImage.
     */
    public void showBgDialog() {
        BottomDialog.showBottomDialog(
                getActivity(), getResources().getString(R.string.take_photo),
                getResources().getString(R.string.take_image), getResources()
                        .getString(R.string.cancel), -1,
                new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        takePhoto();
                    }
                }, new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        pickImage();
                    }
                });
    }

    // 打开拍照界面
    private void takePhoto() {
        // Starts the in-app camera with a single requested size of 960 by 960 in the "size" extra;
        // the result comes back under CHOOSE_TAKE_PHOTO_REQUEST_CODE and is passed on to cropping.
        Intent getImageByCamera = new Intent(getActivity(),
                TakePhotoActivity.class);
        ArrayList<ImageSize> sizes = new ArrayList<ImageSize>();
        sizes.add(new ImageSize(960, 960, ""));
        Bundle bundle = new Bundle();
        bundle.putSerializable("size", sizes);
        getImageByCamera.putExtras(bundle);
        startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
    }

    // 获取系统相册图片
    private void pickImage() {
        // Opens the picker with nothing preselected and a limit of one picture, so the gallery
        // branch of onActivityResult starts a single crop.
        Intent getImage = new Intent(getActivity(), PhotoActivity.class);
        getImage.putExtra("selected_count", 0);
        getImage.putExtra("max_select_count", 1);
        startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
    }

    /**
     * Handles results only when resultCode is RESULT_OK. The background flow runs: camera or
     * gallery result, then ClipImageActivity, then the crop result compressed to JPEG in the album
     * directory, then picPath set, then handler message 3, then alterAlbumBg. Code 2 comes from
     * the composer and reloads the first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PIC:
                    try {
                        // Each selected entry is compressed to a JPEG in the album directory,
                        // named from the MD5 of its source path, and picPath is set to that file
                        // before message 3 is sent.
                        select_gl_arr.clear();
                        select_gl_arr = (ArrayList<PhotoItem>) data
                                .getSerializableExtra("gl_arr");
                        if (select_gl_arr.size() > 0) {
                            for (int i = 0; i < select_gl_arr.size(); i++) {
                                String path = select_gl_arr.get(i).getPath();
                                File file = new File(fileUtils.getAlbumDir(),
                                        Utils.md5(path) + ".jpg");
                                Bitmap bit = ImageUtil.CompressImage(path, 90,
                                        720, 720);
                                FileOutputStream fos = new FileOutputStream(file);
                                bit.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                                picPath = file.getAbsolutePath();
                                handler.sendEmptyMessage(3);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The result already names a finished file, which becomes picPath directly.
                case PAIS:
                    try {
                        picPath = data.getStringExtra("big_pic_filename");

                        handler.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case CHOOSE_TAKE_PHOTO_REQUEST_CODE:
                    // The camera's file path is passed to the crop screen, whose result returns
                    // under CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE.
                    String path = data.getStringExtra("big_pic_filename");
                    Intent it = new Intent(getActivity(),
                            ClipImageActivity.class);
                    it.putExtra("picPath", path);
                    startActivityForResult(
                            it, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                    break;
                case CHOOSE_IMAGE_REQUEST_CODE:
                    ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data
                            .getSerializableExtra("gl_arr");
                    if (select_gl_arr.size() > 0) {
                        // Starts one crop for each returned picture; with the limit of one set in
                        // pickImage, this starts a single crop.
                        for (int i = 0; i < select_gl_arr.size(); i++) {
                            String path1 = select_gl_arr.get(i).getPath();
                            Intent it1 = new Intent(getActivity(),
                                    ClipImageActivity.class);
                            it1.putExtra("picPath", path1);
                            startActivityForResult(
                                    it1,
                                    CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                        }
                    }
                    break;
                // Returning from the composer resets paging, so the new post appears when page 1
                // replaces the list.
                case 2:
                    // 发表动态返回，重新刷新数据
                    page = 1;
                    getDynamic();
                    break;
                case CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE:
                    if (data != null) {
                        try {
                            // The cropped file goes through ImageUtil.CompressImage(pic_path, 90,
                            // 720, 720) and is written as JPEG at quality 80 under the MD5 of the
                            // crop path plus ".jpg". That copy becomes picPath before message 3
                            // starts the upload.
                            String pic_path = data.getStringExtra("pic_path");
                            File file = new File(fileUtils.getAlbumDir(),
                                    Utils.md5(pic_path) + ".jpg");
                            Bitmap bit = ImageUtil.CompressImage(pic_path, 90,
                                    720, 720);
                            FileOutputStream fos = new FileOutputStream(file);
                            bit.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.close();
                            picPath = file.getAbsolutePath();
                            handler.sendEmptyMessage(3);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // A crop result without data returns here and so skips the super call below.
                    return;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into relative text; any string whose length is not
     * 19 is returned unchanged. Times under one second old or in the future give the just-now
     * text. After that come whole seconds under a minute, whole minutes under an hour and whole
     * hours under a day, and older times are formatted back in the same pattern. Parsing uses the
     * device's default time zone.
     */
    public static String getInterval(String timestamp) {
        if (timestamp.length() == 19) {
            try {
                SimpleDateFormat sd = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss");// 年-月-日 小时:分:秒
                ParsePosition pos = new ParsePosition(0);// 从0开始
                // On a parse failure this parse overload returns null, so d1.getTime() throws and
                // the catch below returns the input unchanged.
                Date d1 = sd.parse(timestamp, pos);
                Date d2 = new Date();
                long time = d2.getTime() - d1.getTime();
                // For a post 90 seconds old, 90 is not under 60, but 90000 / 60000 = 1 is under
                // 60, so m = (90000 % 3600000) / 60000 = 1 and the minutes text shows 1. Five
                // hours gives h = 5.
                if (time / 1000 <= 0) {
                    timestamp = "刚刚";
                } else if (time / 1000 < 60) {
                    int se = (int) ((time % 60000) / 1000);
                    timestamp = se + "秒前";
                } else if (time / 60000 < 60) {
                    int m = (int) ((time % 3600000) / 60000);
                    timestamp = m + "分钟前";
                } else if (time / 3600000 < 24) {
                    int h = (int) (time / 3600000);
                    timestamp = h + "小时前";
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    timestamp = sdf.format(d1.getTime());
                }
            } catch (Exception e) {
            }
        }
        return timestamp;
    }

    /**
     * An inner, non-static adapter, so its row listeners read and write the fragment's shared
     * reply state, handler and views directly. startTv, centerTv, endTv and web_url are scratch
     * fields that are overwritten whenever a link post is bound.
     */
    public class DynamicListAdapter extends QuaviViaAdapter {
        private ArrayList<DynamicEntity> _dynamics;
        private Context context;
        private String startTv ;
        private String centerTv;
        private String endTv;
        private String web_url;

        public DynamicListAdapter(Context context,
                ArrayList<DynamicEntity> dyList) {
            this._dynamics = dyList;
            this.context = context;
        }

        /**
         * Appends to the current list object in place, so anything else holding that same list
         * sees the new entries too.
         */
        public void addData(ArrayList<DynamicEntity> dy) {
            _dynamics.addAll(dy);
            notifyDataSetChanged();
        }

        /**
         * Swaps in the given list object itself; later addData calls grow that list.
         */
        public void setData(ArrayList<DynamicEntity> dy) {
            _dynamics = dy;
            notifyDataSetChanged();
        }

        /**
         * pos is an adapter position, which does not count the list header.
         */
        public void delData(int pos) {
            _dynamics.remove(pos);
            notifyDataSetChanged();
        }

        /**
         * Posts whose files list is null or empty get type 0 (text layout), and posts with one or
         * more files get type 2 (picture grid); for example, a post with one file gets the grid
         * with a single visible cell.
         */
        @Override
        public int getItemViewType(int position) {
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
            int mType = 0;
            switch (type) {
            case 0: // 没有图片列表
                mType = 0;
                break;
            case 1: // 图片列表为空
                mType = 0;
                break;
            case 2: // 1个图片，与多图共用布局
                mType = 2;
                break;
            case 3: // 多个图片
                mType = 2;
                break;
            }
            return mType;
        }

        /**
         * ListView needs every value from getItemViewType to be below this count, and it keeps a
         * separate recycle pool for each type.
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
        public DynamicEntity getItem(int i) {
            return _dynamics.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates or reuses a row for the post at position, binds the fields shared by all
         * holders through DynamicBaseViewHolder, and then binds the layout-specific parts in the
         * final switch. Listeners are attached anew on every bind and capture this position and
         * post, so a reused row acts on the post it now shows.
         */
        @SuppressLint("NewApi")
        public View getView(final int position, View view, ViewGroup viewgroup) {
            mDynamicAdapterViewHolder.new DynamicBaseViewHolder();
            DynamicSignleTextViewHodler dynamicSignleTextViewHodler = null;
            DynamicOneImageViewHodler dynamicOneImageViewHodler = null;
            DynamicMultiImageViewHodler dynamicMultiImageViewHodler = null;
            final DynamicEntity dy = _dynamics.get(position);
            int type = getItemViewType(position);
            // A fresh row inflates the layout for its type, caches its child views in a holder and
            // stores the holder as the view's tag.
            if (view == null) {
                switch (type) {
                case 0:// item_dynamic_signle_text
                    dynamicSignleTextViewHodler = mDynamicAdapterViewHolder.new DynamicSignleTextViewHodler();
                    view = LayoutInflater.from(context).inflate(
                            R.layout.item_dynamic_signle_text, null);
                    dynamicSignleTextViewHodler.guanggao = (TextView) view.findViewById(R.id.guanggao);
                    dynamicSignleTextViewHodler.pic_one_iv = (ImageView) view.findViewById(R.id.pic_one_iv);
                    dynamicSignleTextViewHodler.chakanxiangqing = (TextView) view.findViewById(R.id.chakanxiangqing);
                    dynamicSignleTextViewHodler.web_click = (RelativeLayout) view.findViewById(R.id.web_click);
                    dynamicSignleTextViewHodler.link_image = (MaskImageView) view.findViewById(R.id.link_image);
                    dynamicSignleTextViewHodler.web_card_title = (TextView) view.findViewById(R.id.web_card_title);
                    dynamicSignleTextViewHodler.web_card_desc = (TextView) view.findViewById(R.id.web_card_desc);
                    dynamicSignleTextViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
                    dynamicSignleTextViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
                    dynamicSignleTextViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
                    dynamicSignleTextViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
                    dynamicSignleTextViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
                    dynamicSignleTextViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
                    dynamicSignleTextViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
                    dynamicSignleTextViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
                    dynamicSignleTextViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
                    dynamicSignleTextViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
                    dynamicSignleTextViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
                    dynamicSignleTextViewHodler.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
                    dynamicSignleTextViewHodler.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);
                    view.setTag(dynamicSignleTextViewHodler);
                    break;
                case 1:// item_dynamic_one_image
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
                    dynamicOneImageViewHodler.to_praise_txt = (TextView) view
                            .findViewById(R.id.praise_btn_new);
                    dynamicOneImageViewHodler.to_comments_txt = (TextView) view
                            .findViewById(R.id.comments_btn_new);

                    // 添加至RecycleSet,为生命周期结束时对Bitmap的recycle做准备
                    AddRecycleMaskImageView(dynamicOneImageViewHodler.mPicMaskIView);
                    view.setTag(dynamicOneImageViewHodler);

                    break;
                case 2:// item_dynamic_multi_pic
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
                    dynamicMultiImageViewHodler.to_comments_btn = (Button) view
                            .findViewById(R.id.to_comments_btn);
                    dynamicMultiImageViewHodler.to_praise_txt = (TextView) view
                            .findViewById(R.id.praise_btn_new);
                    dynamicMultiImageViewHodler.to_comments_txt = (TextView) view
                            .findViewById(R.id.comments_btn_new);
                    // Expects the grid to hold MaskImageView children at indexes 0 to 8; each is
                    // registered so that onDestroy's RecycleMaskImageView(true) call can reach it.
                    for (int i = 0; i < 9; i++) {
                        MaskImageView mPicMaskIView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout
                                .getChildAt(i);

                        // 添加至RecycleSet,为生命周期结束时对Bitmap的recycle做准备
                        AddRecycleMaskImageView(mPicMaskIView);
                    }
                    view.setTag(dynamicMultiImageViewHodler);
                    break;
                }
            } else {
                // ListView offers only a recycled view of the same type as the position, so the
                // tag holds a holder created for that type.
                switch (type) {
                case 0:
                    dynamicSignleTextViewHodler = (DynamicSignleTextViewHodler) view
                            .getTag();
                    break;
                case 1:
                    dynamicMultiImageViewHodler = (DynamicMultiImageViewHodler) view
                            .getTag();
                    break;
                case 2:
                    dynamicMultiImageViewHodler = (DynamicMultiImageViewHodler) view
                            .getTag();
                    break;
                }
            }

            // Each holder type is read here through its DynamicBaseViewHolder fields, so the
            // shared binding does not depend on the layout.
            DynamicBaseViewHolder baseViewHolder = (DynamicBaseViewHolder) view
                    .getTag();
            if (baseViewHolder != null) {
                baseViewHolder.send_nick_tv.setText(dy.nickname.trim());
                if (!TextUtils.isEmpty(dy.content)) {
                    baseViewHolder.send_head_tv.setVisibility(View.VISIBLE);
                    // Drops blank lines and ends each kept line with a newline; for example,
                    // "a\n\nb" becomes "a\nb\n". This rebuilt text is used only for posts whose
                    // type is not 2.
                    String[] str = dy.content.split("\n");
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length; i++) {
                        if (str[i] == "\n" || str[i].isEmpty()) { 
                                continue;
                        } 
                        sb.append(str[i] + "\n");
                    }
                    // Link posts (type 2) keep their text, but the "[url]" marker is replaced with
                    // "#" plus the title from the JSON in urlContent, whose url field becomes
                    // web_url. For example, "see [url] now" gives x = 4, startTv "see " and endTv
                    // " now".
                    if(dy.type == 2) {
                        int x = dy.content.indexOf("[url]");
                        if(x >0){
                            startTv = dy.content.substring(0, x);
                        } else {
                            startTv = "";
                        }
                        if(x + 5 < dy.content.length()){
                            endTv = dy.content.substring(x + 5,dy.content.length());
                        } else {
                            endTv = "";
                        }
                        JSONObject object = null;
                        try {
                            object = new JSONObject(dy.urlContent);
                            centerTv = "#" + object.getString("title");
                            web_url = object.getString("url");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // dy.content is rewritten on the entity itself, here and in the next
                        // lines, so each later bind of the same post starts from already-processed
                        // text.
                        dy.content = dy.content.replace("[url]", centerTv);
                    } else {
                        dy.content = sb.toString().replace("[,]", "");
                    }
                    dy.content = Utils.StringFilter(dy.content);
                    if(dy.type == 2){
                        baseViewHolder.send_head_tv.setText(ExpressionUtil
                                .getExpressionString(getActivity(), dy.content));
                        // Makes the "#title" text clickable; getLinks matches it literally and
                        // opens web_url.
                        LinkBuilder.on(baseViewHolder.send_head_tv)
                            .addLinks(getLinks(centerTv,web_url))
                            .build();
                    } else {
                        baseViewHolder.send_head_tv.setText(ExpressionUtil
                                .getExpressionString(getActivity(), dy.content));
                    }
                    
                    // A long press on the text offers a single copy item, which puts the
                    // emoji-rendered content on the clipboard. The press also closes the reply bar
                    // and records the post through message 8, and returning true stops a normal
                    // click from following.
                    baseViewHolder.send_head_tv
                            .setOnLongClickListener(new OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    String[] charSequences = { "复制" };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            context);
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
                                                                    getActivity(),
                                                                    dy.content));
                                                    dialog.dismiss();
                                                }

                                            }).show();
                                    Utils.hideSoftKeyboard(editText);
                                    dynamic_pop_reply.setVisibility(View.GONE);
                                    Message message = handler.obtainMessage();
                                    message.what = 8;
                                    message.obj = dy;
                                    handler.sendMessage(message);
                                    return true;
                                }
                            });
                } else {
                    baseViewHolder.send_head_tv.setVisibility(View.GONE);
                }

                // 判断赞和评论布局是否显示及是否显示分隔线
                if ((dy.reply_list != null && dy.reply_list.size() > 0)
                        || (dy.like_list != null && dy.like_list.size() > 0)) {
                    // The shaded area shows when there are likes or replies, and the divider only
                    // when there are both; for example, two likes and no replies show the area
                    // without the divider and hide the reply layout.
                    baseViewHolder.bg_reply_content_layout
                            .setVisibility(View.VISIBLE);
                } else {
                    baseViewHolder.bg_reply_content_layout
                            .setVisibility(View.GONE);
                }
                if (dy.reply_list != null && dy.reply_list.size() > 0
                        && dy.like_list != null && dy.like_list.size() > 0) {
                    baseViewHolder.view_like_reply.setVisibility(View.VISIBLE);
                } else {
                    baseViewHolder.view_like_reply.setVisibility(View.GONE);
                }

                if (dy.reply_list != null && dy.reply_list.size() > 0) {
                    baseViewHolder.mReplyLLayout.setVisibility(View.VISIBLE);
                    baseViewHolder.mReplyLLayout.removeAllViews();// 防止被复用之前添加的评论
                } else {
                    baseViewHolder.mReplyLLayout.setVisibility(View.GONE);
                }
				baseViewHolder.send_photo_iv
						.SetUrl(APIConfiguration.getAvatarUrlNormal(dy.custid,
								1));
                baseViewHolder.send_nick_tv
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);
                                // Posts whose custid is "10000" open SmallHelperActivity instead
                                // of the personal post list; the avatar below follows the same
                                // rule.
                                if (dy.custid.equals("10000")) {
                                    Intent intent = new Intent(getActivity(),SmallHelperActivity.class);
                                    intent.putExtra("cust_id", dy.custid);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(),
                                            PersonalDynamicActivity.class);
                                    intent.putExtra("cust_id", dy.custid);
                                    startActivity(intent);
                                }

                            }
                        });
                baseViewHolder.send_photo_iv
                        .setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);
                                if (dy.custid.equals("10000")) {
                                    Intent intent = new Intent(getActivity(),SmallHelperActivity.class);
                                    intent.putExtra("cust_id", dy.custid);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(getActivity(),
                                            PersonalDynamicActivity.class);
                                    intent.putExtra("cust_id", dy.custid);
                                    startActivity(intent);
                                }
                            }
                        });
                // Delete asks for confirmation, then reads the position from the button's tag at
                // that moment (the tag is set on every bind) instead of using this bind's
                // position, so it follows the row as it is now.
                baseViewHolder.del_tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        MyDialog.Builder alertDialog = new MyDialog.Builder(
                                getActivity());
                        alertDialog.setTitle(R.string.dialog_title);
                        alertDialog
                                .setMessage(getResources().getString(
                                        R.string.delete_tv_dialog));
                        alertDialog.setPositiveButton(R.string.sure,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doDynamicPos = (Integer) v.getTag();
                                        delDynamic(doDynamicPos);
                                    }
                                });
                        alertDialog.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.create().show();
                    }
                });
            }
            // Shows the relative time from getInterval; the delete button is visible only on the
            // current user's own posts.
            baseViewHolder.send_time_tv.setText(DynamicFragment
                    .getInterval(dy.createtime));
            if (dy.custid.equals(QYXApplication.getCustId())) {
                baseViewHolder.del_tv.setVisibility(View.VISIBLE);
            } else {
                baseViewHolder.del_tv.setVisibility(View.GONE);
            }
            baseViewHolder.del_tv.setTag(position);
            // Redraws the like names for this post on every bind.
            mReplyHandler.setPraiseView(dy.like_list, baseViewHolder.praise_ll, baseViewHolder.praise_tv);
            if (dy.reply_list != null) {
                // Rebuilds one view per reply, and j is handed back as the index to delete. Status
                // 0 deletes the user's own reply; any other status stores the clicked reply's
                // layout, author and post and opens the reply bar.
                for (int j = 0; j < dy.reply_list.size(); j++) {
                    View tv1 = mReplyHandler.getReplyTextView(
                            position, editText, dy.reply_list.get(j), j,
                            baseViewHolder.mReplyLLayout,
                            new DynamicReplyHandler.ITextLinkListener() {
                                @Override
                                public void onTextLink(int mPosition,int mStatus, String mCustId, String mPCustId, int mDeleteReplyIndx, LinearLayout mDy_comments_view) {
                                    if (mStatus == 0) {
                                        delMyReply(mCustId, position,mDeleteReplyIndx);
                                    } else {
                                        replyLayout = mDy_comments_view;
                                        is_restore = true;
                                        source_cust_id = mPCustId;
                                        dynamic = adapter.getItem(position);
                                        doDynamicPos = mPosition;
                                        showPop();
                                    }
                                }
                            });
                    baseViewHolder.mReplyLLayout.addView(tv1);
                }
            }
            // Saved so that the recycler listener, praiseDynamic, replyDynamicPrepare and
            // initPopReplyWin can find this row's adapter position through the holder.
            baseViewHolder.position = position;
            // The action views carry the holder as their tag because praiseDynamic and
            // replyDynamicPrepare read it back through v.getTag().
            baseViewHolder.to_praise_txt.setTag(baseViewHolder);
            baseViewHolder.to_comments_txt.setTag(baseViewHolder);
            // The praise icon shows the selected state when any like_list entry carries the
            // current user's id.
            boolean isPraise = false;
            if (dy.like_list != null) {
                for (Praise p : dy.like_list) {
                    if (p.custid.equals(QYXApplication.getCustId())) {
                        isPraise = true;
                    }
                }
            }
            if (isPraise) {
                baseViewHolder.to_praise_txt.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.img_praise_selected, 0, 0, 0);
            } else {
                baseViewHolder.to_praise_txt.setCompoundDrawablesWithIntrinsicBounds(
                                        R.drawable.img_praise_normal, 0, 0, 0);
            }
            baseViewHolder.to_praise_txt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Utils.hideSoftKeyboard(editText);
                    dynamic_pop_reply.setVisibility(View.GONE);
                    // Taps are ignored while a praise request is running. The choice between like
                    // (1) and unlike (0) is recomputed from like_list at tap time, not taken from
                    // the icon.
                    if (!is_praising) {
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
                    // Clears any earlier reply-to state so this opens a plain comment on the post,
                    // then records the target and opens the bar.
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
                    // Opens the small like/comment popup next to this button.
                    initPopReplyWin(v);
                }
            });

            switch (type) {
                case 0:
                    // A link post in the text layout shows a card. The JSON in urlContent supplies
                    // the picture URL, which ImageDownloadTask loads with the screen size, plus
                    // the title and description.
                    if (dy.type == 2) {
                        dynamicSignleTextViewHodler.web_click
                                .setVisibility(View.VISIBLE);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(
                                    dy.urlContent);
                            String pic_url = object.getString("pic");
                            ImageDownloadTask imgtask = new ImageDownloadTask();
                            DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager()
                                    .getDefaultDisplay().getMetrics(dm);
                            imgtask.setDisplayWidth(dm.widthPixels);
                            imgtask.setDisplayHeight(dm.heightPixels);
                            imgtask.execute(pic_url,
                                    dynamicSignleTextViewHodler.link_image);
                            dynamicSignleTextViewHodler.web_card_title
                                    .setText(object.getString("title"));
                            dynamicSignleTextViewHodler.web_card_desc
                                    .setText(object.getString("desc"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        dynamicSignleTextViewHodler.web_click
                                .setVisibility(View.GONE);
                    }
                    // The card's click handler reparses urlContent of the post at position when
                    // tapped, so it opens that post's url.
                    dynamicSignleTextViewHodler.web_click
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    JSONObject object = null;
                                    try {
                                        object = new JSONObject(
                                                _dynamics.get(position)
                                                        .urlContent);
                                        openLink(object.getString("url"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    // 显示广告
                    if (dy.custid.equals("10000")) {
                        // For posts whose custid is "10000" the ad views are shown and the picture
                        // at dy.pic is loaded through Volley; both the picture and the details
                        // text open WebViewActivity with dy.url.
                        dynamicSignleTextViewHodler.guanggao.setVisibility(View.VISIBLE);
                        // The ImageCache returns null and stores nothing, so each bind of this row
                        // requests dy.pic again through the shared RequestQueue.
                        if (mAdQueue == null) {
                            mAdQueue = Volley.newRequestQueue(context);
                        }
                        RequestQueue mQueue = mAdQueue;
                        
                        ImageLoader imageLoader = new ImageLoader(mQueue, new ImageLoader.ImageCache() {
                            
                            @Override
                            public Bitmap getBitmap(String url) {
                                return null;
                            }
                            
                            @Override
                            public void putBitmap(String url, Bitmap bitmap) {
                                
                            }
                        });
                        // Passing 0 for both the default and the error image makes Volley leave
                        // the view's current image in place while loading and on failure.
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(dynamicSignleTextViewHodler.pic_one_iv, 0, 0); 
                        imageLoader.get(dy.pic, listener); 
                        dynamicSignleTextViewHodler.chakanxiangqing.setVisibility(View.VISIBLE);
                        dynamicSignleTextViewHodler.pic_one_iv.setVisibility(View.VISIBLE);
                        dynamicSignleTextViewHodler.pic_one_iv.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", dy.url);
                                startActivity(intent);
                            }
                        });
                        
                        dynamicSignleTextViewHodler.chakanxiangqing.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                intent.putExtra("url", dy.url);
                                startActivity(intent);
                            }
                        });
                    } else {
                        // Other posts hide all three ad views, which matters for rows reused from
                        // an ad row.
                        dynamicSignleTextViewHodler.guanggao.setVisibility(View.GONE);
                        dynamicSignleTextViewHodler.pic_one_iv.setVisibility(View.GONE);
                        dynamicSignleTextViewHodler.chakanxiangqing.setVisibility(View.GONE);
                    }
                    
                    break;
                case 1:
                    // Loads the first file's full-size picture through the recyclable URL setter.
                    dynamicOneImageViewHodler.mPicMaskIView
                            .SetRecyclableUrl(APIConfiguration
                                    .getFileDownloadPath(
                                            dy.files.get(0).fileid,
                                            dy.files.get(0).filehash), true);
                    dynamicOneImageViewHodler.mPicMaskIView
                            .setAdjustViewBounds(true);

                    // A tap opens the viewer with one PictureData whose number and large path, and
                    // the bundle's content and only_msg_no, are all that same full-size URL.
                    dynamicOneImageViewHodler.mPicMaskIView
                            .setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    Utils.hideSoftKeyboard(editText);
                                    dynamic_pop_reply.setVisibility(View.GONE);
                                    Intent show = new Intent(getActivity(),
                                            ShowPictureActivityN.class);
                                    List<PictureData> msgStrs = new ArrayList<PictureData>();
                                    PictureData pictureData = new PictureData();
                                    pictureData
                                            .setMsg_no(APIConfiguration.getFileDownloadPath(
                                                    dy.files.get(0).fileid,
                                                    dy.files.get(0).filehash));
                                    pictureData
                                            .setBigpath(APIConfiguration.getFileDownloadPath(
                                                    dy.files.get(0).fileid,
                                                    dy.files.get(0).filehash));
                                    msgStrs.add(pictureData);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("msgStrs",
                                            (Serializable) msgStrs);
                                    bundle.putString(
                                            "content",
                                            APIConfiguration.getFileDownloadPath(
                                                    dy.files.get(0).fileid,
                                                    dy.files.get(0).filehash));
                                    bundle.putString("only_msg_no",
                                            APIConfiguration.getFileDownloadPath(
                                                    dy.files.get(0).fileid,
                                                    dy.files.get(0).filehash));
                                    show.putExtras(bundle);
                                    startActivity(show);
                                }
                            });

                    // A long press only closes the keyboard and the reply bar; returning true
                    // keeps it from also firing the click.
                    dynamicOneImageViewHodler.mPicMaskIView
                            .setOnLongClickListener(new OnLongClickListener() {

                                @Override
                                public boolean onLongClick(View v) {
                                    Utils.hideSoftKeyboard(editText);
                                    dynamic_pop_reply.setVisibility(View.GONE);

                                    return true;
                                }
                            });
                    break;
                case 2:
                    // Every grid cell is hidden first, so a reused row does not keep visible cells
                    // from a post with more pictures.
                    int pic_layout_count = dynamicMultiImageViewHodler.mPicGLayout
                            .getChildCount();
                    for (int i = 0; i < pic_layout_count; i++) {
                        ImageView iv = (ImageView) dynamicMultiImageViewHodler.mPicGLayout
                                .getChildAt(i);
                        if (iv != null) {
                            iv.setVisibility(View.GONE);
                        }
                    }
                    dynamicMultiImageViewHodler.mPicGLayout
                            .setVisibility(View.VISIBLE);

                    // Shows at most nine cells, using the small-image URL; four files show cells 0
                    // to 3, and twelve show cells 0 to 8 while the other three are not shown. Type
                    // 2 guarantees that files is non-null and has at least one entry.
                    for (int i = 0; i < dy.files.size(); i++) {// list是数据源
                        if(i>8){
                            break;
                        }
                        final int pos = i;
                        String img = APIConfiguration.getFileSmallDownloadPath(
                                dy.files.get(i).fileid, dy.files.get(i).filehash);
                        MaskImageView mPicMaskIView = (MaskImageView) dynamicMultiImageViewHodler.mPicGLayout
                                .getChildAt(i);
                        mPicMaskIView.setVisibility(View.VISIBLE);
                        mPicMaskIView.SetRecyclableUrl(img, true);
                        // A tap sends message 7 with the whole files list and this cell's index,
                        // so the viewer can page through every full-size image, starting at this
                        // one.
                        mPicMaskIView.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                // 点击大图
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);
                                Message message = handler.obtainMessage();
                                message.what = 7;
                                message.arg2 = pos;
                                message.obj = dy.files;
                                handler.sendMessage(message);
                            }
                        });
                        // A long press records the post and the cell index through message 9 and
                        // consumes the event.
                        mPicMaskIView.setOnLongClickListener(new OnLongClickListener() {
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
                    break;
            }

            return view;
        }
        
        //创建自定义link
        private List<Link> getLinks(String centerTv,final String web_url) {
            // Builds the single clickable link for a link post. Pattern.quote makes characters
            // such as '#' or '(' in the title match literally, and a click opens web_url, which is
            // captured as a final parameter.
            List<Link> links = new ArrayList<>();
            Link link = new Link(Pattern.compile(Pattern.quote(centerTv)));
            link.setTextColor(Color.parseColor("#517eaf"));
            link.setHighlightAlpha(.8f);
            link.setUnderlined(false);
            link.setOnClickListener(new Link.OnClickListener() {
                @Override public void onClick(String clickedText) {
                    openLink(web_url);
                }
            });
            links.add(link);
            return links;
        }
        
        /**
         * Starts WebViewActivity from the host activity, with the address in the "url" extra.
         */
        private void openLink(String link){
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", link);
            getActivity().startActivity(intent);
        }

    }

    /**
     * Like-name views of the row last acted on, captured by praiseDynamic, replyDynamicPrepare and
     * initPopReplyWin for the redraw after a praise request.
     */
    private LinearLayout praiseLin;
    private TextView praiseTv;
    /**
     * Root view kept across onCreateView calls; null until the first inflation.
     */
    private View view;
    /**
     * Volley queue for ad pictures, created on the first ad row and stopped and cleared in
     * onDestroy.
     */
    private RequestQueue mAdQueue;

    /**
     * Records the target post as replyDynamicPrepare does, then shows the like/comment popup to
     * the left of the tapped button. The popup and its two listeners are built only once. The
     * listeners read the shared dynamic field at click time, so they act on the post that opened
     * the popup most recently.
     */
    private void initPopReplyWin(View v) {
        doHolder = (DynamicBaseViewHolder) v.getTag();
        int position = doHolder.position;
        praiseLin = doHolder.praise_ll;
        praiseTv = doHolder.praise_tv;
        dynamic = adapter.getItem(position);
        replyLayout = doHolder.mReplyLLayout;
        doDynamicPos = position;
        if (popReply == null) {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.layout_dynamic_reply_pop, null);
            Button praise_btn = (Button) view.findViewById(R.id.praise_btn);
            Button comments_btn = (Button) view
                    .findViewById(R.id.comments_btn);

            int width = QyxWeightDensityUtils.dp2px(getActivity(), 200);
            int height = QyxWeightDensityUtils.dp2px(getActivity(), 35);

            // 200 by 35 dp converted to pixels. The popup is not focusable, and the background
            // drawable together with setOutsideTouchable lets a touch outside dismiss it.
            popReply = new PopupWindow(view, width, height, false);
            popReply.setAnimationStyle(R.style.popwin_anim_style);
            popReply.setBackgroundDrawable(new BitmapDrawable());
            popReply.setOutsideTouchable(true);

            // Chooses like or unlike from whether the current user appears in like_list; v is this
            // button, whose tag is set to the current holder below before each showing.
            praise_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isPraise = false;
                    if (dynamic.like_list != null) {
                        for (Praise p : dynamic.like_list) {
                            if (p.custid
                                    .equals(QYXApplication.getCustId())) {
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

            // Resets the reply-to state and opens the reply bar for the post recorded when the
            // popup was opened.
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
        Button praise_btn = (Button) view.findViewById(R.id.praise_btn);
        // praiseDynamic reads the holder back from this button's tag, so the tag is refreshed on
        // every showing.
        praise_btn.setTag(doHolder);

        boolean isPraise = false;
        if (dynamic.like_list != null) {
            for (Praise p : dynamic.like_list) {
                if (p.custid.equals(QYXApplication.getCustId())) {
                    isPraise = true;
                }
            }
        }
        // The button reads cancel when the user has already liked the post, and praise otherwise.
        if (isPraise) {
            praise_btn.setText(getResources().getString(R.string.cancel));
        } else {
            praise_btn.setText(getResources().getString(R.string.praise));
        }
        popReply.update();
        // x is the button's left edge minus the popup width, so the popup ends where the button
        // begins; a button at x = 900 px with a 200 dp popup at density 3 (600 px) puts the popup
        // at x = 300.
        popReply.showAtLocation(v, Gravity.NO_GRAVITY,
                location[0] - popReply.getWidth(), location[1]);
    }

    private PopupWindow popReply;// 点击评论弹出层

    /**
     * Releases what this fragment acquired: the images registered with the adapter, the broadcast
     * receiver and the ad request queue.
     */
    @Override
    public void onDestroy() {
        if (adapter != null) {
            adapter.RecycleMaskImageView(true);
        }
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        if (mAdQueue != null) {
            mAdQueue.stop();
            mAdQueue = null;
        }
        super.onDestroy();
    }

    /** 更新未读动态条目是否显示 */
    public class updatemsgcountBroadcastReceiver extends BroadcastReceiver {
        /**
         * An unread-count broadcast refreshes the header strip; a friend-name broadcast calls
         * getDynamic with page as it currently stands.
         */
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equals(
                    BroadcastAction.DISCOVER_UNREAD_COUNT_ACTION)) {
                showNotReadDynamicLayout();

            } else if (arg1.getAction().equals(
                    BroadcastAction.ACTION_REFRESH_FRIEND_NAME)) {
                getDynamic();
            }
        }
    }

    /**
     * Stops both the pull-to-refresh header animation and the load-more footer animation; every
     * getDynamic callback calls this first.
     */
    private void onLoad() {
        pullToXListView.stopRefresh();
        pullToXListView.stopLoadMore();
    }

    /**
     * Resets paging, so handler case 5 replaces the list instead of appending to it.
     */
    @Override
    public void onRefresh() {
        page = 1;
        getDynamic();
    }

    /**
     * Ignored while an earlier load-more request is still running.
     */
    @Override
    public void onLoadMore() {
        if (is_load_more == 0) {
            is_load_more = 1;
            getDynamic();
        }
    }

    /**
     * Reads the unread count from config. A positive count selects the tall header and shows the
     * strip with the count and the avatar of the stored customer id; zero or less selects the
     * short header and hides the strip. The height is written into the shared params object and
     * takes effect when the header is next laid out.
     */
    private void showNotReadDynamicLayout() {
        int count = QYXApplication.config.getDynamicUnreadMsgCount();
        
        if (count > 0) {//有未读动态
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.header_height_all);
            not_read_messages_layout.setVisibility(View.VISIBLE);
            bottom_view.setVisibility(View.VISIBLE);
            // MessageFormat puts the count into the unread_msg_tip pattern and formats it with the
            // locale's grouping, so 1234 may read as 1,234.
            notReadMessageNoticeTv.setText(MessageFormat.format(
                    getResources().getString(R.string.unread_msg_tip), QYXApplication.config
                            .getDynamicUnreadMsgCount()));
			last_dynamic_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(QYXApplication.config.getDynamicUnreadMsgCustId(), 1));
        } else {
            params.height = getResources().getDimensionPixelSize(
                    R.dimen.header_height);
            not_read_messages_layout.setVisibility(View.GONE);
            bottom_view.setVisibility(View.GONE);
        }
    }

    /**
     * 获取preview的高度，方法中不设置text的margin left right等属性
     * 
     * @param startTv
     *            待设置的文本
     * @param textSize
     *            字体大小
     * @param width 预览TextView的宽度
     * @return preview高度
     */
    private int measureTextViewHeight(String startTv, int textSize, int width) {
        // Measures how tall a detached TextView would be for the given text, pixel text size and
        // maximum width. The width spec is AT_MOST width, so lines wrap within it, and the height
        // spec is UNSPECIFIED, so the text takes as many lines as it needs.
        TextView tvPreview = new TextView(getActivity());
        tvPreview.setText(startTv);
        tvPreview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                MeasureSpec.AT_MOST);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED);
        tvPreview.measure(widthMeasureSpec, heightMeasureSpec);
        return tvPreview.getMeasuredHeight();

    }
}
