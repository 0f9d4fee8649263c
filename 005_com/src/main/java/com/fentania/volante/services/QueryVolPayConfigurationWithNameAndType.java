/*
 * Asks the message flow QueryVolPayConfigurationWithNameAndType for a configuration value
 * identified by a name and a type. It passes them as two positional arguments and returns the
 * first element of the flow's output as a String. The flow is looked up once and cached
 * statically.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;

import javax.naming.NamingException;

public class QueryVolPayConfigurationWithNameAndType {
	
	static MessageFlow messageFlow;
	
	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {
			LookupContext lcxt =  LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("QueryVolPayConfigurationWithNameAndType");
		}
		return messageFlow;
	}

	public static String process(String Name, String Type) 
	{
		String Value = null;
		
		try {
			MessageFlow messageFlow = QueryVolPayConfigurationWithNameAndType.getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = new Object[2];
			messageFlowArgs[0] = Name;
			messageFlowArgs[1] = Type;
			
			Object[] output = messageFlow.run(messageFlowArgs, cxt);
			  // Only output[0] is read. A non-String value there fails the cast and, like any
			  // other failure, is rethrown wrapped in a RuntimeException.
			  Value = (String) output[0];
			
		     
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		
		return Value;
	}
}
