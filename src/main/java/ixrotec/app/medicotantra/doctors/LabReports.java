/*
 * Shows a patient's lab reports in a list fetched through SOAP web-service calls on background
 * tasks, and lets the user open a report's pages in an outside viewer app. onCreate starts a task
 * that calls getReportList, which stores the parsed results in res; FillReportList then turns res
 * into LabReportEntryItem rows drawn by LabReportEntryAdapter. Tapping a row calls getReportPages
 * with detail ID 0, which stores that report's pages in ReportDetailRes, and initiatePopupWindow
 * then shows one button per page. A page button calls getReportPages again with that page's detail
 * ID, which writes the Base64-decoded report into the cache directory and starts a chooser to view
 * it. Each fetch method returns "SUCCESS" or a message that its task shows in an alert, and all
 * tasks share the pd progress dialog.
 */
package ixrotec.app.medicotantra.doctors;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.Logger;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.listitem.Item;
import ixrotec.app.medicotantra.listitem.SectionItem;
import ixrotec.app.medicotantra.objects.LabReportsResponse;
import ixrotec.app.medicotantra.xml.LabReportsRequestParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Extends ListActivity so getListView and onListItemClick come from the base class, which means
 * labreportview must contain a ListView with the id android:id/list.
 */
public class LabReports extends ListActivity {

	/**
	 * Holds the most recent progress dialog: each createProgressBar call replaces it, and each
	 * task's onPostExecute dismisses whatever it holds at that moment.
	 */
	private ProgressDialog pd;
	private ListView lvReportList;
	Button btnBack;
	/**
	 * Backing list for LabReportEntryAdapter; rows are only appended, in FillReportList, which
	 * runs once per activity from onCreate's task.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Results of the report-list call, written by getReportList on the background thread and read
	 * by FillReportList on the UI thread after the task ends.
	 */
	ArrayList<LabReportsResponse> res;
	/**
	 * Result of the latest page call, overwritten by every getReportPages or getReport call.
	 */
	ArrayList<LabReportsResponse> ReportRes;
	/**
	 * Pages of the report tapped last; starts empty and is replaced only when getReportPages runs
	 * with detail ID 0, and the popup builds its buttons from it.
	 */
	ArrayList<LabReportsResponse> ReportDetailRes = new ArrayList<LabReportsResponse>();
	private PopupWindow pwindo;
	private DisplayMetrics metrics;
	LabReportEntryAdapter adapter;
	/**
	 * Detail ID of the page button tapped last, set in the button's click handler and read by the
	 * download task it starts.
	 */
	int LRDID=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.labreportview);
		lvReportList = getListView();
		metrics = new DisplayMetrics();
		// Screen metrics are measured once here and handed to the list adapter.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		((TextView) findViewById(R.id.tvPatientName)).setText(getIntent().getStringExtra("PatientName"));
		
		btnBack = (Button) findViewById(R.id.btnBack); 
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Network work runs in doInBackground, while the progress dialog and the list or alert are
		// handled on the UI thread before and after it.
		AsyncTask<Void, Void, String> ReportListProcessTask = new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				createProgressBar(getString(R.string.collectingdata));

			}

			@Override
			protected String doInBackground(Void... params) {
				return getReportList(); 
			}

			@Override
			protected void onPostExecute(String result) {
				// Any text other than the "SUCCESS" sentinel is a user-facing error message from
				// getReportList, shown as is.
				if (!result.equals("SUCCESS")) {
					CommonFunctions.showAlert(LabReports.this, "Alert", result,
							R.drawable.alert_dialog_icon,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							});
				} else {
					FillReportList();
				}
				// Dismissed in both branches, so the dialog opened in onPreExecute never outlives
				// the task.
				pd.dismiss();
			}
		};
		
		ReportListProcessTask.execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Opens a new cancelable dialog and stores it in pd without closing any dialog pd already
	 * held.
	 */
	public void createProgressBar(String strMsg) {
		pd = new ProgressDialog(this);
		pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pd.setMessage(strMsg);
		pd.setCancelable(true);
		pd.show();
	}

	/**
	 * Returns "SUCCESS" after filling res, or an error text: the network-problem string when
	 * offline or on IOException, the server-problem string when CommonFunctions.errMessage is
	 * non-empty, and the network-problem string when the parser yields null.
	 */
	private String getReportList() {
		String strSOAPenvelop = "";

		try {
			if (!CommonFunctions.isNetworkAvailable(this)) {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
			}
			/**
			 * SOAP Structure to call the webservice listing the patient's
			 * Lab Reports
			 */
			strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header>"
					+ "<ServiceAuthHeader xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\">"
					+ "<key>"
					+ MedicoConfig.KEY
					+ "</key>"
					+ "<password>"
					+ MedicoConfig.PASSWORD
					+ "</password>"
					+ "</ServiceAuthHeader>"
					+ "</soap:Header>"
					+ "<soap:Body>"
					+ "<GetPatientLabReports xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\">"
					+ "<PatientID>"
					+ getIntent().getExtras().getInt("PatientID")
					+ "</PatientID>"
					+ "<LabReportID>"
					+ 0
					+ "</LabReportID>"
					+ "<ReportDateTime></ReportDateTime>"
					+ "</GetPatientLabReports>"
							+ "</soap:Body>" + "</soap:Envelope>";
			String strSOAPAction = MedicoConfig.NAMESPACE + "/GetPatientLabReports";
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			LabReportsRequestParser parser = new LabReportsRequestParser();
			try {
				// The web-service helper reports failure through the shared errMessage field, so
				// it must be checked before the returned xml is parsed.
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(
							getString(R.string.serverProblem));
				}
				parser.parseXML(xml);
				this.res = parser.getLabReportsResponseObject();
				if (this.res == null) {
					// An empty message is thrown so the catch below swaps in the network-problem
					// text.
					throw new ErrorResponseException("");
				}

			} catch (ErrorResponseException e) {
				// Blank exception text is replaced by the network-problem string; e.g. the
				// null-result case above ends up returning that string.
				String s = e.toString();
				if (s.trim().equals(""))
					s = getString(R.string.networkProblem);
				return s;
			}

		}
		catch (ErrorResponseException e) {
			// Reached for the offline check, whose exception already carries the network-problem
			// text.
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}

	public void FillReportList() {
		try {
			// An empty res shows a one-row placeholder instead of report rows.
			if (res.size() > 0) {
				for (int i = 0; i < res.size(); i++) {
					items.add(new LabReportEntryItem(res.get(i).getDocID(), res
							.get(i).getLabReportID(), res.get(i)
							.getReportDateTime(), res.get(i).getReport(), res
							.get(i).getExtension(), res.get(i)
							.getLabReportName(), res.get(i)
							.getLabReportShortName(), res.get(i)
							.getDoctorName(), res.get(i).getLabName(), res
							.get(i).getLabID()));
				}
				// This local adapter is the one attached to the list; the field of the same name
				// is not assigned here.
				LabReportEntryAdapter adapter = new LabReportEntryAdapter(this,
						items, metrics);
				lvReportList.setAdapter(adapter);
			} else {
				String[] noReports = new String[1];
				noReports[0] = getString(R.string.emptylabreportlist);

				try {
					lvReportList.setAdapter(new ArrayAdapter<String>(this, R.layout.emptylist,noReports));
					// Removing the listener keeps taps on the placeholder row from reaching
					// onListItemClick, where items would have no entry at that position.
					lvReportList.setOnItemClickListener(null);
				} catch (Exception e) {
					Logger.debugE(e.toString());
				}
			}
		} catch (Exception e) {
			Logger.debugE(e.toString());
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position,
			long id) {
		// Section rows are skipped; only LabReportEntryItem rows start a page fetch, and the cast
		// below relies on that.
		if (!items.get(position).isSection()) {
			final LabReportEntryItem item;
			 item = (LabReportEntryItem) items.get(position);
			AsyncTask<Void, Void, String> ReportPagesProcessTask = new AsyncTask<Void, Void, String>() {

				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					createProgressBar(getString(R.string.collectingdata));

				}

				@Override
				protected String doInBackground(Void... params) {
					// Detail ID 0 asks getReportPages to store the page list in ReportDetailRes
					// rather than open a file.
					return getReportPages(item.LabReportID,item.ReportDateTime,item.LabID,0);
				}

				@Override
				protected void onPostExecute(String result) {
					// Dismissed before the alert or popup is shown, so the popup opens over the
					// list and not over the dialog.
					pd.dismiss();
					if (!result.equals("SUCCESS")) {
						CommonFunctions.showAlert(LabReports.this, "Alert", result,
								R.drawable.alert_dialog_icon,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
									}
								});
					} else {
						initiatePopupWindow();
					}
				}
			};
			ReportPagesProcessTask.execute();			
		}
		super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * With LabReportDetailID 0 the parsed pages go into ReportDetailRes for the popup; with any
	 * other value the first result's Base64 content is written to the cache and opened. Returns
	 * "SUCCESS", "Fail" on a file error, "Report not uploaded yet" for an empty result, or the
	 * same network and server messages as getReportList.
	 */
	private String getReportPages(int LabReportID,String LabReportDateTime,int LabID,int LabReportDetailID) {
		String strSOAPenvelop = "";

		try {
			if (!CommonFunctions.isNetworkAvailable(this)) {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
			}
			/**
			 * SOAP Structure to call the webservice returning the pages of a
			 * Lab Report
			 */
			strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header>"
					+ "<ServiceAuthHeader xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\">"
					+ "<key>"
					+ MedicoConfig.KEY
					+ "</key>"
					+ "<password>"
					+ MedicoConfig.PASSWORD
					+ "</password>"
					+ "</ServiceAuthHeader>"
					+ "</soap:Header>"
					+ "<soap:Body>"
					+ "<GetPatientDetailsLabReports xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\">"
					+ "<PatientID>"
					+ getIntent().getExtras().getInt("PatientID")
					+ "</PatientID>"
					+ "<LabReportID>"
					+ LabReportID
					+ "</LabReportID>"
					+ "<ReportDateTime>"+LabReportDateTime+"</ReportDateTime>"
					+ "<LabID>"+LabID+"</LabID>"
					+ "<LabReportDetailID>"+LabReportDetailID+"</LabReportDetailID>"
					+ "</GetPatientDetailsLabReports>"
							+ "</soap:Body>" + "</soap:Envelope>";
			String strSOAPAction = MedicoConfig.NAMESPACE
					+ "/GetPatientDetailsLabReports";
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			LabReportsRequestParser parser = new LabReportsRequestParser();
			try {
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(
							getString(R.string.serverProblem));
				}
				parser.parseXML(xml);
				ReportRes = parser.getLabReportsResponseObject();
				if (ReportRes.size() > 0) {
					if(LabReportDetailID!=0)
					{
						try {
							// reportFile throws IOException if the extension would place the file
							// outside the cache directory, and the catch below turns that into
							// "Fail".
							File photo = reportFile(ReportRes.get(0).getExtension());

							if (photo.exists()) {
								// An earlier download with the same extension is removed first, so
								// only one file per extension is kept.
								photo.delete();
							}

							FileOutputStream fos = new FileOutputStream(photo.getPath());

							fos.write(Base64.decode(ReportRes.get(0).getReport(), Base64.DEFAULT)); 
							fos.close();

							String src = getCacheDir().getAbsolutePath().toString();
							// Rebuilds the same cache path that reportFile returned, e.g.
							// "<cache>/tmpfile.pdf", so the viewer receives a URI to the bytes
							// just written.
							String imagePath = src + "/tmpfile" + ReportRes.get(0).getExtension();
							File file = new File(imagePath);
							// Made readable by all users so the outside viewer app can open it
							// from this app's cache directory.
							file.setReadable(true, false);
							Uri uri = Uri.fromFile(file);
							Intent intent = new Intent(Intent.ACTION_VIEW);

							// Set the MIME type from the file extension,
							// so Android knows what application to use to open the file
							if (ReportRes.get(0).getExtension().equals(".pdf")) {
								// PDF file
								intent.setDataAndType(uri, "application/pdf");

							} else {
								// Other formats
								intent.setDataAndType(uri, "image/*");
							}

							// NEW_TASK starts the viewer in its own task, and the chooser lets the
							// user pick which app opens the report.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(Intent.createChooser(intent,"View Report"));

						} catch (IOException e) {
							Logger.debugE("Exception in photoCallback", e.getMessage());
							return "Fail";
						}
					}
					else
					{
						// Keeps the page list for initiatePopupWindow, which runs after this task
						// reports "SUCCESS".
						ReportDetailRes=ReportRes;
					}
					
				} else {
					throw new ErrorResponseException(
							"Report not uploaded yet");
				}

			} catch (ErrorResponseException e) {
				String s = e.toString();
				if (s.trim().equals(""))
					s = getString(R.string.networkProblem);
				return s;
			}

		}
		catch (ErrorResponseException e) {
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}	

	/**
	 * Fetches one report by ID and date with the GetPatientLabReports call and opens the first
	 * result the same way getReportPages does for a non-zero detail ID, returning the same result
	 * strings.
	 */
	private String getReport(int LabReportID,String LabReportDateTime) {
		String strSOAPenvelop = "";

		try {
			if (!CommonFunctions.isNetworkAvailable(this)) {
				throw new ErrorResponseException(
						getString(R.string.networkProblem));
			}
			/**
			 * SOAP Structure to call the webservices of Viewing Lab Reports on a
			 * particular date
			 */
			strSOAPenvelop = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
					+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
					+ "<soap:Header>"
					+ "<ServiceAuthHeader xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\">"
					+ "<key>"
					+ MedicoConfig.KEY
					+ "</key>"
					+ "<password>"
					+ MedicoConfig.PASSWORD
					+ "</password>"
					+ "</ServiceAuthHeader>"
					+ "</soap:Header>"
					+ "<soap:Body>"
					+ "<GetPatientLabReports xmlns=\""
					+ MedicoConfig.NAMESPACE
					+ "\">"
					+ "<PatientID>"
					+ getIntent().getExtras().getInt("PatientID")
					+ "</PatientID>"
					+ "<LabReportID>"
					+ LabReportID
					+ "</LabReportID>"
					+ "<ReportDateTime>"+LabReportDateTime+"</ReportDateTime>"
					+ "</GetPatientLabReports>"
							+ "</soap:Body>" + "</soap:Envelope>";
			String strSOAPAction = MedicoConfig.NAMESPACE + "/GetPatientLabReports";
			String xml = CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, strSOAPAction, strSOAPenvelop);
			LabReportsRequestParser parser = new LabReportsRequestParser();
			try {
				if (!CommonFunctions.errMessage.equals("")) {
					throw new ErrorResponseException(
							getString(R.string.serverProblem));
				}
				parser.parseXML(xml);
				ReportRes = parser.getLabReportsResponseObject();
				if (ReportRes.size() > 0) {

					try {
						File photo = reportFile(ReportRes.get(0).getExtension());

						if (photo.exists()) {
							photo.delete();
						}

						FileOutputStream fos = new FileOutputStream(photo.getPath());

						fos.write(Base64.decode(ReportRes.get(0).getReport(), Base64.DEFAULT)); 
						fos.close();

						String src = getCacheDir().getAbsolutePath().toString();
						String imagePath = src + "/tmpfile" + ReportRes.get(0).getExtension();
						File file = new File(imagePath);
						file.setReadable(true, false);
						Uri uri = Uri.fromFile(file);
						Intent intent = new Intent(Intent.ACTION_VIEW);

						// Set the MIME type from the file extension,
						// so Android knows what application to use to open the file
						if (ReportRes.get(0).getExtension().equals(".pdf")) {
							// PDF file
							intent.setDataAndType(uri, "application/pdf");

						} else {
							// Other formats
							intent.setDataAndType(uri, "image/*");
						}

						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent,"View Report"));

					} catch (IOException e) {
						Logger.debugE("Exception in photoCallback", e.getMessage());
						return "Fail";
					}
				} else {
					throw new ErrorResponseException(
							"Report not uploaded yet");
				}

			} catch (ErrorResponseException e) {
				String s = e.toString();
				if (s.trim().equals(""))
					s = getString(R.string.networkProblem);
				return s;
			}

		}
		catch (ErrorResponseException e) {
			return e.toString();
		} catch (IOException e) {
			Logger.debugE("IOEXCEPTION : " + e.toString());
			return getString(R.string.networkProblem);
		}
		return "SUCCESS";
	}

	
	/**
	 * Builds "<cache>/tmpfile" plus the extension and accepts it only if its canonical path lies
	 * under the cache directory. E.g. ".pdf" gives "<cache>/tmpfile.pdf" and passes, while
	 * "/../../x" resolves above the cache directory and throws.
	 */
	private File reportFile(String extension) throws IOException {
		File base = getCacheDir();
		File file = new File(base, "tmpfile" + extension);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// The trailing separator is added before the prefix test so that a sibling folder such as
		// "/data/app/cache2" does not pass a check against "/data/app/cache".
		if (!filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
			throw new IOException("Invalid report file extension");
		}
		return file;
	}

	@SuppressLint("InflateParams")
	private void initiatePopupWindow() {
		try {
			// We need to get the instance of the LayoutInflater, use the
			// context of this activity
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Inflate the view from a predefined XML layout
			View layout = inflater.inflate(R.layout.labreports_popup, null,
					false);

				// Focusable, so the popup takes key and touch focus while it is shown.
				pwindo = new PopupWindow(LabReports.this);
				pwindo.setTouchable(true);
				pwindo.setFocusable(true);

				pwindo.setOutsideTouchable(true);
				/**
				 * Following function is used to handle the click outside the
				 * PopupWindow
				 */
				pwindo.setTouchInterceptor(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Outside touches dismiss the popup and are consumed; every other event
						// returns false and reaches the popup's content.
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							pwindo.dismiss();
							return true;
						}
						return false;
					}
				});

				// This false replaces the true set above, and it is the value in force when the
				// popup is shown.
				pwindo.setOutsideTouchable(false);
				pwindo.setContentView(layout);
				// Centered on screen and moved 50 pixels down, then resized to wrap its content.
				pwindo.showAtLocation(layout, Gravity.CENTER, 0, 50);
				pwindo.update(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				LinearLayout llPopupelement = (LinearLayout) layout
						.findViewById(R.id.popup_element);
				
				/**
				 * Clear any views already in the popup container before
				 * adding one button per report page
				 */
				llPopupelement.removeAllViews();

				for (int i = 0; i < ReportDetailRes.size(); i++) {
					final Button btn = new Button(this);
					btn.setTextColor(Color.WHITE);
					// One button per page in ReportDetailRes, labelled with the page name.
					btn.setText(ReportDetailRes.get(i).getReportName());
					btn.setBackgroundResource(R.drawable.btn_big);
					btn.setTextSize(16);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 60);
					layoutParams.setMargins(0, 0, 0, 5);
					// The page's detail ID is stored as the view ID so the click handler can find
					// that page in ReportDetailRes again.
					btn.setId(ReportDetailRes.get(i).getLabReportDetailID());

					btn.setLayoutParams(layoutParams);
					btn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							// Saved in the field so the background task below can read the tapped
							// page's ID.
							LRDID=arg0.getId();

							AsyncTask<Void, Void, String> SaveReportProcessTask = new AsyncTask<Void, Void, String>() {

								@Override
								protected void onPreExecute() {
									super.onPreExecute();
									createProgressBar(getString(R.string.collectingdata));
								}

								@Override
								protected String doInBackground(Void... params) {
									String msg="Failed";
								    // The first page whose detail ID matches is downloaded; if
								    // none matches, "Failed" is returned and shown as an alert.
								    for(int i=0;i<ReportDetailRes.size();i++)
								    {
								    	if(LRDID==ReportDetailRes.get(i).getLabReportDetailID())
								    	{
								    		int LabReportID=ReportDetailRes.get(i).getLabReportID();
								    		int LabID=ReportDetailRes.get(i).getLabID();
								    		int LabReportDetailID=ReportDetailRes.get(i).getLabReportDetailID();
								    		String LabReportDateTime=ReportDetailRes.get(i).getReportDateTime();
								    		// A non-zero detail ID makes getReportPages write the
								    		// page to the cache and open the viewer.
								    		return getReportPages(LabReportID,LabReportDateTime,LabID,LabReportDetailID);
								    	}
								    }
									return msg;
								}

								@Override
								protected void onPostExecute(String result) {
									pd.dismiss();
									// On success nothing more is done here, because getReportPages
									// has already started the viewer.
									if (!result.equals("SUCCESS")) {
										CommonFunctions.showAlert(LabReports.this, "Alert", result,
												R.drawable.alert_dialog_icon,
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface arg0,
															int arg1) {
													}
												});
									}
								}
							};
							SaveReportProcessTask.execute();			
						}
					});
					llPopupelement.addView(btn);
				}
			
		} catch (Exception e) {
			// Any failure while building the popup is only logged, so the user sees no popup and
			// no alert.
			Logger.debugE("Exception in PopupView :", e.getMessage());
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity; false is returned for every key, so no key event is reported
		// as handled.
		switch (keyCode) {
		case (KeyEvent.KEYCODE_BACK):
			finish();
			break;
		}
		return false;
	}

	/**
	 * Immutable row for one lab report, holding the response fields the list and page fetch need.
	 */
	public class LabReportEntryItem implements Item {

		public final int DocID;
		public final int LabReportID;
		public final String ReportDateTime;
		public final String Report;
		public final String Extension;
		public final String LabReportName;
		public final String LabReportShortName;
		public final String DoctorName;
		public final String LabName;
		public final int LabID;

		public LabReportEntryItem(int DocID, int LabReportID,
				String ReportDateTime, String Report, String Extension,
				String LabReportName, String LabReportShortName,
				String DoctorName, String LabName, int LabID) {

			this.DocID = DocID;
			this.LabReportID = LabReportID;
			this.ReportDateTime = ReportDateTime;
			this.Report = Report;
			this.Extension = Extension;
			this.LabReportName = LabReportName;
			this.LabReportShortName = LabReportShortName;
			this.DoctorName = DoctorName;
			this.LabName = LabName;
			this.LabID = LabID;

		}

		@Override
		public boolean isSection() {
			// Always false, so every row of this type can be tapped to fetch its pages.
			return false;
		}
	}

	/**
	 * Draws rows from the shared items list, using section or report layouts based on each item's
	 * isSection.
	 */
	private class LabReportEntryAdapter extends ArrayAdapter<Item> {

		private ArrayList<Item> items;
		private LayoutInflater vi;
		private DisplayMetrics metrics_;

		public LabReportEntryAdapter(Context context,
				ArrayList<Item> items, DisplayMetrics metrics) {
			// Resource 0 is passed because getView inflates its own layouts instead of using the
			// base adapter's.
			super(context, 0, items);
			this.metrics_=metrics;
			this.items = items;
			vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is replaced for any non-null item because a new view is inflated on
			// every call.
			View v = convertView;

			final Item i = items.get(position);
			if (i != null) {
				if (i.isSection()) {
					SectionItem si = (SectionItem) i;
					v = vi.inflate(R.layout.list_item_section, null);
					// Click and long-click handlers are cleared so section headers do not respond
					// like report rows.
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					v.setLongClickable(false);
					final TextView sectionView = (TextView) v
							.findViewById(R.id.list_item_section_text);
					sectionView.setText(si.getTitle());
				} else {
					LabReportEntryItem ei = (LabReportEntryItem) i;
					v = vi.inflate(R.layout.labreport_list_item_entry, null);

					final TextView ReportName = (TextView) v
							.findViewById(R.id.tvReportName);
					final TextView ReportDate = (TextView) v
							.findViewById(R.id.tvReportDate);
					final TextView DoctorName = (TextView) v
							.findViewById(R.id.tvDoctorName);
					final TextView LabName = (TextView) v
							.findViewById(R.id.tvLabName);
					// Each text view is set only if the inflated layout contains it.
					if (ReportName != null) {
						ReportName.setText(ei.LabReportName);
						ReportName.setSelected(true);
					}
					if (ReportDate != null) {
						ReportDate.setText(ei.ReportDateTime);
					}
					if (DoctorName != null) {
						DoctorName.setText("By :" + ei.DoctorName);
					}
					if (LabName != null) {
						LabName.setText("Lab :" + ei.LabName);
					}
				}
			}
			// Scales the row's height from 0 to full over 750 ms from its top edge, on every
			// getView call, so rows grow in each time they are drawn.
			Animation animation = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
			animation.setDuration(750);
			v.startAnimation(animation);
			return v;
		}
		

	}
}
