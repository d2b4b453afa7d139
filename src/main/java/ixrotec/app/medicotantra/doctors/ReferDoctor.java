/*
 * Lets a user refer a patient, named in the launching intent, to another doctor by picking the
 * doctor, one of that doctor's clinics, a date on three wheels and a time, then sending the
 * referral to a SOAP web service. Three background tasks run in order of use: the doctor list
 * loads once at creation, the clinic list loads each time a doctor is picked from the suggestions,
 * and the referral is sent on Refer. They share fields: intDocID and strDocName are set by the
 * pick, Clinicres with sTimings and sDays come from the clinic load, intClinicID comes from the
 * clinic choice, and pd is the progress dialog each task shows and dismisses. getDoctorList and
 * getClinicList return "SUCCESS" or an error text, and referDoctor returns the server's status or
 * an error text, which the callers show in alerts.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.NumericWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.ClinicInfoResponse;
import ixrotec.app.medicotantra.objects.DocInfoResponse;
import ixrotec.app.medicotantra.objects.Doctor;
import ixrotec.app.medicotantra.objects.ReferDoctorResponse;
import ixrotec.app.medicotantra.xml.ClinicInfoRequestParser;
import ixrotec.app.medicotantra.xml.DocInfoRequestParser;
import ixrotec.app.medicotantra.xml.ReferDoctorRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class ReferDoctor extends Activity {
	AutoCompleteTextView actDoctorName;
	EditText etVisitFor, etDoctorName;
	TextView etDate, tvClinicHospitalName, tvTime;
	CharSequence[] Clinicitems;
	Button btnBack, btnRefer, btnDone;
	/**
	 * Doctors from the last GetDoctorList reply, set on the background thread and read in
	 * onPostExecute.
	 */
	ArrayList<DocInfoResponse> DocRes;
	/**
	 * Clinics of the picked doctor; null until a clinic load succeeds, which keeps the clinic
	 * dialog from opening.
	 */
	ArrayList<ClinicInfoResponse> Clinicres;
	ArrayList<String> clinicid = new ArrayList<String>(), clinicname = new ArrayList<String>();
	boolean[] isClinicItemChecked;
	/**
	 * strDocName is the display name of the doctor last picked from the suggestions; the Refer
	 * check compares it with the typed text.
	 */
	String strClinicID = "", strDocName = "";

	WheelView day, month, year;
	/**
	 * 0 stands for no doctor or clinic chosen; both ids go into the SOAP requests as plain
	 * numbers.
	 */
	int intDocID = 0, intClinicID = 0;

	/**
	 * Holds only the most recently created progress dialog; every task's onPostExecute dismisses
	 * whatever this holds at that moment.
	 */
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.referdoctor);

		((TextView) findViewById(R.id.tvPatientName)).setText(getIntent().getStringExtra("PatientName"));

		// Assigned before updateDays runs at the end of onCreate, because updateDays writes the
		// chosen date into it.
		etDate = (TextView) findViewById(R.id.etDate);

		// Tapping the date acts as a tap on slideButton, the same as btnDone does.
		etDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((ImageView) findViewById(R.id.slideButton)).performClick();
			}
		});

		// tvTime must exist before the next two calls: the first writes the current time into it
		// and the second attaches the time picker to it.
		tvTime = (TextView) findViewById(R.id.tvTime);
		setCurrentTimeOnView();
		addListenerOnButton();

		etVisitFor = (EditText) findViewById(R.id.etVisitFor);
		actDoctorName = (AutoCompleteTextView) findViewById(R.id.actDoctorName);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ReferDoctor.this.finish();

			}
		});
		btnRefer = (Button) findViewById(R.id.btnRefer);
		btnRefer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Doctor, clinic, date and purpose must all be non-empty; the time is not checked
				// because it is filled in at creation.
				if (!actDoctorName.getText().toString().equals("")
						&& !((TextView) findViewById(R.id.tvClinicHospitalName)).getText().toString().equals("")
						&& !etDate.getText().toString().equals("") && !etVisitFor.getText().toString().equals("")) {
					// A name typed or changed after the pick is not the picked doctor, so doctor 0 is
					// sent for it.
					if (!actDoctorName.getText().toString().equals(strDocName))
						intDocID = 0;
					// Runs referDoctor off the UI thread, with a progress dialog opened in
					// onPreExecute.
					AsyncTask<Void, Void, String> ReferDoctorProcessTask = new AsyncTask<Void, Void, String>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							createProgressBar(getString(R.string.referring));
						}

						@Override
						protected String doInBackground(Void... args) {
							return referDoctor();
						}

						@Override
						protected void onPostExecute(String result) {
							// The status is matched ignoring case; any other status, and any error
							// text, becomes the alert message.
							if (result.toUpperCase().equals("SUCCESS")) {
								CommonFunctions.showAlert(ReferDoctor.this, "Info", "Referred successfully",
										R.drawable.ic_launcher, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												ReferDoctor.this.finish();
											}
										});
							} else
								CommonFunctions.showAlert(ReferDoctor.this, "Alert", result,
										R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
											}
										});
							// Dismissed after the alert is shown; on success the alert's own
							// button finishes the screen.
							pd.dismiss();
						}
					};

					ReferDoctorProcessTask.execute();
				} else
					CommonFunctions.showAlert(ReferDoctor.this, "Alert", getString(R.string.mandatory_fields),
							R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
			}
		});
		// Loads all doctors once when the screen opens; until it succeeds the name field has no
		// suggestions and no pick can set intDocID.
		AsyncTask<Void, Void, String> GetDoctorListProcessTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.collectingdata));
			}

			@SuppressWarnings("unchecked")
			@Override
			protected String doInBackground(Void... args) {
				return getDoctorList();
			}

			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected void onPostExecute(final String result) {
				// Exact match here, unlike the upper-cased check in the Refer handler.
				if (result.equals("SUCCESS")) {
					ArrayList<String> Doclist = new ArrayList<String>();
					for (int i = 0; i < DocRes.size(); i++) {
						// Full name with single spaces between the untrimmed parts, e.g. parts A,
						// B and C give "A B C".
						Doclist.add(DocRes.get(i).getFName() + " " + DocRes.get(i).getMName() + " "
								+ DocRes.get(i).getLName());

					}

					// The HashSet drops doctors with identical full names, so each name is
					// suggested once; the order that comes out is not fixed.
					Set<String> hs = new HashSet();
					hs.addAll(Doclist);
					ArrayList<String> Doclist1 = new ArrayList();
					Doclist1.addAll(hs);
					ArrayList<Doctor> doclist = new ArrayList();
					for (int j = 0; j < Doclist1.size(); j++) {
						for (int i = 0; i < DocRes.size(); i++) {
							// This must use the same untrimmed concatenation as Doclist above, or no
							// name will match. The break keeps only the first DocRes entry with
							// that name, so its DocID is the one the user can pick.
							if (Doclist1.get(j).equals(
									DocRes.get(i).getFName() + " " + DocRes.get(i).getMName() + " "
											+ DocRes.get(i).getLName())) {
								Doctor doc = new Doctor();
								doc.setDocID(DocRes.get(i).getDocID());
								// The shown name is built from trimmed parts, so it can differ
								// from the Doclist key when a part has spaces around it.
								doc.setName(DocRes.get(i).getFName().trim() + " " + DocRes.get(i).getMName().trim()
										+ " " + DocRes.get(i).getLName().trim());
								doc.setMobile(DocRes.get(i).getMobile().trim());

								doclist.add(doc);
								break;
							}
						}
					}

					DoctorAdapter doctorAdapter = new DoctorAdapter(ReferDoctor.this, R.layout.doctor_auto, doclist);
					// Suggestions appear once two characters are typed.
					actDoctorName.setThreshold(2);
					actDoctorName.setAdapter(doctorAdapter);

					actDoctorName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View arg1, int pos, long id) {

							// The picked entry supplies the id sent as ReferredToDocID and the
							// name the Refer check compares with.
							intDocID = ((Doctor) parent.getItemAtPosition(pos)).getDocID();
							strDocName = ((Doctor) parent.getItemAtPosition(pos)).getName();
							((TextView) findViewById(R.id.tvClinicHospitalName)).setText("");
							// The clinic text was just cleared so the mandatory-field check blocks
							// referring until a clinic of this doctor is set, since intClinicID
							// may still hold a clinic of the previous doctor.
							AsyncTask<Void, Void, String> getClinicListProcessTask = new AsyncTask<Void, Void, String>() {
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									createProgressBar(getString(R.string.collectingdata));
								}

								@Override
								protected String doInBackground(Void... args) {
									// Reads intDocID, which the click handler set before starting
									// this task.
									return getClinicList();
								}

								@SuppressWarnings({ "unchecked", "rawtypes" })
								@Override
								protected void onPostExecute(final String result) {
									if (!result.equals("SUCCESS")) {
										CommonFunctions.showAlert(ReferDoctor.this, "Alert", result,
												R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface arg0, int arg1) {
													}
												});
									} else {

										if (Clinicres.size() != 0) {
											ArrayList<String> ClinicList = new ArrayList<String>();

											// Indexed like Clinicres, not like Clinicitems, so the
											// Done handler can rebuild each clinic's text by
											// position.
											sTimings = new String[Clinicres.size()];
											sDays = new String[Clinicres.size()];
											for (int i = 0; i < Clinicres.size(); i++) {

												String strDays = "";
												String strTimings = "[" + Clinicres.get(i).getFromTime() + " To "
														+ Clinicres.get(i).getToTime() + "]";

												// Visit type D means every day, W lists the flagged
												// weekdays, and any other type shows the server's
												// day-and-date text.
												if (Clinicres.get(i).getVisitType().equals("D"))
													strDays = "Everyday";
												else if (Clinicres.get(i).getVisitType().equals("W")) {
													if (Clinicres.get(i).isSunday())
														strDays += "Sun,";
													if (Clinicres.get(i).isMonday())
														strDays += "Mon,";
													if (Clinicres.get(i).isTuesday())
														strDays += "Tue,";
													if (Clinicres.get(i).isWednesday())
														strDays += "Wed,";
													if (Clinicres.get(i).isThursday())
														strDays += "Thu,";
													if (Clinicres.get(i).isFriday())
														strDays += "Fri,";
													if (Clinicres.get(i).isSaturday())
														strDays += "Sat,";
												} else
													strDays = "Date: " + Clinicres.get(i).getDaysandDates();

												// Drops the trailing comma of the weekday list, e.g.
												// Monday and Thursday build "Mon,Thu," and end as
												// "Mon,Thu".
												if (Clinicres.get(i).getVisitType().equals("W"))
													strDays = strDays.substring(0, strDays.length() - 1);

												// Each option is three lines: clinic name, time
												// range in brackets, and days.
												ClinicList.add(Clinicres.get(i).getClinicHospitalName() + "\n"
														+ strTimings + "\n" + strDays);
												sTimings[i] = strTimings;
												sDays[i] = strDays;
											}

											// Identical option texts collapse to one, so
											// Clinicitems can be shorter than Clinicres.
											Set<String> hs = new HashSet();
											hs.addAll(ClinicList);
											ArrayList<String> ClinicList1 = new ArrayList();
											ClinicList1.addAll(hs);

											Clinicitems = new CharSequence[ClinicList1.size()];
											isClinicItemChecked = new boolean[ClinicList1.size()];
											for (int i = 0; i < ClinicList1.size(); i++)
												Clinicitems[i] = ClinicList1.get(i);

											// With a single option the clinic is filled in without
											// a dialog; every Clinicres entry then shares that
											// text, so the first entry's id is taken.
											if (ClinicList1.size() == 1) {
												((TextView) findViewById(R.id.tvClinicHospitalName)).setText(Clinicitems[0]);
												intClinicID = Clinicres.get(0).getClinicID();
											}
										} else {
											// Empty list: the alert's button clears the name so
											// another doctor can be picked.
											CommonFunctions.showAlert(ReferDoctor.this, "No Clinic",
													"Doctor has no clinic. Select another doctor",
													R.drawable.ic_launcher, new DialogInterface.OnClickListener() {
														@Override
														public void onClick(DialogInterface arg0, int arg1) {
															actDoctorName.setText("");
															actDoctorName.requestFocus();
														}
													});
										}
									}

									pd.dismiss();
								}
							};

							getClinicListProcessTask.execute();
						}
					});
				} else
					CommonFunctions.showAlert(ReferDoctor.this, "Alert", result, R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});

				pd.dismiss();
			}
		};

		GetDoctorListProcessTask.execute();

		((TextView) findViewById(R.id.tvClinicHospitalName)).setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				// Opens only after a clinic list has loaded; Clinicres is checked even though the
				// options shown are Clinicitems.
				if (Clinicres != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(ReferDoctor.this);
					// Not cancelable, so the dialog closes through Done, which resolves the id of
					// whatever text the view holds.
					builder.setTitle("Select Clinic/Hospital").setCancelable(false)
							.setPositiveButton("Done", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									for (int i = 0; i < Clinicres.size(); i++) {
										// Clinicitems come out of a HashSet in no fixed order, so
										// a choice is matched back to its clinic by comparing the
										// full display text rather than by index. The text rebuilt
										// here must stay the same as the one built for ClinicList.
										if ((Clinicres.get(i).getClinicHospitalName() + "\n" + sTimings[i] + "\n" + sDays[i])
												.equals(((TextView) findViewById(R.id.tvClinicHospitalName)).getText()
														.toString())) {
											intClinicID = Clinicres.get(i).getClinicID();
											break;
										}
									}

								}
							});

					// No item is preselected (-1); each tap copies the option text into the view,
					// and the id is looked up only on Done.
					builder.setSingleChoiceItems(Clinicitems, -1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							((TextView) findViewById(R.id.tvClinicHospitalName)).setText(Clinicitems[which]);
						}
					});
					AlertDialog alert = builder.create();

					alert.show();
				}
			}
		});

		btnDone = (Button) findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				((ImageView) findViewById(R.id.slideButton)).performClick();
			}
		});

		Calendar calendar = Calendar.getInstance();
		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);
		// Any wheel change rebuilds the day wheel and rewrites the date text.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		// Calendar months start at 0, matching the indexes into months and shortmonths.
		int curMonth = calendar.get(Calendar.MONTH);
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		int curYear = calendar.get(Calendar.YEAR);
		// The year wheel covers the current year and the next ten, highlighting index 0;
		// updateDays treats the index as years added to the current year.
		year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 10, 0));
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);

		// Builds the day wheel before its listener is added and before today's day is selected
		// below.
		updateDays(year, month, day);
		day.addChangingListener(listener);
		// Calendar days start at 1 while wheel indexes start at 0.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 first, so a month shorter than today's day-of-month does not roll over.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The year wheel index is an offset, e.g. index 2 means two years after the current one.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// Number of days in the chosen month, e.g. 28 for February outside a leap year.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// today - 1 is the highlighted index; the adapter is rebuilt on every wheel change.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		// Keeps the day within the month, e.g. with day 31 selected and February chosen in a
		// non-leap year, min(28, 31) = 28 and the index becomes 27.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		// The date text is day, short month and full year joined by dashes; referDoctor sends it
		// together with the time.
		etDate.setText(String.valueOf(curDay) + "-" + shortmonths[month.getCurrentItem()] + "-"
				+ String.valueOf(calendar.get(Calendar.YEAR)));
		etDate.setSelected(true);
	}

	// Months array
	String months[] = new String[] { "January", "February", "March", "April", "May", "June", "July", "August",
			"September", "October", "November", "December" };
	String shortmonths[] = new String[] { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov",
			"Dec" };

	/**
	 * Numeric wheel items, with the item at index currentValue drawn in blue.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// Only the item whose index equals currentValue is colored; the others keep the base
			// style.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Records the index before the base class builds the view, so a configureTextView call
			// made for this item compares the right index.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int currentItem;
		// Index of item to be highlighted
		int currentValue;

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
			// Same index tracking as DateNumericAdapter.getItem, for the month names.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces pd with a new dialog on each call; it is cancelable, so the user can close it with
	 * back.
	 */
	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Runs on a background thread. A missing network, an error text from the web call or a null
	 * parse result each become a returned message; only a parsed list gives "SUCCESS".
	 */
	private String getDoctorList() {
		try {
			if (!CommonFunctions.isNetworkAvailable(this))
				throw new ErrorResponseException(getString(R.string.networkProblem));

			// Requests every doctor: PatientID and SpecializationID are 0, and keyword and
			// location are empty.
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\""
					+ MedicoConfig.NAMESPACE + "\"><key>" + MedicoConfig.KEY + "</key><password>"
					+ MedicoConfig.PASSWORD
					+ "</password></ServiceAuthHeader></soap:Header><soap:Body><GetDoctorList xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\"><PatientID>0</PatientID><Keyword></Keyword><SpecializationID>0</SpecializationID><Location></Location></GetDoctorList></soap:Body></soap:Envelope>";
			String strSOAPAction = MedicoConfig.NAMESPACE + "/GetDoctorList";
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			DocInfoRequestParser parser = new DocInfoRequestParser();

			try {
				// CommonFunctions.errMessage being non-empty is taken as a failed web call.
				if (!CommonFunctions.errMessage.equals(""))
					throw new ErrorResponseException(getString(R.string.serverProblem));

				parser.parseXML(xml);

				DocRes = parser.getDocInfoResponseObject();

				if (DocRes == null)
					throw new ErrorResponseException(getString(R.string.serverProblem));
			} catch (ErrorResponseException e) {
				// An exception whose text is blank falls back to the network-problem message.
				String strMsg = e.toString();
				if (strMsg.trim().equals(""))
					strMsg = getString(R.string.networkProblem);
				return strMsg;
			}

		} catch (ErrorResponseException e) {
			return e.toString();
		} catch (IOException ioe) {
			// I/O failures are logged and reported as a network problem.
			Logger.debugE("IOEXCEPTION : " + ioe.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}

	/**
	 * Same flow as getDoctorList, for the clinics of intDocID; a null parse result throws with
	 * empty text, so it is reported as a network problem.
	 */
	private String getClinicList() {
		try {
			if (!CommonFunctions.isNetworkAvailable(this))
				throw new ErrorResponseException(getString(R.string.networkProblem));

			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\""
					+ MedicoConfig.NAMESPACE + "\"><key>" + MedicoConfig.KEY + "</key><password>"
					+ MedicoConfig.PASSWORD
					+ "</password></ServiceAuthHeader></soap:Header><soap:Body><GetClinicList xmlns=\"" + MedicoConfig.NAMESPACE + "\"><DocID>"
					+ intDocID + "</DocID></GetClinicList></soap:Body></soap:Envelope>";
			String strSOAPAction = MedicoConfig.NAMESPACE + "/GetClinicList";
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			ClinicInfoRequestParser parser = new ClinicInfoRequestParser();

			try {
				if (!CommonFunctions.errMessage.equals(""))
					throw new ErrorResponseException(getString(R.string.serverProblem));

				parser.parseXML(xml);
				Clinicres = parser.getClinicInfoResponseObject();
				if (Clinicres == null)
					throw new ErrorResponseException("");
			} catch (ErrorResponseException e) {
				String strMsg = e.toString();
				if (strMsg.trim().equals(""))
					strMsg = getString(R.string.networkProblem);
				return strMsg;
			}

		} catch (ErrorResponseException e) {
			return e.toString();
		} catch (IOException ioe) {
			Logger.debugE("IOEXCEPTION : " + ioe.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}

	ArrayList<ReferDoctorResponse> res;

	/**
	 * Builds the referral from the intent's PatientID and DocID extras, the picked doctor and
	 * clinic, the date and time texts and the purpose, and returns the status of the first
	 * response entry or an error text.
	 */
	private String referDoctor() {
		try {
			if (!CommonFunctions.isNetworkAvailable(this))
				throw new ErrorResponseException(getString(R.string.networkProblem));

			// The appointment joins the date text and the time text with one space; the purpose is
			// HTML-encoded because it is free text placed inside the XML.
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\""
					+ MedicoConfig.NAMESPACE + "\"><key>" + MedicoConfig.KEY + "</key><password>"
					+ MedicoConfig.PASSWORD
					+ "</password></ServiceAuthHeader></soap:Header><soap:Body><ReferDoctor  xmlns=\""
					+ MedicoConfig.NAMESPACE + "\"><PatientID>"
					+ getIntent().getExtras().getInt("PatientID")
					+ "</PatientID><ReferredByDocID>" + getIntent().getExtras().getInt("DocID")
					+ "</ReferredByDocID><ReferredToDocID>" + intDocID + "</ReferredToDocID><ClinicID>" + intClinicID
					+ "</ClinicID><AppointmentDate>"
					+ (etDate.getText().toString() + " " + tvTime.getText().toString()).trim()
					+ "</AppointmentDate><Purpose>" + TextUtils.htmlEncode(etVisitFor.getText().toString())
					+ "</Purpose></ReferDoctor></soap:Body></soap:Envelope>";
			String strSOAPAction = MedicoConfig.NAMESPACE + "/ReferDoctor";
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			ReferDoctorRequestParser parser = new ReferDoctorRequestParser();

			try {
				if (!CommonFunctions.errMessage.equals(""))
					throw new ErrorResponseException(getString(R.string.serverProblem));

				parser.parseXML(xml);
				res = parser.getReferDoctorResponseObject();
				if (res == null)
					throw new ErrorResponseException(getString(R.string.serverProblem));
			} catch (ErrorResponseException e) {
				String strMsg = e.toString();
				if (strMsg.trim().equals(""))
					strMsg = getString(R.string.networkProblem);
				return strMsg;
			}

		} catch (ErrorResponseException e) {
			return e.toString();
		} catch (IOException ioe) {
			Logger.debugE("IOEXCEPTION : " + ioe.toString());
			return getString(R.string.networkProblem);
		}
		// Reached only when res was parsed as non-null.
		return res.get(0).getStatus();
	}

	private int hour, minute;
	String[] sTimings, sDays;

	/**
	 * Key for the managed time dialog; onCreateDialog returns null for any other id.
	 */
	static final int TIME_DIALOG_ID = 999;

	/**
	 * Seeds hour and minute from the clock, so both the label and the picker start at the current
	 * time.
	 */
	public void setCurrentTimeOnView() {
		final Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		tvTime.setText(updateTime(hour, minute));
	}

	public void addListenerOnButton() {
		tvTime.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);

			}

		});
	}

	/**
	 * Keeps hour and minute in step with the label, so the fields hold the last chosen time.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
			hour = selectedHour;
			minute = selectedMinute;

			tvTime.setText(updateTime(hour, minute));

		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// false asks for a 12-hour picker, matching the AM/PM label.
			return new TimePickerDialog(this, timePickerListener, hour, minute, false);
		}
		return null;
	}

	/**
	 * Zero-pads to two digits, e.g. 7 gives "07" and 15 stays "15".
	 */
	private static String pad(int c) {
		if (c >= 10) {
			return String.valueOf(c);
		} else {
			return "0" + String.valueOf(c);
		}
	}

	/**
	 * Converts 24-hour values to a 12-hour label: 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM;
	 * e.g. 9 and 5 give "9:05 AM".
	 */
	private String updateTime(int hours, int mins) {

		String timeSet = "";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12)
			timeSet = "PM";
		else
			timeSet = "AM";

		String minutes = "";
		if (mins < 10)
			minutes = "0" + mins;
		else
			minutes = String.valueOf(mins);

		return hours + ":" + minutes + " " + timeSet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen; every key returns false without calling the base method.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}

		return false;
	}

}
