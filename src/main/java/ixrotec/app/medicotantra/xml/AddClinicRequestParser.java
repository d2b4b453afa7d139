/*
 * Turns an add-clinic XML reply into a list of AddClinicResponse objects, one per
 * AddClinicServiceMappingsResult element, each holding that element's first Status text. parseXML
 * first has the Parser base class scan the reply for error tags and throws if it found one; only
 * then does it build a DOM and fill the list, which getAddClinicResponseObject hands back
 * afterwards. Parse failures are printed and swallowed, so the caller sees a shorter or empty list
 * rather than an exception.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.AddClinicResponse;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * AddClinicRequestParser extends Parser class
 * 
 */
public class AddClinicRequestParser extends Parser {
	
	/**
	 * Replaced by a fresh list on each parseXML call that passes the error check, so it is null
	 * until then and an error reply leaves the previous list in place.
	 */
	private ArrayList<AddClinicResponse> addClinicResponse;
	private String status = "";
	
	/**
	 * Delegates to Parser; the flag it reads is set by parseForError, so it only has meaning once
	 * parseXML has run.
	 */
	@Override
	public boolean isError() {
		return super.isError();
	}

	@Override
	public String getErrorMessage() {
		return super.getErrorMessage();
	}
	
	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {
		
		// First parse the document for error tags
		parseForError(XMLResponse);
		// Document contains error message
		if (isError()) {
			throw new ErrorResponseException(getErrorMessage());
		}
		
		addClinicResponse = new ArrayList<AddClinicResponse>();
		
		try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	        	// With this feature on, any reply carrying a DOCTYPE fails in db.parse and ends in
	        	// the catch below with an empty list.
	        	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (Exception e) {
	        	// Parser does not support the feature; at least keep entities unexpanded
	        	dbf.setExpandEntityReferences(false);
	        }
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(XMLResponse));

	        Document doc = db.parse(is); 
	        
	        // Matches the tag at any depth in document order, so each such element, nested or not,
	        // becomes its own entry.
	        NodeList nodes = doc.getElementsByTagName("AddClinicServiceMappingsResult");
	        									    
	        for (int i = 0; i < nodes.getLength(); i++) {
	        	AddClinicResponse objAddClinicResponse = new AddClinicResponse(); 
	        	Element element = (Element) nodes.item(i);
	        					
	        	// Searches all descendants, not only direct children; item(0) takes the first
	        	// Status in document order.
	        	NodeList statuss = element.getElementsByTagName("Status");
	        	if(statuss.getLength() != 0) {
	        		Element status = (Element) statuss.item(0);
	        		objAddClinicResponse.setStatus(getCharacterDataFromElement(status).toString());
	        	}

	        	addClinicResponse.add(objAddClinicResponse);
	        } 

    	}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
     * As we are parsing the XML using DOM parser, we need
     * this method for getting value from XML nodes.
     * @param line XML tag node
     * @return Value of XML node
     */
    private String getCharacterDataFromElement(Element line) {
	    // Only the first child node is read: an element with no children, or whose first child is
	    // an element, yields an empty string.
	    Node child = line.getFirstChild();
	    String data;
	    if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
	    }
	    else{
	    	data = "";
	    }
	    return data;
    }
    
	public String getStatus() {
		return status;
	}
	
	public ArrayList<AddClinicResponse> getAddClinicResponseObject(){
		return addClinicResponse;
	}
	
}
