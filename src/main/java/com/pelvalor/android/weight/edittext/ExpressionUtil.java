package com.pelvalor.android.weight.edittext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.pelvalor.android.weight.utils.QyxWeightDensityUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji written in text as "[name]" as their images.
 */
public class ExpressionUtil {

	private static final Pattern EMOJI = Pattern.compile("\\[([^\\[\\]]+)\\]");

	/**
	 * Each "[name]" whose name is an emoji becomes its image, Emoji.emoji_size dp square; other
	 * text, unknown names included, stays as it is. A null text gives an empty string.
	 */
	public static CharSequence getExpressionString(Context context, String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		Emoji emoji = new Emoji();
		int size = QyxWeightDensityUtils.dp2px(context, Emoji.emoji_size);
		Matcher matcher = EMOJI.matcher(spannable);
		while (matcher.find()) {
			int resourceId = emoji.getResourceIdByText(matcher.group(1));
			if (resourceId != 0) {
				Drawable drawable = context.getResources().getDrawable(resourceId);
				drawable.setBounds(0, 0, size, size);
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(),
						matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
