/* Stand-in for the flow GetDynamicRoutesFromRouteRegistry: answers the registry rows of a processor, instance and Camel context. */
package com.transform.flow.getdynamicroutesfromrouteregistry;

import com.tplus.transform.runtime.DataObject;
import com.tplus.transform.runtime.DataObjectSection;
import com.tplus.transform.runtime.DataObjectSectionImpl;
import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class GetDynamicRoutesFromRouteRegistry implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		DataObjectSection rows = new DataObjectSectionImpl();
		for (DataObject row : standin.Rows.registry(args[0], args[1])) {
			if (row.getField("CamelContextID").equals(args[2])) {
				rows.add(row);
			}
		}
		return new Object[] { rows };
	}
}
