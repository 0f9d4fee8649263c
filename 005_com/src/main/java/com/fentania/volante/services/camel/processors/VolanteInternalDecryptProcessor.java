/*
 * Decrypts a Camel message body through the "DecryptAWSKMS_BS" message flow, and only when the
 * IsInternalEncryptionEnable setting is "true". It uses the same setting and the same
 * "AWS_ARN_Internal_Encryption" profile as VolanteInternalEncryptProcessor, so both turn on and
 * off together. The constructor looks the flow up into static fields that all instances share.
 * process checks the setting and route id, turns the body into bytes, runs the flow with the
 * profile's "ARNMap" value, and puts the first result back as the body. Errors from the profile
 * lookup or the flow run are set on the exchange rather than thrown.
 */
package com.fentania.volante.services.camel.processors;

import com.tplus.transform.runtime.ByteArrayInputSource;
import com.tplus.transform.runtime.LookupContext;
import com.tplus.transform.runtime.LookupContextFactory;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformContextImpl;
import com.fentania.volante.services.camel.lookuputils.EncryptionProfileMessageFlowLookUp;
import com.fentania.volante.services.QueryVolPayConfigurationByName;

import java.util.HashMap;

import javax.naming.NamingException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VolanteInternalDecryptProcessor implements Processor {

	private static Logger log = LogManager.getLogger(VolanteBankSimulatorProcessor.class.getName());
	private static final String DECRYPT = "DECRYPT";
	private static final String DECRYPTflow = "DecryptAWSKMS_BS";
	/**
	 * Static, so each construction replaces the flow for every instance; it keeps its previous
	 * value, initially null, if the lookup fails.
	 */
	private static MessageFlow DECRYPTMessageFlowInstance = null;
	private static TransformContext cxt = null;

	public VolanteInternalDecryptProcessor() {

		try {
			LookupContext lcxt = LookupContextFactory.getLookupContext();
			cxt = new TransformContextImpl();
			// A NamingException here is only logged, so the object is still created.
			DECRYPTMessageFlowInstance = lcxt.lookupMessageFlow(DECRYPTflow);
		} catch (NamingException e) {
			log.error("Unable to lookup flows " +  DECRYPTflow + e);
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized per instance while it uses the shared static flow and context.
	 */
	public synchronized void process(Exchange exchange) {
		
		String isInternalEncryption = QueryVolPayConfigurationByName.process("IsInternalEncryptionEnable");
		log.debug("ISInternalEncryptionEnable Value is :: "+isInternalEncryption);
		
		// Only a case-insensitive "true" enables decryption; null or any other value leaves the
		// body untouched.
		if("true".equalsIgnoreCase(isInternalEncryption))
		{
		// This call chain sits outside the try, so its exceptions reach Camel directly.
		String extractRouteId = exchange.getUnitOfWork().getRouteContext().getRoute().getId();
		// A null or empty route id returns early with the body unchanged.
		if (extractRouteId == null || extractRouteId.equalsIgnoreCase("")) {
			log.debug("Unable to extract the route id thus skip EncryptOrDecrypt check");
			return;
		}
		try {
			HashMap<String, String> encryptionMap = EncryptionProfileMessageFlowLookUp.process("AWS_ARN_Internal_Encryption");
			// An empty profile map is logged and the body is left as it was, with no exception
			// set.
			if (0 < encryptionMap.size()) 
			{
				// A missing "ARNMap" entry is passed to the flow as null.
				String  ARN = encryptionMap.get("ARNMap");
				Object messageBody = exchange.getIn().getBody();
				byte[] messageBodyInByteArray = null;
				if (messageBody instanceof byte[]) 
				{
					messageBodyInByteArray = ((byte[]) messageBody);
				} 
				else if (messageBody instanceof String) 
				{
					// Encoded with the JVM default charset.
					messageBodyInByteArray = ((String) messageBody).getBytes();
				} 
				else 
				{
					log.error(" The extracted messageBody is not type String or byte[] , flag EncyptOrDecypt is Decrypt " + " - " + " Route " + extractRouteId);
					// Other body types are logged and returned unchanged, with no exception set.
					return;
				}
				log.info("Route Id " + extractRouteId);

				RawMessage rawMessageforFlow = new ByteArrayInputSource(messageBodyInByteArray);

				// Order matters to the flow: body first, key value second.
				final Object[] messageFlowArgs = new Object[] { rawMessageforFlow, ARN };

				final Object[] resultObjArray = DECRYPTMessageFlowInstance.run(messageFlowArgs, cxt);
				log.info("DECRYPTMessageFlowInstance " + (resultObjArray == null ?  " Found nothing " :  (" Length " + resultObjArray.length)));
				// A null or empty result keeps the original body; element 0 must be a RawMessage,
				// or the cast throws and the catch below handles it.
				if (null != resultObjArray && 0 < resultObjArray.length) 
				{
					RawMessage resultRawMessage = (RawMessage) resultObjArray[0];
					// The body becomes a byte array whatever its original type was.
					exchange.getIn().setBody(resultRawMessage.getAsBytes());
				}
			}
			else 
			{
				log.error("Map Size  " + encryptionMap.size() + " Encryption Profile Values Not found");
			}
		} catch (Exception e) {
			log.error("Process exception , ignore if Encrypt or Decrypt is not configured " + e);
			// The method returns normally, but the exception on the exchange lets Camel's error
			// handling act on it.
			exchange.setException(e);
		}
	  }
		else{
			log.debug("ISInternalEncryptionEnable Value is :: "+isInternalEncryption);
			log.debug("Internal Encryption Is Not Enabled");
		}
	}
}
