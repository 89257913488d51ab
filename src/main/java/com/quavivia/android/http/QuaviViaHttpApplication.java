package com.quavivia.android.http;

import android.app.Application;
import android.content.Context;

/**
 * Base Application of the app: the HTTP library reads its context (assets, cache folders) from
 * here. Subclasses call super.onCreate() first.
 */
public class QuaviViaHttpApplication extends Application {
	private static QuaviViaHttpApplication instance;

	public Context mContext;

	public QuaviViaHttpApplication() {
	}

	/**
	 * The running application, set at the start of onCreate.
	 */
	public static QuaviViaHttpApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		instance = this;
		mContext = getApplicationContext();
		super.onCreate();
	}
}
