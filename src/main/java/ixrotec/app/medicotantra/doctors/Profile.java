/*
 * Shows and edits a doctor's profile through a SOAP web service. On create, a background task
 * fetches the doctor record, then the specialization catalogue, then the qualification catalogue,
 * and stops at the first step that does not return "SUCCESS". After all three succeed, the form
 * fields are filled from the first doctor record, and the checked flags and chosen-ID lists are
 * seeded from the doctor's pipe-separated ID strings. Two multi-choice dialogs edit those lists
 * and rebuild strSpecID and strQualID, which the save request sends. Each service helper returns
 * either "SUCCESS" or a message that the caller shows in an alert.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.DocInfoResponse;
import ixrotec.app.medicotantra.objects.QualificationResponse;
import ixrotec.app.medicotantra.objects.SpecializationResponse;
import ixrotec.app.medicotantra.xml.AuthenticationRequestParser;
import ixrotec.app.medicotantra.xml.DocInfoRequestParser;
import ixrotec.app.medicotantra.xml.QualificationRequestParser;
import ixrotec.app.medicotantra.xml.SpecializationRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the DocID and IsFirstTime extras from its starting intent. IsFirstTime hides Back, sends a
 * successful save on to Main, and turns the back key into a quit prompt.
 */
public class Profile extends Activity {
	
	/**
	 * Shared by both tasks: createProgressBar replaces it before each task starts, and each
	 * onPostExecute dismisses whichever dialog was created last.
	 */
	private ProgressDialog pd;
	/**
	 * Kept in a field so that onDestroy can unregister the same instance that onCreate registered.
	 */
	BroadcastReceiver broadcastReceiver;
	
	Button btnBack,btnSave;
	
	EditText etFName,etMName,etLName,etEmail,etMobile,etAddress,etCity,etState,etLicense;
	
	
	/**
	 * Doctor records from GetDocBasicInfo. Only index 0 is read, and getDocInfoProcess rejects an
	 * empty list, so that index exists whenever the load succeeds.
	 */
	ArrayList<DocInfoResponse> Docres;
	
	/**
	 * Specialization catalogue from GetSpecializations; an empty list is accepted and gives
	 * zero-length dialog arrays.
	 */
	ArrayList<SpecializationResponse> Specres;
	/**
	 * Chosen specialization IDs and names, kept in step. The Done handler joins specid.get(i) with
	 * specname.get(i), so both lists must gain and lose entries together.
	 */
	ArrayList<String> specid = new ArrayList<String>();
	ArrayList<String> specname = new ArrayList<String>();
	/**
	 * Pipe-joined chosen IDs sent as Specializations on save; for example, checked IDs 3 and 7
	 * give "3|7", and nothing checked gives "".
	 */
	String strSpecID ="";
	/**
	 * Dialog labels and checked flags indexed like Specres. They stay null until the load
	 * succeeds, which keeps the dialog from opening earlier.
	 */
	CharSequence[] Specitems ;
	boolean[] isSpecItemChecked ;
	
	/**
	 * Qualification state mirrors the specialization fields above: catalogue, paired chosen ID and
	 * name lists, the pipe-joined IDs for save, and the dialog arrays.
	 */
	ArrayList<QualificationResponse> Qualres;
	ArrayList<String> qualid = new ArrayList<String>();
	ArrayList<String> qualname = new ArrayList<String>();
	String strQualID ="";
	CharSequence[] Qualitems ;
	boolean[] isQualItemChecked ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// Must run before setContentView; the platform rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.profile);
        
        IntentFilter intentFilter = new IntentFilter();
        // Any sender of the "CLOSE_ALL" action, including the quit prompt in onKeyDown, makes this
        // screen finish.
        intentFilter.addAction("CLOSE_ALL");
        broadcastReceiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				finish();
			}
		};
		
		// Registered for the activity's whole life and unregistered in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);
		
        //***** Getting Control Id from the Layout *****//			
		btnBack = (Button) findViewById(R.id.btnBack);		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		
				finish();
			}
		});
		
		//Hide back button if started for the first time
		if(getIntent().getBooleanExtra("IsFirstTime", false))
		{
			// INVISIBLE rather than GONE, so the button still takes its space and the header
			// layout does not shift.
			btnBack.setVisibility(View.INVISIBLE);
		}
		
		etFName = (EditText) findViewById(R.id.etFName);
		etMName = (EditText) findViewById(R.id.etMName);
		etLName = (EditText) findViewById(R.id.etLName);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etMobile = (EditText) findViewById(R.id.etMobile);
		// Shown but not editable. The value loaded from the server is still sent on save and must
		// be non-empty to pass validation.
		etMobile.setEnabled(false);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etCity = (EditText) findViewById(R.id.etCity);
		etState = (EditText) findViewById(R.id.etState);
		etLicense = (EditText) findViewById(R.id.etLicense);
		
		btnSave = (Button) findViewById(R.id.btnSave);		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				String emailPattern = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
					// Checks run in order and only the first failing field is reported. Middle
					// name, address and license are never checked, so they may be empty.
					if(etFName.getText().toString().trim().equals(""))
					{
						CommonFunctions.showAlert(Profile.this, "Alert", "Please enter first name", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
						});
					}
					else if(etLName.getText().toString().trim().equals(""))
					{
						CommonFunctions.showAlert(Profile.this, "Alert", "Please enter last name", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
						});
					}
					else if(!etEmail.getText().toString().trim().matches(emailPattern) && etEmail.getText().toString().trim().length()>0)
					{
						CommonFunctions.showAlert(Profile.this, "Alert", "Invalid email address", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
						});
					}
					else if(etMobile.getText().toString().trim().equals(""))
					{
						CommonFunctions.showAlert(Profile.this, "Alert", "Please enter mobile number", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
						});
					}
					else if(etCity.getText().toString().trim().equals(""))
					{
						CommonFunctions.showAlert(Profile.this, "Alert", "Please enter city", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
						});
					}
					else if(etState.getText().toString().trim().equals(""))
					{
						CommonFunctions.showAlert(Profile.this, "Alert", "Please enter state", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int whichButton) {
					        }
						});
					}					
					else
					{
						// The request is built and sent off the UI thread; the result string
						// decides between an alert and closing the screen.
						AsyncTask<Void, Void, String> SaveProfileProcessTask = new AsyncTask<Void, Void, String>(){
		       			 
					        @Override 
					        protected void onPreExecute() 
					        { 
					        	super.onPreExecute();
					        	// The progress dialog is cancelable, so back can dismiss it while
					        	// the request keeps running.
					        	createProgressBar(getString(R.string.savingprofile));
					        }
					 
					        @Override 
					        protected String doInBackground( Void... unused ) 
					        {
					        	// Reads the EditText values and the strSpecID and strQualID fields
					        	// from the background thread.
					        	return getSaveProfileProcess();
					        }
					 
					        @Override 
					        protected void onPostExecute( String sResponse )
					        {	
					        	// The dialog is dismissed before any alert so the alert is not
					        	// hidden behind it.
					        	pd.dismiss();
					        	// Any result other than the exact string "SUCCESS" is itself the
					        	// message to show.
					        	if(!sResponse.equals("SUCCESS"))
								{
					        		CommonFunctions.showAlert(Profile.this, "Alert", sResponse, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int whichButton) {			       
								        }
									});
								}
								else
								{
									// Stores the first name under the "First Name" preference only
									// after the server confirms the save.
									CommonFunctions.setPreference(Profile.this, "First Name", etFName.getText().toString());
									Toast.makeText(Profile.this, getString(R.string.saveprofilemsg), Toast.LENGTH_SHORT).show();
									
									//If first time attempted to login, go to main page
									if(getIntent().getBooleanExtra("IsFirstTime", false))
									{
										Intent intent = new Intent(Profile.this, Main.class);
										// Passes this intent's DocID on so that Main opens for the
										// same doctor.
										intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
										startActivity(intent);
									}
									
									// Reached on every successful save, so the first-time path
									// leaves Main on top and this screen closes.
									finish();
								}
					        } 
					     };
					    SaveProfileProcessTask.execute();
					}	
			}
		});
		
		final TextView tvSpec = (TextView) findViewById(R.id.tvSpec);
		tvSpec.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						 // The labels are copied from Specres each time the dialog opens. Nothing
						 // happens until all three loads have succeeded and sized Specitems.
						 if(Specitems!=null)
						 {
							 // Labels are taken from Specres in list order, so the dialog's
							 // "which" index is also an index into Specres.
							 for(int i=0;i<Specres.size();i++)
							 {
								Specitems[i] = Specres.get(i).getSpecName();
							 }
							 AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
							 builder.setTitle("Select Specializations")
							        .setCancelable(false)
							        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int id) {
							            	// Rebuilds both strings from the current chosen lists
							            	// each time Done is pressed, so earlier values never
							            	// accumulate.
							            	String SpecNames = "";
							            	strSpecID = "";
							            	if(specname.size()>0)
							            	{
							            		for(int i=0;i<specname.size();i++)
							                	{
							                		SpecNames +=  specname.get(i) + ",";
							                		strSpecID += specid.get(i) + "|";
							                	}       
							            		
							            		// The size check above guarantees each string ends
							            		// with one separator, so dropping the last character
							            		// is safe: ["A","B"] and ["3","7"] become "A,B" and
							            		// "3|7".
							            		SpecNames = SpecNames.substring(0, SpecNames.length()-1);
							            		strSpecID = strSpecID.substring(0, strSpecID.length()-1);
							            		TextView tvSpec = (TextView) findViewById(R.id.tvSpec);
							            		tvSpec.setText(SpecNames);
							            	}
							            	else
							            	{
							            		// Nothing chosen clears both the saved IDs and the
							            		// shown text.
							            		strSpecID = "";
							            		TextView tvSpec = (TextView) findViewById(R.id.tvSpec);
						                		tvSpec.setText("");
							            	}
							            	
							            }
							        });
							 
							        // isSpecItemChecked gives the initial ticks, so reopening the
							        // dialog shows the earlier picks, including those loaded from
							        // the server.
							        builder.setMultiChoiceItems(Specitems, isSpecItemChecked, new DialogInterface.OnMultiChoiceClickListener() {
								 		@Override
								 		public void onClick(DialogInterface dialog, int which, boolean isChecked)
								 		{								 													 			
								 			if(isChecked)
								 			{								 				
								 				// A newly ticked item is appended, so the joined
								 				// order follows the order of clicks rather than
								 				// catalogue order.
								 				specid.add(Specres.get(which).getSpecializationID()+"");								 				
								 				specname.add(Specres.get(which).getSpecName());
								 			}
								 			else 
								 			{							                    
							                    // List.remove(Object) removes the first equal
							                    // string, so an unticked item is found by value
							                    // rather than by position in the chosen lists.
							                    specid.remove(Specres.get(which).getSpecializationID()+"");	
							                    specname.remove(Specres.get(which).getSpecName());
								 			}
								 			// Updated on every click so the next dialog opening
								 			// starts from the same state as the chosen lists.
								 			isSpecItemChecked[which] = isChecked;
								 		}
							 		});
							        AlertDialog alert = builder.create();
								    alert.show();
						 }
					}
					
						
				});
		
		// Same flow as the specialization dialog, using the qualification catalogue, lists and
		// pipe-joined strQualID.
		final TextView tvQual = (TextView) findViewById(R.id.tvQailification);
		tvQual.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) 
					{
						 if(Qualitems!=null)
						 {
							 for(int i=0;i<Qualres.size();i++)
							 {
								// Labels follow Qualres order, so "which" in the listener below
								// indexes Qualres.
								Qualitems[i] = Qualres.get(i).getQualificationName();
							 }
							 AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
							 builder.setTitle("Select Qualifications")
							        .setCancelable(false)
							        .setPositiveButton("Done", new DialogInterface.OnClickListener() {
							            public void onClick(DialogInterface dialog, int id) {
							            	String QualNames = "";
							            	strQualID = "";
							            	if(qualname.size()>0)
							            	{
							            		for(int i=0;i<qualname.size();i++)
							                	{
							                		QualNames +=  qualname.get(i) + ",";
							                		strQualID += qualid.get(i) + "|";
							                	}
							            		
							            		// The size check guarantees a trailing "," and "|"
							            		// to strip.
							            		QualNames = QualNames.substring(0, QualNames.length()-1);
							            		strQualID = strQualID.substring(0, strQualID.length()-1);
							            		TextView tvQual = (TextView) findViewById(R.id.tvQailification);
							            		tvQual.setText(QualNames);
							            	}
							            	else
							            	{
							            		strQualID = "";
							            		TextView tvQual = (TextView) findViewById(R.id.tvQailification);
						                		tvQual.setText("");
							            	}
							            	
							            }
							        });
							 
							        builder.setMultiChoiceItems(Qualitems, isQualItemChecked, new DialogInterface.OnMultiChoiceClickListener() {
								 		@Override
								 		public void onClick(DialogInterface dialog, int which, boolean isChecked)
								 		{								 													 			
								 			if(isChecked)
								 			{								 				
								 				// The chosen ID and name are added and removed
								 				// together so qualid and qualname stay aligned by
								 				// index.
								 				qualid.add(Qualres.get(which).getQualificationID()+"");								 				
								 				qualname.add(Qualres.get(which).getQualificationName());
								 			}
								 			else 
								 			{							                    
							                    qualid.remove(Qualres.get(which).getQualificationID()+"");	
							                    qualname.remove(Qualres.get(which).getQualificationName());
								 			}
								 			// Keeps the ticks for the next opening of the dialog.
								 			isQualItemChecked[which] = isChecked;
								 		}
							 		});
							        AlertDialog alert = builder.create();
								    alert.show();
						 }
					}
					
						
				});
		
		//Load the doctor's profile and the specialization and qualification lists
		AsyncTask<Void, Void, String> LoadDataProcessTask = new AsyncTask<Void, Void, String>(){
   			 
	        @Override 
	        protected void onPreExecute() 
	        { 
	        	super.onPreExecute();
	        	createProgressBar(getString(R.string.collectingdata));
	        }
	        
	        @Override 
	        protected String doInBackground( Void... unused ) 
	        { 
	        	// Order matters: each later request runs only if the earlier one returned
	        	// "SUCCESS", and the first failure message is returned unchanged.
	        	String res = getDocInfoProcess();
	            if(res.equals("SUCCESS"))
	            {
	            	res = getSpecListProcess();
	            	if(res.equals("SUCCESS"))
		            {
	            		res = getQualificationListProcess();
		            }
	            }
		        return res;
	        }
	 
	        @Override 
	        protected void onPostExecute( String sResponse )
	        {
	        	// Dismissed on both outcomes; this is the dialog created in this task's
	        	// onPreExecute.
	        	pd.dismiss();
	        	if(!sResponse.equals("SUCCESS"))
				{
	        		CommonFunctions.showAlert(Profile.this, "Alert", sResponse, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int whichButton) {			       
				        }
					});
				}
				else
				{	
					// Creating these arrays makes Specitems and Qualitems non-null, which is what
					// enables the two selection dialogs.
					Specitems = new CharSequence[Specres.size()];
					isSpecItemChecked = new boolean[Specres.size()];
					
					Qualitems = new CharSequence[Qualres.size()];
					isQualItemChecked = new boolean[Qualres.size()];
										
					// Only the first doctor record is used.
					etFName.setText(Docres.get(0).getFName());
					etMName.setText(Docres.get(0).getMName());
					etLName.setText(Docres.get(0).getLName());
					etEmail.setText(Docres.get(0).getEmail());
					etMobile.setText(Docres.get(0).getMobile());
					etAddress.setText(Docres.get(0).getResAddress1());
					etCity.setText(Docres.get(0).getCity());
					etState.setText(Docres.get(0).getState());
					etLicense.setText(Docres.get(0).getLicenseNumber());
					
					String SNames = "";
					// The stored IDs are split on a regex-escaped pipe because a bare "|" means
					// alternation. For example, "3|7" gives ["3","7"], and each is compared with
					// every catalogue ID. A match sets its flag and appends its name and ID to the
					// shown text, strSpecID and the chosen lists.
					if(!Docres.get(0).getSpecIDs().equals(""))
	                {
	                	for(int i=0;i<Docres.get(0).getSpecIDs().trim().split("\\|").length;i++)
		                {
	                		for(int j=0;j<Specres.size();j++)
	                		{
	                			if(Specres.get(j).getSpecializationID()==Integer.parseInt(Docres.get(0).getSpecIDs().split("\\|")[i]))
	                			{                				
	                				isSpecItemChecked[j]=true;
	                				SNames +=  Specres.get(j).getSpecName() + ",";
	                				strSpecID += Specres.get(j).getSpecializationID() + "|";
	                				specid.add(Specres.get(j).getSpecializationID()+"");								 				
	                				specname.add(Specres.get(j).getSpecName());
	                			}
	                		}
	                	}
	                }  
	                // A non-empty name list means at least one match, so both strings end with a
	                // separator that is removed here.
	                if(!SNames.equals(""))
	                {
	                	SNames = SNames.substring(0, SNames.length()-1);
	                	strSpecID = strSpecID.substring(0, strSpecID.length()-1);
	                }
					// An ID with no catalogue match is left out, so the text shows only matched
					// names.
					TextView tvSpec = (TextView) findViewById(R.id.tvSpec);
					tvSpec.setText(SNames);
					
					String QNames = "";
					// Same matching as for specializations, using the doctor's qualification IDs
					// against Qualres.
					if(!Docres.get(0).getQualIDs().equals(""))
	                {
	                	for(int i=0;i<Docres.get(0).getQualIDs().trim().split("\\|").length;i++)
		                {
	                		for(int j=0;j<Qualres.size();j++)
	                		{
	                			if(Qualres.get(j).getQualificationID()==Integer.parseInt(Docres.get(0).getQualIDs().split("\\|")[i]))
	                			{                				
	                				isQualItemChecked[j]=true;
	                				QNames +=  Qualres.get(j).getQualificationName() + ",";
	                				strQualID += Qualres.get(j).getQualificationID() + "|";
	                				qualid.add(Qualres.get(j).getQualificationID()+"");								 				
	                				qualname.add(Qualres.get(j).getQualificationName());
	                			}
	                		}
	                	}
	                }
	                // Strips the trailing "," and "|" only when at least one qualification
	                // matched.
	                if(!QNames.equals(""))
	                {
	                	QNames = QNames.substring(0, QNames.length()-1);
	                	strQualID = strQualID.substring(0, strQualID.length()-1);
	                }
					TextView tvQual = (TextView) findViewById(R.id.tvQailification);
					tvQual.setText(QNames);
				}
	        } 
	     };
	     LoadDataProcessTask.execute();
		
	}
	
	@Override
	protected void onDestroy() {
		// A failed unregister is only logged so that super.onDestroy still runs.
		try
		{
			unregisterReceiver(broadcastReceiver);
		}
		catch(Exception ce)
		{
			Logger.debugE("UnRegister Receiver Error", "> " + ce.getMessage());
		}	
		super.onDestroy();
	}
		
	/**
	 * Each call creates a new dialog and overwrites pd, so only the latest dialog is reachable for
	 * dismissal.
	 */
	public void createProgressBar(String strMsg)
	{
		pd = new ProgressDialog(Profile.this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		pd.setMessage(strMsg);
		pd.setCancelable(true);	
		pd.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Sends the form as a SaveDocBasicInfo request with DocID, the escaped text fields, empty
	 * Country and ResContactNo, and the pipe-joined spec and qualification IDs. Free-text input
	 * goes through TextUtils.htmlEncode so characters such as "<" and "&" cannot break the XML.
	 * Returns "SUCCESS" or a message for the caller's alert.
	 */
	private String getSaveProfileProcess()
	{
		try
		{
			//check for internet connection
			if(!CommonFunctions.isNetworkAvailable(this))
			{
				// Without a network the request is not built, and the outer catch returns this
				// message.
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
			//create envelop string, user input is XML-escaped
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
							"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
							"<soap:Header>"+
							"<ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">"+
							"<key>" + MedicoConfig.KEY + "</key>"+
							"<password>" + MedicoConfig.PASSWORD + "</password>"+
							"</ServiceAuthHeader>"+
							"</soap:Header>" +
							"<soap:Body>"+
					        "<SaveDocBasicInfo xmlns=\"" + MedicoConfig.NAMESPACE + "\">" +
					        "<DocID>" + getIntent().getExtras().getInt("DocID") + "</DocID>" +
					        "<Mobile>" + TextUtils.htmlEncode(etMobile.getText().toString()) + "</Mobile>" +
					        "<Email>" + TextUtils.htmlEncode(etEmail.getText().toString()) + "</Email>" +
					        "<FName>" + TextUtils.htmlEncode(etFName.getText().toString()) + "</FName>" +
					        "<MName>" + TextUtils.htmlEncode(etMName.getText().toString()) + "</MName>" +
					        "<LName>" + TextUtils.htmlEncode(etLName.getText().toString()) + "</LName>" +
					        "<LicenseNumber>" + TextUtils.htmlEncode(etLicense.getText().toString()) + "</LicenseNumber>" +
					        "<ResAddress1>" + TextUtils.htmlEncode(etAddress.getText().toString()) + "</ResAddress1>" +
					        "<Country></Country>" +
					        "<State>" + TextUtils.htmlEncode(etState.getText().toString()) + "</State>" +
					        "<City>" + TextUtils.htmlEncode(etCity.getText().toString()) + "</City>" +
					        "<ResContactNo></ResContactNo>" +
					        "<Specializations>" + strSpecID + "</Specializations>" +
					        "<Qualifications>" + strQualID + "</Qualifications>"+
					        "</SaveDocBasicInfo>" +
							"</soap:Body>"+
							"</soap:Envelope>";
			//set soap Action
			String strSOAPAction =  MedicoConfig.NAMESPACE + "/SaveDocBasicInfo";			
			
			//call the webservice
			String strRequestObtained = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction ,strSOAPenvelop);
			//parse the XML response
			AuthenticationRequestParser parser = new AuthenticationRequestParser();
			//check for error message
			try 
			{
				// A non-empty CommonFunctions.errMessage after the call is treated as a server
				// failure, and the response is not parsed.
				if(!CommonFunctions.errMessage.equals(""))
				{
					throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				else
				{
					// Success means at least one parsed entry whose status equals "success" in any
					// letter case; any other status text is returned as the error.
					parser.parseXML(strRequestObtained);
					ArrayList<DocInfoResponse> res = parser.getAuthenticationResponseObject();
					if(res.size()==0)
					{
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
					if(!res.get(0).getStatus().toLowerCase(Locale.getDefault()).equals("success"))
					{
						throw new ErrorResponseException(res.get(0).getStatus());
					}
				}
			} 
			catch (ErrorResponseException e) 
			{
				// A blank error text is replaced by the network message so the alert never appears
				// empty.
				String err=e.toString();
				if(err.trim().equals("")){
					err=getString(R.string.networkProblem);
				}
				return err;
			}
		}
		catch(ErrorResponseException e)
		{
			// Catches only the no-network case thrown before the request.
			return e.toString();
		}
		catch (IOException e) 
		{	
			// An IOException from the call or from parsing is logged and reported as a network
			// problem.
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		// Reached only when every check above passed.
		return "SUCCESS";
	}
	
	/**
	 * Runs on the background thread and assigns Docres, which onPostExecute later reads on the UI
	 * thread. Returns "SUCCESS" or a message.
	 */
	private String getDocInfoProcess()
	{
		try
		{
			//check for internet connection
			if(!CommonFunctions.isNetworkAvailable(this))
			{
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
			//create envelop string
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
							"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
							"<soap:Header>"+
							"<ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">"+
							"<key>" + MedicoConfig.KEY + "</key>"+
							"<password>" + MedicoConfig.PASSWORD + "</password>"+
							"</ServiceAuthHeader>"+
							"</soap:Header>" +
							"<soap:Body>"+
					        "<GetDocBasicInfo xmlns=\"" + MedicoConfig.NAMESPACE + "\">" +
					        "<DocID>" + getIntent().getExtras().getInt("DocID") + "</DocID>" +
					        "</GetDocBasicInfo>" +
							"</soap:Body>"+
							"</soap:Envelope>";
			//set soap Action
			String strSOAPAction =  MedicoConfig.NAMESPACE + "/GetDocBasicInfo";			
			
			//call the webservice
			String strRequestObtained = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction ,strSOAPenvelop);
			//parse the XML response
			DocInfoRequestParser parser = new DocInfoRequestParser();
			//check for error message
			try 
			{
				if(!CommonFunctions.errMessage.equals(""))
				{
					throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				else
				{
					parser.parseXML(strRequestObtained);
			    	Docres = parser.getDocInfoResponseObject();
			    	// Both null and empty are rejected here, because the UI always reads index 0.
			    	if(Docres==null || Docres.size()==0)
			        {
			        	throw new ErrorResponseException(getString(R.string.serverProblem));
			        }
				}
			} 
			catch (ErrorResponseException e) 
			{
				String err=e.toString();
				if(err.trim().equals("")){
					err=getString(R.string.networkProblem);
				}
				return err;
			}
		}
		catch(ErrorResponseException e)
		{
			return e.toString();
		}
		catch (IOException e) 
		{	
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}
	
	/**
	 * Fetches the full specialization catalogue into Specres; the request body has no parameters.
	 */
	private String getSpecListProcess()
	{
		try
		{
			//check for internet connection
			if(!CommonFunctions.isNetworkAvailable(this))
			{
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
			//create envelop string
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
							"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
							"<soap:Header>"+
							"<ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">"+
							"<key>" + MedicoConfig.KEY + "</key>"+
							"<password>" + MedicoConfig.PASSWORD + "</password>"+
							"</ServiceAuthHeader>"+
							"</soap:Header>" +
							"<soap:Body>"+
					        "<GetSpecializations xmlns=\"" + MedicoConfig.NAMESPACE + "\"/>" +
							"</soap:Body>"+
							"</soap:Envelope>";
			//set soap Action
			String strSOAPAction =  MedicoConfig.NAMESPACE + "/GetSpecializations";			
			
			//call the webservice
			String strRequestObtained = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction ,strSOAPenvelop);
			//parse the XML response
			SpecializationRequestParser parser = new SpecializationRequestParser();
			//check for error message
			try 
			{
				if(!CommonFunctions.errMessage.equals(""))
				{
					throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				else
				{
					parser.parseXML(strRequestObtained);
			    	Specres = parser.getSpecializationResponseObject();
			    	// Only null is rejected; an empty catalogue counts as success and gives a
			    	// dialog with no items.
			    	if(Specres==null)
			        {
			        	throw new ErrorResponseException(getString(R.string.serverProblem));
			        }
				}
			} 
			catch (ErrorResponseException e) 
			{
				String err=e.toString();
				if(err.trim().equals("")){
					err=getString(R.string.networkProblem);
				}
				return err;
			}
		}
		catch(ErrorResponseException e)
		{
			return e.toString();
		}
		catch (IOException e) 
		{	
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}
	
	/**
	 * Fetches the qualification catalogue into Qualres, with the same error handling as the
	 * specialization request.
	 */
	private String getQualificationListProcess()
	{
		try
		{
			//check for internet connection
			if(!CommonFunctions.isNetworkAvailable(this))
			{
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
			//create envelop string
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
							"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
							"<soap:Header>"+
							"<ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">"+
							"<key>" + MedicoConfig.KEY + "</key>"+
							"<password>" + MedicoConfig.PASSWORD + "</password>"+
							"</ServiceAuthHeader>"+
							"</soap:Header>" +
							"<soap:Body>"+
					        "<GetQualifications xmlns=\"" + MedicoConfig.NAMESPACE + "\"/>" +
							"</soap:Body>"+
							"</soap:Envelope>";
			//set soap Action
			String strSOAPAction =  MedicoConfig.NAMESPACE + "/GetQualifications";			
			
			//call the webservice
			String strRequestObtained = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction ,strSOAPenvelop);
			//parse the XML response
			QualificationRequestParser parser = new QualificationRequestParser();
			//check for error message
			try 
			{
				if(!CommonFunctions.errMessage.equals(""))
				{
					throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				else
				{
					parser.parseXML(strRequestObtained);
					Qualres = parser.getQualificationResponseObject();
			    	// As with specializations, an empty list is accepted and only null fails.
			    	if(Qualres==null)
			        {
			        	throw new ErrorResponseException(getString(R.string.serverProblem));
			        }
				}
			} 
			catch (ErrorResponseException e) 
			{
				String err=e.toString();
				if(err.trim().equals("")){
					err=getString(R.string.networkProblem);
				}
				return err;
			}
		}
		catch(ErrorResponseException e)
		{
			return e.toString();
		}
		catch (IOException e) 
		{	
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}
	
	/**
	 * Handles only the back key; false is returned in every case, including after back was
	 * handled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			if(getIntent().getBooleanExtra("IsFirstTime", false))
			{
				new AlertDialog.Builder(this)
	            .setMessage(getString(R.string.quitprompt))
	            .setIcon(R.drawable.alert_dialog_icon)
	            .setTitle(getString(R.string.quit))
	            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	// Every screen registered for "CLOSE_ALL", this one included, finishes,
	                	// which closes the app's screens that listen for it.
	                	Intent intent = new Intent("CLOSE_ALL");
	                    sendBroadcast(intent);				                    
	                }

	            })
	            .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                }
	            })
	            .show();
			}
			else
			{
				// Outside the first-time flow, back just closes this screen.
				finish();
			}
		}
		return false;
	}
}
