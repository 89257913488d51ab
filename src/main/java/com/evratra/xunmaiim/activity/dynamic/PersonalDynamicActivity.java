/*
 * Shows one user's feed of posts under a profile header and lets the viewer like, reply to, delete
 * and tip posts, and, on their own page, change the header background. Network callbacks pass
 * results to a Handler by message code, and the Handler updates the inner list adapter. A row
 * click first copies the tapped row's holder, position and post into shared fields, and later
 * steps such as sending a reply read those fields, so a row must be chosen before they run. Once a
 * page-one result is shown, the adapter and the dynamics field refer to the same list. A
 * background change goes from camera or gallery to cropping, then compression, then upload.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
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
import com.quavivia.android.http.common.TextUtil;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.listener.OnUploadFileListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.quavivia.android.http.net.HttpUploadFileAsyncTask;
import com.pelvalor.android.utilities.FileUtils;
import com.pelvalor.android.utilities.Utils;
import com.pelvalor.android.weight.choosemorepic.PhotoItem;
import com.pelvalor.android.weight.edittext.Emoji;
import com.pelvalor.android.weight.edittext.ExpressionUtil;
import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.ImageDownloadTask;
import com.evratra.xunmaiim.activity.WebViewActivity;
import com.evratra.xunmaiim.activity.contacts.UserDetailActivity;
import com.evratra.xunmaiim.activity.dynamic.data.RewardData;
import com.evratra.xunmaiim.activity.personl.ClipImageActivity;
import com.evratra.xunmaiim.activity.personl.CommonPagerAdapter;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.photo.TakePhotoActivity;
import com.evratra.xunmaiim.activity.redenvelopes.RedUtils;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.adapter.emoji.EmojiAdapter;
import com.evratra.xunmaiim.callback.DynamicRewardCallBack;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.choosemorepic.PhotoActivity;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.ImageSize;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.contacts.GetUserDetailInvokeItem;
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
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDynamicActivity extends Activity implements OnClickListener, IXListViewListener {
    /**
     * Request codes checked in onActivityResult alongside the 110 to 112 codes below. Only the
     * take-photo, pick-image and crop codes are started from the code in this class.
     */
    private static final int PIC = 0;
    private static final int PAIS = 1;
    private static final int SEND_DYNAMIC = 2;
    /**
     * Holder of the row last tapped for a like, reply or tip. Its position, like row and reply
     * container are copied into the shared fields below.
     */
    private DynamicAdapterViewHolder.DynamicBaseViewHolder doHolder;
    /**
     * dynamic_pop_reply is the reply input bar at the bottom of the screen. loading is the spinner
     * that onCreate shows and message 6 hides.
     */
    private View dynamic_pop_reply, loading;
    /**
     * bg_dynamic_iv is the background picture in the list header. Tapping it opens the change
     * dialog, but only on the user's own page.
     */
    private ImageView pic_switch_btn, bg_dynamic_iv;
    /**
     * Created when the activity is built, so messages posted from network callbacks run here on
     * the thread that built it. Message codes: 1 removes a deleted post at arg1, 3 uploads the new
     * background, 4 appends a reply, 5 shows a loaded page, 6 hides the spinner, 7 opens the
     * picture viewer, and 8 and 9 remember a long-pressed post.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:// 删除动态
                    QYXApplication.showToast(getResources().getString(R.string.delete_success));
                    // arg1 is the adapter position that delDynamic was given. The row is removed
                    // from the adapter's list, which is also the dynamics list once page one has
                    // been shown.
                    adapter.delData(msg.arg1);
                    break;
                case 3:// 更换相册背景
                    // picPath must already hold the file to send. Every path that posts code 3
                    // sets it first.
                    alterAlbumBg();
                    break;
                case 4:
                    QYXApplication.showToast(getResources().getString(R.string.reply_success));
                    replyLayout.removeAllViews();
                    // replyPos is fixed here because the listener built below runs later, when
                    // doDynamicPos may point at another row.
                    final int replyPos = doDynamicPos;
                    // Reply list of the post being answered. If the post had no replies, a new
                    // list is created and stored on the entity so that the entity keeps the new
                    // reply.
                    ArrayList<Reply> add_reply_list = adapter.getItem(replyPos).reply_list;
                    if (add_reply_list == null) {
                        add_reply_list = new ArrayList<Reply>();
                        adapter.getItem(replyPos).reply_list = add_reply_list;
                    }
                    Reply r = (Reply) msg.obj;
                    // The new reply goes to the end of the list. The whole container is then
                    // rebuilt from the list, so each row gets its own index for a later delete.
                    add_reply_list.add(r);
                    replyLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < add_reply_list.size(); i++) {
                        View replyText = mReplyHandler.getReplyTextView(doDynamicPos, editText, add_reply_list.get(i), i,
                                replyLayout, new DynamicReplyHandler.ITextLinkListener() {

                                    @Override
                                    public void onTextLink(int dyPos, int status, String custId, String pCustId, int deleteReplyIndx,
                                                           LinearLayout linearLayout) {

                                        // Status 0 from a reply row means delete that reply;
                                        // custId then carries the id passed to delMyReply. Any
                                        // other status means reply to that reply's author:
                                        // is_restore and source_cust_id are set so that the send
                                        // button targets pCustId.
                                        if (status == 0) {
                                            delMyReply(custId, replyPos, deleteReplyIndx);
                                        } else {
                                            replyLayout = linearLayout;
                                            is_restore = true;
                                            source_cust_id = pCustId;
                                            dynamic = adapter.getItem(replyPos);
                                            doDynamicPos = dyPos;
                                            showPop();
                                        }
                                    }
                                });
                        replyLayout.addView(replyText);
                    }
                    break;
                case 5:
                    // Page one replaces the list and later pages append to it. For page one,
                    // getDynamic has already stored the result in dynamics, so setData makes the
                    // adapter share that same list.
                    if (page == 1) {
                        if (adapter != null) {
                            adapter.setData(dynamics);
                        } else {
                            // Reached only when no adapter exists yet. It builds one over the
                            // current dynamics list.
                            initData();
                        }
                        // Jumps back to the top after a refresh and re-enables load-more, which an
                        // earlier empty page may have turned off.
                        mListView.setSelection(0);
                        mListView.setPullLoadEnable(true);
                    } else {
                        // For later pages, the new items travel in msg.obj. A null or empty page
                        // turns load-more off.
                        ArrayList<DynamicEntity> arraylist = (ArrayList<DynamicEntity>) msg.obj;
                        if (arraylist != null && arraylist.size() > 0) {
                            adapter.addData(arraylist);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                    }
                    break;
                case 6:
                    if (loading != null) {
                        loading.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    // msg.obj is the post's file list and arg2 is the index of the tapped grid
                    // slot. Each file becomes one PictureData whose msg_no is its index as text,
                    // so "only_msg_no" below picks the tapped picture. Example: tapping the third
                    // of four pictures sends arg2 2, and the viewer is told msg_no "2".
                    ArrayList<FileMessage> imgs = (ArrayList<FileMessage>) msg.obj;
                    handle_position = msg.arg2;
                    List<PictureData> msgStrs = new ArrayList<PictureData>();
                    for (int i = 0; i < imgs.size(); i++) {
                        PictureData pictureData = new PictureData();
                        String url = APIConfiguration.getFileDownloadPath(imgs.get(i).fileid, imgs.get(i).filehash);
                        pictureData.setMsg_no(String.valueOf(i));
                        pictureData.setBigpath(url);
                        msgStrs.add(pictureData);
                    }

                    // The viewer receives the full picture list, the tapped picture's URL as
                    // "content" and its index as "only_msg_no".
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgStrs", (Serializable) msgStrs);
                    bundle.putString("content", APIConfiguration.getFileDownloadPath(imgs.get(handle_position).fileid,
                            imgs.get(handle_position).filehash));
                    bundle.putString("only_msg_no", String.valueOf(handle_position));
                    Intent show = new Intent(PersonalDynamicActivity.this, ShowPictureActivityN.class);
                    show.putExtras(bundle);
                    startActivity(show);
                    break;
                case 8:// 获取文字
                    // A long press on post text only stores the post in handle_dy. No other action
                    // follows in this handler.
                    handle_dy = (DynamicEntity) msg.obj;
                    break;
                case 9:// 获取图片
                    // A long press on a grid picture stores the post and the picture's index.
                    handle_dy = (DynamicEntity) msg.obj;
                    handle_position = msg.arg2;
                    break;
                default:
                    break;
            }
        };
    };
    /**
     * Factory for the row holder classes. The holders are inner classes, so they are created
     * through this instance.
     */
    private DynamicAdapterViewHolder mDynamicAdapterViewHolder = new DynamicAdapterViewHolder();
    /**
     * Builds reply rows and the text of the like row. It is created in initView because it needs
     * this activity.
     */
    private DynamicReplyHandler mReplyHandler = null;
    /**
     * Makes the server calls for listing, liking, replying, deleting and querying tips. Each call
     * reports back through a callback.
     */
    private DynamicHandle mDynamicHandle = new DynamicHandle();
    /**
     * Posts on the shown user's feed. After a page-one result it is the same list object the
     * adapter shows, so changes made through it, such as an added tip, reach the rows.
     */
    private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
    private DynamicListAdapter adapter;
    private XListView mListView;
    /**
     * Number of the page last requested. onRefresh sets it to 1, onLoadMore adds 1, and a failed
     * request above page 1 takes it back.
     */
    private int page = 1;
    /**
     * True while the emoji panel is shown in place of the keyboard. pic_switch_btn flips it.
     */
    private boolean select_emojis = false;
    private EmojiAdapter emojiAdapter;
    private ViewPager emojiPager;
    private LinearLayout indexGroup, linearLayout1;
    private LinearLayout emojis;
    private EditText editText;
    /**
     * Supplies the album directory where compressed background images are written.
     */
    protected FileUtils fileUtils = new FileUtils("QuaviVia");
    /**
     * Id of the user whose page this is, read from the "cust_id" extra. Several places call equals
     * on it, so the extra must be present. Comparing it with the logged-in id decides which
     * owner-only controls appear.
     */
    private String cust_id;
    /**
     * Post chosen by the last row action. The like, reply and tip callbacks act on it.
     */
    private DynamicEntity dynamic;// 当前操作的动态
    /**
     * Adapter position of that post. showPop scrolls to it, and the reply message adds the new
     * reply at this position.
     */
    private int doDynamicPos = 0;

    // 弹出框参数
    private LinearLayout praiseLin, replyLayout, reward_ll;
    private TextView praiseTv;
    private PopupWindow popReply;

    private int selectionStart;
    private int selectionEnd;
    /**
     * Picture index taken from messages 7 and 9.
     */
    private int handle_position;
    private DynamicEntity handle_dy;
    /**
     * True when the next send answers a person inside a post rather than the post itself. The send
     * button clears it after use.
     */
    private boolean is_restore;
    /**
     * Id of the person being answered, kept as text. Sending parses it with Integer.valueOf. It is
     * reset to "0", the same value that is passed for a plain reply to the post.
     */
    private String source_cust_id;

    // 添加背景拍照
    private String picPath;
    private int max_length = 140;
    private MaskImageView photo_iv;
    private CharSequence temp; // 当前输入的字符
    /**
     * Photos returned by a multi-pick result. The list is replaced on each PIC result.
     */
    private ArrayList<PhotoItem> select_gl_arr = new ArrayList<PhotoItem>();
    private ArrayList<ImageSize> size = new ArrayList<ImageSize>();
    private FlowTagLayout flowlayout_reward;

    private TextView nick_tv, signature_tv;
    /**
     * Request codes for the three steps of changing the background: camera (110), gallery (111)
     * and crop (112).
     */
    private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
    private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
    private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_dynamic);
        QYXApplication.getInstance().addActivity(PersonalDynamicActivity.this);
        // The spinner stays visible until the first list callback posts message 6.
        loading = findViewById(R.id.dynamic_loading);
        loading.setVisibility(View.VISIBLE);
        // cust_id must be read before initView runs, because initView compares it with the
        // logged-in id.
        cust_id = getIntent().getStringExtra("cust_id");
        initView();
        initListener();
        initData();
        // Fetches page 1. Results reach the list through message 5.
        getDynamic();
    }

    /**
     * Builds the title bar, the list header and the reply bar. initGlobalParams must run before
     * the lines that use nick_tv, photo_iv and linearLayout1, because those views live in the
     * header it inflates.
     */
    public Object initView() {
        mReplyHandler = new DynamicReplyHandler(this);
        findViewById(R.id.title_right).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center_text)).setText(R.string.friend_circle_main);
        ((TextView) findViewById(R.id.title_right_text_news)).setText("消息");
        ((ImageView) findViewById(R.id.title_right_text)).setVisibility(View.GONE);
        mListView = (XListView) findViewById(R.id.listview_dynamic);
        mListView.setScrollingCacheEnabled(false);
        mListView.setFastScrollEnabled(false);
        initGlobalParams();
        // On the user's own page, a saved background is shown if one is stored, and the history
        // button is revealed. On another user's page, the history button and the change-background
        // hint are hidden.
        if (cust_id.equals(QYXApplication.getCustId())) {
            if (!TextUtils.isEmpty(QYXApplication.config.getDynamicBg())) {
                linearLayout1.setVisibility(View.GONE);
                // The saved value is a download URL, so download can first try its local cached
                // copy.
                download(QYXApplication.config.getDynamicBg());
            }
            findViewById(R.id.title_right).setVisibility(View.VISIBLE);
            // Both header texts start as the stored user name. getUserSingntrue replaces them when
            // the server answers.
            nick_tv.setText(QYXApplication.config.getUserName());
            signature_tv.setText(QYXApplication.config.getUserName());
        } else {
            findViewById(R.id.title_right).setVisibility(View.GONE);
            findViewById(R.id.update_dynamic_bg_tv).setVisibility(View.GONE);
        }
        // The avatar is loaded from a URL built from cust_id.
        photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
        getUserSingntrue(cust_id);
        // initData runs again here, after the header has been added, and attaches a fresh adapter
        // over dynamics.
        initData();
        initPopView();
        return this;
    }

    /**
     * Shows a background URL in the header and caches it in the file named by GetFileLoadTime. If
     * the cached file exists, it is loaded directly. Otherwise the URL is fetched, shown, and
     * written to that file as PNG at quality 100, so the next call uses the cache. Write errors
     * are only printed.
     */
    private void download(String url) {

        final File file = GetFileLoadTime(url);
        if (file.exists()) {
            Picasso.with(this).load(file).error(R.drawable.bg_dynamic_def)
                    .placeholder(R.drawable.bg_dynamic_def).into(bg_dynamic_iv);
        } else {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    bg_dynamic_iv.setImageBitmap(bitmap);
                    try {
                        FileOutputStream ostream = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
                        ostream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.with(this).load(url).into(target);
            // Picasso holds Target objects by weak reference, so this tag keeps the target alive
            // until the bitmap arrives. Without it the callback could be lost.
            bg_dynamic_iv.setTag(target);
        }
    }

    /**
     * Maps a URL to a cache file under the app's files directory. The string that TextUtil.MD5
     * returns for the URL gives two folder levels from its first four characters, and the file
     * name is that string plus "_time". Example: a string starting "ab12" gives
     * files/ab/12/ab12…_time. Folders are created as needed; the file itself is not created.
     */
    public File GetFileLoadTime(String url) {
        String path = TextUtil.MD5(url);
        // The substrings need a string of at least four characters.
        String dir1 = path.substring(0, 2), dir2 = path.substring(2, 4);
        File file = new File(getFilesDir() + File.separator + dir1 + File.separator + dir2 + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        return new File(getFilesDir() + File.separator + dir1 + File.separator + dir2 + File.separator, path + "_time");
    }

    /**
     * Requests details for the user in the cust_id field and fills the header. The signature comes
     * from the server. The name is the local remark name for that user if one is set, otherwise
     * the server nickname. A failed request, or a nonzero status that carries a message, shows a
     * toast.
     */
    private void getUserSingntrue(String custid) {

        GetUserDetailInvokeItem item = new GetUserDetailInvokeItem(cust_id);
        HttpRequestAsyncTaskQueue
                .getInstance()
                .AddTask(new HttpTextAsyncTask(item).SetRequestType(4),
                        new OnHttpRequestTextListener() {
                            @Override
                            public void OnFail(boolean isCache, String reason) {
                                QYXApplication.showToast(reason);
                            }

                            @Override
                            public void OnProgress(long total_bytes, long downloaded_bytes) {

                            }

                            @Override
                            public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {

                                GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) item)
                                        .getOutput();
                                // Only a result with status 0 and a user object updates the
                                // header.
                                if (result != null && result.user != null && result.status == 0) {
                                    QYXUserEntity user = result.user;
                                    signature_tv.setText(user.signature);
                                    if (!TextUtils.isEmpty(QYXApplication.config.getFriendsRemarkName(cust_id))) {
                                        nick_tv.setText(QYXApplication.config.getFriendsRemarkName(cust_id));
                                    } else {
                                        nick_tv.setText(user.nickname);
                                    }

                                } else if (result != null && !TextUtils.isEmpty(result.msg)) {
                                    QYXApplication.showToast(result.msg);
                                }

                            }
                        });
    }

    /**
     * Inflates the header with the list view as parent but not attached to it, so any layout
     * params it gets are list-view params; a default set is made when there are none. The header
     * height is then forced to the header_height dimension. The header and the title bar are
     * passed to the list view, and the header views used elsewhere are looked up here.
     */
    public void initGlobalParams() {
        View mFlexibleHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_friend_dynamic_head, mListView, false);
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) mFlexibleHeaderView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.height = getResources().getDimensionPixelSize(R.dimen.header_height);
        mFlexibleHeaderView.setLayoutParams(params);

        // Initialize ActoinBar
        View actionBar = findViewById(R.id.top_view123);

        // Must run before addHeaderView, so the list view has both views when the header is added.
        mListView.bindActionBar(actionBar, mFlexibleHeaderView);
        mListView.addHeaderView(mFlexibleHeaderView);
        nick_tv = (TextView) mFlexibleHeaderView.findViewById(R.id.nick_tv);
        signature_tv = (TextView) mFlexibleHeaderView.findViewById(R.id.signature_tv);
        photo_iv = (MaskImageView) mFlexibleHeaderView.findViewById(R.id.dynamic_photo_btn);
        bg_dynamic_iv = (ImageView) mFlexibleHeaderView.findViewById(R.id.bg_dynamic_iv);
        linearLayout1 = (LinearLayout) mFlexibleHeaderView.findViewById(R.id.linearLayout1);
    }

    /**
     * Connects list paging, the back button, avatar and background taps, row recycling and list
     * touches.
     */
    public Object initListener() {
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        findViewById(R.id.back_left).setVisibility(View.VISIBLE);
        findViewById(R.id.back_left).setOnClickListener(this);
        photo_iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Tapping the avatar opens the home page for the logged-in user, or the user
                // detail screen with cust_id for anyone else.
                if (cust_id.equals(QYXApplication.getCustId())) {
                    Intent intent = new Intent(PersonalDynamicActivity.this, MyHomePageNewActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(PersonalDynamicActivity.this, UserDetailActivity.class);
                    intent.putExtra("cust_id", cust_id);
                    startActivity(intent);
                }
            }
        });
        bg_dynamic_iv.setOnClickListener(this);
        // When a row moves to the scrap heap and its holder's position is outside the visible
        // range, its reply rows are removed. getView rebuilds them when the row is bound again.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            public void onMovedToScrapHeap(View view) {
                if (view.getTag() instanceof DynamicAdapterViewHolder.DynamicBaseViewHolder) {
                    DynamicAdapterViewHolder.DynamicBaseViewHolder holder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view.getTag();
                    if (holder != null) {
                        if (holder.position < mListView.getFirstVisiblePosition() || holder.position > mListView.getLastVisiblePosition()) {
                            holder.mReplyLLayout.removeAllViews();
                        }
                    }
                }
            }
        });
        mListView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list closes the keyboard and the reply bar. Returning false
                // leaves scrolling to the list itself.
                hideSoftKeyboard();
                dynamic_pop_reply.setVisibility(View.GONE);
                return false;
            }
        });

        return this;
    }

    /**
     * Creates a new adapter over the current dynamics list and attaches it, replacing any earlier
     * adapter.
     */
    public void initData() {
        adapter = new DynamicListAdapter(this, dynamics);
        mListView.setAdapter(adapter);
    }

    // 删除动态
    public void delDynamic(final int dynamicPosition) {
        // dynamicid must parse as an int. On success, message 1 removes the row at
        // dynamicPosition, passed in arg1.
        mDynamicHandle.deleteDynamic(Integer.parseInt(adapter.getItem(dynamicPosition).dynamicid), new DynamicHandle.IDynamicResult() {

            @Override
            public void onDynamicResult(int status, String msg) {
                // A nonzero status leaves the list unchanged and shows nothing.
                if (status == 0) {
                    handler.sendMessage(handler.obtainMessage(1, dynamicPosition, 0));
                }
            }
        });
    }

    /**
     * Sets up the reply bar: the send button, the emoji pager with its page dots, the
     * emoji/keyboard toggle, and the text listeners.
     */
    private void initPopView() {
        dynamic_pop_reply = findViewById(R.id.dynamic_pop_reply);
        pic_switch_btn = (ImageView) findViewById(R.id.pic_switch_btn);
        editText = (EditText) findViewById(R.id.editText);
        Button send_btn = (Button) findViewById(R.id.send_btn);
        send_btn.setOnClickListener(this);

        emojiPager = (ViewPager) findViewById(R.id.emoji_list);
        indexGroup = (LinearLayout) findViewById(R.id.points_view);
        emojis = (LinearLayout) findViewById(R.id.emojis);
        emojiAdapter = new EmojiAdapter(getBaseContext(), new OnEmojiSelected() {

            @Override
            public void onEmojiSelected(Emoji emoji) {
                // An emoji is inserted as text: its name in brackets plus a space goes in at the
                // cursor, and the cursor moves past it. Example: text "hello" with the cursor at 2
                // and emoji "smile" becomes "he[smile] llo" with the cursor at 10.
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
                // Deletion is handed to the reply handler, which edits editText.
                mReplyHandler.DeleteEmoji(editText, emoji.text);
            }
        });
        emojiPager.setAdapter(emojiAdapter);
        emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // The dots are rebuilt on every page change.
                showIndexMark(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        pic_switch_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the panel closed: switch the icon to a keyboard, hide the keyboard, and
                // open the emoji panel 300 ms later. With the panel open: do the reverse, hiding
                // the panel and showing the keyboard.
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
                // Touching the text while the panel is open switches back to the keyboard.
                // Returning false still lets the field place the cursor.
                if (select_emojis) {
                    pic_switch_btn.performClick();
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest text in temp.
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
     * Opens the reply bar for the post at doDynamicPos and scrolls it into view, counting the
     * header rows. select_emojis is set true first so that the performClick takes its closing
     * branch, which hides the emoji panel and shows the keyboard; the bar therefore opens with the
     * keyboard. Callers must set doDynamicPos and dynamic beforehand.
     */
    public void showPop() {
        select_emojis = true;
        dynamic_pop_reply.setVisibility(View.VISIBLE);
        editText.requestFocus();
        mListView.setSelection(mListView.getHeaderViewsCount() + doDynamicPos);
        if (pic_switch_btn != null) {
            pic_switch_btn.performClick();
        }
    }

    /**
     * Draws one dot per emoji page, rebuilding all of them each time. The page at index uses
     * R.drawable.point and every other page uses R.drawable.point_selected. The margins are raw
     * pixels.
     */
    private void showIndexMark(int index) {
        int max = emojiAdapter.getCount();
        indexGroup.removeAllViews();
        LinearLayout.LayoutParams lp;
        ImageView image;
        for (int i = 0; i < max; i++) {
            image = new ImageView(this);
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            lp.topMargin = 5;
            lp.bottomMargin = 5;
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
        // 隐藏软键盘
        if (editText != null) {
            // Skipped while editText is not yet set.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    private void showSoftKeyboard() {
        // 显示软键盘
        InputMethodManager m = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which hideSoftKeyboard
        // does.
        m.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    // 点赞、取消赞 op = 1 or 0
    public void praiseDynamic(final int op) {
        // Used by the like button in the popup, and acts on the dynamic field set by
        // initPopReplyWin. On success, op 1 puts the current user at the front of like_list,
        // creating the list if needed, and op 0 removes that user's first entry. Rows are then
        // redrawn, and the stored like row is refreshed with setPraiseView. A failure shows a
        // toast.
        mDynamicHandle.praiseDynamic(Integer.parseInt(dynamic.dynamicid), op, new DynamicHandle.IDynamicResult() {
            @Override
            public void onDynamicResult(int status, String msg) {
                if (status == 0) {
                    if (op != 1) {
                        for (int i = 0, size = dynamic.like_list.size(); i < size; i++) {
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
                            dynamic.like_list.add(0, p);
                        }
                        dynamic._praise = 1;
                    }
                    // Sets _praise on the post in dynamics with the same id to op, which is 1 or
                    // 0, then stops at the first match.
                    for (int i = 0, size = dynamics.size(); i < size; i++) {
                        if (dynamic.dynamicid.equals(dynamics.get(i).dynamicid)) {
                            dynamics.get(i)._praise = op;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    setPraiseView(dynamic, praiseLin, praiseTv);
                } else {
                    QYXApplication.showToast(getResources().getString(R.string.zan_failed));
                }
            }
        });
    }

    // 点赞、取消赞
    private boolean is_praising = false;

    /**
     * Like toggle for the like text on a row. v must be that text, whose tag is the row holder set
     * in getView. The row's position, post and like views go into the shared fields, then the
     * request is sent. is_praising, set by the caller, is cleared on every outcome so the next tap
     * is accepted. On success like_list changes as in praiseDynamic(int), and the reply handler
     * redraws the like text.
     */
    public void praiseDynamic(final int op, View v) {
        doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        final int position = doHolder.position;
        praiseLin = doHolder.praise_ll;
        praiseTv = doHolder.praise_tv;
        dynamic = adapter.getItem(position);
        replyLayout = doHolder.mReplyLLayout;
        doDynamicPos = position;

        // With no network no request is made, and the guard is released.
        if (!QYXApplication.is_have_network) {
            is_praising = false;
            QYXApplication.showToast(getResources().getString(R.string.no_network));
        } else {
            mDynamicHandle.praiseDynamic(Integer.parseInt(dynamic.dynamicid), op, new DynamicHandle.IDynamicResult() {
                @Override
                public void onDynamicResult(int status, String msg) {
                    if (status == 0) {
                        if (op != 1) {
                            for (int i = 0, size = dynamic.like_list.size(); i < size; i++) {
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
                                dynamic.like_list.add(0, p);
                            }
                            dynamic._praise = 1;
                        }
                        for (int i = 0, size = dynamics.size(); i < size; i++) {
                            if (dynamic.dynamicid.equals(dynamics.get(i).dynamicid)) {
                                dynamics.get(i)._praise = op;
                                break;
                            }
                        }
                        // Redraws all rows, then redraws the stored like row directly.
                        adapter.notifyDataSetChanged();
                        is_praising = false;
                        mReplyHandler.setPraiseView(dynamic.like_list, praiseLin, praiseTv);
                    } else {
                        is_praising = false;
                        QYXApplication.showToast(getResources().getString(R.string.zan_failed));
                    }
                }
            });
        }
    }

    // 回复动态 准备
    public void replyDynamicPrepare(View v) {

        doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        final int position = doHolder.position;
        praiseLin = doHolder.praise_ll;
        praiseTv = doHolder.praise_tv;
        dynamic = adapter.getItem(position);
        replyLayout = doHolder.mReplyLLayout;
        doDynamicPos = position;
    }

    // 回复动态
    public void replyDynamic(final String content, final int source_cust_id) {
        // Sends content as a reply to the post in dynamic. A source_cust_id of 0 replies to the
        // post; any other id replies to that person. If the activity is finishing, the callback
        // returns at once. The spinner is hidden on every other result. On status 0 the input is
        // cleared and the bar closed, and a Reply is posted as message 4 to add it to the row.
        // Other statuses only hide the spinner.
        mDynamicHandle.replyDynamic(source_cust_id, Integer.parseInt(dynamic.dynamicid), content, new DynamicHandle.IReplyDynamicResultListener() {
            @Override
            public void onReplyDynamicReslut(int status, String msg, Reply mReply) {
                if (isFinishing()) {
                    return;
                }
                handler.sendEmptyMessage(6);
                if (status == 0) {
                    editText.setText("");
                    Utils.hideSoftKeyboard(editText);
                    dynamic_pop_reply.setVisibility(View.GONE);
                    Reply r = new Reply();
                    // The local Reply takes its ids and the target's name from the server's reply,
                    // and its text and author name from this device.
                    r.replyid = mReply.replyid;
                    r.nickname = QYXApplication.config.getUserName();
                    r.content = content;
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
     * Fills a like row from a post. Nicknames are trimmed and joined with commas, with none after
     * the last, then passed through Utils.ToDBC. Example: " Ann " and "Bo" give "Ann,Bo". A null
     * or empty like list hides the row.
     */
    private void setPraiseView(DynamicEntity dy, LinearLayout praise_ll, TextView praise_tv) {
        if (dy.like_list != null && dy.like_list.size() > 0) {
            praise_ll.setVisibility(View.VISIBLE);
            String s = "";
            for (int i = 0; i < dy.like_list.size(); i++) {
                if (i == dy.like_list.size() - 1) {
                    s += dy.like_list.get(i).nickname.trim();
                } else {
                    s += dy.like_list.get(i).nickname.trim() + ",";
                }
            }
            s = Utils.ToDBC(s);
            praise_tv.setText(s);
        } else {
            praise_ll.setVisibility(View.GONE);
        }
    }

    // 删除回复
    public void delMyReply(String rid, final int dynamicPosition, final int replyPosition) {
        // Deletes a reply by rid. On status 0 it removes the entry at replyPosition from the post
        // at dynamicPosition, then redraws the list. Both positions were captured when the reply
        // row was built, so the list must not have changed since then.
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

    // 修改相册背景
    public void alterAlbumBg() {
        // Uploads picPath as the new background. A path starting with "http" is first replaced by
        // its locally cached file. On status 0 with data.dynamicsetting, the returned file id and
        // hash become a download URL, which is stored in config and loaded into the header. Any
        // other reply, and upload failure, is ignored.
        String url = new StringBuilder(APIConfiguration.getBaseUrl()).append("Dynamic/Dynamic/setBackground?")
                .append(APIConfiguration.getCustIdAndToken()).toString();
        if (picPath.startsWith("http")) {
            picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
        }
        // The image is sent under the form field "uploadedFile" to the setBackground URL, which
        // carries the user id and token.
        HttpUploadFileAsyncTask queue = new HttpUploadFileAsyncTask("1", picPath, url, "uploadedFile") {
        };
        HttpRequestAsyncTaskQueue.getInstance().AddTask(queue, new OnUploadFileListener() {
            public void OnSuccess(String key, String response) {
                FileMessage fileMessage = new FileMessage();
                try {
                    JSONObject json = new JSONObject(response);
                    fileMessage.status = json.optInt("status");
                    JSONObject dataJson = json.optJSONObject("data");
                    if (fileMessage.status == 0 && dataJson != null) {
                        JSONObject dynamicSetting = dataJson.optJSONObject("dynamicsetting");
                        if (dynamicSetting != null) {
                            fileMessage.filehash = dynamicSetting.optString("bgfilehash");
                            fileMessage.fileid = dynamicSetting.optString("bgfileid");
                            QYXApplication.config.setDynamicBg(APIConfiguration.getFileDownloadPath(fileMessage.fileid,
                                    fileMessage.filehash));
                            Picasso.with(PersonalDynamicActivity.this)
                                    .load(APIConfiguration.getFileDownloadPath(fileMessage.fileid, fileMessage.filehash))
                                    .error(R.drawable.bg_dynamic_def).placeholder(R.drawable.bg_dynamic_def).into(bg_dynamic_iv);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            public void OnFail(String key, String reason) {
            }
        });
        // The hint layout is hidden as soon as the upload starts, not when it finishes.
        linearLayout1.setVisibility(View.GONE);
    }

    // 获取动态列表
    public void getDynamic() {
        // Requests the current page of cust_id's posts. The callback returns early if the activity
        // is finishing; otherwise it stops the refresh and load-more indicators and hides the
        // spinner. On status 0 a non-empty result is sent as message 5, with page 1 first
        // replacing dynamics, while an empty or null result on a later page turns load-more off.
        // On another user's page, the background returned with the list is loaded into the header.
        mDynamicHandle.getDynamicPersonalList(page, cust_id, new DynamicHandle.IGetDynamicPersonalListResultListener() {

            @Override
            public void onGetDynamicPersonalResult(int status, String msg,
                                                   ArrayList<DynamicEntity> ResultDynamics, String dynamicBgFileId, String dynamicBgFileHash) {
                if (isFinishing()) {
                    return;
                }
                onLoad();
                handler.sendEmptyMessage(6);
                if (status == 0) {
                    if (ResultDynamics != null) {
                        if (ResultDynamics.size() > 0) {
                            if (page == 1) {
                                dynamics = ResultDynamics;
                            }
                            Message message = handler.obtainMessage();
                            message.what = 5;
                            message.obj = ResultDynamics;
                            handler.sendMessage(message);
                        } else {
                            if (page != 1) {
                                mListView.setPullLoadEnable(false);
                            }
                        }
                    } else {
                        if (page != 1) {
                            mListView.setPullLoadEnable(false);
                        }
                    }
                    if (!cust_id.equals(QYXApplication.getCustId())) {
                        // 获取背景
                        Picasso.with(PersonalDynamicActivity.this)
                                .load(APIConfiguration.getFileDownloadPath(dynamicBgFileId, dynamicBgFileHash))
                                .error(R.drawable.bg_dynamic_def).placeholder(R.drawable.bg_dynamic_def).into(bg_dynamic_iv);
                    }
                } else if (page > 1) {
                    // Example: load-more from page 2 asks for page 3. If that fails, page goes
                    // back to 2, so the next load-more asks for page 3 again.
                    page--;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                hideSoftKeyboard();
                // The finish runs 300 ms after the request to hide the keyboard.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
                break;
            case R.id.title_right:
                Intent intent = new Intent();
                // Opens the post history screen. The button is visible only on the user's own
                // page.
                intent.setClass(PersonalDynamicActivity.this, DynamicHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.bg_dynamic_iv:
                // Only the owner can change the background.
                if (cust_id.equals(QYXApplication.getCustId())) {
                    showBgDialog();
                }
                break;
            case R.id.send_btn:
                // Text that is empty or all spaces is refused with a toast. The 600 limit counts
                // untrimmed characters, so 601 characters, spaces included, gives the too-long
                // toast.
                String reply = editText.getText().toString();
                if (!TextUtils.isEmpty(reply.trim())) {
                    if (reply.length() <= 600) {
                        hideSoftKeyboard();
                        dynamic_pop_reply.setVisibility(View.GONE);
                        // A reply to a person uses the saved id, which must be numeric text. The
                        // reply-to-person state and the hint are then reset, so the next send goes
                        // to the post.
                        if (is_restore) {
                            replyDynamic(reply, Integer.valueOf(source_cust_id));
                            is_restore = false;
                            source_cust_id = "0";
                            editText.setHint("");
                        } else {
                            replyDynamic(reply, 0);
                        }
                    } else {
                        QYXApplication.showToast(getResources().getString(R.string.more_text_max));
                    }
                } else {
                    QYXApplication.showToast(getResources().getString(R.string.reply_empty));
                }
                break;
        }
    }

    // 弹出dialog 让用户修改背景
    public void showBgDialog() {
        // Bottom sheet with take-photo and pick-image choices plus a cancel label. Each choice
        // starts its own flow, whose result comes back in onActivityResult.
        BottomDialog.showBottomDialog(this, getResources().getString(R.string.take_photo), getResources()
                        .getString(R.string.take_image), getResources().getString(R.string.cancel), -1,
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

    /**
     * Opens the camera screen with one requested size of 960 x 960 and an empty label. The path
     * comes back as "big_pic_filename" under code 110.
     */
    private void takePhoto() {
        Intent getImageByCamera = new Intent(PersonalDynamicActivity.this, TakePhotoActivity.class);
        ArrayList<ImageSize> size = new ArrayList<ImageSize>();
        size.add(new ImageSize(960, 960, ""));
        Bundle bundle = new Bundle();
        bundle.putSerializable("size", size);
        getImageByCamera.putExtras(bundle);
        startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * Opens the picker for a single image with none preselected. The choice comes back as "gl_arr"
     * under code 111.
     */
    private void pickImage() {
        Intent getImage = new Intent(PersonalDynamicActivity.this, PhotoActivity.class);
        getImage.putExtra("selected_count", 0);
        getImage.putExtra("max_select_count", 1);
        startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled here; all others go straight to the base class.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PIC:
                    try {
                        // Each picked photo is compressed and sent as message 3, so picPath ends
                        // up holding the last one.
                        select_gl_arr.clear();
                        select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
                        if (select_gl_arr.size() > 0) {
                            for (int i = 0; i < select_gl_arr.size(); i++) {
                                String path = select_gl_arr.get(i).getPath();
                                // Compressed files are named by Utils.md5 of the source path in
                                // the album directory, so the same source always maps to the same
                                // file.
                                File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(path) + ".jpg");
                                Bitmap compressBitmap = ImageUtil.CompressImage(path, 90, 720, 720);
                                FileOutputStream fos = new FileOutputStream(compressFile);
                                compressBitmap.compress(CompressFormat.JPEG, 80, fos);
                                picPath = compressFile.getAbsolutePath();
                                handler.sendEmptyMessage(3);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 继续按所选图片处理
                case CHOOSE_IMAGE_REQUEST_CODE:
                    // Every picked path starts the crop screen. pickImage allows only one, so
                    // normally a single crop runs.
                    ArrayList<PhotoItem> select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
                    if (select_gl_arr.size() > 0) {
                        for (int i = 0; i < select_gl_arr.size(); i++) {
                            String path = select_gl_arr.get(i).getPath();
                            Intent intent = new Intent(this, ClipImageActivity.class);
                            intent.putExtra("picPath", path);
                            startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                        }
                    }
                    break;
                case SEND_DYNAMIC:
                    page = 1;
                    getDynamic();
                    break;
                case PAIS:
                    try {
                        // A PAIS result's file is uploaded as it is, without cropping or
                        // compression.
                        picPath = data.getStringExtra("big_pic_filename");
                        handler.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CHOOSE_TAKE_PHOTO_REQUEST_CODE:
                    // Camera output goes to cropping first, just like a gallery pick.
                    String path = data.getStringExtra("big_pic_filename");
                    Intent intent = new Intent(this, ClipImageActivity.class);
                    intent.putExtra("picPath", path);
                    startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                    break;
                case CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE:
                    // The crop result's "pic_path" goes through ImageUtil.CompressImage with 90,
                    // 720 and 720, is saved as JPEG at quality 80, and is then uploaded through
                    // message 3. If there is no data, the method returns without calling the base
                    // class.
                    if (data != null) {
                        try {
                            String pic_path = data.getStringExtra("pic_path");
                            File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(pic_path) + ".jpg");
                            Bitmap compressBitmap = ImageUtil.CompressImage(pic_path, 90, 720, 720);
                            FileOutputStream fos = new FileOutputStream(compressFile);
                            compressBitmap.compress(CompressFormat.JPEG, 80, fos);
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

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" time, which is 19 characters long, into a relative label.
     * Times under one second old or in the future show the just-now label; then seconds under a
     * minute, minutes under an hour and hours under a day. Anything older is re-formatted with the
     * same pattern. Text of another length, or text that fails to parse, is returned unchanged.
     */
    public static String getInterval(String createtime) {
        if (createtime.length() == 19) {
            try {
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ParsePosition pos = new ParsePosition(0);
                // parse returns null when the text does not match, so d1.getTime throws. The catch
                // below then returns the input unchanged.
                Date d1 = sd.parse(createtime, pos);
                long time = new Date().getTime() - d1.getTime();
                String interval;
                if (time / 1000 <= 0) {
                    interval = "刚刚";
                } else if (time / 1000 < 60) {
                    // Example: 45500 ms gives 45 seconds. Below one minute, the remainder by 60000
                    // is the whole value.
                    int se = (int) ((time % 60000) / 1000);
                    interval = se + "秒前";
                } else if (time / 60000 < 60) {
                    // Example: 90000 ms is not under 60 seconds, and 90000 / 60000 = 1 is under
                    // 60, so the label says 1 minute.
                    int m = (int) ((time % 3600000) / 60000);
                    interval = m + "分钟前";
                } else if (time / 3600000 < 24) {
                    // Example: 3700000 ms is 61 minutes, so this branch gives 1 hour. 18000000 ms
                    // gives 5 hours.
                    int h = (int) (time / 3600000);
                    interval = h + "小时前";
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    interval = sdf.format(d1.getTime());
                }
                createtime = interval;
            } catch (Exception e) {
                // 解析失败时返回原字符串
            }
        }
        return createtime;
    }

    /**
     * 动态信息适配器
     */
    public class DynamicListAdapter extends QuaviViaAdapter {
        private TagRewardAdapter tagRewardAdapter;
        private Context context;
        /**
         * The list the rows show. It is the list passed in or given to setData, not a copy.
         */
        private ArrayList<DynamicEntity> _dynamics;

        public DynamicListAdapter(Context context, ArrayList<DynamicEntity> dyList) {
            _dynamics = dyList;
            this.context = context;
        }

        /**
         * Appends a page and redraws. The appended items also appear to any other holder of the
         * same list, such as dynamics.
         */
        public void addData(ArrayList<DynamicEntity> dyArrayList) {
            this._dynamics.addAll(dyArrayList);
            notifyDataSetChanged();
        }

        /**
         * Replaces the shown list by reference.
         */
        public void setData(ArrayList<DynamicEntity> dyArrayList) {
            this._dynamics = dyArrayList;
            notifyDataSetChanged();
        }

        /**
         * position must be inside the list.
         */
        public void delData(int position) {
            this._dynamics.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for a post with no files list or an empty one, and 2 for a post with one
            // or more files. The switch folds the working codes 1 to 3 into these values, and
            // getView picks the row layout from the result.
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
                case 2:
                    return 2;
                case 3:
                    return 2;
                default:
                    return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            // Declares three view types for the three layouts in getView.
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
            // Row ids are simply the positions.
            return position;
        }

        /**
         * Scratch values for link posts, overwritten on every bind. centerTv and web_url go to
         * getLinks within the same call.
         */
        private String startTv;
        private String centerTv;
        private String endTv;
        private String web_url;

        @Override
        @SuppressLint("NewApi")
        public View getView(final int position, View view, ViewGroup parent) {

            // Binds one post. A new row inflates the layout for its view type, fills the matching
            // holder and stores it as the tag; a recycled row reads its holder back. The shared
            // parts are then filled through the base holder: text, replies, likes, time, delete,
            // tips and buttons. The switch at the end fills the link card or the pictures.
            DynamicAdapterViewHolder.DynamicBaseViewHolder mDynamicViewHold = mDynamicAdapterViewHolder.new DynamicBaseViewHolder();
            DynamicAdapterViewHolder.DynamicSignleTextViewHodler mSignleTextViewHodler = null;
            DynamicAdapterViewHolder.DynamicOneImageViewHodler mOneImageViewHodler = null;
            DynamicAdapterViewHolder.DynamicMultiImageViewHodler mMultiImageViewHodler = null;
            DynamicEntity dy = _dynamics.get(position);
            // The listeners below capture dy, so each keeps acting on the post bound at that
            // moment.
            final DynamicEntity dyTemp = dy;
            int type = getItemViewType(position);
            if (view == null) {
                switch (type) {
                    case 0:
                        mSignleTextViewHodler = mDynamicAdapterViewHolder.new DynamicSignleTextViewHodler();
                        view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_signle_text, null);
                        mSignleTextViewHodler.guanggao = (TextView) view.findViewById(R.id.guanggao);
                        mSignleTextViewHodler.pic_one_iv = (ImageView) view.findViewById(R.id.pic_one_iv);
                        mSignleTextViewHodler.chakanxiangqing = (TextView) view.findViewById(R.id.chakanxiangqing);
                        mSignleTextViewHodler.web_click = (RelativeLayout) view.findViewById(R.id.web_click);
                        mSignleTextViewHodler.link_image = (MaskImageView) view.findViewById(R.id.link_image);
                        mSignleTextViewHodler.web_card_title = (TextView) view.findViewById(R.id.web_card_title);
                        mSignleTextViewHodler.web_card_desc = (TextView) view.findViewById(R.id.web_card_desc);

                        mSignleTextViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
                        mSignleTextViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
                        mSignleTextViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
                        mSignleTextViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
                        mSignleTextViewHodler.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);
                        mSignleTextViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
                        mSignleTextViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
                        mSignleTextViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
                        mSignleTextViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
                        mSignleTextViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
                        mSignleTextViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
                        mSignleTextViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
                        mSignleTextViewHodler.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
                        mSignleTextViewHodler.flowlayout_reward = (FlowTagLayout) view
                                .findViewById(R.id.flowlayout_reward);
                        mSignleTextViewHodler.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);
                        mSignleTextViewHodler.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
                        mSignleTextViewHodler.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);
                        view.setTag(mSignleTextViewHodler);
                        break;
                    case 1:
                        mOneImageViewHodler = mDynamicAdapterViewHolder.new DynamicOneImageViewHodler();
                        view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_one_image, null);
                        mOneImageViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
                        mOneImageViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
                        mOneImageViewHodler.mPicMaskIView = (MaskImageView) view.findViewById(R.id.pic_one_iv);
                        mOneImageViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
                        mOneImageViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
                        mOneImageViewHodler.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);
                        mOneImageViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
                        mOneImageViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
                        mOneImageViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
                        mOneImageViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
                        mOneImageViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
                        mOneImageViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
                        mOneImageViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
                        mOneImageViewHodler.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
                        mOneImageViewHodler.flowlayout_reward = (FlowTagLayout) view
                                .findViewById(R.id.flowlayout_reward);
                        mOneImageViewHodler.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);
                        mOneImageViewHodler.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
                        mOneImageViewHodler.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);
                        // The picture view is registered with the adapter base class. onDestroy
                        // asks that class to recycle registered views.
                        AddRecycleMaskImageView(mOneImageViewHodler.mPicMaskIView);
                        view.setTag(mOneImageViewHodler);
                        break;
                    case 2:
                        mMultiImageViewHodler = mDynamicAdapterViewHolder.new DynamicMultiImageViewHodler();
                        view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_multi_pic, null);
                        mMultiImageViewHodler.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
                        mMultiImageViewHodler.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
                        mMultiImageViewHodler.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
                        mMultiImageViewHodler.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
                        mMultiImageViewHodler.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);
                        mMultiImageViewHodler.mPicGLayout = (GridLayout) view.findViewById(R.id.pic_layout);
                        mMultiImageViewHodler.del_tv = (TextView) view.findViewById(R.id.del_tv);
                        mMultiImageViewHodler.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
                        mMultiImageViewHodler.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
                        mMultiImageViewHodler.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
                        mMultiImageViewHodler.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
                        mMultiImageViewHodler.view_like_reply = view.findViewById(R.id.view_like_reply);
                        mMultiImageViewHodler.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
                        mMultiImageViewHodler.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
                        mMultiImageViewHodler.flowlayout_reward = (FlowTagLayout) view
                                .findViewById(R.id.flowlayout_reward);
                        mMultiImageViewHodler.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);
                        mMultiImageViewHodler.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
                        mMultiImageViewHodler.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);
                        // The loop expects nine MaskImageView children in pic_layout, the same cap
                        // that binding uses.
                        for (int i = 0; i < 9; i++) {
                            MaskImageView imageView = (MaskImageView) mMultiImageViewHodler.mPicGLayout.getChildAt(i);
                            AddRecycleMaskImageView(imageView);
                        }
                        view.setTag(mMultiImageViewHodler);
                        break;
                    default:
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        mSignleTextViewHodler = (DynamicAdapterViewHolder.DynamicSignleTextViewHodler) view.getTag();
                        break;
                    case 1:
                        mOneImageViewHodler = (DynamicAdapterViewHolder.DynamicOneImageViewHodler) view.getTag();
                        break;
                    case 2:
                        mMultiImageViewHodler = (DynamicAdapterViewHolder.DynamicMultiImageViewHodler) view.getTag();
                        break;
                    default:
                        break;
                }
            }
            // 设置通用控件的数据
            mDynamicViewHold = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view.getTag();
            if (mDynamicViewHold != null) {
                mDynamicViewHold.send_nick_tv.setText(dy.nickname.trim());
                if (!TextUtils.isEmpty(dy.content)) {
                    mDynamicViewHold.send_head_tv.setVisibility(View.VISIBLE);
                    // Cleanup drops empty lines: each non-empty line is kept with a newline after
                    // it. Example: "a\n\nb" becomes "a\nb\n".
                    String[] str = dy.content.split("\n");
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length; i++) {
                        if (str[i] != "\n" && !str[i].isEmpty()) {
                            sb.append(str[i] + "\n");
                        }
                    }
                    // Link posts (type 2) keep the raw text and replace the "[url]" marker with
                    // "#" plus the title from urlContent. Example: "see [url] now" with the title
                    // "News" becomes "see #News now". Other posts use the cleaned text with "[,]"
                    // removed. dy.content is overwritten, so a later bind of the same post starts
                    // from the rewritten text.
                    if (dy.type == 2) {
                        // startTv and endTv are the text before and after the five-character
                        // marker. If the marker is at the very start, startTv is empty.
                        int x = dy.content.indexOf("[url]");
                        if (x > 0) {
                            startTv = dy.content.substring(0, x);
                        } else startTv = "";
                        if (x + 5 < dy.content.length()) {
                            endTv = dy.content.substring(x + 5, dy.content.length());
                        } else endTv = "";
                        centerTv = "";
                        web_url = "";
                        try {
                            // If parsing fails before the title is read, centerTv stays empty and
                            // the marker is removed from the text.
                            JSONObject object = new JSONObject(dy.urlContent);
                            centerTv = "#" + object.getString("title");
                            web_url = object.getString("url");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        dy.content = dy.content.replace("[url]", centerTv);
                    } else {
                        dy.content = sb.toString().replace("[,]", "");
                    }
                    dy.content = Utils.StringFilter(dy.content);
                    if (dy.type == 2) {
                        mDynamicViewHold.send_head_tv.setText(ExpressionUtil.getExpressionString(
                                PersonalDynamicActivity.this, dy.content));
                        // The "#title" text becomes a link that opens web_url.
                        LinkBuilder.on(mDynamicViewHold.send_head_tv).addLinks(getLinks(centerTv, web_url)).build();
                    } else {
                        mDynamicViewHold.send_head_tv.setText(ExpressionUtil.getExpressionString(
                                PersonalDynamicActivity.this, dy.content));
                    }
                    // A long press on the text closes the input and sends message 8 with the post.
                    mDynamicViewHold.send_head_tv.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Utils.hideSoftKeyboard(editText);
                            dynamic_pop_reply.setVisibility(View.GONE);
                            Message message = handler.obtainMessage();
                            message.what = 8;
                            message.obj = dyTemp;
                            handler.sendMessage(message);
                            return true;
                        }
                    });
                } else {
                    mDynamicViewHold.send_head_tv.setVisibility(View.GONE);
                }

                // The comment area is shown when the post has at least one reply, like or tip.
                if ((dy.reply_list != null && dy.reply_list.size() > 0)
                        || (dy.like_list != null && dy.like_list.size() > 0)
                        || (dy.reward_list != null && dy.reward_list.size() > 0)) {
                    mDynamicViewHold.bg_reply_content_layout.setVisibility(View.VISIBLE);
                    mDynamicViewHold.view_like_reply.setVisibility(View.VISIBLE);
                } else {
                    mDynamicViewHold.bg_reply_content_layout.setVisibility(View.GONE);
                    mDynamicViewHold.view_like_reply.setVisibility(View.GONE);
                }
                if (dy.reply_list != null && dy.reply_list.size() > 0) {
                    mDynamicViewHold.mReplyLLayout.setVisibility(View.VISIBLE);
                    // Old reply rows are cleared here and rebuilt further down from reply_list.
                    mDynamicViewHold.mReplyLLayout.removeAllViews();
                } else {
                    mDynamicViewHold.mReplyLLayout.setVisibility(View.GONE);
                }

                mDynamicViewHold.send_photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(dy.custid, 1));

                // The confirm button reads the position from del_tv's tag, which is set below to
                // this row's current position, so a recycled view deletes the post it now shows.
                mDynamicViewHold.del_tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MyDialog.Builder alertDialog = new MyDialog.Builder(
                                PersonalDynamicActivity.this);
                        alertDialog.setTitle(R.string.dialog_title);
                        alertDialog.setMessage(getResources().getString(R.string.delete_tv_dialog));
                        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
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
            // The date text always shows; the minute text shows only when
            // QyxDateUtils.getIsShowTime allows it.
            mDynamicViewHold.send_time_tv.setText(QyxDateUtils.getInterval(dy.createtime, "yyyy-MM-dd"));
            if (QyxDateUtils.getIsShowTime(dy.createtime)) {
                mDynamicViewHold.send_time_tv_min.setVisibility(View.VISIBLE);
                mDynamicViewHold.send_time_tv_min.setText(QyxDateUtils.getInterval(dy.createtime, "HH:mm"));
            } else {
                mDynamicViewHold.send_time_tv_min.setVisibility(View.GONE);
            }
            // Own posts show the delete button and hide the tip button; other users' posts do the
            // reverse.
            if (dy.custid.equals(QYXApplication.getCustId())) {
                mDynamicViewHold.del_tv.setVisibility(View.VISIBLE);
                mDynamicViewHold.reward_btn.setVisibility(View.GONE);
            } else {
                mDynamicViewHold.del_tv.setVisibility(View.GONE);
                mDynamicViewHold.reward_btn.setVisibility(View.VISIBLE);
            }
            mDynamicViewHold.del_tv.setTag(position);
            mReplyHandler.setPraiseView(dy.like_list, mDynamicViewHold.praise_ll, mDynamicViewHold.praise_tv);
            // Each reply becomes a row, and its index i is what a later delete removes. Status 0
            // from a row deletes that reply. Any other status sets up a reply to its author and
            // opens the bar.
            if (dy.reply_list != null) {
                for (int i = 0, size = dy.reply_list.size(); i < size; i++) {
                    View replyText = mReplyHandler.getReplyTextView(position, editText, dy.reply_list.get(i), i,
                            mDynamicViewHold.mReplyLLayout, new DynamicReplyHandler.ITextLinkListener() {

                                @Override
                                public void onTextLink(int dyPos, int status, String custId, String pCustId, int deleteReplyIndx,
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
                    mDynamicViewHold.mReplyLLayout.addView(replyText);
                }
            }
            // 设置顺序
            mDynamicViewHold.position = position;
            // The holder, now carrying this position, is stored on the like, comment and tip
            // buttons. praiseDynamic, replyDynamicPrepare, initPopReplyWin and rewardDynamic all
            // read it from the clicked view.
            mDynamicViewHold.to_praise_txt.setTag(mDynamicViewHold);
            mDynamicViewHold.to_comments_txt.setTag(mDynamicViewHold);
            mDynamicViewHold.reward_btn.setTag(mDynamicViewHold);

            // 设置打赏数据
            if (dy.reward_list != null && dy.reward_list.size() > 0) {
                // A new tag adapter is made on every bind. Choosing a tag opens the tip records,
                // starting at that tipper.
                tagRewardAdapter = new TagRewardAdapter(context);
                mDynamicViewHold.flowlayout_reward.setTagCheckedMode(1);
                mDynamicViewHold.flowlayout_reward.setAdapter(tagRewardAdapter);
                mDynamicViewHold.flowlayout_reward.setOnTagSelectListener(new OnTagSelectListener() {
                    @Override
                    public void onItemSelect(FlowTagLayout parent,
                                             List<Integer> selectedList, int position) {
                        popupShowReward(dy.dynamicid, dy.reward_list
                                .get(position).custid, dy.reward_list.get(position).nickname);

                    }
                });
                mDynamicViewHold.reward_ll.setVisibility(View.VISIBLE);
                tagRewardAdapter.onlyAddAll(dy.reward_list);
            } else {
                mDynamicViewHold.reward_ll.setVisibility(View.GONE);
            }
            // The tip button opens the send-tip dialog and passes itself as the view whose holder
            // marks the row.
            mDynamicViewHold.reward_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    popupSendReward(arg0, dy.dynamicid, dy.custid, dy.nickname);

                }
            });

            // 设置普通回复按钮、点赞状态
            boolean isPraise = false;
            // The like icon shows as selected when the current user's id is in like_list.
            if (dy.like_list != null) {
                for (Praise p : dy.like_list) {
                    if (p.custid.equals(QYXApplication.getCustId())) {
                        isPraise = true;
                    }
                }
            }
            if (isPraise) {
                mDynamicViewHold.to_praise_txt.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.img_praise_selected, 0, 0, 0);
            } else {
                mDynamicViewHold.to_praise_txt.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.img_praise_normal, 0, 0, 0);
            }
            mDynamicViewHold.to_praise_txt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Utils.hideSoftKeyboard(editText);
                    dynamic_pop_reply.setVisibility(View.GONE);
                    // is_praising blocks a second like request until praiseDynamic(int, View)
                    // releases it. like_list is re-read at tap time to decide between liking and
                    // unliking.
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
            mDynamicViewHold.to_comments_txt.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A plain reply to the post: any reply-to-person state is cleared before the
                    // row is marked and the bar opened.
                    editText.setHint("");
                    source_cust_id = "0";
                    is_restore = false;
                    replyDynamicPrepare(v);
                    showPop();
                }
            });

            mDynamicViewHold.to_comments_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the small like/comment popup beside the button.
                    initPopReplyWin(v);
                }
            });

            switch (type) {
                case 0:
                    // Link card: the picture in urlContent's "pic" is loaded by an
                    // ImageDownloadTask that is told the screen size, and the title and desc fill
                    // the card.
                    if (dy.type == 2) {
                        mSignleTextViewHodler.web_click.setVisibility(View.VISIBLE);
                        try {
                            JSONObject object = new JSONObject(dy.urlContent);
                            String pic_url = object.getString("pic");
                            ImageDownloadTask imgtask = new ImageDownloadTask();
                            DisplayMetrics dm = new DisplayMetrics();
                            PersonalDynamicActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                            imgtask.setDisplayWidth(dm.widthPixels);
                            imgtask.setDisplayHeight(dm.heightPixels);
                            imgtask.execute(pic_url, mSignleTextViewHodler.link_image);
                            mSignleTextViewHodler.web_card_title.setText(object.getString("title"));
                            mSignleTextViewHodler.web_card_desc.setText(object.getString("desc"));
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        mSignleTextViewHodler.web_click.setVisibility(View.GONE);
                    }
                    mSignleTextViewHodler.web_click.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            try {
                                // At click time, urlContent is read again from the post at this
                                // position, and its "url" opens in the in-app web view.
                                JSONObject object = new JSONObject(_dynamics.get(position).urlContent);
                                openLink(object.getString("url"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // These parts of the text layout are always hidden on this screen.
                    mSignleTextViewHodler.guanggao.setVisibility(View.GONE);
                    mSignleTextViewHodler.pic_one_iv.setVisibility(View.GONE);
                    mSignleTextViewHodler.chakanxiangqing.setVisibility(View.GONE);
                    break;
                case 1:
                    // The single-picture layout loads the first file's download URL. The viewer
                    // gets one PictureData whose msg_no and bigpath are both that URL.
                    mOneImageViewHodler.mPicMaskIView.SetRecyclableUrl(APIConfiguration.getFileDownloadPath(
                            dy.files.get(0).fileid, dy.files.get(0).filehash), true);
                    mOneImageViewHodler.mPicMaskIView.setAdjustViewBounds(true);
                    mOneImageViewHodler.mPicMaskIView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Utils.hideSoftKeyboard(editText);
                            dynamic_pop_reply.setVisibility(View.GONE);
                            Intent show = new Intent(PersonalDynamicActivity.this, ShowPictureActivityN.class);
                            List<PictureData> msgStrs = new ArrayList<PictureData>();
                            PictureData pictureData = new PictureData();
                            pictureData.setMsg_no(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid,
                                    dy.files.get(0).filehash));
                            pictureData.setBigpath(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid,
                                    dy.files.get(0).filehash));
                            msgStrs.add(pictureData);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("msgStrs", (Serializable) msgStrs);
                            bundle.putString("content", APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid,
                                    dy.files.get(0).filehash));
                            bundle.putString("only_msg_no", APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid,
                                    dy.files.get(0).filehash));
                            show.putExtras(bundle);
                            startActivity(show);
                        }
                    });
                    mOneImageViewHodler.mPicMaskIView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Utils.hideSoftKeyboard(editText);
                            dynamic_pop_reply.setVisibility(View.GONE);
                            return true;
                        }
                    });
                    break;
                case 2:
                    // All grid slots are hidden, then the first pic_count are shown, with nine at
                    // most because of the i <= 8 check. Example: 4 files show slots 0 to 3 and
                    // leave slots 4 to 8 hidden.
                    int pic_count = dy.files.size();
                    int pic_layout_count = mMultiImageViewHodler.mPicGLayout.getChildCount();
                    for (int i = 0; i < pic_layout_count; i++) {
                        ImageView iv = (ImageView) mMultiImageViewHodler.mPicGLayout.getChildAt(i);
                        if (iv == null) {
                            continue;
                        }
                        iv.setVisibility(View.GONE);
                    }
                    mMultiImageViewHodler.mPicGLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < pic_count; i++) {
                        if (i <= 8) {
                            final int pos = i;
                            String img = APIConfiguration.getFileDownloadPath(dy.files.get(i).fileid, dy.files.get(i).filehash);
                            MaskImageView imageView = (MaskImageView) mMultiImageViewHodler.mPicGLayout.getChildAt(i);
                            imageView.setVisibility(View.VISIBLE);
                            imageView.SetRecyclableUrl(img, true);
                            // A tap sends message 7 with the file list and the slot index, and the
                            // handler opens the viewer on that picture.
                            imageView.setOnClickListener(new OnClickListener() {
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
                            // A long press sends message 9 with the post and the slot index.
                            imageView.setOnLongClickListener(new OnLongClickListener() {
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
                    break;
                default:
                    break;
            }
            return view;
        }

        private List<Link> getLinks(String centerTv, final String web_url) {
            List<Link> links = new ArrayList<>();
            // The title is quoted before compiling, so it is matched as plain text.
            Link link = new Link(Pattern.compile(Pattern.quote(centerTv)));
            // Link style: fixed blue text, highlight alpha 0.8 and no underline. A click opens
            // web_url in the web view.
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
         * Opens any link in WebViewActivity under the "url" extra.
         */
        private void openLink(String link) {
            Intent intent = new Intent(PersonalDynamicActivity.this, WebViewActivity.class);
            intent.putExtra("url", link);
            startActivity(intent);
        }
    }

    /**
     * Shows the like/comment popup to the left of v, whose tag must be the row holder. The row is
     * first copied into the shared fields. The popup is built only once, and its buttons read the
     * dynamic field at click time, so they act on the row of the most recent call. The like button
     * reads cancel if the user has liked the post, and praise otherwise.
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
            View view = LayoutInflater.from(PersonalDynamicActivity.this).inflate(R.layout.layout_dynamic_reply_pop,
                    null);
            praise_btn = (Button) view.findViewById(R.id.praise_btn);
            Button comments_btn = (Button) view.findViewById(R.id.comments_btn);
            // The popup is 200 x 35 dp, converted to pixels. Example: at density 3 that is 600 x
            // 105 px.
            int width = QyxWeightDensityUtils.dp2px(this, 200.0f);
            int height = QyxWeightDensityUtils.dp2px(this, 35.0f);
            popReply = new PopupWindow(view, width, height, false);
            popReply.setAnimationStyle(R.style.popwin_anim_style);
            // A background drawable combined with outside touch lets a tap outside the popup close
            // it.
            popReply.setBackgroundDrawable(new BitmapDrawable());
            popReply.setOutsideTouchable(true);
            praise_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses between liking and unliking from like_list at click time, then
                    // closes the popup.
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

            comments_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment choice resets the reply-to-person state and opens the bar for
                    // the stored row.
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
        // On later calls, the button is looked up in the existing content view.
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
        if (isPraise) {
            praise_btn.setText(getResources().getString(R.string.cancel));
        } else {
            praise_btn.setText(getResources().getString(R.string.praise));
        }
        popReply.update();
        // x is the anchor's x minus the popup width, so the popup ends at the anchor's left edge.
        // Example: an anchor at x 900 with a 600 px popup gives x 300. y matches the anchor's top.
        popReply.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popReply.getWidth(), location[1]);
    }

    @Override
    protected void onDestroy() {
        // Recycles the picture views registered through AddRecycleMaskImageView, then removes this
        // activity from the application's list.
        if (adapter != null) {
            adapter.RecycleMaskImageView(true);
        }
        QYXApplication.getInstance().removeActivity(PersonalDynamicActivity.this);
        super.onDestroy();
    }

    // listview下拉刷新监听
    private void onLoad() {
        // Stops both the refresh and load-more indicators. getDynamic calls this on every result
        // that arrives while the activity is not finishing.
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1, which replaces the list.
        page = 1;
        getDynamic();
    }

    @Override
    public void onLoadMore() {
        // The page number is advanced before fetching, and getDynamic steps it back on failure.
        page++;
        getDynamic();
    }

    private Dialog dialog = null;

    /**
     * Opens the send-tip dialog for a post at 90% of the screen width. A random amount is picked
     * from the RewardAmount array with an index from 0 to 6, so the array needs at least seven
     * entries. Send closes the dialog and calls rewardDynamic with the tip button, the typed
     * message and that amount.
     */
    public void popupSendReward(final View view, final String dynamicId,
                                final String cust_id, final String name) {
        dialog = new Dialog(this, R.style.MyDialog);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.reward_dialog_layout, null);

        dialog.setContentView(layout);
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        // Example: a screen 1080 px wide gives a dialog 972 px wide.
        p.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的0.9
        dialog.getWindow().setAttributes(p); // 设置生效

        // 操作
        ImageView reward_dialog_close_btn = (ImageView) layout
                .findViewById(R.id.reward_dialog_close_btn);
        RoundedImageView reward_person_avatar = (RoundedImageView) layout
                .findViewById(R.id.reward_person_avatar);
        TextView reward_send_person = (TextView) layout
                .findViewById(R.id.reward_send_person);
        TextView reward_send_amount = (TextView) layout
                .findViewById(R.id.reward_send_amount);
        final EditText reward_edit_text = (EditText) layout
                .findViewById(R.id.reward_edit_text);
        reward_edit_text.setVisibility(View.VISIBLE);
        TextView reward_send_btn = (TextView) layout
                .findViewById(R.id.reward_send_btn);
        layout.findViewById(R.id.view_add_height).setVisibility(View.GONE);
        reward_send_btn.setVisibility(View.VISIBLE);

        // 赋值
        reward_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(
                cust_id, 1));
        reward_send_person.setText(name);

        Random random = new Random();
        int count = random.nextInt(7);
        // The amount is kept in the amount field and passed on when the tip is sent.
        amount = getResources().getStringArray(R.array.RewardAmount)[count];
        reward_send_amount.setText("¥" + amount);

        reward_dialog_close_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        reward_send_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                rewardDynamic(view, dynamicId, cust_id, name, reward_edit_text,
                        amount);

            }
        });

    }

    // 打赏
    String amount = null;

    /**
     * Sends a tip once RedUtils's password check passes. v must be the tip button, whose tag holds
     * the row holder; the row's position, post and tip views go into the shared fields. With no
     * network, only a toast is shown. On status 0 the post with dynamicId is looked up in
     * dynamics, and the current user is added to its reward_list unless already there. The rows
     * are then redrawn and the tip row shown.
     */
    public void rewardDynamic(View v, final String dynamicId,
                              final String cust_id, String name, final EditText reward_edit_text,
                              String amount) {
        doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        final int position = doHolder.position;
        reward_ll = doHolder.reward_ll;
        flowlayout_reward = doHolder.flowlayout_reward;
        dynamic = adapter.getItem(position);
        doDynamicPos = position;
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(getResources().getString(R.string.no_network));
        } else {
            RedUtils redUtils = new RedUtils(this, loading, dynamicId,
                    reward_edit_text.getText().toString(), amount, cust_id);
            redUtils.checkPassword(1, "", new DynamicRewardCallBack.RewardSendCallBack() {
                @Override
                public void rewardSendClick(int status, String msg) {

                    if (status == 0) {
                        boolean is_add = false;
                        int index = -1;
                        // A post with dynamicId is expected in dynamics. index holds the last
                        // match, and is_add records whether the current user had already tipped
                        // it.
                        for (int i = 0, size = dynamics.size(); i < size; i++) {
                            DynamicEntity dynamicEntity = dynamics.get(i);
                            if (dynamicId.equals(dynamicEntity.dynamicid)) {
                                index = i;
                                for (int j = 0; dynamicEntity.reward_list != null && j < dynamicEntity.reward_list
                                        .size(); j++) {
                                    if (dynamicEntity.reward_list.get(j).custid
                                            .equals(QYXApplication.getCustId())) {
                                        is_add = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (is_add != true) {
                            Praise praise = new Praise();
                            praise.custid = QYXApplication.getCustId();
                            praise.nickname = QYXApplication.config.getUserName();
                            if (dynamics.get(index).reward_list == null) {
                                dynamics.get(index).reward_list = new ArrayList<Praise>();
                            }
                            dynamics.get(index).reward_list.add(praise);
                            adapter.notifyDataSetChanged();
                            setRewardView(dynamic.reward_list, reward_ll,
                                    flowlayout_reward);
                        }
                    }

                }
            });
        }
    }

    /**
     * Sets only the visibility of reward_ll, from whether the list has any entries.
     */
    public void setRewardView(ArrayList<Praise> praise, LinearLayout reward_ll,
                              FlowTagLayout reward_tv) {
        if (praise != null && praise.size() > 0) {
            reward_ll.setVisibility(View.VISIBLE);
        } else {
            reward_ll.setVisibility(View.GONE);
        }
    }

    /**
     * Shows all tips on a post in a paged dialog, opening on the first record from cust_id. The
     * query callback builds one page per record with avatar, name, amount and message, using a
     * default line when the message is empty. The arrows move one page at a time; the first page
     * hides the left arrow, the last hides the right, and a single page hides both. Each page's
     * close button closes the whole dialog.
     */
    public void popupShowReward(final String dynamicId, final String cust_id, String name) {
        dialog = new Dialog(this, R.style.MyRedDialog);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.reward_dialog_layout_out, null);

        dialog.setContentView(layout);
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度为屏幕的0.9
        dialog.getWindow().setAttributes(p); // 设置生效

        final MyViewPager viewpager_reward = (MyViewPager) layout
                .findViewById(R.id.viewpager_reward);
        mDynamicHandle.rewardQuery(dynamicId, new DynamicHandle.IRewardQueryListener() {
            @Override
            public void onRewardQueryResult(int status, boolean msg,
                                            ArrayList<RewardData> rewardDatas) {
                List<View> listViews = new ArrayList<View>();
                int currentIndex = -1;
                for (int i = 0; i < rewardDatas.size(); i++) {
                    final int j = i;
                    // currentIndex keeps only the first match.
                    if (rewardDatas.get(i).custid.equals(cust_id)
                            && currentIndex == -1) {
                        currentIndex = i;
                    }
                    RewardData rewardData = rewardDatas.get(i);

                    View view1 = View.inflate(PersonalDynamicActivity.this,
                            R.layout.reward_dialog_layout, null);
                    ImageView reward_dialog_close_btn = (ImageView) view1
                            .findViewById(R.id.reward_dialog_close_btn);
                    view1.findViewById(R.id.view_add_height).setVisibility(
                            View.VISIBLE);
                    ImageView img_reward_left = (ImageView) view1
                            .findViewById(R.id.img_reward_left);
                    ImageView img_reward_right = (ImageView) view1
                            .findViewById(R.id.img_reward_right);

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
                            // j is this page's own index, fixed when the page is built.
                            viewpager_reward.setCurrentItem(j - 1);
                        }
                    });
                    img_reward_right.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            viewpager_reward.setCurrentItem(j + 1);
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
                    reward_person_avatar.SetUrl(APIConfiguration
                            .getAvatarUrlNormal(rewardData.custid, 1));
                    reward_send_person.setText(rewardData.nickName);
                    reward_send_amount.setText("¥" + rewardData.amount);
                    reward_show_text
                            .setText(rewardData.content.equals("") ? "什么都不说，红包代表我的心"
                                    : rewardData.content);
                    reward_dialog_close_btn
                            .setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    dialog.dismiss();
                                }
                            });
                    listViews.add(view1);
                }
                // The pages and records go to the pager adapter, and the pager then opens on
                // currentIndex.
                viewpager_reward.setAdapter(new CommonPagerAdapter(listViews,
                        rewardDatas));
                viewpager_reward.setCurrentItem(currentIndex);

            }
        });

    }
}
