/*
 * Groups checks that cut across screens. A SOAP fault's text reaches the user.
 * CommonFunctions.errMessage is set by a failed call and cleared by a good one. The XML parsers
 * keep records whose number field is not numeric. A pushed message is broadcast only to this app's
 * package. WheelView ignores out-of-range and unchanged indexes. The bundled country table holds
 * India at a fixed sorted row. Each check builds its input directly, rather than through a screen,
 * where it can.
 */
package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ixrotec.app.medicotantra.config.CommonFunctions;
import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.controls.wheel.ArrayWheelAdapter;
import ixrotec.app.medicotantra.controls.wheel.WheelView;
import ixrotec.app.medicotantra.database.DB;
import ixrotec.app.medicotantra.xml.AppointmentsInfoRequestParser;
import ixrotec.app.medicotantra.xml.AuthenticationRequestParser;
import ixrotec.app.medicotantra.xml.ClinicServiceInfoRequestParser;
import ixrotec.app.medicotantra.xml.DocInfoRequestParser;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		freshService();
	}

	@Test
	public void aSoapFaultReachesTheScreenAsItsFaultstring() {
		open(Profile.class, new Intent().putExtra("DocID", 999));
		// DocID 999 is unknown to the service, and the screen's alert shows the fault text
		// exactly.
		assertEquals("Doctor not found", awaitAlert());
	}

	@Test
	public void aFailedCallLeavesItsReasonAndAGoodOneClearsIt() throws Exception {
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			// Binding port 0 gets a free port, and closing the socket leaves a port nothing
			// listens on, so the first call fails to connect.
			closed = socket.getLocalPort();
		}
		// The envelope is built by hand with MedicoConfig's auth header and reused, so the two
		// calls differ only in URL.
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Header><ServiceAuthHeader xmlns=\""
				+ MedicoConfig.NAMESPACE + "\"><key>" + MedicoConfig.KEY + "</key><password>" + MedicoConfig.PASSWORD
				+ "</password></ServiceAuthHeader></soap:Header><soap:Body><GetSpecializations xmlns=\"" + MedicoConfig.NAMESPACE
				+ "\"/></soap:Body></soap:Envelope>";
		String action = MedicoConfig.NAMESPACE + "/GetSpecializations";
		assertEquals("", CommonFunctions.CallWebService("http://127.0.0.1:" + closed + "/service.asmx", action, envelope));
		// errMessage is static, so the failing call must come first for the good call's clearing
		// to be visible.
		assertNotEquals("", CommonFunctions.errMessage);
		// The specializations reply from the running service contains "Cardiologist", showing the
		// good call returned a body.
		assertTrue(CommonFunctions.CallWebService(MedicoConfig.SERVICE_URL, action, envelope).contains("Cardiologist"));
		assertEquals("", CommonFunctions.errMessage);
	}

	/** A reply of two records, the first with a non-numeric number field. */
	private static String twoRecords(String record, String number) {
		// For example, twoRecords("DocInfo", "DocID") gives
		// "<r><DocInfo><DocID>x</DocID></DocInfo><DocInfo><DocID>7</DocID></DocInfo></r>".
		String bad = "<" + number + ">x</" + number + ">", good = "<" + number + ">7</" + number + ">";
		return "<r><" + record + ">" + bad + "</" + record + "><" + record + ">" + good + "</" + record + "></r>";
	}

	@Test
	public void aNonNumericIdDropsNoRecordOfAReply() throws Exception {
		AuthenticationRequestParser registration = new AuthenticationRequestParser();
		registration.parseXML(twoRecords("GetDocIDResult", "DocID"));
		AppointmentsInfoRequestParser appointments = new AppointmentsInfoRequestParser();
		appointments.parseXML(twoRecords("AppointmentsInfo", "PatientID"));
		ClinicServiceInfoRequestParser clinics = new ClinicServiceInfoRequestParser();
		clinics.parseXML(twoRecords("ClinicInfo", "ScheduleID"));
		DocInfoRequestParser doctors = new DocInfoRequestParser();
		doctors.parseXML(twoRecords("DocInfo", "DocID"));
		// The non-numeric DocID parses as 0 while the next record keeps 7, and the other parsers
		// still return both records.
		assertEquals(List.of(0, 7), List.of(registration.getAuthenticationResponseObject().get(0).getDocID(),
				registration.getAuthenticationResponseObject().get(1).getDocID()));
		assertEquals(List.of(2, 2, 2), List.of(appointments.getAppointmentsInfoResponseObject().size(),
				clinics.getClinicServiceInfoResponseObject().size(), doctors.getDocInfoResponseObject().size()));
	}

	@Test
	public void aPushedMessageReachesOnlyThisApp() {
		CommonUtilities.displayMessage(context, "note");
		// The broadcast intent names the app's own package, so only this app receives it.
		assertEquals(context.getPackageName(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getPackage());
	}

	@Test
	public void theWheelIgnoresBadAndUnchangedIndexes() {
		WheelView wheel = new WheelView(context, null);
		List<String> calls = new ArrayList<String>();
		wheel.addChangingListener((w, oldValue, newValue) -> calls.add(oldValue + ">" + newValue));
		wheel.setViewAdapter(new ArrayWheelAdapter<String>(context, new String[] { "a", "b", "c" }));
		for (int index : new int[] { 3, -1, 0 }) {
			// Index 3 is past the three items and -1 is negative, so both are ignored. 0 is
			// already current.
			wheel.setCurrentItem(index);
		}
		assertEquals(0, wheel.getCurrentItem());
		wheel.setCurrentItem(2, true);
		wheel.setCurrentItem(2);
		assertEquals(2, wheel.getCurrentItem());
		// One listener call in all, from 0 to 2, shows that the rejected and repeated indexes
		// fired nothing.
		assertEquals("[0>2]", calls.toString());
	}

	@Test
	public void theCountryTableHasIndiaAtRow101() throws Exception {
		DB db = new DB(context);
		db.createDataBase();
		// The second call checks that creating the database again leaves it usable.
		db.createDataBase();
		SQLiteDatabase data = db.openDataBase();
		// Sorting by Country fixes the order, so zero-based row 101 is the same on every run.
		Cursor cursor = data.rawQuery("SELECT Country,[Country Code] FROM CountryCode order by Country ASC", null);
		assertTrue(cursor.moveToPosition(101));
		assertEquals("India", cursor.getString(0));
		assertEquals(91, cursor.getInt(1));
		cursor.close();
		db.close();
	}
}
