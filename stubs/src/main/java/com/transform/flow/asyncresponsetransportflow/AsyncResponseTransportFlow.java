/* Stand-in for the flow AsyncResponseTransportFlow: stores its arguments under its name in the store. */
package com.transform.flow.asyncresponsetransportflow;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class AsyncResponseTransportFlow implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		standin.Store.add("AsyncResponseTransportFlow", args);
		return new Object[0];
	}
}
