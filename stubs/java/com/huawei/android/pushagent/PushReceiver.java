// Stand-in for Huawei push's PushReceiver: only the event kinds a push receiver is told about.
package com.huawei.android.pushagent;

public class PushReceiver {

	public enum Event {
		NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
	}
}
