/*
 * Builds one Camel route that feeds inbound instructions from a file, JMS or in-VM source to the
 * given target, choosing the steps and a route id prefix by the source URI's scheme. Every branch
 * drops incoming JMS headers, sets InputReferenceCode to the header and Type to INSTRUCTION, and
 * hands the exchange to the "dynamic-thread" executor. configure() sets routeID inside the branch
 * before calling log(), which records the endpoints under that id with RouteListLogger.
 */
package com.fentania.volante.services.camel.routebuilders;

import com.tplus.transform.runtime.TransformException;
import com.fentania.volante.services.camel.utilites.CamelPropertiesLoader;
import com.fentania.volante.services.camel.utilites.CommonFunctions;
import com.fentania.volante.services.camel.utilites.ComposeLogMessageOnExchange;
import com.fentania.volante.services.camel.utilites.RouteListLogger;
import com.fentania.volante.services.camel.utilites.RouteMetaInfo;

import javax.jms.JMSException;

import org.apache.camel.CamelException;
import org.apache.camel.RuntimeCamelException;
import org.apache.camel.builder.RouteBuilder;
import org.apache.log4j.Logger;

public final class BasicTransportRouteBuilder extends RouteBuilder {

    private final String from;
    private final String to;
    private final String header;
    private final String transportCode;
    private String routeID;

    static Logger log = Logger.getLogger(BasicTransportRouteBuilder.class.getName());
    /**
     * Parsed from DELAY during construction, so a non-numeric value makes the constructor throw
     * NumberFormatException; only the jms branch pauses by it.
     */
    private Integer delay = Integer.valueOf(CamelPropertiesLoader.getProperty("DELAY"));

    public BasicTransportRouteBuilder(String from, String to, String header, String transportCode) {
        super();
        this.from = from;
        this.to = to;
        this.header = header;
        this.transportCode = transportCode;
    }

    public void configure() throws Exception {

        onCompletion().bean(ComposeLogMessageOnExchange.class.newInstance(), "composeExchangeCompletion");

        // Exceptions of the listed types are marked handled, so after composeExchangeException
        // runs they do not reach the consumer.
        onException(JMSException.class, TransformException.class, CamelException.class, RuntimeCamelException.class, RuntimeException.class).handled(true)
                .bean(ComposeLogMessageOnExchange.class.newInstance(), "composeExchangeException");

        // The scheme is the text before the first colon, e.g. "file:/in?noop=true" gives "file"; a
        // source without a colon is compared whole, and any scheme besides file, jms and direct-vm
        // builds no route while log() still runs with routeID null.
        int collenPos = this.from.contains(":") ? from.indexOf(":") : from.length();
        String fromURI = this.from.substring(0, collenPos);

        if (fromURI.equals("file")) {
            // The header is part of the id, e.g. transport "T1" and header "REF" give
            // "FILE_T1_REF", so builders sharing a transport code get distinct ids when their
            // headers differ.
            routeID = "FILE_" + this.transportCode + "_" + header;
            from(from).routeId(routeID)
                    .removeHeaders("JMS*")
                    .setHeader("InputReferenceCode", simple(header))
                    .setHeader("Type", simple("INSTRUCTION")).threads()
                    .executorServiceRef("dynamic-thread")
                    .convertBodyTo(String.class)
                    .to(to);
            log.info("route id : " + routeID + " from:" + from + " to " + to + " is added.");
            
        } else if (fromURI.equals("jms")) {
            
            routeID = "MQ_" + this.transportCode + "_" + header;
            // Here the delay and the hand-off to the thread pool come before the headers are
            // rewritten, unlike the file branch.
            from(from).routeId(routeID)
                    .delay(delay).threads()
                    .executorServiceRef("dynamic-thread")
                    .removeHeaders("JMS*")                    
                    .setHeader("InputReferenceCode", simple(header))
                    .setHeader("Type", simple("INSTRUCTION"))
                    .setHeader("TimeStamp", method(CommonFunctions.class, "generateTimeStamp"))
                    .convertBodyTo(String.class)
                    .to(to);
            log.info("route id : " + routeID + " from:" + from + " to " + to + " is added.");

        } else if (fromURI.equals("direct-vm")) {
            routeID = "DIRECTVM_" + this.transportCode + "_" + header;
            // Unlike the file and jms branches, the body goes on to the target without conversion
            // to String.
            from(from).routeId(routeID)
                    .threads()
                    .executorServiceRef("dynamic-thread")
                    .removeHeaders("JMS*")
                    .setHeader("InputReferenceCode", simple(header))
                    .setHeader("Type", simple("INSTRUCTION"))
                    .setHeader("TimeStamp", method(CommonFunctions.class, "generateTimeStamp"))
                    .to(to);
            log.info("route id : " + routeID + " from:" + from + " to " + to + " is added.");

        }
        log();
    }

    /**
     * Called at the end of configure(), so it sees the routeID chosen by the branch; the status is
     * left null.
     */
    public void log() {

        RouteMetaInfo routeMetaInfo = new RouteMetaInfo();

        routeMetaInfo.setFromEndpoint(from);
        routeMetaInfo.setToEndpoint(to);
        routeMetaInfo.setStatus(null);

        RouteListLogger.addToRouteList(routeID, routeMetaInfo);

    }
}
