/* Stand-in for the flow ConstructRouteIdFromTransport: the route of the default endpoint of a reference code (standin/endpoints.json). */
package com.transform.flow.constructrouteidfromtransport;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class ConstructRouteIdFromTransport implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		return new Object[] { standin.Endpoints.routes((String) args[0]).get(0) };
	}
}
