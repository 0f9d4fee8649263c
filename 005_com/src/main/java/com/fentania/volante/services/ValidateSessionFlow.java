/*
 * Looks the ValidateSession flow up once and caches it statically; process runs it with the token
 * and a new TransformContextImpl per call.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.naming.NamingException;

public class ValidateSessionFlow {

	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			// The flow's name is "ValidateSession", without the Flow suffix of this class name.
			messageFlow = lcxt.lookupMessageFlow("ValidateSession");
		}
		return messageFlow;
	}

	/**
	 * Runs the flow "ValidateSession": {Boolean valid, roleId, userId} of the session token.
	 */
	public static Object[] process(String token) throws TransformException {
		try {
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = { token };
			Object[] output = getMessageFlow().run(messageFlowArgs, cxt);
			// The raw output array goes back to the caller, who reads its values by position.
			return output;
		} catch (NamingException | RemoteException e) {
			throw new TransformException("ValidateSession failed", e);
		}
	}
}
