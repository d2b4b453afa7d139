package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.SendContactsResponse;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Builds one SendContactsResponse per ReferContactsResult element, carrying only its Status text.
 */
public class SendContactsRequestParser extends Parser {

	private ArrayList<SendContactsResponse> sendContactsResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		// An error reply throws before the list is replaced, so the getter keeps the previous
		// list, or null before the first good parse.
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		sendContactsResponse = new ArrayList<SendContactsResponse>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(XMLResponse));
			Document doc = db.parse(is);

			NodeList nodes = doc.getElementsByTagName("ReferContactsResult");
			for (int i = 0; i < nodes.getLength(); i++) {
				SendContactsResponse objSendContactsResponse = new SendContactsResponse();
				Element element = (Element) nodes.item(i);
				// A missing tag keeps the field's default.
				String value;
				if ((value = getValue(element, "Status")) != null)
					objSendContactsResponse.setStatus(value);
				sendContactsResponse.add(objSendContactsResponse);
			}
		} catch (Exception e) {
			// The list keeps the records read before the failure.
			e.printStackTrace();
		}
		// Callers read get(0) unchecked: with no record, one entry with an empty Status stands in.
		if (sendContactsResponse.isEmpty()) {
			sendContactsResponse.add(new SendContactsResponse());
		}
	}

	/**
	 * Text of the first descendant element named tag (only its first child, if that is character
	 * data, else ""), or null when there is none.
	 */
	private String getValue(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		if (list.getLength() == 0)
			return null;
		Node child = list.item(0).getFirstChild();
		return child instanceof CharacterData ? ((CharacterData) child).getData() : "";
	}

	public ArrayList<SendContactsResponse> getSendReplyResponseObject() {
		return sendContactsResponse;
	}
}
