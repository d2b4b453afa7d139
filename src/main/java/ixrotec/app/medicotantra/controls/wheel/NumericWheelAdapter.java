package ixrotec.app.medicotantra.controls.wheel;

import android.content.Context;

/**
 * Wheel adapter showing the numbers minValue to maxValue; item i is minValue + i.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	CharSequence getItemText(int index) {
		return String.valueOf(minValue + index);
	}
}
