/*
 * Loads a patient's remarks from the SOAP web service and shows them in a scrolling list. onCreate
 * shows the patient name from the launching intent and starts a background task that calls
 * getRemarksList, which stores the parsed rows in the shared field res and returns either
 * "SUCCESS" or a user-facing message. Back on the UI thread, FillRemarksList turns res into Remark
 * rows for EfficientAdapter, or an alert shows the message. The progress dialog in pd is created
 * before the request and dismissed after the result is handled, so createProgressBar must run
 * before onPostExecute reads pd.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.AppointmentsInfoResponse;
import ixrotec.app.medicotantra.xml.AppointmentsInfoRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Remarks extends ListActivity {
	TextView tvPatientName;
	Button btnBack;
	/**
	 * Written by getRemarksList on the background thread and read by FillRemarksList only after
	 * the task has reported "SUCCESS".
	 */
	ArrayList<AppointmentsInfoResponse> res;
	/**
	 * Screen size captured once in onCreate and handed to the adapter, which uses its width for
	 * the row slide-in offset.
	 */
	private DisplayMetrics metrics;
	/**
	 * Replaced on every createProgressBar call; onPostExecute dismisses whichever dialog is
	 * current.
	 */
	private ProgressDialog pd;
	EfficientAdapter mAdapter;
	private ListView lvRemarksList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before content is set, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remarksview);

		// ListActivity requires the layout to contain a ListView with the id android.R.id.list,
		// which this returns.
		lvRemarksList = getListView();

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		tvPatientName = (TextView) findViewById(R.id.tvPatientName);
		// getExtras() returns null when the intent carries no extras, so the launching screen must
		// always supply them, including PatientName.
		tvPatientName.setText(this.getIntent().getExtras().getString(
				"PatientName"));

		final AsyncTask<Void, Void, String> RemarksListProcessTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.collectingdata));
			}

			@Override
			protected String doInBackground(Void... arg0) {
				// Runs off the UI thread; getRemarksList only fills res and returns text, leaving
				// all view work to onPostExecute.
				return getRemarksList();
			}

			@Override
			protected void onPostExecute(String result) {
				// A screen left while loading has no window left for the alert or the dialog.
				if (isFinishing()) {
					return;
				}
				// "SUCCESS" is the sentinel result; any other string is already a message fit to
				// show the user.
				if (result.equals("SUCCESS")) {
					FillRemarksList();
				} else {
					CommonFunctions.showAlert(Remarks.this, "Alert", result,
							R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {

								}
							});
				}
				pd.dismiss();
			}
		};
		RemarksListProcessTask.execute();
	}

	protected void onResume() {
		super.onResume();
	}

	/**
	 * A cancelable dialog can be dismissed with Back, but that does not stop the running task.
	 */
	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Returns "SUCCESS" after filling res, or a message: networkProblem when offline or on
	 * IOException, serverProblem when the call reported an error, and networkProblem when parsing
	 * yields no list.
	 */
	private String getRemarksList() {
		String strSOAPenvelop;
		String strSOAPAction;
		String xml;
		AppointmentsInfoRequestParser parser;

		try {
			if (!CommonFunctions.isNetworkAvailable(Remarks.this)) {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
			}
			// DocID and PatientID are read with Bundle.getInt, which yields 0 for a missing key,
			// so an absent ID is sent as 0.
			strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\"><key>"
					+ MedicoConfig.KEY
					+ "</key><password>"
					+ MedicoConfig.PASSWORD
					+ "</password></ServiceAuthHeader></soap:Header><soap:Body><GetRemarksList xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\"><DocID>"
					+ this.getIntent().getExtras().getInt("DocID")
					+ "</DocID><PatientID>"
					+ this.getIntent().getExtras().getInt("PatientID")
					+ "</PatientID></GetRemarksList></soap:Body></soap:Envelope>";

			// The action is the namespace followed by "/GetRemarksList", matching the body element
			// of the envelope.
			strSOAPAction = MedicoConfig.NAMESPACE + "/GetRemarksList";
			xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,
					strSOAPAction, strSOAPenvelop);
			parser = new AppointmentsInfoRequestParser();

			try {
				// A non-empty CommonFunctions.errMessage after the call is reported as a server
				// problem without parsing the reply.
				if (!(CommonFunctions.errMessage.equals(""))) {
					throw new ErrorResponseException(
							getString(R.string.serverProblem));
				}

				parser.parseXML(xml);

				res = parser.getAppointmentsInfoResponseObject();
				if (res == null) {
					// A null result is thrown with blank text so the catch below maps it to
					// networkProblem.
					throw new ErrorResponseException("");
				}
			} catch (ErrorResponseException e) {
				// The exception's toString() text becomes the message; blank text falls back to
				// networkProblem.
				String s = e.toString();
				if (s.trim().equals("")) {
					s = getString(R.string.networkProblem);
				}
				return s;
			}
		} catch (ErrorResponseException e) {
			// Reached by the offline check, which is thrown before the inner try.
			return e.toString();
		} catch (IOException io) {
			// IOException from the call or from parseXML is not caught by the inner handler and
			// lands here.
			Logger.debugE("IOEXCEPTION : " + io.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}

	/**
	 * FillRemarksList appends to this list without clearing it, and the adapter wraps this same
	 * list object.
	 */
	ArrayList<Remark> arraylist = new ArrayList<Remark>();

	/**
	 * With rows, copies each response entry into a Remark and binds EfficientAdapter; with zero
	 * rows, binds a one-item ArrayAdapter holding the emptyremarklist text and removes the item
	 * click listener. Any exception is only logged, leaving the list as it was.
	 */
	private void FillRemarksList() {
		String[] noRemarks = null;
		try {
			if (res.size() > 0) {
				for (int i = 0; i < res.size(); i++) {
					// Constructor order is ID, remarks, clinic name, then date/time, which differs
					// from the field order inside Remark.
					Remark p = new Remark(res.get(i).getAppointmentID(), res
							.get(i).getRemarks(), res.get(i)
							.getClinicHospitalName(), res.get(i)
							.getAppointMentDateTime());
					arraylist.add(p);
				}
				mAdapter = new EfficientAdapter(this, arraylist, metrics);
				lvRemarksList.setAdapter(mAdapter);
				lvRemarksList.setFocusable(true);
			} else {
				noRemarks = new String[1];
				noRemarks[0] = getString(R.string.emptyremarklist);
				try {
					lvRemarksList.setAdapter(new ArrayAdapter<String>(this,
							R.layout.emptylist, noRemarks));
					lvRemarksList.setOnItemClickListener(null);
				} catch (Exception e) {
					Logger.debugE(e.toString());
				}
			}
		} catch (Exception e) {
			Logger.debugE(e.toString());
		}
	}

	/**
	 * Back closes the screen; false is returned for every key, so no key event is reported as
	 * handled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

	/**
	 * Binds Remark rows to the remark_list layout, reusing recycled row views through a ViewHolder
	 * kept in the view's tag.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private DisplayMetrics metrics;
		private List<Remark> messagelist = null;

		public EfficientAdapter(Context context, List<Remark> messagelist,
				DisplayMetrics m) {
			mInflater = LayoutInflater.from(context);
			metrics = m;
			this.messagelist = messagelist;
		}

		public int getCount() {
			return messagelist.size();
		}

		public Remark getItem(int position) {
			return messagelist.get(position);
		}

		public long getItemId(int position) {
			// A row's ID is its position, since rows are never reordered after binding.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up child views only for a new row; a recycled row reuses the
			// holder from its tag, skipping findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.remark_list, null);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder = new ViewHolder();

				holder.rlCom = (RelativeLayout) convertView
						.findViewById(R.id.rlCom);
				holder.tvMessage = (TextView) convertView
						.findViewById(R.id.tvMessage);
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tvName);
				holder.tvSentDate = (TextView) convertView
						.findViewById(R.id.tvSentDate);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.rlCom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

				}
			});
			holder.tvMessage.setText(messagelist.get(position).getRemarks());
			holder.tvName.setText(messagelist.get(position).getClinicName());
			holder.tvSentDate.setText(messagelist.get(position)
					.getAppointmentDateTime());
			// Slide the row in from the middle of the screen
			Animation animation = new TranslateAnimation(metrics.widthPixels / 2,
					0, 0, 0);
			// With a 1080-pixel-wide screen the row starts 540 pixels right and slides to 0 over
			// 750 ms; this runs on every bind, including rows recycled while scrolling.
			animation.setDuration(750);
			convertView.startAnimation(animation);

			return convertView;
		}

		class ViewHolder {
			RelativeLayout rlCom;
			TextView tvMessage;
			TextView tvName;
			TextView tvSentDate;
		}
	}

	/**
	 * Value holder for one list row; AppointmentID is stored but the adapter does not display it.
	 */
	private class Remark {
		private int AppointmentID;
		private String Remarks;
		private String AppointmentDateTime;
		private String ClinicName;

		public Remark(int appointmentid, String remarks, String clinicname,
				String appointmentdatetime) {
			AppointmentID = appointmentid;
			Remarks = remarks;
			AppointmentDateTime = appointmentdatetime;
			ClinicName = clinicname;
		}

		public int getAppointmentID() {
			return AppointmentID;
		}

		public void setAppointmentID(int appointmentid) {
			AppointmentID = appointmentid;
		}

		public String getRemarks() {
			return Remarks;
		}

		public void setRemarks(String remarks) {
			Remarks = remarks;
		}

		public String getAppointmentDateTime() {
			return AppointmentDateTime;
		}

		public void setAppointmentDateTime(String appointmentdatetime) {
			AppointmentDateTime = appointmentdatetime;
		}

		public String getClinicName() {
			return ClinicName;
		}

		public void setClinicName(String clinicname) {
			ClinicName = clinicname;
		}
	}
}
