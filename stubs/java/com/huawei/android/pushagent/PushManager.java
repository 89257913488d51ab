// Stand-in for Huawei push's PushManager: there is no push service, so no token is ever handed out.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {

	public static void requestToken(Context context) {
	}
}
