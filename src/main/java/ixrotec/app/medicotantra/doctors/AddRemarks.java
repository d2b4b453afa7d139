/*
 * Screen that marks one appointment as visited, with required remarks and, when the revisit box is
 * ticked, a revisit date. Submit runs getMarkVisitedProcess on an AsyncTask behind the shared
 * progress dialog, and a "SUCCESS" result ends the activity with RESULT_OK. onCreate sets a
 * RESULT_CANCELED Intent at once, so every exit returns the appointment's ID. A success replaces
 * that Intent with one that adds FromMarkVisited. IsRevisit, toggled by btnRevisit, decides both
 * whether the date row shows and whether its date is sent.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.AppointmentMarkVisitedResponse;
import ixrotec.app.medicotantra.xml.AppointmentMarkVisitedRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Marks an appointment visited with remarks and, when btnRevisit is ticked, a revisit date. The
 * caller always gets an Intent with extras back; "FromMarkVisited" is added after a success.
 */
public class AddRemarks extends Activity
{
	/**
	 * View fields are found in onCreate and used by the click handlers and the background task.
	 */
	Button					btnBack, btnRevisit, btnSubmit;

	TextView				tvPatientName, etDate;

	EditText				etRemarks;

	LinearLayout			llRevisit;

	/**
	 * True while the revisit box is ticked; starts false, with the date row hidden to match.
	 */
	boolean					IsRevisit	= false;

	int						AppointmentID;

	// Years run from this year to ten years on.
	DatePanel				datePanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addremarks);

		// Read once from the Intent; it is sent in the request and returned in every result.
		AppointmentID = getIntent().getExtras().getInt("AppointmentID");
		// Back also returns an Intent with the appointment's ID.
		setResult(RESULT_CANCELED, new Intent().putExtra("AppointmentID", AppointmentID));

		tvPatientName = (TextView) findViewById(R.id.tvPatientName);
		tvPatientName.setText(getIntent().getExtras().getString("PatientName"));
		etRemarks = (EditText) findViewById(R.id.etRemarks);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});

		llRevisit = (LinearLayout) findViewById(R.id.llRevisit);
		// Hidden at first, to match IsRevisit being false.
		llRevisit.setVisibility(View.GONE);
		btnRevisit = (Button) findViewById(R.id.btnRevisit);
		btnRevisit.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// The flag, the checkbox image and the date row's visibility change together, so
				// they always agree.
				IsRevisit = !IsRevisit;
				btnRevisit.setBackgroundResource(IsRevisit ? R.drawable.checkbox_selected : R.drawable.checkbox);
				llRevisit.setVisibility(IsRevisit ? View.VISIBLE : View.GONE);
			}
		});

		int curYear = Calendar.getInstance().get(Calendar.YEAR);
		// The date panel offers years from the current year Y through Y + 10.
		datePanel = new DatePanel(this, curYear, curYear + 10);
		etDate = datePanel.attach(R.id.etDate);

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Remarks are required, and whitespace alone counts as empty. This is checked on
				// the UI thread before any task starts. A ticked revisit with no date picked is
				// not checked, and its empty text is sent.
				if (etRemarks.getText().toString().trim().equals("")) {
					CommonFunctions.showAlert(AddRemarks.this, "Alert", getString(R.string.mandatory_fields), R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
					return;
				}
				AsyncTask<Void, Void, String> MarkVisitedProcessTask = new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// Created before the background work; onPostExecute destroys it whatever
						// the result.
						CommonFunctions.createProgressBar(AddRemarks.this, getString(R.string.processing));
					}

					@Override
					protected String doInBackground(Void... params) {
						return getMarkVisitedProcess();
					}

					@Override
					protected void onPostExecute(String result) {
						CommonFunctions.destroyProgressBar();
						// Any result other than exactly "SUCCESS" is shown as the alert text, and
						// the screen stays open.
						if (!result.equals("SUCCESS")) {
							CommonFunctions.showAlert(AddRemarks.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
						} else {
							// This Intent replaces the RESULT_CANCELED one set in onCreate;
							// FromMarkVisited true is present only after a success.
							Intent intent = new Intent();
							intent.putExtra("AppointmentID", AppointmentID);
							intent.putExtra("FromMarkVisited", true);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				};
				MarkVisitedProcessTask.execute();
			}
		});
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
	 * Sends AppointmentMarkAsVisited with the remarks and the revisit date ("" when not ticked).
	 * Runs off the UI thread; returns "SUCCESS" or the message to show.
	 */
	private String getMarkVisitedProcess() {
		// Stays "SUCCESS" unless one of the handlers below replaces it with a message.
		String strResult = "SUCCESS";
		try {
			// When offline, the exception goes to the outer handler, and its text is shown as it
			// stands.
			if (!CommonFunctions.isNetworkAvailable(AddRemarks.this)) {
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}

			// The remarks are HTML-escaped so they cannot break the XML. The revisit date goes in
			// raw, and it is "" when the box is unticked, even if a date was picked earlier.
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
					+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + "<key>" + MedicoConfig.KEY + "</key>" + "<password>"
					+ MedicoConfig.PASSWORD + "</password>" + "</ServiceAuthHeader>" + "</soap:Header>" + "<soap:Body>" + "<AppointmentMarkAsVisited xmlns=\""
					+ MedicoConfig.NAMESPACE + "\">" + "<AppointmentID>" + AppointmentID + "</AppointmentID>"
					+ "<Remarks>" + TextUtils.htmlEncode(etRemarks.getText().toString()) + "</Remarks>"
					+ "<ReVisitDateTime>" + (IsRevisit ? etDate.getText().toString() : "") + "</ReVisitDateTime>"
					+ "</AppointmentMarkAsVisited>" + "</soap:Body>" + "</soap:Envelope>";

			String strSOAPAction = MedicoConfig.NAMESPACE + "/AppointmentMarkAsVisited";
			// CallWebService does not throw on failure; it returns "" and sets errMessage, which
			// is checked next.
			String res = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			AppointmentMarkVisitedRequestParser pars = new AppointmentMarkVisitedRequestParser();
			try {
				// Any call failure is shown as serverProblem, not as the detail held in
				// errMessage.
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				pars.parseXML(res);
				ArrayList<AppointmentMarkVisitedResponse> list = pars.getAppointmentMarkVisitedResponseObject();
				// A reply that parses to no entries throws a blank message, which becomes
				// networkProblem below.
				if (list.size() == 0) {
					throw new ErrorResponseException("");
				}
				// The status is lower-cased with the default locale, so "SUCCESS" and "Success"
				// both pass. Any other status text becomes the message shown.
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
