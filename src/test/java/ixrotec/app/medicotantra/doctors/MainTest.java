/*
 * Robolectric tests of the Main dashboard opened for DocID 504. They check that its profile button
 * leads to a Profile showing that doctor's saved data, that each other button starts its own
 * screen carrying the same DocID, and that back asks before closing everything. setUp calls
 * freshService and then builds a new Main for each test, so no test reuses another's activity.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Built again before every test with DocID 504, which every started intent below must carry
	 * on.
	 */
	private Main main;

	@Before
	public void setUp() {
		freshService();
		main = open(Main.class, new Intent().putExtra("DocID", 504));
	}

	@Test
	public void myProfileOpensTheSavedDoctor() {
		main.findViewById(R.id.btnMyProfile).performClick();
		// The Profile intent is taken from the one Main started, so it is the intent Main built
		// rather than one made here.
		Profile profile = open(Profile.class, awaitStarted(main, Profile.class));
		// The mobile field filling up is the sign that the profile data has arrived, so the other
		// fields are read only after it.
		await(() -> !text(profile, R.id.etMobile).isEmpty());
		assertEquals("Sunita", text(profile, R.id.etFName));
		// The specialities appear as one comma-joined string with no space after the comma.
		assertEquals("Pediatrician,Gynecologist", text(profile, R.id.tvSpec));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btnBack).getVisibility());
	}

	@Test
	public void eachButtonStartsItsScreenWithTheDocID() {
		// Each pair holds a button id and the activity class that button must start; the array is
		// Object[][], so the loop casts each entry back.
		Object[][] buttons = { { R.id.btnMyClinic, Clinics.class }, { R.id.btnPatients, Patients.class },
				{ R.id.btnAppointment, Appointments.class }, { R.id.btnAddAppointment, AddAppointment.class },
				{ R.id.btnToken, AppointmentsToken.class }, { R.id.btnCommunication, Communication.class },
				{ R.id.btnMedicalReports, Reports.class }, { R.id.btnRefer, Refer.class },
				{ R.id.btnReferFriends, ReferDoc2.class }, { R.id.btnSettings, Settings.class } };
		for (Object[] b : buttons) {
			main.findViewById((Integer) b[0]).performClick();
			// getNextStartedActivity takes intents off a queue, so each click's intent is read
			// before the next click; a button that starts nothing gives null here and the
			// getComponent call fails.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(((Class<?>) b[1]).getName(), started.getComponent().getClassName());
			assertEquals(504, started.getIntExtra("DocID", 0));
		}
		// The Patients button is clicked once more only to check the extra that tells the list
		// which button opened it.
		main.findViewById(R.id.btnPatients).performClick();
		assertEquals("Patients", shadowOf(main).getNextStartedActivity().getStringExtra("FromWhichButton"));
	}

	@Test
	public void backAsksAndOkClosesEveryScreen() {
		// Authentication and Profile are opened next to Main so the test can show that confirming
		// the quit also finishes activities other than Main.
		Activity start = Robolectric.setupActivity(Authentication.class);
		Activity profile = open(Profile.class, new Intent().putExtra("DocID", 504));
		// onKeyDown is called directly; at first it must only raise the prompt and leave Main
		// running.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.quitprompt), shadowOf(alert()).getMessage().toString());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The three activities may not finish in the same call, so the test polls until all of
		// them report isFinishing.
		await(() -> main.isFinishing() && start.isFinishing() && profile.isFinishing());
	}
}
