/*
 * Runs the "DeriveControlProfileData" message flow on a raw message. It passes the related
 * instruction ID, control profile code and payload file name with it. It returns the flow's first
 * output as a raw message. Each call does a fresh lookup and builds a new transform context, so
 * calls share no state.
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

public class DeriveControlProfileDataMessageFlowLookUp {
	/**
	 * Gets a lookup context from the factory on every call and resolves the flow by name; nothing
	 * is cached here.
	 */
	public static MessageFlow getMessageFlow(String messageFlowName) throws NamingException {
		LookupContext lcxt = LookupContextFactory.getLookupContext();
		return lcxt.lookupMessageFlow(messageFlowName);
	}

	public static RawMessage process(RawMessage originalRawMessage,
			String relatedInstrID, String ControlProfileCode, String PayLoadFileName) {
		MessageFlow messageFlow;
		RawMessage output = null;
		Object[] outObj = null;
		try {
			messageFlow = getMessageFlow("DeriveControlProfileData");
			TransformContext cxt = new TransformContextImpl();
			// The argument order must match the flow's inputs: message, instruction ID, profile
			// code, then file name.
			Object[] messageFlowArgs = {originalRawMessage,relatedInstrID,ControlProfileCode,PayLoadFileName};
			outObj = messageFlow.run(messageFlowArgs, cxt);
			// The derived message is expected at index 0 of the result array. A wrong type or an
			// empty array raises an unchecked exception that reaches the caller.
			output=(RawMessage)outObj[0];
			return output;
		} catch (TransformException e) {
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
