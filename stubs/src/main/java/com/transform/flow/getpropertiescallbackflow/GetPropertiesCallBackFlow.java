/* Stand-in for the flow GetPropertiesCallBackFlow: stores its arguments under its name in the store. */
package com.transform.flow.getpropertiescallbackflow;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class GetPropertiesCallBackFlow implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		standin.Store.add("GetPropertiesCallBackFlow", args);
		return new Object[0];
	}
}
