/*
 * Camel processor for scheduled routes that records each run through the
 * "PublishScheduleRouteLogAudit" message flow. It sends the instance ID and processor from the
 * CamelContextManager singleton and the exchange's source route ID. When the flow returns a start
 * date, the in-message gets SchedulerRoute=true and StartedOn; otherwise SchedulerRoute=false.
 * Lookup and flow errors propagate out of process.
 */
package com.fentania.volante.services.camel.processors;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.listerner.CamelContextManager;

import java.rmi.RemoteException;
import java.util.Date;

import javax.naming.NamingException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

public class SchedulerProcessor implements Processor {

	/**
	 * Looked up once on first use and shared by all instances.
	 */
	private static MessageFlow messageFlow;

	/**
	 * <p>
	 * Process an exchange.
	 * </p>
	 * 
	 * @param exchange
	 *            the exchange
	 * @throws Exception
	 *             if an internal processing error has occurred.
	 */
	public void process(Exchange exchange) throws Exception {

		String instanceID = CamelContextManager.getInstance().getIntanceId();
		String processor = CamelContextManager.getInstance().getProcessor();
		String schedulerRoute = exchange.getFromRouteId();

		Date startedOn = persistToScheduleRouteLogAudit(instanceID, processor, schedulerRoute);

		// A null date is how the flow signals that the run was not recorded, so the header alone
		// tells later steps whether StartedOn is set.
		if (startedOn == null) {
			exchange.getIn().setHeader("SchedulerRoute", new Boolean(false));
		} else {
			exchange.getIn().setHeader("SchedulerRoute", new Boolean(true));
			exchange.getIn().setHeader("StartedOn", startedOn);
		}

	}

	public static MessageFlow getMessageFlow() throws NamingException {
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt.lookupMessageFlow("PublishScheduleRouteLogAudit");
		}
		return messageFlow;
	}

	/**
	 * Returns the flow's first output as a Date, or null when that output is null. A non-Date
	 * output throws ClassCastException, and an empty output array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private Date persistToScheduleRouteLogAudit(String instanceID, String processor, String scheduledRoute)
			throws NamingException, TransformException, RemoteException {

		MessageFlow messageFlow = getMessageFlow();
		TransformContext cxt = new TransformContextImpl();
		Object[] messageFlowArgs = { instanceID, processor, scheduledRoute };
        Object[] output = messageFlow.run(messageFlowArgs, cxt);

		if (output[0] == null) {
			return null;
		}

        return (Date)output[0];
	}

}
