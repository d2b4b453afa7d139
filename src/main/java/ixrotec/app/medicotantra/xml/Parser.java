package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Base of the reply parsers. parseForError marks a SOAP Fault (its faultstring becomes the message)
 * and a blank or unreadable reply (blank message) as an error.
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
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// feature not supported by this parser
			}
			InputSource is = new InputSource(new StringReader(xml));
			Document doc = dbf.newDocumentBuilder().parse(is);
			NodeList all = doc.getElementsByTagName("*");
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

	public abstract void parseXML(String XMLResponse) throws ErrorResponseException;
}
