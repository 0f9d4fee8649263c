/*
 * Writes one component registry record by running the runtime message flow of the same name.
 * getMessageFlow fetches the flow through LookupContextFactory on first use and keeps it in a
 * static field. process then gives the flow its seven strings in a new TransformContext on each
 * call. The four caught exception types, a failed lookup among them, are only logged, so a caller
 * gets no sign that the record was not written.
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
 * Runs the PersistToComponentRegistry message flow. Persists a component registry entry.
 */
public class PersistToComponentRegistry {

	static Logger log= LogManager.getLogger(PersistToComponentRegistry.class.getName());
	/**
	 * Null until a lookup succeeds, then reused by every call; after a failed lookup it stays null
	 * and the next call looks the flow up again.
	 */
	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException{
		if(messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext(); 
			messageFlow = lcxt.lookupMessageFlow("PersistToComponentRegistry");
		}
		return messageFlow;
	}

	public static void process(String processor, String instanceId, String componentName, String schemeName, String displayName, String timeStamp, String status) {

		try{
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			// The flow gets these values by position, so this order must match the order of its
			// inputs.
			Object[] messageFlowArgs = new Object[]{processor, instanceId, componentName, schemeName, displayName, timeStamp, status};
			messageFlow.run(messageFlowArgs, cxt);

		}catch(TransformException e){
			// Only this case logs the exception's XML form; the other three append the exception's
			// string form.
			log.error("ROUTE_MANAGER: PersistToComponentRegistry TransformException "+e.toXMLString());

		}catch(NamingException e){
			log.error("ROUTE_MANAGER: PersistToComponentRegistry NamingException:"+e);

		}catch(RemoteException e){
			log.error("ROUTE_MANAGER: PersistToComponentRegistry RemoteException:"+e);

		}catch(IOException e){
			log.error("ROUTE_MANAGER: PersistToComponentRegistry IOException:"+e);
		}
	}
}
