/*
 * Drives the AddAppointment screen with Robolectric through the widgets a user touches, then
 * checks the result by reading the doctor's appointments back and parsing them with
 * AppointmentsInfoRequestParser. Every test starts from setUp, which takes a fresh service and
 * gives doctor 1001 the same morning schedule at clinics 11 and 12. The helpers pick, suggest,
 * pickFirstDay and pickTime each perform one gesture. The dialog helpers idle the main looper so
 * the dialog's callbacks have run before the next step reads the screen. Screens load in the
 * background, so tests wait on a condition through await before reading them.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.objects.AppointmentsInfoResponse;
import ixrotec.app.medicotantra.xml.AppointmentsInfoRequestParser;
import ixrotec.app.medicotantra.xml.ClinicInfoRequestParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class AddAppointmentTest {

	/**
	 * Formats dates as the screen shows them: day without a leading zero, three-letter English
	 * month and four-digit year, joined by hyphens; booked times add a space and the time to the
	 * same text.
	 */
	static final DateTimeFormatter D = DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH);

	@Before
	public void setUp() throws Exception {
		freshService();
		post("GetDocID", "<CountryCode>91</CountryCode><mobile>9000000100</mobile><isFromVerify>false</isFromVerify>");
		// Both clinics get the same 9:00 AM to 1:00 PM schedule, so the clinic dialog lists both
		// and pick chooses by name.
		for (int clinic : new int[] { 11, 12 })
			post("AddClinicServiceMappings", "<DocID>1001</DocID><ClinicID>" + clinic
					+ "</ClinicID><VisitType>D</VisitType><FromTime>9:00 AM</FromTime><ToTime>1:00 PM</ToTime>");
	}

	/** The appointment booked last, as GetAppointmentList gives it back. */
	private static AppointmentsInfoResponse lastBooked() throws Exception {
		AppointmentsInfoRequestParser parser = new AppointmentsInfoRequestParser();
		parser.parseXML(post("GetAppointmentList", "<DocID>1001</DocID>"));
		// Taking the largest AppointmentID assumes IDs grow with each booking; get throws if the
		// doctor has no appointment at all.
		return parser.getAppointmentsInfoResponseObject().stream().max(Comparator.comparing(AppointmentsInfoResponse::getAppointmentID)).get();
	}

	/** Opens the screen and waits until its clinics and patients have loaded. */
	private static AddAppointment open(Intent intent) {
		AddAppointment screen = TestSupport.open(AddAppointment.class, intent);
		await(() -> ((AutoCompleteTextView) screen.findViewById(R.id.actName)).getAdapter() != null);
		return screen;
	}

	/** Taps the label and picks, in its dialog, the item that starts with the text. */
	static void pick(Activity screen, int label, String text) {
		screen.findViewById(label).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		// Every item that starts with the text is clicked, and the positive button is pressed even
		// when none matched.
		for (int i = 0; i < items.length; i++)
			if (items[i].toString().startsWith(text)) shadowOf(dialog).clickOnItem(i);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's posted callbacks update the screen before the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types into the field and taps its one suggestion; the list is laid out first, as on a screen. */
	static void suggest(Activity screen, int id, String typed) {
		AutoCompleteTextView field = (AutoCompleteTextView) screen.findViewById(id);
		field.requestFocus();
		field.setText(typed);
		// Filtering runs in the background, so this waits until exactly one suggestion is left;
		// the typed text has to match a single patient.
		await(() -> field.getAdapter().getCount() == 1);
		field.showDropDown();
		ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
		// Measuring and laying out the list gives position 0 a child view for the click to reach;
		// the sizes are only a screen size and are not checked.
		popup.getListView().measure(0, 0);
		popup.getListView().layout(0, 0, 480, 800);
		popup.performItemClick(0);
	}

	/** Opens the date panel and picks the first day of the month shown. */
	static void pickFirstDay(Activity screen, int label) {
		// No Done tap follows, yet the tests read the new date from the label right after, so the
		// day wheel updates it on its own; index 0 is the first day of the month on show.
		screen.findViewById(label).performClick();
		((WheelView) screen.findViewById(R.id.day)).setCurrentItem(0);
	}

	/** Taps the time label and sets the time in its picker. */
	static void pickTime(Activity screen, int label, int hour, int minute) {
		screen.findViewById(label).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// The hour is on a 24-hour clock: 10 and 30 come back as 10:30 AM in the booking.
		dialog.updateTime(hour, minute);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bookForANewPatientFromMain() throws Exception {
		Main main = TestSupport.open(Main.class, new Intent().putExtra("DocID", 1001));
		main.findViewById(R.id.btnAddAppointment).performClick();
		// awaitStarted gives the intent Main started, so the screen opens with whatever extras
		// Main put in.
		AddAppointment screen = open(awaitStarted(main, AddAppointment.class));
		LocalDate today = LocalDate.now();
		assertEquals(D.format(today), text(screen, R.id.tvDate));
		type(screen, R.id.etFName, "Sita");
		type(screen, R.id.etLName, "Rane");
		screen.findViewById(R.id.btnFemale).performClick();
		type(screen, R.id.etAge, "29");
		// One tap on the country label sets a country; the empty-field test shows the country
		// message gone after the same tap.
		screen.findViewById(R.id.tvCountryCode).performClick();
		type(screen, R.id.etMobile, "9822000099");
		type(screen, R.id.etAddress, "7 Hill Road");
		pick(screen, R.id.tvClinic, "Sunrise Hospital");
		pickFirstDay(screen, R.id.tvDate);
		assertEquals(D.format(today.withDayOfMonth(1)), text(screen, R.id.tvDate));
		pickTime(screen, R.id.tvTime, 10, 30);
		type(screen, R.id.etVisitReason, "Migraine");
		// clickForAlert returns the alert's message, and the booking is read only after it, once
		// saving has finished.
		assertEquals(screen.getString(R.string.appointmentadded), clickForAlert(screen, R.id.btnSave));
		AppointmentsInfoResponse booked = lastBooked();
		assertEquals("Sita Rane", booked.getPatientName());
		assertEquals("F", booked.getGender());
		assertEquals("Sunrise Hospital", booked.getClinicHospitalName());
		assertEquals(D.format(today.withDayOfMonth(1)) + " 10:30 AM", booked.getAppointMentDateTime());
		assertEquals("Migraine", booked.getVisitedFor());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the success alert closes the screen.
		await(screen::isFinishing);
	}

	@Test
	public void eachEmptyFieldHasItsMessage() throws Exception {
		AddAppointment screen = open(new Intent().putExtra("DocID", 1001));
		// The last ID is read before any save so the final check can show that no refused save
		// booked anything.
		int booked = lastBooked().getAppointmentID();
		// The messages come in a fixed order: first name, last name, country, mobile, clinic, then
		// visit reason; gender, age and address are not asked for before the visit reason.
		assertEquals("Please enter first name", clickForAlert(screen, R.id.btnSave));
		type(screen, R.id.etFName, "Sita");
		assertEquals("Please enter last name", clickForAlert(screen, R.id.btnSave));
		type(screen, R.id.etLName, "Rane");
		assertEquals("Please select country", clickForAlert(screen, R.id.btnSave));
		screen.findViewById(R.id.tvCountryCode).performClick();
		assertEquals("Please enter mobile number", clickForAlert(screen, R.id.btnSave));
		type(screen, R.id.etMobile, "9822000099");
		assertEquals("Please select clinic", clickForAlert(screen, R.id.btnSave));
		pick(screen, R.id.tvClinic, "City Care Clinic");
		assertEquals("Please enter visit reason", clickForAlert(screen, R.id.btnSave));
		assertEquals(booked, lastBooked().getAppointmentID());
	}

	@Test
	public void saveBeforeTheClinicsLoadAsksForTheClinic() {
		// A slow network: the screen's load waits behind this task.
		CountDownLatch slow = new CountDownLatch(1);
		// The task blocks until the latch is released; the interruption is ignored because only
		// the blocking matters.
		AsyncTask.execute(() -> { try { slow.await(); } catch (InterruptedException e) { } });
		AddAppointment screen = TestSupport.open(AddAppointment.class, new Intent().putExtra("DocID", 1001));
		type(screen, R.id.etFName, "Sita");
		type(screen, R.id.etLName, "Rane");
		screen.findViewById(R.id.tvCountryCode).performClick();
		type(screen, R.id.etMobile, "9822000099");
		// With no clinic list loaded yet, saving still validates and asks for the clinic.
		assertEquals("Please select clinic", clickForAlert(screen, R.id.btnSave));
		// Releasing the latch lets the queued load run, and the wait after it keeps the load from
		// finishing once the test is over.
		slow.countDown();
		await(() -> ((AutoCompleteTextView) screen.findViewById(R.id.actName)).getAdapter() != null);
	}

	@Test
	public void bookForARepeatPatientPickedFromTheSuggestions() throws Exception {
		// The record keeps spaces around a name part and the mobile.
		post("AddPatientFromDoctorApp", "<DocID>1001</DocID><PatientID>302</PatientID><FName>Meena </FName><MName>S</MName><LName>Kulkarni</LName>"
				+ "<CountryCode>91</CountryCode><MobileNo> 9822000002</MobileNo>");
		AddAppointment screen = open(new Intent().putExtra("DocID", 1001));
		screen.findViewById(R.id.btnRepeatPatient).performClick();
		// Lowercase input still finds the patient, and it must leave a single suggestion.
		suggest(screen, R.id.actName, "meena");
		// The name is shown with single spaces although the stored first name ends in a space.
		assertEquals("Meena S Kulkarni", text(screen, R.id.actName));
		pick(screen, R.id.tvClinicHospitalName, "City Care Clinic");
		pickFirstDay(screen, R.id.tvRDate);
		// Without a visit reason the repeat form gives the general mandatory-fields message.
		assertEquals(screen.getString(R.string.mandatory_fields), clickForAlert(screen, R.id.btnRSave));
		type(screen, R.id.etRVisitReason, "Review");
		assertEquals(screen.getString(R.string.appointmentadded), clickForAlert(screen, R.id.btnRSave));
		AppointmentsInfoResponse booked = lastBooked();
		assertEquals(302, booked.getPatientID());
		assertEquals("City Care Clinic", booked.getClinicHospitalName());
		// Only the date is compared because no time was picked for this booking.
		assertTrue(booked.getAppointMentDateTime().startsWith(D.format(LocalDate.now().withDayOfMonth(1)) + " "));
	}

	@Test
	public void bookForThePatientThePatientsPopupPasses() throws Exception {
		// Sunrise Hospital's schedule goes, so the one clinic left comes preselected.
		ClinicInfoRequestParser clinics = new ClinicInfoRequestParser();
		clinics.parseXML(post("GetClinicList", "<DocID>1001</DocID>"));
		// Index 1 of GetClinicList is taken to be Sunrise Hospital's schedule for this doctor.
		post("DeleteClinicServiceMappings", "<ScheduleID>" + clinics.getClinicInfoResponseObject().get(1).getScheduleID() + "</ScheduleID>");
		// With IsRepeat and a patient passed in, the new-patient tab is disabled and the repeat
		// form opens with the name filled in.
		AddAppointment screen = open(new Intent().putExtra("DocID", 1001).putExtra("PatientID", 304)
				.putExtra("IsRepeat", true).putExtra("PatientName", "Fatima Khan"));
		assertFalse(screen.findViewById(R.id.btnNewPatient).isEnabled());
		assertTrue(shown(screen.findViewById(R.id.llRepeatContent)));
		assertEquals("Fatima Khan", text(screen, R.id.actName));
		type(screen, R.id.etRVisitReason, "Knee review");
		assertEquals(screen.getString(R.string.appointmentadded), clickForAlert(screen, R.id.btnRSave));
		// Each lastBooked call fetches and parses the list again.
		assertEquals(304, lastBooked().getPatientID());
		assertEquals("Knee review", lastBooked().getVisitedFor());
		assertEquals("City Care Clinic", lastBooked().getClinicHospitalName());
	}

	@Test
	public void aDoctorWithoutClinicsCannotBook() {
		AddAppointment screen = TestSupport.open(AddAppointment.class, new Intent().putExtra("DocID", 503));
		// Doctor 503 has no clinic schedules, so the screen alerts as soon as it has loaded, and
		// confirming closes it.
		assertEquals("Please add atleast one clinic first.", awaitAlert());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(screen::isFinishing);
	}
}
