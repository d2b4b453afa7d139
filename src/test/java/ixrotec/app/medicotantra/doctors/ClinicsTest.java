/*
 * Tests the My clinic screen and AddClinic with Robolectric against seeded doctors 501, 502 and
 * 503. rows turns the list into strings, a section title as it is and an entry as title, address,
 * timings and days joined by bars, so a whole list is compared in one assert. AddClinic is opened
 * with the Clinics controller paused, and save resumes it once AddClinic finishes, which makes
 * Clinics load again. reloaded waits for the new adapter. The signed-in doctor comes from the
 * DocID preference, which clinics sets before opening Main.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.listitem.EntryItem;
import ixrotec.app.medicotantra.listitem.Item;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

/** Seed doctor 502 has Lotus Health Centre (13) monthly, personal, and City Care Clinic (11) daily, service; 503 has none. */
@RunWith(RobolectricTestRunner.class)
public class ClinicsTest {

	/**
	 * Title and address parts of a row, in the form rows joins them.
	 */
	private static final String LOTUS = "Lotus Health Centre|8 Linking Road,Mumbai,Maharashtra";
	private static final String CITY_CARE = "City Care Clinic|12 MG Road,Pune,Maharashtra";

	/**
	 * Holds the Clinics screen so tests can pause and resume it; set by clinics.
	 */
	private ActivityController<Clinics> controller;

	@Before
	public void setUp() {
		freshService();
	}

	/** My clinic from the home screen of the doctor signed in. */
	private Clinics clinics(int docId) {
		// The screen's actions read the doctor from this preference, as the refused check-in test
		// shows by changing it.
		CommonFunctions.setPreference(RuntimeEnvironment.getApplication(), "DocID", docId);
		Main main = open(Main.class, new Intent().putExtra("DocID", docId));
		main.findViewById(R.id.btnMyClinic).performClick();
		controller = Robolectric.buildActivity(Clinics.class, awaitStarted(main, Clinics.class)).setup();
		return controller.get();
	}

	private List<String> reloaded(ListAdapter before) {
		// Waits for an adapter other than the given one; null accepts the first one set.
		await(() -> controller.get().getListView().getAdapter() != before);
		return rows();
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < controller.get().getListView().getAdapter().getCount(); i++) {
			View v = row(i);
			// Section titles are plain TextViews; entries join four of their labels with bars.
			rows.add(v instanceof TextView ? ((TextView) v).getText().toString() : String.join("|", t(v, R.id.list_item_entry_title),
					t(v, R.id.list_item_entry_address), t(v, R.id.list_item_entry_timings), t(v, R.id.list_item_entry_days)));
		}
		return rows;
	}

	private View row(int position) {
		return controller.get().getListView().getAdapter().getView(position, null, controller.get().getListView());
	}

	private static String t(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Clicks the view that opens AddClinic and waits for its clinic list. */
	private AddClinic addClinic(View opener) {
		opener.performClick();
		// Pausing first, as leaving the screen would, lets the resume in save make Clinics reload.
		controller.pause();
		AddClinic add = open(AddClinic.class, awaitStarted(controller.get(), AddClinic.class));
		// An adapter on the name field shows AddClinic has its clinic master list.
		await(() -> ((AutoCompleteTextView) add.findViewById(R.id.actClinicName)).getAdapter() != null);
		return add;
	}

	/** Types text that one clinic matches and taps its suggestion, laid out first as on a screen. */
	private static void pick(AddClinic add, String typed) {
		AutoCompleteTextView name = (AutoCompleteTextView) add.findViewById(R.id.actClinicName);
		name.requestFocus();
		name.setText(typed);
		// Matching runs in the background, so this waits until exactly one clinic is suggested.
		await(() -> name.getAdapter().getCount() == 1);
		name.showDropDown();
		ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
		// Laying out the list gives position 0 a child view for the click to reach.
		list.getListView().measure(0, 0);
		list.getListView().layout(0, 0, 480, 800);
		list.performItemClick(0);
	}

	private static void time(AddClinic add, int id, int hour, int minute) {
		add.findViewById(id).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Hours are on a 24-hour clock: 17 and 30 show as 5:30 PM.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Weekly, with these days ticked (0 = Sunday). */
	private static void weekly(AddClinic add, int... days) {
		add.findViewById(R.id.btnWeekly).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int day : days) {
			// Days passed here are added to those the dialog opens with already ticked, as the
			// Sun,Mon,Wed,Fri result of the edit test shows.
			shadowOf(dialog).clickOnItem(day);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's result reach the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Saves and returns the rows Clinics shows once back. */
	private List<String> save(AddClinic add, String toast) {
		// Noted before saving so reloaded waits for the list that follows the save.
		ListAdapter before = controller.get().getListView().getAdapter();
		add.findViewById(R.id.btnAdd).performClick();
		await(add::isFinishing);
		// The toast text tells an add from an edit.
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		controller.resume();
		return reloaded(before);
	}

	@Test
	public void myClinicListsTheSchedulesUnderTheirSections() {
		clinics(502);
		// Monthly shows as Date: and the day, daily as Everyday, and times in 12-hour form.
		assertEquals(Arrays.asList("Personal Clinics", LOTUS + "|From: 9:00 AM - To: 12:00 PM|Date: 15",
				"Service Clinics", CITY_CARE + "|From: 5:00 PM - To: 8:00 PM|Everyday"), reloaded(null));
	}

	@Test
	public void aScheduleAddedFromTheMasterListIsShown() {
		AddClinic add = addClinic(clinics(503).findViewById(R.id.btnAdd));
		pick(add, "lotus");
		assertEquals("Lotus Health Centre", text(add, R.id.actClinicName));
		add.findViewById(R.id.btnService).performClick();
		weekly(add, 1, 3);
		add.findViewById(R.id.btnEvening).performClick();
		time(add, R.id.tvFromTime, 17, 30);
		time(add, R.id.tvToTime, 20, 0);
		// Service puts the clinic under Service Clinics; the Personal Clinics title stays even
		// with nothing under it, and days 1 and 3 read Mon,Wed.
		assertEquals(Arrays.asList("Personal Clinics", "Service Clinics", LOTUS + "|From: 5:30 PM - To: 8:00 PM|Mon,Wed"),
				save(add, "Clinic added successfully"));
	}

	@Test
	public void anEditedScheduleChangesItsRow() {
		Clinics screen = clinics(502);
		reloaded(null);
		// Position 3 is the City Care entry, after the two titles and the Lotus entry; tapping it
		// opens the popup.
		screen.getListView().performItemClick(null, 3, 3);
		AddClinic edit = addClinic(popup(R.id.btnEdit));
		assertEquals(edit.getString(R.string.edit_clinic), text(edit, R.id.tvHeader));
		assertEquals("City Care Clinic", text(edit, R.id.actClinicName));
		// When editing, neither the clinic nor its personal or service kind can be changed.
		assertFalse(edit.findViewById(R.id.actClinicName).isEnabled() || edit.findViewById(R.id.btnPersonal).isEnabled());
		assertEquals("5:00 PM", text(edit, R.id.tvFromTime));
		// Monthly opens a date wheel whose index 19 is the 20th, and Done confirms it.
		edit.findViewById(R.id.btnMonthly).performClick();
		((WheelView) edit.findViewById(R.id.dates)).setCurrentItem(19);
		edit.findViewById(R.id.btnDone).performClick();
		time(edit, R.id.tvToTime, 21, 0);
		assertEquals(Arrays.asList("Personal Clinics", LOTUS + "|From: 9:00 AM - To: 12:00 PM|Date: 15",
				"Service Clinics", CITY_CARE + "|From: 5:00 PM - To: 9:00 PM|Date: 20"), save(edit, "Clinic edited successfully"));
	}

	@Test
	public void aDeletedScheduleIsGoneAlsoAfterAReload() {
		Clinics screen = clinics(502);
		reloaded(null);
		// Position 1 is the Lotus entry.
		screen.getListView().performItemClick(null, 1, 1);
		popup(R.id.btnDelete).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		List<String> after = Arrays.asList("Personal Clinics", "Service Clinics", CITY_CARE + "|From: 5:00 PM - To: 8:00 PM|Everyday");
		// The list updates without a reload; the pause and resume after it show the service
		// agrees.
		await(() -> screen.getListView().getAdapter().getCount() == 3);
		assertEquals(after, rows());
		controller.pause().resume();
		assertEquals(after, reloaded(screen.getListView().getAdapter()));
	}

	@Test
	public void checkingInShowsTheNewState() {
		clinics(502);
		reloaded(null);
		row(1).findViewById(R.id.btnInOut).performClick();
		// The switch's popup offers the state it would switch to.
		assertEquals("Checked In", ((TextView) popup(R.id.btnSet)).getText().toString());
		popup(R.id.llPushNotification).performClick();
		// Tapping its row in the popup ticks the push-notification box.
		assertEquals(R.drawable.checkbox_selected, shadowOf(popup(R.id.btnPushNotification).getBackground()).getCreatedFromResId());
		ListAdapter before = controller.get().getListView().getAdapter();
		popup(R.id.btnSet).performClick();
		reloaded(before);
		// After the reload the switch shows checked in, and the next popup offers checking out
		// with the tick still set.
		assertEquals(R.drawable.switch_in, shadowOf(row(1).findViewById(R.id.btnInOut).getBackground()).getCreatedFromResId());
		row(1).findViewById(R.id.btnInOut).performClick();
		assertEquals("Checked Out", ((TextView) popup(R.id.btnSet)).getText().toString());
		assertEquals(R.drawable.checkbox_selected, shadowOf(popup(R.id.btnPushNotification).getBackground()).getCreatedFromResId());
	}

	/** The listitem row adapter shows the kept state, keeps the tick, and a switched row switches back. */
	@Test
	public void theRowAdapterSwitchesBack() {
		Clinics screen = clinics(502);
		reloaded(null);
		// A row built with its last flag true starts with the switch_in drawable.
		ArrayList<Item> entries = new ArrayList<>(Arrays.asList(new EntryItem(202, 11, "City Care Clinic", "", "", "", false, true)));
		View sw = new ixrotec.app.medicotantra.listitem.ClinicEntryAdapter(screen, entries, null).getView(0, null, screen.getListView()).findViewById(R.id.btnInOut);
		assertEquals(R.drawable.switch_in, shadowOf(sw.getBackground()).getCreatedFromResId());
		sw.performClick();
		popup(R.id.llPushNotification).performClick();
		popup(R.id.btnSet).performClick();
		// The row's own switch flips to off once the popup is set, without a list reload.
		await(() -> shadowOf(sw.getBackground()).getCreatedFromResId() == R.drawable.switch_off);
		sw.performClick();
		assertEquals("Checked In", ((TextView) popup(R.id.btnSet)).getText().toString());
		assertEquals(R.drawable.checkbox_selected, shadowOf(popup(R.id.btnPushNotification).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aWeeklyScheduleKeepsItsDaysWhenEdited() {
		Clinics screen = clinics(501);
		List<String> rows = reloaded(null);
		screen.getListView().performItemClick(null, 1, 1);
		// Saving an edit unchanged must give the same rows back, so the weekly days survive a
		// plain edit.
		assertEquals(rows, save(addClinic(popup(R.id.btnEdit)), "Clinic edited successfully"));
		screen.getListView().performItemClick(null, 1, 1);
		AddClinic edit = addClinic(popup(R.id.btnEdit));
		weekly(edit, 0);
		// Ticking Sunday adds to the seeded Mon, Wed and Fri.
		assertTrue(save(edit, "Clinic edited successfully").get(1).endsWith("|Sun,Mon,Wed,Fri"));
	}

	@Test
	public void checkInIsRefusedForAnotherDoctorsSchedule() {
		clinics(502);
		reloaded(null);
		// The preference is changed after the list loaded, so check-in is sent as 503 against a
		// schedule of 502 and refused.
		CommonFunctions.setPreference(controller.get(), "DocID", 503);
		row(1).findViewById(R.id.btnInOut).performClick();
		popup(R.id.btnSet).performClick();
		assertEquals("Schedule not found", awaitAlert());
	}

	@Test
	public void addAsksForAPickedClinicTimesAndWeeklyDays() {
		AddClinic add = addClinic(clinics(503).findViewById(R.id.btnAdd));
		assertEquals(add.getString(R.string.mandatory_fields), clickForAlert(add, R.id.btnAdd));
		type(add, R.id.actClinicName, "Lotus Health Centre");
		time(add, R.id.tvFromTime, 9, 0);
		time(add, R.id.tvToTime, 11, 0);
		// A typed name that was not picked from the suggestions is refused.
		assertEquals("Please select clinic from the list", clickForAlert(add, R.id.btnAdd));
		pick(add, "lotus");
		weekly(add);
		// Weekly with no day ticked is refused, and the screen stays open.
		assertEquals(add.getString(R.string.addclinic_weekly_prompt), clickForAlert(add, R.id.btnAdd));
		assertFalse(add.isFinishing());
	}

	@Test
	public void supportIsCalledFromAddClinic() {
		AddClinic add = addClinic(clinics(503).findViewById(R.id.btnAdd));
		add.findViewById(R.id.tvContactMedico).performClick();
		Intent call = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// AddClinic's contact link starts a call to the support number.
		assertEquals("tel:+91 000 5550100", call.getData().toString());
	}
}
