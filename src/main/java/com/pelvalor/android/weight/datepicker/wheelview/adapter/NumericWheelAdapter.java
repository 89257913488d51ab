/*
 * Each index maps to minValue + index, so the item count and text come from the bounds alone, with
 * no stored list.
 */
package com.pelvalor.android.weight.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * The numbers minValue..maxValue, each written with format (e.g. "%02d") and followed by the
 * label: index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelViewAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;
	private String label = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setLabel(String label) {
		this.label = label == null ? "" : label;
	}

	@Override
	public int getItemsCount() {
		// Both bounds count: min 1 and max 12 give 12 items, with index 0 showing 1.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// An out-of-range index gives null, and WheelView skips null rows when drawing.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return text + label;
	}
}
