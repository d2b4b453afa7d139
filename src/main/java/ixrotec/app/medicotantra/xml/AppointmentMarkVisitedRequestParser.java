/*
 * Reads the reply to marking an appointment visited into a list of AppointmentMarkVisitedResponse
 * objects, each holding the first Status text under one result element. parseXML runs the base
 * class's parseForError first and throws ErrorResponseException when that finds an error;
 * otherwise it parses a DOM and takes its result elements from one of two tag names.
 * getAppointmentMarkVisitedResponseObject exposes the list built by the latest call, and parse
 * problems are printed rather than thrown.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.AppointmentMarkVisitedResponse;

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
 * AppointmentMarkVisitedRequestParser extends Parser class
 * 
 */
public class AppointmentMarkVisitedRequestParser extends Parser {
	
	private ArrayList<AppointmentMarkVisitedResponse> appointmentMarkVisitedResponse;
	/**
	 * Only its initializer sets this field here; each parsed Status goes onto its response object,
	 * and the loop's local status variable shadows this field.
	 */
	private String status = "";
	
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
		
		// Assigned after the error check, so an error reply leaves the previous call's list, or
		// null, in place.
		appointmentMarkVisitedResponse = new ArrayList<AppointmentMarkVisitedResponse>();
		
		try {
	        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        try {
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
	        // SetData takes precedence: if it occurs at all, AppointmentMarkAsVisitedResult
	        // elements are ignored even when present. If neither tag occurs, nodes stays null, the
	        // loop's getLength call throws, and the catch below prints it with the list left
	        // empty.
	        if(doc.getElementsByTagName("SetData").getLength() > 0)
	        	nodes = doc.getElementsByTagName("SetData");
	        else if(doc.getElementsByTagName("AppointmentMarkAsVisitedResult").getLength() > 0)
	        	nodes = doc.getElementsByTagName("AppointmentMarkAsVisitedResult");
	        									    
	        for (int i = 0; i < nodes.getLength(); i++) {
	        	AppointmentMarkVisitedResponse objAppointmentMarkVisitedResponse = new AppointmentMarkVisitedResponse(); 
	        	Element element = (Element) nodes.item(i);
	        					
	        	NodeList statuss = element.getElementsByTagName("Status");
	        	if(statuss.getLength() != 0) {
	        		Element status = (Element) statuss.item(0);
	        		// An empty Status element, or one whose first child is not text, gives an
	        		// empty string here.
	        		objAppointmentMarkVisitedResponse.setStatus(getCharacterDataFromElement(status).toString());
	        	}

	        	appointmentMarkVisitedResponse.add(objAppointmentMarkVisitedResponse);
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
	    // CDATA sections are CharacterData too, so <Status><![CDATA[ok]]></Status> yields ok; a
	    // missing first child gives an empty string.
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
	
	public ArrayList<AppointmentMarkVisitedResponse> getAppointmentMarkVisitedResponseObject(){
		return appointmentMarkVisitedResponse;
	}
	
}
