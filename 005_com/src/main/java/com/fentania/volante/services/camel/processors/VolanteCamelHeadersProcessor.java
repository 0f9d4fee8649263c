/*
 * Builds a message's header set from its current headers plus a configured map, then removes a
 * comma-separated list of header names. In the merge, a configured "CamelFileName" has
 * "${exchangeId}" replaced with the exchange id, and configured values that contain Camel Simple
 * functions are evaluated against the exchange. The merged map then replaces the message headers.
 * Working state for each call lives in instance fields, and process is synchronized around it.
 */
package com.fentania.volante.services.camel.processors;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.camel.Expression;
import org.apache.camel.Processor;
import org.apache.camel.builder.SimpleBuilder;
import org.apache.camel.language.simple.SimpleLanguage;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VolanteCamelHeadersProcessor implements Processor {
	/**
	 * Configured headers; when null, merging is skipped and only header removal runs.
	 */
	private  transient HashMap<String, Object> headerMap;
	private  transient HashMap<String, Object> allHeaders;
	/**
	 * Names are split on commas without trimming, so "a, b" removes "a" and " b".
	 */
	private  transient String removeHeaders;
	private String DEFAULT_EXCHANGEID_PATTERN = "${exchangeId}";
	private String camelFileNameHeader = "CamelFileName"; 
	private transient String exchangeId = null;
	
	static Logger log = LogManager.getLogger(VolanteCamelHeadersProcessor.class.getName());
	
	private String headerName;
	private String headerValue;

	public VolanteCamelHeadersProcessor(HashMap headerMap, String removeHeaders) {
		this.headerMap = headerMap;
		this.allHeaders = new HashMap<String, Object>();
		this.removeHeaders = removeHeaders;
	}

	@Override
	public synchronized void process(Exchange exchange) throws Exception {
		// Kept on the instance for the file-name substitution and both log lines.
		exchangeId = exchange.getExchangeId();
		if (headerMap != null) {

			// fresh map per exchange so headers of earlier exchanges do not leak in
			allHeaders = new HashMap<String, Object>();

			if (exchange.getIn().hasHeaders()) {
				Map<String, Object> camelHeaders = exchange.getIn().getHeaders();
				allHeaders.putAll(camelHeaders);
			}

			// Configured entries go in after the existing headers, so they win on a shared key:
			// existing CamelFileName "in.txt" and configured "out.txt" give "out.txt".
			allHeaders.putAll(headerMap);

			if(headerMap.containsKey(camelFileNameHeader)) {
				String newCamelFileNameHeader = (String) allHeaders.get(camelFileNameHeader);
				if (newCamelFileNameHeader.indexOf(DEFAULT_EXCHANGEID_PATTERN) > 0) {
					// replace changes every occurrence: "out_${exchangeId}.xml" with id "ID-1"
					// becomes "out_ID-1.xml".
					newCamelFileNameHeader = newCamelFileNameHeader.replace(DEFAULT_EXCHANGEID_PATTERN, exchangeId);
					allHeaders.put(camelFileNameHeader, newCamelFileNameHeader);
				}
			}

			// only the configured header values are evaluated as simple expressions
			for (String key : headerMap.keySet()) {
				// A configured key with a null value is skipped and stays null in the merged map.
				if ( allHeaders.get(key) != null ) {
					headerName = key;
					// Non-string configured values are turned into text here before the Simple
					// check.
					headerValue = allHeaders.get(key).toString();
					// Values without a Simple function keep their original object; evaluated ones
					// are replaced by whatever type the expression returns.
					if(SimpleLanguage.hasSimpleFunction(headerValue))
					{
						Expression expression = SimpleBuilder.simple(headerValue);
						Object value = expression.evaluate(exchange, Object.class);
						allHeaders.put(headerName, value);
					}
				}
			}

			// setHeaders replaces the whole header map, so earlier headers survive only because
			// they were copied in above.
			exchange.getIn().setHeaders(allHeaders);

		}

		// Removal runs after the merge and also when headerMap is null, so it can drop a header
		// that was just configured.
		if(removeHeaders!=null) {
			String[] removeheadersList = removeHeaders.split(",");

			for(String removeHeader : removeheadersList) {
				exchange.getIn().removeHeader(removeHeader);
			}
		}


		log.info("ROUTE_MANAGER: MESSAGE EXCHANGE, LOG_MESSAGE: Headers added in Camel Exchange " + exchangeId + " - " + exchange.getIn().getHeaders().toString());

		if(removeHeaders!=null)
			log.debug("ROUTE_MANAGER: MESSAGE EXCHANGE, LOG_MESSAGE: Headers removed in Camel Exchange: " + exchangeId + " - " + removeHeaders);

	}

}
