/*
 * Tests with Robolectric the Appointments list that Main opens. They cover its personal and
 * service clinic sections, the subscription prompt, approve and reject, marking a visit through
 * AddRemarks, filtering through FilterAppointment, and the patient screens opened from a row's
 * popup. The service handle lets tests change the store directly, for example the subscribed flag,
 * and post calls change appointments without going through the screen. The controller kept from
 * appointments lets reload pause and resume the screen so it fetches again. rows then waits for a
 * new adapter, which is how each test knows a load has finished.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import ixrotec.app.medicotantra.controls.wheel.WheelView;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import servicestub.MedicoService;

@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

	static final DateTimeFormatter D = DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH);
	private MedicoService service;
	/**
	 * Set by appointments and used by reload; a screen opened another way is not held here.
	 */
	private ActivityController<Appointments> controller;

	@Before
	public void setUp() {
		service = freshService();
	}

	/** Registers the next doctor (the first is 1001, with the seeded appointments); owner at clinic 11, service elsewhere. */
	static void doctor(int docId, int... clinics) throws IOException {
		// The mobile is built from the ID, so 1001 registers as 9000001001; IDs are handed out in
		// order, so doctors must be registered in ID order.
		post("GetDocID", "<CountryCode>91</CountryCode><mobile>900000" + docId + "</mobile>");
		// Clinic 11 is the owned clinic and any other is a service clinic, which decides the
		// section its appointments fall under.
		for (int c : clinics)
			post("AddClinicServiceMappings", "<DocID>" + docId + "</DocID><ClinicID>" + c + "</ClinicID><IsOwner>" + (c == 11) + "</IsOwner><IsService>"
					+ (c != 11) + "</IsService><VisitType>D</VisitType><FromTime>9:00 AM</FromTime><ToTime>1:00 PM</ToTime>");
	}

	/** Waits for a new list adapter; each row's section title or patient name. */
	static List<String> rows(ListActivity screen, Object before) {
		ListView list = screen.getListView();
		// Passing the adapter seen before makes this wait for a replacement; passing null accepts
		// the first adapter set.
		await(() -> list.getAdapter() != before && list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			// Section rows have no patient-name view, so the row itself is read as the TextView.
			rows.add(((TextView) (v.findViewById(R.id.tvPatientName) == null ? v : v.findViewById(R.id.tvPatientName))).getText().toString());
		}
		return rows;
	}

	static void awaitProgress() {
		// Waits until no progress dialog is still showing.
		await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private Appointments appointments(int docId) {
		Main main = TestSupport.open(Main.class, new Intent().putExtra("DocID", docId));
		main.findViewById(R.id.btnAppointment).performClick();
		// setup runs the screen up to resumed with the intent Main started; the controller is kept
		// so reload can cycle it.
		controller = Robolectric.buildActivity(Appointments.class, awaitStarted(main, Appointments.class)).setup();
		return controller.get();
	}

	private Appointments subscribed() throws IOException {
		doctor(1001, 11, 12);
		// The flag is set before the screen opens because the screen decides on load between the
		// list and the prompt.
		service.store.doctor(1001).subscribed = true;
		return appointments(1001);
	}

	/** Rows: City Care, Ramesh 405 (visited), Ramesh 401, Meena 402, Fatima 404, Sunrise, Meena 406 (visited), Arjun 403. */
	private void tap(Appointments screen, int i) {
		// Waits for any list before clicking; the row view is built fresh, and its position
		// doubles as the item ID.
		rows(screen, null);
		ListView list = screen.getListView();
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	private List<String> reload(Appointments screen) {
		// The old adapter is noted before the pause and resume so rows waits for the reload rather
		// than returning the old list.
		Object before = screen.getListView().getAdapter();
		controller.pause().resume();
		return rows(screen, before);
	}

	private Intent markVisited(Appointments screen, int i) {
		tap(screen, i);
		// The popup of an approved row offers this button; it starts AddRemarks, whose intent is
		// returned.
		popup().findViewById(R.id.btnMarkasvisited).performClick();
		return awaitStarted(screen, AddRemarks.class);
	}

	static String label(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsPersonalThenServiceSections() throws IOException {
		assertEquals(Arrays.asList("City Care Clinic (Personal Clinics)", "Ramesh Patil", "Ramesh Patil", "Meena S Kulkarni", "Fatima Khan",
				"Sunrise Hospital (Service Clinics)", "Meena S Kulkarni", "Arjun Shah"), rows(subscribed(), null));
	}

	@Test
	public void notSubscribedGetsThePromptAndNoList() throws IOException {
		doctor(1001, 11, 12);
		Appointments screen = appointments(1001);
		// Six appointments are counted in the prompt even though no list is shown.
		assertEquals("You have 6 appointments. \n\n" + screen.getString(R.string.subsription_prompt), awaitAlert());
		assertNull(screen.getListView().getAdapter());
	}

	@Test
	public void firstAppointmentOfAnEmptyListCanBeTapped() throws IOException {
		// Registering 1001 first, with no clinics, makes the next registration get ID 1002.
		doctor(1001);
		doctor(1002, 11);
		service.store.doctor(1002).subscribed = true;
		Appointments screen = appointments(1002);
		assertEquals(Arrays.asList(screen.getString(R.string.emptyappointmentlist)), rows(screen, null));
		// PatientID 0 books for a new patient, whose name then shows in the list.
		post("AddAppointment", "<DocID>1002</DocID><PatientID>0</PatientID><ClinicID>11</ClinicID><AppointmentDateTime>" + LocalDate.now().format(D)
				+ " 10:00 AM</AppointmentDateTime><FName>Ravi</FName><Gender>M</Gender><Age>30</Age><CountryCode>91</CountryCode><Mobile>9822000009</Mobile>");
		assertEquals(Arrays.asList("City Care Clinic (Personal Clinics)", "Ravi"), reload(screen));
		// Position 0 is the section title, so the first appointment is at 1.
		tap(screen, 1);
		assertEquals("Ravi", label(popup(), R.id.tvPatientName));
	}

	@Test
	public void approveKeepsTheRowAndRejectRemovesIt() throws IOException {
		Appointments screen = subscribed();
		// Fatima's appointment is not yet approved, so a tap opens an approve-or-reject alert
		// instead of the popup.
		tap(screen, 4);
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Approved", awaitAlert());
		Object before = screen.getListView().getAdapter();
		// Dismissing the confirmation reloads the list, after which the same row opens the popup.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		rows(screen, before);
		tap(screen, 4);
		assertEquals("Fatima Khan", label(popup(), R.id.tvPatientName));
		tap(screen, 7);
		// The negative button rejects, and the row is removed: eight rows become seven.
		alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		await(() -> screen.getListView().getAdapter().getCount() == 7);
		assertFalse(rows(screen, null).contains("Arjun Shah"));
	}

	@Test
	public void markVisitedWithRemarksAndRevisit() throws IOException {
		Appointments screen = subscribed();
		rows(screen, null);
		// Approving through the service makes the row open the popup after the reload.
		post("ApproveRejectAppointment", "<AppointmentID>404</AppointmentID><ApproveReject>true</ApproveReject>");
		reload(screen);
		Intent request = markVisited(screen, 4);
		AddRemarks remarks = TestSupport.open(AddRemarks.class, request);
		remarks.findViewById(R.id.btnBack).performClick();
		// A cancelled result and then the result of backing out of AddRemarks are both delivered;
		// the next markVisited shows the list still works after them.
		shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
		shadowOf(screen).receiveResult(request, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
		request = markVisited(screen, 4);
		assertEquals(304, request.getIntExtra("PatientID", 0));
		remarks = TestSupport.open(AddRemarks.class, request);
		assertEquals(remarks.getString(R.string.mandatory_fields), clickForAlert(remarks, R.id.btnSubmit));
		type(remarks, R.id.etRemarks, "Knee brace & rest");
		remarks.findViewById(R.id.btnRevisit).performClick();
		// For the revisit date, wheel index 0 picks day 1 of the current month, and Done confirms
		// it.
		remarks.findViewById(R.id.etDate).performClick();
		((WheelView) remarks.findViewById(R.id.day)).setCurrentItem(0);
		remarks.findViewById(R.id.btnDone).performClick();
		remarks.findViewById(R.id.btnSubmit).performClick();
		await(remarks::isFinishing);
		shadowOf(screen).receiveResult(request, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
		reload(screen);
		View row = screen.getListView().getAdapter().getView(4, null, screen.getListView());
		assertEquals("Visited", label(row, R.id.tvVisitStatus));
		// The last-visit text ends with that revisit date, in the same day-month-year form.
		assertTrue(label(row, R.id.tvLastVisit).endsWith("Revisit : 1-" + LocalDate.now().format(DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH))));
		Remarks list = TestSupport.open(Remarks.class, new Intent().putExtra("DocID", 1001).putExtra("PatientID", 304).putExtra("PatientName", "Fatima Khan"));
		await(() -> list.getListView().getAdapter() != null);
		assertEquals("Knee brace & rest", label(list.getListView().getAdapter().getView(0, null, list.getListView()), R.id.tvMessage));
	}

	@Test
	public void filterByDatesVisitedAndClinic() throws IOException {
		Appointments list = subscribed();
		// Both visits are marked through the service; only 403 is at Sunrise Hospital, so the
		// filter below keeps just that one.
		post("AppointmentMarkAsVisited", "<AppointmentID>403</AppointmentID><Remarks>Cream</Remarks>");
		post("AppointmentMarkAsVisited", "<AppointmentID>401</AppointmentID><Remarks>Rest</Remarks>");
		rows(list, null);
		list.findViewById(R.id.btnFilter).performClick();
		FilterAppointment filter = TestSupport.open(FilterAppointment.class, awaitStarted(list, FilterAppointment.class));
		// Opening the filter closes the list, and the filter starts a new Appointments screen.
		assertTrue(list.isFinishing());
		LocalDate to = LocalDate.now().plusDays(1);
		// Sets the to-date to tomorrow: the year wheel counts from the current year, so it is 1
		// only when tomorrow falls in the next year, and the month and day wheels are zero-based.
		filter.findViewById(R.id.tvToDate).performClick();
		((WheelView) filter.findViewById(R.id.year)).setCurrentItem(to.getYear() - LocalDate.now().getYear());
		((WheelView) filter.findViewById(R.id.month)).setCurrentItem(to.getMonthValue() - 1);
		((WheelView) filter.findViewById(R.id.day)).setCurrentItem(to.getDayOfMonth() - 1);
		filter.findViewById(R.id.btnDone).performClick();
		filter.findViewById(R.id.btnIsVisited).performClick();
		// The clinic dialog is opened only after the progress dialog is gone.
		awaitProgress();
		filter.findViewById(R.id.tvClinicHospitalName).performClick();
		AlertDialog clinics = alert();
		shadowOf(clinics).clickOnItem(Arrays.asList(shadowOf(clinics).getItems()).indexOf("Sunrise Hospital"));
		clinics.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !clinics.isShowing());
		filter.findViewById(R.id.btnFilter).performClick();
		Intent intent = awaitStarted(filter, Appointments.class);
		assertTrue(intent.getBooleanExtra("IsVisited", false));
		assertEquals(to.format(D), intent.getStringExtra("ToDate"));
		// Clinic IDs reach the list as text; Sunrise Hospital is clinic 12.
		assertEquals("12", intent.getStringExtra("ClinicIDs"));
		assertEquals(Arrays.asList("Sunrise Hospital (Service Clinics)", "Arjun Shah"), rows(TestSupport.open(Appointments.class, intent), null));
	}

	/** History, Lab report, Refer doctor and Refer lab of the last popup open with the patient. */
	static void referralsOpenWithPatient(Activity screen, int patientId) {
		View popup = popup();
		for (Object[] b : new Object[][] { { R.id.btnViewHistory, History.class }, { R.id.btnLabReport, LabReports.class },
				{ R.id.btnReferDoctor, ReferDoctor.class }, { R.id.btnReferLab, ReferLab.class } }) {
			// The popup stays open between clicks, so each button is tried on the same popup and
			// each started intent is checked in turn.
			popup.findViewById((Integer) b[0]).performClick();
			@SuppressWarnings("unchecked")
			Intent intent = awaitStarted(screen, (Class<? extends Activity>) b[1]);
			assertEquals(patientId, intent.getIntExtra("PatientID", 0));
		}
	}

	@Test
	public void visitedRowPopupOpensThePatientsScreens() throws IOException {
		Appointments screen = subscribed();
		tap(screen, 6);
		// A visited row hides Mark as visited; Meena's visited appointment belongs to patient 302.
		assertEquals(View.GONE, popup().findViewById(R.id.btnMarkasvisited).getVisibility());
		referralsOpenWithPatient(screen, 302);
	}
}
