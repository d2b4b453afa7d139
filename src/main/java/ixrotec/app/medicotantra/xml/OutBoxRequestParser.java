/*
 * Turns a GetOutbox reply into OutBoxResponse objects. After the shared fault check, which throws
 * on failure, parseXML reparses the text and copies Message, ReceiverName and SentDateTime from
 * each OutBox element into a new object appended to the list.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.OutBoxResponse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one OutBoxResponse per OutBox element of a GetOutbox reply.
 */
public class OutBoxRequestParser extends Parser {

	private ArrayList<OutBoxResponse> outBoxResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		outBoxResponse = new ArrayList<OutBoxResponse>();

		try {
			NodeList nodes = parse(XMLResponse).getElementsByTagName("OutBox");
			for (int i = 0; i < nodes.getLength(); i++) {
				OutBoxResponse objOutBoxResponse = new OutBoxResponse();
				Element element = (Element) nodes.item(i);
				String value;
				// Lookup is by the exact tag name, so Message never matches a tag such as
				// MessageID.
				if ((value = getValue(element, "Message")) != null)
					objOutBoxResponse.setMessage(value);
				if ((value = getValue(element, "ReceiverName")) != null)
					objOutBoxResponse.setReceiverName(value);
				if ((value = getValue(element, "SentDateTime")) != null)
					objOutBoxResponse.setSentDateTime(value);
				// Added even when all three tags are missing, so an empty OutBox element yields an
				// object holding three empty strings.
				outBoxResponse.add(objOutBoxResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<OutBoxResponse> getOutBoxResponseObject() {
		return outBoxResponse;
	}
}
