/*
 * Reads a doctor's settings reply into DocSettingsInfoResponse objects that carry a status, a
 * DocID and three boolean flags. parseXML checks for an error reply through the inherited
 * parseForError and throws before touching the list. Otherwise it parses the text into a DOM tree
 * and picks the GetDocSettingsResult elements, or the SetDocSettingsResult ones when there are
 * none. It adds one object per element to the list returned by getDocSettingsInfoResponseObject.
 * Failures while parsing are printed, not thrown.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.DocSettingsInfoResponse;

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

public class DocSettingsInfoRequestParser extends Parser{

	private String status = "";	
	private ArrayList<DocSettingsInfoResponse> docSettingsInfoResponse;
	
	public DocSettingsInfoRequestParser() {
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

		if (this.isError())
			throw (new ErrorResponseException(this.getErrorMessage()));

		docSettingsInfoResponse = new ArrayList<DocSettingsInfoResponse>();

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
			NodeList nodes = null;
			
			// Only one tag set is read: if both occur, the SetDocSettingsResult elements are
			// ignored. If neither occurs, nodes stays null, the loop's getLength throws into the
			// catch, and the list stays empty.
			if (doc.getElementsByTagName("GetDocSettingsResult").getLength() > 0) {
				nodes = doc.getElementsByTagName("GetDocSettingsResult");				
			} else if (doc.getElementsByTagName("SetDocSettingsResult").getLength() > 0) {
				nodes = doc.getElementsByTagName("SetDocSettingsResult");
			}			
			
			for (int i = 0; i < nodes.getLength(); i++) {
				
				DocSettingsInfoResponse objDocSettingsInfoResponse = new DocSettingsInfoResponse();

				Element element = (Element) nodes.item(i);

				NodeList statuss = element.getElementsByTagName("Status");
				if (statuss.getLength() != 0) {
					Element status = (Element) statuss.item(0);
					objDocSettingsInfoResponse.setStatus(this.getCharacterDataFromElement(status).toString());
				}					
				
				NodeList docIDs = element.getElementsByTagName("DocID");
				if (docIDs.getLength() != 0) {
					Element docID = (Element) docIDs.item(0);
					// toInt gives 0 for empty or non-numeric text; the entry is still added.
					objDocSettingsInfoResponse.setDocID(toInt(this.getCharacterDataFromElement(docID).toString()));
				}					
				
				NodeList isPanics = element.getElementsByTagName("IsPanic");
				if (isPanics.getLength() != 0) {
					Element isPanic = (Element) isPanics.item(0);
					// Boolean.parseBoolean yields true only for "true" in any letter case, so
					// "True" gives true, while "1", "yes" or " true" with a leading space give
					// false.
					objDocSettingsInfoResponse.setIsPanic(Boolean.parseBoolean(this.getCharacterDataFromElement(isPanic).toString()));
				}					
				
				NodeList isCommunications = element.getElementsByTagName("IsCommunication");
				if (isCommunications.getLength() != 0) {
					Element isCommunication = (Element) isCommunications.item(0);
					objDocSettingsInfoResponse.setIsCommunication(Boolean.parseBoolean(this.getCharacterDataFromElement(isCommunication).toString()));
				}					
				
				NodeList isAutoPilots = element.getElementsByTagName("IsAutoPilot");
				if (isAutoPilots.getLength() != 0) {
					Element isAutoPilot = (Element) isAutoPilots.item(0);						
					objDocSettingsInfoResponse.setIsAutopilot(Boolean.parseBoolean(this.getCharacterDataFromElement(isAutoPilot).toString()));
				}	
				
				// One object is added per result element even when every flag tag is missing, and
				// the missing fields stay unset.
				docSettingsInfoResponse.add(objDocSettingsInfoResponse);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Returns the first child's data only when that child is character data, so "<IsPanic/>"
	 * yields "", which parses as false.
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

	/**
	 * The returned list is the parser's own field. It is replaced only after a reply passes the
	 * error check, so an error reply leaves the previous list, or null, here.
	 */
	public ArrayList<DocSettingsInfoResponse> getDocSettingsInfoResponseObject() {
		return docSettingsInfoResponse;
	}	
	
}
