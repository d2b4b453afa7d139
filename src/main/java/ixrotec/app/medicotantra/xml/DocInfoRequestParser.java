/*
 * Reads doctor profile replies into DocInfoResponse objects, one per result element. Names,
 * contact, address, licence, specialization and visit fields are copied as text, and DocID is
 * converted through toInt. parseXML runs the inherited error check first and throws
 * ErrorResponseException on an error reply; only then does it build the DOM tree and fill a fresh
 * list, which getDocInfoResponseObject hands back. Parse and read failures are printed inside
 * parseXML rather than thrown, so the list may be empty or hold only the entries finished before
 * the failure.
 */
package ixrotec.app.medicotantra.xml;

import ixrotec.app.medicotantra.exceptions.ErrorResponseException;
import ixrotec.app.medicotantra.objects.DocInfoResponse;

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

public class DocInfoRequestParser extends Parser {	

	private String status = "";	
	private ArrayList<DocInfoResponse> docInfoResponse;
	
	public DocInfoRequestParser() {}
	
	public boolean isError() {

		return super.isError();
	}

	public String getErrorMessage() {

		return super.getErrorMessage();
	}

	@Override
	public void parseXML(String XMLResponse) throws ErrorResponseException {

		parseForError(XMLResponse);

		// Because the throw happens before the list is replaced, an error reply leaves the
		// previous call's list, or null, in place for the getter.
		if (this.isError())
			throw (new ErrorResponseException(this.getErrorMessage()));

		docInfoResponse = new ArrayList<DocInfoResponse>();

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations; fall back to not expanding entities where unsupported
			try {
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException pce) {
				dbf.setExpandEntityReferences(false);
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(XMLResponse));
			Document doc = db.parse(is);
			NodeList nodes = null;
			
			// GetDocBasicInfoResult wins when both tags occur. For a reply with one
			// GetDocBasicInfoResult wrapping three DocInfo elements, one response object is built,
			// not three, and each of its fields comes from the first matching descendant.
			if (doc.getElementsByTagName("GetDocBasicInfoResult").getLength() > 0) {
				nodes = doc.getElementsByTagName("GetDocBasicInfoResult");				
			} else if (doc.getElementsByTagName("DocInfo").getLength() > 0) {
				nodes = doc.getElementsByTagName("DocInfo");
			}
			
			// When neither tag is present, nodes stays null and the getLength call throws. The
			// catch below prints it and the list stays empty.
			for (int i = 0; i < nodes.getLength(); i++) {

				DocInfoResponse objDocInfoResponse = new DocInfoResponse();

				Element element = (Element) nodes.item(i);

				// Each lookup searches every descendant of the current element and takes the first
				// match in document order. A missing tag leaves that field unset on the response
				// object.
				NodeList statuss = element.getElementsByTagName("Status");
				if (statuss.getLength() != 0) {
					Element status = (Element) statuss.item(0);
					objDocInfoResponse.setStatus(this.getCharacterDataFromElement(status).toString());
				}

				NodeList docIDs = element.getElementsByTagName("DocID");
				// toInt gives 0 for empty or non-numeric text, for example "<DocID/>", and the
				// entry is still added.
				if (docIDs.getLength() != 0) {
					Element docID = (Element) docIDs.item(0);
					objDocInfoResponse.setDocID(toInt(this.getCharacterDataFromElement(docID).toString()));
				}					
				
				NodeList mobiles = element.getElementsByTagName("Mobile");
				if (mobiles.getLength() != 0) {
					Element mobile = (Element) mobiles.item(0);
					objDocInfoResponse.setMobile(this.getCharacterDataFromElement(mobile).toString());
				}					
				
				NodeList emails = element.getElementsByTagName("Email");
				if (emails.getLength() != 0) {
					Element email = (Element) emails.item(0);
					objDocInfoResponse.setEmail(this.getCharacterDataFromElement(email).toString());
				}					
				
				NodeList fNames = element.getElementsByTagName("FName");
				if (fNames.getLength() != 0) {
					Element fName = (Element) fNames.item(0);						
					objDocInfoResponse.setFName(this.getCharacterDataFromElement(fName).toString());
				}	
				
				NodeList mNames = element.getElementsByTagName("MName");
				if (mNames.getLength() != 0) {
					Element mName = (Element) mNames.item(0);
					objDocInfoResponse.setMName(this.getCharacterDataFromElement(mName).toString());
				}					
				
				NodeList lNames = element.getElementsByTagName("LName");
				if (lNames.getLength() != 0) {
					Element lName = (Element) lNames.item(0);						
					objDocInfoResponse.setLName(this.getCharacterDataFromElement(lName).toString());
				}	
				
				NodeList licenseNumbers = element.getElementsByTagName("LicenseNumber");
				if (licenseNumbers.getLength() != 0) {
					Element licenseNumber = (Element) licenseNumbers.item(0);
					objDocInfoResponse.setLicenseNumber(this.getCharacterDataFromElement(licenseNumber).toString());
				}					
				
				NodeList resAddress1s = element.getElementsByTagName("ResAddress1");
				if (resAddress1s.getLength() != 0) {
					Element resAddress1 = (Element) resAddress1s.item(0);						
					objDocInfoResponse.setResAddress1(this.getCharacterDataFromElement(resAddress1).toString());
				}	
				
				NodeList resAddress2s = element.getElementsByTagName("ResAddress2");
				if (resAddress2s.getLength() != 0) {
					Element resAddress2 = (Element) resAddress2s.item(0);
					objDocInfoResponse.setResAddress2(this.getCharacterDataFromElement(resAddress2).toString());
				}					
				
				NodeList cities = element.getElementsByTagName("City");
				if (cities.getLength() != 0) {
					Element city = (Element) cities.item(0);						
					objDocInfoResponse.setCity(this.getCharacterDataFromElement(city).toString());
				}	
				
				NodeList states = element.getElementsByTagName("State");
				if (states.getLength() != 0) {
					Element state = (Element) states.item(0);
					objDocInfoResponse.setState(this.getCharacterDataFromElement(state).toString());
				}					
				
				NodeList countries = element.getElementsByTagName("Country");
				if (countries.getLength() != 0) {
					Element country = (Element) countries.item(0);						
					objDocInfoResponse.setCountry(this.getCharacterDataFromElement(country).toString());
				}	
				
				NodeList resContactNos = element.getElementsByTagName("ResContactNo");
				if (resContactNos.getLength() != 0) {
					Element resContactNo = (Element) resContactNos.item(0);
					objDocInfoResponse.setResContactNo(this.getCharacterDataFromElement(resContactNo).toString());
				}					
				
				NodeList specIDss = element.getElementsByTagName("SpecIDs");
				if (specIDss.getLength() != 0) {
					Element specIDs = (Element) specIDss.item(0);						
					objDocInfoResponse.setSpecIDs(this.getCharacterDataFromElement(specIDs).toString());
				}	
				
				NodeList qualIDss = element.getElementsByTagName("QualIDs");
				if (qualIDss.getLength() != 0) {
					Element qualIDs = (Element) qualIDss.item(0);
					objDocInfoResponse.setQualIDs(this.getCharacterDataFromElement(qualIDs).toString());
				}					
				
				NodeList specializationss = element.getElementsByTagName("Specializations");
				if (specializationss.getLength() != 0) {
					Element specializations = (Element) specializationss.item(0);						
					objDocInfoResponse.setSpecializations(this.getCharacterDataFromElement(specializations).toString());
				}	
				
				// LastVisited and VisitedFor are copied as raw element text, with no date parsing.
				NodeList lastVisiteds = element.getElementsByTagName("LastVisited");
				if (lastVisiteds.getLength() != 0) {
					Element lastVisited = (Element) lastVisiteds.item(0);
					objDocInfoResponse.setLastVisited(this.getCharacterDataFromElement(lastVisited).toString());
				}					
				
				NodeList visitedFors = element.getElementsByTagName("VisitedFor");
				if (visitedFors.getLength() != 0) {
					Element visitedFor = (Element) visitedFors.item(0);						
					objDocInfoResponse.setVisitedFor(this.getCharacterDataFromElement(visitedFor).toString());
				}
				
				// The object is added even when none of its tags were found, so when no exception
				// occurs the list holds one entry per matched result element.
				docInfoResponse.add(objDocInfoResponse);
				
			}
			
		} catch (Exception e) {

			// Because the exception is printed and not rethrown, a malformed reply and one with no
			// result elements both reach the caller as an empty list.
			e.printStackTrace();
		}
	}

	/**
	 * Takes the data of the first child only when that child is character data. For
	 * "<City>X</City>" that is "X"; an empty element has no first child, so "" comes back; and if
	 * an element child comes first, the text after it is not read.
	 */
	private String getCharacterDataFromElement(Element line) {

		Node child = line.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {

			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Returns the same list object the parser filled, not a copy. A later successful parseXML
	 * assigns a new list, so a reference taken earlier keeps its old entries.
	 */
	public ArrayList<DocInfoResponse> getDocInfoResponseObject() {
		return docInfoResponse;
	}
	
}
