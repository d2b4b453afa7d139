/*
 * Screen where the doctor enters a from date, a to date and a note for a holiday or no-appointment
 * period. Save runs getSaveProcess on an AsyncTask, showing the shared progress dialog until
 * onPostExecute. getSaveProcess returns "SUCCESS" or a message; onPostExecute turns a message into
 * an alert, and success into a toast, RESULT_OK and finish. Both date fields come from one
 * DatePanel, and the back key finishes the activity only when datePanel.close() returns false.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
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
	Button					btnBack, btnSave;

	TextView				tvFromDate, tvToDate;

	EditText				etNote;

	// Years run from this year to ten years on.
	DatePanel				datePanel;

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
						// Created on the UI thread before the background work starts;
						// onPostExecute destroys it whatever the result.
						CommonFunctions.createProgressBar(AddHolidayNoAppointment.this, getString(R.string.savingsettings2));
					}

					@Override
					protected String doInBackground(Void... params) {
						return getSaveProcess();
					}

					@Override
					protected void onPostExecute(String result) {
						CommonFunctions.destroyProgressBar();
						// Any result other than exactly "SUCCESS" is shown as the alert text. OK
						// does nothing more, so the screen stays open for another try.
						if (!result.equals("SUCCESS")) {
							CommonFunctions.showAlert(AddHolidayNoAppointment.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
						} else {
							Toast.makeText(AddHolidayNoAppointment.this, getString(R.string.addholidaynoappointmentemsg), Toast.LENGTH_SHORT).show();
							// RESULT_OK is set before finish, so the caller receives it.
							setResult(RESULT_OK);
							finish();
						}
					}
				};
				SaveProcessTask.execute();
			}
		});

		// The date panel offers years from the current year Y through Y + 10.
		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		datePanel = new DatePanel(this, curYear, curYear + 10);
		// attach returns the TextView for that id; its text is sent to the service as it stands.
		tvFromDate = datePanel.attach(R.id.tvFromDate);
		tvToDate = datePanel.attach(R.id.tvToDate);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish runs only when close() returns false; when it returns true, this press does
		// nothing else here.
		if (keyCode == KeyEvent.KEYCODE_BACK && !datePanel.close()) {
			finish();
		}
		return false;
	}

	/**
	 * Sends SetDocHolidayNoAppointment with the two dates and the note. Runs off the UI thread;
	 * returns "SUCCESS" or the message to show.
	 */
	private String getSaveProcess() {
		// Checked before the network, so no request is sent without both dates; the note may be
		// empty.
		if (tvFromDate.getText().length() == 0 || tvToDate.getText().length() == 0) {
			return getString(R.string.mandatory_fields);
		}
		String strResult = "SUCCESS";
		try {
			// When offline, the exception goes to the outer handler, and its text is shown as it
			// stands.
			if (!CommonFunctions.isNetworkAvailable(AddHolidayNoAppointment.this)) {
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}

			// Only the note is HTML-escaped, so characters such as < and & typed into it cannot
			// break the XML. The dates go in raw, and DocID comes from the Intent's extras.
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
			// CallWebService does not throw on failure; it returns "" and sets errMessage, which
			// is checked next.
			String res = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			HolidayNoAppointmentRequestParser pars = new HolidayNoAppointmentRequestParser();
			try {
				// Any call failure is shown as serverProblem, not as the HTTP code or exception
				// text held in errMessage.
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				pars.parseXML(res);
				ArrayList<HolidayNoAppointmentResponse> list = pars.getHolidayNoAppointmentResponseObject();
				// A reply that parses to no entries throws a blank message, which becomes
				// networkProblem below.
				if (list.size() == 0) {
					throw new ErrorResponseException("");
				}
				// The status is lower-cased with the default locale before the comparison, so
				// "Success" passes. Any other status text is shown as the message.
				if (!list.get(0).getStatus().toLowerCase(Locale.getDefault()).equals("success")) {
					throw new ErrorResponseException(list.get(0).getStatus());
				}
			} catch (ErrorResponseException e) {
				strResult = e.toString();
				// A blank exception text falls back to networkProblem.
				if (strResult.trim().equals("")) {
					strResult = getString(R.string.networkProblem);
				}
			}

		} catch (ErrorResponseException e) {
			// Reached only from the connectivity check; every later ErrorResponseException is
			// caught by the inner handler.
			strResult = e.toString();
		} catch (IOException e) {
			// An IOException raised within this block is logged and shown as networkProblem.
			Logger.debugE("IOEXCEPTION : " + e.toString());
			strResult = getString(R.string.networkProblem);
		}
		return strResult;
	}
}
