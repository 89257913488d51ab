package com.pelvalor.android.weight;

import android.content.Context;

import com.quavivia.android.http.QuaviViaHttpApplication;

/**
 * The widget library's application: it keeps the running instance and the emoji tables that
 * edittext.Emoji reads. _texts[i] is the text of the image _resourceId[i]; both are empty here,
 * and the app's own application fills them in its onCreate (from its emoji tables).
 */
public class QuaviViaWeightApplication extends QuaviViaHttpApplication {

	private static QuaviViaWeightApplication instance;

	public String[] _texts = new String[0];
	public int[] _resourceId = new int[0];

	public static QuaviViaWeightApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
