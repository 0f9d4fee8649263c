/* Stand-in for the flow runtime's REST client hook, called before and after each outbound call. */
package com.tplus.transform.runtime.rest.client.listener;

import com.tplus.transform.runtime.rest.client.RestClientException;

public interface RestClientListener {
	void onRequest(RestClientRequestInfo requestInfo) throws RestClientException;

	void onResponse(RestClientResponseInfo responseInfo) throws RestClientException;
}
