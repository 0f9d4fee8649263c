/*
 * Handles errors raised by REST operations. onError first audits the failed request, then turns
 * the error into a localized message, renders it through a message flow and writes it as the HTTP
 * response. Auditing matches the request path and method against user-event rows in the ACH_CACHE1
 * cache and fills an ACH_AUDITABLE record from cached profile and role rows. It then either sends
 * that record's XML over Camel or persists it; update requests with no matching event run
 * DeleteNonACHUsrEvents instead. Both message flows are looked up once and kept in static fields
 * of VolPayRESTErrorHandler.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.TransformRuntimeException;
import com.tplus.transform.runtime.cache.Map;
import com.tplus.transform.runtime.cache.jsrcache.CacheFunctions;
import com.tplus.transform.runtime.formula.SectionFunctions;
import com.tplus.transform.runtime.formula.SectionTransformFunctions;
import com.tplus.transform.runtime.log.LogFactory;
import com.tplus.transform.runtime.rest.server.RestErrorInfo;
import com.tplus.transform.runtime.rest.server.RestServerOperation;
import com.tplus.transform.runtime.rest.server.handler.RestErrorHandler;
import com.tplus.transform.util.log.Log;
import com.transform.flow.deletenonachusrevents.DeleteNonACHUsrEvents;
import com.transform.internal.ach_auditable.ACH_AUDITABLEInternalMessage;
import com.transform.internal.ach_auditable.ACH_AUDITABLENormalizedObject;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.naming.NamingException;

import org.apache.camel.CamelContext;
import org.apache.camel.impl.DefaultCamelContext;
import org.owasp.esapi.ESAPI;

public class AchVolPayRestErrorHandler implements RestErrorHandler {
	
	static MessageFlow msgFlow;
	/**
	 * Prefix that marks a missing request body; onError swaps any message starting with it for the
	 * next constant's text.
	 */
	private final String noMandatoryInput = "Stepping back";
    private final String noMandatoryInputErrorMessage = "Missing Mandatory Message body in this request!";
    /**
     * Fixed message used when the JSON parse check flow reports failure; it bypasses cache
     * translation.
     */
    private final String invalidInputStructure = "Invalid Input Failed to parse";
    static MessageFlow jsonMsgFlow;
    
    Log logger = LogFactory.getRuntimeLog(AchVolPayRestErrorHandler.class.getSimpleName());
    /**
     * Shared by all instances; it gives access to ACH_CACHE1, which holds the user-event, profile,
     * role and internationalization rows read below.
     */
    static CacheFunctions cacheFunc = new CacheFunctions();
    /**
     * Only its firstLast check is used here, to decide which URIs get audited.
     */
    static FormatLocaleRespMsgHelper frmtLclRespmsgHlp = new FormatLocaleRespMsgHelper();
    /**
     * Persists audit records for requests that are not updates.
     */
    FormatLocaleResponseMessage frmtLclRspMsg = new FormatLocaleResponseMessage();
    Date date = null;
    /**
     * Formats the current time in UTC; sdfTZ parses that text back in the JVM default zone.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdfTZ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    String sourceIndi = null;
    String req = "No Request present";
    String usrNm = null;
    static String uuid = null;
    
    
    String stackTraceStr = null;
    /**
     * Receives the stack trace in achUserAuditLog's catch block so it can be logged as one string.
     */
    StringWriter strWrt = new StringWriter();
    PrintWriter prtWrt = new PrintWriter(strWrt);
    /**
     * Static context handed to ACHReloadCacheViaTopic.sendData, which creates a producer template
     * from it for each audit it sends.
     */
    static CamelContext cmlCtxt = new DefaultCamelContext();
    ACHReloadCacheViaTopic achReloadCacheTopic = new ACHReloadCacheViaTopic();
    /**
     * Static context used only to run DeleteNonACHUsrEvents.
     */
    static TransformContext tctxt = new TransformContextImpl();
    
    /**
     * Looks up RESTExceptionHandlerFlow on first use and keeps it in VolPayRESTErrorHandler's
     * static field, so later calls skip the lookup; a failed lookup throws NamingException, which
     * onError catches.
     */
    public static MessageFlow getMessageFlow() throws NamingException {
		if (VolPayRESTErrorHandler.msgFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			VolPayRESTErrorHandler.msgFlow = lcxt.lookupMessageFlow("RESTExceptionHandlerFlow");
		}
		return VolPayRESTErrorHandler.msgFlow;
    }
    
    /**
     * Same lazy lookup for CheckJSONParseException, held in VolPayRESTErrorHandler.jsonMsgFlow.
     */
    public static MessageFlow getJSONParseExceptionMessageFlow() throws NamingException {
		if (VolPayRESTErrorHandler.jsonMsgFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			VolPayRESTErrorHandler.jsonMsgFlow = lcxt.lookupMessageFlow("CheckJSONParseException");
		}
		return VolPayRESTErrorHandler.jsonMsgFlow;
    }
    
	/**
	 * Sends the failed request to achUserAuditLog unless the URI check below excludes it.
	 */
	public void auditLogEvents(RestErrorInfo restErrorInfo)
	{
		
    	
    	String url = restErrorInfo.getHttpServletRequest().getRequestURI();
	    // These paths go to firstLast together with the request URI; a true result skips auditing
	    // and only logs the URI.
	    String[] apiPath = { "/read", "/readall", "/suspend", "/activate", "/reactivate", "/count",
	    		"/metainfo", "/view", "/getbroadcast", "/resourcepermission", "/primarykey", "/me", "/code", "/users/profile"};
		    
    	boolean auditLogAPI = !frmtLclRespmsgHlp.firstLast(url, apiPath);
	    	
	    	if(auditLogAPI)
	    	{ 
	    		logger.info(new StringBuilder("auditLogAPI ").append(auditLogAPI).toString());
	    		
	    		achUserAuditLog(restErrorInfo);
	    	}
	    	else
	    	{
	    		logger.info(new StringBuilder("else auditLogAPI ").append(auditLogAPI).append(" and uri is ").append(url).toString());
	    	}
	}
    
    /**
     * Writes an audit record only when ACH_USEREVENTS has a row whose RESTPATH equals the URI
     * exactly and whose APIMETHOD equals the request method. Any exception is logged here and
     * never reaches onError, so a failed audit does not stop the error response.
     */
    private void achUserAuditLog(RestErrorInfo restErrorInfo)
    {
    	DataObjectSection APIDatColl = null;
    	DataObjectSection roleDatColl = null;
    	DataObjectSection rstPathDatColl = null;
    	DataObjectSection dataCollUsrEvtsCache = null;
    	DataObjectSection dataCollUsrRoleDets = null;
    	ACH_AUDITABLENormalizedObject achAuditNO = null;
    	DataObjectSection dataCollUsrPrfCache = null;
    	DataObjectSection dataCollUsrPrf = null;
    	DataObjectSection dataCollUsrRoleDetsFilter = null;

    	
    	try
    	{
    		
    		Map mapUsrEvts = cacheFunc.getCache("ACH_CACHE1");
    		Object objUsrEvtsCache = mapUsrEvts.get("ACH_USEREVENTS");
    		
    		String uri = restErrorInfo.getHttpServletRequest().getRequestURI();
    		String reqMthd = restErrorInfo.getHttpServletRequest().getMethod();
    		int httpRespCode = restErrorInfo.getHttpServletResponse().getStatus();
    		logger.info(new StringBuilder("uri : ").append(uri).toString());
    		logger.info(new StringBuilder("ach_uuid : ").append(restErrorInfo.getTransformContext().getProperty("ach_uuid")).toString());
    		logger.info(new StringBuilder("ach_uuid 1 : ").append(restErrorInfo.getHttpServletRequest().getHeader("ach_uuid")).toString());
      	    boolean usrEvts = false;
    		
    		if(objUsrEvtsCache != null && objUsrEvtsCache instanceof DataObjectSection)
    		{    	
    			dataCollUsrEvtsCache = (DataObjectSection)objUsrEvtsCache;
    			rstPathDatColl = SectionFunctions.secFindFieldWithValue(dataCollUsrEvtsCache, "RESTPATH", uri);
    			APIDatColl = SectionTransformFunctions.secFind(rstPathDatColl, "APIMETHOD", restErrorInfo.getHttpServletRequest().getMethod());
    			// The path-filtered rows are cleared once APIDatColl holds the rows that also
    			// match the method.
    			rstPathDatColl.clear();
    			
    			if (APIDatColl!=null && APIDatColl.size() > 0)
    			{
    				usrEvts = true;
      			}
    		}
    		
    		
    		
    		if(usrEvts)
    		{
		    
    			Object objUsrPrfCache = mapUsrEvts.get("USERPROFILE");
    			Object objUsrRoleDetCache = mapUsrEvts.get("USERROLEDETAILS");
    			ACH_AUDITABLEInternalMessage achAuditIM = new ACH_AUDITABLEInternalMessage();
    			achAuditNO = (ACH_AUDITABLENormalizedObject)achAuditIM.createNormalizedObject();
    			// The ach_uuid property becomes the key; if it is absent, String.valueOf stores
    			// the text "null".
    			achAuditNO.setAUDIT_PK(String.valueOf(restErrorInfo.getTransformContext().getProperty("ach_uuid")));
    			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    			// Gives a Date whose default-zone wall clock shows the UTC time, to the second.
    			// Example: at 15:00:00.750 in a UTC-5 JVM, sdf yields "... 20:00:00" and sdfTZ
    			// parses it as 20:00:00 local, dropping the milliseconds.
    			date = sdfTZ.parse(sdf.format(new Date()));
    			achAuditNO.setAUDITTIMESTAMP(date); 
    			
    			// The host recorded is the remote client address the servlet request reports.
    			String remoteHostIP = restErrorInfo.getHttpServletRequest().getRemoteAddr();
    			achAuditNO.setPROCESSINGHOST(remoteHostIP);
    			
    			if(objUsrRoleDetCache != null && objUsrRoleDetCache instanceof DataObjectSection)
    			{    	
    				dataCollUsrRoleDets = (DataObjectSection)objUsrRoleDetCache;     		
    			}
    			// Default party code; it stays CLEACH unless a role-details row for the user
    			// supplies another, and it picks ACH or FE event rows below.
    			String partyCode = "CLEACH";
    			
    			if(objUsrPrfCache != null && objUsrPrfCache instanceof DataObjectSection)
    			{    	
    				dataCollUsrPrfCache = (DataObjectSection)objUsrPrfCache;
    				// The user comes from the header.userid property; a missing one becomes the
    				// text "null", which only matches a row whose UserID is literally that text.
    				dataCollUsrPrf = SectionFunctions.secFindFieldWithValue(dataCollUsrPrfCache, "UserID", String.valueOf(restErrorInfo.getTransformContext().getProperty("header.userid", null)));   		
    		
    				if(dataCollUsrPrf.size() > 0)
    				{
    					DataObject usrPrfObj = dataCollUsrPrf.get(0);
    					if(dataCollUsrRoleDets != null && dataCollUsrRoleDets.size() > 0)
    					{
    						dataCollUsrRoleDetsFilter = SectionFunctions.secFindFieldWithValue(dataCollUsrRoleDets, "UserID", String.valueOf(restErrorInfo.getTransformContext().getProperty("header.userid", null)));
    						// Only the first role row for the user is read, and role fields are
    						// set only when the user also has a profile row.
    						if(dataCollUsrRoleDetsFilter.size() > 0)
    						{
    							achAuditNO.setDOCUMENTNO(String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("IDNumber")));
        						achAuditNO.setDOCUMENTTYPE(String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("IDType")));
        						achAuditNO.setENTITYNAME(String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyCode")));
        						partyCode = String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyCode"));
        						achAuditNO.setENTITYTYPE(String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("PartyType")));
        						achAuditNO.setSERVICECODE(String.valueOf(dataCollUsrRoleDetsFilter.get(0).getField("ServiceCode")));    							
    						}
        					dataCollUsrRoleDetsFilter.clear();
    					}
    					
    					achAuditNO.setEMAIL(String.valueOf(usrPrfObj.getField("EmailAddress")));
    					achAuditNO.setROLEID(String.valueOf(usrPrfObj.getField("RoleID")));
    					achAuditNO.setUSERID(String.valueOf(usrPrfObj.getField("UserID")));
    					// The name joins FirstName and LastName with one space, e.g. fields "A"
    					// and "B" give "A B"; a missing field shows as "null".
    					achAuditNO.setUSERNAME(new StringBuilder(String.valueOf(usrPrfObj.getField("FirstName"))).append(" ").append(String.valueOf(usrPrfObj.getField("LastName"))).toString()); 					
    				}    				
        			dataCollUsrPrf.clear();
    			}
    			    
    			// CLEACH users match USERTYPE ACH rows; any other party code matches FE rows. Only
    			// the first matching row is used.
    			if(partyCode.equals("CLEACH"))
    			{
    				roleDatColl = SectionTransformFunctions.secFind(APIDatColl, "USERTYPE", "ACH");
    			}
    			else
    			{
    				roleDatColl = SectionTransformFunctions.secFind(APIDatColl, "USERTYPE", "FE");
    			}
    			if(roleDatColl != null && roleDatColl.size() > 0)
    			{
    				
    				String langSelect = restErrorInfo.getHttpServletRequest().getHeader("languageSelected");
    				// English fields are chosen only when languageSelected equals en_US ignoring
    				// case; a missing or different header selects the _ES fields.
    				String fieldNMEvt = (langSelect != null && langSelect.equalsIgnoreCase("en_US")) ? "EVENTDETAIL_EN" : "EVENTDETAIL_ES";
    				String fieldNMEvtNm = (langSelect != null && langSelect.equalsIgnoreCase("en_US")) ? "EVENTNAME_EN" : "EVENTNAME_ES";
    				String fieldNMScrnNm = (langSelect != null && langSelect.equalsIgnoreCase("en_US")) ? "SCREEN_EN" : "SCREEN_ES";
    							 
    				achAuditNO.setEVENT(String.valueOf(roleDatColl.get(0).getField(fieldNMEvtNm))); //EVENTNAME_EN EVENTNAME_ES
    				String resp = String.valueOf(restErrorInfo.getErrorMessage());
    				// Detail joins the event text, the req field and the error message with CRLF,
    				// stored as bytes in the platform default charset.
    				achAuditNO.setEVENTDETAIL(new StringBuilder(String.valueOf(roleDatColl.get(0).getField(fieldNMEvt))).append("\r\n").append(req).append("\r\n").append(resp).toString().getBytes()); //EVENTDETAIL_EN EVENTDETAIL_ES
    				achAuditNO.setSCREEN(String.valueOf(roleDatColl.get(0).getField(fieldNMScrnNm))); //SCREEN_EN SCREEN_ES 				 
    			}
    					
    			// Update requests hand the audit XML to direct-vm:ACHPutRespDirectVM, with
    			// ach_uuid set and a null ach_messageName; others are persisted directly through
    			// FormatLocaleResponseMessage.
    			if(restErrorInfo.getTransformContext().getProperty("ach_update") != null && restErrorInfo.getTransformContext().getProperty("ach_update").equals("true")){
    				logger.info("********* Error ach_update");
					achReloadCacheTopic.config("ACHPutRespDirectVM", "ACHPutRespDirectVM");
					String uuid[] = {String.valueOf(restErrorInfo.getTransformContext().getProperty("ach_uuid")), null};
					achReloadCacheTopic.sendData(achAuditNO.toXMLString(), cmlCtxt, uuid);
				}else{
        			frmtLclRspMsg.auditLogDBPersist(achAuditNO);
				}
    		}
    		else
    			if(!usrEvts){
    				// If no user event matched, an update request runs DeleteNonACHUsrEvents with
    				// the ach_uuid property, as the listener does.
    				if("true".equals(restErrorInfo.getTransformContext().getProperty("ach_update"))){
    					DeleteNonACHUsrEvents deleteACHNonUsrEvnts = new DeleteNonACHUsrEvents();
    					logger.trace(String.valueOf(restErrorInfo.getTransformContext().getProperty("ach_uuid")));
    					// The flow receives the uuid as its only argument and runs with the shared
    					// static context.
    					deleteACHNonUsrEvnts.run(new Object[] { String.valueOf(restErrorInfo.getTransformContext().getProperty("ach_uuid")) }, tctxt);
    				}
    			}
    	}
    	catch (Exception e) 
    	{
    		// Logs the message text, then the full stack trace captured through prtWrt.
    		logger.error(new StringBuilder().append(e.getMessage()).append("\r\n").append(e.getLocalizedMessage()).toString());
    		
    		e.printStackTrace(prtWrt);
    		logger.error(strWrt.toString());
    		prtWrt.flush();
    		prtWrt.close();
    		strWrt.flush();
    		try {
    			strWrt.close();
    		} catch (IOException e1) {
    			e1.printStackTrace();
    		}
    	}
    }

	/**
	 * Returns true once the error body is written. Returns false when a flow lookup, a flow run or
	 * the write fails with TransformException, NamingException or IOException; other runtime
	 * exceptions propagate to the caller.
	 */
	public boolean onError(RestErrorInfo restErrorInfo) 
	{
		
		String response = null;
		// Default type when the Accept header is absent or empty; a present header switches it to
		// lowercase xml or json.
		String type = "JSON";
		String responseContentType="application/json";

	    	// Auditing runs first and handles its own failures inside achUserAuditLog.
	    	auditLogEvents(restErrorInfo);
				
		/*******************************************************/
		//	read the custom response headers
		//	achrest - marks an ACH API
		//	achresponsetype - response type used to pick the error format
		/********************************************************/
		boolean isACHAPI =  restErrorInfo.getHttpServletResponse().getHeader("achrest") != null;
		logger.trace(new StringBuilder("var1 custom header \"achrest\" : ").append(isACHAPI).toString());
				
		// The response type header is only read for responses carrying the achrest header.
		String achRspType = isACHAPI ? restErrorInfo.getHttpServletResponse().getHeader("achresponsetype") : null;
		logger.trace(new StringBuilder("var1 custom header \"achRspType \" : ").append(achRspType).toString());
		
		
		boolean jsonParseFailed = false;
		TransformContext cxt = new TransformContextImpl();
		try {
			VolPayRESTErrorHandler.msgFlow = getMessageFlow();
			VolPayRESTErrorHandler.jsonMsgFlow = getJSONParseExceptionMessageFlow();
			cxt = new TransformContextImpl();		
			
			Exception exObj = restErrorInfo.getException();
			String statusCode = null;
			if(restErrorInfo.getException() != null)
			{
				logger.trace(restErrorInfo.getException().getClass().getSimpleName());
			}
			
			if(exObj instanceof TransformException)
			{
				statusCode = (String)((TransformException)exObj).getProperty("response.code");
			}
			

			
			// A DataObject exception is run through CheckJSONParseException; Boolean.parseBoolean
			// on its first output means only "true", in any case, counts as failure.
			if(restErrorInfo.getException() != null && restErrorInfo.getException() instanceof DataObject)
			{
				DataObject exceptionObj = (DataObject)restErrorInfo.getException();
				Object[] jsonMessageFlowArgs = { exceptionObj };
				Object[] jsonParseOutput = VolPayRESTErrorHandler.jsonMsgFlow.run(jsonMessageFlowArgs, cxt);
				if(jsonParseOutput != null)
				{
					String jsonExceptionParseOutput = jsonParseOutput[0].toString();
					jsonParseFailed = Boolean.parseBoolean(jsonExceptionParseOutput);
				}				
			}
			
			

			
			// Checked after the DataObject case, so a TransformRuntimeException always clears the
			// parse-failure flag.
			if(restErrorInfo.getException() != null && restErrorInfo.getException() instanceof TransformRuntimeException)
			{
				TransformRuntimeException exceptionObj = (TransformRuntimeException)restErrorInfo.getException();	
				logger.trace(exceptionObj.toXMLString()); 
				jsonParseFailed = false;
			}
	    	
			String errorMessage;
			// A parse failure uses the fixed message and skips cache translation.
			if (jsonParseFailed){
		        errorMessage = invalidInputStructure;
			}else{
			
				errorMessage = restErrorInfo.getErrorMessage();
				String APIMethod = restErrorInfo.getHttpServletRequest().getMethod();
				String url = restErrorInfo.getHttpServletRequest().getRequestURI();
				int code = restErrorInfo.getResponseCode();
				String langSelect = restErrorInfo.getHttpServletRequest().getHeader("languageSelected");
				
				logger.info(new StringBuilder("Error Messages: ").append(errorMessage).toString());
			
			
			
			Map map = cacheFunc.getCache("ACH_CACHE1");
			Object objCache = map.get("ACH_INTERNATIONALIZATIONDEFINITION");
			
			if (objCache != null && objCache instanceof DataObjectSection) 
			{
				DataObjectSection dataSecColl = (DataObjectSection) objCache;
				
				logger.trace(new StringBuilder("dataSecColl size in Error : ").append(dataSecColl.size()).toString());
				
				// Exact path match is tried first.
				DataObjectSection pathRows = SectionFunctions.secFindFieldWithValue(dataSecColl, "RESTPATH", url);
				
				logger.trace(new StringBuilder("test1 size in Error: ").append(pathRows.size()).append(" >>>>>>>").append(pathRows.toXMLString()).toString());
				
				if(pathRows.size() == 0)
				{
					// Fallback when no row matches exactly: keep the rows whose RESTPATH occurs
					// anywhere in the URI. Example: URI /x/orders/7 keeps a row with RESTPATH
					// /x/orders.
					pathRows.addAll(dataSecColl.stream().filter(dcueC -> dcueC.getField("RESTPATH") != null && url.indexOf((String)dcueC.getField("RESTPATH")) != -1).collect(Collectors.toList()));
					
					logger.trace(pathRows.toXMLString());
				}
				
				// Each filter narrows the previous result: language here, then status code, then
				// HTTP method.
				DataObjectSection langRows = SectionFunctions.secFindFieldWithValue(pathRows, "LOCALELANGCODE", langSelect);
				
				logger.trace(new StringBuilder("test2 size  in Error: ").append(langRows.size()).append(" >>>>>>>").append(langRows.toXMLString()).toString());
				
				DataObjectSection codeRows = SectionFunctions.secFindFieldWithValue(langRows, "RESPONSESTSCODE", code);
				
				logger.trace(new StringBuilder("test3 size  in Error: ").append(codeRows.size()).append(" >>>>>>>").append(codeRows.toXMLString()).toString());
				
				DataObjectSection methodRows = SectionFunctions.secFindFieldWithValue(codeRows, "APIMETHOD", APIMethod);
				
				logger.trace(new StringBuilder("test4 size  in Error: ").append(methodRows.size()).append(" >>>>>>>").append(methodRows.toXMLString()).toString());


				// With achrest and achresponsetype both present, the first row of that response
				// type replaces all candidates; if no row has that type, the candidates stay as
				// they were.
				if(isACHAPI && achRspType != null){
					DataObjectSection typeRows = SectionFunctions.secFindFieldWithValue(methodRows, "RESPONSETYPE", achRspType);
					if (typeRows.size() > 0){
						methodRows.reset();
						methodRows.addElement(typeRows.get(0));
					}
				}

				// With several candidates, the first whose CORERESPONSE occurs in the error
				// message supplies ACTUALRESPONSE; a null CORERESPONSE counts as empty and matches
				// any message. If none matches, the original message is kept.
				if (methodRows.size() > 1) 
				{
					for (DataObject dObj : methodRows) 
					{
						if (errorMessage.indexOf(dObj.getField("CORERESPONSE") == null ? "" : String.valueOf(dObj.getField("CORERESPONSE")), 0) != -1) 
						{	
							errorMessage = (String)dObj.getField("ACTUALRESPONSE");

							logger.trace(new StringBuilder("The messages translation is").append(errorMessage).toString());
							
							break;
						}
					}
					logger.trace(new StringBuilder("test4 size : ").append(methodRows.size()).append(" >>>>>>>").append(methodRows.toXMLString()).toString());
				}
				else
				{
					
					// A single candidate is used without checking CORERESPONSE; with no candidates
					// the original message stays.
					if (methodRows.size() == 1) {
						errorMessage = (String)methodRows.get(0).getField("ACTUALRESPONSE");
					}
				}
			}
			
		}
			
			RestServerOperation restOperation = restErrorInfo.getRestOperation();
			String restOperationStr = "";
			int responseCode = restErrorInfo.getResponseCode();
			
			if (errorMessage != null && errorMessage.startsWith(noMandatoryInput)) {
		        errorMessage = noMandatoryInputErrorMessage;
		    }
			if(errorMessage != null)
			{
				// Strips codes of the form ORA- plus digits and a colon: "ORA-00001: unique
				// constraint" becomes " unique constraint", leading space kept.
				errorMessage=errorMessage.replaceAll("ORA-\\d*:", "");
			}
			
			

			String acceptHeader = restErrorInfo.getHttpServletRequest().getHeader("Accept");
			// getHeaderCharSet falls back to UTF-8, so the charset suffix is always appended,
			// giving e.g. "application/json ;charset=UTF-8".
			String characterEncoding = getHeaderCharSet(restErrorInfo);

			if (characterEncoding != null) {
				responseContentType = new StringBuilder(responseContentType)
						.append(" ;charset=")
						.append(characterEncoding).toString();
			}

			// Only an Accept header equal to application/xml, ignoring case, selects XML and
			// reuses that header as the content type; a list such as "application/xml, text/html"
			// gives json and keeps the JSON content type.
			if (acceptHeader != null && !acceptHeader.isEmpty()) {
				if (acceptHeader.equalsIgnoreCase("application/xml")) {
					type = "xml";					
					if (characterEncoding != null) {
						responseContentType = new StringBuilder(acceptHeader)
								.append(" ;charset=").append(characterEncoding)
								.toString();
					} else {
						responseContentType = acceptHeader;
					}
				} else {
					type = "json";
				}
			}
			
			
			

			if(restOperation != null)
			{
				restOperationStr = restOperation.toString();
			}
			
			// Argument order is message, operation text, response code, format type; the flow's
			// first output is the response body.
			Object[] messageFlowArgs = { errorMessage, restOperationStr, responseCode, type };
			
			Object[] output = VolPayRESTErrorHandler.msgFlow.run(messageFlowArgs, cxt);
			
			// If the flow returns null, response stays null and the body written is the text
			// "null".
			if(output != null)
			{
				response = (String)output[0];
			}
					

		String cont_type = "Content-Type";			
		// Discards any buffered output before the status and header are set, so only the error
		// body is sent.
		restErrorInfo.getHttpServletResponse().resetBuffer();
		restErrorInfo.getHttpServletResponse().setStatus(restErrorInfo.getResponseCode());
		// ESAPI is initialized on every error before its addHeader sets Content-Type.
		ESAPI.initialize("org.owasp.esapi.reference.DefaultSecurityConfiguration");
		ESAPI.httpUtilities().addHeader(restErrorInfo.getHttpServletResponse(), "Content-Type", responseContentType);		
		// The body is encoded in the same charset named in Content-Type; an unknown charset name
		// raises UnsupportedEncodingException, an IOException, so onError returns false.
		restErrorInfo.getHttpServletResponse().getOutputStream().write(String.valueOf(response).getBytes(characterEncoding));
		restErrorInfo.getHttpServletResponse().flushBuffer();
		
		return true;
		} catch (TransformException | NamingException | IOException e) {
			// Logs the failure message; the method then falls through to return false.
			logger.error(new StringBuilder().append(e.getMessage()).append("\r\n").append(e.getLocalizedMessage()).toString());
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			logger.error(new StringBuilder("Cause = ").append(e.getCause()).toString());
		}
		return false;
	}
	
	/**
	 * The charset is read from the request Content-Type when its first parameter is charset. For
	 * example, "application/json; charset=ISO-8859-1" gives "ISO-8859-1", untrimmed. Any other
	 * first parameter, such as a multipart boundary, leaves UTF-8.
	 */
	public String getHeaderCharSet(RestErrorInfo restErrorInfo) {
		String cont_type = "Content-Type";
		String charSet = "UTF-8";
		String contentType = restErrorInfo.getHttpServletRequest().getHeader(
				"Content-Type");

		if (contentType != null) {
			String[] split = contentType.split(";");

			if (split.length > 1) {
				String[] split2 = split[1].split("=");
				// An empty value such as "charset=" splits into one part, so UTF-8 is kept.
				if (split2.length > 1 && split2[0].trim().equalsIgnoreCase("charset")) {
					charSet = split2[1];
				}
			}
		}

		return charSet;

	}
}
