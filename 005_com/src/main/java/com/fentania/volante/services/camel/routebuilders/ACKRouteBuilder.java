/*
 * Builds one Camel route that takes acknowledgements from the in-VM endpoint named by the header
 * argument and sends them to the configured target, with steps chosen by the target's URI scheme.
 * configure() adds the logging hooks, sets routeID and the source, builds the route, and then
 * calls log(), which records the endpoints under routeID with RouteListLogger.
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

public final class ACKRouteBuilder extends RouteBuilder {

  private String from;
  private String to;
  private String header;
  private String transportCode;
  private String routeID;

  /**
   * Parsed from the DELAY property during construction, so a non-numeric value makes the
   * constructor throw NumberFormatException; only the jms and direct-vm branches pause by it.
   */
  private Integer delay = Integer.valueOf(CamelPropertiesLoader.getProperty("DELAY"));

  static Logger log = Logger.getLogger(ACKRouteBuilder.class.getName());

  public ACKRouteBuilder(String from, String to, String header, String transportCode) {
    super();
    this.from = from;
    this.to = to;
    this.header = header;
    this.transportCode = transportCode;

  }

  public void configure() throws Exception {

    onCompletion().bean(ComposeLogMessageOnExchange.class.newInstance(),
            "composeExchangeCompletion");

    // handled(true) marks these exceptions as dealt with, so after composeExchangeException runs
    // they are not rethrown to the sender.
    onException(JMSException.class, TransformException.class, CamelException.class,
            RuntimeCamelException.class, RuntimeException.class).handled(true).bean(
            ComposeLogMessageOnExchange.class.newInstance(), "composeExchangeException");

    routeID = "ACK_" + this.transportCode;

    // The field, not a local, is replaced, so log() and the info line report the endpoint actually
    // consumed.
    this.from = "direct-vm:" + header;

    // The scheme is the text before the first colon, e.g. "jms:queue:OUT" gives "jms"; a target
    // without a colon is compared whole, and other schemes build no route though it is still
    // logged.
    int collenPos = to.contains(":") ? to.indexOf(":") : to.length();
    String toURI = to.substring(0, collenPos);

    if (toURI.equals("file")) {

      // Each file is named "ACK_" plus the exchange id, so messages do not overwrite one another;
      // threads() moves the rest of the route onto the pool registered as dynamic-thread.
      from(from).routeId(routeID).setHeader("CamelFileName", simple("ACK_${exchangeId}"))
              .threads().executorServiceRef("dynamic-thread").to(to);

    } else if (toURI.equals("jms")) {
      from(from).routeId(routeID).removeHeaders("JMS*").delay(delay).threads()
              .executorServiceRef("dynamic-thread").convertBodyTo(String.class).to(to);

    } else if (toURI.equals("direct-vm")) {

      from(from).routeId(routeID).removeHeaders("JMS*").delay(delay).threads()
              .executorServiceRef("dynamic-thread").convertBodyTo(String.class).to(to);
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
