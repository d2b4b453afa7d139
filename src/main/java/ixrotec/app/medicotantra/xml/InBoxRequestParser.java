/*
 * Turns a GetInbox reply into InBoxResponse objects. parseXML checks for a fault first and throws
 * with its message. It then parses the text again and walks every InBox element in document order,
 * copying five child tags into a fresh object that it appends to the list getInBoxResponseObject
 * returns.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.InBoxResponse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one InBoxResponse per InBox element of a GetInbox reply.
 */
public class InBoxRequestParser extends Parser {

	private ArrayList<InBoxResponse> inBoxResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		inBoxResponse = new ArrayList<InBoxResponse>();

		try {
			NodeList nodes = parse(XMLResponse).getElementsByTagName("InBox");
			for (int i = 0; i < nodes.getLength(); i++) {
				InBoxResponse objInBoxResponse = new InBoxResponse();
				Element element = (Element) nodes.item(i);
				String value;
				// toInt turns " 12 " into 12 and "abc" into 0.
				if ((value = getValue(element, "MessageID")) != null)
					objInBoxResponse.setMessageID(toInt(value));
				if ((value = getValue(element, "Message")) != null)
					objInBoxResponse.setMessage(value);
				if ((value = getValue(element, "SenderName")) != null)
					objInBoxResponse.setSenderName(value);
				if ((value = getValue(element, "SentDateTime")) != null)
					objInBoxResponse.setSentDateTime(value);
				// Boolean.parseBoolean is true only for "true" in any letter case; "1", "yes" or
				// an empty tag all give false.
				if ((value = getValue(element, "IsCommunication")) != null)
					objInBoxResponse.setIsCommunication(Boolean.parseBoolean(value));
				inBoxResponse.add(objInBoxResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<InBoxResponse> getInBoxResponseObject() {
		return inBoxResponse;
	}
}
