/*
 * Loads the device contacts that have a usable phone number on a background task, shows them as a
 * checkbox list that can be searched, and sends the checked ones to a SOAP web service as a
 * referral. onCreate sets up the back button, the search box and the refer button, then starts the
 * loading task. getContactList fills res off the UI thread, and FillContactList copies res into
 * arraylist and builds the adapter. On refer, the selected entries of the adapter's full copy are
 * written as escaped XML into contactXML, which referringDoctors places in the envelope. Both
 * tasks return "SUCCESS" or a message that is shown in an alert.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.SendContactsResponse;
import ixrotec.app.medicotantra.xml.SendContactsRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReferDoc2 extends ListActivity{
	
	/**
	 * Holds fresh copies of the entries in res with selection cleared. It is passed to the adapter
	 * as its visible list, so each filter call clears and refills this same list.
	 */
	ArrayList<Contacts> arraylist = new ArrayList<Contacts>();
	private ListView lvContactList;
	private DisplayMetrics metrics;
	private Context mContext = ReferDoc2.this;
	/**
	 * Each createProgressBar call replaces this reference, so onPostExecute dismisses whichever
	 * dialog was created last.
	 */
	private ProgressDialog pd;
	private EditText etContacts;
	private EfficientAdapter mAdapter;
	/**
	 * Scratch values that getContactList resets for every contact row it reads.
	 */
	String displayName = "";
    String emailAddress = "";
    String phoneNumber = "";
    ArrayList<String> dispname = new ArrayList<String>();
    ArrayList<String> email = new ArrayList<String>();
    ArrayList<String> phone = new ArrayList<String>();
    /**
     * Filled by getContactList on the loading task's background thread and read by FillContactList
     * on the UI thread after that task finishes.
     */
    ArrayList<Contacts> res = new ArrayList<Contacts>();
    /**
     * Rebuilt on each refer press inside doInBackground and read by referringDoctors in the same
     * background call.
     */
    StringBuffer contactXML;
    ArrayList<SendContactsResponse> resp;
    
    private Button btnBack;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android rejects the request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.referdoc);
		lvContactList = getListView();
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		etContacts = (EditText) findViewById(R.id.etContacts);
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		etContacts.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				String text = etContacts.getText().toString().toLowerCase(Locale.getDefault());
		        // mAdapter stays null until at least one contact has loaded, so typing before then
		        // filters nothing.
		        if(mAdapter != null){
		        	mAdapter.filter(text);
		        }
			}
		});
		
		Button btnRefer = (Button) findViewById(R.id.btnRefer);
		btnRefer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AsyncTask<Void, Void, String> ReferDoctorProcessTask = new AsyncTask<Void, Void, String>() 
				{
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						createProgressBar("referring...");
					}
					@Override
					protected String doInBackground(Void... params) 
					{
						boolean isRecord = false;
						contactXML = new StringBuffer();
						// Holds the opening of the contact list, which is escaped because the list
						// travels as text inside the ContactList element of the envelope.
						contactXML.append("&lt;?xml version=\"1.0\" encoding=\"utf-8\"?&gt;&lt;Contacts&gt;");
						// the adapter only exists once the contact list has been loaded
						ArrayList<Contacts> contactList = mAdapter != null ? mAdapter.arraylist : new ArrayList<Contacts>();
						for (int i = 0; i < contactList.size(); i++) 
						{
							Contacts contact = contactList.get(i);
							// The checked state is stored on the shared Contacts objects by the
							// row checkbox listener, so rows hidden by the current filter are
							// still sent if they were checked earlier.
							if (contact.isSelected())
							{
								contactXML.append("&lt;Contact&gt;");
								contactXML.append("&lt;Mobile&gt;" + escapeContactValue(contact.getPhone()) + "&lt;/Mobile&gt;");
								contactXML.append("&lt;FullName&gt;" + escapeContactValue(contact.getDisplayName()) + "&lt;/FullName&gt;");
								contactXML.append("&lt;Email&gt;" + escapeContactValue(contact.getEmail()) + "&lt;/Email&gt;");
								contactXML.append("&lt;/Contact&gt;");
								isRecord = true;
							}
						}
						contactXML.append("&lt;/Contacts&gt;");
						// When nothing is checked, no network call is made and the message is
						// returned to be shown as an alert.
						return isRecord ? referringDoctors() : "No Receipents selected.";
					}
					@Override
					protected void onPostExecute(String result) 
					{
						pd.dismiss();
						// Any result other than the exact string "SUCCESS" is treated as error
						// text and shown as it is.
						if (!result.equals("SUCCESS")) 
						{
							CommonFunctions.showAlert(ReferDoc2.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() 
							{
		                        public void onClick(DialogInterface dialog, int whichButton)
		                        {
		                        }
		                    });
						}
						else
						{
							CommonFunctions.showAlert(ReferDoc2.this, result, "Referred successfully", R.drawable.ic_launcher, new DialogInterface.OnClickListener() 
							{
						        public void onClick(DialogInterface dialog, int whichButton)
						        {
						            // The screen closes only after the user acknowledges the
						            // success alert.
						            finish();
						        }
						    });
						}
					}
				};
				ReferDoctorProcessTask.execute();
			}
		});
		
		// Starts as soon as the screen is created, and its progress dialog covers the list until
		// loading finishes.
		AsyncTask<Void, Void, String> ContactListProcessTask = new AsyncTask<Void, Void, String>() 
		{
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.collectingdata));
			}
			@Override
			protected String doInBackground(Void... params) 
			{
				return getContactList();
			}
			@Override
			protected void onPostExecute(String result) 
			{
				if (!result.equals("SUCCESS")) 
				{
					CommonFunctions.showAlert(ReferDoc2.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() 
					{
	                    public void onClick(DialogInterface dialog, int whichButton)
	                    {
	                    }
	                });
				}
				else
				{
					FillContactList();
				} 	
				// Dismissed after the alert or list is set up, so the dialog stays visible while
				// the adapter is built.
				pd.dismiss();
			}
		};
		ContactListProcessTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * The dialog is cancelable, so the user can dismiss it with back while the task keeps running.
	 */
	public void createProgressBar(String strMsg) 
	{
    	pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
 	    pd.setMessage(strMsg);
	    pd.setCancelable(true);
	    pd.show();
    }

    // The contact list is sent as escaped XML inside the SOAP body, so values are escaped for both levels
    private static String escapeContactValue(String value)
    {
    	// A null value stays null, and the caller's string concatenation then writes the text
    	// "null" into the element.
    	if (value == null)
    	{
    		return null;
    	}
    	// '&' must be replaced first, or the entities added by the later replacements would be
    	// escaped again. For example "A&B" becomes "A&amp;amp;B", which reads as "A&amp;B" after
    	// the envelope is parsed and as "A&B" after the contact list is parsed.
    	return value.replace("&", "&amp;amp;").replace("<", "&amp;lt;").replace(">", "&amp;gt;");
    }

    /**
     * Runs on a background thread and adds one entry to res for each contact whose first phone
     * number keeps at least 4 characters after separators are stripped. For example, "12-3"
     * becomes "123" and is dropped, while "+91 98" becomes "+9198" and is kept. Any exception
     * returns the failure message, and res keeps whatever was added before it.
     */
    private String getContactList()
    {
    	String errorMessage = "Fetch contacts failed";
		try
		{
    	    ContentResolver cr = mContext.getContentResolver();
    	    // A null projection returns all columns, and null selection and sort return every
    	    // contact in provider order.
    	    Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
    	    while (cursor.moveToNext()) 
    	    { 
    	        Contacts c = new Contacts();
    	        displayName = "";
    	        emailAddress = "";
    	        phoneNumber = "";
    	        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
    	        // HAS_PHONE_NUMBER comes back as text, so it is parsed to compare with zero, and
    	        // contacts without a number skip the second query.
    	        if (Integer.parseInt(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) 
    	        { 
    	        	// only the first phone number of the contact is used
    	        	Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    if (pCur.moveToNext()) 
                    { 
                        phoneNumber =   pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
                        if(phoneNumber.length() >= 4)
                        	c.setPhone(phoneNumber);
                    } 
                    pCur.close();
                    // This checks the shared scratch value again, so a contact whose number is too
                    // short is left out of res completely.
                    if(phoneNumber.length() >= 4)
                    {
        	            displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
        	            c.setDisplayName(displayName);
        	            res.add(c);	    	        
        	        }
    	        } 
    	    }
    	    cursor.close();
    	    return "SUCCESS";
    	}
    	catch(Exception e)
    	{
    		return errorMessage;
    	}
    }
    
    /**
     * Called on the UI thread. When res is empty it shows a single placeholder row and leaves
     * mAdapter null, so both filtering and referring then find no contacts.
     */
    public void FillContactList() 
	{
    	try 
    	{
    		if (res.size()> 0) 
    		{
    			arraylist.clear();
				for (int i = 0; i < res.size(); i++) 
				{
					// Makes new objects with selected set to false, so checkbox state lives only
					// on these copies and not on the loaded entries in res.
					Contacts c = new Contacts(res.get(i).getDisplayName(), res.get(i).getEmail(), res.get(i).getPhone(), false);
					arraylist.add(c);
				}
				mAdapter = new EfficientAdapter(this, arraylist, metrics);		
				lvContactList.setAdapter(mAdapter);
				lvContactList.setFocusable(true);
			} 
    		else 
			{
				String[] noPatients = { getString(R.string.emptypatientlist) };
				try
				{
					lvContactList.setAdapter(new ArrayAdapter<String>(this,R.layout.emptylist,noPatients));
					lvContactList.setOnItemClickListener(null);
				} 
				catch (Exception e) 
				{
					Logger.debugE(e.toString());
				}
			}
		} 
    	catch (Exception exe) 
    	{
			Logger.debugE(exe.toString());
		}
	}
    
    /**
     * Called from the refer task's background thread. It builds the envelope with the configured
     * auth header, the user id stored under "DocID" (0 if absent), user type 2 and the prepared
     * contact list. It returns "SUCCESS" or a message for the alert.
     */
    public String referringDoctors()
    {
    	try
		{
			if (!CommonFunctions.isNetworkAvailable(this)) 
			{
				// Caught by the outer handler, which returns the exception's text.
				throw new ErrorResponseException(getString(R.string.networkProblem));
			}
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            		+"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
            		+"<soap:Header>"
            		+"<ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">"
            		+"<key>" + MedicoConfig.KEY + "</key>"
            		+"<password>" + MedicoConfig.PASSWORD + "</password>"
            		+"</ServiceAuthHeader>"
            		+"</soap:Header>"
            		+"<soap:Body>"
            		+"<ReferContacts xmlns=\"" + MedicoConfig.NAMESPACE + "\">"
			                +"<UserID>" + CommonFunctions.getPreference(this, "DocID", 0) + "</UserID>"
			                +"<UserType>2</UserType>"
			                +"<ContactList>" + contactXML + "</ContactList>"
	                        +"<IsReferToDoc>true</IsReferToDoc>"
                +"</ReferContacts>" +
                "</soap:Body>" +
                "</soap:Envelope>";

			String strSOAPAction = MedicoConfig.NAMESPACE + "/ReferContacts";			    
		    String strResult = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
		
		    SendContactsRequestParser parser = new SendContactsRequestParser();

    		try 
            {
    			// The static CommonFunctions.errMessage is read after the call, and any non-empty
    			// value counts as a server failure before the reply is parsed.
    			if (!CommonFunctions.errMessage.equals(""))
    			{	    
    				throw new ErrorResponseException(getString(R.string.serverProblem));
    			} 
				parser.parseXML(strResult);
	    		resp = parser.getSendContactsResponseObject();

	    		// Only the status of the first parsed entry decides the outcome, compared as
	    		// "success" in any letter case.
	    		if (!resp.get(0).getStatus().toLowerCase().equals("success")) 
	            {
	    			throw new ErrorResponseException(resp.get(0).getStatus());
	            }
    		} 
    		catch (ErrorResponseException exception) 
    		{
    			String err = exception.toString();
        		// An exception with blank text is replaced by the network problem message, so the
        		// alert is never empty.
        		if (err.trim().equals("")) 
         		{
        			err = getString(R.string.networkProblem);
        		}
        		return err;	            	
    		}
		} 
    	catch (ErrorResponseException exception) 
		{
			return exception.toString();
			
		} 
    	catch (IOException exception) 
    	{
    		Logger.debugE("IOEXCEPTION : " + exception.toString());
    		return getString(R.string.networkProblem);
		}
    	return "SUCCESS";
    }
    
	/**
	 * Returns false for every key, so other keys still get their default handling, and back has
	 * already closed the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	  //Handle the back button
	  if(keyCode == KeyEvent.KEYCODE_BACK) 
	  {
		  finish();
	  }
	  return false;
	}
		
	/**
	 * contactlist is the list passed in and holds the rows shown now. arraylist is a copy of every
	 * contact taken at construction and is used for filtering and by the refer task. Both hold the
	 * same Contacts objects, so checked state survives filtering.
	 */
	private class EfficientAdapter extends BaseAdapter 
	{
		private List<Contacts> contactlist = null;
		private LayoutInflater mInflater;
		private DisplayMetrics displayMetrics;
		private ArrayList<Contacts> arraylist;
		
		public EfficientAdapter(Context context, List<Contacts> list, DisplayMetrics metrics) 
		{
			mInflater = LayoutInflater.from(context);
			displayMetrics = metrics;
			this.contactlist = list;

			arraylist = new ArrayList<Contacts>();
			this.arraylist.addAll(contactlist);
		}
		public int getCount() 
		{
			return contactlist.size();
		}
		public Contacts getItem(int position) 
		{
			return contactlist.get(position);
		}
		public long getItemId(int position) 
		{
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Rows are recycled, and the holder keeps the child views so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.contacts_list, null);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder = new ViewHolder();
				holder.tvContactName = (TextView) convertView.findViewById(R.id.tvContactName);
				holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
				holder.cbSelected = (CheckBox) convertView.findViewById(R.id.cbSelected);
				convertView.setTag(holder);
				// The listener is attached once per inflated row and reads its contact from the
				// tag, which getView resets for each position, so a recycled row updates the right
				// contact.
				holder.cbSelected.setOnClickListener( new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						CheckBox cb = (CheckBox) v ;
						Contacts contact = (Contacts) cb.getTag(); 
						contact.setSelected(cb.isChecked());
					}
				});
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvContactName.setText(contactlist.get(position).getDisplayName());
			holder.tvContactName.setSelected(true);
			holder.tvPhone.setText(contactlist.get(position).getPhone());
			// The checked state is restored from the model because a recycled checkbox still shows
			// the state of its previous row.
			holder.cbSelected.setChecked(contactlist.get(position).isSelected());
			holder.cbSelected.setTag(contactlist.get(position));
			
			return convertView;
		}

		/**
		 * Keeps contacts whose name or phone contains the text, ignoring case. For example, "ra"
		 * keeps "Ravi" and "Sara", while an empty string restores every contact from the full
		 * copy.
		 */
		public void filter(String charText) 
		{
			charText = charText.toLowerCase(Locale.getDefault());
			contactlist.clear();
			if (charText.length() == 0) 
			{
				contactlist.addAll(arraylist);
			} 
			else 
			{
				for (Contacts wp : arraylist) 
				{
					if (wp.getDisplayName().toLowerCase(Locale.getDefault()).contains(charText) || wp.getPhone().toLowerCase(Locale.getDefault()).contains(charText)) 
					{
						contactlist.add(wp);
					}
				}
			}
			notifyDataSetChanged();
		}
		
		class ViewHolder 
		{
			TextView tvContactName;
			TextView tvPhone;
			CheckBox cbSelected;
		}
	}
	
	/**
	 * The loader never sets an email, so entries built by the no-argument constructor keep the
	 * empty email they start with.
	 */
	public class Contacts
	{
		String DisplayName, Email, Phone;
		boolean Selected;
		
		public Contacts(String dispName, String email, String phone, boolean selected)
		{
			DisplayName = dispName;
			Email = email;
			Phone = phone;
			Selected = selected;
		}
		public Contacts() 
		{
			DisplayName = "";
			Email = "";
			Phone = "";
			Selected = false;
		}
		public String getDisplayName() 
		{
			return DisplayName;
		}
		public void setDisplayName(String displayName) 
		{
			DisplayName = displayName;
		}
		public String getEmail() 
		{
			return Email;
		}
		public void setEmail(String email) 
		{
			Email = email;
		}
		public String getPhone() 
		{
			return Phone;
		}
		public void setPhone(String phone) 
		{
			Phone = phone;
		}
		public boolean isSelected() 
		{
			return Selected;
		}
		public void setSelected(boolean selected) 
		{
			Selected = selected;
		}
	}
}
