/*
 * Turns a lab reports reply into LabReportsResponse objects. After the shared fault check, which
 * throws an ErrorResponseException on failure, parseXML parses the text again. For each LabReports
 * element in document order it fills one fresh object from twelve child tags and appends it.
 * getLabReportsResponseObject returns the list built by the last call that passed the fault check.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.LabReportsResponse;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds one LabReportsResponse per LabReports element (GetPatientLabReports, GetPatientDetailsLabReports).
 */
public class LabReportsRequestParser extends Parser {

	private ArrayList<LabReportsResponse> labReportsResponse;

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		labReportsResponse = new ArrayList<LabReportsResponse>();

		try {
			NodeList nodes = parse(XMLResponse).getElementsByTagName("LabReports");
			for (int i = 0; i < nodes.getLength(); i++) {
				LabReportsResponse objLabReportsResponse = new LabReportsResponse();
				Element element = (Element) nodes.item(i);
				String value;
				// getValue searches all descendants, not only direct children. If a LabReports
				// element nests another element holding a DocID tag, the first DocID in document
				// order is the one used.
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
				// Tag names match whole names only. Looking up Report does not pick up ReportName
				// or ReportDateTime, so each of these three is read from its own tag.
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
			e.printStackTrace();
		}
	}

	public ArrayList<LabReportsResponse> getLabReportsResponseObject() {
		return labReportsResponse;
	}
}
