/*
 * Applies a server send-status notice for an outgoing message, mapping status 200 to "y" and any
 * other code to "n". The message number is normalized with getNoSignKey, and a background thread
 * records the status in the database. The raw status is broadcast at once without waiting for that
 * thread, so receivers can run before the row changes.
 */
package com.pelvalor.android.message.manage;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.database.TalkMsgManager;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgTalkSendStatus;

public class SendMsgStatusManage {

    private TalkMsgManager talkMsgManager = null;

    public SendMsgStatusManage(){
        talkMsgManager = new TalkMsgManager();
    }

    /**
     * 收到信息发送状态通知广播
     * @param _MsgBase
     */
    public void operSendStatusMsg(MsgBase _MsgBase){
        // A MsgBase that is not a MsgTalkSendStatus makes this cast throw ClassCastException.
        MsgTalkSendStatus msg = (MsgTalkSendStatus) _MsgBase;
        String send_status = "";
        if (msg.status_code == 200) {
            send_status = "y";
        } else {
            send_status = "n";
        }
        String msg_no = String.valueOf(_MsgBase.msg_no);
        msg_no = QuaviViaKeyUtilis.getNoSignKey(msg_no);
        operSendStatusMsgThread mThread = new operSendStatusMsgThread(msg.msg_time,msg_no,send_status);
        mThread.start();
        BroadCastManage.sendMsgStatusBroadCast(msg.msg_time,msg_no,msg.status_code);
    }

    /**
     * 重试更新数据库中的消息发送状态，最多5次
     */
    private class operSendStatusMsgThread extends Thread{
        String m_msg_no = "";
        long m_msg_time= 0;
        String m_send_status = "";
        private operSendStatusMsgThread(long msg_time,String msg_no,String send_status){
            this.m_send_status = send_status;
            this.m_msg_time = msg_time;
            this.m_msg_no = msg_no;
        }

        @Override
        public void run() {
            // Makes up to five update attempts 100 ms apart and stops at the first one reporting a
            // changed row. After five zero results it gives up without notice. An interrupt is
            // printed and the loop continues.
            int check_count = 5;
            while (check_count > 0){
                int count = talkMsgManager.updateMsgSendStatus(QuaviViaApplication.getCustId(),m_msg_no,m_send_status,m_msg_time);
                if (count > 0){
                    break;
                }
                check_count--;
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
