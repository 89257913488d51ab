// Stand-in for Baidu map's SDKInitializer: keeps the application context, which the stand-in GeoCoder
// hands to android.location.Geocoder.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context applicationContext) {
		context = applicationContext;
	}

	/** The context given to initialize, or null before it. */
	public static Context getContext() {
		return context;
	}
}
