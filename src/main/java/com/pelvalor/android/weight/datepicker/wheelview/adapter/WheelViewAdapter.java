package com.pelvalor.android.weight.datepicker.wheelview.adapter;

/**
 * The items a WheelView shows, by index.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
