package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.LabReportsResponse;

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
 * Builds one LabReportsResponse per LabReports element (GetPatientLabReports, GetPatientDetailsLabReports).
 */
public class LabReportsRequestParser extends Parser {

	private ArrayList<LabReportsResponse> labReportsResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		// An error reply throws before the list is replaced, so the getter keeps the previous
		// list, or null before the first good parse.
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		labReportsResponse = new ArrayList<LabReportsResponse>();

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

			NodeList nodes = doc.getElementsByTagName("LabReports");
			for (int i = 0; i < nodes.getLength(); i++) {
				LabReportsResponse objLabReportsResponse = new LabReportsResponse();
				Element element = (Element) nodes.item(i);
				// A missing tag keeps the field's default.
				String value;
				if ((value = getValue(element, "DocID")) != null)
					objLabReportsResponse.setDocID(toInt(value));
				if ((value = getValue(element, "LabReportID")) != null)
					objLabReportsResponse.setLabReportID(toInt(value));
				if ((value = getValue(element, "LabID")) != null)
					objLabReportsResponse.setLabID(toInt(value));
				if ((value = getValue(element, "LabReportDetailID")) != null)
					objLabReportsResponse.setLabReportDetailID(toInt(value));
				if ((value = getValue(element, "ReportDateTime")) != null)
					objLabReportsResponse.setReportDateTime(value);
				if ((value = getValue(element, "Report")) != null)
					objLabReportsResponse.setReport(value);
				if ((value = getValue(element, "Extension")) != null)
					objLabReportsResponse.setExtension(value);
				if ((value = getValue(element, "LabReportName")) != null)
					objLabReportsResponse.setLabReportName(value);
				if ((value = getValue(element, "LabReportShortName")) != null)
					objLabReportsResponse.setLabReportShortName(value);
				if ((value = getValue(element, "ReportName")) != null)
					objLabReportsResponse.setReportName(value);
				if ((value = getValue(element, "DoctorName")) != null)
					objLabReportsResponse.setDoctorName(value);
				if ((value = getValue(element, "LabName")) != null)
					objLabReportsResponse.setLabName(value);
				labReportsResponse.add(objLabReportsResponse);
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

	public ArrayList<LabReportsResponse> getLabReportsResponseObject() {
		return labReportsResponse;
	}
}
