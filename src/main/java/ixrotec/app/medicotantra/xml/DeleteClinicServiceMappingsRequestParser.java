/*
 * Turns a clinic service mapping deletion reply into a list of response objects, each holding one
 * Status string. parseXML first lets the inherited parseForError check the text and throws
 * ErrorResponseException if it reports an error. Otherwise it builds a DOM tree, makes one
 * response object per ClinicServiceMappings element and collects them in the list that
 * getDeleteClinicServiceMappingsResponseObject returns. Parse and read failures are printed and
 * not rethrown, so callers get an empty or partly filled list rather than an exception.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.DeleteClinicServiceMappingsResponse;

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

public class DeleteClinicServiceMappingsRequestParser extends Parser{

	private String status = "";	
	private ArrayList<DeleteClinicServiceMappingsResponse> deleteClinicServiceMappingsResponse;
	
	public DeleteClinicServiceMappingsRequestParser() {
	}
	
	public boolean isError() {

		return super.isError();
	}

	public String getErrorMessage() {

		return super.getErrorMessage();
	}

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);

		// The throw comes before the list is reassigned, so after an error reply the getter still
		// returns the list from the previous successful call, or null if there was none.
		if (this.isError())
			throw (new ErrorResponseException(this.getErrorMessage()));

		deleteClinicServiceMappingsResponse = new ArrayList<DeleteClinicServiceMappingsResponse>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations; fall back to not expanding entities where unsupported
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(XMLResponse));
			Document doc = db.parse(is);
			NodeList nodes = doc.getElementsByTagName("ClinicServiceMappings");
			
			for (int i = 0; i < nodes.getLength(); i++) {

				DeleteClinicServiceMappingsResponse objDeleteClinicServiceMappingResponse = new DeleteClinicServiceMappingsResponse();

				Element element = (Element) nodes.item(i);

				// getElementsByTagName searches every descendant in document order, so a Status
				// nested deeper inside the mapping still counts, and item(0) is the first one met.
				NodeList statuss = element.getElementsByTagName("Status");
				if (statuss.getLength() != 0) {
					Element status = (Element) statuss.item(0);
					objDeleteClinicServiceMappingResponse.setStatus(this.getCharacterDataFromElement(status).toString());
				}
				
				deleteClinicServiceMappingsResponse.add(objDeleteClinicServiceMappingResponse);
				
			}
			
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the data only when the first child is character data, so "<Status>OK</Status>" gives
	 * "OK" and "<Status/>" gives "". Surrounding whitespace is kept as written.
	 */
	private String getCharacterDataFromElement(Element line) {

		Node child = line.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {

			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	public String getStatus() {
		return status;
	}

	public ArrayList<DeleteClinicServiceMappingsResponse> getDeleteClinicServiceMappingsResponseObject() {
		return deleteClinicServiceMappingsResponse;
	}
	
}
