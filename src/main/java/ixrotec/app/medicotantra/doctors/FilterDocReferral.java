package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.NumericWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;

import java.util.Calendar;

/**
 * Lets the user choose a date range, referred by me / to me and doctor-wise / clinic-wise, then
 * opens DocReferralReports with these as extras.
 */
public class FilterDocReferral extends Activity
{
	Button					btnBack, btnFilter, btnDone, btnReferredByMe, btnReferredToMe, btnDocWise, btnClinicWise;

	TextView				tvFromDate, tvToDate;

	boolean					IsReferredByMe	= true, IsDocWise = true;

	boolean					IsSliderOpen	= false, IsFromDate = false, IsToDate = false;

	String[]				months			= { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	String[]				shortmonths		= { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private String			strFromDate, strToDate;

	// The year wheel runs from ten years back (index 0) to this year (index 10).
	int						minYear;

	WheelView				month, year, day;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filterdocreferral);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				Intent intent = new Intent(FilterDocReferral.this, DocReferralReports.class);
				intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
				intent.putExtra("FromDate", tvFromDate.getText().toString());
				intent.putExtra("ToDate", tvToDate.getText().toString());
				intent.putExtra("IsReferredByMe", IsReferredByMe);
				intent.putExtra("IsDocWise", IsDocWise);
				startActivity(intent);
				finish();
			}
		});

		btnReferredByMe = (Button) findViewById(R.id.btnReferredByMe);
		btnReferredToMe = (Button) findViewById(R.id.btnReferredToMe);
		btnReferredByMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IsReferredByMe = true;
				btnReferredByMe.setBackgroundResource(R.drawable.radiobtn_on);
				btnReferredToMe.setBackgroundResource(R.drawable.radiobtn);
			}
		});
		btnReferredToMe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IsReferredByMe = false;
				btnReferredByMe.setBackgroundResource(R.drawable.radiobtn);
				btnReferredToMe.setBackgroundResource(R.drawable.radiobtn_on);
			}
		});

		btnDocWise = (Button) findViewById(R.id.btnDocWise);
		btnClinicWise = (Button) findViewById(R.id.btnClinicWise);
		btnDocWise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IsDocWise = true;
				btnDocWise.setBackgroundResource(R.drawable.radiobtn_on);
				btnClinicWise.setBackgroundResource(R.drawable.radiobtn);
			}
		});
		btnClinicWise.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				IsDocWise = false;
				btnDocWise.setBackgroundResource(R.drawable.radiobtn);
				btnClinicWise.setBackgroundResource(R.drawable.radiobtn_on);
			}
		});

		tvFromDate = (TextView) findViewById(R.id.tvFromDate);
		tvFromDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				IsSliderOpen = true;
				IsFromDate = true;
				IsToDate = false;
				((ImageView) findViewById(R.id.slideButton)).performClick();
				updateDays(year, month, day);
			}
		});

		tvToDate = (TextView) findViewById(R.id.tvToDate);
		tvToDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				IsSliderOpen = true;
				IsFromDate = false;
				IsToDate = true;
				((ImageView) findViewById(R.id.slideButton)).performClick();
				updateDays(year, month, day);
			}
		});

		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View arg0) {
				if (IsFromDate) {
					tvFromDate.setText(strFromDate);
				}
				if (IsToDate) {
					tvToDate.setText(strToDate);
				}
				IsSliderOpen = false;
				((ImageView) findViewById(R.id.slideButton)).performClick();
			}
		});

		Calendar calendar = Calendar.getInstance();
		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);

		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		int curMonth = calendar.get(Calendar.MONTH);
		month.setViewAdapter(new DateArrayAdapter(FilterDocReferral.this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);
		int curYear = calendar.get(Calendar.YEAR);
		minYear = curYear - 10;
		year.setViewAdapter(new DateNumericAdapter(FilterDocReferral.this, minYear, curYear, 10));
		year.setCurrentItem(10);
		year.addChangingListener(listener);

		updateDays(year, month, day);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		day.addChangingListener(listener);

		String strToday = calendar.get(Calendar.DAY_OF_MONTH) + "-" + shortmonths[curMonth] + "-" + curYear;
		tvFromDate.setText(strToday);
		tvToDate.setText(strToday);
	}

	// Updates day wheel. Sets max days according to selected month and year
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 first, so a month shorter than today's day-of-month does not roll over.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, minYear + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(FilterDocReferral.this, 1, maxDays, today - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		if (IsFromDate) {
			strFromDate = curDay + "-" + shortmonths[month.getCurrentItem()] + "-" + calendar.get(Calendar.YEAR);
		}
		if (IsToDate) {
			strToDate = curDay + "-" + shortmonths[month.getCurrentItem()] + "-" + calendar.get(Calendar.YEAR);
		}
	}

	// Adapters
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int	currentItem;
		// Index of item to be highlighted
		int	currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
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

	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int	currentItem;
		// Index of item to be highlighted
		int	currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (IsSliderOpen) {
				IsSliderOpen = false;
				((ImageView) findViewById(R.id.slideButton)).performClick();
			} else {
				finish();
			}
		}
		return false;
	}
}
