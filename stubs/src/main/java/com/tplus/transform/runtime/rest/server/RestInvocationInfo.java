/* Stand-in for the flow runtime's REST invocation: request, response, context, flow input and operation. */
package com.tplus.transform.runtime.rest.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.TransformContext;

public class RestInvocationInfo {
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private TransformContext transformContext;
	private final DataObject messageFlowInput;
	private final RestServerOperation restOperation;

	public RestInvocationInfo(HttpServletRequest request, HttpServletResponse response, TransformContext transformContext,
			DataObject messageFlowInput, RestServerOperation restOperation) {
		this.request = request;
		this.response = response;
		this.transformContext = transformContext;
		this.messageFlowInput = messageFlowInput;
		this.restOperation = restOperation;
	}

	public HttpServletRequest getHttpServletRequest() {
		return request;
	}

	public HttpServletResponse getHttpServletResponse() {
		return response;
	}

	public TransformContext getTransformContext() {
		return transformContext;
	}

	public void setTransformContext(TransformContext transformContext) {
		this.transformContext = transformContext;
	}

	public DataObject getMessageFlowInput() {
		return messageFlowInput;
	}

	public RestServerOperation getRestOperation() {
		return restOperation;
	}
}
