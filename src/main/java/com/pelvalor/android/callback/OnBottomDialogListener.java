/*
 * Carries no arguments, so each button needs its own instance.
 */
package com.pelvalor.android.callback;

/**
 * 底部弹框按钮点击回调
 */
public interface OnBottomDialogListener {
	void onClicked();
}
