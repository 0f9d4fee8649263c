/*
 * Changes the status of one route entry by running the runtime message flow UpdateRouteStatus with
 * the processor, instance id, route id and new status. As in the registry writers beside it, the
 * flow is looked up on first use and cached in a static field. Each call gets its own
 * TransformContext, and the caught failures are logged, not rethrown.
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
 * Runs the UpdateRouteStatus message flow. Updates the status of a route registry entry.
 */
public class UpdateRouteStatus {

	static Logger log= LogManager.getLogger(UpdateRouteStatus.class.getName());
	/**
	 * Stays null while lookups fail, and is looked up again on the next call.
	 */
	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException{
		if(messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext(); 
			messageFlow = lcxt.lookupMessageFlow("UpdateRouteStatus");
		}
		return messageFlow;
	}

	public static void process(String processor, String instanceId, String routeId, String status) {

		try{
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = new Object[]{processor, instanceId, routeId, status};
			messageFlow.run(messageFlowArgs, cxt);

		}catch(TransformException e){
			log.error("ROUTE_MANAGER: UpdateRouteStatus TransformException "+e.toXMLString());

		}catch(NamingException e){
			// Raised by getMessageFlow when the lookup fails, before any flow runs.
			log.error("ROUTE_MANAGER: UpdateRouteStatus NamingException:"+e);

		}catch(RemoteException e){
			log.error("ROUTE_MANAGER: UpdateRouteStatus RemoteException:"+e);

		}catch(IOException e){
			log.error("ROUTE_MANAGER: UpdateRouteStatus IOException:"+e);
		}
	}
}
