package ixrotec.app.medicotantra.doctors;

import static ixrotec.app.medicotantra.doctors.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;

import ixrotec.app.medicotantra.config.MedicoConfig;
import ixrotec.app.medicotantra.objects.PatientInfoResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebserviceClientTest {

	private Main screen;
	/**
	 * Set only by the listener, so null means the listener never ran.
	 */
	private ArrayList<?> handed;

	@Before
	public void setUp() {
		freshService();
		screen = open(Main.class, new Intent().putExtra("DocID", 1001));
	}

	/** Runs GetPatientList for the DocID text through a WebserviceClient on the screen. */
	private void getPatientList(String docId) {
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Header><ServiceAuthHeader xmlns=\"" + MedicoConfig.NAMESPACE + "\"><key>" + MedicoConfig.KEY + "</key><password>"
				+ MedicoConfig.PASSWORD + "</password></ServiceAuthHeader></soap:Header><soap:Body><GetPatientList xmlns=\""
				+ MedicoConfig.NAMESPACE + "\"><DocID>" + docId + "</DocID></GetPatientList></soap:Body></soap:Envelope>";
		new WebserviceClient(screen, result -> handed = result, "Loading").execute(envelope, MedicoConfig.NAMESPACE + "/GetPatientList");
	}

	@Test
	public void handsTheParsedPatientsToTheListener() {
		getPatientList("1001");
		await(() -> handed != null);
		assertEquals(List.of("Arjun Shah", "Fatima Khan", "Meena Kulkarni", "Ramesh Patil"), handed.stream()
				.map(p -> ((PatientInfoResponse) p).getFName() + " " + ((PatientInfoResponse) p).getLName()).collect(Collectors.toList()));
		assertNull(alert());
	}

	@Test
	public void aFailureShowsTheAlertAndSkipsTheListener() {
		getPatientList("none");
		assertEquals("Invalid DocID", awaitAlert());
		assertNull(handed);
	}
}
