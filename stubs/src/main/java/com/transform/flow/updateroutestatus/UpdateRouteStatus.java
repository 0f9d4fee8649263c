/* Stand-in for the flow UpdateRouteStatus: sets the status of a route's registry row (processor, instance, route, status). */
package com.transform.flow.updateroutestatus;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class UpdateRouteStatus implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		for (DataObject row : standin.Rows.registry(args[0], args[1])) {
			if (row.getField("RouteID").equals(args[2])) {
				row.setField("Status", args[3]);
			}
		}
		return new Object[0];
	}
}
