/*
 * Encrypts or decrypts a Camel message body according to a per-route flag held in Camel
 * properties, using the EncryptAWSKMS_BS and DecryptAWSKMS_BS message flows. The constructor looks
 * both flows up and keeps them, with one transform context, in static fields that all instances
 * share. process takes the current route id and resolves the property of that name to ENCRYPT or
 * DECRYPT. It also resolves the ARN property, turns the body into bytes and runs the matching flow
 * with the bytes and ARN. The first flow result replaces the body; a missing or unknown flag, an
 * unsupported body type or an exception leaves the body unchanged.
 */
package com.fentania.volante.services.camel.processors;

import com.tplus.transform.runtime.ByteArrayInputSource;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;

import javax.naming.NamingException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VolanteBankSimulatorProcessor implements Processor {

	private static Logger log = LogManager.getLogger(VolanteBankSimulatorProcessor.class.getName());
	private static final String DECRYPT = "DECRYPT";
	private static final String ENCRYPT = "ENCRYPT";
	private static final String ENCRYPTflow = "EncryptAWSKMS_BS";
	private static final String DECRYPTflow = "DecryptAWSKMS_BS";
	/**
	 * If the encrypt lookup throws, the decrypt flow is never looked up; a null flow makes run
	 * throw inside process's try block.
	 */
	private static MessageFlow ENCRYPTMessageFlowInstance = null;
	private static MessageFlow DECRYPTMessageFlowInstance = null;
	private static TransformContext cxt = null;

	public VolanteBankSimulatorProcessor() {

		try {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			cxt = new TransformContextImpl();
			ENCRYPTMessageFlowInstance = lcxt.lookupMessageFlow(ENCRYPTflow);
			DECRYPTMessageFlowInstance = lcxt.lookupMessageFlow(DECRYPTflow);
		} catch (NamingException e) {
			log.error("Unable to lookup flows " + ENCRYPTflow + " , " + DECRYPTflow + e);
			e.printStackTrace();
		}
	}

	public synchronized void process(Exchange exchange) {

		// The route id is the key of the ENCRYPT / DECRYPT flag
		// defined in camel*.properties.

		String extractRouteId = exchange.getUnitOfWork().getRouteContext().getRoute().getId();
		if (extractRouteId == null || extractRouteId.equalsIgnoreCase("")) {
			log.debug("Unable to extract the route id thus skip EncryptOrDecrypt check");
			return;
		}
		try {
			// The property key is the route id itself; for example, route id payIn with
			// payIn=ENCRYPT in the properties yields ENCRYPT.
			String routeIsEncryptOrDecrypt = exchange.getContext().resolvePropertyPlaceholders("{{" + extractRouteId + "}}");

			// A blank flag returns without touching the body.
			if (routeIsEncryptOrDecrypt == null || routeIsEncryptOrDecrypt.equalsIgnoreCase("")) {
				log.debug("EncyptOrDecypt flag is not defined in camel*.properties thus skip  EncryptOrDecrypt check for route id " + extractRouteId);
				return;
			}
			// One ARN property serves both directions, so every route using this processor
			// encrypts and decrypts with the same key.
			String ARN = exchange.getContext().resolvePropertyPlaceholders("{{ARN}}");
			Object messageBody = exchange.getIn().getBody();
			byte[] messageBodyInByteArray = null;

			if (messageBody instanceof byte[]) {
				messageBodyInByteArray = ((byte[]) messageBody);
			} else if (messageBody instanceof String) {
				// getBytes() uses the platform default charset, so the flow sees text in that
				// encoding.
				messageBodyInByteArray = ((String) messageBody).getBytes();
			} else {
				log.debug(" The extracted messageBody is not type String or byte[] , flag EncyptOrDecypt " + routeIsEncryptOrDecrypt + " - " + " Route " + extractRouteId);
				return;
			}
			log.info("Route Id " + extractRouteId + " , EncryptOrDecrypt " + routeIsEncryptOrDecrypt);

			RawMessage rawMessageforFlow = new ByteArrayInputSource(messageBodyInByteArray);

			// passing arguments to the message flow
			final Object[] messageFlowArgs = new Object[] { rawMessageforFlow, ARN };

			// The flag is compared ignoring case, so encrypt and Encrypt also match; each branch
			// returns, so at most one flow runs.
			if (routeIsEncryptOrDecrypt.equalsIgnoreCase(ENCRYPT)) {
				final Object[] resultObjArray = ENCRYPTMessageFlowInstance.run(messageFlowArgs, cxt);
				log.info("ENCRYPTMessageFlowInstance " + (resultObjArray == null ? " Found nothing " : (" Length " + resultObjArray.length)));
				// A null or empty result keeps the original body; only element 0 is used, cast to
				// RawMessage.
				if (null != resultObjArray && 0 < resultObjArray.length) {
					RawMessage resultRawMessage = (RawMessage) resultObjArray[0];
					exchange.getIn().setBody(resultRawMessage.getAsBytes());
				}
				return;
			} else if (routeIsEncryptOrDecrypt.equalsIgnoreCase(DECRYPT)) {
				final Object[] resultObjArray = DECRYPTMessageFlowInstance.run(messageFlowArgs, cxt);
				log.info("DECRYPTMessageFlowInstance " + (resultObjArray == null ? " Found nothing " : (" Length " + resultObjArray.length)));
				if (null != resultObjArray && 0 < resultObjArray.length) {
					RawMessage resultRawMessage = (RawMessage) resultObjArray[0];
					exchange.getIn().setBody(resultRawMessage.getAsBytes());
				}
				return;
			} else {
				// Any other flag value, for example ENC, is logged at debug level only, and the
				// body passes through unchanged.
				log.debug("Invalid " + routeIsEncryptOrDecrypt + " value is defined in camel*.properties , Expected values are " + ENCRYPT + " or " + DECRYPT + " ");
				return;
			}
		} catch (Exception e) {
			// Exceptions from property resolution, a flow run or the cast end up here; the
			// exchange keeps its original body.
			log.error("Process exception , ignore if Encrypt or Decrypt is not configured " + e);	
		}
	}
}
