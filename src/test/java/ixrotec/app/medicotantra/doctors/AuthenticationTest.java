/*
 * Tests the sign-in path with Robolectric. Authentication takes a country from a wheel and a
 * mobile number, Register or Verify opens Verification, and the right code opens Profile as a
 * first visit. The service store is read to get the code and doctor ID the service made. The
 * contact, terms and quit actions are checked on the screens that offer them.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.controls.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import servicestub.MedicoService;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {

	private MedicoService service;
	private Authentication screen;

	@Before
	public void setUp() {
		service = freshService();
		// Each test starts on a new Authentication screen.
		screen = Robolectric.setupActivity(Authentication.class);
	}

	/** Picks the country at this wheel index, as a drag onto it would. */
	private void pickCountry(int index) {
		screen.findViewById(R.id.tvCountryCode).performClick();
		((WheelView) screen.findViewById(R.id.country)).setCurrentItem(index);
	}

	private Verification register(String mobile, int button) {
		// Wheel index 0 is the country that Verification shows as +93.
		pickCountry(0);
		type(screen, R.id.etMobile, mobile);
		screen.findViewById(button).performClick();
		return open(Verification.class, awaitStarted(screen, Verification.class));
	}

	@Test
	public void registerOpensVerificationWithTheNumber() {
		Verification verification = register("9000000001", R.id.btnRegister);
		assertEquals("+93 9000000001", text(verification, R.id.tvVerification));
		// Registering stores a non-empty code for the number.
		assertFalse(service.store.doctorByMobile("9000000001").code.isEmpty());
	}

	@Test
	public void registerWithoutCountryOrNumberAsksForBoth() {
		type(screen, R.id.etMobile, "9000000001");
		assertEquals(screen.getString(R.string.mandatory_fields), clickForAlert(screen, R.id.btnRegister));
		type(screen, R.id.etMobile, "");
		pickCountry(3);
		assertEquals(screen.getString(R.string.mandatory_fields), clickForAlert(screen, R.id.btnRegister));
		// Neither refused attempt registers the number.
		assertNull(service.store.doctorByMobile("9000000001"));
	}

	@Test
	public void verifyTakesOnlyARegisteredNumber() {
		pickCountry(0);
		type(screen, R.id.etMobile, "9000000002");
		assertEquals("Mobile number is not registered", clickForAlert(screen, R.id.btnVerify));
		register("9000000002", R.id.btnRegister);
		// After registering, Verify opens Verification for the same number.
		assertNotNull(register("9000000002", R.id.btnVerify));
	}

	@Test
	public void theRightCodeOpensTheFirstProfile() {
		Verification verification = register("9000000003", R.id.btnRegister);
		assertEquals(verification.getString(R.string.mandatory_fields), clickForAlert(verification, R.id.btnVerifyMe));
		type(verification, R.id.etVeriCode, "wrong");
		assertEquals("Invalid verification code", clickForAlert(verification, R.id.btnVerifyMe));
		// The code is read from the store, as the service made it.
		type(verification, R.id.etVeriCode, service.store.doctorByMobile("9000000003").code);
		verification.findViewById(R.id.btnVerifyMe).performClick();
		Intent profile = awaitStarted(verification, Profile.class);
		int docId = service.store.doctorByMobile("9000000003").id;
		assertEquals(docId, profile.getIntExtra("DocID", 0));
		assertTrue(profile.getBooleanExtra("IsFirstTime", false));
		// The doctor ID is also saved as a preference.
		assertEquals(docId, CommonFunctions.getPreference(verification, "DocID", 0));
	}

	@Test
	public void termsOpenWithTheirText() {
		screen.findViewById(R.id.tvTNC).performClick();
		TNC terms = open(TNC.class, awaitStarted(screen, TNC.class));
		WebView webview = (WebView) terms.findViewById(R.id.webview);
		// The terms text reaches the WebView through loadDataWithBaseURL.
		assertEquals(terms.getString(R.string.tnc_txt), shadowOf(webview).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void supportCanBeCalledOrMailed() {
		Verification verification = register("9000000004", R.id.btnRegister);
		for (android.app.Activity activity : new android.app.Activity[] { screen, verification }) {
			activity.findViewById(R.id.tvContactUs).performClick();
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertTrue(call.getData().toString().startsWith("tel:"));
			activity.findViewById(R.id.tvEmail).performClick();
			// The mail action starts an intent that wraps the send intent in EXTRA_INTENT, as a
			// chooser does.
			Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));
		}
	}

	@Test
	public void quitClosesEveryScreen() {
		Verification verification = register("9000000005", R.id.btnRegister);
		// Back on Authentication asks to quit, and confirming finishes Verification as well,
		// though it was opened later.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> screen.isFinishing() && verification.isFinishing());
	}
}
