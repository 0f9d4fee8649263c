/* Stand-in for the flow runtime's REST response: the invocation with the flow's output and the status. */
package com.tplus.transform.runtime.rest.server;

public class RestResponseInfo extends RestInvocationInfo {
	private Object responseBody;
	private final int responseCode;

	public RestResponseInfo(RestInvocationInfo invocation, Object responseBody, int responseCode) {
		super(invocation.getHttpServletRequest(), invocation.getHttpServletResponse(), invocation.getTransformContext(),
				invocation.getMessageFlowInput(), invocation.getRestOperation());
		this.responseBody = responseBody;
		this.responseCode = responseCode;
	}

	public Object getResponseBody() {
		return responseBody;
	}

	public void setResponseBody(Object responseBody) {
		this.responseBody = responseBody;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
