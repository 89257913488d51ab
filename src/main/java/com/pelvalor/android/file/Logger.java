package com.pelvalor.android.file;

import android.util.Log;

/**
 * Log output of the socket and database library, under one tag.
 */
public class Logger {

	private static final String TAG = "QuaviVia";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
