/*
 * Fetches a configuration value by name by running the QueryVolPayConfigurationByName message
 * flow, which is looked up once and then cached in a static field.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;

import javax.naming.NamingException;

public class QueryVolPayConfigurationByName {

	static MessageFlow messageFlow;

	/* Get message flow from in-memory message link name if created and if not created yet in cache */
	public static MessageFlow getMessageFlow() throws javax.naming.NamingException {
		if(messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("QueryVolPayConfigurationByName");
		}
		return messageFlow;
	}

	public static String process(String Name) {

		String Value = null;
		try {
			MessageFlow messageFlow  = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			// The name is the flow's only argument, and its first output is returned as a String.
			// Any exception, including a failed lookup, is rethrown wrapped in a RuntimeException.
			Object[] messageFlowArgs = new Object[] {Name};			
			Object[] output = messageFlow.run(messageFlowArgs, cxt);
			Value =  ((String)output[0]);

			return Value;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
