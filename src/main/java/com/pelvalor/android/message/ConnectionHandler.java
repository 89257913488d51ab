/*
 * Keeps one xSocket connection to the server open and logged in. reConnSocket closes any old
 * connection, bumps conn_index and after one second posts message 4. getSocketIpAndPort then asks
 * the listener for an address, and that answer posts message 3. ConnSocket opens the socket, and
 * onConnect sends the login. A 200 login status starts the heartbeat timer and resends
 * unacknowledged entries of sendingMsgList; 401 stops everything, and other codes reconnect.
 * is_re_conn keeps address fetches from overlapping, and conn_index lets disconnects of replaced
 * connections be ignored.
 */
package com.pelvalor.android.message;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.pelvalor.android.activity.QuaviViaApplication;
import com.pelvalor.android.activity.QuaviViaKeyUtilis;
import com.pelvalor.android.callback.socket.IGetIpAndPortListener;
import com.pelvalor.android.callback.socket.IGetSocketIpAndPortListener;
import com.pelvalor.android.callback.socket.ILoginSocketListener;
import com.pelvalor.android.callback.socket.IReceiveNewMsgListener;
import com.pelvalor.android.callback.socket.IReceivedMsgListener;
import com.pelvalor.android.file.Logger;
import com.pelvalor.android.protocol.MsgBase;
import com.pelvalor.android.protocol.MsgTalkSendStatus;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xsocket.MaxReadSizeExceededException;
import org.xsocket.connection.IConnectExceptionHandler;
import org.xsocket.connection.IConnectHandler;
import org.xsocket.connection.IConnectionTimeoutHandler;
import org.xsocket.connection.IDataHandler;
import org.xsocket.connection.IDisconnectHandler;
import org.xsocket.connection.IIdleTimeoutHandler;
import org.xsocket.connection.INonBlockingConnection;
import org.xsocket.connection.NonBlockingConnection;

public class ConnectionHandler {
    private INonBlockingConnection connection;
    private Timer heartBeatTimer;
    private boolean is_have_network = true; // 是否有网络
    /**
     * True from the start of an address fetch until login status arrives or the attempt fails;
     * while true, getSocketIpAndPort and onDisconnect start no new attempt.
     */
    private boolean is_re_conn = true;  // 是否正在重新连接
    /**
     * Bumped on every reconnect and stop. Each ClientHandler keeps the value it was created with,
     * so a disconnect from an older connection is ignored.
     */
    private int conn_index = 0;
    private MessageHandle messageHandle = null;
    private ILoginSocketListener mILoginSocketListener;
    private IGetIpAndPortListener mIGetIpAndPortListener;
    private IReceiveNewMsgListener mIReceiveNewMsgListener;
    /**
     * Outgoing messages waiting for the server's send-status reply; accessed under this object's
     * monitor in the synchronized methods and in resendMsg.
     */
    private ArrayList<SendingMsg> sendingMsgList = new ArrayList<SendingMsg>();
    private MessageUtils messageUtils;
    /**
     * Placeholder tagged 0; ConnSocket replaces it with a handler tagged with the current
     * conn_index before each connect.
     */
    private ClientHandler clientHandler = new ClientHandler(0);
    private int heart_time = 60;
    /**
     * Heartbeats sent without a reply: each sent heartbeat adds 1 and each reply subtracts 1.
     */
    private int hearbeat_send_count = 0;

    private String ip = "";
    private int port = 0;

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 3) {
                ConnSocket();
            } else if (msg.what == 4) {
                getSocketIpAndPort();
            }
        }
    };

    public ConnectionHandler(ILoginSocketListener _ILoginSocketListener,
                             IGetIpAndPortListener _IGetIpAndPortListener,
                             IReceiveNewMsgListener _IReceiveNewMsgListener, MessageUtils _messageUtils) {
        mILoginSocketListener = _ILoginSocketListener;
        mIGetIpAndPortListener = _IGetIpAndPortListener;
        mIReceiveNewMsgListener = _IReceiveNewMsgListener;
        this.messageUtils = _messageUtils;
        messageHandle = new MessageHandle(messageUtils);
        // Construction starts the first connection attempt at once.
        reConnSocket();
    }

    // 更新所有发出去的数据为失败的
    public void updateAllMsgSendFail(){
        messageHandle.updateLastSendingMsgFail();
    }

    public void reConnSocket() {
        // With no network nothing is scheduled here and conn_index stays unchanged, so a later
        // call must restart the cycle.
        is_have_network = Utils.isNetworkConnected(QuaviViaApplication.getAppContext());
        if (!is_have_network) {
            return;
        }

        // Bumping before closing makes the old ClientHandler's index stale, so the disconnect that
        // close triggers does not start a second reconnect.
        conn_index++;


        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("connection IOException connection colse IOException" + e.getMessage());
            }
            connection = null;
        }

        // Cleared so the pending message 4 is not rejected by the in-progress guard in
        // getSocketIpAndPort.
        is_re_conn = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // One-second pause before the fetch, so repeated failures retry about once per
                    // second instead of in a tight loop.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                myHandler.sendEmptyMessage(4);
            }
        }).start();
    }

    public int sendMessages(MsgBase mQyxMsg) {
        int status;
        // A null message returns 1 without touching the connection; a 0 from MessageHandle is
        // treated as a failed write and triggers a reconnect, so callers such as loginSocket see 0
        // after the reconnect has been scheduled.
        if (mQyxMsg == null) {
            status = 1;
            return status;
        } else {
            status = messageHandle.sendMessage(connection, mQyxMsg);
            if (status == 0) {
                reConnSocket();
            }
        }
        return status;
    }

    // 结束心跳timer
    private void stopHeartBeatTimer() {
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
            heartBeatTimer.purge();
            heartBeatTimer = null;
        }
    }

    // 启动心跳timer - 按60秒一次
    private void startHeartBeatTimer() {
        stopHeartBeatTimer();
        hearbeat_send_count = 0;
        heartBeatTimer = new Timer();
        // First tick after 60 s, then every 60 s. For example, tick one sends a heartbeat and the
        // count becomes 1; if a reply arrives, the count returns to 0 and tick two sends again,
        // otherwise tick two finds 1, resets it and reconnects.
        heartBeatTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (hearbeat_send_count >= 1) {
                                            hearbeat_send_count = 0;
                                            reConnSocket();
                                        } else {
                                            QyxMsg mQyxMsg = new QyxMsg();
                                            mQyxMsg.msg_type = "6";
                                            sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg, ""));
                                            hearbeat_send_count++;
                                        }
                                    }
                                }, heart_time * 1000,
                heart_time * 1000);
    }

    // 发送消息已收到服务器消息
    private void sendRecvStatusMsg(String msg_no, String msg_id) {
        QyxMsg mQyxMsg = new QyxMsg();
        mQyxMsg.msg_no = msg_no;
        mQyxMsg.msg_id = msg_id;
        // parseLong throws NumberFormatException if the stored customer id is empty or not
        // numeric.
        mQyxMsg.from_cust_id = Long.parseLong(PushServiceShareData
                .getInstance().getCustId());
        // Type 8 reports one received message by its number and id.
        mQyxMsg.msg_type = "8";
        sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg, ""));
    }

    private void ConnSocket() {
        // An open connection is left alone, so a stray message 3 does not replace it.
        if (connection == null || !connection.isOpen()) {
            try {
                clientHandler = new ClientHandler(conn_index);
                connection = new NonBlockingConnection(ip, port, clientHandler);
                connection.setAutoflush(true);
            } catch (Exception e) {
                // On a failed connect the guard is cleared, and reConnSocket schedules another
                // fetch one second later.
                is_re_conn = false;
                Logger.e("connection" + e.getMessage());
                reConnSocket();
                e.printStackTrace();
            }
        }
    }

    private void loginSocket() {
        QyxMsg mQyxMsg = new QyxMsg();
        // Type 1 is the login request; its outcome comes back later as a login status through the
        // onData callbacks.
        mQyxMsg.msg_type = "1";
        int rs = sendMessages(messageUtils.QyxMsgToMsgBase(mQyxMsg, ""));
        if (rs == 0) {
            Logger.e("login login fail");
            // 登录失败则重连
            reConnSocket();
        }
    }

    // 对登录状态进行处理，并通知监听者
    private void operLoginStatusMsg(int status_code) {
        Logger.e("operLoginStatusMsg:" + status_code);
        if (mILoginSocketListener != null) {
            mILoginSocketListener.LoginStatus(status_code);
        }
        // Every status is reported to the listener first; 200 starts heartbeats and resends
        // pending messages, 401 stops everything without reconnecting, and any other code
        // reconnects.
        if (status_code == 200) {
            // 登录成功
            is_re_conn = false;
            startHeartBeatTimer();
            resendMsg();
        } else {
            if (status_code == 401) {
                // stopAll bumps conn_index too; either bump is enough to make the closing
                // connection's disconnect stale.
                conn_index++;
                stopAll();
            } else {

                reConnSocket();
            }
        }

    }


    private void resendMsg() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The size is read once, so messages queued during this pass wait for the next
                // login; each index is rechecked under the lock because entries can be removed
                // meanwhile.
                int len = sendingMsgList.size();
                for (int i = 0; i < len; i++) {
                    SendingMsg item = null;
                    synchronized (ConnectionHandler.this) {
                        if (i < sendingMsgList.size() && sendingMsgList.get(i) != null
                                && sendingMsgList.get(i).msg != null
                                && !sendingMsgList.get(i).is_sended) {
                            item = sendingMsgList.get(i);
                        }
                    }
                    // Sending happens outside the lock so a slow write does not block the
                    // synchronized list methods; resending does not mark the entry, only the
                    // server's send-status reply does.
                    if (item != null) {
                        sendMessages(messageUtils.QyxMsgToMsgBase(item.msg, ""));
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }

    // 被踢下线处理
    private void operKickMsg(QyxMsg message) {
        try {
            // Setting the logout flag makes later fetches stop at the logout check in
            // getSocketIpAndPort.
            PushServiceShareData.getInstance().setIsLogout(true);
            stopAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void signSendingMsgOK(String msg_no) {
        // The number from the status reply is mapped with getNoSignKey before comparison; only the
        // first match is marked, and marked entries are removed on the next
        // addSendingMsgToArraylist call.
        String noSignKey = QuaviViaKeyUtilis.getNoSignKey(msg_no);
        int len = sendingMsgList.size();
        for (int i = 0; i < len; i++) {
            if (sendingMsgList.get(i) != null && sendingMsgList.get(i).msg != null
                    && sendingMsgList.get(i).msg.msg_no.equals(noSignKey)) {
                sendingMsgList.get(i).is_sended = true;
                break;
            }
        }
    }

    public void stopAll() {
        Logger.e("stopAll");
        // The connection closed here is no longer the latest, so its disconnect does not reconnect.
        conn_index++;
        stopHeartBeatTimer();
        if (connection != null && connection.isOpen()) {
            try {
                Logger.e("stop connection" + connection.getId());
                connection.close();
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("stop connection IOException" + e.getMessage());
            }
            connection = null;
        }
        // sendingMsgList is not emptied, so unacknowledged messages remain for the next login's
        // resend; clearing is_re_conn lets a later reConnSocket start fresh, since stopAll itself
        // schedules nothing.
        clientHandler = null;
        is_re_conn = false;
        System.gc();
    }

    private void getSocketIpAndPort() {
        // Check-and-set guard: a second message 4 that arrives while a fetch is running returns
        // here. Each early return below clears the flag again so a later attempt is not blocked,
        // but none of them schedules a retry.
        if (!is_re_conn) {
            is_re_conn = true;
        } else {
            return;
        }

        if (PushServiceShareData.getInstance().getIsLogout()) {
            Logger.e("getSocketIpAndPort logout");
            is_re_conn = false;
            return;
        }

        if (connection != null && connection.isOpen()) {
            is_re_conn = false;
            return;
        }

        stopHeartBeatTimer();

        // Without both a customer id and a token there is nothing to log in with, so no address is
        // requested.
        if (TextUtils.isEmpty(PushServiceShareData.getInstance()
                .getCustId()) || TextUtils.isEmpty(PushServiceShareData.getInstance().getToken())) {
            is_re_conn = false;
            Logger.e("is_re_conn cust_id is null");
            return;
        }

        getNewIpAndPort();
    }

    private void getNewIpAndPort() {
        mIGetIpAndPortListener.getip(new IGetSocketIpAndPortListener() {
            @Override
            public void onGetSocketIpAndPort(String _ip, int _port) {
                Logger.e("restart get ip and port：" + _ip + "/" + _port);
                // An empty ip or a port of 0 means no usable address; the guard is cleared first
                // so the retry posted for one second later is not rejected.
                if (TextUtils.isEmpty(_ip) || _port == 0) {
                    is_re_conn = false;
                    myHandler.sendEmptyMessageDelayed(4, 1000);
                    return;
                }
                ip = _ip;
                port = _port;
                // is_re_conn stays true from here until a login status or a connect failure clears
                // it.
                myHandler.sendEmptyMessage(3);
            }
        });
    }

    public synchronized void addSendingMsgToArraylist(SendingMsg sendingMsg) {
        int len = sendingMsgList.size();
        // Duplicates are matched on msg_no ignoring case and dropped, and the existing entry is
        // kept.
        for (int i = len - 1; i >= 0; i--) {
            if (sendingMsgList.get(i).msg.msg_no
                    .equalsIgnoreCase(sendingMsg.msg.msg_no)) {
                return;
            }
        }
        // Acknowledged entries are pruned walking backwards, so each removal leaves the unvisited
        // indices in place. For example, [A sent, B pending] plus C gives [B, C]; adding B again
        // leaves the list unchanged.
        for (int i = len - 1; i >= 0; i--) {
            if (sendingMsgList.get(i).is_sended) {
                sendingMsgList.remove(i);
            }
        }
        sendingMsgList.add(sendingMsg);
    }

    public boolean getConnectionStatus() {
        if (connection == null || !connection.isOpen()) {
            return false;
        } else {
            return true;
        }
    }

    private class ClientHandler implements IDataHandler, IConnectHandler, IDisconnectHandler,
            IConnectExceptionHandler, IConnectionTimeoutHandler, IIdleTimeoutHandler {
        /**
         * conn_index at creation; onDisconnect compares it to tell the current connection from
         * older ones.
         */
        private int index = 0;

        public ClientHandler(int index) {
            this.index = index;
        }

        @Override
        public boolean onConnect(INonBlockingConnection nbc)
                throws IOException, BufferUnderflowException,
                MaxReadSizeExceededException {
            // 如果socket连接上，直接发login 信息
            // onConnect runs on an xSocket worker thread, which can come before ConnSocket has
            // stored the new connection: the login goes out on the connection given here.
            connection = nbc;
            loginSocket();
            return true;
        }

        @Override
        public boolean onDisconnect(INonBlockingConnection nbc) {
            Logger.e("onDisconnect index：" + nbc);

            // For example, stopAll moves conn_index from 3 to 4, so the handler tagged 3 ignores
            // its own disconnect; a current handler also holds back if a fetch is already running.
            if (index == conn_index && !is_re_conn) {
                reConnSocket();
            }
            return true;
        }

        @Override
        public boolean onData(INonBlockingConnection nbc) {
            int available_len = -1;
            byte[] available_bytes = null;
            try {
                // available returns -1 at end of stream, in which case nothing is parsed.
                available_len = nbc.available();
                if (available_len == -1) {
                    return true;
                }

                available_bytes = nbc.readBytesByLength(available_len);
            } catch (IOException e) {
                e.printStackTrace();
                Logger.e("ondata IOException:" + e.getMessage());
            }

            // The bytes go to MessageHandle, which reports what it finds through these callbacks.
            messageHandle.cutAcceptMsg(available_len, available_bytes,
                    new IReceivedMsgListener() {
                        @Override
                        public void HeartBaetMsg() {
                            // A heartbeat reply undoes the count added when the heartbeat was
                            // sent, so the next timer tick sends again instead of reconnecting.
                            hearbeat_send_count--;
                        }

                        @Override
                        public void SendStatusMsg(MsgTalkSendStatus talkSendStatus) {
                            signSendingMsgOK(String
                                    .valueOf(talkSendStatus.msg_no));
                        }

                        @Override
                        public void RecvMsg(QyxMsg message,
                                            boolean is_online_msg, boolean is_new_group_msg) {
                            mIReceiveNewMsgListener.onGetMsg(message, is_new_group_msg);
                            // 发送收到该消息的status
                            if (is_online_msg) {
                                sendRecvStatusMsg(message.msg_no,
                                        message.msg_id);
                            }
                        }

                        @Override
                        public void LoginStatusMsg(int status_code) {
                            operLoginStatusMsg(status_code);
                        }

                        // 踢人处理
                        @Override
                        public void KickMsg(QyxMsg message) {
                            operKickMsg(message);
                        }

                    }, messageUtils);

            return true;
        }

        @Override
        public boolean onConnectException(INonBlockingConnection nbc,
                                          IOException ex) throws IOException {
            try {
                Logger.e("onConnectException:" + ex.getMessage());
                // Connect failures, idle timeouts and connection timeouts all go through
                // reConnSocket, which bumps conn_index when a network is present, so this
                // connection's later disconnect is ignored.
                reConnSocket();
            } catch (Exception e) {

                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onIdleTimeout(INonBlockingConnection nbc) {
            try {

                reConnSocket();

                Logger.e("onIdleTimeout:");
            } catch (Exception e) {

                e.printStackTrace();
            }
            return false;
        }

        @Override
        public boolean onConnectionTimeout(INonBlockingConnection nbc) {
            try {
                Logger.e("onConnectionTimeout:");
                reConnSocket();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
