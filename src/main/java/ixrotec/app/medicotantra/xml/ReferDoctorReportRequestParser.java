/*
 * Builds a list of ReferDoctorReportResponse objects from an XML reply, one per ReferDoctorReport
 * element. parseXML runs the inherited error check and throws ErrorResponseException when an error
 * is reported. Otherwise it parses the reply with DOM and copies seven fields per record: DocId,
 * ClinicServiceMappingID, ClinicID and DoctorReferalCount go through the inherited toInt, while
 * DoctorName, ClinicName and Status are stored as text. The list is read back through
 * getReferDoctorReportResponseObject.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.ReferDoctorReportResponse;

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

public class ReferDoctorReportRequestParser extends Parser {

	/**
	 * Holds one entry per matched record in document order; null until parseXML first gets past
	 * the error check.
	 */
	private ArrayList<ReferDoctorReportResponse> referDoctorReportResponse;
	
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
		
		// The throw happens before the list is replaced, so after an error reply the getter still
		// returns the earlier list.
		if(isError())
			throw new ErrorResponseException(getErrorMessage());
		
		referDoctorReportResponse = new ArrayList<ReferDoctorReportResponse>(); 
		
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
			
			// Matches ReferDoctorReport elements at any depth; each match adds one object even if
			// none of its fields are present.
			NodeList nodes = doc.getElementsByTagName("ReferDoctorReport");
			for(int i=0;i<nodes.getLength();i++){
				
				ReferDoctorReportResponse objReferDoctorReportResponse = new ReferDoctorReportResponse();				
				Element element = (Element) nodes.item(i);
				NodeList docId = element.getElementsByTagName("DocId");
				if(docId.getLength()!=0){
					Element line = (Element) docId.item(0);
					// DocId, ClinicServiceMappingID, ClinicID and DoctorReferalCount all go
					// through toInt: an empty or non-numeric value gives 0.
					objReferDoctorReportResponse.setDocId(toInt(getCharacterDataFromElement(line).toString()));
				}
				// Text fields are stored exactly as read, including any surrounding whitespace.
				NodeList doctorName = element.getElementsByTagName("DoctorName");
				if(doctorName.getLength()!=0){
					Element line = (Element) doctorName.item(0);
					objReferDoctorReportResponse.setDoctorName(getCharacterDataFromElement(line).toString());
				}				
				NodeList clinicServiceMappingID = element.getElementsByTagName("ClinicServiceMappingID");
				if(clinicServiceMappingID.getLength()!=0){
					Element line = (Element) clinicServiceMappingID.item(0);
					objReferDoctorReportResponse.setClinicServiceMappingID(toInt(getCharacterDataFromElement(line).toString()));
				}				
				// Fields missing from a record are not set, so the object keeps its own defaults
				// for them.
				NodeList clinicID = element.getElementsByTagName("ClinicID");				
				if(clinicID.getLength()!=0){
					Element line = (Element) clinicID.item(0);
					objReferDoctorReportResponse.setClinicID(toInt(getCharacterDataFromElement(line).toString()));
				}
				NodeList clinicName = element.getElementsByTagName("ClinicName");
				if(clinicName.getLength()!=0){
					Element line = (Element) clinicName.item(0);
					objReferDoctorReportResponse.setClinicName(getCharacterDataFromElement(line).toString());
				}
				NodeList doctorReferalCount = element.getElementsByTagName("DoctorReferalCount");
				if(doctorReferalCount.getLength()!=0){
					Element line = (Element) doctorReferalCount.item(0);
					objReferDoctorReportResponse.setDoctorReferalCount(toInt(getCharacterDataFromElement(line).toString()));
				}
				// This local list hides the status field, so the field's value is not changed by
				// parsing.
				NodeList status = element.getElementsByTagName("Status");
				if(status.getLength()!=0){
					Element line = (Element) status.item(0);
					objReferDoctorReportResponse.setStatus(getCharacterDataFromElement(line).toString());
				}					
				referDoctorReportResponse.add(objReferDoctorReportResponse);
			}
			
		}catch(Exception e){
			// Any parse or cast failure stops the loop and is only printed; records added before
			// it remain and the method returns normally.
			e.printStackTrace();
		}			
			
	}
	
	 
	   /**
	    * Reads only the first child: an empty element, or one whose first child is an element,
	    * gives "". A comment as first child is returned, because Comment extends CharacterData.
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
	
	public ArrayList<ReferDoctorReportResponse> getReferDoctorReportResponseObject(){
		return referDoctorReportResponse;
	}
	
}
