/* Stand-in for the flow UpdateRouteStatusAndLastUpdatedTime: stores the published list of active routes
 * with the instance and processor, and marks the registry rows of that processor and instance ACTIVE
 * when listed, else DOWN. */
package com.transform.flow.updateroutestatusandlastupdatedtime;

import java.util.Date;

import com.tplus.transform.runtime.collection.StringList;
import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class UpdateRouteStatusAndLastUpdatedTime implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		standin.Store.add("UpdateRouteStatusAndLastUpdatedTime", standin.Rows.of(new String[] { "ActiveRoutes", "InstanceID",
				"Processor", "LastUpdatedTime" }, new Object[] { new StringList((StringList) args[0]), args[1], args[2], new Date() }));
		for (DataObject row : standin.Rows.registry(args[2], args[1])) {
			row.setField("Status", ((StringList) args[0]).contains(row.getField("RouteID")) ? "ACTIVE" : "DOWN");
		}
		return new Object[0];
	}
}
