/*
 * Lets a doctor book an appointment, either for a new patient entered field by field or for a
 * repeat patient picked by name from an autocomplete list. onCreate wires the views and starts a
 * background task that loads the doctor's clinics and patients from a SOAP service. It also reads
 * country dialing codes from the local SQLite database into a wheel and sets up day/month/year
 * wheels and a time picker. The chosen clinic, date, time and patient are held in fields; the save
 * buttons check them, and PatientAppointment packs them into an AddAppointment SOAP request.
 * IsNewPatient decides which of the two forms supplies the values, and each service call reports
 * "SUCCESS" or a message shown in an alert.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.TimePicker;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.NumericWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.database.DB;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.AppointmentsInfoResponse;
import ixrotec.app.medicotantra.objects.ClinicInfoResponse;
import ixrotec.app.medicotantra.objects.Patient;
import ixrotec.app.medicotantra.objects.PatientInfoResponse;
import ixrotec.app.medicotantra.xml.AppointmentsInfoRequestParser;
import ixrotec.app.medicotantra.xml.ClinicInfoRequestParser;
import ixrotec.app.medicotantra.xml.PatientInfoRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class AddAppointment extends Activity {
	private Button btnBack;
	private LinearLayout llContent;
	private LinearLayout llRepeatContent;
	private Button btnNewPatient;
	private Button btnRepeatPatient;
	private Button btnMale;
	private Button btnFemale;
	private Button btnSave;
	private Button btnRSave;
	private ProgressDialog pd;
	/**
	 * Chooses which form's values PatientAppointment sends; the two tab buttons set it.
	 */
	boolean IsNewPatient = true;
	/**
	 * Gender toggle, sent as "M" when true and "F" otherwise.
	 */
	boolean IsMale = true;
	TextView tvCountryCode;
	EditText etFName;
	EditText etMName;
	EditText etLName;
	EditText etAge;
	EditText etMobile;
	EditText etAddress;
	EditText etVisitReason;
	EditText etRVisitReason;
	TextView tvDate;
	TextView tvRDate;
	TextView tvTime;
	TextView tvRTime;
	/**
	 * Patient for a repeat appointment: 0 until a suggestion is picked or the launching intent
	 * supplies one. New patients are always sent with 0, whatever this holds.
	 */
	int intPatientID=0;
	WheelView country;
	WheelView month;
	WheelView year;
	WheelView day;
	AutoCompleteTextView actName;

	/**
	 * Row 0 holds country names and row 1 their dialing codes, both indexed by the same position.
	 * It starts empty and stays empty if the database read fails.
	 */
	String[][] countries=new String[0][0];
	/**
	 * Records whether this class has opened the picker panel by clicking slideButton, so that the
	 * closing click is made only once.
	 */
	boolean IsCountryPickerShown=false;
	private Button btnDone;
	private DB db;
	private SQLiteDatabase mydb;
	private Cursor cursor;
	/**
	 * Indexed by the month wheel's position 0-11: full names are shown on the wheel and short
	 * names go into the date labels.
	 */
	String[] months = new String[] {
		"January", "February", "March", "April", "May", "June", "July",
		"August", "September", "October", "November", "December"
	};
	String[] shortmonths = new String[] {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul","Aug", "Sep", "Oct", "Nov", "Dec"};

	/**
	 * Country wheel row that is selected when the picker opens and that updateCountries restores;
	 * the change listener keeps it current. The country list must have at least 102 rows for this
	 * starting value.
	 */
	int intIndex=101; 
	/**
	 * Dialing code of the selected country. It stays empty until the picker is first opened, and
	 * btnSave rejects it while empty.
	 */
	String CountryCode="";

	/**
	 * 24-hour values last chosen. They seed the TimePickerDialog and are shared by the time labels
	 * of both forms.
	 */
	private int hour;
	private int minute;

	/**
	 * Passed to showDialog and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG_ID = 999;
	TextView tvClinic;
	TextView tvClinicHospitalName;
	/**
	 * Clinics returned by GetClinicList. sTimings and sDays are filled parallel to it, so index i
	 * of all three describes the same clinic.
	 */
	ArrayList<ClinicInfoResponse> res;
	/**
	 * Distinct display labels in HashSet order, so a position here does not match an index in res.
	 * Clinic IDs are therefore found by comparing label text.
	 */
	String[] Clinicitems;
	/**
	 * Clinic for the new-patient form; intClinicHospitalID below is the clinic for the repeat
	 * form.
	 */
	int intClinicID;
	int intClinicHospitalID;
	String[] sTimings;
	String[] sDays;
	
	/**
	 * Patients returned by GetPatientList; the autocomplete list and the pick lookup both read it.
	 */
	ArrayList<PatientInfoResponse> Patientres;

	/**
	 * Views are bound and listeners attached, then the network task starts, and then the country
	 * data, date wheels and time labels are prepared.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addappointment);

		llContent=(LinearLayout)findViewById(R.id.llContent);
		llRepeatContent=(LinearLayout)findViewById(R.id.llRepeatContent);
		btnNewPatient=(Button) findViewById(R.id.btnNewPatient);
		btnRepeatPatient=(Button) findViewById(R.id.btnRepeatPatient);
		btnMale=(Button) findViewById(R.id.btnMale);
		btnFemale=(Button) findViewById(R.id.btnFemale);
		btnSave=(Button) findViewById(R.id.btnSave);
		btnRSave=(Button) findViewById(R.id.btnRSave);

		tvCountryCode=(TextView)findViewById(R.id.tvCountryCode);
		// Shows the country wheel in place of the date wheels. The listener copies each new row's
		// name, code and index into the label, CountryCode and intIndex. updateCountries then
		// installs the adapter and writes the label for intIndex, so a country is set even if the
		// wheel is never moved.
		tvCountryCode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				country.setVisibility(View.VISIBLE);
				((LinearLayout)findViewById(R.id.dates)).setVisibility(View.GONE);
				tvCountryCode.setTextColor(Color.parseColor("#000000"));

				country.setCurrentItem(intIndex);
		    country.addChangingListener(new OnWheelChangedListener() {
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						tvCountryCode.setText(countries[0][newValue].toString()+" (+"+countries[1][newValue].toString()+")");
						CountryCode=countries[1][newValue].toString();
						intIndex=newValue;
					}
				});

				updateCountries(country, countries, 0);

				// The slideButton click and keyboard hiding happen only on the first open. Later
				// taps just switch the wheel back in.
				if (!IsCountryPickerShown) {
					((ImageView)findViewById(R.id.slideButton)).performClick();
					IsCountryPickerShown=true;
					
					InputMethodManager  imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0); 
				}
			}
		});

		etMobile=(EditText)findViewById(R.id.etMobile);
		// Tapping the mobile field closes the panel with a second slideButton click and clears the
		// flag.
		etMobile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (IsCountryPickerShown) {
					IsCountryPickerShown=false;
					((ImageView)findViewById(R.id.slideButton)).performClick();	
				}	
			}
		});
		
		etMobile.setOnEditorActionListener(new OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // The Done key hides the keyboard; returning false still lets the default editor
	            // action run.
	            if(actionId == EditorInfo.IME_ACTION_DONE){
	    				InputMethodManager  imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
	    				imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0); 
	    				}
	            return false;
	        }
	    });
		
		tvDate=(TextView)findViewById(R.id.tvDate);
		// Both date labels share one set of wheels. The listener marks the panel as shown and
		// clicks slideButton with the date wheels visible.
		tvDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IsCountryPickerShown=true;
				country.setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.dates)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.slideButton)).performClick();
			}
		});

		tvRDate=(TextView)findViewById(R.id.tvRDate);
		tvRDate.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IsCountryPickerShown=true;
				country.setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.dates)).setVisibility(View.VISIBLE);
				((ImageView)findViewById(R.id.slideButton)).performClick();
			}
		});

		btnBack=(Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// Each check shows its own alert and stops, so only the first missing field is reported;
		// middle name, age and address are optional. tvClinic is assigned only after the clinic
		// list loads, so until then the save stops at "Please select clinic".
		btnSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (etFName.getText().toString().equals("")) {
					CommonFunctions.showAlert(AddAppointment.this, "Alert", "Please enter first name", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else if (etLName.getText().toString().equals("")) {
					CommonFunctions.showAlert(AddAppointment.this, "Alert", "Please enter last name", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else if (CountryCode.equals("")) {
					CommonFunctions.showAlert(AddAppointment.this, "Alert", "Please select country", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else if (etMobile.getText().toString().equals("")) {
					CommonFunctions.showAlert(AddAppointment.this, "Alert", "Please enter mobile number", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else if (tvClinic == null || tvClinic.getText().toString().equals("")) {
					CommonFunctions.showAlert(AddAppointment.this, "Alert", "Please select clinic", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else if (etVisitReason.getText().toString().equals("")) {
					CommonFunctions.showAlert(AddAppointment.this, "Alert", "Please enter visit reason", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else {
					AddPatientAppointment();
				}
			}
		});

		// The repeat form checks only the date label and visit reason. Patient and clinic are
		// taken from intPatientID and intClinicHospitalID as they stand.
		btnRSave.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (tvRDate.getText().toString().equals("") || etRVisitReason.getText().toString().equals("")) {
					CommonFunctions.showAlert(AddAppointment.this, "Alert", getString(R.string.mandatory_fields), R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				} else {
					AddPatientAppointment();	
				}
			}
		});

		// Switching tabs flips IsNewPatient and the visible panel. The scale animation keeps width
		// fixed and grows height from 0 to full over 750 ms.
		btnNewPatient.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IsNewPatient=true;
				btnNewPatient.setBackgroundResource(R.drawable.tab_left_selected);
				llContent.setVisibility(View.VISIBLE);

				btnRepeatPatient.setBackgroundResource(R.drawable.tab_right);
				llRepeatContent.setVisibility(View.GONE);
				Animation animation = new ScaleAnimation(1.0f, 1.0f, 0, 1);
				animation.setDuration(750);
				llContent.startAnimation(animation);
			}
		});

		btnRepeatPatient.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IsNewPatient=false;
				btnNewPatient.setBackgroundResource(R.drawable.tab_left);
				llContent.setVisibility(View.GONE);

				btnRepeatPatient.setBackgroundResource(R.drawable.tab_right_selected);
				llRepeatContent.setVisibility(View.VISIBLE);
				Animation animation = new ScaleAnimation(1.0f, 1.0f, 0, 1);
				animation.setDuration(750);
				llRepeatContent.startAnimation(animation);
			}
		});

		btnMale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IsMale=true;
				btnMale.setBackgroundResource(R.drawable.radiobtn_on);
				btnFemale.setBackgroundResource(R.drawable.radiobtn);
			}
		});

		btnFemale.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				IsMale=false;
				btnMale.setBackgroundResource(R.drawable.radiobtn);
				btnFemale.setBackgroundResource(R.drawable.radiobtn_on);
			}
		});

		// doInBackground runs off the UI thread and only fills res and Patientres; all view work
		// waits for onPostExecute. The patient list is fetched only if the clinic list returned
		// "SUCCESS", and any other result is shown and then closes the activity.
		AsyncTask<Void, Void, String> GetPatientListProcessTask=new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.collectingdata)); 
			}

	 		@Override
			protected String doInBackground(Void... params) {
				String result=getClinicList();
				if (result.equals("SUCCESS")) {
					result=getPatientList();	
				} 
	    	return result;
			}

			@Override
	  	protected void onPostExecute(String result) {
	  		if (result.equals("SUCCESS")) {
	  			ArrayList<String> Cliniclist=new ArrayList<String>();
	  			// Builds each clinic's label as name, "[from To to]" and days on three lines.
	  			// Visit type "D" gives "Everyday", and any type other than "D" or "W" gives "Date:
	  			// " plus getDaysandDates. "W" with Monday and Friday set gives "Mon,Fri," here,
	  			// which the trim below turns into "Mon,Fri".
	  			sTimings=new String[res.size()];
	  			sDays=new String[res.size()];
	  			for (int i=0;i<res.size();i++) {
	  				String strDays="";
	  				String strTimings="["+res.get(i).getFromTime()+" To "+res.get(i).getToTime()+"]";
	  				if (res.get(i).getVisitType().equals("D")) {
	  					strDays="Everyday";
	  				} else if (res.get(i).getVisitType().equals("W")) {
	  					if (res.get(i).isSunday()) {strDays=strDays+"Sun,";}
	  					if (res.get(i).isMonday()) {strDays=strDays+"Mon,";}
	  					if (res.get(i).isTuesday()) {strDays=strDays+"Tue,";}
	  					if (res.get(i).isWednesday()) {strDays=strDays+"Wed,";}
	  					if (res.get(i).isThursday()) {strDays=strDays+"Thu,";}
	  					if (res.get(i).isFriday()) {strDays=strDays+"Fri,";}
	  					if (res.get(i).isSaturday()) {strDays=strDays+"Sat,";}
	  				} else {
	  					strDays="Date: "+res.get(i).getDaysandDates();
	  				}
	  				
	  				// Only the weekly form ends with a comma, so only it is trimmed.
	  				if (res.get(i).getVisitType().equals("W")) {
	  					strDays=strDays.substring(0, strDays.length()-1);
	  				}
	  				Cliniclist.add(res.get(i).getClinicHospitalName()+"\n"+strTimings+"\n"+strDays);
	  				sTimings[i]=strTimings;
	  				sDays[i]=strDays;
	  			}

	  			// Routing through a HashSet drops repeated labels and loses their order.
	  			ArrayList<String> Cliniclist1 = new ArrayList<String>(new HashSet<String>(Cliniclist));
					Clinicitems=new String[Cliniclist1.size()];
					for (int i=0;i<Cliniclist1.size();i++) {
						Clinicitems[i]=Cliniclist1.get(i);
					}

					tvClinic=(TextView)findViewById(R.id.tvClinic);
					tvClinic.setTextColor(Color.BLACK);
					
					// When only one distinct label exists, it is preselected in both forms. res.get(0)
					// supplies the ID because every entry in res carries that same label.
					if (Cliniclist1.size()==1) {
						tvClinic.setText(Clinicitems[0]);
						tvClinic.setSelected(true);
						intClinicID=res.get(0).getClinicID();
						((TextView)findViewById(R.id.tvClinicHospitalName)).setText(Clinicitems[0]);
						intClinicHospitalID=intClinicID;
					}
		    	
    			// Runs here because its listeners need tvClinic, res, sTimings and sDays, all of
    			// which are set just above.
    			FillClinicList();
    			
    			// Names are joined as first, middle and last with spaces and made distinct. For
    			// each distinct name the first matching Patientres entry is kept, with trimmed
    			// name and mobile. So two patients "A B C" with mobiles 111 and 222 appear once,
    			// as 111.
    			ArrayList<String> Patientlist=new ArrayList<String>();
    			for (int i=0;i<Patientres.size();i++) {
    				Patientlist.add(Patientres.get(i).getFName()+" "+Patientres.get(i).getMName()+" "+Patientres.get(i).getLName());
    			}
    			
    			ArrayList<String> Patientlist1 = new ArrayList<String>(new HashSet<String>(Patientlist));
    			
    			ArrayList<Patient> patients=new ArrayList<Patient>();
    	 
    			for (int j=0;j<Patientlist1.size();j++) {
    				for (int i=0;i<Patientres.size();i++) {
    					if ((Patientlist1.get(j).equals(Patientres.get(i).getFName()+" "+Patientres.get(i).getMName()+" "+Patientres.get(i).getLName()))) {
    						Patient patient=new Patient();
    						patient.setPatientID(Patientres.get(i).getPatientID());
    						patient.setName(Patientres.get(i).getFName().trim()+" "+Patientres.get(i).getMName().trim()+" "+Patientres.get(i).getLName().trim());
    						patient.setMobile(Patientres.get(i).getMobile().trim());
    						patients.add(patient);
    						break;
    					}
    				}
    			}
    			
    			actName=(AutoCompleteTextView)findViewById(R.id.actName);
    			PatientAdapter patientAdapter=new PatientAdapter(AddAppointment.this, R.layout.patient_auto, patients);
    			actName.setThreshold(1);
    			actName.setAdapter(patientAdapter);
    			// Looks up the picked suggestion's trimmed name and mobile in Patientres and
    			// stores the first match's ID. If nothing matches, intPatientID keeps its earlier
    			// value.
    			actName.setOnItemClickListener(new OnItemClickListener() {
    				public void onItemClick(AdapterView<?> parent, View view,int pos, long id) { 
    					for (int i=0;i<Patientres.size();i++) {
    						if ((Patientres.get(i).getFName().trim()+" "+Patientres.get(i).getMName().trim()+" "+Patientres.get(i).getLName().trim()).equals(((Patient)parent.getItemAtPosition(pos)).getName()) 
    								&& (Patientres.get(i).getMobile().trim()).equals(((Patient)parent.getItemAtPosition(pos)).getMobile())) {
    							intPatientID=Patientres.get(i).getPatientID();
    							break;
    						}
    					}
    				}
    			});
					
	  		} else {
	  			CommonFunctions.showAlert(AddAppointment.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
	  				@Override
	  				public void onClick(DialogInterface dialog, int which) {
		  				finish();
	  				}
	  			});			
	  		}
	    	// Dismissed on both branches, after the alert has been queued.
	    	pd.dismiss();
	    }
		};
    // The fields assigned below are set before onPostExecute runs, because onPostExecute is posted
    // to the main thread, which is still inside onCreate.
    GetPatientListProcessTask.execute();
    
		etFName=(EditText)findViewById(R.id.etFName);
		etMName=(EditText)findViewById(R.id.etMName);
		etLName=(EditText)findViewById(R.id.etLName);
		etAge=(EditText)findViewById(R.id.etAge);
		etMobile=(EditText)findViewById(R.id.etMobile);
		etAddress=(EditText)findViewById(R.id.etAddress);
		etVisitReason=(EditText)findViewById(R.id.etVisitReason);
		tvTime=(TextView)findViewById(R.id.tvTime);
		tvRTime=(TextView)findViewById(R.id.tvRTime);
		
		// Assigned here as well as in onPostExecute, so a repeat launch can fill in the name
		// before the lists arrive.
		actName=(AutoCompleteTextView)findViewById(R.id.actName);
		
		etRVisitReason=(EditText)findViewById(R.id.etRVisitReason);
    // A repeat launch locks the screen to the repeat tab and takes the patient's ID and name from
    // the intent extras.
    if (getIntent().getBooleanExtra("IsRepeat", false)) {
    	btnRepeatPatient.performClick();
    	btnNewPatient.setEnabled(false);
    	intPatientID=getIntent().getIntExtra("PatientID", 0);
    	actName.setText(getIntent().getExtras().getString("PatientName"));
    }
    
		country = (WheelView) findViewById(R.id.country);
		btnDone=(Button)findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (IsCountryPickerShown) {
					IsCountryPickerShown=false;
					((ImageView)findViewById(R.id.slideButton)).performClick();	
				}	
			}
		});

		// createDataBase must run before openDataBase. Any failure is only logged and leaves
		// countries as it was, and the helper is closed in every case.
		try {
			db=new DB(this);
			db.createDataBase();
			mydb=db.openDataBase();

			cursor=mydb.rawQuery("SELECT Country,[Country Code] FROM CountryCode order by Country ASC",null);
			// Sized columns by rows, so with the two selected columns this gives 2 x rowCount and
			// matches the [0]/[1] layout.
			countries = new String[cursor.getColumnCount()][cursor.getCount()];
			if (cursor != null && cursor.getCount()>0){
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
					countries[0][cursor.getPosition()]=cursor.getString(0);
					// The code column is read as an int and stored as text.
					countries[1][cursor.getPosition()]=String.valueOf(cursor.getInt(1));
					cursor.moveToNext();
				}
				cursor.close();
			}    
		} catch (Exception e){
			Logger.debugE(e.toString());  
		} finally {
			if(db!=null)
				db.close();
		}

		//Start Date Picker
		Calendar calendar = Calendar.getInstance();
		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);

		// A change to any of the three wheels recomputes the day list and rewrites both date
		// labels.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		int curMonth = calendar.get(Calendar.MONTH);
		// The third argument is the index highlighted in blue, here the current month.
		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
		month.setCurrentItem(curMonth);
		month.addChangingListener(listener);

		int curYear = calendar.get(Calendar.YEAR);
		// Holds 11 years starting at the current one, so index i stands for current year + i, as
		// updateDays assumes. Index 0 is highlighted.
		year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 10, 0));
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);

		// Runs before the day listener is attached so the day adapter exists. The day wheel is
		// then moved to today's index.
		updateDays(year, month, day);
		day.addChangingListener(listener);
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		//End Date Picker

		//Start Time Picker
		setCurrentTimeOnView();
		addListenerOnButton();
		//End Time Picker
	}

	/**
	 * Works out the length of the chosen month and rebuilds the day wheel. It clamps the selected
	 * day to that length and writes "d-Mon-yyyy" into both forms' date labels.
	 */
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 first, so a month shorter than today's day-of-month does not roll over.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The year wheel holds an offset, so index 2 means two years after the current one.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// For February in a leap year this is 29. A day wheel at index 30 (the 31st) gives curDay
		// = min(29, 31) = 29, which is written as "29-Feb-" plus the year.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The highlight index is always today's day of month, whichever month is shown.
		day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		tvDate.setText(curDay+"-"+shortmonths[month.getCurrentItem()]+"-"+String.valueOf(calendar.get(Calendar.YEAR)));
		tvDate.setSelected(true); //Set SELECT focus
		tvRDate.setText(curDay+"-"+shortmonths[month.getCurrentItem()]+"-"+String.valueOf(calendar.get(Calendar.YEAR)));
		tvRDate.setSelected(true); //Set SELECT focus
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Each call replaces pd, and the task that called it dismisses it in onPostExecute.
	 */
	public void createProgressBar(String strMsg) {
		pd=new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Called on the background thread. It posts a GetPatientList envelope carrying the DocID extra
	 * and parses the reply into Patientres. It returns "SUCCESS" or a message to show. A non-empty
	 * CommonFunctions.errMessage after the call is treated as a failed request, and an exception
	 * with blank text becomes the network-problem message.
	 */
	private String getPatientList() {
		String statusMsg="SUCCESS";
		try {
			if (CommonFunctions.isNetworkAvailable(this)) {

				String strSOAPenvelop="<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header>" +
					"<ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\">" +
	      	"<key>"+MedicoConfig.KEY+"</key>" +
	      	"<password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header><soap:Body>" +
					"<GetPatientList xmlns=\""+MedicoConfig.NAMESPACE+"\">" +
	      	"<DocID>"+getIntent().getExtras().getInt("DocID")+"</DocID>" +
						"</GetPatientList></soap:Body></soap:Envelope>";
				String strSOAPAction="" + MedicoConfig.NAMESPACE + "/GetPatientList";
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

				PatientInfoRequestParser parser=new PatientInfoRequestParser();
				try {
					if (CommonFunctions.errMessage.equals("")) {
						parser.parseXML(xml);
						Patientres=parser.getPatientInfoResponseObject();
						if (Patientres==null) {
							throw new ErrorResponseException(getString(R.string.serverProblem));
						}
					} else {
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
				} catch (ErrorResponseException e) {
					String errStatus=e.toString();
					if (errStatus.trim().equals("")) {
						errStatus=getString(R.string.networkProblem);
					}
					return errStatus;
				}
			} else {
				throw new ErrorResponseException(getString(R.string.networkProblem));	
			}
		} catch (ErrorResponseException e) {
			statusMsg=e.toString();
		} catch(IOException e) {
			Logger.debugE("IOEXCEPTION : "+e.toString());
			statusMsg=getString(R.string.networkProblem);
		}

		return statusMsg;
	}
	
	/**
	 * Same request pattern as getPatientList for GetClinicList, filling res. A null parse result
	 * throws with empty text, which the inner catch turns into the network-problem message. An
	 * empty list returns a message of its own, which makes onPostExecute alert and close the
	 * activity.
	 */
	private String getClinicList() {
		String statusMsg="SUCCESS";
		try {
			if (CommonFunctions.isNetworkAvailable(this)) {

				String strSOAPenvelop="<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header>" +
					"<ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\">" +
	      	"<key>"+MedicoConfig.KEY+"</key>" +
	      	"<password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header><soap:Body>" +
					"<GetClinicList xmlns=\""+MedicoConfig.NAMESPACE+"\">" +
	      	"<DocID>"+getIntent().getExtras().getInt("DocID")+"</DocID>" +
						"</GetClinicList></soap:Body></soap:Envelope>";
				String strSOAPAction="" + MedicoConfig.NAMESPACE + "/GetClinicList";
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

				ClinicInfoRequestParser parser=new ClinicInfoRequestParser();
				try {
					if (CommonFunctions.errMessage.equals("")) {
						parser.parseXML(xml);
						res=parser.getClinicInfoResponseObject();
						if (res==null) {
							throw new ErrorResponseException("");
						}
						if (res.size()==0) {
							return "Please add atleast one clinic first.";
						}
					} else {
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
				} catch (ErrorResponseException e) {
					String errStatus=e.toString();
					if (errStatus.trim().equals("")) {
						errStatus=getString(R.string.networkProblem);
					}
					return errStatus;
				}
			} else {
				throw new ErrorResponseException(getString(R.string.networkProblem));	
			}
		} catch (ErrorResponseException e) {
			statusMsg=e.toString();
		} catch(IOException e) {
			Logger.debugE("IOEXCEPTION : "+e.toString());
			statusMsg=getString(R.string.networkProblem);
		}

		return statusMsg;
	}
	
	/**
	 * Sets up the clinic chooser for each form. Choosing an item only changes the label text. Done
	 * then finds the ID by rebuilding each clinic's label from res, sTimings and sDays and taking
	 * the first equal one. If the label matches none, the stored ID is unchanged, and clinics with
	 * identical labels resolve to the first of them.
	 */
	private void FillClinicList() {
		//CLINIC
		tvClinic.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddAppointment.this);
				builder.setTitle("Select Clinic")
				.setCancelable(false)
				.setPositiveButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tvClinic.setTextColor(Color.BLACK);
						for (int i=0;i<res.size();i++) {
							if ((res.get(i).getClinicHospitalName()+"\n"+sTimings[i]+"\n"+sDays[i]).equals(tvClinic.getText().toString())) {
								intClinicID=res.get(i).getClinicID();
			  				break;
							}
						}
					}
				});
				builder.setSingleChoiceItems(Clinicitems, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tvClinic.setText(Clinicitems[which]);
						tvClinic.setSelected(true); //Set SELECT focus
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Mirror of the chooser above for the repeat form: it reads tvClinicHospitalName and
		// writes intClinicHospitalID.
		tvClinicHospitalName=(TextView)findViewById(R.id.tvClinicHospitalName);
		tvClinicHospitalName.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(AddAppointment.this);
				builder.setTitle("Select Clinic")
				.setCancelable(false)
				.setPositiveButton("Done", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						tvClinicHospitalName.setTextColor(Color.BLACK);
						for (int i=0;i<res.size();i++) {
							if ((res.get(i).getClinicHospitalName()+"\n"+sTimings[i]+"\n"+sDays[i]).equals(tvClinicHospitalName.getText().toString())) {
								intClinicHospitalID=res.get(i).getClinicID();
			  				break;
							}
						}
					}
				});
				builder.setSingleChoiceItems(Clinicitems, -1, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tvClinicHospitalName.setText(Clinicitems[which]);
					}
				});
				final AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Sends the appointment on a background task. A result equal to "SUCCESS" in any letter case
	 * shows a confirmation whose OK button closes the screen; any other result is shown and the
	 * form stays open.
	 */
	private void AddPatientAppointment() {
		AsyncTask<Void, Void, String> AddPatientAppointmentProcessTask=new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.addingappointment)); 
			}

	 		@Override
			protected String doInBackground(Void... params) {
	 			return PatientAppointment();
			}

			@Override
	  	protected void onPostExecute(String result) {
	  		if (!(result.toUpperCase()).equals("SUCCESS")) {
	  			CommonFunctions.showAlert(AddAppointment.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
	  				@Override
	  				public void onClick(DialogInterface dialog, int which) {
	  				}
	  			});			
	  		} else {
	  			CommonFunctions.showAlert(AddAppointment.this, "Info", getString(R.string.appointmentadded), R.drawable.ic_launcher, new DialogInterface.OnClickListener() {
	  				@Override
	  				public void onClick(DialogInterface dialog, int which) {
		  				finish();
	  				}
	  			});			
	  		}
	  		
	    	pd.dismiss();
	    }
		};
		AddPatientAppointmentProcessTask.execute();		
	}

	/**
	 * Builds the AddAppointment envelope from the active form and returns the status text of the
	 * first response entry. Network and parse failures come back as messages the same way as in
	 * getPatientList. The local res hides the clinic list field of the same name.
	 */
	private String PatientAppointment() {
		String statusMsg="SUCCESS";
		ArrayList<AppointmentsInfoResponse> res;
		try {
			if (CommonFunctions.isNetworkAvailable(this)) {

				String strSOAPenvelop="<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header>" +
					"<ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\">" +
	      	"<key>"+MedicoConfig.KEY+"</key>" +
	      	"<password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header><soap:Body>" +
					"<AddAppointment xmlns=\""+MedicoConfig.NAMESPACE+"\">" +
					"<DocID>"+getIntent().getExtras().getInt("DocID")+"</DocID>";

				// A new patient is sent with PatientID 0 and the new form's clinic, date and time.
				// The repeat form uses its own three, giving e.g. "5-Mar-yyyy 9:05 AM".
				if (IsNewPatient) {
					strSOAPenvelop+="<PatientID>0</PatientID>" +
							"<ClinicID>"+intClinicID+"</ClinicID>" +
							"<AppointmentDateTime>"+(tvDate.getText().toString()+" "+tvTime.getText().toString()).trim()+"</AppointmentDateTime>";
				} else {
	  			strSOAPenvelop+="<PatientID>"+intPatientID+"</PatientID>" +
	  					"<ClinicID>"+intClinicHospitalID+"</ClinicID>" +
	  					"<AppointmentDateTime>"+(tvRDate.getText().toString()+" "+tvRTime.getText().toString()).trim()+"</AppointmentDateTime>";
				}

				// user-entered text is escaped so it cannot break the SOAP markup
				if (IsNewPatient) {
					strSOAPenvelop+="<FName>"+TextUtils.htmlEncode(etFName.getText().toString())+"</FName>" +
							"<MName>"+TextUtils.htmlEncode(etMName.getText().toString())+"</MName>" +
							"<LName>"+TextUtils.htmlEncode(etLName.getText().toString())+"</LName>" +
							"<Gender>"+(IsMale==true?"M":"F")+"</Gender>" +
							"<Age>"+(etAge.getText().toString().trim().equals("")?"0":TextUtils.htmlEncode(etAge.getText().toString()))+"</Age>" +
							"<CountryCode>"+CountryCode+"</CountryCode>" +
							"<Mobile>"+TextUtils.htmlEncode(etMobile.getText().toString())+"</Mobile>" +
							"<Address>"+TextUtils.htmlEncode(etAddress.getText().toString())+"</Address>" +
							"<VisitReason>"+TextUtils.htmlEncode(etVisitReason.getText().toString())+"</VisitReason>";
				} else {
					// For a repeat patient the detail tags are still sent, left empty with Age 0,
					// and only the visit reason is filled.
					strSOAPenvelop+="<FName></FName>" +
							"<MName></MName>" +
							"<LName></LName>" +
							"<Gender></Gender>" +
							"<Age>0</Age>" +
							"<CountryCode></CountryCode>" +
							"<Mobile></Mobile>" +
							"<Address></Address>" +
							"<VisitReason>"+TextUtils.htmlEncode(etRVisitReason.getText().toString())+"</VisitReason>";
				}
				
				strSOAPenvelop+="<FromWhere>D</FromWhere></AddAppointment></soap:Body></soap:Envelope>";
				
				String strSOAPAction="" + MedicoConfig.NAMESPACE + "/AddAppointment";
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

				AppointmentsInfoRequestParser parser=new AppointmentsInfoRequestParser();
				try {
					if (CommonFunctions.errMessage.equals("")) {
						parser.parseXML(xml);
						res=parser.getAppointmentsInfoResponseObject();
						if (res==null) {
							throw new ErrorResponseException(getString(R.string.serverProblem));
						}
						// The server's status text is returned as is, so onPostExecute shows it to
						// the user whenever it is not "SUCCESS".
						return res.get(0).getStatus();
					} else {
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
				} catch (ErrorResponseException e) {
					String errStatus=e.toString();
					if (errStatus.trim().equals("")) {
						errStatus=getString(R.string.networkProblem);
					}
					return errStatus;
				}
			} else {
				throw new ErrorResponseException(getString(R.string.networkProblem));	
			}
		} catch (ErrorResponseException e) {
			statusMsg=e.toString();
		} catch(IOException e) {
			Logger.debugE("IOEXCEPTION : "+e.toString());
			statusMsg=getString(R.string.networkProblem);
		}

		return statusMsg;
	}

	/**
	 * The index argument picks which row of countries the wheel shows; with 0 that is the names.
	 * The wheel is then returned to intIndex and the label is written as "name (+code)". This
	 * needs countries to have a row at intIndex.
	 */
	private void updateCountries(WheelView country, String[][] countries, int index) {
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, countries[index]);
		adapter.setItemResource(R.layout.wheel_text_item);
		
		country.setViewAdapter(adapter);
		country.setCurrentItem(intIndex);
		
		tvCountryCode.setText(countries[0][intIndex].toString()+" (+"+countries[1][intIndex].toString()+")");
		CountryCode=countries[1][intIndex].toString();
	}
	
	/**
	 * Seeds hour and minute with the current time and writes it to both forms' time labels.
	 */
	public void setCurrentTimeOnView() {
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		tvTime.setText(updateTime(hour, minute));
		tvRTime.setText(updateTime(hour, minute));
	}
	
	/**
	 * Both time labels open the same managed dialog. showDialog creates it once through
	 * onCreateDialog and reuses it on later opens.
	 */
	public void addListenerOnButton() {
		tvTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
		tvRTime.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(TIME_DIALOG_ID);
			}
		});
	}

  /**
   * The false argument puts the picker in 12-hour mode. Any other id returns null.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
    case TIME_DIALOG_ID:
      dialog = new TimePickerDialog(this, timePickerListener, hour, minute,false);
    }
    return dialog;
  }

	/**
	 * A chosen time updates the shared hour and minute and both labels, whichever form opened the
	 * dialog.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener =new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,int selectedMinute) {
			hour = selectedHour;
			minute = selectedMinute;
			tvTime.setText(updateTime(hour, minute)); //updating textbox
			tvRTime.setText(updateTime(hour, minute)); //updating textbox
		}
	};

	/**
	 * Pads to two digits: 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	/**
	 * Highlights in blue the row whose index equals currentValue. getItem records the index being
	 * drawn so configureTextView can compare it. Because this compares indexes, the day wheel
	 * passes today - 1 and the year wheel passes 0.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		int currentItem;
		int currentValue;
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Adapter for string based wheel. Highlights the current value.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		/**
		 * currentValue is the month index to highlight, and currentItem is the row being drawn,
		 * set in getItem.
		 */
		int currentItem;
		int currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Converts a 24-hour time to 12-hour text: 0 gives 12 AM, 12 gives 12 PM and 13 gives 1 PM.
	 * Minutes are padded but hours are not, so (9, 5) gives "9:05 AM".
	 */
	private String updateTime(int hours, int mins) {
		String timeSet="";
		if (hours > 12) {
			hours -= 12;
			timeSet = "PM";
		} else if (hours == 0) {
			hours += 12;
			timeSet = "AM";
		} else if (hours == 12){
			timeSet = "PM";
		} else {
			timeSet = "AM";	
		}

		String minutes = "";
		if (mins < 10) {
			minutes = "0" + mins;
		} else {
			minutes = String.valueOf(mins);
		}

		return hours+":"+minutes+" "+timeSet;
	}

	/**
	 * Back closes the screen. false is returned for every key, including back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}	
		return false;
	}
}
