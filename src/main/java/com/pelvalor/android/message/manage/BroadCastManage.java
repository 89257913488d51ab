/*
 * Builds app-internal broadcast intents for the message layer: incoming friend notices, received
 * chat or push messages, and send-status updates. Each method packs its data as extras and sets an
 * action constant. It limits delivery to the application's own package with setPackage, then sends
 * through the application instance; none of the methods keep state.
 */
package com.pelvalor.android.message.manage;

import android.content.Intent;
import android.os.Bundle;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.protocol.QyxMsg;

public class BroadCastManage {

    /**
     * 收到好友信息发送广播
     * @param msg QyxMsg
     */
    public static void sendFriendBroad(QyxMsg msg,int request_count){
        // The message is stored as a Parcelable under "message", so QyxMsg must be Parcelable.
        // "count" carries the value FriendMsgManage got back from the friend-request table's
        // saveOrUpdate.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("message",msg);
        intent.putExtras(bundle);
        intent.putExtra("count",request_count);
        intent.setAction(QuaviViaBroadCastAction.ACTION_FRIENDS_REQUEST);
        intent.setPackage(QuaviViaApplication.getInstance().getPackageName());
        QuaviViaApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 消息广播
     * @param mQyxMsg QyxMsg
     * @param is_last_msg boolean
     */
    public static void sendRecvMsgBroadcast(QyxMsg mQyxMsg,boolean is_last_msg) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("message", mQyxMsg);
        Intent intent = new Intent();
        // Callers pass their own is_last_msg flag through, except FriendMsgManage type 30, which
        // always passes true.
        intent.putExtra("is_last_msg", is_last_msg);
        intent.setAction(QuaviViaBroadCastAction.ACTION_PUSH_MSG_RECIVE);
        intent.putExtras(bundle);
        intent.setPackage(QuaviViaApplication.getAppContext().getPackageName());
        QuaviViaApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * 发送消息发送状态的广播
     * @param msg_time 消息的时间
     */
    public static void sendMsgStatusBroadCast(long msg_time,String msg_no,int status_code){
        // msg_time and msg_no identify the message, the same pair SendMsgStatusManage uses for its
        // database update. status_code is the raw server code, where SendMsgStatusManage treats
        // 200 as success.
        Intent intent = new Intent(QuaviViaBroadCastAction.ACTION_MSG_SEND_STAUTS);
        intent.putExtra("msg_time", msg_time);
        intent.putExtra("msg_no", msg_no);
        intent.putExtra("status_code", status_code);
        intent.setPackage(QuaviViaApplication.getAppContext().getPackageName());
        QuaviViaApplication.getAppContext().sendBroadcast(intent);
    }
}
