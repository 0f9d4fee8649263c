/* Stand-in for the flow runtime's REST error: the invocation with the exception, its message and the status. */
package com.tplus.transform.runtime.rest.server;

public class RestErrorInfo extends RestInvocationInfo {
	private final Exception exception;
	private final int responseCode;

	public RestErrorInfo(RestInvocationInfo invocation, Exception exception, int responseCode) {
		super(invocation.getHttpServletRequest(), invocation.getHttpServletResponse(), invocation.getTransformContext(),
				invocation.getMessageFlowInput(), invocation.getRestOperation());
		this.exception = exception;
		this.responseCode = responseCode;
	}

	public Exception getException() {
		return exception;
	}

	public String getErrorMessage() {
		return exception.getMessage();
	}

	public int getResponseCode() {
		return responseCode;
	}
}
