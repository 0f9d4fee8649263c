/* Stand-in for the flow runtime's REST client error. */
package com.tplus.transform.runtime.rest.client;

public class RestClientException extends Exception {
	public RestClientException(String message) {
		super(message);
	}
}
