package com.fentania.volante.services.datamasking;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.JDOMParseException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

public class DataMaskingUtil {
	static Logger log = LogManager.getLogger(DataMaskingUtil.class.getName());
	
	String strGlbURI = null;
	String strGlbEntity = null;
	String[] arrGlbProfNm = null;
	String strCurrElmntName = "";
	
	public static Map<String,String> mapPropertyEntries = new HashMap<String,String>();
	public static Map<String, DataMaskingProfile> mapProfileConfig = new HashMap<String, DataMaskingProfile>();
	
	public Object doDataMaskingForResponse(String strRoleID, String strURI, String propFileName, String configXMLFileName, Object objInput){	
		
		String strProfNmListFromProp = null;
		String strProfNmListForMask = null;
		boolean isCurrProfToBeAppliedAtLast = false;
		DataMaskingProfile objTmpDataMskProf = null;
		
		try{
			log.info("Entered inside DataMaskingUtil.doDataMaskingForResponse() Method");
			
			if(mapProfileConfig == null || mapProfileConfig.size() == 0){
				log.info("Loading Profile configuration map as it is null");
				mapProfileConfig = getProfileConfigMapFromXML(configXMLFileName);
			}
			log.info("Profile Configuration Map ["+ mapProfileConfig + "]");
			
			//Call the masking utility to return and arrange the profile names (base names to look for and current profile to look at the last) as a comma separated string
			
			strProfNmListFromProp = getPropValue(propFileName, strRoleID);
			if (mapProfileConfig != null && mapProfileConfig.size() > 0) {
				if (strProfNmListFromProp == null || strProfNmListFromProp.trim().length() == 0) {
					for (Map.Entry<String,DataMaskingProfile> entry : mapProfileConfig.entrySet()) {
						objTmpDataMskProf = mapProfileConfig.get(entry.getKey());
						// Pick the profile which has been configured as default from the config XML
						if (objTmpDataMskProf.isDefaultProf()){
							strProfNmListFromProp = objTmpDataMskProf.getStrProfName(); //The comma separated String has just one value. Since no profile has been mapped to that Role
							break;
						}
					}
					log.info("Default profile loaded as NO PROFILE mapped for the logged-in Role [" + strProfNmListFromProp + "]");
				}
				
				isCurrProfToBeAppliedAtLast = false;
				strProfNmListForMask = getProfNmListForMask(strProfNmListFromProp, isCurrProfToBeAppliedAtLast);
			}
			
			//update URI, ProfileName List in Global variables
			strGlbURI = strURI;
			arrGlbProfNm = strProfNmListForMask != null && strProfNmListForMask.length() > 0 ? strProfNmListForMask.split(",") : null;
			
			log.debug("[Inside DataMaskingUtil.doDataMaskingForResponse: Starting to Mask the response");
			
			Object objOutput = objInput;
			if (objOutput instanceof DataObject){
				updateDataObject((DataObject)objOutput);
			} else if(objOutput instanceof DataObjectSection) {		
				updateDataObjectSection((DataObjectSection)objOutput);
			}
			log.debug("[Inside DataMaskingUtil.doDataMaskingForResponse: Response Masking completed");
			
			return objOutput;
		}catch(Exception e){
			log.error("Exception occurred in DataMaskingUtil.doDataMaskingForResponse ["+ e.getMessage() +"]");
			if (e.getStackTrace() != null) {
				for (StackTraceElement sTraceElem : e.getStackTrace()) {
					log.error("Exception Trace in DataMaskingUtil.doDataMaskingForResponse [" + sTraceElem.toString() + "]");
				}
			}
			//The input may be unmasked or partly masked: none of it is returned
			return null;
		}
	}
	
	
	public Map getProfileConfigMapFromXML(String fileName) throws Exception{
		XMLStreamReader reader = null;
		XMLInputFactory factory = null;
		int event = 0;
		String strDefProfileName = null;
		String strPrevElement = null;
		
		String strTempEntityNm = null;
		String strTempAPIPath = null;
		String strGlbMskStrategy = null;
		String strGlbMskValue = null;
		String strFldMskStrategy = null;
		String strFldMskValue = null;
		//Masker pattern as "strategy,value", e.g. "hide,null" or "mask,#"
		String strTmpMaskerText = null;
		boolean isRespTagOpen = false;
		boolean isEntityTagOpen = false;
		
		Map<String, DataMaskingProfile> profileMap = null;
		
		Map<String, Map> mapAPITmp = new HashMap<String, Map>();
		Map<String, String> mapAPIMaskTmp = new HashMap<String, String>();
		Map<String, Map> mapEntityTmp = new HashMap<String, Map>();
		Map<String, String> mapEntityMaskTmp = new HashMap<String, String>();
		DataMaskingProfile currProfile = new DataMaskingProfile();
			
    	factory = XMLInputFactory.newInstance();
        reader = factory.createXMLStreamReader(getStreamOfFileInClassPath(DataMaskingConstants.ENV_VARIABLE_FOR_PROFILE_CONFIG, fileName));
        
        while (reader.hasNext()) {
        	event = reader.next();
            switch (event) {
            	case XMLStreamConstants.START_ELEMENT:
                    
            		if(DataMaskingConstants.ELEMNAME_PROFILES.equals(reader.getLocalName())) {
            			profileMap = new HashMap<String, DataMaskingProfile>();//with <profiles> create a new HashMap to add all the Profile entries
            			strDefProfileName = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_DEFAULT);//store the value of attribute "default"
                    }
                    if(DataMaskingConstants.ELEMNAME_MASKER.equals(reader.getLocalName()) && DataMaskingConstants.ELEMNAME_PROFILES.equals(strPrevElement) && reader.getAttributeCount() > 0) {
                    	//Store the Global level masking strategy & value for Global profile level masker
                    	strGlbMskStrategy = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_STRATEGY);
                    	strGlbMskValue = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_VALUE);                    	
                    }
                    if(DataMaskingConstants.ELEMNAME_PROFILE.equals(reader.getLocalName())) {
                    	//Initialize each DataMaskingProfile element for the every begin of element profile.It must be declared outside the IF block
                    	currProfile = new DataMaskingProfile();
                    	currProfile.setStrProfName(reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_NAME));
                    	currProfile.setStrExtendProf(reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_EXTEND));
                    	currProfile.setDefaultProf(currProfile.getStrProfName().equals(strDefProfileName));
                    	//Create a temporary map for APIs for a specific profile
                    	currProfile.setStrGlobalMaskStrategy(strGlbMskStrategy);
                    	currProfile.setStrGlobalMaskValue(strGlbMskValue);
                    	mapAPITmp = new HashMap<String, Map>();
                    	mapEntityTmp = new HashMap<String, Map>();
                    }
                    if(DataMaskingConstants.ELEMNAME_MASKER.equals(reader.getLocalName()) && DataMaskingConstants.ELEMNAME_PROFILE.equals(strPrevElement)) {
                    	//Store the profile level masking strategy & value in DataMaskingProfile object
                    	currProfile.setStrProfMaskStrategy(reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_STRATEGY));
                    	currProfile.setStrProfMaskValue(reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_VALUE));                    	
                    }
                    //Add the file path as key and the Map of MaskingText as the value to the mapAPITmp
                    if(DataMaskingConstants.ELEMNAME_API.equals(reader.getLocalName())) {
                    	//Store the file path and create a map for each API element 
                    	strTempAPIPath =  reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_PATH);
                    	mapAPIMaskTmp = new HashMap<String, String>();
                    }
                    //Populate the mapAPIMaskTmp
                    if(DataMaskingConstants.ELEMNAME_MASKER.equals(reader.getLocalName()) && isRespTagOpen) {
                    	//Store the field masking strategy & value for every field in an API for every profile
                    	strFldMskStrategy = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_STRATEGY);
                    	strFldMskValue = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_VALUE);                    	
                    	strTmpMaskerText = getMaskerPattern(currProfile.getStrGlobalMaskStrategy(), 
                    			currProfile.getStrGlobalMaskValue(), currProfile.getStrProfMaskStrategy(), 
                    			currProfile.getStrProfMaskValue(), strFldMskStrategy, strFldMskValue);
                    	mapAPIMaskTmp.put(reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_FIELD), strTmpMaskerText);
                    }
                    if(DataMaskingConstants.ELEMNAME_MASKER.equals(reader.getLocalName()) && DataMaskingConstants.ELEMNAME_RESPONSE.equals(strPrevElement)) {
                    	//Store the field masking strategy & value for every field in an API for every profile
                    	strFldMskStrategy = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_STRATEGY);
                    	strFldMskValue = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_VALUE);                    	
                    	strTmpMaskerText = getMaskerPattern(currProfile.getStrGlobalMaskStrategy(), 
                    			currProfile.getStrGlobalMaskValue(), currProfile.getStrProfMaskStrategy(), 
                    			currProfile.getStrProfMaskValue(), strFldMskStrategy, strFldMskValue);
                    	mapAPIMaskTmp.put(reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_FIELD), strTmpMaskerText);
                    	isRespTagOpen = true;
                    }
                    if(DataMaskingConstants.ELEMNAME_ENTITY.equals(reader.getLocalName())) {
                    	//Store the entity name and create a map for each entity element 
                    	strTempEntityNm =  reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_NAME);
                    	mapEntityMaskTmp = new HashMap<String, String>();
                    }
                    if(DataMaskingConstants.ELEMNAME_MASKER.equals(reader.getLocalName()) && isEntityTagOpen) {
                    	//Store the field masking strategy & value for every field in an entity for every profile
                    	strFldMskStrategy = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_STRATEGY);
                    	strFldMskValue = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_VALUE);                    	
                    	strTmpMaskerText = getMaskerPattern(currProfile.getStrGlobalMaskStrategy(), 
                    			currProfile.getStrGlobalMaskValue(), currProfile.getStrProfMaskStrategy(), 
                    			currProfile.getStrProfMaskValue(), strFldMskStrategy, strFldMskValue);
                    	mapEntityMaskTmp.put(reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_FIELD), strTmpMaskerText);
                    }
                    if(DataMaskingConstants.ELEMNAME_MASKER.equals(reader.getLocalName()) && DataMaskingConstants.ELEMNAME_ENTITY.equals(strPrevElement)) {
                    	//Store the field masking strategy & value for every field in an entity for every profile
                    	strFldMskStrategy = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_STRATEGY);
                    	strFldMskValue = reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_VALUE);                    	
                    	strTmpMaskerText = getMaskerPattern(currProfile.getStrGlobalMaskStrategy(), 
                    			currProfile.getStrGlobalMaskValue(), currProfile.getStrProfMaskStrategy(), 
                    			currProfile.getStrProfMaskValue(), strFldMskStrategy, strFldMskValue);
                    	mapEntityMaskTmp.put(reader.getAttributeValue(null, DataMaskingConstants.ATTRNAME_FIELD), strTmpMaskerText);
                    	isEntityTagOpen = true;
                    }
                    strPrevElement = reader.getLocalName();
                    break;
                
                case XMLStreamConstants.END_ELEMENT:
                	switch(reader.getLocalName()) {
                	case DataMaskingConstants.ELEMNAME_PROFILE:
                		//Insert the entire Profile object as soon as we encounter the end element 'profile'
                		currProfile.setMapAPI(mapAPITmp);
                		currProfile.setMapEntity(mapEntityTmp);
                		profileMap.put(currProfile.getStrProfName(), currProfile);
                		break;
                	case DataMaskingConstants.ELEMNAME_API:
                		//Put this to the global api map as a key value pair "path"- temporary Map
                		mapAPITmp.put(strTempAPIPath, mapAPIMaskTmp);
                		break;
                	case DataMaskingConstants.ELEMNAME_RESPONSE:
                		isRespTagOpen = false;
                		break;
                	case DataMaskingConstants.ELEMNAME_ENTITY:
                		mapEntityTmp.put(strTempEntityNm, mapEntityMaskTmp);	
                		isEntityTagOpen = false;
                		break;
                	}
                	break;
            }
        }
		return profileMap;
	}
	
	
	//Mask the fields of the DataObject and recurse into nested objects and sections
	public void updateDataObject(DataObject objInput) throws Exception {
		String strTmpMaskerTxt = null;
		String strXMLValue = null;
		byte[] arrTmpBytes = null;
		Map<String,String> mapAPIMaskTmp = null;
		Map<String,String> mapEntityMaskTmp = null;
		DataMaskingProfile objTmpDataMskProf = null;
		Object objArrBytes = null;
		
		log.debug("Entered Inside DataMaskingUtil.updateDataObject Method");
		
		for (int i=0; i < objInput.getFieldCount(); i++) {
			if (arrGlbProfNm != null && arrGlbProfNm.length > 0){
				for (String strTmpProfNm : arrGlbProfNm) {
					objTmpDataMskProf = mapProfileConfig.get(strTmpProfNm);
					//Masking the data at API (URI) level
					//Get the value for the right URI path
					if (strGlbEntity == null){
						log.debug("Assign Global Entity Name from DataObject as it is null ["+ objInput.getRootXMLTag()+"]");
						strGlbEntity = objInput.getRootXMLTag();
					}
					log.debug("Global Entity Name to check in Map ["+ strGlbEntity+"]");
					mapAPIMaskTmp = (Map) objTmpDataMskProf.getMapAPI().get(strGlbURI);
					if (mapAPIMaskTmp != null && mapAPIMaskTmp.size() > 0) {
						for (Map.Entry<String,String> entry : mapAPIMaskTmp.entrySet()) {
							if( objInput.getFieldName(i).equals(entry.getKey()) && !objInput.getFieldName(i).isEmpty()) {
								log.debug("API Loop - Is FieldValue instanceof byte array ["+ (objInput.getField(objInput.getFieldName(i)) instanceof byte[]) +"]");
								if (objInput.getField(objInput.getFieldName(i)) instanceof byte[]) { //XML String as input - Clear text
									arrTmpBytes = (byte[]) objInput.getField(objInput.getFieldName(i));
									strXMLValue = new String(arrTmpBytes);
									log.debug("strXMLValue String from BYTES BEFORE REPLACE: [" + strXMLValue +"]");
									//Replace the XML String using JDOM
									//Passing the entire ENTITY map
									try {strXMLValue = maskDataXML(objTmpDataMskProf.getMapEntity(), strXMLValue);
										log.debug("strXMLValue String from BYTES AFTER REPLACE: [" + strXMLValue + "]");								
										objArrBytes = strXMLValue.getBytes(StandardCharsets.UTF_8);
										objInput.setField(objInput.getFieldName(i), objArrBytes);
										//Convert masked XML String value to bytes and use the masked string
									}
									catch(JDOMParseException jdomExcep) {log.info("JDOMParseException occurred in DataMaskingUtil.updateDataObject API loop ["+ jdomExcep.getMessage() +"]");}
									catch(Exception excep) { throw excep; }
								} //for bytes processing if the fields has  string
								else{
									strTmpMaskerTxt = getMaskerText(objInput.getField(entry.getKey()), entry.getValue());
									if (strTmpMaskerTxt == null) {
										objInput.setNull(entry.getKey());
									}
									else {
										objInput.setField(entry.getKey(), strTmpMaskerTxt); 
									}
								}
							}
						}
					}
				// Handling Entity level Masking		
				mapEntityMaskTmp =  (Map) objTmpDataMskProf.getMapEntity().get(strGlbEntity);
					if (mapEntityMaskTmp != null && mapEntityMaskTmp.size() > 0) {
						for (Map.Entry<String,String> entry : mapEntityMaskTmp.entrySet()) {
							if (entry.getKey().indexOf(".") != -1){
								log.debug("Map Key for Nested Element[" + strCurrElmntName + "." + objInput.getFieldName(i) + "]");
								if (entry.getKey().equalsIgnoreCase(strCurrElmntName + "." + objInput.getFieldName(i)) && !objInput.getFieldName(i).isEmpty()) {
									log.debug("ENTITY Loop - Is FieldValue instanceof byte array and config key has DOT ["+ (objInput.getField(objInput.getFieldName(i)) instanceof byte[]) +"]");
									if (objInput.getField(objInput.getFieldName(i)) instanceof byte[]) { //XML String as input - Clear text
										arrTmpBytes = (byte[]) objInput.getField(objInput.getFieldName(i));
										strXMLValue = new String(arrTmpBytes);
										log.debug("strXMLValue String from BYTES BEFORE REPLACE: [" + strXMLValue +"]");
										//Replace the XML String using JDOM
										try {strXMLValue = maskDataXML(objTmpDataMskProf.getMapEntity(), strXMLValue);
											log.debug("strXMLValue String from BYTES AFTER REPLACE: [" + strXMLValue + "]");								
											objArrBytes = strXMLValue.getBytes(StandardCharsets.UTF_8);
											objInput.setField(objInput.getFieldName(i), objArrBytes);
											//Convert masked XML String value to bytes and use the masked string
										}
										catch(JDOMParseException jdomExcep) {log.info("JDOMParseException occurred in DataMaskingUtil.updateDataObject in ENTITY Loop DOT ["+ jdomExcep.getMessage() +"]");}
										catch(Exception excep) { throw excep; }
									} //for bytes processing if the fields has  string
									else{
										strTmpMaskerTxt = getMaskerText(objInput.getField(objInput.getFieldName(i)), entry.getValue());
										if (strTmpMaskerTxt == null){
											objInput.setNull(objInput.getFieldName(i));
										}
										else{
											objInput.setField(objInput.getFieldName(i), strTmpMaskerTxt);
										}
									}
								}
							}
							else{
								if( objInput.getFieldName(i).equals(entry.getKey()) && !objInput.getFieldName(i).isEmpty()) {
									log.debug("ENTITY Loop - Is FieldValue instanceof byte array and config key has NoDOT ["+ (objInput.getField(objInput.getFieldName(i)) instanceof byte[]) +"]");
									if (objInput.getField(objInput.getFieldName(i)) instanceof byte[]) { //XML String as input - Clear text
										arrTmpBytes = (byte[]) objInput.getField(objInput.getFieldName(i));
										strXMLValue = new String(arrTmpBytes);
										log.debug("strXMLValue String from BYTES BEFORE REPLACE: [" + strXMLValue +"]");
										//Replace the XML String using JDOM
										//Passing the entire ENTITY map
										try{strXMLValue = maskDataXML(objTmpDataMskProf.getMapEntity(), strXMLValue);
											log.debug("strXMLValue String from BYTES AFTER REPLACE and config key has NoDOT: [" + strXMLValue + "]");								
											objArrBytes = strXMLValue.getBytes(StandardCharsets.UTF_8);
											objInput.setField(objInput.getFieldName(i), objArrBytes);
											//Convert masked XML String value to bytes and use the masked string
										}
										catch(JDOMParseException jdomExcep) {log.info("JDOMParseException occurred in DataMaskingUtil.updateDataObject in ENTITY LOOP NODOT ["+ jdomExcep.getMessage() +"]");}
										catch(Exception excep) { throw excep; }
									} //for bytes processing if the fields has  string
									else{
										strTmpMaskerTxt = getMaskerText(objInput.getField(entry.getKey()), entry.getValue());
										if (strTmpMaskerTxt == null){
											objInput.setNull(entry.getKey());
										}
										else{
											objInput.setField(entry.getKey(), strTmpMaskerTxt);
										}
									}
								}
							}
						}
					}
				} //for
			} // if - API & ENTITY processing		 	
		
			if (objInput.getField(i) instanceof DataObjectSection){
				DataObjectSection section = (DataObjectSection)objInput.getField(i);
				log.debug("Entered Inside updateDataObject-DataObjectSection LOOP");
				String strPrevElmntName = strCurrElmntName;//Restored after the section for the fields that follow it
				for (int j=0; j < section.getElementCount(); j++) {
					strCurrElmntName = section.getElement(j).getRootXMLTag();
					updateDataObject(section.getElement(j));
				}
				strCurrElmntName = strPrevElmntName;
			} else if (objInput.getField(i) instanceof DataObject){
				log.debug("Entered Inside updateDataObject-DataObject LOOP");
				updateDataObject((DataObject)objInput.getField(i));
			}
		}
	}
	
	public void updateDataObjectSection(DataObjectSection objInputSection) throws Exception {
		log.info("Entered Inside DataMaskingUtil.updateDataObjectSection METHOD");
		for (int j=0; j < objInputSection.getElementCount(); j++) {
			if (j == 0){
				log.debug("Assigning Global entity inside DataMaskingUtil.updateDataObjectSection METHOD ["+ objInputSection.getElement(j).getRootXMLTag() +"]");
				strGlbEntity = objInputSection.getElement(j).getRootXMLTag();
			}
			updateDataObject(objInputSection.getElement(j));
		}
	}
	
	//To do the text replace in the XML string
	public String maskDataXML(Map<String, Map> mapForMaskingConfig, String strXMLDataToMask) throws Exception {
		int tmpIndex = 0; //Temp variable to change the value of the element at the index
		String strTmpMaskerTxt = null;
		String[] arrEntryKey = null;		
		Map<String,String> mapEntityMaskTmp = null;//Maskers of the current element
		List<Element> listChildElements = null, listTmpChildElements = null;

		XMLEventReader eventReader = null;
		XMLInputFactory factory = null;
		SAXBuilder saxBuilder = null;//JDOM parser
		
		factory = XMLInputFactory.newInstance();//Create a new instance of Factory
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		eventReader = factory.createXMLEventReader(new StringReader(strXMLDataToMask));//Create Event Reader for the XML String
		saxBuilder = new SAXBuilder();
		//Do not resolve external entities or DTDs of the input data
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = saxBuilder.build(new StringReader(strXMLDataToMask));//parsing using JDOM
		Element rootElement = document.getRootElement();//JDOM
		
		Element tmpElementForClone = null;//To clone the the element to search for nested element
		Element tmpElement = null;
		Namespace tmpNameSpace = null;
		
		while (eventReader.hasNext()) {//Iterate through the elements
			XMLEvent event = eventReader.nextEvent();//Pick the first event available and loop it
			
			switch(event.getEventType()) {
			
			case XMLStreamConstants.START_ELEMENT:
			
				StartElement startElement = event.asStartElement();//current start tag of each element
				String qName = startElement.getName().getLocalPart();//fetch the name of the tag i.e., name of the element
				
				listChildElements = rootElement.getChildren(qName, rootElement.getNamespace());//To get all, by tag name
            	
            	mapEntityMaskTmp = mapForMaskingConfig.get(qName);//Refer the map provided to get the element from the input data
            	log.debug("Entered Inside maskDataXML METHOD ["+ qName + "] and mapEntityMaskTmp[" + mapEntityMaskTmp + "]");
					for (Element childElement: listChildElements) {//Loop through all the child elements to pick up all the attributes
						log.debug("Entered Inside Element childElement FOR LOOP[" + mapEntityMaskTmp + "]");
						if (mapEntityMaskTmp != null && mapEntityMaskTmp.size() > 0) {
							log.debug("Entered Inside mapEntityMaskTmp NOT NULL LOOP[" + mapEntityMaskTmp.size() + "]");
							for (Map.Entry<String,String> entry : mapEntityMaskTmp.entrySet()) {
								log.debug("Entered Inside ENTRYKEY LOOP[" + entry.getKey() + "]");
								if (entry.getKey().indexOf(".") != -1) {
									//Nested element - start at parent level and search until the leaf is found - then remove & add back
									tmpElementForClone = childElement;
									arrEntryKey = entry.getKey().split("\\.");
									log.debug("Entered Inside arrEntryKey dot index LOOP[" + arrEntryKey.length + "]");
									for(int i=0; i<arrEntryKey.length; i++) {
										log.debug("Entered Inside maskDataXML METHOD strTmpEntryKey["+i+"] [" + arrEntryKey[i] + "]");
										if (i == arrEntryKey.length-1) {
											for (Element tmpChildElement : listTmpChildElements) {
												Element tmpChildElement1 = tmpChildElement.getChild(arrEntryKey[i], tmpNameSpace);
												if(tmpChildElement1 != null) {
													log.debug("Entered Inside maskDataXML METHOD tmpChildElement.getChild(strTmpEntryKey["+i+"] [" + tmpChildElement.getChild(arrEntryKey[i]) +"]");
													tmpIndex = tmpChildElement.indexOf(tmpChildElement1);
													strTmpMaskerTxt = getMaskerText(tmpChildElement1.getText(), entry.getValue());
													//For Nested elements with namespace
													tmpChildElement.removeChild(arrEntryKey[i], tmpNameSpace);
													if(strTmpMaskerTxt != null) {
														tmpElement = new Element(arrEntryKey[i]).setText(strTmpMaskerTxt);
														tmpElement = tmpElement.setNamespace(tmpNameSpace);
														tmpChildElement.addContent(tmpIndex, tmpElement);
													}
												}
											}
											tmpNameSpace = null;
										} else if (childElement != null) {//An element without this level has no leaf to mask
											if(childElement.getChildren() != null && !childElement.getChildren().isEmpty()) {
												tmpNameSpace = childElement.getChildren().get(0).getNamespace();
											}
											listTmpChildElements = childElement.getChildren(arrEntryKey[i], tmpNameSpace);
											childElement = childElement.getChild(arrEntryKey[i], tmpNameSpace);//For namespace
										}
									}
									childElement = tmpElementForClone;//Restoring the cloned child[before we got 'leaf']
								}
								else {//For non-nested Elements
									if (childElement.getChild(entry.getKey()) != null) {
										tmpIndex = childElement.indexOf(childElement.getChild(entry.getKey()));
										strTmpMaskerTxt = getMaskerText(childElement.getChild(entry.getKey()).getText(), entry.getValue());
										//For non-nested elements with namespace
										childElement.removeChild(entry.getKey());
										if(strTmpMaskerTxt != null) {
											tmpElement = new Element(entry.getKey()).setText(strTmpMaskerTxt);
											tmpElement = tmpElement.setNamespace(tmpNameSpace);
											childElement.addContent(tmpIndex, tmpElement);
										}
									}
								}								
							}
						}
					}
				break;
				
			default:
				break;
			}
		}

		//To convert the Document object to XML String and return
		XMLOutputter xmlOutput = new XMLOutputter();
		xmlOutput.setFormat(Format.getPrettyFormat());
		
		return xmlOutput.outputString(document);
	}
	
	public String getMaskerPattern(String strGlbMskStrategy, String strGlbMskValue, 
							String strProfMaskStrategy, String strProfMaskValue, 
							String strFldMskStrategy, String strFldMskValue) {
		String strResMaskStrategy = null; 
		String strResMaskValue = null;
		if(strFldMskStrategy != null && strFldMskStrategy.trim().length() > 0) {
			strResMaskStrategy = strFldMskStrategy;
		} else if(strProfMaskStrategy != null && strProfMaskStrategy.trim().length() > 0) {
			strResMaskStrategy = strProfMaskStrategy;
		} else {
			strResMaskStrategy = strGlbMskStrategy;//Even if it is null send the null value
		}
		if(strFldMskValue != null && strFldMskValue.trim().length() > 0) {
			strResMaskValue = strFldMskValue;
		} else if(strProfMaskValue != null && strProfMaskValue.trim().length() > 0) {
			strResMaskValue = strProfMaskValue;
		} else {
			strResMaskValue = strGlbMskValue;//Even if it is null send the null value
		}
		
		return (strResMaskStrategy + "," + strResMaskValue);
	}
	
	//Returns null for the "hide" strategy, otherwise the mask value repeated once per character of the actual value
	public String getMaskerText(Object strActualValue, String strMaskPattern) {
		StringBuilder strBuilderTmp = new StringBuilder();
		int fldLength = strActualValue != null ? strActualValue.toString().length() : 3; //For outofrange the value will not be present in the input XML
		if("hide".equalsIgnoreCase(strMaskPattern.split(",")[0])) {
			return null;
		}
		for (int i=0; i<fldLength; i++) {
            strBuilderTmp.append(strMaskPattern.split(",")[1]);
        }
		return strBuilderTmp.toString();
	}
	
	//Get the Comma separated list of profile Names to be processed
	public String getProfNmListForMask(String strProfNmListFromProp, boolean isCurrProfOrderFlg) {
		String[] arrTmpProfNm = null;
		StringBuilder strProfNmListForMask = new StringBuilder();
		DataMaskingProfile objDataMskProf = null;
		
		if (strProfNmListFromProp != null && strProfNmListFromProp.trim().length() > 0) {
			arrTmpProfNm = strProfNmListFromProp.split(",");
			if(arrTmpProfNm != null && arrTmpProfNm.length > 0) {
				for (String strProfNm: arrTmpProfNm) {
					//Append the profile names to the String based on isCurrProfOrderFlg flag
					if(!isCurrProfOrderFlg) {
						strProfNmListForMask.append( strProfNmListForMask.length() > 0 ? "," : "");
						strProfNmListForMask.append(strProfNm);
					}
					//Get the extended profile list if any
					objDataMskProf = mapProfileConfig.get(strProfNm);
					if (objDataMskProf.getStrExtendProf() != null && objDataMskProf.getStrExtendProf().trim().length() > 0) {
						strProfNmListForMask.append( strProfNmListForMask.length() > 0 ? "," : "");
						strProfNmListForMask = strProfNmListForMask.append(objDataMskProf.getStrExtendProf());
					}
					if(isCurrProfOrderFlg) {
						strProfNmListForMask.append( strProfNmListForMask.length() > 0 ? "," : "");
						strProfNmListForMask.append(strProfNm);
					}
				}
			}
		}
		
		return strProfNmListForMask.toString();
	}
	

	public String getPropValue(String propFileName, String strPropKey) {
		String strPropValue = null;

		try {
			if(mapPropertyEntries == null || mapPropertyEntries.size() == 0){
				//Get property file object
				log.debug("Loading from the Property file as the PropertyMap is null");
				loadPropertyFileToMap(propFileName);
			}
			//get property value and return it
			strPropValue = mapPropertyEntries.get(strPropKey);
		} catch (Exception e) {
			log.error("Exception while loading the property for data masking: "+ e.getMessage());		
		}
		return strPropValue;
	}
	
	
	public Map<String, String> loadPropertyFileToMap(String fileName) {
		try {
			Properties prop = new Properties();
			prop.load(getStreamOfFileInClassPath(DataMaskingConstants.ENV_VARIABLE_FOR_ROLE_PROF_ASSOC, fileName));
			
			for (Enumeration<?> nameEnumeration = prop.propertyNames(); nameEnumeration.hasMoreElements(); ) {
				String propertyName = (String)nameEnumeration.nextElement();				
				String value = prop.getProperty(propertyName);				
				mapPropertyEntries.put(propertyName, value);
			}			
			return mapPropertyEntries;
		} catch (Exception e) {
			log.error("Exception while loading the property file to Map: "+ e.getMessage());		
		}
		return null;
	}
	
	
	public InputStream getStreamOfFileInClassPath(String strEnvVarForPath, String strFileName){
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		InputStream objInputStream = null;

		try {
			InitialContext context = new InitialContext();
			objInputStream = new FileInputStream((context.lookup(strEnvVarForPath).toString()));
			log.info("Loading the config file from Externalization of [" + strEnvVarForPath + "]");
		}catch(NamingException e){
			log.info("Loading default config from Classpath as Externalization of [" + strEnvVarForPath + "] is not present/configured.");
			objInputStream = classLoader.getResourceAsStream(strFileName);
		}catch (Exception e) {
			log.error("Exception while loading the file based on an Environment variable or from CLASS PATH");		
			return null;
		}
		return objInputStream;
	}

}
