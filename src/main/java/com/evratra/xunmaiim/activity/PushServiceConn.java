package com.evratra.xunmaiim.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.pelvalor.android.aidl.IPushService;
import com.pelvalor.android.protocol.QyxMsg;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.service.PushService;

/**
 * The app's link to the chat socket service (service.PushService, in this process). startConn
 * starts and binds it, then registers the logged-in account (regRecvMsgCallback) and logs it in
 * (setLogout(false)), which makes the service connect. stopChatService logs out: the service
 * stops its socket, is unbound and stopped, and the logout flag
 * (QYXApplication.getIsLogoutConfig) is set, so the next start goes to the login screen.
 */
public class PushServiceConn {

	private static PushServiceConn instance;

	private final Context mContext;

	private IPushService mPushService;

	private boolean is_bound = false;

	private PushServiceConn(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized PushServiceConn getInstance(Context context) {
		if (instance == null) {
			instance = new PushServiceConn(context);
		}
		return instance;
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mPushService = IPushService.Stub.asInterface(service);
			login();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mPushService = null;
		}
	};

	/**
	 * 开启聊天服务并以当前账号（QYXApplication.getCustId/getAccessToken）登录
	 */
	public void startConn() {
		QYXApplication.setIsLogoutConfig(false);
		Intent intent = new Intent(mContext, PushService.class);
		mContext.startService(intent);
		if (mPushService != null) {
			login();
		} else if (!is_bound) {
			is_bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void login() {
		if (mPushService == null) {
			return;
		}
		try {
			mPushService.regRecvMsgCallback(QYXApplication.getCustId(), QYXApplication.getAccessToken());
			mPushService.setLogout(false);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退出登录：断开聊天服务
	 */
	public void stopChatService() {
		QYXApplication.setIsLogoutConfig(true);
		if (mPushService != null) {
			try {
				mPushService.setLogout(true);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if (is_bound) {
			mContext.unbindService(mConnection);
			is_bound = false;
		}
		mPushService = null;
		mContext.stopService(new Intent(mContext, PushService.class));
	}

	/**
	 * Hands a message to the service for sending. Without a connected service the message stays
	 * in the sending state; the service marks such messages failed when it next registers.
	 */
	public void sendMessage(QyxMsg qyxMsg, String at_content) {
		if (mPushService == null) {
			return;
		}
		try {
			mPushService.sendMessage(qyxMsg, at_content);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
