/*
 * Shows one user's posts in a paged list under a header with avatar, nickname, signature and
 * background image, and lets the viewer like, comment on, reward and delete posts. onCreate reads
 * cust_id and builds the header and reply bar. getDynamic then asks mDynamicHandle for the current
 * page, and its callback posts message 5 to handler, which replaces or appends the adapter's rows.
 * Row clicks first copy the tapped row's holder, post and position into shared fields such as
 * dynamic, doDynamicPos and replyLayout; the later like, reply and reward calls and their handler
 * messages read those fields. The owner can also change the background through camera or album
 * plus a crop step, and share a server-generated homepage image.
 */
package com.evratra.xunmaiim.activity.dynamic;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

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
import com.evratra.xunmaiim.activity.personl.HomePageNewActivity;
import com.evratra.xunmaiim.activity.personl.MeDetailActivity;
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
import com.evratra.xunmaiim.invokeitems.person.GetHomePageBgInvokeItem;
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import com.quavivia.android.http.utils.StringUtils;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the back, title, background and send buttons, and the
 * XListView's refresh and load-more listener. It is also a gesture listener whose downward fling
 * opens MyHomePageNewActivity.
 */
public class HomepageDynamicActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener, GestureDetector.OnGestureListener {
    /**
     * A single outer holder instance; getView uses it to create the inner holder classes for each
     * row type, since they are inner classes that need an enclosing instance.
     */
    private DynamicAdapterViewHolder mDynamicAdapterViewHolder = new DynamicAdapterViewHolder();
    /**
     * Created in initView with this activity; it builds the like line and the reply rows for each
     * post and deletes emoji tokens from the reply box.
     */
    private DynamicReplyHandler mReplyHandler = null;
    /**
     * Sends the list, like, reply, delete and reward-query requests; every result arrives through
     * one of its callback interfaces.
     */
    private DynamicHandle mDynamicHandle = new DynamicHandle();
    /**
     * The adapter keeps this same list object. The constructor and setData both store the
     * reference, so addData also grows it, and praiseDynamic and rewardDynamic search it by
     * dynamicid to update the matching post.
     */
    private ArrayList<DynamicEntity> dynamics = new ArrayList<DynamicEntity>();
    private XListView mListView;
    private TextView user_homepage;
    /**
     * User whose posts are shown, taken from the starting intent. It is dereferenced with equals
     * in initView before any null check, so the extra must be present; comparing it with
     * QYXApplication.getCustId() picks the owner or the visitor layout.
     */
    private String cust_id;
    /**
     * One-based page sent by getDynamic. onLoadMore increments it, and the SEND_DYNAMIC result and
     * onRefresh set it back to 1; the list callback and message 5 read it to decide between
     * replacing and appending.
     */
    private int page = 1;
    private DynamicListAdapter adapter;
    private ImageView send_dynamic;
    private View dynamic_pop_reply;
    private ViewPager emojiPager;
    private LinearLayout indexGroup;
    private boolean select_emojis = false;
    private LinearLayout emojis;
    private EditText editText;
    protected FileUtils fileUtils = new FileUtils("QuaviVia");
    /**
     * Adapter position of the post being acted on. Message 4 looks up that post's reply list with
     * it, and showPop scrolls to it, offset by the list's header count.
     */
    private int doDynamicPos = 0;
    private LinearLayout replyLayout;

    private TextView praiseTv;
    private LinearLayout praiseLin;
    /**
     * Post targeted by the next like or reply. It is set by replyDynamicPrepare, initPopReplyWin,
     * praiseDynamic with a view, rewardDynamic and the reply-link callbacks, and it must be set
     * before praiseDynamic(op) or replyDynamic runs.
     */
    private DynamicEntity dynamic;
    private EmojiAdapter emojiAdapter;
    private ImageView pic_switch_btn = null;
    private CharSequence temp;
    private int max_length = 140;
    private int selectionStart;
    private int selectionEnd;
    /**
     * Holder of the row last tapped for a like, comment or reward. The praise_ll, praise_tv and
     * mReplyLLayout views are copied from it.
     */
    private DynamicAdapterViewHolder.DynamicBaseViewHolder doHolder;
    private PopupWindow popReply;
    /**
     * Local file path of the image to upload as the background. onActivityResult fills it before
     * calling alterAlbumBg, directly or through message 3.
     */
    private String picPath;

    private ArrayList<PhotoItem> select_gl_arr = new ArrayList<>();
    private ArrayList<ImageSize> size = new ArrayList<>();
    private TextView nick_tv, uesr_name, signature_tv;
    private MaskImageView photo_iv;
    private boolean need_show = false;
    private TextView today;
    private LinearLayout linearLayout1;
    private View loading;
    private RoundedImageView user_head;
    private ImageView bg_dynamic_iv;

    /**
     * True while the three floating buttons next to homepage_icon_bottom are expanded. A long
     * press toggles it, and gone() clears it.
     */
    private boolean has_show = false;
    private ValueAnimator animator;
    private ValueAnimator animator1;
    private ImageView write_detail;
    private ImageView share_homepage;
    private ImageView get_bg;
    private ImageView homepage_icon_bottom;
    /**
     * When true, the send button replies to the comment author held in source_cust_id instead of
     * to the post itself. It is set by a reply-link tap and reset after sending or when a plain
     * comment starts.
     */
    private boolean is_restore;
    /**
     * Decimal id of the comment author being answered; the send button parses it with
     * Integer.valueOf, and the value 0 is passed when the reply is to the post itself.
     */
    private String source_cust_id;

    private Dialog dialog;
    private LinearLayout reward_ll;
    private FlowTagLayout flowlayout_reward;

    /**
     * Post most recently long-pressed, stored by handler messages 8 and 9.
     */
    private DynamicEntity handle_dy;
    /**
     * Image index from the last tap or long press in a multi-image grid, taken from arg2 of
     * message 7 or 9.
     */
    private int handle_position;
    GestureDetector mGestureDetector;
    /**
     * Set to the newest instance in onCreate so other screens can reach it.
     */
    public static HomepageDynamicActivity instance = null;
    /**
     * Blocks a second like request from the row's like text while one is in flight. The click sets
     * it, and praiseDynamic with a view clears it on success, failure and no network.
     */
    private boolean is_praising = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cust_id and need_show must be read before initView, because initView and
        // initGlobalParams call cust_id.equals. The loading view stays visible until handler
        // message 6 hides it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage_dynamic);
        QYXApplication.getInstance().addActivity(this);
        loading = findViewById(R.id.dynamic_loading);
        loading.setVisibility(View.VISIBLE);
        cust_id = getIntent().getStringExtra("cust_id");
        need_show = getIntent().getBooleanExtra("need_show", false);
        mGestureDetector = new GestureDetector(this, this);
        instance = this;
        // initView also calls initData; the second call here replaces that adapter with a new one
        // over the same dynamics list and sets the long-press and button listeners again.
        // initListener must follow initView because photo_iv, send_dynamic and dynamic_pop_reply
        // are found there.
        initView();
        initListener();
        initData();
        getDynamic();
    }

    public Object initView() {
        // initGlobalParams must run before the owner branch below, because nick_tv, signature_tv,
        // bg_dynamic_iv and linearLayout1 live in the header view it inflates and attaches.
        mReplyHandler = new DynamicReplyHandler(this);
        findViewById(R.id.title_right_text).setOnClickListener(this);
        get_bg = (ImageView) findViewById(R.id.get_bg);
        write_detail = (ImageView) findViewById(R.id.write_detail);
        share_homepage = (ImageView) findViewById(R.id.share_homepage);
        homepage_icon_bottom = (ImageView) findViewById(R.id.homepage_icon_bottom);
        uesr_name = (TextView) findViewById(R.id.uesr_name);
        user_head = (RoundedImageView) findViewById(R.id.user_head);
        // The button's background must be an AnimationDrawable in the layout; otherwise this cast
        // throws before the list is set up.
        AnimationDrawable anim = (AnimationDrawable) homepage_icon_bottom.getBackground();
        anim.start();
        mListView = (XListView) findViewById(R.id.listview_dynamic);
        mListView.setScrollingCacheEnabled(false);
        mListView.setFastScrollEnabled(false);
        this.initGlobalParams();
        //判断是本人动态页面还是他人动态页面
        if (cust_id.equals(QYXApplication.getCustId())) {
            homepage_icon_bottom.setVisibility(View.VISIBLE);

            // The owner's background URL comes from local config; linearLayout1 is hidden once a
            // background exists, and download shows it from the file cache or the network.
            if (!TextUtils.isEmpty(QYXApplication.config.getDynamicBg())) {
                linearLayout1.setVisibility(View.GONE);
                download(QYXApplication.config.getDynamicBg());
            }
            // Both texts show the stored user name until getUserSingntrue's success callback
            // replaces them with the server's nickname or remark and the signature.
            nick_tv.setText(QYXApplication.config.getUserName());
            signature_tv.setText(QYXApplication.config.getUserName());
        } else {
            findViewById(R.id.update_dynamic_bg_tv).setVisibility(View.GONE);
            homepage_icon_bottom.setVisibility(View.GONE);
        }
        photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
        getUserSingntrue(cust_id);
        initData();
        initPopView();
        return this;
    }

    /**
     * Cache-first background loading. If the cache file from GetFileLoadTime exists, Picasso shows
     * it with the default drawable as placeholder and on error. Otherwise a Target receives the
     * downloaded bitmap, shows it and writes it to that file, so the next start takes the file
     * branch.
     */
    private void download(String url) {
        final File file = GetFileLoadTime(url);
        if (file.exists()) {
            Picasso.with(HomepageDynamicActivity.this).load(file).error(R.drawable.bg_dynamic_def).placeholder(R.drawable.bg_dynamic_def).into(bg_dynamic_iv);
        } else {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    bg_dynamic_iv.setImageBitmap(bitmap);
                    FileOutputStream ostream = null;
                    try {
                        ostream = new FileOutputStream(file);
                        // PNG is lossless, so the quality value 100 does not change the output; if
                        // writing fails, the bitmap is still shown and only the cache file is
                        // missing.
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
            Picasso.with(HomepageDynamicActivity.this).load(url).into(target);
            // Picasso keeps only a weak reference to a Target, so storing it as the view's tag
            // keeps it alive until onBitmapLoaded runs.
            bg_dynamic_iv.setTag(target);
        }
    }

    /**
     * Maps a URL to a cache file named after its hash, spread over two directory levels taken from
     * the first four characters of the hash. For a hash starting with ab12 the file is
     * filesDir/ab/12/<hash>_time. The directories are created as a side effect, and the hash must
     * have at least four characters.
     */
    public File GetFileLoadTime(String url) {
        String path = TextUtil.MD5(url);
        String dir1 = path.substring(0, 2);
        String dir2 = path.substring(2, 4);
        File file = new File(getFilesDir() + File.separator + dir1 + File.separator + dir2 + File.separator);
        if (!file.exists()) {
            file.mkdirs();
        }
        // 根据url的md5值创建名字和路径
        return new File(getFilesDir() + File.separator + dir1 + File.separator + dir2 + File.separator, path + "_time");
    }

    /**
     * 获取用户签名和昵称
     *
     * @param custid
     */
    private void getUserSingntrue(String custid) {
        // The request is built from the field cust_id; the only caller passes that same field.
        GetUserDetailInvokeItem item = new GetUserDetailInvokeItem(cust_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(4),
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                        GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) item).getOutput();
                        // Status 0 with a user counts as success. A remark name that this user
                        // saved for the profile owner in local config wins over the server
                        // nickname for both the header and the title-bar name.
                        if (result != null && result.user != null && result.status == 0) {
                            QYXUserEntity user = result.user;
                            signature_tv.setText(user.signature);
                            if (!TextUtils.isEmpty(QYXApplication.config.getFriendsRemarkName(cust_id))) {
                                nick_tv.setText(QYXApplication.config.getFriendsRemarkName(cust_id));
                                uesr_name.setText(QYXApplication.config.getFriendsRemarkName(cust_id));
                            } else {
                                nick_tv.setText(user.nickname);
                                uesr_name.setText(user.nickname);
                            }
                        } else if (result != null && !TextUtils.isEmpty(result.msg)) {
                            QYXApplication.showToast(result.msg);
                        }
                        // Runs after every parsed response, successful or not, so the title-bar
                        // avatar is loaded even when the details request reports an error.
                        user_head.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
                    }

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {
                    }

                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        // Network or parse failures only show the reason; the header keeps its
                        // initial texts.
                        QYXApplication.showToast(reason);
                    }
                });
    }

    public void initGlobalParams() {
        // 获取到头布局
        View mFlexibleHeaderView = LayoutInflater.from(this).inflate(R.layout.activity_homepage_dynamic_head, mListView, false);
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) mFlexibleHeaderView.getLayoutParams();
        if (params == null) {
            params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mFlexibleHeaderView.setLayoutParams(params);
        View actionBar = findViewById(R.id.top_view123); // 获取标题栏
        // The title bar and the header are handed to the XListView before the header is added, and
        // the header's child views are looked up afterwards.
        mListView.bindActionBar(actionBar, mFlexibleHeaderView);
        mListView.addHeaderView(mFlexibleHeaderView);
        // 查找头布局里的控件
        nick_tv = (TextView) mFlexibleHeaderView.findViewById(R.id.nick_tv);
        signature_tv = (TextView) mFlexibleHeaderView.findViewById(R.id.signature_tv);
        photo_iv = (MaskImageView) mFlexibleHeaderView.findViewById(R.id.dynamic_photo_btn);
        bg_dynamic_iv = (ImageView) mFlexibleHeaderView.findViewById(R.id.bg_dynamic_iv);
        linearLayout1 = (LinearLayout) mFlexibleHeaderView.findViewById(R.id.linearLayout1);
        send_dynamic = (ImageView) mFlexibleHeaderView.findViewById(R.id.send_dynamic);
        user_homepage = (TextView) mFlexibleHeaderView.findViewById(R.id.user_homepage);
        today = (TextView) mFlexibleHeaderView.findViewById(R.id.today);
        // Only the owner sees the send-post button and the today label; the title text differs
        // between the owner and a visitor.
        if (cust_id.equals(QYXApplication.getCustId())) {
            send_dynamic.setVisibility(View.VISIBLE);
            today.setVisibility(View.VISIBLE);
            user_homepage.setText("我的动态");
        } else {
            send_dynamic.setVisibility(View.GONE);
            today.setVisibility(View.GONE);
            user_homepage.setText("他的动态");
        }
    }

    public Object initListener() {
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        findViewById(R.id.back_left).setVisibility(View.VISIBLE);
        findViewById(R.id.back_left).setOnClickListener(this);
        // The avatar opens the user's own homepage screen for the owner and the profile screen
        // with cust_id for anyone else.
        photo_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (cust_id.equals(QYXApplication.getCustId())) {
                    Intent intent = new Intent(HomepageDynamicActivity.this, MyHomePageNewActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HomepageDynamicActivity.this, UserDetailActivity.class);
                    intent.putExtra("cust_id", cust_id);
                    startActivity(intent);
                }
            }
        });
        bg_dynamic_iv.setOnClickListener(this);
        // When a row is scrapped and its holder position lies outside the visible range, its reply
        // views are dropped; getView rebuilds them from reply_list when the row is shown again.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view.getTag() instanceof DynamicAdapterViewHolder.DynamicBaseViewHolder) {
                    DynamicAdapterViewHolder.DynamicBaseViewHolder holder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view.getTag();
                    if (holder != null && (holder.position < mListView.getFirstVisiblePosition() || holder.position > mListView.getLastVisiblePosition()))
                        holder.mReplyLLayout.removeAllViews();
                }
            }
        });
        // Any touch on the list collapses the floating buttons and hides the keyboard and reply
        // bar; returning false lets the list still scroll and receive clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gone();
                hideSoftKeyboard();
                dynamic_pop_reply.setVisibility(View.GONE);
                return false;
            }
        });
        send_dynamic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                Intent intent = new Intent();
                intent.setClass(HomepageDynamicActivity.this, SendDynamicActivity.class);
                // An OK result for SEND_DYNAMIC makes onActivityResult reset page to 1 and reload.
                startActivityForResult(intent, SEND_DYNAMIC);
            }
        });
        return this;
    }

    public void initData() {
        // The adapter is built over the dynamics list, so rows added to either one show up in the
        // other.
        adapter = new DynamicListAdapter(this, dynamics);
        mListView.setAdapter(adapter);
        homepage_icon_bottom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The long press toggles the menu: when it is open, gone() closes it; otherwise
                // the three buttons are shown and slid out.
                if (has_show) {
                    gone();
                } else {
                    has_show = true;
                    write_detail.setVisibility(View.VISIBLE);
                    share_homepage.setVisibility(View.VISIBLE);
                    get_bg.setVisibility(View.VISIBLE);
                    // Movement comes from the update listeners, which set translations directly:
                    // write_detail ends at (-250, -250) pixels, share_homepage 320 pixels up and
                    // get_bg 320 pixels left, each over 500 ms.
                    animator = ValueAnimator.ofFloat(0, -250);
                    animator1 = ValueAnimator.ofFloat(0, -320);
                    animator.setTarget(get_bg);
                    animator.setDuration(500).start();
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            write_detail.setTranslationY((float) animation.getAnimatedValue());
                            write_detail.setTranslationX((float) animation.getAnimatedValue());
                        }
                    });
                    animator1.setTarget(share_homepage);
                    animator1.setTarget(write_detail);
                    animator1.setDuration(500).start();
                    animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            share_homepage.setTranslationY((float) animation.getAnimatedValue());
                            get_bg.setTranslationX((float) animation.getAnimatedValue());
                        }
                    });
                }
                return false;
            }
        });
        write_detail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                Intent intent = new Intent(HomepageDynamicActivity.this, MeDetailActivity.class);
                // Uses the SEND_DYNAMIC request code, so an OK result from the details screen also
                // reloads the first page.
                startActivityForResult(intent, SEND_DYNAMIC);
            }
        });
        get_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                showBgDialog();
            }
        });
        share_homepage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View clickedView) {
                // Builds and downloads the server-made homepage image, then opens the share panel.
                getImage();
            }
        });
    }

    /**
     * Collapses the floating menu. The animators run from 0 to 0, so each update puts the
     * translations back to zero, and the buttons are hidden at once rather than after the 500 ms.
     */
    protected void gone() {
        has_show = false;
        animator = ValueAnimator.ofFloat(0, 0);
        animator1 = ValueAnimator.ofFloat(0, 0);
        animator.setTarget(get_bg);
        animator.setDuration(500).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                write_detail.setTranslationY((float) animation.getAnimatedValue());
                write_detail.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        animator1.setTarget(share_homepage);
        animator1.setTarget(write_detail);
        animator1.setDuration(500).start();
        animator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                share_homepage.setTranslationY((float) animation.getAnimatedValue());
                get_bg.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        write_detail.setVisibility(View.GONE);
        share_homepage.setVisibility(View.GONE);
        get_bg.setVisibility(View.GONE);
    }

    /**
     * <p>
     * Title: getImage
     * </p>
     * <p>
     * Description:生成我的主页图片
     * </p>
     */
    protected void getImage() {
        // The server reply carries the URL of the generated image. A background thread fetches it
        // through the API's download endpoint with the URL encoded as a query parameter and a
        // six-second connect timeout, saves it to external storage and opens the share panel.
        loading.setVisibility(View.VISIBLE);
        GetHomePageBgInvokeItem item = new GetHomePageBgInvokeItem(cust_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpTextAsyncTask(item).SetRequestType(2),
                new OnHttpRequestTextListener() {

                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache, String cacheFilePath) {
                        loading.setVisibility(View.GONE);
                        GetHomePageBgInvokeItem.GetHomePageBgInvokeItemResult result = ((GetHomePageBgInvokeItem) item).getOutput();
                        // A non-zero status only hides the loading view; no image is fetched.
                        if (result != null && result.status == 0) {
                            new Thread() {
                                public void run() {
                                    try {
                                        String urlPath = APIConfiguration.getBaseUrl() + "hiplus-api/hiplus/shareImageDowLoad?url=" + StringUtils.encodeParams(result.url);
                                        URL url = new URL(urlPath);
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        conn.setConnectTimeout(6 * 1000);
                                        // Only HTTP 200 counts; any other code throws into the
                                        // catch below, which only prints the trace, so no share
                                        // panel appears.
                                        if (conn.getResponseCode() == 200) {
                                            InputStream inSream = conn.getInputStream();
                                            readAsFile(inSream, new File(Environment.getExternalStorageDirectory() + "/wx_share_homepage.jpg"));
                                            showShareHomePage();
                                        } else {
                                            throw new RuntimeException("请求url失败");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }.start();
                        }
                    }

                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {

                    }

                    @Override
                    public void OnFail(boolean isCache, String reason) {
                        // On request failure the spinner is hidden and nothing else is shown.
                        loading.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Title: readAsFile <Description>将输入流写入文件
     *
     * @param inSream
     * @param file
     * @throws Exception
     */
    public static void readAsFile(InputStream inSream, File file) throws Exception {
        // Copies the stream into the file in 1 KB chunks, replacing any existing content. The
        // nested finally closes the output first and the input even if closing the output throws;
        // read or write errors still propagate after both are closed.
        FileOutputStream outStream = null;
        try {
            outStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = -1;
            while ((len = inSream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
        } finally {
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } finally {
                inSream.close();
            }
        }
    }

    /**
     * <p>
     * Title: showShareHomePage
     * </p>
     * <p>
     * Description:弹出分享页面
     * </p>
     */
    private void showShareHomePage() {
        // The SDK is initialised on each call before the panel is built; the panel shares only the
        // image file that getImage saved.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        oks.setSilent(false);
        oks.setImagePath(Environment.getExternalStorageDirectory() + "/wx_share_homepage.jpg");
        oks.show(this);

    }

    /**
     * <p>
     * Title: saveMyBitmap
     * </p>
     * <p>
     * Description:保存生成的主页图片到本地
     * </p>
     *
     * @param bitName
     * @param mBitmap
     * @throws IOException
     */
    public void saveMyBitmap(String bitName, Bitmap mBitmap) throws IOException {
        // Writes to a fixed external path named after bitName. If the file already exists
        // createNewFile just returns false, and the stream below overwrites it; open failures are
        // rethrown, while flush and close failures are only printed.
        File f = new File("/mnt/sdcard/" + bitName + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        }
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void delDynamic(final int dynamicPosition) {
        // dynamicid must be a decimal integer string, because Integer.parseInt throws on anything
        // else. Only status 0 removes the row, through message 1 with its position in arg1.
        mDynamicHandle.deleteDynamic(Integer.parseInt(adapter.getItem(dynamicPosition).dynamicid), new DynamicHandle.IDynamicResult() {
            @Override
            public void onDynamicResult(int status, String msg) {
                if (status == 0) {
                    // The handler field is built when the activity is constructed on the main
                    // thread, so message 1 toasts and calls delData on the main thread with the
                    // deleted row's position in arg1.
                    handler.sendMessage(handler.obtainMessage(1, dynamicPosition, 0));// 删除
                }
            }
        });

    }

    /**
     * 初始化回复输入框
     */
    private void initPopView() {
        // Views of the reply bar that stays in the activity layout; showPop makes it visible and
        // send_btn is handled in onClick.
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
                // Inserts the emoji token at the cursor and moves the cursor past it. With text
                // hi, cursor 2 and emoji text smile, the field becomes hi[smile] followed by a
                // space, and the cursor goes to 2 + 8 = 10.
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
                // Deletion is left to the reply handler, which removes the emoji token from the
                // edit text.
                mReplyHandler.DeleteEmoji(editText, emoji.text);
            }
        });
        emojiPager.setAdapter(emojiAdapter);
        emojiPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int index) {
                // Each page change redraws the whole dot row with the new page marked.
                showIndexMark(index);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int index) {
            }
        });
        pic_switch_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                // Switching to emojis hides the keyboard first and shows the panel 300 ms later;
                // select_emojis only becomes true when that delayed task runs. Switching back
                // hides the panel and forces the keyboard open.
                if (!select_emojis) {
                    pic_switch_btn.setImageResource(R.drawable.talk_detail_keyboard_btn);
                    hideSoftKeyboard();
                    new Handler().postDelayed(new Runnable() {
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
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Touching the text while the emoji panel is open switches back to the keyboard;
                // returning false lets the EditText still place the cursor.
                if (select_emojis) {
                    pic_switch_btn.performClick();
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the latest text is kept; length limits are checked in onClick for the send
                // button.
                temp = s;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void showPop() {
        // select_emojis is set to true first so the performClick below takes the keyboard branch:
        // it hides the emoji panel and shows the keyboard.
        select_emojis = true;
        dynamic_pop_reply.setVisibility(View.VISIBLE);
        editText.requestFocus();
        // Scrolls the acted-on post into view; with one header view and doDynamicPos 3, list index
        // 4 is selected.
        mListView.setSelection(mListView.getHeaderViewsCount() + doDynamicPos);
        if (pic_switch_btn != null) {
            pic_switch_btn.performClick();
        }
    }

    // 显示当前emoji所在的页数标记
    private void showIndexMark(int index) {
        // Rebuilds one dot per emoji page each time, giving the dot at index a different drawable
        // from the rest; the margins are raw pixels.
        int max = emojiAdapter.getCount();
        indexGroup.removeAllViews();
        for (int i = 0; i < max; i++) {
            ImageView image = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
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

    // 隐藏键盘
    private void hideSoftKeyboard() {
        // editText is null until initPopView runs, so touches that arrive earlier are ignored.
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    // 显示键盘
    private void showSoftKeyboard() {
        InputMethodManager m = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, as the toggle and touch
        // handlers do.
        m.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void praiseDynamic(final int op) {
        // Acts on the field dynamic, which initPopReplyWin sets before calling this. Within this
        // class op 0 is only sent when the user's custid is already in like_list, so the removal
        // loop gets a non-null list.
        mDynamicHandle.praiseDynamic(Integer.parseInt(dynamic.dynamicid), op, new DynamicHandle.IDynamicResult() {
            @Override
            public void onDynamicResult(int status, String msg) {
                if (status == 0) {
                    // op 1 puts the user at the head of like_list, creating the list if needed,
                    // and sets _praise to 1; any other op removes the first entry with the user's
                    // custid and sets _praise to 0.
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
                    // The matching entry in dynamics gets the same _praise, found by dynamicid,
                    // before the list and this row's like line are redrawn.
                    for (int i = 0, size = dynamics.size(); i < size; i++) {
                        if (dynamic.dynamicid.equals(dynamics.get(i).dynamicid)) {
                            dynamics.get(i)._praise = op;
                            break;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    setPraiseView(dynamic, praiseLin, praiseTv);
                } else {
                    // On failure nothing local changes apart from the toast.
                    QYXApplication.showToast(R.string.zan_failed);
                }
            }
        });
    }

    public void praiseDynamic(final int op, final View v) {
        // Row variant used by the like text. The tapped view's tag must be the row's holder, which
        // getView sets, so the target fields are taken from it before the request.
        doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        final int position = doHolder.position;
        praiseLin = doHolder.praise_ll;
        praiseTv = doHolder.praise_tv;
        dynamic = adapter.getItem(position);
        replyLayout = doHolder.mReplyLLayout;
        doDynamicPos = position;
        // Without a network no request is sent, and is_praising is cleared here because the
        // callback will not run.
        if (!QYXApplication.is_have_network) {
            is_praising = false;
            QYXApplication.showToast(R.string.no_network);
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
                        adapter.notifyDataSetChanged();
                        is_praising = false;
                        // The like line is redrawn through the reply handler rather than the local
                        // setPraiseView; is_praising is cleared on both outcomes so the next tap
                        // can send again.
                        mReplyHandler.setPraiseView(dynamic.like_list, praiseLin, praiseTv);
                    } else {
                        is_praising = false;
                        QYXApplication.showToast(R.string.zan_failed);
                    }
                }
            });
        }
    }

    public void replyDynamicPrepare(View v) {
        // Only records the tapped row as the target; showPop and the send button then use these
        // fields when the reply is sent.
        doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        final int position = doHolder.position;
        praiseLin = doHolder.praise_ll;
        praiseTv = doHolder.praise_tv;
        dynamic = adapter.getItem(position);
        replyLayout = doHolder.mReplyLLayout;
        doDynamicPos = position;
    }

    public void replyDynamic(final String content, int source_cust_id) {
        // source_cust_id 0 means a comment on the post itself; any other value answers that user.
        // The post id comes from the field dynamic.
        mDynamicHandle.replyDynamic(source_cust_id, Integer.parseInt(dynamic.dynamicid), content, new DynamicHandle.IReplyDynamicResultListener() {

            @Override
            public void onReplyDynamicReslut(int status, String msg, Reply mReply) {
                // A late callback after the activity is finishing is dropped before it touches any
                // views.
                if (isFinishing()) {
                    return;
                }
                // Message 6 hides the loading view whatever the status.
                handler.sendEmptyMessage(6);
                if (status == 0) {
                    editText.setText("");
                    Utils.hideSoftKeyboard(editText);
                    dynamic_pop_reply.setVisibility(View.GONE);
                    // The local reply uses the user's own nickname and typed text plus the ids
                    // from the server's reply; message 4 puts it at the head of the post's reply
                    // list and redraws replyLayout.
                    Reply r = new Reply();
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
     * Joins trimmed nicknames with commas and passes the result through Utils.ToDBC; a like_list
     * of Ann with a trailing space and Bo gives Ann,Bo. A null or empty list hides the row.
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

    public void delMyReply(String rid, final int dynamicPosition, final int replyPosition) {
        mDynamicHandle.deleteReply(rid, new DynamicHandle.IDynamicResult() {
            @Override
            public void onDynamicResult(int status, String msg) {
                if (status == 0) {
                    // On status 0 the entry at replyPosition is removed from the post at
                    // dynamicPosition, and notifyDataSetChanged lets getView rebuild the reply
                    // rows.
                    ArrayList<Reply> reply_list = adapter.getItem(dynamicPosition).reply_list;
                    reply_list.remove(replyPosition);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void alterAlbumBg() {
        // Without a network nothing is uploaded and linearLayout1 keeps its visibility.
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
            String url = APIConfiguration.getBaseUrl() + "hiplus-api/Cust/fileUpload?type=1&" + APIConfiguration.getRedCustIdAndToken();
            // A picPath that is still a URL is swapped for the path of its cached copy before
            // uploading.
            if (picPath.startsWith("http"))
                picPath = HttpStreamCache.getInstance().GetFilePath(picPath);
            // The upload sends picPath as the uploadedFile part; success does nothing here and
            // failure is only logged.
            HttpRequestAsyncTaskQueue.getInstance().AddTask(new HttpUploadFileAsyncTask("1", picPath, url, "uploadedFile") {
            }, new OnUploadFileListener() {

                @Override
                public void OnSuccess(String key, String response) {
                }

                @Override
                public void OnFail(String key, String reason) {
                    Log.e("reason", reason);
                }
            });
            // Hidden as soon as the upload is queued, before its result is known.
            linearLayout1.setVisibility(View.GONE);
        }

    }

    public void getDynamic() {
        // The page and cust_id are read when the request is built, but page is read again in this
        // callback and in message 5 to choose between replacing and appending.
        mDynamicHandle.getDynamicPersonalList(page, cust_id, new DynamicHandle.IGetDynamicPersonalListResultListener() {
            @Override
            public void onGetDynamicPersonalResult(int status, String msg, ArrayList<DynamicEntity> ResultDynamics, String dynamicBgFileId,
                                                   String dynamicBgFileHash) {
                if (isFinishing()) {
                    return;
                }
                // Both spinner stops and the loading hide run for every result, success or not.
                onLoad();
                handler.sendEmptyMessage(6);
                if (status == 0) {
                    if (ResultDynamics != null) {
                        if (ResultDynamics.size() > 0) {
                            // On page 1 the field is replaced by the new list; message 5 then
                            // hands the same list to setData, and later pages are appended from
                            // msg.obj.
                            if (page == 1) {
                                dynamics = ResultDynamics;
                            }
                            Message message = handler.obtainMessage();
                            message.what = 5;
                            message.obj = ResultDynamics;
                            handler.sendMessage(message);
                        } else {
                            // An empty or null later page turns off load-more; an empty first page
                            // leaves the previous rows and load-more state untouched.
                            if (page != 1) {
                                mListView.setPullLoadEnable(false);
                            }
                        }
                    } else {
                        if (page != 1)
                            mListView.setPullLoadEnable(false);
                    }
                    // Visitors get the background from the file id and hash in the list response;
                    // the owner's comes from config in initView.
                    if (!cust_id.equals(QYXApplication.getCustId())) {
                        Picasso.with(HomepageDynamicActivity.this).load(APIConfiguration.getFileDownloadPath(dynamicBgFileId, dynamicBgFileHash)).error(R.drawable.bg_dynamic_def).placeholder(R.drawable.bg_dynamic_def).into(bg_dynamic_iv);
                    }
                }
                // Whatever the status, any open MyHomePageNewActivity is closed once the list
                // returns.
                if (MyHomePageNewActivity.instance != null) {
                    MyHomePageNewActivity.instance.finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_left:
                // The keyboard is hidden first and the activity finishes 300 ms later.
                hideSoftKeyboard();
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
                break;
            case R.id.title_right_text:
                Intent intent = new Intent();
                intent.setClass(HomepageDynamicActivity.this, HomePageNewActivity.class);
                intent.putExtra("cust_id", cust_id);
                // Passes the header's current nickname text, which may still be the initial text
                // if the details request has not returned.
                intent.putExtra("userName", nick_tv.getText());
                startActivity(intent);
                break;
            case R.id.bg_dynamic_iv:
                // Only the owner gets the background dialog from tapping the header image.
                if (cust_id.equals(QYXApplication.getCustId())) {
                    showBgDialog();
                }
                break;
            case R.id.send_btn:
                final String reply = editText.getText().toString();
                // Blank or whitespace-only text is rejected; the 600 limit is on the untrimmed
                // length, so 601 characters show the too-long toast.
                if (!TextUtils.isEmpty(reply.trim())) {
                    if (reply.length() <= 600) {
                        hideSoftKeyboard();
                        dynamic_pop_reply.setVisibility(View.GONE);
                        if (is_restore) {
                            // source_cust_id must be a decimal integer here, and it is reset to 0
                            // with is_restore cleared so the next send is a plain comment.
                            replyDynamic(reply, Integer.valueOf(source_cust_id));
                            is_restore = false;
                            source_cust_id = "0";
                            editText.setHint("");
                        } else {
                            replyDynamic(reply, 0);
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
     * 显示选择拍照或从相册中选取框
     */
    public void showBgDialog() {

        // The two listeners map to the camera and album choices; both results come back through
        // onActivityResult.
        BottomDialog.showBottomDialog(this, getResources().getString(R.string.take_photo), getResources().getString(R.string.take_image),
                getResources().getString(R.string.cancel), -1, new IOnBottomDialogListener() {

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
     * <p>
     * Title: takePhoto
     * </p>
     * <p>
     * Description:跳转至选择拍照界面
     * </p>
     */
    private void takePhoto() {
        // Asks the camera screen for one 960 by 960 size; its result goes to the crop screen
        // before any upload.
        Intent getImageByCamera = new Intent(HomepageDynamicActivity.this, TakePhotoActivity.class);
        ArrayList<ImageSize> size = new ArrayList<ImageSize>();
        size.add(new ImageSize(960, 960, ""));
        Bundle bundle = new Bundle();
        bundle.putSerializable("size", size);
        getImageByCamera.putExtras(bundle);
        startActivityForResult(getImageByCamera, CHOOSE_TAKE_PHOTO_REQUEST_CODE);
    }

    /**
     * <p>
     * Title: pickImage
     * </p>
     * <p>
     * Description:跳转至选择相册界面
     * </p>
     */
    private void pickImage() {
        // Album picker limited to one image with none preselected.
        Intent getImage = new Intent(HomepageDynamicActivity.this, PhotoActivity.class);
        getImage.putExtra("selected_count", 0);
        getImage.putExtra("max_select_count", 1);
        startActivityForResult(getImage, CHOOSE_IMAGE_REQUEST_CODE);
    }

    /**
     * Request codes 0 to 2; SEND_DYNAMIC is shared by the send-post button and write_detail, and
     * all three are handled in onActivityResult.
     */
    private static final int PIC = 0;
    private static final int PAIS = 1;
    private static final int SEND_DYNAMIC = 2;
    /**
     * 当从相册中选取图片时调用
     */
    private final int CHOOSE_IMAGE_REQUEST_CODE = 111;
    /**
     * 当用相机拍摄一张照片时调用
     */
    private final int CHOOSE_TAKE_PHOTO_REQUEST_CODE = 110;
    /**
     * 相机拍照后剪切图片时调用
     */
    private final int CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE = 112;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; every result then reaches super.onActivityResult,
        // except a crop result with null data, which returns first.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_TAKE_PHOTO_REQUEST_CODE:
                    // A camera photo is sent to ClipImageActivity, whose result comes back under
                    // the crop request code.
                    String path = data.getStringExtra("big_pic_filename");
                    Intent intent = new Intent(HomepageDynamicActivity.this, ClipImageActivity.class);
                    intent.putExtra("picPath", path);
                    startActivityForResult(intent, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                    break;
                case CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE:
                    if (data != null) {
                        try {
                            String pic_path = data.getStringExtra("pic_path");
                            // The compressed copy is named after the hash of the source path, so
                            // cropping the same source again overwrites the same file in the album
                            // directory.
                            File compressFile = new File(fileUtils.getAlbumDir(), Utils.md5(pic_path) + ".jpg");
                            Bitmap compressBitmap = ImageUtil.CompressImage(pic_path, 90, 720, 720);
                            FileOutputStream fos = new FileOutputStream(compressFile);
                            // JPEG at quality 80; its path becomes picPath and is uploaded at once
                            // by alterAlbumBg.
                            compressBitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                            fos.close();
                            picPath = compressFile.getAbsolutePath();
                            alterAlbumBg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        return;
                    }
                    break;
                case PIC:
                    try {
                        // Each picked image is compressed the same way as the crop result, and
                        // message 3 uploads the last picPath once per image.
                        select_gl_arr.clear();
                        select_gl_arr = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
                        if (select_gl_arr.size() > 0) {
                            for (int i = 0; i < select_gl_arr.size(); i++) {
                                String path3 = select_gl_arr.get(i).getPath();
                                File compressFile2 = new File(fileUtils.getAlbumDir(), Utils.md5(path3) + ".jpg");
                                Bitmap compressBitmap2 = ImageUtil.CompressImage(path3, 90, 720, 720);
                                FileOutputStream fos2 = new FileOutputStream(compressFile2);
                                compressBitmap2.compress(Bitmap.CompressFormat.JPEG, 80, fos2);
                                picPath = compressFile2.getAbsolutePath();
                                handler.sendEmptyMessage(3);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 之后与相册选取结果一样进入裁剪
                case CHOOSE_IMAGE_REQUEST_CODE:
                    // Every selected path goes to the crop screen; with max_select_count 1 that is
                    // a single crop.
                    ArrayList<PhotoItem> select_gl_arr1 = (ArrayList<PhotoItem>) data.getSerializableExtra("gl_arr");
                    if (select_gl_arr1.size() > 0) {
                        for (int i = 0; i < select_gl_arr1.size(); i++) {
                            String path2 = select_gl_arr1.get(i).getPath();
                            Intent intent2 = new Intent(HomepageDynamicActivity.this, ClipImageActivity.class);
                            intent2.putExtra("picPath", path2);
                            startActivityForResult(intent2, CHOOSE_CROP_FROM_CAMERA_REQUEST_CODE);
                        }
                    }
                    break;
                case SEND_DYNAMIC:
                    // Resets to the first page so the callback replaces the rows instead of
                    // appending.
                    page = 1;
                    getDynamic();
                    break;
                case PAIS:
                    try {
                        // The camera result path is uploaded through message 3 without cropping.
                        picPath = data.getStringExtra("big_pic_filename");
                        handler.sendEmptyMessage(3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public static String getInterval(String createtime) {
        // Only a 19-character string in yyyy-MM-dd HH:mm:ss form is turned into a relative label;
        // any other string is returned unchanged.
        if (createtime.length() == 19) {
            try {
                SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                ParsePosition pos = new ParsePosition(0);
                // parse with a ParsePosition returns null on bad input, so the getTime call
                // throws, the empty catch swallows it, and the original text is returned.
                Date d1 = sd.parse(createtime, pos);
                long time = new Date().getTime() - d1.getTime();
                // Future or same-second times give the just-now text. 90,000 ms fails the seconds
                // test, since 90 is not below 60, and gives 1 minute; 5.5 hours gives 5 hours.
                if (time / 1000 <= 0) {
                    createtime = "刚刚";
                } else if (time / 1000 < 60) {
                    int se = (int) (time % 60000 / 1000);
                    createtime = se + "秒前";
                } else if (time / 60000 < 60) {
                    int m = (int) (time % 3600000 / 60000);
                    createtime = m + "分钟前";
                } else if (time / 3600000 < 24) {
                    int h = (int) (time / 3600000);
                    createtime = h + "小时前";
                } else {
                    // Times a day or more old are formatted back in the input pattern.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    createtime = sdf.format(d1.getTime());
                }
            } catch (Exception e) {
            }
        }
        return createtime;
    }

    private void initPopReplyWin(View v) {
        // Records the tapped row as the target, as replyDynamicPrepare does, before the popup acts
        // on it.
        this.doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        int position = doHolder.position;
        this.praiseLin = doHolder.praise_ll;
        this.praiseTv = doHolder.praise_tv;
        dynamic = adapter.getItem(position);
        this.replyLayout = doHolder.mReplyLLayout;
        this.doDynamicPos = position;
        Button praise_btn = null;
        // The popup is built once, 200 by 35 dp and not focusable; its button listeners read the
        // field dynamic at click time, so they act on whichever post last opened it.
        if (popReply == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dynamic_reply_pop, null);
            praise_btn = (Button) view.findViewById(R.id.praise_btn);
            Button comments_btn = (Button) view.findViewById(R.id.comments_btn);
            int width = QyxWeightDensityUtils.dp2px(this, 200f);
            int height = QyxWeightDensityUtils.dp2px(this, 35f);
            popReply = new PopupWindow(view, width, height, false);
            popReply.setAnimationStyle(R.style.popwin_anim_style);
            // A background drawable is set alongside outside-touchable so a tap outside the popup
            // dismisses it.
            popReply.setBackgroundDrawable(new BitmapDrawable());
            popReply.setOutsideTouchable(true);

            praise_btn.setOnClickListener(new View.OnClickListener() {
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
                    // Sends op 1 when the user is not yet in like_list and op 0 otherwise, then
                    // closes the popup.
                    if (!isPraise) {
                        praiseDynamic(1);
                    } else {
                        praiseDynamic(0);
                    }
                    popReply.dismiss();
                }
            });
            comments_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain comment on the post: any reply-to state is cleared before showPop
                    // opens the bar.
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
        // praise_btn is only assigned when the popup is first built, so later calls look it up
        // again in the content view.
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
        // The button reads cancel when the user already likes the post and praise otherwise.
        if (isPraise) {
            praise_btn.setText(getResources().getString(R.string.cancel));
        } else {
            praise_btn.setText(getResources().getString(R.string.praise));
        }
        popReply.update();
        // Opens the popup to the left of the anchor: with the anchor at x 900 and a popup 600 px
        // wide, it shows at x 300, level with the anchor's top.
        popReply.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popReply.getWidth(), location[1]);
    }

    @Override
    protected void onDestroy() {
        // Hands the image views registered by getView back to the adapter for recycling before the
        // activity is removed from the app's list.
        if (adapter != null)
            adapter.RecycleMaskImageView(true);
        QYXApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * List adapter for the post rows; the text fields below are shared by all rows and are
     * overwritten each time a link post is bound.
     */
    public class DynamicListAdapter extends QuaviViaAdapter {
        private ArrayList<DynamicEntity> _dynamics;
        private TagRewardAdapter tagRewardAdapter;
        private Context context;
        private String startTv;
        private String endTv;
        private String centerTv;
        private String web_url;

        public DynamicListAdapter(Context context, ArrayList<DynamicEntity> dyList) {
            this._dynamics = dyList;
            this.context = context;
        }

        public void addData(ArrayList<DynamicEntity> dyArrayList) {
            // Appends into the list the adapter holds, which after a first-page load is also the
            // activity's dynamics list.
            _dynamics.addAll(dyArrayList);
            notifyDataSetChanged();
        }

        public void setData(ArrayList<DynamicEntity> dyArrayList) {
            // Replaces the held list reference, so later addData calls grow the new list.
            _dynamics = dyArrayList;
            notifyDataSetChanged();
        }

        public void delData(int position) {
            _dynamics.remove(position);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // Null or empty files map to type 0, the text layout; one or more files map to type 2,
            // the grid layout. A post with one file gives 2 through the second case.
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
                case 1:
                    return 0;
                case 2:
                    return 2;
                case 3:
                    return 2;
            }
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Three types keep 0 to 2 valid as recycling keys.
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

        @Override
        @SuppressLint("NewApi")
        public View getView(int position, View view, ViewGroup parent) {
            final int finalPosition = position;
            // Whatever holder type the tag holds is read as a DynamicBaseViewHolder below, so the
            // shared fields are set through bh for every type.
            DynamicAdapterViewHolder.DynamicBaseViewHolder bh = mDynamicAdapterViewHolder.new DynamicBaseViewHolder();
            DynamicAdapterViewHolder.DynamicSignleTextViewHodler dsth = null;
            DynamicAdapterViewHolder.DynamicOneImageViewHodler dioh = null;
            DynamicAdapterViewHolder.DynamicMultiImageViewHodler dmih = null;
            final DynamicEntity dy = _dynamics.get(position);
            int type = getItemViewType(position);
            // A new row is inflated for its type and its holder stored in the view's tag; a
            // recycled view already carries the holder for the same type.
            if (view == null) {
                switch (type) {
                    case 0:
                        dsth = mDynamicAdapterViewHolder.new DynamicSignleTextViewHodler();
                        view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_signle_text, null);
                        dsth.guanggao = (TextView) view.findViewById(R.id.guanggao);
                        dsth.pic_one_iv = (ImageView) view.findViewById(R.id.pic_one_iv);
                        dsth.chakanxiangqing = (TextView) view.findViewById(R.id.chakanxiangqing);
                        dsth.web_click = (RelativeLayout) view.findViewById(R.id.web_click);
                        dsth.link_image = (MaskImageView) view.findViewById(R.id.link_image);
                        dsth.web_card_title = (TextView) view.findViewById(R.id.web_card_title);
                        dsth.web_card_desc = (TextView) view.findViewById(R.id.web_card_desc);
                        dsth.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
                        dsth.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
                        dsth.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
                        dsth.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
                        dsth.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);
                        dsth.del_tv = (TextView) view.findViewById(R.id.del_tv);
                        dsth.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
                        dsth.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
                        dsth.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
                        dsth.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
                        dsth.view_like_reply = view.findViewById(R.id.view_like_reply);
                        dsth.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
                        dsth.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
                        dsth.flowlayout_reward = (FlowTagLayout) view.findViewById(R.id.flowlayout_reward);
                        dsth.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);
                        dsth.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
                        dsth.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);
                        view.setTag(dsth);
                        break;
                    case 1:
                        dioh = mDynamicAdapterViewHolder.new DynamicOneImageViewHodler();
                        view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_one_image, null);
                        dioh.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
                        dioh.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
                        dioh.mPicMaskIView = (MaskImageView) view.findViewById(R.id.pic_one_iv);
                        dioh.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
                        dioh.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
                        dioh.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);
                        dioh.del_tv = (TextView) view.findViewById(R.id.del_tv);
                        dioh.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
                        dioh.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
                        dioh.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
                        dioh.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
                        dioh.view_like_reply = view.findViewById(R.id.view_like_reply);
                        dioh.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
                        dioh.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
                        dioh.flowlayout_reward = (FlowTagLayout) view.findViewById(R.id.flowlayout_reward);
                        dioh.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);
                        dioh.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
                        dioh.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);
                        AddRecycleMaskImageView(dioh.mPicMaskIView);
                        view.setTag(dioh);
                        break;
                    case 2:
                        dmih = mDynamicAdapterViewHolder.new DynamicMultiImageViewHodler();
                        view = LayoutInflater.from(context).inflate(R.layout.item_dynamic_multi_pic, null);
                        dmih.send_photo_iv = (CircleImageView) view.findViewById(R.id.send_photo_iv);
                        dmih.send_nick_tv = (TextView) view.findViewById(R.id.send_nick_tv);
                        dmih.send_head_tv = (TextView) view.findViewById(R.id.send_head_tv);
                        dmih.send_time_tv = (TextView) view.findViewById(R.id.send_time_tv);
                        dmih.send_time_tv_min = (TextView) view.findViewById(R.id.send_time_tv_min);
                        dmih.mPicGLayout = (GridLayout) view.findViewById(R.id.pic_layout);
                        dmih.del_tv = (TextView) view.findViewById(R.id.del_tv);
                        dmih.praise_ll = (LinearLayout) view.findViewById(R.id.praise_ll);
                        dmih.praise_tv = (TextView) view.findViewById(R.id.praise_tv);
                        dmih.mReplyLLayout = (LinearLayout) view.findViewById(R.id.reply_content);
                        dmih.bg_reply_content_layout = (LinearLayout) view.findViewById(R.id.bg_reply_content_layout);
                        dmih.view_like_reply = view.findViewById(R.id.view_like_reply);
                        dmih.to_comments_btn = (Button) view.findViewById(R.id.to_comments_btn);
                        dmih.reward_btn = (ImageView) view.findViewById(R.id.reward_btn);
                        dmih.flowlayout_reward = (FlowTagLayout) view.findViewById(R.id.flowlayout_reward);
                        dmih.reward_ll = (LinearLayout) view.findViewById(R.id.reward_ll);
                        dmih.to_praise_txt = (TextView) view.findViewById(R.id.praise_btn_new);
                        dmih.to_comments_txt = (TextView) view.findViewById(R.id.comments_btn_new);
                        // The grid layout must hold nine image children; each is registered with
                        // the adapter for recycling.
                        for (int pos = 0; pos < 9; pos++) {
                            MaskImageView iv = (MaskImageView) dmih.mPicGLayout.getChildAt(pos);
                            this.AddRecycleMaskImageView(iv);
                        }
                        view.setTag(dmih);
                        break;
                }
            } else {
                switch (type) {
                    case 0:
                        dsth = (DynamicAdapterViewHolder.DynamicSignleTextViewHodler) view.getTag();
                        break;
                    case 1:
                        dioh = (DynamicAdapterViewHolder.DynamicOneImageViewHodler) view.getTag();
                        break;
                    case 2:
                        dmih = (DynamicAdapterViewHolder.DynamicMultiImageViewHodler) view.getTag();
                        break;
                }
            }
            bh = (DynamicAdapterViewHolder.DynamicBaseViewHolder) view.getTag();
            if (bh != null) {
                bh.send_nick_tv.setText(dy.nickname.trim());
                if (!TextUtils.isEmpty(dy.content)) {
                    bh.send_head_tv.setVisibility(View.VISIBLE);
                    // Lines are split on newline and empty ones dropped, each kept line ending
                    // with a newline; a, empty line, b becomes a, b plus a trailing newline.
                    String[] str = dy.content.split("\n");
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < str.length; i++) {
                        if (str[i] != "\n" && !str[i].isEmpty()) {
                            sb.append(str[i] + "\n");
                        }
                    }
                    // For a link post the text around the [url] marker is kept. In Look [url] now,
                    // x is 5, startTv is Look plus a space and endTv is a space plus now; the
                    // marker is then replaced by # and the title from urlContent.
                    if (dy.type == 2) {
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
                            // centerTv and web_url are adapter fields. If this JSON fails to
                            // parse, they are cleared.
                            JSONObject object = new JSONObject(dy.urlContent);
                            centerTv = "#" + object.getString("title");
                            web_url = object.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            centerTv = "";
                            web_url = "";
                        }
                        // dy.content is overwritten with the processed text, so later getView
                        // calls for the same row start from that text, not the server's.
                        dy.content = dy.content.replace("[url]", centerTv);
                    } else {
                        dy.content = sb.toString().replace("[,]", "");
                    }
                    dy.content = Utils.StringFilter(dy.content);
                    if (dy.type == 2) {
                        bh.send_head_tv.setText(ExpressionUtil.getExpressionString(HomepageDynamicActivity.this, dy.content));//调整文字变色
                        // The title text becomes a coloured link that opens web_url; the links are
                        // built from the adapter fields set for this row just above.
                        LinkBuilder.on(bh.send_head_tv).addLinks(getLinks(centerTv, web_url)).build();
                    } else {
                        bh.send_head_tv.setText(ExpressionUtil.getExpressionString(HomepageDynamicActivity.this, dy.content));
                    }
                    // The long press hides the keyboard and reply bar and stores the post through
                    // message 8; returning true consumes it.
                    bh.send_head_tv.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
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
                    bh.send_head_tv.setVisibility(View.GONE);
                }

                // The reply, like and reward area appears when any one of the three lists has
                // entries.
                if ((dy.reply_list != null && dy.reply_list.size() > 0)
                        || (dy.like_list != null && dy.like_list.size() > 0)
                        || (dy.reward_list != null && dy.reward_list.size() > 0)) {
                    bh.bg_reply_content_layout.setVisibility(View.VISIBLE);
                    bh.view_like_reply.setVisibility(View.VISIBLE);
                } else {
                    bh.bg_reply_content_layout.setVisibility(View.GONE);
                    bh.view_like_reply.setVisibility(View.GONE);
                }
                if (dy.reply_list != null && dy.reply_list.size() > 0) {
                    bh.mReplyLLayout.setVisibility(View.VISIBLE);
                    // Existing reply views are cleared before the loop below re-adds one view per
                    // reply.
                    bh.mReplyLLayout.removeAllViews();
                } else {
                    bh.mReplyLLayout.setVisibility(View.GONE);
                }
                bh.send_photo_iv.SetUrl(APIConfiguration.getAvatarUrlNormal(dy.custid, 1));
                bh.del_tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MyDialog.Builder alertDialog = new MyDialog.Builder(HomepageDynamicActivity.this);
                        alertDialog.setTitle(R.string.dialog_title);
                        alertDialog.setMessage(getResources().getString(R.string.delete_tv_dialog));
                        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The position is read from the delete button's tag when the
                                // dialog is confirmed; the tag is set below on every bind.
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
            bh.send_time_tv.setText(QyxDateUtils.getInterval(dy.createtime, "yyyy-MM-dd"));
            // The minute line shows only when QyxDateUtils.getIsShowTime accepts the post time.
            if (QyxDateUtils.getIsShowTime(dy.createtime)) {
                bh.send_time_tv_min.setVisibility(View.VISIBLE);
                bh.send_time_tv_min.setText(QyxDateUtils.getInterval(dy.createtime, "HH:mm"));
            } else {
                bh.send_time_tv_min.setVisibility(View.GONE);
            }
            // The owner's own posts show delete and hide reward; other users' posts show the
            // reward button instead.
            if (dy.custid.equals(QYXApplication.getCustId())) {
                bh.del_tv.setVisibility(View.VISIBLE);
                bh.reward_btn.setVisibility(View.GONE);
            } else {
                bh.del_tv.setVisibility(View.GONE);
                bh.reward_btn.setVisibility(View.VISIBLE);
            }
            bh.del_tv.setTag(position);

            mReplyHandler.setPraiseView(dy.like_list, bh.praise_ll, bh.praise_tv); // 点赞信息
            if (dy.reply_list != null) {
                // 遍历并增加评论信息
                for (int i = 0; i < dy.reply_list.size(); i++) {
                    View replyText = mReplyHandler.getReplyTextView(finalPosition, editText, dy.reply_list.get(i), i, bh.mReplyLLayout,
                            new DynamicReplyHandler.ITextLinkListener() {
                                @Override
                                public void onTextLink(int dyPos, int status, String custId, String pCustId, int deleteReplyIndx,
                                                       LinearLayout linearLayout) {
                                    // Status 0 from the link listener deletes that reply; any
                                    // other status answers pCustId in the reply bar with
                                    // is_restore set.
                                    if (status == 0) {
                                        delMyReply(custId, finalPosition, deleteReplyIndx);
                                    } else {
                                        replyLayout = linearLayout;
                                        is_restore = true;
                                        source_cust_id = pCustId;
                                        dynamic = adapter.getItem(finalPosition);
                                        doDynamicPos = dyPos;
                                        showPop();
                                    }
                                }

                            });
                    bh.mReplyLLayout.addView(replyText);
                }
            }
            // Must be set on every bind: the recycler listener and the click handlers that read
            // the holder from tags use this position.
            bh.position = position;

            // These tags let the click handlers recover the row's holder through v.getTag().
            // praiseDynamic(op, v), replyDynamicPrepare, initPopReplyWin and rewardDynamic all cast
            // the tag to DynamicBaseViewHolder.
            bh.to_praise_txt.setTag(bh);
            bh.to_comments_txt.setTag(bh);
            bh.to_comments_btn.setTag(bh);
            bh.reward_btn.setTag(bh);
            if (dy.reward_list != null && dy.reward_list.size() > 0) {
                // A fresh tag adapter per bind; selecting a rewarder's tag opens popupShowReward
                // for that post and user.
                tagRewardAdapter = new TagRewardAdapter(context);
                bh.flowlayout_reward.setTagCheckedMode(1);
                bh.flowlayout_reward.setAdapter(tagRewardAdapter);
                bh.flowlayout_reward.setOnTagSelectListener(new OnTagSelectListener() {
                    @Override
                    public void onItemSelect(FlowTagLayout parent, List<Integer> selectedList, int position) {
                        popupShowReward(dy.dynamicid, dy.reward_list.get(position).custid, dy.reward_list.get(position).nickname);
                    }
                });
                bh.reward_ll.setVisibility(View.VISIBLE);
                tagRewardAdapter.onlyAddAll(dy.reward_list);
            } else {
                bh.reward_ll.setVisibility(View.GONE);
            }
            bh.reward_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    popupSendReward(clickedView, dy.dynamicid, dy.custid, dy.nickname);
                }
            });

            // The like icon is selected when the user's custid appears in like_list.
            boolean isPraise = false;
            if (dy.like_list != null) {
                for (Praise p : dy.like_list) {
                    if (p.custid.equals(QYXApplication.getCustId())) {
                        isPraise = true;
                    }
                }
            }
            if (isPraise) {
                bh.to_praise_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_praise_selected, 0, 0, 0);
            } else {
                bh.to_praise_txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_praise_normal, 0, 0, 0);
            }
            bh.to_praise_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    Utils.hideSoftKeyboard(editText);
                    dynamic_pop_reply.setVisibility(View.GONE);
                    //防止重复点赞
                    if (!is_praising) {
                        // Set before the request; only praiseDynamic with a view clears it.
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
                            praiseDynamic(1, clickedView);
                        } else {
                            praiseDynamic(0, clickedView);
                        }
                    }
                }
            });
            bh.to_comments_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editText.setHint("");
                    source_cust_id = "0";
                    is_restore = false;
                    // 准备评论动态
                    replyDynamicPrepare(v);
                    // 显示回复框
                    showPop();
                }
            });
            bh.to_comments_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 弹出点赞评论选择框
                    initPopReplyWin(v);
                }
            });

            switch (type) {
                case 0:

                    // Link posts show a card with the image from urlContent, loaded at screen
                    // size, plus its title and description; other posts hide the card.
                    if (dy.type == 2) {
                        dsth.web_click.setVisibility(View.VISIBLE);
                        JSONObject object;
                        try {
                            object = new JSONObject(dy.urlContent);
                            String pic_url = object.getString("pic");
                            ImageDownloadTask imgtask = new ImageDownloadTask();
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            imgtask.setDisplayWidth(dm.widthPixels);
                            imgtask.setDisplayHeight(dm.heightPixels);
                            imgtask.execute(pic_url, dsth.link_image);
                            dsth.web_card_title.setText(object.getString("title"));
                            dsth.web_card_desc.setText(object.getString("desc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        dsth.web_click.setVisibility(View.GONE);
                    }
                    dsth.web_click.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            JSONObject object;
                            try {
                                // The URL is parsed again from the list at click time rather than
                                // taken from the adapter's web_url field.
                                object = new JSONObject(_dynamics.get(finalPosition).urlContent);
                                openLink(object.getString("url"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // These three views are hidden for every text-layout row.
                    dsth.guanggao.setVisibility(View.GONE);
                    dsth.pic_one_iv.setVisibility(View.GONE);
                    dsth.chakanxiangqing.setVisibility(View.GONE);
                    break;
                case 1:
                    // Single-image rows load the first file's download path into the registered
                    // image view.
                    dioh.mPicMaskIView.SetRecyclableUrl(APIConfiguration.getFileDownloadPath(dy.files.get(0).fileid, dy.files.get(0).filehash),
                            true);
                    dioh.mPicMaskIView.setAdjustViewBounds(true);
                    dioh.mPicMaskIView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            Utils.hideSoftKeyboard(editText);
                            dynamic_pop_reply.setVisibility(View.GONE);
                            Intent show = new Intent(HomepageDynamicActivity.this, ShowPictureActivityN.class);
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
                    dioh.mPicMaskIView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            Utils.hideSoftKeyboard(editText);
                            dynamic_pop_reply.setVisibility(View.GONE);
                            return true;
                        }
                    });
                    break;
                case 2:
                    final int pic_layout_count = dmih.mPicGLayout.getChildCount();
                    // Every grid cell is hidden first so a recycled row does not keep images from
                    // the post it showed before.
                    for (int i = 0; i < pic_layout_count; i++) {
                        ImageView iv = (ImageView) dmih.mPicGLayout.getChildAt(i);
                        if (iv != null) {
                            iv.setVisibility(View.GONE);
                        }
                    }
                    dmih.mPicGLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < dy.files.size(); i++) {
                        // At most nine images are shown: with 12 files, indices 0 to 8 are filled
                        // and the loop stops at 9.
                        if (i > 8) {
                            break;
                        }
                        final int pos = i;
                        String img = APIConfiguration.getFileDownloadPath(dy.files.get(i).fileid, dy.files.get(i).filehash);
                        MaskImageView imageView = (MaskImageView) dmih.mPicGLayout.getChildAt(i);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.SetRecyclableUrl(img, true);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);
                                // Message 7 opens the viewer at the tapped image; pos goes in arg2
                                // and the file list in obj.
                                Message message = handler.obtainMessage();
                                message.what = 7;
                                message.arg2 = pos;
                                message.obj = dy.files;
                                handler.sendMessage(message);
                            }
                        });
                        imageView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                Utils.hideSoftKeyboard(editText);
                                dynamic_pop_reply.setVisibility(View.GONE);
                                Message message = handler.obtainMessage();
                                message.what = 9;
                                message.arg2 = pos;
                                // Message 9 stores the long-pressed post and image index.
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

        private List<Link> getLinks(String centerTv, final String web_url) {
            ArrayList<Link> links = new ArrayList<Link>();
            // The title text is quoted, so it is matched as plain text. Every match of it inside
            // the post text becomes a link to web_url.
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

        private void openLink(String link) {
            // Opens the given URL in the in-app web screen.
            Intent intent = new Intent(HomepageDynamicActivity.this, WebViewActivity.class);
            intent.putExtra("url", link);
            startActivity(intent);
        }

    }

    // 处理界面更新消息
    private Handler handler = new Handler() {
        // Main-thread side of the async callbacks and row taps: 1 removes a row, 3 uploads
        // picPath, 4 adds a reply, 5 shows loaded rows, 6 hides loading, 7 opens images and 8 and
        // 9 store the long-pressed post.
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:// 删除成功，移除某个item
                    QYXApplication.showToast(getResources().getString(R.string.delete_success));
                    adapter.delData(msg.arg1);
                    break;
                case 3:// 上传背景图片

                    alterAlbumBg();

                    break;
                case 4:// 回复成功、更新数据
                    QYXApplication.showToast(R.string.reply_success);
                    // Rebuilds the acted-on row's reply views from its full list with the new
                    // reply first; doDynamicPos and replyLayout must still point at the replied
                    // post's row.
                    replyLayout.removeAllViews();
                    ArrayList<Reply> add_reply_list = adapter.getItem(doDynamicPos).reply_list;
                    if (add_reply_list == null) {
                        add_reply_list = new ArrayList<Reply>();
                        adapter.getItem(doDynamicPos).reply_list = add_reply_list;
                    }
                    Reply r = (Reply) msg.obj;
                    add_reply_list.add(0, r);
                    replyLayout.setVisibility(View.VISIBLE);
                    for (int i = 0; i < add_reply_list.size(); i++) {
                        // 遍历并增加评论信息
                        View replyText = mReplyHandler.getReplyTextView(doDynamicPos, editText, add_reply_list.get(i), i, replyLayout, new DynamicReplyHandler.ITextLinkListener() {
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
                    }
                    break;
                case 5:// 获取数据成功
                    // For page 1 the adapter takes the list that getDynamic's callback stored in
                    // dynamics, the list jumps to the top and load-more is enabled again.
                    if (page == 1) {
                        if (adapter != null) {
                            adapter.setData(dynamics);
                        } else {
                            initData();
                        }
                        mListView.setSelection(0);
                        mListView.setPullLoadEnable(true);
                    } else {// 加载更多
                        @SuppressWarnings("unchecked")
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
                    // The viewer gets one entry per file with its index as msg_no; tapping the
                    // third of five images sends index 2 and opens at that image's URL.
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
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgStrs", (Serializable) msgStrs);
                    bundle.putString("content", APIConfiguration.getFileDownloadPath(imgs.get(handle_position).fileid, imgs.get(handle_position).filehash));
                    bundle.putString("only_msg_no", String.valueOf(handle_position));
                    Intent show = new Intent(HomepageDynamicActivity.this, ShowPictureActivityN.class);
                    show.putExtras(bundle);
                    startActivity(show);
                    break;
                case 8:
                    handle_dy = (DynamicEntity) msg.obj;
                    break;
                case 9:
                    handle_dy = (DynamicEntity) msg.obj;
                    handle_position = msg.arg2;
                    break;
            }
        }
    };

    private void onLoad() {
        // Stops both spinners and the list's own stop step after every list result.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.stop();
    }

    @Override
    public void onRefresh() {
        // Pulling down does not reload: page resets to 1 and the homepage screen is opened
        // instead.
        page = 1;
        showNextView();
    }

    @Override
    public void onLoadMore() {
        // page stays advanced even when the next request returns no rows; getDynamic then turns
        // off load-more.
        page++;
        getDynamic();
    }

    public void popupSendReward(final View view, final String dynamicId, final String cust_id, final String name) {
    	// The dialog is 90% of the screen width. The view passed in must carry a row holder as its
    	// tag, as the reward button does, because rewardDynamic reads it.
    	dialog = new Dialog(this, R.style.MyDialog);
    	RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.reward_dialog_layout, null);
        dialog.setContentView(layout);
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p);
        ImageView reward_dialog_close_btn = (ImageView) layout.findViewById(R.id.reward_dialog_close_btn);
        RoundedImageView reward_person_avatar = (RoundedImageView) layout.findViewById(R.id.reward_person_avatar);
        TextView reward_send_person = (TextView) layout.findViewById(R.id.reward_send_person);
        TextView reward_send_amount = (TextView) layout.findViewById(R.id.reward_send_amount);
        final EditText reward_edit_text = (EditText) layout.findViewById(R.id.reward_edit_text);
        reward_edit_text.setVisibility(View.VISIBLE);
        TextView reward_send_btn = (TextView) layout.findViewById(R.id.reward_send_btn);
        layout.findViewById(R.id.view_add_height).setVisibility(View.GONE);
        reward_send_btn.setVisibility(View.VISIBLE);
        reward_person_avatar.SetUrl(APIConfiguration.getAvatarUrlNormal(cust_id, 1));
        reward_send_person.setText(name);
        // nextInt(7) picks one of the first seven amounts in the array, indices 0 to 6, so the
        // array needs at least seven entries; the choice is stored in the field amount.
        int count = new Random().nextInt(7);
        amount = getResources().getStringArray(R.array.RewardAmount)[count];
        reward_send_amount.setText("¥" + amount);
        reward_dialog_close_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				dialog.dismiss();
			}
		});
        reward_send_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				// Sends the reward with the typed message and the amount shown in this dialog.
				dialog.dismiss();
				//发送红包
				rewardDynamic(view, dynamicId, cust_id, name, reward_edit_text, amount);
			}
		});
    }
    
    /**
     * Last random amount chosen by popupSendReward.
     */
    String amount = null;
    
    public void rewardDynamic(final View v, final String dynamicId, final String cust_id, final String name, EditText reward_edit_text, final String amount) {
        // Records the tapped row's holder, reward views, post and position before the network
        // check, so the callback can update that row.
        doHolder = (DynamicAdapterViewHolder.DynamicBaseViewHolder) v.getTag();
        final int position = doHolder.position;
        reward_ll = doHolder.reward_ll;
        flowlayout_reward = doHolder.flowlayout_reward;
        dynamic = adapter.getItem(position);
        doDynamicPos = position;
        if (!QYXApplication.is_have_network) {
            QYXApplication.showToast(R.string.no_network);
        } else {
        	RedUtils redUtils = new RedUtils(HomepageDynamicActivity.this, loading, dynamicId, reward_edit_text.getText().toString(), amount, cust_id);
        	// RedUtils runs the payment step; only status 0 updates the local list, and any other
        	// status returns without changes.
        	redUtils.checkPassword(1, "", new DynamicRewardCallBack.RewardSendCallBack() {
				
				@Override
				public void rewardSendClick(int status, String msg) {
			        if (status != 0) {
			            return;
			        }
			        int count = 0;
			        int index = -1;
			        // Finds the post by dynamicid, creating its reward list if needed, and notes
			        // whether the user already rewarded it.
			        for (int i = 0, size = dynamics.size(); i < size; i++) {
			        	DynamicEntity dynamicEntity = dynamics.get(i);
			            if (dynamicId.equals(dynamicEntity.dynamicid)) {
			            	index = i;
			            	if (dynamicEntity.reward_list == null) {
			            		dynamicEntity.reward_list = new ArrayList<Praise>();
			            	}
			            	for (int j = 0; j < dynamicEntity.reward_list.size(); j++) {
			                    if (dynamicEntity.reward_list.get(j).custid.equals(QYXApplication.getCustId())) {
			                        count = 1;
			                        break;
			                    }
			                }
			            }
			        }
			        // The user is added only once per post and only if the post is found; then the
			        // list and the reward container are refreshed.
			        if (count != 1 && index != -1) {
			            Praise praise = new Praise();
			            praise.custid = QYXApplication.getCustId();
			            praise.nickname = QYXApplication.config.getUserName();
			            dynamics.get(index).reward_list.add(praise);
			            adapter.notifyDataSetChanged();
			            setRewardView(dynamic.reward_list, reward_ll, flowlayout_reward);
			        }
				}
			});
        }
    }

    public void setRewardView(ArrayList<Praise> praise, LinearLayout reward_ll, FlowTagLayout reward_tv) {
        // Only the container's visibility changes; the tags are refilled by getView after
        // notifyDataSetChanged.
        if (praise != null && praise.size() > 0) {
            reward_ll.setVisibility(View.VISIBLE);
        } else {
            reward_ll.setVisibility(View.GONE);
        }
    }
    
    public void popupShowReward(String dynamicId, final String cust_id, String name) {
    	dialog = new Dialog(this, R.style.MyRedDialog);
    	LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.reward_dialog_layout_out, null);
        dialog.setContentView(layout);
        dialog.show();
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        dialog.getWindow().setAttributes(p);
        final MyViewPager viewpager_reward = (MyViewPager) layout.findViewById(R.id.viewpager_reward);
        // Builds one page per reward record and opens the pager at the first record from the
        // tapped user.
        mDynamicHandle.rewardQuery(dynamicId, new DynamicHandle.IRewardQueryListener() {
			
			@Override
			public void onRewardQueryResult(int status, boolean msg, ArrayList<RewardData> rewardDatas) {
				List<View> listViews = new ArrayList<View>();
				int currentIndex = -1;
				for (int i = 0; i < rewardDatas.size(); i++) {
					final int j = i;
					if (rewardDatas.get(i).custid.equals(cust_id) && (currentIndex == -1)) {
						currentIndex = i;
					}
					final RewardData rewardData = rewardDatas.get(i);
					View view = View.inflate(HomepageDynamicActivity.this, R.layout.reward_dialog_layout, null);
					ImageView reward_dialog_close_btn = (ImageView) view.findViewById(R.id.reward_dialog_close_btn);
					view.findViewById(R.id.view_add_height).setVisibility(View.VISIBLE);
					ImageView img_reward_left = (ImageView) view.findViewById(R.id.img_reward_left);
					ImageView img_reward_right = (ImageView) view.findViewById(R.id.img_reward_right);
					// Arrows hide at the ends: with three records, page 0 shows only right, page 1
					// both and page 2 only left; a single record shows neither.
					if (rewardDatas.size() == 1) {
						img_reward_left.setVisibility(View.INVISIBLE);
						img_reward_right.setVisibility(View.INVISIBLE);
					} else if (i == 0) {
						img_reward_left.setVisibility(View.INVISIBLE);
						img_reward_right.setVisibility(View.VISIBLE);
					} else if (i == rewardDatas.size() -1) {
						img_reward_left.setVisibility(View.VISIBLE);
						img_reward_right.setVisibility(View.INVISIBLE);
					} else {
						img_reward_left.setVisibility(View.VISIBLE);
						img_reward_right.setVisibility(View.VISIBLE);
					}
					img_reward_left.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clickedView) {
							viewpager_reward.setCurrentItem(j - 1);
						}
					});
					img_reward_right.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clickedView) {
							viewpager_reward.setCurrentItem(j + 1);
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
					// An empty message is replaced by a fixed default line.
					reward_show_text.setText(rewardData.content.equals("") ? "什么都不说，红包代表我的心" : rewardData.content);
					reward_dialog_close_btn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View clickedView) {
							dialog.dismiss();
						}
					});
					listViews.add(view);
				}
				viewpager_reward.setAdapter(new CommonPagerAdapter(listViews,
		                rewardDatas));
				viewpager_reward.setCurrentItem(currentIndex);
			}
		});
    }

    private void showNextView() {
        // Opens MyHomePageNewActivity for this user with need_show set and a custom slide
        // transition.
        Intent intent = new Intent();
        intent.putExtra("cust_id", cust_id);
        intent.putExtra("need_show", true);
        intent.setClass(HomepageDynamicActivity.this, MyHomePageNewActivity.class);
        startActivity(intent);
        overridePendingTransition(R.layout.int_to_up, R.layout.out_from_up);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity hide the keyboard and reply bar before the gesture
        // detector sees them.
        hideSoftKeyboard();
        dynamic_pop_reply.setVisibility(View.GONE);
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling counts when the finger ends more than 100 px below where it started: starting at
        // 200 and ending at 350 gives 150 and opens the homepage screen.
        if (e2.getY() - e1.getY() > 100) {
            showNextView();
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }
}
