/*
 * Turns an XML web service response into a list of ClinicInfoResponse objects, one for each
 * ClinicInfo element. parseXML first runs the inherited parseForError check and throws
 * ErrorResponseException when isError then reports a failure. Otherwise it builds a DOM, walks the
 * ClinicInfo elements in document order, and copies the text of the first matching child of each
 * known tag into a new object through its setters. getCharacterDataFromElement supplies that text,
 * and numeric and flag fields are converted from it on the way in. Callers read the result through
 * getClinicInfoResponseObject once parseXML has returned.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.ClinicInfoResponse;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class parses the response string of get clinic info webservice. 
 * Response string is checked for errors by parseForError method before parsing.
 * Extracts the data from response string in key value pair and this key value 
 * pairs are stored/put in an Object of ClinicInfoResponse Class.
 * seperate ClinicInfoResponse Objects for each row in response 
 * ArrayList is created for all ClinicInfoResponse Objects.
 * This is a subclass if Parser Class
 */
public class ClinicInfoRequestParser extends Parser{   //Class Declaration

	//Member Variables
	private ArrayList<ClinicInfoResponse> clinicInfoResponse;
	private String status = "";

	//Getter Methods
	@Override
	public boolean isError() {
		// Returns the inherited error state; parseXML reads it right after parseForError, so that
		// check has to run first for the answer to reflect the current response.
		return super.isError();
	}

	@Override
	public String getErrorMessage() {
		return super.getErrorMessage();
	}

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException { //Parsing the Response XML

		//Checking Response String for Error
		parseForError(XMLResponse);
		// The error check runs before the list is replaced, so when this throws, the field still
		// holds the list from the previous successful call, or null if there was none.
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		// A fresh list is made on every call that passes the error check, so rows never pile up
		// across calls. It is created outside the try, so a failure during parsing leaves it
		// holding only the rows added before that failure.
		clinicInfoResponse = new ArrayList<ClinicInfoResponse>();

		// Any exception from here on, including malformed XML rejected by db.parse, is caught
		// below, so parseXML returns normally; for input that fails to parse, the list stays
		// empty.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); //Creating Document Factory   
			DocumentBuilder db = dbf.newDocumentBuilder(); //Creating Document Builder
			//Never resolve external entities
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity or DTD reference is answered with empty content, so
					// declarations an external DTD would have supplied are simply absent from the
					// parsed document.
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(XMLResponse)); //Setting Character Streams with Reader Class

			Document doc = db.parse(is); //Parsing of XML Document

			// The factory keeps its default, which is not namespace aware, so only tags named
			// exactly ClinicInfo match and a prefixed name such as a:ClinicInfo is skipped.
			// Matches come from any depth, in document order, and are all elements, so the cast
			// inside the loop holds.
			NodeList nodes = doc.getElementsByTagName("ClinicInfo"); //Getting Root or Parent Element

			for (int i = 0; i < nodes.getLength(); i++) {
				// An object is created and added for every ClinicInfo element, even one with none
				// of the tags below; any field whose tag is missing keeps the value the new object
				// starts with.
				ClinicInfoResponse objClinicInfoResponse = new ClinicInfoResponse();

				//Getting Root or Parent Element
				Element element = (Element) nodes.item(i); 

				//Getting Child Elements of ClinicInfo Parent or Root Element
				//Multiple Nodes due to ArrayList
				NodeList scheduleIDs = element.getElementsByTagName("ScheduleID");
				// Each lookup searches all descendants, not only direct children, and item(0)
				// takes the first in document order, so a second ScheduleID inside the same
				// element is ignored.
				if (scheduleIDs.getLength() != 0) {
					Element scheduleID = (Element) scheduleIDs.item(0);
					// ScheduleID and ClinicID go through toInt. An empty or non-numeric value
					// gives 0, and this row and the later ones are still added.
					objClinicInfoResponse.setScheduleID(toInt(getCharacterDataFromElement(scheduleID).toString()));
				}
				
				NodeList clinicIDs = element.getElementsByTagName("ClinicID");
				if (clinicIDs.getLength() != 0) {
					Element clinicID = (Element) clinicIDs.item(0);
					objClinicInfoResponse.setClinicID(toInt(getCharacterDataFromElement(clinicID).toString()));
				}
				
				NodeList clinicHospitalNames = element.getElementsByTagName("ClinicHospitalName");
				if (clinicHospitalNames.getLength() != 0) {
					Element clinicHospitalName = (Element) clinicHospitalNames.item(0);
					objClinicInfoResponse.setClinicHospitalName(getCharacterDataFromElement(clinicHospitalName).toString());
				}
				
				NodeList address1s = element.getElementsByTagName("Address1");
				if (address1s.getLength() != 0) {
					Element address1 = (Element) address1s.item(0);
					objClinicInfoResponse.setAddress1(getCharacterDataFromElement(address1).toString());
				}
				
				NodeList address2s = element.getElementsByTagName("Address2");
				if (address2s.getLength() != 0) {
					Element address2 = (Element) address2s.item(0);
					objClinicInfoResponse.setAddress2(getCharacterDataFromElement(address2).toString());
				}
				
				NodeList citys = element.getElementsByTagName("City");
				if (citys.getLength() != 0) {
					Element city = (Element) citys.item(0);
					objClinicInfoResponse.setCity(getCharacterDataFromElement(city).toString());
				}
				
				NodeList states = element.getElementsByTagName("State");
				if (states.getLength() != 0) {
					Element state = (Element) states.item(0);
					objClinicInfoResponse.setState(getCharacterDataFromElement(state).toString());
				}
				
				NodeList countrys = element.getElementsByTagName("Country");
				if (countrys.getLength() != 0) {
					Element country = (Element) countrys.item(0);
					objClinicInfoResponse.setCountry(getCharacterDataFromElement(country).toString());
				}
				
				NodeList zipCodes = element.getElementsByTagName("ZipCode");
				if (zipCodes.getLength() != 0) {
					Element zipCode = (Element) zipCodes.item(0);
					objClinicInfoResponse.setZipCode(getCharacterDataFromElement(zipCode).toString());
				}
				
				NodeList isOwners = element.getElementsByTagName("IsOwner");
				if (isOwners.getLength() != 0) {
					Element isOwner = (Element) isOwners.item(0);
					// Boolean.parseBoolean gives true only for the text true in any letter case.
					// The text is not trimmed, so 1, yes, an empty element or a padded value such
					// as " true " all give false. The same holds for every day flag and for the
					// other Is flags below.
					objClinicInfoResponse.setIsOwner(Boolean.parseBoolean(getCharacterDataFromElement(isOwner).toString()));
				}
				
				NodeList isServices = element.getElementsByTagName("IsService");
				if (isServices.getLength() != 0) {
					Element isService = (Element) isServices.item(0);
					objClinicInfoResponse.setIsService(Boolean.parseBoolean(getCharacterDataFromElement(isService).toString()));
				}
				
				NodeList visitTypes = element.getElementsByTagName("VisitType");
				if (visitTypes.getLength() != 0) {
					Element visitType = (Element) visitTypes.item(0);
					// VisitType and VisitShift are stored as raw text with no conversion; the
					// extra parentheses do not change the value.
					objClinicInfoResponse.setVisitType((getCharacterDataFromElement(visitType).toString()));
				}
				
				NodeList visitShifts = element.getElementsByTagName("VisitShift");
				if (visitShifts.getLength() != 0) {
					Element visitShift = (Element) visitShifts.item(0);
					objClinicInfoResponse.setVisitShift((getCharacterDataFromElement(visitShift).toString()));
				}
				
				NodeList sundays = element.getElementsByTagName("Sunday");
				if (sundays.getLength() != 0) {
					Element sunday = (Element) sundays.item(0);
					objClinicInfoResponse.setSunday(Boolean.parseBoolean(getCharacterDataFromElement(sunday).toString()));
				}
				
				NodeList mondays = element.getElementsByTagName("Monday");
				if (mondays.getLength() != 0) {
					Element monday = (Element) mondays.item(0);
					objClinicInfoResponse.setMonday(Boolean.parseBoolean(getCharacterDataFromElement(monday).toString()));
				}
				
				NodeList tuesdays = element.getElementsByTagName("Tuesday");
				if (tuesdays.getLength() != 0) {
					Element tuesday = (Element) tuesdays.item(0);
					objClinicInfoResponse.setTuesday(Boolean.parseBoolean(getCharacterDataFromElement(tuesday).toString()));
				}
				
				NodeList wednesdays = element.getElementsByTagName("Wednesday");
				if (wednesdays.getLength() != 0) {
					Element wednesday = (Element) wednesdays.item(0);
					objClinicInfoResponse.setWednesday(Boolean.parseBoolean(getCharacterDataFromElement(wednesday).toString()));
				}
				
				NodeList thursdays = element.getElementsByTagName("Thursday");
				if (thursdays.getLength() != 0) {
					Element thursday = (Element) thursdays.item(0);
					objClinicInfoResponse.setThursday(Boolean.parseBoolean(getCharacterDataFromElement(thursday).toString()));
				}
				
				NodeList fridays = element.getElementsByTagName("Friday");
				if (fridays.getLength() != 0) {
					Element friday = (Element) fridays.item(0);
					objClinicInfoResponse.setFriday(Boolean.parseBoolean(getCharacterDataFromElement(friday).toString()));
				}
				
				NodeList saturdays = element.getElementsByTagName("Saturday");
				if (saturdays.getLength() != 0) {
					Element saturday = (Element) saturdays.item(0);
					objClinicInfoResponse.setSaturday(Boolean.parseBoolean(getCharacterDataFromElement(saturday).toString()));
				}
				
				NodeList daysandDatess = element.getElementsByTagName("DaysandDates");
				if (daysandDatess.getLength() != 0) {
					Element daysandDates = (Element) daysandDatess.item(0);
					objClinicInfoResponse.setDaysandDates(getCharacterDataFromElement(daysandDates).toString());
				}
				
				// FromTime and ToTime stay as the strings found in the response; no time parsing
				// or range check happens here.
				NodeList fromTimes = element.getElementsByTagName("FromTime");
				if (fromTimes.getLength() != 0) {
					Element fromTime = (Element) fromTimes.item(0);
					objClinicInfoResponse.setFromTime(getCharacterDataFromElement(fromTime).toString());
				}
				
				NodeList toTimes = element.getElementsByTagName("ToTime");
				if (toTimes.getLength() != 0) {
					Element toTime = (Element) toTimes.item(0);
					objClinicInfoResponse.setToTime(getCharacterDataFromElement(toTime).toString());
				}
				
				NodeList isInClinics = element.getElementsByTagName("IsInClinic");
				if (isInClinics.getLength() != 0) {
					Element isInClinic = (Element) isInClinics.item(0);
					objClinicInfoResponse.setIsInClinic(Boolean.parseBoolean(getCharacterDataFromElement(isInClinic).toString()));
				}
				
				NodeList isAutoTokens = element.getElementsByTagName("IsAutoToken");
				if (isAutoTokens.getLength() != 0) {
					Element isAutoToken = (Element) isAutoTokens.item(0);
					objClinicInfoResponse.setIsAutoToken(Boolean.parseBoolean(getCharacterDataFromElement(isAutoToken).toString()));
				}

				clinicInfoResponse.add(objClinicInfoResponse);  //Adding ClinicInfoResponse Object to ArrayList
			}

		} catch (Exception e) {
			// Only the stack trace is printed. The caller sees a normal return, with the list
			// holding whatever rows were added before the failure.
			e.printStackTrace();    //Printing Stack Trace
		}
	}

	//Getting Character data from Element
	private String getCharacterDataFromElement(Element line) {
		// Only the first child node is read. For <City>Alpha</City> this returns Alpha; for
		// <City/> there is no child, so it returns the empty string; for <City><b>x</b></City> the
		// first child is an element, so it also returns the empty string. Text broken up as in
		// A<!--c-->B yields only A, and a comment placed first is itself CharacterData, so its
		// text is returned. Surrounding spaces are kept.
		Node child = line.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	//Getter Methods
	public String getStatus() {
		return status;
	}

	/**
	 * Returns the parser's own list, not a copy; it is null until a call first passes the error
	 * check, and each such later call replaces it instead of changing it.
	 */
	public ArrayList<ClinicInfoResponse> getClinicInfoResponseObject() {
		return clinicInfoResponse;
	}
}
