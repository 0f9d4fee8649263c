/*
 * Runs a named message flow of the transform runtime, passing a work directory as its single
 * argument. The flow is looked up once through the runtime's lookup context and kept in a static
 * field. process catches the checked failures it can meet and reports them without rethrowing, so
 * callers get no sign that the run failed.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

/**
 * Runs the "InitThrottlerDataCacheFlow" message flow.
 */
public class InitThrottlerDataCacheFlow {

	static MessageFlow messageFlow;
	static Logger log = LogManager.getLogger(InitThrottlerDataCacheFlow.class.getName());
	
	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {	
			LookupContext lcxt =  LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("InitThrottlerDataCacheFlow");
		}
		return messageFlow;
	}
	
	/**
	 * 
	 * @param workDir is a String representing the directory name of your work dir.
	 */
	public static void process(String workDir) {
		try {
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt =  new TransformContextImpl();
			Object[] messageFlowArgs = {workDir};
			messageFlow.run (messageFlowArgs, cxt);
		} catch (TransformException e) {
			// The error's XML form is HTML-encoded through ESAPI before it reaches the log.
			log.error(ESAPI.encoder().encodeForHTML(e.toXMLString()));
			e.printStackTrace();
		} catch (NamingException | IOException e) {
			e.printStackTrace();
		}
	}
	
}
