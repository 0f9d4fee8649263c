/*
 * Runs the leader-marking flow once with a host and an application name. The flow is looked up on
 * first use and cached in a static field for later calls.
 */
package com.fentania.volante.services.Throttling;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InitMarkThrottlingLeader {
	static Logger log = LogManager.getLogger(InitMarkThrottlingLeader.class.getName());
	static MessageFlow messageFlow;
	public static MessageFlow getMessageFlow() throws NamingException 
	{
		// The lookup is done only while the cache is empty; every later call reuses the same flow.
		if(messageFlow == null)
		{
			 LookupContext lcxt = LookupContextFactory.getLookupContext();
	         messageFlow = lcxt.lookupMessageFlow("InitMarkThrottlingLeaderFlow");
		}
		return messageFlow;
	}

	public static void process(String host,String applicationName ) 
	{
		try {
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = { host,applicationName};
			messageFlow.run(messageFlowArgs, cxt);
			}catch(Exception exc)	{
				// Every failure is rethrown unchecked, so the caller sees it. The other throttling
				// starters only print their failures.
				throw new RuntimeException(exc);
			}
		
	}
}
