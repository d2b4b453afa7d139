/*
 * Parses holiday and no-appointment replies into HolidayNoAppointmentResponse objects holding a
 * status, two integer IDs, from and to dates and a note. parseXML first runs the inherited error
 * check and throws ErrorResponseException on an error reply. It then builds a DOM tree, chooses
 * one of three result element names and maps each matching element to one object in the list that
 * getHolidayNoAppointmentResponseObject returns. Exceptions during parsing are printed and leave
 * the list empty or partly filled.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.HolidayNoAppointmentResponse;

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

public class HolidayNoAppointmentRequestParser extends Parser{

	private String status = "";	
	private ArrayList<HolidayNoAppointmentResponse> holidayNoAppointmentResponse;
	
	public HolidayNoAppointmentRequestParser() {
	}
	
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

		// A new list is made only after the error check passes, so an error reply leaves the
		// getter returning the previous call's list, or null before any success.
		holidayNoAppointmentResponse = new ArrayList<HolidayNoAppointmentResponse>();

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
			NodeList nodes = null;
			
			// The checks run in a fixed order and only the first tag found is read. A reply
			// containing both HolidayNoAppointment and SetDocHolidayNoAppointmentResult elements
			// yields objects for the HolidayNoAppointment ones only. If none of the three is
			// present, nodes stays null and the loop's first getLength throws into the catch.
			if (doc.getElementsByTagName("HolidayNoAppointment").getLength() > 0) {
				nodes = doc.getElementsByTagName("HolidayNoAppointment");				
			} else if (doc.getElementsByTagName("BroadcastNoAppointmentMessagesResult").getLength() > 0) {
				nodes = doc.getElementsByTagName("BroadcastNoAppointmentMessagesResult");
			} else if (doc.getElementsByTagName("SetDocHolidayNoAppointmentResult").getLength() > 0) {
				nodes = doc.getElementsByTagName("SetDocHolidayNoAppointmentResult");
			}
			
			for (int i = 0; i < nodes.getLength(); i++) {

				HolidayNoAppointmentResponse objHolidayNoAppointmentResponse = new HolidayNoAppointmentResponse();

				Element element = (Element) nodes.item(i);

				NodeList statuss = element.getElementsByTagName("Status");
				if (statuss.getLength() != 0) {
					Element status = (Element) statuss.item(0);
					objHolidayNoAppointmentResponse.setStatus(this.getCharacterDataFromElement(status).toString());
				}
				
				NodeList holidayNoAppointmentIDs = element.getElementsByTagName("HolidayNoAppointmentID");
				if (holidayNoAppointmentIDs.getLength() != 0) {
					Element holidayNoAppointmentID = (Element) holidayNoAppointmentIDs.item(0);
					// HolidayNoAppointmentID and DocID go through toInt, which gives 0 for empty
					// or non-numeric text; the entry is still added.
					objHolidayNoAppointmentResponse.setHolidayNoAppointmentID(toInt(this.getCharacterDataFromElement(holidayNoAppointmentID).toString()));
				}					
				
				NodeList docIDs = element.getElementsByTagName("DocID");
				if (docIDs.getLength() != 0) {
					Element docID = (Element) docIDs.item(0);
					objHolidayNoAppointmentResponse.setDocID(toInt(this.getCharacterDataFromElement(docID).toString()));
				}					
				
				// FromDate and ToDate are stored as the raw element text with no format check, so
				// "<FromDate/>" gives "".
				NodeList fromdates = element.getElementsByTagName("FromDate");
				if (fromdates.getLength() != 0) {
					Element fromdate = (Element) fromdates.item(0);
					objHolidayNoAppointmentResponse.setFromDate(this.getCharacterDataFromElement(fromdate).toString());
				}					
				
				NodeList todates = element.getElementsByTagName("ToDate");
				if (todates.getLength() != 0) {
					Element todate = (Element) todates.item(0);						
					objHolidayNoAppointmentResponse.setToDate(this.getCharacterDataFromElement(todate).toString());
				}	
				
				NodeList notes = element.getElementsByTagName("Note");
				if (notes.getLength() != 0) {
					Element note = (Element) notes.item(0);						
					objHolidayNoAppointmentResponse.setNote(this.getCharacterDataFromElement(note).toString());
				}	
				
				// Every matched element produces an object, even one with none of the child tags,
				// and entries keep the document order of the chosen elements.
				holidayNoAppointmentResponse.add(objHolidayNoAppointmentResponse);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads only the first child, and only when it is character data. A Note whose first child is
	 * an element, as in "<Note><b>x</b></Note>", gives "".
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

	public ArrayList<HolidayNoAppointmentResponse> getHolidayNoAppointmentResponseObject() {
		return holidayNoAppointmentResponse;
	}	
	
}
