/*
 * Builds the Camel route for one transport entry from a "from" endpoint URI and a "to" target. The
 * constructor derives an endpoint identifier from the "from" URI. configure then either calls a
 * bean method given as "class::method" or forwards to a "direct-vm" endpoint, each on the
 * "dynamic-thread" executor with an "endpoint" header. After the route step, log records the route
 * id and endpoints with RouteListLogger.
 */
package com.fentania.volante.services.camel.routebuilders;

import com.fentania.volante.services.camel.utilites.CamelPropertiesLoader;
import com.fentania.volante.services.camel.utilites.ComposeLogMessageOnExchange;
import com.fentania.volante.services.camel.utilites.RouteListLogger;
import com.fentania.volante.services.camel.utilites.RouteMetaInfo;

import org.apache.camel.builder.RouteBuilder;
import org.apache.log4j.Logger;

/**
 * This class is used to Build Webservice Interface.
 * 
 * For Each 'SYNC_WS' Entry in Transport Configuration, {@link Class} Will be
 * opened up through reflection.
 * 
 * 
 */
public final class SyncInterfaceRouteBuilder extends RouteBuilder {
	private String from, to, header, transportCode;
	private String endPointIdentidier = null;
	private String routeID;
	static Logger log = Logger.getLogger(AsyncInterfaceRouteBuilder.class
			.getName());
	/**
	 * If the DELAY property is not an integer, construction fails with NumberFormatException.
	 */
	private Integer delay = Integer.valueOf(CamelPropertiesLoader
			.getProperty("DELAY"));

	public SyncInterfaceRouteBuilder(String from, String to, String header,
			String transportCode) {
		this.from = from;
		this.to = to;
		this.header = header;
		this.transportCode = transportCode;
		endPointIdentidier = resolveIdentifier();
	}

	public String resolveIdentifier() {
		// Takes the text between the first ':' and the last '_', so "direct:ofac_in" gives "ofac".
		// Without a '_' after the ':' the end index comes before the start and substring throws.
		return from.substring(from.indexOf(":") + 1, from.lastIndexOf("_"));
	}

	public void configure() throws Exception {
		onCompletion().bean(ComposeLogMessageOnExchange.class.newInstance(),
				"composeExchangeCompletion");
		// Exceptions are marked handled, so they are logged by the bean rather than passed back to
		// the caller.
		onException(java.lang.Exception.class)
				.handled(true)
				.bean(ComposeLogMessageOnExchange.class.newInstance(),
						"composeExchangeException");
		routeID = transportCode + "_SYNC_WS";
		// "com.x.Client::check" splits into two parts and takes this branch; "a::b::c" gives three
		// and falls through to the direct-vm test.
		if (to.split("::").length == 2 ) {
			// Also rejects targets such as "a::b:c", which split into two parts but hold three
			// colons.
			if(countWord(to)){
				String className = null;
				String methodName = null;
				String[] classMethod = to.split("::");
				className = classMethod[0];
				methodName= classMethod[1];
				if (endPointIdentidier.equalsIgnoreCase("ofac")) {
					Class ofacClient = Class.forName(className);
					from(from).routeId(routeID).threads()
							.executorServiceRef("dynamic-thread")
							.setHeader("endpoint", simple(endPointIdentidier))
							.bean(ofacClient.newInstance(), methodName);

				}
				log.info("Route id " + routeID + " from:" + from
						+ " header " + header + " to " + to + " is added");
				log();
			}else{
				log.error("Unable to add " + transportCode
						+ "_SYNC_WS. Reason: Provided format is incorrect.\n . Valid Syntax is <package-name>.<class-name>::<method-name>");
			}
		}else if(to.startsWith("direct-vm")){
			routeID = transportCode+"_DIRECTVM";
			from(from).routeId(routeID)
			.threads().executorServiceRef("dynamic-thread")
			.setHeader("endpoint", simple(endPointIdentidier)).to(to);
			
			log.info("Route id " + routeID + " from:" + from
					+ " header " + header + " to " + to + " is added");
			log();
		}
	}

	public void log() {
		RouteMetaInfo routeMetaInfo = new RouteMetaInfo();
		routeMetaInfo.setFromEndpoint(from);
		routeMetaInfo.setToEndpoint(to);
		routeMetaInfo.setStatus(null);
		RouteListLogger.addToRouteList(routeID, routeMetaInfo);
	}

	/**
	 * Returns true when the text has at most two ':' characters.
	 */
	public boolean countWord(String to) {
		int count = 0;
		for (char ch : to.toCharArray()) {
			if (ch == ':') {
				count++;
			}
		}
		if (count > 2) {
			return false;
		}
		return true;
	}
}
