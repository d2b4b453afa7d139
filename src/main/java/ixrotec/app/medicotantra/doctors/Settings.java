/*
 * Loads a doctor's three setting toggles and list of holiday/no-appointment periods from a SOAP
 * web service, and lets the user save the toggles, add or delete periods and broadcast messages
 * for a period. Each network call runs in an AsyncTask whose doInBackground calls one of the
 * *Process methods. Each of those builds a SOAP envelope whose header carries MedicoConfig values,
 * posts it with CommonFunctions.CallWebService, parses the reply, and returns either the literal
 * "SUCCESS" or a message that onPostExecute shows in an alert. Parsed replies are kept in the
 * Docres and HolRes fields, which the UI thread reads only after a task reports SUCCESS. The
 * single pd field holds whichever progress dialog was created last.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.DocSettingsInfoResponse;
import ixrotec.app.medicotantra.objects.HolidayNoAppointmentResponse;
import ixrotec.app.medicotantra.xml.DocSettingsInfoRequestParser;
import ixrotec.app.medicotantra.xml.HolidayNoAppointmentRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class Settings extends Activity {
	ToggleButton tbPanic;
	ToggleButton tbCommunication;
	ToggleButton tbAutopilot;
	/**
	 * Whether the SMS box in the holiday popup is ticked; it is passed as the IsSendSMS value of
	 * the broadcast request.
	 */
	boolean isSendSMS=false;
	/**
	 * Rows from the last GetDocSettings reply; only element 0 is read, and getSettingsInfoProcess
	 * reports an error rather than SUCCESS when this list is null or empty.
	 */
	ArrayList<DocSettingsInfoResponse> Docres;
	/**
	 * Written by both the list fetch and the broadcast call, so after a broadcast it holds the
	 * broadcast reply until the next list fetch. FillNoHolidayList draws from whatever it holds.
	 */
	ArrayList<HolidayNoAppointmentResponse> HolRes;
	/**
	 * Each createProgressBar call replaces this, so a task's onPostExecute dismisses the dialog
	 * created most recently.
	 */
	private ProgressDialog pd;
	Button btnBack,btnSave;
	TextView tvContactUs,tvEmail;
	Button btnAdd;
	/**
	 * The popup opened most recently; its own touch and button handlers dismiss it through this
	 * field.
	 */
	private PopupWindow pwindo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings);

		tbPanic=(ToggleButton)findViewById(R.id.tbPanic);
		tbCommunication=(ToggleButton)findViewById(R.id.tbCommunication);
		tbAutopilot=(ToggleButton)findViewById(R.id.tbAutopilot);

		tvContactUs=(TextView)findViewById(R.id.tvContactUs);
		tvContactUs.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:+10 000 0000000"));
				startActivity(intent);
			}
		});
		tvEmail=(TextView)findViewById(R.id.tvEmail);
		tvEmail.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				Intent email = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL takes an array of recipient addresses, not a single string.
                email.putExtra(Intent.EXTRA_EMAIL, new String[] {"contact@mail.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "");
                email.putExtra(Intent.EXTRA_TEXT, "");

                //need this to prompts email client only
                email.setType("message/rfc822");

                startActivity(Intent.createChooser(email, "Choose an Email client :"));
			}
		});
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				finish();
			}
		});
		btnSave=(Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				// The toggle states are read inside getSaveSection1Process when the task runs, not
				// when the button was tapped.
				AsyncTask<Void, Void, String> SaveSection1ProcessTask = new AsyncTask<Void, Void, String>(){
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						createProgressBar(getString(R.string.savingsettings1));
					}
					@Override
					protected String doInBackground(Void... params) {
						return getSaveSection1Process();
					}
					@Override
					protected void onPostExecute(String result) {
						pd.dismiss();
						// Preferences are written only after the server confirms the save. A
						// failed save leaves the stored values unchanged and keeps the user's
						// edits on screen.
						if(!result.equals("SUCCESS")) {
							CommonFunctions.showAlert(Settings.this, "Alert",result,
									R.drawable.alert_dialog_icon,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										}
									});
						} else {
							Toast.makeText(Settings.this,getString(R.string.savesettingsmsg), Toast.LENGTH_SHORT).show();
							// The three preference keys mirror the toggles, so other screens can
							// read the saved state without a network call.
							CommonFunctions.setPreference(Settings.this, "Is Panic",tbPanic.isChecked());
							CommonFunctions.setPreference(Settings.this, "Is Communication",tbCommunication.isChecked());
							CommonFunctions.setPreference(Settings.this, "Is AutoPilot",tbAutopilot.isChecked());
						}
					}
				};
				SaveSection1ProcessTask.execute(new Void[0]);
			}
		});
		// Initial load, started on every onCreate. It chains the settings fetch and the holiday
		// list fetch on one worker thread.
		AsyncTask<Void, Void, String> LoadDataProcessTask = new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.collectingdata));
			}
			@Override
			protected String doInBackground(Void... params) {
				String result=getSettingsInfoProcess();
					// The list is fetched only if the settings loaded; otherwise the settings
					// error message is returned and the second request is skipped.
					if(result.equals("SUCCESS")){
						result=getHolidayNoAppointmentListProcess();
					}

				return result;
			}
			@Override
			protected void onPostExecute(String result) {
				pd.dismiss();
				if(!result.equals("SUCCESS")){
					CommonFunctions.showAlert(Settings.this, "Alert",result,
							R.drawable.alert_dialog_icon,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
				} else {
					// get(0) cannot fail here, because getSettingsInfoProcess turns a null or
					// empty list into an error result.
					tbPanic.setChecked(Docres.get(0).isIsPanic());
					tbCommunication.setChecked(Docres.get(0).isIsCommunication());
					tbAutopilot.setChecked(Docres.get(0).isIsAutopilot());
					FillNoHolidayList();
				}
			}
		};
		LoadDataProcessTask.execute(new Void[0]);
		btnAdd=(Button)findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new OnClickListener() {

			
			public void onClick(View arg0) {
				Intent intent=new Intent(Settings.this, AddHolidayNoAppointment.class);
				// Forwards the doctor id to the add screen; Bundle.getInt returns 0 when the key
				// is absent.
				intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
				startActivityForResult(intent,1);
			}
		});


	}
	/**
	 * Request code 1 matches the startActivityForResult call above. Only the
	 * holiday list is reloaded, not the toggles.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==1){
			if(resultCode==RESULT_OK){
				ProcessData();
			}
		}
	}
	/**
	 * Reloads only the holiday list in the background and redraws it on success. onActivityResult
	 * uses this after an add returns RESULT_OK.
	 */
	private void ProcessData() {
		AsyncTask<Void, Void, String> LoadDataProcessTask = new AsyncTask<Void, Void, String>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.collectingdata));
			}
			@Override
			protected String doInBackground(Void... params) {
				return getHolidayNoAppointmentListProcess();
			}
			@Override
			protected void onPostExecute(String result) {
				pd.dismiss();
				if(!result.equals("SUCCESS")){
					CommonFunctions.showAlert(Settings.this, "Alert",result,
							R.drawable.alert_dialog_icon,new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
								}
							});
				} else {
					FillNoHolidayList();
				}
			}
		};
		LoadDataProcessTask.execute(new Void[0]);
	}
	/**
	 * Rebuilds the rows of rlHolidayNoAppointments from HolRes on the UI thread. Each row has
	 * three parts: a vertical LinearLayout (strip, dates, note) aligned left, a 45x45 delete
	 * button aligned right, and an invisible spacer button. All three are placed below the
	 * previous row's spacer. Example: row 0's spacer has id 1000 and its views sit below id 999,
	 * which no spacer has. Row 1's spacer has id 1001 and its views sit below 1000, row 0's
	 * spacer.
	 */
	private void FillNoHolidayList() {
		RelativeLayout rl=(RelativeLayout)findViewById(R.id.rlHolidayNoAppointments);
		// Clearing first keeps repeated calls from stacking duplicate rows; an empty HolRes leaves
		// the area blank.
		rl.removeAllViews();
		for(int i=0;i<HolRes.size();i++){
			// invisible button whose id anchors the next row below this one
			final Button btn=new Button(this);
			btn.setId(i+1000);
			// An INVISIBLE view still takes layout space, so the spacer's height sets the distance
			// from one row to the next.
			btn.setVisibility(View.INVISIBLE);

			final Button btnDelete=new Button(this);
			btnDelete.setBackgroundResource(R.drawable.btn_delete);

			// The record id is stored as the view id so the shared click handler can recover which
			// record to delete.
			btnDelete.setId(HolRes.get(i).getHolidayNoAppointmentID());
			int width=45,height=45;					
			final TextView tvFromTo=new TextView(this);
			tvFromTo.setTextColor(0xFF0000F0);
			tvFromTo.setText("From "+HolRes.get(i).getFromDate()+" To "+HolRes.get(i).getToDate());
			final TextView tvNote=new TextView(this);
			tvNote.setTextColor(0xFF0000F0);
			tvNote.setText("Note : "+HolRes.get(i).getNote());
			final ImageView imgView=new ImageView(this);
			imgView.setBackgroundResource(R.drawable.graystrip);
			final LinearLayout ll=new LinearLayout(this);
			// The row's id is also the record id; the click handler passes v.getId() to the popup.
			ll.setId(HolRes.get(i).getHolidayNoAppointmentID());
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.addView(imgView);
			ll.addView(tvFromTo);
			ll.addView(tvNote);

			LayoutParams rlp2 = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// btn.getId()-1 is the previous row's spacer id (i+999).
			rlp2.addRule(RelativeLayout.BELOW,btn.getId()-1);
			ll.setLayoutParams(rlp2);
			ll.setOnClickListener(new OnClickListener() {

				
				public void onClick(View v) {
					initiatePopupWindow2(v.getId());

				}
			});
			rl.addView(ll);
			LayoutParams rlp = new LayoutParams(width,height);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp.addRule(RelativeLayout.BELOW,btn.getId()-1);
			// 05 and 00 are octal literals, equal to 5 and 0, so this is a 5-pixel top margin.
			rlp.setMargins(0, 05, 00, 0);
			btnDelete.setLayoutParams(rlp);
			btnDelete.setOnClickListener(new OnClickListener() {

				
				public void onClick(View arg0) {
					// arg0 is the delete button itself, whose id was set to the record id above.
					deleteHolidayNoAppointment(arg0.getId());
				}
			});
			rl.addView(btnDelete);

			LayoutParams rlp1 = new LayoutParams(width,LayoutParams.WRAP_CONTENT);
			rlp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp1.addRule(RelativeLayout.BELOW,btn.getId()-1);
			btn.setLayoutParams(rlp1);
			rl.addView(btn);
		}

	}

	/**
	 * Asks for confirmation, then deletes the record and reloads the list. The list is fetched
	 * only if the delete returned "SUCCESS"; otherwise the delete's message is shown.
	 */
	private void deleteHolidayNoAppointment(final int holidaynoappointmentID) {
		// The delete runs only from the positive button; the negative listener does nothing.
		CommonFunctions.showAlert(this, "Delete","Are you sure?",R.drawable.ic_launcher,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				AsyncTask<Void, Void, String> DeleteHolidayProcessTask = new AsyncTask<Void, Void, String>(){
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						createProgressBar(getString(R.string.collectingdata));
					}
					@Override
					protected String doInBackground(Void... params) {
						String result="";
								// The assignment keeps the delete's own message in result when it
								// is not SUCCESS, so the list fetch is skipped.
								if((result = deleteHolidayNoAppointmentProcess(holidaynoappointmentID)).equals("SUCCESS")){
									result = getHolidayNoAppointmentListProcess();
								}

						return result;
					}
					@Override
					protected void onPostExecute(String result) {
						pd.dismiss();
						if(!result.equals("SUCCESS")){
							CommonFunctions.showAlert(Settings.this, "Alert",result,
									R.drawable.alert_dialog_icon,new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										}
									});
						} else {
							FillNoHolidayList();
						}
					}
				};
				DeleteHolidayProcessTask.execute(new Void[0]);
			}
		}, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
	}

	/**
	 * Called from onPreExecute on the UI thread. Because the dialog is cancelable, Back only hides
	 * it; the task keeps running and onPostExecute still calls dismiss.
	 */
	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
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
	 * Fetches GetDocSettings for the DocID extra on the worker thread and stores the rows in
	 * Docres. It returns "SUCCESS" or a message: the network-problem text when offline or on
	 * IOException, and the server-problem text when CommonFunctions.errMessage is non-empty or no
	 * rows came back.
	 */
	private String getSettingsInfoProcess(){
		String status = null;
		try {
				// This throw happens outside the inner try, so the outer catch turns it into the
				// return value.
				if(!CommonFunctions.isNetworkAvailable(Settings.this)) {
					throw new ErrorResponseException(getString(R.string.networkProblem));
				}
				// The DocID comes from the launching intent and is concatenated into the XML body
				// as a number.
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
						" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
						"<soap:Header><ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\"><key>"+MedicoConfig.KEY+"</key><password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header>"+

						"<soap:Body><GetDocSettings xmlns=\""+MedicoConfig.NAMESPACE+"\"><DocID>"+getIntent().getExtras().getInt("DocID")+"" +
						"</DocID></GetDocSettings></soap:Body></soap:Envelope>";

				String strSOAPAction =MedicoConfig.NAMESPACE+"/GetDocSettings";
				// May throw IOException, which the outer catch logs and maps to the
				// network-problem text.
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

				DocSettingsInfoRequestParser parser=new DocSettingsInfoRequestParser();

				try{
					// The error is read from a shared CommonFunctions field after the call
					// returns. A non-empty value counts as a failed call even though no exception
					// was thrown.
					if(!CommonFunctions.errMessage.equals("")){
						throw new ErrorResponseException(getString(R.string.serverProblem));
					} else {
						parser.parseXML(xml);
						Docres=parser.getDocSettingsInfoResponseObject();
						if(Docres==null || Docres.size()==0){
							throw new ErrorResponseException(getString(R.string.serverProblem));
						}
					}
				} catch(ErrorResponseException e){
					// The exception's toString() is used as the user-facing text, and a blank one
					// falls back to the network-problem message.
					status=e.toString();
					if(status.trim().equals("")){
						status = getString(R.string.networkProblem);
					}
					return status;
				}

		} catch(ErrorResponseException e){
			return e.toString();
		}  catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		// Reached only when neither catch returned, so callers can compare with "SUCCESS" by
		// equality.
		return "SUCCESS";
	}
	/**
	 * Sends SetDocSettings with the three toggle states written as "true"/"false" text. The reply
	 * is parsed with the same parser as the settings fetch, and its first row's status decides
	 * success.
	 */
	private String getSaveSection1Process() {
		String status = null;
		try {

				if(!CommonFunctions.isNetworkAvailable(Settings.this)) {
					throw new ErrorResponseException(getString(R.string.networkProblem));
				}
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
						" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
						"<soap:Header><ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\"><key>"+MedicoConfig.KEY+"</key><password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header>"+

						"<soap:Body><SetDocSettings xmlns=\""+MedicoConfig.NAMESPACE+"\"><DocID>"+getIntent().getExtras().getInt("DocID")+"</DocID>" +
						"<IsPanic>"+tbPanic.isChecked()+"</IsPanic>" +
						"<IsCommunication>"+tbCommunication.isChecked()+"</IsCommunication>" +
						"<IsAutoPilot>"+tbAutopilot.isChecked()+"</IsAutoPilot>" +
						"</SetDocSettings></soap:Body></soap:Envelope>";

				String strSOAPAction =MedicoConfig.NAMESPACE+"/SetDocSettings";
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

				DocSettingsInfoRequestParser parser=new DocSettingsInfoRequestParser();

				try{
					if(!CommonFunctions.errMessage.equals("")){
						throw new ErrorResponseException(getString(R.string.serverProblem));
					} else {

						parser.parseXML(xml);
						ArrayList<DocSettingsInfoResponse> res=parser.getDocSettingsInfoResponseObject();
						if(res.size()==0){
							throw new ErrorResponseException(getString(R.string.serverProblem));
						}

						// The comparison ignores case. Example: a status of "Success" becomes
						// "success" and passes, while "Invalid doctor" is thrown and shown
						// unchanged in the alert.
						if(!res.get(0).getStatus().toLowerCase(Locale.getDefault()).equals("success")) {
							throw new ErrorResponseException(res.get(0).getStatus());
						}
					}
				} catch(ErrorResponseException e){
					status=e.toString();
					if(status.trim().equals(""))
					{
						status = getString(R.string.networkProblem);
					}
					return status;
				}
			
		} catch(ErrorResponseException e){
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}
	/**
	 * Sends DeleteHolidayNoAppointment for one record id. Only a null parse result is an error; an
	 * empty list counts as success. The reply rows are not kept, because callers reload the list
	 * afterwards.
	 */
	private String deleteHolidayNoAppointmentProcess(int NoHolidayID){
		String status = null;
		try {
				if(!CommonFunctions.isNetworkAvailable(Settings.this)) {
					throw new ErrorResponseException(getString(R.string.networkProblem));
				}
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
						" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
						"<soap:Header><ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\"><key>"+MedicoConfig.KEY+"</key><password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header>"+

						"<soap:Body><DeleteHolidayNoAppointment xmlns=\""+MedicoConfig.NAMESPACE+"\">" +
						"<HolidayNoAppointmentID>"+NoHolidayID+"</HolidayNoAppointmentID>" +
						"</DeleteHolidayNoAppointment></soap:Body></soap:Envelope>";

				String strSOAPAction =MedicoConfig.NAMESPACE+"/DeleteHolidayNoAppointment";
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

				HolidayNoAppointmentRequestParser parser=new HolidayNoAppointmentRequestParser();

				try{
					if(!CommonFunctions.errMessage.equals("")){
						throw new ErrorResponseException(getString(R.string.serverProblem));
					} else {

						parser.parseXML(xml);
						ArrayList<HolidayNoAppointmentResponse> res=parser.getHolidayNoAppointmentResponseObject();
						if(res==null) {
							throw new ErrorResponseException(getString(R.string.serverProblem));
						} 
					}
				} catch(ErrorResponseException e){
					status=e.toString();
					if(status.trim().equals(""))
					{
						status = getString(R.string.networkProblem);
					}
					return status;
				}

		} catch(ErrorResponseException e){
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}
	/**
	 * Sends BroadcastNoAppointmentMessages with the record id and the SMS flag, and stores the
	 * reply in HolRes. A null or empty reply becomes the message "Failed", so on SUCCESS
	 * HolRes.get(0) exists for the caller's status dialog. The list on screen is not redrawn
	 * afterwards.
	 */
	private String broadcastNoAppointmentMessages(int noHolidayId,boolean isSendSMS) {
		String status = null;
		try {

				if(!CommonFunctions.isNetworkAvailable(Settings.this)) {
					throw new ErrorResponseException(getString(R.string.networkProblem));
				}
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
						" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
						"<soap:Header><ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\"><key>"+MedicoConfig.KEY+"</key><password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header>"+

						"<soap:Body><BroadcastNoAppointmentMessages xmlns=\""+MedicoConfig.NAMESPACE+"\"><HolidayNoAppointmentID>"+noHolidayId+"</HolidayNoAppointmentID>" +
						"<IsSendSMS>"+isSendSMS+"</IsSendSMS></BroadcastNoAppointmentMessages></soap:Body></soap:Envelope>";

				String strSOAPAction =MedicoConfig.NAMESPACE+"/BroadcastNoAppointmentMessages";
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

				HolidayNoAppointmentRequestParser parser=new HolidayNoAppointmentRequestParser();

				try{
					if(!CommonFunctions.errMessage.equals("")){
						throw new ErrorResponseException(getString(R.string.serverProblem));
					} else {
						parser.parseXML(xml);
						HolRes=parser.getHolidayNoAppointmentResponseObject();
						if(HolRes==null || HolRes.size()==0){
							throw new ErrorResponseException("Failed");
						} 
					} 
				} catch(ErrorResponseException e){
					status=e.toString();
					if(status.trim().equals("")) {
						status = getString(R.string.networkProblem);
					}
					return status;
				}
			
		} catch(ErrorResponseException e){
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}
	/**
	 * Fetches GetDocHolidayNoAppointment for the DocID extra and replaces HolRes. An empty list is
	 * a success, and FillNoHolidayList then shows no rows; only a null result is an error.
	 */
	private String getHolidayNoAppointmentListProcess(){
		String status = null;
		try {
				if(!CommonFunctions.isNetworkAvailable(Settings.this)) {
					throw new ErrorResponseException(getString(R.string.networkProblem));
				}
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
						"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
						" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
						"<soap:Header><ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\"><key>"+MedicoConfig.KEY+"</key><password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header>"+

						"<soap:Body><GetDocHolidayNoAppointment xmlns=\""+MedicoConfig.NAMESPACE+"\"><DocID>"+getIntent().getExtras().getInt("DocID")+"" +
						"</DocID></GetDocHolidayNoAppointment></soap:Body></soap:Envelope>";

				String strSOAPAction =MedicoConfig.NAMESPACE+"/GetDocHolidayNoAppointment";
				String xml=CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

			
				HolidayNoAppointmentRequestParser parser=new HolidayNoAppointmentRequestParser();

				try{
					if(!CommonFunctions.errMessage.equals("")){
						throw new ErrorResponseException(getString(R.string.serverProblem));
					} else {

						parser.parseXML(xml);
						
						HolRes=parser.getHolidayNoAppointmentResponseObject();
						if(HolRes==null) {
							throw new ErrorResponseException(getString(R.string.serverProblem));
						} 
					}
				} catch(ErrorResponseException e){
					status=e.toString();
					if(status.trim().equals("")) {
						status = getString(R.string.networkProblem);
					}
					return status;
				}
			
		} catch(ErrorResponseException e){
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}
	/**
	 * Builds the noholiday_popup for one record. Its Send SMS button asks for confirmation and
	 * broadcasts with the SMS flag fixed to true. Its Delete button confirms, deletes and reloads,
	 * the same way deleteHolidayNoAppointment does. Any exception while building the popup is
	 * logged and the popup may not appear.
	 */
	private void initiatePopupWindow(final int holidaynoappointmentID) {
		try {
			final LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = li.inflate(R.layout.noholiday_popup, null,false);
			pwindo = new PopupWindow(this);
			pwindo.setTouchable(true);
			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);
			pwindo.setTouchInterceptor(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					// With the interceptor set, a touch outside the popup's bounds closes it and
					// consumes the event.
					if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pwindo.dismiss();
						return true;
						}
					return false;

				}
			});
			pwindo.setOutsideTouchable(false);
			pwindo.setContentView(popupView);
			// Centred on screen and shifted 50 pixels down; update then resizes it to wrap its
			// content.
			pwindo.showAtLocation(popupView, Gravity.CENTER, 0, 50);
			pwindo.update(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			Button btnSendSMS=(Button)popupView.findViewById(R.id.btnSendSMS);
			btnSendSMS.setOnClickListener(new OnClickListener() {
				
				
				public void onClick(View arg0) {
					CommonFunctions.showAlert(Settings.this, "Send SMS","Are you sure?",R.drawable.ic_launcher,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							AsyncTask<Void, Void, String> BroadcastMessagesProcessTask = new AsyncTask<Void, Void, String>(){
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									createProgressBar(getString(R.string.collectingdata));
								}
								@Override
								protected String doInBackground(Void... params) {
									return broadcastNoAppointmentMessages(holidaynoappointmentID,true);
								}
								@Override
								protected void onPostExecute(String result) {
									pd.dismiss();
									if(!result.equals("SUCCESS")){
										CommonFunctions.showAlert(Settings.this, "Alert",result,
												R.drawable.alert_dialog_icon,new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface arg0, int arg1) {
													}
												});
									}
								}
							};
							BroadcastMessagesProcessTask.execute(new Void[0]);
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					},true);
					// The popup closes as soon as the confirmation dialog is shown. The task still
					// has the record id because the listeners captured it as a final parameter.
					pwindo.dismiss();
				}
			});
			Button btnDelete=(Button)popupView.findViewById(R.id.btnDelete);
			btnDelete.setOnClickListener(new OnClickListener() {
				
				
				public void onClick(View arg0) {
					CommonFunctions.showAlert(Settings.this, "Delete","Are you sure?",R.drawable.ic_launcher,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							AsyncTask<Void, Void, String> DeleteHolidayProcessTask = new AsyncTask<Void, Void, String>(){
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									createProgressBar(getString(R.string.collectingdata));
								}
								@Override
								protected String doInBackground(Void... params) {
									String result="";
										// As in deleteHolidayNoAppointment, a failed delete
										// returns its own message and skips the reload.
										if((result = deleteHolidayNoAppointmentProcess(holidaynoappointmentID)).equals("SUCCESS")){
											result = getHolidayNoAppointmentListProcess();
										}

									return result;
								}
								@Override
								protected void onPostExecute(String result) {
									pd.dismiss();
									if(!result.equals("SUCCESS")){
										CommonFunctions.showAlert(Settings.this, "Alert",result,
												R.drawable.alert_dialog_icon,new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface arg0, int arg1) {
													}
												});
									} else {
										FillNoHolidayList();
									}
								}
							};
							DeleteHolidayProcessTask.execute(new Void[0]);
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					pwindo.dismiss();
				}
			});

		} catch (Exception e) {
			Logger.debugE("Exception in PopupView :",e.getMessage() );
		}
	}
	/**
	 * Builds the holiday_popup opened by tapping a row. Tapping llSendSMS flips isSendSMS and
	 * swaps the checkbox image. Send asks for confirmation, then broadcasts for this record with
	 * the current flag, and on success shows the first status string of the reply.
	 */
	private void initiatePopupWindow2(final int holidaynoappointmentID) {
		try {
			final LayoutInflater li = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
			View popupView = li.inflate(R.layout.holiday_popup, null,false);
			pwindo = new PopupWindow(this);
			pwindo.setTouchable(true);
			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);
			pwindo.setTouchInterceptor(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pwindo.dismiss();
						return true;
						}
					return false;

				}
			});
			pwindo.setOutsideTouchable(false);
			pwindo.setContentView(popupView);
			pwindo.showAtLocation(popupView, Gravity.CENTER, 0, 50);
			pwindo.update(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			
			final Button btnSendSMS=(Button)popupView.findViewById(R.id.btnSendSMS);
			// The checkbox image starts from the current flag value.
			btnSendSMS.setBackgroundResource(isSendSMS ? R.drawable.checkbox_selected : R.drawable.checkbox);
			LinearLayout llSendSMS=(LinearLayout)popupView.findViewById(R.id.llSendSMS);
			llSendSMS.setOnClickListener(new OnClickListener() {
				
				
				public void onClick(View v) {
					// isSendSMS is an activity field and is not reset when a popup opens, so the
					// choice carries over to the next popup, whose box shows it when it opens.
					if(!isSendSMS){
						btnSendSMS.setBackgroundResource(R.drawable.checkbox_selected);
						isSendSMS=true;
					} else {
						btnSendSMS.setBackgroundResource(R.drawable.checkbox);
						isSendSMS=false;
					}	
				}
			});
			Button btnSend=(Button)popupView.findViewById(R.id.btnSend);
			btnSend.setOnClickListener(new OnClickListener() {
				
				
				public void onClick(View arg0) {
					CommonFunctions.showAlert(Settings.this, "Send Messages","Are you sure?",R.drawable.ic_launcher,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							AsyncTask<Void, Void, String> BroadcastMessagesProcessTask = new AsyncTask<Void, Void, String>(){
								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									createProgressBar(getString(R.string.collectingdata));
								}
								@Override
								protected String doInBackground(Void... params) {
									// isSendSMS is read when the task runs, after the user
									// confirms, so it reflects the last toggle.
									return broadcastNoAppointmentMessages(holidaynoappointmentID,isSendSMS);
								}
								@Override
								protected void onPostExecute(String result) {
									pd.dismiss();
									if(!result.equals("SUCCESS")){
										CommonFunctions.showAlert(Settings.this, "Alert",result,
												R.drawable.alert_dialog_icon,new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface arg0, int arg1) {
													}
												});
									} else {
										// get(0) exists because broadcastNoAppointmentMessages
										// reports "Failed" for a null or empty reply.
										CommonFunctions.showAlert(Settings.this, "Info",HolRes.get(0).getStatus(),
												R.drawable.ic_launcher,new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface arg0, int arg1) {
													}
												});
									}
								}
							};
							BroadcastMessagesProcessTask.execute(new Void[0]);
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					},true);
					// Closes the popup right after the confirmation dialog is shown, before the
					// user answers it.
					pwindo.dismiss();
				}
			});

		} catch (Exception e) {
			Logger.debugE("Exception in PopupView :",e.getMessage() );
		}
	}
	/**
	 * Back finishes the activity. The method returns false for every key, Back included, so the
	 * event is not marked as handled.
	 */
	public boolean onKeyDown(int key,KeyEvent event){
		if (key == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return false;
	}

}
