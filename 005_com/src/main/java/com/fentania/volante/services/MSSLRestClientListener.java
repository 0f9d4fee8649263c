/*
 * Hooks into outbound REST calls and, when mutual SSL is switched on in configuration, tells the
 * REST client which JNDI-bound SSL context to use. onRequest first runs a message flow that
 * returns the on/off setting, then a second flow that may name the context. When that flow answers
 * UNKNOWN, the name is chosen from the running processor type instead. getMessageFlow looks both
 * flows up once and caches them in static fields. A chosen name is written to the request context
 * along with disabling trust-all certificates; otherwise the context is left untouched.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.client.RestClientException;
import com.tplus.transform.runtime.rest.client.listener.RestClientListener;
import com.tplus.transform.runtime.rest.client.listener.RestClientRequestInfo;
import com.tplus.transform.runtime.rest.client.listener.RestClientResponseInfo;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class MSSLRestClientListener implements RestClientListener {

	/**
	 * Filled on first use by getMessageFlow and shared by all instances.
	 */
	private static MessageFlow msslConfigurationFlow;
	private static MessageFlow ssljndiNameFlow;
	private static final String MSSLCONFIGURATIONFLOWNAME = "GetMSSLConfiguration";
	private static final String SSLJNDIFLOWNAME = "GetSSLJndiName";
	
	/* Different JNDI contexts configured in repository. Add more JNDI context name to pick different SSL context from outbound call */
	private static final String HUBJNDICONTEXTNAME = "java:comp/env/TxnMSSLContext"; //VolPayHub
	private static final String CHANNELJNDICONTEXTNAME = "java:comp/env/InstrMSSLContext"; //VolPayChannel
	private static final String RESTJNDICONTEXTNAME = "java:comp/env/RestMSSLContext"; //VolPayRest
	
	
	/**
	 * Sentinel meaning no SSL context name is known; it is always compared case-insensitively.
	 */
	private static final String UNKNOWN_LITERAL = "UNKNOWN";
	private static final Logger log = LogManager.getLogger(MSSLRestClientListener.class.getName());
	
	public void onRequest(RestClientRequestInfo restClientRequestInfo) throws RestClientException {
		
		log.debug("MSSLRestClientListener invoked");
		TransformContext context = restClientRequestInfo.getContext();
		boolean isMSSLConfigured = false;
		try {
			// Any exception from the flows or the JNDI fallback is caught below and rethrown as a
			// RestClientException.
			isMSSLConfigured = getMSSLFromVolPayConfiguration();
			String jndiNameFromVolPayConfiguration, jndiName;
			if (isMSSLConfigured) {
				log.debug("MSSL is configured as true in VolPayConfiguration");
				jndiNameFromVolPayConfiguration = getJndiNameFromVolPayConfiguration();
				// A name from configuration takes precedence; only the UNKNOWN answer triggers the
				// processor-based choice.
				if (!jndiNameFromVolPayConfiguration.equalsIgnoreCase(UNKNOWN_LITERAL)) {
					jndiName = jndiNameFromVolPayConfiguration;
				} else {
					jndiName = getJndiNameFromProcessorAndRequestUrl(restClientRequestInfo);
				}
				if (!jndiName.equalsIgnoreCase(UNKNOWN_LITERAL)) {
					log.debug("Setting restclient context properties of trustallcertificates to false and jndiname to "+jndiName);
					// Both properties are set together and only for a known name; when MSSL is off
					// or no name is found, the context keeps its existing settings.
					context.setProperty("restclient.trustallcertificates", "false");
					context.setProperty("restclient.ssl.jndiname", jndiName);
				}
			}
		} catch (Exception e) {
			log.error("Exception: "+e.getMessage()+"Stack Trace: "+e.getStackTrace());
			throw new RestClientException("Exception:"+e.getMessage()+"Stack Trace"+e.getStackTrace());
		}
	}

	public void onResponse(RestClientResponseInfo restClientResponseInfo) throws RestClientException {
	}

	private boolean getMSSLFromVolPayConfiguration() throws NamingException, TransformException, RemoteException {
		MessageFlow messageFlow = getMessageFlow(MSSLCONFIGURATIONFLOWNAME);
		TransformContext cxt = new TransformContextImpl();
		Object[] messageFlowArgs = new Object[] {};	
		Object[] output = messageFlow.run(messageFlowArgs, cxt);
		// The flow's first output must be a Boolean.
		boolean isMsslConfigured = ((Boolean)output[0]).booleanValue();
		log.debug("isMsslConfigured: " +isMsslConfigured);
		return isMsslConfigured;
	}
	
	private String getJndiNameFromVolPayConfiguration() throws NamingException, TransformException, RemoteException {
		MessageFlow messageFlow = getMessageFlow(SSLJNDIFLOWNAME);
		TransformContext cxt = new TransformContextImpl();
		Object[] messageFlowArgs = new Object[] {};
		Object[] output = messageFlow.run(messageFlowArgs, cxt);
		return ((String)output[0]);
	}
	
	/*
	 * Returns JNDI name of context to be picked for outbound call depending on 
	 * the processor type
	 */
	private String getJndiNameFromProcessorAndRequestUrl(RestClientRequestInfo restClientRequestInfo) 
			throws RestClientException {
		// The request path is only logged, HTML-encoded; the choice depends on the processor name
		// alone.
		String path = restClientRequestInfo.getRequest().getPath();
		String processor = ApplicationStartupListener.getProcessor();
		String retJndiName = UNKNOWN_LITERAL;
		log.debug(processor +" is requesting path: "+ESAPI.encoder().encodeForHTML(path));
		InitialContext ctx = null;
		
		try {
			ctx = new InitialContext();
		} catch (javax.naming.NamingException e) {
			log.error("Inital context not available");
			throw new RestClientException("Inital Context for JNDI not available");
		}
		
		// Processor names match case-insensitively. Channel and instruction processors use the
		// channel context, hub and transaction processors the hub context, and the REST processor
		// the REST context. Each lookup result is discarded, since it only checks that the name is
		// bound. An unbound name or any other processor leaves UNKNOWN.
		if (processor.equalsIgnoreCase("VOLPAYCHANNEL")
				 || processor.equalsIgnoreCase("VOLPAYINSTRPROCESSOR")) {
			try {
				ctx.lookup(CHANNELJNDICONTEXTNAME);
				log.debug("SSLContext of "+CHANNELJNDICONTEXTNAME+"is available.");
				retJndiName = CHANNELJNDICONTEXTNAME;				
			} catch (NamingException e) {
				log.debug("SSLContext of "+CHANNELJNDICONTEXTNAME+"is not available. "
						+ "Call is invoked without Mutual SSL"+e.getMessage());
			}
		} else if (processor.equalsIgnoreCase("VOLPAYHUB")
				 || processor.equalsIgnoreCase("VOLPAYTXNPROCESSOR")) {
			try {
				ctx.lookup(HUBJNDICONTEXTNAME);
				log.debug("SSLContext of "+HUBJNDICONTEXTNAME+"is available.");
				retJndiName = HUBJNDICONTEXTNAME;				
			} catch (NamingException e) {
				log.debug("SSLContext of "+HUBJNDICONTEXTNAME+"is not available. "
						+ "Call is invoked without Mutual SSL"+e.getMessage());
			}
		} else if (processor.equalsIgnoreCase("VOLPAYREST")) {
			try {
				ctx.lookup(RESTJNDICONTEXTNAME);
				log.debug("SSLContext of "+RESTJNDICONTEXTNAME+"is available.");
				retJndiName = RESTJNDICONTEXTNAME;				
			} catch (NamingException e) {
				log.debug("SSLContext of "+RESTJNDICONTEXTNAME+"is not available. "
						+ "Call is invoked without Mutual SSL"+e.getMessage());
			}
		} 
		
		return retJndiName;
	}
	
	/* Get message flow from in-memory message link name if created and if not created yet in cache */
	public static MessageFlow getMessageFlow(String flowName) throws javax.naming.NamingException {
		// Any name other than the MSSL configuration flow name returns the SSL JNDI name flow;
		// each flow is looked up on its first request and then reused.
		if (flowName.equals(MSSLCONFIGURATIONFLOWNAME)) {
			if(msslConfigurationFlow == null) {
				LookupContext lcxt = LookupContextFactory.getLookupContext();
				msslConfigurationFlow = lcxt.lookupMessageFlow(MSSLCONFIGURATIONFLOWNAME);				
				return msslConfigurationFlow;
			} else
				return msslConfigurationFlow;
		} else {
			if(ssljndiNameFlow == null) {
				LookupContext lcxt = LookupContextFactory.getLookupContext();
				ssljndiNameFlow = lcxt.lookupMessageFlow(SSLJNDIFLOWNAME);				
				return ssljndiNameFlow;
			} else
				return ssljndiNameFlow;
		}
	}
	
	
}
