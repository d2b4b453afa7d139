/*
 * Lists the device's contacts that have a name and a phone number, lets the user search and tick
 * them, and sends the ticked ones to a SOAP web service as a referral. A contacts loader delivers
 * its cursor to onLoadFinished, which collects each contact's id and name into res.
 * FillContactList then copies res into arraylist and wraps it in an EfficientAdapter. Ticking a
 * row looks up that contact's first phone number, and typing in the search box filters the adapter
 * in place. The refer button starts a background task that encodes the ticked contacts as escaped
 * XML and calls referringDoctors, whose status string drives the result dialog.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * The activity is its own loader callback target, so the contacts query results arrive in
 * onLoadFinished on the main thread.
 */
public class ReferDoc extends FragmentActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private ListView lvContactList;
	private DisplayMetrics metrics;
	private EditText etContacts;
	private Button btnBack;;
	/**
	 * The list the adapter shows. The adapter's filter clears and refills it in place, while the
	 * adapter keeps its own unfiltered copy of the same Contacts objects.
	 */
	ArrayList<Contacts> arraylist = new ArrayList<Contacts>();
	private EfficientAdapter mAdapter;
	private Context mContext = this;
	/**
	 * Shared scratch values. onLoadFinished resets them for each row, and a checkbox click
	 * overwrites phoneNumber during its phone lookup.
	 */
	String displayName = "";
	String emailAddress = "";
	String phoneNumber = "";
	ArrayList<String> dispname = new ArrayList<String>();
	ArrayList<String> email = new ArrayList<String>();
	ArrayList<String> phone = new ArrayList<String>();
	/**
	 * Raw contacts from the last loader delivery. onLoadFinished rebuilds it, and FillContactList
	 * copies it into arraylist with every selection cleared.
	 */
	ArrayList<Contacts> res = new ArrayList<Contacts>();

	/**
	 * Parsed reply of the last referral call. Only its first entry's status is checked.
	 */
	ArrayList<SendContactsResponse> resp;
	
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it must exist before the task
	 * finishes.
	 */
	private ProgressDialog pd;
	
	/**
	 * Filled by the background task and then read by referringDoctors on the same thread, which
	 * embeds it inside ContactList.
	 */
	StringBuffer contactXML;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.referdoc);
		// Loader id 0 drives onCreateLoader and onLoadFinished, so the list is filled
		// asynchronously and mAdapter stays null until the first delivery.
		getSupportLoaderManager().initLoader(0, null, this);
		lvContactList = (ListView) findViewById(R.id.lvContacts);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		etContacts = (EditText) findViewById(R.id.etContacts);
		btnBack = (Button) findViewById(R.id.btnBack);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etContacts.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				String text = etContacts.getText().toString()
						.toLowerCase(Locale.getDefault());
				// The search box can be typed in before any contacts are delivered, and then there
				// is no adapter to filter yet.
				if (mAdapter != null) {
					mAdapter.filter(text);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
		});

		Button btnRefer = (Button) findViewById(R.id.btnRefer);
		btnRefer.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A new task is built on each click. Its network call runs off the main thread,
				// and the dialogs run on it.
				AsyncTask<Void, Void, String> ReferDoctorProcessTask = new AsyncTask<Void, Void, String>() {
					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						createProgressBar("referring...");
					}

					@Override
					protected String doInBackground(Void... arg0) {
						// Records whether at least one contact was ticked. With none ticked, no
						// request is sent and the message below is shown instead.
						boolean isRecord = false;
						contactXML = new StringBuffer();
						// The contact list is built with escaped angle brackets, so inside the
						// SOAP envelope it travels as the text of ContactList, not as child
						// elements. A name is therefore encoded twice: once for the contact list and
						// once for the envelope.
						contactXML
								.append("&lt;?xml version=\"1.0\" encoding=\"utf-8\"?&gt;&lt;Contacts&gt;");
						// This reads the adapter's full copy, not the filtered list, so ticked
						// contacts hidden by the current search are still sent. The adapter only
						// exists once a contact has loaded.
						ArrayList<Contacts> contactList = mAdapter != null ? mAdapter.arraylist : new ArrayList<Contacts>();
						for (int i = 0; i < contactList.size(); i++) {
							Contacts contact = contactList.get(i);
							if (contact.isSelected()) {
								contactXML.append("&lt;Contact&gt;");
								// The phone is empty unless the contact's checkbox lookup found a
								// number of at least four characters.
								contactXML.append("&lt;Mobile&gt;"
										+ contact.getPhone() + "&lt;/Mobile&gt;");
								contactXML.append("&lt;FullName&gt;"
										+ TextUtils.htmlEncode(TextUtils.htmlEncode(contact.getDisplayName()))
										+ "&lt;/FullName&gt;");
								contactXML.append("&lt;Email&gt;"
										+ contact.getEmail() + "&lt;/Email&gt;");
								contactXML.append("&lt;/Contact&gt;");
								isRecord = true;
							}
						}
						contactXML.append("&lt;/Contacts&gt;");
						// The returned string is either "SUCCESS" or a message for the user.
						// onPostExecute compares it exactly against "SUCCESS".
						return isRecord ? referringDoctors()
								: "No Receipents selected.";
					}

					@Override
					protected void onPostExecute(String result) {
						pd.dismiss();
						// Any other string, such as the no-recipients text or a server or network
						// message, becomes the body of an alert that only closes the dialog.
						if (!result.equals("SUCCESS")) {
							CommonFunctions
									.showAlert(ReferDoc.this, "Alert", result,
											R.drawable.alert_dialog_icon,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
												}
											});
						} else {
							// On success the status string itself is the dialog title. Confirming
							// it closes the whole screen.
							CommonFunctions.showAlert(ReferDoc.this, result,
									"Referred successfully",
									R.drawable.ic_launcher,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											finish();
										}
									});
						}
					}
				};
				ReferDoctorProcessTask.execute(new Void[0]);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		// The user can cancel the dialog, but the task keeps running, and onPostExecute still
		// dismisses it and shows the result.
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Rows are recycled through a ViewHolder. Each checkbox's tag points at the contact currently
	 * bound to that row, so a single listener per inflated row always updates the right contact.
	 */
	private class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private DisplayMetrics metrics_;
		/**
		 * contactlist is the caller's list and is what the ListView shows. arraylist is a private
		 * snapshot used to restore or re-filter that list.
		 */
		private List<Contacts> contactlist = null;
		private ArrayList<Contacts> arraylist;

		class ViewHolder {
			TextView tvContactName, tvPhone;
			CheckBox cbSelected;
		}

		public EfficientAdapter(Context context, List<Contacts> contactlist,
				DisplayMetrics metrics) {
			mInflater = LayoutInflater.from(context);
			metrics_ = metrics;
			this.contactlist = contactlist;
			this.arraylist = new ArrayList<Contacts>();
			// Both lists hold the same Contacts objects, so a tick made while filtered is still
			// visible in the full snapshot and gets sent.
			this.arraylist.addAll(contactlist);
		}

		public int getCount() {
			return contactlist.size();
		}

		public Contacts getItem(int position) {
			return contactlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are inflated only when no recycled view is offered. Otherwise the holder stored in
		 * the view's tag is reused and only the data is rebound below.
		 */
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.contacts_list, null);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder = new ViewHolder();

				holder.tvContactName = (TextView) convertView
						.findViewById(R.id.tvContactName);
				holder.tvPhone = (TextView) convertView
						.findViewById(R.id.tvPhone);
				holder.cbSelected = (CheckBox) convertView
						.findViewById(R.id.cbSelected);

				convertView.setTag(holder);
				// A click listener is used rather than a checked-change listener, so the
				// setChecked call during binding does not trigger a phone lookup.
				holder.cbSelected.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// The row's tag is refreshed on every bind, so this reads the contact
						// shown right now, not the one the row was first inflated for.
						Contacts contact = (Contacts) cb.getTag();
						contact.setSelected(cb.isChecked());
						
						Uri phonesUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
						
						String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, 
								ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
								ContactsContract.CommonDataKinds.Phone.TYPE, 
								ContactsContract.CommonDataKinds.Phone.NUMBER, 
								ContactsContract.CommonDataKinds.Phone.LABEL};
						
						String selection = "contact_id = ?";
						
						ContentResolver cr = getContentResolver();
						// The selection args hold the contact's _ID from the loader, giving one
						// query per tick for that contact's phone rows.
						Cursor mCursor = cr.query(phonesUri, projection, selection , contact.getSelectionArgs(), null);

						// Look up the first phone number of the checked contact
						if (mCursor.moveToFirst()) {
							phoneNumber = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							phoneNumber = PhoneNumberUtils
									.stripSeparators(phoneNumber);
							// stripSeparators keeps dialable characters such as digits and +. For
							// example, "+1 (555) 123-4567" becomes "+15551234567", 12 characters,
							// and is kept, while "12-3" becomes "123" and leaves the contact's
							// phone unchanged.
							if(phoneNumber.length() >= 4)
								contact.setPhone(phoneNumber);
						}
					}
				});

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvContactName.setText(contactlist.get(pos).getDisplayName());
			holder.tvContactName.setSelected(true);
			holder.tvPhone.setText(contactlist.get(pos).getPhone());
			// The checkbox state comes from the model rather than the recycled view, so scrolling
			// cannot carry a tick over to another contact.
			holder.cbSelected.setChecked(contactlist.get(pos).isSelected());
			holder.cbSelected.setTag(contactlist.get(pos));

			return convertView;
		}

		// Filters the shown contacts by name or phone number
		public void filter(String charText) {
			charText = charText.toLowerCase(Locale.getDefault());
			// This clears the shared list the ListView shows, so the full set must come back from
			// the snapshot. An empty query restores all contacts.
			contactlist.clear();
			if (charText.length() == 0) {
				contactlist.addAll(arraylist);
			} else {
				for (Contacts wp : arraylist) {
					// The text is a case-insensitive substring match on name or phone. For
					// example, "an" matches "Anita" and "Dan". A phone only matches after its
					// contact has been ticked, because until then the phone is empty.
					if (wp.getDisplayName().toLowerCase(Locale.getDefault())
							.contains(charText)
							|| wp.getPhone()
									.toLowerCase(Locale.getDefault())
									.contains(charText)) {
						contactlist.add(wp);
					}
				}
			}
			// Without this notification, the ListView would keep drawing the old row count over
			// the changed list.
			notifyDataSetChanged();
		}
	}

	private String getContactList() {
		String status = "Fetch contacts failed";
		try {
			ContentResolver cr = mContext.getContentResolver();
			final Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			
			while (cursor.moveToNext()) {
				Contacts c = new Contacts();
				displayName = "";
				emailAddress = "";
				phoneNumber = "";
                String id = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts._ID));
                if (Integer.parseInt(cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                	Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
                            null, 
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ?", 
                            new String[]{id}, null);
                	
                	if (pCur.moveToNext()) {
                		phoneNumber = pCur.getString(pCur.getColumnIndex(
								ContactsContract.CommonDataKinds.Phone.NUMBER));
						phoneNumber = PhoneNumberUtils
								.stripSeparators(phoneNumber);
						if(phoneNumber.length() >= 4)
							c.setPhone(phoneNumber);
					}
                	
                	pCur.close();
                	
                	if(phoneNumber.length() >= 4){
                		displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                		c.setDisplayName(displayName);
                		res.add(c);
                	}
                }
            }
			cursor.close();
			status = "SUCCESS";
		} catch (Exception e) {
		}
		return status;
	}

	public void FillContactList() {

		try {
			// With no contacts, a one-line placeholder adapter replaces the list. mAdapter then
			// keeps its previous value, which may be null.
			if (res.size() > 0) {
				arraylist.clear();
				for (int i = 0; i < res.size(); i++) {
					// Fresh copies with selected set to false, so each reload drops earlier ticks.
					// The email and phone are carried over from res as they are.
					Contacts c = new Contacts(res.get(i).getDisplayName(), 
							res.get(i).getEmail(),
							res.get(i).getPhone(), 
							res.get(i).getSelectionArgs(), false);
					arraylist.add(c);
				}

				// A new adapter is created on each load. Its snapshot is taken from arraylist as
				// it stands at this moment.
				mAdapter = new EfficientAdapter(ReferDoc.this,
						arraylist, metrics);
				lvContactList.setAdapter(mAdapter);
				lvContactList.setFocusable(true);

			} else {
				String[] noPatients = { getString(R.string.emptypatientlist) };
				try {
					lvContactList.setAdapter(new ArrayAdapter(this,
							R.layout.emptylist, noPatients));
					lvContactList.setOnItemClickListener(null);
				} catch (Exception e) {
					Logger.debugE(e.toString());
				}
			}
		} catch (Exception e) {
			Logger.debugE(e.toString());
		}
	}

	/**
	 * Row model for a contact. SelectionArgs holds a one-element array with the contact's _ID,
	 * which is used to query its phone rows. Selected marks it for sending.
	 */
	public class Contacts {

		String DisplayName;
		String Email;
		String Phone;
		String[] SelectionArgs;
		boolean Selected;

		public Contacts(String displayName, String email, String phone,
				String[] selectionArgs, boolean selected) {
			super();
			this.DisplayName = displayName;
			this.Email = email;
			this.Phone = phone;
			this.SelectionArgs = selectionArgs;
			this.Selected = selected;
		}

		/**
		 * Every field starts empty rather than null, so name and phone matching in filter works
		 * before any setter is called.
		 */
		public Contacts() {
			DisplayName = "";
			Email = "";
			Phone = "";
			SelectionArgs = new String[0];
			Selected = false;
		}

		public String getDisplayName() {
			return DisplayName;
		}

		public void setDisplayName(String displayName) {
			DisplayName = displayName;
		}

		public String getEmail() {
			return Email;
		}

		public void setEmail(String email) {
			Email = email;
		}

		public String getPhone() {
			return Phone;
		}

		public void setPhone(String phone) {
			Phone = phone;
		}

		public String[] getSelectionArgs() {
			return SelectionArgs;
		}

		public void setSelectionArgs(String[] selectionArgs) {
			SelectionArgs = selectionArgs;
		}

		public boolean isSelected() {
			return Selected;
		}

		public void setSelected(boolean selected) {
			Selected = selected;
		}
	}

	/**
	 * Returns "SUCCESS" or a message for the user. The contact list is sent as escaped text inside
	 * ContactList. UserID comes from the DocID preference, which defaults to 0, and the sender
	 * type is fixed at 2.
	 */
	public String referringDoctors() {
		String strXMLResponse = "", status = "SUCCESS";
		try {
			// With no network, no request is built. The network-problem text is returned through
			// the outer catch.
			if (CommonFunctions.isNetworkAvailable(this)) {
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header><ServiceAuthHeader xmlns=\""+ MedicoConfig.NAMESPACE + "\">"
						+ "<key>" + MedicoConfig.KEY + "</key>"
						+ "<password>" + MedicoConfig.PASSWORD
						+ "</password></ServiceAuthHeader></soap:Header>"
						+ "<soap:Body>"
						+ "<ReferContacts xmlns=\""+ MedicoConfig.NAMESPACE + "\">"
						+ "<UserID>"+ CommonFunctions.getPreference(this,
										"DocID", 0) + "</UserID>"
						+ "<UserType>2</UserType>"
						+ "<ContactList>"
						+ contactXML
						+ "</ContactList>"
						+ "<IsReferToDoc>true</IsReferToDoc>"
						+ "</ReferContacts>"
						+ "</soap:Body>" + "</soap:Envelope>";
				// The SOAP action is the service namespace followed by the method name, matching
				// the ReferContacts element in the body.
				String strSOAPAction = MedicoConfig.NAMESPACE+ "/ReferContacts";
				strXMLResponse = CommonFunctions.CallWebService(
						MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
				SendContactsRequestParser parser = new SendContactsRequestParser();
				try {
					// A non-empty CommonFunctions.errMessage after the call is reported as a
					// server problem, and the reply is not parsed.
					if (CommonFunctions.errMessage.equals("")) {
						parser.parseXML(strXMLResponse);
						resp = parser.getSendContactsResponseObject();
						// Any first status other than "success", compared in lower case, is thrown
						// so that its text becomes the message shown to the user.
						if (!resp.get(0).getStatus().toLowerCase()
								.equals("success")) {
							throw (new ErrorResponseException(resp.get(0)
									.getStatus()));
						}
					} else
						throw (new ErrorResponseException(
								getString(R.string.serverProblem)));
				} catch (ErrorResponseException e) {
					status = e.toString();
					// If the exception text is blank, the network-problem message is used so that
					// the alert is never empty.
					status = status.trim().equals("") ? getString(R.string.networkProblem)
							: status;
				}
			} else
				throw (new ErrorResponseException(
						getString(R.string.networkProblem)));
		} catch (ErrorResponseException e) {
			status = e.toString();
		} catch (IOException ie) {
			Logger.debugE("IOEXCEPTION : " + ie.toString());
			// An IOException from the call or the parser is logged and reported as a network
			// problem.
			status = getString(R.string.networkProblem);
		}
		return status;
	}

	// This method is called when a key press is dispatched.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen directly. Every key returns false, and the base Activity key
		// handling is never called here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return false;
		}
	}

	// Called when a new Loader needs to be created
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// If there's no filter (which happens the first time the loader runs,
		// display the full
		// result set.
		Uri baseUri;

		if (mCurrentFilter != null) {
			// Since there's a filter string, use the content resolver's Filter
			// URI
			// to access the contacts.
			baseUri = ContactsContract.Contacts.CONTENT_FILTER_URI;
			baseUri = Uri.withAppendedPath(baseUri, Uri.encode(mCurrentFilter));
		} else {
			// If there's no filter string, use the content resolver's main
			// contacts
			// URI.
			baseUri = ContactsContract.Contacts.CONTENT_URI;
		}
		
		 // Forms an where clause to only show contacts with phone numbers.  
        final String WHERE = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND (" + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND (" + ContactsContract.Contacts.DISPLAY_NAME + " != '' )" + ")";  

		// Sort
        final String SORT =  ContactsContract.Contacts.DISPLAY_NAME  + " COLLATE LOCALIZED ASC";
		
		return new CursorLoader(this, baseUri, CONTACTS_SUMMARY_PROJECTION,
				WHERE, null, SORT);
	}

	/**
	 * Only the id and display name are read in onLoadFinished. The other two columns are fetched
	 * but not used by the shown code.
	 */
	private final static String[] CONTACTS_SUMMARY_PROJECTION = {
			  ContactsContract.Contacts._ID,
			  ContactsContract.Contacts.DISPLAY_NAME,
			  ContactsContract.Contacts.HAS_PHONE_NUMBER,
			  ContactsContract.Contacts.LOOKUP_KEY
	}; 
	
	private String mCurrentFilter = null;

	/*
	 * After the query completes, collect the contacts and fill the ListView.
	 */
	public void onLoadFinished(Loader<Cursor> loader, Cursor c) {

		// Only the contact id, kept as the selection argument for the later phone lookup, and the
		// name are read here. The phone is filled in when the contact is ticked. The loader owns the
		// cursor and may deliver it again, or a new one, so it is read from the start and left open.
		res.clear();
		// Rewinding to before the first row lets a cursor that is delivered again be read in full.
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			Contacts contact = new Contacts();
			displayName = "";
			emailAddress = "";
			phoneNumber = "";

			String[] selectionArgs = new String[] { c.getString(c
					.getColumnIndex(ContactsContract.Contacts._ID)) };
			contact.setSelectionArgs(selectionArgs);
			
			displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			contact.setDisplayName(displayName);
			res.add(contact);
		}
		// The list is rebuilt after every delivery, including when the contacts change and the
		// loader reloads.
		FillContactList();
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
