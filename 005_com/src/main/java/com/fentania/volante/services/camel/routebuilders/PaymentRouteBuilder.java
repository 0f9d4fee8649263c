/*
 * Builds one Camel route that takes payment messages from the in-VM endpoint named by the header
 * and delivers them to the configured target, with steps chosen by the target's URI scheme.
 * configure() adds completion and exception logging, sets the id "PAYMENT_" plus the transport
 * code, builds the route, and then log() records the endpoints under that id with RouteListLogger.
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

public final class PaymentRouteBuilder extends RouteBuilder {

  private String from;
  private String to;
  private String header;
  private String transportCode;
  private String routeID;

  static Logger log = Logger.getLogger(PaymentRouteBuilder.class.getName());
  private Integer delay = Integer.valueOf(CamelPropertiesLoader.getProperty("DELAY"));

  public PaymentRouteBuilder(String from, String to, String header, String transportCode) {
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

    routeID = "PAYMENT_" + this.transportCode;

    String from = "direct-vm:" + header;

    // The scheme is the text before the first colon, e.g. "file:/out" gives "file"; other schemes
    // than file, jms and direct-vm build no route but are still logged and recorded.
    int collenPos = to.contains(":") ? to.indexOf(":") : to.length();
    String toURI = to.substring(0, collenPos);

    if (toURI.equals("file")) {

      // Naming each file after the exchange id gives every message its own file in the target
      // directory.
      from(from).routeId(routeID).setHeader("CamelFileName", simple("${exchangeId}")).threads()
              .executorServiceRef("dynamic-thread").to(to);

    } else if (toURI.equals("jms")) {
      // The jms and direct-vm branches are the same: incoming JMS headers are dropped and the body
      // goes on unconverted, with no delay.
      from(from).routeId(routeID).removeHeaders("JMS*").threads()
              .executorServiceRef("dynamic-thread").to(to);

    } else if (toURI.equals("direct-vm")) {

      from(from).routeId(routeID).removeHeaders("JMS*").threads()
              .executorServiceRef("dynamic-thread").to(to);

    }

    log.info("Route id " + routeID + " from:" + from + " to " + to + " is added.");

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
