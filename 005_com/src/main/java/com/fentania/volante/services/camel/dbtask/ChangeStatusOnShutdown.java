/*
 * Every failure is logged with a ROUTE_MANAGER prefix and swallowed, so process declares no
 * exceptions and the caller learns nothing of a failure. The flow is looked up once and cached
 * statically, as in the other flow wrappers.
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
 * Runs the ChangeStatusOnShutdown message flow. Marks every registry entry of a processor and instance as down.
 */
public class ChangeStatusOnShutdown {

	static Logger log= LogManager.getLogger(ChangeStatusOnShutdown.class.getName());
	/**
	 * Filled on the first getMessageFlow call and reused by every later process call.
	 */
	static MessageFlow messageFlow;

	public static MessageFlow getMessageFlow() throws NamingException{
		if(messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext(); 
			messageFlow = lcxt.lookupMessageFlow("ChangeStatusOnShutdown");
		}
		return messageFlow;
	}

	public static void process(String processor, String instanceId) {

		try{
			// This local shadows the static field of the same name; getMessageFlow fills that
			// field on the first call.
			MessageFlow messageFlow = getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			// Processor first, then instance id, matching the order of process's parameters.
			Object[] messageFlowArgs = new Object[]{processor, instanceId};
			messageFlow.run(messageFlowArgs, cxt);

		}catch(TransformException e){
			// A TransformException is logged through its XML form rather than toString.
			log.error("ROUTE_MANAGER: ChangeStatusOnShutdown TransformException "+e.toXMLString());

		}catch(NamingException e){
			log.error("ROUTE_MANAGER: ChangeStatusOnShutdown NamingException:"+e);

		}catch(RemoteException e){
			log.error("ROUTE_MANAGER: ChangeStatusOnShutdown RemoteException:"+e);

		}catch(IOException e){
			// This clause catches any IOException other than RemoteException, which is a subclass
			// and is handled just above.
			log.error("ROUTE_MANAGER: ChangeStatusOnShutdown IOException:"+e);
		}
	}
}
