/*
 * Lets a doctor refer the patient named in the launching intent to a lab for chosen reports. On
 * start, one background task fetches the lab list and then the report list over SOAP. When both
 * succeed, the UI thread fills a lab autocomplete field and sizes the report arrays. Tapping the
 * reports text opens a multi-choice dialog whose checks build the report text and a "|"-joined ID
 * string. Refer checks both fields, then a second task sends the patient, doctor, lab ID and
 * report IDs, and closes the screen after the success alert; each service helper returns "SUCCESS"
 * or a message to show.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.Lab;
import ixrotec.app.medicotantra.objects.LabInfoResponse;
import ixrotec.app.medicotantra.objects.LabReportsInfoResponse;
import ixrotec.app.medicotantra.objects.ReferLabResponse;
import ixrotec.app.medicotantra.xml.LabInfoRequestParser;
import ixrotec.app.medicotantra.xml.LabReportsInfoRequestParser;
import ixrotec.app.medicotantra.xml.ReferLabRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Fields are shared between the UI thread and the background tasks: doInBackground writes LabRes,
 * LabReportRes and res, and the UI thread reads them in onPostExecute and in later listeners.
 */
public class ReferLab extends Activity{
	
	Button btnBack;
	Button btnRefer;
	TextView tvPatientName;
	TextView tvReports;
	EditText etLabName;
    AutoCompleteTextView actLabName;
    
	/**
	 * One dialog field is shared by both tasks; createProgressBar replaces it on each call, and
	 * each task's onPostExecute dismisses whatever it holds at that moment.
	 */
	private ProgressDialog pd;
	
	/**
	 * Report names for the dialog and their check states are both allocated in the load task's
	 * onPostExecute, one slot per entry of LabReportRes; the check array keeps its values between
	 * dialog openings, so earlier picks show as checked.
	 */
	CharSequence[] LabReportitems;
	boolean[] isReportItemChecked;
	/**
	 * Parallel lists of the checked reports' IDs (as strings) and names, in the order they were
	 * checked.
	 */
	ArrayList<String> reportid = new ArrayList<String>();                  
	ArrayList<String> reportname = new ArrayList<String>();
	ArrayList<LabInfoResponse> LabRes;
	ArrayList<LabReportsInfoResponse> LabReportRes;
	ArrayList<ReferLabResponse>  res;	
	/**
	 * strReportID holds the checked IDs joined by "|" once Done is pressed; strLabName is the name
	 * of the last suggestion picked, and intLabID is its ID, 0 until a suggestion is picked.
	 */
	String strReportID="", strLabName="";
	int intLabID=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The title bar is removed before setContentView, as requestWindowFeature must be called
		// before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.referlab);
		
		tvPatientName = (TextView)findViewById(R.id.tvPatientName);
		// Expects the launching intent to carry extras; PatientName here, and PatientID and DocID
		// in referLab, are read from them.
		tvPatientName.setText(getIntent().getExtras().getString("PatientName"));
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				finish();                                            
					
			}
		});
		
		btnRefer = (Button)findViewById(R.id.btnRefer);
		btnRefer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// the lab field only exists once the lab list has loaded
				if(actLabName == null || actLabName.getText().toString().equals("") || ((TextView)findViewById(R.id.tvReports)).getText().toString().equals(""))
				{
					CommonFunctions.showAlert(ReferLab.this, "Alert", getString(R.string.mandatory_fields), R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
                		
                		@Override
                		public void onClick(DialogInterface arg0, int arg1) 
                		{}
                	});
				}
				else
				{
					// A name typed or changed after the pick is not the picked lab, so lab 0 is sent
					// for it, as for a name never picked.
					if(!actLabName.getText().toString().equals(strLabName))
						intLabID=0;
					// Runs referLab off the UI thread; onPostExecute shows the server or network
					// message on failure, or an info alert whose OK closes the activity.
					AsyncTask<Void, Void, String> ReferLabProcessTask = new AsyncTask<Void, Void, String>(){

						@Override
						protected void onPreExecute()
						{
							super.onPreExecute();
							createProgressBar(getString(R.string.referring));
						}
						@Override
						protected String doInBackground(Void... params) 
						{							
							return referLab();
						}
						
						@Override
						protected void onPostExecute(final String result)
						{
							// Any text other than the exact "SUCCESS" sentinel returned by
							// referLab is shown as an error message.
							if(!result.equals("SUCCESS"))
							{
								CommonFunctions.showAlert(ReferLab.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
	                        	    		
		                        	    		@Override
		                        	    		public void onClick(DialogInterface arg0, int arg1) 
		                        	    		{}
		                        	 }
								);
							}
							else
							{
								CommonFunctions.showAlert(ReferLab.this, "Info", "Referred successfully", R.drawable.ic_launcher, new DialogInterface.OnClickListener() {
		                        	    		
		                        	    		@Override
		                        	    		public void onClick(DialogInterface arg0, int arg1) 
		                        	    		{
		                        	    			finish();
		                                                                                    
		                        	    		}
		                        	 }
		                        	);
							}
							// Dismissed after the alert is shown, so the progress dialog goes away
							// in both branches.
							pd.dismiss();
						}
					};
					
					ReferLabProcessTask.execute();
				}
				
			}
			
		});
			//LabNameList
			
			
			AsyncTask<Void, Void, String> GetLabListProcessTask = new AsyncTask<Void, Void, String>(){

				@Override
				protected void onPreExecute()
				{
					super.onPreExecute();
					createProgressBar(getString(R.string.collectingdata));
				}
				
				@Override
				protected String doInBackground(Void... params) 
				{
					// Reports are requested only after the lab list succeeds; otherwise its
					// message goes to onPostExecute, which treats anything but "SUCCESS" as
					// failure.
					String strResult = getLabList();
					if(strResult.equals("SUCCESS"))
						return getLabReportList();
					else
						return strResult;
					
				}
				
				@Override
				protected void onPostExecute(final String result)
				{
					
					if(!result.equals("SUCCESS"))
					{
						CommonFunctions.showAlert(ReferLab.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
                		
            	    		@Override
            	    		public void onClick(DialogInterface arg0, int arg1) 
            	    		{}
            	 }
					);
					}
					else
					{
						// One slot per report; the names are filled in later, each time the
						// reports text is tapped, and every check state starts false.
						LabReportitems = new CharSequence[LabReportRes.size()];       
						isReportItemChecked = new boolean[LabReportRes.size()];
				    	ArrayList<Lab> Lablist=new ArrayList<Lab>();
				    	
				    	// Copies each lab's name, ID and address into a Lab for the adapter.
				    	for (int i=0;i<LabRes.size();i++)
				    	{
				    		Lab l=new Lab();
				    		l.setName(LabRes.get(i).getLabName());
				    		l.setLabID(LabRes.get(i).getLabID());
				    		l.setAddress1(LabRes.get(i).getAddress());
				    		Lablist.add(l);
				    	}
				    
				    // Passing the list through a HashSet drops entries that Lab's equals treats as
				    // equal and does not keep the server's order, so suggestion positions need not
				    // match LabRes; onItemClick therefore looks the ID up by name and address
				    // instead of by position.
				    ArrayList<Lab> Lablist1 = new ArrayList<Lab>(new HashSet(Lablist));
				    actLabName = (AutoCompleteTextView)findViewById(R.id.actLabName);
				    LabAdapter labAdapter =new LabAdapter(ReferLab.this,R.layout.lab_auto,Lablist1);
				    // Suggestions appear after one typed character.
				    actLabName.setThreshold(1);
				    actLabName.setAdapter(labAdapter);
				    
				    actLabName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			            @Override
			            public void onItemClick(AdapterView<?> parent, View arg1, int pos,long id) 
				    		{
			            	// The chosen suggestion is matched back to LabRes by name and address,
			            	// and the first match supplies the ID. The picked name is kept, so Refer
			            	// can tell a name typed without picking a suggestion.
			            	strLabName=((Lab)parent.getItemAtPosition(pos)).getName();
			            	for (int i=0;i<LabRes.size();i++)
					    	{
								if (LabRes.get(i).getLabName().equals(((Lab)parent.getItemAtPosition(pos)).getName()) && LabRes.get(i).getAddress().equals(((Lab)parent.getItemAtPosition(pos)).getAddress1()))
								{
									intLabID=LabRes.get(i).getLabID();
									break;
								}
					    	}
				    	}
				    }); 

	}
					pd.dismiss();					
	
				}
	
			};	
			// Started once per onCreate; until it finishes, actLabName stays null and LabReportRes
			// is unset, which the Refer check and the reports listener test for.
			GetLabListProcessTask.execute();
			
			((TextView)findViewById(R.id.tvReports)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// With no report list loaded, a tap on the reports text does nothing.
					if (LabReportRes!=null){
					for (int i=0;i<LabReportRes.size();i++)
			    	{
			    		// Names are copied into the array sized when loading ended; the dialog
			    		// reads its items from there.
			    		LabReportitems[i]=LabReportRes.get(i).getLabReportName();
			    	}
					AlertDialog.Builder builder =new AlertDialog.Builder(ReferLab.this);
					// Not cancelable, so the dialog closes only through Done, which rebuilds the
					// report text and the ID string from the two lists.
					builder.setTitle("Select Reports").setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) 
						{
							String ReportNames = "";
							strReportID = "";
							// Checking reports with IDs 4 and 7, named A and B, gives "A,B" for
							// the text and "4|7" for strReportID; the substring calls cut the
							// trailing comma and bar.
							if(reportname.size() > 0)
							{
								for (int i=0; i<reportname.size(); i++)
								{
									ReportNames += reportname.get(i) + ",";
									strReportID +=  reportid.get(i) + "|";
								}
								ReportNames = ReportNames.substring(0,ReportNames.length()-1);
								strReportID = strReportID.substring(0, strReportID.length()-1);
								((TextView)findViewById(R.id.tvReports)).setText(ReportNames);
							}	
							else
							{
								// With nothing checked, the text is cleared, which makes the Refer
								// check fail until reports are picked again.
								strReportID = "";
								((TextView)findViewById(R.id.tvReports)).setText("");
							}
						}
					});
					
				    // The listener keeps reportid, reportname and isReportItemChecked in step with
				    // each tap, so reopening the dialog shows the same checks that the lists hold.
				    builder.setMultiChoiceItems(LabReportitems, isReportItemChecked, new DialogInterface.OnMultiChoiceClickListener() {
				        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				        	if(isChecked)
				        	{
				        		reportid.add(LabReportRes.get(which).getLabReportID()+"");
				        		reportname.add(LabReportRes.get(which).getLabReportName());
				        	}
				        	else
				        	{
				        		// Removal is by value, using the same string forms that were
				        		// added, and takes off the first equal entry in each list.
				        		reportid.remove(LabReportRes.get(which).getLabReportID()+"");
				        		reportname.remove(LabReportRes.get(which).getLabReportName());
				        	}
				        	isReportItemChecked[which] = isChecked;
				        }
				    });

				    AlertDialog alert = builder.create();
				    
				    alert.show();
								
					
				}}
			});	
	
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	
	/**
	 * Replaces pd with a new cancelable, untitled progress dialog showing strMsg; callers dismiss
	 * it through pd.
	 */
	public void createProgressBar(String strMsg)
	{
		pd = new ProgressDialog(ReferLab.this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
  		pd.setMessage(strMsg);
  		pd.setCancelable(true);
  		pd.show();	
	}
	
	/**
	 * Runs on a background thread. It fails early with the network message when no network is
	 * available, posts a GetLabDetails envelope with the auth header, and treats a non-empty
	 * CommonFunctions.errMessage after the call as a server problem. On success LabRes holds the
	 * parsed labs and "SUCCESS" is returned; every other path returns text for the alert.
	 */
	private String getLabList(){
		try
		{
			if(!CommonFunctions.isNetworkAvailable(ReferLab.this))
				throw new ErrorResponseException(getString(R.string.networkProblem));
			
			//LabNamelist page REQUEST
			
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + 
									"\"><key>" + MedicoConfig.KEY + 
									"</key><password>" + MedicoConfig.PASSWORD +
									"</password></ServiceAuthHeader></soap:Header>" + "<soap:Body><GetLabDetails xmlns=" + '"' +
									MedicoConfig.NAMESPACE + '"' + "/></soap:Body></soap:Envelope>";
			
			String strSOAPAction = MedicoConfig.NAMESPACE + "/GetLabDetails";
				
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			//parsing our XML response
			LabInfoRequestParser parser =new LabInfoRequestParser();
			try 
			{
				// errMessage is static state in CommonFunctions, read right after CallWebService
				// returns.
				if(!CommonFunctions.errMessage.equals(""))
					throw new ErrorResponseException(getString(R.string.serverProblem));
				
					parser.parseXML(xml);
					
					LabRes = parser.getLabInfoResponseObject();
					if(LabRes == null)
						throw new ErrorResponseException(getString(R.string.serverProblem));
			}
			catch (ErrorResponseException e)
			{
					// A blank exception text is replaced by the network message, so the alert is
					// not left empty.
					String s = e.toString();
					if(s.trim().equals(""))
					{
						s = getString(R.string.networkProblem);
					}
					return s;
			}
		}
		catch (ErrorResponseException e)
		{
			// Reached for the no-network case thrown before the call; its text is returned
			// unchanged.
			return e.toString();
		}
		catch (IOException e) 
		{
			// IO failures are logged and shown to the user only as the network message.
			Logger.debugE("IOEXCEPTION : "+ e.toString());
			return getString(R.string.networkProblem);
		}
		
		return "SUCCESS";
	}
		
	
	/**
	 * Follows the same steps as getLabList with the GetLabReportsInfo action; on success
	 * LabReportRes holds the parsed reports that size the dialog arrays.
	 */
	private String getLabReportList()
	{
		try
		{
			if(!CommonFunctions.isNetworkAvailable(ReferLab.this))
				throw new ErrorResponseException(getString(R.string.networkProblem));
			
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + 
									"\"><key>" + MedicoConfig.KEY + 
									"</key><password>" + MedicoConfig.PASSWORD +
									"</password></ServiceAuthHeader></soap:Header>" + "<soap:Body><GetLabReportsInfo xmlns=" + '"' +
									MedicoConfig.NAMESPACE + '"' + "/></soap:Body></soap:Envelope>";
			
			String strSOAPAction = MedicoConfig.NAMESPACE + "/GetLabReportsInfo";
				
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			//parsing our XML response
			LabReportsInfoRequestParser parser =new LabReportsInfoRequestParser();
			try 
			{
				if(!CommonFunctions.errMessage.equals(""))
					throw new ErrorResponseException(getString(R.string.serverProblem));
				
					parser.parseXML(xml);
					
					LabReportRes = parser.getLabReportsInfoResponseObject();
					if(LabReportRes == null)
						throw new ErrorResponseException(getString(R.string.serverProblem));
			}
			catch (ErrorResponseException e)
			{
					String s = e.toString();
					if(s.trim().equals(""))
					{
						s = getString(R.string.networkProblem);
					}
					return s;
			}
		}
		catch (ErrorResponseException e)
		{
			return e.toString();
		}
		catch (IOException e) 
		{
			Logger.debugE("IOEXCEPTION : "+ e.toString());
			return getString(R.string.networkProblem);
		}
		
		return "SUCCESS";
	}


		
		/**
		 * Sends the patient and doctor IDs from the intent extras, with intLabID and strReportID,
		 * in a ReferLab body. The Refer handler ensures a lab name and report text exist, but
		 * intLabID may be 0 when no suggestion was picked. Only a non-null parsed list is needed
		 * for "SUCCESS"; its contents are not examined here.
		 */
		private String referLab()
		{
			try
			{
				if(!CommonFunctions.isNetworkAvailable(ReferLab.this))
					throw new ErrorResponseException(getString(R.string.networkProblem));
				
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + 
										"\"><key>" + MedicoConfig.KEY + 
										"</key><password>" + MedicoConfig.PASSWORD +
										"</password></ServiceAuthHeader></soap:Header>" + "<soap:Body><ReferLab xmlns=" + '"' +
										MedicoConfig.NAMESPACE + '"' + "><PatientID>"+ getIntent().getExtras().getInt("PatientID") + "</PatientID><ReferredByDocID>"+ getIntent().getExtras().getInt("DocID") +"</ReferredByDocID><LabID>"+ intLabID +"</LabID><LabReportIDs>"+strReportID+"</LabReportIDs></ReferLab>" + "</soap:Body></soap:Envelope>";
				String strSOAPAction = MedicoConfig.NAMESPACE + "/ReferLab";
					
				String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
				//parsing our XML response
				ReferLabRequestParser parser =new ReferLabRequestParser();
				try 
				{
					// Same server-problem check as in the loaders; a non-empty errMessage stops
					// parsing and returns the server message.
					if(!CommonFunctions.errMessage.equals(""))
						throw new ErrorResponseException(getString(R.string.serverProblem));
					
						parser.parseXML(xml);
						
						res = parser.getReferLabResponseObject();
						if(res == null)
							throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				catch (ErrorResponseException e)
				{
						String s = e.toString();
						if(s.trim().equals(""))
						{
							s = getString(R.string.networkProblem);
						}
						return s;
				}
			}
			catch (ErrorResponseException e)
			{
				return e.toString();
			}
			catch (IOException e) 
			{
				Logger.debugE("IOEXCEPTION : "+ e.toString());
				return getString(R.string.networkProblem);
			}
			
			return "SUCCESS";
		
			
	}

		/**
		 * Back finishes the activity; false is returned for every key, so none is reported as
		 * handled.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
		        this.finish();
		    }
			return false;
			
		}//Back press

}
