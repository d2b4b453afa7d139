package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the reply parsers. parseForError marks a SOAP Fault (its faultstring becomes the message)
 * and a blank or unreadable reply (blank message) as an error. A parser throws on an error before
 * replacing its list (the getter keeps the previous list, or null before the first good parse);
 * otherwise it starts a new list and keeps the records read before any failure.
 */
public abstract class Parser {

	private boolean isError;

	private String errorMessage = "";

	public boolean isError() {
		return isError;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	protected void parseForError(String xml) {
		isError = false;
		errorMessage = "";
		if (xml == null || xml.trim().length() == 0) {
			isError = true;
			return;
		}
		try {
			NodeList all = parse(xml).getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				String name = all.item(i).getNodeName();
				if (name.equals("Fault") || name.endsWith(":Fault")) {
					isError = true;
					NodeList text = ((Element) all.item(i)).getElementsByTagName("faultstring");
					if (text.getLength() > 0) {
						errorMessage = text.item(0).getTextContent().trim();
					}
					return;
				}
			}
		} catch (Exception e) {
			isError = true;
		}
	}

	/**
	 * The reply as a DOM document, parsed with DOCTYPE disallowed.
	 */
	protected Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException pce) {
			dbf.setExpandEntityReferences(false);
		}
		return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * Text of the first descendant element named tag (only its first child, if that is character
	 * data, else ""), or null when there is none, so a missing tag keeps the field's default.
	 */
	protected String getValue(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		if (list.getLength() == 0)
			return null;
		Node child = list.item(0).getFirstChild();
		return child instanceof CharacterData ? ((CharacterData) child).getData() : "";
	}

	/**
	 * An empty or non-numeric value gives 0, so one bad number does not drop the rest of the list.
	 */
	protected int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public abstract void parseXML(String XMLResponse) throws ErrorResponseException;
}
