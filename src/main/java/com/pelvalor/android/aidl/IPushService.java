package com.pelvalor.android.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.pelvalor.android.protocol.QyxMsg;

/**
 * 推送服务接口. Written by hand in the shape an AIDL compiler gives: the service runs in the
 * app's own process, so a bound client always gets the Stub itself back through asInterface
 * (queryLocalInterface) and calls it directly; there is no cross-process proxy.
 */
public interface IPushService extends IInterface {

	/**
	 * 注册当前账号（cust_id 与 token），打开该账号的数据库
	 */
	void regRecvMsgCallback(String cust_id, String token) throws RemoteException;

	/**
	 * 发送消息，at_content 为逗号分隔的被@客服编号
	 */
	int sendMessage(QyxMsg mQyxMsg, String at_content) throws RemoteException;

	/**
	 * 删除待发送消息
	 */
	boolean delSendingMessage(String msg_no) throws RemoteException;

	/**
	 * 登出（true）或登录（false）
	 */
	boolean setLogout(boolean is_logout) throws RemoteException;

	/**
	 * Local-side implementation base; the service extends it and returns it from onBind.
	 */
	public static abstract class Stub extends Binder implements IPushService {

		private static final String DESCRIPTOR = "com.pelvalor.android.aidl.IPushService";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns the service's own Stub for a binder from the same process. A binder from
		 * another process has no local interface, and null comes back.
		 */
		public static IPushService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IPushService) {
				return (IPushService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
