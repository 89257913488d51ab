package com.pelvalor.android.weight.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class QyxWeightDensityUtils {

	/**
	 * dp to pixels, rounded: 10 dp on a 1.5 density screen gives 15.
	 */
	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/** Width of the activity's display in pixels. */
	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** Height of the activity's display in pixels. */
	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
