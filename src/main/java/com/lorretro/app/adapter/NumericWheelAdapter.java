/*
 * Maps wheel positions to the consecutive integers minValue..maxValue as text, optionally
 * formatted.
 */
package com.lorretro.app.adapter;

/**
 * Wheel items min to max: item 0 is min. Each number is written with format ("%02d" gives
 * "05") or as it is when there is none.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this(minValue, maxValue, null);
	}

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// Inclusive count: min 0, max 59 gives 60 items. The count is zero or negative when
		// maxValue is below minValue.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Only the two end items are measured. For min -5, max 10 both "-5" and "10" give 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
