package com.quavivia.android.http.common;

import android.content.res.Resources;
import android.os.Environment;

import java.io.File;

/**
 * Device helpers.
 */
public class SystemUtil {
	/**
	 * dp to pixels at the screen density, rounded.
	 */
	public static int Dip2Px(int dip) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dip * density + 0.5f);
	}

	/**
	 * The external storage folder, ending with a separator.
	 */
	public static String GetExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
}
