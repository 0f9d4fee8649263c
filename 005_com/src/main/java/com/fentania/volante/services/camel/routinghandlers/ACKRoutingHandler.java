/*
 * Routes an acknowledgement RawMessage to a Camel direct endpoint chosen by the code in its
 * GenerateFileACK property. The endpoint is the first conditional entry whose predicates all equal
 * the message's properties, or else the default entry for that code. If neither exists, process
 * throws NoSuchEndpointFound while processMessageToTransport logs it and returns false. send
 * copies the message properties into Camel headers, optionally encrypts the body, and posts it
 * through a ProducerTemplate cached per code. psaCode and headerMap are instance state written
 * during a call, which is why the public methods are synchronized.
 */
package com.fentania.volante.services.camel.routinghandlers;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.collection.StringList;
import com.fentania.volante.services.camel.cache.CachedACKTransport;
import com.fentania.volante.services.camel.endpointassociates.ACKEndpoints;
import com.fentania.volante.services.camel.endpointassociates.ConditionalACKEndpoints;
import com.fentania.volante.services.camel.exception.NoSuchEndpointFound;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.lookuputils.EncryptOutputDataMessageFlowLookUp;
import com.fentania.volante.services.camel.utilites.CommonFunctions;
import com.fentania.volante.services.performance.log.LogTime;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ACKRoutingHandler 
{
	/**
	 * Headers built by send from the message properties; nullify clears them after a successful
	 * send.
	 */
	private HashMap<String, Object> headerMap = null;
	/**
	 * Code of the ACK being handled; set at the start of each public call and read by
	 * getTemplateFromCache and send, so it must be assigned before those run.
	 */
	private String psaCode = null;
	private static Logger log = LogManager.getLogger(ACKRoutingHandler.class.getName());
	
	/**
	 * Returns a fresh handler on every call, so each caller gets its own psaCode and headerMap.
	 */
	public static ACKRoutingHandler newInstance()
	{
		return new ACKRoutingHandler();
	}
	
	public synchronized void process(RawMessage ackMessage) throws Exception 
	{
		// Random id pairs the Start and End time-log entries of this one send.
		String perfUUID = UUID.randomUUID().toString();
		LogTime.addTimeLog("Start-ACKSend_#_"+perfUUID);
		// Waits on CommonFunctions for a business date before any endpoint lookup.
		CommonFunctions.waitForBusinessDate();
		psaCode = (String) ackMessage.getProperty("GenerateFileACK");
		DataObject ackDataObject = endpointDerivation(psaCode, ackMessage);	
		if(ackDataObject!=null)
		{
			send(ackDataObject, ackMessage);
			LogTime.addTimeLog("End-ACKSend_#_"+perfUUID);
			nullify();
		}
		else
		{
			// Timing is closed and the failure logged before throwing, so the caller still
			// receives the exception.
			Exception ex = new NoSuchEndpointFound("No endpoint found for the ACK: "+psaCode);
			CommonFunctions.logException(ex);
			LogTime.addTimeLog("End-ACKSend_#_"+perfUUID);
			throw ex;
		}
	}
	
	/**
	 * Same routing as process but without timing entries, reporting a missing endpoint as false
	 * instead of throwing.
	 */
	public synchronized boolean processMessageToTransport(RawMessage ackMessage) throws Exception 
	{
		CommonFunctions.waitForBusinessDate();
		psaCode = (String) ackMessage.getProperty("GenerateFileACK");
		DataObject ackDataObject = endpointDerivation(psaCode, ackMessage);	
		if(ackDataObject!=null)
		{
			send(ackDataObject, ackMessage);
			nullify();
			
			return true;
		}
		else
		{
			log.error(new NoSuchEndpointFound("No endpoint found for the ACK: "+psaCode));
			return false;
		}
	}
	
	/**
	 * Falls back to the default entry both when no conditional set exists and when none of its
	 * entries match; null means no endpoint at all.
	 */
	private DataObject endpointDerivation(String psaCode, RawMessage ackMessage)
	{
		DataObject derivedEndpoint;
		
		Set<DataObject> conditionalSet = getConditionalSet(psaCode);
		if(conditionalSet!=null)
		{
			derivedEndpoint = deriveConditionalEndpoint(psaCode, ackMessage, conditionalSet);
			if(derivedEndpoint==null)
				derivedEndpoint = deriveDefaultEndpoint(psaCode);
		}	
		else
		{
			derivedEndpoint = deriveDefaultEndpoint(psaCode);
		}
		return derivedEndpoint;
	}
	
	private Set<DataObject> getConditionalSet(String psaCode)
	{
		// An empty set is turned into null so the caller treats it like an absent one.
		Set<DataObject> conditionalSet = ConditionalACKEndpoints.getInstance().get(psaCode);
		if(conditionalSet!=null && !conditionalSet.isEmpty())
			return conditionalSet;
		else
			return null;
	}
	
	private DataObject deriveConditionalEndpoint(String psaCode, RawMessage ackMessage, Set<DataObject> conditionalSet)
	{
		// The first entry in the set's iteration order whose predicates all match is returned.
		for(DataObject conditionalKBObj : conditionalSet)
		{
			DataObjectSection predicates = conditionalKBObj.getSection("Predicates");
			boolean allConditionsMatched = areAllConditionsMatched(predicates, ackMessage);
			if(allConditionsMatched)
			{
				log.info("Conditional Endpoint Derived with Condition: "+CommonFunctions.extractConditions(conditionalKBObj));
				return conditionalKBObj;
			}
		}
		return null;
	}
	
	private boolean areAllConditionsMatched(DataObjectSection predicates, RawMessage ackMessage)
	{
		// Starts true, so an entry with no predicates matches any message. Example: predicates A=X
		// and B=Y against properties A=X and B=Z give true, then false, and the loop stops at that
		// first mismatch. A null property value never matches, because String.equals returns false
		// for null.
		boolean result=true;
		for(int i=0; result && i< predicates.getElementCount();i++)
		{
			DataObject dataObject = predicates.getElement(i);
			String predicateName = (String) dataObject.getField("predicateName");
			String predicateValue 	= (String) dataObject.getField("predicateValue");
			String actualPredicateValue = (String) ackMessage.getProperty(predicateName);
			if(predicateValue.equals(actualPredicateValue))
				result = true;
			else
				result=false;
		}	
		return result;
	}
	
	private DataObject deriveDefaultEndpoint(String psaCode)
	{
		return ACKEndpoints.getInstance().get(psaCode);
	}
	
	private ProducerTemplate getTemplateFromCache()
	{
		CachedACKTransport cachedACKTemplate = CachedACKTransport.getInstance();
		// Creates at most one ProducerTemplate per code from the shared CamelContext and reuses it
		// on later sends.
		if(cachedACKTemplate.contains(psaCode)==false)
		{
			CamelContextManager cctx 		= CamelContextManager.getInstance();
			CamelContext camelContext 		= cctx.getCamelContext();
			ProducerTemplate producerTemplate = camelContext.createProducerTemplate();
		
			cachedACKTemplate.put(psaCode, producerTemplate);
		}	
		return cachedACKTemplate.get(psaCode);
	}
	
	private HashMap<String,Object> constructHeaderMapFromRawMessage(RawMessage ackRawMessage)
	{
		StringList propertyNames = ackRawMessage.getPropertyNames();
		HashMap<String, Object> map = new HashMap<String,Object>();
		int propertyCount = ackRawMessage.getPropertyCount();
		for(int i=0;i<propertyCount;i++)
			map.put(propertyNames.getValue(i), ackRawMessage.getProperty(propertyNames.getValue(i)));
		return map;
	}
	
	private void send(DataObject endpointDataObject, RawMessage ackRawMessage) throws Exception
	{
		// Every message property becomes a Camel header of the same name.
		headerMap = constructHeaderMapFromRawMessage(ackRawMessage);
		String message = ackRawMessage.getAsString();
		
		ProducerTemplate producerTemplate = getTemplateFromCache();
		String routeID = CommonFunctions.getRouteIDFromEndpoint(endpointDataObject, psaCode);
		// With an encryption profile the body is the encrypted message's bytes, but the headers
		// still come from the unencrypted message; otherwise the plain string body is sent.
		if( !endpointDataObject.isNull("EncryptionProfileCode")){
		    String encryptionProfileCode = endpointDataObject.getField("EncryptionProfileCode").toString();
		    RawMessage encryptedRawMsg = EncryptOutputDataMessageFlowLookUp.process(encryptionProfileCode, ackRawMessage);
		    byte[] encryptbyteData = encryptedRawMsg.getAsBytes();
		    log.info("Sending "+psaCode+" encrypted ACK message to the endpoint: "+"direct:VPH_"+routeID);
		    // Target is direct:VPH_ plus the route id, e.g. route id R1 gives direct:VPH_R1.
		    producerTemplate.sendBodyAndHeaders("direct:VPH_"+routeID,encryptbyteData,headerMap);
		}else{
		    log.info("Sending "+psaCode+" ACK message to the endpoint: "+"direct:VPH_"+routeID);
		    producerTemplate.sendBodyAndHeaders("direct:VPH_"+routeID,message,headerMap);
		    log.info("Sent "+psaCode+" ACK message to the endpoint:"+"direct:VPH_"+routeID);
		}
	}
	
	private void nullify()
	{
		headerMap = null;
		psaCode = null;
	}
}
