/*
 * Builds a list of LabReferralReportResponse objects from an XML reply, one per ReferLabReport
 * element. parseXML runs the inherited error check first and throws if it reports an error.
 * Otherwise it parses the text with a DOM parser and copies LabId, LabName, ReferalCount and
 * Status from each record, with the two numbers going through the inherited toInt. Callers read
 * the list with getLabReferralReportResponseObject after parseXML returns; before the first call
 * it is null.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.LabReferralReportResponse;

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

public class LabReferralReportRequestParser extends Parser {
	
	private ArrayList<LabReferralReportResponse> labReferralReportResponse;
	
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
		
		// The throw comes before the list is replaced, so a caller that catches it still sees the
		// list from an earlier call.
		if(isError())
			throw new ErrorResponseException(getErrorMessage());
		// Created before parsing starts, so a malformed reply leaves an empty or partly filled
		// list rather than null.
		labReferralReportResponse = new ArrayList<LabReferralReportResponse>();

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
			
			// Matches at any depth, in document order. Each match becomes one record even if it
			// has none of the four fields, which then keep the object's defaults.
			NodeList nodes = doc.getElementsByTagName("ReferLabReport");
			for(int i=0;i<nodes.getLength();i++){
				LabReferralReportResponse objLabReferralReportResponse = new LabReferralReportResponse();				
				Element element = (Element) nodes.item(i);
				NodeList labId = element.getElementsByTagName("LabId");
				if(labId.getLength()!=0){
					Element line = (Element) labId.item(0);
					// An empty or non-numeric value gives 0 (toInt); the record is still added.
					objLabReferralReportResponse.setLabID(toInt(getCharacterDataFromElement(line).toString()));
				}
				NodeList labName = element.getElementsByTagName("LabName");
				if(labName.getLength()!=0){
					Element line = (Element) labName.item(0);
					objLabReferralReportResponse.setLabName(getCharacterDataFromElement(line).toString());
				}
				NodeList referalCount = element.getElementsByTagName("ReferalCount");
				if(referalCount.getLength()!=0){
					Element line = (Element) referalCount.item(0);
					objLabReferralReportResponse.setReferalCount(toInt(getCharacterDataFromElement(line).toString()));
				}
				NodeList status = element.getElementsByTagName("Status");
				if(status.getLength()!=0){
					Element line = (Element) status.item(0);
					objLabReferralReportResponse.setStatus(getCharacterDataFromElement(line).toString());
				}
				labReferralReportResponse.add(objLabReferralReportResponse);
			}
			
		}catch(Exception e){
			// A parse or cast failure ends the loop here and no exception reaches the caller.
			e.printStackTrace();
		}	
		
	}
	
	 
	   /**
	    * Returns only the first child's data: for <LabName>A<![CDATA[B]]></LabName> it gives "A".
	    * With no child, or an element as first child, it gives the empty string. A comment node
	    * counts, since Comment extends CharacterData.
	    */
	   private String getCharacterDataFromElement(Element line) {

			String str = "";

			Node tempNode = line.getFirstChild();
			if (tempNode instanceof CharacterData) {
				CharacterData cd = (CharacterData) tempNode;
				return cd.getData();
			}

			return str;
		}

	// ------------------ Getters -----------------

	public String getStatus() {
		return status;
	}
	
	public ArrayList<LabReferralReportResponse> getLabReferralReportResponseObject(){
		return labReferralReportResponse;
	}
}
