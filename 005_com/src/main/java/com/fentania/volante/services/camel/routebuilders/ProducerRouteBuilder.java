package com.fentania.volante.services.camel.routebuilders;

import com.fentania.volante.services.camel.logger.ComposeLogMessageOnExchange;
import com.fentania.volante.services.camel.processors.OutputCallBackProcessor;
import com.fentania.volante.services.camel.processors.VolanteCamelHeadersProcessor;

import java.util.HashMap;

import org.apache.camel.builder.RouteBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * The Class ProducerRouteBuilder. Builds camel routes which are
 * producers. These route all requests to a destination endpoint where an
 * enterprise system can consume from.
 */
public class ProducerRouteBuilder extends RouteBuilder {

	// Fields
	private final String from;
	private final String to;
	private String routeID;
	private HashMap<String, Object> headerMap = null;
	private String removeHeaderList = null;

	static Logger log = LogManager
			.getLogger(ProducerRouteBuilder.class.getName());

	private Class convertBodyTo;
	private String charSet;
	private String toArchive;
	/**
	 * Compression is applied only when transportType is neither "QUEUE" nor "DIRECT-VM".
	 */
	private boolean compressOutput; // Compress to ZIP
	private String direction;
	private String transportType;
	/**
	 * This is read only for "QUEUE" and "DIRECT-VM". All other transport types always hand off to
	 * the "dynamic-thread" pool.
	 */
	private boolean isThreadPoolDSLNeeded;

	// Routes do not start automatically
	private boolean autoStartup = false;

	/**
	 * transportType and convertBodyTo must not be null, because configure and deriveConvertBodyTo
	 * call methods on them. A null toArchive means no archive copy is sent.
	 */
	public ProducerRouteBuilder(String routeID, String from, String to,
			HashMap<String, Object> headerMap, String removeHeaderList,
			String convertBodyTo, String charSet, String toArchive,
			boolean compressOutput, String direction, String transportType,
			boolean isThreadPoolDSLNeeded) {

		this.routeID = routeID;
		this.from = from;
		this.to = to;
		this.headerMap = headerMap;
		this.removeHeaderList = removeHeaderList;
		this.convertBodyTo = deriveConvertBodyTo(convertBodyTo);
		this.charSet = charSet;
		this.toArchive = toArchive;
		this.compressOutput = compressOutput;
		this.direction = direction;
		this.transportType = transportType;
		this.isThreadPoolDSLNeeded = isThreadPoolDSLNeeded;
	}

	/**
	 * Derive convert body to.
	 * 
	 * @param convertBodyTo
	 *            the convert body to
	 * @return the class
	 */
	private Class deriveConvertBodyTo(String convertBodyTo) {

		// Only "String" (case ignored) gives String.class; "ByteArray" and any other value give
		// byte[].class.
		if (convertBodyTo.equalsIgnoreCase("String"))
			return String.class;
		else if (convertBodyTo.equalsIgnoreCase("ByteArray"))
			return byte[].class;
		else
			// return byte array as default
			return byte[].class;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.camel.builder.RouteBuilder#configure()
	 */
	public void configure() throws Exception {
		// handled(false) logs the exception through composeExchangeException and then lets it fail
		// the exchange back to the sender. Unlike the encrypted builders, there is no retry.
		onException(Throwable.class).handled(false)
				.bean(ComposeLogMessageOnExchange.class.newInstance(),
						"composeExchangeException");

		// The match is exact and case-sensitive. Any other value, including "queue", takes the
		// branch below that can zip the output.
		if (transportType.equals("QUEUE")
				|| transportType.equals("DIRECT-VM")) {
			// threads() moves everything after header removal onto the "dynamic-thread" pool.
			// Without it, processing stays on the consumer's thread.
			if (isThreadPoolDSLNeeded) {
				// Multicast sends the same processed message to the archive endpoint first and
				// then to the destination.
				if (toArchive != null) {
					from(from).routeId(routeID).autoStartup(autoStartup)

							// Convert the body's charset before proceeding
							.convertBodyTo(convertBodyTo, charSet)

							/*
							 * Remove the JMS headers so that headers of the
							 * foreign transportation technology are not
							 * transported along.
							 */
							.removeHeaders("JMS*")

							.threads().executorServiceRef("dynamic-thread")
							/*
							 * Process all custom headers
							 */
							.process(
									new VolanteCamelHeadersProcessor(headerMap,
											removeHeaderList)).bean(
									new OutputCallBackProcessor(direction),
									"process")

							.multicast().to(toArchive).to(to);
				} else {
					/*
					 * The producer may produce messages or data without
					 * archiving.
					 */
					from(from).routeId(routeID).autoStartup(autoStartup)

							// Convert the body's charset before proceeding
							.convertBodyTo(convertBodyTo, charSet)

							/*
							 * Remove the JMS headers so that headers of the
							 * foreign transportation technology are not
							 * transported along.
							 */
							.removeHeaders("JMS*")

							.threads().executorServiceRef("dynamic-thread")
							/*
							 * Process all custom headers
							 */
							.process(
									new VolanteCamelHeadersProcessor(headerMap,
											removeHeaderList)).bean(
									new OutputCallBackProcessor(direction),
									"process")

							.to(to);

				}
			} else {
				// No thread pool DSL
				if (toArchive != null) {
					// Same chain as above, but all steps run on the consumer's thread.
					from(from).routeId(routeID).autoStartup(autoStartup)

							// Convert the body's charset before proceeding
							.convertBodyTo(convertBodyTo, charSet)

							/*
							 * Remove the JMS headers so that headers of the
							 * foreign transportation technology are not
							 * transported along.
							 */
							.removeHeaders("JMS*")

							/*
							 * Process all custom headers
							 */
							.process(
									new VolanteCamelHeadersProcessor(headerMap,
											removeHeaderList)).bean(
									new OutputCallBackProcessor(direction),
									"process")

							.multicast().to(toArchive).to(to);
				} else {
					/*
					 * The producer may produce messages or data without
					 * archiving.
					 */
					from(from).routeId(routeID).autoStartup(autoStartup)

							// Convert the body's charset before proceeding
							.convertBodyTo(convertBodyTo, charSet)

							/*
							 * Remove the JMS headers so that headers of the
							 * foreign transportation technology are not
							 * transported along.
							 */
							.removeHeaders("JMS*")

							/*
							 * Process all custom headers
							 */
							.process(
									new VolanteCamelHeadersProcessor(headerMap,
											removeHeaderList)).bean(
									new OutputCallBackProcessor(direction),
									"process")

							.to(to);

				}
			}

		}

		else {

			// If compressOutput is set, the body is compressed to zip
			if (toArchive != null) {
				// zipFile runs before multicast, so the archive and the destination both receive
				// the compressed body.
				if (compressOutput) {
					from(from)
							.routeId(routeID).autoStartup(autoStartup)

							// Convert the body's charset before proceeding
							.convertBodyTo(convertBodyTo, charSet)

							/*
							 * Remove the JMS headers so that headers of the
							 * foreign transportation technology are not
							 * transported along.
							 */
							.removeHeaders("JMS*")

							.threads().executorServiceRef("dynamic-thread")
							/*
							 * Process all custom headers
							 */
							.process(
									new VolanteCamelHeadersProcessor(headerMap,
											removeHeaderList)).bean(
									new OutputCallBackProcessor(direction),
									"process")

							.marshal().zipFile().multicast().to(toArchive)
							.to(to);
				} else {
					// Without compression, the archive and the destination both receive the
					// converted body as it is.
					from(from)
							.routeId(routeID).autoStartup(autoStartup)

							// Convert the body's charset before proceeding
							.convertBodyTo(convertBodyTo, charSet)

							/*
							 * Remove the JMS headers so that headers of the
							 * foreign transportation technology are not
							 * transported along.
							 */
							.removeHeaders("JMS*")

							.threads().executorServiceRef("dynamic-thread")
							/*
							 * Process all custom headers
							 */
							.process(
									new VolanteCamelHeadersProcessor(headerMap,
											removeHeaderList)).bean(
									new OutputCallBackProcessor(direction),
									"process")

							.multicast().to(toArchive).to(to);
				}
			} else {
				if (compressOutput) {
					// The body is zipped just before it is sent, after the headers and the output
					// callback have been processed.
					from(from)

							.routeId(routeID)
							.autoStartup(autoStartup)

							// Convert the body's charset before proceeding
							.convertBodyTo(convertBodyTo, charSet)

							/*
							 * Remove the JMS headers so that headers of the
							 * foreign transportation technology are not
							 * transported along.
							 */
							.removeHeaders("JMS*")

							.threads().executorServiceRef("dynamic-thread")
							/*
							 * Process all custom headers
							 */
							.process(
									new VolanteCamelHeadersProcessor(headerMap,
											removeHeaderList)).bean(
									new OutputCallBackProcessor(direction),
									"process")

							// Compression
							.marshal().zipFile()
							.to(to);
				} else {
					// Custom headers are applied after the JMS* headers are removed, so the
					// headers the processor sets reach the endpoint.
					from(from)
							.routeId(routeID)
							.autoStartup(autoStartup)

							// Convert the body's charset before proceeding
							.convertBodyTo(convertBodyTo, charSet)

							/*
							 * Remove the JMS headers so that headers of the
							 * foreign transportation technology are not
							 * transported along.
							 */
							.removeHeaders("JMS*")
							.threads().executorServiceRef("dynamic-thread")
							/*
							 * Process all custom headers
							 */
							.process(
									new VolanteCamelHeadersProcessor(headerMap,
											removeHeaderList)).bean(
									new OutputCallBackProcessor(direction),
									"process")

							.to(to);
				}
			}
		}
	}
}
