package com.fentania.volante.services.camel.utilites;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.rmi.RemoteException;

import javax.naming.NamingException;

public class ConstructRouteID {

	/**
	 * Shared by all callers. It is looked up once and then reused.
	 */
	static MessageFlow messageFlow;


	/**
	 * Get the routeID MessageFlow from the assets lookup context
	 * @return
	 * @throws NamingException
	 */
	public static MessageFlow getMessageFlow() throws NamingException {

		// The lookup happens only while the field is still null.
		if (messageFlow == null) {

			LookupContext lcxt = LookupContextFactory
					.getLookupContext();

			messageFlow = lcxt
					.lookupMessageFlow("ConstructRouteIdFromTransport");
		}
		return messageFlow;
	}


	/**
	 * Get the RouteID from the endpoint and the direction.
	 * @param referenceCode
	 * @param direction
	 * @return
	 * @throws TransformException
	 * @throws RemoteException
	 * @throws NamingException
	 */
	public static String getRouteID(String referenceCode, String direction)
			throws TransformException, RemoteException, NamingException {

		MessageFlow messageFlow = getMessageFlow();

		// Each call gets a fresh transform context.
		TransformContext cxt = new TransformContextImpl();

		Object[] messageFlowArgs = { referenceCode, direction };

		Object[] output = messageFlow.run(messageFlowArgs, cxt);

		// The route ID is the flow's first output. Any other outputs are ignored.
		return (String) output[0];

	}
}
