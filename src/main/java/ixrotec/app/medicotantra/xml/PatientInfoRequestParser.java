package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.PatientInfoResponse;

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
 * Builds one PatientInfoResponse per PatientInfo element (GetPatientList, AddPatientFromDoctorApp).
 */
public class PatientInfoRequestParser extends Parser {

	private ArrayList<PatientInfoResponse> patientInfoResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		// An error reply throws before the list is replaced, so the getter keeps the previous
		// list, or null before the first good parse.
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		patientInfoResponse = new ArrayList<PatientInfoResponse>();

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

			// AddPatientFromDoctorAppResult is read only when no PatientInfo element exists.
			NodeList nodes = doc.getElementsByTagName("PatientInfo");
			if (nodes.getLength() == 0)
				nodes = doc.getElementsByTagName("AddPatientFromDoctorAppResult");
			for (int i = 0; i < nodes.getLength(); i++) {
				PatientInfoResponse objPatientInfoResponse = new PatientInfoResponse();
				Element element = (Element) nodes.item(i);
				// A missing tag keeps the field's default.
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

	public ArrayList<PatientInfoResponse> getPatientInfoResponseObject() {
		return patientInfoResponse;
	}
}
