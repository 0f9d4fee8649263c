/* Stand-in for the flow runtime's outbound response as its REST client listener sees it. */
package com.tplus.transform.runtime.rest.client.listener;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.TransformContext;

public class RestClientResponseInfo {
	private final DataObject response;
	private final TransformContext context;

	public RestClientResponseInfo(DataObject response, TransformContext context) {
		this.response = response;
		this.context = context;
	}

	public DataObject getResponse() {
		return response;
	}

	public TransformContext getContext() {
		return context;
	}
}
