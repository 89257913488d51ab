/*
 * Shows one contact's profile, loaded by the customer id passed in the intent, and lets the viewer
 * message, add, delete, report, annotate, or phone that contact. onCreate binds the views, then
 * the listeners, then calls getInfo, which queues an async HTTP request. Its success callback
 * fills the screen: for friends it first saves the server remarks locally, and for everyone it
 * lays locally stored remarks over the server data before display. The fields to_cust_id,
 * userName, nickName and isFriend are set only by that callback. Remark edits come back with
 * request code 100 and reload the profile. Deleting a friend clears local records, broadcasts the
 * change and closes the screen.
 */
package com.evratra.xunmaiim.activity.contacts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotor.ui.MaskImageView;
import com.quavivia.android.http.cache.HttpStreamCache;
import com.quavivia.android.http.listener.OnHttpRequestTextListener;
import com.quavivia.android.http.net.HttpInvokeItem;
import com.quavivia.android.http.net.HttpRequestAsyncTaskQueue;
import com.quavivia.android.http.net.HttpTextAsyncTask;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.activity.dynamic.PersonalDynamicActivity;
import com.evratra.xunmaiim.activity.personl.MyHomePageNewActivity;
import com.evratra.xunmaiim.activity.remark.SetRemarkActivity;
import com.evratra.xunmaiim.activity.talk.MessageListActivity;
import com.evratra.xunmaiim.activity.talk.PictureData;
import com.evratra.xunmaiim.callback.IOnBottomDialogListener;
import com.evratra.xunmaiim.callback.OnCommonCallBack;
import com.evratra.xunmaiim.configuration.APIConfiguration;
import com.evratra.xunmaiim.entities.QYXUserEntity;
import com.evratra.xunmaiim.invokeitems.contacts.AppleAddFriendInvokItem;
import com.evratra.xunmaiim.invokeitems.contacts.DeleteFriendsInvokItem;
import com.evratra.xunmaiim.invokeitems.contacts.GetUserDetailInvokeItem;
import com.evratra.xunmaiim.views.ShowPictureActivityN;
import com.evratra.xunmaiim.widget.DialogUtility;
import com.evratra.xunmaiim.widget.MyDialog;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that shows one user's detail page. Its state is the views bound in initView plus the
 * ids and names that the latest successful getInfo response filled in.
 */
public class UserDetailActivity extends Activity {

    private Button apply_add_friends_btn;

    private Button send_msg_btn;

    private TextView user_detail_name;

    /**
     * Empty until the first successful load sets it to the server's custid. The report, delete and
     * send-message handlers do nothing while it is empty.
     */
    private String to_cust_id = "";
    private RelativeLayout set_notes_layout; // 设置备注

    private View loading;
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private TalkMsgManager msgManager = new TalkMsgManager();


    private TextView user_detail_remark_describe; // 备注描述

    private TextView user_detail_nick_name; // 昵称
    private TextView user_detail_area; // 地区
    private TextView user_detail_email; // email

    private TextView user_detail_app_name; // 寻麦id
    private MaskImageView user_detail_avatar;



    private TextView user_detail_company;

    private View company_under;

    private ImageView user_detail_sex_iv;

    private TextView user_detail_age; // 年龄

    private LinearLayout nick_name_layout; // 昵称布局

    private LinearLayout remark_describe_layout; // 备注描述

    private LinearLayout remark_phone_num_layout; // 备注电话
    private LinearLayout phone_num_layout; // 电话号码列表

    /**
     * Read from the "cust_id" intent extra, so it is null when the extra is absent. Used for every
     * profile request, the avatar URL, and the keys of locally stored remarks.
     */
    private String cust_id = "";

    /**
     * Set to the remark name when one exists, otherwise the nickname. Passed to the remark,
     * homepage and chat screens and shown in the delete confirmation.
     */
    private String userName = ""; // 用于传递判断备注是否跟名称一样

    private String nickName = ""; // 用于传递昵称，从设置备注界面判断用

    private FriendsRequestManager friendsRequestManager = new FriendsRequestManager();

    private RelativeLayout xunmai_dynamic;  // 寻脉动态

    private RelativeLayout xunmai_homepage; // 寻脉主页


    private LinearLayout bottom_layout; // 是好友的显示这个布局


    /**
     * Overwritten from the server's is_friend on each successful load and forwarded to the
     * homepage screen.
     */
    private int isFriend = 0; // 0 不是好友，1 是好友

    // 收到 0 时隐藏加载框
    private Handler myHandler = new Handler() {


        // Network callbacks hide the loading view by sending what 0 here, so the view change runs
        // on this handler's looper. Any other what value is ignored.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    if (loading != null)
                        loading.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Registers with the application's activity list (removed again in onDestroy). initView must
     * run before initListener, because the listeners are attached to fields that initView assigns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        QYXApplication.getInstance().addActivity(UserDetailActivity.this);
        setContentView(R.layout.activity_user_detail_layout);

        cust_id = getIntent().getStringExtra("cust_id");
        initView();
        initListener();

        getInfo(cust_id);

    }

    /**
     * Only looks up views into fields. Nothing here depends on loaded data, so it runs once,
     * before any request is made.
     */
    private void initView() {

        TextView titileTextView = (TextView) findViewById(R.id.title_textview);
        titileTextView.setText(getResources().getString(R.string.me_detail));
        user_detail_name = (TextView) findViewById(R.id.user_detail_name);
        user_detail_nick_name = (TextView) findViewById(R.id.user_detail_nick_name); // 昵称

        user_detail_remark_describe = (TextView) findViewById(R.id.user_detail_remark_describe); // 备注描述

        user_detail_area = (TextView) findViewById(R.id.user_detail_area); // 地区
        user_detail_age = (TextView) findViewById(R.id.user_detail_age); // 年龄
        user_detail_email = (TextView) findViewById(R.id.user_detail_email); // email

        user_detail_app_name = (TextView) findViewById(R.id.user_detail_app_id); // 寻麦id

        loading = findViewById(R.id.loading);
        send_msg_btn = (Button) findViewById(R.id.send_msg_btn);
        user_detail_sex_iv = (ImageView) findViewById(R.id.user_detail_sex_iv);
        apply_add_friends_btn = (Button) findViewById(R.id.apply_add_friends_btn);

        user_detail_avatar = (MaskImageView) findViewById(R.id.user_detail_avatar);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);

        nick_name_layout = (LinearLayout) findViewById(R.id.nick_name_layout);

        remark_describe_layout = (LinearLayout) findViewById(R.id.remark_describe_layout);
        remark_phone_num_layout = (LinearLayout) findViewById(R.id.remark_phone_num_layout);

        phone_num_layout = (LinearLayout) findViewById(R.id.phone_num_layout);

        set_notes_layout = (RelativeLayout) findViewById(R.id.set_notes_layout); // 设置备注

        xunmai_dynamic = (RelativeLayout) findViewById(R.id.xunmai_dynamic);  // 寻脉动态


        company_under = findViewById(R.id.company_under);
        user_detail_company = (TextView) findViewById(R.id.user_detail_company);


        xunmai_homepage = (RelativeLayout) findViewById(R.id.xunmai_homepage);  // 寻脉主页

    }

    /**
     * Attaches every click handler. Most destinations receive to_cust_id, so those taken before
     * the first successful load carry an empty id. Report, delete and send-message are guarded
     * against that case.
     */
    private void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.report_friend_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(to_cust_id)) {

                    Intent intent = new Intent(UserDetailActivity.this, ReportContactsOrGroupActivity.class);
                    intent.putExtra("to_cust_id", to_cust_id);
                    startActivity(intent);
                }
            }
        });

        // Request code 100 makes onActivityResult reload the profile when the remark screen
        // returns RESULT_OK. userName and nick_name go along so that screen can compare the remark
        // against the name.
        set_notes_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(UserDetailActivity.this, SetRemarkActivity.class);
                intent.putExtra("to_cust_id", to_cust_id);
                intent.putExtra("userName", userName);
                intent.putExtra("nick_name", nickName);
                startActivityForResult(intent, 100);
            }
        });

        // 点击寻麦动态
        xunmai_dynamic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserDetailActivity.this, PersonalDynamicActivity.class);
                intent.putExtra("cust_id", to_cust_id);
                startActivity(intent);

            }
        });

        // 点击寻麦主页
        xunmai_homepage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(UserDetailActivity.this, MyHomePageNewActivity.class);
                intent.putExtra("cust_id", to_cust_id);
                intent.putExtra("userName", userName); // 用户名称
                intent.putExtra("isFriend", isFriend); // 是否是好友
                startActivity(intent);

            }
        });

        // 点击描述
        remark_describe_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same remark screen in update mode. Unlike the set-notes row, no
                // userName is passed.
                Intent intent = new Intent(UserDetailActivity.this, SetRemarkActivity.class);
                intent.putExtra("to_cust_id", to_cust_id);
                intent.putExtra("is_update", true);
                intent.putExtra("nick_name", nickName);

                startActivityForResult(intent, 100);
            }
        });

        // 点击电话号码
        remark_phone_num_layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserDetailActivity.this, SetRemarkActivity.class);
                intent.putExtra("to_cust_id", to_cust_id);
                intent.putExtra("is_update", true);
                intent.putExtra("nick_name", nickName);
                startActivityForResult(intent, 100);
            }
        });


        findViewById(R.id.delete_friend_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(to_cust_id)) {
                    deleteFriendsDailog();
                }
            }
        });

        // Uses cust_id from the intent rather than to_cust_id, so the large avatar can be opened
        // before the profile has loaded. The viewer receives a one-item picture list whose message
        // number and path are both the large-avatar URL.
        user_detail_avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                String big_path = APIConfiguration.getAvatarUrlBig(cust_id, 1);
                Intent show = new Intent(UserDetailActivity.this, ShowPictureActivityN.class);
                List<PictureData> msgStrs = new ArrayList<PictureData>();
                PictureData pictureData = new PictureData();
                pictureData.setMsg_no(big_path);
                pictureData.setBigpath(big_path);

                msgStrs.add(pictureData);

                Bundle bundle = new Bundle();
                bundle.putSerializable("msgStrs", (Serializable) msgStrs);
                bundle.putString("content", big_path);
                bundle.putString("only_msg_no", big_path);
                show.putExtras(bundle);
                startActivity(show);

            }
        });

        findViewById(R.id.send_msg_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(to_cust_id)) {
                    Intent intent = new Intent(UserDetailActivity.this, MessageListActivity.class);
                    // CLEAR_TOP reuses an existing chat activity in the task and clears the
                    // activities above it. The chat id is the loaded custid, and the display name
                    // is the current userName.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bu = new Bundle();
                    bu.putString("chat_id", to_cust_id);
                    bu.putString("chatType", "1");
                    bu.putString("stranger_name", userName);
                    intent.putExtras(bu);

                    startActivity(intent);

                    // Closes the detail screen so it is not left behind the chat.
                    finish();
                }
            }
        });

        apply_add_friends_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                applyAddFriend();


            }
        });


    }

    /**
     * Shows the loading view and queues the detail request. OnSuccess gets an isCache flag, so it
     * can run for a cached response as well as for a network one. Each callback first posts
     * message 0, so the loading view is hidden whatever the result.
     */
    private void getInfo(String cust_id) {

        loading.setVisibility(View.VISIBLE);

        GetUserDetailInvokeItem item = new GetUserDetailInvokeItem(cust_id);
        HttpRequestAsyncTaskQueue.getInstance().AddTask(
                new HttpTextAsyncTask(item).SetRequestType(4), new OnHttpRequestTextListener() {
                    @Override
                    public void OnProgress(long total_bytes, long downloaded_bytes) {


                    }

                    @Override
                    public void OnSuccess(HttpInvokeItem item, boolean isCache,
                                          String cacheFilePath) {

                        myHandler.sendEmptyMessage(0);

                        GetUserDetailInvokeItem.GetUserDetailInvokeItemResult result = ((GetUserDetailInvokeItem) item)
                                .getOutput();

                        // Only status 0 with a user object changes the screen. Any other result
                        // shows the server message as a toast, when there is one, and leaves the
                        // views as they were.
                        if (result != null && result.user != null && result.status == 0) {
                            QYXUserEntity user = result.user;

                            isFriend = user.is_friend;
                            // For friends the server's remark values are written to local config
                            // first, so the read-back at getRemarkInfoByLoca returns these fresh
                            // values. For non-friends, whatever was stored earlier under this
                            // cust_id is laid over the server fields instead.
                            if (user.is_friend == 1) {
                                setRemarkInfoToLoca(user.remarkname, user.remarkPhonenumber, user.remarkMemo);
                            }

                            String small = APIConfiguration.getAvatarUrlNormal(user.custid, 1);


                            // Only a fresh network response syncs the local friend and
                            // conversation names. It also evicts both cached avatar bitmaps, so
                            // SetUrl below has to fetch the image again. A cached response skips
                            // both steps.
                            if (!isCache) {

                                updateFriendInfo(user);

                                String big = APIConfiguration.getAvatarUrlBig(user.custid, 1);

                                HttpStreamCache.getInstance().ClearCacheBitmap(small);
                                HttpStreamCache.getInstance().ClearCacheBitmap(big);

                            }


                            // From here the remark name, phone numbers and memo may come from
                            // local storage rather than from the server.
                            user = getRemarkInfoByLoca(user);

                            user_detail_avatar.SetUrl(small);

                            // Example: remark "Boss" with nickname "Tiger" puts Boss in the title
                            // and shows the nickname row with Tiger. Remark "Tiger" with nickname
                            // "Tiger" hides the row. An empty remark puts Tiger in the title and
                            // hides the row.
                            if (!TextUtils.isEmpty(user.remarkname)) {
                                userName = user.remarkname;
                                user_detail_name.setText(user.remarkname);
                                nickName = user.nickname;

                                user_detail_nick_name.setText(user.nickname);
                                nick_name_layout.setVisibility(View.VISIBLE);

                                if (user.remarkname.equals(user.nickname)) {
                                    nick_name_layout.setVisibility(View.GONE);
                                }

                            } else {
                                userName = user.nickname;
                                nickName = user.nickname;
                                user_detail_name.setText(user.nickname);

                                nick_name_layout.setVisibility(View.GONE);
                            }

                            user_detail_remark_describe.setText(user.remarkMemo);

                            if (!TextUtils.isEmpty(user.remarkMemo)) { // 描述布局
                                remark_describe_layout.setVisibility(View.VISIBLE);
                            } else {
                                remark_describe_layout.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(user.remarkPhonenumber)) { // 添加默认电话号码布局
                                remark_phone_num_layout.setVisibility(View.VISIBLE);
                            } else {
                                remark_phone_num_layout.setVisibility(View.GONE);
                            }

                            // getInfo runs again after each remark edit, so the old rows are
                            // removed first. Without this, every number would be added again on
                            // each reload.
                            phone_num_layout.removeAllViews();

                            if (!TextUtils.isEmpty(user.remarkPhonenumber)) { // 添加电话号码列表
                                // Example: "111,222,333" gives three rows, and only the first two
                                // show a divider. Java's split drops trailing empty strings, so
                                // "111,222," gives two rows. A value with no comma gives one row
                                // without a divider.
                                if (user.remarkPhonenumber.indexOf(",") > -1) {
                                    String[] phoneNums = user.remarkPhonenumber.split(",");

                                    int size = phoneNums.length;
                                    for (int i = 0; i < size; i++) {
                                        boolean is_show_view = true;
                                        if (i == size - 1) {
                                            is_show_view = false;
                                        }
                                        phone_num_layout.addView(getPhoneNumView(phoneNums[i], is_show_view));
                                    }
                                } else {
                                    phone_num_layout.addView(getPhoneNumView(user.remarkPhonenumber, false));
                                }

                            }
                            // The whole remark section is hidden only when both the memo and the
                            // phone numbers are empty.
                            if (TextUtils.isEmpty(user.remarkMemo) && TextUtils.isEmpty(user.remarkPhonenumber)) {
                                findViewById(R.id.remark_layout).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.remark_layout).setVisibility(View.VISIBLE);
                            }

                            user_detail_area.setText(user.area);

                            // Set together with to_cust_id. From this point, report, delete,
                            // send-message and add-friend act on the custid returned by the
                            // server.
                            userName = !TextUtils.isEmpty(user.remarkname) ? user.remarkname : user.nickname;
                            to_cust_id = user.custid;

                            // Any sex value other than 1, including 0, gets the woman icon.
                            if (user.sex == 1) {
                                user_detail_sex_iv.setImageResource(R.drawable.icon_man);
                            } else {
                                user_detail_sex_iv.setImageResource(R.drawable.icon_woman);
                            }
                            user_detail_age.setText(user.age + "");
                            user_detail_email.setText(user.email);
                            user_detail_app_name.setText(user.idenum);

                            // A friend gets the message button, the bottom friend actions,
                            // homepage and dynamic. A workmate who is not a friend gets the same
                            // without the bottom layout. Anyone else has message, homepage and
                            // dynamic hidden. The bottom layout is only ever made visible here.
                            if (user.is_friend == 1 || user._isworkmate == 1) { // 1:添加，0：非好友
                                send_msg_btn.setVisibility(View.VISIBLE);

                                if (user.is_friend == 1) { // 1:添加，0：非好友

                                    bottom_layout.setVisibility(View.VISIBLE);

                                }

                                xunmai_homepage.setVisibility(View.VISIBLE);
                                xunmai_dynamic.setVisibility(View.VISIBLE);

                            } else {
                                send_msg_btn.setVisibility(View.GONE);
                                xunmai_homepage.setVisibility(View.GONE);
                                xunmai_dynamic.setVisibility(View.GONE);
                            }

                            // The add button is shown only for non-friends. applyAddFriend hides
                            // it again after a successful callback.
                            if (user.is_friend == 0) {  // 1:添加，0：非好友
                                apply_add_friends_btn.setVisibility(View.VISIBLE);
                            }


                            // The company row appears only for friends with a non-empty company.
                            // Otherwise the row is left in whatever state it already had.
                            if (user.is_friend == 1 && (!TextUtils.isEmpty(user.company))) {

                                company_under.setVisibility(View.VISIBLE);
                                findViewById(R.id.user_company_name).setVisibility(View.VISIBLE);
                                user_detail_company.setText(user.company);

                            }

                        } else if (result != null && !TextUtils.isEmpty(result.msg)) {

                            QYXApplication.showToast(result.msg);

                        }
                    }

                    // On failure the loading view is hidden and the reason is shown. The fields
                    // and views keep their previous content.
                    @Override
                    public void OnFail(boolean isCache, String reason) {

                        myHandler.sendEmptyMessage(0);

                        QYXApplication.showToast(reason);

                    }

                });

    }

    /**
     * Sends a friend application for to_cust_id, which is set once a profile has loaded. On a
     * success callback the server message is shown and the add button is hidden, whatever status
     * the result carries.
     */
    private void applyAddFriend() {

        loading.setVisibility(View.VISIBLE);
        ContactsHandle.applyAddFriend(to_cust_id, new OnCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                myHandler.sendEmptyMessage(0);
                AppleAddFriendInvokItem.AppleAddFriendInvokItemResult results
                        = (AppleAddFriendInvokItem.AppleAddFriendInvokItemResult) result;
                QYXApplication.showToast(results.msg);

                apply_add_friends_btn.setVisibility(View.GONE);

                if (results != null) {
                    int status = results.status;
                }

            }

            @Override
            public void onFailed(String reason) {
                myHandler.sendEmptyMessage(0);
                QYXApplication.showToast(reason);
            }
        });


    }

    /**
     * On status 0, removes local traces of the friend in this order: the friend record, the
     * conversation list entry, the one-to-one messages with the current user, and the friend
     * requests. It then broadcasts DELETE_FRIEND_ACTION and finishes. Any other status only hides
     * the loading view and keeps the screen.
     */
    private void deleteFriends() {

        loading.setVisibility(View.VISIBLE);
        ContactsHandle.deleteFriends(to_cust_id, new OnCommonCallBack() {
            @Override
            public void onSuccess(Object result) {
                myHandler.sendEmptyMessage(0);

                DeleteFriendsInvokItem.DeleteFriendsInvokItemResult results
                        = (DeleteFriendsInvokItem.DeleteFriendsInvokItemResult) result;
                if (result != null && results.status == 0) {
                    QYXApplication.showToast(results.msg);
                    FriendDB.deleteFriend(to_cust_id); // 删除好友列表
                    // to_cust_id must be a decimal number here. Integer.parseInt below also needs
                    // it to fit in an int, or NumberFormatException is thrown.
                    topListMsgManager.deleteByMsg(Long.valueOf(to_cust_id), 1);
                    msgManager.deleteSingleChatMsg(Long.valueOf(to_cust_id), Long.valueOf(QYXApplication.getCustId()));

                    friendsRequestManager.deleteFriendAndRequest(Integer.parseInt(to_cust_id));
                    Intent intent = new Intent(BroadcastAction.DELETE_FRIEND_ACTION);
                    sendBroadcast(intent);

                    finish();
                }

            }

            @Override
            public void onFailed(String reason) {
                QYXApplication.showToast(reason);
                myHandler.sendEmptyMessage(0);
            }
        });


    }


    // 删除
    private void deleteFriendsDailog() {

        // Formats userName into the delete_friend resource with MessageFormat. Only the yes button
        // starts deleteFriends, through the dialog listener.
        DialogUtility.showDialog(UserDetailActivity.this,
                MessageFormat.format(getResources().getString(R.string.delete_friend),
                        userName), R.string.yes, R.string.no, true, new IOnBottomDialogListener() {
                    @Override
                    public void onClicked() {
                        deleteFriends();
                    }
                });

    }

    /**
     * Acts only on users already in the local friend table. It returns early when both the
     * nickname and the remark match what is stored, so a changed remark alone still continues.
     */
    private void updateFriendInfo(QYXUserEntity qyxUserEntity) {

        FriendEntity friendEntity = FriendDB.getFriend(qyxUserEntity.custid);
        if (friendEntity == null) {
            return;
        }
        if (qyxUserEntity.nickname.equals(friendEntity.nick_name)
                && qyxUserEntity.remarkname.equals(friendEntity.remarks_name)) {
            return;
        }
        // Set when any write reports a change, so at most one refresh broadcast is sent per call.
        boolean is_send = false;

        if (FriendDB.updateFriend(qyxUserEntity.custid, "pinyin_name",
                qyxUserEntity.pinyinname)) {
            is_send = true;
        }

        if (FriendDB.updateFriend(qyxUserEntity.custid, "nick_name",
                qyxUserEntity.nickname)) {
            is_send = true;
        }

        // The conversation entry's chat_name takes the remark name when there is one, otherwise
        // the nickname. This matches the title shown in getInfo.
        if (!TextUtils.isEmpty(qyxUserEntity.remarkname)) {
            if (topListMsgManager.updateTopMsgByField(Long.valueOf(qyxUserEntity.custid), 1,
                    "chat_name", qyxUserEntity.remarkname) > 0) {
                is_send = true;
            }

        } else {
            if (topListMsgManager.updateTopMsgByField(Long.valueOf(qyxUserEntity.custid), 1,
                    "chat_name", qyxUserEntity.nickname) > 0) {
                is_send = true;
            }
        }
        if (is_send) {
            Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
            sendBroadcast(intent);
        }

    }

    /**
     * Builds one row of the remark phone list. is_show_view controls the divider under the row.
     * Tapping the number opens the call menu for the row's current text.
     */
    private View getPhoneNumView(String phoneNums, boolean is_show_view) {

        View view = LayoutInflater.from(this).inflate(R.layout.item_remark_phone_layout, null);

        TextView phoneNumTv = (TextView) view.findViewById(R.id.phone_num_tv);

        View line_view = view.findViewById(R.id.line_view);

        if (is_show_view) {
            line_view.setVisibility(View.VISIBLE);
        } else {
            line_view.setVisibility(View.GONE);
        }

        phoneNumTv.setText(phoneNums);

        phoneNumTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final String Telphone = phoneNumTv.getText().toString();
                deleteDialog(Telphone);
            }
        });

        return view;
    }

    /**
     * finish is called before the default back handling.
     */
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Matches the addActivity call in onCreate, so the application's activity list does not keep
     * this instance after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        QYXApplication.getInstance().removeActivity(UserDetailActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled remark edit, or any other request code, does nothing. A saved edit reloads
        // with the intent's cust_id, so the local remark overlay is read again.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // 从设置备注返回需要初始化数据
            getInfo(cust_id);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // 拨电话
    private void deleteDialog(final String phoneNum) {

        // The menu holds a single "call" entry, so position 0 is the only case that can occur.
        final String[] call_phone_text = new String[]{QYXApplication.getAppContext().getResources().getString(R.string.call_phone)};

        MyDialog.Builder dlg = new MyDialog.Builder(this);
        ListView menus = new ListView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menus.setLayoutParams(params);
        menus.setTag(call_phone_text);
        menus.setAdapter(new ArrayAdapter<String>(QYXApplication.getAppContext(), R.layout.custom_contenxt_menu_item,
                call_phone_text));
        dlg.setListView(menus);
        dlg.setMessage("");
        dlg.create().show();
        // Any tap dismisses the dialog. Only position 0 starts a call.
        menus.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:


                        // ACTION_CALL with a tel: URI places the call directly and needs the
                        // CALL_PHONE permission, unlike ACTION_DIAL.
                        Uri uri = Uri.parse("tel:" + phoneNum);
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction(Intent.ACTION_CALL);
                        intent.setData(uri);
                        UserDetailActivity.this.startActivity(intent);

                        break;
                }
                dlg.getDialog().dismiss();
            }
        });

    }


    /**
     * 设置备注信息到本地
     *
     * @param remarkName
     * @param phoneNum
     * @param memo
     */
    private void setRemarkInfoToLoca(String remarkName, String phoneNum, String memo) {

        // Stores the three remark values as one JSON string under cust_id. org.json's put with a
        // null value removes the key, so a missing server value leaves the key out.
        // getRemarkInfoByLoca then keeps the server's value for that field.
        JSONObject json = new JSONObject();
        try {
            json.put("remark_name", remarkName);
            json.put("phone_num", phoneNum);
            json.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (json != null) {

            QYXApplication.config.setStrangerFriendsJson(cust_id, json.toString());
        }

        // The remark name is also stored on its own under cust_id, separately from the JSON, so
        // the conversation list can show it.
        QYXApplication.config.setFriendsRemarkName(cust_id, remarkName); // 影响客户端会话备注
    }


    /**
     * 根据本地存储解析备注信息
     *
     * @param qyxUserEntity
     * @return
     */
    private QYXUserEntity getRemarkInfoByLoca(QYXUserEntity qyxUserEntity) {

        // Reads by the intent's cust_id, not by the entity's custid. An empty or missing entry, or
        // unparsable JSON, returns the entity unchanged. Otherwise the same object is modified and
        // returned.
        String content = QYXApplication.config.getStrangerFriendsJson(cust_id);

        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);
                if (json != null) {

                    // Only keys that are present overwrite the entity, and an empty stored string
                    // does overwrite. A key that is absent keeps the server's value.
                    if (json.has("remark_name")) {
                        qyxUserEntity.remarkname = json.optString("remark_name");
                    }
                    if (json.has("phone_num")) {
                        qyxUserEntity.remarkPhonenumber = json.optString("phone_num");
                    }
                    if (json.has("memo")) {
                        qyxUserEntity.remarkMemo = json.optString("memo");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return qyxUserEntity;
    }


}
