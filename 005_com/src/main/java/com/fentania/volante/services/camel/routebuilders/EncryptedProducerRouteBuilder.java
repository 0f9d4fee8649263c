/*
 * Builds one Camel producer route that takes each message from the source endpoint, converts its
 * body to String or byte[] in the given charset, drops JMS headers, hands off to the
 * "dynamic-thread" executor, applies the custom header rules, PGP-encrypts the body and sends it
 * to the destination. The constructor resolves the PGP format and body type up front, so configure
 * only wires steps together. The route is built stopped and must be started elsewhere.
 */
package com.fentania.volante.services.camel.routebuilders;

import com.tplus.transform.runtime.DataObject;
import com.fentania.volante.services.camel.logger.ComposeLogMessageOnExchange;
import com.fentania.volante.services.camel.processors.RetryRuleSet;
import com.fentania.volante.services.camel.processors.VolanteCamelHeadersProcessor;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import java.util.HashMap;

import org.apache.camel.builder.RouteBuilder;
import org.apache.camel.model.dataformat.PGPDataFormat;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * The Class EncryptedProducerRouteBuilder. Builds camel routes which are
 * producers. These PGP encrypt all requests and route them to a destination
 * endpoint where an enterprise system can consume from.
 */
public class EncryptedProducerRouteBuilder extends RouteBuilder {

	// Fields
	private final String from;
	private final String to;
	private String routeID;
	private HashMap<String, Object> headerMap = null;
	private String removeHeaderList = null;

	static Logger log = LogManager
			.getLogger(EncryptedProducerRouteBuilder.class.getName());

	private PGPDataFormat pgpDataFormat;
	private Class convertBodyTo;
	private String charSet;

	// Routes do not start automatically
	private boolean autoStartup = false;

	public EncryptedProducerRouteBuilder(String routeID, String from,
			String to, HashMap<String, Object> headerMap,
			String removeHeaderList, DataObject encryptionProfile,
			String convertBodyTo, String charSet) {

		this.routeID = routeID;
		this.from = from;
		this.to = to;
		this.headerMap = headerMap;
		this.removeHeaderList = removeHeaderList;
		// Built eagerly, so an unreadable encryption profile fails construction rather than route
		// startup.
		pgpDataFormat = derivePGPDataFormatFromEncryptionProfile(encryptionProfile);
		this.convertBodyTo = deriveConvertBodyTo(convertBodyTo);
		this.charSet = charSet;
	}

	/**
	 * Only "String" (any case) selects String; every other value, such as "xml", falls back to
	 * byte[]. A null argument throws NullPointerException.
	 */
	private Class deriveConvertBodyTo(String convertBodyTo) {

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
		// Any failure is retried while RetryRuleSet allows; handled(true) then stops the exception
		// reaching the consumer, and the bean logs it.
		onException(Throwable.class).retryWhile(method(RetryRuleSet.class))
				.logRetryAttempted(true).handled(true)
				.bean(ComposeLogMessageOnExchange.class.newInstance(),
						"composeExchangeException");

		// Encryption comes last, so the converted, header-processed body is what gets encrypted.
		from(from).routeId(routeID).autoStartup(autoStartup).convertBodyTo(convertBodyTo, charSet)
				.removeHeader("JMS*").threads().executorServiceRef("dynamic-thread").process(new VolanteCamelHeadersProcessor(headerMap, removeHeaderList)).marshal(pgpDataFormat).to(to);
	}

	/*
	 * Derive PGP data format from encryption profile.
	 */
	private PGPDataFormat derivePGPDataFormatFromEncryptionProfile(
			DataObject encryptionProfile) {

		// Only algorithm, key user id and key file are set; no password is taken from the profile.
		PGPDataFormat pgpDataFormat = new PGPDataFormat();
		int algorithm = CommonFunctions.getEncryptionAlgorithm(encryptionProfile);
		String keyFileName = CommonFunctions.getKeyFileName(encryptionProfile);
		String keyUserId = CommonFunctions.getUserName(encryptionProfile);
		pgpDataFormat.setAlgorithm(algorithm);
		pgpDataFormat.setKeyUserid(keyUserId);
		pgpDataFormat.setKeyFileName(keyFileName);

		return pgpDataFormat;

	}

}
