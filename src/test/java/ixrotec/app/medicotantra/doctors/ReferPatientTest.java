/*
 * Drives ReferDoctor and ReferLab with the extras the Patients popup passes, and checks the
 * referral rows written to service.store. Date, time and picker helpers come from
 * AddAppointmentTest. A referral is stored only when the required fields are filled and the doctor
 * or lab was chosen from the suggestions, not typed. The tests also cover a doctor with no clinic,
 * a stopped service, and the toggling lab-test picker.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.AddAppointmentTest.*;
import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;

import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import servicestub.MedicoService;
import servicestub.Store;

@RunWith(RobolectricTestRunner.class)
public class ReferPatientTest {

	private MedicoService service;

	@Before
	public void setUp() {
		service = freshService();
	}

	/** Opens the screen as the Patients popup does for Meena Kulkarni, once its list has loaded. */
	private static <T extends Activity> T open(Class<T> screen, int list) {
		T activity = TestSupport.open(screen, new Intent().putExtra("PatientName", "Meena S Kulkarni").putExtra("DocID", 1001)
				.putExtra("PatientID", 302));
		// Suggestions can be picked only after the autocomplete's adapter is set by the list load.
		await(() -> ((AutoCompleteTextView) activity.findViewById(list)).getAdapter() != null);
		assertEquals("Meena S Kulkarni", text(activity, R.id.tvPatientName));
		return activity;
	}

	/** Picks the doctor from the suggestions and waits for the doctor's clinics. */
	private static void pickDoctor(ReferDoctor screen, String name) {
		suggest(screen, R.id.actDoctorName, name);
		// The latest dialog right after a pick is the clinic-loading one. Waiting for it to close
		// means the clinic picker has data.
		Dialog loading = ShadowDialog.getLatestDialog();
		await(() -> !loading.isShowing());
	}

	@Test
	public void referToADoctor() {
		ReferDoctor screen = open(ReferDoctor.class, R.id.actDoctorName);
		// D formats dates as the screen shows them; the date field starts at today.
		String today = D.format(LocalDate.now()), first = D.format(LocalDate.now().withDayOfMonth(1));
		assertEquals(today, text(screen, R.id.etDate));
		pickDoctor(screen, "Priya");
		pick(screen, R.id.tvClinicHospitalName, "City Care Clinic");
		pickFirstDay(screen, R.id.etDate);
		assertEquals(first, text(screen, R.id.etDate));
		pickTime(screen, R.id.tvTime, 17, 15);
		assertEquals(screen.getString(R.string.mandatory_fields), clickForAlert(screen, R.id.btnRefer));
		// The mandatory-fields refusal must leave the store empty.
		assertTrue(service.store.docRefs.isEmpty());
		type(screen, R.id.etVisitFor, "Skin allergy");
		// Typing the full name over the picked one drops the selection, so typed text alone is
		// refused.
		type(screen, R.id.actDoctorName, "Priyanka Rao");
		assertEquals("Please select doctor from the list", clickForAlert(screen, R.id.btnRefer));
		pickDoctor(screen, "Priya");
		// Both doctor and clinic are picked again because retyping the name cleared the chosen
		// doctor.
		pick(screen, R.id.tvClinicHospitalName, "City Care Clinic");
		assertEquals("Referred successfully", clickForAlert(screen, R.id.btnRefer));
		Store.DocRef referral = service.store.docRefs.get(0);
		assertEquals(302, referral.patient);
		assertEquals(1001, referral.by);
		assertEquals(502, referral.to);
		assertEquals(11, referral.clinic);
		// The stored date is the picked date, a space and a 12-hour time: 17:15 becomes "5:15 PM".
		assertEquals(first + " 5:15 PM", referral.date);
		assertEquals("Skin allergy", referral.purpose);
	}

	@Test
	public void aDoctorWithoutClinicIsRefused() {
		ReferDoctor screen = open(ReferDoctor.class, R.id.actDoctorName);
		pickDoctor(screen, "Rahul");
		assertEquals("Doctor has no clinic. Select another doctor", awaitAlert());
		assertEquals("No Clinic", shadowOf(alert()).getTitle().toString());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Pressing OK on the no-clinic alert empties the doctor field so another doctor must be
		// chosen.
		await(() -> text(screen, R.id.actDoctorName).isEmpty());
	}

	@Test
	public void listsNotLoadedShowTheProblemAndReferAsksForTheFields() {
		// With the service stopped, both list loads fail. Refer still answers with the
		// mandatory-fields alert, since nothing could be picked.
		service.stop();
		for (Class<? extends Activity> c : Arrays.asList(ReferDoctor.class, ReferLab.class)) {
			Activity screen = TestSupport.open(c, new Intent().putExtra("PatientName", "Meena S Kulkarni").putExtra("DocID", 1001));
			assertEquals(screen.getString(R.string.serverProblem), awaitAlert());
			assertEquals(screen.getString(R.string.mandatory_fields), clickForAlert(screen, R.id.btnRefer));
			// The alert is dismissed so the next screen's alert is the one awaited.
			alert().dismiss();
		}
	}

	@Test
	public void referToALab() {
		ReferLab screen = open(ReferLab.class, R.id.actLabName);
		suggest(screen, R.id.actLabName, "Precise");
		// A lab without tests is still refused as missing fields.
		assertEquals(screen.getString(R.string.mandatory_fields), clickForAlert(screen, R.id.btnRefer));
		screen.findViewById(R.id.tvReports).performClick();
		AlertDialog tests = ShadowAlertDialog.getLatestAlertDialog();
		// Items 0, 1 and 2 are ticked, then 1 is unticked, leaving items 0 and 2, which are stored
		// as "31|33".
		for (int item : new int[] { 0, 1, 2, 1 })
			shadowOf(tests).clickOnItem(item);
		tests.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !tests.isShowing());
		assertEquals("Complete Blood Count,Blood Sugar Fasting", text(screen, R.id.tvReports));
		type(screen, R.id.actLabName, "Precise Scans");
		assertEquals("Please select lab from the list", clickForAlert(screen, R.id.btnRefer));
		// The lab is picked again because typing over it cleared the choice.
		suggest(screen, R.id.actLabName, "Precise");
		assertEquals("Referred successfully", clickForAlert(screen, R.id.btnRefer));
		Store.LabRef referral = service.store.labRefs.get(0);
		assertEquals(302, referral.patient);
		assertEquals(1001, referral.by);
		assertEquals(21, referral.lab);
		assertEquals("31|33", referral.tests);
	}
}
