/*
 * Handles events from the Huawei push agent. When the agent issues a token on a device whose
 * manufacturer string starts with HUAWEI, a "2" is appended to the token and the result goes to
 * LoginAndRegisterHandle.startPush with the start flag set. Opening a notification or tapping its
 * button cancels that notification by its pushNotifyId. showPushMessage forwards a type and text
 * to the main tab activity's handler when one is available.
 */
package com.evratra.xunmaiim.broadcastreceiver;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.evratra.xunmaiim.QYXApplication;
import com.evratra.xunmaiim.activity.TabMenuActivity;
import com.evratra.xunmaiim.activity.login.LoginAndRegisterHandle;

/**
 * 华为推送接收器
 */
public class HuaWeiReceiver extends PushEventReceiver {
	
	private LoginAndRegisterHandle loginAndRegisterHandle = new LoginAndRegisterHandle();

	public HuaWeiReceiver() {
	}

	/**
	 * Does nothing when the application has no main activity or that activity has no handler;
	 * otherwise the message is delivered on the handler's thread, with what set to type and obj
	 * set to msg.
	 */
	public void showPushMessage(int type, String msg) {
		TabMenuActivity mPustTestActivity = QYXApplication
				.getInstance().getMainActivity();
		if (mPustTestActivity != null) {
			Handler handler = mPustTestActivity.getHandler();
			if (handler != null) {
				Message message = handler.obtainMessage();
				message.what = type;
				message.obj = msg;
				handler.sendMessage(message);
			}
		}
	}

	@Override
	public void onToken(Context context, String token, Bundle extras) {
		String belongId = extras.getString("belongId");
		if (Build.MANUFACTURER.startsWith("HUAWEI")
				|| Build.MANUFACTURER.equals("HUAWEI")) {
			// The suffix is added before registration, so the value passed on is never the bare
			// token.
			String broadcastToken = token + "2";
			startPush(true,broadcastToken);
		}
	}
	
	private void startPush(final boolean is_start, final String broadcastToken) {
		loginAndRegisterHandle.startPush(is_start, broadcastToken,
				new LoginAndRegisterHandle.IStartPushResultListener() {

					@Override
					public void onResult(int status, String msg) {
						if(is_start){
							
						}
					}

					
				});
	}

	@Override
	public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
		try {
			String content = "收到一条Push消息： " + new String(msg, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
		if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event)
				|| PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
			// A missing id defaults to 0, which skips the cancel.
			int notifyId = extras.getInt("pushNotifyId", 0);
			if (0 != notifyId) {
				NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(notifyId);
			}
			String content = "收到通知附加消息： "
					+ extras.getString("pushMsg");
		} else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
			int reportType = extras.getInt("reportType", -1);
			boolean isReportSuccess = extras.getBoolean(
					"isReportSuccess", false);
		}

		// The base class receives every event, after the handling above.
		super.onEvent(context, event, extras);
	}
}
