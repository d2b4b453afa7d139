/*
 * Shows a doctor's appointments fetched from a SOAP web service, grouped under clinic headers, and
 * lets the doctor act on each one. onResume starts a background task that calls either the plain
 * or the filtered list service and keeps the parsed rows in res. On success it hands control to
 * FillAppointmentList, which turns res into the shared items list behind AppointmentEntryAdapter.
 * A tap on an entry stores it in item and opens an action popup for approved appointments or an
 * approve/reject dialog otherwise. Approval refetches the whole list through onResume, while
 * rejection only removes the tapped row from the adapter.
 */
package ixrotec.app.medicotantra.doctors;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.listitem.Item;
import ixrotec.app.medicotantra.listitem.SectionItem;
import ixrotec.app.medicotantra.objects.AppointmentMarkVisitedResponse;
import ixrotec.app.medicotantra.objects.AppointmentsInfoResponse;
import ixrotec.app.medicotantra.xml.AppointmentMarkVisitedRequestParser;
import ixrotec.app.medicotantra.xml.AppointmentsInfoRequestParser;
import ixrotec.app.medicotantra.xml.ApproveRejectRequestParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

public class Appointments extends ListActivity {
	/**
	 * Holds the most recently shown progress dialog; each task's onPostExecute dismisses whatever
	 * this field refers to at that moment.
	 */
	private ProgressDialog pd;
	private Button btnBack;
	private Button btnFilter;
	private Button btnAdd;
	private ListView lvAppointments;
	/**
	 * Rows from the last list call, written on a background thread by getAppointmentList or
	 * getFilteredAppointmentList and read on the UI thread by FillAppointmentList once the task
	 * finishes.
	 */
	ArrayList<AppointmentsInfoResponse> res;
	/**
	 * Screen metrics captured in onCreate and handed to the adapter.
	 */
	private DisplayMetrics metrics;
	AppointmentEntryAdapter adapter;
	private PopupWindow pwindo;
	/**
	 * The entry tapped last; popup and dialog listeners read this field when pressed, so they act
	 * on whichever entry was tapped most recently.
	 */
	AppointmentEntryItem item;

	/**
	 * Flat list of section headers and entries in display order; the adapter is built on this same
	 * list, so click positions index straight into it and removals through the adapter shrink it
	 * too.
	 */
	ArrayList<Item> items = new ArrayList<Item>();

	/**
	 * Wires the three header buttons only; no data is loaded here, because onResume, which follows
	 * onCreate, performs the fetch.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.appointments);
		lvAppointments = getListView();

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnFilter = (Button) findViewById(R.id.btnFilter);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Appointments.this,
						FilterAppointment.class);
				// The filter screen receives the doctor id, and this activity finishes right
				// after, so it leaves the back stack.
				intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
				startActivity(intent);
				finish();
			}
		});

		// Add keeps this screen on the stack, so onResume reloads the list when the user comes
		// back.
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Appointments.this,
						AddAppointment.class);
				intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
				startActivity(intent);
			}
		});
	}

	protected void onResume() {
		super.onResume();

		// The "FromFilter" extra picks the service: true runs the filtered query with the dates,
		// visit flag and clinic ids from the intent, false fetches every appointment for the
		// doctor. Both branches refetch on every resume, including returns from child screens.
		if (getIntent().getBooleanExtra("FromFilter", false)) {

			AsyncTask<Void, Void, String> AppointmentListProcessTask = new AsyncTask<Void, Void, String>() {

				protected void onPreExecute() {
					super.onPreExecute();
					createProgressBar(getString(R.string.collectingdata));
				}

				// Runs off the UI thread and only writes res; views are touched in onPostExecute.
				protected String doInBackground(final Void... unused) {
					return getFilteredAppointmentList();
				}

				protected void onPostExecute(final String result) {
					// Any string other than "SUCCESS" is an error text shown as it is; the alert's
					// button just closes it and the current list stays.
					if (!result.equals("SUCCESS")) {
						CommonFunctions.showAlert(Appointments.this, "Alert",
								result, R.drawable.alert_dialog_icon,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					} else {
						FillAppointmentList();
					}
					// Dismissed after the list is filled, so the dialog also covers the rebuild.
					pd.dismiss();
				}

			};
			AppointmentListProcessTask.execute();

		} else {
			AsyncTask<Void, Void, String> AppointmentListProcessTask = new AsyncTask<Void, Void, String>() {

				protected void onPreExecute() {
					super.onPreExecute();
					createProgressBar(getString(R.string.collectingdata));
				}

				protected String doInBackground(final Void... unused) {
					return getAppointmentList();
				}

				protected void onPostExecute(final String result) {
					if (!result.equals("SUCCESS")) {
						CommonFunctions.showAlert(Appointments.this, "Alert",
								result, R.drawable.alert_dialog_icon,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
					} else {
						FillAppointmentList();
					}
					pd.dismiss();
				}
			};
			AppointmentListProcessTask.execute();
		}
	}

	/**
	 * Creates a new cancelable dialog on each call and overwrites pd, so only the latest dialog
	 * stays reachable for dismissal.
	 */
	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Returns "SUCCESS" after storing the parsed rows in res, or a user-facing message. The
	 * envelope header carries the key and password from MedicoConfig and the body carries the
	 * DocID extra; a missing extra sends 0, the default of Bundle.getInt.
	 */
	private String getAppointmentList() {

		String strSOAPenvelop, strSOAPAction;
		String response;
		AppointmentsInfoRequestParser parser;
		try {

			// Without a network the request is skipped and the network-problem text is returned
			// through the outer catch.
			if (CommonFunctions.isNetworkAvailable(this)) {
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header>" + "<ServiceAuthHeader xmlns=\""
						+ MedicoConfig.NAMESPACE + "\">" + "<key>"
						+ MedicoConfig.KEY + "</key>" + "<password>"
						+ MedicoConfig.PASSWORD + "</password>"
						+ "</ServiceAuthHeader>" + "</soap:Header>"
						+ "<soap:Body>"
						+ "<GetAppointmentList xmlns=\""
						+ MedicoConfig.NAMESPACE
						+ "\">"
						+ "<DocID>"
						+ getIntent().getExtras().getInt("DocID") + "</DocID>"
						+ "</GetAppointmentList>" + "</soap:Body>"
						+ "</soap:Envelope>";
				strSOAPAction = MedicoConfig.NAMESPACE + "/"
						+ "GetAppointmentList";

				response = CommonFunctions.CallWebService(
						MedicoConfig.SERVICE_URL, strSOAPAction,
						strSOAPenvelop);

				parser = new AppointmentsInfoRequestParser();

				try {
					// The web call reports failure through the static CommonFunctions.errMessage
					// instead of throwing; only an empty value lets the response be parsed.
					if (CommonFunctions.errMessage.equals("")) {
						parser.parseXML(response);
						res = new ArrayList<AppointmentsInfoResponse>();
						res = parser
								.getAppointmentsInfoResponseObject();
						// A null parse result becomes an exception with empty text, which the
						// catch below turns into the network-problem message.
						if (res == null)
							throw new ErrorResponseException("");
					} else {
						throw new ErrorResponseException(
								getString(R.string.serverProblem));
					}
				} catch (ErrorResponseException e) {

					String error_Message = e.toString();
					// Blank exception text is replaced so the user never sees an empty alert.
					if (error_Message.trim().equals(""))
						error_Message = getString(R.string.networkProblem);
					return error_Message;
				}

			} else {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
			}

		} catch (ErrorResponseException e) {
			return e.toString();
		} catch (IOException e) {
			// I/O failures are logged and mapped to the same network-problem text as a missing
			// connection.
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}

		return "SUCCESS";
	}
	
	/**
	 * Same flow as getAppointmentList against the filter operation. FromDate, ToDate, IsVisited
	 * and ClinicIDs come from the intent and are placed in the body as plain text: the boolean as
	 * "true" or "false", a missing string as "null".
	 */
	private String getFilteredAppointmentList() {

		String strSOAPenvelop, strSOAPAction;
		String response;
		AppointmentsInfoRequestParser parser;
		try {

			if (CommonFunctions.isNetworkAvailable(this)) {
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header>" + "<ServiceAuthHeader xmlns=\""
						+ MedicoConfig.NAMESPACE + "\">" + "<key>"
						+ MedicoConfig.KEY + "</key>" + "<password>"
						+ MedicoConfig.PASSWORD + "</password>"
						+ "</ServiceAuthHeader>" + "</soap:Header>"
						+ "<soap:Body>"
						+ "<GetAppointmentListByFilters xmlns=\""
						+ MedicoConfig.NAMESPACE
						+ "\">"
						+ "<DocID>"
						+ getIntent().getExtras().getInt("DocID") + "</DocID>"
						+ "<FromDate>"
						+ getIntent().getExtras().getString("FromDate")
						+ "</FromDate>"
						+ "<ToDate>"
						+ getIntent().getExtras().getString("ToDate")
						+ "</ToDate>"
						+ "<isVisited>"
						+ getIntent().getExtras().getBoolean("IsVisited")
						+ "</isVisited>"
						+ "<ClinicIDs>"
						+ getIntent().getExtras().getString("ClinicIDs")
						+ "</ClinicIDs>"
						+ "</GetAppointmentListByFilters>"
						+ "</soap:Body>"
						+ "</soap:Envelope>";
				strSOAPAction = MedicoConfig.NAMESPACE + "/"
						+ "GetAppointmentListByFilters";

				response = CommonFunctions.CallWebService(
						MedicoConfig.SERVICE_URL, strSOAPAction,
						strSOAPenvelop);

				parser = new AppointmentsInfoRequestParser();

				try {
					if (CommonFunctions.errMessage.equals("")) {
						parser.parseXML(response);
						res = new ArrayList<AppointmentsInfoResponse>();
						res = parser
								.getAppointmentsInfoResponseObject();
						if (res == null)
							throw new ErrorResponseException("");
					} else {
						throw new ErrorResponseException(
								getString(R.string.serverProblem));
					}
				} catch (ErrorResponseException e) {

					String error_Message = e.toString();
					if (error_Message.trim().equals(""))
						error_Message = getString(R.string.networkProblem);
					return error_Message;
				}

			} else {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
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
	 * Rebuilds items from res and binds a new adapter. Entries appear only under a clinic header,
	 * in two passes: personal clinics (rows with isIsOwner), then service clinics (rows with
	 * isIsService). For r0 (clinic A, owner), r1 (B, service) and r2 (A, owner and service) the
	 * first pass gives "A (personal)", r0, r2 and the second gives service headers for A with r2
	 * and B with r1.
	 */
	public void FillAppointmentList() {
		try {
			if (res.size() > 0) {
				items.clear();

					// Only the first row's active flag is checked; when it is false no list is
					// built, and an alert shows the row count with the subscription prompt.
					if (res.get(0).isIsDocActive()) {

						items.clear();

						ArrayList<String> ClinicNames = new ArrayList<String>();
						int i, j;
						for (i = 0; i < res.size(); i++) {
							ClinicNames.add(res.get(i)
									.getClinicHospitalName());
						}

						// Duplicates are removed through a HashSet, so the order of clinics within
						// each pass follows the set, not the server's order.
						ArrayList<String> uniqueClinicNames = new ArrayList<String>(new HashSet<String>(ClinicNames));

						for (j = 0; j < uniqueClinicNames.size(); j++) {
							// This flag makes the header appear once per clinic, just before its
							// first owned row.
							boolean IsOwner = false;
							for (i = 0; i < res.size(); i++) {
								if (res.get(i).isIsOwner()
										&& res.get(i)
												.getClinicHospitalName()
												.equals(uniqueClinicNames.get(j))) {
									if (!IsOwner) {
										items.add(new SectionItem(res.get(i)
												.getClinicHospitalName()
												+ " ("
												+ getString(R.string.personalclinics)
												+ ")"));
										IsOwner = true;
									}
									// Gender "M" maps to "Male" and any other value to "Female".
									// The time is the second space-separated token of the
									// last-visit text, so "X 10:30 AM" gives "10:30"; text without
									// a space throws, the outer catch only logs, and no new
									// adapter is bound.
									items.add(new AppointmentEntryItem(res.get(i)
											.getAppointmentID(), res.get(i)
											.getClinicServiceMappingID(),
											res.get(i).getPatientID(), res
													.get(i).getPatientName(), String.valueOf(res
													.get(i).getAge()),
											res.get(i).getGender().equals("M") ? "Male"
													: "Female",
											res.get(i).getBloodGroup(), res
													.get(i).getLastVisited(),
											res.get(i).getVisitedFor(),
											res.get(i).getLastVisited()
													.split(" ")[1],
											res.get(i).IsApprovedByDoc,
											res.get(i).IsVisited,
											res.get(i).ReVisitDateTime));
								}
							}
						}
						// Second pass for service clinics; a row that is both owned and a service
						// appears in both passes, and a row with neither flag appears in none.
						for (j = 0; j < uniqueClinicNames.size(); j++) {
							boolean IsService = false;
							for (i = 0; i < res.size(); i++) {
								if (res.get(i).isIsService()
										&& res.get(i)
												.getClinicHospitalName()
												.equals(uniqueClinicNames.get(j))) {
									if (!IsService) {
										items.add(new SectionItem(res.get(i)
												.getClinicHospitalName()
												+ " ("
												+ getString(R.string.serviceclinics)
												+ ")"));
										IsService = true;
									}
									items.add(new AppointmentEntryItem(res.get(i)
											.getAppointmentID(), res.get(i)
											.getClinicServiceMappingID(),
											res.get(i).getPatientID(), res
													.get(i).getPatientName(), String.valueOf(res
													.get(i).getAge()),
											res.get(i).getGender().equals("M") ? "Male"
													: "Female",
											res.get(i).getBloodGroup(), res
													.get(i).getLastVisited(),
											res.get(i).getVisitedFor(),
											res.get(i).getLastVisited()
													.split(" ")[1],
											res.get(i).IsApprovedByDoc,
											res.get(i).IsVisited,
											res.get(i).ReVisitDateTime));
								}
							}
						}

						adapter = new AppointmentEntryAdapter(this, items,
								metrics);
						lvAppointments.setAdapter(adapter);
						// Re-enabled because the empty-result branch disables the list.
						lvAppointments.setEnabled(true);
					} else {
						CommonFunctions
								.showAlert(
										Appointments.this,
										"Alert",
										"You have "
												+ res.size()
												+ " appointments. \n\n"
												+ getString(R.string.subsription_prompt),
										R.drawable.alert_dialog_icon,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {

											}
										});

					}
			} else {
				// An empty result shows a single message row, which cannot be tapped.
				String[] noAppointments = new String[1];
				noAppointments[0] = getString(R.string.emptyappointmentlist);
				try {
					// items is not cleared here, so it keeps the rows of any earlier fill.
					lvAppointments.setAdapter(new ArrayAdapter(this,
							R.layout.emptylist, noAppointments));
					lvAppointments.setEnabled(false);
				} catch (Exception ex) {
					Logger.debugE(ex.toString());
				}
			}
		} catch (Exception ex) {
			// Any runtime failure while filling is only logged; no alert is shown.
			Logger.debugE(ex.toString());
		}
	}

	/**
	 * Section headers ignore taps; an entry becomes item and opens its popup or dialog. The
	 * position indexes items directly, which holds because the adapter shares that list.
	 */
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		if (!items.get(position).isSection()) {
			item = (AppointmentEntryItem) items.get(position);

			initiatePopupWindow(position, v);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Approved appointments get a centered popup of patient actions, unapproved ones an
	 * approve/reject/cancel dialog. An exception while building either is logged and nothing
	 * further is shown.
	 */
	private void initiatePopupWindow(final int position, final View v) {
		try {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			if (item.IsApprovedByDoc) {
				View popupView = inflater.inflate(R.layout.appointment_popup,
						null, false);

				pwindo = new PopupWindow(this);
				pwindo.setTouchable(true);
				pwindo.setFocusable(true);
				pwindo.setOutsideTouchable(true);

				// Taps outside the popup arrive as ACTION_OUTSIDE and dismiss it; other events are
				// left unhandled.
				pwindo.setTouchInterceptor(new View.OnTouchListener() {

					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							pwindo.dismiss();
							return true;
						}
						return false;
					}
				});

				pwindo.setOutsideTouchable(false);
				pwindo.setContentView(popupView);
				// Shown centered and shifted 50 pixels down, then resized to wrap its content; the
				// name and listeners are set on the live views afterwards.
				pwindo.showAtLocation(popupView, Gravity.CENTER, 0, 50);

				pwindo.update(WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT);

				((TextView) popupView.findViewById(R.id.tvPatientName))
						.setText(item.PatientName);

				// Only unvisited appointments get a working mark-visited button, which opens
				// AddRemarks for a result with request code 1 and closes the popup; for visited
				// ones the button is hidden.
				if (!item.IsVisited)
					((Button) popupView.findViewById(R.id.btnMarkasvisited))
							.setOnClickListener(new View.OnClickListener() {
								public void onClick(View arg0) {
									Intent intent = new Intent(
											Appointments.this,
											AddRemarks.class);
									intent.putExtra("PatientID",
											item.PatientID);
									intent.putExtra("PatientName",
											item.PatientName);
									intent.putExtra("AppointmentID",
											item.AppointmentID);
									startActivityForResult(intent, 1);
									pwindo.dismiss();
								}
							});
				else
					((Button) popupView.findViewById(R.id.btnMarkasvisited))
							.setVisibility(View.GONE);

				((Button) popupView.findViewById(R.id.btnViewHistory))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(Appointments.this,
										History.class);
								intent.putExtra("PatientID", item.PatientID);
								startActivity(intent);
							}
						});

				((Button) popupView.findViewById(R.id.btnLabReport))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(Appointments.this,
										LabReports.class);
								intent.putExtra("PatientID", item.PatientID);
								startActivity(intent);
							}
						});

				((Button) popupView.findViewById(R.id.btnReferDoctor))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {
								Intent intent = new Intent(Appointments.this,
										ReferDoctor.class);
								// Referral screens need both the doctor id from this screen's
								// intent and the tapped patient.
								intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
								intent.putExtra("PatientID", item.PatientID);
								startActivity(intent);
							}
						});

				((Button) popupView.findViewById(R.id.btnReferLab))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View arg0) {									
								Intent intent = new Intent(Appointments.this,
										ReferLab.class);
								intent.putExtra("PatientName", item.PatientName);
								intent.putExtra("DocID", getIntent().getExtras().getInt("DocID"));
								intent.putExtra("PatientID", item.PatientID);
								startActivity(intent);
							}
						});
			} else {
				new AlertDialog.Builder(this)
						.setMessage(R.string.approverejectappointment)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(R.string.newappointment)
						.setPositiveButton(R.string.approve,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface arg0, int arg1) {
										// Approve and reject each run their own background call;
										// cancel only closes the dialog.
										ApproveAppointment(
												v, item.AppointmentID,
												item.ClinicServiceMappingID);
									}

								})
						.setNegativeButton(R.string.reject,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface arg0, int arg1) {
										// The tapped position is passed so the row can be removed
										// locally on success.
										RejectAppointment(position, item.AppointmentID,
												item.ClinicServiceMappingID);
									}

								})
						.setNeutralButton(R.string.cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface arg0, int arg1) {

									}

								}).show();
			}
		} catch (Exception ex) {
			Logger.debugE("Exception in PopupView :", ex.getMessage());
		}
	}
	
	/**
	 * Sends the approval and, once the user closes the "Approved" alert, calls onResume directly
	 * so the list is refetched with the same intent. v is not read.
	 */
	private void ApproveAppointment(View v, final int AppointmentID, final int ClinicServiceMappingID) {

		AsyncTask<Void, Void, String> ApproveRejectProcessTask = new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.approving));
			}

			protected String doInBackground(final Void... unused) {
				return setApproveReject(AppointmentID, ClinicServiceMappingID, true);
			}

			protected void onPostExecute(final String result) {
				// The progress dialog is dismissed before either alert appears.
				pd.dismiss();
				if (!result.equals("SUCCESS")) {
					CommonFunctions.showAlert(Appointments.this, "Alert",
							result, R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
				} else {
					CommonFunctions.showAlert(Appointments.this, "Info",
							"Approved", R.drawable.ic_launcher,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									onResume();
								}
							});
				}
			}
		};
		ApproveRejectProcessTask.execute();
	}

	/**
	 * On success removes only the row at position through the adapter, which also removes it from
	 * items and refreshes the list, without calling the list service again.
	 */
	private void RejectAppointment(final int position, final int AppointmentID, final int ClinicServiceMappingID) {

		AsyncTask<Void, Void, String> ApproveRejectProcessTask = new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.rejecting));
			}

			protected String doInBackground(final Void... unused) {
				return setApproveReject(AppointmentID, ClinicServiceMappingID, false);
			}

			// Unlike approval, the progress dialog here is dismissed after the list is updated.
			protected void onPostExecute(final String result) {
				if (!result.equals("SUCCESS")) {
					CommonFunctions.showAlert(Appointments.this, "Alert",
							result, R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
				} else {
					adapter.remove(adapter.getItem(position));
				}

				pd.dismiss();
			}
		};
		ApproveRejectProcessTask.execute();
	}

	/**
	 * Builds the ApproveRejectAppointment envelope with ApproveReject written as "true" to approve
	 * or "false" to reject. Success only requires the parser to yield a non-null object; its
	 * contents are not checked.
	 */
	private String setApproveReject(int AppointmentID, int ClinicServiceMappingID ,boolean ApproveReject) {

		String strSOAPenvelop, strSOAPAction, response;
		ApproveRejectRequestParser parser;
		try {
			
			if (CommonFunctions.isNetworkAvailable(this)) {
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header>" + "<ServiceAuthHeader xmlns=\""
						+ MedicoConfig.NAMESPACE + "\">" + "<key>"
						+ MedicoConfig.KEY + "</key>" + "<password>"
						+ MedicoConfig.PASSWORD + "</password>"
						+ "</ServiceAuthHeader>" + "</soap:Header>"
						+ "<soap:Body>"
						+ "<ApproveRejectAppointment xmlns=\""
						+ MedicoConfig.NAMESPACE + "\">"
						+ "<AppointmentID>" + AppointmentID + "</AppointmentID>"
						+ "<ClinicServiceMappingID>" + ClinicServiceMappingID + "</ClinicServiceMappingID>" 
						+ "<ApproveReject>" + ApproveReject + "</ApproveReject>"
						+ "</ApproveRejectAppointment>" 
						+ "</soap:Body>"
						+ "</soap:Envelope>";
				strSOAPAction = MedicoConfig.NAMESPACE + "/"
						+ "ApproveRejectAppointment";

				response = CommonFunctions.CallWebService(
						MedicoConfig.SERVICE_URL, strSOAPAction,
						strSOAPenvelop);

				parser = new ApproveRejectRequestParser();

				try {
					if (CommonFunctions.errMessage.equals("")) {
						parser.parseXML(response);
						if (parser.getApproveRejectResponseObject() == null)
							throw new ErrorResponseException("");
					} else {
						throw new ErrorResponseException(
								getString(R.string.serverProblem));
					}
				} catch (ErrorResponseException e) {

					String error_Message = e.toString();
					if (error_Message.trim().equals(""))
						error_Message = getString(R.string.networkProblem);
					return error_Message;
				}

			} else {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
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
	 * Marks one appointment as visited through the service. Unlike the other calls it reads the
	 * first parsed entry's status and accepts only "success" in any letter case; any other status
	 * becomes the server-problem message.
	 */
	private String setMarkVisited(int AppointmentID) {

		String strSOAPenvelop, strSOAPAction, response;
		AppointmentMarkVisitedRequestParser parser;
		try {
			
			if (CommonFunctions.isNetworkAvailable(this)) {
				strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
						+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
						+ "<soap:Header>" + "<ServiceAuthHeader xmlns=\""
						+ MedicoConfig.NAMESPACE + "\">" + "<key>"
						+ MedicoConfig.KEY + "</key>" + "<password>"
						+ MedicoConfig.PASSWORD + "</password>"
						+ "</ServiceAuthHeader>" + "</soap:Header>"
						+ "<soap:Body>"
						+ "<AppointmentMarkAsVisited xmlns=\""
						+ MedicoConfig.NAMESPACE + "\">"
						+ "<AppointmentID>" + AppointmentID + "</AppointmentID>" 
						+ "</AppointmentMarkAsVisited>" 
						+ "</soap:Body>"
						+ "</soap:Envelope>";
				strSOAPAction = MedicoConfig.NAMESPACE + "/"
						+ "AppointmentMarkAsVisited";

				response = CommonFunctions.CallWebService(
						MedicoConfig.SERVICE_URL, strSOAPAction,
						strSOAPenvelop);

				parser = new AppointmentMarkVisitedRequestParser();

				try {
					if (CommonFunctions.errMessage.equals("")) {
						parser.parseXML(response);
						ArrayList<AppointmentMarkVisitedResponse> res = parser.getAppointmentMarkVisitedResponseObject();
						if (res.get(0).getStatus().toLowerCase().equals("success"))
						{}
						else
							throw new ErrorResponseException(
								getString(R.string.serverProblem));
					} else {
						throw new ErrorResponseException(
								getString(R.string.serverProblem));
					}
				} catch (ErrorResponseException e) {

					String error_Message = e.toString();
					if (error_Message.trim().equals(""))
						error_Message = getString(R.string.networkProblem);
					return error_Message;
				}

			} else {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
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
	 * Back closes the activity directly; returning false reports the key as unhandled.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The containsKey result is not used; the list is refetched by onResume when this activity
		// returns to the front.
		if (data != null && data.getExtras() != null) data.getExtras().containsKey("FromMarkVisited");
	}

	/**
	 * Renders items as header rows or entry rows, chosen by isSection.
	 */
	private class AppointmentEntryAdapter extends ArrayAdapter<Item> {

		private ArrayList<Item> items;
		private DisplayMetrics displayMetrics;
		private LayoutInflater inflater;

		public AppointmentEntryAdapter(Context context,
				ArrayList<Item> items, DisplayMetrics displayMetrics) {
			// Resource id 0 is passed because getView inflates its own layouts; the list is the
			// activity's items, so both see the same rows.
			super(context, 0, items);
			this.displayMetrics = displayMetrics;
			this.items = items;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * A new row is inflated on every call and convertView is not reused; header rows get their
		 * click and long-click handling cleared.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			Item listitem = items.get(position);

			if (listitem != null) {
				if (listitem.isSection()) {
					SectionItem si = (SectionItem) listitem;
					v = inflater.inflate(R.layout.list_item_section, null);

					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					v.setLongClickable(false);

					final TextView sectionView = (TextView) v
							.findViewById(R.id.list_item_section_text);
					sectionView.setText(si.getTitle());

				} else {
					AppointmentEntryItem patient = (AppointmentEntryItem) listitem;
					v = inflater.inflate(R.layout.appointment_list_item_entry_green, null);

					final RelativeLayout rlPatient = (RelativeLayout) v
							.findViewById(R.id.rlPatient);
					final TextView PatientName = (TextView) v
							.findViewById(R.id.tvPatientName);

					final TextView Visited = (TextView) v
							.findViewById(R.id.tvVisitStatus);

					final TextView Age = (TextView) v.findViewById(R.id.tvAge);

					final TextView Gender = (TextView) v
							.findViewById(R.id.tvGender);

					final TextView BG = (TextView) v.findViewById(R.id.tvBG);

					final TextView LastVisit = (TextView) v
							.findViewById(R.id.tvLastVisit);

					final TextView VisitedFor = (TextView) v
							.findViewById(R.id.tvVisitedFor);
					
					final TextView reVisit = (TextView) v.findViewById(R.id.tvReVisit);

					// Unapproved appointments use the red background; others keep the layout's
					// default.
					if (rlPatient != null && !patient.IsApprovedByDoc) 
						rlPatient.setBackgroundResource(R.drawable.userlist_bg_red);

					if (PatientName != null) {
						PatientName.setText(patient.PatientName);
					}

					// "Visited" is set only for visited entries; otherwise the layout's own text
					// stays.
					if (Visited != null && patient.IsVisited) {
						Visited.setText("Visited");
					}

					if (Age != null) {
						Age.setText("Age : " + patient.Age);
					}

					if (Gender != null) {
						Gender.setText("Gender : " + patient.Gender);
					}

					if (BG != null) {
						BG.setText("BloodGroup : " + patient.BG);
					}

					if (LastVisit != null) {
						// An empty revisit value shows as "--"; setSelected gives the TextView the
						// state marquee scrolling needs if its layout enables it.
						LastVisit.setText("Visit : "+patient.LastVisit+" Revisit : "+(patient.ReVisitDateTime.equals("") ? "--" : patient.ReVisitDateTime));
						LastVisit.setSelected(true);
					}

					if (VisitedFor != null) {
						VisitedFor.setText("Visit For : "+patient.VisitedFor);
					}

				}
			}

			// Each bound row, on first show and whenever it scrolls back in, grows vertically from
			// zero to full height over 750 ms, anchored at its top edge since no pivot is given.
			Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);

			animation.setDuration(750);
			v.startAnimation(animation);

			return v;
		}
	}

	/**
	 * Immutable data for one appointment row; isSection returning false is what tells the adapter
	 * and click handler it is an entry, not a header.
	 */
	public class AppointmentEntryItem implements Item {
		public final int AppointmentID;
		public final int ClinicServiceMappingID;
		public final int PatientID;
		public final String PatientName;
		public final String Age;
		public final String Gender;
		public final String BG;
		public final String LastVisit;
		public final String VisitedFor;
		public final String AppointmentTime;
		public final boolean IsApprovedByDoc;
		public final boolean IsVisited;
		public final String ReVisitDateTime;

		/**
		 * Argument order must match the calls in FillAppointmentList: the full last-visit text
		 * goes to LastVisit and its time token to AppointmentTime.
		 */
		public AppointmentEntryItem(int AppointmentID,
				int ClinicServiceMappingID, int PatientID, String PatientName, String Age,
				String Gender, String BG, String LastVisit,
				String VisitedFor, String AppointmentTime, boolean IsApprovedByDoc, boolean IsVisited, String ReVisitDateTime) {
			this.AppointmentID = AppointmentID;
			this.ClinicServiceMappingID = ClinicServiceMappingID;
			this.PatientID = PatientID;
			this.PatientName = PatientName;
			this.Age = Age;
			this.Gender = Gender;
			this.BG = BG;
			this.LastVisit = LastVisit;
			this.VisitedFor = VisitedFor;
			this.AppointmentTime = AppointmentTime;
			this.IsApprovedByDoc = IsApprovedByDoc;
			this.IsVisited = IsVisited;
			this.ReVisitDateTime = ReVisitDateTime;
		}

		@Override
		public boolean isSection() {
			return false;
		}
	}
}
