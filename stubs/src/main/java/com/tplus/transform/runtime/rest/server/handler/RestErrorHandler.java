/* Stand-in for the flow runtime's REST error hook: true when it has written the error response. */
package com.tplus.transform.runtime.rest.server.handler;

import java.io.IOException;

import com.tplus.transform.runtime.rest.server.RestErrorInfo;

public interface RestErrorHandler {
	boolean onError(RestErrorInfo restErrorInfo) throws IOException;
}
