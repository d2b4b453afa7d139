/*
 * Builds a list of ReferLabResponse objects from an XML reply, one per ReferLab element, each
 * holding that element's Status text. parseXML runs the inherited error check and throws
 * ErrorResponseException on an error reply. Otherwise it parses the text with DOM and fills the
 * list. Callers read the list with getReferLabResponseObject after the call.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.ReferLabResponse;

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

public class ReferLabRequestParser extends Parser {

	private ArrayList<ReferLabResponse> referLabResponse;
	
	private String status="";
	
	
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
		
		//Always parse for Error first
		parseForError(XMLResponse);
		
		if(isError())
			throw new ErrorResponseException(getErrorMessage());
		
		// Created before parsing, so a malformed reply leaves an empty or partly filled list
		// rather than null.
		referLabResponse = new ArrayList<ReferLabResponse>(); 
		
		try{			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			try{
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException ignored){
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(XMLResponse));
			Document doc = db.parse(is);
			
			// The tag name must match exactly, so elements such as ReferLabReport are not picked
			// up here.
			NodeList nodes = doc.getElementsByTagName("ReferLab");
			for(int i=0;i<nodes.getLength();i++){
				
				ReferLabResponse objReferLabResponse = new ReferLabResponse();				
				Element element = (Element) nodes.item(i);
				NodeList status = element.getElementsByTagName("Status");
				if(status.getLength()!=0){
					Element line = (Element) status.item(0);
					objReferLabResponse.setStatus(getCharacterDataFromElement(line).toString());
				}
								
				referLabResponse.add(objReferLabResponse);
			}
			
		}catch(Exception e){
			// Failures are printed and swallowed; the method returns normally with whatever was
			// added.
			e.printStackTrace();
		}			
			
	}
	
	 
	   /**
	    * Reads just the first child: text split across a text node and a CDATA section returns
	    * only the first part, and an empty element gives "".
	    */
	   private String getCharacterDataFromElement(Element line) {

			Node tempNode = line.getFirstChild();
			if (tempNode instanceof CharacterData) {
				CharacterData cd = (CharacterData) tempNode;
				return cd.getData();
			}

			return "";
		}

	// ------------------ Getters -----------------

	public String getStatus() {
		return status;
	}
	
	public ArrayList<ReferLabResponse> getReferLabResponseObject(){
		return referLabResponse;
	}
	
}
