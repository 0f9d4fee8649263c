package com.fentania.volante.services.camel.routecreations;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

import org.apache.log4j.Logger;

/**
 * The class <code>CreateRoutesForWS</code> runs a message flow to get the
 * routes for each block and pass the route to the Camel context manager.
 * 
 *
 */
public class CreateRoutesForWS {
	static Logger log = Logger.getLogger(CreateRoutesForWS.class
			.getName());

	/**
	 * Looks up the same flow name as CreateRoutesForAsyncInterface, but keeps its own cached
	 * reference. A failed lookup leaves it null for a retry.
	 */
	static MessageFlow messageFlow;

	/**
	 * This method is used to create the message flow the first time and after
	 * that the already created message flow is returned.
	 * 
	 * @return the message flow
	 * @throws NamingException
	 *             if message flow not found.
	 */
	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("InvokeRouteCreationForInterface");
		}
		return messageFlow;
	}

	/**
	 * This method will execute the message flow and get the route that has to
	 * be added to the Camel context manager for the processor.
	 * 
	 * @param camelContextManager
	 *            the CamelContextManager.
	 * @param processor
	 *            The name of the block to be configured.
	 */
	
	public static void process(Object camelContextManager, String processor)
			throws TransformException, NamingException, IOException {

		log.debug("Executing process with processor as "
				+ processor);

		try {
			// This local shadows the static cache.
			MessageFlow messageFlow = getMessageFlow();
			// Each run uses a fresh context.
			TransformContext cxt = new TransformContextImpl();
			// Positional arguments: the context manager precedes the block name.
			Object[] messageFlowArgs = { camelContextManager, processor };
			messageFlow.run(messageFlowArgs, cxt);
			
		} catch (TransformException e) {
			// Failures are logged here and passed on to the caller.
			log.debug(e.toXMLString());
			throw e;
		} catch (NamingException e) {
			e.printStackTrace();
			throw e;
		} catch (RemoteException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}

	}
}
