package com.pelvalor.android.weight.edittext;

import android.content.Context;
import android.text.TextUtils;

import com.pelvalor.android.weight.QuaviViaWeightApplication;

/**
 * A picture named in text by its resource name, the fallback Emoji uses for an image tag that is
 * not an emoji: the name is looked up among the app's raw resources, then its drawables.
 */
public class Baccarat {

	public int resourceId;
	public String text;

	private Baccarat(int resourceId, String text) {
		this.resourceId = resourceId;
		this.text = text;
	}

	/**
	 * Returns null when text is empty or names no resource.
	 */
	public static Baccarat getBaccaratByText(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		Context context = QuaviViaWeightApplication.getAppContext();
		int id = context.getResources().getIdentifier(text, "raw", context.getPackageName());
		if (id == 0) {
			id = context.getResources().getIdentifier(text, "drawable", context.getPackageName());
		}
		return id == 0 ? null : new Baccarat(id, text);
	}
}
