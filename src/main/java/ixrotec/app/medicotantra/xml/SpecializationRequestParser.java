/*
 * Reads a specializations reply into SpecializationResponse records, one per Specialization
 * element, with the ID converted by toInt and the name kept as text. Error replies are thrown as
 * ErrorResponseException before any parsing.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.SpecializationResponse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one SpecializationResponse per Specialization element of a GetSpecializations reply.
 */
public class SpecializationRequestParser extends Parser {

	private ArrayList<SpecializationResponse> specializationResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		specializationResponse = new ArrayList<SpecializationResponse>();

		try {
			// The tag must match exactly, so the SpecializationID children are not picked up as
			// records.
			NodeList nodes = parse(XMLResponse).getElementsByTagName("Specialization");
			for (int i = 0; i < nodes.getLength(); i++) {
				SpecializationResponse objSpecializationResponse = new SpecializationResponse();
				Element element = (Element) nodes.item(i);
				String value;
				if ((value = getValue(element, "SpecializationID")) != null)
					objSpecializationResponse.setSpecializationID(toInt(value));
				if ((value = getValue(element, "SpecName")) != null)
					objSpecializationResponse.setSpecName(value);
				specializationResponse.add(objSpecializationResponse);
			}
		} catch (Exception e) {
			// No fallback entry is added here, so after a reply with no Specialization element the
			// list is empty and callers must check its size.
			e.printStackTrace();
		}
	}

	public ArrayList<SpecializationResponse> getSpecializationResponseObject() {
		return specializationResponse;
	}
}
