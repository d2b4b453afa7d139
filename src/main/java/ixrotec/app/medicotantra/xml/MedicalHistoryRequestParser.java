package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.MedicalHistoryResponse;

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
 * Builds one MedicalHistoryResponse per MedicalHistory element of a GetMedicalHistory reply.
 */
public class MedicalHistoryRequestParser extends Parser {

	private ArrayList<MedicalHistoryResponse> medicalHistoryResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		// An error reply throws before the list is replaced, so the getter keeps the previous
		// list, or null before the first good parse.
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		medicalHistoryResponse = new ArrayList<MedicalHistoryResponse>();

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

			NodeList nodes = doc.getElementsByTagName("MedicalHistory");
			for (int i = 0; i < nodes.getLength(); i++) {
				MedicalHistoryResponse objMedicalHistoryResponse = new MedicalHistoryResponse();
				Element element = (Element) nodes.item(i);
				// A missing tag keeps the field's default.
				String value;
				if ((value = getValue(element, "TreatmentDesc")) != null)
					objMedicalHistoryResponse.setTreatmentDesc(value);
				if ((value = getValue(element, "TreatmentBy")) != null)
					objMedicalHistoryResponse.setTreatmentBy(value);
				if ((value = getValue(element, "TreatmentTaken")) != null)
					objMedicalHistoryResponse.setTreatmentTaken(value);
				medicalHistoryResponse.add(objMedicalHistoryResponse);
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

	public ArrayList<MedicalHistoryResponse> getMedicalHistoryResponseObject() {
		return medicalHistoryResponse;
	}
}
