package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;

import java.util.Calendar;

/**
 * The date picker of the holiday, remarks and referral-filter screens, as FilterAppointment has
 * it: the day, month and year wheels in the panel that slideButton toggles, starting on today.
 * btnDone writes the picked date, "d-MMM-yyyy", into the field the panel was opened for.
 */
class DatePanel {

	private static final String[] months = { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	private static final String[] shortmonths = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private final Activity activity;
	private final WheelView day, month, year;
	private final int minYear;
	/** The field the open panel fills, or null while the panel is closed. */
	private TextView target;

	/** The year wheel runs from minYear to maxYear. */
	DatePanel(Activity activity, int minYear, int maxYear) {
		this.activity = activity;
		this.minYear = minYear;
		day = (WheelView) activity.findViewById(R.id.day);
		month = (WheelView) activity.findViewById(R.id.month);
		year = (WheelView) activity.findViewById(R.id.year);
		Calendar calendar = Calendar.getInstance();
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		int curMonth = calendar.get(Calendar.MONTH);
		month.setViewAdapter(new DateAdapter(activity, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);
		int curYear = calendar.get(Calendar.YEAR) - minYear;
		year.setViewAdapter(new DateAdapter(activity, numbers(minYear, maxYear), curYear));
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);
		updateDays();
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		day.addChangingListener(listener);

		activity.findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				target.setText(date());
				close();
			}
		});
	}

	/** Shows today in the field, and a tap on it opens the panel for it. */
	TextView attach(int fieldId) {
		final TextView field = (TextView) activity.findViewById(fieldId);
		field.setText(today());
		field.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				open(field);
			}
		});
		return field;
	}

	private static String today() {
		Calendar calendar = Calendar.getInstance();
		return calendar.get(Calendar.DAY_OF_MONTH) + "-" + shortmonths[calendar.get(Calendar.MONTH)] + "-" + calendar.get(Calendar.YEAR);
	}

	private void open(TextView field) {
		if (target == null) {
			activity.findViewById(R.id.slideButton).performClick();
		}
		target = field;
	}

	/** Closes the panel; false when it was not open. */
	boolean close() {
		if (target == null) {
			return false;
		}
		target = null;
		activity.findViewById(R.id.slideButton).performClick();
		return true;
	}

	String date() {
		return (day.getCurrentItem() + 1) + "-" + shortmonths[month.getCurrentItem()] + "-" + (minYear + year.getCurrentItem());
	}

	// Updates day wheel. Sets max days according to selected month and year
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 first, so a month shorter than today's day-of-month does not roll over.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateAdapter(activity, numbers(1, maxDays), today - 1));
		day.setCurrentItem(Math.min(maxDays, day.getCurrentItem() + 1) - 1, true);
	}

	private static String[] numbers(int minValue, int maxValue) {
		String[] items = new String[maxValue - minValue + 1];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(minValue + i);
		}
		return items;
	}

	// Adapter: the item at currentValue is highlighted
	private static class DateAdapter extends ArrayWheelAdapter<String> {
		int currentItem;
		int currentValue;

		DateAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
}
