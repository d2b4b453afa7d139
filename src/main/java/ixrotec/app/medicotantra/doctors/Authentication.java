/*
 * Collects a country code and mobile number and asks a SOAP web service for a doctor ID, then
 * opens Verification with the result. In onCreate it wires the views and loads country names and
 * dialing codes from a local SQLite table into a two-row array that feeds a wheel picker. Picking
 * a country updates the shared CountryCode and intIndex fields. The Register and Verify buttons
 * each start an AsyncTask: getRegisterProcess builds and sends the request on a worker thread and
 * fills res, and onPostExecute shows an alert or forwards CountryCode, the mobile text and res'
 * first DocID. A "CLOSE_ALL" broadcast, which the back-key quit dialog sends, finishes the
 * activity.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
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
import android.widget.TextView.OnEditorActionListener;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.database.DB;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.DocInfoResponse;
import ixrotec.app.medicotantra.xml.AuthenticationRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class Authentication extends Activity {

	TextView tvTNC;
	TextView tvContactUs;
	TextView tvEmail;
	TextView tvCountryCode;
	EditText etMobile;
	Button btnRegister;
	Button btnVerifyMobile;
	WheelView country;
	/**
	 * Row 0 holds country names and row 1 their dialing codes as strings, one column per country
	 * in name order; it stays 0 by 0 if loading fails.
	 */
	String countries[][] = new String[0][0];
	/**
	 * Digits of the selected dialing code with no plus sign; it goes into the SOAP request and the
	 * Verification extras.
	 */
	String CountryCode = "";
	/**
	 * Tracks whether the slide panel was opened through the slide button; since performClick
	 * toggles the panel, each open must be matched by exactly one close.
	 */
	boolean IsCountryPickerShown = false;
	private ProgressDialog pd;
	private Cursor cursor;
	private DB db;
	private SQLiteDatabase mydb;
	/**
	 * Wheel position of the selected country, starting at 101 and kept between picker openings.
	 */
	int intIndex = 101;
	/**
	 * Filled on the worker thread by getRegisterProcess and read in onPostExecute only after a
	 * "SUCCESS" result.
	 */
	ArrayList<DocInfoResponse> res;
	BroadcastReceiver broadcastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.authentication);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CLOSE_ALL");
		
		// Finishes this activity whenever "CLOSE_ALL" is broadcast; it is unregistered in
		// onDestroy.
		broadcastReceiver = new BroadcastReceiver() {
	        
			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}         
	    };
	    
	    registerReceiver(broadcastReceiver, intentFilter);
		
		tvTNC = (TextView)findViewById(R.id.tvTNC);
		tvTNC.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent intent = new Intent(Authentication.this, TNC.class); 
        		startActivity(intent);
			}
		});
		
		tvContactUs = (TextView)findViewById(R.id.tvContactUs);
		tvContactUs.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL);  
			    intent.setData(Uri.parse("tel:+1 555 0100")); 
			    startActivity(intent);  
			}
		});
		
		tvEmail = (TextView)findViewById(R.id.tvEmail);
		tvEmail.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "info@support.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent,"Choose an Email client :"));
			}
		});
		
		tvCountryCode = (TextView)findViewById(R.id.tvCountryCode);
		tvCountryCode.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				country.setVisibility(View.VISIBLE);
				tvCountryCode.setTextColor(Color.parseColor("#000000"));
				country.setCurrentItem(intIndex); 
				// On each wheel move the label becomes name plus code, e.g. for newValue 5 it
				// reads countries[0][5] + " (+" + countries[1][5] + ")", and CountryCode and
				// intIndex follow.
				country.addChangingListener(new OnWheelChangedListener() {
					public void onChanged(WheelView wheel, int oldValue, int newValue) {
						tvCountryCode.setText(countries[0][newValue].toString() + " (+" + countries[1][newValue].toString() + ")");
						CountryCode = countries[1][newValue].toString();
						intIndex = newValue;
					}
				});
				// Rebuilds the wheel from the names row and reselects intIndex, which also
				// refreshes the label and CountryCode before the user moves the wheel.
				updateCountries(country,countries,0);
				// Opens the panel only when it is closed and hides the keyboard so the picker is
				// not covered.
				if(!IsCountryPickerShown){
					ImageView btnSlideMenu = (ImageView)findViewById(R.id.slideButton);
					btnSlideMenu.performClick();
					IsCountryPickerShown = true;
					
					InputMethodManager imm = (InputMethodManager)getSystemService(
						      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
				}
			}
		});
		
		etMobile = (EditText)findViewById(R.id.etMobile);
		etMobile.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Tapping the number field closes an open picker panel through the same toggle.
				if(IsCountryPickerShown){
					IsCountryPickerShown = false;
					ImageView btnSlideMenu = (ImageView)findViewById(R.id.slideButton);
					btnSlideMenu.performClick();
				}
			}
		});
		etMobile.setOnEditorActionListener(new OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
		        // Only the Done action hides the keyboard; returning false leaves the default
		        // editor handling in place.
		        if (arg1 == EditorInfo.IME_ACTION_DONE) {
		            InputMethodManager imm = (InputMethodManager)getSystemService(
				      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etMobile.getWindowToken(), 0);
		        }
		        return false;
		    }
		});
		
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// onPreExecute shows the progress dialog on the UI thread, doInBackground runs the
				// request, and onPostExecute dismisses the dialog and reacts to the returned text.
				AsyncTask<Void, Void, String> RegisterProcessTask = new AsyncTask<Void, Void, String>()
				{
					@Override
			        protected void onPreExecute()
			        {
			            super.onPreExecute();
			            createProgressBar(getString(R.string.registering));
			        }
				    @Override
				    protected String doInBackground(Void... urls)
				    {
				    	return getRegisterProcess(false);
				    }
				    @Override
				    protected void onPostExecute(String result)
				    {
				    	pd.dismiss();
				    	// Any result other than exactly "SUCCESS" is a message meant for the user.
				    	if(!result.equals("SUCCESS"))
				    	{
				    		CommonFunctions.showAlert(Authentication.this, "Alert", result, R.drawable.alert_dialog_icon, 
				    				new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface arg0, int arg1) {
		                        }
		                    });
				    	}
				    	else
				    	{
				    		Intent intent = new Intent(Authentication.this, Verification.class);  
				            intent.putExtra("CountryCode", CountryCode);
				            intent.putExtra("Mobile", etMobile.getText().toString());
				            // res was set by getRegisterProcess in this same task, so its first
				            // entry supplies the DocID.
				            intent.putExtra("DocID", res.get(0).getDocID());
				            startActivity(intent);  
				    	}
				    }
				};
				RegisterProcessTask.execute();
			}
		});
		
		btnVerifyMobile = (Button) findViewById(R.id.btnVerify);
		btnVerifyMobile.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Same flow as Register except for the progress text and the isFromVerify flag,
				// which is true here.
				AsyncTask<Void, Void, String> VerifyMobileProcessTask = new AsyncTask<Void, Void, String>()
				{
					@Override
			        protected void onPreExecute()
			        {
			            super.onPreExecute();
			            createProgressBar(getString(R.string.verifying));
			        }
				    @Override
				    protected String doInBackground(Void... urls)
				    {
				    	return getRegisterProcess(true);
				    }
				    @Override
				    protected void onPostExecute(String result)
				    {
				    	pd.dismiss();
				    	if(!result.equals("SUCCESS"))
				    	{
				    		CommonFunctions.showAlert(Authentication.this, "Alert", result, R.drawable.alert_dialog_icon, 
				    				new DialogInterface.OnClickListener() {
		                        public void onClick(DialogInterface arg0, int arg1) {
		                        }
		                    });
				    	}
				    	else
				    	{
				    		Intent intent = new Intent(Authentication.this, Verification.class);  
				            intent.putExtra("CountryCode", CountryCode);
				            intent.putExtra("Mobile", etMobile.getText().toString());
				            intent.putExtra("DocID", res.get(0).getDocID());
				            startActivity(intent);  
				    	}
				    }
				};
				VerifyMobileProcessTask.execute();
			}
		});
		
		country = (WheelView) findViewById(R.id.country);
        Button btnDone = (Button)findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Done closes the picker panel only if it is open, keeping the toggle in step.
				if(IsCountryPickerShown){
					IsCountryPickerShown = false;
					ImageView btnSlideMenu = (ImageView)findViewById(R.id.slideButton);
					btnSlideMenu.performClick();
				}
			}
		});
       
		// The query returns two columns, so for 200 countries countries becomes 2 by 200, with
		// codes read as integers and turned back into strings.
		try{
			db = new DB(this);
			db.createDataBase();
			mydb = db.openDataBase();
			String sql = "SELECT Country,[Country Code] FROM CountryCode order by Country ASC";
			cursor = mydb.rawQuery(sql,null);
			countries = new String[cursor.getColumnCount()][cursor.getCount()];
			if(cursor != null && cursor.getCount() > 0){
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false) {
				   countries[0][cursor.getPosition()]=cursor.getString(0); 
				   countries[1][cursor.getPosition()]=String.valueOf(cursor.getInt(1));
	               cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception e) {
			// A loading failure is only logged, so the picker works on whatever array was
			// assigned.
			Logger.debugE(e.toString());
		}	
		finally
		{
			// Runs whether loading succeeded or failed.
			if (db != null) {
				db.close();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// A failed unregister is logged so that super.onDestroy still runs.
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (Exception e) {
			Logger.debugE("UnRegister Receiver Error", "> " + e.getMessage());
		}
		super.onDestroy();
	}
	
	public void createProgressBar(String strMsg)
	{
		// Each call makes a new dialog and replaces pd, which onPostExecute dismisses; being
		// cancelable, it can be dismissed by the user while the task keeps running.
		pd = new ProgressDialog(Authentication.this);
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
	 * Runs on the worker thread and returns "SUCCESS" or the text to show. It requires a chosen
	 * country, meaning the label no longer reads "Country", and a mobile number that is not blank
	 * after trimming; otherwise it returns the mandatory_fields string.
	 */
	private String getRegisterProcess(boolean isFromVerify)
	{
		if(!tvCountryCode.getText().toString().trim().equals("Country") && etMobile.getText().toString().trim().length() != 0)
		{
			try	
			{
				// Without a network the ErrorResponseException reaches the outer catch, which
				// returns its toString.
				if(!CommonFunctions.isNetworkAvailable(Authentication.this)){
					throw new ErrorResponseException(getString(R.string.networkProblem));
				}
				
				// Only the mobile number is HTML-encoded; CountryCode is inserted as is and the
				// boolean is written as "true" or "false".
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
						"<soap:Header>" +
						"<ServiceAuthHeader xmlns=\""+ MedicoConfig.NAMESPACE +"\">" +
						"<key>" + MedicoConfig.KEY + "</key>" +
						"<password>" + MedicoConfig.PASSWORD + "</password>" +
					    "</ServiceAuthHeader>" +
					    "</soap:Header>" +
						"<soap:Body>" +
						"<GetDocID xmlns=\""+ MedicoConfig.NAMESPACE +"\">" +
						"<mobile>" + TextUtils.htmlEncode(etMobile.getText().toString()) + "</mobile>" +
						"<CountryCode>" + CountryCode + "</CountryCode>" + 
						"<isFromVerify>" + isFromVerify + "</isFromVerify>" +
						"</GetDocID>" +
						"</soap:Body>" +
						"</soap:Envelope>";
				
			    String strSOAPAction = MedicoConfig.NAMESPACE + "/GetDocID";
				
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
	
				AuthenticationRequestParser parser = new AuthenticationRequestParser();
	
		    	try	{
		    		// An empty errMessage in CommonFunctions marks the call as successful; any
		    		// other value is reported as a server problem.
		    		if(CommonFunctions.errMessage.equals("")){
		    			parser.parseXML(xml);
				    	res = parser.getAuthenticationResponseObject();
				    	if (res.size() == 0) {
				    		throw new ErrorResponseException(getString(R.string.serverProblem));
				    	}
				    	// The status is compared to "success" case-insensitively; any other status
				    	// text becomes the exception message returned to the caller.
				    	if (res.get(0).getStatus().toLowerCase(Locale.getDefault()).equals("success")) 
				    	{
				    		return "SUCCESS";
				    	}else
				    	{
				    		throw new ErrorResponseException(res.get(0).getStatus());
				    	}
		    		}
		    		else{
		    			throw new ErrorResponseException(getString(R.string.serverProblem));
		    		}
		    	}catch(ErrorResponseException e){
		    		String msg = e.toString();
	                // If the message is blank after trimming, the network-problem text is returned
	                // instead.
	                if(msg.trim().equals("")){msg = getString(R.string.networkProblem);}
		    		return msg;
		    	}
			}
			catch(ErrorResponseException e){
				return e.toString();
			} 
			catch (IOException e) {
				// An IOException is logged and falls through to the network-problem message below.
				Logger.debugE("IOEXCEPTION : " + e.toString());
			}
			return getString(R.string.networkProblem);
		}
		else
		{
			return getString(R.string.mandatory_fields);
		}
	}
        
    /**
     * index selects which row of countries the wheel displays; intIndex must be a valid column of
     * both rows.
     */
    private void updateCountries(WheelView country,String[][] countries, int index) {
        ArrayWheelAdapter<String> adapter = 
            new ArrayWheelAdapter<String>(this, countries[index]);
        adapter.setItemResource(R.layout.wheel_text_item);
        country.setViewAdapter(adapter);
        country.setCurrentItem(intIndex);
        
        tvCountryCode.setText(countries[0][intIndex].toString() + " (+" + countries[1][intIndex].toString() + ")");
        CountryCode = countries[1][intIndex].toString();
    }
    
    /**
     * The back key opens a quit dialog whose OK broadcasts "CLOSE_ALL", finishing this activity
     * through its receiver; every key returns false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			new AlertDialog.Builder(Authentication.this)         
            .setMessage( "Do you want to quit?" )         
            .setIcon(R.drawable.alert_dialog_icon)         
            .setTitle( "Quit" )         
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                	Intent intent = new Intent("CLOSE_ALL");  
    				sendBroadcast(intent);
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            })  .show();
		}
		return false;
	}
}
