/*
 * Builds one Camel route for either the request or the response side of an asynchronous interface,
 * decided by the endpoints passed in. A source starting with "direct-vm:AsyncDistributionRequest"
 * gives a request route that reads from the in-VM endpoint named by the header; otherwise a target
 * starting with "volante:AsyncResponseTransportFlow" gives a response route tagged with the
 * header. The chosen branch sets routeID, and log() then records from, to and that id in
 * RouteListLogger.
 */
package com.fentania.volante.services.camel.routebuilders;

import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.utilites.CamelPropertiesLoader;
import com.fentania.volante.services.camel.utilites.ComposeLogMessageOnExchange;
import com.fentania.volante.services.camel.utilites.RouteListLogger;
import com.fentania.volante.services.camel.utilites.RouteMetaInfo;

import javax.jms.JMSException;

import org.apache.camel.CamelException;
import org.apache.camel.RuntimeCamelException;
import org.apache.camel.builder.RouteBuilder;
import org.apache.log4j.Logger;

public final class AsyncInterfaceRouteBuilder extends RouteBuilder {

  private String from;
  private String to;
  private String header;
  private String transportCode;
  private String routeID;

  static Logger log = Logger.getLogger(AsyncInterfaceRouteBuilder.class.getName());
  /**
   * Parsed from DELAY during construction; a non-numeric value makes the constructor throw
   * NumberFormatException, and only the request route pauses by it.
   */
  private Integer delay = Integer.valueOf(CamelPropertiesLoader.getProperty("DELAY"));

  public AsyncInterfaceRouteBuilder(String from, String to, String header, String transportCode) {
    super();
    this.from = from;
    this.to = to;
    this.header = header;
    this.transportCode = transportCode;

  }

  public void configure() throws Exception {

    onCompletion().bean(ComposeLogMessageOnExchange.class.newInstance(),
            "composeExchangeCompletion");

    onException(JMSException.class, TransformException.class, CamelException.class,
            RuntimeCamelException.class, RuntimeException.class).handled(true).bean(
            ComposeLogMessageOnExchange.class.newInstance(), "composeExchangeException");

  
    int collenPos = to.contains(":") ? to.indexOf(":") : to.length();
    String toURI = to.substring(0, collenPos);

    // The request test comes first, so it wins when both conditions hold; if neither holds no
    // route is built and log() runs with routeID still null.
    if (this.from.startsWith("direct-vm:AsyncDistributionRequest")) {
       routeID = "ASYNC_REQUEST_" + this.transportCode;
       // The request route reads from the header's direct-vm endpoint; the given source only
       // selects this branch.
       String from = "direct-vm:" + header;
      
      from(from).routeId(routeID).delay(delay).threads().executorServiceRef("dynamic-thread")
              .removeHeaders("JMS*").to(to);

    } else if (to.startsWith("volante:AsyncResponseTransportFlow")) {
    	 routeID = "ASYNC_RESPONSE_" + this.transportCode;
      
      // simple(header) is evaluated for each exchange, so plain text is set as it stands while any
      // ${...} parts are resolved.
      from(this.from).routeId(routeID).removeHeaders("JMS*").threads()
              .executorServiceRef("dynamic-thread").setHeader("InvocationPointIdentifier", simple(header))
              .to(to);
    }

    log.info("Route id " + routeID + " from:" + this.from + " to " + to + " is added.");

    log();

  }

  public void log() {

    RouteMetaInfo routeMetaInfo = new RouteMetaInfo();

    routeMetaInfo.setFromEndpoint(from);
    routeMetaInfo.setToEndpoint(to);
    routeMetaInfo.setStatus(null);

    RouteListLogger.addToRouteList(routeID, routeMetaInfo);

  }
}
