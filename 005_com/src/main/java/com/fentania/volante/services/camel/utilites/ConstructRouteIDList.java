package com.fentania.volante.services.camel.utilites;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.collection.StringList;

import java.rmi.RemoteException;

import javax.naming.NamingException;

public class ConstructRouteIDList {

	/**
	 * This field is separate from the one in ConstructRouteID and holds a different flow.
	 */
	static MessageFlow messageFlow;

	/**
	 * Get the RouteID message flow from the assets lookup context.
	 * @return
	 * @throws NamingException
	 */
	public static MessageFlow getMessageFlow() throws NamingException {

		// The lookup happens only while the field is still null. Later calls reuse the same flow.
		if (messageFlow == null) {

			LookupContext lcxt = LookupContextFactory
					.getLookupContext();

			messageFlow = lcxt
					.lookupMessageFlow("ConstructRouteIdListFromTransport");
		}
		return messageFlow;
	}


	/**
	 * Get the routeIDList from the endpoint 
	 * @param referenceCode
	 * @param direction
	 * @return
	 * @throws TransformException
	 * @throws RemoteException
	 * @throws NamingException
	 */
	public static StringList getRouteID(String referenceCode, String direction)
			throws TransformException, RemoteException, NamingException {

		MessageFlow messageFlow = getMessageFlow();

		// Each call gets a fresh transform context.
		TransformContext cxt = new TransformContextImpl();

		Object[] messageFlowArgs = { referenceCode, direction };

		Object[] output = messageFlow.run(messageFlowArgs, cxt);

		// The list is the flow's first output. Any other outputs are ignored.
		return (StringList) output[0];

	}
}
