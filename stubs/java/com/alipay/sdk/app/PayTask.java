// Stand-in for Alipay's PayTask (billing): no payment is made. payV2 answers unpaid, resultStatus
// "6001" (the user left the payment), unless a test has set the package-private flag below.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

	/** Only tests set this, from a class of this package under src/test; the app never pays. */
	static volatile boolean paid;

	public PayTask(Activity activity) {
	}

	public Map<String, String> payV2(String orderInfo, boolean showLoading) {
		Map<String, String> result = new HashMap<String, String>();
		if (paid) {
			result.put("resultStatus", "9000");
			result.put("result", "");
			result.put("memo", "");
		} else {
			result.put("resultStatus", "6001");
			result.put("result", "");
			result.put("memo", "用户取消");
		}
		return result;
	}
}
