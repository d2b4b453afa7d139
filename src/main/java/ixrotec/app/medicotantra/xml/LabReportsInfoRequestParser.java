/*
 * Builds a list of LabReportsInfoResponse objects from an XML reply, one per LabReportsInfo
 * element. parseXML calls the inherited parseForError and throws ErrorResponseException if an
 * error is reported. Otherwise it parses the reply with DOM and copies LabReportID, LabReportName
 * and LabReportShortName into each object. getLabReportsInfoResponseObject returns the list built
 * by the last call.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.LabReportsInfoResponse;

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

public class LabReportsInfoRequestParser extends Parser {

	private ArrayList<ixrotec.app.medicotantra.objects.LabReportsInfoResponse> labReportsInfoResponse;
	
	private String status="";
	
	
	@Override
	public boolean isError() {
		// Delegates unchanged, so this reports whatever state parseForError left in the
		// superclass.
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
		
		labReportsInfoResponse = new ArrayList<ixrotec.app.medicotantra.objects.LabReportsInfoResponse>(); 
		
		try{			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			try{
				// If this first call throws, the second is skipped and parsing goes on with the
				// factory's defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch(ParserConfigurationException ignored){
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			// Parsing from a character stream reads the String's characters as given, with no byte
			// decoding step.
			is.setCharacterStream(new StringReader(XMLResponse));
			Document doc = db.parse(is);
			
			NodeList nodes = doc.getElementsByTagName("LabReportsInfo");
			for(int i=0;i<nodes.getLength();i++){
				
				ixrotec.app.medicotantra.objects.LabReportsInfoResponse objLabReportsInfoResponse = new ixrotec.app.medicotantra.objects.LabReportsInfoResponse();				
				Element element = (Element) nodes.item(i);
				// getElementsByTagName also finds nested elements, and only the first match is
				// used, so a second LabReportID inside the same record is ignored.
				NodeList labReportID = element.getElementsByTagName("LabReportID");
				if(labReportID.getLength()!=0){
					Element line = (Element) labReportID.item(0);
					// A non-integer or empty ID gives 0 (toInt); the record is still added.
					objLabReportsInfoResponse.setLabReportID(toInt(getCharacterDataFromElement(line).toString()));
				}
				NodeList labReportName = element.getElementsByTagName("LabReportName");
				if(labReportName.getLength()!=0){
					Element line = (Element) labReportName.item(0);
					objLabReportsInfoResponse.setLabReportName(getCharacterDataFromElement(line).toString());
				}
				NodeList labReportShortName = element.getElementsByTagName("LabReportShortName");
				if(labReportShortName.getLength()!=0){
					Element line = (Element) labReportShortName.item(0);
					objLabReportsInfoResponse.setLabReportShortName(getCharacterDataFromElement(line).toString());
				}				
				labReportsInfoResponse.add(objLabReportsInfoResponse);
			}
			
		}catch(Exception e){
			// Printed and swallowed: the caller gets the records added before the failure and no
			// exception.
			e.printStackTrace();
		}			
			
	}
	
	 
	   /**
	    * Only the first child is read, so text split across a text node and a CDATA section
	    * returns just the first part. An empty element gives "".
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
	
	public ArrayList<LabReportsInfoResponse> getLabReportsInfoResponseObject(){
		return labReportsInfoResponse;
	}
	
}
