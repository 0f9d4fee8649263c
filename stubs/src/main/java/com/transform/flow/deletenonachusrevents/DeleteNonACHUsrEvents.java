/* Stand-in for the flow DeleteNonACHUsrEvents: drops the request that direct-vm:ACHPutReqDirectVM stored under the uuid. */
package com.transform.flow.deletenonachusrevents;

import com.tplus.transform.runtime.MessageFlow;
import com.tplus.transform.runtime.TransformContext;

import standin.Store;

public class DeleteNonACHUsrEvents implements MessageFlow {
	public Object[] run(Object[] args, TransformContext cxt) {
		Store.put("ACHPutReqDirectVM:" + args[0], null);
		Store.add("DeleteNonACHUsrEvents", args[0]);
		return new Object[0];
	}
}
