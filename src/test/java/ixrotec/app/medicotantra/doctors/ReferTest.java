/*
 * Tests the Refer menu's routing and the two contact-invite screens. The Refer menu goes through
 * Patients in a FromWhichButton mode to ReferDoctor or ReferLab, carrying PatientID and DocID.
 * setUp registers a mobile through GetDocID and requires DocID 1001. It stores that id as a
 * preference, registers the ContactsStub provider under the contacts authority, and opens Main.
 * Contacts are inserted through the content resolver. sms() captures standard output to see which
 * SMS lines a refer produced.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.widget.ListView;

import ixrotec.app.medicotantra.config.CommonFunctions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import contactsstub.ContactsStub;

@RunWith(RobolectricTestRunner.class)
public class ReferTest {

	private Main main;

	@Before
	public void setUp() throws IOException {
		freshService();
		String reply = post("GetDocID", "<CountryCode>91</CountryCode><mobile>9000000001</mobile>");
		// The reply is the assertion message, so a failed registration shows what came back.
		assertTrue(reply, reply.contains("<DocID>1001</DocID>"));
		CommonFunctions.setPreference(RuntimeEnvironment.getApplication(), "DocID", 1001);
		// Registering the provider under ContactsContract.AUTHORITY lets both the resolver inserts
		// and the screens' contact queries reach it.
		Robolectric.buildContentProvider(ContactsStub.class).create(ContactsContract.AUTHORITY);
		main = open(Main.class, new Intent().putExtra("DocID", 1001));
	}

	private static void addContact(String name, String number) {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Contacts.DISPLAY_NAME, name);
		// The new contact's id is read from the returned URI so the phone row can point at it.
		long id = ContentUris.parseId(cr.insert(Contacts.CONTENT_URI, values));
		// A null number leaves a contact with no phone row, which both screens omit.
		if (number != null) {
			values = new ContentValues();
			values.put(Phone.CONTACT_ID, id);
			values.put(Phone.NUMBER, number);
			cr.insert(Phone.CONTENT_URI, values);
		}
	}

	/** The rows the list shows once loaded, each "name phone", their views kept in views. */
	private static List<String> rows(ListView list, List<View> views) {
		await(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView builds a new row per call. These rows are kept so the caller can
			// tick their checkboxes.
			View row = list.getAdapter().getView(i, null, list);
			views.add(row);
			rows.add(((android.widget.TextView) row.findViewById(R.id.tvContactName)).getText() + " "
					+ ((android.widget.TextView) row.findViewById(R.id.tvPhone)).getText());
		}
		return rows;
	}

	/** Runs the step and returns the SMS lines the stand-in printed meanwhile. */
	private static String sms(Runnable step) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so every line printed during the step reaches the buffer.
		System.setOut(new PrintStream(printed, true));
		try {
			step.run();
		} finally {
			// Output is restored in finally, so a failed assertion inside the step cannot leave
			// System.out redirected.
			System.setOut(out);
		}
		// The multiline regex deletes every line not starting with SMS, with its line break. For
		// example "log\nSMS to 1: x\n" becomes "SMS to 1: x\n".
		return printed.toString().replaceAll("(?m)^(?!SMS).*\\R?", "");
	}

	@Test
	public void referMenuOpensPatientsInReferModeAndThePickedPatientsReferral() {
		main.findViewById(R.id.btnRefer).performClick();
		Refer refer = open(Refer.class, awaitStarted(main, Refer.class));
		Object[][] cases = { { R.id.btnReferDoctor, "ReferDoc", ReferDoctor.class }, { R.id.btnReferLab, "ReferLab", ReferLab.class } };
		for (Object[] c : cases) {
			refer.findViewById((Integer) c[0]).performClick();
			Intent mode = awaitStarted(refer, Patients.class);
			assertEquals(c[1], mode.getStringExtra("FromWhichButton"));
			// The Patients screen is opened from the intent Refer started, so it runs in the mode
			// just checked.
			ListView list = open(Patients.class, mode).getListView();
			await(() -> list.getAdapter() != null);
			list.getAdapter().getView(0, null, list).findViewById(R.id.rlPatient).performClick();
			@SuppressWarnings("unchecked")
			Intent picked = awaitStarted((Activity) list.getContext(), (Class<? extends Activity>) c[2]);
			assertEquals(303, picked.getIntExtra("PatientID", 0));
			assertEquals(1001, picked.getIntExtra("DocID", 0));
			@SuppressWarnings("unchecked")
			Activity screen = open((Class<Activity>) c[2], picked);
			// Any run of spaces may separate the first and last name.
			assertTrue(text(screen, R.id.tvPatientName).matches("Arjun +Shah"));
		}
	}

	@Test
	public void referFriendsListsContactsWithNumbersAndInvitesTheTicked() {
		addContact("Rao & Sons", "+91 98111-22233");
		addContact("No Phone", null);
		addContact("Short", "12-3");
		addContact("Kiran", "9822 000 111");
		main.findViewById(R.id.btnReferFriends).performClick();
		ReferDoc2 screen = open(ReferDoc2.class, awaitStarted(main, ReferDoc2.class));
		List<View> views = new ArrayList<View>();
		// Separators are removed but the plus is kept. The contact without a phone and the short
		// "12-3" are left out.
		assertEquals("[Rao & Sons +919811122233, Kiran 9822000111]", rows(screen.getListView(), views).toString());
		// With nothing ticked, the alert shows and no SMS line is printed.
		assertEquals("", sms(() -> assertEquals("No Receipents selected.", clickForAlert(screen, R.id.btnRefer))));
		views.get(0).findViewById(R.id.cbSelected).performClick();
		assertTrue(sms(() -> assertEquals("Referred successfully", clickForAlert(screen, R.id.btnRefer)))
				.matches("SMS to \\+919811122233: Rao & Sons, .*\\R"));
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> screen.isFinishing());
	}

	@Test
	public void olderReferDocLooksTheNumberUpOnTickAndRefersTheSameWay() {
		ReferDoc empty = Robolectric.setupActivity(ReferDoc.class);
		// With no contacts added yet, the list is empty, so Refer reports no recipients.
		await(() -> ((ListView) empty.findViewById(R.id.lvContacts)).getAdapter() != null);
		assertEquals("No Receipents selected.", clickForAlert(empty, R.id.btnRefer));
		addContact("Kiran", "9822-000-111");
		addContact("No Phone", null);
		addContact("Rao & <Sons>", "98111 22233");
		ActivityController<ReferDoc> turned = Robolectric.buildActivity(ReferDoc.class).setup();
		await(() -> ((ListView) turned.get().findViewById(R.id.lvContacts)).getAdapter() != null);
		// setup, a finished load and recreate together exercise the recreated screen showing the
		// loaded contacts.
		ReferDoc screen = turned.recreate().get(); // the loader hands its cursor to the new screen
		List<View> views = new ArrayList<View>();
		// Rows show an empty phone, because ReferDoc looks the number up only when a row is
		// ticked. The phoneless contact is absent.
		assertEquals("[Kiran , Rao & <Sons> ]", rows((ListView) screen.findViewById(R.id.lvContacts), views).toString());
		views.get(0).findViewById(R.id.cbSelected).performClick();
		views.get(1).findViewById(R.id.cbSelected).performClick();
		assertTrue(sms(() -> assertEquals("Referred successfully", clickForAlert(screen, R.id.btnRefer)))
				.matches("SMS to 9822000111: Kiran, .*\\RSMS to 9811122233: Rao & <Sons>, .*\\R"));
	}
}
