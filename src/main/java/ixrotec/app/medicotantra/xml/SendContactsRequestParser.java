/*
 * Turns a contacts-referral reply into SendContactsResponse records. An error reply is thrown as
 * ErrorResponseException before any record is read. Otherwise each ReferContactsResult element
 * becomes one record, and getSendContactsResponseObject returns the list the last call built.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.SendContactsResponse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one SendContactsResponse per ReferContactsResult element, carrying only its Status text.
 */
public class SendContactsRequestParser extends Parser {

	/**
	 * Null until parseXML first gets past the error check; each such call puts a new list here
	 * rather than clearing the old one.
	 */
	private ArrayList<SendContactsResponse> sendContactsResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		sendContactsResponse = new ArrayList<SendContactsResponse>();

		// A failure here is only printed: records added before it stay, and the fallback below
		// still runs.
		try {
			NodeList nodes = parse(XMLResponse).getElementsByTagName("ReferContactsResult");
			for (int i = 0; i < nodes.getLength(); i++) {
				SendContactsResponse objSendContactsResponse = new SendContactsResponse();
				Element element = (Element) nodes.item(i);
				String value;
				if ((value = getValue(element, "Status")) != null)
					objSendContactsResponse.setStatus(value);
				sendContactsResponse.add(objSendContactsResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers read get(0) unchecked: with no record, one entry with an empty Status stands in.
		if (sendContactsResponse.isEmpty()) {
			sendContactsResponse.add(new SendContactsResponse());
		}
	}

	public ArrayList<SendContactsResponse> getSendContactsResponseObject() {
		return sendContactsResponse;
	}
}
