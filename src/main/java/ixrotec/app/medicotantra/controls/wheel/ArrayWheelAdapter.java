/*
 * Adapts an array for the wheel: the count is the array length, and each item's text is its
 * element's toString().
 */
package ixrotec.app.medicotantra.controls.wheel;

import android.content.Context;

/**
 * Wheel adapter showing each element's toString().
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	int getItemsCount() {
		return items.length;
	}

	@Override
	CharSequence getItemText(int index) {
		// A null element throws here.
		return items[index].toString();
	}
}
