/*
 * Builds one Camel route that carries responses from a configured source endpoint to a target
 * endpoint. The route sets an InputReferenceCode header from the configured Simple expression and
 * a Type header of RESPONSE. It then hands the exchange to the executor registered as
 * dynamic-thread. configure chooses the route shape from the scheme of the source URI. Completions
 * and the listed exceptions go to ComposeLogMessageOnExchange. Once the route is defined, log()
 * records the endpoints under the route id in RouteListLogger.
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

public final class ResponseRouteBuilder extends RouteBuilder {
	private String from, to, header, transportCode, routeID;
	static Logger log = Logger.getLogger(ResponseRouteBuilder.class.getName());
	/**
	 * Read from the DELAY property when the builder is constructed; Integer.valueOf throws
	 * NumberFormatException if the property is absent or not numeric.
	 */
	private Integer delay = Integer.valueOf(CamelPropertiesLoader
			.getProperty("DELAY"));

	public ResponseRouteBuilder(String from, String to, String header,
			String transportCode) {
		this.from = from;
		this.to = to;
		this.header = header;
		this.transportCode = transportCode;
	}

	@SuppressWarnings({ "unchecked", "deprecation" })
	public void configure() throws Exception {
		onCompletion().bean(ComposeLogMessageOnExchange.class.newInstance(),
				"composeExchangeCompletion");
		// Each listed exception is marked handled, so it is logged by composeExchangeException and
		// not passed back to the caller.
		onException(JMSException.class, TransformException.class,
				CamelException.class, RuntimeCamelException.class,
				RuntimeException.class).handled(true)
				.bean(ComposeLogMessageOnExchange.class.newInstance(),
						"composeExchangeException");

		// For example, transport code PAY gives the route id PAY_Response; log() later uses this
		// same id.
		routeID = transportCode + "_Response";
		// scheme of the source endpoint; without a scheme nothing below matches
		String fromURI = from.contains(":") ? from.substring(0,
				from.indexOf(":")) : String.valueOf(from.length());
		// File sources keep every header, while the jms and direct-vm branches strip JMS* headers
		// before the thread hand-off.
		if (fromURI.equals("file")) {
			from(from).routeId(routeID).threads()
					.executorServiceRef("dynamic-thread")
					.setHeader("InputReferenceCode", simple(header))
					.setHeader("Type", constant("RESPONSE")).to(to);
		} else if (fromURI.equals("jms")) {
			from(from).routeId(routeID).removeHeaders("JMS*").threads()
					.executorServiceRef("dynamic-thread")
					.setHeader("InputReferenceCode", simple(header))
					.setHeader("Type", constant("RESPONSE")).to(to);
		} else if (fromURI.equals("direct-vm")) {
			from(from).routeId(routeID).removeHeaders("JMS*").threads()
					.executorServiceRef("dynamic-thread")
					.setHeader("InputReferenceCode", simple(header))
					.setHeader("Type", constant("RESPONSE")).to(to);
		}
		// This message and the log() registration also run when no scheme matched and no route was
		// defined.
		log.info("Route id " + routeID + " from:" + from + " header " + header
				+ " to " + to + " is added.");
		log();
	}

	/**
	 * Depends on routeID, which is assigned in configure; called earlier, it registers under a
	 * null id.
	 */
	public void log() {
		RouteMetaInfo routeMetaInfo = new RouteMetaInfo();
		routeMetaInfo.setFromEndpoint(from);
		routeMetaInfo.setToEndpoint(to);
		routeMetaInfo.setStatus(null);
		RouteListLogger.addToRouteList(routeID, routeMetaInfo);
	}
}
