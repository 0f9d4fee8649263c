/*
 * Runs the throttled REST request flow for one queued item on whatever thread executes it.
 * ThrottlingConsumer builds one instance per dequeued item and submits it to that invocation
 * point's executor. The flow is looked up once and cached in a static field shared by all
 * instances.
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

public class InitThrottlingRestReqProcessor implements Runnable
{
	static Logger log = LogManager.getLogger(InitThrottlingRestReqProcessor.class.getName());
	static MessageFlow messageFlow;
	Object input;
	
	public InitThrottlingRestReqProcessor(Object[] args) {
		// Only the first element of the queued argument array is kept; the others are not passed
		// to the flow.
		input = args[0];
	}

	public static MessageFlow getMessageFlow() throws NamingException 
	{
		
		if(messageFlow == null)
		{
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("ThrottlingRestReqProcessor");
		}
		return messageFlow;
	}

	 public void run() 
	 {
		try {
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			// The kept item is rewrapped as the flow's single argument.
			Object[] messageFlowArgs = { input};
			messageFlow.run(messageFlowArgs, cxt);
		}catch (TransformException e) {
			log.error(ESAPI.encoder().encodeForHTML(e.toXMLString()));
			e.printStackTrace();
		}catch (  NamingException | IOException e) {
			e.printStackTrace();
		}
	  }
}
