/*
 * Turns a REST error into a formatted HTTP response by running the message flow
 * "RESTExceptionHandlerFlow", which is cached in a static field after the first lookup. onError
 * strips Oracle-style "ORA-nnnnn:" codes from the error message and picks XML or JSON from the
 * Accept header. It then passes message, operation, response code and format to the flow, and
 * writes the flow's first output as the response body under the error's own status code.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.RestErrorInfo;
import com.tplus.transform.runtime.rest.server.RestServerOperation;
import com.tplus.transform.runtime.rest.server.handler.RestErrorHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class VolPayRESTErrorHandler  implements RestErrorHandler{

	static  MessageFlow msgFlow;
	static  MessageFlow jsonMsgFlow;
	static Logger log = Logger.getLogger(VolPayRESTErrorHandler.class.getName());
	
	/**
	 * This is to return a msg flow "RESTExceptionHandlerFlow" instance
	 * @return instance of MessageFlow
	 * @throws NamingException
	 */
	public static MessageFlow getMessageFlow() throws NamingException {
		if(msgFlow==null){
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			msgFlow = lcxt.lookupMessageFlow("RESTExceptionHandlerFlow");
		}
		return msgFlow;
	}
	
	
	/**
	 * This method is to be called with the tplus runtime on exception 
	 * @return boolean
	 * @throws IOException
	 */
	public boolean onError(RestErrorInfo restErrorInfo) throws IOException {

		String response = null;
		// Without an Accept header the format stays "JSON" in capitals. With one, only an exact
		// case-insensitive match on application/xml selects "xml"; any other value, including a
		// list of media types such as "application/xml, text/plain", yields lowercase "json".
		String type = "JSON";
		String responseContentType = "application/json";
	  	try {
	  		msgFlow = getMessageFlow();
	  		TransformContext cxt = new TransformContextImpl();
	  		String statusCode = null;
	  		Exception exObj = restErrorInfo.getException();
	  		if(exObj instanceof TransformException){
	  			statusCode = (String) ((TransformException)exObj).getProperty("response.code");
	  		} 				
	  		String errorMessage = restErrorInfo.getErrorMessage();
	  		RestServerOperation restOperation = restErrorInfo.getRestOperation();
	  		String restOperationStr = "";
	  		int responseCode = restErrorInfo.getResponseCode();	 
	  		if(errorMessage!=null){
	  			// The pattern removes each ORA- code together with its colon, so "ORA-00001:
	  			// unique constraint violated" becomes " unique constraint violated" with the
	  			// leading space kept.
	  			String patternString = "ORA-\\d*:";
	  			errorMessage = errorMessage.replaceAll(patternString, "");	  			
	  		}
	  		String acceptHeader = restErrorInfo.getHttpServletRequest().getHeader("Accept");
	  		if(acceptHeader!=null && !acceptHeader.isEmpty()){
				if(acceptHeader.equalsIgnoreCase("application/xml")){
	  				type = "xml";
	  				responseContentType = "application/xml";
		  		}else{
		  			type = "json";
		  		}
			}
	  		
	  		if(restOperation!=null){
	  			restOperationStr = restOperation.toString();
	  		}
	  		Object[] messageFlowArgs = { errorMessage, restOperationStr, responseCode, type };
	  		Object[] output = msgFlow.run(messageFlowArgs, cxt);
	  		if(output!=null){
	  			response = (String) output[0];
	  		}
	  		// Resetting the buffer discards whatever was already buffered for the response before
	  		// the status, Content-Type and body are written; flushBuffer then commits the
	  		// response.
	  		restErrorInfo.getHttpServletResponse().resetBuffer();
	  		int status = restErrorInfo.getResponseCode();
	  		restErrorInfo.getHttpServletResponse().setStatus(status);
	  		restErrorInfo.getHttpServletResponse().setHeader("Content-Type",responseContentType);
	  		restErrorInfo.getHttpServletResponse().getOutputStream().print(response);
	  		restErrorInfo.getHttpServletResponse().flushBuffer();				
	  	}catch(TransformException | NamingException e){
	  		// Lookup and flow failures are only logged at debug level with the full stack trace,
	  		// so the method still returns true. An IOException raised while writing the response
	  		// propagates to the caller instead.
	  		StringWriter sw = new StringWriter();
	  	    e.printStackTrace(new PrintWriter(sw));
	  	    String exceptionAsString = sw.toString();
	  	    log.debug(exceptionAsString);
	  	    log.debug("Cause = "+e.getCause());
	    }
		return true;
	}

}
