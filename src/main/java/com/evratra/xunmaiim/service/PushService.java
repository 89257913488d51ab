/*
 * Runs as a bound Android service that keeps the chat socket connection alive. It also pulls and
 * acknowledges unread messages. Clients call the IPushService binder to set the user and token,
 * send messages and log in or out. ConnectionHandler calls back into the service for socket
 * address lookups, login results and new group messages. A successful login starts a background
 * loop that fetches unread messages. The loop hands each message to MessageHandle, acknowledges
 * each batch by id, and repeats until a fetch comes back empty. The shared logout flag in
 * PushServiceShareData gates reconnection. Reconnection happens on login, on network recovery and
 * when the connection is found down.
 */
package com.evratra.xunmaiim.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.quavivia.android.http.net.HttpText;
import com.pelvalor.android.aidl.IPushService;
import com.pelvalor.android.callback.socket.IGetIpAndPortListener;
import com.pelvalor.android.callback.socket.IGetSocketIpAndPortListener;
import com.pelvalor.android.callback.socket.ILoginSocketListener;
import com.pelvalor.android.callback.socket.IReceiveNewMsgListener;
import com.pelvalor.android.message.ConnectionHandler;
import com.pelvalor.android.message.JsonToQyxMsg;
import com.pelvalor.android.message.MessageHandle;
import com.pelvalor.android.message.PushServiceShareData;
import com.pelvalor.android.message.SendingMsg;
import com.pelvalor.android.protocol.QyxMsg;
import com.pelvalor.android.utilities.Utils;
import com.evratra.xunmaiim.BroadcastAction;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.activity.group.GroupMangerHandler;
import com.evratra.xunmaiim.invokeitems.GetSocketInvokeItem;
import com.evratra.xunmaiim.invokeitems.OfflineMsgInvokeItem;
import com.evratra.xunmaiim.invokeitems.getunreadmsg.GetJsonUnreadMsg;

import java.util.ArrayList;

import org.json.JSONObject;

public class PushService extends Service {

	/**
	 * This object is created in onCreate and set to null in onDestroy. Binder calls that arrive
	 * after destruction would find it null.
	 */
	private ConnectionHandler mConnectionHandler;

	/**
	 * Handles each unread message fetched by getUnreadMsg, using the same messageUtils that
	 * ConnectionHandler uses.
	 */
	private MessageHandle messageHandle;

	/**
	 * Lets only one unread-message loop run at a time. It is cleared when a fetch returns no
	 * messages or an empty body.
	 */
	private boolean is_unread_msg_run = false;

	/**
	 * Holds the last known network state, so that only a change from no network to network starts
	 * a reconnect. It starts as false, so the first broadcast that reports a connection counts as
	 * a change.
	 */
	private boolean is_have_network = false;

	/**
	 * One instance is shared by MessageHandle, ConnectionHandler, offline message parsing and
	 * sendMessage.
	 */
	private QyxMessageUtils messageUtils = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Every client binds to the same stub instance.
		return mPushServiceImpl;
	}

	@Override
	public void onCreate() {
		// The service starts as logged out, so a network change does not reconnect until a client
		// calls setLogout(false).
		PushServiceShareData.getInstance().setIsLogout(true);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		messageUtils = new QyxMessageUtils();
		messageHandle = new MessageHandle(messageUtils);
		// ConnectionHandler reports login results to operLoginStatusMsg and asks for the socket
		// address through a worker thread. For new group messages, the service fetches the group
		// details by chat id.
		mConnectionHandler = new ConnectionHandler(new ILoginSocketListener() {
			@Override
			public void LoginStatus(int status) {
				operLoginStatusMsg(status);
			}
		}, new IGetIpAndPortListener() {
			@Override
			public void getip(IGetSocketIpAndPortListener andPortListener) {
				getSocketIpAndPortThread(andPortListener);
			}
		}, new IReceiveNewMsgListener() {

			@Override
			public void onGetMsg(QyxMsg qyxMsg, boolean is_new_group_msg) {
				if (is_new_group_msg) {
					GroupMangerHandler groupMangerHandler = new GroupMangerHandler();
					groupMangerHandler.getNewGroup(qyxMsg.chat_id + "", null);
				}
			}
		},messageUtils);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// 解绑广播接收者
		PushServiceShareData.getInstance().setIsLogout(true);
		// The receiver is removed and all connections are stopped before the handler is dropped.
		// After that, a restart broadcast is sent.
		unregisterReceiver(mReceiver);
		mConnectionHandler.stopAll();
		mConnectionHandler = null;
		System.gc();
		sendBroadcast(new Intent(BroadcastAction.RESTART_APP_ACTION));
		super.onDestroy();
	}

	/**
	 * super 是执行了 onStart();
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean old_is_have_network = is_have_network;
				is_have_network = Utils.isNetworkConnected(QYXApplication
						.getAppContext());
				// A reconnect happens only when the network has just come back and no logout is in
				// effect. Repeated broadcasts while the network stays up do nothing.
				if (is_have_network && !old_is_have_network
						&& !PushServiceShareData.getInstance().getIsLogout()) {
					mConnectionHandler.reConnSocket();
				}
			}
		}
	};

	/**
	 * 处理登录状态消息
	 * 
	 * @param status_code
	 */
	private void operLoginStatusMsg(int status_code) {
		// 200 means the socket login succeeded. It is reported to clients as connection status 100
		// while unread messages are fetched, and status 200 follows once the fetch comes back
		// empty. 401 is broadcast as expired authorization. Any other code is ignored.
		if (status_code == 200) {
			Intent intent = new Intent(BroadcastAction.ACTION_CONN_STAUTS);
			intent.putExtra("status_code", 100);
			sendBroadcast(intent);
			getUnreadMsg();
		} else if (status_code == 401) {
			Intent intent = new Intent(BroadcastAction.ACTION_AUTH_EXPIRES);
			sendBroadcast(intent);
		}
	}

	private IPushService.Stub mPushServiceImpl = new IPushService.Stub() {
		/**
		 * 注册服务外部调用的回调
		 */
		@Override
		public void regRecvMsgCallback(String cust_id, String token)
				throws RemoteException {
			// If the user id changes, the current database helper is closed so that getDbHelper
			// below opens one for the new user.
			if (PushServiceShareData.getInstance().getCustId() != null) {
				if (!PushServiceShareData.getInstance().getCustId()
						.equals(cust_id)) {
					QYXApplication.getInstance().closeDbHelper();
				}
			}
			// The previous id is saved as the old id before it is overwritten. setLogout compares
			// the two to tell whether a different user is logging in.
			PushServiceShareData.getInstance().setOldCustId(
					PushServiceShareData.getInstance().getCustId());
			PushServiceShareData.getInstance().setCustId(cust_id);
			PushServiceShareData.getInstance().setToken(token);
			QYXApplication.getInstance().getDbHelper();
			mConnectionHandler.updateAllMsgSendFail();
		}

		/**
		 * 发送消息调用的方法
		 */
		@Override
		public int sendMessage(QyxMsg mQyxMsg, String at_content)
				throws RemoteException {
			SendingMsg sendingMsg = new SendingMsg();
			sendingMsg.msg = mQyxMsg;
			// The message is added to the sending list before the send itself. The send is skipped
			// if messageUtils is null. The method returns 1 in both cases.
			mConnectionHandler.addSendingMsgToArraylist(sendingMsg);
			if (messageUtils != null) {
				mConnectionHandler.sendMessages(messageUtils
						.QyxMsgToMsgBase(mQyxMsg, at_content));
			}
			return 1;
		}

		@Override
		public boolean delSendingMessage(String msg_no) throws RemoteException {
			return true;
		}

		@Override
		public boolean setLogout(boolean is_logout) throws RemoteException {
			PushServiceShareData.getInstance().setIsLogout(is_logout);
			String cust_id = PushServiceShareData.getInstance().getCustId();
			String old_cust_id = PushServiceShareData.getInstance()
					.getOldCustId();
			// For a login, a new non-empty user id is recorded as the old id and forces a
			// reconnect. For the same user, a reconnect happens only if the connection is down. A
			// logout stops all connections.
			if (!is_logout) {
				if (!TextUtils.isEmpty(cust_id)
						&& !cust_id.equals(old_cust_id)) {
					PushServiceShareData.getInstance().setOldCustId(cust_id);
					mConnectionHandler.reConnSocket();
				} else {
					if (!mConnectionHandler.getConnectionStatus()) {
						mConnectionHandler.reConnSocket();
					}
				}
			} else {
				mConnectionHandler.stopAll();
			}
			return false;
		}
	};

	/**
	 * Looks up the socket address over HTTP on a new thread, so the caller is never blocked. An
	 * empty response body, a non-zero status or an empty ip all report ("", 0) to the listener.
	 */
	private void getSocketIpAndPortThread(
			final IGetSocketIpAndPortListener ipAndPortListener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				GetSocketInvokeItem item = new GetSocketInvokeItem();
				HttpText mHttpText = new HttpText(item);
				mHttpText.Start();
				GetSocketInvokeItem.GetSocketResult result = item.getOutput();
				String html = item.GetResponseBody();
				if (TextUtils.isEmpty(html)) {
					ipAndPortListener.onGetSocketIpAndPort("", 0);
				} else {
					if (result.status == 0
							&& !TextUtils.isEmpty(result.ip)) {
						if (ipAndPortListener != null) {
							ipAndPortListener.onGetSocketIpAndPort(result.ip,
									result.port);
						}
					} else {
						ipAndPortListener.onGetSocketIpAndPort("", 0);
					}
				}
			}
		}).start();
	}

	private void getUnreadMsg() {
		// The flag stops a second login from starting a parallel fetch loop while one is already
		// running.
		if (!is_unread_msg_run) {
			is_unread_msg_run = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass fetches one batch. The loop runs again after every non-empty
					// batch, so it ends only when the server returns no messages or an empty body.
					out: while (true) {
						GetJsonUnreadMsg item = new GetJsonUnreadMsg();
						HttpText mHttpText = new HttpText(item);
						mHttpText.Start();
						GetJsonUnreadMsg.GetUnReadMsgResult result = item.getOutput();
						String html = item.GetResponseBody();
						// An empty body ends the loop without a broadcast; the next successful
						// login fetches again.
						if (!TextUtils.isEmpty(html)) {
							int len = 0;
							if (result != null && result.status == 0) {
								ArrayList<JSONObject> arr = result.messageJsons;
								if (arr != null) {
									len = arr.size();
									if (len > 0) {
										StringBuffer un_reand_msg = new StringBuffer();
										for (int i = 0; i < len; i++) {
											JSONObject msgJson = arr.get(i);
											QyxMsg msg = JsonToQyxMsg.serializeOffLineMsg(msgJson,messageUtils,QYXApplication.getCustId());
											// Only the last message in the batch passes true as
											// the third argument to operRecvMsg. The ids are
											// joined with commas. For example, messages 5, 6 and 7
											// give "5,6,7".
											if(i==len-1){
												un_reand_msg.append(msg.msg_id);
												messageHandle.operRecvMsg(
														msg, false, true);
											}else{
												un_reand_msg.append(msg.msg_id+",");
												messageHandle.operRecvMsg(
														msg, false, false);
											}
											try {
												// Waits 100 ms between messages, so a batch of 20
												// takes about two seconds to process.
												Thread.sleep(100);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
										// The ids of the whole batch are acknowledged in one
										// request, after all of them have been handed to
										// messageHandle.
										OfflineMsgInvokeItem item_ack = new OfflineMsgInvokeItem(
												un_reand_msg.toString());
										HttpText mHttpText_ack = new HttpText(
												item_ack);
										mHttpText_ack.Start();
									}

								}
							}
							// len stays 0 when the result is null, the status is non-zero or the
							// list is empty or absent. Each of these cases broadcasts status 200
							// and ends the loop.
							if (len == 0) {
								Intent intent = new Intent(
										BroadcastAction.ACTION_CONN_STAUTS);
								intent.putExtra("status_code", 200);
								sendBroadcast(intent);
								is_unread_msg_run = false;
								break out;
							}
						} else {
							is_unread_msg_run = false;
							break out;
						}
					}
				}
			}).start();
		}
	}
}
