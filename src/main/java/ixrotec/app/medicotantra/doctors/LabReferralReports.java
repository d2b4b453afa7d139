/*
 * Fetches a doctor's lab referral counts for a date range from a SOAP web service and shows them
 * as groups in an expandable list. onCreate wires the back button and list listeners, then starts
 * a background task. Its onPreExecute shows a progress dialog, doInBackground calls
 * getLabreferralReports, which fills the shared res field and returns "SUCCESS" or a message, and
 * onPostExecute either shows an alert that closes the screen or builds the list data with
 * prepareListData and attaches the adapter. prepareListData depends on res having been set by a
 * successful fetch.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.listitem.ExpandableListAdapter;
import ixrotec.app.medicotantra.objects.LabReferralReportResponse;
import ixrotec.app.medicotantra.xml.LabReferralReportRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LabReferralReports extends Activity{

	/**
	 * Created in createProgressBar from onPreExecute and dismissed in onPostExecute, so it exists
	 * before the task finishes.
	 */
	private ProgressDialog pd;
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
    List<String> listDataHeader;
    /**
     * Maps each header string to its child rows; every list put here by prepareListData is empty,
     * so groups have no children.
     */
    HashMap<String, List<String>> listDataChild;
    /**
     * Written by getLabreferralReports on the background thread and read by prepareListData on the
     * UI thread once the task has completed.
     */
    ArrayList<LabReferralReportResponse> res ;
    Button btnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lab_referral_reports);
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				LabReferralReports.this.finish();
			}
		});
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Returning false leaves the click to the list itself, so groups still expand and
				// collapse normally.
				return false;
			}
		});
 
		// Listview Group expanded listener
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
 
			public void onGroupExpand(int groupPosition) {
			}
		});
 
		// Listview Group collapsed listener
		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
 
			public void onGroupCollapse(int groupPosition) {
			}
		});
 
		// Listview on child click listener
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
 
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {					
				return false;
			}
		});
 
		
		AsyncTask<Void, Void, String> LabReferralProcessTask = new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute(){
				super.onPreExecute();					
				createProgressBar(getString(R.string.collectingdata));
				
			}
			
			@Override
			protected String doInBackground(Void... params) {				
				return getLabreferralReports();					
			}

			
			@Override
			protected void onPostExecute(String result){
				// Any result other than "SUCCESS" is a message for the user; pressing the alert's
				// button closes this activity.
				if(!result.equals("SUCCESS")){								
					CommonFunctions.showAlert(LabReferralReports.this, "Alert", result, 
						R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface arg0, int arg1){	
								LabReferralReports.this.finish();
							}
						});
				} else {							
					prepareListData();					
			        listAdapter = new ExpandableListAdapter(LabReferralReports.this, listDataHeader, listDataChild);				 
			        expListView.setAdapter(listAdapter);				
				}					
				// The dialog is dismissed on both the alert branch and the list branch.
				pd.dismiss();
			}
		};
		LabReferralProcessTask.execute();
	}
	
	
	
	@Override
	protected void onResume() {			
		super.onResume();						
	}
	
	public void createProgressBar(String strMsg){
	  	pd = new ProgressDialog(this);
	  	pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    pd.setMessage(strMsg);
	    // Cancelling only hides the dialog; the background task keeps running.
	    pd.setCancelable(true);
	    pd.show();
	}
	
	private String getLabreferralReports(){
		try{		  		
              // Without a network the request is never built and the outer catch returns the
              // network problem text.
              if(CommonFunctions.isNetworkAvailable(LabReferralReports.this)){
            	  final String NAMESPACE = MedicoConfig.NAMESPACE;
                  // The DocID, FromDate and ToDate extras must be present in the starting intent,
                  // since they are read directly into the request body.
                  String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"+
                			 		"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"+
                			 			"<soap:Header>"+
                			 				"<ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\">"+
                			 					"<key>"+MedicoConfig.KEY+"</key>"+
                			 					"<password>"+MedicoConfig.PASSWORD+"</password>"+
                			 				"</ServiceAuthHeader>"+
                			 			"</soap:Header>"+
                			 			"<soap:Body>"+
                			 				"<GetReportReferToLab xmlns=\""+MedicoConfig.NAMESPACE+"\">"+
                			 					"<DocID>"+getIntent().getExtras().getInt("DocID")+"</DocID>"+
                			 					"<FromDate>"+getIntent().getExtras().getString("FromDate")+"</FromDate>"+
                			 					"<ToDate>"+getIntent().getExtras().getString("ToDate")+"</ToDate>"+
                			 				"</GetReportReferToLab>"+
                			 			"</soap:Body>"+
                			 		"</soap:Envelope>";
				  // The action is the namespace with "/GetReportReferToLab" appended, e.g.
				  // namespace "N" gives "N/GetReportReferToLab".
				  String strSOAPAction = new StringBuilder(String.valueOf(NAMESPACE)).append("/GetReportReferToLab").toString();
		    	  String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);					
					try{
							// A non-empty CommonFunctions.errMessage after the call is treated as
							// a server failure, whatever xml holds.
							if(!CommonFunctions.errMessage.equals("")){
								throw new ErrorResponseException(getString(R.string.serverProblem));
							} else {
								LabReferralReportRequestParser parser = new LabReferralReportRequestParser();
								parser.parseXML(xml);
								res = new ArrayList<LabReferralReportResponse>();
								res = parser.getLabReferralReportResponseObject();
								// An empty list is reported as "No records available"; a first row
								// with status "DocInActive" returns the subscription prompt; any
								// other case falls through to "SUCCESS".
								if(res.size() > 0){							
								    if(res.get(0).getStatus().equals("DocInActive")){
								    	 return getString(R.string.subsription_prompt);								    	
								    }
								}else{
									throw new ErrorResponseException("No records available") ;
								}
							}
						} catch(ErrorResponseException e){						
							String strMsg = e.toString();
							// An exception whose text is blank is replaced by the network problem
							// message.
							return (strMsg.trim().equals(""))?getString(R.string.networkProblem):strMsg;
						}
				} else {
					throw new ErrorResponseException(getString(R.string.networkProblem));
				}
			} catch(ErrorResponseException e){
				// Handles the no-network exception thrown above and returns its text as the alert
				// message.
				return e.toString();
			} catch(IOException e){
				Logger.debugE("IOEXCEPTION : "+e.toString());
				return getString(R.string.networkProblem);
			}
        return "SUCCESS"; 
	}
	
	
	  private void prepareListData() {
		   
		  listDataHeader = new ArrayList<String>();
	      listDataChild = new HashMap<String, List<String>>();	 
	      List<String> labNames;	
	      if(res.size() > 0){
	      for(int i = 0; i < res.size(); i++){
	    	  // Each header joins the lab name and referral count with "|", e.g. a lab with 4
	    	  // referrals gives "Name|4".
	    	  listDataHeader.add(res.get(i).getLabName()+"|"+res.get(i).getReferalCount());	    	  
	    	  labNames = new ArrayList<String>();
	    	  // Headers are the map keys, so two rows with the same text share one entry while the
	    	  // header list keeps both.
	    	  listDataChild.put(listDataHeader.get(i), labNames);
	      }
	      } else {
	    	  // Placeholder group with a blank count after the "|" when res holds no rows.
	    	  listDataHeader.add("No data available| ");
	    	  labNames = new ArrayList<String>();
	    	  listDataChild.put(listDataHeader.get(0), labNames);
	      }
	     
	   }
}
