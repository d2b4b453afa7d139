/*
 * Parses appointment-related replies into a list of AppointmentsInfoResponse objects, copying 29
 * named fields from each result element. After the base class's error scan passes, parseXML builds
 * a DOM, picks the first of five result tag names that occurs in the document, and for every
 * element with that tag reads each field from the first matching descendant. ID and token fields
 * go through toInt, flag fields through Boolean.parseBoolean, and the rest are stored as raw text.
 * Fields whose tag is absent are left at whatever a new AppointmentsInfoResponse holds, and the
 * filled list is read back through getAppointmentsInfoResponseObject.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.AppointmentsInfoResponse;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * AppointmentsInfoRequestParser extends Parser class
 * 
 */
public class AppointmentsInfoRequestParser extends Parser {
	
	/**
	 * Rebuilt on every parseXML call that gets past the error check; the getter returns null
	 * before the first such call.
	 */
	private ArrayList<AppointmentsInfoResponse> appointmentsInfoResponse;
	private String status = "";
	
	/**
	 * Delegates to Parser, whose state parseForError sets before parseXML checks it.
	 */
	@Override
	public boolean isError() {
		return super.isError();
	}

	@Override
	public String getErrorMessage() {
		return super.getErrorMessage();
	}
	
	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {
		
		// First parse the document for error tags
		parseForError(XMLResponse);
		// Document contains error message
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}
		
		appointmentsInfoResponse = new ArrayList<AppointmentsInfoResponse>();
		
		try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	        	// With this on, a reply that declares a DOCTYPE fails to parse and ends in the
	        	// catch below, leaving the list empty.
	        	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (Exception e) {
	        	// Parser does not support the feature; at least keep entities unexpanded
	        	dbf.setExpandEntityReferences(false);
	        }
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(XMLResponse));

	        Document doc = db.parse(is); 
	        
	        NodeList nodes = null;
	        // Tags are tried in this fixed order and only the first present is used: a reply
	        // holding both AppointmentsInfo and AddAppointmentResult yields entries for
	        // AppointmentsInfo alone. When none of the five occurs, nodes stays null and the
	        // loop's getLength call throws into the catch, so the list stays empty.
	        if(doc.getElementsByTagName("AppointmentsInfo").getLength() > 0)
	        	nodes = doc.getElementsByTagName("AppointmentsInfo");
	        else if(doc.getElementsByTagName("AllotTokenNumberResult").getLength() > 0)
	        	nodes = doc.getElementsByTagName("AllotTokenNumberResult");
	        else if(doc.getElementsByTagName("ExamineAppointmentResult").getLength() > 0)
	        	nodes = doc.getElementsByTagName("ExamineAppointmentResult");
	        else if(doc.getElementsByTagName("AddAppointmentResult").getLength() > 0)
	        	nodes = doc.getElementsByTagName("AddAppointmentResult");
	        else if(doc.getElementsByTagName("GetAppointmentListByScheduleResult").getLength() > 0)
	        	nodes = doc.getElementsByTagName("GetAppointmentListByScheduleResult");
	        									    
	        // One response object per selected element, appended in document order.
	        for (int i = 0; i < nodes.getLength(); i++) {
	        	AppointmentsInfoResponse objAppointmentsInfoResponse = new AppointmentsInfoResponse(); 
	        	Element element = (Element) nodes.item(i);
	        					
	        	// getElementsByTagName searches at any depth, so the first Status in document
	        	// order is used even if it sits inside a nested child rather than directly under
	        	// the result element.
	        	NodeList statuss = element.getElementsByTagName("Status");
	        	if(statuss.getLength() != 0) {
	        		Element status = (Element) statuss.item(0);
	        		objAppointmentsInfoResponse.setStatus(getCharacterDataFromElement(status).toString());
	        	}
	        	
	        	NodeList patientIDs = element.getElementsByTagName("PatientID");
	        	if(patientIDs.getLength() != 0) {
	        		Element patientID = (Element) patientIDs.item(0);
	        		// toInt gives 0 for empty or non-numeric text, so the entry and later ones are
	        		// still added.
	        		objAppointmentsInfoResponse.setPatientID(toInt(getCharacterDataFromElement(patientID).toString()));
	        	}
	        	
	        	NodeList appointmentIDs = element.getElementsByTagName("AppointmentID");
	        	if(appointmentIDs.getLength() != 0) {
	        		Element appointmentID = (Element) appointmentIDs.item(0);
	        		objAppointmentsInfoResponse.setAppointmentID(toInt(getCharacterDataFromElement(appointmentID).toString()));
	        	}
	        	
	        	NodeList clinicServiceMappingIDs = element.getElementsByTagName("ClinicServiceMappingID");
	        	if(clinicServiceMappingIDs.getLength() != 0) {
	        		Element clinicServiceMappingID = (Element) clinicServiceMappingIDs.item(0);
	        		objAppointmentsInfoResponse.setClinicServiceMappingID(toInt(getCharacterDataFromElement(clinicServiceMappingID).toString()));
	        	}
	        	
	        	NodeList clinicHospitalNames = element.getElementsByTagName("ClinicHospitalName");
	        	if(clinicHospitalNames.getLength() != 0) {
	        		Element clinicHospitalName = (Element) clinicHospitalNames.item(0);
	        		objAppointmentsInfoResponse.setClinicHospitalName(getCharacterDataFromElement(clinicHospitalName).toString());
	        	}
	        	
	        	NodeList patientNames = element.getElementsByTagName("PatientName");
	        	if(patientNames.getLength() != 0) {
	        		Element patientName = (Element) patientNames.item(0);
	        		objAppointmentsInfoResponse.setPatientName(getCharacterDataFromElement(patientName).toString());
	        	}
	        	
	        	// Age, like the other text fields, is stored as the raw string with no trimming or
	        	// number check.
	        	NodeList ages = element.getElementsByTagName("Age");
	        	if(ages.getLength() != 0) {
	        		Element age = (Element) ages.item(0);
	        		objAppointmentsInfoResponse.setAge(getCharacterDataFromElement(age).toString());
	        	}
	        	
	        	NodeList genders = element.getElementsByTagName("Gender");
	        	if(genders.getLength() != 0) {
	        		Element gender = (Element) genders.item(0);
	        		objAppointmentsInfoResponse.setGender(getCharacterDataFromElement(gender).toString());
	        	}
	        	
	        	NodeList bloodGroups = element.getElementsByTagName("BloodGroup");
	        	if(bloodGroups.getLength() != 0) {
	        		Element bloodGroup = (Element) bloodGroups.item(0);
	        		objAppointmentsInfoResponse.setBloodGroup(getCharacterDataFromElement(bloodGroup).toString());
	        	}
	        	
	        	// LastVisited and the other date-time fields are kept as text; their format is not
	        	// checked here.
	        	NodeList lastVisiteds = element.getElementsByTagName("LastVisited");
	        	if(lastVisiteds.getLength() != 0) {
	        		Element lastVisited = (Element) lastVisiteds.item(0);
	        		objAppointmentsInfoResponse.setLastVisited(getCharacterDataFromElement(lastVisited).toString());
	        	}
	        	
	        	NodeList visitedFors = element.getElementsByTagName("VisitedFor");
	        	if(visitedFors.getLength() != 0) {
	        		Element visitedFor = (Element) visitedFors.item(0);
	        		objAppointmentsInfoResponse.setVisitedFor(getCharacterDataFromElement(visitedFor).toString());
	        	}
	        	
	        	NodeList isOwners = element.getElementsByTagName("IsOwner");
	        	if(isOwners.getLength() != 0) {
	        		Element isOwner = (Element) isOwners.item(0);
	        		// parseBoolean gives true only for the text true in any letter case; 1, yes or
	        		// an empty string all give false, and the same holds for every Is... field
	        		// below.
	        		objAppointmentsInfoResponse.setIsOwner(Boolean.parseBoolean(getCharacterDataFromElement(isOwner).toString()));
	        	}
	        	
	        	NodeList isServices = element.getElementsByTagName("IsService");
	        	if(isServices.getLength() != 0) {
	        		Element isService = (Element) isServices.item(0);
	        		objAppointmentsInfoResponse.setIsService(Boolean.parseBoolean(getCharacterDataFromElement(isService).toString()));
	        	}
	        	
	        	NodeList isDocActives = element.getElementsByTagName("IsDocActive");
	        	if(isDocActives.getLength() != 0) {
	        		Element isDocActive = (Element) isDocActives.item(0);
	        		objAppointmentsInfoResponse.setIsDocActive(Boolean.parseBoolean(getCharacterDataFromElement(isDocActive).toString()));
	        	}
	        	
	        	NodeList isApprovedByDocs = element.getElementsByTagName("IsApprovedByDoc");
	        	if(isApprovedByDocs.getLength() != 0) {
	        		Element isApprovedByDoc = (Element) isApprovedByDocs.item(0);
	        		objAppointmentsInfoResponse.setIsApprovedByDoc(Boolean.parseBoolean(getCharacterDataFromElement(isApprovedByDoc).toString()));
	        	}
	        	
	        	NodeList isVisiteds = element.getElementsByTagName("IsVisited");
	        	if(isVisiteds.getLength() != 0) {
	        		Element isVisited = (Element) isVisiteds.item(0);
	        		// IsVisited and IsRejected are read independently, so nothing here stops both
	        		// from being true on one entry.
	        		objAppointmentsInfoResponse.setIsVisited(Boolean.parseBoolean(getCharacterDataFromElement(isVisited).toString()));
	        	}
	        	
	        	NodeList isRejecteds = element.getElementsByTagName("IsRejected");
	        	if(isRejecteds.getLength() != 0) {
	        		Element isRejected = (Element) isRejecteds.item(0);
	        		objAppointmentsInfoResponse.setIsRejected(Boolean.parseBoolean(getCharacterDataFromElement(isRejected).toString()));
	        	}
	        	
	        	NodeList reVisitDateTimes = element.getElementsByTagName("ReVisitDateTime");
	        	if(reVisitDateTimes.getLength() != 0) {
	        		Element reVisitDateTime = (Element) reVisitDateTimes.item(0);
	        		objAppointmentsInfoResponse.setReVisitDateTime(getCharacterDataFromElement(reVisitDateTime).toString());
	        	}
	        	
	        	NodeList remarkss = element.getElementsByTagName("Remarks");
	        	if(remarkss.getLength() != 0) {
	        		Element remarks = (Element) remarkss.item(0);
	        		objAppointmentsInfoResponse.setRemarks(getCharacterDataFromElement(remarks).toString());
	        	}
	        	
	        	// Tag names are matched case-sensitively, so this reads only AppointMentDateTime
	        	// with a capital M, not AppointmentDateTime.
	        	NodeList appointMentDateTimes = element.getElementsByTagName("AppointMentDateTime");
	        	if(appointMentDateTimes.getLength() != 0) {
	        		Element appointMentDateTime = (Element) appointMentDateTimes.item(0);
	        		objAppointmentsInfoResponse.setAppointMentDateTime(getCharacterDataFromElement(appointMentDateTime).toString());
	        	}
	        	
	        	// Mobile number and country code are kept as text, so leading zeros or a plus sign
	        	// survive.
	        	NodeList patientMobiles = element.getElementsByTagName("PatientMobile");
	        	if(patientMobiles.getLength() != 0) {
	        		Element patientMobile = (Element) patientMobiles.item(0);
	        		objAppointmentsInfoResponse.setPatientMobile(getCharacterDataFromElement(patientMobile).toString());
	        	}
	        	
	        	NodeList patientCountryCodes = element.getElementsByTagName("PatientCountryCode");
	        	if(patientCountryCodes.getLength() != 0) {
	        		Element patientCountryCode = (Element) patientCountryCodes.item(0);
	        		objAppointmentsInfoResponse.setPatientCountryCode(getCharacterDataFromElement(patientCountryCode).toString());
	        	}
	        	
	        	NodeList doctorNames = element.getElementsByTagName("DoctorName");
	        	if(doctorNames.getLength() != 0) {
	        		Element doctorName = (Element) doctorNames.item(0);
	        		objAppointmentsInfoResponse.setDoctorName(getCharacterDataFromElement(doctorName).toString());
	        	}
	        	
	        	NodeList fromWheres = element.getElementsByTagName("FromWhere");
	        	if(fromWheres.getLength() != 0) {
	        		Element fromWhere = (Element) fromWheres.item(0);
	        		objAppointmentsInfoResponse.setFromWhere(getCharacterDataFromElement(fromWhere).toString());
	        	}
	        	
	        	NodeList manualTokenNos = element.getElementsByTagName("ManualTokenNo");
	        	if(manualTokenNos.getLength() != 0) {
	        		Element manualTokenNo = (Element) manualTokenNos.item(0);
	        		// The same integer rule as PatientID applies here.
	        		objAppointmentsInfoResponse.setManualTokenNo(toInt(getCharacterDataFromElement(manualTokenNo).toString()));
	        	}
	        	
	        	NodeList autoTokenNos = element.getElementsByTagName("AutoTokenNo");
	        	if(autoTokenNos.getLength() != 0) {
	        		Element autoTokenNo = (Element) autoTokenNos.item(0);
	        		objAppointmentsInfoResponse.setAutoTokenNo(toInt(getCharacterDataFromElement(autoTokenNo).toString()));
	        	}
	        	
	        	NodeList isAutoTokens = element.getElementsByTagName("IsAutoToken");
	        	if(isAutoTokens.getLength() != 0) {
	        		Element isAutoToken = (Element) isAutoTokens.item(0);
	        		objAppointmentsInfoResponse.setIsAutoToken(Boolean.parseBoolean(getCharacterDataFromElement(isAutoToken).toString()));
	        	}
	        	
	        	NodeList isUnderExaminations = element.getElementsByTagName("IsUnderExamination");
	        	if(isUnderExaminations.getLength() != 0) {
	        		Element isUnderExamination = (Element) isUnderExaminations.item(0);
	        		objAppointmentsInfoResponse.setIsUnderExamination(Boolean.parseBoolean(getCharacterDataFromElement(isUnderExamination).toString()));
	        	}
	        	
	        	NodeList cabinIDs = element.getElementsByTagName("CabinID");
	        	if(cabinIDs.getLength() != 0) {
	        		Element cabinID = (Element) cabinIDs.item(0);
	        		// CabinID goes through toInt like the other IDs, so a non-numeric value gives
	        		// 0.
	        		objAppointmentsInfoResponse.setCabinID(toInt(getCharacterDataFromElement(cabinID).toString()));
	        	}

	        	// Added even when none of the field tags were found, so an empty result element
	        	// still yields an entry with default values.
	        	appointmentsInfoResponse.add(objAppointmentsInfoResponse);
	        } 

    	}catch (Exception e) {
			// Malformed XML, a DOCTYPE or a missing result tag all end here; entries appended
			// before the failure stay in the list, while the one being filled is dropped.
			e.printStackTrace();
		}
	}

	/**
     * As we are parsing the XML using DOM parser, we need
     * this method for getting value from XML nodes.
     * @param line XML tag node
     * @return Value of XML node
     */
    private String getCharacterDataFromElement(Element line) {
	    // Reads just the first child node: an element with no children, or whose first child is
	    // another element, yields an empty string, and text split across several nodes is cut at
	    // the first.
	    Node child = line.getFirstChild();
	    String data;
	    if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
	    }
	    else{
	    	data = "";
	    }
	    return data;
    }
    
	public String getStatus() {
		return status;
	}
	
	/**
	 * Returns the field itself, so changes the caller makes to it show up here until the next
	 * parseXML replaces it.
	 */
	public ArrayList<AppointmentsInfoResponse> getAppointmentsInfoResponseObject(){
		return appointmentsInfoResponse;
	}
	
}
