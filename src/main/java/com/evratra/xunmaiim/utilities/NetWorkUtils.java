/*
 * Reports whether the device has an active, connected network, and whether that network is Wi-Fi
 * or another type.
 */
package com.evratra.xunmaiim.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络连接类型
 */
public class NetWorkUtils {

	public enum NetState {
		/** 无网络 */
		NET_NO,
		/** WIFI */
		NET_WIFI,
		/** 移动网络 */
		NET_MOBILE
	}

	public static NetState isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetState.NET_NO;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NetState.NET_WIFI;
		}
		// Every connected type other than Wi-Fi, such as Ethernet, is reported as NET_MOBILE.
		return NetState.NET_MOBILE;
	}
}
