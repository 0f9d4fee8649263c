/*
 * Sends an outbound raw message to a Camel direct endpoint chosen by the message's invocation
 * point identifier. process waits for the business date and then picks an endpoint record. It
 * tries the conditional candidates first, taking one whose predicates all match the message
 * properties, and otherwise uses the default dataset entry. send copies the message properties
 * into the headerMap field and makes sure a producer template is cached for the interface. It then
 * sends either encrypted bytes or the original string, synchronously or asynchronously. Start and
 * end timing logs share one UUID per call.
 */
package com.fentania.volante.services.camel.routinghandlers;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.RawMessage;
import com.tplus.transform.runtime.collection.StringList;
import com.fentania.volante.services.camel.cache.CachedInterfaceTransport;
import com.fentania.volante.services.camel.datasetmanagers.DefaultInterfaceDataSetManager;
import com.fentania.volante.services.camel.endpointassociates.ConditionalInterfaceEndpoints;
import com.fentania.volante.services.camel.exception.NoSuchEndpointFound;
import com.fentania.volante.services.camel.listerner.CamelContextManager;
import com.fentania.volante.services.camel.lookuputils.EncryptOutputDataMessageFlowLookUp;
import com.fentania.volante.services.camel.utilites.CommonFunctions;
import com.fentania.volante.services.performance.log.LogTime;

import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultExchange;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InterfaceRoutingHandler {

	static Logger log = LogManager.getLogger(InterfaceRoutingHandler.class.getName());

	/**
	 * Headers for the current send, filled by send and read by sendAsString and sendAsBytes;
	 * process is synchronized, so on one instance this field serves one message at a time.
	 */
	HashMap<String, Object> headerMap = null;

	

	private static final String PREDICATE_SECTION_NAME = "Predicates";

	private static final String INVOCATION_POINT_IDENTIFIER = "InvocationPointIdentifier";

	

	/**
	 * Prefix for the route ID when building the target URI, so route ID "X" gives "direct:VPH_X".
	 */
	private static final String DIRECT_CONNECTION_PREFIX = "direct:VPH_";

	

	/**
	 * End marker that pairs with the "Start-InterfaceSend" entry through the shared perfUUID
	 * suffix.
	 */
	private static final String END_MEASUREMENT_PREFIX = "End-InterfaceSend";

	private static final String GROUP_REFERENCE_ID = "GroupReferenceId";

	

	public static InterfaceRoutingHandler newInstance() {

		return new InterfaceRoutingHandler();

	}

	/**
	 * Returns false when no endpoint is found or when anything throws, and true otherwise,
	 * including when the message has no identifier and nothing is sent.
	 */
	public synchronized boolean process(RawMessage interfaceRawMessage) throws Exception {

		DataObject interfaceDataObject;

		String perfUUID = UUID.randomUUID().toString();

		LogTime.addTimeLog("Start-InterfaceSend_#_" + perfUUID);



		// Blocks before any lookup or send, so no message is routed until this call returns.
		CommonFunctions.waitForBusinessDate();

		try {
			String interfaceName = (String) interfaceRawMessage.getProperty(INVOCATION_POINT_IDENTIFIER);

			// A message without an identifier skips routing entirely but still reaches the success
			// path below.
			if (interfaceName != null) {

				interfaceDataObject = endpointDerivation(interfaceName, interfaceRawMessage);

				if (interfaceDataObject != null) {

					send(interfaceDataObject, interfaceRawMessage);

				} else {

					// The exception object is only logged, never thrown, so callers see just the
					// false result.
					log.error(new NoSuchEndpointFound("No endpoint found for the Interface: " + interfaceName));

					LogTime.addTimeLog(END_MEASUREMENT_PREFIX + "_#_" + perfUUID);

					return false;

				}

			}

		} catch (Exception ex) {

			// Exceptions from derivation, encryption or sending are swallowed here; headerMap is
			// not cleared on this path.
			LogTime.addTimeLog(END_MEASUREMENT_PREFIX + "_#_" + perfUUID);

			CommonFunctions.logException(ex);

			return false;

		}

		nullify();

		LogTime.addTimeLog(END_MEASUREMENT_PREFIX + "_#_" + perfUUID);

		return true;

	}

	

	private synchronized void nullify() {

		headerMap = null;

	}

	

	/**
	 * A matching conditional endpoint wins over the default; the default lookup may itself return
	 * null, which process reports as no endpoint.
	 */
	private DataObject endpointDerivation(String interfaceName, RawMessage interfaceMessage) {

		DataObject derivedEndpoint = null;

		Set<DataObject> conditionalSet = getConditionalSet(interfaceName);

		if (conditionalSet != null) {

			derivedEndpoint = deriveConditionalEndpoint(interfaceMessage, conditionalSet);

			if (derivedEndpoint == null)

				derivedEndpoint = deriveDefaultEndpoint(interfaceName);

		} else {

			derivedEndpoint = deriveDefaultEndpoint(interfaceName);

		}

		return derivedEndpoint;

	}

	

	private Set<DataObject> getConditionalSet(String interfaceName) {

		Set<DataObject> conditionalSet = ConditionalInterfaceEndpoints.getInstance().get(interfaceName);

		// An empty set is treated the same as no entry, so the caller falls through to the default
		// endpoint.
		if (conditionalSet != null && !conditionalSet.isEmpty())

			return conditionalSet;

		else

			return null;

	}

	

	private DataObject deriveConditionalEndpoint(RawMessage interfaceMessage, Set<DataObject> conditionalSet) {

		// Returns the first candidate whose predicates all match, in the set's iteration order.
		for (DataObject conditionalKBObj : conditionalSet) {

			DataObjectSection predicates = conditionalKBObj.getSection(PREDICATE_SECTION_NAME);

			boolean allConditionsMatched = areAllConditionsMatched(predicates, interfaceMessage);

			if (allConditionsMatched) {

				log.info("Conditional Endpoint Derived with Condition: "

						+ CommonFunctions.extractConditions(conditionalKBObj));

				return conditionalKBObj;

			}

		}

		return null;

	}

	

	/**
	 * Every predicate must equal the message property of the same name; for example, predicate
	 * Currency=USD against a message property Currency=EUR gives false, and the loop stops at that
	 * first mismatch. A section with no elements yields true.
	 */
	private boolean areAllConditionsMatched(DataObjectSection predicates, RawMessage interfaceMessage) {

		boolean result = true;

		for (int i = 0; result && i < predicates.getElementCount(); i++) {

			DataObject dataObject = predicates.getElement(i);

			String predicateName = (String) dataObject.getField("predicateName");

			String predicateValue = (String) dataObject.getField("predicateValue");

			// A property the message lacks comes back as null here and so never equals the
			// configured value.
			String actualPredicateValue = (String) interfaceMessage.getProperty(predicateName);

			if (predicateValue.equals(actualPredicateValue))

				result = true;

			else

				result = false;

		}

		return result;

	}

	private DataObject deriveDefaultEndpoint(String interfaceName) {

		return DefaultInterfaceDataSetManager.getInstance().get(interfaceName);

	}

	/**
	 * Copies every message property into a new map keyed by property name; these become the Camel
	 * message headers.
	 */
	private HashMap<String, Object> constructHeaderMapFromRawMessage(RawMessage interfaceRawMessage) {

		StringList propertyNames = interfaceRawMessage.getPropertyNames();

		HashMap<String, Object> map = new HashMap<String, Object>();

		int propertyCount = interfaceRawMessage.getPropertyCount();

		for (int i = 0; i < propertyCount; i++)

			map.put(propertyNames.getValue(i), interfaceRawMessage.getProperty(propertyNames.getValue(i)));

		return map;

	}

	

	private void send(DataObject endpointDataObject, RawMessage interfaceRawMessage) throws Exception {

		RawMessage encryptedRawMsg = null;
		// Assigned before the sendAs helpers run because they read the field rather than take the
		// map as a parameter.
		headerMap = constructHeaderMapFromRawMessage(interfaceRawMessage);

		String message = interfaceRawMessage.getAsString();

		String interfaceName = (String) interfaceRawMessage.getProperty(INVOCATION_POINT_IDENTIFIER);

		String grpReferenceId = (String) interfaceRawMessage.getProperty(GROUP_REFERENCE_ID);



		CachedInterfaceTransport cachedProducerTemplate = CachedInterfaceTransport.getInstance();



		// Guarantees the cache holds a template for this interface before the get below.
		validateCacheEntry(cachedProducerTemplate, interfaceName);



		ProducerTemplate producerTemplate = cachedProducerTemplate.get(interfaceName);

		// The route ID comes from the endpoint record, and the target URI is built from it.
		String routeID = CommonFunctions.getRouteIDFromEndpoint(endpointDataObject, interfaceName);

		// "TRUE" (any case) sends synchronously, anything else asynchronously
		String isExtTransSynchronous = System.getenv("IsExtTransSynchronous");

		// When the record carries an encryption profile, the encrypted bytes are sent instead of
		// the original string body.
		if (!endpointDataObject.isNull("EncryptionProfileCode")) {

			String encryptionProfileCode = endpointDataObject.getField("EncryptionProfileCode").toString();

			encryptedRawMsg = EncryptOutputDataMessageFlowLookUp.process(encryptionProfileCode, interfaceRawMessage);

			byte[] encryptbyteData = encryptedRawMsg.getAsBytes();

			log.info("EncryptionProfileCode Configured. Sending the Encrypted RawMessage");

			sendAsBytes(producerTemplate, isExtTransSynchronous, routeID, encryptbyteData);

		} else {

			log.info("No EncryptionProfileCode Configured. Sending the Original RawMessage");

			sendAsString(producerTemplate, isExtTransSynchronous, routeID, message);

		}

		// The group reference ID is added to the log line only when it is non-empty.
		if (grpReferenceId != null && grpReferenceId.length() > 0)

			log.info("Sent " + interfaceName + " asynchronous request to the endpoint: " + DIRECT_CONNECTION_PREFIX + routeID + " Interface correlation id: " + grpReferenceId);

		else

			log.info("Sent " + interfaceName + " asynchronous request to the endpoint: " + DIRECT_CONNECTION_PREFIX + routeID);

	}



	/**
	 * In synchronous mode sendBodyAndHeaders returns only after the exchange has been processed.
	 * Otherwise an exchange is built on the shared Camel context and handed to asyncSend, which
	 * returns without waiting.
	 */
	private void sendAsString(ProducerTemplate producerTemplate, String isExtTransSynchronous, String routeID, String message) {

		if (isExtTransSynchronous != null && isExtTransSynchronous.equalsIgnoreCase("TRUE")) {

			producerTemplate.sendBodyAndHeaders(DIRECT_CONNECTION_PREFIX + routeID, message, headerMap);

		} else {

			Exchange exchange = new DefaultExchange(CamelContextManager.getInstance().getCamelContext());

			exchange.getIn().setBody(message);

			// Headers are set only when present, leaving the new exchange's default headers in
			// place otherwise.
			if (headerMap != null) {

				exchange.getIn().setHeaders(headerMap);

			}

			producerTemplate.asyncSend(DIRECT_CONNECTION_PREFIX + routeID, exchange);

		}

	}



	/**
	 * Same flow as sendAsString, with a byte array body in place of the string.
	 */
	private void sendAsBytes(ProducerTemplate producerTemplate, String isExtTransSynchronous, String routeID, byte[] encryptbyteData) {

		if (isExtTransSynchronous != null && isExtTransSynchronous.equalsIgnoreCase("TRUE")) {

			producerTemplate.sendBodyAndHeaders(DIRECT_CONNECTION_PREFIX + routeID, encryptbyteData, headerMap);

		} else {

			Exchange exchange = new DefaultExchange(CamelContextManager.getInstance().getCamelContext());

			exchange.getIn().setBody(encryptbyteData);

			if (headerMap != null) {

				exchange.getIn().setHeaders(headerMap);

			}

			producerTemplate.asyncSend(DIRECT_CONNECTION_PREFIX + routeID, exchange);

		}

	}

	

	/**
	 * Creates one producer template per interface name on first use and reuses it from the cache
	 * on later calls.
	 */
	private void validateCacheEntry(CachedInterfaceTransport cachedProducerTemplate, String interfaceName) {

		if (cachedProducerTemplate.contains(interfaceName) == false) {

			CamelContextManager cctx = CamelContextManager.getInstance();

			CamelContext camelContext = cctx.getCamelContext();

			ProducerTemplate producerTemplate = camelContext.createProducerTemplate();

			cachedProducerTemplate.put(interfaceName, producerTemplate);

		}

	}

}
