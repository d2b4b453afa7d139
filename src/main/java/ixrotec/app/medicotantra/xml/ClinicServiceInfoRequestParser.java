/*
 * Turns an XML web service response into a list of ClinicServiceInfoResponse objects, one for each
 * ClinicInfo element found. parseXML runs the inherited parseForError check first and throws
 * ErrorResponseException when isError then reports a failure. Otherwise it builds a DOM and fills
 * each new object from the text of the first matching child of each known tag. Integer fields go
 * through toInt, flag fields through Boolean.parseBoolean, and the rest are stored as raw text.
 * The result is read through getClinicServiceInfoResponseObject after parseXML returns.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.ClinicServiceInfoResponse;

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
 * This class parses the response string of get Service clinic info webservice. 
 * Response string is checked for errors by parseForError method before parsing.
 * Extracts the data from response string in key value pair and this key value 
 * pairs are stored/put in an Object of ClinicServiceInfoResponse Class.
 * seperate ClinicServiceInfoResponse Objects for each row in response 
 * ArrayList is created for all ClinicServiceInfoResponse Objects.
 * This is a subclass if Parser Class
 */
public class ClinicServiceInfoRequestParser extends Parser{  //Class Declaration

	//Member Variables
	private ArrayList<ClinicServiceInfoResponse> clinicServiceInfoResponse;
	private String status = "";

	//Getter Methods
	@Override
	public boolean isError() {
		// Returns the inherited error state. parseXML consults it straight after parseForError, so
		// it must be called in that order to describe the response just passed in.
		return super.isError();
	}

	@Override
	public String getErrorMessage() {
		return super.getErrorMessage();
	}

	//Parsing XML Method 
	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException { //Parsing the Response XML

		//Checking Response String for Error
		parseForError(XMLResponse);
		// This throw happens before the list field is reassigned, so on an error response the
		// getter still returns the previous list, or null if no earlier call got this far.
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		// A new list replaces the old one on each call past the error check, so results from
		// earlier calls are dropped. It is created before the try, so a failure while parsing
		// leaves only the rows added up to that point.
		clinicServiceInfoResponse = new ArrayList<ClinicServiceInfoResponse>();

		// Parser setup, parsing and the element walk are all inside one catch, so malformed XML or
		// any failure while reading a row ends the walk without reaching the caller as an
		// exception.
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); //Creating Document Factory   
			DocumentBuilder db = dbf.newDocumentBuilder(); //Creating Document Builder
			//Never resolve external entities
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Each external entity or DTD lookup gets an empty reader, so the parser reads
					// no external content and anything such a DTD would declare is missing.
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(XMLResponse)); //Setting Character Streams with Reader Class

			Document doc = db.parse(is); //Parsing of XML Document

			// With the default factory, which is not namespace aware, the match is on the exact
			// tag name ClinicInfo, so a prefixed a:ClinicInfo is not found. Results include nested
			// matches in document order and contain only elements, so the cast inside the loop is
			// sound.
			NodeList nodes = doc.getElementsByTagName("ClinicInfo"); //Getting Root or Parent Element

			for (int i = 0; i < nodes.getLength(); i++) {
				// Every matched element produces one object in the list, even if none of the child
				// tags below are present; fields without a tag keep the value the new object
				// starts with.
				ClinicServiceInfoResponse objClinicServiceInfoResponse = new ClinicServiceInfoResponse();

				//Getting Root or Parent Element
				Element element = (Element) nodes.item(i); 

				//Getting Child Elements of ClinicInfo Parent or Root Element
				//Multiple Nodes due to ArrayList
				NodeList scheduleIDs = element.getElementsByTagName("ScheduleID");
				// getElementsByTagName on the element looks at all descendants, and item(0) is the
				// first in document order; any further ScheduleID under the same element is not
				// read.
				if (scheduleIDs.getLength() != 0) {
					Element scheduleID = (Element) scheduleIDs.item(0);
					// An empty or non-numeric ScheduleID or ClinicID gives 0 (toInt); this row
					// and the later ones are still added.
					objClinicServiceInfoResponse.setScheduleID(toInt(getCharacterDataFromElement(scheduleID).toString()));
				}

				NodeList clinicIDs = element.getElementsByTagName("ClinicID");
				if (clinicIDs.getLength() != 0) {
					Element clinicID = (Element) clinicIDs.item(0);
					objClinicServiceInfoResponse.setClinicID(toInt(getCharacterDataFromElement(clinicID).toString()));
				}

				NodeList clinicHospitalNames = element.getElementsByTagName("ClinicHospitalName");
				if (clinicHospitalNames.getLength() != 0) {
					Element clinicHospitalName = (Element) clinicHospitalNames.item(0);
					objClinicServiceInfoResponse.setClinicHospitalName(getCharacterDataFromElement(clinicHospitalName).toString());
				}

				NodeList address1s = element.getElementsByTagName("Address1");
				if (address1s.getLength() != 0) {
					Element address1 = (Element) address1s.item(0);
					objClinicServiceInfoResponse.setAddress1(getCharacterDataFromElement(address1).toString());
				}

				NodeList address2s = element.getElementsByTagName("Address2");
				if (address2s.getLength() != 0) {
					Element address2 = (Element) address2s.item(0);
					objClinicServiceInfoResponse.setAddress2(getCharacterDataFromElement(address2).toString());
				}

				NodeList citys = element.getElementsByTagName("City");
				if (citys.getLength() != 0) {
					Element city = (Element) citys.item(0);
					objClinicServiceInfoResponse.setCity(getCharacterDataFromElement(city).toString());
				}

				NodeList states = element.getElementsByTagName("State");
				if (states.getLength() != 0) {
					Element state = (Element) states.item(0);
					objClinicServiceInfoResponse.setState(getCharacterDataFromElement(state).toString());
				}

				NodeList countrys = element.getElementsByTagName("Country");
				if (countrys.getLength() != 0) {
					Element country = (Element) countrys.item(0);
					objClinicServiceInfoResponse.setCountry(getCharacterDataFromElement(country).toString());
				}

				NodeList zipCodes = element.getElementsByTagName("ZipCode");
				if (zipCodes.getLength() != 0) {
					Element zipCode = (Element) zipCodes.item(0);
					objClinicServiceInfoResponse.setZipCode(getCharacterDataFromElement(zipCode).toString());
				}

				NodeList isOwners = element.getElementsByTagName("IsOwner");
				if (isOwners.getLength() != 0) {
					Element isOwner = (Element) isOwners.item(0);
					// Only the text true, in any letter case, gives true. Nothing is trimmed, so
					// 1, yes, an empty element or " true " with spaces all give false. The day
					// flags and the IsInClinic and IsAutoToken flags below follow the same rule.
					objClinicServiceInfoResponse.setIsOwner(Boolean.parseBoolean(getCharacterDataFromElement(isOwner).toString()));
				}

				NodeList IsServices = element.getElementsByTagName("IsService");
				if (IsServices.getLength() != 0) {
					Element IsService = (Element) IsServices.item(0);
					objClinicServiceInfoResponse.setIsService(Boolean.parseBoolean(getCharacterDataFromElement(IsService).toString()));
				}

				NodeList visitTypes = element.getElementsByTagName("VisitType");
				if (visitTypes.getLength() != 0) {
					Element visitType = (Element) visitTypes.item(0);
					// The visit type is kept as raw text; the extra parentheses around the
					// argument have no effect on the value.
					objClinicServiceInfoResponse.setVisitType((getCharacterDataFromElement(visitType).toString()));
				}

				NodeList sundays = element.getElementsByTagName("Sunday");
				if (sundays.getLength() != 0) {
					Element sunday = (Element) sundays.item(0);
					objClinicServiceInfoResponse.setSunday(Boolean.parseBoolean(getCharacterDataFromElement(sunday).toString()));
				}

				NodeList mondays = element.getElementsByTagName("Monday");
				if (mondays.getLength() != 0) {
					Element monday = (Element) mondays.item(0);
					objClinicServiceInfoResponse.setMonday(Boolean.parseBoolean(getCharacterDataFromElement(monday).toString()));
				}

				NodeList tuesdays = element.getElementsByTagName("Tuesday");
				if (tuesdays.getLength() != 0) {
					Element tuesday = (Element) tuesdays.item(0);
					objClinicServiceInfoResponse.setTuesday(Boolean.parseBoolean(getCharacterDataFromElement(tuesday).toString()));
				}

				NodeList wednesdays = element.getElementsByTagName("Wednesday");
				if (wednesdays.getLength() != 0) {
					Element wednesday = (Element) wednesdays.item(0);
					objClinicServiceInfoResponse.setWednesday(Boolean.parseBoolean(getCharacterDataFromElement(wednesday).toString()));
				}

				NodeList thursdays = element.getElementsByTagName("Thursday");
				if (thursdays.getLength() != 0) {
					Element thursday = (Element) thursdays.item(0);
					objClinicServiceInfoResponse.setThursday(Boolean.parseBoolean(getCharacterDataFromElement(thursday).toString()));
				}

				NodeList fridays = element.getElementsByTagName("Friday");
				if (fridays.getLength() != 0) {
					Element friday = (Element) fridays.item(0);
					objClinicServiceInfoResponse.setFriday(Boolean.parseBoolean(getCharacterDataFromElement(friday).toString()));
				}

				NodeList saturdays = element.getElementsByTagName("Saturday");
				if (saturdays.getLength() != 0) {
					Element saturday = (Element) saturdays.item(0);
					objClinicServiceInfoResponse.setSaturday(Boolean.parseBoolean(getCharacterDataFromElement(saturday).toString()));
				}

				NodeList daysandDatess = element.getElementsByTagName("DaysandDates");
				if (daysandDatess.getLength() != 0) {
					Element daysandDates = (Element) daysandDatess.item(0);
					objClinicServiceInfoResponse.setDaysandDates(getCharacterDataFromElement(daysandDates).toString());
				}

				// FromTime and ToTime are stored exactly as they appear in the response; no time
				// format is checked or parsed here.
				NodeList fromTimes = element.getElementsByTagName("FromTime");
				if (fromTimes.getLength() != 0) {
					Element fromTime = (Element) fromTimes.item(0);
					objClinicServiceInfoResponse.setFromTime(getCharacterDataFromElement(fromTime).toString());
				}

				NodeList toTimes = element.getElementsByTagName("ToTime");
				if (toTimes.getLength() != 0) {
					Element toTime = (Element) toTimes.item(0);
					objClinicServiceInfoResponse.setToTime(getCharacterDataFromElement(toTime).toString());
				}

				NodeList isInClinics = element.getElementsByTagName("IsInClinic");
				if (isInClinics.getLength() != 0) {
					Element isInClinic = (Element) isInClinics.item(0);
					objClinicServiceInfoResponse.setIsInClinic(Boolean.parseBoolean(getCharacterDataFromElement(isInClinic).toString()));
				}

				NodeList isAutoTokens = element.getElementsByTagName("IsAutoToken");
				if (isAutoTokens.getLength() != 0) {
					Element isAutoToken = (Element) isAutoTokens.item(0);
					objClinicServiceInfoResponse.setIsAutoToken(Boolean.parseBoolean(getCharacterDataFromElement(isAutoToken).toString()));
				}

				clinicServiceInfoResponse.add(objClinicServiceInfoResponse); //Adding ClinicServiceInfoResponse Object to ArrayList
			}

		} catch (Exception e) {
			// The exception is only printed; parseXML then returns normally and the list keeps the
			// rows added before the failure, possibly none.
			e.printStackTrace();	//Printing Stack Trace
		}
	}

	//Getting Character data from Element
	private String getCharacterDataFromElement(Element line) {
		// Only the first child node counts. <State>Beta</State> gives Beta; an empty <State/> has
		// no child and gives the empty string; a first child that is an element gives the empty
		// string too. For text split as A<!--c-->B only A is returned, a leading comment's own
		// text is returned because comments are CharacterData, and spaces are not trimmed.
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
	 * Hands out the parser's own list rather than a copy; it is null until a call first passes the
	 * error check and is swapped for a new list by each later such call.
	 */
	public ArrayList<ClinicServiceInfoResponse> getClinicServiceInfoResponseObject() {
		return clinicServiceInfoResponse;
	}
}
