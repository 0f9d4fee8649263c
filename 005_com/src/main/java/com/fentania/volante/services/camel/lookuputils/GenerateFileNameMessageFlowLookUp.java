/*
 * Builds a file name by running the "GenerateFileName" message flow with a raw message and a file
 * name pattern. It returns the flow's first output as a string, or null after a caught failure.
 */
package com.fentania.volante.services.camel.lookuputils;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

public class GenerateFileNameMessageFlowLookUp {
	public static MessageFlow getMessageFlow(String messageFlowName) throws NamingException {
		LookupContext lcxt = LookupContextFactory.getLookupContext();
		return lcxt.lookupMessageFlow(messageFlowName);
	}

	/**
	 * The result is the string form of output[0]. A null there raises a NullPointerException that
	 * none of the catch clauses handle, so it reaches the caller.
	 */
	public static String process(RawMessage rawIn, String transFilePattern) {
		MessageFlow messageFlow;
		String output = null;
		Object[] outObj = null;
		try {
			messageFlow = getMessageFlow("GenerateFileName");
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = {rawIn,transFilePattern};
			outObj = messageFlow.run(messageFlowArgs, cxt);
			output=outObj[0].toString();
			return output;
		} catch (TransformException e) {
			// Lookup, transform, remote and I/O failures are printed, and the method then returns
			// null.
			e.printStackTrace();
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return output;
	}
}
