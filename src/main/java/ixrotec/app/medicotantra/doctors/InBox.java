/*
 * Fetches the messages sent to one receiver from a SOAP web service and shows them in a list whose
 * rows open a reply screen. processData runs getInBoxMessages off the UI thread; that method
 * stores the parsed records in res and returns "SUCCESS" or an error text. On the UI thread the
 * error is shown in an alert, or fillInBox copies res into Message objects for EfficientAdapter.
 * The progress dialog pd is shared by the task and onDestroy: the task dismisses it unless the
 * screen is finishing, and in that case onDestroy does. Each row passes its sender name, id and
 * text to SendReply.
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.InBoxResponse;
import ixrotec.app.medicotantra.xml.InBoxRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InBox extends ListActivity implements AdapterView.OnItemClickListener {
	private ListView lvMessageList;

	/**
	 * Created by fillInBox only when at least one message arrived.
	 */
	private EfficientAdapter mAdapter;
	private DisplayMetrics metrics;
	ProgressDialog pd;
	/**
	 * Set on the background thread by getInBoxMessages and read on the UI thread by fillInBox; it
	 * stays null unless parsing returns a list.
	 */
	ArrayList<InBoxResponse> res;
	/**
	 * Grows by one entry per record; EfficientAdapter reads this same list, so a row position is
	 * an index into it.
	 */
	ArrayList<Message> arraylist = new ArrayList<Message>();
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);     
	        requestWindowFeature(Window.FEATURE_NO_TITLE);

	        setContentView(R.layout.inbox);      
	        lvMessageList = this.getListView();

			metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			Button btnBack = (Button)findViewById(R.id.btnBack);
			btnBack.setOnClickListener(new View.OnClickListener() { 
	    		public void onClick(View v) {
	    			InBox.this.finish();
	    		}
	    	});
			
			processData();
	}

	    @Override
	    public void onResume() {
	    	super.onResume();
	    }

	    @Override
	    protected void onDestroy() {
	    	// Covers a screen closed while loading: onPostExecute returns early then and never
	    	// dismisses the dialog.
	    	if (pd != null) pd.dismiss();
	    	super.onDestroy();
	    }

	    private void processData(){
	    	AsyncTask<Void, Void, String> InboxProcessTask = new AsyncTask<Void, Void, String>() {
				
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					createProgressBar("Collecting data...");
				}

				@Override
				protected String doInBackground(final Void... unused) {
					return getInBoxMessages();
				}

				@Override
				protected void onPostExecute(final String result) {
					// Once the activity is finishing, no alert or list is shown and onDestroy
					// takes care of the dialog.
					if (isFinishing()) return;
					// Only the exact string "SUCCESS" counts as success; anything else is the
					// alert text.
					if (!result.equals("SUCCESS")) {
						CommonFunctions.showAlert(InBox.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
						});
					}else{
					  fillInBox();	
					}
					pd.dismiss();
				}
			};
			// The three null arguments are ignored because doInBackground never reads its
			// parameters.
			InboxProcessTask.execute(new Void[]{null, null, null});
	    }
	    
	    /**
	     * Each call makes a new dialog and drops the reference to any earlier one.
	     */
	    public void createProgressBar(String strMsg){		
			pd = new ProgressDialog(this);
			pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
			pd.setMessage(strMsg);
			pd.setCancelable(true);
			pd.show();
		}
		
	    /*Function to get the received messages from server*/
		private String getInBoxMessages(){		
			try {
				if(!CommonFunctions.isNetworkAvailable(this))
					throw new ErrorResponseException(getString(R.string.networkProblem));
				    
				String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
								+"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
								+"<soap:Header><ServiceAuthHeader xmlns=\""+MedicoConfig.NAMESPACE +"\"><key>"+MedicoConfig.KEY+"</key><password>"+MedicoConfig.PASSWORD+"</password></ServiceAuthHeader></soap:Header>"
								+"<soap:Body><GetInbox xmlns=\""+MedicoConfig.NAMESPACE +"\"><ReceiverID>"+getIntent().getExtras().getInt("DocID")+"</ReceiverID><ReceiverType>2</ReceiverType></GetInbox></soap:Body></soap:Envelope>";
										
				String strSOAPAction = MedicoConfig.NAMESPACE +"/GetInbox";
				
				String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
				
				InBoxRequestParser parser = new InBoxRequestParser();	
				
				try{
					// A non-empty shared errMessage after the call becomes serverProblem, and the
					// response is not parsed.
					if(!CommonFunctions.errMessage.equals("")){
						throw new ErrorResponseException(getString(R.string.serverProblem));
					}
					parser.parseXML(xml);
					res = parser.getInBoxResponseObject();
					  
					// An empty message is thrown on purpose; the catch below maps a blank message
					// to networkProblem.
					if(res == null)
					   throw new ErrorResponseException("");
					    
				}catch(ErrorResponseException e){
					final String s =  e.toString();
					// Example: the null-result case gives a blank toString(), so the
					// networkProblem string is returned.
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
		
	private void fillInBox(){
		try{	
		// res is non-null here because fillInBox runs only after "SUCCESS"; an empty list shows
		// the emptymessagelist placeholder row.
		if(res.size() > 0){
	    	for(int i=0; i< res.size();i++){
	    		// Copies the four fields the rows need into the inner Message type.
	    		Message p = new Message( res.get(i).getMessageID(), res.get(i).getMessage(), res.get(i).getSenderName(), res.get(i).getSentDateTime());
	    		arraylist.add(p);
	    	}   	
			mAdapter = new EfficientAdapter(this, arraylist, metrics);
			lvMessageList.setAdapter(mAdapter);
			lvMessageList.setFocusable(true);
		}else{
			String[] noMessages = new String[] {
	    				getString(R.string.emptymessagelist)   				  
	    		};
			try{
				// The placeholder uses a plain string adapter and item clicks are cleared, so that
				// row does nothing when tapped.
				lvMessageList.setAdapter(new ArrayAdapter<String>(this,R.layout.emptylist, noMessages));
				lvMessageList.setOnItemClickListener(null);
	    	}catch (Exception e) {
	    		Logger.debugE(e.toString());
			}
		}
		}catch(Exception ex){
			Logger.debugE(ex.toString());
		}
	}
	 
	    @Override
	    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
			// Back finishes the screen; false is returned for every key.
			if (keyCode == KeyEvent.KEYCODE_BACK)
				finish();
			return false;
		}

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
		}
		 
		/**
		 * Binds Message objects to inflated com_list rows, using metrics_ for the slide-in
		 * distance.
		 */
		private class EfficientAdapter  extends BaseAdapter {
			private LayoutInflater mInflater;
			private List<Message> messagelist = null;
			private DisplayMetrics metrics_;
		   
			public EfficientAdapter(Context context, List<Message> messagelist, DisplayMetrics metrics) {
				// Cache the LayoutInflate to avoid asking for a new one each time.  
				mInflater = LayoutInflater.from(context);
				metrics_ = metrics;
				this.messagelist = messagelist;
		    }

		    /**
		     * The number of items in the list is determined by the number of messages  
		     * in our list.  
		     *  
		     * @see android.widget.ListAdapter#getCount()  
		     */  
		    public int getCount() {
		    	return messagelist.size();
		    }

		    /**
		     * Returns the message shown in the given row.  
		     *   
		     * @see android.widget.ListAdapter#getItem(int)  
		     */  
		    public Message getItem(int pos) {
		    	return messagelist.get(pos);
		    }

		    /**
		     * Use the array index as a unique id.  
		     *   
		     * @see android.widget.ListAdapter#getItemId(int)  
		     */  
		    public long getItemId(int pos) {       
		    	 // A position doubles as the id, so ids are unique only within the current list.
		    	 return pos;       
		    } 
		    
		    /**
		     * Make a view to hold each row.  
		     *  
		     * @see android.widget.ListAdapter#getView(int, android.view.View,  
		     *      android.view.ViewGroup)  
		     */  
		    public View getView(final int pos, View convertView, ViewGroup parent) {
		    	// A ViewHolder keeps references to children views to avoid unneccessary calls  
		        // to findViewById() on each row.  
		    	ViewHolder holder;
		    	 /*  
	             * When convertView is not null, we can reuse it directly, there is no  
	             * need to reinflate it. We only inflate a new View when the convertView  
	             * supplied by ListView is null.  
	             */  
	              
	            if (convertView == null) {  
	                convertView = mInflater.inflate(R.layout.com_list, null);  
	                // A fully transparent color, so the list background shows through the row.
	                convertView.setBackgroundColor(Color.TRANSPARENT);
	                // Creates a ViewHolder and stores references to the child views 
	                holder = new ViewHolder();
	                holder.rlCom = (RelativeLayout)convertView.findViewById(R.id.rlCom);
	                holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);  
	                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
	                holder.tvSentDate = (TextView) convertView.findViewById(R.id.tvSentDate);
	                convertView.setTag(holder);  
	            } else {  
	                // Get the ViewHolder back to get fast access to the TextViews.  
	                holder = (ViewHolder) convertView.getTag();  
	            }  
	              
	            // A new listener is attached on every bind and captures the final pos, so a
	            // recycled row always opens the message it now shows rather than the one it was
	            // first inflated for.
	            holder.rlCom.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();						
						intent.setClass(InBox.this, SendReply.class);
						// SendReply receives the sender name, message id and message text under
						// these three extra keys.
						intent.putExtra("Name", messagelist.get(pos).getSenderName());
						intent.putExtra("MessageID", messagelist.get(pos).getMessageID());
						intent.putExtra("InBoxMsg", messagelist.get(pos).getMessage());
						startActivity(intent); 
					}
				});
	            
	            holder.tvMessage.setText(messagelist.get(pos).getMessage());
	            holder.tvName.setText("From: "+messagelist.get(pos).getSenderName());
	            holder.tvSentDate.setText(messagelist.get(pos).getSentDateTime()); 
	            
	            Animation animation = null;
		    	// The row starts half a screen width to the right and slides back to its place; on
		    	// a 1080-pixel-wide display it starts 540 pixels right and takes 750 ms. This runs
		    	// on every bind, so recycled rows slide in again while scrolling.
		    	animation = new TranslateAnimation(metrics_.widthPixels / 2, 0, 0, 0);
		    	animation.setDuration(750);
		    	convertView.startAnimation(animation);
	            return convertView;
		    }
		    
		    /**
		     * Holds the four child views looked up once per inflated row.
		     */
		    class ViewHolder {
		    	RelativeLayout rlCom;
		    	TextView tvMessage;
		    	TextView tvName;
		    	TextView tvSentDate;		        
		    }
		}
		
		 /**
		  * A plain holder for one inbox entry, built from a parsed record in fillInBox.
		  */
		 private class Message{
			 private int MessageID;
			 private String Message;
			 private String SenderName;
			 private String SentDateTime;
			 
			 public Message(int messageID, String message, String senderName, String sentDateTime){
				 MessageID = messageID;
				 Message = message;
				 SenderName = senderName;
				 SentDateTime = sentDateTime;
			 }
			public int getMessageID() {
				return MessageID;
			}
			public void setMessagID(int messagID) {
				MessageID = messagID;
			}
			public String getMessage() {
				return Message;
			}
			public void setMessage(String message) {
				Message = message;
			}
			public String getSenderName() {
				return SenderName;
			}
			public void setSenderName(String senderName) {
				SenderName = senderName;
			}
			public String getSentDateTime() {
				return SentDateTime;
			}
			public void setSentDateTime(String sentDateTime) {
				SentDateTime = sentDateTime;
			}
		 }
}
