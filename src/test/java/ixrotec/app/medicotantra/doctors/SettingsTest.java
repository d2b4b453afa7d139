/*
 * Drives Settings, opened from Main, for the doctor setUp registers. It covers switches that save
 * and reload, and holiday or no-appointment periods added through AddHolidayNoAppointment and
 * deleted after an "Are you sure?" confirmation. It also covers the popup that messages patients
 * about a period, the support call and mail intents, and the fault for an unknown doctor. settle()
 * waits out the progress dialogs that loads and saves show. addPeriod() hands
 * AddHolidayNoAppointment's result back to Settings by hand, since the two are separate
 * Robolectric activities.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ixrotec.app.medicotantra.controls.wheel.WheelView;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servicestub.MedicoService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Every test opens Settings for this id, which setUp's registration is expected to produce.
	 */
	private static final int DOC = 1001;
	private MedicoService service;
	/**
	 * English month names keep the text matching the screen's dates whatever the default locale.
	 */
	private static final String TODAY = LocalDate.now().format(DateTimeFormatter.ofPattern("d-MMM-yyyy", Locale.ENGLISH));

	/** A fresh store whose first registered doctor is DOC, registered through GetDocID. */
	@Before
	public void setUp() throws IOException {
		service = freshService();
		register("9000000300");
	}

	/** Waits until no progress dialog shows. */
	private static void settle() {
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a showing progress dialog blocks; any other latest dialog, or none, counts as
			// settled.
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	private static Settings openSettings(int docId) {
		Main main = open(Main.class, new Intent().putExtra("DocID", docId));
		main.findViewById(R.id.btnSettings).performClick();
		Settings settings = open(Settings.class, awaitStarted(main, Settings.class));
		settle();
		return settings;
	}

	private static String switches(Settings settings) {
		String s = "";
		// Panic, communication and autopilot, in that order, so "true false true" means panic and
		// autopilot on.
		for (int id : new int[] { R.id.tbPanic, R.id.tbCommunication, R.id.tbAutopilot })
			s += ((CompoundButton) settings.findViewById(id)).isChecked() + " ";
		return s.trim();
	}

	/** The period rows as shown: "From .. To .. / Note : ..", one a line. */
	private static String rows(Settings settings) {
		String s = "";
		ViewGroup rl = (ViewGroup) settings.findViewById(R.id.rlHolidayNoAppointments);
		for (int i = 0; i < rl.getChildCount(); i++)
			if (rl.getChildAt(i) instanceof LinearLayout) {
				ViewGroup row = (ViewGroup) rl.getChildAt(i);
				// In each row, child 1 holds the dates and child 2 the note.
				s += ((TextView) row.getChildAt(1)).getText() + " / " + ((TextView) row.getChildAt(2)).getText() + "\n";
			}
		return s;
	}

	/** Opens AddHolidayNoAppointment from Settings' Add button. */
	private static Intent startAdd(Settings settings) {
		settings.findViewById(R.id.btnAdd).performClick();
		return awaitStarted(settings, AddHolidayNoAppointment.class);
	}

	/** Adds a period of today with this note and hands the result back to Settings. */
	private static void addPeriod(Settings settings, String note) {
		Intent request = startAdd(settings);
		AddHolidayNoAppointment add = open(AddHolidayNoAppointment.class, request);
		type(add, R.id.etNote, note);
		add.findViewById(R.id.btnSave).performClick();
		await(add::isFinishing);
		// The add screen's result code and data are passed to Settings, then settle waits for the
		// list to reload.
		shadowOf(settings).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		settle();
	}

	/** Clicks OK on the "Are you sure?" dialog shown. */
	private static AlertDialog confirm() {
		AlertDialog confirm = alert();
		// The message is checked before OK, so a different dialog fails here and is never
		// confirmed.
		assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return confirm;
	}

	@Test
	public void savedSwitchesLoadBack() {
		Settings settings = openSettings(DOC);
		assertEquals("false false false", switches(settings));
		settings.findViewById(R.id.tbPanic).performClick();
		settings.findViewById(R.id.tbAutopilot).performClick();
		settings.findViewById(R.id.btnSave).performClick();
		settle();
		assertEquals(settings.getString(R.string.savesettingsmsg), ShadowToast.getTextOfLatestToast());
		// A newly opened Settings shows the saved state, so the switches went to the service.
		assertEquals("true false true", switches(openSettings(DOC)));
	}

	@Test
	public void addedPeriodShowsInTheList() {
		Settings settings = openSettings(DOC);
		addPeriod(settings, "Conference & travel");
		assertEquals("From " + TODAY + " To " + TODAY + " / Note : Conference & travel\n", rows(settings));
		// A second Settings shows the same rows, so the period was stored, not just drawn.
		assertEquals(rows(settings), rows(openSettings(DOC)));
	}

	@Test
	public void addRefusesEmptyOrReversedDates() {
		Settings settings = openSettings(DOC);
		AddHolidayNoAppointment add = open(AddHolidayNoAppointment.class, startAdd(settings));
		// Clearing the from date makes Save refuse with the mandatory-fields alert.
		type(add, R.id.tvFromDate, "");
		assertEquals(add.getString(R.string.mandatory_fields), clickForAlert(add, R.id.btnSave));
		add.findViewById(R.id.tvFromDate).performClick();
		((WheelView) add.findViewById(R.id.year)).setCurrentItem(1);
		add.findViewById(R.id.btnDone).performClick();
		// Year item 1 moves the from date to next year with the same day and month, so it now
		// falls after the to date, still today.
		assertEquals(TODAY.replaceAll("\\d+$", "") + (LocalDate.now().getYear() + 1), text(add, R.id.tvFromDate));
		assertEquals("To date must not be before from date", clickForAlert(add, R.id.btnSave));
		assertFalse(add.isFinishing());
		// Neither refusal stored a period, so a newly opened Settings lists none.
		assertEquals("", rows(openSettings(DOC)));
	}

	@Test
	public void deletedPeriodLeavesTheList() {
		Settings settings = openSettings(DOC);
		addPeriod(settings, "Leave");
		addPeriod(settings, "Seminar");
		ViewGroup rl = (ViewGroup) settings.findViewById(R.id.rlHolidayNoAppointments);
		rl.getChildAt(1).performClick();
		confirm();
		settle();
		// Only the second note, "Seminar", remains after the delete.
		assertEquals("From " + TODAY + " To " + TODAY + " / Note : Seminar\n", rows(settings));
	}

	@Test
	public void aDeleteOnADroppedConnectionSaysWhyAndKeepsTheRow() {
		Settings settings = openSettings(DOC);
		addPeriod(settings, "Leave");
		String shown = rows(settings);
		// The service is stopped after the row is shown, so the confirmed delete fails on the
		// connection.
		service.stop();
		((ViewGroup) settings.findViewById(R.id.rlHolidayNoAppointments)).getChildAt(1).performClick();
		AlertDialog confirm = confirm();
		// The test waits for a new alert, distinct from the confirmation, which carries the
		// failure.
		await(() -> alert() != null && alert() != confirm);
		assertEquals(settings.getString(R.string.serverProblem), shadowOf(alert()).getMessage().toString());
		// The failed delete leaves the shown rows unchanged.
		assertEquals(shown, rows(settings));
	}

	@Test
	public void patientsAreToldAboutAPeriod() {
		Settings settings = openSettings(DOC);
		addPeriod(settings, "Away");
		View row = ((ViewGroup) settings.findViewById(R.id.rlHolidayNoAppointments)).getChildAt(0);
		// Both sends reach the 2 patients the store has for this doctor; only the second adds SMS.
		assertEquals("Message sent to 2 patients", broadcast(row, false));
		assertEquals("Message and SMS sent to 2 patients", broadcast(row, true));
		row.performClick();
		View box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnSendSMS);
		// The reopened popup still shows the SMS box ticked, so the tick outlives the send.
		assertEquals(R.drawable.checkbox_selected, shadowOf(box.getBackground()).getCreatedFromResId());
	}

	/** Taps the row, ticks SMS when asked (the tick carries over from the last popup), sends and confirms. */
	private static String broadcast(View row, boolean sms) {
		row.performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		if (sms) {
			// Clicking the SMS row toggles its tick. It is clicked only when asked, since a tick
			// from the last popup stays.
			popup.findViewById(R.id.llSendSMS).performClick();
		}
		popup.findViewById(R.id.btnSend).performClick();
		AlertDialog confirm = confirm();
		await(() -> alert() != null && alert() != confirm);
		return shadowOf(alert()).getMessage().toString();
	}

	@Test
	public void supportCanBeCalledOrMailed() {
		Settings settings = openSettings(DOC);
		settings.findViewById(R.id.tvContactUs).performClick();
		Intent call = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+10 000 0000000", call.getData().toString());
		settings.findViewById(R.id.tvEmail).performClick();
		// Mail opens through a chooser, so the ACTION_SEND intent is read from its EXTRA_INTENT.
		Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void anUnknownDoctorGetsTheServiceFault() {
		openSettings(999);
		// The unknown id's fault text is shown as Settings loads.
		assertEquals("Doctor not found", shadowOf(alert()).getMessage().toString());
	}
}
