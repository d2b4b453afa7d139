/*
 * Turns a patient reply into PatientInfoResponse objects. After the shared fault check, which
 * throws on failure, parseXML parses the text into a Document and picks the elements to read:
 * every PatientInfo element, or, when there are none, every AddPatientFromDoctorAppResult element.
 * From each it copies seventeen child tags into a new object and appends it to the list
 * getPatientInfoResponseObject returns.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.PatientInfoResponse;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one PatientInfoResponse per PatientInfo element (GetPatientList, AddPatientFromDoctorApp).
 */
public class PatientInfoRequestParser extends Parser {

	private ArrayList<PatientInfoResponse> patientInfoResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		patientInfoResponse = new ArrayList<PatientInfoResponse>();

		try {
			// The text is parsed again here even though parseForError already parsed it; that
			// check keeps no Document.
			Document doc = parse(XMLResponse);
			// AddPatientFromDoctorAppResult is read only when no PatientInfo element exists.
			NodeList nodes = doc.getElementsByTagName("PatientInfo");
			// If neither tag exists, the loop runs zero times and the caller gets an empty list,
			// not null.
			if (nodes.getLength() == 0)
				nodes = doc.getElementsByTagName("AddPatientFromDoctorAppResult");
			for (int i = 0; i < nodes.getLength(); i++) {
				PatientInfoResponse objPatientInfoResponse = new PatientInfoResponse();
				// Because getValue looks at all descendants, an AddPatientFromDoctorAppResult
				// element that wraps its fields one level deeper is still read.
				Element element = (Element) nodes.item(i);
				String value;
				if ((value = getValue(element, "PatientID")) != null)
					objPatientInfoResponse.setPatientID(toInt(value));
				if ((value = getValue(element, "FName")) != null)
					objPatientInfoResponse.setFName(value);
				if ((value = getValue(element, "MName")) != null)
					objPatientInfoResponse.setMName(value);
				if ((value = getValue(element, "LName")) != null)
					objPatientInfoResponse.setLName(value);
				if ((value = getValue(element, "Gender")) != null)
					objPatientInfoResponse.setGender(value);
				if ((value = getValue(element, "Age")) != null)
					objPatientInfoResponse.setAge(value);
				if ((value = getValue(element, "BloodGroup")) != null)
					objPatientInfoResponse.setBloodGroup(value);
				if ((value = getValue(element, "Mobile")) != null)
					objPatientInfoResponse.setMobile(value);
				// CountryCode goes through toInt, so "+44" becomes 44 and "" becomes 0. Age, by
				// contrast, is stored as the text sent.
				if ((value = getValue(element, "CountryCode")) != null)
					objPatientInfoResponse.setCountryCode(toInt(value));
				if ((value = getValue(element, "Email")) != null)
					objPatientInfoResponse.setEmail(value);
				if ((value = getValue(element, "Address")) != null)
					objPatientInfoResponse.setAddress(value);
				if ((value = getValue(element, "City")) != null)
					objPatientInfoResponse.setCity(value);
				if ((value = getValue(element, "State")) != null)
					objPatientInfoResponse.setState(value);
				if ((value = getValue(element, "Country")) != null)
					objPatientInfoResponse.setCountry(value);
				if ((value = getValue(element, "LastVisited")) != null)
					objPatientInfoResponse.setLastVisited(value);
				if ((value = getValue(element, "VisitedFor")) != null)
					objPatientInfoResponse.setVisitedFor(value);
				if ((value = getValue(element, "Status")) != null)
					objPatientInfoResponse.setStatus(value);
				patientInfoResponse.add(objPatientInfoResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<PatientInfoResponse> getPatientInfoResponseObject() {
		return patientInfoResponse;
	}
}
