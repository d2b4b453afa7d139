/*
 * Lets a doctor enter a new patient or edit an existing one, and sends the form to a SOAP web
 * service. onCreate wires the form controls and loads the country table from the local SQLite
 * database into the two-row array ls, with names in row 0 and dialling codes in row 1. When the
 * intent is flagged for editing, onCreate also fills the form from a parcelled
 * PatientInfoResponse. The country wheel, the slide panel and the save step share CountryName,
 * CountryCode, intIndex and IsCountryPickerShown. Save checks the fields in order, then runs
 * AddNewPatient on a background task, whose returned string picks the alert that is shown.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.database.DB;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.PatientInfoResponse;
import ixrotec.app.medicotantra.xml.PatientInfoRequestParser;

import java.io.IOException;
import java.util.ArrayList;

public class AddPatient extends Activity{
	private Button btnSave,btnMale,btnFemale,btnBack,btnBloodGroup,btnDone;	
	private ProgressDialog pd;
	EditText etFName,etMName,etLName,etAddress,etEmail,etAge,etMobile,etCity,etState;
	/**
	 * Sent as Gender "M" or "F"; the male button starts selected to match this default.
	 */
	boolean IsMale=true;
	/**
	 * intPatientID stays 0 unless an edited patient supplies its ID; intBG -1 leaves no row
	 * checked in the blood group dialog.
	 */
	int intPatientID=0,intBG=-1;
	WheelView country;	
    /**
     * Indexed [column][row]; it stays empty until the country query in onCreate fills it.
     */
    String ls[][]=new String[0][0];
    /**
     * Records whether this screen opened the slide panel, so the taps on the country label, mobile
     * field and Done toggle it only in the matching direction.
     */
    boolean IsCountryPickerShown=false;
    private Cursor cursor;
    TextView tvCountryCode;
    private DB db;
    /**
     * Row of ls that the wheel starts on and that updateCountries reads, so the country table must
     * hold more than 101 rows for the first tap on the label to find a country.
     */
    int intIndex=101;
    private SQLiteDatabase mydb;
    /**
     * CountryCode "0" means no country is chosen yet, and save refuses while it parses to 0.
     */
    String CountryCode="0",CountryName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addpatient);
		btnMale=(Button)findViewById(R.id.btnMale);
		btnFemale=(Button)findViewById(R.id.btnFemale);
		btnSave=(Button)findViewById(R.id.btnSave);
		
		tvCountryCode = (TextView)findViewById(R.id.tvCountryCode);
		tvCountryCode.setOnClickListener(new OnClickListener()
        {
        public void onClick(View v)
        {	
        	// Shows the wheel, turns the label black and positions the wheel on the last chosen
        	// row before the adapter is set.
        	country.setVisibility(View.VISIBLE);
            tvCountryCode.setTextColor(Color.parseColor("#000000"));
            country.setCurrentItem(intIndex);
            country.addChangingListener(new OnWheelChangedListener()         		
        		{
        			public void onChanged(WheelView wheel, int oldValue, int newValue)
        			{		
        				// Each wheel move copies that row's name and code into the label and the
        				// fields that save reads; a row with code 91 shows as "Name (+91)".
        				tvCountryCode.setText( ls[0][newValue].toString()  +" (+" + ls[1][newValue].toString() + ")" ); 
        				CountryName = ls[0][newValue].toString();
        				CountryCode = ls[1][newValue].toString();
        				intIndex = newValue;
        			}
        		}
        	);         	       
	 	    // Passing index 0 fills the wheel with the names column, then resets the label and the
	 	    // fields to row intIndex.
	 	    updateCountries(country, ls, 0);	

			// On the first tap only, a simulated click on the slide button opens the panel, and
			// the keyboard is hidden so it does not cover the wheel.
			if (!IsCountryPickerShown)
			{
				ImageView iv = (ImageView) findViewById(R.id.slideButton);
				iv.performClick();
				IsCountryPickerShown=true;
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
			}	
        }
        });
		
		etMobile = (EditText)findViewById(R.id.etMobile); 
		etMobile.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
            {        	  
        		// Tapping the mobile field closes the panel, so the keyboard and the wheel are not
        		// both on screen.
        		if (IsCountryPickerShown)
    			{
        			IsCountryPickerShown=false;
        			ImageView iv = (ImageView) findViewById(R.id.slideButton);
        			iv.performClick();
    			}                
            }
        	});   	
		etMobile.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView exampleView, int actionId, KeyEvent event) {
				//Hide the keyboard onclick of "Done" softkey
				if (actionId == EditorInfo.IME_ACTION_DONE) {
		        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
				}
				// Returning false lets the default handling of the editor action still run after
				// the keyboard is hidden.
				return false;
			}
		});  
		
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		
		btnSave.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";			
				// The checks run in this order and only the first failing one shows its alert; an
				// empty email passes because of the length test.
				if(etFName.getText().toString().equals(""))
				{
					CommonFunctions.showAlert(AddPatient.this, "Alert", "Please enter first name", R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
							});
				}	
				else if(etLName.getText().toString().equals(""))
				{
					CommonFunctions.showAlert(AddPatient.this, "Alert", "Please enter last name", R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
							});
				}					
				else if(!etEmail.getText().toString().matches(emailPattern) && etEmail.getText().toString().length()>0)
				{
					CommonFunctions.showAlert(AddPatient.this, "Alert", "Invalid email address", R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
							});
				}	
				else if(Integer.parseInt(CountryCode) == 0)
				{
					CommonFunctions.showAlert(AddPatient.this, "Alert", "Please select country", R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
							});
				}
				else if(etMobile.getText().toString().equals(""))
				{
					CommonFunctions.showAlert(AddPatient.this, "Alert", "Please enter mobile number", R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
							});
				}
				else
				{
					// onPreExecute shows the progress dialog on the UI thread, doInBackground
					// makes the network call off it, and onPostExecute reports the outcome back on
					// the UI thread.
					AsyncTask<Void, Void, String> AddPatientProcessTask =new AsyncTask<Void,Void,String>(){        	
			   			@Override
			   			protected void onPreExecute()
			   			{
			   				super.onPreExecute();
			   				createProgressBar(getString(R.string.addingpatient));         			
			   			}
			   			@Override	 
			   			protected String doInBackground(Void... params) {
			   				return AddNewPatient();			   
			   			}
		
			   			@Override
			   			protected void onPostExecute(String result)
			   			{
			   				// A screen left while saving has no window left for the alert or the dialog.
			   				if (isFinishing())
			   				{
			   					return;
			   				}
			   				// AddNewPatient returns either "SUCCESS" or a message meant to be
			   				// shown to the user as it stands.
			   				if(!result.equals("SUCCESS"))
			   				{
			   					CommonFunctions.showAlert(AddPatient.this, "Alert", result, R.drawable.alert_dialog_icon,
										new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
										}
										});
			   				}
			   				else
			   				{
			   					String msg;
			   					// The same intent flag that put the form into edit mode picks the
			   					// success text, and pressing OK closes the screen.
			   					if (getIntent().getBooleanExtra("IsEditFromPatients", false))
			   					{
			   						msg = "Patient edited successfully";
			   					}
			   					else
			   					{
			   						msg = getString(R.string.addpatient_success);
			   					}
				   				CommonFunctions.showAlert(AddPatient.this, "Info", msg, R.drawable.alert_dialog_icon,
										new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
										});
			   				}	
			   				// The progress dialog created in onPreExecute is dismissed after the
			   				// alert has been shown.
			   				pd.dismiss();
			   			}
			   		};
			   		AddPatientProcessTask.execute();		
				}
			}
		});
		
		btnMale.setOnClickListener(new OnClickListener(){
            public void onClick(View view){
            	IsMale=true;
            	btnMale.setBackgroundResource(R.drawable.radiobtn_on);
            	btnFemale.setBackgroundResource(R.drawable.radiobtn);
            }
        });	
		
		btnFemale.setOnClickListener(new OnClickListener(){
            public void onClick(View view){
            	IsMale=false;
            	btnMale.setBackgroundResource(R.drawable.radiobtn);
            	btnFemale.setBackgroundResource(R.drawable.radiobtn_on);
            }
        });

		btnBloodGroup = (Button)findViewById(R.id.btnBloodGroup);	
		btnBloodGroup.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {						
				// intBG preselects the previous choice; the "Done" button has no action of its own
				// and only closes the dialog.
				final CharSequence[] bloodGroupItems = getResources().getStringArray(R.array.bloodgroup);		        
		        AlertDialog.Builder builder = new AlertDialog.Builder(AddPatient.this);
				builder.setTitle("Select BloodGroup").setCancelable(false)
				        .setPositiveButton("Done", new DialogInterface.OnClickListener(){
				            public void onClick(DialogInterface dialog, int id){			                
				            }
				        });
				// The button text holds the chosen group and is what the request sends, so an
				// untouched button sends its layout label.
				builder.setSingleChoiceItems(bloodGroupItems,intBG,new DialogInterface.OnClickListener(){    	        	
				        public void onClick(DialogInterface dialog, int which){
				        btnBloodGroup.setText(bloodGroupItems[which]);	
				        intBG=which;
				        }
				    });
				AlertDialog alert = builder.create();
				alert.show();
			}
        });
		
		etFName=(EditText)findViewById(R.id.etFName);		
		etMName=(EditText)findViewById(R.id.etMName);
		etLName=(EditText)findViewById(R.id.etLName);
		etEmail=(EditText)findViewById(R.id.etEmail);
		etAge=(EditText)findViewById(R.id.etAge);
		etMobile=(EditText)findViewById(R.id.etMobile);
		etAddress=(EditText)findViewById(R.id.etAddress);	
		etCity=(EditText)findViewById(R.id.etCity);
		etState=(EditText)findViewById(R.id.etState);
		// The wheel is looked up here, before any click on the country label can reach the code
		// that uses it.
		country=(WheelView)findViewById(R.id.country);
		
		btnDone=(Button)findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new OnClickListener(){
            public void onClick(View view){
            	// Done closes the panel only if this screen opened it, which keeps the toggle
            	// state in step with the panel.
            	if (IsCountryPickerShown)
				{
            		IsCountryPickerShown=false;
					ImageView iv = (ImageView) findViewById(R.id.slideButton);
					iv.performClick();
				}    
            }
        });
		           
		    try {	
		    	db = new DB(this);
				db.createDataBase();				
				mydb = db.openDataBase();
				// Countries are sorted by name, and ls is sized as column count by row count,
				// which is 2 by the number of countries.
				cursor = mydb.rawQuery("SELECT Country,[Country Code] FROM CountryCode order by Country ASC", null);
				ls= new String[cursor.getColumnCount()][cursor.getCount()];
			    if(cursor!=null && cursor.getCount()>0){					 
			    	cursor.moveToFirst();
			        while(!cursor.isAfterLast()){							            	
			        	ls[0][cursor.getPosition()]=cursor.getString(0);
			        	// The code column is read as an int and stored as text, so a stored 44
			        	// becomes "44" and parses back in the save check.
			        	ls[1][cursor.getPosition()]=String.valueOf(cursor.getInt(1));				            	
			            cursor.moveToNext();
			        }
			        cursor.close();                 
			    }					
		    } catch (Exception e) {				    	
		    	// A failed open or query is only logged, so ls keeps whatever size it had reached
		    	// and the screen stays up.
		    	Logger.debugE(e.toString());
		    }finally{
		    	// The database helper is closed whether or not the query succeeded.
		    	if (db != null) {
		    		db.close();	
                  }
		    }
	 	    
		    // Edit mode: the caller passes the patient as a parcelable under "PatientInfoObj"
		    // along with the flag.
		    if (getIntent().getBooleanExtra("IsEditFromPatients", false))
			{
		    	PatientInfoResponse piObj=(PatientInfoResponse)getIntent().getExtras().getParcelable("PatientInfoObj"); 
		    	
		    	etFName.setText(piObj.getFName());
		    	etMName.setText(piObj.getMName());
		    	etLName.setText(piObj.getLName());
		    	// Any gender other than "M" selects female.
		    	if (piObj.getGender().equals("M"))
		    	{
		    		IsMale=true;
		    		btnMale.setBackgroundResource(R.drawable.radiobtn_on);
		        	btnFemale.setBackgroundResource(R.drawable.radiobtn);
		    	}
		    	else
		    	{
		    		IsMale=false;
		    		btnMale.setBackgroundResource(R.drawable.radiobtn);
		        	btnFemale.setBackgroundResource(R.drawable.radiobtn_on);
		    	}
		    	etAge.setText(String.valueOf(piObj.getAge()));
		    	etEmail.setText(piObj.getEmail());
		    	etMobile.setText(piObj.getMobile());
		    	etAddress.setText(piObj.getAddress());
		    	etCity.setText(piObj.getCity());
		    	etState.setText(piObj.getState());
		    	btnBloodGroup.setText(piObj.getBloodGroup());	    	
		    	// An empty country shows "India" in the label while CountryName stays empty and
		    	// CountryCode is taken from the object.
		    	tvCountryCode.setText((piObj.getCountry().equals("")? "India": piObj.getCountry() + " (+"+ piObj.getCountryCode() +")"));
		    	CountryName=piObj.getCountry();
		    	CountryCode=String.valueOf(piObj.getCountryCode());
		    	TextView headerTextVw = (TextView)findViewById(R.id.tvHeader);
		    	headerTextVw.setText("Edit Patient");	
		    	btnSave.setText("Save");
		    	// A nonzero ID is what separates an edit request from an add request in the
		    	// PatientID element.
		    	intPatientID=piObj.getPatientID();
			}
	 	   
	 	    
	 	    
	}

	@Override
	protected void onResume() {
		super.onResume();		
	}
	
	 public void createProgressBar(String strMsg)
     {    	
     	// Each call builds a new dialog into pd, and it can be cancelled with back.
     	pd = new ProgressDialog(this);
     	pd.requestWindowFeature(Window.FEATURE_NO_TITLE);  
     	pd.setMessage(strMsg);
     	pd.setCancelable(true);      	
         pd.show();		
     }
	 
	/**
	 * Runs on the background thread and returns "SUCCESS" or a user-facing message, and never
	 * throws. With no network it returns the network-problem text. A non-empty
	 * CommonFunctions.errMessage after the call, or a parser result of null, gives the
	 * server-problem text. An IOException is logged and mapped to the network-problem text. The
	 * parsed list is checked only for null and is not otherwise used.
	 */
	private String AddNewPatient()
	{
		String strSOAPAction,strSOAPenvelop;
		try
    	{
		   	if (CommonFunctions.isNetworkAvailable(this))
		    {	       
		    	// user-entered values are XML-escaped before being placed in the SOAP body
		    	strSOAPenvelop =
		    	    "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+    				
		    	    "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"+    		         
		    	    "<soap:Header>"+ 
		    	    "<ServiceAuthHeader xmlns=\""+ MedicoConfig.NAMESPACE +"\">"+
		    	    "<key>"+ MedicoConfig.KEY +"</key>"+
		    	    "<password>"+ MedicoConfig.PASSWORD +"</password>"+
		    	    "</ServiceAuthHeader>"+
		    	    "</soap:Header>"+
		    	    "<soap:Body>"+
		    	    "<AddPatientFromDoctorApp xmlns=\""+ MedicoConfig.NAMESPACE +"\">"+
		    	    "<DocID>" + getIntent().getExtras().getInt("DocID") + "</DocID>"+
		    	    "<PatientID>" + intPatientID + "</PatientID>"+
		    	    "<CountryCode>" + TextUtils.htmlEncode(CountryCode) + "</CountryCode>"+
		    	    "<MobileNo>" + TextUtils.htmlEncode(etMobile.getText().toString()) + "</MobileNo>"+
		    	    "<FName>" + TextUtils.htmlEncode(etFName.getText().toString()) + "</FName>"+
		    	    "<MName>" + TextUtils.htmlEncode(etMName.getText().toString()) + "</MName>"+
		    	    "<LName>" + TextUtils.htmlEncode(etLName.getText().toString()) + "</LName>"+
		    	    "<Gender>" + String.valueOf((IsMale?"M":"F")) + "</Gender>"+
		    	    "<Age>" + ((etAge.getText().toString().trim().equals("")) ? "0" : TextUtils.htmlEncode(etAge.getText().toString())) + "</Age>"+
		    	    "<BloodGroup>" + TextUtils.htmlEncode(btnBloodGroup.getText().toString()) + "</BloodGroup>"+
		    	    "<Address>" + TextUtils.htmlEncode(etAddress.getText().toString()) + "</Address>"+
		    	    "<Email>" + TextUtils.htmlEncode(etEmail.getText().toString()) + "</Email>"+
		    	    "<Country>" + TextUtils.htmlEncode(CountryName) + "</Country>"+
		    	    "<State>" + TextUtils.htmlEncode(etState.getText().toString()) + "</State>"+
		    	    "<City>" + TextUtils.htmlEncode(etCity.getText().toString()) + "</City>"+
		    	    "</AddPatientFromDoctorApp>"+
		    	    "</soap:Body>"+
		    	    "</soap:Envelope>";
				
		    	// The SOAPAction header is the service namespace followed by the operation name,
		    	// matching the body element.
		    	strSOAPAction =    	
		    	MedicoConfig.NAMESPACE + "/AddPatientFromDoctorApp";
		    	
				String soapResponse=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,strSOAPAction,strSOAPenvelop);					    				    
				PatientInfoRequestParser parser =new PatientInfoRequestParser();
				try{
			   		// CallWebService reports failures through the shared errMessage field, not by
			   		// throwing, so it is checked before parsing.
			   		if (!CommonFunctions.errMessage.equals("")){
			   			throw new ErrorResponseException(getString(R.string.serverProblem));
			   		}			
			   		parser.parseXML(soapResponse);
			   		ArrayList<PatientInfoResponse> patientInfoList=parser.getPatientInfoResponseObject();
			   		if(patientInfoList==null)
			   		{
			   			throw new ErrorResponseException(getString(R.string.serverProblem));	
			   		}	
			   		
			   	}
			   	catch(ErrorResponseException exp){
			   		String strMsg=exp.toString();
			   			// An exception with blank text falls back to the network-problem message,
			   			// so the alert is never empty.
			   			if(strMsg.trim().equals("")){		   				
			   				strMsg= getString(R.string.networkProblem);		   				
			   			}		   		
			   		return strMsg;
			   	}
		    }
		    else{
		    	throw  new ErrorResponseException(getString(R.string.networkProblem));
		    }    		
    	}catch(ErrorResponseException exp){
    		return exp.toString();
        }
	    catch (IOException e)
		{
	    	Logger.debugE("IOEXCEPTION : " + e.toString());
	    	return getString(R.string.networkProblem);
		}
    	return "SUCCESS";
	}

    /**
     * Fills the wheel from column index of the country table, with 0 giving names, then moves it
     * to intIndex. The label, CountryName and CountryCode are then set from that row, which is how
     * a first tap preselects a country.
     */
    private void updateCountries(WheelView country, String[][] country2, int index) {
        ArrayWheelAdapter<String> adapter = 
            new ArrayWheelAdapter<String>(this, country2[index]);
        adapter.setItemResource(R.layout.wheel_text_item);
        country.setViewAdapter(adapter);
        country.setCurrentItem( intIndex );
        
        
        tvCountryCode.setText( country2[0][intIndex].toString()  +" (+" + country2[1][intIndex].toString() + ")" ); 
        CountryName=country2[0][intIndex].toString();
        CountryCode = country2[1][intIndex].toString();
    }
    
    /**
     * Back closes the screen directly, and the method returns false for every key, including back.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	} 
}
