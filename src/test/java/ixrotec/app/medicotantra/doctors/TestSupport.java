package ixrotec.app.medicotantra.doctors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.MedicoConfig;

import servicestub.MedicoService;

/**
 * Test helpers: the service stand-in in-process (the app is pointed at it before any app class
 * reads the setting), waiting for background calls, and reading alerts and started screens.
 */
public final class TestSupport {

	private static MedicoService service;

	/** A stand-in with a store fresh from the seed, at the address the app reads. */
	public static MedicoService freshService() {
		if (service == null) {
			service = MedicoService.start(0);
			System.setProperty("medico.service.url", service.url());
		} else {
			service.stop();
			service = MedicoService.start(URI.create(service.url()).getPort());
		}
		return service;
	}

	/** Posts one operation to the stand-in as the app does, and returns the reply. */
	public static String post(String op, String children) throws IOException {
		String ns = MedicoConfig.NAMESPACE;
		return CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, ns + "/" + op, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Header><ServiceAuthHeader xmlns=\"" + ns + "\"><key>" + MedicoConfig.KEY + "</key><password>" + MedicoConfig.PASSWORD
				+ "</password></ServiceAuthHeader></soap:Header><soap:Body><" + op + " xmlns=\"" + ns + "\">" + children + "</" + op + "></soap:Body></soap:Envelope>");
	}

	/** Registers a mobile number (+91) as GetDocID does: the first of a fresh store is DocID 1001. */
	public static String register(String mobile) throws IOException {
		return post("GetDocID", "<CountryCode>91</CountryCode><mobile>" + mobile + "</mobile><isFromVerify>false</isFromVerify>");
	}

	/** Runs the main looper until the condition holds, while background calls go on. */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** The alert shown last that is not a progress dialog, or null. */
	public static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing() ? null : dialog;
	}

	/** Waits for an alert and returns its message. */
	public static String awaitAlert() {
		await(() -> alert() != null);
		return shadowOf(alert()).getMessage().toString();
	}

	/** Clicks the view and waits for the alert it brings, returning its message. */
	public static String clickForAlert(Activity activity, int id) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		activity.findViewById(id).performClick();
		await(() -> alert() != null && alert() != before);
		return shadowOf(alert()).getMessage().toString();
	}

	/** Waits for the activity to start another screen and returns that Intent. */
	public static Intent awaitStarted(Activity activity, Class<? extends Activity> target) {
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(target.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Opens the screen an Intent names. */
	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static boolean shown(View view) {
		return view != null && view.isShown();
	}
}
