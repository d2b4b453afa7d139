/*
 * Lets the user narrow appointments for the doctor whose DocID arrives in the launching intent, by
 * date range, a visited flag and a set of clinics, then opens Appointments with those choices as
 * extras. On creation an AsyncTask calls getClinicList, which fetches the doctor's clinics over
 * SOAP, and on success onPostExecute keeps one clinic per name and fills the arrays that the
 * clinic multi-choice dialog reads. The from and to date fields share one slide-out panel of day,
 * month and year wheels. updateDays rebuilds a pending date string on every wheel change, and the
 * Done button copies it into whichever field opened the panel. The IsFromDate and IsToDate flags,
 * set when a field is tapped, decide which field gets the date.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.NumericWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.OnWheelChangedListener;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.ClinicInfoResponse;
import ixrotec.app.medicotantra.xml.ClinicInfoRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class FilterAppointment extends Activity
{
	Button					btnBack,btnFilter,btnDone,btnIsVisited;
	
	TextView				tvFromDate, tvToDate;
	
	LinearLayout llVisitedAppointment;
	
	/**
	 * Current state of the visited checkbox; flipped by the row click handler and sent to
	 * Appointments as IsVisited.
	 */
	boolean isVisited=false;
	
	/**
	 * Selected clinic IDs joined with |, or empty when none are chosen; rebuilt only when the
	 * clinic dialog's Done button is pressed.
	 */
	String strClinicID;
	/**
	 * Parallel to clinicname: the multi-choice listener appends or removes an ID and a name
	 * together, so index j of both lists describes the same pick.
	 */
	ArrayList<String>		clinicid		= new ArrayList<String>();
	ArrayList<String>		clinicname		= new ArrayList<String>();
	
	/**
	 * Clinicres holds the server's list as parsed, possibly with repeated names; cliniclist holds
	 * one entry per distinct name and is the list the dialog indexes by position.
	 */
	ArrayList<ClinicInfoResponse>	Clinicres,cliniclist;
	
	/**
	 * IsSliderOpen drives the back key; IsFromDate and IsToDate say which date field the wheel
	 * panel is editing, and at most one is true once a field has been tapped.
	 */
	boolean 				IsSliderOpen	= false, IsFromDate = false, IsToDate = false;

	
	String[]				months			= { "January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December" };
	/**
	 * Indexed by the month wheel's position to build dates such as 5-Mar followed by a dash and
	 * the year.
	 */
	String[]				shortmonths		= { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
	
	/**
	 * Pending dates written by updateDays while the wheels move; they reach the text fields only
	 * when Done is pressed.
	 */
	private String			strFromDate, strToDate;
	
	WheelView				month, year, day;
	
	TextView tvClinicName;
	
	/**
	 * Labels and check states for the clinic dialog, sized to cliniclist; they stay null until the
	 * fetch succeeds with at least one clinic, and isItemChecked keeps ticks between dialog
	 * openings.
	 */
	CharSequence[] items;
	 boolean [] isItemChecked;
	 /**
	  * Created in createProgressBar from onPreExecute and dismissed in onPostExecute.
	  */
	 private ProgressDialog	pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filterappointment);
		
		// Empty means no clinic filter is sent until the user confirms a selection.
		strClinicID="";
		
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				finish();
			}
		});
		
		btnFilter=(Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Dates are passed as the displayed text, not the pending wheel values, so a date
				// picked without pressing Done is not used.
				Intent intent=new Intent(FilterAppointment.this,Appointments.class);
				intent.putExtra("FromFilter", true);
				intent.putExtra("FromDate", tvFromDate.getText().toString());
				intent.putExtra("ToDate", tvToDate.getText().toString());
				intent.putExtra("IsVisited", isVisited);
				
				intent.putExtra("ClinicIDs", strClinicID);
				
				// DocID is forwarded from this activity's own extras; getExtras() must be
				// non-null, so the launcher has to supply them.
				intent.putExtra("DocID",getIntent().getExtras().getInt("DocID"));
				startActivity(intent);
				
				// Finishing removes the filter screen, so going back from Appointments skips it.
				finish();
			}
		});
		
		tvFromDate = (TextView) findViewById(R.id.tvFromDate);
		tvFromDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				// Marks the panel open and targets the from field before the slideButton tap, then
				// recomputes strFromDate from the wheels' current positions so Done has a value
				// even if no wheel moves.
				IsSliderOpen = true;
				IsFromDate = true;
				IsToDate = false;
				ImageView imgbtn = (ImageView) findViewById(R.id.slideButton);
				imgbtn.performClick();
				updateDays(year, month, day);
			}
		});

		// Mirror of the from-date handler, targeting tvToDate and strToDate.
		tvToDate = (TextView) findViewById(R.id.tvToDate);
		tvToDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				IsSliderOpen = true;
				IsFromDate = false;
				IsToDate = true;
				ImageView imgbtn = (ImageView) findViewById(R.id.slideButton);
				imgbtn.performClick();
				updateDays(year, month, day);
			}
		});
		
		btnDone=(Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                // Only the field that opened the panel is overwritten; before any field is tapped
                // both flags are false and Done changes neither.
                if (IsFromDate) {
                    tvFromDate.setText(strFromDate);
                }
                if (IsToDate) {
                    tvToDate.setText(strToDate);
                }
                // Cleared before the tap so the back key no longer treats the panel as open.
                IsSliderOpen = false;
                ImageView imgbtn = (ImageView) findViewById(R.id.slideButton);
                imgbtn.performClick();
            }
        });
        
        btnIsVisited=(Button) findViewById(R.id.btnIsVisited);
        llVisitedAppointment=(LinearLayout) findViewById(R.id.llVisitedAppointment);
        // The whole row toggles the flag and swaps the checkbox image between checkbox_selected
        // and checkbox.
        llVisitedAppointment.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				
				if(isVisited==false)
				{
					btnIsVisited.setBackgroundResource(R.drawable.checkbox_selected);
					isVisited=true;
				}
				else
				{
					btnIsVisited.setBackgroundResource(R.drawable.checkbox);
					isVisited=false;
				}
			}
		});
        
        // Taps on the box itself are routed through the row so both share one toggle.
        btnIsVisited.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				llVisitedAppointment.performClick();
			}
		});
 
        // The clinic list is fetched off the UI thread; getClinicList returns the literal SUCCESS
        // or a message to show.
        AsyncTask<Void, Void, String> getClinicListProcessTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                createProgressBar(getString(R.string.collectingdata));
            }

            @Override
            protected String doInBackground(Void... params) {
                return getClinicList();
            }

            @Override
            protected void onPostExecute(String result) {
                // Any other string is treated as an error message and shown as the alert's text.
                if (!result.equals("SUCCESS")) {
                    CommonFunctions.showAlert(FilterAppointment.this, "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    });
                } else {
                    // Clinicres is non-null here because getClinicList turns a null parse result
                    // into an error string.
                    if (Clinicres.size() != 0) {
                    	//Filter distinct data
                    	int i,j;
                    	
                    	ArrayList<String> ClinicName=new ArrayList<String>();
                    	for(i=0;i<Clinicres.size();i++)
                    	{
                    		ClinicName.add(Clinicres.get(i).getClinicHospitalName());
                    	}
                    	
                    	// A HashSet drops repeated clinic names, so the resulting order is the
                    	// set's iteration order, not the server's.
                    	HashSet<String> hs=new HashSet<String>(ClinicName);
                    	ClinicName=new ArrayList<String>(hs);
                    	
                    	// For each distinct name the first server entry with that name supplies
                    	// the ID; entries A/1, B/2, A/3 give A with ID 1 and B with ID 2, and ID 3
                    	// is never offered.
                    	cliniclist=new ArrayList<ClinicInfoResponse>();
                    	for(j=0;j<ClinicName.size();j++)
                    	{
                    		for(i=0;i<Clinicres.size();i++)
                        	{
                    			if(ClinicName.get(j).equals(Clinicres.get(i).getClinicHospitalName())){
                        		ClinicInfoResponse clinic=new ClinicInfoResponse();
                        		clinic.setClinicID(Clinicres.get(i).getClinicID());
                        		clinic.setClinicHospitalName(Clinicres.get(i).getClinicHospitalName());
                        		cliniclist.add(clinic);
                        		break;
                    			}
                        	}
                    	}
                    	                    	
                    	
                    	
                        // items[i] and isItemChecked[i] line up with cliniclist.get(i), which the
                        // dialog listener relies on when it reads cliniclist by position.
                        items = new CharSequence[cliniclist.size()];
                        isItemChecked=new boolean[cliniclist.size()];
                        for (i = 0; i < cliniclist.size(); i++) {
                            items[i] = cliniclist.get(i).getClinicHospitalName();
                        }
                    } else {
                        CommonFunctions.showAlert(FilterAppointment.this, "No Clinic", "You have no clinic. Add clinic first.",
                                R.drawable.ic_launcher, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                    }
                }
                // Dismissed on every path, including the error alerts, so pd must already exist
                // from onPreExecute.
                pd.dismiss();
            }
        };

        getClinicListProcessTask.execute();
		
		
        tvClinicName = (TextView) findViewById(R.id.tvClinicHospitalName);
        tvClinicName.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
            	
                // The dialog opens only once the server list has been parsed; before that a tap
                // does nothing.
                if ( Clinicres != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FilterAppointment.this);
                    builder.setTitle("Select Clinics").setCancelable(false)
                            .setPositiveButton("Done", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Names are joined with ; for display and IDs with | for the
                                    // Appointments extra, then the trailing separator is cut;
                                    // picks X/4 and Y/7 give X;Y and 4|7.
                                    String ClinicNames = "";
                                    if (clinicname.size() > 0) {
                                        strClinicID = "";
                                        for (int j = 0; j < clinicname.size(); j++) {
                                            ClinicNames = ClinicNames + clinicname.get(j) + ";";
                                            strClinicID = strClinicID + String.valueOf(clinicid.get(j)) + "|";
                                        }
                                        ClinicNames = ClinicNames.substring(0, ClinicNames.length() - 1);
                                        strClinicID = strClinicID.substring(0, strClinicID.length() - 1);
    									   tvClinicName.setText(ClinicNames);
                                    } 
                                    else
                                    {
                                    	// With nothing picked both the filter and the label are
                                    	// cleared.
                                    	strClinicID="";
    									tvClinicName.setText("");
                                    }
                                }
                            });
                    // isItemChecked is passed in and updated by the listener, so reopening the
                    // dialog shows earlier ticks.
                    builder.setMultiChoiceItems(items, isItemChecked, new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            if (isChecked) {
                                clinicid.add(String.valueOf(cliniclist.get(which).getClinicID()));
                                clinicname.add(cliniclist.get(which).getClinicHospitalName());
                            } else {
                                // Unticking removes the matching ID and name by value, keeping the
                                // two lists the same length.
                                clinicid.remove(String.valueOf(cliniclist.get(which).getClinicID()));
                                clinicname.remove(cliniclist.get(which).getClinicHospitalName());
                            }
                            isItemChecked[which] = isChecked;
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
		
		Calendar calendar = Calendar.getInstance();
		month = (WheelView) findViewById(R.id.month);
		year = (WheelView) findViewById(R.id.year);
		day = (WheelView) findViewById(R.id.day);

		// Every wheel move reruns updateDays, which clamps the day range and refreshes the pending
		// date.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays(year, month, day);
			}
		};

		int curMonth = calendar.get(Calendar.MONTH);
		// The month adapter highlights the current month; the year wheel spans this year to ten
		// years ahead and highlights its first entry.
		month.setViewAdapter(new DateArrayAdapter(FilterAppointment.this, months, curMonth));
		month.setCurrentItem(curMonth);

		month.addChangingListener(listener);
		int curYear = calendar.get(Calendar.YEAR);
		year.setViewAdapter(new DateNumericAdapter(FilterAppointment.this, curYear, curYear + 10, 0));
		year.setCurrentItem(curYear);
		year.addChangingListener(listener);

		// Days are built after month and year are set, so the day range matches the initial month.
		updateDays(year, month, day);
		// Wheel positions are zero-based, so today's day-of-month minus one selects today.
		day.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		day.addChangingListener(listener);
		
		// Both fields start at today's date in the same day-month-year form that updateDays
		// produces.
		tvFromDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + "-" + shortmonths[month.getCurrentItem()] + "-" + String.valueOf(calendar.get(Calendar.YEAR)));
		tvToDate.setText(calendar.get(Calendar.DAY_OF_MONTH) + "-" + shortmonths[month.getCurrentItem()] + "-" + String.valueOf(calendar.get(Calendar.YEAR)));
	}
	
	 /**
	  * Stores the dialog in pd so onPostExecute can dismiss it; being cancelable, the back key can
	  * close it early.
	  */
	 public void createProgressBar(String strMsg) {
	        pd = new ProgressDialog(FilterAppointment.this);
	        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        pd.setMessage(strMsg);
	        pd.setCancelable(true);
	        pd.show();
	    }

	// Updates day wheel. Sets max days according to selected month and year
	void updateDays(WheelView year, WheelView month, WheelView day) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DAY_OF_MONTH);
		// Day 1 first, so a month shorter than today's day-of-month does not roll over.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// The year wheel position is an offset from the current year, matching the year adapter's
		// range that starts at this year.
		calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + year.getCurrentItem());
		calendar.set(Calendar.MONTH, month.getCurrentItem());

		// maxDays reflects month length and leap years, for example 29 for February in a leap year
		// and 28 otherwise.
		int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The highlight index is today's day-of-month minus one.
		day.setViewAdapter(new DateNumericAdapter(FilterAppointment.this, 1, maxDays, today - 1));
		// Keeps the selected day inside the new month: if the 31st was chosen and the month
		// becomes April, curDay is min(30, 31) = 30 and index 29 is selected.
		int curDay = Math.min(maxDays, day.getCurrentItem() + 1);
		day.setCurrentItem(curDay - 1, true);
		// Only the string for the field being edited is refreshed; the year comes from calendar,
		// so it already includes the wheel offset.
		if (IsFromDate) {
			strFromDate = curDay + "-" + shortmonths[month.getCurrentItem()] + "-" + String.valueOf(calendar.get(Calendar.YEAR));
		}
		if (IsToDate) {
			strToDate = curDay + "-" + shortmonths[month.getCurrentItem()] + "-" + String.valueOf(calendar.get(Calendar.YEAR));
		}
	}

	// Adapters
	private class DateNumericAdapter extends NumericWheelAdapter {
		// Index of current item
		int	currentItem;
		// Index of item to be highlighted
		int	currentValue;

		/**
		 * minValue and maxValue bound the numbers shown; current is the zero-based index drawn
		 * highlighted, not a value in that range.
		 */
		public DateNumericAdapter(Context context, int minValue, int maxValue, int current) {
			super(context, minValue, maxValue);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			// currentItem holds the index last passed to getItem, so the entry whose index equals
			// currentValue gets the highlight color.
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			// Recorded before delegating so the index is available if the base adapter configures
			// the view during that call.
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}

	/**
	 * Same highlighting scheme as DateNumericAdapter, applied to the month names.
	 */
	private class DateArrayAdapter extends ArrayWheelAdapter<String> {
		// Index of current item
		int	currentItem;
		// Index of item to be highlighted
		int	currentValue;

		public DateArrayAdapter(Context context, String[] items, int current) {
			super(context, items);
			this.currentValue = current;
			setTextSize(16);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			if (currentItem == currentValue) {
				view.setTextColor(0xFF0000F0);
			}
			view.setTypeface(Typeface.SANS_SERIF);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			currentItem = index;
			return super.getItem(index, cachedView, parent);
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the date panel if open, using the same slideButton tap as Done, and
		// otherwise finishes the activity; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (IsSliderOpen) {
                IsSliderOpen = false;
                ImageView imgbtn = (ImageView) findViewById(R.id.slideButton);
                imgbtn.performClick();
            } else {
            	finish();
            }
        }
        return false;
    }
	
	/**
	 * Returns SUCCESS after storing the parsed list in Clinicres, or a user-facing message; it
	 * runs on the AsyncTask's background thread.
	 */
	private String getClinicList() {
        String strResult = "SUCCESS";
        try {
            // Fails early with the networkProblem text when no connection is available.
            if (!CommonFunctions.isNetworkAvailable(FilterAppointment.this)) {
                throw new ErrorResponseException(getString(R.string.networkProblem));
            }

            // The SOAP header carries the service key and password from MedicoConfig, and the body
            // asks GetClinicList for the DocID from the launching intent.
            String strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                    + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\">" + "<key>" + MedicoConfig.KEY + "</key>" + "<password>"
                    + MedicoConfig.PASSWORD + "</password>" + "</ServiceAuthHeader>" + "</soap:Header>" + "<soap:Body>" + "<GetClinicList xmlns=\""
                    + MedicoConfig.NAMESPACE + "\">" + "<DocID>" + getIntent().getExtras().getInt("DocID") + "</DocID>" + "</GetClinicList>"
                    + "</soap:Body>" + "</soap:Envelope>";

            String strSOAPAction = MedicoConfig.NAMESPACE + "/GetClinicList";
            String res = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
            ClinicInfoRequestParser pars = new ClinicInfoRequestParser();
            try {
                // CallWebService reports failure through the shared CommonFunctions.errMessage
                // field, so the response is parsed only when that field is empty.
                if (CommonFunctions.errMessage.equals("")) {
                    pars.parseXML(res);
                } else {
                    throw new ErrorResponseException(getString(R.string.serverProblem));
                }
                Clinicres = pars.getClinicInfoResponseObject();

                // A null parse result is raised with an empty message, which the catch below
                // replaces with the networkProblem text.
                if(Clinicres==null)
                {
                	throw new ErrorResponseException("");
                }
                 
            } catch (ErrorResponseException e) {
                // Errors from parsing stay in this inner catch and fall through to the final
                // return; a blank message becomes the networkProblem text.
                strResult = e.toString();
                if (strResult.trim().equals("")) {
                    strResult = getString(R.string.networkProblem);
                }
            }

        } catch (ErrorResponseException e) {
            // Errors raised outside the inner try return their text directly.
            strResult = e.toString();
            return strResult;
        } catch (IOException e) {
            // An IOException from anywhere in the request or parsing is logged and reported as a
            // network problem.
            Logger.debugE("IOEXCEPTION : " + e.toString());
            strResult = getString(R.string.networkProblem);
        }
        return strResult;
    }
	
}
