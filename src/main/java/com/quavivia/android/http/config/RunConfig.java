package com.quavivia.android.http.config;

import android.content.res.Resources;

/**
 * Values of the running device.
 */
public class RunConfig {
	private static volatile RunConfig instance;

	public static RunConfig getInstance() {
		if (instance == null) {
			synchronized (RunConfig.class) {
				if (instance == null) {
					instance = new RunConfig();
				}
			}
		}
		return instance;
	}

	/**
	 * Screen width in pixels.
	 */
	public int GetScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	/**
	 * Screen height in pixels.
	 */
	public int GetScreenHeight() {
		return Resources.getSystem().getDisplayMetrics().heightPixels;
	}
}
