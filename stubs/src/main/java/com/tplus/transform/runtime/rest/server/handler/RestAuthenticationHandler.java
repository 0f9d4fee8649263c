/* Stand-in for the flow runtime's REST authentication hook: false refuses the request. */
package com.tplus.transform.runtime.rest.server.handler;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.rest.server.RestInvocationInfo;

public interface RestAuthenticationHandler {
	boolean authenticate(RestInvocationInfo restInvocationInfo) throws TransformException;
}
