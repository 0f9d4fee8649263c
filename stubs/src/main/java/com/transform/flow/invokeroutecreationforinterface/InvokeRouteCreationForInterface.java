/* Stand-in for the flow InvokeRouteCreationForInterface: hands the routes of standin/routes.json under its name to the Camel context manager it is given. */
package com.transform.flow.invokeroutecreationforinterface;

import com.tplus.transform.runtime.TransformException;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class InvokeRouteCreationForInterface implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			standin.Rows.createRoutes(args[0], "InvokeRouteCreationForInterface");
		} catch (Exception e) {
			throw new TransformException("Cannot create routes", e);
		}
		return new Object[0];
	}
}
