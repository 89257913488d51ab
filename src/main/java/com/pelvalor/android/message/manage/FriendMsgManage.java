/*
 * Parses friend-related system messages from their JSON body and routes them by the numeric "type"
 * field. Types 14 and 30 only rebroadcast the message, and type 14 also updates the friend's
 * nickname locally. Every other type is saved as a friend-request record through
 * FriendsRequestManager and usually sent on as a friend broadcast. Type 8 and, when friend data is
 * present, type 10 also trigger a friend-list refresh. Type 10 is further turned into a one-to-one
 * chat message and handed to the caller-supplied ChatMsgManage.
 */
package com.pelvalor.android.message.manage;

import android.content.Intent;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.database.FriendDB;
import com.pelvalor.android.database.FriendsRequestManager;
import com.pelvalor.android.entity.FriendEntity;
import com.pelvalor.android.entity.UserRequestEntity;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.ChatMsgManage;
import com.pelvalor.android.message.MessageUtils;
import com.pelvalor.android.protocol.QyxMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendMsgManage {

    private ChatMsgManage mChatMsgManage = null;
    //好友请求数据表
    private FriendsRequestManager mFriendsRequestManager = null;
    //生成信息工具类
    private MessageUtils messageUtils = null;

    public FriendMsgManage(ChatMsgManage _ChatMsgManage,MessageUtils _MessageUtils){
        mChatMsgManage = _ChatMsgManage;
        mFriendsRequestManager = new FriendsRequestManager();
        messageUtils = _MessageUtils;
    }

    /*解析好友消息体  并插入到数据库中*/

    /**
     * 好友相关系统消息
     */
    public void operFriendSysMsg(QyxMsg msg,boolean is_online_msg ,boolean is_last_msg){
        // Only JSONException is caught: a malformed content_json is printed and processing stops
        // with no database write or broadcast.
        try {
            UserRequestEntity mUserRequestEntity = new UserRequestEntity();
            Logger.e(msg.content_json);
            JSONObject mJSONObject = new JSONObject(msg.content_json);
            //通知消息id
            long notice_id = 0;
            if (mJSONObject.has("notice_id")){
                notice_id = mJSONObject.optLong("notice_id");
            }
            //好友通知里的消息发送者
            long from_cust_id = 0;
            if (mJSONObject.has("from_cust_id")){
                from_cust_id = mJSONObject.optLong("from_cust_id");
            }
            //消息类型
            int type = mJSONObject.optInt("type");
            //更新好友昵称的消息
            if (type == 14){
                if (mJSONObject.has("nick_name")){
                    String nick_name = mJSONObject.optString("nick_name");
                    FriendDB.updateFriend(String.valueOf(from_cust_id),"nick_name",nick_name);
                }
                if (mJSONObject.has("cust_id")){
                    msg.from_cust_id = mJSONObject.optLong("cust_id");
                }else{
                    msg.from_cust_id = from_cust_id;
                }
                BroadCastManage.sendRecvMsgBroadcast(msg,is_last_msg);
                return;
            }
            //通知的内容
            String content = "";
            //好友公布自己最后上线时间的消息
            if (type == 30){
                // Type 30 ignores the caller's is_last_msg and always broadcasts with true;
                // nothing is stored.
                BroadCastManage.sendRecvMsgBroadcast(msg,true);
                return;
            }
            // msg_time is scaled by 1000 before being stored as a string, for example 1500 becomes
            // "1500000".
            Long msg_time = msg.msg_time * 1000L;
            mUserRequestEntity.from_cust_id = from_cust_id;
            mUserRequestEntity.from_cust_name = msg.from_cust_name;
            mUserRequestEntity.notice_id = notice_id;
            //保存备注说明
            if (mJSONObject.has("content")){
                content = mJSONObject.optString("content");
            }
            mUserRequestEntity.content = content;
            mUserRequestEntity.request_type = String.valueOf(type);
            mUserRequestEntity.request_time = String.valueOf(msg_time);
            //有人添加自己为好友
            if (type == 8 || type == 28){
                mUserRequestEntity.request_status = "created";
            }
            //添加的好友同意了自己的请求
            else if (type == 10){
                mUserRequestEntity.request_status = "Accepted";
            }
            else if (type == 7){
                mUserRequestEntity.request_status = "created";
            }
            //当前用户通过了别人的请求
            else if (type == 18){
                mUserRequestEntity.request_status = "Accepted";
            }
            //当前用户点击添加按钮，添加一个好友
            else if (type == 23){
                mUserRequestEntity.request_status = "Accepted";
            }
            // The return value of saveOrUpdate is kept as count and later sent as the "count"
            // extra of the friend broadcast.
            int count = this.mFriendsRequestManager.saveOrUpdate(mUserRequestEntity);
            //添加好友请求在 信息页不显示
            if (type == 10){
                msg.is_sys = 0;
            }else{
                msg.is_sys = 1;
            }
            //有人添加自己为好友  更新好友页列表
            if (type == 8){
                Intent friend = new Intent(QuaviViaBroadCastAction.ADD_FRIEND_ACTION);
                friend.setPackage(QuaviViaApplication.getInstance().getPackageName());
                QuaviViaApplication.getInstance().sendBroadcast(friend);
            }
            //添加的好友同意了自己的请求
            if (type == 10){
                if (mJSONObject.has("data")){//如果包含好友信息
                    FriendEntity friend = messageUtils.getSerialFriendInfo(mJSONObject.optJSONObject("data"));
                    int rs = FriendDB.updateFriend(friend);
                    //更新好友页列表
                    Intent intent = new Intent(QuaviViaBroadCastAction.ADD_FRIEND_ACTION);
                    intent.setPackage(QuaviViaApplication.getInstance().getPackageName());
                    QuaviViaApplication.getInstance().sendBroadcast(intent);
                    Logger.e("updateFriend:" + rs);
                }
                // Rewrites the acceptance as a one-to-one chat (chat_type 1) from the accepting
                // friend to the current user. The fixed default text is used when the JSON has no
                // "content".
                msg.chat_type = 1;
                msg.chat_id = 0;
                msg.from_cust_id = from_cust_id;
                msg.to_cust_id = Long.valueOf(QuaviViaApplication.getCustId());
                if (mJSONObject == null || !mJSONObject.has("content")){
                    msg.content = "已经通过了好友验证请求，现在我们可以开始聊天了！";
                }else{
                    msg.content = mJSONObject.optString("content");
                }
                mChatMsgManage.operChatMsg(msg, is_online_msg, is_last_msg);
            }
            // chat_id is reset after the chat handoff, so the friend broadcast always carries 0.
            msg.chat_id = 0;
            //如果不是添加好友通过的信息
            if (!msg.content.equals("已经通过了好友验证请求，现在我们可以开始聊天了！")){
                BroadCastManage.sendFriendBroad(msg,count);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
