/*
 * Tests the Reports menu and the referral reports behind its filter screens. setUp registers
 * doctor 1001, stores that id as the DocID preference, and opens Reports from Main. Each test
 * seeds referrals by posting ReferDoctor or ReferLab straight to the service. It sets the doctor's
 * subscribed flag in the store, then walks from Reports to a filter screen to the report screen
 * through report(). groups() flattens the expandable list into one sorted string, so assertions do
 * not depend on row order.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.controls.wheel.WheelView;

import java.io.IOException;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servicestub.MedicoService;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	private MedicoService service;
	private Reports reports;

	@Before
	public void setUp() throws IOException {
		service = freshService();
		post("GetDocID", "<CountryCode>91</CountryCode><mobile>9000000001</mobile>");
		CommonFunctions.setPreference(RuntimeEnvironment.getApplication(), "DocID", 1001);
		Main main = open(Main.class, new Intent().putExtra("DocID", 1001));
		main.findViewById(R.id.btnMedicalReports).performClick();
		reports = open(Reports.class, awaitStarted(main, Reports.class));
	}

	/** Posts an operation to the stand-in as the app does. */
	private static void post(String op, String body) throws IOException {
		String reply = TestSupport.post(op, body);
		// Every seeding call must report Success, with the reply as the failure message.
		assertTrue(reply, reply.contains("<Status>Success</Status>"));
	}

	private static void referDoctor(int by, int to, int clinic) throws IOException {
		// Every doctor referral is for patient 301, dated 1-Jan-2030, with purpose Review. Only
		// the referring doctor, target doctor and clinic vary.
		post("ReferDoctor", "<PatientID>301</PatientID><ReferredByDocID>" + by + "</ReferredByDocID><ReferredToDocID>" + to
				+ "</ReferredToDocID><ClinicID>" + clinic + "</ClinicID><AppointmentDate>1-Jan-2030 10:00 AM</AppointmentDate><Purpose>Review</Purpose>");
	}

	private static void referLab(int by, int lab) throws IOException {
		// Lab referrals always carry tests 31|32, so the lab report groups are counted per lab.
		post("ReferLab", "<PatientID>301</PatientID><ReferredByDocID>" + by + "</ReferredByDocID><LabID>" + lab + "</LabID><LabReportIDs>31|32</LabReportIDs>");
	}

	/** Opens the filter Reports' button starts, taps the given buttons on it, then opens the report its Filter starts. */
	private <T extends Activity> T report(int button, Class<? extends Activity> filter, Class<T> report, int... taps) {
		reports.findViewById(button).performClick();
		Intent opened = awaitStarted(reports, filter);
		// The filter gets whatever DocID the preference holds. The clinic-wise test relies on this
		// after switching the preference to 502.
		assertEquals(CommonFunctions.getPreference(reports, "DocID", 0), opened.getIntExtra("DocID", 0));
		Activity screen = open(filter, opened);
		// taps are the filter's option buttons, pressed in order before Filter.
		for (int id : taps) {
			screen.findViewById(id).performClick();
		}
		screen.findViewById(R.id.btnFilter).performClick();
		return open(report, awaitStarted(screen, report));
	}

	/** The groups shown once loaded, each "name|count" with its children in brackets, sorted. */
	private static String groups(Activity screen) {
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lvExp);
		await(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A TreeSet sorts the group strings and drops exact duplicates.
		TreeSet<String> groups = new TreeSet<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			StringBuilder group = new StringBuilder(adapter.getGroup(g) + "[");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				// Children are joined with ", ", so a group with no children shows as
				// "name|count[]".
				group.append(c > 0 ? ", " : "").append(adapter.getChild(g, c));
			}
			groups.add(group + "]");
		}
		return groups.toString();
	}

	/** Waits for the alert, checks it, and checks its OK closes the screen. */
	private static void assertClosingAlert(String message, Activity screen) {
		assertEquals(message, awaitAlert());
		// The alert's OK must close the report screen.
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> screen.isFinishing());
	}

	@Test
	public void reportsMenuOpensMedicalReportsAndTheThreeFiltersWithTheDocID() {
		int[] buttons = { R.id.btnDocReferral, R.id.btnLabReferral, R.id.btnAppointmentReports };
		Class<?>[] screens = { FilterDocReferral.class, FilterLabReferral.class, FilterAppointment.class };
		for (int i = 0; i < buttons.length; i++) {
			reports.findViewById(buttons[i]).performClick();
			// buttons and screens are paired by index, and each filter must receive DocID 1001.
			assertEquals(1001, awaitStarted(reports, screens[i].asSubclass(Activity.class)).getIntExtra("DocID", 0));
		}
		reports.findViewById(R.id.btnMedicalReports).performClick();
		Intent medical = awaitStarted(reports, Patients.class);
		assertEquals("MedicalReports", medical.getStringExtra("FromWhichButton"));
		ListView list = open(Patients.class, medical).getListView();
		await(() -> list.getAdapter() != null);
		list.getAdapter().getView(0, null, list).findViewById(R.id.rlPatient).performClick();
		// The first patient in the list is 303, and picking it opens LabReports for that patient.
		assertEquals(303, awaitStarted((Activity) list.getContext(), LabReports.class).getIntExtra("PatientID", 0));
	}

	@Test
	public void doctorReferralReportCountsMyReferralsPerDoctorAndClinic() throws IOException {
		referDoctor(1001, 502, 11);
		referDoctor(1001, 502, 11);
		referDoctor(1001, 502, 13);
		referDoctor(1001, 501, 12);
		// Doctor 503's referral is excluded, since the report counts only 1001's own referrals.
		referDoctor(503, 502, 11);
		// The flag is set before the report opens; an unsubscribed doctor gets the subscription
		// prompt.
		service.store.doctor(1001).subscribed = true;
		DocReferralReports screen = report(R.id.btnDocReferral, FilterDocReferral.class, DocReferralReports.class);
		// The four referrals by 1001 group by target doctor: 502 gets 3, split 2 and 1 over its
		// two clinics, and 501 gets 1. This is the three-and-one grouping in the expected string.
		assertEquals("[Dr. Anil Mehta|1[Sunrise Hospital|1], Dr. Priya Rao|3[City Care Clinic|2, Lotus Health Centre|1]]", groups(screen));
		assertEquals("Doctor Names", text(screen, R.id.tvListHeader));
	}

	@Test
	public void doctorReferralReportToMeClinicWise() throws IOException {
		referDoctor(501, 502, 11);
		referDoctor(501, 502, 11);
		referDoctor(503, 502, 11);
		referDoctor(503, 502, 13);
		// This referral by 502 is excluded from the referred-to-me report.
		referDoctor(502, 501, 12);
		service.store.doctor(502).subscribed = true;
		// The preference is switched so the report runs for doctor 502.
		CommonFunctions.setPreference(reports, "DocID", 502);
		DocReferralReports screen = report(R.id.btnDocReferral, FilterDocReferral.class, DocReferralReports.class, R.id.btnReferredToMe,
				R.id.btnClinicWise);
		// Clinic-wise, clinic 11 counts 3, two from doctor 501 and one from 503, and clinic 13
		// counts 1 from 503.
		assertEquals("[City Care Clinic|3[Dr. Anil Mehta|2, Dr. Rahul Deshpande|1], Lotus Health Centre|1[Dr. Rahul Deshpande|1]]", groups(screen));
		assertEquals("Clinic Names", text(screen, R.id.tvListHeader));
	}

	@Test
	public void labReferralReportCountsMyReferralsPerLab() throws IOException {
		referLab(1001, 21);
		referLab(1001, 21);
		referLab(1001, 22);
		referLab(501, 23);
		service.store.doctor(1001).subscribed = true;
		LabReferralReports screen = report(R.id.btnLabReferral, FilterLabReferral.class, LabReferralReports.class);
		// Lab 21 counts 2 and lab 22 counts 1, with no children. Doctor 501's referral is left
		// out.
		assertEquals("[LifeLine Labs|1[], Precise Diagnostics|2[]]", groups(screen));
	}

	@Test
	public void reportsRefuseAnUnsubscribedDoctorAndCloseOnAnEmptyRange() throws IOException {
		referDoctor(1001, 502, 11);
		referLab(1001, 21);
		String prompt = reports.getString(R.string.subsription_prompt);
		// Both reports refuse before subscribed is set, and each OK closes its screen.
		assertClosingAlert(prompt, report(R.id.btnDocReferral, FilterDocReferral.class, DocReferralReports.class));
		assertClosingAlert(prompt, report(R.id.btnLabReferral, FilterLabReferral.class, LabReferralReports.class));
		service.store.doctor(1001).subscribed = true;
		reports.findViewById(R.id.btnDocReferral).performClick();
		FilterDocReferral filter = open(FilterDocReferral.class, awaitStarted(reports, FilterDocReferral.class));
		for (int date : new int[] { R.id.tvFromDate, R.id.tvToDate }) {
			filter.findViewById(date).performClick();
			((WheelView) filter.findViewById(R.id.year)).setCurrentItem(9);
			filter.findViewById(R.id.btnDone).performClick();
		}
		filter.findViewById(R.id.btnFilter).performClick();
		Intent lastYear = awaitStarted(filter, DocReferralReports.class);
		assertTrue(lastYear.getStringExtra("ToDate").endsWith("-" + (java.time.LocalDate.now().getYear() - 1)));
		// Seeded referrals are dated 2030, so a range in last year holds none and the report
		// closes on "No records available".
		assertClosingAlert("No records available", open(DocReferralReports.class, lastYear));
	}
}
