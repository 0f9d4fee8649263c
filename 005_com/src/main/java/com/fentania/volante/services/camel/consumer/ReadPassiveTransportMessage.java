/*
 * Polls a Camel endpoint once for a single message and returns its body and headers, using a
 * consumer template created from the shared CamelContext that CamelContextManager holds. The
 * dynamic entry point first binds an S3 client into the context's JndiRegistry under "s3client"
 * when TransportType is "AWS-S3"; AWSSetup builds that client. Both entry points start the
 * template, wait up to 5000 ms, return null on timeout, hand the exchange to getMessageAndHeader,
 * and stop the template in finally. Any exception is logged with its cause and stack trace, then
 * rethrown as a RuntimeException that carries only the message text.
 */
package com.fentania.volante.services.camel.consumer;

import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.utilites.CommonFunctions;

import java.util.Map;

import org.apache.camel.CamelContext;
import org.apache.camel.ConsumerTemplate;
import org.apache.camel.Exchange;
import org.apache.camel.impl.JndiRegistry;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ReadPassiveTransportMessage class
 * 
 *
 */
public class ReadPassiveTransportMessage {

	/**
	 * Built when the class loads, so getInstance returns this instance; the read methods
	 * themselves are static and need no instance.
	 */
	private static ReadPassiveTransportMessage passiveTransportManager = new ReadPassiveTransportMessage();

	static Logger log = LogManager.getLogger(ReadPassiveTransportMessage.class.getName());
	private ReadPassiveTransportMessage() {

	}

	/**
	 * getInstance method of ReadPassiveTransport
	 * 
	 * @return
	 */
	public static ReadPassiveTransportMessage getInstance() {
		return passiveTransportManager != null ? passiveTransportManager : (passiveTransportManager = new ReadPassiveTransportMessage());
	}

	/**
	 * If TransportType is null, the call on it inside the try throws, which is logged and rethrown
	 * as a RuntimeException.
	 */
	public static Object[] readDynamicPassiveTransportMessage(String endpointUri, DataObject passiveTransportConnDetail)
			throws Exception {
		ConsumerTemplate consumer = null;

		String transportType = (String) passiveTransportConnDetail.getField("TransportType");

		try {

			log.info("ReadDynamicPassiveTransportMessage Started : ");
			consumer = getCamelContext().createConsumerTemplate();
			if (transportType.equalsIgnoreCase("AWS-S3")) {
				// Only the first S3 element's AccessKey, SecretKey and Region are used; an empty
				// section skips binding entirely.
				DataObjectSection s3Sec = passiveTransportConnDetail.getSection("S3");
				if (!s3Sec.isEmpty()) {
					String accessKey = (String) s3Sec.getElement(0).getField("AccessKey");
					String secretKey = (String) s3Sec.getElement(0).getField("SecretKey");
					String region = (String) s3Sec.getElement(0).getField("Region");

					// register the S3 client once so the endpoint can look it up by name
					JndiRegistry jndiRegistry = (JndiRegistry) consumer.getCamelContext()
							.getRegistry(JndiRegistry.class);
					// The client is bound once per context, so later calls with different keys or
					// region reuse the first bound client.
					if (jndiRegistry.lookup("s3client") == null) {
						jndiRegistry.bind("s3client", AWSSetup(accessKey, secretKey, region));
					}

				}
			}

			// The template is started before receive, and every path stops it in the finally
			// block.
			consumer.start();

			log.info("Connection Started : ");

			// Blocks for at most 5000 ms; a null exchange means no message arrived, and the caller
			// gets null rather than an exception.
			Exchange exchange = consumer.receive(endpointUri, 5000);

			if (exchange == null) {
				return null;
			}

			log.info("File Read..");

			return getMessageAndHeader(exchange, (String) passiveTransportConnDetail.getField("MessageType"),
					passiveTransportConnDetail);

		} catch (Exception ex) {
			log.error(String.format("ROUTE_MANAGER: [Exception: %s ], [Root Cause: %s], [Stack Trace: %s]",
					ex.toString(), String.valueOf(ex.getCause()), CommonFunctions.getStackTrace(ex)));
			// Only the message text reaches the caller; the cause and stack trace survive only in
			// the log line above.
			throw new RuntimeException(ex.getMessage());
		} finally {
			// The consumer is null here only when getting the context or creating the template
			// threw.
			if (consumer != null) {
				consumer.stop();

			}

		}

	}

	/**
	 * readPassiveTransportMessage method of ReadPassiveTransport class
	 * 
	 * @param endpointUri
	 * @param passiveTransport
	 * @return
	 * @throws Exception
	 */
	public static Object[] readPassiveTransportMessage(String endpointUri, DataObject passiveTransport)
			throws Exception {
		// Same flow as the dynamic variant but with no registry binding, so the endpoint URI must
		// resolve any client it needs on its own.
		ConsumerTemplate consumer = null;
		String transportType = (String) passiveTransport.getField("TransportType");
		try {

			log.info("ReadPassiveTransportMessage Started : ");

			consumer = getCamelContext().createConsumerTemplate();

			consumer.start();

			log.info("Connection Started : ");

			Exchange exchange = consumer.receive(endpointUri, 5000);

			if (exchange == null) {
				return null;
			}

			log.info("File Read..");

			return getMessageAndHeader(exchange, (String) passiveTransport.getField("MessageType"), passiveTransport);

		} catch (Exception ex) {
			log.error(String.format("ROUTE_MANAGER: [Exception: %s ], [Root Cause: %s], [Stack Trace: %s]",
					ex.toString(), String.valueOf(ex.getCause()), CommonFunctions.getStackTrace(ex)));
			throw new RuntimeException(ex.getMessage());
		} finally {
			if (consumer != null) {
				consumer.stop();

			}

		}

	}

	/**
	 * With both keys non-null, the client uses those static credentials; if either is null, it
	 * falls back to the SDK's default provider chain. The region is passed through unchanged in
	 * both cases.
	 */
	public static AmazonS3 AWSSetup(String accessKey, String secretKey, String region) {
		AmazonS3 s3Client = null;
		if (accessKey != null && secretKey != null) {

			BasicAWSCredentials awsCreds = new BasicAWSCredentials(accessKey, secretKey);

			s3Client = AmazonS3ClientBuilder.standard().withRegion(region)
					.withCredentials(new AWSStaticCredentialsProvider(awsCreds)).build();
		} else {

			s3Client = AmazonS3ClientBuilder.standard().withRegion(region)
					.withCredentials(DefaultAWSCredentialsProviderChain.getInstance()).build();
		}

		return s3Client;

	}

	/**
	 * getCamelContext method of ReadPassiveTransport
	 * 
	 * @return
	 */
	public static CamelContext getCamelContext() {
		// All templates and registry bindings therefore live in the single context managed by
		// CamelContextManager.
		CamelContextManager cctx = CamelContextManager.getInstance();

		return cctx.getCamelContext();

	}

	/**
	 * getMessageAndHeader method of ReadPassivetransport
	 * 
	 * @param exchange
	 * @param messageType
	 * @param transport
	 * @return
	 */
	public static Object[] getMessageAndHeader(Exchange exchange, String messageType, DataObject transport) {

		// Only "ByteArray" and "String" (case-insensitive) select a body type, converted by Camel.
		// Any other type, or a body that converts to null, yields null. For example, type "string"
		// with body "abc" returns {"abc", headers}. A null messageType throws.
		Object[] messageAndHeaders = null;
		byte[] message = null;
		String messageStr = null;
		if (messageType.equalsIgnoreCase("ByteArray")) {
			message = exchange.getIn().getBody(byte[].class);
		} else if (messageType.equalsIgnoreCase("String")) {
			messageStr = exchange.getIn().getBody(String.class);
		}

		if (message != null || messageStr != null) {
			Map<String, Object> headers = exchange.getIn().getHeaders();
			messageAndHeaders = new Object[2];
			messageAndHeaders[0] = (message != null) ? (Object) message : (Object) messageStr;
			messageAndHeaders[1] = headers;

		}
		return messageAndHeaders;
	}
}
