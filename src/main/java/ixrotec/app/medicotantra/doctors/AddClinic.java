/*
 * Lets a doctor link themselves to a master clinic, or edit an existing link, by picking a clinic
 * and setting role, visit pattern, shift, times and auto-token, then sending it all as a SOAP
 * request. On create, a background task fetches the clinic list into res. That list fills the name
 * suggestions and, when the IsEdit extra is true, the form fields for the matching ScheduleID.
 * Button handlers and dialogs write shared fields (IsPersonal, IsMorning, VisitType, Days,
 * intClinicID), which addClinic reads on a worker thread when Add is pressed. Each task shows the
 * shared progress dialog pd and dismisses it at the end of onPostExecute.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.AddClinicResponse;
import ixrotec.app.medicotantra.objects.Clinic;
import ixrotec.app.medicotantra.objects.ClinicInfoResponse;
import ixrotec.app.medicotantra.xml.AddClinicRequestParser;
import ixrotec.app.medicotantra.xml.ClinicInfoRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class AddClinic extends Activity {
	private ToggleButton tbAutomaticToken;
	private LinearLayout llContent;
	private ProgressDialog pd;
	private TextView tvContactMedico;
	private Button btnAdd, btnBack, btnDaily, btnWeekly, btnMonthly, btnPersonal, btnService, btnMorning, btnEvening;
	private AutoCompleteTextView actClinicName;
	/**
	 * Wheel showing days 1 to 31 for the monthly visit type; it is only set up and shown once
	 * Monthly is tapped.
	 */
	WheelView date;
	/**
	 * Records returned by GetClinicList; used to prefill the edit form, to build the suggestion
	 * list, and to turn a picked suggestion into a clinic ID.
	 */
	ArrayList<ClinicInfoResponse> res;
	ArrayList<AddClinicResponse> AddClinicres;
	/**
	 * Sent as IsOwner, with its negation sent as IsService, so exactly one of the two is true in
	 * every request.
	 */
	boolean IsPersonal=true;
	boolean IsMorning=true;
	/**
	 * Indexed by VisitType: 0 gives "D", 1 gives "W" and 2 gives "M", the code sent as VisitType.
	 */
	String[] VType = {"D","W","M"};
	int VisitType=0;
	
	/**
	 * For weekly visits, seven 0/1 flags joined by "|" starting with Sunday; for monthly visits,
	 * the day number as text, e.g. "15".
	 */
	String Days="";
	/**
	 * Zero means no clinic has been resolved yet, and addClinic then refuses to send.
	 */
	int intClinicID=0;
	/**
	 * Zero-based wheel position, so the month day is intIndex + 1; index 14 stands for day 15.
	 */
	int intIndex=0;
	/**
	 * A single row of day labels; updatedates is always called with row 0.
	 */
	final String[][] dates = new String[][] { {"1", "2","3", "4", "5", "6", "7", 
		"8", "9","10","11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30","31"}};
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog to choose the from-time or to-time
	 * picker.
	 */
	static final int TIME_DIALOG_ID = 999;
	static final int TIME_DIALOG_ID2 = 998;
	/**
	 * Shared by both pickers: the current time at start, then whichever time was last set in
	 * either picker.
	 */
	private int hour;
	private int minute;
	private TextView tvFromTime;
	private TextView tvToTime;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addclinic);
		llContent = (LinearLayout) findViewById(R.id.llContent);
		
		btnPersonal = (Button)findViewById(R.id.btnPersonal);
		btnService = (Button)findViewById(R.id.btnService);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDaily = (Button)findViewById(R.id.btnDaily);
		btnMonthly = (Button)findViewById(R.id.btnMonthly);
		btnWeekly = (Button)findViewById(R.id.btnWeekly);
		btnMorning = (Button)findViewById(R.id.btnMorning);
		btnEvening = (Button)findViewById(R.id.btnEvening);
		actClinicName = (AutoCompleteTextView) findViewById(R.id.actClinicName);
		tvFromTime = (TextView) findViewById(R.id.tvFromTime);
		tvToTime = (TextView) findViewById(R.id.tvToTime);
		
		date = (WheelView) findViewById(R.id.dates);
		tbAutomaticToken = (ToggleButton) findViewById(R.id.tbAutomaticToken);
		// Auto token starts on and is overwritten from the stored schedule in edit mode.
		tbAutomaticToken.setChecked(true);
		Button btnDone = (Button)findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Monthly Days is only refreshed here, from the wheel position: position 0 gives
				// "1" and position 30 gives "31".
				Days = String.valueOf(intIndex + 1);
				ImageView slideButton = (ImageView)findViewById(R.id.slideButton);
        		slideButton.performClick();
			}
		});
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
		
		tvContactMedico = (TextView) findViewById(R.id.tvContactMedico);
		tvContactMedico.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:+91 000 5550100"));
				startActivity(callIntent);
			}
		});
		
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clinic name, from time and to time must all be non-empty before any network
				// call; the clinic ID and weekly days are checked later in addClinic.
				if (!actClinicName.getText().toString().equals("")
						&& !tvFromTime.getText().toString().equals("")
						&& !tvToTime.getText().toString().equals("")) {
					AsyncTask<Void, Void, String> AddClinicProcessTask = new AsyncTask<Void, Void, String>() {
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							createProgressBar(getString(R.string.collectingdata));
						}
	
						@Override
						protected String doInBackground(Void... params) {
							return addClinic();
						}
	
						@Override
						protected void onPostExecute(String result) {
							// addClinic returns the exact string "SUCCESS" on success, so any
							// other text is shown to the user as the error message.
							if (!result.equals("SUCCESS"))
							{
								CommonFunctions.showAlert(AddClinic.this, "Alert", result, R.drawable.alert_dialog_icon, 
										new DialogInterface.OnClickListener() {
									    					  public void onClick(DialogInterface arg0, int arg1) {
									    					 }
								});
							}
							else
							{
								// The same IsEdit extra that switched the screen into edit mode
								// chooses the toast wording.
								if (getIntent().getBooleanExtra("IsEdit", false))
									Toast.makeText(AddClinic.this, "Clinic edited successfully", Toast.LENGTH_SHORT).show();
								else
									Toast.makeText(AddClinic.this, "Clinic added successfully", Toast.LENGTH_SHORT).show();
								finish();
							}
							pd.dismiss();
						}
				
					};
					AddClinicProcessTask.execute();
				}
				else
				{
					CommonFunctions.showAlert(AddClinic.this, "Alert", getString(R.string.mandatory_fields), R.drawable.alert_dialog_icon, 
							new DialogInterface.OnClickListener() {
						    					  public void onClick(DialogInterface arg0, int arg1) {
						    					 }
					});
				}
			}
		});
		
		btnPersonal.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The selected tab drawable is the only visual sign of the role; the value is read
				// when the request is built.
				IsPersonal=true;
				btnPersonal.setBackgroundResource(R.drawable.tab_left_selected);
				btnService.setBackgroundResource(R.drawable.tab_right);
			}
		});
		
		btnService.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IsPersonal=false;
				btnPersonal.setBackgroundResource(R.drawable.tab_left);
				btnService.setBackgroundResource(R.drawable.tab_right_selected);
			}
		});
		
		btnMorning.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IsMorning=true;
				btnMorning.setBackgroundResource(R.drawable.radiobtn_on);
				btnEvening.setBackgroundResource(R.drawable.radiobtn);
			}
		});
		btnEvening.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IsMorning=false;
				btnMorning.setBackgroundResource(R.drawable.radiobtn);
				btnEvening.setBackgroundResource(R.drawable.radiobtn_on);
			}
		});
		
		btnDaily.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VisitType=0;
				btnDaily.setBackgroundResource(R.drawable.radiobtn_on);
				btnWeekly.setBackgroundResource(R.drawable.radiobtn);
				btnMonthly.setBackgroundResource(R.drawable.radiobtn);
			}
		});
		
		// Kept outside the listeners so the ticks persist between openings of the day dialog and
		// can be preset by the edit loader.
		final CharSequence[] Dayitems = {"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
		final boolean[] DayitemsChecked = new boolean[Dayitems.length];
			
		btnWeekly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VisitType=1;
				btnDaily.setBackgroundResource(R.drawable.radiobtn);
				btnWeekly.setBackgroundResource(R.drawable.radiobtn_on);
				btnMonthly.setBackgroundResource(R.drawable.radiobtn);
				
				// Not cancelable, so the dialog only closes through Done, which always rebuilds
				// Days from the current ticks.
				AlertDialog.Builder builder = new AlertDialog.Builder(AddClinic.this);
				builder.setTitle("Select Days")
				.setCancelable(false)
			    .setPositiveButton("Done", new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			            	   Days = "";
			            	   for (int i = 0; i < Dayitems.length;i++)
			            	   {
			            		   if (DayitemsChecked[i])
			            			   Days += "1|";
			            		   else
			            			   Days += "0|";
			            	   }
			            	   // No day ticked leaves Days empty, so Add asks for the days; else
			            	   // the trailing "|" is dropped. Checking Monday and Friday gives
			            	   // "0|1|0|0|0|1|0", with Sunday first.
			            	   Days = Days.contains("1") ? Days.substring(0, Days.length()-1) : "";
			                   }
			           });
				builder.setMultiChoiceItems(Dayitems, DayitemsChecked,
					    new DialogInterface.OnMultiChoiceClickListener() {
					               public void onClick(DialogInterface dialog, int which,boolean isChecked) {
					            	   // Records each tick as it happens; Done reads the whole
					            	   // array, not the list view.
					            	   DayitemsChecked[which] = isChecked;
					               }
					        });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		btnMonthly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				VisitType=2;
				btnDaily.setBackgroundResource(R.drawable.radiobtn);
				btnWeekly.setBackgroundResource(R.drawable.radiobtn);
				btnMonthly.setBackgroundResource(R.drawable.radiobtn_on);
				// Restores the last chosen day before showing the wheel, so reopening it keeps the
				// earlier pick.
				date.setCurrentItem(intIndex);
				date.setVisibility(View.VISIBLE);
				date.addChangingListener(new OnWheelChangedListener() {
					
					@Override
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						// Tracks the wheel as it moves; Days copies it only when Done is pressed.
						intIndex = newValue;
					}
				});
				// Sets the day adapter, which also moves the wheel back to intIndex.
				updatedates(date, dates, 0);
				ImageView slideButton = (ImageView)findViewById(R.id.slideButton);
        		// Simulates a tap on slideButton so its own click handler runs, as the Done button
        		// does when it closes the panel.
        		slideButton.performClick();
			}

		});

		
		// Call service to get master clinic list
		AsyncTask<Void, Void, String> ClinicListProcessTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.collectingdata));
			}

			@Override
			protected String doInBackground(Void... params) {
				return getClinicList();
			}

			@Override
			protected void onPostExecute(String result) {
				// On failure, result holds the message from getClinicList and is shown in the
				// alert below.
				if (result.equals("SUCCESS"))
				{
					if (getIntent().getBooleanExtra("IsEdit", false))
					{
						((TextView)findViewById(R.id.tvHeader)).setText(getString(R.string.edit_clinic));
						btnAdd.setText(getString(R.string.btnSave));
						// Finds the single record whose schedule ID matches the ScheduleID extra,
						// where 0 is used if the extra is absent, and stops at the first match.
						for(int i = 0 ; i < res.size() ; i++)
						{
							if (res.get(i).getScheduleID() == getIntent().getIntExtra("ScheduleID", 0))
							{
								intClinicID= res.get(i).getClinicID();
								if (res.get(i).getVisitType().equals("M"))
								{
									// A stored monthly value of "15" gives intIndex 14, so the
									// wheel and Days agree when the schedule is saved without
									// change.
									intIndex = Integer.parseInt(res.get(i).getDaysandDates()) - 1;
									Days = String.valueOf(intIndex + 1);
								}
								
								if (res.get(i).isIsOwner())
								{
									IsPersonal = true;
									// performClick runs the tab handler to paint the tabs, and
									// disabling the other tab locks the role while editing.
									btnPersonal.performClick();
									btnService.setEnabled(false);
								}
								else
								{
									IsPersonal = false;
									btnService.performClick();
									btnPersonal.setEnabled(false);
								}
								
								actClinicName.setText(res.get(i).getClinicHospitalName());
								// The clinic cannot be changed while editing; intClinicID was
								// already taken from the matching record above.
								actClinicName.setEnabled(false);
								
								
								if (res.get(i).getVisitType().equals("D"))
								{
									VisitType=0;
									btnDaily.setBackgroundResource(R.drawable.radiobtn_on);
									btnWeekly.setBackgroundResource(R.drawable.radiobtn);
									btnMonthly.setBackgroundResource(R.drawable.radiobtn);
								}
								else if (res.get(i).getVisitType().equals("W"))
								{
									VisitType=1;
									// Ticks the stored days and keeps Days as the day dialog's Done
									// sets them, so an unchanged save sends the same days.
									Days = res.get(i).getDaysandDates();
									for (int d = 0; d < Dayitems.length; d++)
										DayitemsChecked[d] = Days.split("\\|")[d].equals("1");
									btnDaily.setBackgroundResource(R.drawable.radiobtn);
									btnWeekly.setBackgroundResource(R.drawable.radiobtn_on);
									btnMonthly.setBackgroundResource(R.drawable.radiobtn);
								}
								else
								{
									VisitType=2;
									btnDaily.setBackgroundResource(R.drawable.radiobtn);
									btnWeekly.setBackgroundResource(R.drawable.radiobtn);
									btnMonthly.setBackgroundResource(R.drawable.radiobtn_on);
								}
								// Any stored shift other than "M" is treated as evening.
								if (res.get(i).getVisitShift().equals("M"))
								{
									IsMorning=true;
									btnMorning.setBackgroundResource(R.drawable.radiobtn_on);
									btnEvening.setBackgroundResource(R.drawable.radiobtn);
								}
								else
								{
									IsMorning=false;
									btnMorning.setBackgroundResource(R.drawable.radiobtn);
									btnEvening.setBackgroundResource(R.drawable.radiobtn_on);
								}
								tvFromTime.setText(res.get(i).getFromTime());
								tvToTime.setText(res.get(i).getToTime());
								// The stored from and to times are copied as text, so they go back
								// unchanged unless a picker is used.
								tbAutomaticToken.setChecked(res.get(i).isIsAutoToken());
								break;
							}
						}
					}
					// Copies each record's name, ID and address fields into Clinic objects for the
					// suggestion adapter.
					ArrayList<Clinic> Cliniclist = new ArrayList<Clinic>();
					for(int i=0 ; i< res.size() ;i++)
					{
						Clinic c = new Clinic();
						c.setName(res.get(i).getClinicHospitalName());
						c.setClinicID(res.get(i).getClinicID());
						c.setAddress1(res.get(i).getAddress1());
						c.setAddress2(res.get(i).getAddress2());
						c.setCity(res.get(i).getCity());
						c.setState(res.get(i).getState());
						c.setCountry(res.get(i).getCountry());
						Cliniclist.add(c);
					}
					// Passing the list through a HashSet removes entries that Clinic's equals and
					// hashCode treat as the same, and it does not keep the original order.
					ArrayList<Clinic> Cliniclist1 = new ArrayList<Clinic>(
							new HashSet<Clinic>(Cliniclist));
					ClinicAdapter clinicAdapter = new ClinicAdapter(AddClinic.this, R.layout.clinic_auto,
							Cliniclist1);
					// Suggestions start after one typed character.
					actClinicName.setThreshold(1);
					actClinicName.setAdapter(clinicAdapter);
					actClinicName.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View arg1,
								int pos, long id) {
							// The picked suggestion carries no record reference of its own, so the
							// first record with the same name and first address line supplies the
							// clinic ID.
							for(int i=0 ; i < res.size();  i++)
							{
								if (res.get(i).getClinicHospitalName().equals(((Clinic)parent.getItemAtPosition(pos)).getName()) &&
										res.get(i).getAddress1().equals(((Clinic)parent.getItemAtPosition(pos)).getAddress1()))
								{
									intClinicID = res.get(i).getClinicID();
									// Hides the keyboard once a clinic is resolved, using the
									// tapped row's window token.
									InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									in.hideSoftInputFromWindow(arg1
											.getWindowToken(), 0);	
									break;
								}
							}
						}
					});
				}
				else
				{
					CommonFunctions.showAlert(AddClinic.this, "Alert", result, R.drawable.alert_dialog_icon, 
							new DialogInterface.OnClickListener() {
						    					  public void onClick(DialogInterface arg0, int arg1) {
						    					 }
					});
				}
				pd.dismiss();
			}
	
		};
		// Starts the fetch at once, so res is filled only when onPostExecute runs; the handlers
		// that read res expect that to have happened.
		ClinicListProcessTask.execute();
		
		setCurrentTimeOnView();
		addListenerOnButton();
		
		// Shown on every open, after the fetch has started, telling the user how to get a clinic
		// added to the master list.
		CommonFunctions.showAlert(this, "Alert", "Contact MedicoTantra (+91 000 5550100) to add master clinic.", R.drawable.alert_dialog_icon, 
				new DialogInterface.OnClickListener() {
			    					  public void onClick(DialogInterface arg0, int arg1) {
			    					 }
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Replaces pd with a fresh dialog each time; the task that opened it dismisses it at the end
	 * of its onPostExecute.
	 */
	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Runs on the worker thread and fills res. It returns "SUCCESS" or a user-facing message,
	 * covering no network, a server error, an unparsable reply or an IOException.
	 */
	private String getClinicList() {
		String result = "SUCCESS";
		try {
			if (CommonFunctions.isNetworkAvailable(this)) {
				int intDocID = 0;
				// Only edit mode sends the real DocID; adding a new clinic sends DocID 0.
				if (getIntent().getBooleanExtra("IsEdit", false))
					intDocID = getIntent().getExtras().getInt("DocID");
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
						+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header><ServiceAuthHeader xmlns=\""
						+ MedicoConfig.NAMESPACE
						+ "\">"
						+ "<key>"
						+ MedicoConfig.KEY
						+ "</key>"
						+ "<password>"
						+ MedicoConfig.PASSWORD
						+ "</password>"
						+ "</ServiceAuthHeader>"
						+ "</soap:Header>"
						+ "<soap:Body>"
						+ "<GetClinicList xmlns=\""
						+ MedicoConfig.NAMESPACE
						+ "\">"
						+ "<DocID>"+intDocID+"</DocID>"
						+ "</GetClinicList>"
						+ "</soap:Body>"
						+ "</soap:Envelope>";
				String strSOAPAction = MedicoConfig.NAMESPACE + "/GetClinicList";
				final String xml = CommonFunctions.CallWebService(
						MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
				ClinicInfoRequestParser xmlParser = new ClinicInfoRequestParser();
				try {
					// A non-empty CommonFunctions.errMessage after the call is treated as a server
					// problem, without parsing the reply.
					if (!CommonFunctions.errMessage.equals(""))
						throw new ErrorResponseException(
								getString(R.string.serverProblem));
					else {
						xmlParser.parseXML(xml);
						res = xmlParser.getClinicInfoResponseObject();
						// A null parse result is thrown with an empty message, which the catch
						// below turns into the network-problem text.
						if (res == null)
							throw new ErrorResponseException("");
					}
				} catch (ErrorResponseException errRespEx) {
					// The exception's toString text becomes the message the user sees; blank text
					// falls back to the network-problem string.
					String strMsg = errRespEx.toString();
					if (strMsg.trim().equals(""))
						strMsg = getString(R.string.networkProblem);
					return strMsg;
				}
			} else
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
		} catch (ErrorResponseException excp) {
			// Reached when there is no network; the exception's text becomes the result.
			result = excp.toString();
		} catch (IOException ioException) {
			Logger.debugE("IOEXCEPTION : " + ioException.toString());
			result = getString(R.string.networkProblem);
		}
		return result;
	}
	
	/**
	 * Runs on the worker thread and checks in order: a clinic ID is set, then weekly visits have
	 * Days. Only then does it build and send the AddClinicServiceMappings request, returning
	 * "SUCCESS" or a message.
	 */
	private String addClinic() {
		String result = "SUCCESS";
		if (intClinicID == 0)
			result = "Please select clinic from the list";
		else if (VType[VisitType].equals("W") && Days.equals(""))
			result = getString(R.string.addclinic_weekly_prompt);
		else
		{
			try {
				if (CommonFunctions.isNetworkAvailable(this)) {
					// The body carries every form value. Booleans are written as "true" or
					// "false", the shift as "M" or "E", and the times as the displayed text, such
					// as "1:05 PM".
					String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
							+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
							+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
							+ "<soap:Header><ServiceAuthHeader xmlns=\""
							+ MedicoConfig.NAMESPACE
							+ "\">"
							+ "<key>"
							+ MedicoConfig.KEY
							+ "</key>"
							+ "<password>"
							+ MedicoConfig.PASSWORD
							+ "</password>"
							+ "</ServiceAuthHeader>"
							+ "</soap:Header>"
							+ "<soap:Body>"
							+ "<AddClinicServiceMappings xmlns=\""
							+ MedicoConfig.NAMESPACE
							+ "\">"
							+ "<ClinicID>"+intClinicID+"</ClinicID>"
							+ "<DocID>"+getIntent().getExtras().getInt("DocID")+"</DocID>"
							+ "<IsOwner>"+String.valueOf(IsPersonal)+"</IsOwner>"
							+ "<IsService>"+String.valueOf(!IsPersonal)+"</IsService>"
							+ "<VisitType>"+VType[VisitType]+"</VisitType>"
							+ "<VisitShift>"+(IsMorning ? "M" : "E")+"</VisitShift>"
							+ "<DaysandDates>"+Days+"</DaysandDates>"
							+ "<FromTime>"+tvFromTime.getText().toString()+"</FromTime>"
							+ "<ToTime>"+tvToTime.getText().toString()+"</ToTime>"
							+ "<IsAutoToken>"+tbAutomaticToken.isChecked()+"</IsAutoToken>"
							+ "</AddClinicServiceMappings>"
							+ "</soap:Body>"
							+ "</soap:Envelope>";
					String strSOAPAction = MedicoConfig.NAMESPACE + "/AddClinicServiceMappings";
					final String xml = CommonFunctions.CallWebService(
							MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
					AddClinicRequestParser xmlParser = new AddClinicRequestParser();
					try {
						if (!CommonFunctions.errMessage.equals(""))
							throw new ErrorResponseException(
									getString(R.string.serverProblem));
						else {
							xmlParser.parseXML(xml);
							AddClinicres = xmlParser.getAddClinicResponseObject();
							// Only the first status record is read, and it is compared without
							// regard to case; any other status text becomes the error shown to the
							// user.
							if (AddClinicres.get(0).getStatus().toLowerCase().equals("success"))
								result = "SUCCESS";
							else
								throw new ErrorResponseException(AddClinicres.get(0).getStatus());
						}
					} catch (ErrorResponseException errRespEx) {
						String strMsg = errRespEx.toString();
						if (strMsg.trim().equals(""))
							strMsg = getString(R.string.networkProblem);
						return strMsg;
					}
				} else
					throw new ErrorResponseException(
							getString(R.string.networkProblem));
			} catch (ErrorResponseException excp) {
				result = excp.toString();
			} catch (IOException ioException) {
				Logger.debugE("IOEXCEPTION : " + ioException.toString());
				result = getString(R.string.networkProblem);
			}
		}
		return result;
	}
	
	/**
	 * Builds an adapter over the chosen row of labels with 18-point items in the wheel_text_item2
	 * layout, then selects intIndex.
	 */
	private void updatedates(WheelView date, String[][] dates, int index) {
		ArrayWheelAdapter<String> dateAdapter = new ArrayWheelAdapter<String>(
				AddClinic.this, dates[index]);
		dateAdapter.setTextSize(18);
		dateAdapter.setItemResource(R.layout.wheel_text_item2);
		date.setViewAdapter(dateAdapter);
		// Keeps the wheel on the saved day, even though the adapter has just been replaced.
		date.setCurrentItem(intIndex);
	}
	
	// initialise the picker time with the current time
	public void setCurrentTimeOnView() {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
	}

	// open the time pickers when the time fields are clicked
	public void addListenerOnButton() {
		// Each time field opens its own picker; showDialog builds each dialog once through
		// onCreateDialog and reuses it after that.
		tvFromTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
		
		tvToTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID2);
			}
		});
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case TIME_DIALOG_ID:
			// set time picker as current time
			return new TimePickerDialog(this, timePickerListener, hour, minute,
					false);
		case TIME_DIALOG_ID2:
			// set time picker as current time
			return new TimePickerDialog(this, timePickerListener2, hour, minute,
					false);
		}
		return null;
	}

	/**
	 * Saves the picked time into the shared hour and minute, then shows it in the from-time field.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			hour = selectedHour;
			minute = selectedMinute;
			tvFromTime.setText(updateTime(hour, minute));
		}
	};
	
	/**
	 * Saves the picked time into the shared hour and minute, then shows it in the to-time field.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener2 = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			hour = selectedHour;
			minute = selectedMinute;
			tvToTime.setText(updateTime(hour, minute));
		}
	};

	/**
	 * Left-pads single digits with a zero: 7 gives "07", while 12 stays "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}
	
	/**
	 * Turns a 24-hour time into 12-hour text with AM or PM, which is the form the request sends:
	 * 13:05 gives "1:05 PM", 0:30 gives "12:30 AM" and 12:00 gives "12:00 PM". The hour is never
	 * padded.
	 */
	private String updateTime(int hours, int mins) {

		String timeSet = "";
		// Hours above 12 take 12 off and become PM, midnight shows as 12 AM, noon stays 12 PM, and
		// 1 to 11 are AM.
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

		// Append in a StringBuilder
		return new StringBuilder().append(hours).append(':')
				.append(minutes).append(" ").append(timeSet).toString();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Returns false for every key, so the event is reported as not handled.
		return false;
	}
}
