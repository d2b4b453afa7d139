/*
 * Shows a doctor's appointments for one clinic schedule and one date, with every server call made
 * as a SOAP request on an AsyncTask. On start, getClinicList loads the doctor's clinic schedules
 * into res. Picking a clinic sets intClinicID and intScheduleID and calls ReloadListView, which
 * loads cabins into cres and then appointments into ares. FillAppointmentList turns ares into
 * section and entry rows for AppointmentEntryAdapter. Tapping an entry stores it in item and opens
 * a popup whose buttons issue a token, start an examination, or open other screens. The two tabs
 * flip IsAppointments, which decides both the request flag and the popup layout.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.NumericWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.listitem.Item;
import ixrotec.app.medicotantra.listitem.SectionItem;
import ixrotec.app.medicotantra.objects.AppointmentsInfoResponse;
import ixrotec.app.medicotantra.objects.CabinInfoResponse;
import ixrotec.app.medicotantra.objects.ClinicInfoResponse;
import ixrotec.app.medicotantra.xml.AppointmentsInfoRequestParser;
import ixrotec.app.medicotantra.xml.CabinInfoRequestParser;
import ixrotec.app.medicotantra.xml.ClinicInfoRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

/**
 * ListActivity whose list rows come from AppointmentEntryAdapter or, when there are no
 * appointments, from a one-line placeholder adapter.
 */
public class AppointmentsToken extends ListActivity {

	private ListView lvAppointments;
	private Button btnAppointments,btnExaminations,btnBack;
	private Button btnDone;
	/**
	 * Date wheels; their current indexes are turned into the tvDate text by updateDays.
	 */
	WheelView month;
	WheelView year;
	WheelView day;
	/**
	 * Replaced on every successful appointment load, so it always wraps the current contents of
	 * items.
	 */
	AppointmentEntryAdapter adapter;
	/**
	 * Entry last tapped; the popup button handlers read it when they run, not when the popup is
	 * built.
	 */
	AppointmentEntryItem item;
	/**
	 * Clinic schedules from GetClinicList; sTimings and sDays hold labels at the same indexes.
	 */
	ArrayList<ClinicInfoResponse> res;
	/**
	 * Distinct clinic labels offered in the selection dialog; their order can differ from res.
	 */
	String[] Clinicitems;
	TextView tvClinic;
	/**
	 * Last parsed appointment response; generateToken and setExamine overwrite it with their
	 * status rows.
	 */
	ArrayList<AppointmentsInfoResponse> ares;
	/**
	 * IsAppointments is true on the appointments tab and false on the under-examination tab.
	 */
	boolean IsAppointments=true,IsExaminations=true;
	/**
	 * One field holds whichever popup is open, so a newer popup replaces the reference to an older
	 * one.
	 */
	private PopupWindow pwindo;
	/**
	 * Recreated by each createProgressBar call; every onPostExecute dismisses whatever dialog the
	 * field holds at that moment.
	 */
	private ProgressDialog pd;
	/**
	 * Cabins of the selected clinic, filled by getCabinList before each appointment load and each
	 * examine action.
	 */
	ArrayList<CabinInfoResponse> cres;
	/**
	 * All four stay 0 until a clinic is chosen, or until a single-clinic result picks one
	 * automatically.
	 */
	int intClinicID,intCabinID,intClinicHospitalID,intScheduleID;
	TextView tvDate;
	/**
	 * Indexed by the zero-based Calendar.MONTH value, so index 0 is January.
	 */
	String[] months = new String[] {"January", "February", "March", "April","May", "June", "July", "August", "September","October", "November", "December"};
	/**
	 * Short names placed in the tvDate text that is sent to the server as the appointment date.
	 */
	String[] shortmonths = new String[] {"Jan","Feb","Mar","Apr","May","Jun","Jul",
			"Aug","Sep","Oct","Nov","Dec"};
	/**
	 * Shared with AppointmentEntryAdapter, which keeps a reference to this same list rather than a
	 * copy.
	 */
	ArrayList<Item> items = new ArrayList<Item>();//your Arraylist<Item> from which you get the data.
	private DisplayMetrics metrics;//Display metrics so we can use the screen size/density
	/**
	 * Labels parallel to res, used to rebuild each clinic's dialog label when matching the user's
	 * choice.
	 */
	String[] sTimings,sDays;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.appointmentstoken);
		// Valid only after setContentView, because ListActivity looks up the layout's list view
		// there.
		lvAppointments=getListView();
		metrics = new DisplayMetrics();
    	// Stored so the entry adapter gets the screen metrics of the current display.
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		btnAppointments=(Button)findViewById(R.id.btnAppointments);
		btnExaminations=(Button)findViewById(R.id.btnExaminations);
				
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		tvDate=(TextView)findViewById(R.id.tvDate);
		tvDate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v){
				// Simulates a tap on the slide button, so tapping the date and pressing Done
				// behave the same as tapping that button.
				ImageView ivSlide=(ImageView)findViewById(R.id.slideButton);
				ivSlide.performClick();
			}
		});
		
		btnDone=(Button)findViewById(R.id.btnDone);
		btnDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ImageView ivSlide=(ImageView)findViewById(R.id.slideButton);
				ivSlide.performClick();
			}
		});
		
		btnAppointments.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap on the tab that is already active does nothing, which avoids a redundant
				// reload.
				if(IsAppointments==false){
					IsAppointments=true;
					btnAppointments.setBackgroundResource(R.drawable.tab_left_selected);
					btnExaminations.setBackgroundResource(R.drawable.tab_right);
					
					// false requests appointments that are not under examination.
					ReloadListView(false);
				}
			}
		});
		
		btnExaminations.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(IsAppointments==true){
					IsAppointments=false;
					btnAppointments.setBackgroundResource(R.drawable.tab_left);
					btnExaminations.setBackgroundResource(R.drawable.tab_right_selected);
					// true requests only patients who are currently under examination.
					ReloadListView(true);
				}
			}
		});
		
		// Clinic loading: the background part calls getClinicList, and the UI part builds the
		// labels for the selection dialog.
		final AsyncTask<Void, Void, String> GetClinicListProcessTask = new AsyncTask<Void, Void, String>() {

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
				 // getClinicList returns "SUCCESS" or a message to display, so any other string is
				 // treated as an error.
				 if(result.equals("SUCCESS"))
				 {
					 ArrayList<String> Cliniclist=new ArrayList<String>();
					 sTimings=new String[res.size()];
					 sDays=new String[res.size()];
					 for(int i=0;i<res.size();i++)
					 {
						 String strDays="";
						 // For example, from times "10:00" and "12:00" this builds "[10:00 To
						 // 12:00]".
						 String strTimings="["+res.get(i).getFromTime()+" To "+res.get(i).getToTime()+"]";
						 
							// A visit type of "D" means every day, "W" means flagged weekdays, and
							// any other value shows the raw day-and-date text from the server.
							if(res.get(i).getVisitType().equals("D"))
							{
								strDays="Everyday";
							}
							else if(res.get(i).getVisitType().equals("W"))
							{
								if(res.get(i).isSunday())
									strDays+="Sun,";
								if(res.get(i).isMonday())
									strDays+="Mon,";
								if(res.get(i).isTuesday())
									strDays+="Tue,";
								if(res.get(i).isWednesday())
									strDays+="Wed,";
								if(res.get(i).isThursday())
									strDays+="Thu,";
								if(res.get(i).isFriday())
									strDays+="Fri,";
								if(res.get(i).isSaturday())
									strDays+="Sat,";
							}
							else
							{
								strDays="Date: "+res.get(i).getDaysandDates();
							}
							// Removes the trailing comma, so "Mon,Thu," becomes "Mon,Thu".
							if(res.get(i).getVisitType().equals("W"))
								strDays=strDays.substring(0,strDays.length()-1);
							
						 // The dialog label is name, timings and days joined by newlines. The Done
						 // handler in FillClinicList rebuilds exactly this string, so both must
						 // stay in the same format.
						 Cliniclist.add(res.get(i).getClinicHospitalName()+"\n"+strTimings+"\n"+strDays);
						 sTimings[i]=strTimings;
						 sDays[i]=strDays;
					 }
					 // Going through a HashSet drops duplicate labels but loses the order of res,
					 // so clinics are later matched by text rather than by index.
					 ArrayList<String> Cliniclist1=new ArrayList<String>(new HashSet<String>(Cliniclist));
					 Clinicitems=new String[Cliniclist1.size()];
					 for(int i=0;i<Cliniclist1.size();i++)
					 {
						 Clinicitems[i]=Cliniclist1.get(i);
					 }
					 tvClinic=(TextView)findViewById(R.id.tvClinic);
					 tvClinic.setTextColor(Color.BLACK);
					 // With exactly one distinct label the clinic is preselected and the IDs come
					 // from res.get(0), even when several rows share that label.
					 if(Cliniclist1.size()==1)
					 {
						 tvClinic.setText(Clinicitems[0]);
						 tvClinic.setSelected(true);
						 intClinicID=res.get(0).getClinicID();
						 intScheduleID=res.get(0).getScheduleID();
					 }
					 // Only wires the clinic dialog. Appointments load when Done is pressed there,
					 // on a tab switch, or after a return from AddRemarks.
					 FillClinicList();
				 }
				 else
				 {
					 // A failed clinic load, including the "add at least one clinic" message,
					 // closes the screen when the alert is acknowledged.
					 CommonFunctions.showAlert(AppointmentsToken.this,"Alert", result, R.drawable.alert_dialog_icon,
		        				new DialogInterface.OnClickListener() {
							      public void onClick(DialogInterface arg0, int arg1) {
							    	  finish();
							  		}	
		        			});
				 }
				 // Reached on both branches, so the progress dialog closes whether or not the load
				 // succeeded.
				 pd.dismiss();
			  }
				  
		};	
		GetClinicListProcessTask.execute((Void[])null);
		
		Calendar calendar = Calendar.getInstance();
		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);
		
  		// A single listener is shared by all three wheels, so changing any wheel recomputes the
  		// day range and the tvDate text.
  		OnWheelChangedListener listener = new OnWheelChangedListener() {
  			public void onChanged(WheelView wheel, int oldValue, int newValue) {
  				updateDays(year, month, day);
  			}
  		};

  		// month
  		int curMonth = calendar.get(Calendar.MONTH);
  		// Highlights the current month while building the month wheel.
  		month.setViewAdapter(new DateArrayAdapter(this, months, curMonth));
  		month.setCurrentItem(curMonth);
  		month.addChangingListener(listener);

  		// year
  		int curYear = calendar.get(Calendar.YEAR);
  		// The wheel covers the current year plus the next ten, so index 0 is this year and
  		// updateDays adds the index to the current year.
  		year.setViewAdapter(new DateNumericAdapter(this, curYear, curYear + 10, 0));
  		year.setCurrentItem(curYear );
  		year.addChangingListener(listener);

  		// day
  		updateDays(year, month, day);
  		day.addChangingListener(listener);
  		// DAY_OF_MONTH starts at 1 and wheel indexes start at 0, hence the minus one.
  		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
	}
	
	

	/**
     * Updates day wheel. Sets max days according to selected month and year
     */
    void updateDays(WheelView year, WheelView month, WheelView day) {
        // The Calendar instance starts at today. Its day-of-month is read first and used only to
        // pick which number to highlight.
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_MONTH);
        // Day 1 first, so a month shorter than today's day-of-month does not roll over.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Year index 0 means the current year, so index 2 means two years ahead.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
        calendar.set(Calendar.MONTH, month.getCurrentItem());
        
        // For example, Feb gives 28 or 29 and Apr gives 30, depending on the selected year.
        int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // today - 1 highlights today's day number in whichever month is shown.
        day.setViewAdapter(new DateNumericAdapter(this, 1, maxDays, today - 1));
        // Clamps a selection that no longer fits. Index 30 (day 31) moved to April gives min(30,
        // 31) = 30, so index 29 is selected.
        int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
        day.setCurrentItem(curDay - 1, true);
        
        // Produces text such as "30-Apr-" followed by the year. This exact text is later sent as
        // AppointmentDate, so changing the date wheels alone does not reload the list.
        tvDate.setText(curDay+"-"+shortmonths[month.getCurrentItem()]+"-"+String.valueOf(calendar.get(Calendar.YEAR)));
        tvDate.setSelected(true);
        
    }
    
    @Override
	protected void onResume() {
		super.onResume();
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    // Handles a null Intent or missing extras by treating the result as unrelated.
	    Bundle bundle = (data != null) ? data.getExtras() : null;
	    // AddRemarks, started with request code 1 from the Mark As Visited button, can return this
	    // key. The under-examination list is then refreshed.
	    if(bundle != null && bundle.containsKey("FromMarkVisited"))
	    {
	    	ReloadListView(true);
	    }
	}
    
	/**
	 * Each call creates a new dialog and overwrites pd. Overlapping tasks therefore share one
	 * field, and each task dismisses whichever dialog is current.
	 */
	public void createProgressBar(String strMsg)
	 {
		 pd = new ProgressDialog(AppointmentsToken.this);
		 pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 pd.setMessage(strMsg);
		 // Cancelable, so the user can close the dialog with back while the task keeps running.
		 pd.setCancelable(true);
		 pd.show(); 
	 }
	
	
	/**
	 * Runs on the background thread. Returns "SUCCESS" after storing the schedules in res,
	 * otherwise returns the text to show the user.
	 */
	private String getClinicList(){
		
		try
		{
			if(CommonFunctions.isNetworkAvailable(this))
			{
				String strSOAPAction,strSOAPenvelop;	
				
				String xml;
				
				//append xml
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\"><key>"
					+ MedicoConfig.KEY + "</key><password>" + MedicoConfig.PASSWORD + "</password></ServiceAuthHeader></soap:Header><soap:Body><GetClinicList xmlns=\"" 
					+ MedicoConfig.NAMESPACE + "\"><DocID>" + getIntent().getExtras().getInt("DocID") + "</DocID></GetClinicList></soap:Body></soap:Envelope>";
		
				strSOAPAction = MedicoConfig.NAMESPACE + "/GetClinicList";
							
				// CommonFunctions.errMessage is checked right after this call, so a non-empty
				// value there means this request failed at the server.
				xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,strSOAPAction,strSOAPenvelop);
				
				/* Parse the xml response*/
				ClinicInfoRequestParser parser = new ClinicInfoRequestParser(); 
				
				try{				
					
					if(!CommonFunctions.errMessage.equals(""))
					{
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
					
					parser.parseXML(xml);
					res = parser.getClinicInfoResponseObject();
					if(res==null)
					{
						// An empty message is turned into the network-problem string by the catch
						// just below.
						throw new ErrorResponseException("");
					}
					if(res.size()==0)
					{
						// An empty list is not an error to the parser, but this string is not
						// "SUCCESS", so the caller shows it and finishes.
						return "Please add atleast one clinic first.";
					}
					
				} 
				catch(ErrorResponseException ex)					
				{					
					// Error text is whatever ErrorResponseException.toString yields; blank text
					// falls back to the network-problem string.
					String errordesc = ex.toString();
					if(errordesc.trim().equals(""))	
					{
						errordesc = getString(R.string.networkProblem);
					}
					return errordesc;					
				}									
			}
			else 
			{
				// Caught by the outer catch, which returns the message unchanged.
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
		}
		catch(ErrorResponseException ex)
		{
			return ex.toString();
		}
		catch (IOException e) 
        { 
			// IO failures during the call or the parse are logged and reported as a network
			// problem.
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		} 
		
		return "SUCCESS";
	}
	
	/**
	 * Makes tvClinic open a dialog for choosing a clinic. Choosing only changes the label; Done
	 * resolves it to IDs and reloads the list.
	 */
	private void FillClinicList()
	{
		tvClinic.setOnClickListener(new OnClickListener(){
		    @Override
		    public void onClick(View v) {
		        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AppointmentsToken.this);
		        
		        // Not cancelable, so the dialog can only be closed with Done.
		        builder.setTitle("Select Clinic")
		        	.setCancelable(false)
		        	.setPositiveButton("Done", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int id) {
							  tvClinic.setTextColor(Color.BLACK);
							  // Finds the first res row whose rebuilt label equals the chosen
							  // text. If the text matches no label, nothing is set or loaded.
							  for(int i=0;i<res.size();i++)
							  {
								  if(((res.get(i).getClinicHospitalName()+"\n"+sTimings[i]+"\n"+sDays[i]).equals(tvClinic.getText().toString())))
								  {
									  intClinicID=res.get(i).getClinicID();
									  intScheduleID=res.get(i).getScheduleID();
									  // Reloads whichever tab is active for the newly chosen
									  // schedule.
									  if(IsAppointments)
										  ReloadListView(false);
									  else
										  ReloadListView(true);
									  break;
								  }
							  }
						  }
						});
		        // -1 means no item is preselected each time the dialog opens.
		        builder.setSingleChoiceItems(Clinicitems, -1, new DialogInterface.OnClickListener() {
					  @Override
					  public void onClick(DialogInterface dialog, int which) {
					    // The 'which' argument contains the index position
					    // of the selected item
						  	tvClinic.setText(Clinicitems[which]);
							tvClinic.setSelected(true);
						 }
					});
		        android.app.AlertDialog alert = builder.create();
		        alert.show();
		        
		        
		    }
		});
	}

	/**
	 * Runs on the background thread. Requests appointments for the tvDate text and intScheduleID,
	 * stores them in ares, and returns "SUCCESS" or a message.
	 */
	private String getScheduledAppointmentList(boolean IsUnderExamination){
		
		try
		{
			if(CommonFunctions.isNetworkAvailable(this))
			{
				String strSOAPAction,strSOAPenvelop;	
				
				String xml;
				
				//append xml
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\"><key>"
					+ MedicoConfig.KEY + "</key><password>" + MedicoConfig.PASSWORD + "</password></ServiceAuthHeader></soap:Header><soap:Body><GetAppointmentListBySchedule xmlns=\"" 
					+ MedicoConfig.NAMESPACE + "\"><AppointmentDate>" + tvDate.getText().toString() + "</AppointmentDate><ScheduleID>" 
					+ intScheduleID + "</ScheduleID><IsUnderExamination>"+IsUnderExamination+"</IsUnderExamination></GetAppointmentListBySchedule></soap:Body></soap:Envelope>";
		
				strSOAPAction = MedicoConfig.NAMESPACE + "/GetAppointmentListBySchedule";
							
				xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,strSOAPAction,strSOAPenvelop);
				/* Parse the xml response*/
				AppointmentsInfoRequestParser parser = new AppointmentsInfoRequestParser(); 
				
				try{				
					
					if(!CommonFunctions.errMessage.equals(""))
					{
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
					
					parser.parseXML(xml);
					ares = parser.getAppointmentsInfoResponseObject();
					// A null result becomes the network-problem message. An empty list is allowed
					// and later produces the placeholder row.
					if(ares==null)
					{
						throw new ErrorResponseException("");
					}
					
				} 
				catch(ErrorResponseException ex)					
				{					
					String errordesc = ex.toString();
					if(errordesc.trim().equals(""))	
					{
						errordesc = getString(R.string.networkProblem);
					}
					return errordesc;					
				}									
			}
			else 
			{
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
		}
		catch(ErrorResponseException ex)
		{
			return ex.toString();
		}
		catch (IOException e) 
        { 
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		} 
		
		return "SUCCESS";
	}

	/**
	 * Rebuilds items from ares. Owner entries come first, then service entries, each grouped under
	 * one header per clinic name.
	 */
	public void FillAppointmentList()
	{
		try{
			
			// An exception anywhere, including a null ares, is only logged, and the list stays as
			// it was.
			if(ares.size()>0)
			{
				items.clear();
				ArrayList<String> ClinicNames=new ArrayList<String>();
				for(int i=0;i<ares.size();i++)
				{
					ClinicNames.add(ares.get(i).getClinicHospitalName());
				}
				// Distinct clinic names, in HashSet order, decide the order of the sections.
				ArrayList<String> ClinicNames1=new ArrayList<String>(new HashSet<String>(ClinicNames));
				for(int j=0;j<ClinicNames1.size();j++)
				{
					// Makes sure each clinic gets its personal-clinics header only once, just
					// before its first owner row.
					boolean IsOwner=false;
					for(int i=0;i<ares.size();i++)
					{
						if(ares.get(i).isIsOwner()==true)
						{
							if(ares.get(i).getClinicHospitalName().equals(ClinicNames1.get(j)))
							{
								if(IsOwner==false)
								{
									items.add(new SectionItem(ares.get(i).getClinicHospitalName()+" ("+getString(R.string.personalclinics)+")"));
									IsOwner=true;
								}
								// Gender "M" maps to Male and any other value to Female.
								// AppointmentTime is the part of LastVisited after the first
								// space, so LastVisited must contain a space.
								items.add(new 
										AppointmentEntryItem(ares.get(i).getAppointmentID(),ares.get(i).getClinicServiceMappingID(),
												ares.get(i).getPatientID(),ares.get(i).getPatientName(), String.valueOf(ares.get(i).getAge()), 
												(ares.get(i).getGender().equals("M"))?"Male":"Female", 
												ares.get(i).getBloodGroup(), ares.get(i).getLastVisited(), 
												ares.get(i).getVisitedFor(),ares.get(i).getLastVisited().split(" ")[1],
												ares.get(i).IsApprovedByDoc,ares.get(i).IsVisited, 
												ares.get(i).ReVisitDateTime, ares.get(i).getManualTokenNo(), 
												ares.get(i).getAutoTokenNo(),ares.get(i).isIsAutoToken(),
												ares.get(i).isIsUnderExamination(),ares.get(i).getCabinID()));
							}
						}
					}
				}
				// Second pass: an appointment flagged as both owner and service appears once in
				// each section.
				for(int j=0;j<ClinicNames1.size();j++)
				{
					boolean IsService=false;
					for(int i=0;i<ares.size();i++)
					{
						if(ares.get(i).isIsService()==true)
						{
							if(ares.get(i).getClinicHospitalName().equals(ClinicNames1.get(j)))
							{
								if(IsService==false)
								{
									// For example, rows A (owner, X), B (service, X) and C (owner,
									// Y) give X personal [A], Y personal [C], X service [B], with
									// X and Y in set order.
									items.add(new SectionItem(ares.get(i).getClinicHospitalName()+" ("+getString(R.string.serviceclinics)+")"));
									IsService=true;
								}
								items.add(new 
										AppointmentEntryItem(ares.get(i).getAppointmentID(),ares.get(i).getClinicServiceMappingID(),
												ares.get(i).getPatientID(),ares.get(i).getPatientName(), String.valueOf(ares.get(i).getAge()), 
												(ares.get(i).getGender().equals("M"))?"Male":"Female", 
												ares.get(i).getBloodGroup(), ares.get(i).getLastVisited(), 
												ares.get(i).getVisitedFor(),ares.get(i).getLastVisited().split(" ")[1],
												ares.get(i).IsApprovedByDoc,ares.get(i).IsVisited, 
												ares.get(i).ReVisitDateTime, ares.get(i).getManualTokenNo(), 
												ares.get(i).getAutoTokenNo(),ares.get(i).isIsAutoToken(),
												ares.get(i).isIsUnderExamination(),ares.get(i).getCabinID()));
							}
						}
					}
				}
				// A new adapter is set each time, which also rebuilds every visible row.
				adapter=new AppointmentEntryAdapter(this, items, metrics);
				lvAppointments.setAdapter(adapter);
			}
			else
			{
				String[] s=new String[1];
				// The placeholder text depends on the active tab.
				s[0]=(IsAppointments)?getString(R.string.emptyappointmentlist):"No patient is under examination";
				try{
				lvAppointments.setAdapter(new ArrayAdapter(AppointmentsToken.this,R.layout.emptylist,s));
				// Removes the item listener, so taps on the placeholder row never reach
				// onListItemClick, which would look them up in items.
				lvAppointments.setOnItemClickListener(null);
				}
				catch (Exception e) {
					Logger.debugE(e.toString());
				}
			}
			
		}
		catch (Exception e) {
			Logger.debugE(e.toString());
		}
	}
	
	/**
	 * Turns SectionItem and AppointmentEntryItem objects into rows. It reads cres and
	 * IsAppointments from the activity at the time each row is built.
	 */
	private class AppointmentEntryAdapter extends ArrayAdapter<Item> {
		private ArrayList<Item> items;
		private LayoutInflater vi;
		private DisplayMetrics metrics_;
		public AppointmentEntryAdapter(Context context,ArrayList<Item> items,DisplayMetrics metrics) {
			super(context,0, items);
			this.metrics_ = metrics;
			this.items = items;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent){
			// The recycled view is not reused; every call below inflates a new row.
			View v = convertView;
			final Item i = items.get(position);
			if (i != null) {		
				if (i.isSection()) 
				{
					SectionItem si = (SectionItem)i;
					// Header rows get no click or long-click handling.
					v = vi.inflate(R.layout.list_item_section, null);
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					v.setLongClickable(false);
					TextView sectionView = (TextView)v.findViewById(R.id.list_item_section_text);
					sectionView.setText(si.getTitle());					
				} 
				else 
				{
					final AppointmentEntryItem ei = (AppointmentEntryItem)i;
					v = vi.inflate(R.layout.appointment_list_item_entry_green, null);
					
					final RelativeLayout rlPatient = (RelativeLayout)v.findViewById(R.id.rlPatient);
					final TextView PatientName = (TextView)v.findViewById(R.id.tvPatientName);
					final TextView Visited = (TextView)v.findViewById(R.id.tvVisitStatus);
					final TextView Age = (TextView)v.findViewById(R.id.tvAge);
					final TextView Gender = (TextView)v.findViewById(R.id.tvGender);
					final TextView BG = (TextView)v.findViewById(R.id.tvBG);
					final TextView LastVisit = (TextView)v.findViewById(R.id.tvLastVisit);
					final TextView VisitedFor = (TextView)v.findViewById(R.id.tvVisitedFor);
					final TextView Cabin = (TextView)v.findViewById(R.id.tvCabin);
					final TextView ReVisit=(TextView)v.findViewById(R.id.tvReVisit);
					  
					// The patient block has its own click handler, so a tap there opens the popup
					// directly.
					rlPatient.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(items.get(position).isSection()==false)
							{
								item=(AppointmentEntryItem)items.get(position);
								initiatePopupWindow(position,arg0);
							}
						}
					});
					
					if (rlPatient != null) 
					{
						// Entries the doctor has not approved get a red background; others keep
						// the layout's default.
						if(ei.IsApprovedByDoc==false)
							rlPatient.setBackgroundResource(R.drawable.userlist_bg_red);
					}
						
					if (PatientName != null) {
						  PatientName.setText(ei.PatientName);
					}
					
					if (Visited != null) {
						  Visited.setTextColor(Color.BLACK);
						  Visited.setTextSize(18);
						  // An auto token wins over a manual one. Manual 7 with auto off shows
						  // "7"; auto on with AutoTokenNo 3 shows "3" even if manual is 7. With no
						  // token, the layout text stays.
						  if(ei.IsAutoToken==true || ei.ManualTokenNo!=0){
							  if(ei.IsAutoToken==false && ei.ManualTokenNo!=0)
								  Visited.setText(String.valueOf(ei.ManualTokenNo));
							  if(ei.IsAutoToken==true)
								  Visited.setText(String.valueOf(ei.AutoTokenNo));
						  }
					}
					
					if (Age!= null) {
						  Age.setText("Age : "+ei.Age);
					}
					
					if (Gender!= null) {
						  Gender.setText("Gender : "+ei.Gender);
					}
					
					if (BG!= null) {
						  BG.setText("BloodGroup : "+ei.BG);
					}
					
					if (LastVisit!= null) {
						  // An empty revisit value is shown as "--".
						  LastVisit.setText("Visit : "+ei.LastVisit+" Revisit : "+((ei.ReVisitDateTime.equals(""))?"--":ei.ReVisitDateTime));
						  LastVisit.setSelected(true);
					}
					
					if (VisitedFor!= null) {
						  VisitedFor.setText("Visit For : "+ei.VisitedFor);
					}
					
					// Cabin names appear only on the examination tab, found by matching CabinID in
					// cres, which ReloadListView loads before the list.
					if (Cabin!= null && IsAppointments==false) {
						for(int j= 0;j<cres.size();j++)
						{
							if(cres.get(j).getCabinID()==ei.CabinID)
							{
								Cabin.setText(cres.get(j).getCabinName());
								break;
							}
						}
					}
				}
			}
			// Each row grows vertically from zero to full height over 750 ms every time it is
			// built.
			Animation a = new ScaleAnimation(1, 1, 0, 1);
			a.setDuration(750);
			v.startAnimation(a);
			return v;
		}
	}
	 
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Taps on section headers are ignored; entry taps store the entry and open its popup.
		if(items.get(position).isSection()==false)
		{
			item=(AppointmentEntryItem)items.get(position);
			initiatePopupWindow(position,v);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * Number wheel that highlights one index. getItem records which index is being built so that
	 * configureTextView can compare it with currentValue.
	 */
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
	    int currentItem;
	    
	    // Index of the item to highlight
	    int currentValue;
	    
	    /**
	     * Constructor
	     */
	    public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
	    	super(context, minValue, maxValue);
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
			 // Set before the superclass builds the view, so a configureTextView call made during
			 // that build sees this index.
			 currentItem = index;
			 return super.getItem(index, cachedView, parent);
		 }
	}
	
	/**
	 * Text version of DateNumericAdapter, used for the month names, with the same highlight rule.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		 // Index of current item
		 int currentItem;
		 // Index of the item to highlight
		 int currentValue;
		    
		 /**
		  * Constructor
		  */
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
			 currentItem = index;
		       return super.getItem(index, cachedView, parent);
		 }
		    
	}
	
	/**
	 * Display-ready values for one appointment. isSection returning false is what the adapter and
	 * the click handlers use to tell it apart from a header.
	 */
	public class AppointmentEntryItem implements Item{
		
		public final int AppointmentID;
		public final int ClinicServiceMappingID;
		public final int PatientID;
		public final String PatientName;
		public final String Age;
		public final String Gender;
		public final String BG;
		public final String LastVisit;
		public final String VisitedFor;
		public final String AppointmentTime;
		public final boolean IsApprovedByDoc;
		public final boolean IsVisited;
		public final String ReVisitDateTime;
		public final int ManualTokenNo;
		public final int AutoTokenNo;
		public final boolean IsAutoToken;
		public final boolean IsUnderExamination;
		public final int CabinID;
		
		public AppointmentEntryItem(int appointmentID,int clinicServiceMappingID,int patientID, String patientName,
				String age, String gender, String bG, String lastVisit,
				String visitedFor, String appointmentTime,boolean isApprovedByDoc,
				boolean isVisited, String reVisitDateTime,int manualTokenNo,int autoTokenNo,boolean isAutoToken,boolean isUnderExamination,int cabinID) {
			super();
			AppointmentID = appointmentID;
			ClinicServiceMappingID = clinicServiceMappingID;
			PatientID = patientID;
			PatientName = patientName;
			Age = age;
			Gender = gender;
			BG = bG;
			LastVisit = lastVisit;
			VisitedFor = visitedFor;
			AppointmentTime = appointmentTime;
			IsApprovedByDoc = isApprovedByDoc;
			IsVisited = isVisited;
			ReVisitDateTime = reVisitDateTime;
			ManualTokenNo = manualTokenNo;
			AutoTokenNo = autoTokenNo;
			IsAutoToken = isAutoToken;
			IsUnderExamination = isUnderExamination;
			CabinID = cabinID;
		}
		@Override
		public boolean isSection() {
			return false;
		}
	}
	
	/**
	 * Builds the action popup for the stored item. The layout and the buttons depend on
	 * IsAppointments and on whether a token already exists.
	 */
	private void initiatePopupWindow(int position,View v) {
		try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) AppointmentsToken.this
                    .getSystemService(AppointmentsToken.this.LAYOUT_INFLATER_SERVICE);
            View layout;
            if(IsAppointments==false)
            {
            	// Inflate the view from a predefined XML layout
            	layout = inflater.inflate(R.layout.appointment_popup, null,false);
            }
            else
            {
            	// Inflate the view from a predefined XML layout
            	layout = inflater.inflate(R.layout.token_popup, null,false);
            }
            pwindo = new PopupWindow(this);
            pwindo.setTouchable(true);
            pwindo.setFocusable(true);
            pwindo.setOutsideTouchable(true);
            // An outside touch closes the popup and consumes the event.
            pwindo.setTouchInterceptor(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
	            		pwindo.dismiss();
	            		return true;
	            	}
	            	return false;
	            }
	        });
            pwindo.setOutsideTouchable(false);
            pwindo.setContentView(layout);
            // Centered on screen, 50 px below the center, then resized to fit its content.
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 50);
            pwindo.update(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
            TextView PatientName=(TextView)layout.findViewById(R.id.tvPatientName);
            PatientName.setText(item.PatientName);
            // Examination tab: the buttons open follow-up screens for the patient.
            if(IsAppointments==false)
            {
	            Button btnMarkAsVisited=(Button)layout.findViewById(R.id.btnMarkasvisited);
	            btnMarkAsVisited.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(AppointmentsToken.this, AddRemarks.class);
						i.putExtra("PatientID", item.PatientID);
						i.putExtra("PatientName", item.PatientName);
						i.putExtra("AppointmentID", item.AppointmentID);
						// Request code 1 lets onActivityResult reload the under-examination list
						// once remarks are saved.
						startActivityForResult(i, 1);
						pwindo.dismiss();
					}
				});
	            
	            Button btnViewHistory=(Button)layout.findViewById(R.id.btnViewHistory);
	            btnViewHistory.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i = new Intent(AppointmentsToken.this, History.class);
						i.putExtra("PatientID", item.PatientID);
						startActivity(i);
					}
				});
	            
	            Button btnLabReports=(Button)layout.findViewById(R.id.btnLabReport);
	            btnLabReports.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i= new Intent(AppointmentsToken.this, LabReports.class);
						i.putExtra("PatientID",item.PatientID);
						startActivity(i);
					}
				});
	            
	            Button btnReferDoctor=(Button)layout.findViewById(R.id.btnReferDoctor);
	            btnReferDoctor.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i= new Intent(AppointmentsToken.this,ReferDoctor.class);
						// The DocID is forwarded from this screen's own launching extras.
						i.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
						i.putExtra("PatientID",item.PatientID);
						startActivity(i);
					}
				});
	            
	            Button btnReferLab=(Button)layout.findViewById(R.id.btnReferLab);
	            btnReferLab.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent i= new Intent(AppointmentsToken.this,ReferLab.class);
						i.putExtra("PatientName",item.PatientName);
						i.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
						i.putExtra("PatientID",item.PatientID);
						startActivity(i);
					}
				});
            }
            else
            {
	            // No token yet: only Generate Token is offered. Once a token exists, only Examine
	            // is offered.
	            if(item.IsAutoToken==false && item.ManualTokenNo==0)
	            {
	            	Button btnGenerateToken=(Button)layout.findViewById(R.id.btnGenerateToken);
		            btnGenerateToken.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							pwindo.dismiss();
							AsyncTask<Void, Void, String> GenerateTokenProcessTask = new AsyncTask<Void, Void, String>() {
								   
					    		@Override
					    	    protected void onPreExecute() {
					    	          super.onPreExecute();
					    	          createProgressBar(getString(R.string.processing));
					    	    }
					    		
					    		@Override
					    		protected String doInBackground(Void... params) {
					    			// item is read on the background thread when the task runs, so
					    			// the entry that was tapped last is the one sent.
					    			return generateToken(item.AppointmentID);
					    		}
					    		
					    		@Override
					            protected void onPostExecute(String result) {
					                pd.dismiss();
					                if(!result.equals("SUCCESS")){
					                	CommonFunctions.showAlert(AppointmentsToken.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
											}
										});
					                }
					                else
					                {
					                	// On success the appointments tab is reloaded to show the
					                	// new token.
					                	ReloadListView(false);
					                }
					            }
							};
			    			GenerateTokenProcessTask.execute((Void[])null);
						}
					});
	            	
	            	Button btnExamine=(Button)layout.findViewById(R.id.btnExamine);
		            btnExamine.setVisibility(View.GONE);
	            }
	            else
	            {
	            	Button btnGenerateToken=(Button)layout.findViewById(R.id.btnGenerateToken);
		            btnGenerateToken.setVisibility(View.GONE);
	            	
		            Button btnExamine=(Button)layout.findViewById(R.id.btnExamine);
		            btnExamine.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							pwindo.dismiss();
							AsyncTask<Void, Void, String> ExamineProcessTask = new AsyncTask<Void, Void, String>() {
								   
					    		@Override
					    	    protected void onPreExecute() {
					    	          super.onPreExecute();
					    	          createProgressBar(getString(R.string.processing));
					    	    }
					    		
					    		@Override
					    		protected String doInBackground(Void... params) {
					    			// Cabins are fetched first. With exactly one cabin, the
					    			// examination starts at once in the same background run.
					    			String retVal=getCabinList();
					    			if(cres.size()==1)
					    			{
					    				intCabinID=cres.get(0).getCabinID();
					    				retVal=setExamine(item.AppointmentID);
					    			}
					    			return retVal;
					    		}
					    		
					    		@Override
					            protected void onPostExecute(String result) {
					                pd.dismiss();
					                if(!result.equals("SUCCESS")){
					                	CommonFunctions.showAlert(AppointmentsToken.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
											}
										});
					                }
					                else
					                {
					                	// The result is "SUCCESS" from getCabinList alone when
					                	// there are zero or several cabins. Zero shows an alert;
					                	// several open the cabin picker.
					                	if(cres.size()==1)
					                		ReloadListView(false);
					                	if(cres.size()==0)
					                	{
					                		CommonFunctions.showAlert(AppointmentsToken.this, "Alert", "No cabin available", R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
												}
											});
					                	}
					                	if(cres.size()>1)
					                		initiatePopupWindow(item.AppointmentID);
					                }
					            }
							};
			    			ExamineProcessTask.execute((Void[])null);
						}
					});	
	            }
            }
	     } 
		 catch (Exception e) 
	   	 {
	   			// Any exception while building the popup, such as a missing view, is logged and
	   			// the popup is left as far as it got.
	   			Logger.debugE("Exception in PopupView :",e.getMessage());
	   	 }
	}
	
	/**
	 * Asks the server to issue a token for one appointment. Success means the first returned
	 * status equals "success" in any letter case.
	 */
	private String generateToken(int AppointmentID)
	{
		try
		{
			if(CommonFunctions.isNetworkAvailable(this))
			{
				String strSOAPAction,strSOAPenvelop;	
				
				String xml;
				
				//append xml
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\"><key>"
					+ MedicoConfig.KEY + "</key><password>" + MedicoConfig.PASSWORD + "</password></ServiceAuthHeader></soap:Header><soap:Body><AllotTokenNumber xmlns=\"" 
					+ MedicoConfig.NAMESPACE + "\"><AppointmentID>" + AppointmentID + "</AppointmentID></AllotTokenNumber></soap:Body></soap:Envelope>";
		
				strSOAPAction = MedicoConfig.NAMESPACE + "/AllotTokenNumber";
							
				xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,strSOAPAction,strSOAPenvelop);
				/* Parse the xml response*/
				AppointmentsInfoRequestParser parser = new AppointmentsInfoRequestParser(); 
				
				try{				
					
					if(!CommonFunctions.errMessage.equals(""))
					{
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
					
					parser.parseXML(xml);
					// Overwrites ares with the status response; the list is rebuilt from a fresh
					// load afterwards.
					ares = parser.getAppointmentsInfoResponseObject();
					if(ares.get(0).getStatus().toLowerCase().equals("success"))
					{
					
					}
					else
					{
						// Any other status text becomes the message shown to the user.
						throw new ErrorResponseException(ares.get(0).getStatus());
					}
				} 
				catch(ErrorResponseException ex)					
				{					
					String errordesc = ex.toString();
					if(errordesc.trim().equals(""))	
					{
						errordesc = getString(R.string.networkProblem);
					}
					return errordesc;					
				}									
			}
			else 
			{
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
		}
		catch(ErrorResponseException ex)
		{
			return ex.toString();
		}
		catch (IOException e) 
        { 
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		} 
		
		return "SUCCESS";
	}
	
	/**
	 * Loads the cabins of intClinicID into cres and returns "SUCCESS" or a message. A null parse
	 * result is reported as a server problem.
	 */
	private String getCabinList(){
		
		try
		{
			if(CommonFunctions.isNetworkAvailable(this))
			{
				String strSOAPAction,strSOAPenvelop;	
				
				String xml;
				
				//append xml
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\"><key>"
					+ MedicoConfig.KEY + "</key><password>" + MedicoConfig.PASSWORD + "</password></ServiceAuthHeader></soap:Header><soap:Body><GetClinicCabinList xmlns=\"" 
					+ MedicoConfig.NAMESPACE + "\"><ClinicID>" + intClinicID + "</ClinicID></GetClinicCabinList></soap:Body></soap:Envelope>";
		
				strSOAPAction = MedicoConfig.NAMESPACE + "/GetClinicCabinList";
							
				xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,strSOAPAction,strSOAPenvelop);
				
				/* Parse the xml response*/
				CabinInfoRequestParser parser = new CabinInfoRequestParser(); 
				
				try{				
					
					if(!CommonFunctions.errMessage.equals(""))
					{
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
					
					parser.parseXML(xml);
					cres = parser.getCabinInfoResponseObject();
					if(cres==null)
					{
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
				} 
				catch(ErrorResponseException ex)					
				{					
					String errordesc = ex.toString();
					if(errordesc.trim().equals(""))	
					{
						errordesc = getString(R.string.networkProblem);
					}
					return errordesc;					
				}									
			}
			else 
			{
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
		}
		catch(ErrorResponseException ex)
		{
			return ex.toString();
		}
		catch (IOException e) 
        { 
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		} 
		
		return "SUCCESS";
	}
	
	/**
	 * Starts an examination of the appointment in intCabinID, so intCabinID must be set before
	 * this runs. Success uses the same status check as generateToken.
	 */
	private String setExamine(int AppointmentID){
		
		try
		{
			if(CommonFunctions.isNetworkAvailable(this))
			{
				String strSOAPAction,strSOAPenvelop;	
				
				String xml;
				
				//append xml
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\"><key>"
					+ MedicoConfig.KEY + "</key><password>" + MedicoConfig.PASSWORD + "</password></ServiceAuthHeader></soap:Header><soap:Body><ExamineAppointment xmlns=\"" 
					+ MedicoConfig.NAMESPACE + "\"><AppointmentID>" + AppointmentID + "</AppointmentID><CabinID>" 
					+ intCabinID + "</CabinID></ExamineAppointment></soap:Body></soap:Envelope>";
		
				strSOAPAction = MedicoConfig.NAMESPACE + "/ExamineAppointment";
							
				xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,strSOAPAction,strSOAPenvelop);
				/* Parse the xml response*/
				AppointmentsInfoRequestParser parser = new AppointmentsInfoRequestParser(); 
				
				try{				
					
					if(!CommonFunctions.errMessage.equals(""))
					{
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
					
					parser.parseXML(xml);
					ares = parser.getAppointmentsInfoResponseObject();
					if(ares.get(0).getStatus().toLowerCase().equals("success"))
					{
					
					}
					else
					{
						throw new ErrorResponseException(ares.get(0).getStatus());
					}
				} 
				catch(ErrorResponseException ex)					
				{					
					String errordesc = ex.toString();
					if(errordesc.trim().equals(""))	
					{
						errordesc = getString(R.string.networkProblem);
					}
					return errordesc;					
				}									
			}
			else 
			{
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
		}
		catch(ErrorResponseException ex)
		{
			return ex.toString();
		}
		catch (IOException e) 
        { 
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		} 
		
		return "SUCCESS";
	}
	
	/**
	 * Cabin picker shown when the clinic has more than one cabin. Each button starts an
	 * examination in its cabin.
	 */
	private void initiatePopupWindow(final int AppointmentID) {
		try {
            // We need to get the instance of the LayoutInflater, use the context of this activity
            LayoutInflater inflater = (LayoutInflater) AppointmentsToken.this
                    .getSystemService(AppointmentsToken.this.LAYOUT_INFLATER_SERVICE);
            // Inflate the view from a predefined XML layout
            View layout = inflater.inflate(R.layout.labreports_popup, null,false);
            pwindo = new PopupWindow(this);
            pwindo.setTouchable(true);
            pwindo.setFocusable(true);
            pwindo.setOutsideTouchable(true);
            pwindo.setTouchInterceptor(new OnTouchListener() {
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	            	if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
	            		pwindo.dismiss();
	            		return true;
	            	}
	            	return false;
	            }
            });
            pwindo.setOutsideTouchable(false);
            pwindo.setContentView(layout);
            pwindo.showAtLocation(layout, Gravity.CENTER, 0, 50);
            pwindo.update(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        
            

            LinearLayout llPopupelement=(LinearLayout)layout.findViewById(R.id.popup_element);
            // Clears any placeholder children so the list holds only the cabin buttons built
            // below.
            llPopupelement.removeAllViews();
            
            for (int i = 0; i < cres.size(); i++) {
				Button btn = new Button(this);
				btn.setTextColor(Color.WHITE);
				btn.setText(cres.get(i).getCabinName());
				btn.setBackgroundResource(R.drawable.btn_big);
				btn.setTextSize(16);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 60);
				layoutParams.setMargins(0, 0, 0, 5);
				// The cabin ID is stored as the view ID, so the click handler reads it back with
				// getId.
				btn.setId(cres.get(i).getCabinID());
				btn.setLayoutParams(layoutParams);
				btn.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						intCabinID=arg0.getId();
						AsyncTask<Void, Void, String> ExamineProcessTask = new AsyncTask<Void, Void, String>() {
							   
				    		@Override
				    	    protected void onPreExecute() {
				    	          super.onPreExecute();
				    	          createProgressBar(getString(R.string.processing));
				    	    }
				    		
				    		@Override
				    		protected String doInBackground(Void... params) {
				    			// AppointmentID is the final parameter captured when the picker
				    			// was built, not the current item.
				    			return setExamine(AppointmentID);
				    		}
				    		
				    		@Override
				            protected void onPostExecute(String result) {
				                pd.dismiss();
				                if(!result.equals("SUCCESS")){
				                	CommonFunctions.showAlert(AppointmentsToken.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
										}
									});
				                }
				                else
				                {
				                	// The picker closes only on success. On failure it stays open
				                	// so another cabin can be tried.
				                	pwindo.dismiss();
				                	ReloadListView(false);	                	
				                }
				            }
						};
		    			ExamineProcessTask.execute((Void[])null);
					}
				});
				llPopupelement.addView(btn);
			}
		}
		catch (Exception e) 
	   	{
	   			Logger.debugE("Exception in PopupView :",e.getMessage());
	   	}

	}
	
	/**
	 * Reloads the list for the current clinic and date. The parameter selects the
	 * under-examination list when true.
	 */
	public void ReloadListView(final boolean isUnederExamine)
	{

		AsyncTask<Void, Void, String> AppointmentListProcessTask = new AsyncTask<Void, Void, String>() {
			   
    		@Override
    	    protected void onPreExecute() {
    	          super.onPreExecute();
    	          createProgressBar(getString(R.string.collectingdata));
    	    }
    		
    		@Override
    		protected String doInBackground(Void... params) {
    			// Cabins are loaded first because rows on the examination tab look up cabin names
    			// in cres. If that load fails, the appointment request is skipped and the empty
    			// string is returned.
    			String retVal=getCabinList();
    			if(retVal.equals("SUCCESS")==true)
    				retVal=getScheduledAppointmentList(isUnederExamine);
    			else
    				retVal="";
    			return retVal;
    		}
    		
    		@Override
            protected void onPostExecute(String result) {
                // Any result other than "SUCCESS", including that empty string, shows an alert and
                // leaves the current rows unchanged.
                if(!result.equals("SUCCESS")){
                	CommonFunctions.showAlert(AppointmentsToken.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
						}
					});
                }
                else
                {
                	FillAppointmentList();
                }
                // Dismissed after the list is filled or the alert is shown, so the progress dialog
                // covers the rebuild too.
                pd.dismiss();
            }
		};
		AppointmentListProcessTask.execute((Void[])null);
	}
}
