package ixrotec.app.medicotantra.controls.wheel;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Supplies a wheel with one TextView per item: the root of the layout given to setItemResource,
 * or a plain centred TextView.
 */
public abstract class AbstractWheelTextAdapter {

	private static final int DEFAULT_TEXT_COLOR = 0xFF101010;

	private final Context context;
	private int textSize = 18;
	private int itemResource;

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	abstract int getItemsCount();

	abstract CharSequence getItemText(int index);

	/**
	 * Returns the view of item index, reusing cachedView when given; its text is set and
	 * configureTextView applied during this call.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		TextView view = (TextView) cachedView;
		if (view == null) {
			if (itemResource != 0) {
				view = (TextView) LayoutInflater.from(context).inflate(itemResource, parent, false);
			} else {
				view = new TextView(context);
				view.setGravity(Gravity.CENTER);
				int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
				view.setPadding(0, padding, 0, padding);
			}
			// setText on a reused, measured item reads its layout params.
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	/**
	 * Resets the colour to the default and applies the text size, since views are reused.
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(DEFAULT_TEXT_COLOR);
		view.setTextSize(textSize);
	}

	/** Text size in sp. */
	public void setTextSize(int size) {
		textSize = size;
	}

	/** Layout inflated for each item; its root must be the TextView. */
	public void setItemResource(int layoutResId) {
		itemResource = layoutResId;
	}
}
