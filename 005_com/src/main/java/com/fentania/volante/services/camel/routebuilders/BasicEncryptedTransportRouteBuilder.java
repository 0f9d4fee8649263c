package com.fentania.volante.services.camel.routebuilders;

import com.tplus.transform.runtime.DataObject;
import com.fentania.volante.services.camel.logger.ComposeLogMessageOnExchange;
import com.fentania.volante.services.camel.processors.RetryRuleSet;
import com.fentania.volante.services.camel.processors.VolanteCamelHeadersProcessor;
import com.fentania.volante.services.camel.utilites.CommonFunctions;
import com.fentania.volante.services.camel.utilites.VolPayAES;

import java.util.HashMap;
import java.util.UUID;

import javax.jms.JMSException;

import org.apache.camel.CamelException;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.RuntimeCamelException;
import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.model.dataformat.PGPDataFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * The Class BasicEncryptedTransportRouteBuilder. Builds camel routes which
 * decrypt PGP encrypted payloads and route them to a destination endpoint.
 */
public final class BasicEncryptedTransportRouteBuilder extends RouteBuilder {

	// Fields
	private final String from;
	private final String to;
	private String routeID;
	private String transportType;
	private HashMap<String, Object> headerMap = null;
	private String removeHeaderList = null;

	static Logger log = LogManager
			.getLogger(BasicEncryptedTransportRouteBuilder.class.getName());

	private PGPDataFormat pgpDataFormat;
	private Class convertBodyTo;
	private String charSet;

	// Routes do not start automatically
	private boolean autoStartup = false;

	/**
	 * Instantiates a new basic encrypted transport route builder.
	 * 
	 * @param routeID
	 *            the route id
	 * @param transportType
	 *            the transport type
	 * @param from
	 *            the from
	 * @param to
	 *            the to
	 * @param headerMap
	 *            the header map
	 * @param removeHeaderList
	 *            the remove header list
	 * @param encryptionProfile
	 *            the encryption profile
	 * @param convertBodyTo
	 *            the convert body to
	 * @param charSet
	 *            the char set
	 */
	public BasicEncryptedTransportRouteBuilder(String routeID,
			String transportType, String from, String to,
			HashMap<String, Object> headerMap, String removeHeaderList,
			DataObject encryptionProfile, String convertBodyTo, String charSet) {

		this.routeID = routeID;
		this.from = from;
		this.to = to;
		this.headerMap = headerMap;
		this.removeHeaderList = removeHeaderList;
		this.transportType = transportType;
		// The PGP format is built once, when the builder is created, so the key file, user id and
		// pass phrase come from the profile at that time and every message in the route uses them.
		pgpDataFormat = derivePGPDataFormatFromEncryptionProfile(encryptionProfile);
		this.convertBodyTo = deriveConvertBodyTo(convertBodyTo);
		this.charSet = charSet;
	}

	/**
	 * Derive convert body to.
	 * 
	 * @param convertBodyTo
	 *            the convert body to
	 * @return the class
	 */
	private Class deriveConvertBodyTo(String convertBodyTo) {

		// convertBodyTo must not be null. Only "String" (case ignored) gives String.class;
		// "ByteArray" and any other value give byte[].class. For example, "string" gives
		// String.class and "xml" gives byte[].class.
		if (convertBodyTo.equalsIgnoreCase("String"))
			return String.class;
		else if (convertBodyTo.equalsIgnoreCase("ByteArray"))
			return byte[].class;
		else
			// return byte array as default
			return byte[].class;

	}

	/**
	 * Generate time stamp.
	 * 
	 * @return the string
	 */
	private String generateTimeStamp() {
		return CommonFunctions.generateTimeStamp();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.camel.builder.RouteBuilder#configure()
	 */
	@Override
	public void configure() throws Exception {

		/*
		 * Camel custom Exception handling mechanism
		 */

		onException(Throwable.class, JMSException.class, CamelException.class,
				RuntimeCamelException.class,
				RuntimeException.class, Throwable.class).retryWhile(
				method(RetryRuleSet.class)).logRetryAttempted(true)
				.handled(true)
				.bean(ComposeLogMessageOnExchange.class
						.newInstance(), "composeExchangeException");

		/**
		 * Runs a wire tap to persist encrypted instruction data received.
		 * Wiretap processes are processed outside the single thread that picks
		 * messages from the origin. A wiretap is used for processing messages
		 * asynchronously. Effectively, we get one message for further
		 * processing/transforming and at the same time, inspect the messages
		 * through the wiretap. Useful for non-destructive operations like
		 * logging or persisting messages/payloads
		 */
		from(from)
				.routeId(routeID)
				.autoStartup(autoStartup)
				.process(
						new Processor() {
							@Override
							public void process(Exchange exchange)
									throws Exception {
								// A fresh UUID is made for each exchange before the wire tap, and
								// it is kept in the exchange's own header only.
								String encryptedInstrID = UUID.randomUUID()
										.toString();
								// The tap copies this header to the exchange that goes to the
								// persistence endpoint, and the exchange sent on to the destination
								// keeps it. That endpoint receives the payload still encrypted,
								// because unmarshal runs after the tap.
								exchange.getIn().setHeader("encryptedInstrID",
										encryptedInstrID);

							}
						}).wireTap("volante:PeristEncryptedInstructionData").unmarshal(pgpDataFormat)
				/*
				 * Convert body to String or byte[] as per route building.
				 */
				.convertBodyTo(convertBodyTo, charSet)
				/*
				 * Remove the JMS headers so that headers of the foreign
				 * transportation technology are not transported along.
				 */
				.removeHeaders("JMS*")
				.threads().executorServiceRef("dynamic-thread")
				/*
				 * Process all custom headers
				 */
				.process(new VolanteCamelHeadersProcessor(headerMap,
						removeHeaderList)).to(to);

	}

	/*
	 * Derive PGP data format from encryption profile.
	 */
	private PGPDataFormat derivePGPDataFormatFromEncryptionProfile(
			DataObject encryptionProfile) {

		// The payload is decrypted (unmarshal) before convertBodyTo, so the charset conversion
		// works on plain data, not on PGP bytes.
		PGPDataFormat pgpDataFormat = new PGPDataFormat();
		Integer algorithm = CommonFunctions
				.getEncryptionAlgorithm(encryptionProfile);
		String keyFileName = CommonFunctions.getKeyFileName(encryptionProfile);
		String keyUserId = CommonFunctions.getUserName(encryptionProfile);
		String passPhrase = CommonFunctions.getPassPhrase(encryptionProfile);
		// The profile holds the pass phrase in VolPayAES-encrypted form. PGPDataFormat needs the
		// plain value to open the key it decrypts with.
		String actualPassPhrase = VolPayAES.decrypt(passPhrase);

		pgpDataFormat.setAlgorithm(algorithm);
		pgpDataFormat.setKeyUserid(keyUserId);
		pgpDataFormat.setKeyFileName(keyFileName);
		pgpDataFormat.setPassword(actualPassPhrase);

		return pgpDataFormat;

	}

}
