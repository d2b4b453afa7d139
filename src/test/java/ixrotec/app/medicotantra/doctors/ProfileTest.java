/*
 * Tests the Profile screen under Robolectric against a new MedicoService, reading results back
 * through service.store. A load fills the form and ticks the saved specialization and
 * qualification rows. A first-time save writes the picked ids and opens Main. Validation names the
 * first bad field. A failed load keeps the pickers shut. Back on a first profile asks before
 * closing every screen. The load and pick helpers drive the screen as a user would, and each waits
 * for its own sign that the screen has settled.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import ixrotec.app.medicotantra.objects.SpecializationResponse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servicestub.MedicoService;
import servicestub.Store;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Seeded doctor Sunita M Joshi: specializations 4|6, qualifications 1|4. */
	private static final int SUNITA = 504;

	private MedicoService service;

	@Before
	public void setUp() {
		// The service is replaced before every test, so each test's store assertions read the
		// service that test just got.
		service = freshService();
	}

	/** Registers a mobile number as GetDocID does and returns the new DocID. */
	private int newDoctor(String mobile) throws Exception {
		register(mobile);
		// The DocID is looked up in the store by mobile number, not parsed from the registration
		// reply.
		return service.store.doctorByMobile(mobile).id;
	}

	/** Opens Profile and waits until its three loads are done. */
	static Profile load(int docId, boolean firstTime) {
		Intent intent = new Intent().putExtra("DocID", docId);
		if (firstTime) {
			// The extra is added only for a first-time profile, which the first-save test shows
			// hides the back button.
			intent.putExtra("IsFirstTime", true);
		}
		Profile profile = open(Profile.class, intent);
		// A non-empty mobile field is the sign that loading is done.
		await(() -> !text(profile, R.id.etMobile).isEmpty());
		return profile;
	}

	/** Opens a picker, ticks these rows in this order and presses Done. */
	private static ListView pick(Profile profile, int label, int... rows) {
		profile.findViewById(label).performClick();
		AlertDialog dialog = alert();
		ListView list = dialog.getListView();
		// The list's rows exist only after the dialog has filled it; before that getChildAt
		// returns null.
		await(() -> list.getChildCount() > 0);
		for (int row : rows) {
			// Clicking a row toggles it, so a row given twice ends up unticked.
			list.performItemClick(list.getChildAt(row), row, row);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The test waits for the dialog to close so that the label shows the committed picks
		// before the caller reads it.
		await(() -> !dialog.isShowing());
		return list;
	}

	@Test
	public void loadFillsTheFieldsAndTicksTheSavedLists() {
		Profile profile = load(SUNITA, false);
		assertEquals("Sunita", text(profile, R.id.etFName));
		assertEquals("Joshi", text(profile, R.id.etLName));
		assertEquals("9811100004", text(profile, R.id.etMobile));
		assertFalse(profile.findViewById(R.id.etMobile).isEnabled());
		assertEquals("Pediatrician,Gynecologist", text(profile, R.id.tvSpec));
		assertEquals("MBBS,DNB", text(profile, R.id.tvQailification));
		// Passing no rows just opens the picker and presses Done, so the checked positions are the
		// ones restored from the saved ids 4|6.
		ListView specs = pick(profile, R.id.tvSpec);
		assertEquals("{3=true, 5=true}", specs.getCheckedItemPositions().toString());
	}

	@Test
	public void firstSaveStoresThePicksAndOpensMain() throws Exception {
		int docId = newDoctor("9000000011");
		Profile profile = load(docId, true);
		assertEquals(View.INVISIBLE, profile.findViewById(R.id.btnBack).getVisibility());
		assertEquals("9000000011", text(profile, R.id.etMobile));
		type(profile, R.id.etFName, "Asha");
		type(profile, R.id.etLName, "Kale");
		type(profile, R.id.etEmail, "asha@clinic.in");
		type(profile, R.id.etCity, "Pune");
		type(profile, R.id.etState, "Maharashtra");
		// Rows 2, 0 and 1 are ticked, then row 2 is unticked by the next pick, leaving rows 0 and
		// 1. Rows map to ids row+1, so the store gets "1|2"; qualification row 1 gives "2".
		pick(profile, R.id.tvSpec, 2, 0, 1);
		pick(profile, R.id.tvSpec, 2);
		pick(profile, R.id.tvQailification, 1);
		assertEquals("General Physician,Cardiologist", text(profile, R.id.tvSpec));
		profile.findViewById(R.id.btnSave).performClick();
		assertEquals(docId, awaitStarted(profile, Main.class).getIntExtra("DocID", 0));
		assertEquals(profile.getString(R.string.saveprofilemsg), ShadowToast.getTextOfLatestToast());
		// Only the first-time save finishes Profile as it opens Main.
		assertTrue(profile.isFinishing());
		Store.Doctor saved = service.store.doctor(docId);
		assertEquals("1|2", saved.specIds);
		assertEquals("2", saved.qualIds);

		// Reopening without the first-time flag reloads from the store, so every saved field must
		// round-trip.
		Profile again = load(docId, false);
		assertEquals("Asha", text(again, R.id.etFName));
		assertEquals("asha@clinic.in", text(again, R.id.etEmail));
		assertEquals("Pune", text(again, R.id.etCity));
		assertEquals("General Physician,Cardiologist", text(again, R.id.tvSpec));
		assertEquals("MD", text(again, R.id.tvQailification));
	}

	@Test
	public void saveNamesTheFirstEmptyOrBadField() {
		Profile profile = load(SUNITA, false);
		// Each case holds a field, a bad value and the alert expected. A single space counts as an
		// empty first name, and "sunita@mail" is rejected as an email.
		Object[][] cases = { { R.id.etFName, " ", "Please enter first name" }, { R.id.etLName, "", "Please enter last name" },
				{ R.id.etEmail, "sunita@mail", "Invalid email address" }, { R.id.etMobile, "", "Please enter mobile number" },
				{ R.id.etCity, "", "Please enter city" }, { R.id.etState, "", "Please enter state" } };
		for (Object[] c : cases) {
			int id = (Integer) c[0];
			String kept = text(profile, id);
			type(profile, id, (String) c[1]);
			assertEquals(c[2], clickForAlert(profile, R.id.btnSave));
			// Restoring the field leaves exactly one bad field per case, so each alert names that
			// field alone.
			type(profile, id, kept);
		}
		assertFalse(profile.isFinishing());
		// The unchanged first name in the store shows that no failed save reached the service.
		assertEquals("Sunita", service.store.doctor(SUNITA).fName);
	}

	@Test
	public void thePickersStayShutAfterAFailedLoad() {
		// DocID 999 is not in the store, so the load fails with the service's fault text.
		Profile profile = open(Profile.class, new Intent().putExtra("DocID", 999));
		awaitAlert();
		// as after a good specialization load and a failed qualification load
		profile.Specres = new ArrayList<SpecializationResponse>(List.of(new SpecializationResponse()));
		profile.findViewById(R.id.tvSpec).performClick();
		assertEquals("Doctor not found", shadowOf(alert()).getMessage().toString());
	}

	@Test
	public void backOnTheFirstProfileAsksAndClosesEveryScreen() throws Exception {
		// Authentication is set up first so the test can check that confirming the quit prompt
		// finishes it too.
		Authentication start = Robolectric.setupActivity(Authentication.class);
		Profile profile = load(newDoctor("9000000012"), true);
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key alone only asks; the screen must not finish until OK is pressed.
		assertFalse(profile.isFinishing());
		assertEquals(profile.getString(R.string.quitprompt), shadowOf(alert()).getMessage().toString());
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> profile.isFinishing() && start.isFinishing());
	}
}
