/*
 * Shows a screen where a doctor enters the verification code sent to the mobile number passed in
 * the extras, and checks it with the server. Tapping Verify starts a background task that runs
 * getVerificationProcess, which sends a MatchVerificationCode SOAP request and returns "SUCCESS"
 * or a message to show. On success the DocID extra is saved as a preference and Profile is opened
 * as a first-time visit. Contact links start a phone call or an email chooser. A "CLOSE_ALL"
 * broadcast finishes the screen, and the receiver stays registered until onDestroy.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.DocInfoResponse;
import ixrotec.app.medicotantra.xml.AuthenticationRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The Class Verification.
 */
public class Verification extends Activity {
	
	// The progressbar.
	/** The pd. */
	private ProgressDialog pd;
	
	/** The broadcast receiver. */
	BroadcastReceiver broadcastReceiver;
	
	/** The tv verification. */
	TextView tvVerification,
	/** The tv email. */
	tvEmail,
	/** The tv contact us. */
	tvContactUs;
	
	/** The et veri code. */
	EditText etVeriCode;
	
	/** The btn verify me. */
	Button btnVerifyMe,
	/** The btn back. */
	btnBack;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.verification);
		
		// Any component that broadcasts "CLOSE_ALL" can close this screen; onDestroy removes the
		// receiver registered here.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");
		broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(broadcastReceiver, intentFilter);
		
		tvVerification = (TextView) findViewById(R.id.tvVerification);
		// Reads the extras without a null check, so the screen must be started with CountryCode
		// and Mobile; for example "1" and "5550100" display as "+1 5550100".
		tvVerification.setText("+" + getIntent().getExtras().getString("CountryCode") + " " + getIntent().getExtras().getString("Mobile"));

		etVeriCode = (EditText) findViewById(R.id.etVeriCode);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick (View v) {
			
				finish();
			}
		});
		
		tvContactUs = (TextView) findViewById(R.id.tvContactUs);
		tvContactUs.setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick (View v) {
				
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:+00 000 0000000"));
				startActivity(intent);
			}
		});
		
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		tvEmail.setOnClickListener(new TextView.OnClickListener() {

			@Override
			public void onClick (View v) {
			
				Intent email = new Intent(Intent.ACTION_SEND);
				email.putExtra(Intent.EXTRA_EMAIL, new String[] { "info@clinicapp.example" });
				email.putExtra(Intent.EXTRA_SUBJECT, "");
				email.putExtra(Intent.EXTRA_TEXT, "");

				// The message/rfc822 type limits the chooser to apps that handle email.
				email.setType("message/rfc822");
				startActivity(Intent.createChooser(email, "Choose an Email client :"));
			}
		});
		
		btnVerifyMe = (Button) findViewById(R.id.btnVerifyMe);
		btnVerifyMe.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick (View v) {

				// A new task is built on every click, since an AsyncTask instance can be executed
				// only once.
				AsyncTask<Void, Void, String> VerificationProcessTask = new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPreExecute () {
					
						super.onPreExecute();
						createProgressBar(getString(R.string.verifying));
					}
	
					@Override
					protected String doInBackground (Void... params) {
	
						return getVerificationProcess();
					}
	
					@Override
					protected void onPostExecute (String result) {

						// pd was created in onPreExecute on the UI thread, so it exists here and
						// is dismissed before either the alert or the navigation.
						pd.dismiss();
						// Any result other than exactly "SUCCESS" is a message, which the alert
						// shows to the user as it is.
						if (!result.equals("SUCCESS")) {
							CommonFunctions.showAlert(Verification.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
								@Override
								public void onClick (DialogInterface dialog, int which) {
									
								}
								
							});
						} else {
							Intent intent = new Intent();
							intent.setClass(Verification.this, Profile.class);
							// Stored before Profile starts because ClinicEntryAdapter later reads
							// the "DocID" preference, using 0 when it is missing.
							CommonFunctions.setPreference(Verification.this, "DocID", getIntent().getExtras().getInt("DocID"));
							intent.putExtra("IsFirstTime", true);							
							intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
							startActivity(intent);
							// Finishing keeps Back on Profile from returning to the verification
							// screen.
							finish();
						}
					}
				};
				VerificationProcessTask.execute();
			}
		});
	}

	@Override
	protected void onDestroy() {
		
		try {
			// Unregistering a receiver that is not registered throws, so the error is logged and
			// super.onDestroy still runs.
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Logger.debugE("UnRegister Receiver Error", "> " + e.getMessage());
		}			
		
		super.onDestroy();
	}
	
	/**
	 * Creates the progress bar.
	 *
	 * @param strMsg the str msg
	 */
	public void createProgressBar (String strMsg) {
	
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		// Back can cancel the dialog, but the task keeps running and onPostExecute still runs and
		// dismisses it.
		pd.setCancelable(true);
		pd.show();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume () {
		
		super.onResume();
		
	}
	
	/**
	 * Runs on the worker thread and returns "SUCCESS" or a text for the alert; every failure is
	 * caught and turned into a message rather than thrown.
	 */
	private String getVerificationProcess () {

		String result = "SUCCESS";
		// An empty code returns mandatory_fields at once, with no network call.
		if (etVeriCode.getText().toString().equals("")) {
			result = getString(R.string.mandatory_fields);
		} else {			
			try {
				if (!CommonFunctions.isNetworkAvailable(Verification.this)) {
					// Handled by the outer catch, which returns this text as the result.
					throw new ErrorResponseException(getString(R.string.networkProblem));
				}

				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" 
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" 
						+ "<soap:Header><ServiceAuthHeader xmlns=\""+ MedicoConfig.NAMESPACE + "\"><key>"+ MedicoConfig.KEY + "</key><password>"+ MedicoConfig.PASSWORD + "</password></ServiceAuthHeader>"
						+ "</soap:Header>" 
						+ "<soap:Body><MatchVerificationCode xmlns=\""+ MedicoConfig.NAMESPACE + "\">"
						+ "<DocID>"+ getIntent().getExtras().getInt("DocID") + "</DocID>"
						+ "<Code>"+ TextUtils.htmlEncode(etVeriCode.getText().toString()) + "</Code>"
						+ "</MatchVerificationCode></soap:Body></soap:Envelope>";

				String strSOAPAction = MedicoConfig.NAMESPACE + "/MatchVerificationCode";
				String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

				AuthenticationRequestParser parser = new AuthenticationRequestParser();

				try {
					ArrayList<DocInfoResponse> res;
					
					// A non-empty shared CommonFunctions.errMessage after the call counts as a
					// server failure, and the reply is not parsed.
					if (!CommonFunctions.errMessage.equals("")) {
						throw new ErrorResponseException(getString(R.string.serverProblem));
					} else {
						parser.parseXML(xml);
						res = parser.getAuthenticationResponseObject();
						// An empty parse result counts as a server failure, which also keeps
						// get(0) below from failing.
						if (res.size() == 0) {
							throw new ErrorResponseException(getString(R.string.serverProblem));
						}
						// The status is lowercased before comparing, so "Success" or "SUCCESS"
						// pass; any other status text becomes the alert message.
						if (res.get(0).getStatus().toLowerCase(Locale.getDefault()).equals("success")) {
							result = "SUCCESS";
						} else {
							throw new ErrorResponseException(res.get(0).getStatus());
						}
					}
					
				} catch (ErrorResponseException ex) {
					result = ex.toString();
					// A blank exception text falls back to networkProblem, so the alert is never
					// empty.
					if (result.trim().equals("")) {
						result = getString(R.string.networkProblem);
					}
				}
			} catch (ErrorResponseException ex) {
				result = ex.toString();
			} catch (IOException e) {
				Logger.debugE("IOEXCEPTION : " + e.toString());
				result = getString(R.string.networkProblem);
			}
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {

		// Back finishes the screen; the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
