/* Stand-in for the flow ConstructRouteIdListFromTransport: the routes of all endpoints of a reference code (standin/endpoints.json). */
package com.transform.flow.constructrouteidlistfromtransport;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class ConstructRouteIdListFromTransport implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		return new Object[] { standin.Endpoints.routes((String) args[0]) };
	}
}
