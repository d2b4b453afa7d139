/*
 * Robolectric tests of the patient list a doctor reaches from Main and of the screens it leads to:
 * adding and editing through AddPatient, calling, visit history, remarks and lab reports. The
 * Patients activity is kept in an ActivityController so reload can pause and resume it, which is
 * how a return to the list is played out. Rows are read by asking the adapter for new views and
 * joining their texts, so a position means the order on screen, which the search field changes.
 * Tapping a row opens a popup whose buttons start the record screens. Helpers wait on adapters,
 * popups and started intents because loads finish later than the clicks that start them.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ixrotec.app.medicotantra.controls.wheel.WheelView;


import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Seeded patients of DocID 1001, listed by name: 0 Arjun Shah, 1 Fatima Khan, 2 Meena S Kulkarni, 3 Ramesh Patil. */
@RunWith(RobolectricTestRunner.class)
public class PatientsTest {

	/**
	 * Controller of the Patients screen last opened by patients(); setUp sets it, and the
	 * empty-list test replaces it with the one for DocID 1002.
	 */
	private ActivityController<Patients> controller;
	private Patients screen;

	@Before
	public void setUp() throws IOException {
		freshService();
		// register is called before the list is opened; the empty-list test calls it again with
		// another number before switching to DocID 1002.
		register("9000000101");
		screen = patients(1001);
	}

	/** Opens Patients from Main's button and waits for its list. */
	private Patients patients(int docId) {
		Main main = open(Main.class, new Intent().putExtra("DocID", docId));
		main.findViewById(R.id.btnPatients).performClick();
		// Built through a controller rather than open so that reload can later drive its pause and
		// resume.
		controller = Robolectric.buildActivity(Patients.class, awaitStarted(main, Patients.class)).setup();
		await(() -> controller.get().getListView().getAdapter() != null);
		return controller.get();
	}

	/** Comes back to the list, which reloads it. */
	private void reload() {
		ListAdapter before = screen.getListView().getAdapter();
		// Pause then resume stands for coming back from another screen; the wait compares adapters
		// so it ends only once a new list has been set.
		controller.pause().resume();
		await(() -> screen.getListView().getAdapter() != before);
	}

	private static View row(ListActivity activity, int pos) {
		ListView list = activity.getListView();
		// A null convertView makes the adapter build a new row, so rows outside the laid-out part
		// of the list can be read too.
		return list.getAdapter().getView(pos, null, list);
	}

	/** Each row's texts, joined by " | ". */
	private static List<String> rows(ListActivity activity) {
		List<String> rows = new ArrayList<>();
		// The count comes from the adapter, so an empty list reads as its single message row.
		for (int i = 0; i < activity.getListView().getAdapter().getCount(); i++) {
			rows.add(texts(row(activity, i)));
		}
		return rows;
	}

	private static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder texts = new StringBuilder();
		// Texts are collected depth-first and joined with " | "; a view that is neither text nor
		// group adds an empty part. For example, a row holding "A" and a group of "B" and "C"
		// gives "A | B | C".
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(i > 0 ? " | " : "").append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Taps the row at this position of the shown list, then the popup's button. */
	private void popup(int pos, int button) {
		// The click goes to the rlPatient area of a freshly built row and relies on the listener
		// the adapter set on it; the popup it opens is then the latest popup window.
		row(screen, pos).findViewById(R.id.rlPatient).performClick();
		popup().findViewById(button).performClick();
	}

	/** Opens a patient's records screen from the popup and waits for its list. */
	private <T extends ListActivity> T records(int pos, int button, Class<T> type) {
		popup(pos, button);
		T records = open(type, awaitStarted(screen, type));
		await(() -> records.getListView().getAdapter() != null);
		return records;
	}

	private AddPatient addPatient() {
		screen.findViewById(R.id.btnAdd).performClick();
		return open(AddPatient.class, awaitStarted(screen, AddPatient.class));
	}

	private static void ok() {
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		// A one-element array carries the intent out of the lambda, which can only capture
		// effectively final variables; the assignment inside the condition keeps the first
		// non-null intent.
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void listsThePatientsAndFiltersByNameOrMobile() {
		List<String> rows = rows(screen);
		assertEquals(4, rows.size());
		// The two spaces in "Ramesh  Patil" stand where a middle name appears in other rows, as in
		// "Meena S Kulkarni".
		assertTrue(rows.get(3), rows.get(3).contains("Ramesh  Patil (9822000001) | Age : 45 | Gender : Male | BloodGroup : B+")
				&& rows.get(3).contains("Visited For : Fever"));
		// The filter ignores case on names ("KULK" finds Kulkarni) and matches part of a mobile
		// number ("000004" finds only Fatima).
		type(screen, R.id.etPatient, "KULK");
		assertTrue(rows(screen).toString(), rows(screen).size() == 1 && rows(screen).get(0).contains("Meena S Kulkarni"));
		type(screen, R.id.etPatient, "000004");
		assertTrue(rows(screen).size() == 1 && rows(screen).get(0).contains("Fatima  Khan"));
		// Clearing the field brings back all four rows in their first order.
		type(screen, R.id.etPatient, "");
		assertEquals(rows, rows(screen));
	}

	@Test
	public void aDoctorWithoutPatientsSeesTheEmptyMessage() throws IOException {
		register("9000000102");
		screen = patients(1002);
		assertEquals(List.of(screen.getString(R.string.emptypatientlist)), rows(screen));
	}

	@Test
	public void anAddedPatientIsListedOnReturn() {
		AddPatient add = addPatient();
		type(add, R.id.etFName, "Kavita");
		type(add, R.id.etLName, "Nair");
		add.findViewById(R.id.btnFemale).performClick();
		type(add, R.id.etAge, "29");
		add.findViewById(R.id.btnBloodGroup).performClick();
		// Item 4 of the blood group dialog is what the new row later shows as "AB+", and the OK
		// button confirms it.
		shadowOf(alert()).clickOnItem(4);
		ok();
		type(add, R.id.etEmail, "kavita@example.com");
		add.findViewById(R.id.tvCountryCode).performClick();
		((WheelView) add.findViewById(R.id.country)).setCurrentItem(150);
		type(add, R.id.etMobile, "9822000009");
		type(add, R.id.etAddress, "7 MG Road");
		assertEquals(add.getString(R.string.addpatient_success), clickForAlert(add, R.id.btnSave));
		ok();
		await(add::isFinishing);
		// The list is sorted by name, so after the reload Kavita Nair sits at position 2, between
		// Fatima Khan and Meena S Kulkarni.
		reload();
		List<String> rows = rows(screen);
		assertEquals(5, rows.size());
		assertTrue(rows.get(2), rows.get(2).contains("Kavita  Nair (9822000009) | Age : 29 | Gender : Female | BloodGroup : AB+"));
		popup(2, R.id.btnEdit);
		// The edit screen shows the country picked on the wheel, so that choice was saved with the
		// patient.
		assertEquals("Nepal (+977)", text(open(AddPatient.class, awaitStarted(screen, AddPatient.class)), R.id.tvCountryCode));
	}

	@Test
	public void addingNamesTheFirstMissingOrWrongField() {
		AddPatient add = addPatient();
		// Checks run in order: first name, last name, email format (only when the field has text,
		// since clearing it moves on), country, then mobile.
		assertEquals("Please enter first name", clickForAlert(add, R.id.btnSave));
		type(add, R.id.etFName, "Kavita");
		assertEquals("Please enter last name", clickForAlert(add, R.id.btnSave));
		type(add, R.id.etLName, "Nair");
		type(add, R.id.etEmail, "kavita@example");
		assertEquals("Invalid email address", clickForAlert(add, R.id.btnSave));
		type(add, R.id.etEmail, "");
		assertEquals("Please select country", clickForAlert(add, R.id.btnSave));
		// Tapping the country code without moving the wheel leaves India (+91) chosen.
		add.findViewById(R.id.tvCountryCode).performClick();
		assertEquals("India (+91)", text(add, R.id.tvCountryCode));
		assertEquals("Please enter mobile number", clickForAlert(add, R.id.btnSave));
		reload();
		// None of the refused saves added a patient, so the list still has four rows.
		assertEquals(4, rows(screen).size());
	}

	@Test
	public void editAfterASearchTakesTheTappedPatient() {
		type(screen, R.id.etPatient, "meena");
		// In the filtered list position 0 is Meena; the edit must open her and not Arjun Shah, who
		// is at position 0 of the full list.
		popup(0, R.id.btnEdit);
		AddPatient edit = open(AddPatient.class, awaitStarted(screen, AddPatient.class));
		assertEquals("Meena S Kulkarni O+ India (+91) 9822000002", text(edit, R.id.etFName) + " " + text(edit, R.id.etMName) + " "
				+ text(edit, R.id.etLName) + " " + text(edit, R.id.btnBloodGroup) + " " + text(edit, R.id.tvCountryCode) + " " + text(edit, R.id.etMobile));
		type(edit, R.id.etLName, "Kulkarni-Joshi");
		type(edit, R.id.etAge, "33");
		assertEquals("Patient edited successfully", clickForAlert(edit, R.id.btnSave));
		ok();
		reload();
		// Row 2 is read after the reload, so the reloaded list holds all patients again rather
		// than only the filtered match.
		assertTrue(rows(screen).get(2), rows(screen).get(2).contains("Meena S Kulkarni-Joshi (9822000002) | Age : 33 | Gender : Female"));
	}

	@Test
	public void callAfterASearchDialsTheTappedPatientAndMessagesAreUnderConstruction() {
		type(screen, R.id.etPatient, "ramesh");
		popup(0, R.id.btnCall);
		// ACTION_CALL carries a tel: URI with the mobile number of the row tapped in the filtered
		// list.
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:9822000001", call.getData().toString());
		// The messages button sits on the row itself, not in the popup.
		row(screen, 0).findViewById(R.id.btnMsgs).performClick();
		assertEquals("Communication Under Construction", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void historyAndRemarksListTheVisits() {
		// Position 3 is Ramesh Patil, whose single visit appears in both history and remarks; a
		// remark row starts with the treatment text and then the clinic.
		History history = records(3, R.id.btnViewHistory, History.class);
		assertTrue(rows(history).toString(), rows(history).get(0).startsWith("Treatment : Viral fever. Rest, fluids"));
		Remarks remarks = records(3, R.id.btnViewRemarks, Remarks.class);
		assertEquals("Ramesh  Patil", text(remarks, R.id.tvPatientName));
		assertTrue(rows(remarks).toString(), rows(remarks).get(0).startsWith("Viral fever. Rest, fluids and paracetamol for three days. | City Care Clinic"));
	}

	@Test
	public void withoutVisitsOrReportsTheRecordsSayNone() {
		// Arjun Shah at position 0 has no visits or reports, and each screen shows its own empty
		// text.
		assertEquals(List.of(screen.getString(R.string.emptyhistorylist)), rows(records(0, R.id.btnViewHistory, History.class)));
		assertEquals(List.of(screen.getString(R.string.emptyremarklist)), rows(records(0, R.id.btnViewRemarks, Remarks.class)));
		assertEquals(List.of(screen.getString(R.string.emptylabreportlist)), rows(records(0, R.id.btnLabReport, LabReports.class)));
	}

	@Test
	public void aScreenLeftWhileItLoadsOrSavesShowsNoAlert() {
		PausedExecutorService tasks = new PausedExecutorService();
		// PausedExecutorService keeps each task until runNext is called, so the save and the loads
		// below stay pending.
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		AddPatient add = addPatient();
		type(add, R.id.etFName, "Kavita");
		type(add, R.id.etLName, "Nair");
		add.findViewById(R.id.tvCountryCode).performClick();
		type(add, R.id.etMobile, "9822000009");
		add.findViewById(R.id.btnSave).performClick();
		controller.pause().resume();
		// History and Remarks are opened directly for PatientID 4, which queues their loads too.
		Intent visits = new Intent().putExtra("PatientID", 4);
		freshService().stop();
		// One queued task is run for each screen after it has finished, and the looper is idled so
		// a result posted to the main thread is handled before checking that no alert came up.
		for (Activity left : List.of(add, screen, open(History.class, visits), open(Remarks.class, visits))) {
			left.finish();
			tasks.runNext();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(left.getClass().getSimpleName(), alert());
		}
	}

	@Test
	public void aLabReportPageIsWrittenAndOpenedByItsType() throws Exception {
		LabReports reports = records(3, R.id.btnLabReport, LabReports.class);
		List<String> rows = rows(reports);
		assertEquals(2, rows.size());
		assertTrue(rows.get(1), rows.get(1).startsWith("Complete Blood Count") && rows.get(1).contains("Lab :Precise Diagnostics"));
		// Row 1 is the Complete Blood Count report; clicking it opens a popup listing its pages,
		// which the test waits for.
		reports.getListView().performItemClick(row(reports, 1), 1, 1);
		await(() -> popup().findViewById(R.id.popup_element) != null);
		LinearLayout pages = (LinearLayout) popup().findViewById(R.id.popup_element);
		assertEquals("Page 1 | Blood smear", texts(pages));
		// For each page, the expected MIME type and the first four bytes of the written file: a
		// PDF signature for the first page and a PNG signature for the second.
		String[][] expected = { { "application/pdf", "%PDF" }, { "image/*", "\u0089PNG" } };
		for (int i = 0; i < 2; i++) {
			pages.getChildAt(i).performClick();
			// The started intent carries the view intent in EXTRA_INTENT, and the test reads the
			// view intent from there.
			Intent view = nextStarted(reports).getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(expected[i][0], view.getType());
			// Each page is written as a file directly inside the app's cache directory.
			assertEquals(reports.getCacheDir().getPath(), new File(view.getData().getPath()).getParent());
			byte[] page = Files.readAllBytes(new File(view.getData().getPath()).toPath());
			assertEquals(expected[i][1], new String(page, 0, 4, "ISO-8859-1"));
		}
	}

	@Test
	public void aReportWithoutPagesSaysSo() {
		LabReports reports = records(3, R.id.btnLabReport, LabReports.class);
		// Row 0 has no pages, so the click shows an alert instead of the pages popup.
		reports.getListView().performItemClick(row(reports, 0), 0, 0);
		assertEquals("Report not uploaded yet", awaitAlert());
	}
}
