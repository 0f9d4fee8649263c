/*
 * Looks the GetRoleResourcePermission flow up once and caches it statically; process runs it with
 * the role id and a new TransformContextImpl per call and returns its first output.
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

public class GetRoleResourcePermission {

	/**
	 * Filled by the first getMessageFlow call and reused after that.
	 */
	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("GetRoleResourcePermission");
		}
		return messageFlow;
	}

	/**
	 * Runs the flow "GetRoleResourcePermission": the REST resources the role may use.
	 */
	public static DataObjectSection process(String roleId) throws TransformException {
		try {
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = { roleId };
			Object[] output = getMessageFlow().run(messageFlowArgs, cxt);
			// Only output[0] is used, cast to DataObjectSection; a flow returning another type
			// fails here with ClassCastException.
			return (DataObjectSection) output[0];
		} catch (NamingException | RemoteException e) {
			throw new TransformException("GetRoleResourcePermission failed", e);
		}
	}
}
