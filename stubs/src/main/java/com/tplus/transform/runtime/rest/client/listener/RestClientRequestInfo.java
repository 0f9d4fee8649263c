/* Stand-in for the flow runtime's outbound request as its REST client listener sees it. */
package com.tplus.transform.runtime.rest.client.listener;

import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.rest.client.RestClientRequest;

public class RestClientRequestInfo {
	private final RestClientRequest request;
	private final TransformContext context;

	public RestClientRequestInfo(RestClientRequest request, TransformContext context) {
		this.request = request;
		this.context = context;
	}

	public RestClientRequest getRequest() {
		return request;
	}

	public TransformContext getContext() {
		return context;
	}
}
