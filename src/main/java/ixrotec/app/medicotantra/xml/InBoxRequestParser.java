package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.InBoxResponse;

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
 * Builds one InBoxResponse per InBox element of a GetInbox reply.
 */
public class InBoxRequestParser extends Parser {

	private ArrayList<InBoxResponse> inBoxResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		// An error reply throws before the list is replaced, so the getter keeps the previous
		// list, or null before the first good parse.
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		inBoxResponse = new ArrayList<InBoxResponse>();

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

			NodeList nodes = doc.getElementsByTagName("InBox");
			for (int i = 0; i < nodes.getLength(); i++) {
				InBoxResponse objInBoxResponse = new InBoxResponse();
				Element element = (Element) nodes.item(i);
				// A missing tag keeps the field's default.
				String value;
				if ((value = getValue(element, "MessageID")) != null)
					objInBoxResponse.setMessageID(toInt(value));
				if ((value = getValue(element, "Message")) != null)
					objInBoxResponse.setMessage(value);
				if ((value = getValue(element, "SenderName")) != null)
					objInBoxResponse.setSenderName(value);
				if ((value = getValue(element, "SentDateTime")) != null)
					objInBoxResponse.setSentDateTime(value);
				if ((value = getValue(element, "IsCommunication")) != null)
					objInBoxResponse.setIsCommunication(Boolean.parseBoolean(value));
				inBoxResponse.add(objInBoxResponse);
			}
		} catch (Exception e) {
			// The list keeps the records read before the failure.
			e.printStackTrace();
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

	/**
	 * An empty or non-numeric value gives 0, so one bad number does not drop the rest of the list.
	 */
	private int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public ArrayList<InBoxResponse> getInBoxResponseObject() {
		return inBoxResponse;
	}
}
