package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.AppointmentsTest.*;
import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import ixrotec.app.medicotantra.controls.wheel.WheelView;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TokenTest {

	/**
	 * The first list row is the clinic header, written as the clinic name followed by its kind in
	 * parentheses, as the expected lists below show.
	 */
	private static final String CITY = "City Care Clinic (Personal Clinics)", SUNRISE = "Sunrise Hospital (Service Clinics)";
	/**
	 * Set by token(); every test calls token() before using it.
	 */
	private AppointmentsToken screen;

	@Before
	public void setUp() {
		freshService();
	}

	/** Doctor 1001 with schedules at these clinics opens Token from Main; waits for the clinics. */
	private void token(int... clinics) throws IOException {
		doctor(1001, clinics);
		Main main = open(Main.class, new Intent().putExtra("DocID", 1001));
		// Robolectric records an activity start instead of launching it. The recorded Intent is
		// therefore reused to open the token screen by hand.
		main.findViewById(R.id.btnToken).performClick();
		screen = open(AppointmentsToken.class, awaitStarted(main, AppointmentsToken.class));
		awaitProgress();
	}

	/**
	 * Index 0 of the year wheel is taken to be the current year. Month and day indexes are
	 * zero-based, so the 1st of a month sets the day wheel to 0.
	 */
	private void pickDate(LocalDate date) {
		((WheelView) screen.findViewById(R.id.year)).setCurrentItem(date.getYear() - LocalDate.now().getYear());
		((WheelView) screen.findViewById(R.id.month)).setCurrentItem(date.getMonthValue() - 1);
		((WheelView) screen.findViewById(R.id.day)).setCurrentItem(date.getDayOfMonth() - 1);
	}

	/**
	 * Every picker item whose text starts with the name is clicked, so a shared prefix would tick
	 * several clinics. The picker must already be the latest showing alert right after the click.
	 * The positive button confirms the choice, and the rows of the reloaded list are returned.
	 */
	private List<String> pickClinic(String name) {
		Object before = screen.getListView().getAdapter();
		screen.findViewById(R.id.tvClinic).performClick();
		AlertDialog dialog = alert();
		CharSequence[] items = shadowOf(dialog).getItems();
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().startsWith(name))
				shadowOf(dialog).clickOnItem(i);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return rows(screen, before);
	}

	private List<String> tab(int id) {
		Object before = screen.getListView().getAdapter();
		screen.findViewById(id).performClick();
		return rows(screen, before);
	}

	/**
	 * Builds row i afresh from the adapter without a recycled view, whether or not the ListView
	 * has laid out its children. Index 0 is the clinic header.
	 */
	private View row(int i) {
		ListView list = screen.getListView();
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void listsTheScheduleOfThePickedClinicAndDate() throws IOException {
		token(11, 12);
		// Puts appointment 402 under examination in cabin 101 before any clinic is picked, so both
		// lists reflect it on the first load.
		post("ExamineAppointment", "<AppointmentID>402</AppointmentID><CabinID>101</CabinID>");
		pickDate(LocalDate.now().plusDays(1));
		assertEquals(Arrays.asList(SUNRISE, "Arjun Shah"), pickClinic("Sunrise Hospital"));
		pickDate(LocalDate.now());
		// Without that post, today's City Care list also holds Meena S Kulkarni, as the token test
		// below shows. Appointment 402 is therefore hers, and she has moved to the examinations
		// tab with cabin name Cabin A.
		assertEquals(Arrays.asList(CITY, "Ramesh Patil"), pickClinic("City Care Clinic"));
		assertEquals(Arrays.asList(CITY, "Meena S Kulkarni"), tab(R.id.btnExaminations));
		assertEquals("Cabin A", label(row(1), R.id.tvCabin));
	}

	@Test
	public void pickedFirstDayIsShownAndSent() throws IOException {
		token(11, 12);
		assertEquals(LocalDate.now().format(D), text(screen, R.id.tvDate));
		// The first of next month checks a month change with the day wheel at index 0. An
		// appointment booked there for 9:00 AM must then be listed under City Care.
		LocalDate first = LocalDate.now().plusMonths(1).withDayOfMonth(1);
		post("AddAppointment", "<DocID>1001</DocID><PatientID>303</PatientID><ClinicID>11</ClinicID><AppointmentDateTime>" + first.format(D)
				+ " 9:00 AM</AppointmentDateTime>");
		pickDate(first);
		assertEquals(first.format(D), text(screen, R.id.tvDate));
		assertEquals(Arrays.asList(CITY, "Arjun Shah"), pickClinic("City Care Clinic"));
	}

	@Test
	public void oneClinicComesWithItsSchedule() throws IOException {
		token(11);
		post("ExamineAppointment", "<AppointmentID>402</AppointmentID><CabinID>101</CabinID>");
		// With a single clinic no picker is needed: the clinic label is filled at once, with the
		// clinic name followed by a newline.
		assertTrue(text(screen, R.id.tvClinic).startsWith("City Care Clinic\n"));
		assertEquals(Arrays.asList(CITY, "Meena S Kulkarni"), tab(R.id.btnExaminations));
	}

	@Test
	public void generatedTokenShowsThenTheOnlyCabinExaminesAtOnce() throws IOException {
		token(11, 12);
		assertEquals(Arrays.asList(CITY, "Ramesh Patil", "Meena S Kulkarni"), pickClinic("City Care Clinic"));
		row(2).performClick();
		// Row 2 (Meena) has no token yet, so the popup hides Examine.
		assertEquals(View.GONE, popup().findViewById(R.id.btnExamine).getVisibility());
		Object before = screen.getListView().getAdapter();
		popup().findViewById(R.id.btnGenerateToken).performClick();
		rows(screen, before);
		assertEquals("1", label(row(2), R.id.tvVisitStatus));
		row(2).performClick();
		before = screen.getListView().getAdapter();
		// City Care has a single cabin, so Examine moves her straight to the examinations tab
		// without asking for a cabin.
		popup().findViewById(R.id.btnExamine).performClick();
		assertEquals(Arrays.asList(CITY, "Ramesh Patil"), rows(screen, before));
		assertEquals(Arrays.asList(CITY, "Meena S Kulkarni"), tab(R.id.btnExaminations));
	}

	@Test
	public void examineInAPickedCabin() throws IOException {
		token(11, 12);
		// Appointment 403 gets its token by a direct post, so its popup offers Examine.
		post("AllotTokenNumber", "<AppointmentID>403</AppointmentID>");
		pickDate(LocalDate.now().plusDays(1));
		pickClinic("Sunrise Hospital");
		row(1).performClick();
		View tokenPopup = popup();
		tokenPopup.findViewById(R.id.btnExamine).performClick();
		// Waits for a popup other than the token popup, which stays the latest until the cabin
		// choice appears.
		await(() -> popup() != tokenPopup);
		Object before = screen.getListView().getAdapter();
		// The view with id 103 is clicked as the choice of cabin 103, which the examinations row
		// then names Room 2. The waiting list is left empty.
		popup().findViewById(103).performClick();
		assertEquals(Arrays.asList(screen.getString(R.string.emptyappointmentlist)), rows(screen, before));
		assertEquals(Arrays.asList(SUNRISE, "Arjun Shah"), tab(R.id.btnExaminations));
		assertEquals("Room 2", label(row(1), R.id.tvCabin));
	}

	@Test
	public void examinationPopupMarksVisitedAndOpensThePatientsScreens() throws IOException {
		token(11);
		post("ExamineAppointment", "<AppointmentID>402</AppointmentID><CabinID>101</CabinID>");
		tab(R.id.btnExaminations);
		row(1).performClick();
		referralsOpenWithPatient(screen, 302);
		popup().findViewById(R.id.btnMarkasvisited).performClick();
		Intent request = awaitStarted(screen, AddRemarks.class);
		AddRemarks remarks = open(AddRemarks.class, request);
		type(remarks, R.id.etRemarks, "Fit");
		remarks.findViewById(R.id.btnSubmit).performClick();
		await(remarks::isFinishing);
		Object before = screen.getListView().getAdapter();
		// Robolectric does not pass AddRemarks' result back on its own, so it is handed to the
		// token screen by hand. The screen then reloads its examinations list, which shows its
		// empty message.
		shadowOf(screen).receiveResult(request, shadowOf(remarks).getResultCode(), shadowOf(remarks).getResultIntent());
		assertEquals(Arrays.asList("No patient is under examination"), rows(screen, before));
	}

	@Test
	public void noClinicClosesTheScreen() throws IOException {
		// No clinic schedules: the screen alerts, and finishes only after the alert is confirmed.
		token();
		assertEquals("Please add atleast one clinic first.", awaitAlert());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(screen::isFinishing);
	}
}
