/*
 * Builds log records for a Camel exchange's failure or completion. Each public method first copies
 * the route ID, exchange ID and formatted headers into the instance fields through
 * populateDetailsFromExchange. It then sets the status, and on failure the body and stack trace,
 * and sends the record through CommonFunctions.post. The fields are shared between these methods
 * and keep whatever the last call set.
 */
package com.fentania.volante.services.camel.utilites;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.log4j.Logger;

public class ComposeLogMessageOnExchange {

    String routeID = null;
    String exchangeID = null;
    String messageHeaders = null;
    String body = null;
    String status = null;
    String stackTrace = null;

    static Logger log = Logger.getLogger(ComposeLogMessageOnExchange.class.getName());

    public void populateDetailsFromExchange(Exchange exchange) {
        routeID = exchange.getFromRouteId();
        exchangeID = exchange.getExchangeId();
        messageHeaders = CommonFunctions.composeHeaders(exchange.getIn().getHeaders());
    }

    public void composeExchangeException(Exchange exchange) {
        populateDetailsFromExchange(exchange);
        stackTrace = CommonFunctions.generateStackTrace(exchange);
        status = "FAILED";

        Message inMessage = exchange.getIn();
        // Read as a String through Camel's type conversion; logException prints the fields set
        // above, so they must be filled before it runs.
        body = inMessage.getBody(String.class);

        Exception exception = (Exception) exchange.getProperty(Exchange.EXCEPTION_CAUGHT);
        logException(exception.getMessage());

        // A null event becomes "EXCHANGE" in post, and "FAILED" passes its status filter.
        CommonFunctions.post(null, routeID, exchangeID, messageHeaders, body, stackTrace, status);

    }

    private void logException(String exceptionMessage) {
        String message = "Exception occurred during execution on the exchange. Reason: " + exceptionMessage;
        log.error(message);
        log.error(messageHeaders);
        log.error(body);
        log.error(stackTrace);
    }

    public void composeExchangeCompletion(Exchange exchange) {
        populateDetailsFromExchange(exchange);
        status = "SUCCESS";
        // post drops SUCCESS, so completions are not persisted.
        CommonFunctions.post(null, routeID, exchangeID, messageHeaders, null, null, status);
    }
}
