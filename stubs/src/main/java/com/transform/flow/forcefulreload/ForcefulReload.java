/* Stand-in for the flow ForcefulReload: records each reload in the stand-in store. */
package com.transform.flow.forcefulreload;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

import standin.Store;

public class ForcefulReload implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		Store.add("ForcefulReload", System.currentTimeMillis());
		return new Object[0];
	}
}
