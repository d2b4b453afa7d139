package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.NumericWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.HolidayNoAppointmentResponse;
import ixrotec.app.medicotantra.xml.HolidayNoAppointmentRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Adds a holiday / no-appointment period (from date, to date, note) for the doctor and returns
 * RESULT_OK after a successful save, so Settings reloads its list.
 */
public class AddHolidayNoAppointment extends Activity
{
	Button					btnBack, btnSave, btnDone;

	TextView				tvFromDate, tvToDate;

	EditText				etNote;

	boolean					IsSliderOpen	= false, IsFromDate = false, IsToDate = false;

	String[]				months			= { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	String[]				shortmonths		= { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private String			strFromDate, strToDate;

	WheelView				month, year, day;

	private ProgressDialog	pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addholidaynoappointment);

		etNote = (EditText) findViewById(R.id.etNote);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				AsyncTask<Void, Void, String> SaveProcessTask = new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						createProgressBar(getString(R.string.savingsettings2));
					}

					@Override
					protected String doInBackground(Void... params) {
						return getSaveProcess();
					}

					@Override
					protected void onPostExecute(String result) {
						pd.dismiss();
						if (!result.equals("SUCCESS")) {
							CommonFunctions.showAlert(AddHolidayNoAppointment.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
						} else {
							Toast.makeText(AddHolidayNoAppointment.this, getString(R.string.addholidaynoappointmentemsg), Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}
					}
				};
				SaveProcessTask.execute();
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
		month.setViewAdapter(new DateArrayAdapter(AddHolidayNoAppointment.this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);
		int curYear = calendar.get(Calendar.YEAR);
		// Years run from this year to ten years on; index 0 is this year.
		year.setViewAdapter(new DateNumericAdapter(AddHolidayNoAppointment.this, curYear, curYear + 10, 0));
		year.addChangingListener(listener);

		updateDays(year, month, day);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		day.addChangingListener(listener);

		String strToday = calendar.get(Calendar.DAY_OF_MONTH) + "-" + shortmonths[curMonth] + "-" + curYear;
		tvFromDate.setText(strToday);
		tvToDate.setText(strToday);
	}

	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(AddHolidayNoAppointment.this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	// Updates day wheel. Sets max days according to selected month and year
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 first, so a month shorter than today's day-of-month does not roll over.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		day.setViewAdapter(new DateNumericAdapter(AddHolidayNoAppointment.this, 1, maxDays, today - 1));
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

	/**
	 * Sends SetDocHolidayNoAppointment with the two dates and the note. Runs off the UI thread;
	 * returns "SUCCESS" or the message to show.
	 */
	private String getSaveProcess() {
		if (tvFromDate.getText().length() == 0 || tvToDate.getText().length() == 0) {
			return getString(R.string.mandatory_fields);
		}
		String strResult = "SUCCESS";
		try {
			if (!CommonFunctions.isNetworkAvailable(AddHolidayNoAppointment.this)) {
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}

			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + "<key>" + MedicoConfig.KEY + "</key>" + "<password>"
					+ MedicoConfig.PASSWORD + "</password>" + "</ServiceAuthHeader>" + "</soap:Header>" + "<soap:Body>" + "<SetDocHolidayNoAppointment xmlns=\""
					+ MedicoConfig.NAMESPACE + "\">" + "<DocID>" + getIntent().getExtras().getInt("DocID") + "</DocID>"
					+ "<FromDate>" + tvFromDate.getText().toString() + "</FromDate>"
					+ "<ToDate>" + tvToDate.getText().toString() + "</ToDate>"
					+ "<Note>" + TextUtils.htmlEncode(etNote.getText().toString()) + "</Note>"
					+ "</SetDocHolidayNoAppointment>" + "</soap:Body>" + "</soap:Envelope>";

			String strSOAPAction = MedicoConfig.NAMESPACE + "/SetDocHolidayNoAppointment";
			String res = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			HolidayNoAppointmentRequestParser pars = new HolidayNoAppointmentRequestParser();
			try {
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				pars.parseXML(res);
				ArrayList<HolidayNoAppointmentResponse> list = pars.getHolidayNoAppointmentResponseObject();
				if (list.size() == 0) {
					throw new ErrorResponseException("");
				}
				if (!list.get(0).getStatus().toLowerCase(Locale.getDefault()).equals("success")) {
					throw new ErrorResponseException(list.get(0).getStatus());
				}
			} catch (ErrorResponseException e) {
				strResult = e.toString();
				if (strResult.trim().equals("")) {
					strResult = getString(R.string.networkProblem);
				}
			}

		} catch (ErrorResponseException e) {
			strResult = e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
		}
		return strResult;
	}
}
