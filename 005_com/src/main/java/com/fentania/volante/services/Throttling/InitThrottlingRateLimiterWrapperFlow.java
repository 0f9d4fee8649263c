/*
 * Runs the rate-limiter wrapper flow with no arguments. It can be called directly through the
 * static process or handed to a thread or executor as a Runnable. The flow is looked up once and
 * cached statically. Errors are logged or printed, not thrown.
 */
package com.fentania.volante.services.Throttling;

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

public class InitThrottlingRateLimiterWrapperFlow implements Runnable {
	 static MessageFlow messageFlow;
	 static Logger log = LogManager.getLogger(InitThrottlingRateLimiterWrapperFlow.class.getName());

	 public static MessageFlow getMessageFlow() throws NamingException 
	 {
		 if(messageFlow == null)
		 {
			 LookupContext lcxt = LookupContextFactory.getLookupContext();
	         messageFlow = lcxt.lookupMessageFlow("ThrottlingRateLimiterWrapperFlow");
		 }
		 return messageFlow;
	 }

	 public static void process()
	 {
		 try {
			 MessageFlow messageFlow = getMessageFlow();
			 TransformContext cxt = new TransformContextImpl();
			 Object[] messageFlowArgs = { };
			 messageFlow.run(messageFlowArgs, cxt);
		 }catch (TransformException e) {
			 log.error(ESAPI.encoder().encodeForHTML(e.toXMLString()));
			 e.printStackTrace();
		 }catch ( NamingException | IOException e) {
			 e.printStackTrace();
		 }
	 }	
	 
	 /**
	  * Delegates to the static process, so running it on another thread does the same work as a
	  * direct call.
	  */
	 public void run() 
	 {
		 process();
	 }
}
