/*
 * Shows a doctor's clinic schedules as a sectioned list and lets the user edit, delete or check in
 * and out of each one. Each onResume runs a background task that fetches the schedules through a
 * SOAP call and stores the parsed rows in res. FillClinicServiceList then turns res into section
 * headers and entries in items, which ClinicEntryAdapter draws. Tapping an entry opens a popup to
 * edit it (through AddClinic) or delete it. The in/out switch opens a second popup that sends the
 * new state and reloads the list by calling onResume. The three web-call methods follow one
 * pattern: check the network, build the envelope, call the service, parse, and return "SUCCESS" or
 * a message for an alert.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.ClinicServiceInfoResponse;
import ixrotec.app.medicotantra.xml.ClinicServiceInfoRequestParser;
import ixrotec.app.medicotantra.xml.DeleteClinicServiceMappingsRequestParser;

import java.io.IOException;
import java.util.ArrayList;

public class Clinics extends ListActivity   {
	
	/**
	 * Replaced by a new adapter on every successful fill; the delete handler removes rows through
	 * it, so it is only used after a fill has set it.
	 */
	ClinicEntryAdapter adapter;
	private ListView lvClinicList;	
	private DisplayMetrics metrics;
	
	/**
	 * Backing list shared with the adapter and read by onListItemClick by position; cleared and
	 * rebuilt only when the response holds at least one row.
	 */
	ArrayList<ClinicItem> items = new ArrayList<ClinicItem>();
	
	/**
	 * Holds whichever popup was opened last; both popup methods overwrite it, and their listeners
	 * dismiss through this field, so they act on the latest popup.
	 */
	private PopupWindow pwindo;
	
	/**
	 * Kept across popups for the life of the activity: the checkbox in the in/out popup starts
	 * from this value and toggles it, and SetDoctorInOut sends it as the push flag.
	 */
	boolean isSendPush = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        // requestWindowFeature must run before setContentView, or Android rejects the feature
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mainclinics);
        lvClinicList = getListView();        
        
        metrics = new DisplayMetrics();
        // Filled with the display size and later handed to the ClinicEntryAdapter constructor.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        btnBack = (Button)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				finish();
			}
        });
        
        btnAdd = (Button)findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {		
				Intent i = new Intent(Clinics.this, AddClinic.class);
				// Requires the starting intent to carry extras; getInt returns 0 when the DocID
				// key is absent.
				i.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
				startActivity(i);
			}
        });    
    }
    
    /**
     * Reloads the list each time the activity resumes, so returning from AddClinic after an add or
     * edit shows fresh data; the in/out popup also calls this directly to refresh.
     */
    @Override
    protected void onResume() {
		super.onResume();
    	// ClinicServiceList
    	AsyncTask<Void, Void, String> ClinicServiceListProcessTask = new AsyncTask<Void, Void, String>() {
		  @Override
		  protected void onPreExecute() {
			  super.onPreExecute();			  
			  //Show the dialog
			  createProgressBar(getString(R.string.collectingdata));		
		  }

		  @Override
		  protected String doInBackground(Void... arg0) {
			  //start the method call
			  return getClinicServiceList();
		  }

		  @Override
		  protected void onPostExecute(String result) {								
			  // result is either the literal "SUCCESS" or a message from getClinicServiceList; on
			  // failure only an alert is shown and the previous list stays on screen.
			  if (!result.equals("SUCCESS")) {
				CommonFunctions.showAlert(Clinics.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
	  	            public void onClick(DialogInterface arg0, int arg1) {	  	            	
	  	            }
			  	  });				
			  } else {				
				FillClinicServiceList();
			  } 
			  //Close the dialog
			  pd.dismiss();
		  }
		 };
		
     // Execute the task
     ClinicServiceListProcessTask.execute();	
    }
    /**
     * Written on the background thread by getClinicServiceList and read on the UI thread by
     * FillClinicServiceList, which onPostExecute calls only after the fetch returned "SUCCESS".
     */
    ArrayList<ClinicServiceInfoResponse> res;
    private ProgressDialog pd;
    /**
     * Each call makes a new dialog and overwrites pd, so a later dismiss closes the most recent
     * one; cancelable lets the user close it with the back key.
     */
    public void createProgressBar(String strMsg) {
        pd = new ProgressDialog(this);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pd.setMessage(strMsg);
        pd.setCancelable(true);
        pd.show();
    }
    /**
     * Runs on the background thread and never throws the checked exceptions it handles: it returns
     * "SUCCESS" after a non-null parse, otherwise a user-facing message. A missing network or an
     * outer ErrorResponseException yields the exception's toString text; an IOException yields the
     * network-problem string.
     */
    private String getClinicServiceList(){
    	try {
    		if (!CommonFunctions.isNetworkAvailable(Clinics.this)) {
    			throw new ErrorResponseException(getString(R.string.networkProblem));
    		} 
    		// build the request body
    		String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
    				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + "<soap:Header>"
    				+ "<ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + "<key>"
    				+ MedicoConfig.KEY + "</key>" + "<password>" + MedicoConfig.PASSWORD + "</password>"
    				+ "</ServiceAuthHeader>" + "</soap:Header>" + "<soap:Body>"
    				+ "<GetClinicList xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + "<DocID>"
    				+ getIntent().getExtras().getInt("DocID") + "</DocID>" + "</GetClinicList>"
    				+ "</soap:Body>" + "</soap:Envelope>";
    		// The SOAPAction is the namespace plus "/GetClinicList", matching the operation
    		// element placed in the body above.
    		String strSOAPAction = MedicoConfig.NAMESPACE + "/GetClinicList";
    		// call the web services
    		String rspObject = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
    
    		
    		// parse the string response
    		ClinicServiceInfoRequestParser rObjParser = new ClinicServiceInfoRequestParser();
    		try {
    			// CommonFunctions.errMessage is static state read after CallWebService; any
    			// non-empty value is reported as the server-problem message before the response is
    			// parsed.
    			if (!CommonFunctions.errMessage.equals("")) {
    				throw new ErrorResponseException(getString(R.string.serverProblem));
    			}
    			rObjParser.parseXML(rspObject);
   
        				
    			res = rObjParser.getClinicServiceInfoResponseObject();
    			// A null result is raised with blank text, which the catch below replaces with the
    			// network-problem string.
    			if (res == null) {
    				throw new ErrorResponseException("");
    			}
    			
    		} catch (ErrorResponseException e) {    			
    			// The inner catch handles errors raised during parsing; when the exception text is
    			// blank after trimming, the network-problem string is returned instead.
    			String errTxt = e.toString();
    			if (errTxt.trim().equals("")) {
    				errTxt = getString(R.string.networkProblem);
    			}
    			return errTxt;
    		}
    	}
    	catch (ErrorResponseException e) {
    		return e.toString();

    	} catch (IOException e) {
    		// An IOException from the call is logged and shown to the user as the generic
    		// network-problem text.
    		Logger.debugE("IOEXCEPTION : " + e.toString());
    		return getString(R.string.networkProblem);
    	} 
    	return "SUCCESS";
    }
    
    /**
     * Scans res twice, first for owner rows (isIsOwner) under the personal header, then for
     * service rows (isIsService) under the service header. A row with both flags appears in both
     * sections and one with neither appears in none. When res is empty nothing is touched, so the
     * old list remains, and any exception is only logged.
     */
    public void FillClinicServiceList() {    	
    	try {    		

    		if (res.size() > 0) {
    			items.clear();
    			// The header goes in first so that list positions line up with items, which
    			// onListItemClick and the delete handler use as indexes.
    			items.add(new ClinicSectionItem(getString(R.string.personalclinics)));    			
    			
    			    			
    			for (int i=0;i<res.size();i++) {
    				// days depends on the visit type: "D" gives "Everyday", "W" gives a comma list
    				// of the set weekdays, and any other value gives "Date: " followed by
    				// getDaysandDates.
    				String days="", timings;
    				if (res.get(i).isIsOwner()){
    					timings = "From: " + res.get(i).getFromTime() + " - To: " + res.get(i).getToTime();
    					if(res.get(i).getVisitType().equals("D")) {
    						days = "Everyday";
    					}else if(res.get(i).getVisitType().equals("W")) {
    						// Weekdays are appended in Sunday-to-Saturday order with a trailing
    						// comma each; for example, Monday and Thursday set build "Mon,Thu,".
    						if(res.get(i).isSunday()) {
    							days += "Sun,";
    						}
    						if(res.get(i).isMonday()) {
    							days += "Mon,";
    						}
    						if(res.get(i).isTuesday()) {
    							days += "Tue,";
    						}
    						if(res.get(i).isWednesday()) {
    							days += "Wed,";
    						}
    						if(res.get(i).isThursday()) {
    							days += "Thu,";
    						}
    						if(res.get(i).isFriday()) {
    							days += "Fri,";
    						}
    						if(res.get(i).isSaturday()) {
    							days += "Sat,";
    						}
    					} else {
    						days = "Date: " + res.get(i).getDaysandDates();
    					}
    					if(res.get(i).getVisitType().equals("W")){
    						// Only the weekly text ends in a comma, so only it loses its last
    						// character: "Mon,Thu," becomes "Mon,Thu".
    						days = days.substring(0, days.length()-1);
    					}
    					// Personal entries carry IsPersonal true; the address is joined as
    					// Address1, City and State with commas, for example "12 Main St,Pune,MH".
    					items.add(new ClinicEntryItem(res.get(i).getScheduleID(), res.get(i).getClinicID(), res.get(i).getClinicHospitalName(),
    							res.get(i).getAddress1() + "," 
    							+ res.get(i).getCity()+ "," 
    							+ res.get(i).getState(),
    							timings,
    							days, true, res.get(i).isIsInClinic()));
    				}
    			}
    			
    			// Both headers are added whenever res is non-empty, even if one of the sections
    			// ends up with no entries.
    			items.add(new ClinicSectionItem(getString(R.string.serviceclinics)));
    			 
    			for (int i=0;i<res.size();i++) {
    				String days="", timings;
    				// Same formatting as the personal loop, repeated for rows flagged as service
    				// clinics.
    				if (res.get(i).isIsService()){
    					timings = "From: " + res.get(i).getFromTime() + " - To: " + res.get(i).getToTime();
    					if(res.get(i).getVisitType().equals("D")) {
    						days = "Everyday";
    					}else if(res.get(i).getVisitType().equals("W")) {
    						if(res.get(i).isSunday()) {
    							days += "Sun,";
    						}
    						if(res.get(i).isMonday()) {
    							days += "Mon,";
    						}
    						if(res.get(i).isTuesday()) {
    							days += "Tue,";
    						}
    						if(res.get(i).isWednesday()) {
    							days += "Wed,";
    						}
    						if(res.get(i).isThursday()) {
    							days += "Thu,";
    						}
    						if(res.get(i).isFriday()) {
    							days += "Fri,";
    						}
    						if(res.get(i).isSaturday()) {
    							days += "Sat,";
    						}
    					} else {
    						days = "Date: " + res.get(i).getDaysandDates();
    					}
    					if(res.get(i).getVisitType().equals("W")){
    						days = days.substring(0, days.length()-1);
    					}
    					// Service entries carry IsPersonal false, which is the only field that
    					// tells them apart from personal ones.
    					items.add(new ClinicEntryItem(res.get(i).getScheduleID(), res.get(i).getClinicID(), res.get(i).getClinicHospitalName(),
    							res.get(i).getAddress1() + "," 
    							+ res.get(i).getCity()+ "," 
    							+ res.get(i).getState(),
    							timings,
    							days, false, res.get(i).isIsInClinic()));
    				}
    			}
    			
    			// A new adapter wraps the same items list each time and replaces the previous one
    			// on the ListView.
    			adapter = new ClinicEntryAdapter(this, items, metrics); 
    			lvClinicList.setAdapter(adapter);
    		}

    	} catch (Exception e) {
    		Logger.debugE(e.toString());
    	}
    	
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Section headers ignore taps; any item whose isSection is false is a ClinicEntryItem, so
    	// the cast is safe for every entry built above.
    	if (!items.get(position).isSection()) {
    		//Get the click items
    		ClinicEntryItem cei = (ClinicEntryItem)items.get(position);
    		// Opens the same edit/delete popup that the row layout's own click listener opens in
    		// the adapter.
    		initiatePopupWindow(cei.ScheduleID, cei.ClinicID, position, cei.IsPersonal);
    	}
        super.onListItemClick(l, v, position, id);
    }
    /**
     * Builds the edit/delete popup for one entry; position is captured so a successful delete can
     * remove that row without refetching.
     */
    private void initiatePopupWindow(final int scheduleID, int clinicID, final int position, boolean IsPersonal) {
		try {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.clinic_popup,
			                               null, false);	

			pwindo = new PopupWindow(this);
			pwindo.setTouchable(true);
			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);
			// Dismiss the popup on a touch outside of it
			pwindo.setTouchInterceptor(new OnTouchListener() {
				
				// Consumes and dismisses only on ACTION_OUTSIDE; every other touch returns false
				// and reaches the popup's own views.
				public boolean onTouch(View v, MotionEvent event) {
					boolean isTouched = false;
					if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pwindo.dismiss();
						isTouched = true;
					}
					return isTouched;
				}
			});
			pwindo.setOutsideTouchable(false);
			pwindo.setContentView(layout);
			// Shown centered with a y offset of 50; the buttons are wired afterwards through
			// layout, which is the popup's content view.
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 50);
			// Resizes the already shown popup to wrap its content.
			pwindo.update(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			
			//Get the buttons and add click actions on them
			Button btnEdit = (Button) layout.findViewById(R.id.btnEdit);
			// Edit launches AddClinic in edit mode with DocID and ScheduleID; the list refreshes
			// through onResume when the user comes back.
			btnEdit.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {	            
	            	Intent i = new Intent(Clinics.this, AddClinic.class);
	            	i.putExtra("IsEdit", true);
	            	i.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
	            	i.putExtra("ScheduleID", scheduleID);
					startActivity(i);
					pwindo.dismiss();
	            }

	        });
			
			Button btnDelete = (Button) layout.findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	            	// Delete asks for confirmation first; the first listener runs the delete and
	            	// the second does nothing.
	            	CommonFunctions.showAlert(Clinics.this, "Remove Clinic", "Do you want to remove Clinic from your list? \n" +
	            			"All Appointment will be removed for this clinic." , R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {	
			  	            	
			  	            	AsyncTask<Void, Void, String> DeleteClinicProcessTask = new AsyncTask<Void, Void, String>() {
		  	        			  @Override
		  	        			  protected void onPreExecute() {
		  	        				  super.onPreExecute();			  
		  	        				  //Show the dialog
		  	        				  createProgressBar(getString(R.string.collectingdata));		
		  	        			  }

		  	        			  @Override
		  	        			  protected String doInBackground(Void... arg0) {
		  	        				  //start the method call
		  	        				  return DeleteClinic(scheduleID);
		  	        			  }

		  	        			  @Override
		  	        			  protected void onPostExecute(String result) {			 					  							

		  	        				  if (!result.equals("SUCCESS")) {
		  	        					CommonFunctions.showAlert(Clinics.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
		  	        		  	            public void onClick(DialogInterface arg0, int arg1) {
		  	        		  	            }
		  	        				  	  });				
		  	        				  } else {
		  	        					  // Removes the row through the adapter, which changes the
		  	        					  // shared items list and redraws the view without another
		  	        					  // server call.
		  	        					  adapter.remove(adapter.getItem(position));
		  	        				  }
		  	        				  // Dismisses the dialog created in onPreExecute through the
		  	        				  // shared pd field.
		  	        				  pd.dismiss();
		  	        			  }
		  	        			 };
		  	        			// Execute the task
		  	        			DeleteClinicProcessTask.execute();	
			  	            }
			  	  }, new DialogInterface.OnClickListener() {
			  	            public void onClick(DialogInterface dialog, int which) {
			  	            }
			  	  });	
	        		
	                // The popup closes as soon as the confirmation alert is shown, whatever the
	                // user answers.
	                pwindo.dismiss();
	            }

	        });
			
		} catch (Exception e) {
			Logger.debugE("Exception in PopupView :", e.getMessage());
		}
	}    
    
    
    
    /**
     * Same flow as getClinicServiceList, but sends a DeleteClinicServiceMappings request for
     * scheduleID; success means the parser produced a non-null response object.
     */
    private String DeleteClinic(int scheduleID){
    	try {
    		if (!CommonFunctions.isNetworkAvailable(Clinics.this)) {
    			throw new ErrorResponseException(getString(R.string.networkProblem));
    		} 
    		// build the request body
    		String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
    				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + "<soap:Header>"
    				+ "<ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + "<key>"
    				+ MedicoConfig.KEY + "</key>" + "<password>" + MedicoConfig.PASSWORD + "</password>"
    				+ "</ServiceAuthHeader>" + "</soap:Header>" + "<soap:Body>"
    				+ "<DeleteClinicServiceMappings xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + "<ScheduleID>"
    				+ scheduleID + "</ScheduleID>" + "</DeleteClinicServiceMappings>"
    				+ "</soap:Body>" + "</soap:Envelope>";
    		String strSOAPAction = MedicoConfig.NAMESPACE + "/DeleteClinicServiceMappings";
    		// call the web services
    		String rspObject = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
    
    		
    		// parse the string response
    		DeleteClinicServiceMappingsRequestParser rObjParser = new DeleteClinicServiceMappingsRequestParser();
    		try {
    			if (!CommonFunctions.errMessage.equals("")) {
    				throw new ErrorResponseException(getString(R.string.serverProblem));
    			}
    			rObjParser.parseXML(rspObject);
   
        				
    			if (rObjParser.getDeleteClinicServiceMappingsResponseObject() == null) {
    				throw new ErrorResponseException("");
    			}
    			
    		} catch (ErrorResponseException e) {    			
    			String errTxt = e.toString();
    			if (errTxt.trim().equals("")) {
    				errTxt = getString(R.string.networkProblem);
    			}
    			return errTxt;
    		}
    	}
    	catch (ErrorResponseException e) {
    		return e.toString();

    	} catch (IOException e) {
    		Logger.debugE("IOEXCEPTION : " + e.toString());
    		return getString(R.string.networkProblem);
    	} 
    	return "SUCCESS";
    }
    
    
    /**
     * Sends the check-in state for one schedule. DocID comes from the stored preference (default
     * 0), not from the intent. isinclinic and isSendPush are written into the XML as "true" or
     * "false" by string concatenation. The delete-mapping parser is reused, and success again
     * means a non-null response object.
     */
    private String SetDoctorInOut(int clinicID, int scheduleID, boolean isinclinic){
    	try {
    		if (!CommonFunctions.isNetworkAvailable(Clinics.this)) {
    			throw new ErrorResponseException(getString(R.string.networkProblem));
    		} 
    		// build the request body
    		String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
    				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
    				+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" + "<soap:Header>"
    				+ "<ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + "<key>"
    				+ MedicoConfig.KEY + "</key>" + "<password>" + MedicoConfig.PASSWORD + "</password>"
    				+ "</ServiceAuthHeader>" + "</soap:Header>" + "<soap:Body>"
    				+ "<SetDoctorIsIn xmlns=\"" + MedicoConfig.NAMESPACE + "\">" 
    				+ "<DocID>"
    				+ CommonFunctions.getPreference(Clinics.this, "DocID", 0) + "</DocID>"
    				+ "<ClinicID>"
    				+ clinicID + "</ClinicID>"
    				+ "<DocScheduleID>"
    				+ scheduleID + "</DocScheduleID>"
    				+ "<IsInClinic>"
    				+ isinclinic +"</IsInClinic>"
    				+ "<IsSendPushNotification>"
    				+ isSendPush +"</IsSendPushNotification>"
    				+ "</SetDoctorIsIn>"
    				+ "</soap:Body>" + "</soap:Envelope>";
    		String strSOAPAction = MedicoConfig.NAMESPACE + "/SetDoctorIsIn";
    		// call the web services
    		String rspObject = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
    
    		
    		// parse the string response
    		DeleteClinicServiceMappingsRequestParser rObjParser = new DeleteClinicServiceMappingsRequestParser();
    		try {
    			if (!CommonFunctions.errMessage.equals("")) {
    				throw new ErrorResponseException(getString(R.string.serverProblem));
    			}
    			rObjParser.parseXML(rspObject);
   
        				
    			if (rObjParser.getDeleteClinicServiceMappingsResponseObject() == null) {
    				throw new ErrorResponseException("");
    			}
    			
    		} catch (ErrorResponseException e) {    			
    			String errTxt = e.toString();
    			if (errTxt.trim().equals("")) {
    				errTxt = getString(R.string.networkProblem);
    			}
    			return errTxt;
    		}
    	}
    	catch (ErrorResponseException e) {
    		return e.toString();

    	} catch (IOException e) {
    		Logger.debugE("IOEXCEPTION : " + e.toString());
    		return getString(R.string.networkProblem);
    	} 
    	return "SUCCESS";
    }
    
    /**
     * isinclinic is the state to request, not the current one: the adapter passes the negation of
     * the entry's IsInClinic. So the button reads "Checked In" when the doctor is currently out.
     */
    private void initiatePopupWindow2(final int clinicID,final int scheduleID, final boolean isinclinic) {
		try {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);			
			View layout = inflater.inflate(R.layout.setdocinout_popup, null, false);

			pwindo = new PopupWindow(this);
			pwindo.setTouchable(true);
			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);
			// Dismiss the popup on a touch outside of it
			pwindo.setTouchInterceptor(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					boolean isTouched = false;
					if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pwindo.dismiss();
						isTouched = true;
					}
					return isTouched;
				}
			});
			pwindo.setOutsideTouchable(false);
			pwindo.setContentView(layout);
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 50);
			pwindo.update(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			
			//Get the buttons and add click actions on them
			final Button btnPushNotification = (Button) layout.findViewById(R.id.btnPushNotification);
			// The checkbox image starts from the activity-wide isSendPush left by any earlier
			// popup.
			btnPushNotification.setBackgroundResource(isSendPush ? R.drawable.checkbox_selected : R.drawable.checkbox);
			final Button btnSet = (Button) layout.findViewById(R.id.btnSet);
			if(isinclinic){
				btnSet.setText("Checked In");
			} else {
				btnSet.setText("Checked Out");
			}
			
			final LinearLayout llPushNotification = (LinearLayout)layout.findViewById(R.id.llPushNotification);
			// Tapping the row flips isSendPush and swaps the checkbox image to match.
			llPushNotification.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					
					if (!isSendPush) {
						btnPushNotification.setBackgroundResource(R.drawable.checkbox_selected);
						isSendPush = true;
					} else {
						btnPushNotification.setBackgroundResource(R.drawable.checkbox);
						isSendPush = false;
					}
				}
			});
			// The checkbox forwards its click to the row, so both targets toggle the flag exactly
			// once.
			btnPushNotification.setOnClickListener(new OnClickListener() {

		        @Override
		        public void onClick(View v) {
		            llPushNotification.performClick();
		        }
		        });
			btnSet.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View arg0) {
	            	AsyncTask<Void, Void, String> SetDoctorInOutProcessTask = new AsyncTask<Void, Void, String>() {
	  	    		  @Override
	  	    		  protected void onPreExecute() {
	  	    			  super.onPreExecute();			  
	  	    			  //Show the dialog
	  	    			  CommonFunctions.createProgressBar(Clinics.this, "Setting...");
	  	    		  }

	  	    		  @Override
	  	    		  protected String doInBackground(Void... arg0) {
	  	    			  //start the method call
	  	    			  return SetDoctorInOut(clinicID, scheduleID, isinclinic);
	  	    		  }

	  	    		  @Override
	  	    		  protected void onPostExecute(String result) {			 					  							

	  	    			  if (!result.equals("SUCCESS")) {
	  	    				CommonFunctions.showAlert(Clinics.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
	  	    	  	            public void onClick(DialogInterface arg0, int arg1) {
	  	    	  	            }
	  	    			  	  });
	  	    				
	  	    				
	  	    			  } else { 				
	  	    				// On success, calling onResume directly reruns the list fetch, so the
	  	    				// switch image reflects the server's new state.
	  	    				Clinics.this.onResume();
	  	    			  }
	  	    			CommonFunctions.destroyProgressBar();
	  	    			  
	  	    		  }
	  	    		 };
	  	    		// Execute the task
	  	    		SetDoctorInOutProcessTask.execute();	
	                // The popup closes right after the task starts, before the result arrives;
	                // errors still surface later through the alert.
	                pwindo.dismiss();
	            }

	        });
			
		} catch (Exception e) {
			Logger.debugE("Exception in PopupView :", e.getMessage());
		}
	}    
	
    /**
     * Draws two kinds of rows from one list: section headers and clinic entries. Each call
     * inflates a fresh layout for the item's kind and wires the entry's switch and body to the two
     * popups.
     */
    public class ClinicEntryAdapter extends ArrayAdapter<ClinicItem> {

        private ArrayList<ClinicItem> items;
        private LayoutInflater vi;
        
        public ClinicEntryAdapter(Context context,ArrayList<ClinicItem> items, DisplayMetrics metrics) {
                super(context, 0, items);
                this.items = items;
        		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // items is the same list the activity built, so positions match those used by
                // onListItemClick and the delete handler.
                final ClinicItem i = items.get(position);
                if (i != null) {
                        if(i.isSection()){
                                ClinicSectionItem si = (ClinicSectionItem)i;
                                v = vi.inflate(R.layout.list_item_section, null);

                                // Header rows have no click or long-click behaviour.
                                v.setOnClickListener(null);
                                v.setOnLongClickListener(null);
                                v.setLongClickable(false);

                                final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
                                sectionView.setText(si.getTitle());
                        }else{
                        		final ClinicEntryItem ei = (ClinicEntryItem)i;
                                v = vi.inflate(R.layout.cliniclist_item_entry, null);
                                
                                LinearLayout llClinicList = (LinearLayout) v.findViewById(R.id.llClinicList);
                                TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
                                TextView address = (TextView) v.findViewById(R.id.list_item_entry_address);
                                TextView timings = (TextView) v.findViewById(R.id.list_item_entry_timings);
                                TextView days = (TextView) v.findViewById(R.id.list_item_entry_days);
                                final Button btnInOut = (Button) v.findViewById(R.id.btnInOut);
                                
                                if (title != null) {
                                    title.setText(ei.title);
                                }
                                if(address != null){
                                    address.setText(ei.address);
                                }

                                if(timings != null){
                                	timings.setText(ei.timings);
                                }
                                if(days != null){
                                	days.setText(ei.days);
                                }
                                
                                if(btnInOut != null){
                                	// The switch image shows the current state; a tap asks for the
                                	// opposite state through !ei.IsInClinic.
                                	if(ei.IsInClinic) {
                                		btnInOut.setBackgroundResource(R.drawable.switch_in);
                                	} else {
                                		btnInOut.setBackgroundResource(R.drawable.switch_out);
                                	}
                                	btnInOut.setOnClickListener(new View.OnClickListener() {
	            			            public void onClick(View v) {
	            	            		initiatePopupWindow2(ei.ClinicID, ei.ScheduleID, !ei.IsInClinic);
	            			            }
	
	            			        });
                                }
                                if(llClinicList != null){
                                	// The body of an entry opens the edit/delete popup directly,
                                	// passing this row's position for a later removal.
                                	llClinicList.setOnClickListener(new View.OnClickListener() {
	            			            public void onClick(View v) {
	            	            		initiatePopupWindow(ei.ScheduleID, ei.ClinicID, position, ei.IsPersonal);
	            			            }
	
	            			        });
                                }
                        }
                }
                // Keeps x scale at 1 and grows y from 0 to 1 over 750 ms from the top edge; it
                // runs every time a row view is returned, including while scrolling.
                Animation animation = new ScaleAnimation(1,1,0,1);
        		animation.setDuration(750);
        		v.startAnimation(animation);
                return v;
        }

}
    /**
     * Lets headers and entries share one list; isSection tells callers which concrete type to cast
     * to.
     */
    public interface ClinicItem {
        boolean isSection();
    }	
	public class ClinicSectionItem implements ClinicItem {
	    private final String title;
	 
	    public ClinicSectionItem(String title) {
	        this.title = title;
	    }
	 
	    public String getTitle() {
	        return title;
	    }
	 
	    @Override
	    public boolean isSection() {
	        return true;
	    }
	}
	
	
	/**
	 * An immutable row built by FillClinicServiceList; IsPersonal records which section it belongs
	 * to, and ScheduleID and ClinicID identify it in the web calls.
	 */
	public class ClinicEntryItem implements ClinicItem {
	    public final String title;
	    public final String address;
	    public final String timings;
	    public final String days;
	    public final int ScheduleID;
	    public final int ClinicID;
	    public final boolean IsInClinic;
	    public final boolean IsPersonal;
	    
	    public ClinicEntryItem(int ScheduleID, int ClinicID, String title, String address, String timings, String days, boolean IsPersonal, boolean IsInClinic) {
	    	this.ScheduleID = ScheduleID;
	    	this.ClinicID = ClinicID;
	        this.title = title;
	        this.address = address;
	        this.timings = timings;
	        this.days = days;
	        this.IsPersonal = IsPersonal;
	        this.IsInClinic = IsInClinic;
	    }
	 
	    @Override
	    public boolean isSection() {
	        return false;
	    }
	}
    
    
    /**
     * The back key finishes the activity directly; false is returned for every key, back included.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
                finish();
                break;
         }
        return false;
    }
    
    /**
     * Both buttons are looked up and wired in onCreate.
     */
    Button btnBack, btnAdd;
}
