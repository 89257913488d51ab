package com.pelvalor.android.weight.datepicker.wheelview;

/**
 * Told when a wheel starts moving under the finger and when it has come to rest on an item.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
