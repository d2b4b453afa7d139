/*
 * Shows a doctor's inbox or outbox, fetched from a SOAP web service, in one list screen. onCreate
 * wires a two-item popup to the header button; picking an item relabels the button and starts a
 * fetch, and the inbox is fetched once at startup. Each fetch is an AsyncTask. onPreExecute shows
 * the progress dialog held in pd. doInBackground builds the envelope, calls the service, parses
 * the reply into Inboxres or Outboxres and returns "SUCCESS" or a user-facing message.
 * onPostExecute then either alerts or rebuilds the list and dismisses pd. Both boxes share the
 * same ListView, row layout and ViewHolder, so whichever adapter was set last decides what is
 * shown.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.popover.ActionItem;
import ixrotec.app.medicotantra.controls.popover.QuickAction;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.InBoxResponse;
import ixrotec.app.medicotantra.objects.OutBoxResponse;
import ixrotec.app.medicotantra.xml.InBoxRequestParser;
import ixrotec.app.medicotantra.xml.OutBoxRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The OnItemClickListener callback below is empty; row taps are handled by listeners the adapters
 * attach to each row's rlCom layout.
 */
public class Communication extends ListActivity implements
		OnItemClickListener {
	/**
	 * Passed to the popup's ActionItems and compared against actionId in its listener, so the two
	 * values must stay distinct.
	 */
	private static final int ID_INBOX = 1;
	private static final int ID_OUTBOX = 2;
	private ListView lvMessageList;

	/**
	 * Filled once in onCreate with the display size; both adapters read widthPixels to set where
	 * the row slide-in animation starts.
	 */
	private DisplayMetrics metrics;
	/**
	 * Holds the most recently created progress dialog; onPostExecute and onDestroy dismiss
	 * whatever dialog this field refers to at that moment.
	 */
	ProgressDialog pd;
	Button btnCommunication;
	/**
	 * Backing lists that fillInBox and fillOutBox clear and refill; the same list objects are
	 * handed to the adapters, which read them directly.
	 */
	ArrayList<InboxMessage> inboxarraylist = new ArrayList<InboxMessage>();
	ArrayList<OutboxMessage> outboxarraylist = new ArrayList<OutboxMessage>();

	/**
	 * Written on the background thread by getInBoxMessages and getOutBoxMessages, then read on the
	 * UI thread by fillInBox and fillOutBox only after "SUCCESS" is returned.
	 */
	ArrayList<InBoxResponse> Inboxres;
	ArrayList<OutBoxResponse> Outboxres;

	private InboxEfficientAdapter InboxmAdapter;
	private OutboxEfficientAdapter OutboxmAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Removing the title has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.communication);

		lvMessageList = getListView();

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ActionItem Inbox = new ActionItem(ID_INBOX, "Inbox");
		final ActionItem Outbox = new ActionItem(ID_OUTBOX, "Outbox");
		final QuickAction quickAction = new QuickAction(this, 1);

		quickAction.addActionItem(Inbox);
		quickAction.addActionItem(Outbox);

		// This listener reads btnCommunication, which is assigned further down. It only fires
		// after the popup is shown from that button's click, so by then the field is set.
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@SuppressWarnings("deprecation")
			public void onItemClick(QuickAction source, int pos, int actionId) {
				
				if (actionId == ID_INBOX) {
					
					btnCommunication.setText("Inbox");
					getInbox();

				} else if (actionId == ID_OUTBOX) {
					
					btnCommunication.setText("Outbox");
					getOutbox();

				}
			}
		});

		btnCommunication = (Button) findViewById(R.id.btnCommunication);
		btnCommunication.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				quickAction.show(arg0);
			}

		});

		// Loads the inbox on entry; until a popup item is chosen, the button keeps the text given
		// by the layout.
		getInbox();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Closes a dialog still showing if the activity is destroyed mid-fetch, since
		// onPostExecute returns early in that case without dismissing it.
		if (pd != null) pd.dismiss();
		super.onDestroy();
	}

	private void getInbox() {

		AsyncTask<Void, Void, String> InboxProcessTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar("Collecting data...");
			}

			@Override
			protected String doInBackground(Void... params) {
				return getInBoxMessages();
			}

			@Override
			protected void onPostExecute(String result) {
				// Skips all UI work once the activity is finishing; cleanup of pd is then left to
				// onDestroy.
				if (isFinishing()) return;
				// "SUCCESS" is the sentinel returned by getInBoxMessages; any other string is
				// treated as a message to show the user.
				if (!result.equals("SUCCESS")) {
					CommonFunctions.showAlert(Communication.this, "Alert",
							result, R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
				} else {
					fillInBox();
				}
				// Dismissed after either the alert or the new list is in place, so the dialog
				// covers the whole refresh.
				pd.dismiss();
			}
		};
		// The nulls fill the Void varargs; nothing is passed to doInBackground.
		InboxProcessTask.execute(null, null, null);

	}

	/**
	 * Mirrors getInbox but fetches with getOutBoxMessages and fills with fillOutBox.
	 */
	private void getOutbox() {

		AsyncTask<Void, Void, String> OutboxProcessTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar("Collecting data...");
			}

			@Override
			protected String doInBackground(Void... params) {
				return getOutBoxMessages();
			}

			@Override
			protected void onPostExecute(String result) {
				if (isFinishing()) return;
				if (!result.equals("SUCCESS")) {
					CommonFunctions.showAlert(Communication.this, "Alert",
							result, R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
				} else {
					fillOutBox();
				}
				pd.dismiss();
			}
		};
		OutboxProcessTask.execute(null, null, null);

	}

	/**
	 * Cancelable, so back closes the dialog, but the running task still completes and updates the
	 * list.
	 */
	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Runs on the background thread and turns every failure into a message string. No network
	 * gives the networkProblem text. A non-empty CommonFunctions.errMessage after the call gives
	 * serverProblem. A null parse result throws with an empty message, which the inner catch
	 * replaces with networkProblem. An IOException is logged and mapped to networkProblem.
	 */
	private String getInBoxMessages() {
		try {
			if (!CommonFunctions.isNetworkAvailable(this)) {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
			}

			// The ReceiverID comes from the int extra "DocID" of the launching intent, so that
			// intent must carry extras. The header carries the MedicoConfig key and password.
			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
					+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
					+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header>"
					+ "<ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\">"
					+ "<key>"+MedicoConfig.KEY+"</key>"
					+ "<password>"+MedicoConfig.PASSWORD+"</password>"
					+ "</ServiceAuthHeader>"
					+ "</soap:Header>"
					+ "<soap:Body>"
					+ "<GetInbox xmlns=\""+MedicoConfig.NAMESPACE+"\">"
					+ "<ReceiverID>"+getIntent().getExtras().getInt("DocID")+"</ReceiverID>"
					+ "<ReceiverType>2</ReceiverType>"
					+ "</GetInbox>"
					+ "</soap:Body>"
					+ "</soap:Envelope>";
			// The SOAPAction is the namespace plus the operation name, matching the GetInbox
			// element in the body.
			String strSOAPAction = MedicoConfig.NAMESPACE+"/GetInbox";
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,
					strSOAPAction, strSOAPenvelop);
			InBoxRequestParser parser = new InBoxRequestParser();
			try {
				// CallWebService reports failure through this static field rather than by
				// throwing, so the field has to be checked before the reply is parsed.
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(
							getString(R.string.serverProblem));
				}
				parser.parseXML(xml);
				Inboxres = parser.getInBoxResponseObject();

				if (Inboxres==null)
					throw new ErrorResponseException("");

			} catch (ErrorResponseException e) {
				String s = e.toString();
				if (s.trim().equals("")) {
					s = getString(R.string.networkProblem);
				}
				return s;
			}

		} catch (ErrorResponseException e) {
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}

		return "SUCCESS";
	}

	/**
	 * Runs on the UI thread after a successful fetch. With messages, it rebuilds inboxarraylist
	 * and installs a fresh adapter. With none, it shows a one-row ArrayAdapter holding the
	 * empty-list string and removes any item click listener. An exception is only logged, which
	 * leaves whatever list was showing before.
	 */
	private void fillInBox() {
		try {
			if (Inboxres.size() > 0) {
				inboxarraylist.clear();
				for (int i = 0; i < Inboxres.size(); i++) {
					// Copies the five fields the row needs, including the flag that decides
					// whether a reply is allowed.
					InboxMessage p = new InboxMessage(Inboxres.get(i).getMessageID(),
							Inboxres.get(i).getMessage(),Inboxres.get(i).getSenderName()
							,Inboxres.get(i).getSentDateTime(),Inboxres.get(i).isIsCommunication());
					inboxarraylist.add(p);
				}

				InboxmAdapter = new InboxEfficientAdapter(this, inboxarraylist,
						metrics);
				lvMessageList.setAdapter(InboxmAdapter);
				lvMessageList.setFocusable(true);
			} else {
				String[] noMessages = { getString(R.string.emptymessagelist) };

				try {
					lvMessageList.setAdapter(new ArrayAdapter<String>(this,
							R.layout.emptylist, noMessages));
					lvMessageList.setOnItemClickListener(null);
				} catch (Exception e) {
					Logger.debugE(e.toString());
				}
			}
		} catch (Exception e) {
			Logger.debugE(e.toString());
		}
	}

	/**
	 * Same flow and error mapping as getInBoxMessages, but it calls GetOutbox with the doctor as
	 * SenderID/SenderType and stores the result in Outboxres.
	 */
	private String getOutBoxMessages() {
		try {
			if (!CommonFunctions.isNetworkAvailable(this)) {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
			}

			String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
					+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
					+ "xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header>"
					+ "<ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE+"\">"
					+ "<key>"+MedicoConfig.KEY+"</key>"
					+ "<password>"+MedicoConfig.PASSWORD+"</password>"
					+ "</ServiceAuthHeader>"
					+ "</soap:Header>"
					+ "<soap:Body>"
					+ "<GetOutbox xmlns=\""+MedicoConfig.NAMESPACE+"\">"
					+ "<SenderID>"+getIntent().getExtras().getInt("DocID")+"</SenderID>"
					+ "<SenderType>2</SenderType>"
					+ "</GetOutbox>"
					+ "</soap:Body>"
					+ "</soap:Envelope>";
			String strSOAPAction = MedicoConfig.NAMESPACE+"/GetOutbox";
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL,
					strSOAPAction, strSOAPenvelop);
			OutBoxRequestParser parser = new OutBoxRequestParser();
			try {
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(
							getString(R.string.serverProblem));
				}
				parser.parseXML(xml);
				Outboxres = parser.getOutBoxResponseObject();

				if (Outboxres==null)
					throw new ErrorResponseException("");

			} catch (ErrorResponseException e) {
				String s = e.toString();
				if (s.trim().equals("")) {
					s = getString(R.string.networkProblem);
				}
				return s;
			}

		} catch (ErrorResponseException e) {
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}

		return "SUCCESS";
	}

	/**
	 * Same structure as fillInBox, but each OutboxMessage keeps only the text, receiver name and
	 * sent time; message IDs and the communication flag are not carried over.
	 */
	private void fillOutBox() {
		try {
			if (Outboxres.size() > 0) {
				outboxarraylist.clear();
				for (int i = 0; i < Outboxres.size(); i++) {
					OutboxMessage p = new OutboxMessage(Outboxres.get(i).getMessage(),Outboxres.get(i).getReceiverName()
							,Outboxres.get(i).getSentDateTime());
					outboxarraylist.add(p);
				}

				OutboxmAdapter = new OutboxEfficientAdapter(this, outboxarraylist, metrics);
				lvMessageList.setAdapter(OutboxmAdapter);
				lvMessageList.setFocusable(true);
			} else {
				String[] noMessages = { getString(R.string.emptymessagelist) };

				try {

					lvMessageList.setAdapter(new ArrayAdapter<String>(this,R.layout.emptylist, noMessages));
					
					lvMessageList.setOnItemClickListener(null);
				} catch (Exception e) {
					Logger.debugE(e.toString());
				}
			}
		} catch (Exception e) {
			Logger.debugE(e.toString());
		}
	}
	
	/**
	 * Immutable row model for one received message; IsCommunication decides whether tapping the
	 * row opens SendReply or shows an info alert.
	 */
	private class InboxMessage {
		private int MessageID;
		private String Message;
		private String SenderName;
		private String SentDateTime;
		private boolean IsCommunication;
	
		public InboxMessage(int messageID, String message,
				String senderName, String sentDateTime, boolean isCommunication) {
			super();
			MessageID = messageID;
			Message = message;
			SenderName = senderName;
			SentDateTime = sentDateTime;
			IsCommunication = isCommunication;
		}

		public int getMessageID() {
			return MessageID;
		}

		public String getMessage() {
			return Message;
		}

		public String getSenderName() {
			return SenderName;
		}

		public String getSentDateTime() {
			return SentDateTime;
		}

		public boolean isIsCommunication() {
			return IsCommunication;
		}

	}

	/**
	 * Shared by both adapters because both inflate R.layout.com_list; it is stored as the row's
	 * tag so a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		RelativeLayout rlCom;
		TextView tvMessage;
		TextView tvName;
		TextView tvSentDate;

	}

	/**
	 * Row model for one sent message; the setters are not called in this class.
	 */
	private class OutboxMessage {
		private String Message;
		private String ReceiverName;
		private String SentDateTime;

		public OutboxMessage(String message, String receiverName,
				String sentDateTime) {
			super();
			Message = message;
			ReceiverName = receiverName;
			SentDateTime = sentDateTime;
		}

		public String getMessage() {
			return Message;
		}

		public void setMessage(String message) {
			Message = message;
		}

		public String getReceiverName() {
			return ReceiverName;
		}

		public void setReceiverName(String receiverName) {
			ReceiverName = receiverName;
		}

		public String getSentDateTime() {
			return SentDateTime;
		}

		public void setSentDateTime(String sentDateTime) {
			SentDateTime = sentDateTime;
		}

	}

	/**
	 * Binds inboxarraylist to com_list rows; item IDs are just positions.
	 */
	private class InboxEfficientAdapter extends BaseAdapter {
		private List<InboxMessage> messagelist = null;
		private LayoutInflater mInflater;
		private DisplayMetrics metrics_;

		public InboxEfficientAdapter(Context context,
				List<InboxMessage> messagelist, DisplayMetrics metrics) {
			mInflater = LayoutInflater.from(context);
			this.metrics_ = metrics;
			this.messagelist = messagelist;

		}

		@Override
		public int getCount() {
			return messagelist.size();
		}

		@Override
		public InboxMessage getItem(int pos) {
			return messagelist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A null convertView means no row is available for reuse, so a new row is inflated and
			// its views are cached in a holder; otherwise the cached holder is taken from the tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.com_list, null);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder = new ViewHolder();
				holder.rlCom = (RelativeLayout) convertView
						.findViewById(R.id.rlCom);

				holder.tvMessage = (TextView) convertView
						.findViewById(R.id.tvMessage);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvSentDate = (TextView) convertView
						.findViewById(R.id.tvSentDate);

				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is replaced on every bind because a recycled row may now show a
			// different position; the captured pos is the one being bound.
			holder.rlCom.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// When replies are allowed, SendReply is started with the sender name, message
					// ID and message text as extras "Name", "MessageID" and "InBoxMsg".
					if (messagelist.get(pos).isIsCommunication()) {
						Intent intent = new Intent();
						intent.setClass(Communication.this, SendReply.class);
						intent.putExtra("Name", messagelist.get(pos).getSenderName());
						intent.putExtra("MessageID", messagelist.get(pos).getMessageID());
						intent.putExtra("InBoxMsg", messagelist.get(pos).getMessage());
						startActivity(intent);
					} else {
						CommonFunctions.showAlert(Communication.this, "Info",
								"Currently, You are not able to communicate with " +messagelist.get(pos).getSenderName(), R.drawable.ic_launcher,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								});
					}

				}
			});

			holder.tvMessage.setText(messagelist.get(pos).getMessage());
			holder.tvName.setText("From: " +messagelist.get(pos).getSenderName());
			holder.tvSentDate.setText(messagelist.get(pos).getSentDateTime());

			// Slides the row in from half the screen width to its place over 750 ms; on a
			// 1080-pixel-wide screen it starts 540 pixels to the right. This runs on every bind,
			// including rows recycled while scrolling.
			TranslateAnimation animation = new TranslateAnimation(
					metrics_.widthPixels / 2, 0, 0, 0);
			animation.setDuration(750);
			convertView.startAnimation(animation);
			return convertView;
		}

	}

	/**
	 * Binds outboxarraylist to the same row layout, labelling the name with "To: " instead of
	 * "From: ".
	 */
	private class OutboxEfficientAdapter extends BaseAdapter {
		private List<OutboxMessage> messagelist = null;
		private LayoutInflater mInflater;
		private DisplayMetrics metrics_;

		public OutboxEfficientAdapter(Context context,
				List<OutboxMessage> messagelist, DisplayMetrics metrics) {
			mInflater = LayoutInflater.from(context);
			this.metrics_ = metrics;
			this.messagelist = messagelist;

		}

		@Override
		public int getCount() {
			return messagelist.size();
		}

		@Override
		public OutboxMessage getItem(int pos) {
			return messagelist.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.com_list, null);
				convertView.setBackgroundColor(Color.TRANSPARENT);
				holder = new ViewHolder();
				holder.rlCom = (RelativeLayout) convertView.findViewById(R.id.rlCom);

				holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvSentDate = (TextView) convertView.findViewById(R.id.tvSentDate);

				

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Sent-message rows do nothing when tapped.
			holder.rlCom.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				}
			});

			holder.tvMessage.setText(messagelist.get(pos).getMessage());
			holder.tvName.setText("To: " +messagelist.get(pos).getReceiverName());
			holder.tvSentDate.setText(messagelist.get(pos).getSentDateTime());

			TranslateAnimation animation = new TranslateAnimation(
					metrics_.widthPixels / 2, 0, 0, 0);
			animation.setDuration(750);
			convertView.startAnimation(animation);
			return convertView;
		}

	}

	/**
	 * Required by OnItemClickListener; it has no effect here.
	 */
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	/**
	 * Back finishes the activity. Returning false for every key leaves the key unconsumed, so
	 * default handling still runs afterward.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
		}
		return false;

	}

}
