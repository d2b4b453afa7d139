/*
 * Loads one patient's medical history from a SOAP web service and shows it as a list. onCreate
 * starts an AsyncTask whose background step, getHistoryList, fills the shared res field and
 * returns either "SUCCESS" or a message for the user. The UI-thread step then shows that message
 * in an alert or calls FillHistoryList, which turns res into EntryItem rows. The progress dialog
 * is opened before the request and closed once the result has been handled.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.listitem.EntryAdapter;
import ixrotec.app.medicotantra.listitem.EntryItem;
import ixrotec.app.medicotantra.listitem.Item;
import ixrotec.app.medicotantra.objects.MedicalHistoryResponse;
import ixrotec.app.medicotantra.xml.MedicalHistoryRequestParser;

import java.io.IOException;
import java.util.ArrayList;

public class History extends ListActivity {
	private ListView lvHistoryList;
	private DisplayMetrics metrics;
	private ProgressDialog pd;
	Button btnBack;
	/**
	 * Written by getHistoryList on the background thread and read by FillHistoryList on the UI
	 * thread only after the task finishes; it stays null until a parse succeeds.
	 */
	ArrayList<MedicalHistoryResponse> res;
	/**
	 * Rows appended by FillHistoryList; list positions index into this list in onListItemClick.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.historyview);      
        lvHistoryList = this.getListView();

		metrics = new DisplayMetrics();
		// Filled once here and handed to EntryAdapter.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() { 
    		public void onClick(View v) {
    			finish();
    		}
    	});
		
		// The steps run in order: dialog on the UI thread, network call off it, then alert or list
		// fill and dialog dismissal back on the UI thread.
		AsyncTask<Void, Void, String> HistoryListProcessTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();				
				createProgressBar(getString(R.string.collectingdata));
			}

			@Override
			protected String doInBackground(final Void... unused) {
				return getHistoryList();
			}

			@Override
			protected void onPostExecute(final String result) {
				// A screen left while loading has no window left for the alert or the dialog.
				if (isFinishing())
					return;
				// Any string other than "SUCCESS" is a user-facing error from getHistoryList,
				// shown as the alert text.
				if (!result.equals("SUCCESS")) {
					CommonFunctions.showAlert(History.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
	           		 public void onClick(final DialogInterface arg0, final int arg1) {
	           		 }
	           	 });
				}else{
				    FillHistoryList();
				}
				// pd was created in onPreExecute, so it is set by the time this runs.
				pd.dismiss();
			}
		};
		HistoryListProcessTask.execute();
	}

    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    /**
     * Each call replaces pd with a new dialog; being cancelable, it can be dismissed with Back
     * while the task keeps running.
     */
    public void createProgressBar(String strMsg){		
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}
	
	/**
	 * Runs on the background thread and reports its outcome as a string rather than throwing:
	 * "SUCCESS", or a message for the alert.
	 */
	private String getHistoryList(){		
		try {
			if(!CommonFunctions.isNetworkAvailable(this))
				throw new ErrorResponseException(getString(R.string.networkProblem));
			    
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
							+"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
							+"<soap:Header><ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE +"\"><key>"+MedicoConfig.KEY+"</key><password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header>"
							+"<soap:Body><GetMedicalHistory xmlns=\""+MedicoConfig.NAMESPACE +"\"><PatientID>"+getIntent().getExtras().getInt("PatientID")+"</PatientID></GetMedicalHistory></soap:Body></soap:Envelope>";
			
			String strSOAPAction = MedicoConfig.NAMESPACE +"/GetMedicalHistory";
			
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			
			MedicalHistoryRequestParser parser = new MedicalHistoryRequestParser();	
			
			try{
				// A non-empty shared errMessage left by the call is reported as serverProblem, and
				// the XML is not parsed.
				if(!CommonFunctions.errMessage.equals("")){
					throw new ErrorResponseException(getString(R.string.serverProblem));
				}
				parser.parseXML(xml);
				res = parser.getMedicalHistoryResponseObject();
				  
				// An empty message is thrown on purpose; the catch below turns a blank message
				// into networkProblem.
				if(res == null)
				   throw new ErrorResponseException("");
				    
			}catch(ErrorResponseException e){
				final String s =  e.toString();
				// For example, the empty exception thrown for a null res yields a blank string
				// here, so networkProblem is returned instead.
				return s.trim().equals("") ? getString(R.string.networkProblem) :s;
			}
		}catch (final ErrorResponseException e) {
			return e.toString();
		}catch (IOException e) {
			Logger.debugE("IOEXCEPTION : "+e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}

    public void FillHistoryList(){
    	try{	
    	// res is non-null here because this runs only after a "SUCCESS" result; with zero records
    	// a single placeholder row is shown instead.
    	if(res.size() > 0){    	
	    	for(int i=0; i< res.size();i++)
	    		items.add(new EntryItem(0,0,"Treatment : "+res.get(i).getTreatmentDesc(),"",res.get(i).getTreatmentBy(),"Date : "+res.get(i).getTreatmentTaken(), false, false));         
	    	
			EntryAdapter adapter = new EntryAdapter(this, items, metrics);
			lvHistoryList.setAdapter(adapter);
    	}else{
    		String[] noHistory = new String[] {
    				getString(R.string.emptyhistorylist)   				  
    		};
    		try{
    			// The placeholder row comes from a plain string adapter, and item clicks are
    			// switched off for it.
    			lvHistoryList.setAdapter(new ArrayAdapter<String>(this,R.layout.emptylist, noHistory));
    			lvHistoryList.setOnItemClickListener(null);
    		}catch (Exception e) {
    			Logger.debugE(e.toString());
			}
    	}
    	}catch(Exception ex){
    		Logger.debugE(ex.toString());
    	}
	}
   
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	if(items.get(position).isSection() == false){
	   	 EntryItem o =   (EntryItem) items.get(position);
	   }
    	super.onListItemClick(l, v, position, id);
    }
   
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back closes the screen, and false is returned for every key, Back included.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return false;
	}
}
