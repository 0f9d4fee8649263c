/* Stand-in for the flow PersistToRouteRegistry: adds or overwrites the route registry row (processor, instance, context, route, from, to, time, status). */
package com.transform.flow.persisttorouteregistry;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

public class PersistToRouteRegistry implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		standin.Rows.register(args);
		return new Object[0];
	}
}
