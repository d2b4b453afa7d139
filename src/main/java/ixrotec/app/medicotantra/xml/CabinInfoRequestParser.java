package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.CabinInfoResponse;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * This class parses the response string of get cabin info webservice. 
 * Response string is checked for errors by parseForError method before parsing.
 * Extracts the data from response string in key value pair and this key value 
 * pairs are stored/put in an Object of CabinInfoResponse Class.
 * seperate CabinInfoResponse Objects for each row in response 
 * ArrayList is created for all CabinInfoResponse Objects.
 * This is a subclass if Parser Class
 */
public class CabinInfoRequestParser extends Parser {   //Class Declaration

	//Member Variables
	private ArrayList<CabinInfoResponse> cabinInfoResponse;
	private String status = "";

	//Getter Methods
	@Override
	public boolean isError() {
		return super.isError();
	}

	@Override
	public String getErrorMessage() {
		return super.getErrorMessage();
	}

	//Parsing XML Method
	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {    //Parsing the Response XML

		//Checking Response String for Error
		parseForError(XMLResponse);
		// The error check runs before the list is replaced, so when it throws,
		// getCabinInfoResponseObject still returns the list from the previous call, or null if no
		// call has got this far.
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}

		cabinInfoResponse = new ArrayList<CabinInfoResponse>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance(); //Creating Document Factory   
			DocumentBuilder db = dbf.newDocumentBuilder(); //Creating Document Builder   
			//Never resolve external entities
			db.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					// Every external entity or DTD reference resolves to empty input, so parsing
					// never reads anything beyond the response string.
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();

			is.setCharacterStream(new StringReader(XMLResponse)); //Setting Character Streams with Reader Class

			Document doc = db.parse(is); //Parsing of XML Document
			
			// Matches ClinicCabinInfo at any depth in document order, and each match becomes one
			// list entry.
			NodeList nodes = doc.getElementsByTagName("ClinicCabinInfo"); //Getting Root or Parent Element

			for (int i = 0; i < nodes.getLength(); i++) {
				CabinInfoResponse objCabinInfoResponse = new CabinInfoResponse();

				//Getting Root or Parent Element
				Element element = (Element) nodes.item(i); 
				
				//Getting Child Elements of ClinicCabinInfo Parent or Root Element
				//Multiple Nodes due to ArrayList
				NodeList CabinIDs = element.getElementsByTagName("CabinID"); 
				if (CabinIDs.getLength() != 0 ) {
					Element CabinID = (Element) CabinIDs.item(0);
					// An empty or non-numeric CabinID gives 0 (toInt); the row is still added.
					objCabinInfoResponse.setCabinID(toInt(getCharacterDataFromElement(CabinID).toString()));
				}

				NodeList CabinNames = element.getElementsByTagName("CabinName");
				if (CabinNames.getLength() != 0) {
					Element CabinName = (Element) CabinNames.item(0);
					objCabinInfoResponse.setCabinName(getCharacterDataFromElement(CabinName).toString());
				} 

				cabinInfoResponse.add(objCabinInfoResponse);  //Adding CabinInfoResponse Object to ArrayList
			}

		} catch (Exception e) {
			e.printStackTrace();   		//Printing Stack Trace
		}
	}

	//Getting Character data from Element
	private String getCharacterDataFromElement(Element line) {
		// Only the first child node is read. "<CabinName>A<!--x-->B</CabinName>" yields "A", and
		// an element with no child, or whose first child is an element, yields "". A comment is
		// CharacterData too, so a leading comment's text is returned.
		Node child = line.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	//Getter Methods
	public String getStatus() {
		return status;
	}

	public ArrayList<CabinInfoResponse> getCabinInfoResponseObject() {
		return cabinInfoResponse;
	}
}
