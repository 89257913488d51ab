package com.evratra.xunmaiim.activity.redenvelopes.reddialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog at the bottom of the screen, full width, that hosts the given view (the pay password
 * or the pay way choice).
 */
public class DialogWidget extends Dialog {

	public DialogWidget(Activity activity, View view) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
}
