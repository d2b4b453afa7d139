package ixrotec.app.medicotantra.doctors;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.xml.PatientInfoRequestParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The Class WebserviceClient.
 * This class is used for calling WebService to get the data and pass it back
 * to the listener.
 */
public class WebserviceClient extends AsyncTask<String, Void, String> {

	/** The context. */
	Context context = null;

	/** The listener. */
	WebServiceListener listener = null;

	/** The message. */
	String PDMessage;
	
	/**
	 * Written by getPatientInfoList on the worker thread and handed to the listener in onPostExecute.
	 */
	ArrayList<?> res;


	/**
	 * This constructor takes following parameters to call the web service and
	 * return the result back in the calling activity.
	 * 
	 * @param context
	 *            the context
	 * @param listener
	 *            the listener
	 * @param PDMessage
	 *            the pD message
	 */
	public WebserviceClient (Context context,
			WebServiceListener listener, String PDMessage) {

		this.PDMessage = PDMessage;
		this.listener = listener;
		this.context = context;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected void onPreExecute () {

		super.onPreExecute();
		CommonFunctions.createProgressBar(context, PDMessage);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#doInBackground(Params[])
	 */
	@Override
	protected String doInBackground (String... params) {

		// Callers must pass the envelope as params[0] and the SOAP action as params[1]. Both are
		// required.
		return getPatientInfoList(params[1], params[0]);
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute (String result) {

		// The progress bar is closed before the outcome is handled, whether it is an error or a
		// success.
		CommonFunctions.destroyProgressBar();
		if (!result.equals("SUCCESS")) {
			CommonFunctions.showAlert(context, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
				@Override
				public void onClick (DialogInterface dialog, int which) {
					
				}
				
			});
		} else {
			// The listener is called only on success. On failure only the alert appears.
			listener.onActionComplete(res);
		}
	}
	
private String getPatientInfoList (String strSOAPAction, String strSOAPenvelop) {

		
		String result = "SUCCESS";
		try {

			if (!CommonFunctions.isNetworkAvailable(context)) {
				throw new ErrorResponseException(
						context.getString(R.string.networkProblem));
			}

			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,
					strSOAPAction, strSOAPenvelop);

			PatientInfoRequestParser parser = new PatientInfoRequestParser();
			
			try {
				
				// A non-empty errMessage means the web call failed, so the response is not parsed.
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(
							context.getString(R.string.serverProblem));
				} else {
					parser.parseXML(xml);					
					res = parser.getPatientInfoResponseObject();
					// A null parse result raises an empty message, which the catch below turns
					// into the network-problem text.
					if ( res == null) {					
						throw new ErrorResponseException("");
					}
				}
			} catch (ErrorResponseException ex) {
				result = ex.toString();
				if (result.trim().equals("")) {
					result = context.getString(R.string.networkProblem);
				}
			}
		} catch (ErrorResponseException ex) {
			result = ex.toString();

		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			result = context.getString(R.string.networkProblem);
		}
		return result;
	}

}
