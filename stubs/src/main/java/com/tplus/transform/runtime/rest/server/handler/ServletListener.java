/* Stand-in for the flow runtime's REST servlet listener: start, each request and response, stop. */
package com.tplus.transform.runtime.rest.server.handler;

import java.util.List;

import javax.servlet.ServletConfig;

import com.tplus.transform.runtime.rest.server.RestInvocationInfo;
import com.tplus.transform.runtime.rest.server.RestResponseInfo;
import com.tplus.transform.runtime.rest.server.RestServerServiceDefs;

public interface ServletListener {
	void onStart(List<RestServerServiceDefs> serviceDefs, ServletConfig servletConfig);

	void onRequest(RestInvocationInfo invocationInfo);

	void onResponse(RestResponseInfo responseInfo);

	void onStop(List<RestServerServiceDefs> serviceDefs);
}
