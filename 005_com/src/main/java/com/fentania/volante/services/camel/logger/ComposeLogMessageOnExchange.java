/*
 * Records a failed Camel exchange by copying its route id, exchange id, formatted headers, body
 * and stack trace into instance fields. It then logs those fields at error level and persists them
 * through the PersistFailureExchangeDetails message flow. Finally it resends the original body and
 * headers to direct-vm:OnExceptionRetry. The fields must be filled before `logException` and
 * `postExchageFailure` read them, and `composeExchangeException` does that first. The static
 * `process` can persist an event without any instance or exchange.
 */
package com.fentania.volante.services.camel.logger;

import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.utilites.CommonFunctions;
import com.fentania.volante.services.camel.utilites.ServletContextAccessor;

import java.io.IOException;
import java.util.Map;

import javax.naming.NamingException;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.ProducerTemplate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ComposeLogMessageOnExchange {
	
	/**
	 * These fields hold the details of the last exchange handled. `body`, `status` and
	 * `stackTrace` stay null until `composeExchangeException` sets them.
	 */
	String routeID = null;
	String exchangeID = null;
	String messageHeaders = null;
	String body = null;
	String status = null;
	String stackTrace = null;

	static Logger log = LogManager.getLogger(ComposeLogMessageOnExchange.class.getName());
	
	public void populateDetailsFromExchange(Exchange exchange){
		routeID = exchange.getFromRouteId();
		exchangeID = exchange.getExchangeId();
		messageHeaders = CommonFunctions.composeHeaders(exchange.getIn().getHeaders());
	}
	
	/**
	 * Logs and persists the failed exchange, then hands it to the retry route.
	 */
	public void composeExchangeException(Exchange exchange) throws Exception{
		populateDetailsFromExchange(exchange);
		// The stack trace and status are set before logging and persisting, because both steps
		// read these fields.
		this.stackTrace=CommonFunctions.generateStackTrace(exchange);
		this.status= "FAILED";

		Message inMessage = exchange.getIn();
		Map<String, Object> headers = inMessage.getHeaders();
		Object originalBody = inMessage.getBody();
		// A non-String body is logged and persisted as "NON STRING", but the original object is
		// still what gets resent for retry.
		if(originalBody instanceof String)
			this.body = originalBody.toString();
		else this.body = "NON STRING";
		
		// The caught-exception property must be present; if it is absent, `getMessage` throws a
		// NullPointerException before anything is logged or persisted.
		Exception exception = (Exception)exchange.getProperty(Exchange.EXCEPTION_CAUGHT);
		logException(exception.getMessage());
		// Persisting runs before the retry send. If persisting throws, the method exits and the
		// exchange is never resent.
		postExchageFailure();
		ProducerTemplate template = exchange.getContext().createProducerTemplate();
		try {
			template.sendBodyAndHeaders("direct-vm:OnExceptionRetry", originalBody, headers);
		} finally {
			template.stop();
		}
	}
	
	private void logException(String exceptionMessage){
		String message = "ROUTE_MANAGER: Exception occurred during execution on the exchange. Reason: " +exceptionMessage;
		log.error("LOG_MESSAGE: " + message + "\n" + messageHeaders + "\n" + body + "\n" +stackTrace);
	}
	
	public static MessageFlow getMessageFlow() throws NamingException {
		LookupContext lcxt = LookupContextFactory.getLookupContext();
		return lcxt.lookupMessageFlow("PersistFailureExchangeDetails");
	}
	
	private void postExchageFailure() throws NamingException, TransformException, IOException {
  	   // The processor value comes from the SCOPE init parameter, and the event is always
  	   // "EXCHANGE" on this path.
  	   String processor = ServletContextAccessor.getInitParameter("SCOPE");
    	String event = "EXCHANGE";
    	String timeStamp = CommonFunctions.generateTimeStamp();
    	
		process(processor, event, timeStamp, routeID, exchangeID, messageHeaders, body, stackTrace, status);
	}

	/**
	 * Persists one failed exchange or non-exchange event through PersistFailureExchangeDetails.
	 */
	public static void process(String processor, String event, String timeStamp, String routeID, String exchangeID,
			String messageHeaders, String body, String stackTrace, String status) throws NamingException, TransformException, IOException {
		MessageFlow messageFlow = getMessageFlow();
		TransformContext cxt = new TransformContextImpl();
		// The nine values are passed by position in this order, and the flow's result is ignored.
		Object[] messageFlowArgs = new Object[] { processor, event, timeStamp, routeID,exchangeID,messageHeaders, body, stackTrace, status };
		messageFlow.run(messageFlowArgs, cxt);
	}
}
