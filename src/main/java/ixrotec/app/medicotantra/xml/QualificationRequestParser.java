/*
 * Builds a list of QualificationResponse objects from an XML reply, one per Qualification element.
 * parseXML checks for an error reply through the superclass first and throws
 * ErrorResponseException if one is found. Otherwise it parses the reply with DOM and fills
 * QualificationID and QualificationName for each entry. Unlike the sibling parsers, its text
 * helper joins all character-data children.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.QualificationResponse;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QualificationRequestParser extends Parser {

	private ArrayList<ixrotec.app.medicotantra.objects.QualificationResponse> qualificationResponse;
	
	private String status="";
	
	
	@Override
	public boolean isError() {
		// Delegates unchanged to the superclass state set by parseForError.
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
		
		// Thrown before the list is reassigned, so an error reply leaves the previous list, or
		// null, in place.
		if(isError())
			throw new ErrorResponseException(getErrorMessage());
		
		// A reply that passes the error check gets a new list here, replacing the one from any
		// earlier call.
		qualificationResponse = new ArrayList<ixrotec.app.medicotantra.objects.QualificationResponse>(); 
		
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
			
			// A reply with no Qualification elements yields an empty list, not null.
			NodeList nodes = doc.getElementsByTagName("Qualification");
			for(int i=0;i<nodes.getLength();i++){
				
				ixrotec.app.medicotantra.objects.QualificationResponse objQualificationResponse = new ixrotec.app.medicotantra.objects.QualificationResponse();				
				Element element = (Element) nodes.item(i);
				NodeList qualificationID = element.getElementsByTagName("QualificationID");
				if(qualificationID.getLength()!=0){
					Element line = (Element) qualificationID.item(0);
					// A non-integer or empty ID gives 0 (toInt); the entry is still added.
					objQualificationResponse.setQualificationID(toInt(getCharacterDataFromElement(line).toString()));
				}
				NodeList qualificationName = element.getElementsByTagName("QualificationName");
				if(qualificationName.getLength()!=0){
					Element line = (Element) qualificationName.item(0);
					objQualificationResponse.setQualificationName(getCharacterDataFromElement(line).toString());
				}				
				qualificationResponse.add(objQualificationResponse);
			}
			
		}catch(Exception e){
			// Parse errors are only printed. The list keeps the records completed
			// before the failure.
			e.printStackTrace();
		}			
			
	}
	
	
	/**
	 * Joins the data of every CharacterData child in order:
	 * <QualificationName>AB<![CDATA[CD]]></QualificationName> gives "ABCD". Comment children are
	 * CharacterData too, so their text is joined in as well. Child elements are skipped, and an
	 * element with no children gives "".
	 */
	private String getCharacterDataFromElement(Element e) {
		NodeList child = e.getChildNodes();
		String ret = "";

		for (int i = 0; i < child.getLength(); i++) {
			if (child.item(i) instanceof CharacterData) {
				CharacterData cd = (CharacterData) child.item(i);
				ret += cd.getData();
			}
		}
		return ret;
	}

	// ------------------ Getters -----------------

	public String getStatus() {
		return status;
	}
	
	public ArrayList<QualificationResponse> getQualificationResponseObject(){
		return qualificationResponse;
	}
	
}
