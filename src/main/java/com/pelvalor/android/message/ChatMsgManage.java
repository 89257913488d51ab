/*
 * Routes each received chat message. Messages sent by the current user are marked read and sent,
 * and incoming ones get their unread flag set. Certain categories are broadcast at once; the rest
 * go to a worker thread. That thread stores the message through TalkMsgManager, updates the
 * top-message record, asks MessageUtils to download attachments and then broadcasts it. One fixed
 * approval text also triggers an apply-refresh broadcast.
 */
package com.pelvalor.android.message;

import android.content.Intent;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaBroadCastAction;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.database.TopMsgDBManagement;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.message.manage.BroadCastManage;
import com.pelvalor.android.protocol.QyxMsg;

public class ChatMsgManage {
    private TalkMsgManager talkMsgManager = null;
    private TopMsgDBManagement topMsgDBManagement = null;
    private MessageUtils messageUtils = null;

    public ChatMsgManage(MessageUtils _MessageUtils) {
        talkMsgManager = new TalkMsgManager();
        topMsgDBManagement = new TopMsgDBManagement(_MessageUtils);
        this.messageUtils = _MessageUtils;
    }

    public void operChatMsg(QyxMsg message, boolean is_online_msg, boolean is_last_msg) {
        boolean is_read = false;
        // A message whose sender is the logged-in customer is our own message echoed back, so it
        // counts as read and sent; in a single chat (chat_type 1) with no recipient, the chat id
        // becomes the recipient.
        if (String.valueOf(message.from_cust_id).equals(QuaviViaApplication.getCustId())) {
            is_read = true;
            message.send_status = "y";
            if (message.to_cust_id == 0 && message.chat_type == 1) {
                message.to_cust_id = message.chat_id;
            }
        }

        // For incoming messages with a nonzero category, categories 4 and 34 stay unread and all
        // others are stored as read; for example, category 10 gives have_read 1 and category 4
        // gives 0.
        if (!is_read) {
            if (message.category != 0) {
                if (message.category != 4 && message.category != 34) {
                    message.have_read = 1;
                } else {
                    message.have_read = 0;
                }
            }
        }
        // These six categories are broadcast straight away without being stored, unless msg_type
        // is 9, in which case the check below also stores them; category 34 is forced unread even
        // for our own messages.
        if (message.category == 35 || message.category == 37 || message.category == 36
                || message.category == 40 || message.category == 41 || message.category == 39) {
            BroadCastManage.sendRecvMsgBroadcast(message, true);
        } else {
            if (message.category == 34) {
                message.have_read = 0;
            }
            new insertMsgThread(message, is_read, is_last_msg, is_online_msg).start();
        }

        if (message.msg_type.equals("9") && (message.category == 35 || message.category == 37
                || message.category == 36 || message.category == 40 || message.category == 41
                || message.category == 39)) {
            new insertMsgThread(message, is_read, is_last_msg, is_online_msg).start();
        }

        // OA认证审核通过消息
        if (message.content.equals("你申请的公司OA认证已经通过审核。")) {
            Intent intent = new Intent(QuaviViaBroadCastAction.ACTION_REFRESH_APPLY);
            QuaviViaApplication.getInstance().sendBroadcast(intent);
        }
    }

    private class insertMsgThread extends Thread {
        private QyxMsg message;
        private boolean m_is_read;
        private boolean m_is_on_line_msg;
        private boolean m_is_last_msg;

        public insertMsgThread(QyxMsg msg, boolean is_read, boolean is_last_msg,
                               boolean is_on_line_msg) {
            this.m_is_read = is_read;
            this.m_is_last_msg = is_last_msg;
            this.m_is_on_line_msg = is_on_line_msg;
            this.message = msg;
        }

        @Override
        public void run() {
            // Up to five insert attempts, 100 ms apart; an id of zero or less means the insert
            // failed, and after five failures the message is dropped with no broadcast.
            int i = 5;
            while (i > 0) {
                long _id = talkMsgManager.insertMsg(message);
                if (_id <= 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger.e("insert talk msg exception insertMsgThread :" + e.getMessage());
                    }
                    i--;
                    continue;
                }

                // The row id is set before the top-message update and the broadcast, both of which
                // receive this same object.
                message._id = _id;
                topMsgDBManagement.saveOrupdateTopMsg(message, m_is_read);

                if (messageUtils != null && message != null) {
                        messageUtils.downloadMsgEnclosure(message);
                }

                // Offline messages of category 34 are stored without a broadcast; online messages
                // are always broadcast.
                if (m_is_on_line_msg) {
                    BroadCastManage.sendRecvMsgBroadcast(message, m_is_last_msg);
                } else {

                    if (message.category != 34) {
                        BroadCastManage.sendRecvMsgBroadcast(message, m_is_last_msg);
                    }
                }

                break;
            }
        }
    }
}
