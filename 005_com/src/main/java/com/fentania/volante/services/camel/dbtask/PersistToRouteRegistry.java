/*
 * Writes one route registry record by running the runtime message flow of the same name: the
 * route's Camel context, id, from and to URIs, time stamp and status. The flow is looked up once
 * and cached in a static field, and each process call runs it with a fresh TransformContext.
 * Lookup and run failures of the caught types are logged with the ROUTE_MANAGER prefix and are not
 * passed to the caller.
 */
package com.fentania.volante.services.camel.dbtask;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;

import java.io.IOException;
import java.rmi.RemoteException;

import javax.naming.NamingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the PersistToRouteRegistry message flow. Persists a route registry entry.
 */
public class PersistToRouteRegistry {

	static Logger log= LogManager.getLogger(PersistToRouteRegistry.class.getName());
	/**
	 * Set by the first getMessageFlow call whose lookup succeeds; until then each call repeats the
	 * lookup.
	 */
	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException{
		if(messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext(); 
			messageFlow = lcxt.lookupMessageFlow("PersistToRouteRegistry");
		}
		return messageFlow;
	}

	public static void process(String processor, String instanceId, String camelContextId, String routeId, String fromURI, String toURI, String timeStamp, String status) {

		try{
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			// Eight values in the order the flow takes them; processor and instanceId lead, as in
			// the other two flow runners of this package.
			Object[] messageFlowArgs = new Object[]{processor, instanceId, camelContextId, routeId, fromURI, toURI, timeStamp, status};
			messageFlow.run(messageFlowArgs, cxt);

		}catch(TransformException e){
			log.error("ROUTE_MANAGER: PersistToRouteRegistry TransformException "+e.toXMLString());

		}catch(NamingException e){
			log.error("ROUTE_MANAGER: PersistToRouteRegistry NamingException:"+e);

		}catch(RemoteException e){
			log.error("ROUTE_MANAGER: PersistToRouteRegistry RemoteException:"+e);

		}catch(IOException e){
			log.error("ROUTE_MANAGER: PersistToRouteRegistry IOException:"+e);
		}
	}
}
