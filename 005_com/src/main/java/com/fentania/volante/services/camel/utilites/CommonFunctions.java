/*
 * Shared static helpers for the Camel services: formatting headers, timestamps and stack traces,
 * sending log records through post, waiting for the business date, and reading fields from
 * endpoint and encryption-profile data objects. post tags each record with the SCOPE init
 * parameter from ServletContextAccessor and a timestamp. It hands only non-SUCCESS records to the
 * logger package's ComposeLogMessageOnExchange.process, and failures there are written to log4j
 * and not rethrown.
 */
package com.fentania.volante.services.camel.utilites;

import com.fentania.volante.services.BusinessDatePojo;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.log4j.Logger;

public class CommonFunctions {

  static Logger log = Logger.getLogger(CommonFunctions.class.getName());

  /**
   * Entries are comma-separated inside brackets in the map's iteration order, e.g. keys a and b
   * with values 1 and 2 give "[a: 1, b: 2]"; an empty map gives "[]".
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

  /**
   * Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form.
   */
  public static String generateTimeStamp() {
    Timestamp timeStamp = new Timestamp(System.currentTimeMillis());
    return String.valueOf(timeStamp);
  }

  public static void post(String event, String routeID, String exchangeID, String messageHeaders, String body,
      String stackTrace, String status) {
    // This is read before the status check, so the servlet context must be set even for records
    // that are later dropped.
    String processor = ServletContextAccessor.getInitParameter("SCOPE");

    if (event == null) {
      event = "EXCHANGE";
    }

    String timeStamp = CommonFunctions.generateTimeStamp();

    // Only non-SUCCESS statuses are persisted; a null status throws here.
    if (!status.equals("SUCCESS")) {
      try {
        com.fentania.volante.services.camel.logger.ComposeLogMessageOnExchange.process(processor, event, timeStamp,
            routeID, exchangeID, messageHeaders, body, stackTrace, status);
      } catch (Exception e) {
        logException(e);
      }
    }
  }

  /**
   * The exchange must carry a caught exception in its EXCEPTION_CAUGHT property; if it is absent,
   * printStackTrace is called on null and throws.
   */
  public static String generateStackTrace(Exchange exchange) {
    Exception exception = (Exception) exchange.getProperty(Exchange.EXCEPTION_CAUGHT);
    StringWriter sw = new StringWriter();
    exception.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /**
   * The route, exchange, header and stack-trace fields are passed as null because the record is
   * not tied to an exchange.
   */
  public static void composeNonExchangeLog(String event, String messageBody, String status) {

    String routeID = null;
    String exchangeID = null;
    String messageHeaders = null;
    String body = messageBody;
    String stackTrace = null;

    post(event, routeID, exchangeID, messageHeaders, body, stackTrace, status);

  }

  /**
   * Sends the record through post and also writes it to the info log, so SUCCESS statements still
   * reach log4j although post drops them.
   */
  public static void logStatement(String event, String message, String status) {
    composeNonExchangeLog(event, message, status);
    log.info(event + " with " + message + " is " + status);
  }

  public static String getStackTrace(Exception exception) {
    StringWriter sw = new StringWriter();
    exception.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  public static void logException(Exception exception) {
    // The root cause goes through String.valueOf, so an exception without a cause shows "null"
    // instead of throwing.
    log.error(String.format("ROUTE_MANAGER: [Exception: %s ], [Root Cause: %s], [Stack Trace: %s]", exception.toString(),
        String.valueOf(exception.getCause()), getStackTrace(exception)));
  }

  /**
   * The address of this host, which identifies this instance in the route and component registries.
   */
  public static String getThisHostAddress() {
    try {
      // If the local host name cannot be resolved, the loopback address is returned instead.
      return InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException e) {
      return InetAddress.getLoopbackAddress().getHostAddress();
    }
  }

  /**
   * Blocks until the business date has been loaded, checking once a second.
   */
  public static void waitForBusinessDate() {
    while (BusinessDatePojo.getInstance().getBusinessDateUTC() == null) {
      log.info("Waiting for the business date to be loaded");
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        // Restores the interrupt flag and returns at once, so the caller may find the business
        // date still unset.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /**
   * The rule of a conditional endpoint as the conditional registries list it, e.g.
   * "( a == 1) && ( b == 2) -> file:out".
   */
  public static String extractConditions(DataObject conditionalEndpoint) {
    StringBuilder rule = new StringBuilder();
    DataObjectSection predicates = conditionalEndpoint.getSection("Predicates");
    // Predicates are joined with " && " in section order; with no predicates the result is just "
    // -> " plus the connection string.
    for (int k = 0; k < predicates.size(); k++) {
      if (k > 0) {
        rule.append(" && ");
      }
      DataObject predicate = predicates.get(k);
      rule.append("( " + predicate.getField("predicateName") + " == " + predicate.getField("predicateValue")).append(")");
    }
    return rule.append(" -> " + conditionalEndpoint.getField("connectionString")).toString();
  }

  /**
   * The route of an endpoint; the reference code (MOP, PSA or interface) names it in the log only.
   */
  public static String getRouteIDFromEndpoint(DataObject endpoint, String referenceCode) {
    // The cast throws ClassCastException if the field holds a non-String value.
    String routeID = (String) endpoint.getField("routeID");
    log.debug("Route of " + referenceCode + ": " + routeID);
    return routeID;
  }

  public static String getpayLoadPatternFromEndpoint(DataObject endpoint, String routeID) {
    return (String) endpoint.getField("PayLoadPattern");
  }

  public static String getControlProfileFromEndpoint(DataObject endpoint, String routeID) {
    return (String) endpoint.getField("ControlProfileCode");
  }

  public static Integer getEncryptionAlgorithm(DataObject encryptionProfile) {
    Object algorithm = encryptionProfile.getField("EncryptionAlgorithm");
    // The field is parsed through toString, so a non-numeric value throws NumberFormatException;
    // an absent field gives null.
    return algorithm == null ? null : Integer.valueOf(algorithm.toString());
  }

  public static String getKeyFileName(DataObject encryptionProfile) {
    return (String) encryptionProfile.getField("KeyFileName");
  }

  public static String getUserName(DataObject encryptionProfile) {
    return (String) encryptionProfile.getField("UserName");
  }

  public static String getPassPhrase(DataObject encryptionProfile) {
    return (String) encryptionProfile.getField("PassPhrase");
  }

}
