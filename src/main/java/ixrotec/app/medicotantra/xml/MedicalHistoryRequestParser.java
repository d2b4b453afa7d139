/*
 * Turns a GetMedicalHistory reply into MedicalHistoryResponse objects. parseXML throws an
 * ErrorResponseException when the shared fault check fails. Otherwise it reparses the text and,
 * for each MedicalHistory element in document order, reads TreatmentDesc, TreatmentBy and
 * TreatmentTaken into a new object appended to the list.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.MedicalHistoryResponse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one MedicalHistoryResponse per MedicalHistory element of a GetMedicalHistory reply.
 */
public class MedicalHistoryRequestParser extends Parser {

	private ArrayList<MedicalHistoryResponse> medicalHistoryResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		medicalHistoryResponse = new ArrayList<MedicalHistoryResponse>();

		try {
			NodeList nodes = parse(XMLResponse).getElementsByTagName("MedicalHistory");
			for (int i = 0; i < nodes.getLength(); i++) {
				MedicalHistoryResponse objMedicalHistoryResponse = new MedicalHistoryResponse();
				Element element = (Element) nodes.item(i);
				String value;
				// A tag that is present but empty, such as <TreatmentBy/>, gives "" from getValue,
				// so the setter still runs and stores empty text.
				if ((value = getValue(element, "TreatmentDesc")) != null)
					objMedicalHistoryResponse.setTreatmentDesc(value);
				if ((value = getValue(element, "TreatmentBy")) != null)
					objMedicalHistoryResponse.setTreatmentBy(value);
				if ((value = getValue(element, "TreatmentTaken")) != null)
					objMedicalHistoryResponse.setTreatmentTaken(value);
				medicalHistoryResponse.add(objMedicalHistoryResponse);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<MedicalHistoryResponse> getMedicalHistoryResponseObject() {
		return medicalHistoryResponse;
	}
}
