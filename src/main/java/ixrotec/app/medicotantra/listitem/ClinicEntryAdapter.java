/*
 * Fills a list with section headers and clinic entries, where each entry row has a switch showing
 * whether the doctor is in that clinic. Tapping the switch opens a popup that offers the opposite
 * state, with a push-notification checkbox. Set runs SetDoctorInOut on a worker thread to send a
 * SetDoctorIsIn SOAP request. Only a successful reply updates the switch and replaces the entry in
 * the shared list with a copy holding the new state. The push flag and the current popup are
 * fields shared by all rows.
 */
package ixrotec.app.medicotantra.listitem;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.doctors.R;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.xml.DeleteClinicServiceMappingsRequestParser;

import java.io.IOException;
import java.util.ArrayList;

public class ClinicEntryAdapter extends ArrayAdapter<Item> {

	/**
	 * Belongs to the adapter, not to a row, so the last checkbox choice carries over to later
	 * popups; it is read when the request envelope is built.
	 */
	boolean isSendPush = false;
	/**
	 * The same list is given to super, so items.set below changes what the adapter shows and what
	 * later taps read.
	 */
	private ArrayList<Item> items;
	private LayoutInflater vi;

	/**
	 * Holds only the most recently opened popup; the touch interceptor and the Set button dismiss
	 * it through this field.
	 */
	private PopupWindow pwindo;

	/**
	 * The class constructor.
	 *
	 * @param context the context
	 * @param items the items
	 * @param metrics the metrics
	 */
	public ClinicEntryAdapter (Context context, ArrayList<Item> items,
			DisplayMetrics metrics) {

		// Passes resource 0 because getView inflates its own layouts rather than using the
		// ArrayAdapter default.
		super(context, 0, items);
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/*
	 * Display list view items
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView (final int position, View convertView, ViewGroup parent) {

		// convertView is replaced by a fresh inflate for both item types, because section and
		// entry rows use different layouts.
		View v = convertView;
		
		final Item i = items.get(position);
		
		// setting view
		if (i != null) {
			if (i.isSection()) {
				
				SectionItem si = (SectionItem) i;
				
				v = vi.inflate(R.layout.list_item_section, null);

				// Clearing the listeners makes section headers inert while the entry rows stay
				// tappable.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			} else {
				final EntryItem ei = (EntryItem) i;
				v = vi.inflate(R.layout.cliniclist_item_entry, null);

				final TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				TextView address = (TextView) v
						.findViewById(R.id.list_item_entry_address);
				TextView timings = (TextView) v
						.findViewById(R.id.list_item_entry_timings);
				TextView days = (TextView) v
						.findViewById(R.id.list_item_entry_days);
				final Button btnInOut = (Button) v.findViewById(R.id.btnInOut);
				
				if (title != null) {
					title.setText(ei.title);
				}
				if (address != null) {
					address.setText(ei.address);
				}
				if (timings != null) {
					timings.setText(ei.timings);
				}
				if (days != null) {
					days.setText(ei.days);
				}
				if (btnInOut != null) {
					// The background follows the IsInClinic state stored in the entry.
					btnInOut.setBackgroundResource(ei.IsInClinic ? R.drawable.switch_in : R.drawable.switch_out);
					btnInOut.setOnClickListener(new Button.OnClickListener() {
						@Override
						public void onClick (View v) {

							// Passes the opposite of the entry's kept state, read again since a
							// successful switch replaces the entry, so the popup offers to switch it.
							EntryItem kept = (EntryItem) items.get(position);
							initiatePopupWindow2(kept.ClinicID, kept.ScheduleID,
									(!kept.IsInClinic), btnInOut, position);
						}

					});
				}
			}
		}

		// X scale stays 1 while Y grows from 0 to 1, so each row unfolds downward over 750 ms
		// every time getView binds it, scrolling included.
		Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		animation.setDuration(750);
		v.startAnimation(animation);
		return v;
	}
	
	/**
	 * Sets the doctor in out.
	 *
	 * @param clinicID the clinic id
	 * @param scheduleID the schedule id
	 * @param isinclinic the isinclinic
	 * @return the string
	 */
	private String SetDoctorInOut (int clinicID, int scheduleID,
			boolean isinclinic) {

		// Runs on the worker thread and returns "SUCCESS" or a text for the alert, catching every
		// failure instead of throwing.
		String result = "SUCCESS";
		String strSOAPAction = "", strSOAPenvelop = "", xml = "";
		DeleteClinicServiceMappingsRequestParser parser;
		try {

			if (!CommonFunctions.isNetworkAvailable(getContext())) {
				throw new ErrorResponseException(
						getContext().getString(R.string.networkProblem));
			}

			strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" 
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" 
					+ "<soap:Header><ServiceAuthHeader xmlns=\""+ MedicoConfig.NAMESPACE + "\"><key>"+ MedicoConfig.KEY + "</key><password>"+ MedicoConfig.PASSWORD + "</password></ServiceAuthHeader>"
					+ "</soap:Header>" 
					+ "<soap:Body><SetDoctorIsIn xmlns=\""+ MedicoConfig.NAMESPACE + "\">" 
					+ "<DocID>"+ CommonFunctions.getPreference(getContext(), "DocID", 0) + "</DocID>"
					+ "<ClinicID>"+ clinicID + "</ClinicID>"
					+ "<DocScheduleID>"+ scheduleID + "</DocScheduleID>"
					+ "<IsInClinic>"+ isinclinic + "</IsInClinic>"
					+ "<IsSendPushNotification>"+ isSendPush + "</IsSendPushNotification>"
					+ "</SetDoctorIsIn></soap:Body></soap:Envelope>";
			
			strSOAPAction = MedicoConfig.NAMESPACE + "/SetDoctorIsIn";
			xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);

			parser = new DeleteClinicServiceMappingsRequestParser();

			try {
				
				// A non-empty shared CommonFunctions.errMessage after the call counts as a server
				// failure, and the reply is not parsed.
				if (!CommonFunctions.errMessage.equals("")) {
				
					throw new ErrorResponseException(getContext().getString(R.string.serverProblem));
				} else {
					
					parser.parseXML(xml);
					// A null parse result throws a blank message, which the fallback below turns
					// into networkProblem.
					if (parser.getDeleteClinicServiceMappingsResponseObject() == null) {
						throw new ErrorResponseException("");
					}
				}
			} catch (ErrorResponseException ex) {
				result = ex.toString();
				if (result.trim().equals("")) {
					result = getContext().getString(R.string.networkProblem);
				}
			}
		} catch (ErrorResponseException ex) {
			result = ex.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			result = getContext().getString(R.string.networkProblem);
		}
		return result;
	}

	/**
	 * Inits the popup window2.
	 *
	 * @param clinicID the clinic id
	 * @param scheduleID the schedule id
	 * @param isinclinic the isinclinic
	 * @param btnInOut the btn in out
	 * @param position the entry's position in items
	 */
	private void initiatePopupWindow2 (final int clinicID, final int scheduleID,
			final boolean isinclinic, final Button btnInOut, final int position) {

		// Any exception while building or showing the popup is logged, and no popup appears.
		try {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = inflater.inflate(R.layout.setdocinout_popup, null, false);

			pwindo = new PopupWindow(getContext());
			pwindo.setTouchable(true);

			pwindo.setFocusable(true);
			pwindo.setOutsideTouchable(true);
			pwindo.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch (View v, MotionEvent event) {

					boolean result = false;
					if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
						pwindo.dismiss();
						result = true;
					}
					return result;
				}
			});
			pwindo.setOutsideTouchable(false);

			pwindo.setContentView(popupView);

			// Centered on screen, then moved 50 px down by the y offset.
			pwindo.showAtLocation(
					popupView,
					Gravity.CENTER, 0, 50);

			// Resizes the shown window to wrap its content.
			pwindo.update(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			final Button btnPushNotification = (Button) popupView
					.findViewById(R.id.btnPushNotification);
			// The checkbox starts from the adapter-wide flag, so an earlier choice is shown again.
			btnPushNotification.setBackgroundResource(isSendPush ? R.drawable.checkbox_selected : R.drawable.checkbox);
			Button btnSet = (Button) popupView
					.findViewById(R.id.btnSet);
			// The label names the requested state: for an entry that is currently out, isinclinic
			// is true and the button reads "Checked In".
			if (isinclinic) {
				btnSet.setText("Checked In");
			} else {
				btnSet.setText("Checked Out");
			}

			final LinearLayout llPushNotification = (LinearLayout) popupView
					.findViewById(R.id.llPushNotification);
			llPushNotification.setOnClickListener(new LinearLayout.OnClickListener() {
				@Override
				public void onClick (View v) {
				
					// Each tap flips the flag and its checkbox image together, so the two always
					// match.
					if (isSendPush == false) {
						btnPushNotification.setBackgroundResource(R.drawable.checkbox_selected);
						isSendPush = true;
					} else {
						btnPushNotification.setBackgroundResource(R.drawable.checkbox);
						isSendPush = false;
					}
				}
			});

			btnPushNotification.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick (View v) {
					// The checkbox routes to the row click, so a tap on either toggles the flag
					// exactly once.
					llPushNotification.performClick();
				}
			});

			btnSet.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick (View view) {

					AsyncTask<Void, Void, String> SetDoctorInOutProcessTask = new AsyncTask<Void, Void, String>() {

						@Override
						protected void onPreExecute () {
		
							super.onPreExecute();
							CommonFunctions.createProgressBar(getContext(), "Setting...");
						}
		
						@Override
						protected String doInBackground (Void... params) {
		
							// The ids and requested state come from the final parameters captured
							// when the popup opened.
							return SetDoctorInOut(clinicID, scheduleID, isinclinic);
						}
		
						@Override
						protected void onPostExecute (String result) {
		
							// On failure the switch and the stored entry stay as they were.
							if (!result.equals("SUCCESS")) {
								CommonFunctions.showAlert(getContext(), "Alert", result, R.drawable.alert_dialog_icon, new DialogInterface.OnClickListener() {
									@Override
									public void onClick (DialogInterface dialog, int which) {
										
									}
								});
							} else {
								// The row switch and the entry's kept state change only after the
								// server accepts. isinclinic is the requested state.
								if (isinclinic) {
									btnInOut.setBackgroundResource(R.drawable.switch_on);
								} else {
									btnInOut.setBackgroundResource(R.drawable.switch_off);
								}
								EntryItem ei = (EntryItem) items.get(position);
								// The fields of EntryItem are final, so a new copy replaces it;
								// for example, an entry that was out becomes IsInClinic true, and
								// the next tap on the switch offers false.
								items.set(position, new EntryItem(ei.ScheduleID, ei.ClinicID, ei.title, ei.address, ei.timings, ei.days, ei.IsPersonal, isinclinic));
							}
							// Runs after either the alert or the update, so the progress bar is
							// removed in both cases.
							CommonFunctions.destroyProgressBar();
						}
					};
					SetDoctorInOutProcessTask.execute();						
					// The popup closes as soon as the task starts, without waiting for the
					// server's reply.
					pwindo.dismiss();							
				}
			});
		} catch (Exception e) {
			Logger.debugE("Exception in PopupView :", e.getMessage());
		}

	}
}
