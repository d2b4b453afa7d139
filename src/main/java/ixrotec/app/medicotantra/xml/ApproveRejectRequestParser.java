/*
 * Turns the reply to an approve or reject call into a list of status holders. parseXML first runs
 * the shared fault check and throws on failure. Otherwise it reparses the text and adds one
 * AppointmentMarkVisitedResponse for each ApproveRejectAppointmentResult element, in document
 * order. getApproveRejectResponseObject hands back that list.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.AppointmentMarkVisitedResponse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one status holder per ApproveRejectAppointmentResult element, carrying only its Status text.
 */
public class ApproveRejectRequestParser extends Parser {

	private ArrayList<AppointmentMarkVisitedResponse> appointmentMarkVisitedResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		appointmentMarkVisitedResponse = new ArrayList<AppointmentMarkVisitedResponse>();

		try {
			NodeList nodes = parse(XMLResponse).getElementsByTagName("ApproveRejectAppointmentResult");
			for (int i = 0; i < nodes.getLength(); i++) {
				AppointmentMarkVisitedResponse objAppointmentMarkVisitedResponse = new AppointmentMarkVisitedResponse();
				Element element = (Element) nodes.item(i);
				String value;
				// When an element has no Status child, setStatus is skipped and the holder keeps
				// its own default. The holder is still added, so each element read yields one
				// entry.
				if ((value = getValue(element, "Status")) != null)
					objAppointmentMarkVisitedResponse.setStatus(value);
				appointmentMarkVisitedResponse.add(objAppointmentMarkVisitedResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<AppointmentMarkVisitedResponse> getApproveRejectResponseObject() {
		return appointmentMarkVisitedResponse;
	}
}
