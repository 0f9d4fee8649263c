/*
 * Runs the throttling-consumer flow once with no arguments, using a flow cached in a static field
 * after the first lookup. Failures are logged or printed and never reach the caller.
 */
package com.fentania.volante.services.Throttling;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.InitThrottlerDataCacheFlow;

import java.io.IOException;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.owasp.esapi.ESAPI;

public class InitThrottlingConsumer {
	static Logger log = LogManager.getLogger(InitThrottlerDataCacheFlow.class.getName());
	 static MessageFlow messageFlow;
	 
	public static MessageFlow getMessageFlow() throws NamingException 
	{
		if(messageFlow == null)
		{
			 LookupContext lcxt = LookupContextFactory.getLookupContext();
	         messageFlow = lcxt.lookupMessageFlow("InitThrottlingConsumerFlow");
		}
		return messageFlow;
	}
	
	public static void process()
	{
		
		try {
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			// The flow takes no input; an empty array is passed rather than null.
			Object[] messageFlowArgs = { };
			messageFlow.run(messageFlowArgs, cxt);
			}catch (TransformException e) {
					// The XML form of the error is HTML-encoded before logging, so its markup
					// characters are escaped in the log.
					log.error(ESAPI.encoder().encodeForHTML(e.toXMLString()));
					e.printStackTrace();
			}catch ( NamingException | IOException e) {
				e.printStackTrace();
			}
	}	
	
}
