/*
 * Shows a doctor's referral report as an expandable list grouped either by doctor or by clinic.
 * onCreate wires the back button and list listeners, then starts an AsyncTask. Its onPreExecute
 * opens a progress dialog, and its doInBackground runs getDocreferralReports, which builds a SOAP
 * request from the intent extras, calls the web service and stores the parsed rows in res. Its
 * onPostExecute either shows the returned message in an alert that closes the screen, or on
 * "SUCCESS" runs prepareListData and attaches the adapter. The intent flags IsReferredByMe and
 * IsDocWise choose the service operation and the grouping key.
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
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.listitem.ExpandableListAdapter;
import ixrotec.app.medicotantra.objects.ReferDoctorReportResponse;
import ixrotec.app.medicotantra.xml.ReferDoctorReportRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class DocReferralReports extends Activity {
	
	ExpandableListAdapter listAdapter;
	ExpandableListView expListView;
	/**
	 * Each header string is "name|total" and also serves as its own key into listDataChild.
	 */
	List<String> listDataHeader;
	/**
	 * Maps each exact header string to its "name|count" child rows.
	 */
	HashMap<String, List<String>> listDataChild;
	/**
	 * Filled in doInBackground and read by prepareListData only after onPostExecute has received
	 * "SUCCESS".
	 */
	ArrayList<ReferDoctorReportResponse> res;
	Button btnBack;
	/**
	 * Created in onPreExecute through createProgressBar and dismissed at the end of onPostExecute
	 * on both the error and success paths.
	 */
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.doc_referral_reports);
	
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	
		expListView = (ExpandableListView) findViewById(R.id.lvExp);
	
		// Returning false keeps the default behaviour, so tapping a group still expands or
		// collapses it.
		expListView.setOnGroupClickListener(new OnGroupClickListener() {
 
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
            	return false;
            }
        });
		
		expListView.setOnGroupExpandListener(new OnGroupExpandListener() {
 
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		
		expListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

 
            @Override
            public void onGroupCollapse(int groupPosition) {
            }
        });
		
		// Returning false marks the child click as not handled.
		expListView.setOnChildClickListener(new OnChildClickListener() {
 
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return false;
            }
        });
    
		AsyncTask<Void, Void, String> DocReferralProcessTask =
				new AsyncTask<Void, Void, String>() {

					@Override
					protected void onPreExecute() {

						super.onPreExecute();
						createProgressBar(getString(R.string.collectingdata));
					}

					@Override
					protected String doInBackground(Void... params) {
						return getDocreferralReports();
					}

					@Override
					protected void onPostExecute(String result) {
				
						// doInBackground returns either the literal "SUCCESS" or a message to
						// display, so any other string is treated as an error, and confirming the
						// alert finishes the activity.
						if (!result.equals("SUCCESS")) {
							CommonFunctions.showAlert(DocReferralReports.this,
									"Alert", result,
									R.drawable.alert_dialog_icon,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface arg0, int arg1) {
											finish();
										}
									});
						
						} else {
					
							// The same IsDocWise extra also picks the grouping in prepareListData,
							// so the header label and the group contents stay consistent.
							if (getIntent().getBooleanExtra("IsDocWise", false)) {
								((TextView)findViewById(R.id.tvListHeader)).setText("Doctor Names");
							} else {
								((TextView)findViewById(R.id.tvListHeader)).setText("Clinic Names");
							}
							
							// preparing list data
							prepareListData();

							listAdapter = new ExpandableListAdapter(DocReferralReports.this, listDataHeader, listDataChild);

							// setting list adapter
							expListView.setAdapter(listAdapter);
						
						
						}

						// Runs after the alert is shown as well, so the dialog never outlives the
						// task.
						pd.dismiss();
					}
				};

		DocReferralProcessTask.execute();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		
	}

	public void createProgressBar(String strMsg) {
	
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		// Cancelable, so back dismisses the dialog, but the background task keeps running.
		pd.setCancelable(true);
		pd.show();
	}
	
	/**
	 * Runs on the background thread and reports its outcome as a string rather than by throwing.
	 * It returns "SUCCESS" after filling res, the subscription prompt for an inactive doctor, or
	 * an error or network message.
	 */
	private String getDocreferralReports() {

		try {

			if (!CommonFunctions.isNetworkAvailable(this))
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
					"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
					   "<soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">" +
					   "<key>" + MedicoConfig.KEY + "</key>" +
					   	   "<password>" + MedicoConfig.PASSWORD + "</password></ServiceAuthHeader></soap:Header>" +
					   "<soap:Body>";
			
			// Both the body element here and the SOAPAction below read IsReferredByMe, so the
			// operation name in the envelope always matches the action header.
			if (getIntent().getBooleanExtra("IsReferredByMe", false)) {	
				strSOAPenvelop += "<GetReportDoctorReferByMe xmlns=\"" + MedicoConfig.NAMESPACE + "\">" +
										"<DocID>" + getIntent().getExtras().getInt("DocID") + "</DocID>" +
										"<FromDate>" + getIntent().getExtras().getString("FromDate") + "</FromDate>" +
										"<ToDate>" + getIntent().getExtras().getString("ToDate") + "</ToDate>" + 
								"</GetReportDoctorReferByMe>";
			} else {
				
				strSOAPenvelop += "<GetReportDoctorReferToMe xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + 
										"<DocID>" + getIntent().getExtras().getInt("DocID") + "</DocID>" +
										"<FromDate>" + getIntent().getExtras().getString("FromDate") + "</FromDate>" +
										"<ToDate>" + getIntent().getExtras().getString("ToDate") + "</ToDate>" + 
								"</GetReportDoctorReferToMe>";
			}
			
			strSOAPenvelop += "</soap:Body></soap:Envelope>";

			String strSOAPAction = "";
			
			if (getIntent().getBooleanExtra("IsReferredByMe", false)) {
				strSOAPAction = MedicoConfig.NAMESPACE + "/GetReportDoctorReferByMe";
			} else {
				strSOAPAction = MedicoConfig.NAMESPACE + "/GetReportDoctorReferToMe";
			}
			
			String strResponse = CommonFunctions.CallWebService(
					MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			ReferDoctorReportRequestParser parser = new ReferDoctorReportRequestParser();
			try {
				// A non-empty shared CommonFunctions.errMessage after the call is treated as a
				// server failure, before any parsing.
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(
							getString(R.string.serverProblem));
				}

				parser.parseXML(strResponse);
				res = new ArrayList<ReferDoctorReportResponse>();
				// Replaces the empty list created just above with the parser's list.
				res = parser.getReferDoctorReportResponseObject();
				
				// Only the first row's status is checked. If it is "DocInActive", the subscription
				// prompt is returned instead of "SUCCESS".
				if (res.size() > 0) {

					if (res.get(0).getStatus().equals("DocInActive")) {

						return getString(R.string.subsription_prompt);
					}
				} else {
					throw new ErrorResponseException("No records available");
				}

			} catch (ErrorResponseException ex) {
				// A blank exception text falls back to the network-problem message, so the alert
				// is never empty.
				String msg = ex.toString();

				if (msg.trim().equals(""))
					msg = getString(R.string.networkProblem);
				return msg;
			}

		} catch (ErrorResponseException ex) {
			// Catches the no-network exception thrown before the request is built.
			return ex.toString();
		} catch (IOException ex) {
			// An IOException is logged and reported as a network problem.
			Logger.debugE("IOEXCEPTION : " + ex.toString());
			return getString(R.string.networkProblem);
		}

		return "SUCCESS";

	}
	
	private void prepareListData() {
		
		listDataHeader = new ArrayList<String>();
		listDataChild = new HashMap<String, List<String>>();

		// Adding child data
		if (getIntent().getBooleanExtra("IsDocWise", false)) {
	
			if (res.size() > 0) {
			
				ArrayList<String> arrList = new ArrayList<String>();
				
				for (int i = 0; i < res.size(); i++) {
					
					arrList.add(res.get(i).getDoctorName());     	  
				}
				
				// Passing the names through a HashSet removes duplicates, so each doctor becomes
				// one group, but group order is unspecified.
				ArrayList<String> arrList1 = new ArrayList<String>(new HashSet<String>(arrList));
				
				for(int i = 0; i < arrList1.size(); i++) {
					
					int totCount = 0;
					List<String> arrChild = new ArrayList<String>();
					
					// For rows (A, X, 2) and (A, Y, 3), with doctor, clinic and count, this gives
					// children "X|2" and "Y|3" and a header "A|5".
					for (int j = 0; j < res.size(); j++) {
					
						if (arrList1.get(i).equals(res.get(j).getDoctorName())) {
					
							arrChild.add(res.get(j).getClinicName()+"|"+res.get(j).getDoctorReferalCount());	
							totCount = totCount + res.get(j).getDoctorReferalCount();
					       
						}
					}
				
					listDataHeader.add(arrList1.get(i)+"|"+totCount);
					// get(i) fetches the header just added, because exactly one header is appended
					// per index i.
					listDataChild.put(listDataHeader.get(i), arrChild);
				}
			
			} else {
				
				// Placeholder group with an empty child list, so the adapter still gets a header
				// and a matching map entry.
				listDataHeader.add("No data available"+"| ");
				List<String> arrChild = new ArrayList<String>();
			
				listDataChild.put(listDataHeader.get(0), arrChild);
			}
			
		} else {
			
			// Mirrors the doctor-wise branch with the roles swapped: groups are clinics, and
			// children are doctor names with their counts.
			if (res.size() > 0) {
				
				ArrayList<String> arrList = new ArrayList<String>();
				
				for (int i = 0; i < res.size(); i++) {
					
					arrList.add(res.get(i).getClinicName());     	  
				}
				
				ArrayList<String> arrList1 = new ArrayList<String>(new HashSet<String>(arrList));
				
				for(int i = 0; i < arrList1.size(); i++) {
					
					int totCount = 0;
					List<String> arrChild = new ArrayList<String>();
					
					for (int j = 0; j < res.size(); j++) {
					
						if (arrList1.get(i).equals(res.get(j).getClinicName())) {
					
							arrChild.add(res.get(j).getDoctorName()+"|"+res.get(j).getDoctorReferalCount());
							totCount = totCount + res.get(j).getDoctorReferalCount();
					       
						}
					}
				
					listDataHeader.add(arrList1.get(i)+"|"+totCount);
					listDataChild.put(listDataHeader.get(i), arrChild);
				}
			
			} else {
				
				listDataHeader.add("No data available"+"| ");
				List<String> arrChild = new ArrayList<String>();
			
				listDataChild.put(listDataHeader.get(0), arrChild);
			}
		}		
	}
}
