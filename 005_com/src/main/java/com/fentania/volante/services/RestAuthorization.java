/*
 * Looks the RestAuthorization flow up once and caches it statically; process runs it with the
 * role, path, method and permissions and a new TransformContextImpl per call.
 */
package com.fentania.volante.services;

import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.naming.NamingException;

public class RestAuthorization {

	/**
	 * Filled by the first getMessageFlow call and reused after that.
	 */
	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("RestAuthorization");
		}
		return messageFlow;
	}

	/**
	 * Runs the flow "RestAuthorization": {Boolean authorized, Integer approvalCount} of the role for the REST path and method.
	 */
	public static Object[] process(String roleId, String path, String method, DataObjectSection permissions) throws TransformException {
		try {
			TransformContext cxt = new TransformContextImpl();
			// The order roleId, path, method, permissions is positional and must match the flow's
			// inputs.
			Object[] messageFlowArgs = { roleId, path, method, permissions };
			Object[] output = getMessageFlow().run(messageFlowArgs, cxt);
			// The raw output array goes back to the caller, who reads the two values by position.
			return output;
		} catch (NamingException | RemoteException e) {
			throw new TransformException("RestAuthorization failed", e);
		}
	}
}
