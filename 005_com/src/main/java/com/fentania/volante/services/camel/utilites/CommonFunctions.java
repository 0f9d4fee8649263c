package com.fentania.volante.services.camel.utilites;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.log4j.Logger;

public class CommonFunctions {

  static Logger log = Logger.getLogger(CommonFunctions.class.getName());

  /**
   * Entries are comma-separated with no trailing separator, e.g. {a=1, b=2} gives "[a: 1, b: 2]";
   * an empty map gives "[]".
   */
  public static String composeHeaders(Map<String, Object> headers) {
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    int i = 0;
    for (Map.Entry<String, Object> entry : headers.entrySet()) {
      sb.append(entry.getKey()).append(": ").append(entry.getValue());
      if (i != headers.size() - 1) {
        sb.append(", ");
      }
      i++;
    }
    sb.append("]");
    return sb.toString();
  }

  public static String generateTimeStamp() {
    Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
    return String.valueOf(timeStamp);
  }

  public static void post(String event, String routeID, String exchangeID, String messageHeaders, String body,
      String stackTrace, String status) {
    // SCOPE comes from the servlet init parameters, so the servlet context must be set first.
    String processor = ServletContextAccessor.getInitParameter("SCOPE");

    if (event == null) {
      event = "EXCHANGE";
    }

    String timeStamp = CommonFunctions.generateTimeStamp();

    // Only non-SUCCESS statuses reach CamelExchangeLogger; a null status throws here.
    if (!status.equals("SUCCESS")) {
      CamelExchangeLogger.process(processor, event, timeStamp, routeID, exchangeID, messageHeaders, body, stackTrace,
          status);
    }
  }

  public static String generateStackTrace(Exchange exchange) {
    // Expects the exchange to carry a caught exception; without one this throws
    // NullPointerException.
    Exception exception = (Exception) exchange.getProperty(Exchange.EXCEPTION_CAUGHT);
    StringWriter sw = new StringWriter();
    exception.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  public static void composeNonExchangeLog(String event, String messageBody, String status) {

    String routeID = null;
    String exchangeID = null;
    String messageHeaders = null;
    String body = messageBody;
    String stackTrace = null;

    post(event, routeID, exchangeID, messageHeaders, body, stackTrace, status);

  }

  public static void logStatement(String event, String message, String status) {
    composeNonExchangeLog(event, message, status);
    log.info(event + " with " + message + " is " + status);
  }

}
