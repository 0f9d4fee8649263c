/*
 * Decides whether a failed exchange should be redelivered by comparing Camel's redelivery counter
 * with the configured retry count. A configured value of 0 falls back to 3.
 */
package com.fentania.volante.services.camel.processors;

import com.fentania.volante.services.ApplicationStartupListener;

import org.apache.camel.Exchange;
import org.apache.camel.Header;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RetryRuleSet {

	static Logger logger = LogManager.getLogger(RetryRuleSet.class.getName());
	public RetryRuleSet() {
	}
	/**
	 * Camel binds the parameters from the named headers, the exchange and the caught exception.
	 * With the default limit of 3, counters 1 to 3 return true and 4 returns false. A null counter
	 * throws on unboxing.
	 */
	public boolean shouldRetry(@Header("CamelRedeliveryCounter") Integer counter,
			@Header("CamelMessageHistory") String messageHistory, Exchange exchange, Exception causedBy) {

		int camelRetryCount = ApplicationStartupListener.getCamelRetryCount();
		if(camelRetryCount == 0)
			camelRetryCount =3;

		logger.info("From Endpoint : "+exchange.getFromEndpoint());
		logger.info(messageHistory);
		logger.info("Redelivery Counter : "+counter);

		if (counter <= camelRetryCount) {
			return true;
		}

		logger.error("Exception causedBy : " + causedBy.getClass().getName());
		logger.info("Camel retry limit reached " + camelRetryCount);

		return false;
	}
}
