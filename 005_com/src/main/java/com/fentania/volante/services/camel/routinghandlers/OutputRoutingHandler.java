package com.fentania.volante.services.camel.routinghandlers;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.collection.StringList;
import com.fentania.volante.services.camel.cache.CachedOutputTransport;
import com.fentania.volante.services.camel.endpointassociates.ConditionalOutputEndpoints;
import com.fentania.volante.services.camel.endpointassociates.OutputEndpoints;
import com.fentania.volante.services.camel.exception.NoSuchEndpointFound;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.lookuputils.DeriveControlProfileDataMessageFlowLookUp;
import com.fentania.volante.services.camel.lookuputils.EncryptOutputDataMessageFlowLookUp;
import com.fentania.volante.services.camel.lookuputils.GenerateFileNameMessageFlowLookUp;
import com.fentania.volante.services.camel.utilites.CommonFunctions;
import com.fentania.volante.services.performance.log.LogTime;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.apache.camel.CamelContext;
import org.apache.camel.ProducerTemplate;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Routes one output message to a Camel direct endpoint. The per-call state in mop and headerMap is
 * shared between the send steps, so the public entry points are synchronized and one instance
 * handles one message at a time.
 */
public class OutputRoutingHandler {

	static Logger log = LogManager.getLogger(OutputRoutingHandler.class
			.getName());

	/**
	 * One map serves both the control file send and the payload send. The control file step may
	 * set CamelFileName in it, and send() replaces that value before the payload goes out.
	 */
	HashMap<String, Object> headerMap = null;

	/**
	 * Besides naming the MOP in log lines, this value keys the ProducerTemplate cache in
	 * getTemplateFromCache().
	 */
	String mop = null;

	/**
	 * Instatiate the OutputRoutingHandler
	 * 
	 * @return OutputRoutingHandler
	 */
	public static OutputRoutingHandler newInstance() {
		return new OutputRoutingHandler();
	}

	/**
	 * The main process that identifies the endpoint and sends the output
	 * message to it
	 * 
	 * @param outputMessage
	 * @throws Exception
	 */
	public synchronized void process(RawMessage outputMessage) throws Exception {

		// The same id tags the start and end time entries so the two can be paired.
		String perfUUID = UUID.randomUUID().toString();
		LogTime.addTimeLog("Start-OutputSend_#_" + perfUUID);
		// Runs before any endpoint lookup, so nothing is derived or sent until this call returns.
		CommonFunctions.waitForBusinessDate();
		mop = (String) outputMessage.getProperty("DistributionMOPName");

		DataObject outputDataObject = endpointDerivation(mop, outputMessage);
		if (outputDataObject != null) {
			send(outputDataObject, outputMessage);
			LogTime.addTimeLog("End-OutputSend_#_" + perfUUID);
			// Reached only after a successful send. If send throws, the fields keep their values
			// until the next call overwrites them.
			nullify();
		} else {
			// The end entry is logged before throwing so every start entry still gets its end.
			LogTime.addTimeLog("End-OutputSend_#_" + perfUUID);
			throw new NoSuchEndpointFound("No endpoint found for the MOP: " + mop);
		}
	}

	/**
	 * This method will send the raw output message to transport. Returns
	 * false when no endpoint is found.
	 * 
	 * 
	 * @param outputMessage
	 * @return
	 * @throws Exception
	 */
	public synchronized boolean processMessageToTransport(
			RawMessage outputMessage) throws Exception {

		CommonFunctions.waitForBusinessDate();

		mop = (String) outputMessage.getProperty("DistributionMOPName");

		DataObject outputDataObject = endpointDerivation(mop, outputMessage);
		if (outputDataObject != null) {
			send(outputDataObject, outputMessage);
			nullify();
			return true;
		}

		else {
			// Unlike process(), a missing endpoint is only logged and reported as false, not
			// thrown.
			log.error(new NoSuchEndpointFound("No endpoint found for the Mop: "
					+ mop));
			return false;
		}
	}

	/**
	 * This method derives the endpoint, preferring a matching conditional
	 * endpoint over the default one
	 * 
	 * @param mopName
	 * @return
	 */
	private DataObject endpointDerivation(String mopName,
			RawMessage outputMessage) {

		DataObject derivedEndpoint = null;

		// Returns null for both a missing set and an empty one, so both fall back to the default
		// endpoint.
		Set<DataObject> conditionalSet = getConditionalSet(mopName);

		if (conditionalSet != null) {
			derivedEndpoint = deriveConditionalEndpoint(mopName, outputMessage,
					conditionalSet);
			if (derivedEndpoint == null) {
				derivedEndpoint = deriveDefaultEndpoint(mopName);
			}
		} else {
			derivedEndpoint = deriveDefaultEndpoint(mopName);
		}

		return derivedEndpoint;
	}

	/**
	 * Get the conditional set given a MopName
	 * 
	 * @param mopName
	 * @return
	 */
	private Set<DataObject> getConditionalSet(String mopName) {
		Set<DataObject> conditionalSet = ConditionalOutputEndpoints
				.getInstance().get(mopName);

		if (conditionalSet != null && !conditionalSet.isEmpty()) {
			return conditionalSet;
		}
		return null;

	}

	/**
	 * This method will check the predicates for all the conditionals and
	 * derive an endpoint
	 * 
	 * @param mopName
	 * @param outputMessage
	 * @param conditionalSet
	 * @return
	 */
	private DataObject deriveConditionalEndpoint(String mopName,
			RawMessage outputMessage, Set<DataObject> conditionalSet) {

		// The first conditional in the set's iteration order whose predicates all match wins.
		// Later matches are ignored.
		for (DataObject conditionalKBObj : conditionalSet) {

			DataObjectSection predicates = conditionalKBObj
					.getSection("Predicates");

			boolean allConditionsMatched = areAllConditionsMatched(predicates,
					outputMessage);

			if (allConditionsMatched) {
				log.info("Conditional Endpoint Derived with Condition: "
						+ CommonFunctions.extractConditions(conditionalKBObj));
				return conditionalKBObj;
			}

		}

		return null;
	}

	/**
	 * All the predicates in a particular conditional is checked
	 * 
	 * @param predicates
	 * @param outputMessage
	 * @return
	 */
	private boolean areAllConditionsMatched(DataObjectSection predicates,
			RawMessage outputMessage) {

		boolean result = true;

		// Stops at the first mismatch. A section with zero predicates leaves result true, so it
		// matches every message.
		for (int i = 0; result && i < predicates.getElementCount(); i++) {

			DataObject dataObject = predicates.getElement(i);

			String predicateName = (String) dataObject
					.getField("predicateName");

			String predicateValue = (String) dataObject
					.getField("predicateValue");

			String actualPredicateValue = (String) outputMessage
					.getProperty(predicateName);

			// A predicate whose property is absent from the message counts as no match. The
			// comparison is exact and case-sensitive.
			if (actualPredicateValue != null
					&& predicateValue.equals(actualPredicateValue)) {
				result = true;
			} else {
				result = false;
			}

		}

		return result;
	}

	/**
	 * Gets the default routing defined in the MOP
	 * 
	 * @param mopName
	 * @return
	 */
	private DataObject deriveDefaultEndpoint(String mopName) {

		// May return null. process() turns that into NoSuchEndpointFound.
		return OutputEndpoints.getInstance().get(mopName);
	}

	/**
	 * This method will return the template in case
	 * CachedOutputTransport.getInstance contains the mop. else the method will
	 * create the template, cache it for later use.
	 * 
	 * @return
	 */
	private ProducerTemplate getTemplateFromCache() {

		CachedOutputTransport cachedOutputTemplate = CachedOutputTransport
				.getInstance();

		// One template is created per MOP from the shared CamelContext, on first use, and reused
		// after that.
		if (!cachedOutputTemplate.contains(mop)) {

			CamelContextManager cctx = CamelContextManager.getInstance();
			CamelContext camelContext = cctx.getCamelContext();
			ProducerTemplate producerTemplate = camelContext
					.createProducerTemplate();
			cachedOutputTemplate.put(mop, producerTemplate);

		}
		return cachedOutputTemplate.get(mop);
	}

	/**
	 * This method will convert all the properties of raw message to a hashmap
	 * and will return it back
	 * 
	 * @param outputRawMessage
	 * @return
	 */
	private HashMap<String, Object> constructHeaderMapFromRawMessage(
			RawMessage outputRawMessage) {
		// Property names are the keys. If a name repeats, the later value overwrites the earlier
		// one.
		StringList propertyNames = outputRawMessage.getPropertyNames();
		HashMap<String, Object> map = new HashMap<String, Object>();
		int propertyCount = outputRawMessage.getPropertyCount();

		for (int i = 0; i < propertyCount; i++) {
			map.put(propertyNames.getValue(i),
					outputRawMessage.getProperty(propertyNames.getValue(i)));
		}
		return map;
	}

	/**
	 * This method will process the control and payLoad file, payLoad file
	 * naming pattern and send it to transport
	 * 
	 * @param endpointDataObject
	 * @param outputRawMessage
	 * @throws Exception
	 */
	private void send(DataObject endpointDataObject, RawMessage outputRawMessage)
			throws Exception {
		RawMessage encryptedRawMsg = null;
		headerMap = constructHeaderMapFromRawMessage(outputRawMessage);

		String payLoadFileName = null;
		String message = outputRawMessage.getAsString();

		ProducerTemplate producerTemplate = getTemplateFromCache();

		String routeID = CommonFunctions.getRouteIDFromEndpoint(
				endpointDataObject, mop);

		// The payload name must be known before the control file is built, because it is passed
		// into the control profile lookup.
		payLoadFileName = processPayLoadFilePattern(endpointDataObject,
				routeID, outputRawMessage);

		processControlFile(endpointDataObject, routeID, outputRawMessage,
				producerTemplate, payLoadFileName);

		// Clears any CamelFileName left by the control file step or copied from the message
		// properties. This keeps the payload from being written under the control file's name.
		headerMap.remove("CamelFileName");
		if (payLoadFileName != null) {
			headerMap.put("CamelFileName", payLoadFileName);
		}

		// With an encryption profile the encrypted bytes are sent. Without one the original
		// message string is sent.
		if (!endpointDataObject
				.isNull("EncryptionProfileCode")) {
			String encryptionProfileCode = endpointDataObject
					.getField("EncryptionProfileCode")
					.toString();

			encryptedRawMsg = EncryptOutputDataMessageFlowLookUp.process(
					encryptionProfileCode, outputRawMessage);

			log.info("Sending " + mop + " encrypted output message to the endpoint: direct:VPH_"
					+ routeID);
			producerTemplate.sendBodyAndHeaders("direct:VPH_" + routeID,
					encryptedRawMsg.getAsBytes(), headerMap);
		} else {
			log.info("No EncryptionProfileCode Configured. Sending the Original RawMessage");
			log.info("Sending " + mop + " output message to the endpoint: direct:VPH_"
					+ routeID);
			producerTemplate.sendBodyAndHeaders("direct:VPH_" + routeID,
					message, headerMap);
		}

		log.info("Sent " + mop + " output message to the endpoint: direct:VPH_" + routeID);
	}

	/**
	 * This method generates payload file name pattern
	 * 
	 * @param endpointDataObject
	 * @param routeID
	 * @param outputRawMessage
	 * @return payLoadFileName
	 * @throws Exception
	 */
	private String processPayLoadFilePattern(DataObject endpointDataObject,
			String routeID, RawMessage outputRawMessage) throws Exception {
		String payLoadFileName = null;

		String payLoadPattern = CommonFunctions
				.getpayLoadPatternFromEndpoint(endpointDataObject, routeID);
		if (payLoadPattern != null) {
			payLoadFileName = GenerateFileNameMessageFlowLookUp.process(
					outputRawMessage, payLoadPattern);
		} else {
			// Without a pattern the payload gets a random UUID as its file name.
			payLoadFileName = UUID.randomUUID().toString();
		}
		return payLoadFileName;
	}

	/**
	 * This method will create the control file content and sends it to the
	 * transport
	 * 
	 * @param endpointDataObject
	 * @param routeID
	 * @param outputRawMessage
	 * @param producerTemplate
	 * @param payLoadFileName
	 * @throws Exception
	 */
	private void processControlFile(DataObject endpointDataObject,
			String routeID, RawMessage outputRawMessage,
			ProducerTemplate producerTemplate, String payLoadFileName)
			throws Exception {

		String controlProfileCode = CommonFunctions
				.getControlProfileFromEndpoint(endpointDataObject, routeID);
		// Passed as null when the message has no OutputInstructionID.
		String relatedInstrID = outputRawMessage
				.getProperty("volpay.OutputInstructionID") == null ? null
				: outputRawMessage.getProperty("volpay.OutputInstructionID").toString();
		String controlFileName = null;

		// With no control profile, no control file is sent and only the payload goes out.
		if (controlProfileCode != null) {
			RawMessage controlRawMessage = DeriveControlProfileDataMessageFlowLookUp
					.process(outputRawMessage, relatedInstrID,
							controlProfileCode, payLoadFileName);
			controlFileName = controlRawMessage
					.getProperty("volpay.ControlFileName") == null ? null
					: controlRawMessage
							.getProperty("volpay.ControlFileName").toString();
			// Without a control file name, the header keeps any CamelFileName copied from the
			// message properties.
			if (controlFileName == null) {
				log.info("Control File Name Pattern not set for "
						+ controlProfileCode);
			} else {
				headerMap.put("CamelFileName", controlFileName);
			}
			log.info("Sending " + mop + " Control File message to the endpoint: direct:VPH_"
					+ routeID);
			// The control file goes to the same direct route as the payload and is sent before it.
			producerTemplate.sendBodyAndHeaders("direct:VPH_" + routeID,
					controlRawMessage.getAsString(), headerMap);
			log.info("Sent " + mop + " Control File message to the endpoint: direct:VPH_" + routeID);
		}

	}

	/**
	 * Clears per-call state so the next message starts fresh.
	 */
	private void nullify() {
		headerMap = null;
		mop = null;
	}
}
