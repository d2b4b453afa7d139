/*
 * Builds a list of ReferDoctorResponse objects from an XML reply, one per ReferDoctorResult
 * element, each carrying only that element's Status text. parseXML runs the inherited error check
 * first and throws ErrorResponseException if an error is reported. Otherwise it parses with DOM
 * and adds the objects. getReferDoctorResponseObject returns the list built by the last call.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.ReferDoctorResponse;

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

public class ReferDoctorRequestParser extends Parser {

	private ArrayList<ReferDoctorResponse> referDoctorResponse;
	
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
		
		// Thrown before the list is replaced, so the caller keeps the previous list, or null,
		// after an error reply.
		if(isError())
			throw new ErrorResponseException(getErrorMessage());
		
		referDoctorResponse = new ArrayList<ReferDoctorResponse>(); 
		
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
			
			// Each ReferDoctorResult found at any depth adds one object, even one with no Status
			// child.
			NodeList nodes = doc.getElementsByTagName("ReferDoctorResult");
			for(int i=0;i<nodes.getLength();i++){
				
				ReferDoctorResponse objReferDoctorResponse = new ReferDoctorResponse();				
				Element element = (Element) nodes.item(i);
				// Only the first Status below the element is used, nested ones included. This
				// local hides the status field.
				NodeList status = element.getElementsByTagName("Status");
				if(status.getLength()!=0){
					Element line = (Element) status.item(0);
					objReferDoctorResponse.setStatus(getCharacterDataFromElement(line).toString());
				}
								
				referDoctorResponse.add(objReferDoctorResponse);
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}			
			
	}
	
	 
	   /**
	    * Returns only the first child's data, or "" when the element has no children or starts
	    * with an element. A comment child counts, as Comment is a CharacterData.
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
	
	public ArrayList<ReferDoctorResponse> getReferDoctorResponseObject(){
		return referDoctorResponse;
	}
	
}
