/* Stand-in for the flow InvokeRouteCreationForResponse: hands the routes of standin/routes.json under its name to the Camel context manager it is given. */
package com.transform.flow.invokeroutecreationforresponse;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class InvokeRouteCreationForResponse implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			standin.Rows.createRoutes(args[0], "InvokeRouteCreationForResponse");
		} catch (Exception e) {
			throw new TransformException("Cannot create routes", e);
		}
		return new Object[0];
	}
}
