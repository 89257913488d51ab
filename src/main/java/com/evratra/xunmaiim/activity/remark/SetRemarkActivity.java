/*
 * Lets the user edit a remark for one contact: a remark name, up to five phone numbers and a memo
 * capped at 100 characters. On create it fills the fields from the intent, then from the JSON kept
 * locally under the contact's id, and, when is_update is set, from the server. Saving a friend
 * goes to the server first. Only on status 0 does it then update the friend table, the top message
 * list and the local copy. Saving a non-friend writes only the local copy. Every successful save
 * broadcasts refreshes, returns RESULT_OK and closes the screen.
 */
package com.evratra.xunmaiim.activity.remark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.TopListMsgManager;
import com.pelvalor.android.entity.FriendEntity;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.R;
import com.evratra.xunmaiim.entities.QYXUserEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置备注名
 *
 */
public class SetRemarkActivity extends Activity {

    private String custid; //聊天对象cust_id
    private View loading;
    private TopListMsgManager topListMsgManager = new TopListMsgManager();
    private boolean is_update = false; //是不是更新请求
    private String nickName;
    private RemarkHandle mRemarkHandle = new RemarkHandle();
    private TextView remark_describe_count;
    private boolean is_friend = true; //是不是好友
    /**
     * Counts changes to the remark name field, plus one for a non-empty locally stored remark
     * name.
     */
    private int is_changed = 0;

    private EditText remark_name, phone_edit1, phone_edit2, phone_edit3, phone_edit4, phone_edit5, remark_describe_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QYXApplication.getInstance().addActivity(SetRemarkActivity.this);
        setContentView(R.layout.activity_set_remark_layout);
        // custid stays null without the to_cust_id extra; everything below, from the friend lookup
        // to both saves, is keyed by it.
        if (getIntent() != null && getIntent().hasExtra("to_cust_id")) {
            custid = getIntent().getStringExtra("to_cust_id");
        }
        if (getIntent() != null && getIntent().hasExtra("is_update")) {
            is_update = getIntent().getBooleanExtra("is_update", true);
        }
        if (getIntent() != null && getIntent().hasExtra("nick_name")) {
            nickName = getIntent().getStringExtra("nick_name");
        }

        initView();
        initListener();

        // A missing row, or a row with an empty cust_id, marks the contact as a stranger whose
        // remarks are saved only locally.
        FriendEntity mFriendEntity = FriendDB.getFriend(custid);
        if (mFriendEntity == null || TextUtils.isEmpty(mFriendEntity.cust_id)) {
            is_friend = false;
        }

        // Local values are filled synchronously. When is_update is set, the asynchronous server
        // reply later overwrites them wherever its values are non-empty.
        getRemarkInfoByLoca();  //获取本地存储的备注信息

        // is_update starts false, so without the extra no server request is made.
        if (is_update) {
            getRemark();
        }

        // Attached after the local load, so that load bumps is_changed itself; later server fills
        // and user typing are counted here.
        remark_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                is_changed++;
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    /**
     * initView
     */
    protected void initView() {
        ((TextView) findViewById(R.id.title_textview)).setText(R.string.remark_info);
        loading = findViewById(R.id.loading);
        ((TextView) findViewById(R.id.title_right_tv)).setText(R.string.save);
        findViewById(R.id.title_right_layout).setVisibility(View.VISIBLE);
        remark_describe_edit = (EditText) findViewById(R.id.remark_describe_edit);
        remark_describe_count = (TextView) findViewById(R.id.remark_describe_count);
        remark_name = (EditText) findViewById(R.id.remark_name);
        phone_edit1 = (EditText) findViewById(R.id.phone_edit1);
        phone_edit2 = (EditText) findViewById(R.id.phone_edit2);
        phone_edit3 = (EditText) findViewById(R.id.phone_edit3);
        phone_edit4 = (EditText) findViewById(R.id.phone_edit4);
        phone_edit5 = (EditText) findViewById(R.id.phone_edit5);
        // The userName extra is only a starting value; a non-empty stored or fetched remark name
        // replaces it.
        if (getIntent() != null && getIntent().hasExtra("userName")) {
            remark_name.setText(getIntent().getStringExtra("userName"));
        }
    }


    /**
     * initListener
     */
    protected void initListener() {
        findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Save button: collects the fields, then routes friends to the server and strangers
        // straight to local storage.
        findViewById(R.id.title_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String remarkName = remark_name.getText().toString();
                String remarkDescribe = remark_describe_edit.getText().toString();

                // 非空的手机号用逗号拼接
                String phoneNum = "";
                String phoneNum1 = phone_edit1.getText().toString();
                String phoneNum2 = phone_edit2.getText().toString();
                String phoneNum3 = phone_edit3.getText().toString();
                String phoneNum4 = phone_edit4.getText().toString();
                String phoneNum5 = phone_edit5.getText().toString();

                // Empty fields are skipped without leaving gaps: with only fields 2 and 4 filled,
                // say 123 and 456, phoneNum becomes 123,456.
                if (!TextUtils.isEmpty(phoneNum1)) {
                    phoneNum = phoneNum1;
                }
                if (!TextUtils.isEmpty(phoneNum2)) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        phoneNum = phoneNum2;
                    } else {
                        phoneNum += "," + phoneNum2;
                    }
                }
                if (!TextUtils.isEmpty(phoneNum3)) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        phoneNum = phoneNum3;
                    } else {
                        phoneNum += "," + phoneNum3;
                    }
                }

                if (!TextUtils.isEmpty(phoneNum4)) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        phoneNum = phoneNum4;
                    } else {
                        phoneNum += "," + phoneNum4;
                    }
                }

                if (!TextUtils.isEmpty(phoneNum5)) {
                    if (TextUtils.isEmpty(phoneNum)) {
                        phoneNum = phoneNum5;
                    } else {
                        phoneNum += "," + phoneNum5;
                    }
                }

                // Both paths end in setRemarkInfoToLoca, which closes the screen; a server save
                // with a non-zero status leaves it open.
                if (is_friend) {
                    setRemark(remarkName, phoneNum, remarkDescribe);
                } else {
                    setRemarkInfoToLoca(remarkName, phoneNum, remarkDescribe);
                }

            }
        });

        // Caps the memo at 100 characters: longer text is cut back and the cursor moved to its
        // end. The setText call fires this watcher again, but the text is then at most 100 long,
        // so the recursion stops.
        remark_describe_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                String remark_describe = remark_describe_edit.getText().toString();
                if (!TextUtils.isEmpty(remark_describe) && remark_describe.length() > 100) {
                    remark_describe = remark_describe.substring(0, 100);
                    remark_describe_edit.setText(remark_describe);
                    remark_describe_edit.setSelection(remark_describe.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows how many of the 100 characters remain, e.g. 100 - 37 = 63; the guard keeps
                // a negative value from ever being shown.
                int number = 100 - s.length();
                if (number >= 0) {
                    remark_describe_count.setText("" + number);
                }
            }
        });

    }


    /**
     * 设置备注名
     *
     * @param nickName
     * @param phoneNums
     * @param memo
     */
    private void setRemark(final String nickName, final String phoneNums, final String memo) {
        // Hidden again in the callback, which RemarkHandle also calls for unparseable replies and
        // failed requests.
        loading.setVisibility(View.VISIBLE);
        mRemarkHandle.setRemark(custid, nickName, phoneNums, memo,
                new RemarkHandle.ISetRemarkResultListener() {
                    @Override
                    public void setRemarkResult(int status, String msg) {
                        loading.setVisibility(View.GONE);
                        // Any server message is shown, whether the save succeeded or not; local
                        // failures carry an empty msg and show nothing.
                        if (!TextUtils.isEmpty(msg)) {
                            QYXApplication.showToast(msg);
                        }
                        if (status == 0) {
                            // Only status 0 counts as success; any other code leaves the screen
                            // open with the typed values.
                            udpateDBAndSendBroadCast(nickName);
                            setRemarkInfoToLoca(nickName, phoneNums, memo);
                        }
                    }
                });
    }

    /**
     * 获取备注信息
     */
    private void getRemark() {
        loading.setVisibility(View.VISIBLE);
        mRemarkHandle.getRemark(custid,
                new RemarkHandle.IGetRemarkResultListener() {
                    @Override
                    public void onGetRemarkResult(int status, String msg, QYXUserEntity mQyxUserEntity) {
                        loading.setVisibility(View.GONE);
                        // Status 0 only comes from a parsed reply, whose entity is never null, so
                        // the else branch reads it without a null check.
                        if (status != 0) {
                            if (!TextUtils.isEmpty(msg)) {
                                QYXApplication.showToast(msg);
                            }
                        } else {
                            // Empty server values leave whatever the local load or the intent put
                            // in the field.
                            if (!TextUtils.isEmpty(mQyxUserEntity.remarkname)) {
                                remark_name.setText(mQyxUserEntity.remarkname);
                            }
                            if (!TextUtils.isEmpty(mQyxUserEntity.remarkMemo)) {
                                remark_describe_edit.setText(mQyxUserEntity.remarkMemo);
                            }

                            if (!TextUtils.isEmpty(mQyxUserEntity.remarkPhonenumber)) {
                                // A comma-separated list fills the phone fields in order, e.g.
                                // 111,222,333 fills fields 1 to 3; entries after the fifth are not
                                // shown.
                                if (mQyxUserEntity.remarkPhonenumber.indexOf(",") > -1) {
                                    String[] phoneNums = mQyxUserEntity.remarkPhonenumber.split(",");
                                    phone_edit1.setText(phoneNums[0]);
                                    phone_edit2.setText(phoneNums[1]);
                                    if (phoneNums.length > 2) {
                                        phone_edit3.setText(phoneNums[2]);
                                    }

                                    if (phoneNums.length > 3) {
                                        phone_edit4.setText(phoneNums[3]);
                                    }

                                    if (phoneNums.length > 4) {
                                        phone_edit5.setText(phoneNums[4]);
                                    }
                                } else {
                                    phone_edit1.setText(mQyxUserEntity.remarkPhonenumber);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 更新数据库，并发送广播
     *
     * @param remark_name
     */
    private void udpateDBAndSendBroadCast(final String remark_name) {
        // The friend row is read before the update so that its nick_name can serve as the fallback
        // chat name when the remark is cleared.
        FriendEntity friendEntity = FriendDB.getFriend(custid);
        // ACTION_REFRESH_FRIEND is sent only when this update reports success.
        boolean is_success = FriendDB.updateFriend(custid, "remarks_name", remark_name);
        if (is_success) {
            Intent localIntent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND);
            sendBroadcast(localIntent);
        }

        String chat_name = "";
        int res = 0;
        // An empty remark reverts the chat name to the friend's nick name, or to an empty string
        // when there is no friend row.
        if (!TextUtils.isEmpty(remark_name)) {
            chat_name = remark_name;
        } else {
            if (friendEntity != null) {
                chat_name = friendEntity.nick_name;
            }
        }

        // Long.valueOf requires custid to be a decimal long; any other string throws
        // NumberFormatException here. Only a positive res leads to ACTION_REFRESH_FRIEND_NAME.
        res = topListMsgManager.updateTopMsgByField(Long.valueOf(custid), 1, "chat_name", chat_name);
        boolean is_send = false;
        if (res > 0) {
            is_send = true;
        }
        // This refresh goes out whatever the update results, carrying the remark as typed, even
        // when it is empty.
        sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_GROUP_OR_FRIEND).putExtra("change_name", remark_name));
        if (is_send) {
            Intent intent = new Intent(BroadcastAction.ACTION_REFRESH_FRIEND_NAME);
            sendBroadcast(intent);
        }

    }

    /**
     * 将备注信息保存到本地
     *
     * @param remarkName
     * @param phoneNum
     * @param memo
     */
    private void setRemarkInfoToLoca(String remarkName, String phoneNum, String memo) {
        // Stores all three values as one JSON string keyed by custid, under the same keys
        // getRemarkInfoByLoca reads back.
        JSONObject json = new JSONObject();
        try {
            json.put("remark_name", remarkName);
            json.put("phone_num", phoneNum);
            json.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json != null) {
            QYXApplication.config.setStrangerFriendsJson(custid, json.toString());
        }

        // The remark name is also stored on its own, apart from the JSON string.
        QYXApplication.config.setFriendsRemarkName(custid, remarkName);
        sendBroadcast(new Intent(BroadcastAction.REFRESH_TALK_LIST_ACTION));
        sendBroadcast(new Intent(BroadcastAction.ACTION_REFRESH_GROUP_OR_FRIEND).putExtra("change_name", remarkName));

        // setResult must come before finish for the caller to receive RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 获取本地存储的备注信息
     */
    private void getRemarkInfoByLoca() {
        // Nothing is filled when no JSON is stored for custid; a malformed string is logged by the
        // catch and leaves the fields as they were.
        String content = QYXApplication.config.getStrangerFriendsJson(custid);
        if (!TextUtils.isEmpty(content)) {
            try {
                JSONObject json = new JSONObject(content);

                if (json != null) {

                    if (json.has("remark_name")) {
                        String remarkName = json.optString("remark_name");
                        if (!TextUtils.isEmpty(remarkName)) {
                            // Bumped by hand because the remark name watcher is not attached yet
                            // when this runs from onCreate.
                            is_changed++;
                            remark_name.setText(remarkName);
                        }
                    }

                    if (json.has("memo")) {
                        String memo = json.optString("memo");
                        if (!TextUtils.isEmpty(memo)) {
                            remark_describe_edit.setText(memo);
                        }
                    }

                    if (json.has("phone_num")) {
                        String phone_num = json.optString("phone_num");
                        if (!TextUtils.isEmpty(phone_num)) {
                            // Same split as the server path: a comma list fills the fields in
                            // order, and a single number goes into the first field.
                            if (phone_num.indexOf(",") > -1) {
                                String[] phoneNums = phone_num.split(",");

                                phone_edit1.setText(phoneNums[0]);
                                phone_edit2.setText(phoneNums[1]);
                                if (phoneNums.length > 2) {
                                    phone_edit3.setText(phoneNums[2]);
                                }
                                if (phoneNums.length > 3) {
                                    phone_edit4.setText(phoneNums[3]);
                                }
                                if (phoneNums.length > 4) {
                                    phone_edit5.setText(phoneNums[4]);
                                }
                            } else {
                                phone_edit1.setText(phone_num);
                            }

                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }


    @Override
    public void onBackPressed() {
        // Back closes the screen without saving anything typed and without setting a result.
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity registration made in onCreate.
        QYXApplication.getInstance().removeActivity(SetRemarkActivity.this);
        super.onDestroy();
    }
}
