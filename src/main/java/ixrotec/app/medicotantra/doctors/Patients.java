/*
 * Lists one doctor's patients, fetched from a SOAP web service for the DocID extra, and lets the
 * user filter the list, add a patient or act on one. Each onResume starts a background task that
 * calls getPatientList. That method stores the parsed PatientInfoResponse list in res and returns
 * "SUCCESS" or an error text. On the UI thread, FillPatientList then copies res into Patient rows
 * in arraylist and binds them through EfficientAdapter. The FromWhichButton extra decides whether
 * tapping a row opens a referral or report screen directly or shows a popup of actions, which map
 * rows back to res by index.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.PatientInfoResponse;
import ixrotec.app.medicotantra.xml.PatientInfoRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Patients extends ListActivity {
	/**
	 * Parsed service response, written on the background thread by getPatientList. It is read by
	 * FillPatientList, and by the popup's Edit and Call buttons through an index into it.
	 */
	ArrayList<PatientInfoResponse> res;
	private PopupWindow pwindo;
	private ListView lvPatientList;
	private EditText etPatient;
	private Button btnBack, btnAdd;
	private ProgressDialog pd;
	/**
	 * Display rows built from res in the same order, so an index into this list is also an index
	 * into res. The adapter keeps this same list object as its visible rows.
	 */
	ArrayList<Patient> arraylist = new ArrayList<Patient>();
	/**
	 * Stays null until the first load that returns at least one patient, which is why the search
	 * watcher checks it before filtering.
	 */
	private EfficientAdapter mAdapter;
	private DisplayMetrics metrics;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.patients);
		lvPatientList = getListView();
		// Screen metrics are measured once here and handed to each adapter that FillPatientList
		// creates.
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		etPatient = (EditText) this.findViewById(R.id.etPatient);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// DocID is read from the extras this screen was started with and forwarded; getInt
				// yields 0 when the key is absent.
				Intent intent = new Intent(Patients.this, AddPatient.class);
				// Passing DocID to AddPatient.class
				intent
						.putExtra("DocID", getIntent().getExtras().getInt(
								"DocID"));
				startActivity(intent);

			}
		});

		// TextBox to Filter patient name
		etPatient.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				// Lowercased with the default locale so matching ignores case; filter lowercases
				// again, which changes nothing.
				String text = etPatient.getText().toString().toLowerCase(
						Locale.getDefault());
				// Calling Filter method which is available in EfficientAdapter
				// Class
				if (mAdapter != null)
					mAdapter.filter(text);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new task is built on every resume because an AsyncTask can execute only once.
		// Reloading here also refreshes the list after returning from AddPatient or an edit.
		AsyncTask<Void, Void, String> PatientListProcessTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the UI thread before the background work, so pd exists by the time
				// onPostExecute dismisses it.
				createProgressBar(getString(R.string.collectingdata));
			}

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the UI thread; it only builds the request, calls the service and
				// assigns res.
				return getPatientList();
			}

			@Override
			protected void onPostExecute(String result) {
				// A screen left while loading has no window left for the alert or the dialog.
				if (isFinishing()) {
					return;
				}
				// Any text other than "SUCCESS" is an error message for the user, for example the
				// network-problem string when there is no connection.
				if (!result.equals("SUCCESS")) {
					// If any error message
					CommonFunctions.showAlert(Patients.this, "Alert", result,
							R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
				} else {
					// Setting the response in list
					FillPatientList();
				}
				// Dismissed on both outcomes, once the alert has been shown or the list has been
				// filled.
				pd.dismiss();

			}
		};
		// call execute to start async task for loading the patient list
		PatientListProcessTask.execute();
	}

	/**
	 * Replaces pd on each call. Being cancelable lets the user close the dialog with back, but the
	 * running task is not stopped by that.
	 */
	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Reports every outcome as a string instead of throwing: "SUCCESS", or the message to show.
	 * Network-unavailable, server-error, empty-response and I/O failures each map to one of these
	 * texts.
	 */
	private String getPatientList() {
		try {
			// Connectivity is checked before any request is built, and this exception goes to the
			// outer catch.
			if (!CommonFunctions.isNetworkAvailable(this)) {
				throw new ErrorResponseException(getString(R.string.networkProblem)); //Network error message
			}
			// SOAP 1.1 envelope carrying an auth header built from MedicoConfig values and a
			// GetPatientList body. DocID is inserted as a plain integer, for example 12 gives
			// <DocID>12</DocID>.
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\"><key>"
					+ MedicoConfig.KEY
					+ "</key><password>"
					+ MedicoConfig.PASSWORD
					+ "</password></ServiceAuthHeader></soap:Header><soap:Body><GetPatientList xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\"><DocID>"
					+ getIntent().getExtras().getInt("DocID")
					+ "</DocID></GetPatientList></soap:Body></soap:Envelope>";

			// The SOAPAction header value is the namespace followed by "/GetPatientList".
			String strSOAPAction = MedicoConfig.NAMESPACE
					+ "/GetPatientList";
			// call web service method
			String xml = CommonFunctions.CallWebService(
					MedicoConfig.SERVICE_URL, strSOAPAction,
					strSOAPenvelop);
			// Create instance for PatientInfoRequestParser
			PatientInfoRequestParser parser = new PatientInfoRequestParser();

			// Errors raised here get a fallback message: an exception whose text is blank after
			// trimming becomes the network-problem string.
			try {
				// Checking error message in response
				if (!CommonFunctions.errMessage.equals("")) {
					// A non-empty shared errMessage on CommonFunctions after the call marks a
					// failed request, so the response is not parsed at all.
					throw new ErrorResponseException(getString(R.string.serverProblem));  // Server problem
				} else {
					// Parsing the response to get values
					parser.parseXML(xml);

					// Fetching response value of PatientInfoResponse
					res = parser.getPatientInfoResponseObject();
				}

				// If there is no response
				if (res == null) {
					// A null parse result is raised with an empty message so the catch below turns
					// it into the network-problem text.
					throw new ErrorResponseException("");
				}
			} catch (ErrorResponseException er) {
				String exMsg = er.toString();
				if (exMsg.trim().equals("")) {
					exMsg = getString(R.string.networkProblem);  // Network Problem
				}
				return exMsg;
			}
		} catch (ErrorResponseException er) {
			// Reached by the network-unavailable exception from the connectivity check; its text
			// is returned as is.
			return er.toString();
		} catch (IOException e) {
			// I/O failures are only logged and shown to the user as the network-problem message.
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS"; // SUCCESS
	}

	/**
	 * Must run on the UI thread because it replaces the ListView adapter. With rows in res it
	 * rebuilds arraylist and a new EfficientAdapter. With none it shows a single placeholder row.
	 * Any exception is logged and the list is left as it was.
	 */
	public void FillPatientList() {
		try {
			Patient p = null;

			if (res.size() > 0) {
				// Cleared first so each reload on resume does not append duplicate rows.
				arraylist.clear();
				for (int i = 0; i < res.size(); i++) {
					// The name joins three parts with single spaces, so an empty middle name
					// yields two spaces between first and last. Gender "M" becomes "Male" and
					// every other value becomes "Female".
					p = new Patient(res.get(i).getPatientID(), 
									res.get(i).getFName() + " "
											+ res.get(i).getMName() + " "
											+ res.get(i).getLName(), 
									String.valueOf(res.get(i).getAge()),
									res.get(i).getGender().equals("M") ? "Male"
											: "Female", 
									res.get(i).getBloodGroup(),
									res.get(i).getLastVisited(), 
									res.get(i).getVisitedFor(), 
									res.get(i).getMobile());
					// Adding patient onject to array list
					arraylist.add(p);
				}
				// Assigning ArrayList Object to Adapter Patients
				mAdapter = new EfficientAdapter(this, arraylist, metrics);
				// Setting ListView Adapter
				lvPatientList.setAdapter(mAdapter);
				// Runs after setAdapter, so it applies to the list that now holds the rows.
				lvPatientList.setFocusable(true);
			} else {
				// The placeholder text comes from a string resource. Clearing the item click
				// listener keeps taps on that row from doing anything.
				String[] noPatients = { getString(R.string.emptypatientlist) };
				try {
					// If patient List is Empty
					lvPatientList.setAdapter(new ArrayAdapter<String>(this,
							R.layout.emptylist, noPatients));
					lvPatientList.setOnItemClickListener(null);
				} catch (Exception e) {
					Logger.debugE(e.toString());
				}

			}
		} catch (Exception e) {
			Logger.debugE(e.toString());
		}
	}

	// Create class which have getter methods for patient attributes
	private class Patient {
		/**
		 * Plain value holder for one list row. Age is kept as text because it is only displayed.
		 */
		private int PatientID;
		private String PatientName, Age, Gender, BG, LastVisit, VisitedFor,
				Mobile;

		public Patient(int PatientID, String PatientName, String Age,
				String Gender, String BG, String LastVisit, String VisitedFor,
				String Mobile) {
			this.PatientID = PatientID;
			this.PatientName = PatientName;
			this.Age = Age;
			this.Gender = Gender;
			this.BG = BG;
			this.LastVisit = LastVisit;
			this.VisitedFor = VisitedFor;
			this.Mobile = Mobile;
		}

		public int getPatientID() {
			return PatientID;
		}

		public String getPatientName() {
			return PatientName;
		}

		public String getAge() {
			return Age;
		}

		public String getGender() {
			return Gender;
		}

		public String getBG() {
			return BG;
		}

		public String getLastVisit() {
			return LastVisit;
		}

		public String getVisitedFor() {
			return VisitedFor;
		}

		public String getMobile() {
			return Mobile;
		}
	}

	// Defining our own adpater class
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Visible rows. This is the caller's list itself, not a copy, so filter changes the
		 * activity's arraylist too.
		 */
		private List<Patient> patientlist = null;
		/**
		 * Full snapshot taken at construction; filter always rebuilds from it, so narrowing and
		 * then widening a search restores every row.
		 */
		private ArrayList<Patient> arraylist;
		private DisplayMetrics metrics_;

		// Constructor
		public EfficientAdapter(Context context, List<Patient> patientlist,
				DisplayMetrics metrics) {
			super();
			mInflater = LayoutInflater.from(context);
			this.metrics_ = metrics;
			this.patientlist = patientlist;
			this.arraylist = new ArrayList<Patient>();
			// Copies the rows once; later filtering never touches this snapshot.
			arraylist.addAll(patientlist);
		}

		/**
		 * Counts only the rows that pass the current filter.
		 */
		public int getCount() {
			return patientlist.size();
		}

		public Patient getItem(int pos) {
			return patientlist.get(pos);
		}

		/**
		 * Uses the position as the id because rows have no other stable key here.
		 */
		public long getItemId(int pos) {
			return pos;
		}

		/*
		 * Creating a Layout using ViewHolder. Initializing holder
		 * object and assinging values to objects
		 */
		public View getView(final int pos, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates only when no recycled view is offered. The holder saved in the tag spares
			// the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.patient_list, null);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder = new ViewHolder();
				holder.rlPatient = (RelativeLayout) convertView
						.findViewById(R.id.rlPatient);
				holder.tvPatientName = (TextView) convertView
						.findViewById(R.id.tvPatientName);
				holder.tvAge = (TextView) convertView.findViewById(R.id.tvAge);
				holder.tvGender = (TextView) convertView
						.findViewById(R.id.tvGender);
				holder.tvBG = (TextView) convertView.findViewById(R.id.tvBG);
				holder.tvLastVisit = (TextView) convertView
						.findViewById(R.id.tvLastVisit);
				holder.tvVisitedFor = (TextView) convertView
						.findViewById(R.id.tvVisitedFor);
				holder.btnMsgs = (Button) convertView.findViewById(R.id.btnMsgs);

				convertView.setTag(holder);
			} else {
				// A recycled row reuses its holder but gets new text and listeners below for this
				// position.
				holder = (ViewHolder) convertView.getTag();
			}

			// On single click, calling particular activities based on condition
			holder.rlPatient.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (getIntent().getStringExtra("FromWhichButton").equals(
							"ReferDoc")) {
						Intent intent = new Intent(Patients.this,
								ReferDoctor.class);
						intent.putExtra("DocID", getIntent().getExtras()
								.getInt("DocID"));
						intent.putExtra("PatientID", patientlist.get(pos)
								.getPatientID());
						intent.putExtra("PatientName", patientlist.get(pos)
								.getPatientName());
						startActivity(intent);
					} else if (getIntent().getStringExtra("FromWhichButton")
							.equals("ReferLab")) {
						Intent intent = new Intent(Patients.this,
								ReferLab.class);
						intent.putExtra("PatientName", patientlist.get(pos)
								.getPatientName());
						intent.putExtra("DocID", getIntent().getExtras()
								.getInt("DocID"));
						intent.putExtra("PatientID", patientlist.get(pos)
								.getPatientID());
						startActivity(intent);
					} else if (getIntent().getStringExtra("FromWhichButton")
							.equals("MedicalReports")) {
						// Unlike the two referral branches, LabReports receives no DocID.
						Intent intent = new Intent(Patients.this,
								LabReports.class);
						intent.putExtra("PatientID", patientlist.get(pos)
								.getPatientID());
						intent.putExtra("PatientName", patientlist.get(pos)
								.getPatientName());
						startActivity(intent);
					} else {
						// Popup Window with multiple buttons
						initiatePopupWindow(patientlist.get(pos)
								.getPatientID(), patientlist.get(pos)
								.getPatientName(), arraylist.indexOf(patientlist.get(pos)));
					}
				}
			});

			// Shows the name followed by the mobile number in parentheses, for example "Name
			// (number)".
			holder.tvPatientName.setText(patientlist.get(pos).getPatientName()
					+ " (" + patientlist.get(pos).getMobile() + ")");
			holder.tvPatientName.setSelected(true);
			holder.tvAge.setText("Age : " + patientlist.get(pos).getAge());
			holder.tvGender
					.setText("Gender : " + patientlist.get(pos).getGender());
			holder.tvBG.setText("BloodGroup : " + patientlist.get(pos).getBG());
			holder.tvLastVisit.setText("LastVisit : "
					+ patientlist.get(pos).getLastVisit());
			holder.tvVisitedFor.setText("Visited For : "
					+ patientlist.get(pos).getVisitedFor());
			// The messages button only shows an information alert.
			holder.btnMsgs.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					CommonFunctions.showAlert(Patients.this, "Info",
							"Communication Under Construction",
							R.drawable.logo_header);

				}
			});

			// Animation
			Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
			// Row height scales from 0 to full over 750 ms. The animation starts on every bind,
			// including recycled rows while scrolling.
			animation.setDuration(750);
			convertView.startAnimation(animation);
			return convertView;
		}

		// Filter Class to get typed patient name in search box
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			// Rebuilds the visible rows from the snapshot. An empty query restores all of them.
			// Otherwise a row is kept when the query occurs in the lowercased name or mobile, so
			// "ra" keeps any name containing "Ra" and digits match part of a number.
			patientlist.clear();
			if (charText.length() == 0) {
				patientlist.addAll(arraylist);
			} else {
				for (Patient wp : arraylist) {
					if (wp.getPatientName().toLowerCase(Locale.getDefault())
							.contains(charText)
							|| wp.getMobile().toLowerCase(Locale.getDefault())
									.contains(charText)) {
						patientlist.add(wp);
					}
				}
			}
			// Tells the ListView to redraw from the new contents of patientlist.
			notifyDataSetChanged();
		}

		/**
		 * Caches one row's child views so that recycled rows skip repeated lookups.
		 */
		class ViewHolder {
			RelativeLayout rlPatient;
			TextView tvPatientName, tvAge, tvGender, tvBG, tvLastVisit,
					tvVisitedFor;
			Button btnMsgs;
		}
	}

	/**
	 * patientID and patientName come from the tapped row, and pos is that patient's index in res.
	 * Each call creates a new popup and replaces pwindo.
	 */
	private void initiatePopupWindow(final int patientID,
			final String patientName, final int pos) {
		// Any exception while building the popup is logged, and a popup shown before the failure
		// stays on screen.
		try {
			// We need to get the instance of the LayoutInflater, use the
			// context of this
			// activity
			LayoutInflater inflater = (LayoutInflater) Patients.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated without a parent, so root layout parameters from the XML are not applied.
			View layout = inflater.inflate(R.layout.patient_popup,
					(ViewGroup) null, false);

			pwindo = new PopupWindow(Patients.this);
			pwindo.setTouchable(true);
			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);

			// Touches outside the popup's area are consumed and close it; every other touch is
			// passed on.
			pwindo.setTouchInterceptor(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					boolean consumed = false;
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pwindo.dismiss();
						consumed = true;
					}
					return consumed;
				}
			});
			// This later call overrides the true set just above, so false is the value in effect
			// when the popup is shown.
			pwindo.setOutsideTouchable(false);
			pwindo.setContentView(layout);
			// Show the popup in the center of the screen
			pwindo.showAtLocation(layout, Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL, 0, 50);

			// After showing, width is set to wrap its content and height to 400 pixels.
			pwindo.update(LayoutParams.WRAP_CONTENT, 400);

			TextView tvPatientname = (TextView) layout
					.findViewById(R.id.tvPatientName);
			tvPatientname.setText(patientName);
			Button btnAddAppointment, btnViewHistory, btnLabReport, btnReferDoctor, btnReferLab;
			Button btnEdit, btnCall;
			Button btnViewTodayRemarks;

			btnAddAppointment = (Button) layout
					.findViewById(R.id.btnAddAppointment);
			btnViewHistory = (Button) layout.findViewById(R.id.btnViewHistory);
			btnLabReport = (Button) layout.findViewById(R.id.btnLabReport);
			btnReferDoctor = (Button) layout.findViewById(R.id.btnReferDoctor);
			btnReferLab = (Button) layout.findViewById(R.id.btnReferLab);
			btnEdit = (Button) layout.findViewById(R.id.btnEdit);
			btnCall = (Button) layout.findViewById(R.id.btnCall);
			btnViewTodayRemarks = (Button) layout.findViewById(R.id.btnViewRemarks);

			// On single click this call Add Appointment class to add Appointment
			btnAddAppointment.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Patients.this,
							AddAppointment.class);
					// Parameters passing to AddAppointment class by
					// putExtra
					intent.putExtra("DocID", getIntent().getExtras().getInt(
							"DocID"));
					intent.putExtra("PatientID", patientID);
					// IsRepeat is always true when an appointment is added from this popup.
					intent.putExtra("IsRepeat", true);
					intent.putExtra("PatientName", patientName);

					startActivity(intent);
				}
			});
			// On single click to view patient history
			btnViewHistory.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Patients.this, History.class);
					// Parameters passing to History class by putExtra
					intent.putExtra("PatientName", patientName);
					intent.putExtra("PatientID", patientID);
					startActivity(intent);
				}
			});
			// On single click to view Lab Reports
			btnLabReport.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Patients.this, LabReports.class);
					// Parameters passing to LabReports class by putExtra
					intent.putExtra("PatientName", patientName);
					intent.putExtra("PatientID", patientID);
					startActivity(intent);
				}
			});
			// On single click to Refer Doctors details
			btnReferDoctor.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Patients.this,
							ReferDoctor.class);
					// Parameters passing to ReferDoctor class by putExtra
					intent.putExtra("PatientName", patientName);
					intent
							.putExtra("DocID", getIntent().getExtras().getInt(
									"DocID"));
					intent.putExtra("PatientID", patientID);
					startActivity(intent);
				}
			});
			// On single click to refer Lab details
			btnReferLab.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Patients.this,
							ReferLab.class);
					// Parameters passing to ReferLab class by putExtra
					intent.putExtra("PatientName", patientName);
					intent.putExtra("DocID", getIntent().getExtras().getInt(
							"DocID"));
					intent.putExtra("PatientID", patientID);
					startActivity(intent);
				}
			});
			// On single click to Edit Patients data
			btnEdit.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(Patients.this,
							AddPatient.class);
					// Parameters passing to AddPatient class by putExtra
					Bundle b = new Bundle();
					// Edit passes the full parsed record at index pos in res as a Parcelable,
					// along with an edit flag and DocID.
					b.putParcelable("PatientInfoObj", res.get(pos));

					intent.putExtras(b);
					intent.putExtra("IsEditFromPatients", true);
					intent.putExtra("DocID", getIntent().getExtras().getInt(
							"DocID"));
					startActivity(intent);
				}
			});
			// Calling the particular patient using mobile number,
			// open phone app, and call
			btnCall.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// ACTION_CALL dials at once rather than opening the dialer, which needs the
					// CALL_PHONE permission. The number comes from res at index pos.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri
							.parse("tel:" + res.get(pos).getMobile()));
					startActivity(intent);
				}
			});
			// On single click to view patient remarks
			btnViewTodayRemarks.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Remarks receives the patient's name and id plus DocID.
					Intent intent = new Intent(Patients.this, Remarks.class);
					// Parameters passing to Remarks class by putExtra
					intent.putExtra("PatientName", patientName);
					intent.putExtra("DocID", getIntent().getExtras().getInt(
							"DocID"));
					intent.putExtra("PatientID", patientID);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
			Logger.debugE("Exception in PopupView :", e.getMessage());
		}
	}

	// Redirecting to the before screen on click the back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen. The method returns false for every key, back included.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}

}
