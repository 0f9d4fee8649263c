/*
 * Triggers a named message flow with an empty argument array in a fresh transform context. The
 * flow is found through the runtime's lookup context on first use and cached in a static field.
 * process rethrows any checked or runtime failure as a RuntimeException.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;

import javax.naming.NamingException;

/**
 * Runs the "CallFlushInNewThread" message flow.
 */
public class FlushCacheInNewThread {

	static MessageFlow messageFlow;
	
	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {	
			LookupContext lcxt =  LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("CallFlushInNewThread");
		}
		return messageFlow;
	}
	
	
	public static void process() {
		try {
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt =  new TransformContextImpl();
			Object[] messageFlowArgs = {};
			messageFlow.run (messageFlowArgs, cxt);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
}
