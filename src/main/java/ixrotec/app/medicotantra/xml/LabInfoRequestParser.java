/*
 * Reads a lab listing reply into LabInfoResponse objects, one per LabInfo element, each with an
 * integer LabID, a name and an address. parseXML runs the inherited error check first and throws
 * ErrorResponseException on an error reply. It then parses the text into a DOM tree and fills a
 * fresh list that getLabInfoResponseObject returns. Parse failures are printed, not thrown.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.LabInfoResponse;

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

public class LabInfoRequestParser extends Parser {	

	private String status = "";	
	private ArrayList<LabInfoResponse> labInfoResponse;
	
	public LabInfoRequestParser() {}
	
	public boolean isError() {

		return super.isError();
	}

	public String getErrorMessage() {

		return super.getErrorMessage();
	}

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);

		if (this.isError())
			throw (new ErrorResponseException(this.getErrorMessage()));

		labInfoResponse = new ArrayList<LabInfoResponse>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations; fall back to not expanding entities where unsupported
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(XMLResponse));
			Document doc = db.parse(is);
			// Only LabInfo elements are read; a reply without any gives an empty list and no
			// exception.
			NodeList nodes = doc.getElementsByTagName("LabInfo");
			
			for (int i = 0; i < nodes.getLength(); i++) {

				LabInfoResponse objLabInfoResponse = new LabInfoResponse();

				Element element = (Element) nodes.item(i);

				// Lookups search all descendants, so a LabID nested inside a child of LabInfo is
				// still found, and item(0) takes the first one in document order.
				NodeList labIDs = element.getElementsByTagName("LabID");
				if (labIDs.getLength() != 0) {
					Element labID = (Element) labIDs.item(0);
					// toInt gives 0 for empty or non-numeric LabID text; the lab is still added.
					objLabInfoResponse.setLabID(toInt(this.getCharacterDataFromElement(labID).toString()));
				}					
				
				NodeList labNames = element.getElementsByTagName("LabName");
				if (labNames.getLength() != 0) {
					Element labName = (Element) labNames.item(0);
					objLabInfoResponse.setLabName(this.getCharacterDataFromElement(labName).toString());
				}					
				
				NodeList addresss = element.getElementsByTagName("Address");
				if (addresss.getLength() != 0) {
					Element address = (Element) addresss.item(0);						
					objLabInfoResponse.setAddress(this.getCharacterDataFromElement(address).toString());
				}	
				
				// Each LabInfo element adds exactly one entry, even if it lacks LabID, LabName and
				// Address.
				labInfoResponse.add(objLabInfoResponse);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * For "<Address>A</Address>" this returns "A". For an empty element, or one whose first child
	 * is not character data, it returns "".
	 */
	private String getCharacterDataFromElement(Element line) {

		Node child = line.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {

			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The returned list is the parser's own field, not a copy. It stays as it was when an error
	 * reply makes parseXML throw.
	 */
	public ArrayList<LabInfoResponse> getLabInfoResponseObject() {
		return labInfoResponse;
	}	
	
}
