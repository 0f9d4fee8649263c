package com.fentania.volante.services.camel.logger;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import java.rmi.RemoteException;
import java.util.Date;

import javax.naming.NamingException;

import org.apache.camel.Exchange;
import org.apache.camel.Message;

/**
 * This service is used to insert CamelContext Scheduled routes completion audit
 * log to Database using T-Plus transformation
 */
public class SchedulerRouteMonitoringService {

	private static MessageFlow messageFlow;

	/**
	 * This method is used in Camel route to store completed scheduled route
	 * audit log to DB. Instance Id and processor name come from
	 * CamelContextManager; route name, start time and exception details come
	 * from the exchange.
	 * 
	 * @param Exchange
	 *            exchange object
	 * @throws TransformException
	 *             , RemoteException and NamingException
	 */
	public void publishCompletedSchedulerRoute(final Exchange exchange)
			throws TransformException, NamingException, RemoteException {

		boolean exceptionFlag = false;
		String processor = CamelContextManager.getInstance().getProcessor();
		String instanceID = CamelContextManager.getInstance().getIntanceId();
		// The route that created the exchange is recorded as the scheduled route.
		String scheduledRoute = exchange.getFromRouteId();
		String exceptionMsg = null;
		String stackTrace = null;
		Message inMessage = exchange.getIn();
		// Nothing is recorded when the header is absent. A present header must be a Boolean or the
		// cast below throws.
		Object scheduleHeader = inMessage.getHeader("SchedulerRoute");
		if (scheduleHeader != null) {
			boolean schedulerRoute = (boolean) scheduleHeader;
			if (schedulerRoute) {
				// The StartedOn header must hold a Date or be absent. If absent, null is passed
				// on.
				Date startedOn = (Date) inMessage.getHeader("StartedOn");
				// The exception flag, message and stack trace are set only when this property
				// holds an exception. Otherwise all three stay at their defaults.
				Exception exception = (Exception) exchange
						.getProperty("CamelExceptionCaught");
				if (exception != null) {
					exceptionFlag = true;
					exceptionMsg = exception.getMessage();
					stackTrace = CommonFunctions.generateStackTrace(exchange);
				}

				persistCompletedScheduleRoute(instanceID, processor,
						scheduledRoute, startedOn, exceptionFlag, exceptionMsg,
						stackTrace);
			}
		}
	}

	/**
	 * Looks up the PublishCompletedRouteLogAudit MessageFlow once and caches
	 * it.
	 * @return a type of MessageFlow object
	 * @throws NamingException
	 */
	public static MessageFlow getMessageFlow() throws NamingException {
		// The lookup happens on first use and is reused afterwards. Concurrent first calls may
		// each perform the lookup.
		if (messageFlow == null) {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			messageFlow = lcxt
					.lookupMessageFlow("PublishCompletedRouteLogAudit");
		}
		return messageFlow;
	}

	/**
	 * @param instanceID
	 * @param processor
	 * @param scheduledRoute
	 * @param startedOn
	 * @param exceptionFlag
	 * @param exceptionMessage
	 * @param stackTrace
	 * @throws NamingException
	 * @throws TransformException
	 * @throws RemoteException
	 */
	private void persistCompletedScheduleRoute(final String instanceID,
			final String processor, final String scheduledRoute,
			final Date startedOn, final boolean exceptionFlag,
			final String exceptionMessage, final String stackTrace)
			throws NamingException, TransformException, RemoteException {

		MessageFlow messageFlow = getMessageFlow();
		TransformContext cxt = new TransformContextImpl();
		// The arguments are positional and must match the input order of
		// PublishCompletedRouteLogAudit.
		Object[] messageFlowArgs = { instanceID, processor, scheduledRoute,
				startedOn, exceptionFlag, exceptionMessage, stackTrace };
		messageFlow.run(messageFlowArgs, cxt);

	}


}
