/* Stand-in for the flow GetAllInterfaces: returns the interface names of standin/endpoints.json. */
package com.transform.flow.getallinterfaces;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;
import com.tplus.transform.runtime.TransformException;

public class GetAllInterfaces implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) throws TransformException {
		try {
			return new Object[] { standin.Endpoints.load("Interfaces", null, null, null) };
		} catch (Exception e) {
			throw new TransformException("GetAllInterfaces failed", e);
		}
	}
}
