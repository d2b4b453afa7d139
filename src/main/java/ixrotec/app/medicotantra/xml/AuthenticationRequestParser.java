/*
 * Turns replies carrying GetDocIDResult, MatchVerificationCodeResult or SaveDocBasicInfoResult
 * elements into a list of DocInfoResponse objects, each with its first Status, DocID and
 * VerificationAttempts values. parseXML has the base class check for error tags first and throws
 * ErrorResponseException if one was found, then parses a DOM, picks the first of the three tags
 * present and fills one object per matching element. The caller reads the list through
 * getAuthenticationResponseObject after parseXML returns.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.DocInfoResponse;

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
 * AuthenticationRequestParser extends Parser class
 * 
 */
public class AuthenticationRequestParser extends Parser {
	
	/**
	 * Set to a new list only after the error check passes; on an error reply the previous list, or
	 * null, remains.
	 */
	private ArrayList<DocInfoResponse> docInfoResponse;
	private String status = "";
	
	/**
	 * Delegates to Parser; meaningful only after parseForError has run inside parseXML.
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
		
		docInfoResponse = new ArrayList<DocInfoResponse>();
		
		try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
	        	// A reply with a DOCTYPE then fails to parse and falls through to the catch with
	        	// the list left empty.
	        	dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (Exception e) {
	        	// Parser does not support the feature; at least keep entities unexpanded
	        	dbf.setExpandEntityReferences(false);
	        }
	        DocumentBuilder db = dbf.newDocumentBuilder();
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(XMLResponse));

	        Document doc = db.parse(is); 
	        
	        NodeList nodes = null;
	        // GetDocIDResult wins over the other two tags when several are present, and
	        // MatchVerificationCodeResult wins over SaveDocBasicInfoResult. If none occurs, nodes
	        // stays null and the exception from the loop below ends in the catch with an empty
	        // list.
	        if(doc.getElementsByTagName("GetDocIDResult").getLength() > 0)
	        	nodes = doc.getElementsByTagName("GetDocIDResult");
	        else if(doc.getElementsByTagName("MatchVerificationCodeResult").getLength() > 0)
	        	nodes = doc.getElementsByTagName("MatchVerificationCodeResult");
	        else if(doc.getElementsByTagName("SaveDocBasicInfoResult").getLength() > 0)
	        	nodes = doc.getElementsByTagName("SaveDocBasicInfoResult");
	        									    
	        for (int i = 0; i < nodes.getLength(); i++) {
	        	
	        	DocInfoResponse objDocInfoResponse = new DocInfoResponse(); 
	        	Element element = (Element) nodes.item(i);
	        					
	        	// Searches all descendants, so the first Status in document order counts even when
	        	// nested deeper.
	        	NodeList statuss = element.getElementsByTagName("Status");
	        	if(statuss.getLength() != 0) {
	        		Element status = (Element) statuss.item(0);
	        		objDocInfoResponse.setStatus(getCharacterDataFromElement(status).toString());
	        	}
	        	
	        	NodeList docIDs = element.getElementsByTagName("DocID");
	        	if(docIDs.getLength() != 0) {
	        		Element docID = (Element) docIDs.item(0);
	        		// An empty or non-numeric DocID gives 0 (toInt); the entry is still added.
	        		objDocInfoResponse.setDocID(toInt(getCharacterDataFromElement(docID).toString()));
	        	}
	        	
	        	NodeList verificationAttemptss = element.getElementsByTagName("VerificationAttempts");
	        	if(verificationAttemptss.getLength() != 0) {
	        		Element verificationAttempts = (Element) verificationAttemptss.item(0);
	        		// VerificationAttempts follows the same integer rule.
	        		objDocInfoResponse.setVerificationAttempts(toInt(getCharacterDataFromElement(verificationAttempts).toString()));
	        	}

	        	// Appended even when none of the three field tags were found, leaving that entry's
	        	// fields at their defaults.
	        	docInfoResponse.add(objDocInfoResponse);
	        } 

    	}catch (Exception e) {
			// Parse or lookup failures are printed and swallowed; entries appended before the
			// failure remain.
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
	    // A missing first child or a non-text first child gives an empty string, which toInt then
	    // turns into 0 for the numeric fields.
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
	
	/**
	 * Returns the list field itself, not a copy, so it reflects only the most recent successful
	 * parseXML call.
	 */
	public ArrayList<DocInfoResponse> getAuthenticationResponseObject(){
		return docInfoResponse;
	}
	
}
