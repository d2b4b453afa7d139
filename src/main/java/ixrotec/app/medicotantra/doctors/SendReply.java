/*
 * Shows an incoming message as HTML with the sender's name and sends the doctor's typed reply
 * through the SOAP SendReply call. Send starts a new background task that runs sendReplyMessage,
 * which returns "SUCCESS" or a message to show. onPostExecute dismisses the progress dialog and
 * shows either a success alert whose OK closes the screen or an error alert. The dialog in pd is
 * shared with onDestroy, which dismisses it if the screen goes away first.
 */
package ixrotec.app.medicotantra.doctors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.SendReplyResponse;
import ixrotec.app.medicotantra.xml.SendReplyRequestParser;

import java.io.IOException;
import java.util.ArrayList;

public class SendReply extends Activity {
	EditText etReplyMessage;
	ArrayList<SendReplyResponse> res;
	ProgressDialog pd;
	TextView tvMsg;
	WebView wvMsg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendreply);

		etReplyMessage = (EditText) findViewById(R.id.etReplyMsg);
		tvMsg = (TextView) findViewById(R.id.tvMsg);
		// Name and InBoxMsg are required extras; a missing one makes toString() throw here or at
		// loadDataWithBaseURL.
		tvMsg.setText(getIntent().getExtras().getString("Name").toString());
		wvMsg = (WebView) findViewById(R.id.wvMsg);
		WebSettings ws = wvMsg.getSettings();
		// The message HTML from the intent is rendered with JavaScript turned off.
		ws.setJavaScriptEnabled(false);
		wvMsg.setBackgroundColor(Color.TRANSPARENT);
		
		// setLayerType exists only from API 11, so software layering is applied only on those
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    wvMsg.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		
		wvMsg.setWebViewClient(new WebViewClient(){
			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {
				// Transparency and the software layer are applied again each time a page finishes
				// loading.
				wvMsg.setBackgroundColor(Color.TRANSPARENT);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) wvMsg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);							
			}
		});
		// A null base URL gives the inline HTML no origin, and it is decoded as UTF-8 text/html.
		wvMsg.loadDataWithBaseURL(null, getIntent().getExtras().getString("InBoxMsg").toString(), "text/html", "utf-8", null);
		((Button) findViewById(R.id.btnBack))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		((Button) findViewById(R.id.btnSend))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Each Send tap builds and runs a fresh task, so repeated taps start
						// separate requests.
						final AsyncTask<Void, Void, String> SendReplyProcessTask = new AsyncTask<Void, Void, String>() {
							@Override
							protected void onPreExecute() {
								super.onPreExecute();
								createProgressBar(getString(R.string.sending_reply));
							}

							@Override
							protected String doInBackground(Void... arg0) {
								return sendReplyMessage();
							}

							@Override
							protected void onPostExecute(String result) {
								// When the screen is closing, onDestroy dismisses the dialog
								// instead and no alert is shown.
								if (isFinishing()) return;
								pd.dismiss();
								if (result.equals("SUCCESS")) {
									// The alert title is the result string itself, and its OK
									// button closes the reply screen.
									CommonFunctions
											.showAlert(
													SendReply.this,
													result,
													getString(R.string.sendreply_success),
													R.drawable.ic_launcher,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															finish();
														}
													});
								} else {
									CommonFunctions
											.showAlert(
													SendReply.this,
													"Alert",
													result,
													R.drawable.alert_dialog_icon,
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {

														}
													});
								}
							}
						};
						SendReplyProcessTask.execute();
					}
				});
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// pd stays null until the first Send, hence the check.
		if (pd != null) pd.dismiss();
		super.onDestroy();
	}

	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(SendReply.this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Returns "SUCCESS" when the service reports success, otherwise a message: replymsgprompt for
	 * blank input (for example "   " trims to length 0) without any network call, networkProblem
	 * when offline or on IOException, serverProblem when the call reported an error, or the
	 * server's status text.
	 */
	public String sendReplyMessage() {
		String strSOAPenvelop, strSOAPAction, xml;
		SendReplyRequestParser parser;

		if (etReplyMessage.getText().toString().trim().length() == 0) {
			return getString(R.string.replymsgprompt);
		} else {
			try {
				if (!CommonFunctions.isNetworkAvailable(SendReply.this)) {
					throw new ErrorResponseException(
							getString(R.string.networkProblem));
				}
				// htmlEncode escapes characters such as <, > and & in the typed reply so it cannot
				// break the XML body; MessageID is read with getInt, giving 0 when absent.
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\""
						+ MedicoConfig.NAMESPACE
						+ "\"><key>"
						+ MedicoConfig.KEY
						+ "</key><password>"
						+ MedicoConfig.PASSWORD
						+ "</password></ServiceAuthHeader></soap:Header><soap:Body><SendReply xmlns=\""
						+ MedicoConfig.NAMESPACE
						+ "\"><MessageID>"
						+ getIntent().getExtras().getInt("MessageID")
						+ "</MessageID><Message>"
						+ TextUtils.htmlEncode(etReplyMessage.getText().toString())
						+ "</Message></SendReply></soap:Body></soap:Envelope>";

				strSOAPAction = MedicoConfig.NAMESPACE + "/SendReply";
				xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,
						strSOAPAction, strSOAPenvelop);
				parser = new SendReplyRequestParser();
				try {
					if (!(CommonFunctions.errMessage.equals(""))) {
						throw new ErrorResponseException(
								getString(R.string.serverProblem));
					}

					parser.parseXML(xml);

					res = parser.getSendReplyResponseObject();
					// Only the first response entry's status is checked, compared
					// case-insensitively against "success".
					if (res.get(0).getStatus().toLowerCase().equals("success")) {

					} else {
						// The server's status text becomes the message shown to the user.
						throw new ErrorResponseException(res.get(0).getStatus());
					}
				} catch (ErrorResponseException e) {
					// Blank exception text falls back to networkProblem so the alert is never
					// empty.
					String s = e.toString();
					if (s.trim().equals("")) {
						s = getString(R.string.networkProblem);
					}
					return s;
				}
			} catch (ErrorResponseException e) {
				return e.toString();
			} catch (IOException io) {
				Logger.debugE("IOEXCEPTION : " + io.toString());
				return getString(R.string.networkProblem);
			}
		}

		return "SUCCESS";
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;

	}
}
