/*
 * Runs the message flow registered as "InitPaymentDataCacheFlow" with an empty argument array. The
 * flow is looked up lazily and cached in a static field by getMessageFlow, and process calls that
 * method, runs the flow in a new TransformContext, and wraps each checked exception it catches in
 * a RuntimeException.
 */
package com.fentania.volante.services;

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

public class InitPaymentDataCacheFlow {
	static MessageFlow messageFlow;
	static Logger log = Logger.getLogger(InitPaymentDataCacheFlow.class.getName());
	
	public static MessageFlow getMessageFlow() throws NamingException {
		// Null means no lookup has succeeded yet; once set, the same flow object serves every
		// later process call.
		if (messageFlow == null) {
			LookupContext lcxt =  LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("InitPaymentDataCacheFlow");
		}
		return messageFlow;
	}

	public static void process() {
	try {
			MessageFlow messageFlow = InitPaymentDataCacheFlow.getMessageFlow();
			TransformContext cxt = new TransformContextImpl();
			Object[] messageFlowArgs = new Object[0];
			messageFlow.run(messageFlowArgs, cxt);
		}
		catch (TransformException e) {
			// A TransformException is written at debug level in its XML form, while the other
			// failures print a stack trace; all four end in the same unchecked rethrow.
			log.debug(e.toXMLString());
			throw new RuntimeException(e);
		}
		catch (NamingException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
}
}
