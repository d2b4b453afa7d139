/*
 * Turns a reply-sending response into SendReplyResponse records. An error reply is thrown as
 * ErrorResponseException before any record is read. Otherwise each SendReplyResult element becomes
 * one record, and getSendReplyResponseObject returns the list the last call built.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.SendReplyResponse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one SendReplyResponse per SendReplyResult element, carrying only its Status text.
 */
public class SendReplyRequestParser extends Parser {

	/**
	 * Null until parseXML first gets past the error check; a throw there leaves the previous
	 * call's list in place.
	 */
	private ArrayList<SendReplyResponse> sendReplyResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		sendReplyResponse = new ArrayList<SendReplyResponse>();

		try {
			NodeList nodes = parse(XMLResponse).getElementsByTagName("SendReplyResult");
			for (int i = 0; i < nodes.getLength(); i++) {
				SendReplyResponse objSendReplyResponse = new SendReplyResponse();
				Element element = (Element) nodes.item(i);
				String value;
				// A missing Status leaves the record as constructed, but it is still added.
				if ((value = getValue(element, "Status")) != null)
					objSendReplyResponse.setStatus(value);
				sendReplyResponse.add(objSendReplyResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Callers read get(0) unchecked: with no record, one entry with an empty Status stands in.
		if (sendReplyResponse.isEmpty()) {
			sendReplyResponse.add(new SendReplyResponse());
		}
	}

	public ArrayList<SendReplyResponse> getSendReplyResponseObject() {
		return sendReplyResponse;
	}
}
