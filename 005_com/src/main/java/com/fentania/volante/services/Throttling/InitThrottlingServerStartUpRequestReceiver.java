/*
 * Runs the server start-up request flow with a host and an application name. The values are
 * captured in the constructor, so the work can run later on another thread. The flow is looked up
 * on first use and cached statically. Failures are logged or printed and do not propagate.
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

public class InitThrottlingServerStartUpRequestReceiver implements Runnable 
{
	 static MessageFlow messageFlow;
	 static Logger log = LogManager.getLogger(InitThrottlingServerStartUpRequestReceiver.class.getName());
	 String host;
	 String applicationName;
	
	 /**
	  * Both values are stored as given; run passes them to the flow in this order.
	  */
	 public InitThrottlingServerStartUpRequestReceiver(String host, String applicationName) {
			this.host=host;
			this.applicationName=applicationName;
		}

	 public static MessageFlow getMessageFlow() throws NamingException 
	 {
		 if(messageFlow == null)
		 {
			 LookupContext lcxt = LookupContextFactory.getLookupContext();
	         messageFlow = lcxt.lookupMessageFlow("ThrottlingServerStartUpRequestReceiver");
		 }
		 return messageFlow;
	 }

	 public void run() {
			 try {
				  MessageFlow messageFlow = getMessageFlow();
				  TransformContext cxt = new TransformContextImpl();
				  // The argument order must match what the flow expects: host first, then
				  // application name.
				  Object[] messageFlowArgs = { host, applicationName};
				  messageFlow.run(messageFlowArgs, cxt);
	
				  }catch (TransformException e) {
						log.error(ESAPI.encoder().encodeForHTML(e.toXMLString()));
						e.printStackTrace();
				  }catch ( NamingException | IOException e) {
					e.printStackTrace();
					}
	}
}
