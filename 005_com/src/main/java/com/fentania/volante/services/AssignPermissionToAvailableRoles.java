/*
 * Looks the AssignPermissionToAvailableRoles flow up once, keeps it in a static field, then runs
 * it with no arguments and a new TransformContextImpl on each call, discarding its output.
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

public class AssignPermissionToAvailableRoles {

	/**
	 * Filled by the first getMessageFlow call and shared by every later process call.
	 */
	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("AssignPermissionToAvailableRoles");
		}
		return messageFlow;
	}

	/**
	 * Runs the flow "AssignPermissionToAvailableRoles".
	 */
	public static void process() throws TransformException {
		try {
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = {};
			getMessageFlow().run(messageFlowArgs, cxt);
		} catch (NamingException | RemoteException e) {
			throw new TransformException("AssignPermissionToAvailableRoles failed", e);
		}
	}
}
